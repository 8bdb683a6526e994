/*
 * Covers the recommended library screen reached from the timeline panel, and the two ways its
 * entries become posts. Setup signs in, resets the detail screen's static step, and opens the
 * library; rows waits until the list is filled from the fake server's library data. One test
 * checks headings, a row's detail intent and the 更多 links. The other two share an album from its
 * detail screen and a live programme from the TV list; each ends in a cat 6 post whose album map
 * is checked. post reads posts().get(0) as the new post, which holds only because Publish.signIn
 * resets the server.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.content.ContentShareActivity;
import com.letv.star.activities.square.SquareChanelContentActivity;
import com.letv.star.activities.square.SquareDetailActivity;
import com.letv.star.activities.square.TVDetailActivity;
import com.letv.star.activities.square.TVListActivity;
import com.letv.star.testsupport.Host;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommended library to share, and an album or live programme shared as a post. */
@RunWith(RobolectricTestRunner.class)
public class ShareLibraryTest {

	private ContentShareActivity share;

	@Before
	public void signIn() {
		Publish.signIn("sharer");
		// the detail screen keeps its request step in a static
		SquareDetailActivity.currAction = SquareDetailActivity.IS_GETINFO;
		ViewGroupClick.panelItem(Publish.timeline(), 2);
		share = (ContentShareActivity) Host.open(Host.nextStarted());
	}

	/** The library rows once listed (library.json: films 101 and 102, dramas 201 and 202, ...). */
	private ListView rows() {
		ListView list = share.findViewById(android.R.id.list);
		// At least 8 items and more than 2 laid-out children are needed, because the tests click
		// child 2 and reach row 6 later.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 8 && list.getChildCount() > 2));
		return list;
	}

	/** The next screen the app starts, once it does. */
	private static Intent next() {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it polled, since a lambda can capture only
		// effectively final locals.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null));
		return next[0];
	}

	/** Writes a few words on the share screen, posts it and returns the post the server keeps. */
	private static Map<String, Object> post(Intent shareIntent) {
		assertEquals(ContentActivity.class.getName(), shareIntent.getComponent().getClassName());
		ContentActivity content = (ContentActivity) Host.open(shareIntent);
		// a share keeps its place fixed
		assertFalse(content.findViewById(R.id.myposition).isEnabled());
		((EditText) content.findViewById(R.id.edit_text)).setText("推荐一下");
		Publish.click(content, R.id.ttvl_rightTabButton);
		// The post reaches the server asynchronously, so the test waits for one before reading it.
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		// Both kinds of share post with cat 6, unlike link shares (7) and photos (2).
		assertEquals("6", post.get("cat"));
		assertEquals("推荐一下", post.get("desc"));
		return post;
	}

	/** The heading's 更多 of the row at position (library.json's live channels are rows 6 and 7). */
	private static View more(ListView list, int position) {
		// The row's view is built fresh from the adapter, so its link can be clicked even when
		// that row is not among the list's laid-out children.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.more);
	}

	@Test
	public void libraryRowsOpenDetailAndMoreOpensTheirChannel() {
		ListView list = rows();
		String shown = Host.texts(share);
		// one heading per channel, above its first row
		assertTrue(shown, shown.contains("电影\n更多\n夏夜星河\n"));
		assertTrue(shown, shown.contains("电视剧\n更多\n江南旧事\n"));
		// A trailer row under the same channel gets no second heading.
		assertFalse(shown, shown.contains("更多\n夏夜星河 预告片"));
		// Children 0 and 1 are films 101 and 102, so child 2 is drama 201, the first row of its
		// channel; hence id 201, cid 2 and isalbum 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = Host.nextStarted();
		assertEquals(SquareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("id"));
		assertEquals("2", detail.getStringExtra("cid"));
		assertEquals("1", detail.getStringExtra("isalbum"));
		// Child 0 carries the film heading, so its 更多 opens the film channel with cid 1.
		list.getChildAt(0).findViewById(R.id.more).performClick();
		Intent films = Host.nextStarted();
		assertEquals(SquareChanelContentActivity.class.getName(), films.getComponent().getClassName());
		assertEquals("1", films.getStringExtra("cid"));
		more(list, 6).performClick();
		assertEquals(TVListActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void albumIsSharedAsPost() {
		ListView list = rows();
		// Row 0 is the album 101, named 夏夜星河, which the post's album map must name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Host.open(Host.nextStarted());
		assertTrue(Host.idleUntil(() -> Host.texts(detail).contains("夏夜星河")));
		// A condition that is never true makes this idle for the whole 500, letting the detail
		// screen settle before share is clicked; the result is ignored.
		Host.idleUntil(() -> false, 500);
		detail.findViewById(R.id.share).performClick();
		Map<?, ?> album = (Map<?, ?>) post(next()).get("album");
		assertEquals("夏夜星河", album.get("name"));
		assertEquals("101", album.get("id"));
	}

	@Test
	public void liveProgrammeIsSharedAsPost() {
		more(rows(), 6).performClick();
		Activity tv = Host.open(Host.nextStarted());
		ListView channels = tv.findViewById(android.R.id.list);
		assertTrue(Host.idleUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0));
		// Position 0 selects the first channel; the list's item click does not need a view here.
		channels.performItemClick(null, 0, 0);
		Intent programme = Host.nextStarted();
		assertEquals(TVDetailActivity.class.getName(), programme.getComponent().getClassName());
		Activity detail = Host.open(programme);
		// The 开始时间： label shows once the programme's details are on screen, and only then can
		// share be clicked.
		assertTrue(Host.idleUntil(() -> Host.texts(detail).contains("开始时间：")));
		detail.findViewById(R.id.share).performClick();
		Map<?, ?> album = (Map<?, ?>) post(next()).get("album");
		// A live programme is posted as an album map with cid 0 and its sid, 8001.
		assertEquals("0", album.get("cid"));
		assertEquals("8001", album.get("sid"));
	}
}
