/*
 * Shows one private-message conversation between the current user and the user in ouid. Cached
 * messages are read from PMessageDao on a worker thread, and the network load runs only when the
 * cache is empty. After the first successful load, refreshRunnable polls the chat endpoint for
 * messages newer than refreshId, and each successful reply posts the next poll after
 * TIME_INTERVAL. New text messages are saved locally, appended to the list and then posted. Picked
 * videos are saved, handed to a bound upload service, and have their progress redrawn every 500
 * ms. onResume starts the two loops and onPause stops them.
 */
package com.letv.star.activities.privatemessage;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.activities.privatemessage.adapter.PrivateMessageContentAdapter;
import com.letv.star.activities.privatemessage.content.PMVideoUploadService;
import com.letv.star.activities.privatemessage.content.PrivateMessageUtil;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.db.PMContactsDao;
import com.letv.star.db.PMessageDao;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ActivityUtil;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.FileTypeUtil;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToastUtil;
import com.letv.star.util.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 私信内容
 */
public class PrivateMessageContentActivity extends BaseFreshListActivity {

    private EditText inputEdit;
    private Button comitBt;

    /** 拍照 */
    private ImageView cameraBt;

    /** 刷新新消息时使用的lockid */
    private int refreshId = 0;

    /** 是否第一次加载 */
    private boolean isFirst = true;

    private PMessageDao pmdao;

    private AlertDialog dialog;
    /** 对方的uid */
    private String ouid;
    /** 刷新数据时间间隔 */
    private long TIME_INTERVAL = 3000;
    /** 上传更新 */
    private Handler pregressHandler = new Handler();

    /**
     * Set when the first load returns no rows; the next non-empty poll then takes lockId from its
     * oldest row and clears the flag.
     */
    private boolean isEmpty = false;

    /** 界面是否处于暂停状态 */
    private volatile boolean isPaused = false;

    /**
     * Used both as the menu item ids added in initView and as the switch labels in
     * onContextItemSelected, so the two must stay equal.
     */
    private static final int CONTEXTMENU_DELETEITEM = 0;// 删除
    private static final int CONTEXTMENU_CANCELITEM = 1;// 取消

    /**
     * Taken from the launching intent; used as the screen title and copied into the contact row
     * saved in onPause.
     */
    private String nickname;

    /**
     * Passed to the list adapter when it is created.
     */
    private String ouPic;

