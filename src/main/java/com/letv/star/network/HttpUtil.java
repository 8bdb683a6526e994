/*
 * Opens plain HTTP streams, asks the server how many bytes of an upload it already has so a
 * resumed upload can start from there, and checks whether the device has a usable network. The two
 * network calls share a 20-second connect and read timeout and report failure as null or -1
 * instead of throwing.
 */
package com.letv.star.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.letv.star.util.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络流、断点续传位置和网络状态的小工具。
 */
public class HttpUtil {
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * 打开 url 的输入流，失败时返回 null。调用者负责关闭。
	 */
	public static InputStream getStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 询问服务器已收到的字节数（断点续传的起点）。文件名和文件大小放在请求头 filename / filesize 里，
	 * 与 PMVideoUploadTask 上传时一样；服务器返回的正文就是字节数。失败时返回 -1。
	 */
	public static int getUploadSize(String url, String fname, long filesize) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("filename", fname);
			conn.setRequestProperty("filesize", String.valueOf(filesize));
			conn.connect();
			// Any status other than 200 is treated as failure before the body is read, so an error
			// page is never parsed as a byte count.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return -1;
			}
			byte[] body = FileUtil.readStream(conn.getInputStream());
			conn.disconnect();
			// The body is trimmed before parsing, so a reply such as "1024\n" gives 1024; a body
			// that is not an integer throws NumberFormatException, which the catch below turns
			// into -1.
			return Integer.parseInt(new String(body, "UTF-8").trim());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean netIsConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which is reported as not
		// connected.
		return info != null && info.isConnected();
	}
}
