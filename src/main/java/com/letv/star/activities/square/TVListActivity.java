/*
 * Lists live TV channels fetched from tv/list, with only the user token as a parameter. Tapping a
 * row opens TVDetailActivity, passing that row's "tvid" value. updateImageIcons fills the images
 * of the rows on screen, either by loading each row's "img" URL through the cached image task or
 * by showing a default picture when no URL is given.
 */
package com.letv.star.activities.square;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.square.adapter.TVAdapter;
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

public class TVListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    @Override
	protected void initView() {
		super.initView();
		listView.setOnItemClickListener(this);
		setTopSTitle("在线直播");

		hideTopRight(true);
	}

	@Override
	protected void initData() {
		// Loading starts here, with no parameter that varies, so each load requests the same list.
		asynLoadingData();
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
		checkInfo.add(new BasicNameValuePair("oauth_token",
				CurrentUser.token));
		return checkInfo;
	}

    @Override
    public BaseListAdapter getListAdapter() {
		return new TVAdapter(this);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.app.example/index.php?r=", "tv/list");
		return url;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		startNextPages(arg2);
	}

	/**
	 * Child i on screen is adapter row first + i; for example, with first at 10, child 2 maps to
	 * row 12. Children without a ViewHolder tag are skipped.
	 */
	@Override
    protected void updateImageIcons(AbsListView view) {
        int count = view.getChildCount();
        int first = view.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            View localView = view.getChildAt(i);
            if (localView != null && localView.getTag() != null) {
                TVAdapter.ViewHolder holder = (TVAdapter.ViewHolder) localView.getTag();
                // Skips children whose position lies past the adapter's rows.
                if (i + first < baseListAdapter.getCount()) {
                    String imgUrl = (String) ((HashMap<String, Object>) baseListAdapter.getDatas().get(i + first)).get("img");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The URL goes on the ImageView's tag before the task runs, because the
                        // task receives only the view.
                        holder.imgListHead.setTag(imgUrl);
                        AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead);
                    } else {
                        holder.imgListHead.setVisibility(View.VISIBLE);
                        holder.imgListHead.setImageResource(R.drawable.default_load);
                    }
                }
            }
        }
    }

	/**
	 * position must index the adapter's rows, which are string-to-object maps. If getDatas() is
	 * null, no screen opens.
	 */
	protected void startNextPages(int position) {
		String tvid = null;
		if (null != baseListAdapter.getDatas()) {
			HashMap<String, Object> item = (HashMap<String, Object>) baseListAdapter
					.getDatas().get(position);
			tvid = (String) item.get("tvid");
			Intent intent = new Intent(this, TVDetailActivity.class);
			intent.putExtra("tvid", tvid);
			startActivity(intent);
		}
	}
}
