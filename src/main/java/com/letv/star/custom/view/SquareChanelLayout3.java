/*
 * Shows one feed card with a picture, a title and a length text, and passes taps on its header,
 * share, star and chat views to the item listener as the codes 6, 7, 8 and 9. initLayout names the
 * layout resource, and initView then finds the children in the inherited view, so every setter
 * needs initView to have run first. The picture has two paths: setDefaultImageViewPic shows a
 * bitmap from the cache at once, and setImageViewPic queues a task on the shared task manager to
 * load it.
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

public class SquareChanelLayout3 extends BaseFeedLayout {

	private ImageView pic;
	private TextView forwardName;
	private TextView forwardLength;
	private ImageView share;
	private ImageView chat;
	private ImageView star;
	private RelativeLayout v_forward_top;
	private RelativeLayout v_pic_layout;

	public SquareChanelLayout3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareChanelLayout3(Context context) {
		super(context);
	}

	@Override
	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.chanel_layout3);
	}

	@Override
	public void initView() {
		v_pic_layout = (RelativeLayout) view.findViewById(R.id.v_pic_layout);
		pic = (ImageView) view.findViewById(R.id.v_forword_pic);
		pic.setOnClickListener(this);
		forwardName = (TextView) view.findViewById(R.id.title);
		forwardLength = (TextView) view.findViewById(R.id.length);

		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		chat = (ImageView) view.findViewById(R.id.chat);
		chat.setOnClickListener(this);
		star = (ImageView) view.findViewById(R.id.star);
		star.setOnClickListener(this);

		v_forward_top = (RelativeLayout) view.findViewById(R.id.v_forward_top);
		v_forward_top.setOnClickListener(this);
	}

	/**
	 * 设置图片资源
	 * 
	 * @param url
	 */
	public void setImageViewPic(String url) {
		// The URL is stored as the view's tag before the task is queued, because the task is
		// handed only the ImageView.
		pic.setTag(url);
		AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), pic);
	}

	/**
	 * 设置图片默认缓存图片
	 * 
	 * @param url
	 */
	public void setDefaultImageViewPic(String url) {
		// A URL that is not in the cache gives null, and the picture is then left as it was.
		Bitmap bp = BmpCache.getInstance().getCacheBitmap(url);
		if (bp != null) {
			pic.setImageBitmap(bp);
		}
	}

	public void setName(String name) {
		// A null or empty name leaves the title's earlier text in place.
		if (!TextUtils.isEmpty(name)) {
			forwardName.setText(name);
		}
	}

	public void setLength(String time) {
		if (!TextUtils.isEmpty(time)) {
			forwardLength.setText(time);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and the switch below adds the listener callback.
		// The pic view has no case here.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// The listener gets the tapped view and a fixed code. Here that is header 6, share 7, star
		// 8 and chat 9.
		case R.id.v_forward_top:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v_forward_top, 6);
			}
			break;
		case R.id.share:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(share, 7);
			}
			break;
		case R.id.star:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(star, 8);
			}
			break;
		case R.id.chat:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(chat, 9);
			}
			break;
		}
	}
}
