// Stand-in for the OASIS sign-in, billing and Facebook service: a signed-in user.
package com.oasis.sdk.base.entity;

public class UserInfo {
	public String uid;
	public String token;
}
