// Stand-in for the SDK layer that hosts the channel plug-in: told when init is done.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
	void finishInit(int code);
}
