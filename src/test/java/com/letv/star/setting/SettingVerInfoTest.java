/*
 * Drives the about screen under Robolectric. Each test signs in, starts the app through Host,
 * reaches SettingVerInfoActivity from the menu, and checks the shown version and what its update
 * button does. In the first test the server's version reply is raised to 2.0. The start screen's
 * prompt appears first and is dismissed with its negative button before the app counts as started.
 * The second test leaves the reply untouched and expects the button to open no dialog.
 */
package com.letv.star.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.setting.SettingVerInfoActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The about page (SettingVerInfoActivity), opened from the menu after the app started. */
@RunWith(RobolectricTestRunner.class)
public class SettingVerInfoTest {

	@Before
	public void setUp() {
		Setting.signIn("nick", "小明同学", "sex", "1");
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if the id is not in the activity's layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewerVersionOnTheServerIsOffered() {
		Map<String, Object> version = Server.call("version");
		// These puts come before Host.launch, the step whose start-screen prompt must already
		// carry this message.
		version.put("ver", "2");
		version.put("name", "2.0");
		version.put("des", "2.0 版本：更快");
		Host.launch();
		// the start screen asks first; "later" goes on
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2.0 版本：更快", shadowOf(asked).getMessage().toString());
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.awaitStarted();

		SettingVerInfoActivity about = Setting.fromMenu(SettingVerInfoActivity.class);
		// The installed build reads 1.0, so the name label is the version string plus " 1.0" while
		// the button names the server's 2.0.
		assertEquals(about.getString(R.string.version) + " 1.0", text(about, R.id.ver_name_textView));
		assertEquals(about.getString(R.string.version_update, "2.0"), text(about, R.id.version_btn));
		about.findViewById(R.id.version_btn).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The click must open a new dialog rather than leave the start screen's prompt as the
		// latest one.
		assertNotEquals(asked, offer);
		assertTrue(offer.isShowing());
		assertEquals("2.0 版本：更快", shadowOf(offer).getMessage().toString());
	}

	@Test
	public void theSameVersionOffersNothing() {
		Host.launch();
		SettingVerInfoActivity about = Setting.fromMenu(SettingVerInfoActivity.class);
		assertEquals(about.getString(R.string.version) + " 1.0", text(about, R.id.ver_name_textView));
		String label = text(about, R.id.version_btn);
		assertNotEquals(about.getString(R.string.version_update, "1.0"), label);
		// Clearing the shadow's record first means a null latest dialog proves the click opened
		// none, whatever earlier steps showed.
		ShadowAlertDialog.reset();
		about.findViewById(R.id.version_btn).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
