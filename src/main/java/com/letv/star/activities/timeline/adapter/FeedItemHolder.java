/*
 * Holds the views of one feed row as public fields; FeedItemAdapter fills them once per inflated
 * row, stores the holder as the row's tag, and passes it to FeedsService on every bind.
 */
package com.letv.star.activities.timeline.adapter;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.Feed1Layout;
import com.letv.star.custom.view.Feed2Layout;
import com.letv.star.custom.view.Feed3Layout;
import com.letv.star.custom.view.Feed4Layout;
import com.letv.star.custom.view.Feed5Layout;
import com.letv.star.custom.view.Feed6Layout;
import com.letv.star.custom.view.ImageTextView;
import com.letv.star.custom.view.RoundCornerImageView;

public class FeedItemHolder{
	public RoundCornerImageView img;
	public TextView name;
	public GridView faceGrid;
	/**
	 * The adapter fills the six numbered layouts and feedlayout from separate ids in the same row,
	 * so each row owns one of every variant.
	 */
	public Feed2Layout feedlayout2;
	public Feed1Layout feedlayout1;
	public Feed6Layout feedlayout6;
	public Feed3Layout feedlayout3;
	public Feed5Layout feedlayout5;
	public Feed4Layout feedlayout4;
	public BaseFeedLayout feedlayout;
	public LinearLayout comment_text_layout;
	public LinearLayout comment_face_layout;
	public LinearLayout comment_layout;
	public ImageTextView face_pic;
	public TextView ctime;
	public TextView text_comm_more;
	public TextView facemore;
}
