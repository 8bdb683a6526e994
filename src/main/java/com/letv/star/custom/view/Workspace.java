/*
 * Lays its children out as side-by-side screens, each one view wide, and scrolls between them by
 * horizontal drag or D-pad. onInterceptTouchEvent decides whether a gesture belongs to a child or
 * to the workspace, and also detects a long press. onTouchEvent drags the content and, on release,
 * picks a target screen. snapToScreen starts a Scroller animation that computeScroll applies frame
 * by frame. The new screen is committed and the listener told only when that animation ends, so
 * mCurrentScreen lags the visible position during a snap.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可左右滑动的workspace
 * 
 * 右滑：左屏显示,
 * 
 * 左滑:右屏显示
 * 
 */
public class Workspace extends LinearLayout {

	/**
	 * Any state other than REST makes onInterceptTouchEvent claim the gesture from the children.
	 */
	public static final int TOUCH_STATE_REST = 0;
	public static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Used both as the unit for computeCurrentVelocity (per 1000 ms, so pixels per second) and as
	 * the fling threshold in pixels per second.
	 */
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * 显示的屏幕索引
	 */
	private int mCurrentScreen;
	/**
	 * Target chosen by snapToScreen, held until computeScroll sees the animation finish;
	 * INVALID_SCREEN means nothing is pending.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private static final int INVALID_SCREEN = -1;
	/**
	 * 判断是否显示上一个或下一个屏幕的速度
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * 是否锁住屏幕
	 */
	private boolean mLocked;
	/**
	 * 开始的触屏位置
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * 滑动效果
	 */
	private Scroller mScroller;
	/**
	 * 判定Workspace是否滑动的参数阈值
	 */
	private int mTouchSlop;

	/**
	 * Horizontal offset kept in step with every scrollBy and scrollTo here; drag bounds and snap
	 * start points are computed from it.
	 */
	private int mScrollX;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * 是否允许长按事件
	 */
	private boolean mAllowLongPress;

	/**
	 * 长按点击事件
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

	/**
	 * 监听workspace的位置变化
	 */
	private OnScreenChangedListener mOnScreenChangedListener;

	/**
	 * Screen last reported to the listener; because it starts at 0, settling on screen 0 first
	 * produces no callback.
	 */
	private int mLastScreen;
	/**
	 * 监听workspace显示页面的切换事件
	 */
	public interface OnScreenChangedListener {
		void OnScreenChanged(int childCount, int currentScreen);
	}

	/**
	 * 长按时间间隔
	 */
	private static final long LongPressReactionTime = 500;
	/**
	 * 长按开始时间
	 */
	private static long LongPressStartTime;

	public void unlock() {
		mLocked = false;
	}

	public void lock() {
		mLocked = true;
	}

	public Workspace(Context context) {
		super(context);
		initWorkspace();
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWorkspace();
	}

	/**
	 * 初始化workspace
	 */
	private void initWorkspace() {
		mScroller = new Scroller(getContext());

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();

	}

	public int getTouchState() {
		return mTouchState;
	}

