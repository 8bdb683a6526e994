/*
 * Feed row for a shared link. Below the base fields it shows a link address and a link
 * description, and a click on its header reports type 6 after the base switch has run.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;

public class Feed6Layout extends BaseFeedLayout {
	public Feed6Layout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Feed6Layout(Context context) {
		super(context);
	}

	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.feed6_layout);
	}

	public void initView() {
		super.initView();
		// Both text views are bound without click listeners, so only the header reports clicks
		// from this class.
		name = (TextView) view.findViewById(R.id.link_addr);
		desc = (TextView) view.findViewById(R.id.link_desc);

		v_forward_top = (RelativeLayout) view.findViewById(R.id.v_forward_top);
		v_forward_top.setOnClickListener(this);
	}
	
	private RelativeLayout v_forward_top;

	/**
	 * desc is this class's own field and is separate from the base class's private description
	 * view.
	 */
	private TextView name, desc;

	public void setName(String text) {
		if (TextUtils.isEmpty(text)) {
			name.setVisibility(View.GONE);
		} else {
			name.setVisibility(View.VISIBLE);
			name.setText(text);
		}
	}

	/**
	 * A String argument selects this overload and fills the link description. The base
	 * setDesc(CharSequence) still fills the base description.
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
		default:
			break;
		}
	}
}
