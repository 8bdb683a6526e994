/*
 * Tests the nearby-posts map. Setup signs 小明 in afresh and adds a second user, 小红; posts are
 * placed at given coordinates through Maps.post, and the phone's place is set with Maps.locate
 * before MapHomeActivity opens from the menu. Checks read the map back through its projection, its
 * pin overlay and the server's record of "content/near" requests. They cover which posts get pins
 * and in what order, the reload after a drag, the popup a tapped pin shows and the screens it
 * opens, locating again, the menu button, and the cache written on leaving. The static helpers map
 * and centre are shared with MapErrorsTest.
 */
package com.letv.star.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.activities.maps.Overlays.MyOverlay;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.FileUtil;
import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.MapView;
import com.sydedex.mapapi.Overlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map of nearby posts, reached from the menu's "nearby" item. */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {

	/**
	 * The signed-in user's server record, passed to Maps.post so a post belongs to this user.
	 */
	private Map<String, String> me;
	/**
	 * The second user's record; its uid is expected in the intents opened from that user's pins.
	 */
	private Map<String, String> other;

	@Before
	public void setUp() {
		me = Server.signInAfresh("小明");
		other = Server.addUser("nick", "小红");
	}

	static MapView map(Activity activity) {
		return activity.findViewById(R.id.MapView01);
	}

	static GeoPoint centre(MapView view) {
		// Projects the view's middle pixel back to a point; integer division rounds that pixel
		// down when the width or height is odd.
		return view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** The latitudes (microdegrees) of the pins, in the order the server listed them. */
	private static String pinned(MapView view) {
		// Joins the latitudes with single spaces, for example "39902000 39900100"; trim drops the
		// trailing space, and no pins give an empty string.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < Maps.pinCount(view); i++) {
			out.append(Maps.pins(view).getMapOverlays().get(i).getPoint().getLatitudeE6()).append(' ');
		}
		return out.toString().trim();
	}

	/** The pixels at which the own-place markers (MyOverlay) are drawn. */
	private static List<Point> ownMarkers(MapView view) {
		List<Point> at = new ArrayList<Point>();
		// A Canvas that only records each translate call's offsets, cut to ints, so the list holds
		// the translations each MyOverlay makes while it draws.
		Canvas canvas = new Canvas() {
			@Override
			public void translate(float dx, float dy) {
				at.add(new Point((int) dx, (int) dy));
			}
		};
		for (Overlay overlay : view.getOverlays()) {
			if (overlay instanceof MyOverlay) {
				overlay.draw(canvas, view, false);
			}
		}
		return at;
	}

	@Test
	public void opensAtThePhonesPlaceWithAPinPerPostThere() {
		// Two posts near the located place and one in 上海; only the two near ones are expected as
		// pins.
		Maps.post(me, "3", "天安门", "39.9001", "116.4001");
		Maps.post(other, "3", "王府井", "39.9020", "116.4030");
		Maps.post(other, "3", "上海", "31.2300", "121.4700");
		Maps.locate(39.9, 116.4);

		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		MapView view = map(activity);
		assertTrue(Host.idleUntil(() -> Maps.pinCount(view) == 2));
		// The order follows the server's listing, 王府井 (39902000) before 天安门 (39900100), not the
		// order the posts were made.
		assertEquals("39902000 39900100", pinned(view));
		assertEquals(39.9, centre(view).getLatitudeE6() / 1E6, 1E-4);
		assertEquals(116.4, centre(view).getLongitudeE6() / 1E6, 1E-4);
		assertTrue("own marker", view.getOverlays().stream().anyMatch(o -> o instanceof MyOverlay));
		// The first request carries the located place as the strings "39.9" and "116.4".
		Map<?, ?> asked = (Map<?, ?>) Server.requests("content/near").get(0).get("params");
		assertEquals("39.9", asked.get("lat"));
		assertEquals("116.4", asked.get("lon"));
	}

	@Test
	public void draggingTheMapReloadsThePinsOfTheNewArea() {
		Maps.post(me, "3", "这里", "39.9001", "116.4001");
		Maps.post(other, "3", "东边", "39.9000", "116.4050");
		Maps.locate(39.9, 116.4);
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		MapView view = map(activity);
		assertTrue(Host.idleUntil(() -> "39900100".equals(pinned(view))));

		// Drags from x 300 to x 50 at mid height, so the map moves east. The new centre's
		// longitude passes 116.404, and only the post at 116.4050 (latitude 39900000) stays
		// pinned.
		Maps.drag(activity, view, 300, view.getHeight() / 2, 50, view.getHeight() / 2);
		assertTrue(Host.idleUntil(() -> "39900000".equals(pinned(view))));
		List<Map<String, Object>> asked = Server.requests("content/near");
		assertEquals(2, asked.size());
		double lon = Double.parseDouble((String) ((Map<?, ?>) asked.get(1).get("params")).get("lon"));
		// The second request asks about the centre after the drag, to within 1E-5 degrees.
		assertEquals(centre(view).getLongitudeE6() / 1E6, lon, 1E-5);
		assertTrue(lon > 116.404);
	}

	@Test
	public void tappingAPinShowsItsPostAndThePopupOpensCommentsOrProfile() {
		// A category "3" post shows "name : text" in the popup and opens comments, with "tlid"
		// being the post's pkid. The category "4" post shows only the name and opens the profile.
		Map<String, Object> said = Maps.post(other, "3", "今天天气好", "39.9001", "116.4001");
		Maps.post(other, "4", "到此一游", "39.9030", "116.4030");
		Maps.locate(39.9, 116.4);
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		MapView view = map(activity);
		assertTrue(Host.idleUntil(() -> Maps.pinCount(view) == 2));
		View popup = activity.findViewById(R.id.vedio_pop_layout);
		TextView above = popup.findViewById(R.id.above_textview);

		Point pin = Maps.pixel(view, 39.9001, 116.4001);
		// Taps 5 pixels above the pin's projected point.
		Maps.tap(activity, view, pin.x, pin.y - 5);
		assertTrue(Host.idleUntil(() -> popup.isShown() && "小红 : 今天天气好".equals(above.getText().toString())));
		popup.performClick();
		Intent comments = Host.nextStarted();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(said.get("pkid"), comments.getStringExtra("tlid"));
		assertEquals(other.get("uid"), comments.getStringExtra("ouid"));

		Point place = Maps.pixel(view, 39.9030, 116.4030);
		Maps.tap(activity, view, place.x, place.y - 5);
		assertTrue(Host.idleUntil(() -> popup.isShown() && "小红".equals(above.getText().toString())));
		popup.performClick();
		Intent profile = Host.nextStarted();
		assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.get("uid"), profile.getStringExtra("ouid"));
	}

	@Test
	public void aVideoPinShowsItsPictureWithTheStartMarkAPictureWithout() {
		String shot = Server.call("putFile", "v.jpg", new byte[] { 1 });
		String photo = Server.call("putFile", "p.jpg", new byte[] { 2 });
		// Each post's "img" is given a stored file's url; category "1" is the video and "2" the
		// picture.
		Maps.post(other, "1", "", "39.9000", "116.3990").put("img", Map.of("url", shot));
		Maps.post(other, "2", "", "39.9000", "116.4010").put("img", Map.of("url", photo));
		Maps.locate(39.9, 116.4);
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		MapView view = map(activity);
		assertTrue(Host.idleUntil(() -> Maps.pinCount(view) == 2));
		View popup = activity.findViewById(R.id.vedio_pop_layout);
		View play = popup.findViewById(R.id.play_imageview);
		View start = popup.findViewById(R.id.start_imageview);

		Point pin = Maps.pixel(view, 39.9, 116.399);
		Maps.tap(activity, view, pin.x, pin.y - 5);
		// The popup's picture view is tagged with the tapped post's image url, and the start mark
		// is visible for the video post.
		assertTrue(Host.idleUntil(() -> popup.isShown() && shot.equals(play.getTag())));
		assertEquals("小红", ((TextView) popup.findViewById(R.id.above_textview)).getText().toString());
		assertEquals(View.VISIBLE, start.getVisibility());

		Point next = Maps.pixel(view, 39.9, 116.401);
		Maps.tap(activity, view, next.x, next.y - 5);
		assertTrue(Host.idleUntil(() -> photo.equals(play.getTag())));
		assertEquals(View.VISIBLE, play.getVisibility());
		// For the picture post the picture stays visible and the start mark is gone.
		assertEquals(View.GONE, start.getVisibility());
	}

	@Test
	public void rightTitleButtonLocatesAgainAndLeftOneShowsTheMenu() {
		Maps.locate(39.9, 116.4);
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		MapView view = map(activity);
		assertTrue(Host.idleUntil(() -> Server.requests("content/near").size() == 1));

		Maps.locate(31.23, 121.47);
		activity.findViewById(R.id.ttvl_rightTabButton).performClick();
		// After locating anew and tapping the right button, the centre moves to 31.23, 121.47, and
		// exactly one own marker is drawn at that pixel.
		assertTrue(Host.idleUntil(() -> Math.abs(centre(view).getLatitudeE6() / 1E6 - 31.23) < 1E-4));
		assertEquals(121.47, centre(view).getLongitudeE6() / 1E6, 1E-4);
		assertEquals(List.of(Maps.pixel(view, 31.23, 121.47)), ownMarkers(view));

		ThreeViewFlow flow = activity.findViewById(R.id.viewflow_layout);
		// Screen 1 of the flow holds the map; the left button turns to screen 0 and a second tap
		// turns back.
		assertEquals(1, flow.getCurrentScreen());
		activity.findViewById(R.id.ttvl_leftTabButton).performClick();
		assertTrue(Host.idleUntil(() -> flow.getCurrentScreen() == 0));
		activity.findViewById(R.id.ttvl_leftTabButton).performClick();
		assertTrue(Host.idleUntil(() -> flow.getCurrentScreen() == 1));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void leavingTheMapCachesItsLastResults() {
		File cache = new File(Environment.getExternalStorageDirectory(), "/letvstart/listinfo/" + MapHomeActivity.class.getName() + ".data");
		// Deleted first, so its existence afterwards shows this run wrote it.
		cache.delete();
		Map<String, Object> post = Maps.post(other, "3", "缓存我", "39.9001", "116.4001");
		Maps.locate(39.9, 116.4);
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		assertTrue(Host.idleUntil(() -> Maps.pinCount(map(activity)) == 1));

		Maps.leave();
		assertTrue(Host.idleUntil(cache::exists));
		// After the file exists, waits up to 2 s more until GetMapData reads a map from it.
		Host.idleUntil(() -> FileUtil.GetMapData("/letvstart/listinfo/", MapHomeActivity.class.getName() + ".data") != null, 2000);
		Map<String, Object> saved = (Map<String, Object>) FileUtil.GetMapData("/letvstart/listinfo/", MapHomeActivity.class.getName() + ".data");
		assertEquals("yes", saved.get("state"));
		List<Map<String, Object>> data = (List<Map<String, Object>>) saved.get("data");
		assertEquals(1, data.size());
		// The cached row's "tlid" is the post's pkid, the same field the pin popup sends to
		// comments.
		assertEquals(post.get("pkid"), data.get(0).get("tlid"));
	}
}
