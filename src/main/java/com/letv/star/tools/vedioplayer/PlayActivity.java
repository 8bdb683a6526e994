/*
 * Full-screen video player that works out a stream address from its launching Intent and plays it
 * in a VideoView. initData reads the Intent action to pick one of four modes: timeline, square,
 * private message or live TV. A timeline entry without an mmsid plays its given URL at once;
 * otherwise a request is posted whose URL and parameters depend on the mode. The request callbacks
 * forward the result through handler, which picks the mode's URL field and calls startPlay. A
 * once-per-second handler message watches the playback position to show or hide a loading dialog.
 * Pause stops playback, and resume restarts it.
 */
package com.letv.star.tools.vedioplayer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.network.HttpUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4SquareImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ErrorCodeMessage;
import com.letv.star.util.LogUtil;
import com.letv.star.util.MessageCode;
import com.letv.star.util.ToastUtil;
import com.media.MediaController;
import com.media.NativeInfos;
import com.media.NativePlayer;
import com.media.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 视频播放
 * 
 */
public class PlayActivity extends Activity implements AsyncPostRunner.RequestListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        NativePlayer.OnLoadingPerListener {
    /**
     * MSG_PLAYING_ID is the what-code for the self-repeating position check, and MSG_PLAYING_TIME
     * is its period in milliseconds.
     */
    private static final int MSG_PLAYING_ID = 0;
    private static final int MSG_PLAYING_TIME = 1000;

    private TextView loading_video = null;
    private long loadingStart = 0;
    private long loadingEnd = 0;
    private boolean isFirst = true;

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    private int bufferCount = 0;
    private VideoView videoView;
    private long currentTime;
    /**
     * initData sets at most one of these mode flags. getDataParams, getUrl and loadingDataSucess
     * test them in if-else chains, so only one branch runs.
     */
    private boolean isTimeLine = false;
    private boolean isSquare = false;
    private boolean isPm = false;
    private boolean isLive = false;
    /**
     * True only for a timeline launch with an empty mmsid. In that case no request is made.
     */
    private boolean offLine = false;
    private String isalbum = null;
    private String cid = "";
    private String id = null;
    private String title;

    private String timeUrl, mmsid, imageSize;

    private String vid, sid;

    private View progressView;

    private RelativeLayout rootView;
    private RelativeLayout videolayout;

    /**
     * Comes from the Intent in offline mode or from the server response otherwise. Error retries
     * and resume replay whatever it holds.
     */
    private String currPlayUrl;
    private String pubid;
    /**
     * Counts onError callbacks over the whole life of the activity and is never reset in this
     * class.
     */
    private int errorCount;
    private View dialogView;
    /**
     * The last sampled playback position in milliseconds, updated by the handler loop. startPlay
     * seeks here when it is above zero, so a retry or resume continues near where playback
     * stopped.
     */
    private long position;
    /**
     * Set in onPause when there is a URL to return to, and cleared in onResume when playback
     * restarts.
     */
    private boolean stopped;

    /**
     * Posts a single delayed message. The handler posts the next one each time, forming a loop
     * that runs until endPlayingMessage removes the pending message.
     */
    private void sendPlayingMessage() {
        handler.sendEmptyMessageDelayed(MSG_PLAYING_ID, MSG_PLAYING_TIME);
    }

    private void endPlayingMessage() {
        handler.removeMessages(MSG_PLAYING_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.log(tag, "onCreate");
        // The wake lock and keyguard lock are taken before super.onCreate, released in onPause and
        // taken again in onResume, so the screen stays on and the lock screen off only while the
        // player shows. The wake lock is not counted, so each release undoes every acquire.
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // SCREEN_DIM_WAKE_LOCK keeps it at least dimly lit while the lock is held.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.letv.android.client");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("com.letv.android.client");
        mKeyguardLock.disableKeyguard();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_main);

        // initData must run first, because it creates videoView, which initView then adds to the
        // layout. In offline mode, playback is started before the view is attached.
        initData();
        initView();

    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.root);
        videolayout = (RelativeLayout) findViewById(R.id.video_layout);
        progressView = findViewById(R.id.play_progressview);
        // Visible until onPrepared hides it.
        progressView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        relp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The video view fills the layout and is centred in it.
        videolayout.addView(videoView, relp);
        dialogView = findViewById(R.id.play_loading_dialog);

        loading_video = (TextView) findViewById(R.id.loading_video);

