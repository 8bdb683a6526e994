/*
 * Tracks a two-finger touch and paints the spanned area. onTouchEvent stores pointer 0 as left/top
 * and pointer 1 as right/bottom, and it sets isDraw. onDraw reads those fields on each invalidate,
 * and callers read them back through the getters once the fingers lift.
 */
package com.letv.star.activities.maps.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.letv.star.R;

/**
 * Draws a translucent rectangle spanned by the first two pointers, with a hint while a second
 * finger is down. The rectangle stays as the selection; the getters expose its raw corners.
 */
public class TouchRectView extends View {
	Canvas canvas;
	Bitmap bitmap;
	Paint paint;
	Paint penPaint;
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;
	boolean isDraw = false;
	Context context;
	String penContent = null;

	public TouchRectView(Context context) {
		this(context, null);
	}

	public TouchRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException.
		Display currentDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		float dw = currentDisplay.getWidth();
		float dh = currentDisplay.getHeight();
		bitmap = Bitmap.createBitmap((int) dw, (int) dh, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		// ARGB yellow with alpha 0xAF, about 69% opaque.
		paint.setColor(0xAFFFFF00);
		penPaint = new Paint();
		penPaint.setColor(Color.BLACK);
		penPaint.setTextSize(25);
		penContent = context.getResources().getText(R.string.attention_map_scale).toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction() is compared whole, pointer index bits included. Drawing starts when pointer
		// index 1 goes down and stops when pointer index 0 or 1 lifts.
		switch (event.getAction()) {
		case MotionEvent.ACTION_POINTER_2_DOWN:
			isDraw = true;

			break;
		case MotionEvent.ACTION_POINTER_UP:
			isDraw = false;
			this.invalidate();
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			isDraw = false;
			this.invalidate();
			break;
		default:
			break;
		}
		if (isDraw) {
			// While drawing, every event with two or more pointers copies the first two pointers'
			// positions into the corners, so moves keep the rectangle live. The starting
			// POINTER_2_DOWN event counts too, because isDraw is set above.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				int sourceNum = event.getPointerCount();
				if (sourceNum >= 2) {
					left = (int) event.getX(0);
					top = (int) event.getY(0);
					right = (int) event.getX(1);
					bottom = (int) event.getY(1);
					this.invalidate();
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制矩形
		canvas.drawRect(left, top, right, bottom, paint);
		// 绘制文字
		int fontX = (left + right) / 3;
		// The hint starts at one third of the summed x values and at the y midpoint. For example,
		// left 100, right 400, top 200 and bottom 600 give (166, 400). The rectangle stays drawn
		// after the fingers lift; only the text hides.
		int fontY = (top + bottom) / 2;
		if (isDraw) {
			canvas.drawText(penContent, fontX, fontY, penPaint);
		}
	}

	/**
	 * Corners are raw pointer positions, so left can exceed right, or top exceed bottom, when the
	 * fingers cross. All four stay 0 until a second finger touches.
	 */
	public int getTouchLeft() {
		return left;
	}

	public int getTouchTop() {
		return top;
	}

	public int getTouchRight() {
		return right;
	}

	public int getTouchBottom() {
		return bottom;
	}
}
