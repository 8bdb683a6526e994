package com.letv.star.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.map.PositionOverlay;
import com.letv.star.activities.timeline.map.ViewPositionActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.sydedex.mapapi.MapView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a post's place on the map. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAndPictureTest {

	private Map<String, String> me;

	@Before
	public void setUp() {
		Server.reset();
		me = Timeline.signIn("me");
	}

	@Test
	public void theMapShowsOnePinAtThePostsPlace() {
		Timeline.post(me.get("uid"), "cat", "4", "desc", "here", "loc", "三里屯", "lat", "39.93", "lon", "116.45");
		FeedsActivity feeds = Timeline.start(1);
		Host.nextStarted();
		FeedActionsTest.row(feeds, 0).feedlayout.findViewById(R.id.position).performClick();
		Intent next = Host.nextStarted();
		assertEquals(ViewPositionActivity.class.getName(), next.getComponent().getClassName());
		ViewPositionActivity map = (ViewPositionActivity) Host.open(next);
		assertEquals("三里屯", ((TextView) map.findViewById(R.id.ttvl_titleTextView)).getText().toString());
		MapView view = (MapView) map.findViewById(R.id.mapview);
		assertEquals(1, view.getOverlays().size());
		assertEquals(1, ((PositionOverlay) view.getOverlays().get(0)).size());
		assertEquals(39930000, map.lat.intValue());
		assertEquals(116450000, map.lon.intValue());
	}
}