	int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * 方向键左右切换屏幕
	 */
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {

		boolean handle = true;
		if (direction == View.FOCUS_LEFT) {
			if (getCurrentScreen() > 0) {
				snapToScreen(getCurrentScreen() - 1);
				return handle;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (getCurrentScreen() < getChildCount() - 1) {
				snapToScreen(getCurrentScreen() + 1);
				return handle;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	/**
	 * 事件拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// While locked, every gesture is taken from the children, and onTouchEvent then swallows
		// it.
		if (mLocked) {
			return true;
		}

		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			LongPressStartTime = System.currentTimeMillis();

			mStartX = x;
			mStartY = y;
			mAllowLongPress = true;
			// A down that lands while a snap is still animating is claimed at once, so the moving
			// content can be caught.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;

			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mStartX);
			final int yDiff = (int) Math.abs(y - mStartY);

			final int touchSlop = mTouchSlop;
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;

			// Movement past the slop on either axis ends long-press detection, but only horizontal
			// movement starts a drag.
			if (xMoved || yMoved) {
				if (xMoved) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				if (mAllowLongPress) {
					mAllowLongPress = false;

					View currentScreen = getChildAt(mCurrentScreen);
					currentScreen.cancelLongPress();
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			long curUpTime = System.currentTimeMillis();
			long period = curUpTime - LongPressStartTime;
			// A release more than 500 ms after the down, with no slop-sized movement, counts as a
			// long press. The listener gets a null parent, the current screen view, its index and
			// its id, and the release is consumed.
			if (mAllowLongPress && period > LongPressReactionTime) {
				mAllowLongPress = false;
				View currentScreen = getChildAt(mCurrentScreen);
				currentScreen.cancelLongPress();

				if (mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onItemLongClick(
							null,
							currentScreen, mCurrentScreen,
							currentScreen.getId());
				}
				return true;
			} else {
				mAllowLongPress = false;
			}
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		// A touch more than 25 px below the bottom edge, or above the top, is handled as a
		// release, which snaps to a screen.
		if (ev.getY() - 25.0F > getHeight() || ev.getY() < 0) {
			action = MotionEvent.ACTION_UP;
		}
		if (mLocked) {
			return true;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mStartX = x;
			mTouchState = TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// deltaX is the movement since the last event and is positive when the finger
				// moves left; mStartX is reset so deltas don't add up twice.
				final int deltaX = (int) (mStartX - x);
				mStartX = x;
				if (deltaX < 0) {
					if (mScrollX > 0) {
						// Dragging right is capped at the distance back to offset 0.
						scrollBy(Math.max(-mScrollX, deltaX), 0);
						mScrollX += Math.max(-mScrollX, deltaX);
					}
				} else if (deltaX > 0) {
					// Room left before the last child's right edge meets the view's right edge:
					// three 480 px screens with mScrollX 700 leave 1440 - 700 - 480 = 260, so a
					// 300 px move scrolls only 260.
					final int availableToScroll = getChildAt(
							getChildCount() - 1).getRight()
							- mScrollX - getWidth();

					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
						mScrollX += Math.min(availableToScroll, deltaX);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
				int velocityX = (int) velocityTracker.getXVelocity();

				// A positive velocity means the finger moved right, which reveals the previous
				// screen; slower releases snap to the nearest screen.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
		}

		return true;
	}

	/**
	 * 滑动到目标屏幕
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest screen: with width 480 and mScrollX 700, (700 + 240) / 480 = 1.
		final int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	void snapToScreen(int whichScreen) {

		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final boolean changingScreens = whichScreen != mCurrentScreen;

		mNextScreen = whichScreen;

		View focusedChild = getFocusedChild();
		if (focusedChild != null && changingScreens
				&& focusedChild == getChildAt(mCurrentScreen)) {
			focusedChild.clearFocus();
		}

		final int newX = whichScreen * getWidth();
		final int delta = newX - mScrollX;
		// The animation takes 2 ms per pixel: going from 700 to screen 2 at width 480 moves 260 px
		// over 520 ms.
		mScroller.startScroll(mScrollX, 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
			scrollTo(mScrollX, 0);
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// Once the animation ends, the pending target is clamped against the current child
			// count and committed. The listener fires only if the result differs from the last
			// reported screen.
			mCurrentScreen = Math.max(0,
					Math.min(mNextScreen, getChildCount() - 1));

			if (mLastScreen != mCurrentScreen && mOnScreenChangedListener != null) {
				mOnScreenChangedListener.OnScreenChanged(getChildCount(),
						mCurrentScreen);
			}
			mLastScreen = mCurrentScreen;
			mNextScreen = INVALID_SCREEN;

		}
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		mOnItemLongClickListener = l;
	}

	public void setOnScreenChangedListener(OnScreenChangedListener l) {
		mOnScreenChangedListener = l;
	}
}
