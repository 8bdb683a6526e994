package com.letv.star.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.letv.star.activities.maps.Overlays.VedioOverlay;
import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.files.PreferenceUtil;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.Overlay;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Small helpers shared by the tests of this package. */
final class Maps {

	private Maps() {
	}

	/** Resets the server and signs in a new user the way the login screen saves it; returns the user. */
	static Map<String, String> signIn(String nick) {
		Server.reset();
		Map<String, String> user = Server.addUser("nick", nick);
		Map<String, String> pair = Server.call("issueToken", user.get("uid"));
		HashMap<String, String> login = new HashMap<String, String>(pair);
		login.put("nick", nick);
		PreferenceUtil.setLoginSucessLetvAuthorInfo(RuntimeEnvironment.getApplication(), login);
		CurrentUser.initUser(login);
		CurrentUser.initUserToken(login);
		screens.clear();
		while (Host.nextStarted() != null) {
			// forget screens earlier tests started
		}
		return user;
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

	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	/** Opens the screen an Intent names on top of the current one, which is paused and stopped as Android does. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			screens.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return screens.peek().get();
	}

	/** The top screen has finished: it is destroyed, and the one under it gets its result and comes back. */
	static Activity back(Intent request) {
		ActivityController<? extends Activity> top = screens.pop();
		int code = Shadows.shadowOf(top.get()).getResultCode();
		Intent data = Shadows.shadowOf(top.get()).getResultIntent();
		top.pause().stop().destroy();
		ActivityController<? extends Activity> under = screens.peek();
		if (request != null) {
			Shadows.shadowOf(under.get()).receiveResult(request, code, data);
		}
		under.restart().resume();
		return under.get();
	}

	/** The top screen is left for another app (paused and stopped). */
	static void leave() {
		screens.peek().pause().stop();
	}

	/** Clicks the menu item (NavigationLinearLayout) that opens the screen cls and opens it. */
	static Activity fromMenu(Class<?> cls) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationLinearLayout menu = new NavigationLinearLayout(host, null);
		find(menu, cls).performClick();
		return open(next());
	}

	private static View find(View view, Object tag) {
		if (tag.equals(view.getTag())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The next screen the app started (waiting for it). */
	static Intent next() {
		final Intent[] next = new Intent[1];
		Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null);
		return next[0];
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

	/** The requests of a route (r), oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> requests(String r) {
		List<Map<String, Object>> all = Server.call("requests");
		synchronized (all) {
			return all.stream().filter(q -> r.equals(q.get("r"))).collect(Collectors.toList());
		}
	}
}
