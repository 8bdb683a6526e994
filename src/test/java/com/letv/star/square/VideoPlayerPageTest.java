/*
 * Tests VideoPlayerPage, started by class name from the manifest with a video_url extra. The
 * shadow MediaPlayer is told the media's duration. The test fires the surface callbacks itself and
 * waits until the page's worker has created the player and set its prepared listener. It then
 * invokes that listener and checks the seek bar, the play/pause button drawables, resumed
 * progress, and finishing on the back key.
 */
package com.letv.star.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.letv.star.R;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** VideoPlayerPage, registered in the manifest, plays video_url with its seek bar and controls. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPageTest {

	/**
	 * The same URL is registered with the shadow MediaPlayer and passed as video_url, so the
	 * player finds media info for it.
	 */
	private static final String URL = "http://upload.videoapp.example/files/library.mp4";

	@Before
	public void setUp() {
		Server.signInAfresh("小明");
		// The 120000 ms duration is what the seek bar's maximum is later checked against.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL)),
				new ShadowMediaPlayer.MediaInfo(120000, -1));
	}

	@Test
	public void playsTheGivenUrlWithSeekBarAndControls() {
		Intent intent = new Intent();
		intent.setClassName(RuntimeEnvironment.getApplication(), "com.letv.star.tools.vedioplayer.VideoPlayerPage");
		intent.putExtra("video_url", URL);
		// Exactly one manifest entry must resolve the Intent, proving the page is registered.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).size() == 1);
		Activity page = Host.openOnTop(intent);
		SurfaceView surface = page.findViewById(R.id.surfaceView);
		// The surface holder's callbacks are not fired by themselves here, so each one is given
		// surfaceCreated to let the page start its player.
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// The player is prepared once the worker thread has set the page's listener, after prepareAsync.
		MediaPlayer[] player = new MediaPlayer[1];
		// A one-element array lets the lambda keep the player it reads by reflection from the
		// private mMediaPlayer field. The wait ends only once the listener is set too, since
		// invoking it earlier would reach nothing.
		assertTrue(Host.idleUntil(() -> (player[0] = ReflectionHelpers.getField(page, "mMediaPlayer")) != null
				&& Shadows.shadowOf(player[0]).getOnPreparedListener() != null));
		Shadows.shadowOf(player[0]).invokePreparedListener();
		SeekBar seek = page.findViewById(R.id.ctl_seekBar);
		View playPause = page.findViewById(R.id.ctl_play_pause);
		// Controls become enabled only after preparation.
		assertTrue(Host.idleUntil(seek::isEnabled));
		assertTrue(playPause.isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.videoControllerLayout).getVisibility());
		// Waits up to 3000 ms for the maximum to match the registered duration.
		assertTrue(Host.idleUntil(() -> seek.getMax() == 120000, 3000));

		playPause.performClick();
		// A condition that is never true just idles the loopers for 200 ms.
		Host.idleUntil(() -> false, 200);
		// After one click the button shows the play drawable, meaning playback paused.
		assertEquals(R.drawable.play, Shadows.shadowOf(playPause.getBackground()).getCreatedFromResId());
		playPause.performClick();
		Host.idleUntil(() -> false, 200);
		assertEquals(R.drawable.pause, Shadows.shadowOf(playPause.getBackground()).getCreatedFromResId());
		// playing on, the seek bar moves again
		int paused = seek.getProgress();
		// After the second click, progress must pass the paused value within 3000 ms.
		assertTrue(Host.idleUntil(() -> seek.getProgress() > paused, 3000));

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
