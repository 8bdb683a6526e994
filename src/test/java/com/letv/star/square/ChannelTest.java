/*
 * Tests the square's channel content screen, its keyword search, and a star's films and series
 * screen against the test server. channel(cid) builds the same intent the timeline's channel links
 * build and opens it on top. rows counts adapter entries without header and footer views, and name
 * reads an item map's "name". DetailTest reuses channel and rows to reach an item's detail.
 */
package com.letv.star.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.search.ContentShareSearchActivity;
import com.letv.star.activities.square.SquareChanelContentActivity;
import com.letv.star.activities.square.SquareDetailActivity;
import com.letv.star.activities.square.SquareStarTvActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A channel's content and its search, a star's films and series. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Before
	public void setUp() {
		Server.signInAfresh("小明");
	}

	static int rows(ListView list) {
		// A missing adapter counts as 0 rows, so idleUntil can poll before the list is filled.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	static String name(ListView list, int position) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("name");
	}

	/** The Intent the timeline's channel links build (TimelineShareShowActivity, PanelTimelineLayout.startLive). */
	static Activity channel(String cid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareChanelContentActivity.class);
		intent.putExtra("cid", cid);
		return Host.openOnTop(intent);
	}

	@Test
	public void channelListsItsItemsAndSearchFindsByKeyword() {
		Activity films = channel("1");
		ListView list = Host.list(films);
		// Channel "1" holds two items.
		assertTrue(Host.idleUntil(() -> rows(list) == 2));
		assertTrue(Host.texts(films).contains("电影"));
		assertTrue(Host.texts(films).contains("夏夜星河 预告片"));

		// The right tab button opens the channel's search screen.
		films.findViewById(R.id.ttvl_rightTabButton).performClick();
		Intent next = Host.awaitStarted();
		assertEquals(ContentShareSearchActivity.class.getName(), next.getComponent().getClassName());
		Activity search = Host.openOnTop(next);
		((EditText) search.findViewById(R.id.search_edittext)).setText("预告");
		search.findViewById(R.id.btSearch).performClick();
		ListView found = Host.list(search);
		assertTrue(Host.idleUntil(() -> rows(found) == 1 && "夏夜星河 预告片".equals(name(found, 0))));
		// The second library/list request (index 1) is the search's, and it must keep the
		// channel's cid "1".
		Map<String, Object> asked = Server.requests("library/list").get(1);
		assertEquals("1", ((Map<?, ?>) asked.get("params")).get("cid"));

		// Clicking the one result starts the detail with the item id "102" and isalbum "0".
		found.performItemClick(found.getChildAt(0), 0, 0);
		Intent detail = Host.awaitStarted();
		assertEquals(SquareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("id"));
		assertEquals("0", detail.getStringExtra("isalbum"));
	}

	@Test
	public void liveChannelListsEveryChannelWithoutPaging() {
		// Channel "0" is the live list, with two channels.
		Activity live = channel("0");
		ListView list = Host.list(live);
		assertTrue(Host.idleUntil(() -> rows(list) == 2));
		assertTrue(Host.texts(live).contains("在线直播"));
		assertTrue(Host.texts(live).contains("星光1台"));
		list.setSelection(list.getCount() - 1);
		assertTrue(Host.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1));
		((SquareChanelContentActivity) live).onScrollStateChanged(list, 0);
		// An always-false condition waits the full second, so a late page request would still be
		// counted; the single request shows the live list does not page.
		Host.idleUntil(() -> false, 1000);
		assertEquals(1, Server.requests("library/list").size());
	}

	@Test
	public void starFilmsAndSeriesFilter() {
		// The star's nick travels as the "name" extra and is used as the search keyword.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareStarTvActivity.class);
		intent.putExtra("name", "赵天宇");
		Activity star = Host.openOnTop(intent);
		ListView list = Host.list(star);
		assertTrue(Host.idleUntil(() -> rows(list) == 1 && "江南旧事".equals(name(list, 0))));

		// The title opens a dialog of filters; the film filter sends a second request, which
		// returns no rows for this star.
		star.findViewById(R.id.title_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnFilm).performClick();
		assertTrue(Host.idleUntil(() -> Server.requests("library/list").size() == 2 && rows(list) == 0));

		star.findViewById(R.id.title_layout).performClick();
		// The series filter's request (index 2) asks for cid "2" with the star's nick as kwd.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDsj).performClick();
		assertTrue(Host.idleUntil(() -> rows(list) == 1 && "江南旧事".equals(name(list, 0))));
		Map<?, ?> asked = (Map<?, ?>) Server.requests("library/list").get(2).get("params");
		assertEquals("2", asked.get("cid"));
		assertEquals("赵天宇", asked.get("kwd"));
	}
}
