/*
 * Touch handling starts in onInterceptTouchEvent, which only watches until checkStartDrag sees a
 * downward move past touchSlop with the inner list at its top. From then on onTouchEvent turns the
 * finger's travel into a negative scrollY and switches state between pull and release. The header
 * is laid out above the frame's top edge, so a negative scroll reveals it. On lift, smoothScrollTo
 * starts a Scroller that computeScroll applies frame by frame, either to the header's height or
 * back to zero.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.letv.star.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MyFrameLayout is the pull-to-refresh frame (id frame) around the list of
 * BaseFreshListActivity, FeedsActivity and SquareActivity. When the list inside is at its top, a
 * downward drag pulls the frame's content down and shows the pull_to_refresh_header above it;
 * released past the header's height, it stays open in the refreshing state and calls
 * OnRefreshListener.onRefresh(). onRefreshComplete() closes it again.
 */
public class MyFrameLayout extends FrameLayout {
	/**
	 * 下拉状态：普通、下拉中、松开可刷新、刷新中
	 */
	private static final int STATE_NORMAL = 0;
	/**
	 * While dragging, state moves between PULL and RELEASE; a lift in RELEASE gives REFRESHING,
	 * and a short lift or onRefreshComplete returns it to NORMAL.
	 */
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/**
	 * 拉动距离是手指移动距离的一半
	 */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 300;

	private OnRefreshListener mOnRefreshListener;
	private View header;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView tipsText;
	private TextView updatedAtText;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private Scroller scroller;
	private AbsListView listView;

	private int state = STATE_NORMAL;
	private int touchSlop;
	/**
	 * Holds the finger's Y at ACTION_DOWN, then the Y where dragging began, so the pull distance
	 * leaves out the touch slop.
	 */
	private float startY;
	private boolean isBeingDragged = false;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		tipsText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAtText = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		addView(header);

		// Turns the arrow half a turn about its centre; fillAfter keeps it turned until the
		// reverse animation or clearAnimation.
		flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		state = STATE_NORMAL;
		resetHeader();
		updatedAtText.setVisibility(View.VISIBLE);
		updatedAtText.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		// Closes from wherever the frame is, normally minus the header height, back to 0.
		smoothScrollTo(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 头部放在可见区域上方，下拉时随内容一起露出
		int h = header.getMeasuredHeight();
		// With an 80 px header it spans y -80 to 0 and shows fully at scrollY -80. The measured
		// height is available because FrameLayout measured the header as a child.
		header.layout(0, -h, right - left, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Once dragging begins, returning true takes the rest of the gesture from the list, which
		// receives ACTION_CANCEL.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			// Claiming the down makes later moves arrive here when no child consumed the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				checkStartDrag(ev.getY());
				return true;
			}
			// For example, a finger 200 px below startY gives distance 100 and scrollTo(0, -100).
			// With an 80 px header that is past its height, so the state becomes RELEASE. Moving
			// back above startY clamps to 0 instead of scrolling up.
			int distance = (int) ((ev.getY() - startY) / FRICTION);
			if (distance < 0) {
				distance = 0;
			}
			scrollTo(0, -distance);
			if (distance >= header.getHeight()) {
				setState(STATE_RELEASE);
			} else {
				setState(STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				if (state == STATE_RELEASE) {
					setState(STATE_REFRESHING);
					// Stops with the header fully shown. The listener is called after the scroll
					// starts, and the frame stays open until onRefreshComplete.
					smoothScrollTo(-header.getHeight());
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					// Set directly because setState has no NORMAL case.
					state = STATE_NORMAL;
					resetHeader();
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 列表在顶部、手指下移超过touchSlop时开始下拉
	 */
	private void checkStartDrag(float y) {
		// No drag starts while refreshing, so the open header cannot be pulled again.
		if (state != STATE_REFRESHING && y - startY > touchSlop && isListAtTop()) {
			startY = y;
			isBeingDragged = true;
			// Stops a running open or close scroll so computeScroll does not fight the finger.
			scroller.forceFinished(true);
		}
	}

	private void setState(int newState) {
		// Returning early keeps each MOVE from restarting the arrow animation.
		if (state == newState) {
			return;
		}
		switch (newState) {
		case STATE_PULL:
			// Only a return from RELEASE reverses the arrow; coming from NORMAL it is still
			// unrotated.
			if (state == STATE_RELEASE) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(reverseFlipAnimation);
			}
			tipsText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case STATE_RELEASE:
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipAnimation);
			tipsText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
		// Written last because the cases above compare against the previous state.
		state = newState;
	}

	private void resetHeader() {
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsText.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * 列表是否已在顶部(没有列表时视为在顶部)
	 */
	private boolean isListAtTop() {
		if (listView == null) {
			listView = findListView(this);
		}
		if (listView == null || listView.getChildCount() == 0) {
			return true;
		}
		// The list counts as at its top when the first row is visible and its top has not scrolled
		// above the list's top padding.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	/**
	 * Searches the children depth first, skipping the header, and returns the first AbsListView
	 * found or null.
	 */
	private AbsListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == header) {
				continue;
			}
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView found = findListView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void smoothScrollTo(int y) {
		// For example, going from scrollY -120 to 0 gives a delta of 120. invalidate leads to
		// computeScroll on the next draw.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Posts another redraw until the Scroller reports it has finished.
			postInvalidate();
		}
	}
}
