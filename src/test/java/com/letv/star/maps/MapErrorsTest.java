/*
 * Covers the map screen's two failure paths, using MapHomeTest's static helpers. Without a located
 * position the map toasts the failure, sends no nearby request, opens at a fixed default centre
 * and shows no pins. With a revoked token its single nearby request leads to the login screen
 * while the map finishes.
 */
package com.letv.star.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.sydedex.mapapi.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The map's error paths: no position, and a login the server no longer accepts. */
@RunWith(RobolectricTestRunner.class)
public class MapErrorsTest {

	@Before
	public void setUp() {
		Server.signInAfresh("小明");
	}

	@Test
	public void withoutAPositionItSaysSoAsksNothingAndShowsTheDefaultPlace() {
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		MapView view = MapHomeTest.map(activity);
		assertTrue(Host.idleUntil(() -> "获取当前位置失败".equals(ShadowToast.getTextOfLatestToast())));
		// Idles one more second so that a late nearby request would still be counted.
		Host.idleUntil(() -> false, 1000);
		assertEquals(0, Server.requests("content/near").size());
		// The default centre is checked to within 1E-4 degrees on each axis.
		assertEquals(23.166666, MapHomeTest.centre(view).getLatitudeE6() / 1E6, 1E-4);
		assertEquals(113.233333, MapHomeTest.centre(view).getLongitudeE6() / 1E6, 1E-4);
		assertEquals(0, Maps.pinCount(view));
	}

	@Test
	public void aRevokedLoginClosesTheMapForTheLoginScreen() {
		// The token is revoked before the map opens, so its first nearby request is refused.
		Server.call("revokeToken", CurrentUser.token);
		Maps.locate(39.9, 116.4);
		Activity activity = Host.openFromMenu(MapHomeActivity.class);
		Intent next = Host.awaitStarted();
		assertEquals(BeginLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(1, Server.requests("content/near").size());
	}
}
