/*
 * Plays the video URL passed in the launching Intent's "video_url" extra on a SurfaceView, with a
 * controller panel, a seek bar and a full-screen toggle. When the surface is created, playVideo
 * runs on a worker thread and calls prepareAsync. onPrepared then starts a one-second Timer and
 * calls gogogo, which fits the picture, starts playback and enables the controls that initData
 * disabled. Controller visibility, scaling and seek-bar refreshes go through myHandler, so the
 * timer and surface threads post message codes to it instead of touching widgets. mMediaPlayer and
 * mIsPrepared are the shared state most methods check. closeMe and surfaceDestroyed release the
 * player and clear mIsPrepared.
 */
package com.letv.star.tools.vedioplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.util.ToolUtil;
import com.media.NativeInfos;
import com.media.NativePlayer;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerPage extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

	/**
	 * Message codes dispatched by myHandler.handleMessage on msg.what, so each code must differ
	 * from the others.
	 */
	private final static int		UPDATE_DATA_SEEKBAR	= 0x3F;

	/** Screen full */
	private final static int		FULL_SCREEN			= 0x2B;
	/** Screen non full */
	private final static int		NOT_FULL_SCREEN		= 0x35;

	/** Hide Video Controller */
	private final static int		HIDE_VIDEO_CONTROLLER	= 0xE9;
	/** Show Video Controller */
	private final static int		SHOW_VIDEO_CONTROLLER	= 0x14D;

	/**
	 * Milliseconds the controller stays visible after it is shown, after a click, or after a seek
	 * drag ends before a delayed HIDE_VIDEO_CONTROLLER hides it.
	 */
	private static final int DELAY_TIME = 5000; 

	/** 媒体播放控制对象 */
	private MediaPlayer				mMediaPlayer			= null;
	/** Video显示控件 */
	private SurfaceView				mSurfaceView			= null;
	/** 显示对象 */
	private SurfaceHolder			holder					= null;

	/** Video控制面板 */
	private LinearLayout			videoControllerLayout	= null;

	//头部视图
	private LinearLayout linearTop			= null;

	/** Video全屏播放按钮 */
	private LinearLayout			linearFullscreen		= null;

	/** Video暂停/播放按钮 */
	private ImageView				ctl_play_pause			= null;

	/** 进度条 */
	private SeekBar				ctl_seekBar			= null;

	/** 关闭Video播放按钮 */
	private Button					btnCloseVideo			= null;

	/** 当前时间 */
	private TextView				mCurrentTime			= null;
	/** 总结时间 */
	private TextView				mEndTime				= null;
	/** 滑块时间 */
	private TextView				txtTimeCount			= null;

	/** 是否全屏 */
	private boolean					mIsFullScreen			= true;
	
	/** 是否显示播放控制面板 */
	private boolean					mIsControllerShowed;
	
	/** 缓冲百分比 */
	private int								mCurrentBufferPercentage;
	
	/** 总时长 */
	private int								mDuration;

	/** 时长控制 */
	private Timer									timer_m;

	/** 操作音量 */
	private AudioManager							mAudioManager;

	/** 视频链接地址 */
	private String									videourl;
	/**
	 * Copy of videourl that playVideo passes to setDataSource.
	 */
	private String									ddurl;

	/** 对象就绪并显示 */
	private boolean									mIsPrepared;
	
	/** 是否跟踪 */
	private boolean									mDragging;
	
	/** 是否全接限制 */
	private boolean									is_ready_play;

	/** 屏幕高度 */
	private int										screenHeight;
	
	/** 屏幕宽度 */
	private int										screenWidth;

	/** 锁屏接收 */
	private HoldingReceiver							holdingReceiver;

	/**
	 * Used by onKeyDown to step the music stream volume and show the system volume UI.
	 */
	private AudioManager audioManager = null;
	
	/**
	 * Keeps the last SurfaceView so onResume can restore mSurfaceView after closeMe or
	 * surfaceDestroyed set it to null.
	 */
	private SurfaceView oldSurfaceView = null;
		
	//文字类
	TextView txtFullScreen;
	
	ImageView imgFullscreen;
	
	GestureDetector gd;
	
	//是否点击拖 控制视频
	boolean isSeekTo;
	
	/**
	 * Set by a volume key press so that the next onPause only clears the flag and leaves playback
	 * running.
	 */
	private boolean isKeyVolume = false;
	
	/**
	 * txtTimeCount is only found inside initData, so its starting left margin can only be read
	 * after that call; onProgressChanged offsets from this base.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		RelativeLayout.LayoutParams oldLayPms = (RelativeLayout.LayoutParams) txtTimeCount.getLayoutParams();
		txtTimeCountLeft = oldLayPms.leftMargin;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to the remembered view when surface teardown cleared mSurfaceView.
		mSurfaceView = (mSurfaceView == null ? oldSurfaceView : mSurfaceView);
		oldSurfaceView = mSurfaceView;
		holdingReceiver = new HoldingReceiver();
		// Pauses playback when the screen turns off; onStop unregisters it, so every registration
		// here is paired with that call.
		registerReceiver(holdingReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isKeyVolume){
			isKeyVolume = false;
		}else{
			// Any pause other than one that follows a volume key stops playback and the seek-bar
			// timer.
			pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(holdingReceiver);
	}

	public void initData() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playpage);
		
		//初始化时间
		ctl_seekBar = (SeekBar) findViewById(R.id.ctl_seekBar);
		// Reads txtTimeCount's leftMargin only when the seek bar moves, by which time onCreate has
		// stored the base margin.
		ctl_seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		txtTimeCount = (TextView) findViewById(R.id.txtTimeCount);
		
		txtFullScreen = (TextView) findViewById(R.id.txtFullScreen);
		imgFullscreen =  (ImageView) findViewById(R.id.imgFullscreen);
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		videoControllerLayout = (LinearLayout) findViewById(R.id.videoControllerLayout);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		TextView txtVideoName = (TextView) findViewById(R.id.txtVideoName);
		linearFullscreen = (LinearLayout) findViewById(R.id.linearFullscreen);
		ctl_play_pause = (ImageView) findViewById(R.id.ctl_play_pause);
		btnCloseVideo = (Button) findViewById(R.id.btnCloseVideo);
		mEndTime = (TextView) findViewById(R.id.time);
		mCurrentTime = (TextView) findViewById(R.id.time_current);
		
		linearTop = (LinearLayout) findViewById(R.id.linearTop);
		
		gd = new GestureDetector(this, new LearnGestureListener());

		mSurfaceView.setOnClickListener(this);
		mSurfaceView.setOnTouchListener(this);
		linearFullscreen.setOnClickListener(this);
		ctl_play_pause.setOnClickListener(this);
		btnCloseVideo.setOnClickListener(this);
		
		// Every control stays disabled until gogogo runs after the player is prepared, so a click
		// cannot reach a player that is not ready.
		mSurfaceView.setEnabled(false);
		ctl_seekBar.setEnabled(false);
		linearFullscreen.setEnabled(false);
		ctl_play_pause.setEnabled(false);
		btnCloseVideo.setEnabled(false);
		// If the Intent has no extras, the exception is swallowed here and videourl stays null.
		try {
			videourl = (String) getIntent().getExtras().get("video_url");
			String name = (String) getIntent().getExtras().get("name");

			if (ToolUtil.hasText(name)) {
				txtVideoName.setText(name);
			}
		} catch (Exception e) {
			
		}
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Registering the callback makes surfaceCreated start playback once the surface exists.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Reads the display size once; gogogo only scales and starts the video when both values
		// are nonzero.
		calcScreenSize();
	}
	
	private void setFullScreen() {
		txtFullScreen.setText(getString(R.string.fullscreen));
		imgFullscreen.setBackgroundResource(R.drawable.is_fullscreen);
	}
	
	private void setNoFullScreen() {
		txtFullScreen.setText(getString(R.string.nofullscreen));
		imgFullscreen.setBackgroundResource(R.drawable.no_fullscreen);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 实例SeekBar
	 */
	public void startRefreshSeekBar() {
		// A cancelled java.util.Timer cannot be reused, so each start builds a new Timer that
		// ticks immediately and then every 1000 ms.
		timer_m = new Timer();
		timer_m.schedule(new SeekBarUITask(), 0, 1000);
	}

	/**
	 * 停止SeekBar
	 */
	private void stopRefreshSeekBar() {
		if (timer_m != null) {
			timer_m.cancel();
		}
	}

	/**
	 * 当前屏幕大小
	 */
	private void calcScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	/**
	 * 设置Vdieo显示尺寸
	 * 
	 * @param width
	 * @param height
	 */
	@SuppressWarnings("deprecation")
	private void setVideoScale(int width, int height) {
		// Sets both the surface buffer size and the view's layout size, so the picture and its
		// view match.
		holder.setFixedSize(width, height);
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.height = height;
		lp.width = width;
		mSurfaceView.setLayoutParams(lp);
	}

	public class HoldingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on screen-off; it stops the refresh timer and pauses through pause(), which
			// does nothing to the player until it is prepared.
			isSeekTo = false;
			stopRefreshSeekBar();
			pause();
		}
	}

	/*========================touch操作====start========================*/
	
	public boolean onTouch(View v, MotionEvent event) {
		// Only the gesture detector sees touches, so double taps toggle the screen size.
		return gd.onTouchEvent(event);
	}
	
	public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent event) {
			// Does the same as the full-screen button: when in full-screen mode it switches to the
			// fitted size, otherwise it switches to the whole screen.
			if(mIsFullScreen){
				myHandler.sendEmptyMessage(NOT_FULL_SCREEN);
			}else{
				myHandler.sendEmptyMessage(FULL_SCREEN);
			}
			return true;
		}

	}
	
	/*========================touch操作====end========================*/
	
	/**
	 * 刷新SeekBar程序
	 */
	class SeekBarUITask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it posts a message rather than touching the seek bar
			// directly.
			myHandler.sendEmptyMessage(UPDATE_DATA_SEEKBAR);
		}
	}

	/**
	 * Video时间显示
	 */
	private void updateSeekBar() {
		// Skips refreshes while the user drags, so the timer does not pull the thumb away from the
		// finger.
		if (mMediaPlayer != null && !mDragging) {
			int position = getCurrentPosition();
			int duration = getDuration();
			int percent = getBufferPercentage();

			int showDuration = duration / 1000;
			int showPosition = position / 1000;
			// The buffered share is mapped onto the millisecond scale: 120000 ms at 50 percent
			// gives a secondary progress of 60000. The int product stays in range only for
			// durations up to 21474836 ms.
			int showPercent = duration * percent / 100;

			// The seek bar's range is the duration in milliseconds, so progress and seekTo use the
			// same unit.
			ctl_seekBar.setMax(duration);

			if (ctl_seekBar != null) {
				ctl_seekBar.setProgress(position);
				ctl_seekBar.setSecondaryProgress(showPercent);
			}

			if (mEndTime != null) {
				mEndTime.setText(ToolUtil.stringForTime(showDuration));
			}

			if (mCurrentTime != null) {
				mCurrentTime.setText(ToolUtil.stringForTime(showPosition));
			}
		}
	}

	/**
	 * 播放Video
	 */
	public void playVideo() {
		try {
			mIsPrepared = false;
			// Chooses NativePlayer, which is assignable to MediaPlayer, when
			// NativeInfos.ifNativePlayer() reports true, and the platform MediaPlayer otherwise.
			if(NativeInfos.ifNativePlayer())
				mMediaPlayer = new NativePlayer();
			else
				mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setScreenOnWhilePlaying(true);

			if(ToolUtil.hasText(videourl)) {
				ddurl = videourl;

				if (ddurl != null) {
					mMediaPlayer.setDataSource(this, Uri.parse(ddurl));
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setDisplay(holder);
					// prepareAsync returns at once; playback begins only when onPrepared fires and
					// calls gogogo.
					mMediaPlayer.prepareAsync();
					mMediaPlayer.setOnBufferingUpdateListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.setOnErrorListener(this);
				} else {
					new AlertDialog.Builder(this).setTitle(R.string.noNetPlay).setMessage(R.string.noPlayDetail).setPositiveButton(R.string.ok_VideoList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 强制显示画面
	 */
	private void gogogo() {
		// Marks the player ready, which lets start, pause, seekTo and the getters act on it.
		mIsPrepared = true;
		myHandler.sendEmptyMessage(SHOW_VIDEO_CONTROLLER);
		myHandler.sendEmptyMessageDelayed(HIDE_VIDEO_CONTROLLER, DELAY_TIME);
		if (screenWidth != 0 && screenHeight != 0) {
			// Starts in the fitted (aspect-preserving) size, so mIsFullScreen becomes false.
			myHandler.sendEmptyMessage(NOT_FULL_SCREEN);
			start();
			
			mSurfaceView.setEnabled(true);
			ctl_seekBar.setEnabled(true);
			linearFullscreen.setEnabled(true);
			ctl_play_pause.setEnabled(true);
			btnCloseVideo.setEnabled(true);
		}
	}

	/**
	 * Runs on the thread that created the activity. The Timer task, the surface thread, gestures
	 * and clicks send codes here to change views.
	 */
	@SuppressWarnings("deprecation")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FULL_SCREEN :
					mIsFullScreen = true;
					setVideoScale(screenWidth, screenHeight);
					// Whole-screen mode shows the nofullscreen label and icon; the fitted mode
					// below shows the fullscreen ones.
					setNoFullScreen();
					break;
				case NOT_FULL_SCREEN :
					mIsFullScreen = false;
					
					if (mMediaPlayer != null) {
						setFullScreen();
						//selfCorrection，进行宽高自适应调整
						int videoWidth = mMediaPlayer.getVideoWidth();
						int videoHeight = mMediaPlayer.getVideoHeight();
						int mWidth = screenWidth;
						int mHeight = screenHeight;
						if (videoWidth > 0 && videoHeight > 0) {
							// Keeps the aspect ratio by comparing cross products. For an 800x480
							// screen and a 640x360 video, 307200 > 288000, so the height becomes
							// 800*360/640 = 450, giving 800x450. A taller video keeps the full
							// height and narrows instead.
							if (videoWidth * mHeight > mWidth * videoHeight) {
								mHeight =( mWidth * videoHeight) / videoWidth;
							} else if (videoWidth * mHeight < mWidth * videoHeight) {
								mWidth = mHeight* videoWidth / videoHeight;
							}
						}
						// If the video size is not yet known (0), the whole screen size is used.
						setVideoScale(mWidth, mHeight);
					}
					break;
				case UPDATE_DATA_SEEKBAR :
					updateSeekBar();
					break;
				case SHOW_VIDEO_CONTROLLER :
					videoControllerLayout.setVisibility(View.VISIBLE);
					linearTop.setVisibility(View.VISIBLE);
					txtTimeCount.setVisibility(View.VISIBLE);
					mIsControllerShowed = true;
					break;
				case HIDE_VIDEO_CONTROLLER :
					videoControllerLayout.setVisibility(View.GONE);
					linearTop.setVisibility(View.GONE);
					txtTimeCount.setVisibility(View.GONE);
					mIsControllerShowed = false;
					break;
				default :
					break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 关闭页面
	 */
	@SuppressWarnings("deprecation")
	private void closeMe() {
		// Stops the player and timer, releases the player, clears the shared references and then
		// finishes the activity. Completion, the back key and the close button all end up here.
		pause();
		isSeekTo = true;
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset before release returns the player to its idle state before its resources are
			// freed; nulling the field makes later calls see no player.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mSurfaceView = null;
			holder = null;
		}
		mIsPrepared = false;
		// Queued to the handler, so it runs after finish() has been requested.
		myHandler.sendEmptyMessage(HIDE_VIDEO_CONTROLLER);
		finish();
	}

	/**
	 * 开始播放
	 */
	public void start() {
		// With no prepared player, start builds one and plays once it is prepared. A prepared one
		// plays on, and the seek refresh that pause stopped starts again (any running one is
		// stopped first, so onPrepared's is not doubled).
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.start();
			ctl_play_pause.setBackgroundResource(R.drawable.pause);
			stopRefreshSeekBar();
			startRefreshSeekBar();
		} else {
			playVideo();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Without a prepared player only the timer stops; the button icon is left as it is.
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.pause();
			ctl_play_pause.setBackgroundResource(R.drawable.play);
		}
		// Always stops the refresh timer; start() builds a new one.
		stopRefreshSeekBar();
		isSeekTo = false;
	}

	/**
	 * 媒体总时长
	 */
	public int getDuration() {
		// Caches the first positive duration. While no player is prepared it returns 0 and clears
		// the cache, so the next prepared player is measured anew.
		if (mMediaPlayer != null && mIsPrepared) {
			if (mDuration > 0) {
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		mDuration = 0;
		return mDuration;
	}

	/**
	 * 获取当前时间
	 */
	public int getCurrentPosition() {
		if (mMediaPlayer != null && mIsPrepared) {
			int time = mMediaPlayer.getCurrentPosition();
			return time;
		}
		return 0;
	}

	/**
	 * 设置播放进度
	 * 
	 * @param msec
	 */
	public void seekTo(int msec) {
		if (mMediaPlayer != null && mIsPrepared) {
			if (is_ready_play) {
				// When is_ready_play is set, a seek is honoured only below the buffered share
				// minus 5 points. With a 200000 ms duration and 60 percent buffered, 100000 ms
				// (50) seeks, while 120000 ms (60) is ignored.
				if (!(msec * 100 / mMediaPlayer.getDuration() < (mCurrentBufferPercentage - 5))) {
				} else {
					mMediaPlayer.seekTo(msec);
				}
			} else {
				mMediaPlayer.seekTo(msec);
			}
		}
	}

	/**
	 * 是否正在播放
	 */
	public boolean isPlaying() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 媒体缓存百分比
	 */
	public int getBufferPercentage() {
		// Reports the last buffering callback value, but only while a player exists.
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	public boolean canPause() {
		return false;
	}

	public boolean canSeekBackward() {
		return false;
	}

	public boolean canSeekForward() {
		return false;
	}

	public void onBufferingUpdate(int percent) {
		mCurrentBufferPercentage = percent;
	}

	/**
	 * Buffering callbacks come from the player; the stored percentage feeds the secondary progress
	 * and the seekTo limit.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp != null) {
			mCurrentBufferPercentage = percent;
		} else {
			mCurrentBufferPercentage = 0;
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// Playing to the end closes the page.
		closeMe();
	}

	public void onPrepared(MediaPlayer mp) {
		// Starts the refresh timer before gogogo calls start(), which stops it and starts a new
		// one.
		startRefreshSeekBar();
		gogogo();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (is_ready_play) {
			stopRefreshSeekBar();
		} else {
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				new AlertDialog.Builder(this).setTitle(R.string.noPlay).setMessage(R.string.noPlayDetail).setPositiveButton(R.string.ok_VideoList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).show();
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion. Only MEDIA_ERROR_UNKNOWN shows the dialog that finishes the page.
		return true;
	}

	/**
	 * 进度条
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar seekbar) {
			// Keeps the controller visible while the thumb is held; onStopTrackingTouch schedules
			// the hide again.
			myHandler.removeMessages(HIDE_VIDEO_CONTROLLER);
		}

		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
			// Moves the floating time label after layout so that the seek bar width is available.
			// The offset is base + width*progress/max minus a step by quarter: width 400, max
			// 100000 and progress 60000 give 240 - 18. A progress exactly on a quarter boundary
			// falls to the last branch (-30).
			mHandler.post(new Runnable() {
				public void run() {
					RelativeLayout.LayoutParams oldLayPms = (RelativeLayout.LayoutParams) txtTimeCount.getLayoutParams();
					float changeValue = (float) ctl_seekBar.getWidth() * seekbar.getProgress() / seekbar.getMax();
					
					if (progress < seekbar.getMax() / 4) {
						oldLayPms.leftMargin = (int) (txtTimeCountLeft + changeValue);
					}else if (progress > seekbar.getMax() / 4 && progress < seekbar.getMax() / 2) {
						oldLayPms.leftMargin = (int) (txtTimeCountLeft + changeValue - 10);
					}else if (progress > seekbar.getMax() / 2 && progress < seekbar.getMax() * 3 / 4) {
						oldLayPms.leftMargin = (int) (txtTimeCountLeft + changeValue - 18);
					}else {
						oldLayPms.leftMargin = (int) (txtTimeCountLeft + changeValue - 30);
					}
					txtTimeCount.setLayoutParams(oldLayPms);
					mHandler.removeCallbacks(this);
				}
			});
			if (fromTouch) {
				// Set only for user drags, which stops updateSeekBar from overwriting the thumb
				// until the touch ends.
				mDragging = true;
			}
			mCurrentTime.setText(ToolUtil.stringForTime(progress / 1000));
			txtTimeCount.setText(ToolUtil.stringForTime(progress / 1000));
		}

		public void onStopTrackingTouch(SeekBar seekbar) {
			myHandler.sendEmptyMessageDelayed(HIDE_VIDEO_CONTROLLER, DELAY_TIME);
			mDragging = false;
			// Seeks on release, not on every change, so one drag produces a single seekTo.
			seekTo(seekbar.getProgress());
		}
	};
	
	private Handler mHandler = new Handler();
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Starts loading on a separate thread; the controller is shown through the handler because
		// views cannot be touched from this thread.
		new Thread() {
			public void run() {
				myHandler.sendEmptyMessage(SHOW_VIDEO_CONTROLLER);
				playVideo();
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the player whenever the surface goes away, because the player draws into it.
		// holder is kept, so a recreated surface can play again through surfaceCreated.
		pause();
		isSeekTo = true;
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mSurfaceView = null;
		}
		mIsPrepared = false;
		myHandler.sendEmptyMessage(HIDE_VIDEO_CONTROLLER);
	}

	float count = 10;
	float txtTimeCountLeft = 0;
	float iTimeUpX = 0;
	
	public void onClick(View v) {
		try {
			// Each click removes the pending hide and schedules a new one, so the controller stays
			// up for DELAY_TIME after the last click.
			myHandler.removeMessages(HIDE_VIDEO_CONTROLLER);
			myHandler.sendEmptyMessageDelayed(HIDE_VIDEO_CONTROLLER, DELAY_TIME);
			switch (v.getId()) {
				case R.id.surfaceView :
					// Tapping the video toggles the controller right away; the delayed hide queued
					// above still applies.
					if (mIsControllerShowed) {
						myHandler.sendEmptyMessage(HIDE_VIDEO_CONTROLLER);
					} else {
						myHandler.sendEmptyMessage(SHOW_VIDEO_CONTROLLER);
					}
					break;
				case R.id.ctl_play_pause :
					if (isPlaying()) {
						pause();
					} else {
						start();
					}
					break;
				case R.id.linearFullscreen :
					if (mIsFullScreen) {
						myHandler.sendEmptyMessage(NOT_FULL_SCREEN);
					} else {
						myHandler.sendEmptyMessage(FULL_SCREEN);
					}
					break;
				case R.id.btnCloseVideo :
					closeMe();
					break;
				default :
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key after calling super. Only the first back press without repeat
		// closes the page, and the volume keys change the music stream directly.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeMe();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			isKeyVolume = true;
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			isKeyVolume = true;
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}
}
