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
 * ImageTextView is the face button of a feed row (id face_pic), the face icon
 * followed by the face count, built from item_image_text. CommentUtil sets the icon and the count;
 * FeedsService casts it to LinearLayout for FaceCommWindow.
 */
public class ImageTextView extends LinearLayout {
	private ImageView imageView;
	private TextView textView;

	public ImageTextView(Context context) {
		super(context);
		init(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 表情图标 + 表情数
		LayoutInflater.from(context).inflate(R.layout.item_image_text, this);
		imageView = (ImageView) findViewById(R.id.item_image);
		textView = (TextView) findViewById(R.id.item_text);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}
}
