/*
 * Uploads a local video for a private message in resumable pieces, then submits the message once
 * the whole file is on the server. start() posts a runnable that asks the server how many bytes it
 * already holds, and that offset seeds an UpLoadThread. The thread calls doUpload repeatedly; each
 * call opens a fresh POST, skips the bytes already sent and sends about 10 MB more. The thread and
 * the submit callbacks report through the handler, which updates the shared info map and persists
 * it through PMessageDao, with "uploadlength" as the progress counter.
 */
package com.letv.star.activities.privatemessage.content;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.db.PMessageDao;
import com.letv.star.network.HttpUtil;
import com.letv.star.network.Url;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

//break point files
public class PMVideoUploadTask implements AsyncPostRunner.RequestListener {

	private PMessageDao pmdao;
	private Context context;
	/**
	 * Counts resubmits triggered by a "refresh" error; loadingException resubmits while this is at
	 * most REFRESHCOUNTLIMIT, so up to four times (counts 0, 1, 2, 3).
	 */
	private int refreshCount = 0;
	private static final int REFRESHCOUNTLIMIT = 3;

	/**
	 * The active upload thread; both upload loops continue only while the running thread is still
	 * this one, so nulling it ends the current upload.
	 */
	private UpLoadThread curThread = null;

	/**
	 * When false, a finished upload is recorded but the message is not submitted.
	 */
	boolean back = true;
	private HashMap<String, Object> info;

	public PMVideoUploadTask(Context context, HashMap<String, Object> info) {
		this.context = context;
		this.pmdao = new PMessageDao(context);
		this.info = info;
	}

	public void setUploadState(boolean state){
		back = state;
	}

	/**
	 * Synchronized so DAO writes from handler callbacks and from stopTask do not interleave.
	 */
	private synchronized void updatePMVideoInfo(HashMap<String, Object> info) {
		pmdao.update(info);
	}

	private boolean flag = true;// flag to control thread to stop

	/**
	 * start upload
	 */
	public void startUpload(int uploadsize) {
		// Reset so a thread started after stopTask can run; an upload thread that is still alive
		// is kept rather than joined by a second one.
		flag = true;
		changeTaskState(info, 0, PrivateMessageUtil.SUCCTYPE_RUNNING);
		if (curThread == null || !curThread.isAlive()) {
			curThread = new UpLoadThread(uploadsize);
			curThread.start();
		}
	}

	/**
	 * stop the upload
	 */
	public void stopTask() {
		// Clearing the flag makes the run loop and the write loop in doUpload exit at their next
		// check; nulling curThread below does the same through the identity test.
		flag = false;
		changeTaskState(info, -1, PrivateMessageUtil.SUCCTYPE_ERROR);
		synchronized (this) {
			if (curThread != null)
				curThread = null;
		}
	}

	/**
	 * Writes state and type into the given map, copies this task's fname into it, then persists
	 * it; in onComplete the given map is the server reply rather than info.
	 */
	private void changeTaskState(HashMap<String, Object> info, int state,String type) {
		info.put("state", String.valueOf(state));
		info.put("pubsuctype", type);
		info.put("fname", (String)this.info.get("fname"));
		updatePMVideoInfo(info);
	}

	/**
	 * handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -1 means the size lookup or the upload failed, 1 that the submit succeeded, 2 that
			// all bytes were sent, and 802 a submit error carrying its text.
			switch (msg.what) {
			case -1:
				stop();
				break;
			case 1:
				// succ
				Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
				break;
			case 2:
				// upload finish
				changeTaskState(info, 2, PrivateMessageUtil.SUCCTYPE_RUNNING);//2 finish
				if(back){
					LogUtil.log("UPLOAD_VIDEO_FINISH");
					PrivateMessageUtil.doComitPrivateMessage(context,info,PMVideoUploadTask.this);//提交服务器
				}
				
				break;
			case 802:
				// onException sends 802 without an obj, so errcode is null here and is handled as
				// a plain error.
				String errcode = (String) msg.obj;
				loadingException(errcode);
				break;

			}

			super.handleMessage(msg);
		}
	};

	/**
	 * start upload task
	 */
	public void start() {
		// The runnable runs on the handler's looper, the thread that constructed this task, and
		// starts the upload thread from there.
		this.handler.post(UploadSizeRunnable);
	}

	/**
	 * stop
	 */
	public void stop() {
		this.handler.removeCallbacks(UploadSizeRunnable);
		stopTask();
	}
	
