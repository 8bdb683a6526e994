/*
 * Tests choosing the users a post is "with". The signed-in user has an earlier post naming some
 * users, and the content screen's "with" label opens SelectUsersActivity for a result, which lists
 * those recent picks and can search through SearchSelectUserActivity. Results travel back by
 * handing each screen's result code and intent to its caller's shadow, innermost screen first. The
 * tests cover posting with a recent and a searched user, the cap of 18 picks, refusing an empty
 * search, and reopening the last choice from the grid without asking the server again.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.content.SearchSelectUserActivity;
import com.letv.star.activities.content.SelectUsersActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.util.FileUtil;
import com.letv.star.util.KeysUtil;
import com.letv.star.testsupport.Server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The users "with" a post, from the recent picks and a search. */
@RunWith(RobolectricTestRunner.class)
public class WithUsersTest {

	/**
	 * Owner of the earlier post and of the new one.
	 */
	private String uid;

	/**
	 * Set by openWith, so that confirm can hand the selection screen's result back to this screen.
	 */
	private ContentActivity content;

	@Before
	public void signIn() {
		uid = Publish.signIn("tagger");
	}

	/** A user and an earlier post of the signed-in user "with" the given uids. */
	private void earlierPostWith(List<String> uids) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", "3");
		fields.put("desc", "上次");
		// The uids are joined by commas, the same format in which the new post's "with" field is
		// checked.
		fields.put("with", String.join(",", uids));
		Server.call("addPost", uid, fields);
	}

	private static String user(String nick) {
		// The email is built from the nick's hash, so each nick used here gets its own address;
		// the call returns the new user's uid.
		return Server.addUser("nick", nick, "sex", "1", "email", nick.hashCode() + "@example.com", "pwd", "secret").get("uid");
	}

	/** From the timeline's text item, the "with" label of ContentActivity; returns the screen it asks for. */
	private Intent openWith() {
		ViewGroupClick.panelItem(Publish.timeline(), 1);
		content = (ContentActivity) Host.open(Host.nextStarted());
		Publish.click(content, R.id.whowithme);
		// The label starts the screen for a result, so the intent comes from the shadow;
		// Host.nextStarted is called as well so that start is consumed there too.
		Intent asked = shadowOf(content).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		assertEquals(SelectUsersActivity.class.getName(), asked.getComponent().getClassName());
		return asked;
	}

	/** Waits for n rows and taps row i (header rows counted) with its view. */
	private static void tapRow(Activity screen, int n, int i) {
		ListView list = screen.findViewById(android.R.id.list);
		// Idles until the adapter has at least n rows and the list has laid out child i, since
		// performItemClick is given that child view.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n && list.getChildCount() > i));
		list.performItemClick(list.getChildAt(i), i, i);
	}

	/** Taps the top-right button and hands the result back to the caller. */
	private static void confirm(Activity caller, Intent asked, Activity screen) {
		Publish.click(screen, R.id.ttvl_rightTabButton);
		shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), Publish.result(screen));
	}

	@Test
	public void recentAndSearchedUsersGoWithThePost() {
		String wang = user("老王");
		String li = user("小李");
		earlierPostWith(java.util.Arrays.asList(wang));
		Intent asked = openWith();
		SelectUsersActivity select = (SelectUsersActivity) Host.open(asked);
		// Row 0 is a header, so the one recent pick, 老王, is row 1.
		tapRow(select, 1, 1);
		assertTrue(Host.texts(select).contains("老王"));
		// search another user and pick them
		((EditText) select.findViewById(R.id.search_user_edittext)).setText("小李");
		Publish.click(select, R.id.btSearch);
		Intent search = shadowOf(select).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		assertEquals(SearchSelectUserActivity.class.getName(), search.getComponent().getClassName());
		// "selectedcount" 1 shows the pick already made on the first screen is passed to the
		// search.
		assertEquals(1, search.getIntExtra("selectedcount", -1));
		SearchSelectUserActivity found = (SearchSelectUserActivity) Host.open(search);
		tapRow(found, 1, 0);
		// a new search on that screen replaces the rows
		((EditText) found.findViewById(R.id.search_edittext)).setText("李");
		Publish.click(found, R.id.btSearch);
		Host.layOutBeforeAnswer(found);
		tapRow(found, 1, 0);
		// Results go back innermost first: the search screen to the selection screen, then the
		// selection screen to the content screen.
		confirm(select, search, found);
		confirm(content, asked, select);
		// both show in the grid and go with the post
		assertEquals(2, ((BaseListAdapter) ((GridView) content.findViewById(R.id.withfriends)).getAdapter()).getDatas().size());
		assertEquals("和2个人在一起", Publish.text(content, R.id.whowithme));
		((EditText) content.findViewById(R.id.edit_text)).setText("一起吃饭");
		Publish.click(content, R.id.ttvl_rightTabButton);
		// Two posts are awaited because the earlier post is on the server too; the new one is at
		// index 1.
		assertTrue(Publish.awaitPosts(2));
		// The uids appear in the order they were picked, recent pick first.
		assertEquals(wang + "," + li, Publish.posts().get(1).get("with"));
	}

	@Test
	public void nineteenthUserIsRefused() {
		List<String> uids = new ArrayList<String>();
		// Nineteen users, one more than the 18 that may be chosen.
		for (int i = 0; i < 19; i++) {
			uids.add(user("友" + i));
		}
		earlierPostWith(uids);
		Intent asked = openWith();
		SelectUsersActivity select = (SelectUsersActivity) Host.open(asked);
		ListView list = select.findViewById(android.R.id.list);
		// Twenty rows: one header and the 19 recent users.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20));
		for (int i = 1; i <= 19; i++) {
			// Taps positions 1 to 19; the last tap, the nineteenth pick, is the one the dialog
			// below refuses.
			list.performItemClick(null, i, i);
		}
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最多只能选择18位好友", shadowOf(refused).getMessage().toString());
		confirm(content, asked, select);
		// Only the first 18 picks reach the content screen.
		assertEquals("和18个人在一起", Publish.text(content, R.id.whowithme));
	}

	@Test
	public void emptySearchIsRefused() {
		SelectUsersActivity select = (SelectUsersActivity) Host.open(openWith());
		Publish.click(select, R.id.btSearch);
		// The empty search starts no screen and shows a dialog instead.
		assertNull(Host.nextStarted());
		assertEquals("搜索内容不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void gridReopensTheLastChoiceToChangeIt() {
		String wang = user("老王");
		earlierPostWith(java.util.Arrays.asList(wang));
		Intent asked = openWith();
		// Built with an ActivityController so the test can later drive it through pause, stop and
		// destroy.
		ActivityController<SelectUsersActivity> first = Robolectric.buildActivity(SelectUsersActivity.class, asked).setup();
		tapRow(first.get(), 1, 1);
		confirm(content, asked, first.get());
		// leaving the screen keeps its rows
		first.pause().stop().destroy();
		// After destroy the screen's rows are written to a cache file; the test waits until it can
		// be read.
		assertTrue(Host.idleUntil(() -> FileUtil.GetMapData(KeysUtil.Cache.listInfoDir, ".SelectUsersActivity.data") != null));
		assertEquals("和1个人在一起", Publish.text(content, R.id.whowithme));
		// The count of "content/with" requests before reopening; the same count afterwards shows
		// the reopened screen read its rows from the cache.
		int loads = Server.requests("content/with").size();
		((GridView) content.findViewById(R.id.withfriends)).performItemClick(null, 0, 0);
		Intent again = shadowOf(content).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		// Reopening from the grid sets "IsWithFriendsCacheData", which marks that the cached rows
		// are to be used.
		assertTrue(again.getBooleanExtra("IsWithFriendsCacheData", false));
		SelectUsersActivity select = (SelectUsersActivity) Host.open(again);
		// the kept row, still chosen: a tap lets it go
		tapRow(select, 1, 1);
		confirm(content, again, select);
		assertEquals(loads, Server.requests("content/with").size());
		// Tapping the still-chosen row cleared it, so no user goes with the post.
		assertEquals("和0个人在一起", Publish.text(content, R.id.whowithme));
	}
}
