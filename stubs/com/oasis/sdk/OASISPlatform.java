// Stand-in for the OASIS sign-in, billing and Facebook service (not rebuilt here): it signs
// made-up users in, never takes a payment, and answers each call through the registered
// OASISPlatformInterface; the calls that need no answer are logged.
package com.oasis.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.FriendInfo;
import com.oasis.sdk.base.entity.UserInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class OASISPlatform {
	static final String TAG = "OASIS stand-in";
	/** Result code of a Facebook or payment answer that succeeded. */
	static final int RESULT_OK = -1;
	/** Result code of a payment that was not made: the only answer the pay page gives. */
	static final int RESULT_UNPAID = 0;

	/** The game's callbacks, as registered. */
	public static OASISPlatformInterface platformInterface;
	private static int lastUid = 1000;

	public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface impl) {
		platformInterface = impl;
	}

	private static void signIn() {
		UserInfo user = new UserInfo();
		user.uid = String.valueOf(++lastUid);
		user.token = UUID.randomUUID().toString();
		platformInterface.reloadGame(user);
	}

	public static void login(Activity activity, int requestCode) {
		signIn();
	}

	public static void switchUser(Activity activity) {
		signIn();
	}

	public static void cleanGameInfo(Context ctx) {
		Log.i(TAG, "cleanGameInfo");
	}

	public static void toGoogleBillPayPage(Activity activity, int requestCode, String productId, double revenue, int coins, CurrencyCode currency) {
		Log.i(TAG, "toGoogleBillPayPage " + productId + " " + revenue + " " + coins + " " + currency);
		platformInterface.getExtendValue("google", currency.name(), String.valueOf(revenue), String.valueOf(coins), new OasisCallback() {
			public void success(String orderId) {
				Log.i(TAG, "pay for order " + orderId);
				platformInterface.paymentCallback("google", RESULT_UNPAID, "not paid");
			}
		});
	}

	public static void connectFacebook(Activity activity) {
		platformInterface.connectCallbak("facebook", RESULT_OK, "");
	}

	public static void shareByFacebook(Activity activity, String link, String image, String text, String title, String desc) {
		Log.i(TAG, "shareByFacebook " + link + " " + image + " " + text + " " + title + " " + desc);
		platformInterface.fbRequestCallback(0, RESULT_OK, "");
	}

	public static void uploadImage(Activity activity, String imagePath) {
		Log.i(TAG, "uploadImage " + imagePath);
		platformInterface.fbRequestCallback(1, RESULT_OK, "");
	}

	public static void setAppRequest(Activity activity, int actionType, String objectID, String uids, String message) {
		Log.i(TAG, "setAppRequest " + actionType + " " + objectID + " " + uids + " " + message);
		platformInterface.fbRequestCallback(actionType, RESULT_OK, objectID);
	}

	private static FBPageInfo emptyPage(int limit) {
		FBPageInfo page = new FBPageInfo();
		page.limit = limit;
		page.data = new ArrayList<FriendInfo>();
		return page;
	}

	public static void getFriends(Activity activity, int limit, boolean type) {
		platformInterface.fbFriendsListCallback(1100, RESULT_OK, emptyPage(limit));
	}

	public static void getInvitableFriends(Activity activity, int limit, boolean type) {
		platformInterface.fbFriendsListCallback(1101, RESULT_OK, emptyPage(limit));
	}

	public static void init(Context ctx) {
		Log.i(TAG, "init");
	}

	public static void setLanguage(Context ctx, OASISPlatformConstant.Language language) {
		Log.i(TAG, "setLanguage " + language);
	}

	public static void trackOnCreate(Activity activity) {
		Log.i(TAG, "trackOnCreate");
	}

	public static void trackOnStart(Activity activity) {
		Log.i(TAG, "trackOnStart");
	}

	public static void trackOnRestart(Activity activity) {
		Log.i(TAG, "trackOnRestart");
	}

	public static void trackOnResume(Activity activity) {
		Log.i(TAG, "trackOnResume");
	}

	public static void trackOnPause(Activity activity) {
		Log.i(TAG, "trackOnPause");
	}

	public static void trackOnStop(Activity activity) {
		Log.i(TAG, "trackOnStop");
	}

	public static void trackOnDestroy(Activity activity) {
		Log.i(TAG, "trackOnDestroy");
	}

	public static void trackEvent(Activity activity, String eventName, Map<String, String> params) {
		Log.i(TAG, "trackEvent " + eventName + " " + params);
	}

	public static void trackEvent(Activity activity, int type, String eventName, Map<String, String> params, Map<String, String> status) {
		Log.i(TAG, "trackEvent " + type + " " + eventName + " " + params + " " + status);
	}

	public static void setUserInfo(String serverID, String serverName, String serverType, String userName, String roleID) {
		Log.i(TAG, "setUserInfo " + serverID + " " + serverName + " " + serverType + " " + userName + " " + roleID);
	}

	public static void showMenu(Activity activity, int position, boolean visible) {
		Log.i(TAG, "showMenu " + position + " " + visible);
	}

	public static void setGameArea(Map<String, String> area) {
		Log.i(TAG, "setGameArea " + area);
	}

	public static void contactCustomerService(Activity activity) {
		Log.i(TAG, "contactCustomerService");
	}

	public static void destroy(Context ctx) {
		Log.i(TAG, "destroy");
	}
}
