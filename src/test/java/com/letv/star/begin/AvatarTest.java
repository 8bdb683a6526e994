/*
 * Robolectric tests of the avatar step on the nick-name registration screen. Each test resets the
 * server, opens that screen from the launch home, drives the chooser dialog's gallery, camera or
 * cancel button and feeds a made-up activity result. It then reads the avatar that the next
 * registration screen receives as the "pic" extra.
 */
package com.letv.star.begin;

import static com.letv.star.begin.BeginSteps.click;
import static com.letv.star.begin.BeginSteps.clickRight;
import static com.letv.star.begin.BeginSteps.follow;
import static com.letv.star.begin.BeginSteps.home;
import static com.letv.star.begin.BeginSteps.started;
import static com.letv.star.begin.BeginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.letv.star.R;
import com.letv.star.activities.begin.BeginRegistNickNameActivity;
import com.letv.star.activities.begin.BeginRegistUserNameActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the avatar while registering (logindialog): gallery, camera or cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	/**
	 * Nick-name screen opened in setUp; every test works on it.
	 */
	private Activity nick;

	@Before
	public void setUp() {
		// Reset before launching, so each test starts from the same server state.
		Server.reset();
		click(home(), R.id.txtRegist);
		nick = follow(BeginRegistNickNameActivity.class);
	}

	/** The avatar the next step receives. */
	private Bitmap chosen() {
		// A nick name must be typed before the right button moves on. The extra is null when no
		// avatar was set, as cancelKeepsNoAvatar expects.
		type(nick, R.id.editName, "avatar");
		clickRight(nick);
		return started(BeginRegistUserNameActivity.class).getParcelableExtra("pic");
	}

	@Test
	public void galleryCropIsScaledTo102() {
		click(nick, R.id.imgHead);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPhoto).performClick());
		Intent gallery = shadowOf(nick).getNextStartedActivityForResult().intent;
		// Drains the gallery start from the host queue, so that chosen() waits for the next
		// registration screen and not for this intent.
		Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("true", gallery.getStringExtra("crop"));
		assertEquals(300, gallery.getIntExtra("outputX", 0));
		// A crop that is not square, 300 by 200, shows that both sides still come out as 102.
		Bitmap crop = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shadowOf(nick).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", crop));
		Bitmap pic = chosen();
		assertEquals(102, pic.getWidth());
		assertEquals(102, pic.getHeight());
	}

	@Test
	public void cameraPhotoIsTurnedByExif() throws Exception {
		// the camera leaves its picture in UPLOAD_FILENPATH, turned 90 degrees by EXIF
		File photo = new File(ActivityUtil.UPLOAD_FILENPATH);
		photo.getParentFile().mkdirs();
		// The photo is 80 wide by 40 tall. With EXIF rotation 90 the avatar must be 40 by 80,
		// which proves the turn was applied.
		Bitmap taken = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		click(nick, R.id.imgHead);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCamera).performClick());
		Intent camera = shadowOf(nick).getNextStartedActivityForResult().intent;
		Host.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data intent, so the picture has to come from the file at
		// UPLOAD_FILENPATH.
		shadowOf(nick).receiveResult(camera, Activity.RESULT_OK, null);
		Bitmap pic = chosen();
		// turned, and small enough to stay unscaled
		assertEquals(40, pic.getWidth());
		assertEquals(80, pic.getHeight());
	}

	@Test
	public void cancelKeepsNoAvatar() {
		click(nick, R.id.imgHead);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.findViewById(R.id.btnCancel).performClick());
		assertFalse(chooser.isShowing());
		// Cancel starts nothing, so the queue is empty and no avatar is set.
		assertNull(Host.nextStarted());
		assertNull(chosen());
	}
}
