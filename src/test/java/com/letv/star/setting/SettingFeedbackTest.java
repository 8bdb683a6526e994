/*
 * Tests the feedback screen opened from the menu. setUp signs in a user and opens
 * SettingFeedbackActivity; the tests type text, optionally pick a type, submit with btnTj and read
 * the server's feedback table. A kept row must carry the type, text and uid, and the input must be
 * cleared; whitespace-only text shows a dialog and sends nothing.
 */
package com.letv.star.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.setting.SettingFeedbackActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback (SettingFeedbackActivity), opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedbackTest {

	private Map<String, String> me;
	private SettingFeedbackActivity feedback;

	@Before
	public void setUp() {
		me = Setting.signIn("nick", "小明同学", "sex", "1");
		feedback = Setting.fromMenu(SettingFeedbackActivity.class);
	}

	/**
	 * Read from the server on each call, so waits see rows added since the last call.
	 */
	private static List<Map<String, Object>> kept() {
		return Server.call("table", "feedback");
	}

	private String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void feedbackOfTheChosenTypeIsKept() {
		EditText input = feedback.findViewById(R.id.edit_input);
		input.setText("希望能下载视频");
		// btnNewRefer selects the type stored as "3"; a new screen with no choice stores "1".
		feedback.findViewById(R.id.btnNewRefer).performClick();
		feedback.findViewById(R.id.btnTj).performClick();
		// Waits for both the stored row and the cleared input, so the dialog checked below belongs
		// to this submit.
		assertTrue(Host.idleUntil(() -> kept().size() == 1 && input.getText().length() == 0));
		assertEquals("3", kept().get(0).get("type"));
		assertEquals("希望能下载视频", kept().get(0).get("content"));
		assertEquals(me.get("uid"), kept().get(0).get("uid"));
		assertEquals(feedback.getString(R.string.Feedback_sucess), shownMessage());

		// the question type is the default
		SettingFeedbackActivity again = Setting.fromMenu(SettingFeedbackActivity.class);
		((EditText) again.findViewById(R.id.edit_input)).setText("打不开");
		again.findViewById(R.id.btnTj).performClick();
		assertTrue(Host.idleUntil(() -> kept().size() == 2));
		assertEquals("1", kept().get(1).get("type"));
	}

	@Test
	public void emptyTextShowsItsDialogAndSendsNothing() {
		((EditText) feedback.findViewById(R.id.edit_input)).setText("   ");
		feedback.findViewById(R.id.btnTj).performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(feedback.getString(R.string.Feedback_text), shownMessage());
		assertTrue(shown.isShowing());
		Host.idleUntil(() -> false, 300);
		assertEquals(0, Server.requests("feedback/create").size());
	}
}
