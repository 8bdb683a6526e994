/*
 * Reads the app's own PackageInfo, decides whether a server version is newer, and downloads and
 * installs an update. downloadUpdateVerison starts a thread that runs versionUpgrade.
 * versionUpgrade fetches a zip into a fixed folder on external storage, unpacks it there and opens
 * the system installer on the starcast.apk expected inside.
 */
package com.letv.star.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.letv.star.LetvApplication;
import com.letv.star.domain.Version;
import com.letv.star.network.HttpUtil;

import java.io.File;

public class PackageUtil {
	private final static String ZIP_NAME = "upgrade.zip";
	private final static String APK_NAME = "starcast.apk";

	/**
	 * Returns null if the lookup throws. checkVersion reads versionCode from the result without a
	 * null check.
	 */
	public static PackageInfo getPackageInfo(Context mContext) {
		PackageInfo info = null;
		PackageManager pm = mContext.getPackageManager();
		try {
			info = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_PROVIDERS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public static void versionUpgrade(String url) throws Exception {
		String apkStoragePath = "/letvstart//download/version/";
		// If external storage is not mounted, nothing is downloaded and no exception is raised.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getPath();
			String lastPath = sdcardPath + apkStoragePath;
			File file = new File(lastPath);
			if (!file.exists())
				file.mkdirs();
			byte[] buffer = FileUtil.readStream(HttpUtil.getStream(url));
			FileUtil.getFileFromBytes(buffer, lastPath + ZIP_NAME);
			// The zip must hold starcast.apk at its top level, because the install intent points
			// at lastPath + APK_NAME.
			ZipUtil.ectract(lastPath + ZIP_NAME, lastPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String fileName = lastPath + APK_NAME;
			Uri coreData = Uri.parse("file://" + fileName);
			intent.setDataAndType(coreData,
					"application/vnd.android.package-archive");
			LetvApplication.getContext().startActivity(intent);
		}
	}

	public static boolean checkVersion(Context mContext, Version version) {
		PackageInfo info = getPackageInfo(mContext);
		// Only a strictly higher code counts as an update: a server code of 12 against an
		// installed 12 gives false.
		return (version.getVersionCode().intValue() > info.versionCode) ? true
				: false;
	}

	public static void downloadUpdateVerison(final String downloadPath) {

		// Network and file work runs off the caller's thread. Failures are only printed, so the
		// caller learns nothing of the outcome.
		new Thread() {

			@Override
			public void run() {
				try {
					PackageUtil.versionUpgrade(downloadPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

}
