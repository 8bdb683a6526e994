/*
 * Saves images under the app's icon folder and renders a View into a bitmap. getIconPath creates
 * the folder when needed and is called again on each save.
 */
package com.letv.star.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像、缩略图等图片的保存。
 */
public class ImageUtil {

	/**
	 * 图片保存目录（SD 卡 /letvstart/icon/，以 "/" 结尾）
	 */
	public static String getIconPath() {
		// Each call checks the folder and creates it if missing, so callers need no separate
		// setup.
		String path = Environment.getExternalStorageDirectory().getPath() + "/letvstart/icon/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 保存为 getIconPath() + name + ".jpg"
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		// A file with the same name is overwritten.
		File file = new File(getIconPath() + name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把 View 当前的内容画到一张新的 Bitmap 上
	 */
	public static Bitmap createBitmapFromView(View view) {
		// Bitmap.createBitmap throws IllegalArgumentException when the width or height is 0, as
		// happens before the view has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draws the view's current state once; later changes to the view do not reach the bitmap.
		view.draw(canvas);
		return bitmap;
	}
}
