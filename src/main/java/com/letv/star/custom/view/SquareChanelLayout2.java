package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SquareChanelLayout2 is the single-video header of SquareDetailActivity (id
 * chanelLayout2). Its members (name, length, picture, rating; 5 play, 8 share) are a subset of
 * SquareChanelLayout4, which is reused as it is.
 */
public class SquareChanelLayout2 extends SquareChanelLayout4 {

	public SquareChanelLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareChanelLayout2(Context context) {
		super(context);
	}
}
