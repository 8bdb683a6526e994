/*
 * Keeps one shared instance that remembers the last dialog it created, so dismiss can close it
 * later from anywhere.
 */
package com.letv.star.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.letv.star.R;

/**
 * 共用的提示对话框（一条消息和一个确定按钮）。
 */
public class DialogUtil {

	private Dialog dialog;

	private DialogUtil() {
	}

	static class SingleInstanceHolder {
		/**
		 * The holder class is first loaded when getSingleInstance runs, which creates the instance
		 * once and lazily without explicit locking.
		 */
		protected static DialogUtil singleInstance = new DialogUtil();
	}

	public static DialogUtil getSingleInstance() {
		return SingleInstanceHolder.singleInstance;
	}

	public Dialog createDialog(Context context, int message) {
		return createDialog(context, context.getString(message));
	}

	/**
	 * Each call replaces the remembered dialog, so dismiss only reaches the most recent one; the
	 * dialog is returned but not shown.
	 */
	public Dialog createDialog(Context context, String message) {
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.confirm, null).create();
		return dialog;
	}

	/**
	 * 关闭最近一次创建的对话框
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a second dismiss does nothing.
		dialog = null;
	}
}
