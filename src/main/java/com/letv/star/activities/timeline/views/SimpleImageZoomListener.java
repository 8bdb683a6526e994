package com.letv.star.activities.timeline.views;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The touch listener of ImageZoomView.
 * One finger drags the picture, two fingers pinch to zoom, both through the ImageZoomState. A short
 * tap that did not move is passed on as a click of the view (the activity closes on it).
 */
public class SimpleImageZoomListener implements View.OnTouchListener {
	private ImageZoomState mState;
	private float mX;
	private float mY;
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private float mDistance;
	private boolean isMoved = false;
	private boolean isPinch = false;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = mDownX = event.getX();
			mY = mDownY = event.getY();
			mDownTime = event.getEventTime();
			isMoved = false;
			isPinch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 双指：记下两指距离
			mDistance = spacing(event);
			isPinch = true;
			isMoved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPinch && event.getPointerCount() >= 2) {
				float distance = spacing(event);
				if (mDistance > 0) {
					mState.setmZoom(mState.getmZoom() * distance / mDistance);
					mState.notifyObservers();
				}
				mDistance = distance;
			} else if (!isPinch) {
				float x = event.getX();
				float y = event.getY();
				if (!isMoved && Math.abs(x - mDownX) <= touchSlop && Math.abs(y - mDownY) <= touchSlop) {
					break;
				}
				isMoved = true;
				// 拖动：位移换算成图片宽高的比例（按画出的图片大小，未画出时不动）
				RectF shown = ((ImageZoomView) v).getShownRect();
				if (!shown.isEmpty()) {
					mState.setmPanX(limit(mState.getmPanX() - (x - mX) / shown.width()));
					mState.setmPanY(limit(mState.getmPanY() - (y - mY) / shown.height()));
					mState.notifyObservers();
				}
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 未移动的短按当作点击
			if (!isMoved && event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
				v.performClick();
			}
			break;
		}
		return true;
	}

	/**
	 * 平移点限制在图片内(0..1)
	 */
	private float limit(float pan) {
		return Math.max(0, Math.min(1, pan));
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
