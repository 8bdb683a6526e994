/*
 * Fills video list rows from maps of strings with an image, a title and up to three detail lines.
 * Their labels and visibility depend on the "isalbum" flag and the "cid" value. getView inflates
 * or reuses a row through ViewHolder. initData picks one of two image views and starts or skips a
 * load, then displayContent writes the text. The busy and init-state checks and the data list come
 * from BaseListAdapter.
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
import com.letv.star.util.ToolUtil;

import java.util.HashMap;

public class SquareContentAdapter extends BaseListAdapter {

	private String yearAll=null;

	public SquareContentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.square_video_list_item, null);

			holder = new ViewHolder();
			holder.imgListHead = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.imgListHead_h = (ImageView) convertView.findViewById(R.id.icon_imageview_other);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtSpecial = (TextView) convertView.findViewById(R.id.txtSpecial);
			holder.txtDirector = (TextView) convertView.findViewById(R.id.txtDirector);
			holder.txtActor = (TextView) convertView.findViewById(R.id.txtActor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(position, holder);
		return convertView;
	}

	protected void initData(int position, ViewHolder holder){
		HashMap<String, Object> itemMap = datasArrayList.get(position);
		String cid = (String) itemMap.get("cid");
		String isablum = (String) itemMap.get("isalbum");
		String imgUrl = (String) itemMap.get("img");
		if (!TextUtils.isEmpty(imgUrl)){
			// An isalbum of "0" uses imgListHead_h with the default_load placeholder. Any other
			// value uses imgListHead with default_load_h, and the view not used is hidden so only
			// one image shows.
			if(isablum.equals("0")){
				holder.imgListHead_h.setTag(imgUrl);
				
				holder.imgListHead_h.setVisibility(View.VISIBLE);
				holder.imgListHead.setVisibility(View.GONE);
				
				// If the adapter is neither busy nor in the init state, no image call is made, so
				// a reused view keeps the drawable it already had.
				if (isBusy()) {
					holder.imgListHead_h.setImageResource(R.drawable.default_load);
				}else if (isInitState()){
					AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead_h);
				}
				
			}else{
				holder.imgListHead.setTag(imgUrl);
				
				
				holder.imgListHead_h.setVisibility(View.GONE);
				holder.imgListHead.setVisibility(View.VISIBLE);
				if (isBusy()) {
					holder.imgListHead.setImageResource(R.drawable.default_load_h);
				}else if (isInitState()){
					AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), holder.imgListHead);
				}
			}
		}else{
			// Without a link, the tag is cleared and the placeholder is shown in the same view the
			// flag would choose.
			if(isablum.equals("0")){
				holder.imgListHead.setVisibility(View.GONE);
				holder.imgListHead_h.setVisibility(View.VISIBLE);
				holder.imgListHead_h.setTag(null);
				holder.imgListHead_h.setImageResource(R.drawable.default_load);
			}else{
				holder.imgListHead_h.setVisibility(View.GONE);
				holder.imgListHead.setVisibility(View.VISIBLE);
				holder.imgListHead.setTag(null);
				holder.imgListHead.setImageResource(R.drawable.default_load_h);
			}
		}
		
		displayContent(itemMap,holder);
	}
	
	public void displayContent(HashMap<String, Object> info, ViewHolder holder) {
		String title =(String)info.get("name");
		// An empty name leaves the title unchanged, so a reused row keeps its previous title.
		if (!TextUtils.isEmpty(title)) {
			holder.txtTitle.setText(title);
		} 
		String cid =(String)info.get("cid");
		String isablum = (String)info.get("isalbum");
		// With an empty cid, none of the three detail views is touched, and they keep their
		// earlier text and visibility.
		if (!TextUtils.isEmpty(cid)) {
			String years = (String) info.get("rdate");
			// Only the text before the first dash is kept: "2011-05-03" becomes "2011".
			if (years != null && years.contains("-"))
				years = years.substring(0, years.indexOf("-"));

			String director =(String)info.get("director");
			String actor=(String)info.get("actor");
			String duration=(String)info.get("duration");
			
			//给空部分隐藏
			holder.txtDirector.setVisibility(View.VISIBLE);
			holder.txtSpecial.setVisibility(View.VISIBLE);
			holder.txtActor.setVisibility(View.VISIBLE);
			
			// Every detail view was made visible just above, so each branch only hides views. Text
			// is still written into views that end up hidden.
			if(isablum.equals("1")){
				// For cid "11", txtDirector shows actor under the host label, txtActor shows the
				// year, and txtSpecial shows the duration converted by ToolUtil.tansferMinitute.
				if(cid.equals("11")){
					
					if (TextUtils.isEmpty(years)) {
						holder.txtActor.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(duration)){
						holder.txtSpecial.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(actor)){
						holder.txtDirector.setVisibility(View.GONE);
					}
					holder.txtDirector.setText("主持人：" + actor);
					holder.txtActor.setText("年份：" + years);
					holder.txtSpecial.setText("时长：" + ToolUtil.tansferMinitute(duration));
					
				}else if(cid.equals("12")){
					holder.txtDirector.setVisibility(View.GONE);
					if(TextUtils.isEmpty(years)){
						holder.txtActor.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(duration)){
						holder.txtSpecial.setVisibility(View.GONE);
					}
					holder.txtActor.setText("年份：" + years);
					holder.txtSpecial.setText("时长：" + ToolUtil.tansferMinitute(duration));
				}else{
					
					// Album rows with any other cid show director and actor, and put the year in
					// txtSpecial rather than txtActor.
					if(TextUtils.isEmpty(years)){
						holder.txtSpecial.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(director)){
						holder.txtDirector.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(actor)){
						holder.txtActor.setVisibility(View.GONE);
					}
					holder.txtDirector.setText("导演：" + director);
					holder.txtActor.setText("主演：" + actor);
					holder.txtSpecial.setText("年份：" + years);
				}
			}else{
				// For non-album rows, cid "9" shows the raw actor text alone. The cids "4", "2",
				// "1", "11", "12" and "3" show only a duration line in txtActor.
				if(cid.equals("9")){
					holder.txtDirector.setVisibility(View.GONE);
					holder.txtSpecial.setVisibility(View.GONE);
					holder.txtActor.setText(actor);
				}else if(cid.equals("4") || cid.equals("2") || cid.equals("1") || cid.equals("11") || cid.equals("12") || cid.equals("3")){
					holder.txtDirector.setVisibility(View.GONE);
					holder.txtSpecial.setVisibility(View.GONE);
					holder.txtActor.setText("时长：" + ToolUtil.tansferMinitute(duration));
				}else if (cid.equals("0")){
					holder.txtDirector.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(years)) {
						holder.txtSpecial.setVisibility(View.VISIBLE);
						holder.txtSpecial.setText(years);
					}else{
						holder.txtSpecial.setVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(actor)) {
						holder.txtActor.setVisibility(View.VISIBLE);
						holder.txtActor.setText(actor);
					}else{
						holder.txtActor.setVisibility(View.GONE);
					}
				}
			}
			
		}
	}
	
	
	/**
	 * Row views are looked up once at inflation and stored as the row's tag.
	 */
	public class ViewHolder {
		public ImageView imgListHead=null;
		public ImageView imgListHead_h=null;
		public TextView txtTitle=null;
		public TextView txtSpecial=null;
		public TextView txtDirector=null;
		public TextView txtActor=null;
	}

}
