package com.letv.star.activities.pmessage.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.util.DateUtil;

import java.util.HashMap;

/**
 * Draws one contact row: avatar, nickname, time, last message or media label, and an unread badge.
 */
public class PMContactsListaAdapter extends BaseListAdapter {

	public PMContactsListaAdapter(Context activity) {
		super(activity);
	}

	/**
	 * A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
	 * inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pmcontacts_item, null);
			holder = new ViewHolder();

			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.icon_imageview);

			holder.nickTextView = (TextView) convertView
					.findViewById(R.id.above_left_textview);

			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.above_right_textview);

			holder.uploadInfoImageView = (ImageView) convertView
					.findViewById(R.id.upload_label_imageview);

			holder.messageTextView = (TextView) convertView
					.findViewById(R.id.message_textview);

			holder.mediaInfoLayout = (LinearLayout) convertView
					.findViewById(R.id.media_info_layout);

			holder.unreadCountTextView = (TextView) convertView
					.findViewById(R.id.unread_count_textview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initData(position, holder);

		return convertView;
	}

	private void initData(int position, ViewHolder holder) {
		HashMap<String, Object> itemMap = datasArrayList.get(position);

		String picUrl = (String) itemMap.get("pic");
		String time = (String) itemMap.get("time");
		String dis = (String) itemMap.get("dis");

		// Placeholder text. A text type replaces it with desc and a media type hides it. With no
		// type it stays.
		holder.messageTextView.setText("  |  " + DateUtil.getTimeStr(time));

		holder.iconImageView.setTag(picUrl);

		// The URL is stored on the view as its tag. While the list is busy only the default avatar
		// is shown and no load is queued.
		if (picUrl != null && !"".equals(picUrl)) {
			if (isBusy()) {
				holder.iconImageView
						.setImageResource(R.drawable.icon_person_default);
			} else {
				AsynTaskManager.getInstance().execute(new LoadCacheImageTask(),
						holder.iconImageView);
			}
		} else {
			holder.iconImageView.setImageResource(R.drawable.icon_person_default);
		}

		// 昵称
		String name = (String) itemMap.get("nick");
		if (name != null && !"".equals(name)) {
			holder.nickTextView.setText(name);
		} else {
			holder.nickTextView.setText("");
		}

		// 时间
		holder.timeTextView.setText(DateUtil.getTimeStr(time));

		// 未读取个数
		String unreadCountStr = (String) itemMap.get("unread");
		// Counts above 9 show "9+", for example "12" becomes "9+". INVISIBLE keeps the badge's
		// space in the layout.
		if (unreadCountStr != null && !unreadCountStr.equals("0")) {
			if (Integer.valueOf(unreadCountStr) > 9) {
				unreadCountStr = "9+";
			}
			holder.unreadCountTextView.setText(unreadCountStr);
			holder.unreadCountTextView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadCountTextView.setText("");
			holder.unreadCountTextView.setVisibility(View.INVISIBLE);
		}
		// type
		String type = (String) itemMap.get("type");
		if (type != null) {

			if ("text".equals(type)) { // 纯文字
				// 隐藏
				holder.mediaInfoLayout.setVisibility(View.GONE);
				holder.messageTextView.setVisibility(View.VISIBLE);

				// 重新设置文字
				String message = (String) itemMap.get("desc");
				if (!TextUtils.isEmpty(message)) {
					holder.messageTextView.setText(message);
				} else {
					holder.messageTextView.setText("");
				}
			} else { // 媒体
				// 显示
				String sucType = (String) itemMap.get("pubsuctype");
				holder.mediaInfoLayout.setVisibility(View.VISIBLE);
				holder.messageTextView.setVisibility(View.GONE);
				// Hidden first because a recycled row may still show it. Only pubsuctype "0" or
				// "2" shows it again.
				holder.uploadInfoImageView.setVisibility(View.GONE);
				if (sucType != null
						&& (sucType.equals("0") || sucType.equals("2"))) {
					holder.uploadInfoImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public class ViewHolder {
		public String uerId;

		/*
		 * Item的图标
		 */
		public ImageView iconImageView;

		/*
		 * Item的昵称
		 */
		public TextView nickTextView;

		/*
		 * Item的时间
		 */
		public TextView timeTextView;

		/*
		 * Item的上传标示图标
		 */
		public ImageView uploadInfoImageView;

		/*
		 * Item的消息文本
		 */
		public TextView messageTextView;

		/*
		 * Item的媒体信息View
		 */
		protected LinearLayout mediaInfoLayout;

		/*
		 * Item的未读消息条数
		 */
		public TextView unreadCountTextView;
	}
}
