/*
 * Shows a horizontal strip of page buttons, each labelled with the row range it covers, with left
 * and right arrows that show whether more buttons lie off-screen. The constructors inflate
 * page_layout, look up the arrows, the scroll view and its inner row, and send the scroll view's
 * touches to a gesture detector. initPagesNumber then builds one button per page from a PageBean
 * and highlights page 1. A click on another page moves the highlight through curPage and oldPage,
 * then notifies the listener; dragging rechecks the arrows.
 */
package com.letv.star.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.util.LogUtil;
import com.letv.star.util.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页布局
 */

public class PageLayout extends LinearLayout implements GestureDetector.OnGestureListener {

	/**
	 * Receives the scroll view's touch events; of its callbacks only onScroll does anything,
	 * refreshing the arrows.
	 */
	private GestureDetector detector;
	LayoutInflater mInflater;
	/**
	 * 根View
	 */
	public View view;
	private LinearLayout linearScrollView;
	/**
	 * 滚动View
	 */
	private HorizontalScrollView horizontalScrollView;
	/**
	 * 向左箭头
	 */
	private ImageView tv_arrow_left;
	/**
	 * 向右箭头
	 */
	private ImageView tv_arrow_right;
	private PageBean pagebean;
	public OnItemClickListener mOnItemClickListener = null;
	/**
	 * Index i-1 holds the button for page i, so changePageState can index it by page number.
	 */
	private List<RelativeLayout> arrLstViews = new ArrayList<RelativeLayout>();
	/**
	 * 当前页码
	 */
	private int curPage = 1;
	/**
	 * Page whose button is highlighted now; it starts at 1 to match the highlight initPagesNumber
	 * gives page 1.
	 */
	private int oldPage = 1;

	public PageLayout(Context context) {
		super(context);
		init(context);
	}

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化操作
	 * 
	 * @param context
	 */
	protected void init(Context context) {
		// initLayout must run before initView, since initView looks up children in view; mInflater
		// set here is reused by initPagesNumber.
		detector = new GestureDetector(this);
		initLayout(context);
		initView();
		/**
		 * 添加View
		 */
		addView(view);
	}

	/**
	 * 加载布局xml文件
	 * 
	 * @param context
	 */
	protected void initLayout(Context context) {
		setInflaterLayout(context, R.layout.page_layout);
	}

	/**
	 * 加载布局
	 * 
	 * @param context
	 *            上下文
	 * @param layout
	 *            布局Id
	 */
	protected void setInflaterLayout(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(layout, null);
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		tv_arrow_left = (ImageView) view.findViewById(R.id.tv_arrow_left);
		tv_arrow_right = (ImageView) view.findViewById(R.id.tv_arrow_right);
		horizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView);
		horizontalScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				detector.onTouchEvent(event);

