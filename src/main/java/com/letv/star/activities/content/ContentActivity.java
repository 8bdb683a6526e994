/*
 * Composes a post of one kind, chosen by the "cat" value, and submits it with
 * UploadUtil.doUploadInfo. Video files are first pushed in the background by a bound upload
 * service. initData builds the shared info map from the launch intent, the per-kind handlers add
 * file, thumbnail and size entries, and onActivityResult adds companions, location and the share
 * flag. doFinish validates the map for its kind and submits it. For video, InitUploadThread
 * reports to handleMessage, which marks the upload complete or starts the binder task, and a 200
 * ms polling runnable then reads progress from the binder until isFinish is set; submission
 * failures are stored through ContentDAO.
 */
package com.letv.star.activities.content;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.cameras.upload.InitUploadThread;
import com.letv.star.activities.cameras.upload.UploadService;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.activities.content.adapter.SelectedGridViewAdapter;
import com.letv.star.activities.socialcircle.WeiboConfirmActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.custom.view.IconTextView;
import com.letv.star.custom.view.MaxByteLengthEditText;
import com.letv.star.db.ContentDAO;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.statistics.SatistacsUtil;
import com.letv.star.util.BitmapUtil;
import com.letv.star.util.DateUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToastUtil;
import com.letv.star.util.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * 新添加页面
 */
public class ContentActivity extends BaseLoadingActivity implements View.OnClickListener {

    private ImageView userPic;
    private GridView withfriends;
    private EditText hideEditText;
    private ImageView uploadPic;
    private TextView uploadBt;
    private TextView uploadPer;
    private TextView filesize;
    private RelativeLayout uploadLayout;
    private IconTextView myposition;
    private TextView withmecount; // 和多少人在一起文本
    private SelectedGridViewAdapter selectedGridViewAdapter;
    private MaxByteLengthEditText content_et;
    private static final int REQUEST_SELECTEDFRIENDS = 1001;// 和谁在一起
    private static final int REQUEST_CHECKIN = 1002; // 打卡
    private static final int REQUEST_SHARE_WEIBO = 1003;// 分享微博
    private ImageView position_pic;
    private ImageView sharetosina = null;
    /**
     * Post kind as a decimal string, parsed with Integer.parseInt in initData and doFinish. A null
     * or empty value skips both switches, so nothing is set up or submitted.
     */
    private String cat;
    /**
     * Everything sent with the post. Values are Strings except "image", which holds a Bitmap. The
     * UI thread writes to it, and so does the background MD5 thread started in dealVideoContent.
     */
    private HashMap<String, Object> info;
    /**
     * Stays null until onServiceConnected, and the service is bound only for kind 1, so other
     * kinds never get a binder.
     */
    private UploadService.UploadBinder binder;
    private ContentDAO uploadDao;
    /**
     * Set by handleMessage when the init result reports completion, or by UpdateUploadProgress
     * when the uploaded length reaches the file size with state 2. It switches the runnable to its
     * stop branch and lets doFinish submit the video at once.
     */
    private boolean isFinish;
    private String link;
    /**
     * True only for kind 1. It decides whether the lifecycle methods unbind the service and start
     * or stop progress polling.
     */
    private boolean isVideo = false;

    /**
     * Mirrors the "share" entry of info ("1" or "0"), so setShareWeibo knows which way to toggle.
     */
    private boolean isShareWeibo = false;

    /**
     * 判断同步数据缓存是否存在:默认不存在
     * */
    private boolean isWithFriendsCacheData = false;

    /**
     * Rotation in degrees, read from EXIF for file URIs or from the media store otherwise. Zero
     * leaves the loaded bitmap as it is.
     */
    private int picOrientation = 0;

