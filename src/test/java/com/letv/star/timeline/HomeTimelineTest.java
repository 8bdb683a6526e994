/*
 * Drives the home timeline through Robolectric against the Server helper. Each setUp resets the
 * server and signs in a user who follows a friend. One test posts one item per category and checks
 * which content layout each row shows and what text it carries. Another pages, pulls to refresh
 * and follows the update broadcast, and the last checks that Back asks before quitting. Rows are
 * read through the adapter's getView and the FeedItemHolder kept as each row's tag.
 */
package com.letv.star.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Seeing the home timeline, and quitting from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {

	/**
	 * The signed-in user and the followed friend, as maps returned by the server; their "uid"
	 * values are what the posts are filed under.
	 */
	private Map<String, String> me;
	private Map<String, String> friend;

	@Before
	public void setUp() {
		Map<String, String>[] users = Timeline.signInFollowingFriend();
		me = users[0];
		friend = users[1];
	}

	@Test
	public void rowsAreDrawnPerCategory() {
		Server.addUser("nick", "stranger");
		// Seven posts are made but six rows are expected below, so this post under uid "3" is the
		// one kept off the timeline.
		Timeline.post("3", "cat", "3", "desc", "stranger text");
		Timeline.post(friend.get("uid"), "cat", "1", "desc", "a video", "img", Timeline.map("url", "", "size", "320*240"));
		Timeline.post(friend.get("uid"), "cat", "2", "desc", "a photo", "img", Timeline.map("url", "", "size", "320*240"));
		Timeline.post(me.get("uid"), "cat", "3", "desc", "my text");
		Timeline.post(me.get("uid"), "cat", "4", "desc", "here", "loc", "三里屯", "lat", "39.9", "lon", "116.4");
		Timeline.post(friend.get("uid"), "cat", "6", "desc", "an album", "album",
				Timeline.map("id", "9", "cid", "1", "isalbum", "1", "name", "功夫", "year", "2004-12-01"));
		Timeline.post(friend.get("uid"), "cat", "7", "desc", "a link", "link",
				Timeline.map("type", "1", "title", "视频站", "url", "http://www.example.com"));
		// start(6) waits until the adapter holds at least six rows but does not fail if they never
		// come; the count checks below do.
		FeedsActivity feeds = Timeline.start(6);
		ListView list = Host.list(feeds);
		// newest first; the stranger's post is not on the timeline
		assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Rows come newest first, so row 0 is the link and row 5 the video. shownLayout gives the
		// first visible layout: 0 for the block text and check-in share, 1 to 6 for feedlayout1 to
		// feedlayout6. So cat 7 shows at 6, cat 6 at 1, cat 2 at 2 and cat 1 at 3.
		assertEquals("link", 6, Timeline.shownLayout(row(list, 0)));
		assertTrue(Timeline.textOf(row(list, 1).feedlayout1).contains("功夫"));
		assertEquals("album", 1, Timeline.shownLayout(row(list, 1)));
		assertTrue(Timeline.textOf(row(list, 0).feedlayout6).contains("http://www.example.com"));
		assertEquals("check-in", 0, Timeline.shownLayout(row(list, 2)));
		assertTrue(Timeline.textOf(row(list, 2).feedlayout).contains("三里屯"));
		assertEquals("text", 0, Timeline.shownLayout(row(list, 3)));
		assertTrue(Timeline.textOf(row(list, 3).feedlayout).contains("my text"));
		assertEquals("photo", 2, Timeline.shownLayout(row(list, 4)));
		assertEquals("video", 3, Timeline.shownLayout(row(list, 5)));
		// The video row carries its poster's nick, the friend's.
		assertEquals("friend", row(list, 5).name.getText().toString());
		// a first page shorter than a page shows no foot
		assertEquals(0, list.getFooterViewsCount());
		// the text block of a check-in and of a video spans the row, not the line under it
		FeedItemHolder checkIn = fullWidth(list, 2);
		// fullWidth lays the row out at 480 pixels first; an unmeasured view has width 0, and the
		// check would pass for any layout.
		assertEquals(checkIn.feedlayout.getWidth(), checkIn.feedlayout.view.getWidth());
		FeedItemHolder video = fullWidth(list, 5);
		assertEquals(video.feedlayout3.getWidth(), video.feedlayout3.view.getWidth());
	}

	@Test
	public void pagesByLockidRefreshesAndFollowsTheBroadcast() {
		// Twenty-five posts are one page more than the 20 rows start waits for, so the first page
		// holds posts 25 down to 6.
		for (int i = 1; i <= 25; i++) {
			Timeline.post(friend.get("uid"), "cat", "3", "desc", "post " + i);
		}
		FeedsActivity feeds = Timeline.start(20);
		ListView list = Host.list(feeds);
		assertEquals(20, feeds.baseListAdapter.getCount());
		// scrolled to the bottom: the next page, below the last pkid held
		list.setSelection(list.getAdapter().getCount() - 1);
		// The condition never holds, so idleUntil runs the whole span and lets the selection
		// settle before the scroll state is reported.
		Host.idleUntil(() -> false, 200);
		// Going idle with the last row selected is what asks for the next page.
		feeds.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Host.idleUntil(() -> feeds.baseListAdapter.getCount() == 25));
		// The oldest post ends the list at index 24, after the five rows of the second page.
		assertEquals("post 1", Timeline.item(feeds, 24).get("desc"));
		// The page request carries lockid=6, matching post 6, the last row of the first page; the
		// server then answers with the five older posts.
		assertTrue(Timeline.lastRequest("content/home").toString().contains("lockid=6"));

		// pulled down: the new post on top
		Timeline.post(me.get("uid"), "cat", "3", "desc", "fresh one");
		// onRefresh is what the pull-down calls; the new post must come back at index 0.
		feeds.onRefresh();
		assertTrue(Host.idleUntil(() -> "fresh one".equals(Timeline.item(feeds, 0).get("desc"))));

		// a post made elsewhere in the app sends UpdateContentBroadcast
		Timeline.post(me.get("uid"), "cat", "3", "desc", "from the broadcast");
		// Sent through the application, as another screen would send it; the timeline must reload
		// without a pull.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("UpdateContentBroadcast"));
		assertTrue(Host.idleUntil(() -> "from the broadcast".equals(Timeline.item(feeds, 0).get("desc"))));
	}

	@Test
	public void backAsksAndQuitClosesEveryScreen() {
		// start(0) waits for no rows, since only the Back dialog matters here.
		FeedsActivity feeds = Timeline.start(0);
		AlertDialog dialog = back(feeds);
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertFalse("asks first", feeds.isFinishing());
		// 取消 keeps the timeline
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idles the whole span so the click's effects run before finishing is checked.
		Host.idleUntil(() -> false, 100);
		assertFalse(feeds.isFinishing());

		dialog = back(feeds);
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> false, 100);
		assertTrue(feeds.isFinishing());
	}

	/** Back as a phone sends it: the down to the timeline, the up to the dialog the down opened. */
	private static AlertDialog back(FeedsActivity feeds) {
		feeds.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// ShadowAlertDialog hands back the most recent AlertDialog shown, here the one the
		// key-down opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return dialog;
	}

	/** The row laid out 480 pixels wide. */
	private static FeedItemHolder fullWidth(ListView list, int position) {
		// A null convertView makes a new row, so measuring it leaves the list's own children
		// alone.
		View view = list.getAdapter().getView(position, null, list);
		// The width is exactly 480 and the height unspecified, so the row takes the height its
		// content asks for. layout then gives each child its real width.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 480, view.getMeasuredHeight());
		return (FeedItemHolder) view.getTag();
	}

	private static FeedItemHolder row(ListView list, int position) {
		return (FeedItemHolder) list.getAdapter().getView(position, null, list).getTag();
	}
}
