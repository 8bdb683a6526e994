/*
 * Reads, downsamples and rotates bitmaps. Callers can pair getExifOrientation with rotateImage to
 * turn a photo upright, while getScalFileBitmap lowers the decode sample size according to the
 * file's byte size.
 */
package com.letv.star.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的读取、缩放和旋转。
 */
public class BitmapUtil {
	/**
	 * getScalFileBitmap 缩小到大约这个字节数以内
	 */
	private static final int SCALE_FILE_SIZE = 300 * 1024;

	/**
	 * 读取照片 EXIF 里的方向，返回需要旋转的角度（0/90/180/270）
	 */
	public static int getExifOrientation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag gives -1, which matches no case, so degree stays 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片；角度为 0 或图片为 null 时原样返回
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int degree) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new filtered bitmap; the source bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	public static Bitmap getSteamBitmap(InputStream in) {
		// BitmapFactory returns null when the stream cannot be decoded.
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * 按文件大小（字节）缩小读取，大文件按比例降采样
	 */
	public static Bitmap getScalFileBitmap(String path, String fileSize) {
		// fileSize must be a decimal number of bytes; any other text throws NumberFormatException
		// to the caller.
		long size = Long.parseLong(fileSize);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The sample size doubles while the size divided by its square stays above the limit; for
		// 2,000,000 bytes, 1 gives 2,000,000 and 2 gives 500,000, both above 307,200, and 4 gives
		// 125,000, so the image is decoded at a quarter of its width and height.
		while (size / ((long) options.inSampleSize * options.inSampleSize) > SCALE_FILE_SIZE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取本地图片，path 为 null 或读取失败时返回 null
	 */
	public static Bitmap getFileBitmap(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
