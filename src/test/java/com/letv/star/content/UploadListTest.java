package com.letv.star.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.letv.star.R;
import com.letv.star.activities.cameras.UploadListActivity;
import com.letv.star.activities.cameras.upload.UploadManager;
import com.letv.star.activities.cameras.upload.UploadTask;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.db.ContentDAO;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.ToolUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The upload list resumes an interrupted upload and re-posts a draft. */
@RunWith(RobolectricTestRunner.class)
public class UploadListTest {

	private String uid;
	private FeedsActivity timeline;

	@Before
	public void signIn() {
		uid = Publish.signIn("drafter");
		timeline = Publish.timeline();
		Publish.uploadService();
	}

	private UploadListActivity openList() {
		timeline.findViewById(R.id.navigate_draft_layout).performClick();
		Intent next = Host.nextStarted();
		assertEquals(UploadListActivity.class.getName(), next.getComponent().getClassName());
		return (UploadListActivity) Host.open(next);
	}

	/** The view of a child row, laid out the way the list shows it. */
	private static View row(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** The bytes the server holds of the upload with this token. */
	private static int held(String token) {
		return ((byte[]) Server.<Map<String, Object>>call("upload", token).get("data")).length;
	}

	/** Runs the main looper's tasks one round at a time until the upload has a running part; returns it. */
	private static Thread part(UploadTask task) {
		long end = System.currentTimeMillis() + 10000;
		Thread part;
		while ((part = ReflectionHelpers.getField(task, "curThread")) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return part;
	}

	@Test
	public void interruptedUploadIsResumedFromTheList() throws Exception {
		// an upload that content/uploadinit opened, in the list before any of its bytes went up
		int size = 24 * 1024 * 1024;
		File video = Publish.bytesFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "video/cut.mp4"), size);
		String fname = ToolUtil.toMd5(video.getPath()) + ".mp4";
		String md5l = ToolUtil.getMD5L(video);
		byte[] data = Files.readAllBytes(video.toPath());
		Map<String, Object> upload = Server.call("addUpload", uid, fname, String.valueOf(size), md5l, new byte[0]);
		String token = (String) upload.get("token");
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("type", "1");
		info.put("url", video.getPath());
		info.put("fname", fname);
		info.put("filesize", String.valueOf(size));
		info.put("fmd5l", md5l);
		info.put("desc", "断点续传");
		info.put("loc", "");
		info.put("lat", "");
		info.put("lon", "");
		info.put("state", "-1");
		info.put("uploadlength", "0");
		info.put("sign", "v");
		info.put("fuploadid", upload.get("uploadId"));
		info.put("token", token);
		info.put("time", "2012-05-01 10:00");
		new ContentDAO(RuntimeEnvironment.getApplication()).save(info);

		UploadListActivity list = openList();
		ExpandableListView view = list.findViewById(R.id.expandableListView);
		assertEquals(1, view.getExpandableListAdapter().getChildrenCount(1));
		// started, paused, and started again before the screen has handled the paused part's end:
		// the new part goes on, and the next tap pauses it (each part is held at its next bytes
		// while it is tapped, so that most of the file is left for the starts below)
		row(view, 1, 0).findViewById(R.id.pause).performClick();
		UploadTask task = UploadManager.getInstance().getTask(fname);
		Thread paused = part(task);
		synchronized (paused) {
			row(view, 1, 0).findViewById(R.id.pause).performClick();
		}
		paused.join(10000);
		BooleanSupplier allHeld = () -> String.valueOf(held(token)).equals(task.getUploadContent().get("uploadlength"));
		Host.waitUntil(allHeld);
		row(view, 1, 0).findViewById(R.id.pause).performClick();
		synchronized (part(task)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("0", task.getUploadContent().get("state"));
			row(view, 1, 0).findViewById(R.id.pause).performClick();
		}
		assertTrue(Host.idleUntil(allHeld));
		// started and paused once another 1 MB went up: the server keeps the bytes that came before
		// the pause, and the last start goes on from there
		long sent = held(token);
		row(view, 1, 0).findViewById(R.id.pause).performClick();
		Thread running = part(task);
		long end = System.currentTimeMillis() + 10000;
		while (Long.parseLong((String) task.getUploadContent().get("uploadlength")) < sent + 1000000 && System.currentTimeMillis() < end) {
			Thread.onSpinWait();
		}
		synchronized (running) {
			row(view, 1, 0).findViewById(R.id.pause).performClick();
		}
		assertTrue(Host.idleUntil(() -> held(token) > sent));
		row(view, 1, 0).findViewById(R.id.pause).performClick();
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		assertEquals("1", post.get("cat"));
		assertEquals("断点续传", post.get("desc"));
		assertArrayEquals(data, Publish.serverFile((String) post.get("url")));
		assertTrue(new ContentDAO(list).getData("v").isEmpty());
	}

	@Test
	public void refusedPostBecomesDraftAndIsRepostedFromTheList() {
		// the token has expired on the server: the post is refused and kept as a draft
		Server.call("revokeToken", CurrentUser.token);
		ViewGroupClick.panelItem(timeline, 1);
		ContentActivity content = (ContentActivity) Host.open(Host.nextStarted());
		((EditText) content.findViewById(R.id.edit_text)).setText("草稿内容");
		Publish.click(content, R.id.ttvl_rightTabButton);
		ContentDAO dao = new ContentDAO(RuntimeEnvironment.getApplication());
		assertTrue(Host.idleUntil(() -> dao.getData("o").size() == 1));
		assertTrue(Publish.posts().isEmpty());

		// signed in again, the user re-posts it from the list
		Map<String, String> pair = Server.call("issueToken", uid);
		CurrentUser.token = pair.get("token");
		Host.nextStarted();
		UploadListActivity list = openList();
		ExpandableListView view = list.findViewById(R.id.expandableListView);
		assertEquals(1, view.getExpandableListAdapter().getChildrenCount(0));
		view.performItemClick(row(view, 0, 0), view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		assertTrue(Publish.awaitPosts(1));
		assertEquals("草稿内容", Publish.posts().get(0).get("desc"));
		// the answer's thread deletes the draft before the screen says so
		assertTrue(Host.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(dao.getData("o").isEmpty());
	}

	@Test
	public void draftIsDeletedFromTheList() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("type", "3");
		info.put("desc", "不要了");
		info.put("state", "0");
		info.put("sign", "o");
		info.put("time", "2012-05-01 10:00");
		ContentDAO dao = new ContentDAO(RuntimeEnvironment.getApplication());
		dao.save(info);
		UploadListActivity list = openList();
		Publish.click(list, R.id.ttvl_rightTabButton);
		ExpandableListView view = list.findViewById(R.id.expandableListView);
		View delete = row(view, 0, 0).findViewById(R.id.head_imageview);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> false, 300);
		assertTrue(dao.getData("o").isEmpty());
		assertEquals(0, view.getExpandableListAdapter().getChildrenCount(0));
	}
}
