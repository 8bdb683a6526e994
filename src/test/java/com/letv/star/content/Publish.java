package com.letv.star.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.TextView;

import com.letv.star.activities.cameras.upload.UploadManager;
import com.letv.star.activities.cameras.upload.UploadService;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the publishing tests: a signed-in user on the timeline, the posts on the server. */
final class Publish {

	private Publish() {
	}

	/** Seeds a user, saves its login the way BeginLoginActivity does and opens the timeline; returns the uid. */
	static String signIn(String nick) {
		// uploads earlier tests left running in the app's upload queue (one per JVM)
		UploadManager.getInstance().clear();
		Server.reset();
		Map<String, String> user = Server.signIn("nick", nick, "sex", "1", "email", nick + "@example.com", "pwd", "secret");
		CurrentUser.sina = "0";
		return user.get("uid");
	}

	/** The timeline screen as the launcher reaches it for a signed-in user. */
	static FeedsActivity timeline() {
		return (FeedsActivity) Host.launch();
	}

	/** The posts the server keeps. */
	static List<Map<String, Object>> posts() {
		return new ArrayList<Map<String, Object>>(Server.<List<Map<String, Object>>>call("table", "posts"));
	}

	/** Waits for the server to hold n posts. */
	static boolean awaitPosts(int n) {
		return Host.idleUntil(() -> posts().size() >= n);
	}

	/** How many rows of the timeline's list hold a feed with this description. */
	static int timelineShows(FeedsActivity timeline, String desc) {
		int n = 0;
		Adapter adapter = timeline.getMyListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Map && desc.equals(((Map<?, ?>) item).get("desc"))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The host's part for UploadService: Robolectric records bindService but creates no service, so
	 * this creates it and hands its binder to whoever binds it by its action.
	 */
	static UploadService uploadService() {
		UploadService service = Robolectric.buildService(UploadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.letv.uplaod.UploadService"),
				new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
		return service;
	}

	/**
	 * The host's media provider: for an app of an old target SDK, starting the camera with a file
	 * as its output asks the media store to scan that file (Intent.maybeConvertFileToContentUri);
	 * GSensitiveCamera1 registers the video it recorded.
	 */
	static void mediaStore() {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(info);
	}

	/** Answers the media store's scan call with the file's URI; keeps the one video registered last. */
	public static class MediaScanner extends ContentProvider {
		static String video;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE });
			cursor.addRow(new Object[] { video, new File(video).length() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			video = values.getAsString(MediaStore.Video.Media.DATA);
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A file of n bytes that differ from one position to the next. */
	static File bytesFile(File file, int n) throws IOException {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			data[i] = (byte) (i * 31 + i / 251);
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/** The bytes the server keeps under a file URL it gave out. */
	static byte[] serverFile(String url) {
		Map<String, byte[]> files = Server.call("files");
		return files.get(url.substring(url.lastIndexOf('/') + 1));
	}

	/** The text of a TextView of the activity. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the activity by id. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Returns the result of the activity as its caller receives it. */
	static Intent result(Activity activity) {
		return shadowOf(activity).getResultIntent();
	}
}
