package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SquareChanelLayout1 is the album header of SquareDetailActivity (id chanelLayout1).
 * SquareChanelLayout4 already is this view (name, year, length, director, actor, picture, rating;
 * 5 play, 8 share), so it is reused as it is.
 */
public class SquareChanelLayout1 extends SquareChanelLayout4 {

	public SquareChanelLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareChanelLayout1(Context context) {
		super(context);
	}
}
