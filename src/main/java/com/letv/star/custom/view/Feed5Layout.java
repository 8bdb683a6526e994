/*
 * Feed row for a forwarded video. It shows a forwarded picture, a title line and a time line, with
 * star, header and launch buttons on top of the base fields. The picture loads in the background
 * through LoadCacheImageTask or comes straight from the bitmap cache. After the base switch,
 * clicks report 6 for the header and 5 for the star. The launch button starts the other app
 * directly and reports nothing to the listener.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.util.ToolUtil;

public class Feed5Layout extends BaseFeedLayout {
	
	public Feed5Layout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Feed5Layout(Context context) {
		super(context);
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.feed5_layout);
	}

	public void initView() {
		super.initView();
		v_pic_layout = (RelativeLayout) view.findViewById(R.id.v_pic_layout);
		start = (ImageView) view.findViewById(R.id.v_star);
		start.setOnClickListener(this);
		pic = (ImageView) view.findViewById(R.id.v_forword_pic);
		pic.setOnClickListener(this);
		// The time is shown in the v_forward_length view.
		forwardTime = (TextView) view.findViewById(R.id.v_forward_length);
		desc = (TextView) view.findViewById(R.id.v_forward_desc);

		v_forward_top = (RelativeLayout) view.findViewById(R.id.v_forward_top);
		v_forward_top.setOnClickListener(this);
		
		letvBt = (ImageView) view.findViewById(R.id.letv_bt);
		letvBt.setOnClickListener(this);
	}

	private RelativeLayout v_pic_layout, v_forward_top;

	private ImageView start, letvBt;
	
	private TextView desc;

	private ImageView pic;

	private TextView forwardTime;
	
	/**
	 * Writes into the forwarded description view, which this class keeps in its own desc field.
	 * The base setDesc still writes to the base description.
	 */
	public void setTitle(String content) {
		if (TextUtils.isEmpty(content)) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setVisibility(View.VISIBLE);
			desc.setText(content);
		}
	}
	
	/**
	 * Stores the url as the picture's tag, then queues the picture on the shared task manager. No
	 * bitmap is set here.
	 */
	public void setImageViewPic(String url) {
		pic.setTag(url);
		AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), pic);
	}

	/**
	 * Only a cache hit changes the picture; a miss leaves it as it was and starts no load.
	 */
	public void setDefaultImageViewPic(String url) {
		Bitmap bit = BmpCache.getInstance().getCacheBitmap(url);
		if (bit != null) {
			pic.setImageBitmap(bit);
		}
	}

	public void setTime(String time) {
		if (TextUtils.isEmpty(time)) {
			forwardTime.setVisibility(View.GONE);
		} else {
			forwardTime.setVisibility(View.VISIBLE);
			forwardTime.setText(time);
		}
	}

	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
		case R.id.v_forward_top:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v_forward_top, 6);
			}
			break;
		case R.id.v_star:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(start, 5);
			}
			break;
		case R.id.letv_bt:
			// opens the client app, or its download page if not installed
			ToolUtil.startAppByPackageName(context, "com.letv.android.client", "http://downloads.example/download.php");
			break;
		default:
			break;
		}
	}
}