    /**
     * Passed as the second argument of startUploadTask; it is not reassigned anywhere in this
     * class.
     */
    private boolean isInit = true;
    /**
     * Becomes true once startUpload has run. Until then a tap on the upload button retries
     * initialisation instead of pausing or resuming.
     */
    private boolean initSuccess = false;
    /**
     * Polling loop for video progress, posted on the activity handler from onResume and
     * doControlProgress.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinish) {
                // The binder and info can still be missing right after onResume, before the
                // service connects; the loop then only reposts itself.
                if (binder != null && info != null) {
                    UpdateUploadProgress();
                }

                // Reposting every 200 ms keeps the percentage label live. onPause removes the
                // callback, so polling stops while the screen is hidden.
                handler.postDelayed(this, 200L);
            } else {
                // Finish branch: the task is stopped, polling ends and the button is locked so it
                // cannot be restarted.
                binder.stopUploadTask(info);
                handler.removeCallbacks(runnable);
                uploadBt.setText("上传成功");
                uploadBt.setEnabled(false);
            }
        }
    };

    /**
     * Pulls fresh task info from the binder and turns it into a percentage. "filesize" and "state"
     * must be decimal strings that fit in an int, and a missing "uploadlength" counts as 0. For
     * example, uploadlength "512000" of filesize "2048000" gives 0.25 for getPercentNum.
     */
    private void UpdateUploadProgress() {
        info = binder.getUploadingInfo(info);
        int totalsize = Integer.parseInt((String) info.get("filesize"));
        int size;
        if ((String) info.get("uploadlength") == null) {
            size = 0;
        } else size = Integer.parseInt((String) info.get("uploadlength"));
        int state = Integer.parseInt((String) info.get("state"));

        // State -1 marks a paused task: polling stops and the button offers to start again.
        if (state == -1) {
            binder.stopUploadTask(info);
            handler.removeCallbacks(runnable);
            uploadBt.setText("开始上传");

        } else {
            String per = ToolUtil.getPercentNum((double)size / (double)totalsize);
            uploadPer.setText(per);
            // Both conditions are needed: the full length alone does not finish the upload without
            // state 2. The next tick of the runnable then takes its finish branch.
            if (size == totalsize && state == 2) {
                isFinish = true;
            }

        }
    }

