/*
 * Binds each feed map into a feed row whose holder carries every feed layout variant, and hands
 * all display work to the FeedsService passed to the constructor. getView inflates or recovers the
 * holder, then initData passes the row's map and holder to the service. The adapter itself reads
 * no keys from the map.
 */
package com.letv.star.activities.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.service.FeedsService;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.Feed1Layout;
import com.letv.star.custom.view.Feed2Layout;
import com.letv.star.custom.view.Feed3Layout;
import com.letv.star.custom.view.Feed4Layout;
import com.letv.star.custom.view.Feed5Layout;
import com.letv.star.custom.view.Feed6Layout;
import com.letv.star.custom.view.RoundCornerImageView;

import java.util.HashMap;

public class FeedItemAdapter extends BaseListAdapter {

	public FeedsService service;
	/**
	 * Overwritten by every getView call, so it holds the holder of the most recently bound row
	 * rather than a fixed one.
	 */
	public FeedItemHolder holder;
	public FeedItemAdapter(Context context,FeedsService service) {
		super(context);
		this.service=service;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new FeedItemHolder();
			convertView = inflater.inflate(R.layout.feed_list_item, null);
			holder.img = (RoundCornerImageView) convertView
					.findViewById(R.id.v_user_pic);
			holder.ctime = (TextView) convertView.findViewById(R.id.ctime);
			holder.name = (TextView) convertView.findViewById(R.id.v_name);
			holder.comment_face_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_face_layout);
			holder.comment_text_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_text_layout);
			holder.comment_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_layout);
			
			// The numbered fields do not follow layout order: feedlayout2 is the picture layout,
			// feedlayout3 the video layout, feedlayout1 the forwarded-video layout, and feedlayout
			// the text content layout.
			holder.feedlayout2=(Feed2Layout) convertView.findViewById(R.id.pic_layout);
			holder.feedlayout3=(Feed3Layout) convertView.findViewById(R.id.video_layout);
			holder.feedlayout1=(Feed1Layout) convertView.findViewById(R.id.video_forward_layout);
			holder.feedlayout5=(Feed5Layout)convertView.findViewById(R.id.feed5_layout);
			holder.feedlayout4=(Feed4Layout)convertView.findViewById(R.id.feed4_layout);
			holder.feedlayout6=(Feed6Layout)convertView.findViewById(R.id.feed6_layout);
			holder.feedlayout=(BaseFeedLayout)convertView.findViewById(R.id.text_content_layout);

			holder.facemore = (TextView) convertView
					.findViewById(R.id.face_more);

			holder.text_comm_more = (TextView) convertView
					.findViewById(R.id.text_comm_more);
			holder.faceGrid = (GridView) convertView.findViewById(R.id.grid_face);

			convertView.setTag(holder);
		} else {
			holder = (FeedItemHolder) convertView.getTag();
		}
		initData(position, holder);
		return convertView;
	}

	
	private void initData(int position, FeedItemHolder holder) {
		HashMap<String, Object> attentionMap = datasArrayList.get(position);
		// updateImageView runs after displayFeed on the same holder and also receives the adapter
		// itself.
		service.displayFeed(attentionMap, holder, position);
		service.updateImageView(this,attentionMap, holder);
	}

}
