/*
 * Configures a pull-to-refresh feed list built on BaseFreshListActivity. It supplies the request
 * URL, the parameters, the JSON parser and a FeedItemAdapter. A FeedsService is shared by the
 * adapter and by the code that refreshes images in visible rows. The static myself holds the
 * current instance until it is destroyed. A click on the top layout asks the service to show its
 * dialog.
 */
package com.letv.star.activities.timeline;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFreshListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.activities.timeline.service.FeedsService;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4TimeLineFeedsImpl;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 感兴趣画面
 */
public class LookActivity extends BaseFreshListActivity{
	
	private FeedsService service;
	
	/**
	 * Set in initView and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance cannot clear a newer one.
	 */
	public static LookActivity myself;
	
	private RelativeLayout relativelayout;
	private TextView dynmessage,dyncount;
	
	private final int ADD_FEED_CONTENT = 3;
	
	private boolean isFirstLoadData = true;
	
	@Override
	protected void initData() {
		// isCache is set before branching; flagged cached data is read from the cache, otherwise
		// the data is loaded asynchronously.
		super.isCache = true;
		if(isCachedDataInfo){
			getDataInfoCache();
		}else{
			asynLoadingData();
		}
	}

	@Override
	protected void initView() {
		// Assigned before the base initView runs, so the service is already set whenever
		// getListAdapter or updateImageIcons use it.
		service = new FeedsService(this, true);
		super.initView();
		setBaseContentView(R.layout.have_a_look);
		myself = this;
		relativelayout = (RelativeLayout)findViewById(R.id.relativelayout);
		relativelayout.setOnClickListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(getResources().getDrawable(R.drawable.list_devider));
		hideTopLeft(false);
		hideTopRight(true);
		setTopTitle(R.string.timeline_look);
	}
	
	@Override
	protected void onclickTopLeft() {
		finish();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {}

	@Override
	protected void updateImageIcons(AbsListView view) {
		int count = view.getChildCount();
		int first = view.getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			View localView = view.getChildAt(i);
			if(localView != null && localView.getTag() != null){
				FeedItemHolder holder = (FeedItemHolder) localView.getTag();
				// Child i shows data item first + i, e.g. first visible 10 and child 2 give item
				// 12; the bound check skips children with no matching data entry.
				if (i + first < baseListAdapter.getCount()) {
					HashMap<String, Object> attentionMap = (HashMap<String, Object>)baseListAdapter.getDatas().get(i + first);
					service.updateImageView(null, attentionMap, holder);
				}
			}
		}
	}

	@Override
	protected String getClassName() {
		return getClass().getName();
	}

	/**
	 * 传递参数
	 */
	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The request is always sent with noAuth and ptype set to 1.
		nameValuePairs.add(new BasicNameValuePair("noAuth", "noAuth"));
		nameValuePairs.add(new BasicNameValuePair("ptype", "1"));
		return nameValuePairs;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new FeedItemAdapter(this, service);
	}

	@Override
	public String getUrl() {
		String url = "http://api.app.example/index.php?r=";
		// The base address is combined with the "content/browse" route by Url.getUrl.
		url = Url.getUrl(url, "content/browse");
		return url;
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4TimeLineFeedsImpl();
	}

	@Override
	public void setSingleton() {
		super.isSingleton = false;
	}

	@Override
	protected void initValueNameArray() {}

	@Override
	public void loadingSucess() {
		super.loadingSucess();
	}

	private AlertDialog dialog;
	@Override
	protected void onDestroy() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		// Cleared before super.onDestroy, so a dead instance is not reachable through the static
		// field.
		if (myself == this) {
			myself = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public  void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.relativelayout:
			// The base onClick is called first, then this id is handled here.
			service.showDialog();
			break;
		}
	}
}
