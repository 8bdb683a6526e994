package com.letv.star.activities.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.letv.star.R;

/**
 * 表情评论弹出框里的五个表情（FaceCommWindow 的 grid）。
 * 第 position 格为表情 position+1。
 */
public class FacePicItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private int[] faces = new int[] { R.drawable.face1_selector,
			R.drawable.face2_selector, R.drawable.face3_selector,
			R.drawable.face4_selector, R.drawable.face5_selector };

	public FacePicItemAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return faces.length;
	}

	@Override
	public Object getItem(int position) {
		return faces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face_grid_item, null);
			face = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(face);
		} else {
			face = (ImageView) convertView.getTag();
		}
		face.setImageResource(faces[position]);
		return convertView;
	}
}
