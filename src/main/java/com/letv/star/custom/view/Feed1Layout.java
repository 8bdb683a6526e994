/*
 * Feed row for a video item. On top of the base fields it shows a poster image, title, year,
 * length, zone, director and actor, a star button, a clickable header and a button that launches
 * another app. The layout comes from the initLayout override, and the extra views are bound in
 * initView after the base binding. The poster is either queued for background loading or filled
 * straight from the bitmap cache. Clicks go through the base switch first, and this class then
 * adds codes 5 and 6.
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

public class Feed1Layout extends BaseFeedLayout {
	private TextView director, actor;
	public Feed1Layout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Feed1Layout(Context context) {
		super(context);
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.feed1_layout);
	}

	/**
	 * This field has no initializer, and initView assigns it while the superclass constructor
	 * runs. An explicit initializer such as = null would run after that and wipe the value. The
	 * same holds for every view field in this class.
	 */
	private TextView zone;

	public void initView() {
		super.initView();
		v_pic_layout = (RelativeLayout) view.findViewById(R.id.v_pic_layout);
		start = (ImageView) view.findViewById(R.id.v_star);
		start.setOnClickListener(this);
		pic = (ImageView) view.findViewById(R.id.v_forword_pic);
		pic.setOnClickListener(this);
		forwardName = (TextView) view.findViewById(R.id.title);
		forwardTime = (TextView) view.findViewById(R.id.year);
		forwardLength = (TextView) view.findViewById(R.id.length);
		zone = (TextView) view.findViewById(R.id.zone);
		director = (TextView) view.findViewById(R.id.director);
		actor = (TextView) view.findViewById(R.id.actor);

		v_forward_top = (RelativeLayout) view.findViewById(R.id.v_forward_top);
		v_forward_top.setOnClickListener(this);

		letvBt = (ImageView) view.findViewById(R.id.letv_bt);
		letvBt.setOnClickListener(this);
	}

	private RelativeLayout v_pic_layout, v_forward_top;

	private ImageView start;

	private ImageView pic, letvBt;

	private TextView forwardName, forwardTime, forwardLength;

	/**
	 * The url is stored as the view's tag, and the view is then handed to a LoadCacheImageTask on
	 * the shared task manager. This method sets no bitmap itself.
	 */
	public void setImageViewPic(String url) {
		pic.setTag(url);
		AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), pic);
	}

	/**
	 * Only a cache hit changes the image. On a miss the view keeps what it showed before, and no
	 * load is started.
	 */
	public void setDefaultImageViewPic(String url) {
		Bitmap bit = BmpCache.getInstance().getCacheBitmap(url);
		if (bit != null) {
			pic.setImageBitmap(bit);
		}
	}

	/**
	 * Each text setter here hides its view with GONE for null or empty input, so callers can pass
	 * missing fields without checking them.
	 */
	public void setName(String name) {
		if (TextUtils.isEmpty(name)) {
			forwardName.setVisibility(View.GONE);
		} else {
			forwardName.setVisibility(View.VISIBLE);
			forwardName.setText(name);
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

	public void setLength(String time) {
		if (TextUtils.isEmpty(time)) {
			forwardLength.setVisibility(View.GONE);
		} else {
			forwardLength.setVisibility(View.VISIBLE);
			forwardLength.setText(time);
		}
	}

	public void setZone(String content) {
		if (TextUtils.isEmpty(content)) {
			zone.setVisibility(View.GONE);
		} else {
			zone.setVisibility(View.VISIBLE);
			zone.setText(content);
		}
	}

	public void setDirector(String content) {
		if (TextUtils.isEmpty(content)) {
			director.setVisibility(View.GONE);
		} else {
			director.setVisibility(View.VISIBLE);
			director.setText(content);
		}
	}

	public void setActor(String content) {
		if (TextUtils.isEmpty(content)) {
			actor.setVisibility(View.GONE);
		} else {
			actor.setVisibility(View.VISIBLE);
			actor.setText(content);
		}
	}

	public void onClick(View v) {
		// The base switch runs first for the shared ids. The ids below are not among them, so each
		// click gets at most one callback.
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
		// This case uses the context kept by BaseFeedLayout.init and does not go through the
		// listener.
		case R.id.letv_bt:
			// opens the client app, or its download page if not installed
			ToolUtil.startAppByPackageName(context, "com.letv.android.client", "http://downloads.example/download.php");
			break;
		default:
			break;
		}
	}
}
