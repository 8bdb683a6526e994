/*
 * Shows two lists from the local ContentDAO in one expandable list: pending posts read with key
 * "o" in group 0, and queued video uploads read with key "v" in group 1. Tapping a pending post
 * submits it through UploadUtil.doUploadInfo, and the callback posts message 0x0100 on success or
 * 0x0101 on failure to handleMessage, which shows a toast and releases that row's double-tap
 * guard. While resumed, a self-reposting runnable polls the bound UploadService binder every
 * second and copies progress into the video rows. onResume rebuilds the DAO, lists and adapter
 * through initData and binds the service again. The right title button toggles the adapter's
 * delete mode.
 */
package com.letv.star.activities.cameras;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.cameras.adapter.UploadExpandAdapter;
import com.letv.star.activities.cameras.upload.UploadService;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.db.ContentDAO;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 名称: 上传列表页面
 */
public class UploadListActivity extends BaseLoadingActivity {

    /**
     * Holds the same list objects as this activity, so removals made here appear in the adapter
     * after notifyDataSetChanged.
     */
    private UploadExpandAdapter adapter;
    /**
     * Each map's "state" and "uploadlength" are overwritten from the binder by updateVideoList.
     */
    private List<HashMap<String, Object>> videolist;
    private List<HashMap<String, Object>> uploadlist;
    /**
     * Null until onServiceConnected runs; the runnable checks for null, but the adapter's buttons
     * use it directly.
     */
    public UploadService.UploadBinder binder;
    private ExpandableListView listview;
    public ContentDAO uploadDao;
    /**
     * Mirrored into the adapter through changeState; when true, rows show a delete icon.
     */
    private boolean isEdit = false;

    @Override
    protected void initView() {
        super.initView();
        setTopTitle(R.string.navigat_video);
        hideTopRight(false);
        setTopRightDrawable(R.drawable.title_edit_bg);
        setTopLeftDrawable(R.drawable.navigation_selector);
        navigationLinearLayout.setVisibility(View.VISIBLE);
        setBaseContentView(R.layout.uploadinfo_list);
        listview = (ExpandableListView) findViewById(R.id.expandableListView);
        isShowUnLineMsgCount = true;

    }

