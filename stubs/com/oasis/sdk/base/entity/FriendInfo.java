// Stand-in for the OASIS sign-in, billing and Facebook service: a Facebook friend.
package com.oasis.sdk.base.entity;

public class FriendInfo {
	public String id;
	public String name;
	public String picture;
}
