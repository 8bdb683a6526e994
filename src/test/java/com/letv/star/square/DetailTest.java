/*
 * Tests the square's detail screen for albums, videos and live items: header texts, comments,
 * vote, like and rating, writing a comment, the episode strip with its all-episodes pager, and the
 * album's own detail screen. detail(cid, id) opens a channel, finds the row whose item id matches,
 * clicks it and opens the started detail. It returns once a new library/comlist request has gone
 * out and the item's name is shown. comment and the rating seed write straight into server tables,
 * so they must run before the detail opens.
 */
package com.letv.star.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.square.AlbumDetailActivity;
import com.letv.star.activities.square.AllTVActivity;
import com.letv.star.activities.square.SquareCommActivity;
import com.letv.star.activities.square.SquareDetailActivity;
import com.letv.star.tools.vedioplayer.PlayActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An item's detail, its actions, comments, episodes and the album's detail. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() {
		Server.signInAfresh("小明");
		// a new process starts with its static at IS_GETINFO
		SquareDetailActivity.currAction = SquareDetailActivity.IS_GETINFO;
	}

	/** Opens the channel cid, clicks the row of item id and opens the detail it starts. */
	static Activity detail(String cid, String id) {
		// The id must be among the channel's items, since the loop stops only on a match.
		Activity channel = ChannelTest.channel(cid);
		ListView list = Host.list(channel);
		assertTrue(Host.idleUntil(() -> ChannelTest.rows(list) > 0));
		int row = 0;
		while (!id.equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("id"))) {
			row++;
		}
		String name = (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("name");
		// The comlist count is taken before the click, so the wait below sees the request of this
		// detail and not an earlier one.
		int lists = Server.requests("library/comlist").size();
		list.performItemClick(null, row, 0);
		Activity detail = Host.openOnTop(Host.awaitStarted());
		assertTrue(Host.idleUntil(() -> Server.requests("library/comlist").size() > lists && Host.texts(detail).contains(name)));
		// An always-false condition runs the looper for 300 ms so late answers land before the
		// caller asserts.
		Host.idleUntil(() -> false, 300);
		return detail;
	}

	private static void comment(String uid, String type, String id, String content) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		// pkid comes from the server's id sequence and time from its clock, so the row looks like
		// one the server made.
		c.put("pkid", Server.call("nextId", "librarycomment"));
		c.put("type", type);
		c.put("id", id);
		c.put("uid", uid);
		c.put("content", content);
		c.put("time", Server.call("now"));
		// The returned table is the server's own list, so adding to it makes the comment visible
		// to the next comlist request.
		List<Map<String, Object>> t = Server.call("table", "library_comments");
		t.add(c);
	}

	/**
	 * played checks that the next started activity is PlayActivity and returns its intent for the
	 * id checks.
	 */
	private static Intent played() {
		Intent play = Host.awaitStarted();
		assertNotNull(play);
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		return play;
	}

	@Test
	public void headerOfAnAlbumAVideoAndALiveItemWithComments() {
		Map<String, String> friend = Server.addUser("nick", "阿花");
		// A "pid" comment on album 201 shows in the detail as nick, " : ", then the content.
		comment(friend.get("uid"), "pid", "201", "好看的剧");
		Activity album = detail("2", "201");
		assertTrue(Square.shows(album, "阿花 : 好看的剧"));
		String shown = Host.texts(album);
		assertTrue(shown, shown.contains("江南旧事\n"));
		assertTrue(shown, shown.contains("年份：2012"));
		assertTrue(shown, shown.contains("导演：张远"));
		assertTrue(shown, shown.contains("主演：赵天宇,周子涵"));

		Activity video = detail("1", "102");
		assertTrue(Square.shows(video, "夏夜星河 预告片"));
		assertTrue(Host.texts(video).contains("时长："));
		// The second comlist request is the video's, and it uses type "mid" with id "7102" rather
		// than the row id "102".
		assertEquals("mid", ((Map<?, ?>) Server.requests("library/comlist").get(1).get("params")).get("type"));
		assertEquals("7102", ((Map<?, ?>) Server.requests("library/comlist").get(1).get("params")).get("id"));

		Activity live = detail("0", "1");
		assertTrue(Square.shows(live, "星光1台"));
		assertTrue(Host.texts(live).contains("19:30 晚间剧场"));
	}

	@Test
	public void voteLikeAndRateReachTheServerOnceAndLockTheirButtons() {
		Map<String, String> friend = Server.addUser("nick", "阿花");
		Map<String, String> pair = Server.call("issueToken", friend.get("uid"));
		// A seeded rating of 6 from another user makes the album show 6.0 before this user rates.
		Map<String, Object> score = new LinkedHashMap<String, Object>();
		score.put("kind", "rating");
		score.put("type", "pid");
		score.put("id", "201");
		score.put("uid", friend.get("uid"));
		score.put("score", "6");
		List<Map<String, Object>> actions = Server.call("table", "library_actions");
		actions.add(score);

		Activity album = detail("2", "201");
		assertTrue(Square.shows(album, "6.0"));
		View vote = album.findViewById(R.id.top);
		View love = album.findViewById(R.id.love);
		View mark = album.findViewById(R.id.mark);
		vote.performClick();
		assertTrue(Host.idleUntil(() -> !vote.isEnabled()));
		love.performClick();
		assertTrue(Host.idleUntil(() -> !love.isEnabled()));
		mark.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The third choice is expected to send score "8", and the reopened detail shows (6 + 8) /
		// 2 = 7.0.
		Shadows.shadowOf(dialog.getListView()).performItemClick(2);
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(Host.idleUntil(() -> !mark.isEnabled()));
		// Each action reaches the server exactly once, and a reopened detail keeps all three
		// buttons disabled.
		assertEquals(1, Server.requests("library/vote").size());
		assertEquals(1, Server.requests("library/like").size());
		assertEquals(1, Server.requests("library/rating").size());
		assertEquals("8", ((Map<?, ?>) Server.requests("library/rating").get(0).get("params")).get("score"));

		Activity again = detail("2", "201");
		assertTrue(Square.shows(again, "7.0"));
		assertFalse(again.findViewById(R.id.top).isEnabled());
		assertFalse(again.findViewById(R.id.love).isEnabled());
		assertFalse(again.findViewById(R.id.mark).isEnabled());
	}

	@Test
	public void commentNeedsTextAndShowsInTheDetail() {
		Activity video = detail("1", "102");
		video.findViewById(R.id.comm).performClick();
		Intent intent = Host.awaitStarted();
		assertEquals(SquareCommActivity.class.getName(), intent.getComponent().getClassName());
		Activity comm = Host.openOnTop(intent);
		// Sending with empty text shows a dialog and, even after 500 ms, no library/comment
		// request.
		comm.findViewById(R.id.ttvl_rightTabButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.idleUntil(() -> false, 500);
		assertEquals(0, Server.requests("library/comment").size());

		((EditText) comm.findViewById(R.id.edit)).setText("预告片不错");
		comm.findViewById(R.id.ttvl_rightTabButton).performClick();
		assertTrue(Host.idleUntil(comm::isFinishing));
		// The comment screen's RESULT_OK must come back to the video detail, which then shows the
		// new comment under the signed-in nick.
		assertTrue(video == Square.back(intent, Activity.RESULT_OK));
		assertTrue(Square.shows(video, "小明 : 预告片不错"));
	}

	@Test
	public void episodesPlayAndTheFifthOpensAllEpisodesInPagesOfTwenty() {
		Activity album = detail("2", "202");
		LinearLayout strip = album.findViewById(R.id.linearScrollView);
		// Album 202's strip shows 5 children; child 2 plays episode 20203 with cid "2".
		assertTrue(Host.idleUntil(() -> strip.getChildCount() == 5));
		strip.getChildAt(2).performClick();
		Intent play = played();
		assertEquals("20203", play.getStringExtra("id"));
		assertEquals("2", play.getStringExtra("cid"));
		// the detail is still the album's: a vote goes out for the album
		album.findViewById(R.id.top).performClick();
		assertTrue(Host.idleUntil(() -> Server.requests("library/vote").size() == 1));
		// The vote names the album with type "pid" and id "202", not the episode just played.
		Map<?, ?> vote = (Map<?, ?>) Server.requests("library/vote").get(0).get("params");
		assertEquals("pid", vote.get("type"));
		assertEquals("202", vote.get("id"));

		// The fifth child opens AllTVActivity, which pages episodes 20 at a time; two page buttons
		// and 2 cells on page two mean 22 episodes.
		strip.getChildAt(4).performClick();
		Intent all = Host.awaitStarted();
		assertEquals(AllTVActivity.class.getName(), all.getComponent().getClassName());
		Activity tv = Host.openOnTop(all);
		GridView grid = Host.first(tv.getWindow().getDecorView(), GridView.class);
		assertEquals(20, grid.getAdapter().getCount());
		ViewGroup pages = tv.findViewById(R.id.linearScrollView);
		assertEquals(2, pages.getChildCount());
		pages.getChildAt(1).performClick();
		assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 2));
		TextView cell = Host.first(grid.getAdapter().getView(1, null, grid), TextView.class);
		// The second cell on page two is episode 22, which plays id 20222.
		assertEquals("22", cell.getText().toString());
		cell.performClick();
		assertEquals("20222", played().getStringExtra("id"));
	}

	@Test
	public void albumDetailShowsTheAlbumAndPlaysTheFirstEpisode() {
		Activity album = detail("2", "201");
		assertTrue(Square.shows(album, "江南旧事"));
		// The right tab button opens AlbumDetailActivity, whose texts repeat the album's header
		// and add its summary.
		album.findViewById(R.id.ttvl_rightTabButton).performClick();
		Intent intent = Host.awaitStarted();
		assertEquals(AlbumDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Host.openOnTop(intent);
		String shown = Host.texts(detail);
		assertTrue(shown, shown.contains("江南旧事"));
		assertTrue(shown, shown.contains("2012"));
		assertTrue(shown, shown.contains("张远"));
		assertTrue(shown, shown.contains("赵天宇,周子涵"));
		assertTrue(shown, shown.contains("江南小镇一户人家三代人的故事。"));
		// The play button on the album detail plays the first episode, 20101.
		detail.findViewById(R.id.v_star).performClick();
		assertEquals("20101", played().getStringExtra("id"));
	}
}
