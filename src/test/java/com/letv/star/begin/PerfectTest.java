package com.letv.star.begin;

import static com.letv.star.begin.BeginSteps.click;
import static com.letv.star.begin.BeginSteps.clickRight;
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
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Completing the profile of an account first signed in from outside (user/perfect). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfectTest {

	private Map<String, String> account;

	@Before
	public void setUp() {
		Server.reset();
		// signed in from outside: a token, but no nick yet
		account = Server.addUser("mail", "sina@example.com", "login_type", "1");
		HashMap<String, String> login = new HashMap<String, String>(Server.<Map<String, String>>call("issueToken", account.get("uid")));
		PreferenceUtil.setLoginSucessLetvAuthorInfo(RuntimeEnvironment.getApplication(), login);
		CurrentUser.initUserToken(login);
	}

	@Test
	public void profileIsCompletedWithAvatarThenTimeline() throws Exception {
		Server.addUser("nick", "taken", "mail", "t@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeginRegistNickNameActivity.class);
		intent.putExtra(KeysUtil.ISLETVUSER, true);
		intent.putExtra("mail", "sina@example.com");
		intent.putExtra(KeysUtil.TUID, account.get("uid"));
		Activity nick = Host.open(intent);
		click(nick, R.id.imgHead);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPhoto).performClick());
		Intent gallery = shadowOf(nick).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		Bitmap picked = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.GREEN);
		shadowOf(nick).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", picked));

		// a name already taken is refused
		type(nick, R.id.editName, "taken");
		clickRight(nick);
		assertEquals("姓名已经存在", shadowOf(BeginSteps.dialogAfter(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
		assertNull(account.get("nick"));
		type(nick, R.id.editName, "新浪来客");
		clickRight(nick);
		started(FeedsActivity.class);

		assertEquals("新浪来客", account.get("nick"));
		byte[] sent = Files.readAllBytes(Paths.get(ImageUtil.getIconPath() + "begin_head.jpg"));
		try (InputStream in = new URL(account.get("pic")).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
		assertEquals(account.get("pic"), PreferenceUtil.getLoginInputInfo(nick).get("LOGIN_PIC"));
		assertEquals("新浪来客", PreferenceUtil.getLoginInputInfo(nick).get("LOGIN_NICKNAME"));
		assertEquals("新浪来客", CurrentUser.nickName);
		assertEquals(account.get("uid"), CurrentUser.uid);
	}
}
