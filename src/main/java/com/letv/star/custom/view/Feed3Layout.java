/*
 * Feed row for a video. It is the single-picture row with the picture marked as video and a star
 * button added. A star click reports type 5 and a picture click type 7, after the base switch has
 * handled the shared ids. Pictures come from the bitmap cache, or else a placeholder sized by
 * imgSize is shown while a timeline load runs in the background.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.letv.star.R;
import com.letv.star.cache.LoadTimeLineCacheImageTask;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.AsynTaskManager;

public class Feed3Layout extends BaseFeedLayout {
	private ImageView start;
	/**
	 * This shadows BaseFeedLayout.context and is set only after super returns, so initView must
	 * not read it.
	 */
	private Context context;

	public Feed3Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Feed3Layout(Context context) {
		super(context);
		this.context = context;
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.feed3_layout);
	}

	public MyImageView pic;

	public void initView() {
		super.initView();
		start = (ImageView) view.findViewById(R.id.v_star);
		start.setOnClickListener(this);
		pic = (MyImageView) view.findViewById(R.id.v_pic);
		pic.setIsVideo(true);
		pic.setOnClickListener(this);
	}

	/**
	 * On a cache hit the bitmap is set at once. On a miss the placeholder, the url tag and the
	 * queued task all happen in this one synchronized call.
	 */
	public synchronized void setImageViewPic(String url, String imgSize) {
		Bitmap bmp = BmpCache.getInstance().getCacheBitmap(url);
		if (bmp != null) {

			pic.setImageBitmap(bmp);
		} else {
			pic.setDefaultBitmap(imgSize);
			pic.setTag(url);
			AsynTaskManager.getInstance().execute(new LoadTimeLineCacheImageTask(context), pic);
		}
	}

	/**
	 * This is setImageViewPic without the background load. The arguments come in the swapped order
	 * imgSize, url.
	 */
	public synchronized void setDefaultImageViewPic(String imgSize, String url) {
		Bitmap bmp = BmpCache.getInstance().getCacheBitmap(url);
		if (bmp != null) {
			pic.setImageBitmap(bmp);
		} else {
			pic.setDefaultBitmap(imgSize);
		}

	}

	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
		case R.id.v_star:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(start, 5);
			}
			break;
		case R.id.v_pic:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(pic, 7);
			}
			break;
		default:
			break;
		}
	}

	public static interface OnItemClickListener {
		void onItemClick(View v, int type);
	}
}
