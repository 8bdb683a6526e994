/*
 * Describes one video waiting for upload: its local path, thumbnail, size in bytes, upload name
 * and time. The fields are set through setters only and hold the values as given, with no getters
 * or other logic here.
 */
package com.letv.star.domain;

import android.graphics.Bitmap;

/**
 * 一个待上传视频的信息。
 */
public class UploadInfo {
	private String urlPath;// 本地路径
	private Bitmap bitmap;// 缩略图
	private long totalSize;// 文件大小
	private String name;// 上传文件名
	private String time;// 时间

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
