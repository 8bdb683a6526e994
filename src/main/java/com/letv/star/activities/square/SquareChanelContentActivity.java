/*
 * Lists the items of one square channel, whose id comes from the "cid" intent extra. It fetches
 * the library list with that cid and the current page, sending type 4 for channel "0" and type 3
 * for any other channel. Channel "0" gets no search button, and listviewScrollFoot drops its
 * load-more footer. Tapping a row copies that row's fields into extras for SquareDetailActivity.
 * The search button opens ContentShareSearchActivity with the same cid.
 */
package com.letv.star.activities.square;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.search.ContentShareSearchActivity;
import com.letv.star.activities.square.adapter.SquareContentAdapter;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 说明： 广场 频道 内容 页面
 */
public class SquareChanelContentActivity extends BaseFootListActivity implements
        AdapterView.OnItemClickListener {

    // 常量
    private static final String CID_ALL = "-1";
    private static final String CID_DSJ = "5";
    private static final String CID_FILM = "4";
    // view
    private RelativeLayout relativeLayout;
    private  ImageView titleImageView;
    
    private SquareContentAdapter scAdapter = null;
    private String currCid = CID_ALL;
    private String starName = null;

    private Button btnOld = null;
    private String cid;

    @Override
    protected void initView() {
        super.initView();
        listView.setOnItemClickListener(this);
        
        relativeLayout=(RelativeLayout) findViewById(R.id.title_layout);
        // A tap anywhere on the title bar is handled like a tap on the top center.
        relativeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onclickTopCenter();
            }
        });
        
        titleImageView=(ImageView) findViewById(R.id.title_imageview);
    }
    @Override
    protected void initData() {
        
        Intent intent = getIntent();
        if (intent != null) { 
            // cid drives the title, the request parameters, the footer and whether the search
            // button shows. getTitle calls equals on it, so it must be set.
            cid = intent.getStringExtra("cid");// 得到携带的频道id
            setTopSTitle(getTitle(cid));
            // The load is started before the footer and top-right button are set up for the
            // channel.
            asynLoadingData();
            if(cid!=null&&cid.equals("0")){
                // For channel "0" hasFooter is set to true before any paging happens, and
                // listviewScrollFoot removes the footer.
                hasFooter=true;
                hideTopRight(true);
            }else{
                hideTopRight(false);
                setTopRightDrawable(R.drawable.square_search_selector);
            }
        }
    }
    /**
     * Maps known channel ids to their display titles. Any other id gets an empty title.
     */
    private String getTitle(String cid){
        String title="";
        if(cid.equals("0")){
            title="在线直播";
        }else if(cid.equals("1")){
            title="电影";
        }else if(cid.equals("2")){
            title="电视剧";
        }else if(cid.equals("9")){
            title="音乐";
        }else if(cid.equals("4")){
            title="资讯";
        }else if(cid.equals("3")){
            title="动漫";
        }else if(cid.equals("12")){
            title="体育";
        }else if(cid.equals("11")){
            title="综艺";
        }
        return title;
    }
    @Override
    protected void onclickTopLeft() {
        super.onclickTopLeft();
    }
    
    @Override
    protected void onclickToRight() {
        // The search button does nothing for channel "0", where it is hidden anyway.
        if(cid!=null&&!cid.equals("0")){
        Intent intent=new Intent();
        intent.putExtra("cid", cid);
        intent.setClass(this, ContentShareSearchActivity.class);
        startActivity(intent);
        }
    }
    @Override
    public BaseListAdapter getListAdapter() {
        scAdapter = new SquareContentAdapter(this);
        return scAdapter;
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {

        ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
        // Channel "0" requests type 4 and every other channel type 3. Both send the channel id and
        // curPage, the paging counter kept by the base class.
        if(cid.equals("0")){
            checkInfo.add(new BasicNameValuePair("type","4"));
        }else{
            checkInfo.add(new BasicNameValuePair("type","3"));
        }
        checkInfo.add(new BasicNameValuePair("cid",cid));// 频道的ID
        checkInfo.add(new BasicNameValuePair("page",curPage+""));// 页码
        checkInfo.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
        return checkInfo;
    }
    @Override
    public void loadingSucess() {
        super.loadingSucess();
        // Resets the adapter's state after every successful load, including the first.
        baseListAdapter.setInitState(true);
        baseListAdapter.changeState(false);
    }
    protected void startNextPages(int position) {

        String starId = null;
        String starCid = null;
        String isalbum = null;
        String imgUrl = null;
        String url = null;
        String mmsid=null;
        // Each detail extra is read from the tapped row's map. If the adapter has no data list,
        // every extra stays null and the detail screen still opens.
        if (baseListAdapter.getDatas() != null) {
            // Rows are read as string-to-string maps. Any value that is not a String would fail at
            // the get calls below.
            HashMap<String, String> item = (HashMap<String, String>) baseListAdapter
                    .getDatas()
                    .get(position);
            starId = item.get("id");
            starCid = item.get("cid");
            isalbum = item.get("isalbum");
            imgUrl = item.get("img");
            mmsid=item.get("mmsid");
            url = item.get("url"); 
        }
        Intent intent = new Intent(this,
                SquareDetailActivity.class);
        intent.putExtra("mmsid", mmsid);
        intent.putExtra("id", starId);
        intent.putExtra("cid", starCid);
        intent.putExtra("isalbum", isalbum);
        intent.putExtra("img", imgUrl);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        startNextPages(position);
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public String getUrl() {
        String url = Url.getUrl("http://mobile.starcast.example/index.php?r=", "library/list");
       return url;
    }
    /**
     * For each visible row, "isalbum" picks which of the two head image views is shown. "0" uses
     * imgListHead_h and any other value uses imgListHead, and the other view is hidden.
     */
    @Override
    protected void updateImageIcons(AbsListView view) {
        int count = view.getChildCount();
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View localView = view.getChildAt(i);
            if (localView != null
                    && localView.getTag() != null) {
                SquareContentAdapter.ViewHolder holder = (SquareContentAdapter.ViewHolder) localView.getTag();
                if ((i + first) < baseListAdapter.getCount()) {
                    HashMap<String, Object> itemMap = (HashMap<String, Object>) baseListAdapter.getDatas().get(i + first);

                    String s = (String) itemMap.get("cid");
                    String isablum = (String) itemMap.get("isalbum");
                    String imgUrl = (String) itemMap.get("img");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The image URL is put in the view's tag before LoadCacheImageTask runs on
                        // that view. isalbum must be present here, since equals is called on it.
                        if (isablum.equals("0")) {
                            holder.imgListHead_h.setTag(imgUrl);
                            holder.imgListHead_h.setVisibility(View.VISIBLE);
                            holder.imgListHead.setVisibility(View.GONE);
                            AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead_h);
                        } else {
                            holder.imgListHead.setTag(imgUrl);
                            holder.imgListHead_h.setVisibility(View.GONE);
                            holder.imgListHead.setVisibility(View.VISIBLE);
                            AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead);
                        }
                    } else {
                        // With no image URL, the chosen view shows a built-in placeholder:
                        // default_load for "0" rows and default_load_h otherwise.
                        if (isablum.equals("0")) {
                            holder.imgListHead.setVisibility(View.GONE);
                            holder.imgListHead_h.setVisibility(View.VISIBLE);
                            holder.imgListHead_h.setImageResource(R.drawable.default_load);
                        } else {
                            holder.imgListHead_h.setVisibility(View.GONE);
                            holder.imgListHead.setVisibility(View.VISIBLE);
                            holder.imgListHead.setImageResource(R.drawable.default_load_h);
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
    protected void listviewScrollFoot() {
        // Channel "0" has no further pages: scrolling to the end removes the footer and marks the
        // data as finished instead of loading more.
        if(cid!=null&&cid.equals("0")){
            loadbt.setVisibility(View.GONE);
            listView.removeFooterView(loadbt);
            isEndFootDataInfo=true;
        }else{
            super.listviewScrollFoot();
        }
    }
}
