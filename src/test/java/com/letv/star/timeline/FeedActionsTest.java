/*
 * Tests what tapping parts of a timeline row does. The avatar opens the poster's profile. The face
 * window sends a face, and offers delete on one's own post or report on another's. The "with" list
 * opens one of the users it names. setUp signs in a user who follows a friend; each test seeds
 * posts, opens the timeline with Timeline.start, and reaches row views through their
 * FeedItemHolder tags. Results are checked both on screen and in the stub server's tables, with
 * Host.idleUntil waiting for the background requests. CommentsTest and FaceWindowReloadTest reuse
 * row and openFaceWindow.
 */
package com.letv.star.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.letv.star.R;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a row of the timeline does (avatar, face, delete, report, "with"). */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {

	private Map<String, String> me;
	private Map<String, String> friend;

	@Before
	public void setUp() {
		Map<String, String>[] users = Timeline.signInFollowingFriend();
		me = users[0];
		friend = users[1];
	}

	@Test
	public void avatarOpensThePostersProfile() {
		Timeline.post(friend.get("uid"), "cat", "3", "desc", "hi");
		FeedsActivity feeds = Timeline.start(1);
		// Drains earlier start requests so that the Intent read next is the avatar's.
		Host.nextStarted();
		row(feeds, 0).img.performClick();
		Intent next = Host.nextStarted();
		assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(friend.get("uid"), next.getStringExtra("ouid"));
	}

	@Test
	public void aFaceFromTheFaceWindowReachesTheRowAndTheServer() {
		Map<String, Object> post = Timeline.post(friend.get("uid"), "cat", "3", "desc", "hi");
		FeedsActivity feeds = Timeline.start(1);
		FeedItemHolder holder = row(feeds, 0);
		PopupWindow pop = openFaceWindow(holder.feedlayout);
		GridView grid = pop.getContentView().findViewById(R.id.grid_face);
		// getView builds a fresh cell for position 2, which is clicked with the same position and
		// id. The server then stores that face as cont "3".
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertTrue(Host.idleUntil(() -> faces(post).size() == 1));
		assertEquals("3", faces(post).get(0).get("cont"));
		assertEquals(me.get("uid"), faces(post).get(0).get("uid"));
		// The row's cface count becomes "1", and one face view is added to the row's face layout.
		assertEquals("1", Timeline.item(feeds, 0).get("cface"));
		assertEquals(View.VISIBLE, holder.comment_face_layout.getVisibility());
		assertEquals(1, holder.comment_face_layout.getChildCount());
	}

	@Test
	public void deletingOnesOwnPostRemovesItFromListAndServer() {
		Timeline.post(friend.get("uid"), "cat", "3", "desc", "theirs");
		Map<String, Object> mine = Timeline.post(me.get("uid"), "cat", "3", "desc", "mine");
		// The user's own post is added last and shows as row 0.
		FeedsActivity feeds = Timeline.start(2);
		PopupWindow pop = openFaceWindow(row(feeds, 0).feedlayout);
		View delete = pop.getContentView().findViewById(R.id.deleteBt);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// On one's own post the window shows delete and hides report; the report test checks the
		// reverse on another's post.
		assertEquals(View.GONE, pop.getContentView().findViewById(R.id.reportBt).getVisibility());
		delete.performClick();
		assertTrue(Host.idleUntil(() -> feeds.baseListAdapter.getCount() == 1));
		assertEquals("theirs", Timeline.item(feeds, 0).get("desc"));
		// findRecord returns null once the server has deleted the post.
		assertEquals(null, Server.call("findRecord", "posts", "pkid", mine.get("pkid")));
	}

	@Test
	public void reportingAnothersPostKeepsTheReport() {
		Map<String, Object> post = Timeline.post(friend.get("uid"), "cat", "3", "desc", "spam");
		FeedsActivity feeds = Timeline.start(1);
		PopupWindow pop = openFaceWindow(row(feeds, 0).feedlayout);
		assertEquals(View.GONE, pop.getContentView().findViewById(R.id.deleteBt).getVisibility());
		pop.getContentView().findViewById(R.id.reportBt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button with id btnVideoPick carries the label checked below; clicking it files the
		// report with reportType "2".
		Button third = dialog.findViewById(R.id.btnVideoPick);
		assertEquals("个人资料不当", third.getText().toString());
		third.performClick();
		assertTrue(Host.idleUntil(() -> Timeline.table("reports").size() == 1));
		Map<String, Object> report = Timeline.table("reports").get(0);
		assertEquals(post.get("pkid"), report.get("pkid"));
		assertEquals("2", report.get("reportType"));
		assertEquals(friend.get("uid"), report.get("pkuid"));
		assertEquals(me.get("uid"), report.get("uid"));
		// The toast follows the server's answer, so the test waits for it.
		assertTrue(Host.idleUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void withListOpensOneOfThem() {
		Map<String, String> third = Server.addUser("nick", "third", "sex", "1");
		// "with" holds the third user's uid, and the row shows that user's nick.
		Timeline.post(friend.get("uid"), "cat", "3", "desc", "together", "with", third.get("uid"));
		FeedsActivity feeds = Timeline.start(1);
		FeedItemHolder holder = row(feeds, 0);
		View with = holder.feedlayout.findViewById(R.id.with);
		assertEquals(View.VISIBLE, with.getVisibility());
		assertTrue(Timeline.textOf(with).contains("third"));
		with.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView names = dialog.findViewById(R.id.list);
		// the header button "评论" comes first
		View name = names.getAdapter().getView(1, null, names);
		assertEquals("third", Timeline.textOf(name));
		// Drains earlier start requests so that the Intent read next is the name's.
		Host.nextStarted();
		name.findViewById(R.id.text).performClick();
		Intent next = Host.nextStarted();
		assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(third.get("uid"), next.getStringExtra("ouid"));
	}

	/** Taps the face picture of a row's content layout; returns the face window it opens. */
	static PopupWindow openFaceWindow(com.letv.star.custom.view.BaseFeedLayout layout) {
		// Taps the face picture. The window is the latest PopupWindow that the application's
		// shadow recorded.
		layout.getImageTextView().performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		assertTrue(pop.isShowing());
		return pop;
	}

	/** The laid-out row at a position of the timeline. */
	static FeedItemHolder row(FeedsActivity feeds, int position) {
		ListView list = Host.list(feeds);
		// Row views exist only for visible positions, so the child index is offset by the first
		// visible one; the tag is the row's FeedItemHolder.
		return (FeedItemHolder) list.getChildAt(position - list.getFirstVisiblePosition()).getTag();
	}

	private static List<Map<String, Object>> faces(Map<String, Object> post) {
		// Filters the table under the list's own lock, the same way Server.requests reads the
		// request list.
		List<Map<String, Object>> all = Timeline.table("comments");
		synchronized (all) {
			// Keeps only face comments whose tlid equals this post's pkid.
			return all.stream().filter(c -> "face".equals(c.get("type")) && post.get("pkid").equals(c.get("tlid")))
					.collect(java.util.stream.Collectors.toList());
		}
	}
}
