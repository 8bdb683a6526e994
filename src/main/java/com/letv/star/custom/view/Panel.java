package com.letv.star.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.letv.star.R;

/**
 * Panel is the pull-down publish panel of the timeline (FeedsActivity,
 * id panel). Its item views, in order check-in (0), text (1) and share (2), are its own children,
 * or the children of the view named by the Panel attribute content. A tap on item i calls
 * OnItemClickListener.onItemClick(item, i). It starts hidden; startAnimation() slides it in or
 * out (PanelBack's listener and FeedsActivity drive it), isShow() tells which.
 * Attributes (styleable Panel): content, animationDuration (ms), position (top = 0 slides down
 * from above, bottom = 1 slides up from below).
 */
public class Panel extends LinearLayout {
	private OnItemClickListener mOnItemClickListener;
	private int mDuration;
	private int mPosition;
	private int mContentId;
	private boolean isShow = false;

	public interface OnItemClickListener {
		void onItemClick(View view, int itemIndex);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 300);
		mPosition = a.getInteger(R.styleable.Panel_position, PanelBack.TOP);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewGroup items = mContentId != 0 ? (ViewGroup) findViewById(mContentId) : this;
		for (int i = 0; i < items.getChildCount(); i++) {
			final int index = i;
			items.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, index);
					}
				}
			});
		}
		// 默认隐藏
		setVisibility(View.GONE);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * 显示/隐藏
	 */
	public void startAnimation() {
		isShow = !isShow;
		float from = mPosition == PanelBack.TOP ? -1.0f : 1.0f;
		TranslateAnimation animation;
		if (isShow) {
			setVisibility(View.VISIBLE);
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
					if (!isShow) {
						setVisibility(View.GONE);
					}
				}
			});
		}
		animation.setDuration(mDuration);
		startAnimation(animation);
	}
}
