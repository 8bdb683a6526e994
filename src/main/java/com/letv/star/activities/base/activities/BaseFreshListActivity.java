/*
 * Adds pull-down refresh on top of footer paging. A pull on the MyFrameLayout calls onRefresh,
 * which sets isNew and starts a load. loadingSucess then replaces the list with the newest rows,
 * while loads with isNew false go to the parent's footer logic.
 */
package com.letv.star.activities.base.activities;

import android.view.View;

import com.letv.star.R;
import com.letv.star.custom.view.MyFrameLayout;
import com.letv.star.custom.view.MyFrameLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseFreshListActivity extends BaseFootListActivity implements  OnRefreshListener{
	
	/**
	 * 数据请求的下限标准，默认值为20
	 */
	private static final int REFRESHLENGTHLIMIT = 20;
	/**
	 * 下拉刷新对象
	 */
	protected MyFrameLayout layout;
	
	@Override
	protected void initView() {
		super.initView();
		layout = (MyFrameLayout) findViewById(R.id.frame);
        layout.setOnRefreshListener(this);
	}
	
	@Override
	protected void setBaseContentView() {
		super.setBaseContentView();
		setBaseContentView(R.layout.base_fresh_list_layout);
	}
	
	/**
	 * Each new layout brings a new MyFrameLayout, so the frame is looked up again and the refresh
	 * listener is reattached.
	 */
	@Override
	protected void setBaseContentView(int layoutid) {
		super.setBaseContentView(layoutid);
		layout = (MyFrameLayout) findViewById(R.id.frame);
        layout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		listviewScrollUpFresh();
	}
	
	@Override
	public void loadingSucess() {
		if (isNew) {
			if (datas != null && datas.size() > 0 && baseListAdapter != null) {
				refreshData(datas);
				setLockId();
				listBeforeUpdate();
			}
			if (baseListAdapter != null) {
				if (isFirstInit) {
					listView.setAdapter(baseListAdapter);
					isFirstInit = false;
				} else {
					baseListAdapter.setInitState(true);
					baseListAdapter.changeState( false);	
					baseListAdapter.notifyDataSetChanged();
				}
			}
			layout.onRefreshComplete();
			// A first load that is null or has fewer than REFRESHLENGTHLIMIT rows, such as 8,
			// removes the footer and marks paging finished.
			if (datas == null || (datas != null && datas.size() < REFRESHLENGTHLIMIT && isFirstLoadingData)) {
				loadbt.setVisibility(View.GONE);
				listView.removeFooterView(loadbt);
				isEndFootDataInfo= true;
			}
		} else {
			super.loadingSucess();
		}
	}
	
	@Override
	public void loadingException(String error) {
		super.loadingException(error);
		if (isNew) {
			// A failed refresh still closes the pull-down indicator, while footer loads leave it
			// alone.
			layout.onRefreshComplete();
		}
	}
	
	/**
	 * 下拉刷新，獲取最新的數據
	 */
	public void listviewScrollUpFresh() {
		if (baseListAdapter != null) {
			isNew = true;
			initValueNameArray();
			asynLoadingData();
		}
	}

	/**
	 * 下拉刷新，將最新的數據放入List中
	 * @param list
	 */
	protected void refreshData(ArrayList<HashMap<String, Object>> list) {
		list.size();
		// Clearing before inserting leaves the adapter holding only the newest batch.
		baseListAdapter.clear();
		baseListAdapter.insertTop(list);
	}

	@Override
	public void onComplete(Object o) {
		super.onComplete(o);
	}
	@Override
	public void onException(Exception e) {
		super.onException(e);
	}
}
