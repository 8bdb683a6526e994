/*
 * Holds unread-message and new-follower counters in one process-wide instance created through a
 * holder class. The fields are public and mutable, with no synchronization.
 */
package com.letv.star.util;

public class GlobalVariable {
	
	public int pmUnreadCount = 0;//未读私信数量
	public int dyUnreadCount = 0;
	public int newFansCount = 0;//粉丝新数量
	public int newWeiboFansCount = 0;
	public int draftCount = 0;
	
	private GlobalVariable() {
	}
	
	public static class HandleInstance{
		private static GlobalVariable singleton = new GlobalVariable();
	}

	public static GlobalVariable getInstance() {
		return HandleInstance.singleton;
	}

}
