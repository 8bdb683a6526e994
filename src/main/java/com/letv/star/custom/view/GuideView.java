/*
 * Shows a three-page guide overlay the first time it is built and hides itself on later builds.
 * init inflates the pages, marks the view clickable, and checks a global preference flag, writing
 * the flag on the first run. Each tap advances a counter and changes which guide image is visible.
 * The third tap hides the whole view.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.star.R;
import com.letv.star.util.files.PreferenceUtil;

public class GuideView extends LinearLayout {
	/**
	 * Lets the inflated page fill this view in both directions.
	 */
	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	private ImageView guide1;
	private ImageView guide2;
	private ImageView guide3;
	private int step = 0;
	private View view;

	public GuideView(Context context) {
		super(context);
		init(context);
	}
	
	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		
		initLayout(context);
		initView();
		addView(view, params);
		// Because the view is clickable, super.onTouchEvent returns true for ACTION_DOWN, and that
		// is what lets the following ACTION_UP reach this view.
		setLongClickable(true);
		setClickable(true);
		// the guide is only shown on the first app start
		String isAppFirstStart = PreferenceUtil.getGlobalInfo(getContext(), "app_first_start");
		if ("1".equals(isAppFirstStart)) {
			setVisibility(GONE);
		} else {
			// The flag is written as soon as the guide is built, so the guide counts as seen even
			// if the user leaves before the last page.
			PreferenceUtil.setGlobalInfo(getContext(), "app_first_start", "1");
		}
	}
	
	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.guide_page_layout);
	}

	protected void setInflaterLayout(Context context, int layout) {
		view = LayoutInflater.from(context).inflate(layout, null);
	}
	
	public void initView(){
		guide1 = (ImageView) view.findViewById(R.id.guide1);
		guide2 = (ImageView) view.findViewById(R.id.guide2);
		guide3 = (ImageView) view.findViewById(R.id.guide3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// step counts presses. The first press makes it 1, so the following release shows page
			// 2, and the third release hides everything.
			step++;
			break;
		case MotionEvent.ACTION_UP:
			// each tap moves on to the next guide page
			switch (step) {
			case 1:
				guide1.setVisibility(View.GONE);
				guide2.setVisibility(View.VISIBLE);
				break;
			case 2:
				guide2.setVisibility(View.GONE);
				guide3.setVisibility(View.VISIBLE);
				break;
			case 3:
				guide3.setVisibility(View.GONE);
				setVisibility(View.GONE);
				break;
			// No case covers releases after the third, because by then the view is already hidden.
			default:

				break;
			}

			break;
		}

		return super.onTouchEvent(event);
	}
}
