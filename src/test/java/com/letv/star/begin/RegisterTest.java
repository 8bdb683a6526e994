/*
 * Robolectric tests of registering from the login home. The nick-name screen checks the name
 * locally and then asks the server through user/name. The account screen checks mail and password
 * and registers. A complete run uploads the avatar, saves the login and opens the timeline. Tests
 * count server requests to prove that local refusals send none.
 */
package com.letv.star.begin;

import static com.letv.star.begin.BeginSteps.click;
import static com.letv.star.begin.BeginSteps.clickRight;
import static com.letv.star.begin.BeginSteps.follow;
import static com.letv.star.begin.BeginSteps.home;
import static com.letv.star.begin.BeginSteps.requests;
import static com.letv.star.begin.BeginSteps.started;
import static com.letv.star.begin.BeginSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginRegistNickNameActivity;
import com.letv.star.activities.begin.BeginRegistUserNameActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login home screen: nick name, account details, avatar; then signed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	@Before
	public void setUp() {
		Server.reset();
	}

	private static Activity nickScreen() {
		Activity home = home();
		click(home, R.id.txtRegist);
		return follow(BeginRegistNickNameActivity.class);
	}

	@Test
	public void registerWithAvatarSignsInAndOpensTimeline() throws Exception {
		Activity nick = nickScreen();
		// avatar from the gallery: the crop comes back as "data"
		click(nick, R.id.imgHead);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.findViewById(R.id.btnPhoto).performClick());
		Intent gallery = shadowOf(nick).getNextStartedActivityForResult().intent;
		// Reading the next start both checks the gallery action and removes it from the queue, so
		// started() later finds the account screen.
		assertEquals(Intent.ACTION_GET_CONTENT, Host.nextStarted().getAction());
		Bitmap picked = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		shadowOf(nick).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", picked));

		type(nick, R.id.editName, "小明同学");
		clickRight(nick);
		Intent next = started(BeginRegistUserNameActivity.class);
		assertEquals("小明同学", next.getStringExtra("nick"));
		Activity account = Host.open(next);
		type(account, R.id.editEmail, "ming@example.com");
		type(account, R.id.editPassword, "secret1");
		// The woman choice must be saved as sex "0".
		account.findViewById(R.id.radWoman).performClick();
		clickRight(account);
		started(FeedsActivity.class);

		Map<String, String> user = Server.call("findUser", "nick", "小明同学");
		assertEquals("ming@example.com", user.get("mail"));
		assertEquals("secret1", user.get("pwd"));
		assertEquals("0", user.get("sex"));
		// the avatar reached the server and is served back as it was sent
		byte[] sent = Files.readAllBytes(new File(ImageUtil.getIconPath() + "begin_head.jpg").toPath());
		assertArrayEquals(sent, get(user.get("pic")));
		// signed in: the login is saved as the next start reads it
		Map<String, String> login = PreferenceUtil.getLoginSucessLetvAuthorMapInfo(account);
		assertEquals(user.get("uid"), login.get("uid"));
		// The saved token must map to the new user's uid on the server.
		assertEquals(user.get("uid"), Server.<Map<String, String>>call("tokens").get(login.get("token")));
		assertEquals(user.get("pic"), login.get("pic"));
	}

	@Test
	public void nickNameRules() {
		Server.addUser("nick", "taken", "mail", "t@example.com", "pwd", "x");
		Activity nick = nickScreen();
		int before = requests();
		// too short (a Chinese character counts 2) and too long are refused before any request
		type(nick, R.id.editName, "abc");
		clickRight(nick);
		assertEquals(nick.getString(R.string.input_nickname_error), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.editName, "   ");
		clickRight(nick);
		assertEquals(nick.getString(R.string.input_nickname_error), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.editName, "一二三四五六七八九十一二三四五六A");
		clickRight(nick);
		assertEquals(nick.getString(R.string.input_nickname_length), ShadowToast.getTextOfLatestToast());
		// None of the three refusals reached the server.
		assertEquals(before, requests());
		// a name already taken is refused by the server and the screen stays
		type(nick, R.id.editName, "taken");
		clickRight(nick);
		AlertDialog error = BeginSteps.dialogAfter(null);
		assertEquals("姓名已经存在", shadowOf(error).getMessage().toString());
		// The server was asked about the name exactly once.
		assertEquals(1, Server.requests("user/name").size());
		assertNull(Host.nextStarted());
		// The screen stays open for another try.
		assertTrue(!nick.isFinishing());
	}

	@Test
	public void accountDetailsMustBeFilled() {
		Activity nick = nickScreen();
		type(nick, R.id.editName, "newname");
		clickRight(nick);
		Activity account = follow(BeginRegistUserNameActivity.class);
		int before = requests();
		clickRight(account);
		assertEquals(account.getString(R.string.input_email_empty), ShadowToast.getTextOfLatestToast());
		type(account, R.id.editEmail, "n@example.com");
		clickRight(account);
		assertEquals(account.getString(R.string.input_pwd_empty), ShadowToast.getTextOfLatestToast());
		// The condition never holds, so this waits the full 300 limit before the request count is
		// compared.
		Host.idleUntil(() -> false, 300);
		assertEquals(before, requests());
		// a mail already registered is refused
		Server.addUser("nick", "other", "mail", "n@example.com", "pwd", "x");
		type(account, R.id.editPassword, "pw");
		clickRight(account);
		AlertDialog error = BeginSteps.dialogAfter(null);
		assertEquals("邮箱已经存在", shadowOf(error).getMessage().toString());
		// No account was created for "newname".
		assertNull(Server.call("findUser", "nick", "newname"));
	}

	/**
	 * Reads the whole body at url; used to fetch the avatar the server serves.
	 */
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