    @Override
    protected void onclickToRight() {
        // Leaving edit mode restores the edit drawable; entering it keeps whatever drawable is
        // currently set.
        if (isEdit) {// 编辑
            isEdit = false;
            hideTopRight(false);
            setTopRightDrawable(R.drawable.title_edit_bg);
            adapter.changeState(false);
            adapter.notifyDataSetChanged();
        } else {
            isEdit = true;
            hideTopRight(false);
            adapter.changeState(true);// 当前状态为编辑
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keys are child positions, as strings, whose submission has not yet answered; handleMessage
     * removes the key when a result arrives.
     */
    private HashMap<String, String> cacheData = new HashMap<String, String>();

    /**
     * Not time-based: returns true for as long as a submission for that position is still pending.
     */
    private boolean isFastDoubleClick(String key) {
        return cacheData.containsKey(key);
    }

    @Override
    protected void initData() {
        // Runs on every onResume, so the DAO, both lists and the adapter are recreated each time
        // the screen returns.
        uploadDao = new ContentDAO(this);// 打开数据库，读取未上传的数据和正在上传的数据
        videolist = uploadDao.getData("v");
        uploadlist = uploadDao.getData("o");

        adapter = new UploadExpandAdapter(this, uploadDao);
        adapter.addUploadList(uploadlist);
        adapter.addVideoList(videolist);
        listview.setAdapter(adapter);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final int postion = childPosition;
                // Only group 0 (pending posts) starts a submission; taps on video rows do nothing
                // here.
                if (groupPosition == 0) {
                    final HashMap<String, Object> info = uploadlist.get(childPosition);
                    if (!isFastDoubleClick(String.valueOf(postion))) {
                        // The key is stored before the request, so a second tap before the result
                        // arrives is ignored.
                        cacheData.put(String.valueOf(postion), "");
                        UploadUtil.doUploadInfo(UploadListActivity.this, info, new AsyncPostRunner.RequestListener() {

                            @Override
                            public void onException(Exception e) {
                                // Both failure paths send 0x0101 with the position, so the failure
                                // toast is shown and the guard is released.
                                Message message = new Message();
                                message.what = 0x0101;
                                message.obj = String.valueOf(postion);
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onError(String code) {
                                Message message = new Message();
                                message.what = 0x0101;
                                message.obj = String.valueOf(postion);
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onComplete(Object response) {
                                // For type "1" the response is treated as a map, and its "single"
                                // entry is passed with the row to addNewVideoFeeds.
                                if (((String) info.get("type")).equals("1")) {
                                    HashMap<String, Object> data = ((HashMap<String, HashMap<String, Object>>) response).get("single");
                                    UploadUtil.addNewVideoFeeds(data, info);
                                }
                                // The row is removed from the database and from the shared list
                                // before the success message, so the refresh in handleMessage
                                // drops it.
                                uploadDao.deleteById(info);// 上传成功删除
                                uploadlist.remove(info);
                                int resultCode = 0x0100;
                                Message message = new Message();
                                message.what = resultCode;
                                message.obj = String.valueOf(postion);
                                handler.sendMessage(message);

                            }
                        });
                    }
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        expandGroup();// 展开全部分组
        bindService();
    }

    /**
     * All three return null; the rows on this screen come from ContentDAO in initData.
     */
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

    /**
     * Only stores the binder on connect; on disconnect, binder keeps its last value.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (UploadService.UploadBinder) service;
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    public void bindService() {
        // Binds by implicit action string, with BIND_AUTO_CREATE so the service is created if it
        // is not running.
        Intent intent = new Intent("com.letv.uplaod.UploadService");
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unBindService();
        super.onDestroy();
    };

    /**
     * Reposts itself every 1000 ms whether or not the binder is ready, and keeps going until
     * onPause removes it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (binder != null) {
                updateVideoList();
                // The adapter is refreshed only when the inherited viewFlow is not on screen 0.
                if (viewFlow.getCurrentScreen() != 0) {
                    adapter.notifyDataSetChanged();
                }
            }
            handler.postDelayed(this, 1000);
        }

    };

    // 更新当前正在上传视频的信息
    public void updateVideoList() {
        // When a row reports state "2" it is removed and i is decremented, so the element shifted
        // into slot i is not skipped. For example, with three rows and i = 1 removed, i goes back
        // to 0, then the loop's increment brings it to 1, which is the old third row. The removed
        // map still gets its fields updated afterwards.
        for (int i = 0; i < videolist.size(); i++) {
            HashMap<String, Object> info = videolist.get(i);
            HashMap<String, Object> updateInfo = binder.getUploadingInfo(info);
            String state = (String) (updateInfo.get("state"));
            if (state.equals(String.valueOf(2))) {
                videolist.remove(info);
                i--;
            }
            info.put("uploadlength", (String) updateInfo.get("uploadlength"));
            info.put("state", state);
        }
    }

    @Override
    protected void onPause() {
        // Stops polling while the screen is hidden; onResume posts the runnable again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        handler.post(runnable);
        initData();
        super.onResume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj carries the child position string set by the upload callbacks.
        String positon = (String) msg.obj;
        switch (msg.what) {
        case 0x0100:
            Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
            adapter.notifyDataSetChanged();
            break;
        case 0x0101:
            Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
        // Cleared for both success and failure, so that row can be tapped again.
        if (positon != null)
            cacheData.remove(positon);
        return false;
    }

    private void expandGroup() {
        // Expands every group; the adapter has a fixed count of two.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listview.expandGroup(i);
        }
    }
}
