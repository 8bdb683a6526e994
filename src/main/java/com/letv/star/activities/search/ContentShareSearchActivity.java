/*
 * Reuses the SearchActivity search screen to query a content library within one category. The
 * category id arrives as the "cid" intent extra in initData and is sent with the keyword and page
 * number on every request. Each result row opens SquareDetailActivity. The search-type radio group
 * is hidden because the request type is fixed. updateImageIcons walks the visible rows and starts
 * a cached image load into one of two image views, chosen by the item's "isalbum" flag; the edit
 * field's cursor stays visible after loading, unlike in the base class.
 */
package com.letv.star.activities.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.square.SquareDetailActivity;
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

public class ContentShareSearchActivity extends SearchActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Category id read from the launching intent; it stays null when the extra is absent and is
     * then passed unchanged as the "cid" parameter.
     */
    private String cid;

    protected void initView() {
        super.initView();
        setTopTitle(R.string.search);
    }

    @Override
    public void initData() {
        // initData is overridden without calling super, so the base handling of the
        // "search"/"nick" extras and its immediate auto-search do not run here.
        radioGroup.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            cid = intent.getStringExtra("cid");
        }
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        // curPage is inherited paging state; the base searchButtonEvent resets it to 1 whenever a
        // new search starts.
        params.add(new BasicNameValuePair("page", String.valueOf(curPage)));
        params.add(new BasicNameValuePair("kwd", searchEditText.getText().toString()));
        // The type is fixed to "1" rather than taken from the inherited searchType, so it does not
        // depend on any radio selection.
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("cid", cid));
        return params;
    }

    public String getUrl() {
        return Url.getUrl("http://mobile.example/index.php?r=", "library/list");
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new SquareContentAdapter(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startNextPages(position);
    }

    /**
     * Copies the clicked row's "id", "cid", "isalbum", "img" and "url" values into extras of the
     * same names. If the adapter has no data list, every extra is null and the detail screen still
     * opens.
     */
    protected void startNextPages(int position) {
        String starId = null, starCid = null, isalbum = null, imgUrl = null, url = null;
        if (baseListAdapter.getDatas() != null) {
            HashMap<String, String> item = (HashMap<String, String>) baseListAdapter.getDatas().get(position);
            starId = item.get("id");
            starCid = item.get("cid");
            isalbum = item.get("isalbum");
            imgUrl = item.get("img");
            url = item.get("url");
        }
        Intent intent = new Intent(this, SquareDetailActivity.class);

        intent.putExtra("id", starId);
        intent.putExtra("cid", starCid);
        intent.putExtra("isalbum", isalbum);
        intent.putExtra("img", imgUrl);
        intent.putExtra("url", url);

        startActivity(intent);
    }

    /**
     * Maps each visible child to its adapter position as first + i; for example, if the first
     * visible position is 10, child 2 reads item 12. Children without a holder tag, and positions
     * at or beyond the adapter count, are skipped.
     */
    protected void updateImageIcons(AbsListView view) {
        int count = view.getChildCount();
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View localView = view.getChildAt(i);
            if (localView != null && localView.getTag() != null) {
                SquareContentAdapter.ViewHolder holder = (SquareContentAdapter.ViewHolder) localView.getTag();
                if ((i + first) < baseListAdapter.getCount()) {
                    HashMap<String, Object> itemMap = (HashMap<String, Object>) baseListAdapter.getDatas().get(i + first);
                    String s = (String) itemMap.get("cid");
                    String isablum = (String) itemMap.get("isalbum");
                    String imgUrl = (String) itemMap.get("img");
                    // Rows with an empty image URL get no load, so their image views keep whatever
                    // state they had.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // An "isalbum" value of "0" shows imgListHead_h and hides imgListHead; any
                        // other value does the reverse. The URL is stored as the chosen view's tag
                        // before that view is handed to LoadCacheImageTask.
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
                    }
                }
            }
        }
    }

    @Override
    public void loadingSucess() {
        super.loadingSucess();
        // The base loadingSucess hides the cursor, so it is shown again after the super call.
        searchEditText.setCursorVisible(true);
    }

    public void setViewEvent() {
        super.setViewEvent();
        // Drops the base click listener, whose only job was to re-show the cursor, because the
        // cursor is kept visible here anyway.
        searchEditText.setOnClickListener(null);
        searchEditText.setCursorVisible(true);
    }
}
