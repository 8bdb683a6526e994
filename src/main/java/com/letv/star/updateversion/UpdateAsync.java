/*
 * Downloads an update APK in the background and shows its progress as a percentage in a dialog's
 * bar and label. When it ends, it dismisses the dialog on the UI thread and either opens the
 * system package installer or shows a failure toast. Parameters are the URL, a fallback directory
 * and an optional boolean string. doInBackground sets path and isDownApp, which onPostExecute
 * reads afterwards. Without a dialog the task downloads nothing and reports failure.
 */
package com.letv.star.updateversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAsync extends AsyncTask<String, Integer, Boolean> {
	private AlertDialog dialogUpdate;
	private Context context;
	private LinearLayout updatedialog;
	private ProgressBar prgbarDialog;
	private final static int BUFFER_SIZE = 5 * 1024;
	private TextView txtDialogNumber;
	private String path;
	private boolean isDown = true;
	/**
	 * fileSize comes from the Content-Length header, which is -1 when unknown. dSize is the
	 * running count of bytes written to the file.
	 */
	private int fileSize = 0, dSize;
	private String urlStr;
	private String apkName;
	/**
	 * Parsed from the third parameter; when false, onPostExecute finishes the context as an
	 * Activity.
	 */
	private boolean isDownApp;

	public UpdateAsync(AlertDialog dialogDownload, LinearLayout updatedialog,
			Context context) {
		this.dSize = 0;
		this.updatedialog = updatedialog;
		this.context = context;
		this.dialogUpdate = dialogDownload;
		// Both views are looked up once here and then updated from onProgressUpdate on the UI
		// thread.
		this.prgbarDialog = (ProgressBar) updatedialog.findViewById(R.id.prgbarDialog);
		this.txtDialogNumber = (TextView) updatedialog.findViewById(R.id.txtDialogNumber);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private void installApk(String filename) {
		File apk = new File(filename);
		// Readability is only logged; the install intent is sent either way.
		if (apk.canRead()) {
			LogUtil.log("LHY", "THIS CanREAD");
		} else {
			LogUtil.log("LHY", "THIS NO CANREAD");
		}
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在新任务中启动安装界面
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type lets the system package installer handle this
		// ACTION_VIEW intent.
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		LogUtil.log("LHY", "FILEURI===" + Uri.fromFile(apk).toString());
		LogUtil.log("LHY", "QUANXIAN======" + apk.getParent());
		context.startActivity(intent);

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (dialogUpdate != null)
			dialogUpdate.dismiss();
		LogUtil.log("LHY", "APKPATH====" + path);
		// path was set before the stream opened, and result is true only if no exception occurred
		// during the copy.
		if (result) {
			installApk(this.path);
		} else {
			Toast.makeText(context, "下载失败！", Toast.LENGTH_LONG).show();
		}
		// The context is cast to Activity here, so it must be one when isDownApp is false.
		if (!isDownApp) {
			((Activity) context).finish();
		}
	}

	// 更新进度条
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the whole percentage computed in doInBackground.
		prgbarDialog.setProgress(values[0]);
		txtDialogNumber.setText("已完成： " + values[0] + "%");
	};

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Clearing isDown stops the copy loop at its next check.
		isDown = false;
	}

	@Override
	protected Boolean doInBackground(String... param) {
		boolean result = true;
		String targetFilePath;// 下载后的完整路径
		this.urlStr = param[0];
		try {
			// With fewer than three parameters the index exception is caught, so isDownApp becomes
			// false. parseBoolean is true only for "true", ignoring case.
			this.isDownApp = Boolean.parseBoolean(param[2]);
		} catch (Exception e) {
			this.isDownApp = false;
		}

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		if (dialogUpdate != null) {
			String dowloaddir = param[1];
			String downloadPath = "/letvstart//download/version";
			String externalstorage = Environment.getExternalStorageState();
			// When storage is not mounted, the caller's fallback directory in param[1] is kept.
			if (externalstorage.equals(Environment.MEDIA_MOUNTED)) {
				String sdcardpath = android.os.Environment
						.getExternalStorageDirectory().getPath();
				dowloaddir = sdcardpath + downloadPath;
			}
			// 下载路径如果不存在，则先创建
			File dir = new File(dowloaddir);
			if (!dir.exists())
				dir.mkdirs();
			this.apkName = "LetvStar.apk";
			try {
				URL url = new URL(this.urlStr);
				URLConnection con = url.openConnection();
				fileSize = con.getContentLength();// 获取文件大小
				byte[] bs = new byte[BUFFER_SIZE];// 缓冲数组大小为5KB
				int len;
				targetFilePath = dowloaddir + "/" + this.apkName;
				path = targetFilePath;
				File apkFile = new File(targetFilePath);
				if (apkFile.exists()) {
					apkFile.delete();
					apkFile.createNewFile();
				}
				bis = new BufferedInputStream(con.getInputStream());
				bos = new BufferedOutputStream(new FileOutputStream(apkFile));
				// isDown is tested after each read, so a chunk that was read after cancellation is
				// not written.
				while ((len = bis.read(bs)) != -1 && isDown) {
					bos.write(bs, 0, len);
					bos.flush();
					dSize += len;
					// Example: with 51,200 of 102,400 bytes written, 0.5 × 100 gives 50. The value
					// is published only when the size is known.
					int progress = (int) ((dSize * 1.0f) / fileSize * 100f);
					if (fileSize > 0)
						publishProgress(progress);
					// Each chunk waits 100 ms. An interrupt from cancel(true) throws here, and the
					// catch below turns it into a false result.
					Thread.currentThread().sleep(100);
				}
				bos.close();
				bis.close();

			} catch (Exception e) {
				// Any failure, such as a malformed URL or an I/O error, yields false, so the
				// installer is not launched.
				result = false;
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				if (bis != null)
					try {
						bis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				e.printStackTrace();
			} finally {
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				if (bis != null)
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		} else {
			// Without a dialog the task reports failure.
			result = false;
			onCancelled();
		}

		return result;
	}

}
