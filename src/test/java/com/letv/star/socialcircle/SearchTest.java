/*
 * Drives the search screen against the test server through three cases: a default search typed
 * into the edit box, a paged user search started from intent extras, and a second search that
 * finds nothing. Each test signs in again in setUp and seeds users through Social or Server before
 * it opens SearchActivity. Results arrive asynchronously, so every check waits with Host.idleUntil
 * or a Social helper that wraps it. The assertions read the laid-out row texts, the adapter count
 * and the requests the server recorded.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.search.SearchActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Searching users or stars, paged, and the toast of an empty result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		// Social.signIn resets the server first, so each test starts with only this user and
		// whatever the test seeds.
		Social.signIn("nick", "小明", "pwd", "secret");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchStarsByDefault() {
		// This user's nick contains the search word, and the test expects it missing from the
		// results, so the default search must not return users.
		Social.user("林晓雨迷");
		SearchActivity search = Social.open(SearchActivity.class);
		search.searchEditText.setText("林晓雨");
		// the 60x25 button leaves its word the room of a line
		TextView button = search.findViewById(R.id.btSearch);
		// Native graphics mode is needed here because only then is the background's padding read,
		// and the check takes it out of the height.
		assertTrue(Social.fitsItsWord(button));
		button.performClick();
		ListView list = search.getMyListView();
		assertTrue(Social.lists(list, "林晓雨"));
		assertFalse(Social.listed(list).contains("林晓雨迷"));
		// The first recorded search/user request must carry type "1", the value a search from the
		// button sends by default.
		assertEquals("1", ((Map<?, ?>) Server.requests("search/user").get(0).get("params")).get("type"));
	}

	@Test
	public void userSearchPages() {
		for (int i = 1; i <= 25; i++) {
			Server.addUser("nick", "用户" + i, "pwd", "x");
		}
		// The extras are key/value pairs, so the screen opens already searching with search "0"
		// and nick "用户", without touching the edit box.
		SearchActivity search = Social.open(SearchActivity.class, "search", "0", "nick", "用户");
		ListView list = search.getMyListView();
		// The first page holds 20 of the 25 seeded users.
		assertTrue(Host.idleUntil(() -> search.baseListAdapter.getCount() == 20));
		// Selecting and laying out the last row makes it the last visible position, so the idle
		// scroll report below asks for the next page, which holds the remaining 5 users (20 + 5 =
		// 25).
		list.setSelection(list.getCount() - 1);
		Social.row(list, list.getCount() - 1);
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Host.idleUntil(() -> search.baseListAdapter.getCount() == 25));
		assertTrue(Social.listed(list).contains("用户25"));
	}

	@Test
	public void noResultShowsToast() {
		Social.user("阿花");
		SearchActivity search = Social.open(SearchActivity.class, "search", "0", "nick", "阿花");
		assertTrue(Social.lists(search.getMyListView(), "阿花"));
		// a new search on the same screen replaces the rows
		search.searchEditText.setText("没有这个人");
		search.findViewById(R.id.btSearch).performClick();
		Host.layOutBeforeAnswer(search);
		assertTrue(Social.toasted("搜索内容为空"));
		// The new empty result must clear the rows of the earlier search rather than leave them in
		// the adapter.
		assertEquals(0, search.baseListAdapter.getCount());
	}
}
