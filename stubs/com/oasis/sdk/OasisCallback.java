// Stand-in for the OASIS sign-in, billing and Facebook service: an answer the game hands back.
package com.oasis.sdk;

public interface OasisCallback {
	void success(String result);
}
