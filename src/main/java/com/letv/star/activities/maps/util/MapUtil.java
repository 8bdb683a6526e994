/*
 * Adds a marker at the signed-in user's stored coordinates to a map view. The coordinates are
 * scaled by 1E6 and truncated to ints for the GeoPoint, so a latitude of 39.9 becomes 39900000.
 * The point is wrapped in a one-item VedioOverlay.
 */
package com.letv.star.activities.maps.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.letv.star.R;
import com.letv.star.activities.maps.Overlays.VedioOverlay;
import com.letv.star.session.CurrentUser;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.OverlayItem;

public class MapUtil {
	public static void refreshMapSelf(Context context, MapView mapView) {
		Double lat = Double.valueOf(CurrentUser.latitude) * 1E6;
		Double lng = Double.valueOf(CurrentUser.longitude) * 1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
		Drawable marker = context.getResources().getDrawable(R.drawable.me_landmark);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		VedioOverlay selfOverlay = new VedioOverlay(marker, mapView, context);
		OverlayItem overlayitem = new OverlayItem(point, "", "");
		selfOverlay.addOverlay(overlayitem);
		// Each call appends another overlay to the map's list. postInvalidate requests a redraw
		// and can be called off the UI thread.
		mapView.getOverlays().add(selfOverlay);
		mapView.postInvalidate();
	}
}
