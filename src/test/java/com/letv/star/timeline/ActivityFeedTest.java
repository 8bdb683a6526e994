/*
 * Tests the activity feed and the heartbeat's unread counters against the stub server. setUp
 * resets the server and the three GlobalVariable counters, signs in a user, gives that user one
 * post and seeds two trends for them (a follow and a comment by friend), so each test starts with
 * exactly two feed items. Each test reaches the feed through the timeline's side-menu item, after
 * checking the Intent that item starts. Answers come from background requests, so every check of
 * the list waits on the adapter count with Host.idleUntil.
 */
package com.letv.star.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.navigation.DynamicActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.users.messages.services.HeartbeatServices;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.GlobalVariable;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity feed, and unread counts from the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

	/**
	 * The signed-in user: owner of the post and of every trend seeded through trend().
	 */
	private Map<String, String> me;
	/**
	 * A second user, named as "ouid" in both seeded trends, so the follow and the comment come
	 * from this user.
	 */
	private Map<String, String> friend;
	/**
	 * The post's "pkid" is the tlid that the comment trend and the opened comments screen refer
	 * to.
	 */
	private Map<String, Object> post;

	@Before
	public void setUp() {
		// The counters are shared with the screens and the heartbeat, so each test zeroes them
		// here and starts from no unread items whatever ran before.
		Server.reset();
		GlobalVariable.getInstance().dyUnreadCount = 0;
		GlobalVariable.getInstance().pmUnreadCount = 0;
		GlobalVariable.getInstance().newFansCount = 0;
		me = Timeline.signIn("me");
		friend = Server.addUser("nick", "friend", "sex", "1");
		post = Timeline.post(me.get("uid"), "cat", "3", "desc", "my post");
		// friend follows me, then comments on my post
		trend("type", "relation", "ouid", friend.get("uid"), "desc", "关注了你");
		// The comment trend is added last and is shown as row 0, with the follow as row 1; the
		// click test relies on this order. Its tlcat "6" is what makes the row show a video frame.
		trend("type", "comment", "ouid", friend.get("uid"), "desc", "nice", "tlid", (String) post.get("pkid"),
				"tluid", me.get("uid"), "tlcat", "6", "tldesc", "my post",
				"url", "http://upload.videoapp.example/files/library1.png");
	}

	@Test
	public void followEntryOpensTheFanOtherEntriesTheComments() {
		// Two items are expected: the follow and the comment from setUp.
		DynamicActivity dynamic = openActivityFeed(Timeline.start(1));
		assertTrue(Host.idleUntil(() -> dynamic.baseListAdapter.getCount() == 2));
		ListView list = Host.list(dynamic);
		assertTrue(Host.texts(dynamic).contains("nice"));
		// a shared video (tlcat 6) shows its frame, as a video does
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.vedio_image_layout).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image_layout).getVisibility());
		// Drains any start request left over from opening the feed, so that the next nextStarted
		// returns only the click's Intent.
		Host.nextStarted();
		// Row 0 is the comment trend: it opens CommentsActivity with the post's pkid as tlid and
		// the post's owner as ouid.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent comments = Host.nextStarted();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(post.get("pkid"), comments.getStringExtra("tlid"));
		assertEquals(me.get("uid"), comments.getStringExtra("ouid"));
		// Row 1 is the follow trend, which opens the follower's profile instead.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent profile = Host.nextStarted();
		assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.get("uid"), profile.getStringExtra("ouid"));
	}

	@Test
	public void scrollingToTheFootLoadsTheNextPage() {
		// Twenty follows plus the two from setUp make 22 items. The first load stops at 20, and
		// the next page brings exactly the remaining 2.
		for (int i = 1; i <= 20; i++) {
			trend("type", "relation", "ouid", friend.get("uid"), "desc", "fan " + i);
		}
		DynamicActivity dynamic = openActivityFeed(Timeline.start(1));
		assertTrue(Host.idleUntil(() -> dynamic.baseListAdapter.getCount() == 20));
		ListView list = Host.list(dynamic);
		// Selecting the last row puts the list's foot in view. The idle scroll state is then
		// reported by hand, as the end of a real scroll would report it.
		list.setSelection(list.getAdapter().getCount() - 1);
		// A never-true condition simply runs the main looper for 200 ms so the new selection is
		// laid out.
		Host.idleUntil(() -> false, 200);
		dynamic.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Host.idleUntil(() -> dynamic.baseListAdapter.getCount() == 22));
	}

	@Test
	public void heartbeatCountsShowOnTimelineAndMenuAndTheFeedClearsItsCount() {
		// One letter from friend to me adds an unread private message on top of the two trends and
		// the one new fan from setUp.
		Server.call("addLetter", friend.get("uid"), me.get("uid"), "hello");
		FeedsActivity feeds = Timeline.start(1);
		// The service is created and started by hand. Advancing the main looper's clock by 61
		// seconds lets its scheduled beat come due without real waiting.
		Robolectric.buildService(HeartbeatServices.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(Host.idleUntil(() -> GlobalVariable.getInstance().dyUnreadCount == 2));
		assertEquals(1, GlobalVariable.getInstance().pmUnreadCount);
		assertEquals(1, GlobalVariable.getInstance().newFansCount);
		// the showing timeline's title bar redraws its badges when the beat arrives
		assertTrue(Host.idleUntil(() -> "3".equals(shown(feeds, R.id.unread_msg_navigation_textview))));
		assertEquals("1", shown(feeds, R.id.unread_msg_social_textview));

		// Opens the side menu; the 1000 ms idle lets it lay out before its count is read.
		feeds.findViewById(R.id.ttvl_leftTabButton).performClick();
		Host.idleUntil(() -> false, 1000);
		assertEquals("2", shown(feeds, R.id.new_dynamic_count_textview));

		// Showing the feed marks its items as read, so dyUnreadCount drops from 2 to 0 once the
		// list has loaded.
		DynamicActivity dynamic = openActivityFeed(feeds);
		assertTrue(Host.idleUntil(() -> dynamic.baseListAdapter.getCount() == 2));
		assertEquals(0, GlobalVariable.getInstance().dyUnreadCount);
		// its menu, opened afterwards, no longer counts them
		dynamic.findViewById(R.id.ttvl_leftTabButton).performClick();
		Host.idleUntil(() -> false, 1000);
		assertEquals("", shown(dynamic, R.id.new_dynamic_count_textview));
		assertEquals("1", shown(dynamic, R.id.unread_msg_navigation_textview));
	}

	/** Opens the side menu of the timeline and its "动态" item. */
	private static DynamicActivity openActivityFeed(FeedsActivity feeds) {
		Host.nextStarted();
		feeds.findViewById(R.id.navigate_dynamic_layout).performClick();
		Intent next = Host.nextStarted();
		assertEquals(DynamicActivity.class.getName(), next.getComponent().getClassName());
		return (DynamicActivity) Host.open(next);
	}

	/**
	 * Returns a view's text, or "" when the view is not VISIBLE, so a hidden badge and an empty
	 * one compare equal.
	 */
	private static String shown(android.app.Activity screen, int id) {
		TextView view = screen.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/**
	 * Copies Timeline.map's pairs in insertion order into a Map<String, Object> and hands it to
	 * Store.addTrend with me as the owner.
	 */
	private void trend(String... keyValues) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>(Timeline.map(keyValues));
		Server.call("addTrend", me.get("uid"), fields);
	}
}
