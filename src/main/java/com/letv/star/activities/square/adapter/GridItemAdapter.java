/*
 * Feeds a grid of titled images from a list of string maps, reading "img" for the picture link and
 * "name" for the caption. changeState sets a busy flag that getView checks to choose between a
 * placeholder and a cached image load started through AsynTaskManager.
 */
package com.letv.star.activities.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GridItemAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	/**
	 * The list passed to the constructor is kept by reference, so getCount and getView see later
	 * changes made to it.
	 */
	private ArrayList<HashMap<String, String>> datasArrayList = null;
	private boolean busy = false;
	
	public GridItemAdapter(Context context, ArrayList<HashMap<String, String>> datasArrayList){
		this.inflater = LayoutInflater.from(context);
		this.datasArrayList = datasArrayList;
		
	}
	
	@Override
	public int getCount() {
		return this.datasArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return datasArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void changeState(boolean state) {
		busy = state;
	}
	public boolean isBusy() {
		return busy;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		if(convertView == null){
			holder = new GridItemHolder();
			convertView = inflater.inflate(R.layout.grid_item, null);
			holder.imgStarHead = (ImageView) convertView.findViewById(R.id.imgStarHead);
			holder.txtStarTitle = (TextView)convertView.findViewById(R.id.txtStarTitle);
			
			convertView.setTag(holder);
		}else{
			holder = (GridItemHolder)convertView.getTag();
		}
		String imglink = datasArrayList.get(position).get("img");
		String starTitle = datasArrayList.get(position).get("name");
		
		// A missing or empty link shows the placeholder and clears the tag.
		if(imglink== null || "".equals(imglink)){
			holder.imgStarHead.setTag(null);
			holder.imgStarHead.setImageResource(R.drawable.default_load_h);
		}else{
			// The link is tagged before the busy check. A cell drawn while busy still carries its
			// current link, and the load task receives a view whose tag is the link.
			holder.imgStarHead.setTag(imglink);
			if (isBusy()) {
				holder.imgStarHead.setImageResource(R.drawable.default_load_h);
			}else{
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(),holder.imgStarHead);
			}
		}
		holder.txtStarTitle.setText(starTitle);
		
		return convertView;
	}
	/**
	 * Holds the two child views found once per inflated cell, kept as the cell's tag for reuse.
	 */
	class GridItemHolder{
		ImageView imgStarHead = null;
		TextView txtStarTitle = null;
	}
}
