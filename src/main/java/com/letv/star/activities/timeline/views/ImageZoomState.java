package com.letv.star.activities.timeline.views;

import java.util.Observable;

/**
 * The zoom and pan of the picture in
 * ImageZoomView. mZoom 1 shows the whole picture fitted to the view; mPanX / mPanY are the point
 * of the picture (0..1 of its width / height) shown at the view's centre. Setters mark the state
 * changed; notifyObservers() then redraws the view.
 */
public class ImageZoomState extends Observable {
	/**
	 * 缩放范围
	 */
	private static final float MIN_ZOOM = 0.25f;
	private static final float MAX_ZOOM = 8.0f;

	private float mZoom = 1.0f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getmZoom() {
		return mZoom;
	}

	public void setmZoom(float zoom) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getmPanX() {
		return mPanX;
	}

	public void setmPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getmPanY() {
		return mPanY;
	}

	public void setmPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}
}
