package com.letv.star.pmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.letv.star.PGSensitiveCamera.GSensitiveCamera1;
import com.letv.star.R;
import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.db.PMessageDao;
import com.letv.star.network.Url;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** A video letter: picked with the conversation's camera button, uploaded in parts, then sent with letter/create. */
@RunWith(RobolectricTestRunner.class)
public class PMVideoLetterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Map<String, String> me;
	private Map<String, String> other;

	@Before
	public void setUp() {
		Map<String, String>[] users = Pm.signIn();
		me = users[0];
		other = users[1];
		Pm.bindUploadService();
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		Media.file = null;
	}

	@After
	public void tearDown() {
		Pm.closeConversations();
	}

	/** The phone's media store: one video, the file last set or registered. */
	public static class Media extends ContentProvider {
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE });
			cursor.addRow(new Object[] { 1, file.getPath(), file.length() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			file = new File(values.getAsString(MediaStore.Video.Media.DATA));
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private byte[] video(String name, int size) throws IOException {
		return video(folder.newFile(name), size);
	}

	/** A video file of size random bytes. */
	private static byte[] video(File file, int size) throws IOException {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		Media.file = file;
		Files.write(Media.file.toPath(), bytes);
		// what the phone's decoder reads from it: a 320*240 clip of 2 s, its middle frame
		String path = Media.file.getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		return bytes;
	}

	/** The camera button, then the video the camera screen hands back. */
	private void pick(Activity screen) {
		screen.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(GSensitiveCamera1.class.getName(), camera.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	/** The camera button, a video recorded on the camera screen, handed back; returns its bytes. */
	private byte[] record(Activity screen) throws IOException {
		screen.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Activity camera = Host.open(asked.intent);
		SurfaceView surface = camera.findViewById(R.id.arc_hf_video_view);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		camera.findViewById(R.id.arc_hf_video_btn).performClick();
		camera.findViewById(R.id.arc_hf_video_btn).performClick();
		assertTrue(camera.isFinishing());
		// the host's part: the recorder wrote the file the camera registered in the media store
		byte[] bytes = video(Media.file, 150000);
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		return bytes;
	}

	private Map<?, ?> stored() {
		List<Object> rows = new PMessageDao(RuntimeEnvironment.getApplication()).getAllByUid(me.get("uid"), other.get("uid"));
		return rows.isEmpty() ? null : (Map<?, ?>) rows.get(0);
	}

	private static String fname() {
		return ToolUtil.toMd5(Media.file.getPath()) + ".mp4";
	}

	private static byte[] received() {
		Map<String, Object> upload = Server.call("findRecord", "letteruploads", "fname", fname());
		return upload == null ? new byte[0] : (byte[]) upload.get("data");
	}

	private static View row(ListView list) {
		return list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1);
	}

	/** The picked video shows with its thumbnail, its bytes go to the upload host (over 10 MiB: in two parts), then letter/create sends it as a video letter. */
	@Test
	public void sendPickedVideoLetter() throws IOException {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		byte[] bytes = video("clip.mp4", 11 * 1024 * 1024);
		Activity screen = Pm.openConversation(other);
		ListView list = Host.list(screen);
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 0);
		pick(screen);
		assertTrue(Host.idleUntil(() -> row(list) != null && row(list).findViewById(R.id.v_pic_layout).isShown()));
		// its thumbnail, from the frame
		ImageView thumb = row(list).findViewById(R.id.v_pic);
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		assertTrue(Host.idleUntil(() -> stored() != null && "1".equals(stored().get("pubsuctype"))));
		assertArrayEquals(bytes, received());
		List<Map<String, Object>> letters = Server.call("table", "letters");
		assertEquals(1, letters.size());
		assertEquals("video", letters.get(0).get("type"));
		assertEquals(other.get("uid"), letters.get(0).get("recuid"));
		assertEquals(letters.get(0).get("conid"), stored().get("conid"));
		String url = (String) letters.get(0).get("url");
		assertArrayEquals(bytes, Server.<Map<String, byte[]>>call("files").get(url.substring(url.lastIndexOf('/') + 1)));
		// the thumbnail went up with letter/create; the sender's row keeps the address it got
		String pic = (String) letters.get(0).get("pic");
		assertTrue(Server.<Map<String, byte[]>>call("files").containsKey(pic.substring(pic.lastIndexOf('/') + 1)));
		assertEquals(pic, stored().get("pic"));
		// the progress bar ran to the end and went away
		assertTrue(Host.idleUntil(() -> row(list).findViewById(R.id.progressbar_layout).getVisibility() == View.GONE));
		assertEquals(bytes.length, ((ProgressBar) row(list).findViewById(R.id.upload_progressbar)).getProgress());
	}

	/** A video recorded with the camera button is sent as a video letter. */
	@Test
	public void sendRecordedVideoLetter() throws IOException {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		Activity screen = Pm.openConversation(other);
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 0);
		byte[] bytes = record(screen);
		assertTrue(Host.idleUntil(() -> stored() != null && "1".equals(stored().get("pubsuctype"))));
		assertArrayEquals(bytes, received());
		List<Map<String, Object>> letters = Server.call("table", "letters");
		assertEquals(1, letters.size());
		assertEquals("video", letters.get(0).get("type"));
	}

	/** An upload cut off earlier shows its progress; pause, then retry goes on from the offset the upload host reports. */
	@Test
	public void pausedUploadGoesOnFromServersOffset() throws IOException {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		byte[] bytes = video("clip.mp4", 200000);
		Server.call("addLetterUpload", me.get("uid"), fname(), "200000", Arrays.copyOf(bytes, 50000));
		HashMap<String, Object> letter = new HashMap<String, Object>();
		letter.put("type", "video");
		letter.put("pubuid", me.get("uid"));
		letter.put("recuid", other.get("uid"));
		letter.put("url", Media.file.getPath());
		letter.put("filesize", "200000");
		letter.put("fname", fname());
		letter.put("time", "1300000000");
		letter.put("pubsuctype", "0");
		letter.put("state", "0");
		letter.put("uploadlength", "50000");
		new PMessageDao(RuntimeEnvironment.getApplication()).save(letter);

		Activity screen = Pm.openConversation(other);
		ListView list = Host.list(screen);
		assertTrue(Host.idleUntil(() -> row(list) != null && Host.texts(screen).contains("25%")));
		assertTrue(row(list).findViewById(R.id.progressbar_layout).isShown());
		assertEquals(50000, ((ProgressBar) row(list).findViewById(R.id.upload_progressbar)).getProgress());
		// the percent shows whole under the bar
		int barBottom = row(list).findViewById(R.id.upload_progressbar).getBottom();
		assertTrue(barBottom > 0 && row(list).findViewById(R.id.percent).getTop() >= barBottom);

		row(list).findViewById(R.id.pause).performClick();
		assertTrue(row(list).findViewById(R.id.error_sign).isShown());
		assertEquals(View.GONE, row(list).findViewById(R.id.progressbar_layout).getVisibility());
		Host.idleUntil(() -> false, 1000);
		assertEquals(50000, received().length);

		row(list).findViewById(R.id.error_sign).performClick();
		assertTrue(Host.idleUntil(() -> stored() != null && "1".equals(stored().get("pubsuctype"))));
		assertArrayEquals(bytes, received());
		assertEquals("video", Server.<List<Map<String, Object>>>call("table", "letters").get(0).get("type"));
		assertEquals(View.GONE, row(list).findViewById(R.id.error_sign).getVisibility());
	}

	/** A video letter to a user who does not follow back: the bytes go up, letter/create refuses it and the row shows the error sign; once followed back, retry sends it without the bytes again. */
	@Test
	public void refusedVideoLetterIsRetried() throws IOException {
		Server.call("follow", me.get("uid"), other.get("uid"));
		byte[] bytes = video("clip.mp4", 100000);
		Activity screen = Pm.openConversation(other);
		ListView list = Host.list(screen);
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 0);
		pick(screen);
		assertTrue(Host.idleUntil(() -> row(list) != null && row(list).findViewById(R.id.error_sign).isShown()));
		assertEquals("2", stored().get("pubsuctype"));
		assertTrue(Server.<List<?>>call("table", "letters").isEmpty());
		assertArrayEquals(bytes, received());

		Server.call("follow", other.get("uid"), me.get("uid"));
		int sent = Server.requests("/lletter.php").size();
		row(list).findViewById(R.id.error_sign).performClick();
		assertTrue(Host.idleUntil(() -> "1".equals(stored().get("pubsuctype"))));
		assertEquals(1, Server.<List<?>>call("table", "letters").size());
		assertEquals(sent, Server.requests("/lletter.php").size());
		assertArrayEquals(bytes, received());
	}

	/** Another user signed in on the phone after the first one sent a video: the next goes up under the new user's id. */
	@Test
	public void uploadIsUnderTheUserSignedInNow() throws IOException {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		// the upload addresses were in use while the first user was signed in
		assertTrue(Url.upload.letteruploadUrl.startsWith("http://"));
		HashMap<String, String> single = new HashMap<String, String>(other);
		single.putAll(Server.<Map<String, String>>call("issueToken", other.get("uid")));
		BeginLoginActivity.saveLoginInfo(RuntimeEnvironment.getApplication(), single, other.get("email"));
		video("clip.mp4", 1000);
		Activity screen = Pm.openConversation(me);
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 0);
		pick(screen);
		assertTrue(Host.idleUntil(() -> Server.<List<?>>call("table", "letters").size() == 1));
		assertEquals(other.get("uid"), ((Map<?, ?>) Server.requests("/lletterstar.php").get(0).get("params")).get("uid"));
		assertEquals(other.get("uid"), ((Map<?, ?>) Server.requests("/lletter.php").get(0).get("params")).get("uid"));
	}

	/** A picked file that is not a video is refused with a toast; a cancelled camera sends nothing. */
	@Test
	public void onlyVideosAreSent() throws IOException {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		video("notes.txt", 1000);
		Activity screen = Pm.openConversation(other);
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 0);
		pick(screen);
		assertTrue(ShadowToast.showedToast("错误的视频文件类型，请重新选择！"));

		video("clip.mp4", 1000);
		screen.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		Host.idleUntil(() -> false, 1000);
		assertEquals(null, stored());
		assertEquals(0, Server.requests("/lletterstar.php").size());
	}
}
