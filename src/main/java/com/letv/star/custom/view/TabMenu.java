/*
 * A three-tab bar: each tab's tap reports its position, 1 to 3, to the listener, and a change of
 * tab slides an indicator image and restyles the tabs. The click handler records the new current
 * tab and posts moveRunnable. That runnable calls move, which animates from the last end position
 * to the new one and then calls changFocus to set icons and text colours. onLayout supplies the
 * tab width that move uses, so a move before the first layout has a step of 0.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;

public class TabMenu extends LinearLayout {

	public interface OnItemClickListener {
		public void onItemClick(View view, int postion);
	}

	private Context context;
	private RelativeLayout layout, layout1, layout2, layout3;
	private ImageView moveView;
	private LinearLayout parentLayout;
	// 移动坐标
	private int endX, current = 1;
	private int startX;
	private int select_width, select_height;
	/* 步幅 */
	private int stepLength;
	private int xOff;
	private boolean isAdd = false;
	private Handler mHandler = new Handler();
	private TabMenu.OnItemClickListener mOnItemClickListener = null;
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the three tab layouts get this listener, so in practice postion is 1 to 3.
			int postion = 0;
			int id = v.getId();
			switch (id) {
			case R.id.layout1:
				postion = 1;
				break;
			case R.id.layout2:
				postion = 2;
				break;
			case R.id.layout3:
				postion = 3;
				break;
			}
			// The listener is told even when the tapped tab is already current, but the animation
			// only runs on a change.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, postion);
			}
			if (current != postion) {
				current = postion;
				// Posting runs the move on a later pass of the Handler's message loop, after the
				// listener call has returned.
				mHandler.post(moveRunnable);
			}
		}
	};

	private Runnable moveRunnable = new Runnable() {
		@Override
		public void run() {
			move(current);
		}
	};

	/**
	 * Index i of each array styles the i-th child of parentLayout, and each array holds three
	 * entries, so a fourth child would go past their end.
	 */
	private int[] drawables = { R.drawable.hot_bg, R.drawable.new_bg, R.drawable.love_bg };
	private int[] drawable_press = { R.drawable.hot_bg_press, R.drawable.new_bg_press, R.drawable.love_bg_press };

	public TabMenu(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TabMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public void initView() {
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tab_menu, null);
		parentLayout = (LinearLayout) layout.findViewById(R.id.parentLayout);
		layout1 = (RelativeLayout) layout.findViewById(R.id.layout1);
		layout1.setOnClickListener(onClickListener);
		layout2 = (RelativeLayout) layout.findViewById(R.id.layout2);
		layout2.setOnClickListener(onClickListener);
		layout3 = (RelativeLayout) layout.findViewById(R.id.layout3);
		layout3.setOnClickListener(onClickListener);

		moveView = (ImageView) layout.findViewById(R.id.move_view);
		addView(layout);
		changFocus();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		select_width = moveView.getWidth();
		select_height = moveView.getHeight();
		// The step is the width of one tab, and it is read again on every layout pass.
		stepLength = layout1.getWidth();
		xOff = (stepLength - select_width) / 2;
	}

	public void move(int position) {
		// move also sets current, so callers can select a tab directly. No range check is made:
		// position 0 gives a negative endX and no highlighted tab.
		current = position;
		// If a tab is 240 px wide, tab 3 gives endX = 240 × 2 = 480, and the slide starts from the
		// previous endX.
		endX = stepLength * (current - 1);
		/* 图片动画效果 */
		TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);
		/* 设置动画开始x位置,设置动画结束x位置，设置y位置 */
		startX = endX;
		/* 设置动画长度 */
		animation.setDuration(400);
		// Fill-after keeps the indicator at its end position once the 400 ms animation ends, and
		// the next animation starts from that position.
		animation.setFillAfter(true);
		moveView.startAnimation(animation);
		// 改变背景
		changFocus();
	}

	/** 设置焦点选中 */
	private void changFocus() {
		int len = parentLayout.getChildCount();
		for (int i = 0; i < len; i++) {
			RelativeLayout child = (RelativeLayout) parentLayout.getChildAt(i);
			// Each child must hold its ImageView at index 0 and its TextView at index 1, or these
			// casts fail.
			ImageView img = (ImageView) child.getChildAt(0);
			TextView text = (TextView) child.getChildAt(1);
			if (current == i + 1) {
				img.setImageResource(drawable_press[i]);
				text.setTextColor(Color.BLACK);
			} else {
				img.setImageResource(drawables[i]);
				text.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * 监听按钮
	 * 
	 * @param l
	 */
	public void setOnItemClickListener(TabMenu.OnItemClickListener l) {
		mOnItemClickListener = l;
	}
}
