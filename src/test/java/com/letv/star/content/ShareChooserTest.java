/*
 * Checks where the timeline's share chooser and camera dialog lead. share opens the chooser
 * through the share icon's click handler, taps one icon and returns what starts, or null when the
 * tap starts nothing. camera clicks one button of the camera dialog and returns the intent the
 * timeline asked a result for. Setup installs Publish.mediaStore's provider, which the video
 * camera choice uses. Both helpers also take the start off the application's list after reading
 * the for-result record, so each call reads only its own starts.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;

import com.letv.star.R;
import com.letv.star.PGSensitiveCamera.GSensitiveCamera1;
import com.letv.star.activities.square.SquareChanelContentActivity;
import com.letv.star.activities.square.TVListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.TimelineShareShowActivity;
import com.letv.star.testsupport.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The share chooser's channels, and the camera dialog's four choices. */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

	private FeedsActivity timeline;

	@Before
	public void signIn() {
		Publish.signIn("chooser2");
		Publish.mediaStore();
		timeline = Publish.timeline();
	}

	/**
	 * Opens the share chooser through the timeline's share icon (FeedsActivity sets the icon GONE,
	 * so this is its click handler, not a touch a user can make), taps one icon; returns what starts.
	 */
	private Intent share(int icon) {
		Publish.click(timeline, R.id.panel_timeline_share_imageview);
		Intent asked = shadowOf(timeline).getNextStartedActivityForResult().intent;
		// The start is also in the application's list; removing it leaves the final nextStarted
		// for what the chooser starts.
		Host.nextStarted();
		assertEquals(TimelineShareShowActivity.class.getName(), asked.getComponent().getClassName());
		Activity chooser = Host.open(asked);
		Publish.click(chooser, icon);
		// Every tap closes the chooser, including the tap on the top layout, which starts nothing.
		assertTrue(chooser.isFinishing());
		return Host.nextStarted();
	}

	@Test
	public void shareChooserOpensTheChannel() {
		assertEquals(TVListActivity.class.getName(), share(R.id.share_show_zhibo_imageview).getComponent().getClassName());
		Intent film = share(R.id.share_show_film_imageview);
		assertEquals(SquareChanelContentActivity.class.getName(), film.getComponent().getClassName());
		// Each channel carries its own cid: film 1, sports 12, music 9.
		assertEquals("1", film.getStringExtra("cid"));
		assertEquals("12", share(R.id.share_show_sports_imageview).getStringExtra("cid"));
		assertEquals("9", share(R.id.share_show_music_imageview).getStringExtra("cid"));
		// A tap outside the icons finishes the chooser without starting a screen, so nextStarted
		// returns null.
		assertNull(share(R.id.top_layout));
	}

	/** Taps the timeline's camera button and one choice of its dialog; returns what starts. */
	private Intent camera(int choice) {
		Publish.click(timeline, R.id.panel_camera);
		// The dialog appears only after the looper runs, so the test waits until it is showing.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(choice).performClick();
		// A choice dismisses the dialog before its start is read.
		assertTrue(!dialog.isShowing());
		Intent asked = shadowOf(timeline).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		// Clearing the recorded dialogs means the next call's lookup can find only the dialog its
		// own click shows.
		ShadowAlertDialog.reset();
		return asked;
	}

	@Test
	public void cameraDialogLeadsToEachSource() {
		Intent gallery = camera(R.id.btnPhotoPick);
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		assertEquals("image/*", ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera(R.id.btnPhotoTake).getAction());
		Intent video = camera(R.id.btnVideoPick);
		assertEquals(Intent.ACTION_GET_CONTENT, video.getAction());
		assertEquals("video/*", video.getType());
		// Taking a video starts the app's own camera screen rather than a system request.
		assertEquals(GSensitiveCamera1.class.getName(), camera(R.id.btnVideoTake).getComponent().getClassName());
	}
}
