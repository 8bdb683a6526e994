/*
 * Stand-in for the map SDK's ItemizedOverlay: a list of OverlayItems drawn with one marker.
 * Written for this project from its callers; not the vendor's code.
 * Subclasses keep the items and report them through size()/createItem(i); populate() reads
 * them in. A tap on a marker moves the focus to that item (OnFocusChangeListener) and then calls
 * onTap(index); a tap beside every marker clears the focus.
 */
package com.sydedex.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus = null;
	private OnFocusChangeListener mOnFocusChangeListener;
	private final Point mPoint = new Point();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * 设置marker的范围, so that its bottom centre sits on the point; returns the same drawable.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * 读取所有条目: reads size() and createItem(i) again; call after every change of the items.
	 */
	protected final void populate() {
		mItems.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			mItems.add(createItem(i));
		}
		if (mFocus != null && !mItems.contains(mFocus)) {
			mFocus = null;
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	/** 点击了第index个条目 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (int i = 0; i < mItems.size(); i++) {
			projection.toPixels(mItems.get(i).getPoint(), mPoint);
			canvas.save();
			canvas.translate(mPoint.x, mPoint.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean tap(int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		Rect bounds = mDefaultMarker.getBounds();
		// the item drawn last lies on top, so it is tested first
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			projection.toPixels(item.getPoint(), mPoint);
			if (bounds.contains(x - mPoint.x, y - mPoint.y)) {
				setFocus(item);
				return onTap(i);
			}
		}
		setFocus(null);
		return false;
	}

	private void setFocus(Item item) {
		if (mFocus == item) {
			return;
		}
		mFocus = item;
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChanged(this, item);
		}
	}

	/**
	 * 焦点变化的回调
	 */
	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}
}