        ImageView backImage = (ImageView) findViewById(R.id.play_loadingview_back);
        backImage.setOnClickListener(new BackEvent());

    }

    private void initData() {
        videoView = new VideoView(PlayActivity.this);
        offLine = false;
        Intent intent = getIntent();
        // These static flags are shared through NativeInfos, so they are reset on each launch
        // instead of keeping the previous launch's values. Only the tv action sets mIsLive.
        NativeInfos.mOffLinePlay = false;
        NativeInfos.mIsLive = false;
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        if (action != null && action.equals("com.letv.star.timeline")) {
            isTimeLine = true;
            // getStringExtra returns null for an absent extra, so missing fields become null
            // rather than "".
            timeUrl = (intent != null) ? intent.getStringExtra("url") : "";
            mmsid = (intent != null) ? intent.getStringExtra("mmsid") : "";
            title = (intent != null) ? intent.getStringExtra("title") : "";

            // The "data" extra is "width*height". For example, "640*480" requests landscape
            // because 640 > 480, while "480*640" and a square "480*480" request portrait. If
            // either part is not a number, parseInt throws.
            imageSize = (intent != null) ? intent.getStringExtra("data") : "";
            if (!TextUtils.isEmpty(imageSize)) {
                String[] imginfo = imageSize.split("\\*");
                int w = Integer.parseInt(imginfo[0]);
                int h = Integer.parseInt(imginfo[1]);
                if (w > h) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横向
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//纵向
                }
            }
            // Without an mmsid, the given url is played directly and no request is sent.
            if (TextUtils.isEmpty(mmsid)) {
                offLine = true;
                NativeInfos.mOffLinePlay = true;
                currPlayUrl = timeUrl;
            }
        } else if (action != null && action.equals("com.letv.star.square")) {
            isSquare = true;
            id = (intent != null) ? intent.getStringExtra("id") : "";
            cid = (intent != null) ? intent.getStringExtra("cid") : "";
            title = (intent != null) ? intent.getStringExtra("title") : "";
            isalbum = (intent != null) ? intent.getStringExtra("isalbum") : "";
        } else if (action != null && action.equals("com.letv.star.pm")) {
            isPm = true;
            vid = (intent != null) ? intent.getStringExtra("vid") : "";
            // The Intent key "pubuid" is kept in pubid and sent back under the same key in
            // getDataParams.
            pubid = (intent != null) ? intent.getStringExtra("pubuid") : "";

        } else if (action != null && action.equals("com.letv.star.tv")) {
            vid = (intent != null) ? intent.getStringExtra("vid") : "";
            sid = (intent != null) ? intent.getStringExtra("sid") : "";
            title = (intent != null) ? intent.getStringExtra("title") : "";
            isLive = true;
            NativeInfos.mOffLinePlay = false;
            NativeInfos.mIsLive = true;
        }

        // In offline mode, playback starts now. Otherwise it starts when the response reaches the
        // handler.
        if (offLine) {
            startPlay(currPlayUrl, title);
        } else {
            asynLoadingData();
        }

    }

    @Override
    protected void onResume() {
        LogUtil.log(tag, "onResume");
        // The progress view is shown on every resume and hidden again only in onPrepared. Playback
        // that onPause stopped starts again, from the last sampled position.
        progressView.setVisibility(View.VISIBLE);
        mWakeLock.acquire();
        mKeyguardLock.disableKeyguard();
        if (stopped) {
            stopped = false;
            startPlay(currPlayUrl, title);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The position loop is stopped before playback is closed, so the handler does not keep
        // sampling a stopped view while the activity is paused.
        endPlayingMessage();
        closePlay();
        // Stays false while the first request has not yet returned, because the response itself
        // will start playback then.
        stopped = currPlayUrl != null;
        mKeyguardLock.reenableKeyguard();
        mWakeLock.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mKeyguardLock.reenableKeyguard();
        mWakeLock.release();
        closePlay();
        super.onDestroy();
    }

    /**
     * 按下返回键时直接退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back finishes at once. Other keys get the default handling, and its result is
            // returned.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    public void finishActivity() {
        // Finishes only on a second call within 3000 ms. For example, a first call records the
        // time and shows the toast, and a call one second later finishes.
        if ((System.currentTimeMillis() - currentTime) < 3000) {
            finish();
        } else {
            currentTime = System.currentTimeMillis();
            Toast.makeText(PlayActivity.this, "再点一次退出", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The first three errors restart the same URL with the loading dialog shown. The fourth
        // error hides the dialog and closes the activity.
        errorCount++;
        if (errorCount <= 3) {
            dialogView.setVisibility(View.VISIBLE);
            startPlay(currPlayUrl, title);
        } else {
            dialogView.setVisibility(View.GONE);
            finish();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtil.log(tag, "onPrepared");
        // Each time playback is prepared, both loading views are hidden and the position loop is
        // started.
        loadingEnd = System.currentTimeMillis();
        bufferCount++;
        progressView.setVisibility(View.GONE);
        dialogView.setVisibility(View.GONE);
        sendPlayingMessage();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        endPlayingMessage();
        finish();
    }

    private void startPlay(String m3u8, String title) {
        // When there is no network or no URL, only a toast is shown, and the progress view stays
        // visible. Otherwise a new MediaController is built on each call and this activity is
        // registered for the player callbacks.
        if (!HttpUtil.netIsConnect(this)) {
            ToastUtil.getSingleInstance().showToast(this, R.string.noPlayDetail,
                    Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(m3u8)) {
            ToastUtil.getSingleInstance().showToast(this, R.string.noPlayDetail,
                    Toast.LENGTH_LONG);
        } else {
            LogUtil.log("playActivity", "daka  url--" + m3u8);
            Uri realUri = Uri.parse(m3u8);
            videoView.setVideoURI(realUri);
            videoView.setVideoTitle(title);
            final MediaController mediaController = new MediaController(this);
            mediaController.setChnelType(isLive);
            videoView.setMediaController(mediaController);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnLoadingPerListener(this);
            videoView.requestFocus();
            videoView.start();
            // The seek follows start, using the position sampled by the handler loop, so a restart
            // resumes near the old spot.
            if (position > 0) {
                videoView.seekTo((int) position);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        LogUtil.log(tag, "onBufferingUpdate");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        LogUtil.log(tag, "onVideoSizeChanged");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAYING_ID:
                    // 播放位置未变化时显示加载提示
                    if (videoView.isPlaying() && !isLive) {
                        if (videoView.getCurrentPosition() == position) {
                            dialogView.setVisibility(View.VISIBLE);
                        } else {
                            dialogView.setVisibility(View.GONE);
                        }
                        position = videoView.getCurrentPosition();
                    }

                    // The next message is posted even when the video is not playing, so the loop
                    // continues until endPlayingMessage removes it.
                    sendPlayingMessage();
                    break;
                // MessageCode.LOADING_DATA_OK and MessageCode.LOADING_DATA_ERROR carry the request
                // result from the callbacks to this handler, so the views are changed on the
                // handler's thread. datas is set before MessageCode.LOADING_DATA_OK is posted.
                case MessageCode.LOADING_DATA_OK: // 请求成功
                    loadingDataSucess((HashMap<String, Object>) datas);
                    break;
                case MessageCode.LOADING_DATA_ERROR: // 请求失败
                    loadingError();
                    break;
            }
        }
    };

    @Override
    public void onLoadingPer(MediaPlayer mp, int per) {
        LogUtil.log(tag, "onLoadingPer");
        // Applies only to live playback: the dialog is hidden only at 100 percent loaded, and
        // shown at any lower value.
        if (videoView.isPlaying() && isLive) {
            if (per == 100) {
                dialogView.setVisibility(View.GONE);
            } else {
                dialogView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void closePlay() {
        videoView.stopPlayback();
    }

    /**
     * The response map written by onComplete and read by the handler.
     */
    protected HashMap<String, Object> datas;

    // 启动AsyncPostRunner获取msg进行json解析获取想要的信息
    protected void asynLoadingData() {
        AsyncPostRunner runner = new AsyncPostRunner();
        // This activity receives the result through onComplete, onError or onException.
        runner.request(this, getUrl(), getDataParams(), this, getAnalyzeJsonImpl());
    }

    /**
     * The parameters depend on the mode, and live mode sends sid when it is present and vid
     * otherwise. oauth_token is added in every case, even when no mode flag is set.
     */
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
        if (isPm) {
            checkInfo.add(new BasicNameValuePair("vid", vid));
            checkInfo.add(new BasicNameValuePair("pubuid", pubid));
        } else if (isSquare) {
            checkInfo.add(new BasicNameValuePair("cid", cid));
            checkInfo.add(new BasicNameValuePair("isalbum", isalbum));
            checkInfo.add(new BasicNameValuePair("id", id));

        } else if (isLive) {
            if (!TextUtils.isEmpty(sid)) {
                checkInfo.add(new BasicNameValuePair("sid", sid));
            } else {
                checkInfo.add(new BasicNameValuePair("vid", vid));

            }
        } else if (isTimeLine) {
            checkInfo.add(
                    new BasicNameValuePair("mmsid", mmsid));
        }
        checkInfo.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        return checkInfo;
    }

    /**
     * The endpoint depends on the mode. Live mode chooses its route by whether sid is present, in
     * the same way as getDataParams. With no mode set, the result is "".
     */
    public String getUrl() {
        String url = "";
        if (isPm) {
            url = Url.getUrl("http://api.example/index.php?r=", "letter/play");
        } else if (isSquare) {
            url = Url.getUrl("http://api.example/index.php?r=", "library/detail/play");
        } else if (isLive) {
            if (!TextUtils.isEmpty(sid)) {
                url = Url.getUrl("http://api.example/index.php?r=", "tv/play");
            } else {
                url = Url.getUrl("http://api.example/index.php?r=", "tv/play/tvid");
            }
        } else if (isTimeLine) {
            url = Url.getUrl("http://api.example/index.php?r=", "content/mms/pdurl");
        }
        return url;
    }

    /**
     * 获取广场内容或专辑的详情信息解析
     */
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        // The same parser is used for every mode.
        return new AnalyzeJson4SquareImple();
    }

    //请求数据成功刷新View
    private void loadingDataSucess(HashMap<String, Object> datas) {
        // The response's "single" map holds the stream URL under a key that depends on the mode:
        // "url" for pm and live, "videourl" for square, "pdurl" for timeline. Without "single",
        // nothing plays and the progress view stays visible.
        Map<String, Object> itemUrl = (HashMap<String, Object>) datas.get("single");
        if (null != itemUrl) {
            if (itemUrl != null) {
                if (isPm) {
                    currPlayUrl = (String) itemUrl.get("url");
                } else if (isLive) {
                    currPlayUrl = (String) itemUrl.get("url");
                } else if (isSquare) {
                    currPlayUrl = (String) itemUrl.get("videourl");
                } else if (isTimeLine) {
                    currPlayUrl = (String) itemUrl.get("pdurl");
                }
                LogUtil.log("SquareDetailActivity", currPlayUrl + "&&&currPlayUrl");
                startPlay(currPlayUrl, title);
            }
        }
    }

    //请求数据失败刷新View
    private void loadingError() {
        // Every request failure shows the same text and closes the activity.
        ToastUtil.getSingleInstance().showToast(this, "获取数据失败", Toast.LENGTH_LONG);
        this.finish();

    }

    /**
     * Handles taps on the back image in the loading view by closing the activity.
     */
    private class BackEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 回调接口
     */
    @Override
    public void onComplete(Object response) {

        int resultCode = MessageCode.LOADING_DATA_OK;
        // The cast expects the parser's result to be a HashMap.
        datas = (HashMap<String, Object>) response;
        Message message = new Message();
        message.what = resultCode;
        handler.sendMessage(message);
    }

    @Override
    public void onError(String str) {

        // An error code is turned into readable text through ErrorCodeMessage. The generic
        // dialog_data_error string is used when the code is empty or has no mapping.
        String errorStr = str;
        int resultCode = MessageCode.LOADING_DATA_ERROR;
        if (!TextUtils.isEmpty(str)) {
            errorStr = ErrorCodeMessage.getSingleton().getMessage(errorStr);
            if (TextUtils.isEmpty(errorStr)) {
                errorStr = getResources().getString(R.string.dialog_data_error);
            }
        } else {
            errorStr = getResources().getString(R.string.dialog_data_error);
        }
        Message message = new Message();
        message.obj = errorStr;
        message.what = resultCode;
        handler.sendMessage(message);

    }

    @Override
    public void onException(Exception e) {
        // An exception takes the same error path, but the message carries no text.
        int resultCode = MessageCode.LOADING_DATA_ERROR;
        Message message = new Message();
        message.what = resultCode;
        handler.sendMessage(message);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // 暂不处理
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 暂不处理
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Missing extras default to level 0 and scale 100.
                int level = intent.getExtras().getInt("level", 0);
                int scale = intent.getExtras().getInt("scale", 100);
                // Integer percentage, for example level 45 with scale 50 gives 90.
                level = (level * 100) / scale;
            }
        }
    };

    /**
     * The log tag used by most LogUtil calls in this activity.
     */
    String tag = "PlayActivity";
}
