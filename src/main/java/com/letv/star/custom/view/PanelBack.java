package com.letv.star.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.letv.star.R;

/**
 * PanelBack is the pull-down strip at the top of the timeline
 * (FeedsActivity, id panel_back_bg). It holds a handle and a content view, named by the Panel
 * attributes handle and content; tapping the handle (or the open content) slides the content
 * open or closed and tells OnPanelListener, which opens or closes the Panel of items with it.
 * startAnimation() toggles it from code without telling the listener.
 * Attributes (styleable Panel): handle, content, animationDuration (ms), position (top = 0 slides
 * down from above, bottom = 1 slides up from below), openedHandle / closedHandle (handle
 * background in each state).
 */
public class PanelBack extends LinearLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	private OnPanelListener panelListener;
	private int mDuration;
	private int mPosition;
	private int mHandleId;
	private int mContentId;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private View mHandle;
	private View mContent;
	private boolean isOpen = false;

	public interface OnPanelListener {
		void onPanelClosed(PanelBack panel);

		void onPanelOpened(PanelBack panel);
	}

	public PanelBack(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 300);
		mPosition = a.getInteger(R.styleable.Panel_position, TOP);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mHandle.setOnClickListener(clickListener);
		mContent.setOnClickListener(clickListener);
		// 默认收起
		mContent.setVisibility(View.GONE);
		if (mClosedHandle != null) {
			mHandle.setBackgroundDrawable(mClosedHandle);
		}
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startAnimation();
			if (panelListener != null) {
				if (isOpen) {
					panelListener.onPanelOpened(PanelBack.this);
				} else {
					panelListener.onPanelClosed(PanelBack.this);
				}
			}
		}
	};

	/**
	 * 展开/收起
	 */
	public void startAnimation() {
		isOpen = !isOpen;
		float from = mPosition == TOP ? -1.0f : 1.0f;
		TranslateAnimation animation;
		if (isOpen) {
			mContent.setVisibility(View.VISIBLE);
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, from);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isOpen) {
						mContent.setVisibility(View.GONE);
					}
				}
			});
		}
		animation.setDuration(mDuration);
		mContent.startAnimation(animation);
		Drawable handleBg = isOpen ? mOpenedHandle : mClosedHandle;
		if (handleBg != null) {
			mHandle.setBackgroundDrawable(handleBg);
		}
	}
}
