/*
 * Robolectric tests of signing in with an outside account through the login screen's type switch.
 * On the first sign-in the server knows the account only by its tuid. The app starts the nick-name
 * screen with ISLETVUSER, mail and tuid extras, and choosing an avatar plus a free nick name
 * completes the account and opens the timeline. A wrong password saves nothing, and an account
 * that already has a profile goes straight to the timeline.
 */
package com.letv.star.begin;

import static com.letv.star.begin.BeginSteps.click;
import static com.letv.star.begin.BeginSteps.clickRight;
import static com.letv.star.begin.BeginSteps.follow;
import static com.letv.star.begin.BeginSteps.home;
import static com.letv.star.begin.BeginSteps.started;
import static com.letv.star.begin.BeginSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.begin.BeginRegistNickNameActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.KeysUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An outside (Sina) account signed in from the login screen's type switch; the first time, its
 * profile is completed (user/perfect). The account is the one of stubs/server/data/accounts.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfectTest {

	/**
	 * Mail and tuid of the server's outside account; "wb123" is the password it accepts.
	 */
	private static final String MAIL = "weibo@example.com";
	private static final String TUID = "1862034511";

	@Before
	public void setUp() {
		Server.reset();
		// CurrentUser.token is static, so it is cleared to keep leftover state from earlier tests
		// out.
		CurrentUser.token = null;
	}

	/** From the login home: switches the login screen to the outside type and signs in. */
	private static Activity signInOutside(String pwd) {
		click(home(), R.id.login_layout);
		Activity login = follow(BeginLoginActivity.class);
		// The type is switched before typing, so the sign-in takes the outside-account path.
		click(login, R.id.login_type_btn);
		type(login, R.id.editEmail, MAIL);
		type(login, R.id.editPassword, pwd);
		click(login, R.id.login_layout);
		return login;
	}

	@Test
	public void firstOutsideSignInCompletesProfileThenTimeline() throws Exception {
		// Occupies the name "taken" so the duplicate-name refusal can be checked later.
		Server.addUser("nick", "taken", "mail", "t@example.com");
		signInOutside("wb123");
		Intent perfect = started(BeginRegistNickNameActivity.class);
		assertTrue(perfect.getBooleanExtra(KeysUtil.ISLETVUSER, false));
		assertEquals(MAIL, perfect.getStringExtra("mail"));
		assertEquals(TUID, perfect.getStringExtra(KeysUtil.TUID));
		// The account already exists with no nick. This same map is read again after the profile
		// is completed, so it is expected to follow server updates.
		Map<String, String> account = Server.call("findUser", "tuid", TUID);
		assertNull(account.get("nick"));

		Activity nick = Host.open(perfect);
		click(nick, R.id.imgHead);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPhoto).performClick());
		Intent gallery = shadowOf(nick).getNextStartedActivityForResult().intent;
		// Drains the gallery start, so started() later finds the next screen.
		Host.nextStarted();
		Bitmap picked = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.GREEN);
		shadowOf(nick).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", picked));

		// a name already taken is refused
		type(nick, R.id.editName, "taken");
		clickRight(nick);
		// The current latest dialog is passed in, so only a new refusal counts.
		assertEquals("姓名已经存在", shadowOf(BeginSteps.dialogAfter(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
		assertNull(account.get("nick"));
		type(nick, R.id.editName, "新浪来客");
		clickRight(nick);
		started(FeedsActivity.class);

		assertEquals("新浪来客", account.get("nick"));
		// The bytes the app kept as begin_head.jpg must equal what the server serves at the
		// account's pic URL.
		byte[] sent = Files.readAllBytes(Paths.get(ImageUtil.getIconPath() + "begin_head.jpg"));
		try (InputStream in = new URL(account.get("pic")).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
		Map<String, String> login = PreferenceUtil.getLoginSucessLetvAuthorMapInfo(nick);
		assertEquals(account.get("uid"), login.get("uid"));
		// This sign-in path must save login_type "1".
		assertEquals("1", login.get("login_type"));
		assertEquals(account.get("uid"), Server.<Map<String, String>>call("tokens").get(login.get("token")));
		assertEquals(account.get("pic"), PreferenceUtil.getLoginInputInfo(nick).get("LOGIN_PIC"));
		assertEquals("新浪来客", CurrentUser.nickName);
		assertEquals(account.get("uid"), CurrentUser.uid);
	}

	@Test
	public void wrongOutsidePasswordFailsAndAKnownAccountGoesToTimeline() {
		Activity login = signInOutside("wrong");
		assertEquals(login.getString(R.string.dialog_login_error),
				shadowOf(BeginSteps.dialogAfter(null)).getMessage().toString());
		// The wrong password must not create the tuid account on the server.
		assertNull(Server.call("findUser", "tuid", TUID));
		assertEquals("", PreferenceUtil.getLoginSucessLetvAuthorMapInfo(RuntimeEnvironment.getApplication()).get("token"));
		assertNull(Host.nextStarted());

		// an outside account whose profile is already here signs in straight to the timeline
		Map<String, String> known = Server.addUser("nick", "老朋友", "mail", MAIL, "tuid", TUID, "login_type", "1");
		type(login, R.id.editPassword, "wb123");
		click(login, R.id.login_layout);
		started(FeedsActivity.class);
		assertEquals(known.get("uid"), CurrentUser.uid);
		// Exactly one user, so the sign-in reused the known account instead of creating another.
		assertEquals(1, Server.<Map<String, Object>>call("users").size());
	}
}
