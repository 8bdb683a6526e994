/*
 * Tests SquareActivity's three tabs once it is opened through the menu. Tabs are switched by
 * clicking layout1, layout2 and layout3. Every check polls the one ListView until its rows and
 * order match. setUp seeds a normal user and a user with type "1", whose posts make up the
 * recommended tab. The second test seeds 25 posts to exercise paging past the first 20 rows and
 * pull-to-refresh.
 */
package com.letv.star.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.square.SquareActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The square's hot, newest and recommended tabs, reached from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SquareActivityTest {

	private Map<String, String> me;
	/**
	 * Created with type "1"; only this user's post shows under layout3.
	 */
	private Map<String, String> star;

	@Before
	public void setUp() {
		me = Server.signInAfresh("小明");
		star = Server.addUser("nick", "大明星", "type", "1");
	}

	/**
	 * Adds a category "3" post with the given text for the user and returns the Server result,
	 * whose "pkid" identifies it.
	 */
	private Map<String, Object> post(Map<String, String> user, String desc) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", "3");
		fields.put("desc", desc);
		return Server.call("addPost", user.get("uid"), fields);
	}

	/**
	 * Adapter items are maps, and a row is identified by its "desc" value.
	 */
	private static String desc(ListView list, int position) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("desc");
	}

	/**
	 * Counts only content rows. For example, an adapter count of 5 with one header and one footer
	 * gives 3. A list with no adapter yet counts as 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	@Test
	public void tabsListTheirPostsAndKeepTheirRows() {
		Map<String, Object> talked = post(me, "大家都在聊的");
		post(me, "平常的一天");
		post(star, "明星的新片");
		// The comment on this post is what puts it first in the hot list.
		Server.call("addComment", talked.get("pkid"), star.get("uid"), "text", "说得好");

		Activity square = Host.openFromMenu(SquareActivity.class);
		ListView list = Host.list(square);
		assertTrue(Host.idleUntil(() -> rows(list) == 3));
		assertEquals("大家都在聊的", desc(list, 0));

		square.findViewById(R.id.layout2).performClick();
		// layout2 orders newest first: the star's post was added last, so it leads, followed by
		// the second post.
		assertTrue(Host.idleUntil(() -> rows(list) == 3 && "明星的新片".equals(desc(list, 0))));
		assertEquals("平常的一天", desc(list, 1));

		square.findViewById(R.id.layout3).performClick();
		// The recommended tab narrows the list to the star's single post.
		assertTrue(Host.idleUntil(() -> rows(list) == 1 && "明星的新片".equals(desc(list, 0))));

		square.findViewById(R.id.layout1).performClick();
		assertTrue(Host.idleUntil(() -> rows(list) == 3 && "大家都在聊的".equals(desc(list, 0))));
		// Returning to layout1 shows its rows again without a second content/hot request, so each
		// tab keeps the rows it loaded.
		assertEquals("热门 asked once", 1, Server.requests("content/hot").size());
	}

	@Test
	public void pullRefreshesAndScrollingLoadsTheNextPage() {
		for (int i = 1; i <= 25; i++) {
			post(me, "第" + i + "条");
		}
		Activity square = Host.openFromMenu(SquareActivity.class);
		ListView list = Host.list(square);
		// the hot list's answer first, so that it cannot come after the newest list's
		assertTrue(Host.idleUntil(() -> square.findViewById(R.id.loading_linearlayout).getVisibility() == View.GONE));
		square.findViewById(R.id.layout2).performClick();
		// The first page holds 20 of the 25 posts, newest first.
		assertTrue(Host.idleUntil(() -> rows(list) == 20 && "第25条".equals(desc(list, 0))));

		// Scrolling to the last adapter position and then reporting state 0 (idle) is what
		// triggers loading of the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(Host.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1));
		((SquareActivity) square).onScrollStateChanged(list, 0);
		assertTrue(Host.idleUntil(() -> rows(list) == 25));
		// After the second page, the oldest post sits last at index 24.
		assertEquals("第1条", desc(list, 24));

		post(me, "刚发的");
		((SquareActivity) square).onRefresh();
		// A post added after loading shows at the top only once onRefresh asks again.
		assertTrue(Host.idleUntil(() -> "刚发的".equals(desc(list, 0))));
	}
}
