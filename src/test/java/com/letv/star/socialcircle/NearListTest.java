/*
 * Checks the nearby-users screen reached from the feeds side panel. The first test places two
 * users at known coordinates and grants location permission. It enables GPS in the shadow
 * LocationManager and feeds it a fixed position. It then expects the nearer user first with
 * distance and time text, and the latitude sent as "39.9". It also expects follows sent over
 * https, and a failed follow that reverts its button and shows a toast. The second sets up no
 * location and expects no search request, a hidden spinner and an error toast.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.socialcircle.findfriends.NearListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nearby users from the side panel, with distance and time; no location, no request. */
@RunWith(RobolectricTestRunner.class)
public class NearListTest {

	private Map<String, String> me;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
	}

	private NearListActivity open() {
		FeedsActivity feeds = Social.open(FeedsActivity.class);
		Social.clearStarted();
		feeds.findViewById(R.id.near_find_friend_layout).performClick();
		Intent intent = Social.next();
		assertEquals(NearListActivity.class.getName(), intent.getComponent().getClassName());
		return (NearListActivity) Host.open(intent);
	}

	@Test
	public void nearestFirstWithDistanceAndTime() {
		Map<String, String> far = Social.user("远的");
		Map<String, String> near = Social.user("近的");
		// Both are north of the fix at the same longitude, by 0.05 and 0.001 degrees: about 5.6 km
		// and 0.11 km at 111 km per degree.
		Server.call("setPlace", far.get("uid"), "39.9500", "116.4000");
		Server.call("setPlace", near.get("uid"), "39.9010", "116.4000");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9000);
		here.setLongitude(116.4000);
		// Permission, enabled provider and simulated fix are all set up before open(), so a
		// position is already there when the screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);

		NearListActivity list = open();
		ListView listView = list.getMyListView();
		// Waits on the farther user, who should be listed last, so both rows are bound before row
		// 0 is read.
		assertTrue(Social.lists(listView, "远的"));
		View first = Social.row(listView, 0);
		assertEquals("近的", Social.text(first, R.id.above_textview));
		assertTrue(Social.text(first, R.id.distace).length() > 0);
		// The time text follows a separator of two spaces, a bar and two spaces.
		assertTrue(Social.text(first, R.id.time).startsWith("  |  "));
		// The fix's latitude 39.9000 is expected in the request as the text "39.9".
		assertEquals("39.9", ((Map<?, ?>) Server.requests("search/areauser").get(0).get("params")).get("lat"));

		// a follow carries the user's token, so it goes over https
		first.findViewById(R.id.operate_button).performClick();
		assertTrue(Host.idleUntil(() -> (Boolean) Server.call("isFollowing", me.get("uid"), near.get("uid"))));
		assertEquals(true, Server.requests("friends/create").get(0).get("https"));
		// one that fails turns back to follow and says so
		Server.call("revokeToken", CurrentUser.token);
		// Row 1 is the farther user, still unfollowed; its follow now fails because the token was
		// revoked.
		Social.row(listView, 1).findViewById(R.id.operate_button).performClick();
		assertTrue(Social.toasted(list.getString(R.string.add_attent_failed)));
		// After the failure the button reads the follow label again.
		assertEquals(list.getString(R.string.item_add_attent), Social.text(Social.row(listView, 1), R.id.operate_button));
	}

	@Test
	public void noLocationSendsNothing() {
		NearListActivity list = open();
		// A never-true condition makes this a fixed 500 ms idle, giving any request time to be
		// sent before checking that none was.
		Host.idleUntil(() -> false, 500);
		assertTrue(Server.requests("search/areauser").isEmpty());
		// the spinner goes, and the screen says why the list stays empty
		assertEquals(View.INVISIBLE, list.findViewById(R.id.loading_linearlayout).getVisibility());
		assertEquals(list.getString(R.string.gps_get_current_location_error), ShadowToast.getTextOfLatestToast());
	}
}
