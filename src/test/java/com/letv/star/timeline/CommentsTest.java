/*
 * Tests a post's comments screen against the stub server: paging of text comments, the face grid
 * and its "more" link, adding a comment and refusing an empty one, who may delete which comment,
 * and opening the screen from ids alone. setUp signs in a user who follows a friend. Each test
 * seeds posts and comments through Server.call and then opens the screen in one of two ways: from
 * the timeline's first row (openComments), or from an Intent that carries only tlid and ouid
 * (open). The row helpers add the list's header count, so comment index 0 sits at list position 1.
 */
package com.letv.star.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.adapter.CommItemAdapter;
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

/** A post's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private Map<String, String> me;
	private Map<String, String> friend;

	@Before
	public void setUp() {
		// users[0] is the signed-in user and users[1] is the friend that user follows.
		Map<String, String>[] users = Timeline.signInFollowingFriend();
		me = users[0];
		friend = users[1];
	}

	@Test
	public void showsThePostTextCommentsByPageAndFacesByForty() {
		Map<String, Object> post = Timeline.post(friend.get("uid"), "cat", "3", "desc", "the post");
		// 25 text comments against a page of 20: the first load shows the newest 20, and scrolling
		// to the foot brings the last 5.
		for (int i = 1; i <= 25; i++) {
			Server.call("addComment", post.get("pkid"), friend.get("uid"), "text", "comment " + i);
		}
		// 45 face comments, each from a new user, against a first load of 40 faces. The face value
		// cycles through 1 + i % 5: i=1 gives 2, i=4 gives 5, i=5 gives 1.
		for (int i = 1; i <= 45; i++) {
			Map<String, String> fan = Server.addUser("nick", "fan" + i);
			Server.call("addComment", post.get("pkid"), fan.get("uid"), "face", String.valueOf(1 + i % 5));
		}
		FeedsActivity feeds = Timeline.start(1);
		CommentsActivity comments = openComments(feeds);
		// One wait covers both the list page and the face grid, whichever of the two answers last.
		assertTrue(Host.idleUntil(() -> comments.baseListAdapter.getCount() == 20 && faceCount(comments) == 40));
		assertTrue(Timeline.textOf(comments.findViewById(R.id.text_content_layout)).contains("the post"));
		// Comments are listed newest first, so the last one added is item 0.
		assertEquals("comment 25", Timeline.item(comments, 0).get("cont"));
		TextView more = comments.findViewById(R.id.face_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The link loads the remaining 5 faces and then turns INVISIBLE, which keeps its space in
		// the layout.
		more.performClick();
		assertTrue(Host.idleUntil(() -> faceCount(comments) == 45));
		assertEquals(View.INVISIBLE, more.getVisibility());

		ListView list = Host.list(comments);
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.idleUntil(() -> false, 200);
		comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page appends the 5 oldest comments, so item 24 is the first one added.
		assertTrue(Host.idleUntil(() -> comments.baseListAdapter.getCount() == 25));
		assertEquals("comment 1", Timeline.item(comments, 24).get("cont"));
	}

	@Test
	public void addsATextCommentAndRefusesAnEmptyOne() {
		Map<String, Object> post = Timeline.post(friend.get("uid"), "cat", "3", "desc", "the post");
		CommentsActivity comments = openComments(Timeline.start(1));
		// Lets the screen's first load finish before the button is used; the result is not
		// asserted because this post has no comments.
		Host.idleUntil(() -> Timeline.lastRequest("comment/list") != null, 3000);

		// With the edit text empty, the click shows a dialog and sends no comment/create request;
		// this is checked after 300 ms of looper time.
		comments.findViewById(R.id.comit_bt).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertNotNull(refused);
		assertTrue(Host.texts(comments).length() > 0);
		Host.idleUntil(() -> false, 300);
		assertNull(Timeline.lastRequest("comment/create"));
		refused.dismiss();

		((EditText) comments.findViewById(R.id.edittext)).setText("nice one");
		comments.findViewById(R.id.comit_bt).performClick();
		// The new comment appears in the list, and the server records one trend for the post's
		// owner (friend) with me as ouid and the post as tlid.
		assertTrue(Host.idleUntil(() -> comments.baseListAdapter.getCount() == 1));
		assertEquals("nice one", Timeline.item(comments, 0).get("cont"));
		List<Map<String, Object>> trends = Timeline.table("trends");
		assertEquals(1, trends.size());
		assertEquals(friend.get("uid"), trends.get(0).get("uid"));
		assertEquals(me.get("uid"), trends.get(0).get("ouid"));
		assertEquals(post.get("pkid"), trends.get(0).get("tlid"));
	}

	@Test
	public void deletesACommentOnOnesOwnPostOrOnesOwnComment() {
		// On one's own post, any comment can be deleted, even one written by the friend.
		Map<String, Object> mine = Timeline.post(me.get("uid"), "cat", "3", "desc", "my post");
		Server.call("addComment", mine.get("pkid"), friend.get("uid"), "text", "their comment");
		CommentsActivity comments = openComments(Timeline.start(1));
		assertTrue(Host.idleUntil(() -> comments.baseListAdapter.getCount() == 1));
		deleteRow(comments, 0);
		assertTrue(Host.idleUntil(() -> comments.baseListAdapter.getCount() == 0));
		assertEquals(0, Timeline.table("comments").size());

		// on another's post: one's own comment can go, theirs cannot
		Map<String, Object> theirs = Timeline.post(friend.get("uid"), "cat", "3", "desc", "their post");
		Server.call("addComment", theirs.get("pkid"), friend.get("uid"), "text", "by them");
		Server.call("addComment", theirs.get("pkid"), me.get("uid"), "text", "by me");
		// Opened straight from ids. Newest first means "by me" is item 0 and "by them" is item 1.
		CommentsActivity other = open(theirs);
		assertTrue(Host.idleUntil(() -> other.baseListAdapter.getCount() == 2));
		assertEquals("by them", Timeline.item(other, 1).get("cont"));
		// Tapping the friend's comment on the friend's post offers no delete button; tapping one's
		// own comment does.
		assertFalse(tapRow(other, 1));
		assertTrue(tapRow(other, 0));
		// The holder is fetched again after the tap so that its delete button is the one the tap
		// revealed.
		holderAt(other, 0).deletebt.performClick();
		assertTrue(Host.idleUntil(() -> other.baseListAdapter.getCount() == 1));
		assertEquals("by them", Timeline.item(other, 0).get("cont"));
	}

	@Test
	public void opensFromTlidAndOuidByLoadingThePostFirst() {
		Map<String, Object> post = Timeline.post(friend.get("uid"), "cat", "3", "desc", "loaded by id");
		Server.call("addComment", post.get("pkid"), friend.get("uid"), "text", "a comment");
		CommentsActivity comments = open(post);
		assertTrue(Host.idleUntil(() -> comments.baseListAdapter.getCount() == 1));
		assertTrue(Timeline.textOf(comments.findViewById(R.id.text_content_layout)).contains("loaded by id"));
		// A content/detail request shows that the post was fetched by its id, since the Intent
		// carried no post fields.
		assertNotNull(Timeline.lastRequest("content/detail"));
	}

	/** Taps the post's text on the first row of the timeline and opens what it starts. */
	static CommentsActivity openComments(FeedsActivity feeds) {
		// Drains earlier start requests so that the Intent read after the tap is the one the tap
		// started.
		Host.nextStarted();
		FeedActionsTest.row(feeds, 0).feedlayout.findViewById(R.id.desc).performClick();
		Intent next = Host.nextStarted();
		// The screen is started by this action. Host.open looks the class up from the Intent's
		// component, so the Intent must name that class as well.
		assertEquals("com.letv.activities.timeline.feeds", next.getAction());
		return (CommentsActivity) Host.open(next);
	}

	/** CommentsActivity the way DynamicActivity starts it: tlid and ouid only. */
	static CommentsActivity open(Map<String, Object> post) {
		// Carries only tlid and ouid, so the screen has to load the post itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
		intent.putExtra("tlid", (String) post.get("pkid"));
		intent.putExtra("ouid", (String) post.get("uid"));
		return (CommentsActivity) Host.open(intent);
	}

	/**
	 * Returns 0 until the grid has an adapter, that is, before any faces have loaded.
	 */
	private static int faceCount(CommentsActivity comments) {
		GridView grid = comments.findViewById(R.id.grid_face);
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	private static View rowView(CommentsActivity comments, int item) {
		ListView list = Host.list(comments);
		// the post is the list's header
		int position = item + list.getHeaderViewsCount();
		// Selecting the position scrolls its row into view. After 100 ms of looper time, the child
		// index is the position minus the first visible position, because the list keeps children
		// only for the rows in view.
		list.setSelection(position);
		Host.idleUntil(() -> false, 100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static CommItemAdapter.MessageItemHolder holderAt(CommentsActivity comments, int item) {
		// The row view's tag is its MessageItemHolder, which gives access to deletebt.
		return (CommItemAdapter.MessageItemHolder) rowView(comments, item).getTag();
	}

	/** Taps a comment row; true when it offers the delete button. */
	private static boolean tapRow(CommentsActivity comments, int item) {
		ListView list = Host.list(comments);
		View row = rowView(comments, item);
		// The click is given the list position including headers, and id 0.
		list.performItemClick(row, item + list.getHeaderViewsCount(), 0);
		// Reads the same row's holder after the click; true means the delete button became
		// VISIBLE.
		return ((CommItemAdapter.MessageItemHolder) row.getTag()).deletebt.getVisibility() == View.VISIBLE;
	}

	private static void deleteRow(CommentsActivity comments, int item) {
		// Fails the test before clicking if the row offers no delete button.
		assertTrue(tapRow(comments, item));
		holderAt(comments, item).deletebt.performClick();
	}
}
