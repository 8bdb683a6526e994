/*
 * Binds comment records, each a map of strings, into rounded list rows that show an avatar, a
 * formatted time and a "nick : content" line. getView inflates or reuses a row through
 * MessageItemHolder, fills it in initData, then picks a background from the row's place in the
 * list. The data list, inflater, context and busy check all come from BaseListAdapter.
 */
package com.letv.star.activities.square.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.DateUtil;

import java.util.HashMap;

public class ChanelCommItemAdapter extends BaseListAdapter {

	
	
	public ChanelCommItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageItemHolder messageItemHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chanel_comm_item, null);
			messageItemHolder = new MessageItemHolder();
			messageItemHolder.disc = (TextView) convertView.findViewById(R.id.comm_content);
			messageItemHolder.ctime = (TextView) convertView.findViewById(R.id.comm_ctime);
			messageItemHolder.userPic = (RoundCornerImageView) convertView.findViewById(R.id.v_user_pic);
			messageItemHolder.view = convertView.findViewById(R.id.line);
			convertView.setTag(messageItemHolder);
		} else {
			messageItemHolder = (MessageItemHolder) convertView.getTag();
		}
		initData(position, messageItemHolder);
		// The separator is reset first because a reused row may have been the last row, where it
		// is made invisible.
		messageItemHolder.view.setVisibility(View.VISIBLE);
		// A single row gets the standalone shape even though it is both first and last; with three
		// rows, positions 0, 1 and 2 get the above, mid and below shapes.
		if (getCount() == 1) {
			convertView.setBackgroundResource(R.drawable.shape_bg);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.above_shape_bg);
		} else if (position == getCount() - 1) {
			messageItemHolder.view.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.below_shape_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.mid_shape_bg);
		}
		return convertView;

	}

	private void initData(int position, MessageItemHolder holder) {
		HashMap<String, Object> comms = datasArrayList.get(position);

		final String content = (String) comms.get("content");
		final String pkid = (String) comms.get("pkid");
		final String nick = (String) comms.get("ounick");
		final String ouid = (String) comms.get("ouid");
		final String img = (String) comms.get("oupic");
		final String tlid = (String) comms.get("tlid");
		final String time = (String) comms.get("time");
		// The avatar click listener is bound to ouid on every bind, so a reused row follows its
		// new record.
		CommentUtil.registerMyPersionalPageListener(context, holder.userPic, ouid);
		holder.ctime.setText(DateUtil.getTimeStr(time));
		if (!TextUtils.isEmpty(img)) {
			// While busy, only the default avatar is drawn and no loader is created. Otherwise the
			// link goes into the tag before the loader is handed the view.
			if (isBusy()) {
				holder.userPic.setImageResource(R.drawable.icon_person_default);
			} else {
				holder.userPic.setTag(img);
				AsyncImageLoader loader = new AsyncImageLoader();
				loader.loadDrawable(holder.userPic);
			}
		} else {
			holder.userPic.setTag(null);
			holder.userPic.setImageResource(R.drawable.icon_person_default);
		}
		holder.disc.setText(nick + " : " + content);

	}

	/**
	 * Holds the child views that are looked up once when a row is inflated and stored as the row's
	 * tag.
	 */
	public class MessageItemHolder {
		public RoundCornerImageView userPic;
		TextView disc, ctime;
		View view;
	}
}
