/*
 * Robolectric tests of the check-in screen, reached from the timeline's pull-down panel or from
 * ContentActivity's position button. setUp signs a user in, clears the location LocationUtil kept,
 * enables GPS and opens the timeline. Each test sets a last known GPS fix and checks the nearby
 * list, its map pins, what pause and resume reload, and the cat, loc, lat and lon that reach the
 * server in a post. A missing fix, GPS switched off and a revoked token each lead to their own
 * dialog or screen.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.content.CheckInActivity;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.maps.Overlays.LocationOverlay;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.LocationUtil;
import com.sydedex.mapapi.MapView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Check in at a place near the phone's fix; the place returned to ContentActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	private FeedsActivity timeline;

	/**
	 * The application's LocationManager; its shadow supplies the fixes and the GPS switch.
	 */
	private LocationManager locations;

	@Before
	public void signIn() {
		Publish.signIn("walker");
		// the fix of an earlier test stays in LocationUtil
		LocationUtil.mLocation = null;
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		timeline = Publish.timeline();
	}

	/** The phone's last known GPS fix. */
	private void fixAt(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time, as a real fix would be.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The check-in item of the timeline's pull-down panel. */
	private CheckInActivity openFromPanel() {
		// Panel item 0 opens check-in; item 1 opens ContentActivity, as
		// placeReturnsToContentActivity uses it.
		ViewGroupClick.panelItem(timeline, 0);
		Intent next = Host.nextStarted();
		assertEquals(CheckInActivity.class.getName(), next.getComponent().getClassName());
		return (CheckInActivity) Host.open(next);
	}

	private static ListView rows(Activity checkIn) {
		return checkIn.findViewById(R.id.list);
	}

	/** Waits for the nearby places and taps row i the way a user does. */
	private static void choose(Activity checkIn, int i) {
		ListView list = rows(checkIn);
		// Row i must exist as a laid-out child, because performItemClick needs its view.
		// getChildAt counts from the first visible row, so i has to be on screen.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > i));
		list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
	}

	/** Pauses and resumes the screen, as turning the phone's screen off and on does. */
	private static void screenOffAndOn(Activity checkIn) {
		// Runs the activity's onPause and onResume through the Instrumentation, as the system
		// would.
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(checkIn);
		host.callActivityOnResume(checkIn);
	}

	@Test
	public void chosenPlaceBecomesCheckInPost() {
		fixAt(39.9075, 116.3972);
		CheckInActivity checkIn = openFromPanel();
		assertTrue(Host.idleUntil(() -> rows(checkIn).getChildCount() > 1));
		// nearest first, each with its distance; one pin per place
		String shown = Host.texts(checkIn);
		// Nearer places come first: 天安门广场 is listed before 国家大剧院.
		assertTrue(shown, shown.indexOf("天安门广场") < shown.indexOf("国家大剧院"));
		assertTrue(shown, shown.contains("米"));
		// screen off and on: the places load again, each shown once
		screenOffAndOn(checkIn);
		assertTrue(Host.idleUntil(() -> checkIn.findViewById(R.id.progressBar).getVisibility() == View.GONE));
		// Row count equals the first overlay's pin count, so after the reload no place is listed
		// or pinned twice.
		assertEquals(rows(checkIn).getAdapter().getCount(),
				((LocationOverlay) ((MapView) checkIn.findViewById(R.id.mapview)).getOverlays().get(0)).size());
		choose(checkIn, 1);
		assertEquals("国家大剧院", Publish.text(checkIn, R.id.edittext));
		Publish.click(checkIn, R.id.ttvl_rightTabButton);
		Intent next = Host.nextStarted();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		// Started from the check-in panel, the post gets cat "4"; the ContentActivity route keeps
		// cat "3".
		assertEquals("4", next.getStringExtra("cat"));
		ContentActivity content = (ContentActivity) Host.open(next);
		((EditText) content.findViewById(R.id.edit_text)).setText("到此一游");
		Publish.click(content, R.id.ttvl_rightTabButton);
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		assertEquals("4", post.get("cat"));
		assertEquals("国家大剧院", post.get("loc"));
		// The post carries the chosen place's coordinates, not the phone's fix of 39.9075,
		// 116.3972.
		assertEquals("39.9035", post.get("lat"));
		assertEquals("116.3896", post.get("lon"));
	}

	@Test
	public void placeReturnsToContentActivity() {
		fixAt(39.9075, 116.3972);
		ViewGroupClick.panelItem(timeline, 1);
		ContentActivity content = (ContentActivity) Host.open(Host.nextStarted());
		Publish.click(content, R.id.myposition);
		// The request is taken from the shadow and the same start is drained from Host, so later
		// nextStarted calls see only new starts.
		Intent asked = shadowOf(content).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		CheckInActivity checkIn = (CheckInActivity) Host.open(asked);
		choose(checkIn, 0);
		Publish.click(checkIn, R.id.ttvl_rightTabButton);
		// Opened for a result, the check-in screen starts nothing and finishes. Its result is
		// handed back through Publish.result.
		assertNull(Host.nextStarted());
		assertTrue(checkIn.isFinishing());
		shadowOf(content).receiveResult(asked, Activity.RESULT_OK, Publish.result(checkIn));
		((EditText) content.findViewById(R.id.edit_text)).setText("在广场");
		Publish.click(content, R.id.ttvl_rightTabButton);
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		assertEquals("3", post.get("cat"));
		assertEquals("天安门广场", post.get("loc"));
		assertEquals("39.9055", post.get("lat"));
	}

	@Test
	public void noPlaceNearbyIsToldAndTheFixIsUsed() {
		fixAt(39.9075, 116.3972);
		CheckInActivity checkIn = openFromPanel();
		assertTrue(Host.idleUntil(() -> rows(checkIn).getChildCount() > 1));
		// moved away while the screen was off: the old places go
		fixAt(0.5, 0.5);
		screenOffAndOn(checkIn);
		assertTrue(Host.idleUntil(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(checkIn).getAdapter().getCount());
		Publish.click(checkIn, R.id.ttvl_rightTabButton);
		Intent next = Host.nextStarted();
		// With no place chosen, the right button passes a placeholder name and the fix itself, lat
		// "0.5".
		assertEquals("未知的位置信息", next.getStringExtra("name"));
		assertEquals("0.5", next.getStringExtra("lat"));
	}

	@Test
	public void noFixOffersRetryThenMovesOn() {
		CheckInActivity checkIn = openFromPanel();
		// With no fix set, the first failure dialog is dismissed. The right button must then ask
		// about retrying and start nothing.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Publish.click(checkIn, R.id.ttvl_rightTabButton);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		assertEquals("获取位置信息失败！是否重新获取？", shadowOf(again).getMessage().toString());
		assertNull(Host.nextStarted());
		// a fix arrives; the retry finds the places
		fixAt(39.9075, 116.3972);
		// The retry runs with the fix now present.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		choose(checkIn, 0);
		Publish.click(checkIn, R.id.ttvl_rightTabButton);
		Intent next = Host.nextStarted();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("天安门广场", next.getStringExtra("name"));
	}

	@Test
	public void gpsOffOffersSettingsOrLeaves() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CheckInActivity checkIn = openFromPanel();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("gps开关没有打开！是否打开gps开关？", shadowOf(ask).getMessage().toString());
		// Declining the GPS question finishes the screen.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.idleUntil(checkIn::isFinishing));
	}

	@Test
	public void revokedLoginSignsOut() {
		fixAt(39.9075, 116.3972);
		// The token is revoked before opening, so the place request is refused. The app must start
		// the login screen and finish check-in.
		Server.call("revokeToken", CurrentUser.token);
		CheckInActivity checkIn = openFromPanel();
		Intent[] next = new Intent[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null));
		assertEquals(BeginLoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(checkIn.isFinishing());
	}
}
