package com.letv.star.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.letv.star.R;

/**
 * RoundCornerImageView is the user avatar of feed, comment, face and chat rows, an
 * ImageView drawn with rounded corners. The corner radii are the RoundAngleImageView attributes
 * roundWidth and roundHeight (dimensions), 5dp when not given.
 */
public class RoundCornerImageView extends ImageView {
	private float roundWidth;
	private float roundHeight;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		roundWidth = 5 * density;
		roundHeight = 5 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 按圆角矩形裁剪后再画图片
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
