/*
 * Drives one video upload through its stages and reports each stage through a handler bound to the
 * thread that built the task. A fresh start launches UpLoadThread directly. A resume first runs
 * GetUploadSizeThread, whose reply either sets the offset and URL and starts the upload (277) or
 * fails the task (278). When the server confirms the bytes, message 2 deletes the database row
 * and, if back is set, calls UploadUtil.doUploadInfo with this object as listener. onComplete,
 * onError and onException then lead to a success broadcast or the error path. The info map is
 * shared by the worker threads and the handler.
 */
package com.letv.star.activities.cameras.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.db.ContentDAO;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.util.DateUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传线程管理，负责上传初始化 视频上传 视频提交 发出对应的处理消息
 * onException 和onComplete 是回调的上传操作状态 onError是服务器返回的提交信息
 * 
 */
public class UploadTask implements AsyncPostRunner.RequestListener,BaseUploadTask {

	private Context context;
	private ContentDAO infodao;

	private Thread uploadSizeThread;

	private int refreshCount = 0;// 刷新token次数
	private static final int REFRESHCOUNTLIMIT = 3;

	private HashMap<String, Object> info;

	private UploadProgressListener listener;

	public UploadTask(Context context,HashMap<String, Object> info) {
		this.context = context;
		infodao = new ContentDAO(context);
		// Field initializers run before this constructor body, so the handler passed to the size
		// thread is already non-null.
		this.uploadSizeThread = new GetUploadSizeThread(context,info, handler);
		this.info = info;
	}

	/**
	 * 更新上传任务列表 newstate 0：初始 1：完成 -1：失败
	 * 
	 * @param newstate
	 */
	private void updateTaskState(int newstate) {
		info.put("state", String.valueOf(newstate));
		infodao.update(info);
	}
	
