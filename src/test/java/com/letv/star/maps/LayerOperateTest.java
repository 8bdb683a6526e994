/*
 * Opens the map from the menu, shows its display options and picks the third radio button, which
 * starts LayerOperateActivity for a result. Two simulated fingers span a rectangle on that
 * screen's drawing view, and Back ends it with RESULT_OK and the rectangle's edges as extras.
 * Handing that result back to the map makes it toast both corners, converted to latitude and
 * longitude through the map's projection.
 */
package com.letv.star.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.letv.star.R;
import com.letv.star.activities.maps.LayerOperateActivity;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Drawing an area of interest over the map (LayerOperateActivity), from the menu's "nearby" item. */
@RunWith(RobolectricTestRunner.class)
public class LayerOperateTest {

	@Before
	public void setUp() {
		Server.signInAfresh("小明");
		// A located position lets the map load nearby posts, which the test waits for before
		// drawing.
		Maps.locate(39.9, 116.4);
	}

	/** Fingers 0 and 1 at (x0, y0) and (x1, y1), with this action. */
	private static MotionEvent fingers(int action, float x0, float y0, float x1, float y1) {
		// Pointer ids 0 and 1 let the view tell the two fingers apart across successive events.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = i == 0 ? y0 : y1;
		}
		long t = android.os.SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, precision 1 on both axes, and zero for device,
		// edge flags, source and flags.
		return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void twoFingersSpanAnAreaThatBackReturnsToTheMap() {
		Activity map = Host.openFromMenu(MapHomeActivity.class);
		MapView view = map.findViewById(R.id.MapView01);
		// Waits for the first nearby load, so the map has settled before the display options are
		// used.
		assertTrue(Host.idleUntil(() -> Server.requests("content/near").size() == 1));

		map.findViewById(R.id.display_button).performClick();
		assertTrue(map.findViewById(R.id.display_linearlayout).isShown());
		map.findViewById(R.id.radioButton3).performClick();
		IntentForResult draw = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(LayerOperateActivity.class.getName(), draw.intent.getComponent().getClassName());
		assertEquals(65537, draw.requestCode);

		Activity layer = Host.openOnTop(draw.intent);
		// The first child of the content frame receives the touches.
		View canvas = ((android.view.ViewGroup) layer.findViewById(android.R.id.content)).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// Finger 0 goes down alone at (40, 60) and finger 1 joins at (200, 260). A move takes them
		// to (50, 70) and (220, 300), then finger 1 lifts.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
		canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_2_DOWN, 40, 60, 200, 260));
		canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 70, 220, 300));
		canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_2_UP, 50, 70, 220, 300));
		layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(layer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(layer).getResultCode());
		// "left" 50 is finger 0's moved x and "bottom" 300 is finger 1's moved y, so the rectangle
		// comes from the last positions rather than the down points.
		assertEquals(50, shadowOf(layer).getResultIntent().getIntExtra("left", -1));
		assertEquals(300, shadowOf(layer).getResultIntent().getIntExtra("bottom", -1));

		Maps.back(draw.intent);
		// The expected corners project the same final pixels, (50, 70) and (220, 300), and the
		// toast shows them as microdegrees divided by 1E6.
		GeoPoint first = view.getProjection().fromPixels(50, 70);
		GeoPoint second = view.getProjection().fromPixels(220, 300);
		String told = ShadowToast.getTextOfLatestToast();
		assertTrue(told, told.startsWith("增加关注区域"));
		assertTrue(told, told.contains("第一个点   维度：" + first.getLatitudeE6() / 1E6) && told.contains("经度：" + first.getLongitudeE6() / 1E6));
		assertTrue(told, told.contains("第二个点   维度：" + second.getLatitudeE6() / 1E6) && told.contains("经度：" + second.getLongitudeE6() / 1E6));
	}
}
