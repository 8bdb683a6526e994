/*
 * Shows a film card with a picture, a title, a year, a length, a director, actors, a score text
 * and a star bar. It passes taps on the header, star and share views to the item listener as the
 * codes 6, 5 and 8. initView must run before any setter, because each setter uses a field that
 * initView assigns from the inherited view. Each text setter skips null or empty input, so the
 * text shown before stays. The picture loads through the cache, just as in the other square
 * channel layouts.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.AsynTaskManager;

public class SquareChanelLayout4 extends BaseFeedLayout {

	private ImageView pic;
	private TextView forwardName;
	private TextView forwardLength;
	private TextView forwardTime;
	private TextView zone;
	private TextView director;
	private TextView actor;
	private TextView rating;
	private RatingBar ratingbar;
	private ImageView share;
	private ImageView start;
	private RelativeLayout v_forward_top;
	private RelativeLayout v_pic_layout;

	public SquareChanelLayout4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareChanelLayout4(Context context) {
		super(context);
	}

	@Override
	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.chanel_layout4);
	}

	@Override
	public void initView() {
		v_pic_layout = (RelativeLayout) view.findViewById(R.id.v_pic_layout);
		// The star view is found by v_star, not star, and onClick matches that same id.
		start = (ImageView) view.findViewById(R.id.v_star);
		start.setOnClickListener(this);

		pic = (ImageView) view.findViewById(R.id.v_forword_pic);
		pic.setOnClickListener(this);

		forwardName = (TextView) view.findViewById(R.id.title);
		forwardTime = (TextView) view.findViewById(R.id.year);
		forwardLength = (TextView) view.findViewById(R.id.length);
		zone = (TextView) view.findViewById(R.id.zone);
		// The zone row is hidden here, so text set by setZone stays invisible unless something
		// else shows the view again.
		zone.setVisibility(View.GONE);
		director = (TextView) view.findViewById(R.id.director);
		actor = (TextView) view.findViewById(R.id.actor);
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		v_forward_top = (RelativeLayout) view.findViewById(R.id.v_forward_top);
		v_forward_top.setOnClickListener(this);
		ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
		rating = (TextView) view.findViewById(R.id.rating);
	}

	/**
	 * 年限
	 * 
	 * @param content
	 */
	public void setYear(String content) {
		if (!TextUtils.isEmpty(content)) {
			forwardTime.setText(content);
		}
	}

	/**
	 * 设置图片资源
	 * 
	 * @param url
	 */
	public void setImageViewPic(String url) {
		// The task is handed only the ImageView, so the URL is attached as its tag first.
		pic.setTag(url);
		AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), pic);
	}

	/**
	 * 设置图片默认缓存图片
	 * 
	 * @param url
	 */
	public void setDefaultImageViewPic(String url) {
		// A cache miss returns null, and the current picture is then kept.
		Bitmap bp = BmpCache.getInstance().getCacheBitmap(url);
		if (bp != null) {
			pic.setImageBitmap(bp);
		}
	}

	public void setName(String name) {
		if (!TextUtils.isEmpty(name)) {
			forwardName.setText(name);
		}
	}

	public void setLength(String time) {
		if (!TextUtils.isEmpty(time)) {
			forwardLength.setText(time);
		}
	}

	/**
	 * 地域信息
	 * 
	 * @param content
	 */
	public void setZone(String content) {
		if (!TextUtils.isEmpty(content)) {
			zone.setText(content);
		}
	}

	/**
	 * 导演信息
	 * 
	 * @param content
	 */
	public void setDirector(String content) {
		if (!TextUtils.isEmpty(content)) {
			director.setText(content);
		}
	}

	/**
	 * 演员信息
	 * 
	 * @param content
	 */
	public void setActor(String content) {
		if (!TextUtils.isEmpty(content)) {
			actor.setText(content);
		}
	}

	/**
	 * 影片评分
	 * 
	 * @param content
	 */
	public void setAverageRating(String content) {
		// The score is shown as the text it was given, while setRating turns the same kind of
		// value into stars.
		if (!TextUtils.isEmpty(content)) {
			rating.setText(content);
		}
	}

	public void setRating(String content) {
		if (!TextUtils.isEmpty(content)) {
			// Float.parseFloat throws NumberFormatException for text that is not a number, and
			// nothing here catches it.
			float rating = Float.parseFloat(content);
			// The score is halved for the bar, so "8.6" shows as 4.3 stars.
			ratingbar.setRating(rating / 2);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.v_forward_top:
			if (mOnItemClickListener != null) {
				// The codes differ from SquareChanelLayout3: here star is 5 and share is 8, and
				// share is 7 there.
				mOnItemClickListener.onItemClick(v_forward_top, 6);
			}
			break;
		case R.id.v_star:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(start, 5);
			}
			break;
		case R.id.share:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(share, 8);
			}
			break;
		}
	}
}