	/**
	 * 添加新视频承载的消息 提交完成服务器返回的信息
	 * @param response
	 */
	public void onComplete(Object response) {
		HashMap<String, Object> data = (HashMap<String, Object>) response;
		data = (HashMap<String, Object>) data.get("single");
		UploadUtil.addNewVideoFeeds(data,info);
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 返回服务器的信息
	 * @param errorCode
	 */
	public void onError(String errorCode) {
		Message message = new Message();
		message.what = 802;
		message.obj = errorCode;
		handler.sendMessage(message);
	}

	/**
	 * 上传过程中抛出的异常
	 */
	public void onException(Exception e) {
		// The exception is dropped; message 802 with a null obj makes loadingException fall
		// through to dealComitError with an empty message.
		handler.sendEmptyMessage(802);
	}

	// ///////////handler message
	public void loadingException(String errorMessage) {
		if (errorMessage != null) {
			if ("refresh".equals(errorMessage)) {
				// Each "refresh" resubmits the same info: counts 0 through 3 pass this test, so
				// four retries are made and a fifth "refresh" reaches dealComitError.
				if (refreshCount <= REFRESHCOUNTLIMIT) {
					refreshCount++;
					UploadUtil.doUploadInfo(context, info, this);
				} else {
					dealComitError("");
				}
			} else if ("提供的Access Grant是无效的、过期的或已撤销的".equals(errorMessage)) {
				dealComitError(errorMessage);
				context.startActivity(new Intent(context, BeginLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				dealComitError(errorMessage);
			}
		} else {
			dealComitError("");
		}
	}

	/**
	 * 处理提交的错误信息，如果是可发布和发布完成 则直接进入草稿箱，自动失败
	 * 
	 * @param errorMsg
	 */
	private void dealComitError(String errorMsg) {
		// The state is parsed as an int, so info must hold a numeric "state"; startUploadTask sets
		// 0 and message 2 sets 2 before any submission.
		int state = Integer.parseInt((String) info.get("state"));
		String type = (String)info.get("type");
		// Only content whose bytes finished uploading (state 2) and whose type is neither "6" nor
		// "7" is saved back as a draft; other cases just return.
		if (state == 2 && !type.equals("6")&&!type.equals("7")) {
			Date date = new Date();
			String time = DateUtil.formatDateTime(date);
			ToastUtil.getSingleInstance().showToast(context,
					errorMsg + ",内容已经进入草稿箱", Toast.LENGTH_SHORT);
			info.put("sign", "o");
			info.put("time", time);
			infodao.save(info);
		}
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread constructing the
	 * task; all handling, state changes and toasts run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				info.put("state", String.valueOf(1));
				Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("cat", (String) info.get("type"));
				intent.setAction("UpdateContentBroadcast");
				context.sendBroadcast(intent);
				break;
			case 2:
				info.put("state", String.valueOf(2));
				// The row is deleted before submission, so after a failed submission the content
				// is only stored again if dealComitError saves it as a draft.
				infodao.delete(info); // 视频上传成功后 清除数据库中的记录
				// 如果是正常流程 则进行提交，否则不进行提交
				if (back){ 
					LogUtil.log("UPLOAD_VIDEO_FINISH");
					UploadUtil.doUploadInfo(context, info, UploadTask.this);
				}
				break;
			case 277:
				HashMap<String, Object> response = (HashMap<String, Object>) msg.obj;
				if (response != null) {
					String complete = (String) response.get("complete");
					// When the server reports the file complete, the byte upload is skipped and
					// the finished path runs at once.
					if (complete != null && complete.equals("true")) {
						handler.sendEmptyMessage(2);
						break;
					}
					String uploadurl = (String) response.get("uploadUrl");
					String uploadSize = (String) response.get("uploadSize");
					// Empty fields keep the offset and URL already in info; start() then does
					// nothing if an upload thread is already running.
					if (!TextUtils.isEmpty(uploadSize)) {
						info.put("uploadlength", uploadSize);
					}
					if (!TextUtils.isEmpty(uploadurl)) {
						info.put("uploadUrl", uploadurl);
					}
					start();
				}
				break;
			case 802:
				String errcode = (String) msg.obj;
				loadingException(errcode);
				break;
			case 278:
				// A failed size query is routed through -1 so that it reaches stop(), which marks
				// the task failed.
				handler.sendEmptyMessage(-1);
				break;
			case -1:
				stop();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 真正执行上传的地方
	 */
	class UpLoadThread extends Thread {
		DataOutputStream outputStream;
		InputStream in;
		long uploadedSize;
		HashMap<String, Object> info;
		/**
		 * noerror goes false on any exception in run; flag goes false only through stopThread,
		 * which marks a deliberate stop.
		 */
		private boolean noerror = true;
		private HttpURLConnection conn;// 上传视频的网络连接

		private boolean flag = true;

		InputStream inStream;

		public UpLoadThread(HashMap<String, Object> info) {
			this.info = info;
		}
		
		/** 
		 * 关闭上传，取消任务 
		 */  
		public void stopThread(){
			// flag is cleared before the streams close, so the exception that closing causes in
			// run does not send -1 and run stop() a second time.
			flag = false;
			closeStream();
		}
		

		/**
		 * 关闭所有流
		 */
		private void closeStream() {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (inStream != null) {
					inStream.close();
					inStream = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			} catch (Exception e) {
			}
		}


		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// filesize must be a numeric string; this parse sits outside the try, so a bad value
			// ends the thread before any stream opens and sends no message.
			long size = Long.parseLong((String) info.get("filesize"));
			try {
				String uploadlen = (String) info.get("uploadlength");
				if (!TextUtils.isEmpty(uploadlen)) {
					// Resume offset: an uploadlength of 49152, for example, skips the first three
					// 16 KB chunks of the file.
					uploadedSize = Long.parseLong(uploadlen);
				}
				LogUtil.log("UploadTask", "uploadedSize----&&" + uploadedSize);

				String path = (String) info.get("url");
				String uploadUrl = (String) info.get("uploadUrl");
				String lineEnd = "\r\n";// 换行符
				String twoHyphens = "--";
				String boundary = "*****";
				int bufferSize = 1024 * 16;
				in = new FileInputStream(path);
				URL url = new URL(uploadUrl);
				// 创建一个URL连接
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(1000 * 20);
				conn.setReadTimeout(1000 * 20);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);// 不使用缓存
				// 分块传输，不在内存中缓存整个请求体
				conn.setChunkedStreamingMode(1024 * 16);
				conn.setRequestMethod("POST");// 使用post，可传送大量数据
				// 设置http连接属性
				conn.setRequestProperty("Connection", "Keep-Alive");
				// 设置请求内容类型
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				conn.connect();
				// 用于写数据
				outputStream = new DataOutputStream(conn.getOutputStream());
				// 给header加新的一行，一个分隔开始,
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
						+ path + "\"" + lineEnd);
				outputStream.writeBytes(lineEnd);
				// 跳过已经上传的数据字节
				in.skip(uploadedSize);
				byte[] chr = new byte[bufferSize];
				int len = 0;
				// flag is checked before each read and again under the lock before writing;
				// uploadlength is updated after every write, so a later resume skips what this
				// side has already written.
				while ((len = in.read(chr)) != -1 && flag) {
					synchronized (this) {
						if (flag) {
							outputStream.write(chr, 0, len);
							outputStream.flush();
							uploadedSize += len;
							info.put("uploadlength", String.valueOf(uploadedSize));
						}
					}
				}
				LogUtil.log("UploadTask", "uploadedSize****&&" + uploadedSize);
				// The closing boundary and the server response are handled only when every byte
				// was written; a stopped or short upload skips them and leaves isFinish as it was.
				if (uploadedSize == size) {
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + twoHyphens
							+ lineEnd);
					int res = conn.getResponseCode();
					if (res == HttpURLConnection.HTTP_OK) {
						inStream = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[512];
						int l = -1;
						while ((l = inStream.read(buffer)) != -1) {
							baos.write(buffer, 0, l);
						}
						byte[] getData = baos.toByteArray();
						baos.close();
						if (getData.length > 0) {
							String str = new String(getData);
							Log.e("UploadFile response", str);
							JSONObject json = new JSONObject(str);
							AnalyzeJson4BaseImpl analyzeJsonInterface = new AnalyzeJson4BaseImpl();
							if (analyzeJsonInterface != null) {
								Object object = analyzeJsonInterface
										.analyzeJson(context, json);
								HashMap<String, Object> response = (HashMap<String, Object>) object;
								if (response != null) {
									String status = (String) response
											.get("status");
									// Only a parsed status of exactly "200" marks the upload
									// finished; a non-OK HTTP code or an empty body leaves
									// isFinish unchanged.
									if (status != null && status.equals("200")) {
										isFinish = true;
									} else {
										isFinish = false;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				noerror = false;
				isFinish = false;
				e.printStackTrace();
			}finally {
				//关闭线程中打开的流
				closeStream();
				if (isFinish && noerror) {
					handler.sendEmptyMessage(2);
				} else if (flag) {
					handler.sendEmptyMessage(-1);
				}
			}
			super.run();
		}
	}

	private UpLoadThread curThread = null;
    /**
     * True by default, so a finished upload is submitted; setUploadState(false) uploads the bytes
     * without submitting them.
     */
    boolean back = true;
	private boolean isFinish = false;

	@Override
	public void deleteUploadTask() {

	}

	@Override
	public void stopUploadTask() {
		stop();
	}

	@Override
	public HashMap<String, Object> getUploadContent() {
		return info;
	}

	@Override
	public void startUploadTask(boolean isInit) {
		updateTaskState(0);
		if(isInit){
			start();
		}else {
			// The size is asked after this turn of the main loop, as the paused part's end goes
			// first, but on a thread of its own.
			handler.post(new Runnable() {
				public void run() {
					// Wrapping the stored object in a new Thread lets the same GetUploadSizeThread
					// run again on each resume; starting the stored Thread itself a second time
					// would throw.
					new Thread(uploadSizeThread).start();
				}
			});
		}
	}
	
	@Override
	public void setUploadState(boolean back) {
		this.back = back;
		
	}

	private void start() {
		synchronized (UploadTask.this) {
			if (curThread == null) {
				curThread = new UpLoadThread(info);
				curThread.start();
			}
		}
	}

	private void stop() {
		// The failed state is saved first, even when no thread is running, so a pause is stored as
		// -1.
		updateTaskState(-1);
		synchronized (UploadTask.this) {
			if (curThread != null) {
				curThread.stopThread();
				curThread = null;
			}
		}
	}
}
