/*
 * Binds each comment map from the inherited data list into a text comment row, reusing recycled
 * rows through a holder kept as the row's tag. getView gets the holder, initData fills avatar,
 * time, delete button and the "nick : content" text, then getView sets the divider lines and white
 * background. Remote avatars load only while the list is not busy.
 */
package com.letv.star.activities.timeline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.DateUtil;

import java.util.HashMap;

public class CommItemAdapter extends BaseListAdapter {
	public CommItemAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {
		MessageItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_comm_item, null);
			holder = new MessageItemHolder();
			holder.disc = (TextView) convertView.findViewById(R.id.comm_content);
			holder.ctime = (TextView) convertView.findViewById(R.id.comm_ctime);
			holder.userPic = (RoundCornerImageView) convertView.findViewById(R.id.v_user_pic);
			holder.deletebt=(ImageView)convertView.findViewById(R.id.deleteBt);
			holder.belowview=convertView.findViewById(R.id.comm_line_below);
			holder.aboveview=convertView.findViewById(R.id.comm_line_above);
			convertView.setTag(holder);
		} else {
			holder = (MessageItemHolder) convertView.getTag();
		}
		initData(position, holder);
		
		// Both branches set visibility because a recycled row keeps its old state; in a three-row
		// list the above line shows only on row 0 and the below line on rows 0 and 1, so no
		// divider trails the last row.
		if(position==getCount()-1){
			holder.belowview.setVisibility(View.GONE);
		}else{
			holder.belowview.setVisibility(View.VISIBLE);
		}
		if(position==0){
			holder.aboveview.setVisibility(View.VISIBLE);
		}else{
			holder.aboveview.setVisibility(View.GONE);
		}
		convertView.setBackgroundResource(R.color.commwhite);
		return convertView;
	}
	
	private void initData(int position,MessageItemHolder holder){
		HashMap<String, Object> comms = datasArrayList
				.get(position);
		// Each value is cast to String, so a non-string value throws ClassCastException; a missing
		// nick or content shows as "null" in the text.
		String content=(String) comms.get("cont");
		String pkid=(String) comms.get("pkid");
		String nick=(String) comms.get("ounick");
		String ouid=(String) comms.get("ouid");
		String img = (String) comms.get("oupic");
		String tlid=(String) comms.get("tlid");
		String time=(String) comms.get("time");
		CommentUtil.registerMyPersionalPageListener(context, holder.userPic, ouid);
		// The button carries the row's whole map and is hidden again on every bind.
		holder.deletebt.setTag(comms);
		holder.deletebt.setVisibility(View.INVISIBLE);
		holder.ctime.setText(DateUtil.getTimeStr(time));
		if (!TextUtils.isEmpty(img)) {
			if (isBusy()) {
				holder.userPic
						.setImageResource(R.drawable.icon_person_default);
			} else {
				// The loader is given only the view, so the URL is set as the view's tag first.
				holder.userPic.setTag(img);
				AsyncImageLoader loader=new AsyncImageLoader();
				loader.loadDrawable(holder.userPic);
			}
		} else {
			holder.userPic
					.setImageResource(R.drawable.icon_person_default);
		}
		holder.disc.setText(nick+" : "+ content);
	}

	public class MessageItemHolder {
		TextView disc;
		TextView ctime;
		public RoundCornerImageView userPic;
		public ImageView deletebt;
		View belowview;
		View aboveview;
	}
}