	private Runnable UploadSizeRunnable = new Runnable() {
		public void run() {
			int size = 0;
			try {
				// The byte count the server already holds for this fname and filesize becomes the
				// resume offset.
				size = HttpUtil.getUploadSize(
						Url.upload.lettersizeUrl + CurrentUser.uid,
						(String) info.get("fname"),
						Long.parseLong((String) info
								.get("filesize")));
				LogUtil.log("uploadsize-------",String.valueOf(size));
			} catch (Exception e) {
				// Any failure, including a missing or non-numeric filesize, stops the task through
				// message -1.
				size = -1;
				e.printStackTrace();
			}finally{
				if (size != -1) {
					LogUtil.log("UploadSizeRunnable");
					info.put("uploadlength", String.valueOf(size));
					startUpload(size);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}
	};

	class UpLoadThread extends Thread {

		private int result;
		private boolean noerror = true;

		/**
		 * Records the offset at once so getSMUploadSize reports it before the first piece is sent.
		 */
		public UpLoadThread(int result) {
			this.result = result;
			info.put("uploadlength", String.valueOf(result));
		}

		public void run() {
			long filesize = Long.parseLong((String) info
					.get("filesize"));
			try {
				// Each doUpload returns the new offset. From 0, when every read fills the 16 KB
				// buffer, the first call returns 10,502,144 (10 MiB plus one chunk).
				while (result < filesize && flag && curThread == this) {
					result = doUpload(result);
				}
			} catch (Exception e) {
				noerror = false;
				e.printStackTrace();
			} finally {
				// Only an exact match with filesize counts as finished; a loop stopped short
				// without an exception sends nothing and leaves the state that stopTask set.
				if((result == filesize) & noerror){
					handler.sendEmptyMessage(2);
				}else if(!noerror){
					handler.sendEmptyMessage(-1);
				}
			}
			super.run();
		}
	};

	public int doUpload(int result) throws Exception {

		int uploadsize = result;
		// Cap for this request: 10 MB beyond the starting offset.
		int finalSize = result + 10 * 1024 * 1024;
		/**
		 * the file name
		 */
		String filename = (String) info.get("fname");
		/**
		 * local url
		 */
		String pathurl = (String) info.get("url");
		/**
		 * read file
		 */
		InputStream in = new FileInputStream(pathurl);
		HttpURLConnection conn = null;
		OutputStream outStream = null;
		try {
			URL url = new URL(Url.upload.letteruploadUrl + CurrentUser.uid);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			// open input
			conn.setDoInput(true);
			// open output
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setChunkedStreamingMode(16384);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("filename", filename);
			conn.setRequestProperty("filesize",(String) info.get("filesize"));
			// connet server to receive data item
			conn.connect();
			outStream = conn.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(outStream);
			/**
			 * skip the bit has upload aready
			 */
			in.skip(uploadsize);
			byte[] chr = new byte[16384];
			int len;

			// The condition is checked again under the task's monitor, the same one stopTask holds
			// while clearing curThread, so no chunk is written once that block has finished.
			while ((len = in.read(chr)) != -1 && flag && Thread.currentThread() == curThread) {
				synchronized (this) {
					if (flag && Thread.currentThread() == curThread) {
						bos.write(chr, 0, len);
						bos.flush();
						uploadsize += len;
						info.put("uploadlength", String.valueOf(uploadsize));

						// up to 10M ,will break
						if (uploadsize > finalSize) {
							break;
						}
					}
				}
			}
			// The server reply is read only after the final piece; earlier requests are closed
			// without reading it.
			if (uploadsize == Integer.parseInt((String) info
					.get("filesize"))) {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inStream = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int l = -1;
					while ((l = inStream.read(buffer)) != -1) {
						baos.write(buffer, 0, l);
					}
					byte[] getData = baos.toByteArray();
					baos.close();
					inStream.close();
					if (getData.length > 0) {
						String response = new String(getData);
						Log.e("response-------", response);
						// A reply starting with 1000 carries a value after the first colon, which
						// is stored as "ip" and later sent with the commit.
						if(response.startsWith("1000")){
							String ip = response.split(":")[1];
							if(!TextUtils.isEmpty(ip)){
								Log.e("ip-------", ip);
								info.put("ip", ip);
							}
						}
					}
				}
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// close the output stream
				if (outStream != null) {
					outStream.close();
				}
			} finally {
				if (conn != null) {
					Log.e("conn", "conn");
					conn.disconnect();
				}
			}
		}
		// The returned offset is the starting point of the next call from UpLoadThread.
		return uploadsize;
	}

	/**
	 * get upload info source
	 * 
	 * @return struct
	 */
	public HashMap<String, Object> getPMUploadInfo() {
		return info;
	}

	/**
	 * get smallvideo size
	 * 
	 * @return int
	 */
	public int getSMUploadSize() {
		// Bytes sent so far, or 0 before any offset has been recorded.
		int length = 0;
		String lenth = ((String) info.get("uploadlength"));
		if (lenth == null) {
			length = 0;
		} else {
			length = Integer.parseInt(lenth);
		}
		return length;
	}

	@Override
	public void onComplete(Object response) {
		// The parsed reply holds the created message under "single"; its "conid" is copied onto
		// info.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> maps = (HashMap<String, Object>) ((HashMap<String, Object>) response).get("single");
		
		handler.sendEmptyMessage(1);

		// The task is removed from the manager before success is recorded.
		PMVideoManager.getInstance().deleteTask(info);
		String vid = (String) maps.get("conid");
		info.put("conid", vid);
		info.put("pubsuctype", PrivateMessageUtil.SUCCTYPE_SUCCESS);
		info.put("state", String.valueOf(1));
		// State is written into the reply map here; info was already updated directly above.
		changeTaskState(maps, 1, PrivateMessageUtil.SUCCTYPE_SUCCESS);
		
	}

	@Override
	public void onError(String error) {
		Message message = new Message();
		message.what = 802;
		message.obj = error;
		handler.sendMessage(message);
	}

	@Override
	public void onException(Exception error) {
		handler.sendEmptyMessage(802);
	}

	public void loadingException(String error) {
		if (error != null) {
			if ("refresh".equals(error)) {

				// Resubmits without uploading again; once past the limit the error is ignored and
				// the state is left unchanged.
				if (refreshCount <= REFRESHCOUNTLIMIT) {
					refreshCount++;
					PrivateMessageUtil.doComitPrivateMessage(context, info, this);
				}
			} else if (error.equals("提供的Access Grant是无效的、过期的或已撤销的")) {
				dealComitError(error);
				context.startActivity(new Intent(context,BeginLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				dealComitError(error);
			}
		} else {
			dealComitError("");
		}

	}

	private void dealComitError(String error) {
		changeTaskState(info, -1, PrivateMessageUtil.SUCCTYPE_ERROR);
	}
}
