/*
 * Feed row for a forwarded item. It shows a forwarded picture, a name line and a forwarded
 * description, with star, chat and header controls on top of the base fields. Its picture loads
 * through LoadCacheImageTask or straight from the bitmap cache. Clicks report 6 for the header, 5
 * for the star and 8 for chat, after the base switch has run.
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

public class Feed4Layout extends BaseFeedLayout {
	public Feed4Layout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Feed4Layout(Context context) {
		super(context);
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.feed4_layout);
	}

	public void initView() {
		super.initView();
		v_pic_layout = (RelativeLayout) view.findViewById(R.id.v_pic_layout);
		start = (ImageView) view.findViewById(R.id.v_star);
		start.setOnClickListener(this);
		chat = (ImageView) view.findViewById(R.id.chat);
		chat.setOnClickListener(this);
		pic = (ImageView) view.findViewById(R.id.v_forword_pic);
		pic.setOnClickListener(this);
		// The name setter writes into the v_forward_length view.
		forwardName = (TextView) view.findViewById(R.id.v_forward_length);
		desc = (TextView) view.findViewById(R.id.v_forward_desc);

		v_forward_top = (RelativeLayout) view.findViewById(R.id.v_forward_top);
		v_forward_top.setOnClickListener(this);
	}

	private RelativeLayout v_pic_layout, v_forward_top;

	private ImageView start, chat;

	/**
	 * This field is separate from the base class's private desc. It holds the forwarded
	 * description, while the base field keeps R.id.desc.
	 */
	private TextView desc;

	private ImageView pic;

	private TextView forwardName;

	/**
	 * The url goes into the picture's tag, and then the picture is queued on the shared task
	 * manager. No bitmap is set here.
	 */
	public void setImageViewPic(String url) {
		pic.setTag(url);
		AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), pic);
	}

	/**
	 * Does nothing on a cache miss, so the picture keeps its previous content.
	 */
	public void setDefaultImageViewPic(String url) {
		Bitmap bit = BmpCache.getInstance().getCacheBitmap(url);
		if (bit != null) {
			pic.setImageBitmap(bit);
		}
	}

	public void setName(String name) {
		if (TextUtils.isEmpty(name)) {
			forwardName.setVisibility(View.GONE);
		} else {
			forwardName.setVisibility(View.VISIBLE);
			forwardName.setText(name);
		}
	}

	/**
	 * This overloads, and does not override, the base setDesc(CharSequence). A String argument
	 * picks this method and fills the forwarded description. An argument whose static type is
	 * another CharSequence reaches the base description instead.
	 */
	public void setDesc(String text) {
		if (TextUtils.isEmpty(text)) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setVisibility(View.VISIBLE);
			desc.setText(text);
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
		case R.id.chat:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(chat, 8);
			}
			break;
		default:
			break;
		}
	}
}