    /**
     * Toggles pause and resume from the "state" entry. From -1 it writes "0", restarts the binder
     * task, clears its upload-state flag and restarts polling. From any other state it writes
     * "-1", stops the task and stops polling.
     */
    private void doControlProgress(View v) {
        int state = Integer.parseInt((String) info.get("state"));
        if (state == -1) {
            info.put("state", String.valueOf(0));
            binder.startUploadTask(info, false);
            binder.setTaskUploadState(false, info);
            handler.post(runnable);
            ((TextView)v).setText("稍后上传");
        } else {
            info.put("state", String.valueOf(-1));
            binder.stopUploadTask(info);
            handler.removeCallbacks(runnable);
            ((TextView)v).setText("开始上传");
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            // The file is processed only after the binder exists, because the init thread started
            // there leads to startUpload, which calls the binder.
            binder = (UploadService.UploadBinder)ibinder;
            dealVideoContent(getIntent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void initView() {
        super.initView();
        setBaseContentView(R.layout.content);
        userPic = (ImageView)findViewById(R.id.user_pic);
        // The avatar URL goes into the view tag before the view is handed to LoadCacheImageTask;
        // dealShareContent loads its preview the same way.
        userPic.setTag(CurrentUser.picUrl);
        AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), userPic);
        uploadLayout = (RelativeLayout)findViewById(R.id.upload_layout);
        uploadPic = (ImageView)findViewById(R.id.upload_pic);
        content_et = (MaxByteLengthEditText)findViewById(R.id.edit_text);
        content_et.setMaxByteLength(280);
        filesize = (TextView)findViewById(R.id.file_size);
        uploadPer = (TextView)findViewById(R.id.file_per);
        uploadBt = (TextView)findViewById(R.id.uploadBt);
        uploadBt.setOnClickListener(this);

        myposition = (IconTextView)findViewById(R.id.myposition);
        withmecount = (TextView)findViewById(R.id.whowithme);
        withfriends = (GridView)findViewById(R.id.withfriends);
        position_pic = (ImageView)findViewById(R.id.myposition_pic);
        sharetosina = (ImageView)findViewById(R.id.weiboImg);

        hideTopLeft(false);
        hideTopRight(false);
        setTopRightDrawable(R.drawable.upload_curfirm_selector);
        setTopLeftDrawable(R.drawable.upload_cancel_selector);
        setTopTitle(R.string.content_title);
        selectedGridViewAdapter = new SelectedGridViewAdapter(this);
        withfriends.setNumColumns(3);
        withfriends.setAdapter(selectedGridViewAdapter);
        withfriends.setSelector(new ColorDrawable(Color.TRANSPARENT));
        hideEditText = (EditText)findViewById(R.id.hide_edittext);
        // Focus moves to the hidden edit text, so the visible description field does not start
        // focused.
        hideEditText.requestFocus();
        withmecount.setOnClickListener(this);
        myposition.setOnClickListener(this);
        sharetosina.setOnClickListener(this);
        position_pic.setOnClickListener(this);

        // Tapping any companion cell reopens the selector. The first launch passes false for
        // IsWithFriendsCacheData and later launches pass true, because the flag is set only after
        // the launch.
        withfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ContentActivity.this, SelectUsersActivity.class);
                intent.putExtra("IsCahedDataInfo", true);
                intent.putExtra("IsWithFriendsCacheData", isWithFriendsCacheData);
                startActivityForResult(intent, REQUEST_SELECTEDFRIENDS);
                isWithFriendsCacheData = true;
            }
        });


    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        // The DAO is created first, since onclickTopLeft, doFinish and the error path all rely on
        // it.
        uploadDao = new ContentDAO(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The share action receives the whole prepared map in the "data" extra and takes the
            // kind from its "type". Any other launch starts a fresh map tagged with the "cat"
            // extra.
            if (intent.getAction() != null
                    && intent.getAction().equals("com.letv.activities.content.share")) {
                info = (HashMap<String, Object>)intent.getSerializableExtra("data");
                cat = (String)info.get("type");

            } else {
                cat = intent.getStringExtra("cat");

                info = new HashMap<String, Object>();
                info.put("type", cat);
            }
            // State is reset to "0" for every kind, including a shared map that arrives with its
            // own state.
            info.put("state", String.valueOf(0));
            enablePosition();
            if (!TextUtils.isEmpty(cat)) {
                switch (Integer.parseInt(cat)) {
                // 任务
                    case 1:
                        // Video keeps the upload button and the confirm button disabled until
                        // handleMessage gets the init result. File processing waits for the
                        // service connection.
                        uploadBt.setEnabled(false);
                        isVideo = true;
                        bindService();
                        setTopRightEnable(false);
                        setTopTitle(R.string.title_content_vedio);
                        break;
                    case 2:
                        // A missing URI in the intent makes dealPhotoContent fail at
                        // uri.toString().
                        dealPhotoContent(intent);
                        setTopTitle(R.string.title_content_pic);

                        break;
                    case 3:
                        uploadLayout.setVisibility(View.GONE);
                        setTopTitle(R.string.title_content_words);

                        break;
                    case 4:
                        uploadLayout.setVisibility(View.GONE);
                        setTopTitle(R.string.title_content_checkin);
                        break;
                    case 6:
                        dealShareContent(info);
                        setTopTitle(R.string.share_title);

                        break;
                    case 7:
                        // A link post carries its URL in info under "LINK" and hides the upload
                        // area.
                        link = intent.getStringExtra("link");
                        uploadLayout.setVisibility(View.GONE);
                        info.put("LINK", link);
                        setTopTitle(R.string.share_title);
                        break;
                }

            }

        }

        // Initial location comes from the launch intent. Missing strings become "", which makes
        // kind 4 fail the lat/lon check in doFinish until a check-in result supplies values.
        Bitmap locationBmpBitmap = getIntent().getParcelableExtra("img");
        if (locationBmpBitmap != null) {
            position_pic.setImageBitmap(locationBmpBitmap);
        }
        String address = getIntent().getStringExtra("name");
        if (null == address) {
            address = "";
        }
        info.put("loc", address);
        String lat = getIntent().getStringExtra("lat");
        if (lat == null) {
            lat = "";
        }
        info.put("lat", lat);
        String lon = getIntent().getStringExtra("lon");
        if (lon == null) {
            lon = "";
        }
        info.put("lon", lon);
    }

    // 左
    @Override
    protected void onclickTopLeft() {
        super.onclickTopLeft();
        // Cancelling a video post deletes its DAO record and stops the task. The binder may still
        // be null if the service never connected.
        if (!TextUtils.isEmpty(cat) && cat.equals("1")) {
            uploadDao.delete(info);
            if (binder != null) {
                binder.stopUploadTask(info);
            }
        }
    }

    // 右
    @Override
    protected void onclickToRight() {
        // Taps that ToolUtil reports as a fast double click are dropped. Otherwise statistics are
        // sent with the kind and the "cid" extra before doFinish runs.
        if (!ToolUtil.isFastDoubleClick()) {
            String cid = getIntent().getStringExtra("cid");
            SatistacsUtil.contStatisInfo(getApplicationContext(), cat, cid);
            doFinish();
        }
    }

    /**
     * Shared content is not uploaded from here, so the size and progress controls are hidden. The
     * preview loads only when "pic" has text.
     */
    private void dealShareContent(HashMap<String, Object> info) {
        filesize.setVisibility(View.GONE);
        uploadBt.setVisibility(View.GONE);
        uploadPer.setVisibility(View.GONE);
        String imgUrl = (String)info.get("pic");
        if (ToolUtil.hasText(imgUrl)) {
            uploadPic.setTag(imgUrl);
            new LoadCacheImageTask().execute(new View[]{uploadPic});
        }

    }

    @SuppressWarnings("deprecation")
    private void dealVideoContent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            Cursor cursor = managedQuery(uri, null, null, null, null);
            if (uri != null) {
                String filePath = uri.getPath();
                // Work goes ahead when either source of the path exists; with neither, info gets
                // no url or size.
                if (cursor != null || filePath != null) {
                    String url = null;
                    if (cursor != null) {
                        startManagingCursor(cursor);

                        if (cursor.moveToNext()) {
                            url = cursor.getString(cursor
                                    .getColumnIndexOrThrow("_data"));
                        }
                    } else url = filePath;

                    if (url != null) {
                        info.put("url", url);
                        int rotateAngel = intent.getIntExtra("direction", 0);

                        LogUtil.log("love", "rotateangel" + ":" + rotateAngel);

                        info.put("direction", rotateAngel + "");
                        Bitmap bitmap = UploadUtil.createVideoThumbnail(url);
                        bitmap = BitmapUtil.rotateImage(bitmap, rotateAngel);
                        info.put("image", bitmap);
                        long size;
                        // 视频大小
                        if (cursor != null) {
                            size = cursor.getLong(cursor
                                    .getColumnIndexOrThrow("_size"));
                        } else {
                            File file = new File(url);
                            size = file.length();
                        }
                        info.put("filesize", String.valueOf(size));

                        LogUtil.log("size--------------", size + "size$-----");

                        String name = ToolUtil.toMd5(url);
                        // 视频的后缀名
                        String extension = url.substring(url.lastIndexOf("."));
                        info.put("fname", name + extension);
                        Date date = new Date();
                        String time = DateUtil.formatDateTime(date);
                        info.put("time", time);
                        if (bitmap != null) {
                            ImageUtil.saveBitmap(bitmap, name);
                            String url1 = ImageUtil.getIconPath() + name + ".jpg";
                            info.put("pic", url1);
                        }

                    }
                    // Marks the map with sign "v"; dealComitError overwrites it with "o" when it
                    // stores the post after a failure.
                    info.put("sign", "v");
                    uploadPic.setImageBitmap((Bitmap)info.get("image"));
                    filesize.setText(ToolUtil.formatFromSize(Long.parseLong((String)info.get("filesize"))));
                    // The MD5 of the whole file is computed off the UI thread. InitUploadThread
                    // starts only after "fmd5l" is in info, and it reports back through the
                    // handler to handleMessage.
                    new Thread() {

                        @Override
                        public void run() {
                            String md5l = ToolUtil.getMD5L(new File((String)info.get("url")));
                            info.put("fmd5l", md5l);
                            LogUtil.log("UploadUtil", md5l + "&&md5");
                            InitUploadThread initThread = new InitUploadThread(
                                    ContentActivity.this, info, handler);
                            initThread.start();
                            super.run();
                        }
                    }.start();

                }
            }

        }
    }

    @SuppressWarnings("deprecation")
    private void dealPhotoContent(Intent intent) {

        Uri uri = intent.getData();
        Bitmap bitmap = intent.getParcelableExtra("data");

        // indexOf returning 0 means the URI string starts with "file", so EXIF is read from the
        // path; any other scheme is queried for its "orientation" column.
        if (uri.toString().indexOf("file") == 0) {
            picOrientation = BitmapUtil.getExifOrientation(uri.getPath());
            LogUtil.log("file picOrientation:" + picOrientation
                    + "  -----------------------------------");
        } else {
            Cursor cursor = managedQuery(uri, null, null, null, null);
            if (cursor != null) startManagingCursor(cursor);

            if (cursor != null && cursor.moveToNext()) {
                picOrientation = cursor.getInt(cursor
                        .getColumnIndexOrThrow("orientation"));
                LogUtil.log("uri picOrientation:" + picOrientation
                        + "  -----------------------------------");
            }
        }

        if (bitmap == null) {
            String path = uri.toString();

            LogUtil.log("picOrientation:" + BitmapUtil.getExifOrientation(uri.getPath())
                    + "  -----------------------------------");
            if (path != null) {
                bitmap = UploadUtil.getGalleryImage(this, uri);
                bitmap = rotateImage(bitmap, picOrientation);
            }
        }
        if (bitmap != null) {
            info.put("image", bitmap);
            uploadPic.setImageBitmap(bitmap);
            filesize.setVisibility(View.GONE);
            uploadBt.setVisibility(View.GONE);
            uploadPer.setVisibility(View.GONE);
            String name = ToolUtil.toMd5(uri.toString());
            ImageUtil.saveBitmap(bitmap, name);
            String url = ImageUtil.getIconPath() + name + ".jpg";
            info.put("pic", url);
        }
    }

    public void doFinish() {
        // The description is copied in at submit time, so edits made after earlier steps are
        // included.
        info.put("desc", content_et.getText().toString());
        if (!TextUtils.isEmpty(cat)) {
            switch (Integer.parseInt(cat)) {
            // 任务
                case 1:

                    // For video the record is updated first. A finished upload is submitted at
                    // once. An unfinished one is flagged with setTaskUploadState(true, info) and
                    // the screen closes. Without a binder the method returns and the screen stays
                    // open.
                    doUpdateInfo(info);
                    if (isFinish) {
                        UploadUtil.doUploadInfo(ContentActivity.this, info, ContentActivity.this);
                    } else {
                        if (binder == null) {
                            return;
                        }
                        binder.setTaskUploadState(true, info);
                    }
                    finish();

                    break;
                case 2:
                    // Validation per kind: photos need an image, text posts a non-empty
                    // description, check-ins both lat and lon. Kinds 6 and 7 are submitted without
                    // checks; failing kinds show a dialog and stay open.
                    if (info.get("image") != null) {
                        UploadUtil.doUploadInfo(this, info, this);
                        finish();
                    } else {
                        DialogUtil.getSingleInstance().createDialog(this, "上传图片不能为空！")
                                .show();
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty((String)info.get("desc"))) {
                        UploadUtil.doUploadInfo(this, info, this);
                        finish();
                    } else {
                        DialogUtil.getSingleInstance().createDialog(this, "内容不能为空！")
                                .show();
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty((String)info.get("lat"))
                            && !TextUtils.isEmpty((String)info.get("lon"))) {
                        UploadUtil.doUploadInfo(this, info, this);
                        finish();
                    } else {
                        DialogUtil.getSingleInstance().createDialog(this, "地理位置不能为空！")
                                .show();
                    }
                    break;
                case 6:
                    UploadUtil.doUploadInfo(this, info, this);
                    finish();
                    break;
                case 7:
                    UploadUtil.doUploadInfo(this, info, this);
                    finish();
                    break;
            }
        }
    }

    public void doUpdateInfo(HashMap<String, Object> info) {
        uploadDao.update(info);
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return null;
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    public void unBindService() {
        unbindService(mServiceConnection);
    }

    public void bindService() {
        // Binds by an implicit action string. BIND_AUTO_CREATE creates the service if it is not
        // running. Only kind 1 binds, which matches the isVideo check in onDestroy.
        Intent intent = new Intent("com.letv.uplaod.UploadService");
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        if (isVideo) {
            unBindService();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (isVideo) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Polling resumes whenever the screen returns. Until the binder connects, the runnable
        // only reposts itself.
        if (isVideo) {
            handler.post(runnable);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.uploadBt:

                // After a successful init the button pauses or resumes. Before that, each tap
                // starts a new InitUploadThread, whose result again arrives in handleMessage.
                if (initSuccess) {
                    doControlProgress(uploadBt);

                } else {
                    if (!initSuccess) {
                        InitUploadThread initThread = new InitUploadThread(
                                ContentActivity.this, info, handler);
                        initThread.start();

                    }

                }

                break;
            // 跳转到选择标签用户页面
            case R.id.whowithme:

                // This path omits the IsWithFriendsCacheData extra that the grid-cell path sends.
                Intent intent = new Intent(ContentActivity.this, SelectUsersActivity.class);
                intent.putExtra("IsCahedDataInfo", true);
                startActivityForResult(intent, REQUEST_SELECTEDFRIENDS);
                isWithFriendsCacheData = true;
                break;
            case R.id.myposition:
            case R.id.myposition_pic:
                // Both location views open CheckInActivity; its result fills "loc", "lat" and
                // "lon" in onActivityResult.
                intent = new Intent();
                intent.setAction("com.letv.activities.content.CheckIn.result");
                intent.setClass(ContentActivity.this, CheckInActivity.class);
                startActivityForResult(intent, REQUEST_CHECKIN);
                break;
            case R.id.weiboImg:
                setShareWeibo();
            default:
                break;
        }
        // The base class sees every click after the local handling.
        super.onClick(v);
    }

    @Override
    public void loadingSucess() {
        Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("cat", cat);
        intent.setAction("UpdateContentBroadcast");
        sendBroadcast(intent);
    }

    @Override
    public void loadingException(String errorMessage) {
        if (errorMessage != null) {
            if ("refresh".equals(errorMessage)) {

                // A "refresh" error resubmits the same info while refreshCount is at most 3,
                // incrementing it each time. After that it is saved as a draft.
                if (refreshCount <= 3) {
                    refreshCount++;
                    UploadUtil.doUploadInfo(ContentActivity.this, info, ContentActivity.this);
                } else {
                    dealComitError(getResources().getString(R.string.dialog_data_error));
                }

            } else if ("提供的Access Grant是无效的、过期的或已撤销的".equals(errorMessage)) {
                startActivity(new Intent(this, BeginLoginActivity.class));
                dealComitError(errorMessage);
            } else dealComitError(errorMessage);
        } else {
            // 错误默认指定：请求用户数据错误。
            String defaultError = getResources().getString(R.string.dialog_data_error);
            dealComitError(defaultError);
        }
    }

    private void dealComitError(String errorMessage) {

        Date date = new Date();
        String time = DateUtil.formatDateTime(date);
        ToastUtil.getSingleInstance().showToast(this, errorMessage + ",内容已经进入草稿箱", Toast.LENGTH_SHORT);

        info.put("sign", "o");
        info.put("time", time);
        uploadDao.save(info);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(Object response) {
        // The response map goes into the inherited datas field. For video, the local record is
        // deleted and the "single" map from the response is passed with info to addNewVideoFeeds.
        // Message 801 is then posted to the handler for every kind.
        datas = (HashMap<String, Object>)response;

        if (cat.equals(String.valueOf(1))) {
            uploadDao.delete(info);
            HashMap<String, Object> data = (HashMap<String, Object>)datas.get("single");
            UploadUtil.addNewVideoFeeds(data, info);
        }
        int resultCode = 801;
        Message message = new Message();
        message.what = resultCode;
        handler.sendMessage(message);

    }

    @Override
    public void onError(String code) {
        super.onError(code);
    }

    @Override
    public void onException(Exception e) {
        super.onException(e);
    }

    /**
     * @param requestCode 请求Code
     * @param resultCode 回解码
     * @param data 回解Intent
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results count only with RESULT_OK; cancelled pickers leave info unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECTEDFRIENDS) {
                // The adapter is replaced with the full selection, not appended to. Selected ouids
                // are joined with commas and the trailing comma removed: "12" and "34" become
                // "12,34,", then "12,34". Entries without an ouid are skipped, and an empty
                // selection gives "".
                ArrayList<HashMap<String, Object>> resultList = (ArrayList<HashMap<String, Object>>)data
                        .getSerializableExtra("selected");
                selectedGridViewAdapter.clear();
                selectedGridViewAdapter.addAll(resultList);
                selectedGridViewAdapter.notifyDataSetChanged();
                withmecount.setText("和" + resultList.size() + "个人在一起");
                StringBuffer uidBuffer = new StringBuffer();
                for (HashMap<String, Object> map : resultList) {
                    String uid = (String)map.get("ouid");
                    if (uid != null) {
                        uidBuffer.append(uid + ",");
                    }
                }
                if (uidBuffer.lastIndexOf(",") > 0)
                    uidBuffer = uidBuffer.deleteCharAt(uidBuffer.length() - 1);
                info.put("with", uidBuffer.toString());
            }

            // Applies the same empty-string defaults as initData, so a check-in without
            // coordinates still fails kind 4 validation.
            if (requestCode == REQUEST_CHECKIN) {
                Bitmap bitmap = data.getParcelableExtra("img");
                if (bitmap != null) {
                    position_pic.setImageBitmap(bitmap);
                }
                String address = data.getStringExtra("name");
                if (null == address) {
                    address = "";
                }
                info.put("loc", address);
                String lat = data.getStringExtra("lat");
                if (lat == null) {
                    lat = "";
                }
                info.put("lat", lat);
                String lon = data.getStringExtra("lon");
                if (lon == null) {
                    lon = "";
                }
                info.put("lon", lon);
            }
            // The share flag is set when the "sina" extra is "1" (the account was bound).
            if (requestCode == REQUEST_SHARE_WEIBO) {
                String is_bind_weobo = data.getStringExtra("sina");
                if (is_bind_weobo != null && "1".equals(is_bind_weobo)) {
                    info.put("share", "1");
                    sharetosina.setImageResource(R.drawable.share_sina_press);
                    isShareWeibo = true;
                }
            }

        }
    }

    /**
     * 判断是否分享到微博
     */
    protected void setShareWeibo() {
        final AsyncPostRunner asyncPostRunner = new AsyncPostRunner();
        new Thread(new Runnable() {

            @Override
            public void run() {
                AnalyzeJson4BaseImpl onlineJsonInterface = new AnalyzeJson4BaseImpl();
                try {
                    asyncPostRunner.checkIfExpired(ContentActivity.this, onlineJsonInterface);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthorException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if ("1".equals(CurrentUser.sina)) {
            if (isShareWeibo) {
                sharetosina.setImageResource(R.drawable.share_sina);
                isShareWeibo = false;
                info.put("share", "0");
            } else {
                isShareWeibo = true;
                sharetosina.setImageResource(R.drawable.share_sina_press);
                info.put("share", "1");
            }
        } else {
            Intent weibo_confirm = new Intent("activities.socialcircle.WeiboConfirmActivity.confirm");
            weibo_confirm.setClass(this, WeiboConfirmActivity.class);
            startActivityForResult(weibo_confirm, REQUEST_SHARE_WEIBO);
        }
    }

    /**
     * A rotation of 0 returns the same bitmap. Any other angle builds a new filtered bitmap
     * through a Matrix; 90 degrees turns 640x480 into 480x640.
     */
    private Bitmap rotateImage(Bitmap mBitmap, int rotate) {
        if (rotate != 0) {
            Bitmap bm = null;
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(rotate);
            bm = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                    matrix, true);
            mBitmap = bm;
        }
        return mBitmap;
    }

    /**
     * 当为分享内容时地理位置为不可点击
     */
    private void enablePosition() {
        // Compares cat as strings, so it needs cat to be set before it runs, as it is in initData.
        if (cat.equals("6") || cat.equals("7")) {
            position_pic.setEnabled(false);
            myposition.setEnabled(false);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 272:
                HashMap<String, Object> datas =
                        (HashMap<String, Object>)msg.obj;
                String complete = (String)datas.get("complete");

                LogUtil.log("UploadTask", "complete" + "&&" + complete);
                if (complete != null && complete.equals("true")) {
                    isFinish = true;
                    setTopRightEnable(true);
                    uploadBt.setText("上传完成");
                    uploadBt.setEnabled(false);
                    uploadPer.setText("100%");
                } else {
                    uploadBt.setEnabled(true);
                    uploadDao.save(info);
                    startUpload();
                }
                break;
            case 276:
                uploadBt.setEnabled(true);
                ToastUtil.getSingleInstance().showToast(this, "初始化失败", Toast.LENGTH_LONG);
                initSuccess = false;
                break;
        }
        return super.handleMessage(msg);
    }

    private void startUpload() {
        // Requires a connected binder. Setting initSuccess switches the upload button to pause and
        // resume. Enabling the confirm button lets the user post while the upload runs, which
        // doFinish handles through setTaskUploadState.
        binder.startUploadTask(info, isInit);
        binder.setTaskUploadState(false, info);
        initSuccess = true;
        setTopRightEnable(true);
    }


}
