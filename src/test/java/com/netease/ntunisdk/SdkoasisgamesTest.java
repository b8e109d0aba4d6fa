/*
 * Tests the Sdkoasisgames channel plug-in against the SDK base and the OASIS platform classes. The
 * base logs each result it hands the game under BASE, and the platform logs its calls under
 * PLATFORM. Most platform calls answer at once through the callback interface that the plug-in
 * registered while the activity was being set up. Tests either call the sdk and read those two
 * logs, or call OASISPlatform.platformInterface directly to act out an answer. extendFuncCall
 * results are parsed as JSON.
 */
package com.netease.ntunisdk;

import static com.netease.mblr.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.netease.mblr.MainActivity;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.ShareInfo;
import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.activity.OasisSdkPersonCenterActivity;
import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.FriendInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkoasisgamesTest {
	private static final String BASE = "UniSDK base";
	private static final String PLATFORM = "OASIS stand-in";
	private ActivityController<MainActivity> controller;
	private Sdkoasisgames sdk;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		sdk = controller.get().m_sdk;
		// Clearing after setup drops the logs from init and the first lifecycle steps, so the
		// lists hold only this test's calls.
		ShadowLog.clear();
	}

	private static String last(String tag) {
		List<String> msgs = logs(tag);
		// Gives null when nothing was logged, unlike MainActivityTest's lastNative, which throws.
		return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
	}

	private static JSONObject lastExtendFuncCall() throws Exception {
		// The base logs "extendFuncCall " followed by the JSON, so the prefix is cut off before
		// parsing.
		return new JSONObject(last(BASE).substring("extendFuncCall ".length()));
	}

	@Test
	public void loginSetsUinAndSession() {
		// Login signs a new user in at once through reloadGame, with a counter-made uid and a
		// random token as session.
		sdk.login();
		String uid = sdk.getLoginUid();
		assertFalse(uid.isEmpty());
		assertEquals(uid, sdk.getPropStr("UIN"));
		assertEquals(sdk.getPropStr("SESSION"), sdk.getLoginSession());
		assertNotEquals("not_login", sdk.getLoginSession());
		// Exactly one result: loginDone with code 0, followed by the UIN that was just set.
		assertEquals(Arrays.asList("loginDone 0 uid " + uid), logs(BASE));
	}

	@Test
	public void switchAccountAndNullUser() {
		sdk.login();
		String first = sdk.getLoginUid();
		sdk.switchAccount();
		String second = sdk.getLoginUid();
		assertNotEquals(first, second);
		// A switch reports logoutDone and then a new loginDone, and the uid changes because the
		// counter moves on.
		assertEquals(Arrays.asList("loginDone 0 uid " + first, "logoutDone 0", "loginDone 0 uid " + second), logs(BASE));

		// A null user gives code 10 with UIN cleared, so the session falls back to "not_login" and
		// the uid to "".
		OASISPlatform.platformInterface.reloadGame(null);
		assertEquals("loginDone 10 uid null", last(BASE));
		assertEquals("not_login", sdk.getLoginSession());
		assertEquals("", sdk.getLoginUid());
	}

	@Test
	public void guestBindFinishesShare() {
		sdk.guestBind();
		assertEquals("shareFinished true", last(BASE));
	}

	@Test
	public void checkOrderIsAnsweredUnpaid() {
		// A payment answer with no pending order produces no result at all.
		OASISPlatform.platformInterface.paymentCallback("google", -1, "");
		assertTrue(logs(BASE).isEmpty());

		OrderInfo order = new OrderInfo("order-1", "generic.pid", 0.99, 3, "");
		// The channel's own product id under "oasisgames" is used ahead of the generic id, and the
		// empty currency becomes USD: price 0.99 and count 3 go out as "channel.pid 0.99 3 USD".
		order.getSdkPids().put("oasisgames", "channel.pid");
		sdk.checkOrder(order);
		assertTrue(logs(PLATFORM).contains("toGoogleBillPayPage channel.pid 0.99 3 USD"));
		assertTrue(logs(PLATFORM).contains("pay for order order-1"));
		// The pay page always answers code 0, which the sdk reports as status 3.
		assertEquals("checkOrderDone order-1 status 3", last(BASE));
	}

	@Test
	public void checkOrderGenericPidPaidAndUnknownCurrency() {
		// With no channel id the generic id is used, and EUR passes through unchanged; price 5
		// prints as the double "5.0".
		sdk.checkOrder(new OrderInfo("order-2", "generic.pid", 5, 1, "EUR"));
		assertTrue(logs(PLATFORM).contains("toGoogleBillPayPage generic.pid 5.0 1 EUR"));
		// A -1 answer to the pending order gives status 2.
		OASISPlatform.platformInterface.paymentCallback("google", -1, "");
		assertEquals("checkOrderDone order-2 status 2", last(BASE));

		// A currency missing from CurrencyCode throws IllegalArgumentException out of checkOrder.
		assertThrows(IllegalArgumentException.class,
				() -> sdk.checkOrder(new OrderInfo("order-3", "generic.pid", 1, 1, "XYZ")));
	}

	@Test
	public void shareUploadsLocalImage() throws Exception {
		// A local image path goes to uploadImage. The platform answers request 1 with -1, and the
		// game sees shareFinished true plus an fbRequestCallback call with resultCode -1.
		sdk.share(new ShareInfo("title", "text", "https://link", "/sdcard/shot.png", "desc"));
		assertEquals("uploadImage /sdcard/shot.png", last(PLATFORM));
		assertTrue(logs(BASE).contains("shareFinished true"));
		JSONObject json = lastExtendFuncCall();
		assertEquals("fbRequestCallback", json.getString("methodId"));
		assertEquals(-1, json.getInt("resultCode"));
	}

	@Test
	public void shareOfLinkOrNoImageGoesToFacebook() {
		// An image that is a link goes to shareByFacebook, as does an empty one. Arguments go in
		// the order link, image, text, title, desc, so the empty image shows up as a double space.
		sdk.share(new ShareInfo("title", "text", "https://link", "https://image", "desc"));
		assertEquals("shareByFacebook https://link https://image text title desc", last(PLATFORM));
		sdk.share(new ShareInfo("title", "text", "https://link", "", "desc"));
		assertEquals("shareByFacebook https://link  text title desc", last(PLATFORM));
	}

	@Test
	public void extendFuncGetFriends() throws Exception {
		// The platform answers request code 1100 with -1 and an empty page. The sdk reports this
		// as getFriends with resultCode 1, the limit and both paging flags, and leaves out "data"
		// because the list is empty.
		sdk.extendFunc("{\"methodId\":\"getFriends\",\"limit\":5}");
		JSONObject json = lastExtendFuncCall();
		assertEquals("getFriends", json.getString("methodId"));
		assertEquals(1, json.getInt("resultCode"));
		assertEquals(5, json.getInt("limit"));
		assertFalse(json.getBoolean("hasNext"));
		assertFalse(json.getBoolean("hasPrevious"));
		assertFalse(json.has("data"));
	}

	@Test
	public void friendsPageWithFriendsOrFailed() throws Exception {
		FBPageInfo page = new FBPageInfo();
		page.limit = 1;
		page.hasNext = true;
		FriendInfo friend = new FriendInfo();
		friend.id = "42";
		friend.name = "Ann";
		friend.picture = "https://pic";
		page.data = Arrays.asList(friend);
		// Code 1101 is reported as getInvitableFriends, and each friend is copied with its id,
		// name and picture.
		OASISPlatform.platformInterface.fbFriendsListCallback(1101, -1, page);
		JSONObject json = lastExtendFuncCall();
		assertEquals("getInvitableFriends", json.getString("methodId"));
		assertTrue(json.getBoolean("hasNext"));
		JSONObject first = json.getJSONArray("data").getJSONObject(0);
		assertEquals("42", first.getString("id"));
		assertEquals("Ann", first.getString("name"));
		assertEquals("https://pic", first.getString("picture"));

		// A 0 answer with no page is reported as just two keys, methodId and resultCode 0.
		OASISPlatform.platformInterface.fbFriendsListCallback(1100, 0, null);
		json = lastExtendFuncCall();
		assertEquals(0, json.getInt("resultCode"));
		assertEquals(2, json.length());

		OASISPlatform.platformInterface.fbFriendsListCallback(999, -1, page);
		// An unknown request code reports nothing, so the last call is still the previous one.
		assertEquals(json.toString(), lastExtendFuncCall().toString());
	}

	@Test
	public void extendFuncOtherMethods() throws Exception {
		sdk.extendFunc("{\"methodId\":\"setLanguage\"}");
		// The language sent is EN from the LANGUAGE_CODE prop set in MainActivity.onCreate, not
		// from the JSON.
		assertEquals("setLanguage EN", last(PLATFORM));
		sdk.extendFunc("{\"methodId\":\"setGameArea\",\"value\":\"eu\"}");
		// The value is passed as a map under the key "area".
		assertEquals("setGameArea {area=eu}", last(PLATFORM));
		sdk.extendFunc("{\"methodId\":\"setAppRequest\",\"actionType\":2,\"objectID\":\"o\",\"uids\":\"1,2\",\"message\":\"hi\"}");
		assertTrue(logs(PLATFORM).contains("setAppRequest 2 o 1,2 hi"));
		// The platform answers with the action type as request code, and the sdk reports it back
		// as requestAction 2.
		assertEquals(2, lastExtendFuncCall().getInt("requestAction"));
		sdk.extendFunc("{\"methodId\":\"getInvitableFriends\",\"limit\":3}");
		assertEquals("getInvitableFriends", lastExtendFuncCall().getString("methodId"));
		sdk.extendFunc("{\"methodId\":\"contactCustomerService\"}");
		assertEquals("contactCustomerService", last(PLATFORM));
		sdk.extendFunc("{\"methodId\":\"uploadImage\",\"imagePath\":\"/sdcard/a.png\"}");
		assertEquals("uploadImage /sdcard/a.png", last(PLATFORM));

		// An unknown method, text that is not JSON, and setLanguage carrying a lower-case language
		// field must each log nothing and throw nothing.
		int seen = logs(PLATFORM).size() + logs(BASE).size();
		sdk.extendFunc("{\"methodId\":\"noSuchMethod\"}");
		sdk.extendFunc("not json");
		sdk.extendFunc("{\"methodId\":\"setLanguage\",\"language\":\"en\"}");
		assertEquals(seen, logs(PLATFORM).size() + logs(BASE).size());
	}

	@Test
	public void trackCustomEventByTrackType() {
		// No trackType uses the three-argument trackEvent. "mdata" sends type 2, "adjust" 1 and
		// anything else 0, and missing parameters or status print as null.
		sdk.trackCustomEvent("level", "{\"parameters\":{\"lv\":\"3\"}}");
		assertEquals("trackEvent level {lv=3}", last(PLATFORM));
		sdk.trackCustomEvent("level", "{\"trackType\":\"mdata\",\"parameters\":{\"lv\":\"3\"},\"status\":{\"s\":\"1\"}}");
		assertEquals("trackEvent 2 level {lv=3} {s=1}", last(PLATFORM));
		sdk.trackCustomEvent("level", "{\"trackType\":\"adjust\"}");
		assertEquals("trackEvent 1 level null null", last(PLATFORM));
		sdk.trackCustomEvent("level", "{\"trackType\":\"other\"}");
		assertEquals("trackEvent 0 level null null", last(PLATFORM));
		// Bad JSON is logged as a JSONException under the plug-in's own tag and never reaches the
		// platform, so four platform calls are left.
		sdk.trackCustomEvent("level", "bad");
		assertTrue(last("UniSDK oasisgames").startsWith("trackCustomEvent JSONException"));
		assertEquals(4, logs(PLATFORM).size());
	}

	@Test
	public void upLoadUserInfoDefaultsServerType() {
		// USERINFO_SERVER_TYPE is not set, so the server type goes out as "android".
		sdk.setPropStr("USERINFO_HOSTID", "7");
		sdk.setPropStr("USERINFO_HOSTNAME", "host");
		sdk.setPropStr("USERINFO_NAME", "hero");
		sdk.setPropStr("USERINFO_UID", "r1");
		sdk.upLoadUserInfo();
		assertEquals("setUserInfo 7 host android hero r1", last(PLATFORM));
	}

	@Test
	public void floatButtonAndManager() {
		sdk.setFloatBtnVisible(true);
		assertEquals("showMenu 1 true", last(PLATFORM));
		sdk.openManager();
		assertEquals(OasisSdkPersonCenterActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lifecycleReachesTrackingAndExit() {
		// Each step reaches the platform in order. Restart is followed by trackOnStart and then
		// trackOnResume, and destroy runs trackOnDestroy and destroy before the base logs exit
		// last.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("trackOnPause", "trackOnStop", "trackOnRestart", "trackOnStart", "trackOnResume",
				"trackOnPause", "trackOnStop", "trackOnDestroy", "destroy"), logs(PLATFORM));
		assertEquals("exit", last(BASE));
	}

	@Test
	public void channelAndVersions() {
		assertEquals("oasisgames", sdk.getChannel());
		assertEquals("4.4.11", sdk.getSDKVersion());
		assertEquals("4.4.11", sdk.getUniSDKVersion());
	}
}
