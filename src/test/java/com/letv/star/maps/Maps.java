package com.letv.star.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.letv.star.activities.maps.Overlays.VedioOverlay;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.Overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Small helpers shared by the tests of this package. */
final class Maps {

	private Maps() {
	}

	/** The phone's last fix, as its GPS reports it. */
	static void locate(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
	}

	/** A post of user placed at lat/lon. */
	static Map<String, Object> post(Map<String, String> user, String cat, String desc, String lat, String lon) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", cat);
		fields.put("desc", desc);
		fields.put("lat", lat);
		fields.put("lon", lon);
		return Server.call("addPost", user.get("uid"), fields);
	}

	/** The top screen has finished: it is destroyed, and the one under it gets its result and comes back. */
	static Activity back(Intent request) {
		ActivityController<? extends Activity> top = Host.screens().pop();
		int code = Shadows.shadowOf(top.get()).getResultCode();
		Intent data = Shadows.shadowOf(top.get()).getResultIntent();
		top.pause().stop().destroy();
		ActivityController<? extends Activity> under = Host.screens().peek();
		if (request != null) {
			Shadows.shadowOf(under.get()).receiveResult(request, code, data);
		}
		under.restart().resume();
		return under.get();
	}

	/** The top screen is left for another app (paused and stopped). */
	static void leave() {
		Host.screens().peek().pause().stop();
	}

	/** The pin overlay on the map (VedioOverlay with the pins), or null. */
	static VedioOverlay pins(MapView map) {
		for (Overlay overlay : map.getOverlays().toArray(new Overlay[0])) {
			if (overlay instanceof VedioOverlay && ((VedioOverlay) overlay).size() > 0
					&& !"".equals(((VedioOverlay) overlay).getMapOverlays().get(0).getSnippet())) {
				return (VedioOverlay) overlay;
			}
		}
		return null;
	}

	/** The number of pins on the map. */
	static int pinCount(MapView map) {
		VedioOverlay pins = pins(map);
		return pins == null ? 0 : pins.size();
	}

	/** A finger put down on view at (x, y), moved to (x2, y2) and lifted, through the activity's window. */
	static void drag(Activity activity, View view, float x, float y, float x2, float y2) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + x + (x2 - x) * i / 5, at[1] + y + (y2 - y) * i / 5, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
	}

	/** A tap on view at (x, y), through the activity's window. */
	static void tap(Activity activity, View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
	}

	/** The pixel of a point on the map. */
	static android.graphics.Point pixel(MapView map, double lat, double lon) {
		return map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}
}
