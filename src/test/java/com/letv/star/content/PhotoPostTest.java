/*
 * Follows a photo from the timeline's camera dialog, through the gallery chooser, the filter
 * screen and the content screen, to an uploaded post. The test writes a 64 by 48 JPEG and returns
 * it as the gallery's pick. It then taps filters 1 to 17 of the strip and checks that each one
 * changes the shown pixels. It saves with entry 2, which must give a near-grey picture. The saved
 * result goes back to the timeline, which opens a cat 2 post; the server must keep the
 * description, the size 64*48 and a 64-pixel-wide upload. Native graphics mode gives real bitmap
 * pixels, which every pixel comparison here needs.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.letv.filterimage.ImageOperateActivity;
import com.letv.star.R;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A photo picked from the gallery on the timeline passes the filter screen and is posted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPostTest {

	private FeedsActivity timeline;

	@Before
	public void signIn() {
		Publish.signIn("snapper");
		// the app's folder on the card (where the filter screen saves) is made once a process, when
		// ActivityUtil loads; each test gets a new card, so make it as that load does
		ImageUtil.getIconPath();
		timeline = Publish.timeline();
	}

	/** A colourful JPEG the camera app would write. */
	private static void writePhoto(File file) throws Exception {
		// Each channel is its own ramp; for example, pixel (10, 20) is rgb(40, 100, 60). Values
		// stay in range: at most 63*4=252, 47*5=235 and (63+47)*2=220.
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				bmp.setPixel(x, y, Color.rgb(x * 4, y * 5, (x + y) * 2));
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 keeps the decoded colours close to the drawn ones, which the grey check
			// later relies on.
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	private static int[] pixels(ImageView view) {
		// The cast assumes the filter screen shows a BitmapDrawable; getPixels then copies the
		// whole bitmap row by row.
		Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	@Test
	public void pickedPhotoIsFilteredAndPosted() throws Exception {
		Publish.click(timeline, R.id.panel_camera);
		// The dialog shows only after the main looper runs, so the test idles until it is showing
		// before clicking its button.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPhotoPick).performClick();
		Intent chooser = shadowOf(timeline).getNextStartedActivityForResult().intent;
		// the application's list of starts holds the chooser too: take it off, so the wait below
		// sees the screen the app starts after the pick (from a thread of its own)
		assertEquals(Intent.ACTION_CHOOSER, Host.nextStarted().getAction());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// the gallery returns the photo the user picked
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/picked.jpg");
		writePhoto(photo);
		// Answers the chooser request with the file's URI, as a gallery would.
		shadowOf(timeline).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since a lambda can
		// capture only effectively final locals.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null));
		assertEquals(ImageOperateActivity.class.getName(), next[0].getComponent().getClassName());
		ImageOperateActivity filter = (ImageOperateActivity) Host.open(next[0]);

		ImageView image = filter.findViewById(R.id.crop_image);
		int[] original = pixels(image);
		ViewGroup strip = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.botom_layout)).getChildAt(0);
		// Entry 0 is skipped and entries 1 to 17 are each tried.
		assertEquals(18, strip.getChildCount());
		for (int i = 1; i < 18; i++) {
			final int[] before = pixels(image);
			strip.getChildAt(i).performClick();
			// Both conditions are needed: the pixels must differ from those before the click, and
			// the loading panel must be hidden, so the check does not pass on a filter still being
			// applied.
			assertTrue("filter " + i, Host.idleUntil(() -> !java.util.Arrays.equals(pixels(image), before)
					&& filter.findViewById(R.id.loading_linearlayout).getVisibility() != android.view.View.VISIBLE));
			// Each result must also differ from the unfiltered picture, not only from the filter
			// before it.
			assertFalse("filter " + i, java.util.Arrays.equals(original, pixels(image)));
		}
		strip.getChildAt(2).performClick();
		// The idle result is ignored here; the test only lets loading finish before saving.
		Host.idleUntil(() -> filter.findViewById(R.id.loading_linearlayout).getVisibility() != android.view.View.VISIBLE);
		Publish.click(filter, R.id.ttvl_rightTabButton);
		Intent saved = Publish.result(filter);
		String path = saved.getStringExtra("path");
		assertNotNull(path);
		Bitmap written = BitmapFactory.decodeFile(path);
		assertEquals(64, written.getWidth());
		// In the source, (40, 30) is rgb(160, 150, 140), so red and blue differ by 20. A gap under
		// 12 shows the colour has been taken out.
		int c = written.getPixel(40, 30);
		// black and white
		assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 12);

		// The filter result goes back under the intent that started the filter screen, which
		// closes the timeline's pending request.
		shadowOf(timeline).receiveResult(next[0], Activity.RESULT_OK, saved);
		Intent post = Host.nextStarted();
		assertEquals(ContentActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("2", post.getStringExtra("cat"));
		ContentActivity content = (ContentActivity) Host.open(post);
		((EditText) content.findViewById(R.id.edit_text)).setText("黑白照片");
		Publish.click(content, R.id.ttvl_rightTabButton);
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> kept = Publish.posts().get(0);
		assertEquals("2", kept.get("cat"));
		assertEquals("黑白照片", kept.get("desc"));
		Map<?, ?> img = (Map<?, ?>) kept.get("img");
		// serverFile looks up the uploaded bytes by the last path segment of this URL.
		byte[] uploaded = Publish.serverFile((String) img.get("url"));
		Bitmap onServer = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(64, onServer.getWidth());
		assertEquals("64*48", img.get("size"));
	}
}
