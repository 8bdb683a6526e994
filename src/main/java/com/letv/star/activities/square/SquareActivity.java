/*
 * Shows the square feed with three tabs (hot, newest, recommended), each tab a server path suffix
 * that getUrl appends to the base address. When a load succeeds, loadingSucess closes open face
 * windows, resets the adapter state after the first load, and calls getCacheDate. getCacheDate
 * stores a copy of the rows under currentType and restores that tab's saved scroll offset. A tab
 * click goes through onItemClick: it records the old tab's scroll position, then switchTab either
 * reuses the cached rows or resets lockId and fetches fresh data, and switchTitle updates the
 * header. onComplete and switchTab both send message 801 to the inherited handler once new rows
 * are in datas.
 */
package com.letv.star.activities.square;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.FaceCommWindow;
import com.letv.star.activities.timeline.adapter.FeedItemAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.activities.timeline.service.FeedsService;
import com.letv.star.activities.timeline.views.SocialCircleLinearLayout;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.Feed1Layout;
import com.letv.star.custom.view.Feed2Layout;
import com.letv.star.custom.view.MyFrameLayout;
import com.letv.star.custom.view.TabMenu;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4TimeLineFeedsImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SquareActivity extends BaseFreshListActivity implements View.OnClickListener, TabMenu.OnItemClickListener {

    private boolean isFirstLoadData = true;
    /**
     * Static reference to the live instance; onDestroy clears it only if it still points to this
     * object.
     */
    public static SquareActivity myself;
    int screenWidth = 0;
    private boolean isPause = false;
    private ThreeViewFlow viewFlow;
    SocialCircleLinearLayout socialCircleLayout;
    private TabMenu tabmenu;
    /**
     * The three path suffixes double as keys of cacheMap and positionMap and as the possible
     * values of currentType.
     */
    private String hot = "content/hot";
    private String newest = "content/newest";
    private String recum = "content/recom";
    private String currentType = hot;
    /**
     * Per-tab copy of the adapter rows, filled by getCacheDate after each successful load and read
     * by switchTab to skip a network fetch.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> cacheMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    /**
     * Per-tab scroll state stored as "firstVisibleIndex,topPixels", e.g. "12,-40".
     */
    private HashMap<String, String> positionMap = new HashMap<String, String>();
    private FeedsService service;
    /**
     * Set by a tab click and cleared by getCacheDate once it has restored a saved scroll position.
     */
    private boolean isSwitch = false;
    private boolean isNewest = false; 
    private RelativeLayout midleLayout;
    @Override
    protected void initData() {
        asynLoadingData();
    }

    @Override
    protected void initView() {
        // getListAdapter passes service into FeedItemAdapter, so service is built before any other
        // setup in this method.
        service = new FeedsService(this);
        super.initView();
        myself = this;
        viewFlow = (ThreeViewFlow) findViewById(R.id.viewflow_layout);
        socialCircleLayout = (SocialCircleLinearLayout) findViewById(R.id.social_cicle_layout);
        // A fully transparent selector, so tapping a row draws no highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(getResources().getDrawable(R.drawable.list_devider));
        hideTopLeft(false);
        hideTopRight(true);
        setTopLeftDrawable(R.drawable.navigation_selector);
        setTopLeftTextLength(35, 27);
        
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Sets the middle layout to exactly the screen width, at full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.FILL_PARENT);
        midleLayout=(RelativeLayout) findViewById(R.id.midle_layout);
        midleLayout.setLayoutParams(params);
        
        tabmenu = (TabMenu) findViewById(R.id.tab_bottom);
        tabmenu.setOnItemClickListener(this);
        switchTitle();
        isShowUnLineMsgCount = true;
    }

    @Override
    protected void setBaseContentView() {
        setContentView(R.layout.square_home);
        layout = (MyFrameLayout) findViewById(R.id.frame);
        layout.setOnRefreshListener(this);
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4TimeLineFeedsImpl();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // lockid is sent only for follow-up loads; switchTab sets lockId to "0" before fetching a
        // tab that has no cache.
        if (!isNew) {
            params.add(new BasicNameValuePair("lockid", lockId));
        }
        params.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
        params.add(new BasicNameValuePair("ptype", "1"));
        return params;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new FeedItemAdapter(this, service);
    }

    @Override
    public String getUrl() {
        String url = Url.getUrl("http://mobile.starcast.example/index.php?r=", currentType);
        return url;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    protected void updateImageIcons(AbsListView view) {
        // Child i of the list shows data row first + i. The bounds check skips children past the
        // adapter's rows.
        int count = view.getChildCount();
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View localView = view.getChildAt(i);
            if (localView != null&& localView.getTag() != null) {
                FeedItemHolder holder = (FeedItemHolder) localView.getTag();
                if((i + first) < baseListAdapter.getCount()){
                    HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter.getDatas().get(i + first);
                    service.updateImageView(null,attentionMap,holder);
                }
            }
        }
    }
    
    /**
     * Same visible-row walk as updateImageIcons, but it redraws each row's comment area. onResume
     * calls it after the activity has been paused.
     */
    protected void updateFeedContent(AbsListView view){
        int count = view.getChildCount();
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View localView = view.getChildAt(i);
            if (localView != null && localView.getTag() != null) {
                FeedItemHolder holder = (FeedItemHolder) localView.getTag();
                if((i + first) < baseListAdapter.getCount()){
                    HashMap<String, Object> attentionMap = (HashMap<String, Object>) baseListAdapter.getDatas().get(i + first);
                    service.displayCommLayout(attentionMap,holder);
                }
            }
        }
    }
    /**
     * Closes any FaceCommWindow attached to a visible row. The row's numeric "cat" value picks
     * which holder layout holds the image-text view, and the window is read from that view's tag.
     */
    protected void hideFaceWindow(AbsListView view) {
        if (view != null) {
            int count = view.getChildCount();
            int first = view.getFirstVisiblePosition();
            for (int i = 0; i < count; i++) {
                View localView = view.getChildAt(i);
                if (localView != null && localView.getTag() != null) {
                    FeedItemHolder holder = (FeedItemHolder) localView.getTag();
                    if ((i + first) < baseListAdapter.getCount()) {
                        View faceLayout = null;
                        View faceView = null;
                        // cat must be a numeric string for parseInt. Other values fall through to
                        // default and leave nothing to dismiss.
                        String cat = (String) ((HashMap<String, Object>) baseListAdapter.getItem(first + i)).get("cat");
                        switch (Integer.parseInt(cat)) {
                            case 1:
                                faceLayout = holder.feedlayout3;
                                faceView = ((BaseFeedLayout) faceLayout).getImageTextView();
                                break;
                            case 2:
                                faceLayout = holder.feedlayout2;
                                faceView = ((Feed2Layout) faceLayout).getImageTextView();
                                break;
                            case 3:
                                faceLayout = holder.feedlayout;
                                faceView = ((BaseFeedLayout) faceLayout).getImageTextView();
                                break;
                            // Category 4 sets a layout but no faceView, so the null check below
                            // skips it.
                            case 4:
                                faceLayout = holder.feedlayout;
                                break;
                            case 6:
                                faceLayout = holder.feedlayout1;
                                faceView = ((Feed1Layout) faceLayout).getImageTextView();
                                break;
                            case 7:
                                faceLayout = holder.feedlayout6;
                                faceView = ((BaseFeedLayout) faceLayout).getImageTextView();
                                break;
                            default:
                                break;
                        }
                        if (faceLayout != null && faceView != null) {
                            FaceCommWindow window = (FaceCommWindow) faceView.getTag();
                            if (window != null) {
                                window.dismiss();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initValueNameArray() {
    }

    @Override
    protected String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public void setSingleton() {
        this.isSingleton = true;
    }

    @Override
    public void loadingSucess() {
        // Open face windows are closed before the base class refreshes the rows they point at.
        hideFaceWindow(this.listView);
        super.loadingSucess();
        // After the first load the adapter's state is reset each time. On the very first load it
        // is left as is.
        if (isFirstLoadData) {
            isFirstLoadData = false;
        }else{
            baseListAdapter.setInitState(true);
            baseListAdapter.changeState(false);
        }
        getCacheDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Row content is refreshed only when returning from onPause, not on the first resume after
        // creation.
        if(isPause==true){
            updateFeedContent(this.listView);
            isPause=false;
        }
        LetvApplication.getContext().clearStanderMemory();
        socialCircleLayout.aysnLoading();
        socialCircleLayout.setNickName();
    }
    @Override
    protected void onPause(){
        isPause=true;
        super.onPause();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (myself == this) {
            myself = null;
        }
        super.onDestroy();
    }

    @Override
    public void onComplete(Object response) {
        HashMap<String, Object> result = (HashMap<String, Object>) response;
        // When present, the server's time string is handed to DateUtil.getRightTimeOffset,
        // presumably to align client time with the server.
        String serverTime = (String) result.get("time");
        if (!TextUtils.isEmpty(serverTime)) {
            DateUtil.getRightTimeOffset(serverTime);
        }
        // Replaces datas and singlemap wholesale with the parsed "list" and "single" entries
        // before the base class is told about the result.
        datas=(ArrayList<HashMap<String, Object>>) result.get("list");
        singlemap=(HashMap<String, Object>) result.get("single");
        loadingDataSucess(result);
        // Code 801 is the same message switchTab sends after putting cached rows into datas.
        int resultCode=801;
        Message message = new Message();
        message.what = resultCode;
        handler.sendMessage(message);
    }
    
    @Override
    public void onItemClick(View view, int position) {
        isSwitch=true;
        // The scroll position is saved under the old currentType before switchTab changes it.
        recordListPosition(listView);
        String type="";
        // Tab positions 1, 2 and 3 map to hot, newest and recommended.
        switch (position) {
            case 1:
                isNewest=false;
                type=this.hot;
                break;
            case 2:
                isNewest=true;
                type=this.newest;
                break;
            case 3:
                isNewest=false;
                type=this.recum;
                break;
            default:
                break;
        }
        switchTab(type);
        switchTitle();
    }
    private void recordListPosition(AbsListView view){
        int index = view.getFirstVisiblePosition();
        // The first child's top gives the pixel offset, usually zero or negative, so the list can
        // return to the same partial scroll. It stays 0 when the list has no children.
        View v = view.getChildAt(0);
        int i=0;
        if(v!=null){
            i = v.getTop();
        }
        String p = index+","+i;
        positionMap.put(currentType, p);
    }
    private void switchTab(String type){
        // Choosing the tab that is already shown does nothing, so its rows and scroll position are
        // kept.
        if(!currentType.equals(type)){
            baseListAdapter.clear();
            progressLinearLayout.setVisibility(View.VISIBLE);
            // The load-more footer is removed and hasFooter is cleared, so the base class can
            // decide again whether the new tab needs one.
            hasFooter=false;
            loadbt.setVisibility(View.GONE);
            listView.removeFooterView(loadbt);
            ArrayList<HashMap<String, Object>> cacheDatas = cacheMap.get(type);
            // currentType changes after the cache lookup but before any fetch, so getUrl and
            // getCacheDate use the new tab.
            currentType=type;
            if(cacheDatas!=null&&cacheDatas.size()>0){
                datas=cacheDatas;
                handler.sendEmptyMessage(801);
            }else{
                // With no cached rows, lockId "0" together with isNew controls whether a lockid is
                // sent, and the tab starts from the beginning.
                lockId="0";
                asynLoadingData();
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void getCacheDate(){
        // ArrayList.clone makes a shallow copy, so later changes to the adapter's list don't
        // change the cached list, but the row maps are shared.
        cacheMap.put(currentType, (ArrayList<HashMap<String, Object>>) baseListAdapter.getDatas().clone());
        if(isSwitch==true){
            String str= positionMap.get(currentType);
            // isSwitch stays true if this tab has no saved position yet, so a later load can still
            // restore one.
            if(!TextUtils.isEmpty(str)){
                String[] s = str.split(",");
                // For example "12,-40" puts row 12 at 40 pixels above the list's top edge.
                int position = Integer.parseInt(s[0]);
                int top = Integer.parseInt(s[1]);
                listView.setSelectionFromTop(position, top);
                isSwitch=false;
            }
        }
    }
    
    /**
     * Sets the header text from currentType. A type matching none of the three leaves the title
     * unchanged.
     */
    private void switchTitle(){
        if(currentType.equals(hot)){
            setTopTitle(R.string.square_timeline_hot);
        }else if(currentType.equals(recum)){
            setTopTitle(R.string.square_timeline_recum);
        }else if(currentType.equals(newest)){
            setTopTitle(R.string.square_timeline_newest);
        }
    }
}
