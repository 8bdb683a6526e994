/*
 * Opens a post's place on the map and a photo's big picture from the timeline of a single user on
 * a reset server. The map test follows a click on a check-in's position view into
 * ViewPositionActivity, then reads the title, the one pin and the stored coordinates. The picture
 * test serves two one-colour PNGs and opens ImageViewZoomActivity from the photo row. Using drawn
 * pixels, it checks that the middle picture shows, zooms and drags, that a long press saves the
 * large picture and that a tap closes the screen.
 */
package com.letv.star.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.ImageViewZoomActivity;
import com.letv.star.activities.timeline.map.PositionOverlay;
import com.letv.star.activities.timeline.map.ViewPositionActivity;
import com.letv.star.activities.timeline.views.ImageZoomState;
import com.letv.star.activities.timeline.views.ImageZoomView;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.sydedex.mapapi.MapView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The big picture of a photo, and a post's place on the map. */
@RunWith(RobolectricTestRunner.class)
public class PlaceAndPictureTest {

	private Map<String, String> me;

	@Before
	public void setUp() {
		// Reset comes before signing in, so each test sees only its own posts.
		Server.reset();
		me = Timeline.signIn("me");
	}

	@Test
	public void theMapShowsOnePinAtThePostsPlace() {
		// Category 4 is the check-in: its loc becomes the map title and its lat/lon the pin.
		Timeline.post(me.get("uid"), "cat", "4", "desc", "here", "loc", "三里屯", "lat", "39.93", "lon", "116.45");
		FeedsActivity feeds = Timeline.start(1);
		// Takes an earlier started intent off the queue, so the next call returns the one the
		// click starts.
		Host.nextStarted();
		FeedActionsTest.row(feeds, 0).feedlayout.findViewById(R.id.position).performClick();
		Intent next = Host.nextStarted();
		assertEquals(ViewPositionActivity.class.getName(), next.getComponent().getClassName());
		ViewPositionActivity map = (ViewPositionActivity) Host.open(next);
		assertEquals("三里屯", ((TextView) map.findViewById(R.id.ttvl_titleTextView)).getText().toString());
		MapView view = map.findViewById(R.id.mapview);
		assertEquals(1, view.getOverlays().size());
		assertEquals(1, ((PositionOverlay) view.getOverlays().get(0)).size());
		// Coordinates are kept in microdegrees: 39.93 × 1E6 = 39930000 and 116.45 × 1E6 =
		// 116450000.
		assertEquals(39930000, map.lat.intValue());
		assertEquals(116450000, map.lon.intValue());
	}

	/**
	 * Native graphics mode makes Bitmap and Canvas hold real pixels, which png() and pixel() rely
	 * on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBigPictureZoomsSavesAndClosesOnATap() throws Exception {
		// Saving writes under external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The large picture is blue and the middle one red, so each check can tell which file was
		// used.
		byte[] large = png(Color.BLUE);
		String murl = Server.call("putFile", "middle.png", png(Color.RED));
		String burl = Server.call("putFile", "large.png", large);
		Timeline.post(me.get("uid"), "cat", "2", "desc", "a photo", "bimg", burl,
				"img", Timeline.map("url", murl, "size", "100*100"));
		FeedsActivity feeds = Timeline.start(1);
		Host.nextStarted();
		// feedlayout2 is the photo layout; clicking its picture opens the zoom screen.
		FeedActionsTest.row(feeds, 0).feedlayout2.pic.performClick();
		Intent next = Host.nextStarted();
		assertEquals(ImageViewZoomActivity.class.getName(), next.getComponent().getClassName());
		ImageViewZoomActivity screen = (ImageViewZoomActivity) Host.open(next);
		View zoomView = screen.findViewById(R.id.zoomView);
		// Waits until the view has a size and its centre is red, meaning the middle picture is
		// loaded and drawn.
		assertTrue(Host.idleUntil(() -> zoomView.getWidth() > 0 && pixel(zoomView, 0) == Color.RED));
		assertEquals(View.GONE, screen.findViewById(R.id.progress_large).getVisibility());

		// zoom in: the picture reaches past its fitted edge; zoom out: back inside it
		assertEquals(0, pixel(zoomView, 0.56f));
		View zoomCtrl = screen.findViewById(R.id.zoomCtrl);
		// zoomIn and zoomOut are platform ids inside ZoomControls, looked up by name at run time.
		zoomCtrl.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
		// Sampling 0.56 of the shorter side above the centre: a square picture filling that side
		// ends at 0.5, so the pixel is transparent (0) when fitted and red once zoomed in.
		assertEquals(Color.RED, pixel(zoomView, 0.56f));
		zoomCtrl.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android")).performClick();
		assertEquals(0, pixel(zoomView, 0.56f));

		// a drag moves the picture with the finger, also along the side it is not fitted to
		ImageZoomState state = ReflectionHelpers.getField(screen, "zoomState");
		// Sets zoom 3 through the private zoomState field and notifies the view, making the
		// picture large enough to move on both sides.
		state.setmZoom(3);
		state.notifyObservers();
		// The colour is ignored; the draw makes the shown rect read next reflect zoom 3.
		pixel(zoomView, 0);
		float top = ((ImageZoomView) zoomView).getShownRect().top;
		long at = SystemClock.uptimeMillis();
		float cx = zoomView.getWidth() / 2f, cy = zoomView.getHeight() / 2f;
		// Down, a move 40 pixels lower, then up there: a drag that gives a long press no time.
		screen.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, cx, cy, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_MOVE, cx, cy + 40, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, cx, cy + 40, 0));
		pixel(zoomView, 0);
		// The top of the shown rect follows the finger by 40 pixels, within half a pixel.
		assertEquals(top + 40, ((ImageZoomView) zoomView).getShownRect().top, 0.5f);

		// a long press offers to save the large picture to the download folder
		long down = SystemClock.uptimeMillis();
		float x = zoomView.getWidth() / 2f, y = zoomView.getHeight() / 2f;
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// No up has been sent, so idling lets the long-press delay run out and the save dialog
		// open.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.save_bt).performClick();
		assertTrue(Host.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
		// The name is the part of burl after its last '/'; an address ending in /large.png gives
		// large.png.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"letvstart/download/picture/" + burl.substring(burl.lastIndexOf('/') + 1));
		// The saved file is byte for byte the blue large picture, not the red one shown.
		assertArrayEquals(large, Files.readAllBytes(saved.toPath()));
		assertFalse(screen.isFinishing());

		// a tap closes it
		down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at one spot make a tap, and it finishes the screen with no
		// idling in between.
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(screen.isFinishing());
	}

	/** A 100 x 100 picture of one colour, as PNG bytes. */
	private static byte[] png(int color) {
		// 100 × 100 in ARGB_8888. PNG is lossless, so the quality of 100 has no effect and the
		// bytes decode back to the same colour.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The colour the view draws at the given part of its shorter side above its centre. */
	private static int pixel(View view, float above) {
		// Only this view is drawn into a bitmap of its size, so what it leaves empty reads as 0.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		int side = Math.min(view.getWidth(), view.getHeight());
		// With a 480 × 800 view and above 0.56, the side is 480 and the point is x = 240, y = 400
		// − 268.8 = 131.2 → 131.
		return shot.getPixel(view.getWidth() / 2, (int) (view.getHeight() / 2f - above * side));
	}
}
