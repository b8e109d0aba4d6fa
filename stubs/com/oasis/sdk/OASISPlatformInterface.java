// Stand-in for the OASIS sign-in, billing and Facebook service: what it calls back in the game.
package com.oasis.sdk;

import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.UserInfo;

public interface OASISPlatformInterface {
	void reloadGame(UserInfo info);

	void getExtendValue(String paymentType, String currencyCode, String currencyPrice, String amount, OasisCallback oasisCallback);

	void paymentCallback(String paymentWay, int resultCode, String msg);

	void connectCallbak(String accountPlatform, int resultCode, String resultMsg);

	void fbRequestCallback(int requestAction, int resultCode, String str);

	void fbFriendsListCallback(int flag, int resultCode, FBPageInfo result);
}
