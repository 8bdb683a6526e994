/*
 * Stand-in for the native player library's NativeInfos: shared playback flags and the choice
 * between the bundled player and the system one.
 * Written for this project from its callers; not the vendor's code.
 */
package com.media;

public class NativeInfos {
	/** 离线播放(本地地址) */
	public static boolean mOffLinePlay = false;
	/** 直播 */
	public static boolean mIsLive = false;

	/**
	 * 是否使用自带播放器. This stand-in has no decoder of its own (NativePlayer is the system
	 * MediaPlayer), so the system player is always chosen.
	 */
	public static boolean ifNativePlayer() {
		return false;
	}
}
