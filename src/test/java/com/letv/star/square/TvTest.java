/*
 * Tests the live TV screens. The flow goes from the channel list to a channel's programme in
 * TVDetailActivity, then to the Intents its star, share and chat buttons start. Each button's
 * Intent is taken from Host.awaitStarted and checked by component, action and extras rather than
 * opened. A second test checks the same play and share buttons on the live item of
 * SquareDetailActivity, whose static request step is set before it opens.
 */
package com.letv.star.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.chathome.ChatHomeActivity;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.square.TVDetailActivity;
import com.letv.star.activities.square.TVListActivity;
import com.letv.star.tools.vedioplayer.PlayActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live TV, a channel's programme, and its play, share and chat buttons; the live item in the square's detail. */
@RunWith(RobolectricTestRunner.class)
public class TvTest {

	@Before
	public void setUp() {
		Server.signInAfresh("小明");
	}

	@Test
	public void channelProgrammePlaysSharesAndChats() {
		// TimelineShareShowActivity opens channel "0" this way
		Activity tv = Host.openOnTop(new Intent(RuntimeEnvironment.getApplication(), TVListActivity.class));
		// The channel list comes from the screen's single ListView once two rows have loaded.
		ListView list = Host.list(tv);
		assertTrue(Host.idleUntil(() -> ChannelTest.rows(list) == 2));
		assertTrue(Host.texts(tv).contains("音乐频道"));
		// Clicking the first row must start the detail with tvid "1".
		list.performItemClick(null, 0, 0);
		Intent intent = Host.awaitStarted();
		assertEquals(TVDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("tvid"));

		Activity detail = Host.openOnTop(intent);
		assertTrue(Square.shows(detail, "07:00 早间新闻"));
		String shown = Host.texts(detail);
		assertTrue(shown, shown.contains("星光1台"));
		// The trailing line break shows that the midnight entry ends its own line.
		assertTrue(shown, shown.contains("00:00 午夜剧场\n"));
		assertTrue(shown, shown.contains("22:00 夜间电影：夏夜星河"));
		assertTrue(shown, shown.contains("开始时间："));
		// the card's buttons sit under its second line
		int[] line = new int[2];
		// Window coordinates: index 1 is the top edge. The text line's bottom must not reach below
		// the top of the button bar.
		int[] buttons = new int[2];
		View length = detail.findViewById(R.id.length);
		length.getLocationInWindow(line);
		detail.findViewById(R.id.bottom_layout).getLocationInWindow(buttons);
		assertTrue(length.getHeight() > 0 && line[1] + length.getHeight() <= buttons[1]);

		// The star button plays the live stream: it starts PlayActivity with the TV action and the
		// channel's sid.
		detail.findViewById(R.id.star).performClick();
		Intent play = Host.awaitStarted();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("com.letv.star.tv", play.getAction());
		assertEquals("8001", play.getStringExtra("sid"));

		detail.findViewById(R.id.share).performClick();
		Intent share = Host.awaitStarted();
		assertEquals(ContentActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("com.letv.activities.content.share", share.getAction());
		Map<?, ?> data = (Map<?, ?>) share.getSerializableExtra("data");
		// The album extra is a string that must contain the sid as a quoted JSON pair.
		assertTrue(String.valueOf(data.get("album")), String.valueOf(data.get("album")).contains("\"sid\":\"8001\""));

		detail.findViewById(R.id.chat).performClick();
		Intent chat = Host.awaitStarted();
		assertEquals(ChatHomeActivity.class.getName(), chat.getComponent().getClassName());
		// The chat room id is "1", then today's date as yyyyMMdd, then four more characters: 1 + 8
		// + 4 = 13 characters in all.
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		assertTrue(chat.getStringExtra("cid"), chat.getStringExtra("cid").startsWith("1" + today));
		assertEquals(1 + 8 + 4, chat.getStringExtra("cid").length());
	}

	@Test
	public void theLiveItemOfTheSquareDetailPlaysFromItsStarAndSharesFromShare() {
		// The static request step must be reset first, or a value left by another screen carries
		// over.
		com.letv.star.activities.square.SquareDetailActivity.currAction = com.letv.star.activities.square.SquareDetailActivity.IS_GETINFO;
		Activity live = DetailTest.detail("0", "1");
		live.findViewById(R.id.star).performClick();
		Intent play = Host.awaitStarted();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The play Intent carries the same two values that were passed to DetailTest.detail, as
		// cid and id.
		assertEquals("0", play.getStringExtra("cid"));
		assertEquals("1", play.getStringExtra("id"));

		// The lookup is scoped to chanelLayout3, so the share button inside that item is clicked
		// rather than the first one in the screen.
		live.findViewById(R.id.chanelLayout3).findViewById(R.id.share).performClick();
		assertEquals(ContentActivity.class.getName(), Host.awaitStarted().getComponent().getClassName());
	}
}
