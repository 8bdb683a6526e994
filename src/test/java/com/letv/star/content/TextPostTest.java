/*
 * Drives the text-post screen opened from the timeline's pull-down panel, after the Publish
 * helpers sign a user in and open the timeline. One test types text, binds a Sina account through
 * the confirmation screen, toggles sharing and posts. It then checks the server's copy of the
 * post, that the request went over https and that the timeline shows the post. The other test
 * checks that posting empty text sends nothing and leaves the screen open.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.socialcircle.WeiboConfirmActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text post from the timeline's pull-down panel. */
@RunWith(RobolectricTestRunner.class)
public class TextPostTest {

	/**
	 * The uid the server gave the signed-in user; the post's "uid" field must equal it.
	 */
	private String uid;
	private FeedsActivity timeline;

	@Before
	public void signIn() {
		uid = Publish.signIn("poster");
		timeline = Publish.timeline();
	}

	/**
	 * Taps the panel's second child (index 1) and asserts that the started intent targets
	 * ContentActivity before opening it through Host.
	 */
	private ContentActivity openTextItem() {
		ViewGroup items = timeline.findViewById(R.id.panelAdd);
		items.getChildAt(1).performClick();
		Intent next = Host.nextStarted();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		return (ContentActivity) Host.open(next);
	}

	@Test
	public void textPostReachesServerAndTimeline() {
		ContentActivity content = openTextItem();
		EditText edit = content.findViewById(R.id.edit_text);
		StringBuilder longText = new StringBuilder();
		// Types 200 characters, more than the field keeps, so the next assertion shows the input
		// cut to 140.
		for (int i = 0; i < 200; i++) {
			longText.append("字");
		}
		edit.setText(longText.toString());
		// 280 bytes: a Chinese character counts two
		assertEquals(140, edit.getText().length());
		edit.setText("今天天气很好");
		// sharing to Sina binds an account first; the binding's result sets the share
		Server.call("addSina", "weibo_me", "pw", new ArrayList<String>());
		Publish.click(content, R.id.weiboImg);
		// The Sina tap starts the binding screen for a result, so its intent is read from the
		// shadow's started-for-result record.
		Intent confirm = shadowOf(content).getNextStartedActivityForResult().intent;
		WeiboConfirmActivity bind = (WeiboConfirmActivity) Host.open(confirm);
		((EditText) bind.findViewById(R.id.userName)).setText("weibo_me");
		((EditText) bind.findViewById(R.id.pwd)).setText("pw");
		Publish.click(bind, R.id.confirm_button);
		assertTrue(Host.idleUntil(bind::isFinishing));
		// Returns the binding screen's result code and intent to the content screen, as the
		// framework would on going back.
		shadowOf(content).receiveResult(confirm, shadowOf(bind).getResultCode(), Publish.result(bind));
		// now bound, a tap turns sharing off and the next one on again
		Publish.click(content, R.id.weiboImg);
		Publish.click(content, R.id.weiboImg);
		Publish.click(content, R.id.ttvl_rightTabButton);
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		// "3" is the category this screen sends for a text post.
		assertEquals("3", post.get("cat"));
		assertEquals("1", post.get("share"));
		assertEquals(uid, post.get("uid"));
		assertEquals("今天天气很好", post.get("desc"));
		// the post carries the user's token, so it goes over https
		assertEquals(true, Server.requests("content/create").get(0).get("https"));
		assertTrue(content.isFinishing());
		// the broadcast refreshes the timeline, which then shows the post
		assertTrue(Host.idleUntil(() -> Publish.timelineShows(timeline, "今天天气很好") > 0));
	}

	@Test
	public void emptyTextIsRefused() {
		ContentActivity content = openTextItem();
		Publish.click(content, R.id.ttvl_rightTabButton);
		// Idles 500 ms on a condition that never holds, giving a post time to arrive if the tap
		// had sent one.
		Host.idleUntil(() -> false, 500);
		assertFalse(content.isFinishing());
		assertTrue(Publish.posts().isEmpty());
	}
}
