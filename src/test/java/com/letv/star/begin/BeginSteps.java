package com.letv.star.begin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginHomeActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;

/** Small steps the tests of this package share: the screens a user goes through and what went to the server. */
final class BeginSteps {

	private BeginSteps() {
	}

	/** The start command's screen with no saved login. */
	static Activity home() {
		Activity home = Host.launch();
		assertEquals(BeginLoginHomeActivity.class, home.getClass());
		return home;
	}

	/** Taps a view of the activity. */
	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Taps the title bar's right button. */
	static void clickRight(Activity activity) {
		click(activity, R.id.ttvl_rightTabButton);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the next activity the app starts (requests included) and checks which it is. */
	static Intent started(Class<? extends Activity> type) {
		final Intent[] next = new Intent[1];
		Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null);
		assertNotNull("nothing started, expected " + type.getSimpleName(), next[0]);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Waits for the next activity, checks it and opens it. */
	static Activity follow(Class<? extends Activity> type) {
		return Host.open(started(type));
	}

	/** Requests the server has seen so far. */
	static int requests() {
		List<Map<String, Object>> all = Server.call("requests");
		return all.size();
	}

	/** Waits until a new alert dialog shows and returns it. */
	static AlertDialog dialogAfter(AlertDialog before) {
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no new dialog", dialog != before && dialog != null);
		return dialog;
	}
}
