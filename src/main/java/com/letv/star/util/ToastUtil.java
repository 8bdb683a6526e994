/*
 * Shows Toast messages from either a string resource id or a literal string, through one shared
 * instance. A nested holder class creates that instance.
 */
package com.letv.star.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private void ToastUtil() {
	}

	static class SingleInstanceHolder {
		/**
		 * The holder is loaded on the first getSingleInstance call, so the instance is created
		 * then, once.
		 */
		protected static ToastUtil singleInstance = new ToastUtil();
	}

	public static ToastUtil getSingleInstance() {
		return SingleInstanceHolder.singleInstance;
	}

	public void showToast(Context context, int message, int time) {
		Toast toast = Toast.makeText(context, message, time);
		toast.show();
	}

	public void showToast(Context context, String messageInfo, int time) {
		Toast toast = Toast.makeText(context, messageInfo, time);
		toast.show();
	}

	AlertDialog alertDialog;
}
