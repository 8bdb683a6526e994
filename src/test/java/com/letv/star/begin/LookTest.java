/*
 * Robolectric test of browsing without signing in. setUp seeds two users with one post each. The
 * test opens LookActivity from the login home and waits until both posts are listed. It then taps
 * the header, a row's comment area and a row's avatar; each tap must raise the sign-in dialog and,
 * on OK, start the login home.
 */
package com.letv.star.begin;

import static com.letv.star.begin.BeginSteps.click;
import static com.letv.star.begin.BeginSteps.follow;
import static com.letv.star.begin.BeginSteps.home;
import static com.letv.star.begin.BeginSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginHomeActivity;
import com.letv.star.activities.timeline.LookActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Looking around without signing in: LookActivity lists content/browse; every action asks to sign in. */
@RunWith(RobolectricTestRunner.class)
public class LookTest {

	@Before
	public void setUp() {
		Server.reset();
		post(Server.addUser("nick", "alice", "mail", "a@example.com", "pwd", "x").get("uid"), "第一条公开动态");
		post(Server.addUser("nick", "bob", "mail", "b@example.com", "pwd", "x").get("uid"), "bob的动态");
	}

	private static void post(String uid, String desc) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", "3");
		fields.put("desc", desc);
		Server.call("addPost", uid, fields);
	}

	/** Answers "请您先登录!" with OK and checks that the login home opens. */
	private static void asksToSignIn(AlertDialog before) {
		// Only a dialog newer than before counts, so a prompt left from the previous tap is not
		// mistaken for this one.
		AlertDialog ask = BeginSteps.dialogAfter(before);
		assertEquals("请您先登录!", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(BeginLoginHomeActivity.class);
	}

	@Test
	public void listsPublicPostsAndEveryActionAsksToSignIn() {
		click(home(), R.id.linearPilontLogin);
		Activity look = follow(LookActivity.class);
		ListView list = look.findViewById(android.R.id.list);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
		String shown = Host.texts(look);
		assertTrue(shown, shown.contains("第一条公开动态") && shown.contains("bob"));

		click(look, R.id.relativelayout);
		asksToSignIn(null);
		// getView with no convert view builds a fresh row, so its listeners can be clicked even if
		// the list has not laid that row out.
		View row = list.getAdapter().getView(0, null, list);
		// Captured before each tap, so asksToSignIn waits for a new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(row.findViewById(R.id.comment_layout).performClick());
		asksToSignIn(before);
		before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(row.findViewById(R.id.v_user_pic).performClick());
		asksToSignIn(before);
	}
}
