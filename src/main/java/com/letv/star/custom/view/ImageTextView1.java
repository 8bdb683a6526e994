package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.star.R;

/**
 * ImageTextView1 is each of the with / position / tag lines of a feed row
 * (BaseFeedLayout), a small icon followed by one line of text, built from item_image_text1. The
 * icon is the android:src given to this view in the row layout.
 */
public class ImageTextView1 extends LinearLayout {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private ImageView imageView;
	private TextView textView;

	public ImageTextView1(Context context) {
		super(context);
		init(context, null);
	}

	public ImageTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.item_image_text1, this);
		imageView = (ImageView) findViewById(R.id.item_image);
		textView = (TextView) findViewById(R.id.item_text);
		if (attrs != null) {
			// 图标取自布局里的android:src
			int icon = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
			if (icon != 0) {
				imageView.setImageResource(icon);
			}
		}
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
