/*
 * Stand-in for the map SDK's MapView: a ViewGroup that shows a map area and draws its overlays.
 * Written for this project from its callers; not the vendor's code.
 * No tiles are fetched: it draws a plain background (darker in satellite mode), then every
 * overlay of getOverlays(), then its child views. Children carry MapView.LayoutParams and are
 * placed at their GeoPoint (or at the top-left corner when it is null), moved by (x, y) pixels
 * and aligned by the Gravity flags in alignment. One finger drags the map; a tap that did not
 * drag goes to the overlays, topmost first. Built-in zoom controls are a ZoomControls child at
 * the bottom centre.
 */
package com.sydedex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int MAP_COLOR = 0xFFEDE9E1;
	private static final int SATELLITE_COLOR = 0xFF3A4A3C;

	private final MapController mController;
	private final Projection mProjection;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	// 中心点(度)和缩放级别
	private double mCenterLatitude = 0;
	private double mCenterLongitude = 0;
	private int mZoom = MIN_ZOOM;

	private boolean mSatellite = false;
	private ZoomControls mZoomControls;

	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging = false;
	private final Point mPoint = new Point();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new MapController(this);
		mProjection = new Projection(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** 卫星图 */
	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	/** 街景 (nothing here draws streets) */
	public void setStreetView(boolean on) {
	}

	/** 内置缩放控件 */
	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomIn();
				}
			});
			mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mController.zoomOut();
				}
			});
			addView(mZoomControls, generateDefaultLayoutParams());
			updateZoomButtons();
		}
		if (mZoomControls != null) {
			mZoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/** 显示缩放控件, if the built-in ones are on */
	public void displayZoomControls(boolean takeFocus) {
		if (mZoomControls != null) {
			mZoomControls.setVisibility(View.VISIBLE);
			if (takeFocus) {
				mZoomControls.requestFocus();
			}
		}
	}

	double centerLatitude() {
		return mCenterLatitude;
	}

	double centerLongitude() {
		return mCenterLongitude;
	}

	int zoom() {
		return mZoom;
	}

	double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, mZoom));
	}

	void setCenter(GeoPoint point) {
		moveCenter(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	int setZoom(int zoomLevel) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		updateZoomButtons();
		requestLayout();
		invalidate();
		return mZoom;
	}

	private void moveCenter(double latitude, double longitude) {
		mCenterLatitude = latitude;
		mCenterLongitude = longitude;
		// children that sit on a GeoPoint move with the map
		requestLayout();
		invalidate();
	}

	private void updateZoomButtons() {
		if (mZoomControls != null) {
			mZoomControls.setIsZoomInEnabled(mZoom < MAX_ZOOM);
			mZoomControls.setIsZoomOutEnabled(mZoom > MIN_ZOOM);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? SATELLITE_COLOR : MAP_COLOR);
		Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
				mDragging = true;
			}
			if (mDragging) {
				// 拖动地图: the map follows the finger
				double degreesPerPixel = degreesPerPixel();
				moveCenter(mCenterLatitude + (y - mLastY) * degreesPerPixel,
						mCenterLongitude - (x - mLastX) * degreesPerPixel);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
				for (int i = overlays.length - 1; i >= 0; i--) {
					if (overlays[i].tap((int) x, (int) y, this)) {
						break;
					}
				}
				invalidate();
			}
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int left;
			int top;
			if (child == mZoomControls) {
				left = (width - childWidth) / 2;
				top = height - childHeight;
			} else {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int x = lp.x;
				int y = lp.y;
				if (lp.point != null) {
					mProjection.toPixels(lp.point, mPoint);
					x += mPoint.x;
					y += mPoint.y;
				}
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					left = x - childWidth / 2;
					break;
				case Gravity.RIGHT:
					left = x - childWidth;
					break;
				default:
					left = x;
					break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					top = y - childHeight / 2;
					break;
				case Gravity.BOTTOM:
					top = y - childHeight;
					break;
				default:
					top = y;
					break;
				}
			}
			child.layout(left, top, left + childWidth, top + childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
	}

	/**
	 * 地图上子View的位置: at point (or the top-left corner when null), moved by (x, y) pixels,
	 * aligned by the Gravity flags in alignment (e.g. BOTTOM | CENTER puts the view's bottom
	 * centre there).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x = 0;
		public int y = 0;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
