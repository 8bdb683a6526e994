/*
 * Stand-in for the map SDK's Projection: converts between view pixels and GeoPoints.
 * Written for this project from its callers; not the vendor's code.
 * Plain linear projection around the map centre (no Mercator): degrees per pixel =
 * 360 / (256 * 2^zoom), the same for latitude and longitude; y grows southwards.
 * It reads the MapView's current centre and zoom on every call.
 */
package com.sydedex.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/** 屏幕坐标 -> 经纬度 */
	public GeoPoint fromPixels(int x, int y) {
		double degreesPerPixel = mMapView.degreesPerPixel();
		double lat = mMapView.centerLatitude() - (y - mMapView.getHeight() / 2.0) * degreesPerPixel;
		double lon = mMapView.centerLongitude() + (x - mMapView.getWidth() / 2.0) * degreesPerPixel;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** 经纬度 -> 屏幕坐标; out may be null */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double degreesPerPixel = mMapView.degreesPerPixel();
		double dLat = in.getLatitudeE6() / 1E6 - mMapView.centerLatitude();
		double dLon = in.getLongitudeE6() / 1E6 - mMapView.centerLongitude();
		out.x = (int) Math.round(mMapView.getWidth() / 2.0 + dLon / degreesPerPixel);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0 - dLat / degreesPerPixel);
		return out;
	}
}
