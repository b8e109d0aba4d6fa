/*
 * Adapts the OASIS platform SDK to the SdkBase channel contract: calls from the game such as
 * login, checkOrder, share and extendFunc are forwarded to OASISPlatform, and results come back
 * through the inner OASISPlatformImpl. That inner class turns them into the base class callbacks:
 * loginDone, logoutDone, checkOrderDone, shareFinished and extendFuncCall. State shared between
 * the two sides is mOrder, written by checkOrder and read by the payment callbacks, and the UIN
 * and SESSION properties written on login. init must run first because it installs the callback
 * receiver, and myCtx must be an Activity because most calls cast it.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.oasis.sdk.CurrencyCode;
import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.OASISPlatformConstant;
import com.oasis.sdk.OASISPlatformInterface;
import com.oasis.sdk.OasisCallback;
import com.oasis.sdk.activity.OasisSdkPersonCenterActivity;
import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.FriendInfo;
import com.oasis.sdk.base.entity.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sdkoasisgames extends SdkBase {
	private static final String TAG = "UniSDK oasisgames";
	private static final String CST_CHANNEL = "oasisgames";
	private static final String CST_SDK_VERSION = "4.4.11";
	
	/**
	 * Holds only the order from the latest checkOrder call; a second checkOrder before the first
	 * payment callback replaces it, so the earlier order id is no longer handed out by
	 * getExtendValue.
	 */
	private OrderInfo mOrder;
	
	public Sdkoasisgames(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener initListner) {
		
		UniSdkUtils.i(TAG, "begin init ... ");
		setFeature("FEATURE_HAS_MANAGER", true);
		setFeature("FEATURE_HAS_SHARE", true);
		setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
		
		OASISPlatform.init(myCtx);
		
		String language = getPropStr("LANGUAGE_CODE");
		
		// Enum.valueOf needs the exact constant name, and any other LANGUAGE_CODE throws here
		// uncaught, unlike the setLanguage branch of extendFunc, which catches it.
		OASISPlatform.setLanguage(myCtx, OASISPlatformConstant.Language.valueOf(language));
		
		// Every result handler below is reached only through this instance, so it is registered
		// before init reports completion.
		OASISPlatform.setOASISPlatformInterfaceImpl(new OASISPlatformImpl());
		
		OASISPlatform.trackOnCreate((Activity) myCtx);
		
		// Always reports 0; there is no failure code path, and an exception thrown above
		// propagates instead of reaching the listener.
		initListner.finishInit(0);
	}
	
	/**
	 * Non-static so it can read mOrder and call the outer SdkBase methods directly.
	 */
	class OASISPlatformImpl implements OASISPlatformInterface {

		/**
		 * 第三方登陆账号回调接口实现
		 */
		@Override
		public void connectCallbak(String accountPlatform, int resultCode, String resultMsg) {
			
			UniSdkUtils.i(TAG, "connectCallbak : ");
			
			// A resultCode of -1 counts as success; any other code reports a failed share.
			shareFinished(resultCode == -1 ? true : false);
		}

		/**
		 * fb朋友列表获取回调
		 */
		@Override
		public void fbFriendsListCallback(int flag,
				int resultCode, FBPageInfo result) {
			UniSdkUtils.i(TAG, "fbFriendsListCallback : ");
			
			// The flag only chooses which methodId the reply carries; any flag other than these
			// two produces no reply at all.
			if(flag == 1100) {
				cbGetFriends(buildJSONObject(resultCode, result));
			} else if(flag == 1101) {
				cbGetInvitableFriends(buildJSONObject(resultCode, result));
			}
		}
		
		/**
		 * Success needs resultCode -1 and a non-null result, giving
		 * {"resultCode":1,"limit":..,"hasNext":..,"hasPrevious":..} plus a "data" array of
		 * {id,name,picture} only when the friend list is non-empty; every other case gives
		 * {"resultCode":0}. A JSONException still returns the partly filled object.
		 */
		private JSONObject buildJSONObject(int resultCode, FBPageInfo result) {
			JSONObject jsonObject = new JSONObject();
			
			try {
				if(resultCode == -1 && result != null) {
					jsonObject.put("resultCode", 1);
					jsonObject.put("limit", result.limit);
					jsonObject.put("hasNext", result.hasNext);
					jsonObject.put("hasPrevious", result.hasPrevious);
					
					List<FriendInfo> friendInfos = result.data;
					
					if(friendInfos != null && friendInfos.size() > 0) {
						JSONArray friendArrays = new JSONArray();
						
						for(FriendInfo friendInfo : friendInfos) {
							JSONObject friend = new JSONObject();
							friend.put("id", friendInfo.id);
							friend.put("name", friendInfo.name);
							friend.put("picture", friendInfo.picture);
							
							friendArrays.put(friend);
						}
						
						jsonObject.put("data", friendArrays);
					}
				} else {
					jsonObject.put("resultCode", 0);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
			return jsonObject;
		}

		private void cbGetFriends(JSONObject jsonObject) {
			try {
				// The methodId matches the name used for the request in extendFunc, so the game
				// can pair the reply with its call.
				jsonObject.put("methodId", "getFriends");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			extendFuncCall(jsonObject.toString());
		}
		
		private void cbGetInvitableFriends(JSONObject jsonObject) {
			try {
				jsonObject.put("methodId", "getInvitableFriends");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			extendFuncCall(jsonObject.toString());
		}
		
		/**
		 * facebook 请求和分享接口回调
		 */
		@Override
		public void fbRequestCallback(int requestAction, int resultCode,
				String str) {
			UniSdkUtils.i(TAG, "fbRequestCallback : ");
			UniSdkUtils.i(TAG, "requestAction : " + requestAction);
			UniSdkUtils.i(TAG, "resultCode : " + resultCode);
			UniSdkUtils.i(TAG, "fbRequestId : " + str);
			
			// Besides the share result, the raw resultCode is passed through unchanged, unlike the
			// friend replies, which convert it to 1 or 0.
			shareFinished(resultCode == -1 ? true : false);
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("methodId", "fbRequestCallback");
				jsonObject.put("requestAction", requestAction);
				jsonObject.put("resultCode", resultCode);
				jsonObject.put("fbRequestId", str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			extendFuncCall(jsonObject.toString());
		}

		/**
		 * 获取服务端订单号
		 */
		@Override
		public void getExtendValue(String paymentType, String currencyCode,
				String currencyPrice, String amount, OasisCallback oasisCallback) {
			UniSdkUtils.i(TAG, "getExtendValue : ");
			String sn = "";
			if(mOrder != null) {
				sn = mOrder.getOrderId();
			}
			// success is called even when no order is pending, passing the empty string.
			oasisCallback.success(sn);
		}

		/**
		 * 支付回调
		 */
		@Override
		public void paymentCallback(String paymentWay, int resultCode, String msg) {
			UniSdkUtils.i(TAG, "paymentCallback : ");
			UniSdkUtils.i(TAG, "paymentWay : " + paymentWay);
			UniSdkUtils.i(TAG, "paymentCode : " + resultCode);
			UniSdkUtils.i(TAG, "errorMessage : " + msg);
			
			// -1 marks the order as status 2 and every other code as status 3. Either way, the
			// order stored by the latest checkOrder call is handed to checkOrderDone; with no
			// such order the callback is only logged.
			if(mOrder == null) {
				return;
			}
			if(resultCode == -1) {
				// 先标记为交易完成
				mOrder.setOrderStatus(2);
			} else {
				mOrder.setOrderStatus(3);
			}
			// 调用统一checkorder回调.
			checkOrderDone(mOrder);
		}

		/**
		 * 自动登陆回调
		 */
		@Override
		public void reloadGame(UserInfo info) {
			UniSdkUtils.i(TAG, "reloadGame :: " + info);
			// A null user clears the common properties and reports login code 10 rather than 0.
			if(info == null) {
				resetCommonProp();
				loginDone(10);
			} else {
				// A non-empty UIN means a user was already logged in, so this reload is an account
				// switch: the old game info and properties are cleared and logoutDone fires before
				// the new login is reported.
				String ouid = getPropStr("UIN");
				if(TextUtils.isEmpty(ouid)) {
					onLoginDone(info);
				} else {
					// 切换账号回调
					UniSdkUtils.i(TAG, "o uid : " + ouid);
					
					OASISPlatform.cleanGameInfo(myCtx);
					resetCommonProp();
					// 登出回调
					logoutDone(0);
					
					onLoginDone(info);
				}
			}
		}
		
		/**
		 * UIN and SESSION are stored and the login state set before loginDone, so getLoginUid and
		 * getLoginSession called from the login listener return the new values; the token itself
		 * is never logged, only whether it is present.
		 */
		private void onLoginDone(UserInfo info) {
			String uid = info.uid;
			String token = info.token;
			
			UniSdkUtils.i(TAG, "uid : " + uid);
			UniSdkUtils.i(TAG, "token received : " + !TextUtils.isEmpty(token));
			
			setPropStr("UIN", uid);
			setPropStr("SESSION", token);
			setLoginStat(1);
			loginDone(0);
		}
		
	}
	
	/**
	 * Each lifecycle hook forwards to the matching OASISPlatform track call.
	 */
	@Override
	public void sdkOnResume() {
		OASISPlatform.trackOnResume((Activity) myCtx);
	}
	
	@Override
	public void sdkOnStart() {
		OASISPlatform.trackOnStart((Activity) myCtx);
	}
	
	@Override
	public void sdkOnRestart() {
		OASISPlatform.trackOnRestart((Activity) myCtx);
	}
	
	@Override
	public void sdkOnPause() {
		OASISPlatform.trackOnPause((Activity) myCtx);
	}
	
	@Override
	public void sdkOnStop() {
		OASISPlatform.trackOnStop((Activity) myCtx);
	}

	@Override
	public void login() {
		
		UniSdkUtils.i(TAG, "begin login ... ");
		
		OASISPlatform.login((Activity) myCtx, -1);
	}

	@Override
	public void guestBind() {
		UniSdkUtils.i(TAG, "guestBind");
		
		// fb绑定
		OASISPlatform.connectFacebook((Activity) myCtx);
	}

	@Override
	public void switchAccount() {
		UniSdkUtils.i(TAG, "switchAccount");
		
		// 切换账号
		OASISPlatform.switchUser((Activity) myCtx);
	}

	@Override
	public String getLoginSession() {
		// Before login the session reads "not_login", while the uid reads as an empty string.
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}

	@Override
	public String getLoginUid() {
		return hasLogin() ? getPropStr("UIN") : "";
	}

	@Override
	public void checkOrder(OrderInfo order) {
		UniSdkUtils.i(TAG, "checkOrder");
		
		mOrder = order;
		
		// The channel-specific product id wins; the generic product id is used when it is missing
		// or empty.
		String productID = order.getSdkPids().get(CST_CHANNEL);
		if(TextUtils.isEmpty(productID)) {
			productID = order.getProductId();
		}
		
		UniSdkUtils.i(TAG, "productID : " + productID);
		
		int requestCode = 1001;
		double revenue = order.getProductPrice();
		int coins = order.getCount();
		String currency = order.getOrderCurrency();
		// Empty currency defaults to "USD"; a code not in CurrencyCode makes valueOf throw here,
		// after mOrder has already been replaced.
		if(TextUtils.isEmpty(currency)) {
			currency = "USD";
		}
		CurrencyCode currencyCode = CurrencyCode.valueOf(currency);
		
		// google-bill支付
		OASISPlatform.toGoogleBillPayPage((Activity) myCtx, requestCode, productID, revenue, coins, currencyCode);
	}

	@Override
	public void logout() {
	}

	@Override
	public void exit() {
		UniSdkUtils.i(TAG, "exit");
		
		// Tracking is closed before the SDK is destroyed, and super.exit runs last.
		OASISPlatform.trackOnDestroy((Activity) myCtx);
		// 销毁sdk
		OASISPlatform.destroy(myCtx);
		
		super.exit();
	}

	@Override
	public String getChannel() {
		return CST_CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return CST_SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		return CST_SDK_VERSION;
	}

	@Override
	public void upLoadUserInfo() {
		UniSdkUtils.i(TAG, "upLoadUserInfo");
		
		String serverID = getPropStr("USERINFO_HOSTID");
		String serverName = getPropStr("USERINFO_HOSTNAME");
		String serverType = getPropStr("SERVERTYPE");
		// Empty server type defaults to "android".
		if(TextUtils.isEmpty(serverType)) {
			serverType = "android";
		}
		String userName = getPropStr("USERINFO_NAME");
		String roleID = getPropStr("USERINFO_UID");
		
		UniSdkUtils.i(TAG, "serverID : " + serverID);
		UniSdkUtils.i(TAG, "serverName : " + serverName);
		UniSdkUtils.i(TAG, "serverType : " + serverType);
		UniSdkUtils.i(TAG, "userName : " + userName);
		UniSdkUtils.i(TAG, "roleID : " + roleID);
		
		// 上报用户信息
		OASISPlatform.setUserInfo(serverID, serverName, serverType, userName, roleID);
	}

	@Override
	public void setFloatBtnVisible(boolean visible) {
		UniSdkUtils.i(TAG, "setFloatBtnVisible : " + visible);
		
		OASISPlatform.showMenu((Activity) myCtx, 1, visible);
	}
	
	@Override
	public void openManager() {
		UniSdkUtils.i(TAG, "ntOpenManager");
		Activity activity = (Activity) myCtx;
		// Opens the OASIS personal center activity directly rather than through an OASISPlatform
		// call.
		activity.startActivity(new Intent().setClass(activity, OasisSdkPersonCenterActivity.class));
	}

	@Override
	public void extendFunc(String json) {
		UniSdkUtils.i(TAG, "ntExtendFunc : " + json);
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			// Unknown methodIds are ignored. Malformed JSON and unknown languages are only logged.
			final String methodId = jsonObject.optString("methodId");
			
			if("setGameArea".equals(methodId)) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The single value is wrapped in a one-entry map under the key "area".
				map.put("area", jsonObject.optString("value"));
				OASISPlatform.setGameArea(map);
			} else if("setAppRequest".equals(methodId)){
				// optInt and optString yield 0 and "" for absent fields, so missing fields reach
				// the platform as those defaults.
				int actionType = jsonObject.optInt("actionType");
				String objectID = jsonObject.optString("objectID");
				String uids = jsonObject.optString("uids");
				String message = jsonObject.optString("message");
				OASISPlatform.setAppRequest((Activity) myCtx, actionType, objectID, uids, message);
				
			} else if("getFriends".equals(methodId)) {
				int limit = jsonObject.optInt("limit");
				boolean type = jsonObject.optBoolean("type");
				
				OASISPlatform.getFriends((Activity) myCtx, limit, type);
			} else if("getInvitableFriends".equals(methodId)) {
				int limit = jsonObject.optInt("limit");
				boolean type = jsonObject.optBoolean("type");
				
				OASISPlatform.getInvitableFriends((Activity) myCtx, limit, type);
			} else if("setLanguage".equals(methodId)) {
				String language = jsonObject.optString("language");
				
				// Empty language falls back to "EN"; an unknown name throws
				// IllegalArgumentException, which the catch below logs.
				if(TextUtils.isEmpty(language)) {
					language = "EN";
				}
				
				OASISPlatformConstant.Language lan = OASISPlatformConstant.Language.valueOf(language);
				OASISPlatform.setLanguage(myCtx, lan);
				
			} else if("contactCustomerService".equals(methodId)) {
				OASISPlatform.contactCustomerService((Activity) myCtx);
			} else if("uploadImage".equals(methodId)) {
				String imagePath = jsonObject.optString("imagePath");
				OASISPlatform.uploadImage((Activity) myCtx, imagePath);
			}
			
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void trackCustomEvent(final String eventName, final String json) {
		UniSdkUtils.i(TAG, "trackCustomEvent");
		UniSdkUtils.i(TAG, "eventName : " + eventName);
		UniSdkUtils.i(TAG, "json : " + json);
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			// With no trackType, the plain trackEvent overload is used; otherwise "mdata" maps to
			// type 2, "adjust" to 1, and anything else to 0. Example:
			// {"trackType":"adjust","parameters":{"k":"v"}} gives type 1, mapParam {k=v} and a
			// null mapStatus because "status" is absent.
			String trackType = jsonObject.optString("trackType");
			String parameters = jsonObject.optString("parameters");
			
			Map<String, String> mapParam = jsonToMap(parameters);
			if (TextUtils.isEmpty(trackType)) {
				OASISPlatform.trackEvent((Activity) myCtx, eventName, mapParam);
			} else {
				int type = 0;
				Map<String, String> mapStatus = jsonToMap(jsonObject.optString("status"));
				if ("mdata".equals(trackType)) {
					type = 2;
				} else if ("adjust".equals(trackType)) {
					type = 1;
				}
				OASISPlatform.trackEvent((Activity) myCtx, type, eventName, mapParam, mapStatus);
			}
			
		} catch (JSONException e) {
			UniSdkUtils.e(TAG, "trackCustomEvent JSONException : " + e.getMessage());
		}
		
	}
	
	@Override
	public void share(ShareInfo shareInfo) {
		UniSdkUtils.i(TAG, "share : " + shareInfo.toString());
		String image = shareInfo.getImage();
		UniSdkUtils.i(TAG, "image : " + image);
		
		// A non-empty image not starting with "http" is treated as a local file and only uploaded;
		// an empty image or an http URL goes to the share call, whose result arrives later through
		// fbRequestCallback or connectCallbak.
		if(!TextUtils.isEmpty(image) && !image.startsWith("http")) {
			OASISPlatform.uploadImage((Activity) myCtx, image);
		} else {
			// facebook分享
			OASISPlatform.shareByFacebook((Activity) myCtx, shareInfo.getLink(), image, shareInfo.getText(), shareInfo.getTitle(), shareInfo.getDesc());
		}
	}
	
	/**
	 * Returns null rather than an empty map for empty input; values that are not strings are
	 * coerced to their string form by getString, and invalid JSON throws JSONException to the
	 * caller.
	 */
	private Map<String, String> jsonToMap(String str) throws JSONException {
		Map<String, String> map = null;
		if(!TextUtils.isEmpty(str)) {		
			map = new HashMap<String, String>();
			JSONObject jObject = new JSONObject(str);
	        Iterator<String> keys = jObject.keys();
	
	        while( keys.hasNext() ){
	            String key = keys.next();
	            String value = jObject.getString(key); 
	            map.put(key, value);
	        }
		}
		return map;
	}
}
