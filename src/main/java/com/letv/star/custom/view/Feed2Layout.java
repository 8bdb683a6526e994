/*
 * Feed row with one picture below the base fields; a click on the picture reports type 7. The
 * picture comes from the bitmap cache when it is there. Otherwise a placeholder chosen by imgSize
 * is shown while a timeline image task loads it.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.letv.star.R;
import com.letv.star.cache.LoadTimeLineCacheImageTask;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.AsynTaskManager;

public class Feed2Layout extends BaseFeedLayout {
	/**
	 * This is a separate copy of the context that is set only after the superclass constructor
	 * returns, so it is null while initView runs.
	 */
	private Context context;

	public Feed2Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Feed2Layout(Context context) {
		super(context);
		this.context = context;
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.feed2_layout);
	}

	public MyImageView pic;
	
	public void initView() {
		super.initView();
		pic = (MyImageView) view.findViewById(R.id.v_pic);
		pic.setOnClickListener(this);
	}

	/**
	 * Synchronized on this row. On a miss, the url becomes the view's tag before the view is
	 * queued to LoadTimeLineCacheImageTask, which gets this class's own context.
	 */
	public synchronized void setImageViewPic(String url, String imgSize) {
		Bitmap bmp = BmpCache.getInstance().getCacheBitmap(url);
		if (bmp != null) {

			pic.setImageBitmap(bmp);
		} else {
			pic.setDefaultBitmap(imgSize);
			pic.setTag(url);
			AsynTaskManager.getInstance().execute(new LoadTimeLineCacheImageTask(context),pic);
		}
	}

	/**
	 * The arguments are in the order imgSize, url, the reverse of setImageViewPic. Unlike that
	 * method, this one never starts a load.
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
