/*
 * Tests launching the app from the launcher with Host.launch. With no saved login, the app checks
 * for a new version and opens the login home screen. With a signed-in user, it opens the feed,
 * which lists posts by the user and by followed users only. A third test polls Server's collected
 * stats and compares the first record, field by field, against SysUtil.getStatistics.
 */
package com.letv.star.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.letv.star.activities.begin.BeginLoginHomeActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.statistics.SysUtil;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Only a reset here, so each test decides for itself whether a login is saved.
		Server.reset();
	}

	@Test
	public void withoutLoginAsksForUpdateAndShowsLoginHome() {
		Activity screen = Host.launch();

		assertFalse(Server.requests("version/new").isEmpty());
		assertEquals(BeginLoginHomeActivity.class, screen.getClass());
		assertTrue(Host.texts(screen).contains("登录"));
	}

	@Test
	public void withSavedLoginListsTimelineOfFollowedAndOwn() {
		Map<String, String> me = Server.signIn("nick", "小明", "sex", "1");
		Map<String, String> friend = Server.addUser("nick", "小红", "sex", "2");
		// Not followed, so this user's post must stay out of the feed.
		Map<String, String> stranger = Server.addUser("nick", "路人", "sex", "1");
		Server.call("follow", me.get("uid"), friend.get("uid"));
		post(me, "我的动态");
		post(friend, "朋友的动态");
		post(stranger, "陌生人的动态");

		Activity screen = Host.launch();

		assertEquals(FeedsActivity.class, screen.getClass());
		assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("朋友的动态") && Host.texts(screen).contains("我的动态")));
		assertFalse(Host.texts(screen).contains("陌生人的动态"));
		assertFalse(Server.requests("content/home").isEmpty());
	}

	@Test
	public void statisticsRecordReachesServer() {
		Host.launch();
		// The stats list is polled, so records sent after launch must appear in this same list.
		List<List<String>> stats = Server.call("stats");
		assertTrue(Host.idleUntil(() -> !stats.isEmpty()));

		Context context = RuntimeEnvironment.getApplication();
		// Spaces are removed and the split limit -1 keeps empty trailing fields, so field
		// positions line up with what was sent.
		List<String> expected = Arrays.asList(SysUtil.getStatistics(context, false).replace(" ", "").split("&", -1));
		List<String> sent = stats.get(0);
		// A record has 18 fields.
		assertEquals(18, sent.size());
		// all but the per-call id (device id + "_" + milliseconds) are the same on every call
		assertEquals(expected.subList(0, 16), sent.subList(0, 16));
		// Field 16 is the per-call id, which must begin with field 9 of the expected record
		// followed by "_".
		assertTrue(sent.get(16).startsWith(expected.get(9) + "_"));
		assertEquals("1", sent.get(17));
		// Fields 14 and 17 are checked on their own as fixed values.
		assertEquals("_", sent.get(14));
	}

	private static void post(Map<String, String> user, String desc) {
		// Adds a category "3" post for the user.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", "3");
		fields.put("desc", desc);
		Server.call("addPost", user.get("uid"), fields);
	}
}
