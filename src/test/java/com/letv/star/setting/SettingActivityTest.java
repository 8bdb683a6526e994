/*
 * Tests the settings page opened from the menu. Each test signs in a seeded user and then drives
 * the page: loading the profile and the server's switches, sending a changed switch, uploading an
 * avatar from the gallery or the camera, changing the phone through an SMS code, and binding or
 * unbinding a Sina account. The tests set up server state through Server.call before opening the
 * page and wait with Host.idleUntil for the asynchronous answers. Native graphics mode makes the
 * bitmaps really encoded and decoded, so the sizes of the shown avatars can be checked.
 */
package com.letv.star.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.letv.star.R;
import com.letv.star.activities.setting.SettingActivity;
import com.letv.star.activities.socialcircle.PhoneConfirmationActivity;
import com.letv.star.activities.socialcircle.WeiboConfirmActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.PreferencesUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page (SettingActivity), opened from the menu: profile, switches, avatar, phone and Sina. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

	private Map<String, String> me;

	@Before
	public void setUp() {
		// The phone number seeded here is the one the page must show in txtPhoneCode.
		me = Setting.signIn("nick", "小明同学", "tel", "13800000000", "sex", "1");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * The "out" part of the user's switches on the server; tests write into it to set the server
	 * state and read it to see what the page sent.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> out() {
		return (Map<String, String>) Server.<Map<String, Object>>call("switches", me.get("uid")).get("out");
	}

	/** Opens the page from the menu and waits until the server's switches (out.reword off, rel off) are shown. */
	private SettingActivity openSynced() {
		// Both switches are set off on the server so the page starts with them unchecked, whatever
		// their defaults; the wait on tlRRw and rel_bt proves the server's values were loaded.
		Map<String, Object> switches = Server.call("switches", me.get("uid"));
		out().put("reword", "0");
		switches.put("rel", "0");
		SettingActivity setting = Setting.fromMenu(SettingActivity.class);
		assertTrue(Host.idleUntil(() -> !toggle(setting, R.id.tlRRw).isChecked() && !toggle(setting, R.id.rel_bt).isChecked()));
		// the server's switches are shown, not sent back (user/switch)
		Host.idleUntil(() -> false, 300);
		assertTrue(Server.requests("user/switch").isEmpty());
		return setting;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void opensWithTheLoginAndTheServersSwitches() {
		// A 50 by 50 PNG is stored on the server and its returned address becomes the user's pic;
		// the shown avatar is then expected to be 50 wide.
		Bitmap head = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.PNG, 100, png);
		me = Server.signIn("nick", "小红", "tel", "13800000000", "sex", "1",
				"pic", Server.<String>call("putFile", "head.png", png.toByteArray()));
		Map<String, Object> switches = Server.call("switches", me.get("uid"));
		((Map<String, String>) switches.get("in")).put("with", "0");
		SettingActivity setting = openSynced();
		assertEquals("小红", text(setting, R.id.edtName));
		assertEquals("13800000000", text(setting, R.id.txtPhoneCode));
		ImageView imgHead = setting.findViewById(R.id.imgHead);
		assertTrue(Host.idleUntil(() -> imgHead.getDrawable() instanceof BitmapDrawable && shown(setting).getWidth() == 50));
		assertFalse(toggle(setting, R.id.tlOtherMention).isChecked());
		assertTrue(toggle(setting, R.id.tlOAw).isChecked());
		// saved locally too
		assertFalse(PreferencesUtil.getConfigure(setting).getRrW());
		assertFalse(PreferencesUtil.getConfigure(setting).getRel());
		assertFalse(PreferencesUtil.getConfigure(setting).getOtherMention());
		assertTrue(PreferencesUtil.getConfigure(setting).getOaW());
	}

	@Test
	public void aSwitchIsSavedAndSentToTheServer() {
		SettingActivity setting = openSynced();
		// Clicking tlRCw turns it off: the local value changes at once, and out.comment on the
		// server becomes "0" once the request arrives.
		toggle(setting, R.id.tlRCw).performClick();
		assertFalse(PreferencesUtil.getConfigure(setting).getRcW());
		assertTrue(Host.idleUntil(() -> "0".equals(out().get("comment"))));
		// Turning rel_bt on sets the top-level rel and also out.relation to "1".
		toggle(setting, R.id.rel_bt).performClick();
		assertTrue(PreferencesUtil.getConfigure(setting).getRel());
		assertTrue(Host.idleUntil(() -> "1".equals(Server.<Map<String, Object>>call("switches", me.get("uid")).get("rel"))));
		assertEquals("1", out().get("relation"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aReceiveSwitchHasNoServerKeyAndChangesNoOtherSwitch() {
		((Map<String, String>) Server.<Map<String, Object>>call("switches", me.get("uid")).get("in")).put("comment", "0");
		SettingActivity setting = openSynced();
		// in.comment "0" must load as an unchecked tlReceiveComment.
		assertTrue(Host.idleUntil(() -> !toggle(setting, R.id.tlReceiveComment).isChecked()));
		toggle(setting, R.id.tlOAw).performClick();
		assertTrue(Host.idleUntil(() -> "0".equals(out().get("relation"))));
		// Counted after the tlOAw change has reached the server, so any later user/switch request
		// would show up as a difference.
		int sent = Server.requests("user/switch").size();
		toggle(setting, R.id.tlReceiveComment).performClick();
		// After 500 ms, the receive switch must have sent nothing, and relation must still be "0",
		// so no other switch was resent with it.
		Host.idleUntil(() -> false, 500);
		assertEquals("0", out().get("relation"));
		assertEquals(sent, Server.requests("user/switch").size());
		// and the avatar still goes to user/set afterwards
		Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		// A camera avatar after the switch changes is uploaded, but still without a user/switch
		// request.
		shadowOf(setting).receiveResult(choose(setting, R.id.btnCamera), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(Host.idleUntil(() -> Server.<Map<String, String>>call("user", me.get("uid")).get("pic") != null));
		assertEquals(sent, Server.requests("user/switch").size());
	}

	@Test
	public void avatarFromGalleryOrCameraIsUploadedAndShown() throws Exception {
		// Opened without openSynced, since only the avatar matters here.
		SettingActivity setting = Setting.fromMenu(SettingActivity.class);
		// gallery: the picked picture comes back as a file Uri
		File picked = new File(setting.getCacheDir(), "picked.jpg");
		// A 300 by 300 red JPEG in the cache dir stands for the picked picture; it is shown 102
		// wide, while the 80 by 80 camera picture is shown at 80.
		Bitmap big = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			big.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent gallery = choose(setting, R.id.btnPhoto);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// null as the previous value means any pic on the server counts as the first upload.
		String pic = uploaded(setting, null);
		assertEquals(102, shown(setting).getWidth());

		// camera: the picture comes back as "data"
		Intent camera = choose(setting, R.id.btnCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Passing the gallery's address makes the wait hold until the camera picture has replaced
		// it.
		uploaded(setting, pic);
		assertEquals(80, shown(setting).getWidth());
	}

	/**
	 * Opens the photo chooser, clicks one of its buttons and returns the intent started for a
	 * result, so the test can deliver a picture back with receiveResult.
	 */
	private static Intent choose(Activity setting, int button) {
		setting.findViewById(R.id.txtModifyPhoto).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// performClick returns true only when the button has a click listener, so this also fails
		// if the chooser left the button inert.
		assertTrue(chooser.findViewById(button).performClick());
		Host.nextStarted();
		return shadowOf(setting).getNextStartedActivityForResult().intent;
	}

	/** Waits for a new avatar on the server; checks it is the saved file, saved in the login and toasted. */
	private String uploaded(Activity setting, String before) throws Exception {
		// Waits for a pic that is set and differs from before, so an earlier upload does not
		// satisfy the wait.
		assertTrue(Host.idleUntil(() -> Server.<Map<String, String>>call("user", me.get("uid")).get("pic") != null
				&& !Server.<Map<String, String>>call("user", me.get("uid")).get("pic").equals(before)));
		String pic = Server.<Map<String, String>>call("user", me.get("uid")).get("pic");
		byte[] saved = Files.readAllBytes(new File(ImageUtil.getIconPath() + me.get("uid") + ".jpg").toPath());
		// The server file name is the text after the last slash, for example ".../head.jpg" gives
		// "head.jpg"; its bytes must equal the icon the page saved for this uid.
		String name = pic.substring(pic.lastIndexOf('/') + 1);
		assertArrayEquals(saved, Server.<Map<String, byte[]>>call("files").get(name));
		assertTrue(Host.idleUntil(() -> setting.getString(R.string.input_photo_cg).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(pic, PreferenceUtil.getLoginInputInfo(setting).get("LOGIN_PIC"));
		assertEquals(pic, CurrentUser.picUrl);
		// Cleared so that the next upload's wait on the success toast cannot pass on this one.
		ShadowToast.reset();
		return pic;
	}

	private static Bitmap shown(Activity setting) {
		// The cast fails unless the avatar is a BitmapDrawable, so callers wait for that before
		// measuring.
		return ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.imgHead)).getDrawable()).getBitmap();
	}

	@Test
	public void changingThePhoneGoesThroughTheSmsCode() {
		SettingActivity setting = Setting.fromMenu(SettingActivity.class);
		setting.findViewById(R.id.txtEditPhoneCode).performClick();
		Intent next = Host.awaitStarted();
		assertEquals(PhoneConfirmationActivity.class.getName(), next.getComponent().getClassName());
		// The phone screen is opened with mark 3, the value this path from the settings page must
		// send.
		assertEquals(3, next.getIntExtra("mark", 0));
		Activity phone = Host.open(next);
		((EditText) phone.findViewById(R.id.phone_edittext)).setText("13911112222");
		phone.findViewById(R.id.confirm_button).performClick();
		// The confirm button turns disabled once the code request has been sent; only then does
		// the server have a code to read back.
		assertTrue(Host.idleUntil(() -> !phone.findViewById(R.id.confirm_button).isEnabled()));
		((EditText) phone.findViewById(R.id.confirm_code_edittext)).setText(Server.<String>call("smsCode", "13911112222"));
		phone.findViewById(R.id.ttvl_rightTabButton).performClick();
		// Saving the code goes back to a new SettingActivity, which must show the changed number
		// taken from the server.
		Intent back = Host.awaitStarted();
		assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("13911112222", Server.<Map<String, String>>call("user", me.get("uid")).get("tel"));
		Activity again = Host.open(back);
		assertEquals("13911112222", text(again, R.id.txtPhoneCode));
	}

	@Test
	public void sinaBindingIsShownAndCanBeUndoneThenRedone() {
		// The Sina account must exist on the server for the binding in the login to be shown as
		// bound.
		Server.call("addSina", "weibo_ming", "pwd", Collections.emptyList());
		me = Server.signIn("nick", "微博用户", "sex", "1", "sina", "1", "sina_name", "weibo_ming");
		SettingActivity setting = Setting.fromMenu(SettingActivity.class);
		assertTrue(Host.idleUntil(() -> "weibo_ming".equals(text(setting, R.id.txtWeibo))));
		assertEquals(setting.getString(R.string.modify_jc), text(setting, R.id.txtWeiboset));
		// While bound, the arrow is hidden and the action reads modify_jc; after unbinding, both
		// the text and the arrow change.
		assertEquals(View.GONE, setting.findViewById(R.id.imgWeiboArrow).getVisibility());

		setting.findViewById(R.id.txtWeiboset).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog unbinds, setting sina to "0" on the server and in the stored
		// login.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> setting.getString(R.string.modify_set).equals(text(setting, R.id.txtWeiboset))));
		assertEquals(setting.getString(R.string.modify_weibo), text(setting, R.id.txtWeibo));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.imgWeiboArrow).getVisibility());
		assertEquals("0", Server.<Map<String, String>>call("user", me.get("uid")).get("sina"));
		assertEquals("0", PreferenceUtil.getLoginSucessLetvAuthorMapInfo(setting).get("sina"));

		// Clicking again while unbound starts WeiboConfirmActivity to bind anew.
		setting.findViewById(R.id.txtWeiboset).performClick();
		Intent bind = Host.awaitStarted();
		assertNotNull(bind);
		assertEquals(WeiboConfirmActivity.class.getName(), bind.getComponent().getClassName());
	}

	@Test
	public void anExpiredSinaBindingShowsUnbound() {
		// the login says bound, the server no longer has the account
		me = Server.signIn("nick", "微博用户", "sex", "1", "sina", "1", "sina_name", "gone");
		SettingActivity setting = Setting.fromMenu(SettingActivity.class);
		// With no account named gone on the server, the page shows the unbound texts and sets
		// CurrentUser.sina to "0".
		assertTrue(Host.idleUntil(() -> setting.getString(R.string.modify_set).equals(text(setting, R.id.txtWeiboset))));
		assertEquals(setting.getString(R.string.modify_weibo), text(setting, R.id.txtWeibo));
		assertEquals("0", CurrentUser.sina);
	}
}
