/*
 * Robolectric tests of signing in with a name and password. setUp resets the server, clears the
 * static CurrentUser.token and registers one user. Each test reaches the login screen from the
 * launch home, types the credentials, taps sign in, and checks the saved preferences,
 * CurrentUser.token and the server's token table.
 */
package com.letv.star.begin;

import static com.letv.star.begin.BeginSteps.click;
import static com.letv.star.begin.BeginSteps.follow;
import static com.letv.star.begin.BeginSteps.home;
import static com.letv.star.begin.BeginSteps.requests;
import static com.letv.star.begin.BeginSteps.started;
import static com.letv.star.begin.BeginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.files.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with name and password, a forgotten password, and an invalid token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Map returned by Server.addUser. The forgotten-password test reads "pwd" from it after the
	 * reset, so it expects the map to follow later server changes.
	 */
	private Map<String, String> lee;

	@Before
	public void setUp() {
		Server.reset();
		// CurrentUser.token is static and outlives a test, so it is cleared to keep the assertNull
		// checks meaningful.
		CurrentUser.token = null;
		lee = Server.addUser("nick", "leelee", "mail", "lee@example.com", "pwd", "pw123", "sex", "1");
	}

	private static Activity loginScreen() {
		click(home(), R.id.login_layout);
		return follow(BeginLoginActivity.class);
	}

	private static void signIn(Activity login, String name, String pwd) {
		type(login, R.id.editEmail, name);
		type(login, R.id.editPassword, pwd);
		click(login, R.id.login_layout);
	}

	/**
	 * Token the next start reads. After a failed sign-in it is expected to be the empty string,
	 * not null.
	 */
	private static String savedToken() {
		return (String) PreferenceUtil.getLoginSucessLetvAuthorMapInfo(RuntimeEnvironment.getApplication()).get("token");
	}

	@Test
	public void signInIsKeptAndNextStartOpensTimeline() {
		signIn(loginScreen(), "leelee", "pw123");
		started(FeedsActivity.class);
		Map<String, String> login = PreferenceUtil.getLoginSucessLetvAuthorMapInfo(RuntimeEnvironment.getApplication());
		assertEquals(lee.get("uid"), login.get("uid"));
		assertEquals("leelee", login.get("nick"));
		assertEquals("1", login.get("sex"));
		// The saved token must be one the server issued for this user's uid.
		assertEquals(lee.get("uid"), Server.<Map<String, String>>call("tokens").get(login.get("token")));
		assertEquals(login.get("token"), CurrentUser.token);
		// the next start goes straight to the timeline
		assertEquals(FeedsActivity.class, Host.launch().getClass());
	}

	@Test
	public void wrongOrEmptyInputSavesNothing() {
		Activity login = loginScreen();
		int before = requests();
		signIn(login, "", "pw123");
		assertEquals(login.getString(R.string.input_email_empty), ShadowToast.getTextOfLatestToast());
		signIn(login, "leelee", "");
		assertEquals(login.getString(R.string.input_pwd_empty), ShadowToast.getTextOfLatestToast());
		// The condition never holds, so this waits out the whole 300 limit. Any request the
		// empty-input taps might have sent has time to show up before the count is compared.
		Host.idleUntil(() -> false, 300);
		assertEquals(before, requests());

		signIn(login, "leelee", "wrong");
		// Passing null accepts the first dialog that appears.
		AlertDialog error = BeginSteps.dialogAfter(null);
		assertEquals(login.getString(R.string.dialog_login_error), shadowOf(error).getMessage().toString());
		assertEquals(1, Server.requests("user/login").size());
		assertEquals("", savedToken());
		assertNull(CurrentUser.token);
		assertNull(Host.nextStarted());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneSignsIn() {
		Activity login = loginScreen();
		click(login, R.id.forget_textview);
		AlertDialog forget = ShadowAlertDialog.getLatestAlertDialog();
		int before = requests();
		assertTrue(forget.findViewById(R.id.reset_pwd_button).performClick());
		assertEquals(login.getString(R.string.input_email_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests());
		((EditText) forget.findViewById(R.id.email_editText)).setText("lee@example.com");
		assertTrue(forget.findViewById(R.id.reset_pwd_button).performClick());
		String success = login.getString(R.string.dialog_reset_pwd_success);
		// The reset answer arrives asynchronously, so the success toast is waited for rather than
		// read at once.
		assertTrue(Host.idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast())));

		// The server's mails table records the mail it would send, carrying the new password.
		List<Map<String, Object>> mails = Server.call("table", "mails");
		assertEquals("lee@example.com", mails.get(0).get("mail"));
		String newPwd = (String) mails.get(0).get("pwd");
		assertEquals(newPwd, lee.get("pwd"));
		// The old password now fails, so a dialog other than the forget dialog must appear.
		signIn(login, "lee@example.com", "pw123");
		BeginSteps.dialogAfter(forget);
		signIn(login, "lee@example.com", newPwd);
		started(FeedsActivity.class);
	}

	@Test
	public void invalidTokenLeadsToSignIn() {
		// a saved login whose token the server no longer knows
		HashMap<String, String> stale = new HashMap<String, String>();
		stale.put("uid", lee.get("uid"));
		// A token the server never issued.
		stale.put("token", "expired");
		stale.put("refresh", "expired");
		stale.put("sex", "1");
		PreferenceUtil.setLoginSucessLetvAuthorInfo(RuntimeEnvironment.getApplication(), stale);
		assertEquals(BeginLoginActivity.class, Host.launch().getClass());
		// At least one content/home request shows the stale token was tried before the app fell
		// back to the login screen.
		assertTrue(Server.requests("content/home").size() > 0);
	}
}
