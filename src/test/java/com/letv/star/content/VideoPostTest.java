/*
 * Walks a video post end to end. The timeline's camera dialog starts the recording screen for a
 * result, and two taps on its button finish it with a content URI. That result goes back to the
 * timeline, which opens the post screen with category "1". There the upload button pauses and
 * resumes the upload, the text is set, and the post is sent once the button reads "上传成功". The
 * server must then hold the file's exact bytes and have seen one resume request, and the timeline
 * must show the post once.
 */
package com.letv.star.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.PGSensitiveCamera.GSensitiveCamera1;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Record a video, upload it through UploadService with a pause and a resume, and post it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPostTest {

	private FeedsActivity timeline;

	@Before
	public void signIn() {
		Publish.signIn("filmer");
		timeline = Publish.timeline();
		Publish.uploadService();
		Publish.mediaStore();
	}

	@Test
	public void recordedVideoIsUploadedAndPosted() throws Exception {
		// the camera dialog's "record video"
		Publish.click(timeline, R.id.panel_camera);
		// The dialog appears asynchronously, so the test idles until it exists and is showing
		// before tapping it.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnVideoTake).performClick();
		Intent cameraIntent = shadowOf(timeline).getNextStartedActivityForResult().intent;
		assertEquals(GSensitiveCamera1.class.getName(), cameraIntent.getComponent().getClassName());
		GSensitiveCamera1 camera = (GSensitiveCamera1) Host.open(cameraIntent);
		SurfaceView surface = camera.findViewById(R.id.arc_hf_video_view);
		// Robolectric's fake surface holder does not create a surface by itself, so each
		// registered callback is told it was created before the record button is used.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// Two taps on the record button leave the camera screen finishing, as asserted next.
		Publish.click(camera, R.id.arc_hf_video_btn);
		Publish.click(camera, R.id.arc_hf_video_btn);
		assertTrue(camera.isFinishing());
		Intent recorded = Publish.result(camera);
		// the camera registered the video in the media store; the host's part: the recorder wrote the file
		assertEquals("content", recorded.getData().getScheme());
		// Writes 3 MB plus 123 bytes at the path the media scanner helper reports; these bytes are
		// compared with the server's copy at the end.
		File video = Publish.bytesFile(new File(Publish.MediaScanner.video), 3 * 1024 * 1024 + 123);
		shadowOf(timeline).receiveResult(cameraIntent, Activity.RESULT_OK, recorded);

		Intent next = Host.nextStarted();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("cat"));
		ContentActivity content = (ContentActivity) Host.open(next);
		// The upload button is tapped only after it becomes enabled.
		assertTrue(Host.idleUntil(() -> content.findViewById(R.id.uploadBt).isEnabled()));
		// pause, then resume from the post screen
		Publish.click(content, R.id.uploadBt);
		// After the pause the button offers "开始上传", and after the resume it reads "稍后上传".
		assertEquals("开始上传", Publish.text(content, R.id.uploadBt));
		Publish.click(content, R.id.uploadBt);
		assertEquals("稍后上传", Publish.text(content, R.id.uploadBt));
		((EditText) content.findViewById(R.id.edit_text)).setText("我的视频");
		// Allows up to 30 s for the whole upload before posting.
		assertTrue(Host.idleUntil(() -> Publish.text(content, R.id.uploadBt).equals("上传成功"), 30000));
		Publish.click(content, R.id.ttvl_rightTabButton);
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		assertEquals("1", post.get("cat"));
		assertEquals("我的视频", post.get("desc"));
		assertArrayEquals(Files.readAllBytes(video.toPath()), Publish.serverFile((String) post.get("url")));
		// the resume asked the server for its offset
		assertEquals(1, Server.requests("content/uploadresume").size());
		assertTrue(content.isFinishing());
		// the refreshed timeline holds only this post, which the app also keeps as its video feed: shown once
		assertTrue(Host.idleUntil(() -> Publish.timelineShows(timeline, "我的视频") > 0));
		// Checked again after the wait with an exact count, so a second copy of the post on the
		// timeline fails here.
		assertEquals(1, Publish.timelineShows(timeline, "我的视频"));
	}
}
