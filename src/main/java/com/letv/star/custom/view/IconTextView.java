package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * IconTextView is the "my position" line of the publish screen (ContentActivity,
 * id myposition), a text with its icon given as a compound drawable in the layout. The caller only
 * clicks it and disables it for shared content, so TextView's own behaviour is all it needs.
 */
public class IconTextView extends TextView {

	public IconTextView(Context context) {
		super(context);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
