/*
 * Tests the video player through the four ToolUtil.play* helpers in a Robolectric run. Each helper
 * starts an Intent, which playing() opens on top of the Host screen stack. The tests then read the
 * URL and play state from the shadow VideoView, plus the requests Server recorded. setUp rebuilds
 * the signed-in user and the launching Activity before every test. The tests cover fetching the
 * URL in each mode, leaving and returning with the wake lock, a server error, and player errors
 * with their retry limit.
 */
package com.letv.star.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.letv.star.R;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ToolUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** PlayActivity in its four modes, with the ToolUtil.play* helpers that start it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Prefix of every URL the tests compare. The square and TV modes are expected to resolve to
	 * files under the same prefix, although this class seeds only the post and the letter.
	 */
	private static final String FILES = "http://upload.videoapp.example/files/";
	/**
	 * The signed-in user's fields. Its "uid" owns the seeded post and receives the seeded letter.
	 */
	private Map<String, String> me;
	/**
	 * A plain Activity taken through setup, so the ToolUtil helpers have a live Context to start
	 * the player from.
	 */
	private Activity from;

	@Before
	public void setUp() {
		me = Server.signInAfresh("小明");
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the player the helper started and waits until it hands a URL to the player stand-in. */
	private static Activity playing() {
		// The condition also accepts a finishing player, so the server-error test can use this
		// helper even though no URL ever arrives there. assertTrue fails if neither happens within
		// idleUntil's wait.
		Activity play = Host.openOnTop(Host.awaitStarted());
		assertTrue(Host.idleUntil(() -> uri(play) != null || play.isFinishing()));
		return play;
	}

	private static ShadowVideoView player(Activity play) {
		// Takes the first VideoView found inside R.id.video_layout and returns its Robolectric
		// shadow.
		return Shadows.shadowOf(Host.first(play.findViewById(R.id.video_layout), VideoView.class));
	}

	/**
	 * Stays null until the player has been given a URI, which is what playing() polls on.
	 */
	private static String uri(Activity play) {
		return player(play).getVideoURIString();
	}

	@Test
	public void eachModeAsksForTheUrlAndPlaysIt() {
		// Seeds a post whose mmsid the timeline helper passes next, so the player's lookup by that
		// id finds this URL.
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("cat", "1");
		post.put("mmsid", "90001");
		post.put("url", FILES + "post.mp4");
		Server.call("addPost", me.get("uid"), post);
		ToolUtil.playTimeLineVedio(from, "90001", "", "我的视频", null);
		assertEquals(FILES + "post.mp4", uri(playing()));

		ToolUtil.playSquareVedio(from, "2", "20103", "0", "江南旧事");
		assertEquals(FILES + "library.mp4", uri(playing()));

		Map<String, String> friend = Server.addUser("nick", "阿花");
		// Fields are put into the map returned by addLetter after the call, so they count only if
		// Server keeps that same map.
		Map<String, Object> letter = Server.call("addLetter", friend.get("uid"), me.get("uid"), "");
		letter.put("type", "video");
		letter.put("conid", "555");
		letter.put("url", FILES + "letter.mp4");
		ToolUtil.playPmVedio(from, "555", friend.get("uid"));
		assertEquals(FILES + "letter.mp4", uri(playing()));

		ToolUtil.playTV(from, "8001", "星光1台");
		assertEquals(FILES + "live.mp4", uri(playing()));
		// Only the first recorded tv/play request is read; its params must carry the sid that
		// playTV was given.
		assertEquals("8001", ((Map<?, ?>) Server.requests("tv/play").get(0).get("params")).get("sid"));
	}

	@Test
	public void leavingStopsAndFreesTheScreenAndComingBackPlaysOn() {
		ToolUtil.playTV(from, "8001", "星光1台");
		Activity play = playing();
		// The most recent wake lock; it must be held while the live channel plays.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		// Pause then stop on the top controller is what leaving the screen looks like to the
		// player.
		Host.screens().peek().pause().stop();
		assertEquals(ShadowVideoView.STOP, player(play).getCurrentVideoState());
		assertFalse(screenOn.isHeld());
		// Restart then resume brings the same player back; playback and the wake lock must both
		// come back.
		Host.screens().peek().restart().resume();
		assertEquals(ShadowVideoView.START, player(play).getCurrentVideoState());
		assertTrue(screenOn.isHeld());
	}

	@Test
	public void aServerErrorIsReportedAndEndsThePlayer() {
		ToolUtil.playSquareVedio(from, "2", "99999", "0", "没有");
		Activity play = playing();
		// A server error must both finish the player and leave this toast as the latest one.
		assertTrue(Host.idleUntil(play::isFinishing));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlayerErrorIsRetriedThreeTimesThenEndsAndBackEnds() {
		ToolUtil.playTV(from, "8001", "星光1台");
		Activity play = playing();
		MediaPlayer.OnErrorListener errors = player(play).getOnErrorListener();
		// Each of the first three errors must leave the player open.
		for (int i = 0; i < 3; i++) {
			errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			assertTrue(!play.isFinishing());
		}
		// Still one tv/play request after three errors, so the retries reuse the URL already
		// fetched instead of asking again.
		assertEquals(1, Server.requests("tv/play").size());
		// The fourth error is past the retry limit and finishes the player.
		errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(play.isFinishing());

		ToolUtil.playTV(from, "8001", "星光1台");
		Activity again = playing();
		// A fresh player also ends on the back key alone.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}
}
