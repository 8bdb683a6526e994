/*
 * Records one video and returns it to the caller. surfaceCreated opens the camera and starts
 * preview. The button toggles startRecord and stopRecord, which share camera, mediaRecorder,
 * isRecording and videoPath. startRecord unlocks the camera for the recorder, and
 * releaseMediaRecorder locks it again. A stop that keeps the file leads to returnVideo, which
 * finishes the activity. surfaceDestroyed stops any recording and releases the camera.
 */
package com.letv.star.PGSensitiveCamera;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.util.FileUtil;
import com.letv.star.util.ToolUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录像（ActivityUtil.doCamera 启动，等结果）。
 * 横屏预览，点录像键开始，再点停止；录好的视频登记到媒体库，返回其 content Uri，extra "direction" 为开始录像时
 * 手机的旋转角度（GSensitiveActivity 的 screenRotateAngle）。
 */
public class GSensitiveCamera1 extends GSensitiveActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private TextView timerTextView;
	private ImageView videoButton;

	private Camera camera;
	private MediaRecorder mediaRecorder;
	private boolean isRecording = false;
	private String videoPath;
	// 开始录像时的旋转角度
	private int recordAngle = 0;
	// 已录秒数
	private int recordTime = 0;

	private Handler handler = new Handler();

	/**
	 * Ticks once a second on the main thread and re-posts itself until stopRecord removes it, so
	 * recordTime counts whole seconds since start; after 65 ticks the label shows 65 seconds.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			recordTime++;
			timerTextView.setText(ToolUtil.stringForTime(recordTime));
			handler.postDelayed(timerRunnable, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_layout);
		surfaceView = (SurfaceView) findViewById(R.id.arc_hf_video_view);
		timerTextView = (TextView) findViewById(R.id.arc_hf_video_timer);
		videoButton = (ImageView) findViewById(R.id.arc_hf_video_btn);
		videoButton.setOnClickListener(this);
		timerTextView.setText(ToolUtil.stringForTime(0));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arc_hf_video_btn:
			// videoPath is null only when the stop failed and the file was deleted; then the
			// activity stays open and the next click starts a new recording.
			if (isRecording) {
				stopRecord();
				if (videoPath != null) {
					returnVideo();
				}
			} else {
				startRecord();
			}
			break;
		}
	}

	private void startRecord() {
		// The camera is null before surfaceCreated and after surfaceDestroyed, so a click then
		// does nothing.
		if (camera == null) {
			return;
		}
		File dir = new File(FileUtil.getSdkFolder("/letvstart/video/"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Milliseconds in the file name keep each recording's file distinct.
		videoPath = dir.getPath() + "/" + System.currentTimeMillis() + ".mp4";
		// The angle is captured at start, so rotating the phone during recording does not change
		// the returned direction.
		recordAngle = screenRotateAngle;
		// unlock lets the media server take the camera for recording; releaseMediaRecorder locks
		// it back for this activity.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		// MediaRecorder needs its sources set before the output format, and its encoders and
		// output file after it; reordering these calls makes MediaRecorder throw
		// IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setOutputFile(videoPath);
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			return;
		}
		isRecording = true;
		videoButton.setImageResource(R.drawable.arc_hf_btn_video_stop);
		recordTime = 0;
		handler.postDelayed(timerRunnable, 1000);
	}

	private void stopRecord() {
		// The timer is removed first, so the counter stops even when no recording is running.
		handler.removeCallbacks(timerRunnable);
		if (isRecording) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录像时间太短，没有录到数据，丢弃该文件
				e.printStackTrace();
				new File(videoPath).delete();
				videoPath = null;
			}
			isRecording = false;
			videoButton.setImageResource(R.drawable.arc_hf_btn_video_start);
		}
		// The recorder is always released here, so the next startRecord builds a new one.
		releaseMediaRecorder();
	}

	/**
	 * 返回录好的视频：同手机录像程序，先登记到媒体库
	 */
	private void returnVideo() {
		ContentValues values = new ContentValues();
		// The media row records the file path, its byte size and its MIME type; the content Uri
		// returned by insert is what the caller receives.
		values.put(MediaStore.Video.Media.DATA, videoPath);
		values.put(MediaStore.Video.Media.SIZE, new File(videoPath).length());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		Intent data = new Intent();
		data.setData(uri);
		// direction carries recordAngle, the rotation captured in startRecord.
		data.putExtra("direction", recordAngle);
		setResult(RESULT_OK, data);
		finish();
	}

	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			// The camera is locked only after the recorder has released it, returning control to
			// this activity for preview or release.
			camera.lock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open opens the default back-facing camera; a failing setPreviewDisplay is only
		// logged.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder still holds the camera, so it is stopped and released first; only then is
		// preview stopped and the camera released.
		stopRecord();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
