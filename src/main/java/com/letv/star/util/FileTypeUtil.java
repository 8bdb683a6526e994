/*
 * Decides whether a URI refers to a video or an image by looking at the file extension. The path
 * comes either from the URI itself or from the media store's data column, read through a query
 * managed by the given Activity. Each check takes the text from the last dot, lower-cases it and
 * compares it against one of the two static lists.
 */
package com.letv.star.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class FileTypeUtil {
	/**
	 * Entries are lowercase and include the dot, because the comparison uses the lower-cased
	 * extension with its dot. For example, "/clip.MP4" gives ".MP4", then ".mp4", which matches.
	 */
	public static String mVideoFileTypes[] = { ".mp4", ".3gp", ".mov", ".avi", ".rmvb",
			".rm", ".wmv", ".dat", ".ram", ".asf", ".mpg", ".mpeg", ".m4v",
			".dvix", ".dv", ".flv", ".vob", ".mkv" };

	public static String mImgFileTypes[] = { ".jpg", ".gif", ".png", ".jpeg",
			".jpe", ".bmp", ".rle", ".dib" };

	/**
	 * 是否是视频文件：由于存在本地视频，所以判定是视频文件在没有后缀时许要从数据库里提取
	 */
	public static boolean isVideoType(Uri uri, Activity ctx) {
		// If this query returns a cursor, its data column is used and the URI's own path is
		// ignored. The path is used only when the cursor is null.
		Cursor cursor = ctx.managedQuery(uri, null, null, null, null);
		boolean res = false;
		if (uri != null) {
			String path = uri.getPath();
			String extension = null;
			if (cursor != null) {
				String filePath = "";
				ctx.startManagingCursor(cursor);
				// Only the first row is read. With an empty cursor, filePath stays "", no
				// extension is found and the result is false.
				if (cursor.moveToNext()) {
					int idx = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					filePath = cursor.getString(idx);
				}
				// The extension starts at the last dot, so "a.b.mkv" gives ".mkv".
				if (filePath.lastIndexOf(".") != -1) {
					extension = filePath.substring(filePath.lastIndexOf("."));
				}
			} else {
				if (path != null && path.lastIndexOf(".") != -1) {
					extension = path.substring(path.lastIndexOf("."));
				}
			}
			if (!TextUtils.isEmpty(extension)) {
				for (int i = 0; i < mVideoFileTypes.length; i++) {
					if (extension.toLowerCase().equals(mVideoFileTypes[i])) {
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}


	/**
	 * 是否是图片文件：由于存在系统查询内容，所以要少加判定在没有后缀时要从数据库里提取
	 */
	public static boolean isImgType(Uri uri, Activity ctx) {
		boolean res = false;
		String filePath = "";
		// A URI whose string starts with "file" is taken as the path as-is, with no query. Any
		// other URI is resolved through the media store.
		if (uri.toString().indexOf("file") == 0) {
			filePath = uri.toString();
		} else {
			Cursor cursor = ctx.managedQuery(uri, null, null, null, null);
			if (cursor == null) {
				// With no cursor there is no path to inspect, so the answer is false.
				return res;
			}
			ctx.startManagingCursor(cursor);
			if (cursor.moveToNext()) {
				// If the data column is missing, the exception is swallowed and filePath stays "",
				// which leads to false.
				try {
					int idx = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(idx);
				} catch (Exception e) {
				}
			}
		}
		LogUtil.log("FileTypeUtil", filePath);
		String extension = null;
		if (filePath.lastIndexOf(".") != -1) {
			extension = filePath.substring(filePath.lastIndexOf("."));
			if (!TextUtils.isEmpty(extension)) {
				for (int i = 0; i < mImgFileTypes.length; i++) {
					if (extension.toLowerCase().equals(mImgFileTypes[i])) {
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}

}
