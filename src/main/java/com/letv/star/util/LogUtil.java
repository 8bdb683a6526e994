/*
 * Writes info-level messages to the Android log, under tag letv or the caller's tag.
 */
package com.letv.star.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "letv";
	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
