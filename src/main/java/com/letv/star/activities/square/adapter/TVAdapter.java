/*
 * Fills list rows from string maps with an image loaded from "img", a title from "name", a
 * reformatted "rdate" and the "tvname" text. getView reuses rows through ViewHolder. initData
 * starts or skips the image load using the base adapter's busy and init-state checks, then
 * displayContent sets the text and hides empty lines.
 */
package com.letv.star.activities.square.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;

import java.util.HashMap;

public class TVAdapter extends BaseListAdapter {

	private String yearAll=null;

	public TVAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tv_list_item, null);

			holder = new ViewHolder();
			holder.imgListHead = (ImageView) convertView.findViewById(R.id.icon_imageview);
			
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtSpecial = (TextView) convertView.findViewById(R.id.txtSpecial);
			holder.txtActor = (TextView) convertView.findViewById(R.id.txtActor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position, holder);
		return convertView;
	}

	protected void initData(int position, ViewHolder holder) {
		HashMap<String, Object> itemMap = datasArrayList.get(position);
		String imgUrl = (String) itemMap.get("img");
		if (!TextUtils.isEmpty(imgUrl)) {
			holder.imgListHead.setTag(imgUrl);
			// Busy rows get the default_load placeholder. If the adapter is neither busy nor in
			// the init state, nothing is drawn, so a reused view keeps its old image.
			if (isBusy()) {
				holder.imgListHead.setImageResource(R.drawable.default_load);
			} else if (isInitState()){
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead);
			}
		} else {
			// An empty link draws the placeholder without touching the view's tag.
			holder.imgListHead.setVisibility(View.VISIBLE);
			holder.imgListHead.setImageResource(R.drawable.default_load);
		}
		displayContent(itemMap, holder);
	}

	public void displayContent(HashMap<String, Object> info, ViewHolder holder) {
		String name = (String) info.get("name");
		// An empty name leaves a reused row's earlier title in place.
		if (!TextUtils.isEmpty(name)) {
			holder.txtTitle.setText(name);
		} 
		
		String years = (String) info.get("rdate");

		// insert a colon after the first two characters, e.g. "2030" -> "20:30"
		if (!TextUtils.isEmpty(years) && years.length() >2) {
			// Only strings longer than two characters are changed, so "12" stays "12". An empty or
			// null rdate skips this step and hides txtSpecial below.
			years = years.substring(0, 2) +":" +years.substring(2, years.length());
		}
		String tvname=(String)info.get("tvname");
		
		if (!TextUtils.isEmpty(years)) {
			holder.txtSpecial.setVisibility(View.VISIBLE);
			holder.txtSpecial.setText(years);
			
		}else{
			holder.txtSpecial.setVisibility(View.GONE);
		}
		
		// tvname goes into txtActor, which is hidden when tvname is empty.
		if (!TextUtils.isEmpty(tvname)) {
			holder.txtActor.setVisibility(View.VISIBLE);
			holder.txtActor.setText(tvname);
		}else{
			holder.txtActor.setVisibility(View.GONE);
		}
		
	}

	public class ViewHolder {
		public ImageView imgListHead=null;
	
		public TextView txtTitle=null;
		public TextView txtSpecial=null;
		public TextView txtActor=null;
	}

}
