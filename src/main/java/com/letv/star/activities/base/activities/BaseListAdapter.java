package com.letv.star.activities.base.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The common adapter of the list screens. Rows are the parsed HashMaps of a reply.
 * Only addAll redraws the list (ContactListActivity adds rows after loadingSucess without
 * notifying); the other changes do not, since some run off the UI thread (clear in
 * SearchSelectUserActivity.onComplete, remove in PMContactsListActivity.loadingDataSucess).
 */
public abstract class BaseListAdapter extends BaseAdapter {
	
	protected Context context;
	
	protected LayoutInflater inflater;//装载layout结构
	
	protected ArrayList<HashMap<String, Object>> datasArrayList = new ArrayList<HashMap<String, Object>>();//数据集
	
	private boolean busy = false;//列表滚动中,只显示默认图片
	
	private boolean initState = true;//刚加载完数据,直接加载图片
	
	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 滚动状态改变时设置
	 */
	public void changeState(boolean state) {
		busy = state;
	}
	
	public boolean isBusy() {
		return busy;
	}
	
	public void setInitState(boolean state) {
		initState = state;
	}
	
	public boolean isInitState() {
		return initState;
	}
	
	/**
	 * The live row list, not a copy.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList getDatas() {
		return datasArrayList;
	}
	
	public void add(HashMap<String, Object> map) {
		datasArrayList.add(map);
	}
	
	/**
	 * null adds nothing (ContactListActivity adds its phone contacts, null when shown from cache)
	 */
	public void addAll(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {
			datasArrayList.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 新数据插入到列表顶部
	 */
	public void insertTop(ArrayList<HashMap<String, Object>> list) {
		datasArrayList.addAll(0, list);
	}
	
	public void clear() {
		datasArrayList.clear();
	}
	
	public void remove(int position) {
		datasArrayList.remove(position);
	}
	
	@Override
	public int getCount() {
		return datasArrayList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return datasArrayList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
