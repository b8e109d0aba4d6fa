// Stand-in for the SDK layer that hosts the channel plug-in: the plug-in's base class.
// It keeps the props and login state, and logs the features it is given and each result it
// hands to the game.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
	static final String TAG = "UniSDK base";
	protected Context myCtx;
	private Map<String, String> props = new HashMap<String, String>();
	private int loginStat = 0;

	public SdkBase(Context ctx) {
		myCtx = ctx;
	}

	public abstract void init(OnFinishInitListener listener);
	public abstract void login();
	public abstract void logout();
	public abstract void guestBind();
	public abstract void switchAccount();
	public abstract String getLoginSession();
	public abstract String getLoginUid();
	public abstract void checkOrder(OrderInfo order);
	public abstract String getChannel();
	public abstract String getSDKVersion();
	protected abstract String getUniSDKVersion();
	public abstract void upLoadUserInfo();
	public abstract void setFloatBtnVisible(boolean visible);
	public abstract void openManager();
	public abstract void extendFunc(String json);
	protected abstract void trackCustomEvent(String eventName, String json);
	public abstract void share(ShareInfo shareInfo);
	public abstract void sdkOnResume();
	public abstract void sdkOnStart();
	public abstract void sdkOnRestart();
	public abstract void sdkOnPause();
	public abstract void sdkOnStop();

	public void setFeature(String name, boolean on) {
		Log.i(TAG, "setFeature " + name + " " + on);
	}

	public String getPropStr(String key) {
		return props.get(key);
	}

	public void setPropStr(String key, String value) {
		props.put(key, value);
	}

	public void setLoginStat(int stat) {
		loginStat = stat;
	}

	public boolean hasLogin() {
		return loginStat == 1;
	}

	/** Forgets what a login set: UIN, SESSION and the login state. */
	public void resetCommonProp() {
		props.remove("UIN");
		props.remove("SESSION");
		loginStat = 0;
	}

	public void loginDone(int code) {
		Log.i(TAG, "loginDone " + code + " uid " + getPropStr("UIN"));
	}

	public void logoutDone(int code) {
		Log.i(TAG, "logoutDone " + code);
	}

	public void shareFinished(boolean success) {
		Log.i(TAG, "shareFinished " + success);
	}

	public void checkOrderDone(OrderInfo order) {
		Log.i(TAG, "checkOrderDone " + order.getOrderId() + " status " + order.getOrderStatus());
	}

	public void extendFuncCall(String json) {
		Log.i(TAG, "extendFuncCall " + json);
	}

	public void exit() {
		Log.i(TAG, "exit");
	}
}
