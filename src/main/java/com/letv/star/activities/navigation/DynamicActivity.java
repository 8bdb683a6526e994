/*
 * Shows the signed-in user's feed in a refreshable list by supplying the base list activity with
 * the request URL, parameters, JSON parser and DynamicAdapter. Row taps go to a profile or a
 * comment screen depending on the row type. Image loads run on the shared AsynTaskManager queue,
 * which is cleared on pause and on scroll changes. updateImageIcons requeues loads for the visible
 * rows from the URLs the adapter stored as view tags.
 */
package com.letv.star.activities.navigation;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.navigation.adapter.DynamicAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DynamicActivity extends BaseFreshListActivity implements OnItemClickListener {
    /**
     * Set when the launching intent carries HeartInBroadcast true; the stored feed hint data is
     * then cleared.
     */
    boolean isHintMessage = false;

    @Override
    public void initView() {
        super.initView();
        setBaseContentView(R.layout.base_fresh_list_layout);
        listView.setOnItemClickListener(this);
        setTopLeftDrawable(R.drawable.navigation_selector);
        setTopLeftTextLength(35, 27);
        hideTopRight(true);
        setTopTitle(R.string.title_dynamic);
        navigationLinearLayout.setVisibility(View.VISIBLE);
        isShowUnLineMsgCount = true;
    }

    @Override
    public void initData() {
        super.initData();
        // Loading starts before the intent extra is read. Clearing the hint does not depend on the
        // load result.
        asynLoadingData();
        isHintMessage = getIntent().getBooleanExtra("HeartInBroadcast", false);
        if (isHintMessage) {
            PreferenceUtil.clearDynamicHintInfo(this);
        }
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    /**
     * 设置请求地址的参数
     */
    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", CurrentUser.uid));
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        // isNew and lockId are inherited paging state. isnew is sent as 1 or 0 following isNew,
        // and lockid is sent as is.
        if (isNew) {
            params.add(new BasicNameValuePair("isnew", "1"));
        } else {
            params.add(new BasicNameValuePair("isnew", "0"));
        }
        params.add(new BasicNameValuePair("lockid", lockId));
        return params;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new DynamicAdapter(this);
    }

    @Override
    public String getUrl() {
        // Builds the request address from the base address and the trend/list route.
        String url = Url
                .getUrl("http://mobile.app.example/index.php?r=", "trend/list");
        return url;
    }

    @Override
    protected void initValueNameArray() {

    }

    /**
     * 列表的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> item = (HashMap<String, Object>) baseListAdapter.getItem(position);
        String type = (String) item.get("type");
        if (type != null) {
            // relation rows open the other user's profile by ouid; a missing ouid shows a short
            // toast instead.
            if ("relation".equals(type)) {
                String friendId = (String) item.get("ouid");
                if (friendId != null) {
                    Intent intent = new Intent(this, PersonInfoActivity.class);
                    intent.putExtra("ouid", friendId);
                    startActivity(intent);
                } else {
                    Toast.makeText(DynamicActivity.this, "用户id为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Every other type opens comments for the timeline entry. tluid, tlid and tlcat
                // must all be present, or nothing happens. tlcat is only checked and is not passed
                // on.
                String tluid = (String) item.get("tluid");
                String tlid = (String) item.get("tlid");
                String cat = (String) item.get("tlcat");
                if (tluid != null && tlid != null && cat != null) {
                    Intent intent = new Intent(this, CommentsActivity.class);
                    intent.putExtra("tlid", tlid);
                    intent.putExtra("ouid", tluid);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Requeues image loads for the rows now on screen. Child i is adapter item first + i; with
     * first 10, child 2 is item 12. The loading foot past the last item has no data.
     */
    @Override
    protected void updateImageIcons(AbsListView view) {
        int first = view.getFirstVisiblePosition();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View localView = view.getChildAt(i);
            // The bound check skips children past the adapter's data, such as the loading foot, so
            // getItem stays in range.
            if (localView != null && i + first < baseListAdapter.getCount()) {
                String cat = (String) ((HashMap<String, Object>) baseListAdapter.getItem(i + first)).get("tlcat");
                if (cat != null) {
                    // Only category 1 or 6 (video frame) and category 2 (picture) rows carry a
                    // content image. The image view's tag holds its URL, and an empty tag means
                    // there is nothing to load.
                    if ("1".equals(cat) || "6".equals(cat)) {
                        ImageView vedioImageView = (ImageView) localView.findViewById(R.id.vedio_imageview);
                        if (vedioImageView != null) {
                            String imgUrl = (String) vedioImageView.getTag();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), vedioImageView);
                            }
                        }
                    } else if ("2".equals(cat)) {
                        ImageView picImageView = (ImageView) localView.findViewById(R.id.picture_imageview);
                        if (picImageView != null) {
                            String imgUrl = (String) picImageView.getTag();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), picImageView);
                            }
                        }
                    }
                }
            }
            // The avatar reload runs for every child, including the loading foot, whenever its tag
            // is non-null.
            ImageView iconImageView = (ImageView) localView.findViewById(R.id.icon_imageview);
            if (iconImageView != null && iconImageView.getTag() != null) {
                String tag = (String) iconImageView.getTag();
                AsynTaskManager.getInstance().execute(new LoadCacheImageTask(),
                        iconImageView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending image loads are dropped when the screen leaves the foreground.
        AsynTaskManager.getInstance().clearTask();
    }

    @Override
    public void scrollIdleHappen() {
        super.scrollIdleHappen();
    }

    @Override
    public void scrollChangeHappen() {
        super.scrollChangeHappen();
        // Queued image loads are cleared whenever scrolling changes, so loads for rows scrolled
        // away are dropped.
        AsynTaskManager.getInstance().clearTask();
    }

    @Override
    public void loadingSucess() {
        super.loadingSucess();
    }

    @Override
    public void onComplete(Object response) {
        super.onComplete(response);
        // A completed response resets the shared unread feed counter to 0.
        GlobalVariable.getInstance().dyUnreadCount = 0;
    }
}
