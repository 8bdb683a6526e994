/*
 * Letter index that draws its 27 labels in equal-height bands and maps a touch's Y to a band
 * index. onDraw and dispatchTouchEvent share choose, the highlighted index, and showBkg, the
 * pressed background. Each touch change calls invalidate so the drawing follows.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * MyLetterListView is the letter index on the right of the contact and star lists
 * (ContactListActivity, StarHomeListActivity; id MyLetterListView01). "#" (top) and A to Z are drawn
 * one below the other; touching or sliding over a letter reports it once per change.
 */
public class MyLetterListView extends View {
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * -1 means no letter is highlighted; it is set only while a finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private boolean showBkg = false;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 按下时显示半透明背景
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		// For example, a 540 px view gives 20 px per letter. Letter i's baseline is at 20 × (i +
		// 1), so "#" sits at 20 and "Z" at 540.
		int singleHeight = height / letters.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(12 * density);
			// Centres each label horizontally by half its measured width.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 触摸点所在的字母
		int c = (int) (y / getHeight() * letters.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			// c is y / height × 27, truncated: y of 100 in 540 px gives 5, "E". The range check
			// ignores a finger dragged below the view. The listener is called only when the index
			// changes.
			if (oldChoose != c && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			// Lifting clears the highlight and background without calling the listener.
			choose = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the whole gesture in this view, so sliding reports each
		// letter crossed.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
