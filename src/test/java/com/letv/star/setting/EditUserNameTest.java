/*
 * Tests the nick editor reached from the settings page. setUp signs in a user named 小明同学, opens
 * SettingActivity from the menu, clicks its edit control and keeps the intent started for a
 * result, which must target EditUserNameActivity. Each test opens that intent, types a nick
 * through rename and checks one of three outcomes: the server record, toast, result and settings
 * page all carry the new nick; input is refused locally with no user/set request; or the server's
 * refusal shows as a dialog.
 */
package com.letv.star.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.setting.SettingActivity;
import com.letv.star.activities.socialcircle.EditUserNameActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.files.PreferenceUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the nick: from the settings page to EditUserNameActivity and back. */
@RunWith(RobolectricTestRunner.class)
public class EditUserNameTest {

	/**
	 * The seeded user's record; its uid is used to read the nick back from the server.
	 */
	private Map<String, String> me;
	private SettingActivity setting;
	/**
	 * Kept because receiveResult finds the request code by this same intent, so a different intent
	 * object would not reach the settings page.
	 */
	private Intent edit;

	@Before
	public void setUp() {
		me = Setting.signIn("nick", "小明同学", "sex", "1");
		setting = Setting.fromMenu(SettingActivity.class);
		setting.findViewById(R.id.txtEditOrSave).performClick();
		Host.nextStarted();
		// The for-result queue holds the editor's intent; its component is checked on the next
		// line before any test opens it.
		edit = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(EditUserNameActivity.class.getName(), edit.getComponent().getClassName());
	}

	/**
	 * Types into the editor's field and clicks the title bar's right button; nothing waits here,
	 * so each caller waits for the outcome it expects.
	 */
	private static void rename(Activity screen, String nick) {
		((EditText) screen.findViewById(R.id.confirm_code_edittext)).setText(nick);
		screen.findViewById(R.id.ttvl_rightTabButton).performClick();
	}

	@Test
	public void aNewNickIsSavedAndShownOnTheSettingsPage() {
		Activity screen = Host.open(edit);
		assertEquals("小明同学", ((TextView) screen.findViewById(R.id.confirm_code_edittext)).getText().toString());
		// the screen sets no look on its save button: the title bar gives it one
		assertNotNull(screen.findViewById(R.id.ttvl_rightTabButton).getBackground());
		rename(screen, "大明同学");
		// Finishing means the answer to the save has come back; the server nick, toast and
		// RESULT_OK are checked only after it.
		assertTrue(Host.idleUntil(screen::isFinishing));
		assertEquals("大明同学", Server.<Map<String, String>>call("user", me.get("uid")).get("nick"));
		assertEquals(screen.getString(R.string.input_nickname_cg), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The editor's result is handed to the settings page by hand, and the new nick must then
		// appear on the page, in CurrentUser and in both stored login maps.
		shadowOf(setting).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("大明同学", ((TextView) setting.findViewById(R.id.edtName)).getText().toString());
		assertEquals("大明同学", CurrentUser.nickName);
		assertEquals("大明同学", PreferenceUtil.getLoginInputInfo(setting).get("LOGIN_NICKNAME"));
		assertEquals("大明同学", PreferenceUtil.getLoginSucessLetvAuthorMapInfo(setting).get("nick"));
	}

	@Test
	public void emptyShortOrUnchangedNicksAreRefusedBeforeAnyRequest() {
		Activity screen = Host.open(edit);
		int before = Server.requests("user/set").size();
		// Blank, three-letter and 17-character nicks, and the unchanged current nick, each get
		// their own toast; all four are checked before the request count.
		rename(screen, "  ");
		assertEquals(screen.getString(R.string.input_nickname_error), ShadowToast.getTextOfLatestToast());
		rename(screen, "abc");
		assertEquals(screen.getString(R.string.input_nickname_error), ShadowToast.getTextOfLatestToast());
		rename(screen, "一二三四五六七八九十一二三四五六A");
		assertEquals(screen.getString(R.string.input_nickname_length), ShadowToast.getTextOfLatestToast());
		rename(screen, "小明同学");
		assertEquals(screen.getString(R.string.input_same), ShadowToast.getTextOfLatestToast());
		// The condition is never true, so this only idles for 300 ms, letting any request that had
		// started reach the server before the count is compared.
		Host.idleUntil(() -> false, 300);
		assertEquals(before, Server.requests("user/set").size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aTakenNickIsRefusedByTheServer() {
		// A second user already holds the nick, so the server's answer is shown as the dialog
		// 姓名已经存在, the editor stays open and the stored nick is unchanged.
		Server.addUser("nick", "别人的名字");
		Activity screen = Host.open(edit);
		rename(screen, "别人的名字");
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("姓名已经存在", shadowOf(error).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertEquals("小明同学", Server.<Map<String, String>>call("user", me.get("uid")).get("nick"));
	}
}
