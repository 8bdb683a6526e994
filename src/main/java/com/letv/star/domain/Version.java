/*
 * Holds the new-version details returned by the server as plain fields with getters and setters.
 */
package com.letv.star.domain;

/**
 * 服务器返回的新版本信息（version/new 的 single）。
 */
public class Version {
	private String desc;// 更新说明
	private String downloadPath;// 下载地址
	private Integer versionCode;// 版本号
	private String versionName;// 版本名称

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	/**
	 * Returns null until setVersionCode has been called, because the field is a boxed Integer
	 * while the setter takes a plain int, so unboxing the result before then throws
	 * NullPointerException.
	 */
	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
