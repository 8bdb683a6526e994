/*
 * Builds one feed row: it inflates a layout resource, looks up the avatar, description, with,
 * position and tag views, and turns clicks on them into numbered callbacks on one listener. The
 * constructor runs init, which calls initLayout to pick the layout, then initView to bind the
 * children, then adds the inflated root. Subclasses use a different layout and bind more views by
 * overriding those two methods. The text setters hide their view with GONE when the text is null
 * or empty.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;

public class BaseFeedLayout extends LinearLayout implements View.OnClickListener {
	private RelativeLayout desclayout;
	private ImageTextView face;
	private TextView desc;
	private ImageTextView1 with;
	private ImageTextView1 position;
	private ImageTextView1 tag;
	public View view;
	public Context context;
	public OnItemClickListener mOnItemClickListener = null;

	public BaseFeedLayout(Context context) {
		super(context);
		init(context);
	}

	public BaseFeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * This runs inside the superclass constructor, so overrides of initLayout and initView execute
	 * before any subclass constructor body. A field that a subclass assigns in its constructor is
	 * still null while initView runs.
	 */
	protected void init(Context context) {
		this.context = context;
		initLayout(context);
		initView();
		addView(view);
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.base_feed_layout);
	}

	/**
	 * With a null parent, the root's own layout width and height attributes are not applied, and
	 * addView then gives it this LinearLayout's default parameters.
	 */
	protected void setInflaterLayout(Context context, int layout) {
		view = LayoutInflater.from(context).inflate(layout, null);
	}

	public void initView() {
		face = (ImageTextView) view.findViewById(R.id.face_pic);
		face.setOnClickListener(this);
		desc = (TextView) view.findViewById(R.id.desc);
		desc.setOnClickListener(this);

		with = (ImageTextView1) view.findViewById(R.id.with);
		with.setOnClickListener(this);

		position = (ImageTextView1) view.findViewById(R.id.position);
		position.setOnClickListener(this);

		tag = (ImageTextView1) view.findViewById(R.id.tag);
		// The tag line starts hidden and appears only once seTag gets non-empty text.
		tag.setVisibility(View.GONE);
		tag.setOnClickListener(this);

		desclayout = (RelativeLayout) view.findViewById(R.id.desc_layout);
		// Setting a listener makes the whole row clickable, so taps on its empty area stop here.
		// onClick has no case for this id, so those taps produce no callback.
		desclayout.setOnClickListener(this);
	}

	public void setHideFacePic(boolean hide) {
		if (hide) {
			// INVISIBLE keeps the avatar's space, so the surrounding views keep their positions,
			// unlike with GONE.
			face.setVisibility(View.INVISIBLE);
		} else {
			face.setVisibility(View.VISIBLE);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setDesc(CharSequence text) {
		// TextUtils.isEmpty is true for null as well as for an empty string, so both collapse the
		// view.
		if (TextUtils.isEmpty(text)) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setVisibility(View.VISIBLE);
			desc.setText(text);
		}
	}

	public void setWith(String text) {
		if (TextUtils.isEmpty(text)) {
			with.setVisibility(View.GONE);
		} else {
			with.setVisibility(View.VISIBLE);
			with.setText(text);
		}
	}

	public void seTag(String text) {
		if (TextUtils.isEmpty(text)) {
			tag.setVisibility(View.GONE);
		} else {
			tag.setVisibility(View.VISIBLE);
			tag.setText(text);
		}
	}

	public void setPosition(String text) {
		if (TextUtils.isEmpty(text)) {
			position.setVisibility(View.GONE);
		} else {
			position.setVisibility(View.VISIBLE);
			position.setText(text);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		// Type codes are 0 for the avatar, 1 for with, 2 for the description, 3 for position and 4
		// for tag; subclasses use 5 and up. Any other id goes to default and gets no callback.
		switch (id) {
		case R.id.desc:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(desc, 2);
			}
			break;
		case R.id.face_pic:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(face, 0);
			}
			break;
		case R.id.with:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(with, 1);
			}
			break;
		case R.id.position:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(position, 3);
			}
			break;
		case R.id.tag:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(tag, 4);
			}
			break;
		default:
			break;
		}
	}

	public void hideDescLayout(boolean flag) {
		if (flag) {
			desclayout.setVisibility(View.GONE);
		} else {
			desclayout.setVisibility(View.VISIBLE);
		}

	}

	public ImageTextView getImageTextView() {
		return face;
	}

	public static interface OnItemClickListener {
		void onItemClick(View v, int type);
	}
}
