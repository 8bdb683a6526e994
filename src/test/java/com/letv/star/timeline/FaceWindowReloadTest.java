package com.letv.star.timeline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A face window left open on the top row closes when the timeline reloads (video and link rows). */
@RunWith(RobolectricTestRunner.class)
public class FaceWindowReloadTest {

	private Map<String, String> me;
	private Map<String, String> friend;

	@Before
	public void setUp() {
		Map<String, String>[] users = Timeline.signInFollowingFriend();
		me = users[0];
		friend = users[1];
	}

	@Test
	public void reloadClosesTheFaceWindowOfAVideoOrLinkRow() {
		Timeline.post(friend.get("uid"), "cat", "1", "desc", "a video", "img", Timeline.map("url", "", "size", "320*240"));
		FeedsActivity feeds = Timeline.start(1);
		PopupWindow pop = FeedActionsTest.openFaceWindow(FeedActionsTest.row(feeds, 0).feedlayout3);
		Timeline.post(friend.get("uid"), "cat", "7", "desc", "a link", "link",
				Timeline.map("type", "1", "title", "视频站", "url", "http://www.example.com"));
		refresh(feeds, "a link");
		assertFalse("video row", pop.isShowing());

		pop = FeedActionsTest.openFaceWindow(FeedActionsTest.row(feeds, 0).feedlayout6);
		Timeline.post(me.get("uid"), "cat", "3", "desc", "mine");
		refresh(feeds, "mine");
		assertFalse("link row", pop.isShowing());
	}

	/** Pulls the list down and waits for the new post on top and the rows laid out again. */
	private static void refresh(FeedsActivity feeds, String newest) {
		feeds.onRefresh();
		assertTrue(Host.idleUntil(() -> newest.equals(Timeline.item(feeds, 0).get("desc"))));
		Host.idleUntil(() -> false, 200);
	}
}