				// Returning false lets the HorizontalScrollView still handle and scroll with the
				// touch; the detector only observes it.
				return false;
			}
		});
		linearScrollView = (LinearLayout) view
				.findViewById(R.id.linearScrollView);
	}

	/**
	 * 点击监听事件接口
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	protected LayoutParams getLayoutParams(View view, int left, int top,
			int right, int bottom) {
		// Works only if view already has LinearLayout.LayoutParams; that object is changed in
		// place and returned.
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		return params;
	}

	/**
	 * 初始化分页数字布局
	 * 
	 * @param pagebean
	 */
	public void initPagesNumber(PageBean pagebean) {
		this.pagebean = pagebean;
		// Pages are numbered from 1; with zero total pages no buttons are added. Buttons are
		// appended, and neither arrLstViews nor linearScrollView is cleared first.
		for (int i = 1; i <= pagebean.getTotalPages(); i++) {
			RelativeLayout linearContent = (RelativeLayout) mInflater.inflate(
					R.layout.item_pags, null);
			TextView tvpage = (TextView) linearContent
					.findViewById(R.id.tv_page);
			ImageView sign = (ImageView) linearContent
					.findViewById(R.id.tv_sign);
			tvpage.setText(getShowPageControllerItem(i));

			// The page number stored here is read back in the click handler.
			linearContent.setTag(i);
			arrLstViews.add(linearContent);

			if (i == 1) {
				sign.setVisibility(View.VISIBLE);
				tvpage.setTextColor(Color.BLACK);
			}
			linearContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 获取点击的页码
					 */
					int clickpage = (Integer) v.getTag();

					// A click on the page already selected changes nothing and does not call the
					// listener.
					if (curPage != clickpage) {
						curPage = clickpage;

						changePageState();
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(v, curPage);
						}
					}
				}

			});

			linearScrollView.addView(linearContent);

		}
		// If the views have not been measured yet, both widths are 0, so off is 0 and both arrows
		// are hidden.
		checkScrollViewState();
	}

	/**
	 * 改变页码状态
	 */
	private void changePageState() {

		// Uses child 0 as the page text and child 1 as the sign image, the same views that
		// initPagesNumber looks up by id.
		RelativeLayout rel1 = arrLstViews.get(curPage - 1);
		TextView tvpage1 = (TextView) rel1.getChildAt(0);
		ImageView sign1 = (ImageView) rel1.getChildAt(1);
		sign1.setVisibility(View.VISIBLE);
		tvpage1.setTextColor(Color.BLACK);

		RelativeLayout rel2 = arrLstViews.get(oldPage - 1);
		TextView tvpage2 = (TextView) rel2.getChildAt(0);
		ImageView sign2 = (ImageView) rel2.getChildAt(1);
		sign2.setVisibility(View.INVISIBLE);
		tvpage2.setTextColor(Color.WHITE);
		// Only after the old button is reset does oldPage become the new page.
		oldPage = curPage;
	}

	/**
	 * 获取要展示的页码范围文字
	 * 
	 * @param page
	 * @return
	 */
	private String getShowPageControllerItem(int page) {
		// With page size 10, 25 rows and 3 pages, this gives "1-10", "11-20" and "21-25"; only the
		// last page ends at the total row count.
		String show = String.valueOf((page - 1) * pagebean.getPageSize() + 1)
				+ "-";
		if (page == pagebean.getTotalPages()) {
			show += pagebean.getTotalRows();
		} else {
			show += pagebean.getPageSize() * page;
		}
		return show;
	}

	/**
	 * 检查ScrollView状态
	 */
	public void checkScrollViewState() {
		int totolwidth = linearScrollView.getMeasuredWidth();
		int width = horizontalScrollView.getMeasuredWidth();
		LogUtil.log("checkScrollViewState", "totolwidth&&&" + totolwidth);
		LogUtil.log("checkScrollViewState", "width&&&" + width);
		// off is the furthest the content can scroll; content 800 wide in a 480 viewport gives
		// 320.
		int off = totolwidth - width;
		if (off <= 0) {
			tv_arrow_left.setVisibility(View.INVISIBLE);
			tv_arrow_right.setVisibility(View.INVISIBLE);
		} else {
			int scrollX = horizontalScrollView.getScrollX();
			// The match must be exact: at 320 only the left arrow shows, at 0 only the right, and
			// anywhere between both show.
			if (scrollX == off) {
				tv_arrow_left.setVisibility(View.VISIBLE);
				tv_arrow_right.setVisibility(View.INVISIBLE);
			} else if (scrollX == 0) {
				tv_arrow_left.setVisibility(View.INVISIBLE);
				tv_arrow_right.setVisibility(View.VISIBLE);
			} else {
				tv_arrow_left.setVisibility(View.VISIBLE);
				tv_arrow_right.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 点击事件接口
	 */
	public interface OnItemClickListener {
		/**
		 * position is the 1-based page number, not a list index.
		 */
		void onItemClick(View view, int position);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Runs while the user drags, so the arrows follow the scroll position; returning false
		// leaves the gesture unconsumed.
		checkScrollViewState();

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