    @Override
    protected void initView() {
        // The peer's uid, picture and nickname come from intent extras. Without an intent they
        // stay null, and the requests then send a null ouid.
        Intent intent = getIntent();
        if (intent != null) {
            ouid = intent.getStringExtra("ouid");
            ouPic = intent.getStringExtra("pic");
            nickname = intent.getStringExtra("nick");
        }
        super.initView();
        setBaseContentView(R.layout.private_message_content);
        inputEdit = (EditText) findViewById(R.id.edittext);
        comitBt = (Button) findViewById(R.id.comit_bt);
        comitBt.setOnClickListener(this);
        cameraBt = (ImageView) findViewById(R.id.camera);
        cameraBt.setOnClickListener(this);
        // Long-press menu with Delete and Cancel; onContextItemSelected acts on the chosen item.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu conMenu, View view,
                    ContextMenu.ContextMenuInfo info) {
                conMenu.setHeaderTitle(getString(R.string.title_menu));
                conMenu.add(0, CONTEXTMENU_DELETEITEM, 0,
                        getString(R.string.title_delete));
                conMenu.add(0, CONTEXTMENU_CANCELITEM, 1,
                        getString(R.string.timeline_cancel));

            }
        });
        this.setTopSTitle(nickname);
    }

    @Override
    protected void initData() {
        pmdao = new PMessageDao(this);
        getDataInfoCache();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getDataInfoCache() {
        progressLinearLayout.setVisibility(View.VISIBLE);
        // The database read runs off the UI thread. Its result reaches the UI only through handler
        // messages: 801 when cached rows exist, 822 when the network load is needed (handled in
        // handleMessage).
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The DAO result is cast through a raw ArrayList to the list-of-maps type that the
                // base class's datas field uses.
                datas = (ArrayList<HashMap<String, Object>>) (ArrayList) pmdao.getAllByUid(CurrentUser.uid, ouid);
                if (datas != null && datas.size() > 0) {
                    isCachedDataInfo = true;
                    // 缓存数据加载成功
                    handler.sendEmptyMessage(801);
                } else {
                    // 无缓存数据，从网络加载
                    handler.sendEmptyMessage(822);
                }
            }
        }).start();
    }

    /**
     * Finds the first and last rows with a pkid. Once datas is sorted oldest first, these are the
     * oldest (lockId_min, mirrored into lockId as a string) and newest (lockId_max). Example:
     * pkids [missing, "10", "12", "15"] give lockId_min 10, lockId "10" and lockId_max 15. Rows
     * without pkid, such as unsent local messages, are skipped. If no row has one, both fields
     * keep their earlier values.
     */
    @Override
    protected void setLockId() {
        int length = datas.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> minHashMap = datas.get(i);
            if (minHashMap != null && minHashMap.get("pkid") != null) {
                lockId_min = Integer.valueOf((String) minHashMap
                        .get("pkid"));
                lockId = String.valueOf(lockId_min);
                break;
            }
        }
        for (int i = length - 1; i >= 0; i--) {
            HashMap<String, Object> maxHashMap = datas.get(i);
            if (maxHashMap != null && maxHashMap.get("pkid") != null) {
                lockId_max = Integer.valueOf((String) maxHashMap
                        .get("pkid"));
                break;
            }
        }

    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        // Paging request for the chat endpoint. The isnew flag is added only when the inherited
        // isNew flag is false, and lockId comes from setLockId or loadingSucess.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!isNew) {
            params.add(new BasicNameValuePair("isnew", "1"));
        }
        params.add(new BasicNameValuePair("lockid", lockId));
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        params.add(new BasicNameValuePair("uid", CurrentUser.uid));
        params.add(new BasicNameValuePair("ouid", ouid));
        return params;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new PrivateMessageContentAdapter(this, ouPic);
    }

    @Override
    public String getUrl() {
        return Url.getUrl("https://mobile.api.example/index.php?r=", "letter/chat");
    }

    @Override
    protected void initValueNameArray() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateImageIcons(AbsListView view) {
        // Child views are matched to adapter rows by offsetting with the first visible position.
        // For example, with first = 7, child 2 shows row 9. The bounds check skips children past
        // the adapter's end.
        int count = view.getChildCount();
        int first = view.getFirstVisiblePosition();
        View localView = null;
        HashMap<String, Object> attentionMap = null;
        for (int i = 0; i < count; i++) {
            localView = view.getChildAt(i);
            if (localView != null && localView.getTag() != null) {
                PrivateMessageContentAdapter.ViewHolder holder = (PrivateMessageContentAdapter.ViewHolder) localView
                        .getTag();
                if ((i + first) < baseListAdapter.getCount()) {
                    attentionMap = (HashMap<String, Object>) baseListAdapter
                            .getDatas().get(i + first);
                    ((PrivateMessageContentAdapter) baseListAdapter)
                            .updataImageView(attentionMap, holder, false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.camera:
                ActivityUtil.doCamera(this);
                break;

            case R.id.comit_bt:
                // A non-empty message is sent and the box is cleared at once. The send itself is
                // asynchronous and reports back through handler messages 263/264.
                if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                    String content = inputEdit.getText().toString();
                    doComitTextPrivateMessage(content);
                    inputEdit.getText().clear();
                } else {
                    DialogUtil.getSingleInstance()
                            .createDialog(this, "内容不能为空！").show();
                }

                break;
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            default:
                break;

        }
        // The base class's click handling always runs after the cases above, including for ids
        // this switch does not know.
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 选择视频
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        if (FileTypeUtil.isVideoType(uri, this)) {
                            HashMap<String, Object> attentionMap = getPMVideoInfo(uri);
                            // The upload starts and the row is shown only while the upload service
                            // is bound (binder set in onServiceConnected). getPMVideoInfo has
                            // already saved the row to the database by this point.
                            if (attentionMap != null && binder != null) {
                                binder.startUploadTask(attentionMap);
                                updatePMessamge(attentionMap);
                            }
                        } else {
                            ToastUtil.getSingleInstance().showToast(this,
                                    "错误的视频文件类型，请重新选择！",
                                    Toast.LENGTH_LONG);
                        }
                    }
                }

                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends a row the user just created to the end of the adapter's list and scrolls to it. The
     * map passed in is the same object later updated by the send or upload callbacks, so those
     * updates show on redraw.
     */
    private void updatePMessamge(HashMap<String, Object> attentionMap) {
        baseListAdapter.setInitState(true);
        baseListAdapter.changeState(false);
        baseListAdapter.getDatas().add(attentionMap);
        baseListAdapter.notifyDataSetChanged();
        listView.setSelection(baseListAdapter.getCount() - 1);
    }

    /**
     * Builds and saves a local record for a picked video. A null cursor returns null and nothing
     * is saved. An empty cursor still saves a record holding only the fixed fields below, with no
     * url or size.
     */
    private HashMap<String, Object> getPMVideoInfo(Uri uri) {
        HashMap<String, Object> map = null;
        Cursor cursor = managedQuery(uri, null, null, null, null);
        if (cursor == null) {
            map = null;
        } else {
            map = new HashMap<String, Object>();
            startManagingCursor(cursor);
            if (cursor.moveToNext()) {
                String url = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                map.put("url", url);
                long size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                map.put("filesize", String.valueOf(size));
                LogUtil.log("size--------------", String.valueOf(size)
                        + "size$-----");
                String name = ToolUtil.toMd5(url);
                // Expects the path to have an extension. Example: "/sdcard/a.mp4" gives fname =
                // md5 of the path + ".mp4". With no dot, lastIndexOf returns -1 and substring
                // throws.
                String fileSuffix = url.substring(url.lastIndexOf("."));
                map.put("fname", name + fileSuffix);
                // Times are stored in whole seconds, the same unit ContentComparator compares.
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                map.put("time", time);

                //创建视频缩略图
                Bitmap bitmap = UploadUtil.createVideoThumbnail(url);
                if (bitmap != null) {
                    ImageUtil.saveBitmap(bitmap, name);
                    // The thumbnail is stored under the md5 name, so the same video always maps to
                    // the same .jpg. picsize is width*height, e.g. "320*240".
                    map.put("pic", ImageUtil.getIconPath() + name
                            + ".jpg");
                    map.put("picsize", bitmap.getWidth() + "*"
                            + bitmap.getHeight());
                }
            }
            // pubsuctype "0" marks a record not yet confirmed. updateProgress and the send
            // callbacks later set "1" (sent) or "2" (failed). state and uploadlength start at 0
            // for the upload service.
            map.put("type", "video");
            map.put("pubuid", CurrentUser.uid);
            map.put("recuid", ouid);
            map.put("pubsuctype", "0");
            map.put("state", String.valueOf(0));
            map.put("uploadlength", "0");
            pmdao.save(map);

        }
        return map;
    }

    public void doComitTextPrivateMessage(String content) {
        // The local record has no pkid until the server answers. fname (md5 of a fixed prefix plus
        // the current millis) is its local key, used by deleteByName for unsent messages.
        final HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("type", "text");
        info.put("pubuid", CurrentUser.uid);
        info.put("recuid", ouid);
        info.put("desc", content);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        info.put("time", time);
        info.put("fname",
                ToolUtil.toMd5(String.valueOf("sample-app"
                        + System.currentTimeMillis())));
        // The record is saved and shown before the request is made, so the message appears at once
        // and stays in the cache if the send fails.
        pmdao.save(info);
        CommentUtil.hideSoftInput(this);
        updatePMessamge(info);
        PrivateMessageUtil.doComitPrivateMessage(this, info,
                new AsyncPostRunner.RequestListener() {

                    @Override
                    public void onException(Exception e) {
                        // A failed send is marked "2" in the database. The handler message carries
                        // no obj here, so case 263 shows the generic failure toast.
                        info.put("pubsuctype", "2");
                        pmdao.update(info);
                        Message msg = new Message();
                        msg.what = 263;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String msgStr) {
                        info.put("pubsuctype", "2");
                        pmdao.update(info);
                        Message msg = new Message();
                        msg.what = 263;
                        msg.obj = info;
                        // The server's error code travels in the map so case 263 can recognise
                        // codes 1406/1407. Other codes reach case 263 with a non-null map and show
                        // no toast.
                        info.put("code", msgStr);
                        handler.sendMessage(msg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object object) {
                        // The server's saved row is under "single". It gets pubsuctype "1" and the
                        // local fname so pmdao.update can match the stored local row.
                        HashMap<String, Object> datas = (HashMap<String, Object>) ((HashMap<String, Object>) object)
                                .get("single");
                        datas.put("pubsuctype","1");
                        datas.put("fname", (String) info.get("fname"));
                        pmdao.update(datas);
                        // Copying the server pkid into info updates the same map that is in the
                        // adapter. A later delete of this row then goes to the server instead of
                        // being local-only.
                        info.put("pkid", datas.get("pkid"));
                        Message msg = new Message();
                        msg.what = 264;
                        handler.sendMessage(msg);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message arg0) {
        // The base class handles its own message codes first. This switch only adds the cases
        // below, and it always returns false.
        super.handleMessage(arg0);
        int what = arg0.what;
        switch (what) {
            // 刷新新消息成功
            case 262:
                // Poll reply from refreshPrivateMessage. Scheduling the next poll here makes
                // polling one request at a time: the next request starts TIME_INTERVAL after this
                // reply is handled.
                ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) arg0.obj;
                updatePMContent(datas);
                if (!isPaused) {
                    handler.postDelayed(refreshRunnable, TIME_INTERVAL);
                }
                break;
            // 提交成功
            case 264:

                ToastUtil.getSingleInstance().showToast(this, "提交成功！",
                        Toast.LENGTH_LONG);
                break;
            // 提交失败
            case 263:
                HashMap<String, Object> datas_ = ((HashMap<String, Object>) arg0.obj);
                if (datas_ != null) {
                    String code = (String) datas_.get("code");
                    if (!TextUtils.isEmpty(code)) {
                        // For these two server codes, polling is also stopped with
                        // removeCallbacks.
                        if (code.equals("1406") || code.equals("1407")) {
                            ToastUtil.getSingleInstance().showToast(
                                    this,
                                    "亲!你们不是双向关注噢。",
                                    Toast.LENGTH_LONG);
                            handler.removeCallbacks(refreshRunnable);
                        }
                    }
                } else {
                    ToastUtil.getSingleInstance().showToast(this, "提交失败！",
                            Toast.LENGTH_LONG);
                }
                break;
            // 无缓存数据
            case 822:
                // The cache was empty, so the list is loaded from the network through the base
                // class.
                isCachedDataInfo = false;
                asynLoadingData();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Merges one poll reply. Rows are sorted oldest first, refreshId moves to the newest pkid, and
     * the rows are filtered, saved and appended at the bottom. A reply of 50 or more rows first
     * clears this conversation's cache through checkPMCount instead of filtering, so the batch
     * replaces it. An empty or null reply leaves everything unchanged.
     */
    private void updatePMContent(ArrayList<HashMap<String, Object>> datas) {
        if (datas != null && datas.size() > 0) {
            Collections.sort(datas, new ContentComparator());
            if (isEmpty) {
                getLockId(datas);
                isEmpty = false;
            }
            getRefreshId(datas);
            if (datas.size() >= 50) {
                checkPMCount(datas);
            } else {
                getFilterDatas(datas);
            }
            pmdao.save(datas);
        }
        if (datas != null && datas.size() > 0) {
            baseListAdapter.addAll(datas);
            baseListAdapter.notifyDataSetChanged();
            listView.setSelection(baseListAdapter.getCount() - 1);
        }
    }

    /**
     * Precondition: datas is non-empty and sorted oldest first. The last row's pkid becomes
     * refreshId; a missing or non-numeric pkid throws NumberFormatException.
     */
    public int getRefreshId(ArrayList<HashMap<String, Object>> datas) {
        int len = datas.size();
        refreshId = Integer.parseInt((String) datas.get(len - 1).get("pkid"));
        return refreshId;
    }

    /**
     * Takes the oldest row's pkid as lockId. It is called only when the first load was empty.
     */
    public String getLockId(ArrayList<HashMap<String, Object>> datas) {
        lockId = (String) datas.get(0).get("pkid");
        return lockId;
    }

    @Override
    protected void listviewScrollFoot() {
    }

    @Override
    public void loadingSucess() {
        // Sorting oldest first before the base class runs keeps the list in time order, oldest at
        // the top.
        if (datas != null && datas.size() > 0) {
            Collections.sort(datas, new ContentComparator());
        }
        super.loadingSucess();
        if (isFirst) {
            if (datas == null || datas.size() < 1) {
                isEmpty = true;
            }
            // A lockId of "0" is replaced with "99999999". A lockId_max of -1 gives refreshId 0,
            // so the first poll asks from the start of the conversation.
            lockId = lockId.equals("0") ? "99999999" : lockId;

            refreshId = lockId_max;
            refreshId = refreshId == -1 ? 0 : refreshId;
            listView.setSelection(baseListAdapter.getCount() - 1);
            // Rows from the network are written to the cache. Rows that came from the cache are
            // not written back. checkPMCount first clears the stored conversation when 50 or more
            // rows arrived.
            if (!isCachedDataInfo) {
                checkPMCount(datas);
                pmdao.save(datas);
            }
            // The first poll is started here rather than in onResume, because onResume posts
            // refreshRunnable only once isFirst is false.
            handler.post(refreshRunnable);
            isFirst = false;
        }
        // This screen does not page older messages, so the load-more footer is removed.
        loadbt.setVisibility(View.GONE);
        listView.removeFooterView(loadbt);

    }

    @Override
    protected void refreshData(ArrayList<HashMap<String, Object>> datas) {
        baseListAdapter.insertTop(datas);
    }

    private void checkPMCount(ArrayList<HashMap<String, Object>> datas) {
        if (datas.size() >= 50) {
            pmdao.deleteByUid(CurrentUser.uid, ouid);
        }
    }

    /**
     * Only stores the binder when the service connects. The upload paths and the progress loop all
     * check binder before use.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            binder = (PMVideoUploadService.UploadBinder) ibinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public PMVideoUploadService.UploadBinder binder;

    /**
     * Repeats every 500 ms and posts itself again even while no binder is set. It stops only when
     * onPause or onDestroy removes it.
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (binder != null) {
                updateProgress();
            }
            pregressHandler.postDelayed(this, 500);
        }
    };
    public Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtil.log("privatemessageactivity","refreshRunnable");
            refreshPrivateMessage();
        }
    };

    /**
     * Redraws upload state for visible rows only. Rows are matched by adapter position as in
     * updateImageIcons. Video rows without a filesize are skipped.
     */
    @SuppressWarnings("unchecked")
    public void updateProgress() {
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View localView = listView.getChildAt(i);
            if (localView != null && localView.getTag() != null) {
                PrivateMessageContentAdapter.ViewHolder holder = (PrivateMessageContentAdapter.ViewHolder) localView
                        .getTag();
                if ((i + first) < baseListAdapter.getCount()) {
                    HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter
                            .getDatas().get(i + first);
                    String succtype = (String) attentionMap.get("pubsuctype");
                    String type = (String) attentionMap.get("type");
                    int totalsize = 0;
                    if (type.equals("video")) {
                        int size = binder.getUploadSize(attentionMap);

                        String fsize = (String) attentionMap
                                .get("filesize");
                        if (!TextUtils.isEmpty(fsize)) {
                            // filesize is parsed as an int, so sizes above Integer.MAX_VALUE bytes
                            // throw NumberFormatException.
                            totalsize = Integer.parseInt(fsize);

                        } else {
                            continue;
                        }
                        HashMap<String, Object> updateattentionMap = binder
                                .getUploadingInfo(attentionMap);
                        String state = (String) updateattentionMap
                                .get("state");
                        String vid = (String) updateattentionMap
                                .get("conid");
                        String pubuid = (String) updateattentionMap
                                .get("pubuid");
                        // The service's copy of the record decides the send state. On "1" the
                        // server's conid is copied into the row in the list.
                        succtype = (String) updateattentionMap.get("pubsuctype");
                        if (succtype.equals("1")) {
                            attentionMap.put("conid", vid);
                            attentionMap.put("pubsuctype", succtype);
                        }
                        // 上传失败
                        if (state != null
                                && state.equals(String.valueOf(-1))) {
                            binder.stopUploadTask(attentionMap);
                            attentionMap.put("pubsuctype", "2");
                            holder.progresslayout.setVisibility(View.GONE);
                            holder.error_sign.setVisibility(View.VISIBLE);
                        } else {
                            // Example: 512000 of 1024000 bytes gives a ratio of 0.5, formatted by
                            // ToolUtil.getPercentNum. The bar is hidden once size equals
                            // totalsize.
                            String per = ToolUtil.getPercentNum(((double) size)
                                    / totalsize);
                            holder.percent.setText(per);
                            attentionMap.put("uploadlength", String.valueOf(size));
                            if (size == totalsize) {
                                holder.progresslayout.setVisibility(View.GONE);
                            }
                            holder.progress.setMax(totalsize);
                            holder.progress.setProgress(size);
                        }
                    }
                    // Rows marked failed, including text rows, show the error sign.
                    if (!TextUtils.isEmpty(succtype) && succtype.equals("2")) {
                        holder.error_sign.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void unBindService() {
        // Binding and unbinding both use the application context, so they must be paired: onResume
        // binds and onPause unbinds.
        getApplicationContext().unbindService(mServiceConnection);
    }

    public void bindService() {
        // Binds through an implicit action. BIND_AUTO_CREATE starts the service if it is not
        // running.
        Intent intent = new Intent("com.letv.PMService");
        getApplicationContext().bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks for messages after refreshId. Success is sent to the handler as 262 with the "list"
     * array. Failures send 261, which no case in this class schedules another poll for.
     */
    private void refreshPrivateMessage() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lockid", refreshId + ""));
        params.add(new BasicNameValuePair("isnew", "1"));
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        params.add(new BasicNameValuePair("uid", CurrentUser.uid));
        params.add(new BasicNameValuePair("ouid", ouid));

        new AsyncPostRunner().request(this, getUrl(), params,
                new AsyncPostRunner.RequestListener() {

                    @Override
                    public void onException(Exception e) {
                        handler.sendEmptyMessage(261);
                    }

                    @Override
                    public void onError(String msg) {
                        handler.sendEmptyMessage(261);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object obj) {
                        ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) ((HashMap<?, ?>) obj)
                                .get("list");
                        Message msg = new Message();
                        msg.what = 262;
                        msg.obj = datas;
                        handler.sendMessage(msg);
                    }
                }, getAnalyzeJsonImpl());

    }

    /**
     * Drops rows whose pkid is already stored, changing the list in place. The i-- after a removal
     * re-checks the index that now holds the next row. Example: [a, b] with a known removes a,
     * then checks b at index 0. It returns null; updatePMContent uses only the changed list.
     */
    public ArrayList<HashMap<String, Object>> getFilterDatas(
            ArrayList<HashMap<String, Object>> datas) {
        for (int i = 0; i < datas.size(); i++) {
            HashMap<String, Object> map = datas.get(i);
            String pkid = (String) map.get("pkid");
            if (pmdao.checkPkid(pkid)) {
                datas.remove(map);
                i--;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPause() {
        // Before leaving, the newest row in the list is saved as the conversation's summary in the
        // contacts table.
        if (baseListAdapter != null && baseListAdapter.getDatas().size() > 0) {
            savePmContact((HashMap<String, Object>) baseListAdapter.getDatas()
                    .get(baseListAdapter.getDatas().size() - 1));
        }
        // Set before the callbacks are removed, so a poll reply already in flight sees the pause
        // and does not reschedule.
        isPaused = true;
        handler.removeCallbacks(refreshRunnable);
        pregressHandler.removeCallbacks(runnable);
        unBindService();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the loops again on destroy. Unbinding happens only in onPause.
        handler.removeCallbacks(refreshRunnable);
        pregressHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        bindService();
        isPaused = false;
        // Polling is restarted only after the first load has finished. Before that, loadingSucess
        // starts it.
        if (!isFirst) {
            handler.post(refreshRunnable);
        }
        // The progress loop restarts on every resume, and its first run happens straight away.
        pregressHandler.post(runnable);
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean handled = true;

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem
                .getMenuInfo();
        switch (aItem.getItemId()) {
            case CONTEXTMENU_DELETEITEM:
                // The menu position is used directly as the index into the adapter's data list.
                int mDelPoint = menuInfo.position;
                HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter
                        .getDatas().get(mDelPoint);
                new DeletePMTasker().execute(attentionMap);
                break;
            case CONTEXTMENU_CANCELITEM:
                break;

            default:
                handled = false;
        }
        return handled;
    }

    /**
     * 删除私信
     */
    class DeletePMTasker extends
            AsyncTask<HashMap<String, Object>, Void, Boolean> {
        HashMap<String, Object> attentionMap;

        public DeletePMTasker() {

        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(HashMap<String, Object>... params) {
            try {
                // Rows without a pkid were never accepted by the server. They return false without
                // a request, and onPostExecute treats that as a local-only delete.
                attentionMap = params[0];
                String pkid = (String) attentionMap.get("pkid");
                if (TextUtils.isEmpty(pkid)) {
                    return false;
                }
                HashMap<String, Object> result = (HashMap<String, Object>) NetworkUtil
                        .getTokenInfo(PrivateMessageContentActivity.this, getUrl(),
                                getDataParams(pkid), getAnalyzeJsonImpl());
                if (result != null) {
                    String state = (String) result.get("state");
                    // Only a result whose state is "y" counts as deleted. Any exception listed
                    // below is printed and gives false.
                    if (state.equals("y")) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (AuthorException e) {
                e.printStackTrace();

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String pkid = (String) attentionMap.get("pkid");
            if (result) {
                showMessage("删除成功");
                if (!TextUtils.isEmpty(pkid)) {
                    pmdao.deleteByPkid(pkid);
                }
                update(attentionMap);
            } else {
                // A false result with a pkid means the server delete failed, and the row stays.
                if (!TextUtils.isEmpty(pkid)) {
                    showMessage("删除失败");
                } else {
                    // 未发送成功的私信只在本地删除
                    String type = (String) attentionMap.get("type");
                    // An unsent video's upload task is stopped before its row is deleted by fname.
                    if (type.equals("video")) {
                        binder.stopUploadTask(attentionMap);
                    }
                    pmdao.deleteByName((String) attentionMap.get("fname"));
                    LogUtil.log("PMMM", (String) attentionMap.get("fname")+ "&&&fname");
                    update(attentionMap);
                    showMessage("删除成功");

                }
            }
            super.onPostExecute(result);
        }

        public ArrayList<NameValuePair> getDataParams(String pkid) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
            params.add(new BasicNameValuePair("id", pkid));
            params.add(new BasicNameValuePair("ouid", ouid));
            params.add(new BasicNameValuePair("uid", CurrentUser.uid));
            return params;
        }

        public String getUrl() {
            return Url.getUrl("http://mobile.api.example/index.php?r=", "letter/destroy");
        }

        public AnalyzeJsonInterface getAnalyzeJsonImpl() {
            return new AnalyzeJson4CommImpl();
        }

        /**
         * HashMap.remove on a list uses equals, so the first row with equal contents is removed.
         */
        private void update(HashMap<String, Object> attentionMap) {
            baseListAdapter.getDatas().remove(attentionMap);
            baseListAdapter.setInitState(true);
            baseListAdapter.notifyDataSetChanged();
        }

        private void showMessage(String message) {
            ToastUtil
                    .getSingleInstance()
                    .showToast(PrivateMessageContentActivity.this,message, Toast.LENGTH_LONG);
        }
    }

    private void savePmContact(HashMap<String, Object> map) {
        // Changes the adapter's last row in place: the re-put keys get the same values back,
        // unread becomes "0" and nick is added. PMContactsDao.update then stores the map.
        map.put("recuid", (String) map.get("recuid"));
        map.put("pubuid", (String) map.get("pubuid"));
        map.put("type", (String) map.get("type"));
        map.put("unread", "0");
        map.put("desc", (String) map.get("desc"));
        map.put("nick", nickname);
        map.put("pubsuctype", (String) map.get("pubsuctype"));
        map.put("time", map.get("time"));
        PMContactsDao pmContactsDao = new PMContactsDao(getApplicationContext());
        pmContactsDao.update(map);
    }

    /**
     * Sorts oldest first by the "time" field, compared as longs. Example: "100" vs "200" gives -1.
     * A row without "time" throws NullPointerException. Collections.sort is stable, so rows with
     * equal times keep their order.
     */
    private class ContentComparator implements
            Comparator<HashMap<String, Object>> {

        @Override
        public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
            String time1 = o1.get("time").toString();
            String time2 = o2.get("time").toString();
            return Long.parseLong(time1) > Long.parseLong(time2) ? 1 : (Long
                    .parseLong(time1) == Long.parseLong(time2) ? 0 : -1);

        }

    }
}
