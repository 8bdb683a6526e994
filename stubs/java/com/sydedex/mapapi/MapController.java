/*
 * Stand-in for the map SDK's MapController: moves and zooms one MapView.
 * Written for this project from its callers; not the vendor's code.
 * animateTo jumps straight to the point (no animation).
 */
package com.sydedex.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** 设置中心点 */
	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** 移动到该点 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** 设置缩放级别, returns the level actually set */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int old = mMapView.zoom();
		return mMapView.setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mMapView.zoom();
		return mMapView.setZoom(old - 1) != old;
	}
}
