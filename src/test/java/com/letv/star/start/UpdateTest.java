/*
 * Tests the update offer shown at start when Server reports a newer version. setUp raises the
 * version Server returns, mounts external storage and starts LetvStarActivity, then waits for the
 * offer dialog. The negative button skips the update: the app goes on to the login home screen and
 * finishes the start screen. The positive button opens a progress dialog and downloads the file.
 * The app then starts an install Intent for an APK whose path and bytes are checked against
 * Server's file.
 */
package com.letv.star.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.star.LetvStarActivity;
import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginHomeActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The server offers a version newer than the manifest's versionCode (1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The start screen, kept so a test can check that it finishes.
	 */
	private LetvStarActivity start;

	@Before
	public void setUp() {
		Server.reset();
		// The map returned for "version" is changed in place; ver "2" is above the versionCode 1
		// the class comment names, which makes the offer appear.
		Map<String, Object> version = Server.call("version");
		version.put("ver", "2");
		version.put("des", "2.0 版本：新增聊天室");
		// Storage is reported as mounted, so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start = Robolectric.buildActivity(LetvStarActivity.class).setup().get();
		// Every test begins with the offer dialog already showing.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
	}

	@Test
	public void laterGoesOnToLoginCheck() {
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("2.0 版本：新增聊天室", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		final Intent[] next = new Intent[1];
		// A one-element array lets the polling lambda keep the first Intent started after the
		// click.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null));
		assertEquals(BeginLoginHomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void updateDownloadsWithProgressAndOffersInstall() throws Exception {
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog is recognised by its progress bar, since the offer dialog was the
		// latest one before the click.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.prgbarDialog) != null));
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();

		final Intent[] install = new Intent[1];
		// The install Intent is only started once the download completes.
		assertTrue(Host.idleUntil(() -> (install[0] = Host.nextStarted()) != null));

		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// Compared as canonical paths, so differing path spellings of the same file still match.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "letvstart/download/version/LetvStar.apk").getCanonicalPath(),
				apk.getCanonicalPath());
		Map<String, byte[]> files = Server.call("files");
		// The saved file must hold exactly the bytes Server serves as update.apk.
		assertArrayEquals(files.get("update.apk"), Files.readAllBytes(apk.toPath()));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.prgbarDialog)).getProgress());
		// After the download, the progress bar is at 100 and the text matches, including its space
		// before the number.
		assertEquals("已完成： 100%", ((TextView) progress.findViewById(R.id.txtDialogNumber)).getText().toString());
	}
}
