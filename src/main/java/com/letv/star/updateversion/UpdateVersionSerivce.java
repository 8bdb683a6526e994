/*
 * Checks a version endpoint at most once every 24 hours and builds a Version from the reply. It
 * reports to the caller's Handler with message 152, carrying the Version in obj, when
 * PackageUtil.checkVersion accepts it, and with 153 on every other outcome. The dialog methods let
 * the user confirm, then show a spinner and start an UpdateAsync download. The download dialog's
 * buttons cancel the task and either send 153 or finish the Activity. The Context must be an
 * Activity for the dialog and download methods.
 */
package com.letv.star.updateversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.domain.Version;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.util.PackageUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

@SuppressWarnings("deprecation")
public class UpdateVersionSerivce {

	private Context ctx;
	/**
	 * Static and shared across instances. It holds the last accepted Version and is reset to null
	 * when a fetched one is rejected.
	 */
	public static Version updateVersion = null;
	private Handler handler = null;

	public UpdateVersionSerivce(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;

	}

	public void startCheckVersion() {
		// checkIfNeedUpdate also stores the current time as a side effect.
		boolean isNeedUpdate = checkIfNeedUpdate();
		if (isNeedUpdate) {
			String url = Url.getUrl("http://mobile.api.example/index.php?r=", "version/new");
			checkUpdate(url);
		} else {
			handler.sendEmptyMessage(153);
		}
	}

	public boolean checkIfNeedUpdate() {

		boolean isNeedUpdate = false;
		// One day in milliseconds: 86,400,000.
		long time = 24 * 60 * 60 * 1000;
		long lastUpdateVersionTime = PreferenceUtil.getLastVersionUpdateTime(
				ctx, "lastUpdateVersionTime");
		// Example: if the last check was saved at time T, a call at T plus 23 hours is false and
		// sends 153.
		if ((lastUpdateVersionTime + time) < System.currentTimeMillis()) {
			// The timestamp is saved before the request runs, so a failed request still suppresses
			// checks for a day.
			PreferenceUtil.saveVersionUpdateInfo(ctx,
					"lastUpdateVersionTime", System.currentTimeMillis());
			isNeedUpdate = true;
		}
		return isNeedUpdate;
	}

	public void checkUpdate(String url) {
		// The request is posted with no parameters.
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		AsyncPostRunner requestRunner = new AsyncPostRunner();
		requestRunner.request(ctx, url, _params,
				new AsyncPostRunner.RequestListener() {
					@Override
					public void onException(Exception e) {
						handler.sendEmptyMessage(153);
					}

					@Override
					public void onError(String text) {
						handler.sendEmptyMessage(153);
					}

					@Override
					public void onComplete(Object result) {
						// The parsed result must be a map whose "single" entry is itself a map; if
						// that entry is absent, 153 is sent.
						HashMap<String, Object> map = (HashMap<String, Object>) ((HashMap<String, Object>) result)
								.get("single");
						if (map != null) {
							Version version = new Version();
							version.setDesc((String) map
									.get("des"));
							version.setDownloadPath(map.get("url").toString());
							// "ver" must be a numeric string to become the version code.
							version.setVersionCode(Integer.parseInt((String) map
									.get("ver")));
							version.setVersionName((String) map.get("name"));
							if (PackageUtil.checkVersion(ctx, version)) {
								Message msg = new Message();
								msg.obj = version;
								msg.what = 152;
								handler.sendMessage(msg);
								// The static field is assigned right after the message is queued,
								// not before it is sent.
								updateVersion = version;
							} else {
								handler.sendEmptyMessage(153);
								updateVersion = null;
							}
						} else {
							handler.sendEmptyMessage(153);
						}
					}
				}, new AnalyzeJson4NewImple());
	}

	// 询问更新
	public void showUpdateDialog(final Version version) {

		new AlertDialog.Builder(ctx)
				.setTitle("更新")
				.setMessage(version.getDesc())
				.setPositiveButton("开始更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								final ProgressDialog progressDialog = new ProgressDialog(
										ctx);
								progressDialog.setCancelable(false);
								progressDialog.setMessage("请稍候，正在访问服务器！");
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.show();
								// Posting defers the work to the handler's queue, so the spinner
								// can appear before the download dialog is built.
								handler.post(new Runnable() {
									@Override
									public void run() {
										String apkurl = version.getDownloadPath();
										// A null or empty download path sends 153 instead of
										// opening the download dialog.
										if (TextUtils.isEmpty(apkurl)) {
											handler.sendEmptyMessage(153);
										} else {
											showDownloadDialog(apkurl.trim());
										}
										progressDialog.dismiss();
									}
								});
							}
						})
				.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								handler.sendEmptyMessage(153);
							}
						}).show();
	}

	// 询问更新
	public void showForceUpdateDialog(final Version version) {

		// Same flow as showUpdateDialog but with no decline button.
		new AlertDialog.Builder(ctx)
				.setTitle("更新")
				.setMessage(version.getDesc())
				.setPositiveButton("开始更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								final ProgressDialog progressDialog = new ProgressDialog(
										ctx);
								progressDialog.setCancelable(false);
								progressDialog.setMessage("请稍候，正在访问服务器！");
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.show();
								handler.post(new Runnable() {
									@Override
									public void run() {
										String apkurl = version.getDownloadPath();
										if (TextUtils.isEmpty(apkurl)) {
											handler.sendEmptyMessage(153);
										} else {
											showDownloadDialog(apkurl.trim());
										}
										progressDialog.dismiss();
									}
								});
							}
						}).show();
	}

	public void showDownloadDialog(final String URLPath) {
		// ctx is cast to Activity to inflate the layout, so it must be one.
		LinearLayout updatedialog = (LinearLayout) ((Activity) ctx)
				.getLayoutInflater().inflate(R.layout.updatedialog, null);

		final AlertDialog dialoupdate = new AlertDialog.Builder(ctx).setView(
				updatedialog).show();
		dialoupdate.setTitle("正在更新");
		dialoupdate.setCancelable(false);

		// The app's internal files directory is passed as the fallback used when external storage
		// is not mounted.
		String strFile = ctx.getFilesDir().getAbsolutePath();
		String strUrl = URLPath;
		final UpdateAsync updateAsync = new UpdateAsync(dialoupdate,
				updatedialog, ctx);

		// Only two arguments are passed, so UpdateAsync sets isDownApp false and finishes the
		// Activity after the download ends.
		updateAsync.execute(strUrl, strFile);

		// 取消按钮事件实现,同时取消自己所添加的AsyncTask的线程
		Button btnCancle = (Button) updatedialog.findViewById(R.id.btnCancle);
		Button btnExit = (Button) updatedialog.findViewById(R.id.btnExit);
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task is cancelled only while running. A cancelled AsyncTask skips
				// onPostExecute, so nothing is installed and the Activity is not finished.
				if (updateAsync.getStatus() == AsyncTask.Status.RUNNING) {
					updateAsync.cancel(true);
				}
				dialoupdate.dismiss();
				// Declining mid-download is reported to the handler the same way as "no update".
				handler.sendEmptyMessage(153);
			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit also stops a running download but closes the Activity instead of notifying
				// the handler.
				if (updateAsync.getStatus() == AsyncTask.Status.RUNNING) {
					updateAsync.cancel(true);
				}
				dialoupdate.dismiss();
				((Activity) ctx).finish();
			}
		});
	}

}
