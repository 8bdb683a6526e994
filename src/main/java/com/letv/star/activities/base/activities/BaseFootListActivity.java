/*
 * Adds load-more paging to a list screen, with a footer progress view shown while more pages may
 * exist. Scrolling to the end advances the page, rebuilds the request values and starts an
 * asynchronous load. loadingSucess then uses the returned row count to decide whether the footer
 * stays.
 */
package com.letv.star.activities.base.activities;

import android.view.LayoutInflater;
import android.view.View;

import com.letv.star.R;
import com.letv.star.util.PageBean;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public abstract class BaseFootListActivity extends BaseListActivity{
	/**
	 * 数据请求的条数常量
	 */
	public static final int DATASCOUNTLIMIT = 20;
	/**
	 * 列表加载的提示View对象
	 */
	protected View loadbt;
	/**
	 * 网络请求的参数集合
	 */
	protected ArrayList<NameValuePair> params; 
	
	/**
	 * 是否是刷新的标示，默认为否
	 */
	protected boolean isNew = false;
	
	/**
	 * 数据加载是否完成标识，默认加载未完成
	 */
	public boolean isEndFootDataInfo = false;
	
	/**
	 * 是否含有加载数据提示view，默认无
	 */
	protected boolean hasFooter = false;
	
	@Override
	protected void initView() {
		loadbt = LayoutInflater.from(this).inflate(R.layout.progress_bar_foot_view, null);
		loadbt.setVisibility(View.GONE);
		loadbt.setClickable(true);
		super.initView();
	}
	@Override
	protected void listBeforeUpdate() {
		
	}
	@Override
	public void loadingSucess() {
		// The footer is added on a success when it is not attached. Later successes just redraw the
		// adapter.
		if (!hasFooter) {
			listView.addFooterView(loadbt);
			super.loadingSucess();
			hasFooter = true;
		} else {
			super.loadingSucess();
			baseListAdapter.notifyDataSetChanged();
		}
		// Ends paging when there is no data, when a first load returns fewer than DATASCOUNTLIMIT
		// rows, or when a later page is empty. For example, a first load of 12 rows hides the
		// footer, but a later page of 5 rows keeps it.
		if (datas == null || (datas != null && datas.size() < DATASCOUNTLIMIT && isFirstLoadingData || datas.size() < 1 && !isFirstLoadingData)) {
			loadbt.setVisibility(View.GONE);
			listView.removeFooterView(loadbt);
			hasFooter = false;
			isEndFootDataInfo= true;
		} else {
			loadbt.setVisibility(View.VISIBLE);
			isEndFootDataInfo = false;
		}
	}
	/**
	 * 下拉加載數據，將上一頁的數據加1;
	 */
	protected void LoadDataDetails(){
		curPage++;
		oldPosition = listView.getAdapter().getCount();
		pageBean = new PageBean(pageSize, curPage, totalSize);
	}
	
	protected abstract void initValueNameArray();
	
	@Override
	protected void listviewScrollFoot() {
		if (baseListAdapter != null && !isEndFootDataInfo) {
			lockId = lockId_max + "";
			LoadDataDetails();
			initValueNameArray();
			// Setting isNew to false marks this as an append rather than a refresh, for subclasses
			// that branch on it.
			isNew = false;
			asynLoadingData();
		}
	}
}
