// Stand-in for the OASIS sign-in, billing and Facebook service: a page of Facebook friends.
package com.oasis.sdk.base.entity;

import java.util.List;

public class FBPageInfo {
	public int limit;
	public boolean hasNext;
	public boolean hasPrevious;
	public List<FriendInfo> data;
}
