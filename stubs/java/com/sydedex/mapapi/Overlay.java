/*
 * Stand-in for the map SDK's Overlay: something drawn over a MapView (MapView.getOverlays()).
 * Written for this project from its callers; not the vendor's code.
 */
package com.sydedex.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	/** 在地图上绘制 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap at view pixel (x, y) that did not move the map; true when this overlay takes it.
	 * Called by MapView, topmost overlay first.
	 */
	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
