/*
 * Stand-in for the map SDK's MyLocationOverlay: marks the device's last known position.
 * Written for this project from its callers; not the vendor's code.
 * enableMyLocation() takes the newest last-known fix of the enabled location providers; the
 * overlay then draws a blue dot there. It does not follow later fixes.
 */
package com.sydedex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final Context mContext;
	private final MapView mMapView;
	private GeoPoint mMyLocation;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mMapView = mapView;
		mPaint.setColor(0xFF3377FF);
	}

	/** 开启定位; true when a position is known */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			mMyLocation = new GeoPoint((int) (best.getLatitude() * 1E6), (int) (best.getLongitude() * 1E6));
			mMapView.postInvalidate();
		}
		return best != null;
	}

	/** 关闭定位; enableMyLocation registers no listener here, so there is nothing to stop */
	public void disableMyLocation() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mMyLocation == null) {
			return;
		}
		Point point = mapView.getProjection().toPixels(mMyLocation, null);
		float density = mapView.getResources().getDisplayMetrics().density;
		canvas.drawCircle(point.x, point.y, 6 * density, mPaint);
	}
}
