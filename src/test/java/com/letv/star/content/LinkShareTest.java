/*
 * Reaches the link-share screen through the timeline's panel item 2 and the share library's add
 * button, then checks both outcomes of submitting an address. A pasted web link goes from the
 * clipboard into the text field, then to a content screen with cat 7. It ends as a post whose
 * nested link map keeps that url on the server. Text that is not a web address starts nothing and
 * leaves the screen open. openLinkShare asserts the class of each screen on the way, so a changed
 * route fails at that hop rather than at a later cast.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.content.ContentShareActivity;
import com.letv.star.activities.content.LinkShareActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share a pasted link (from the recommended library's add button); a bad address is refused. */
@RunWith(RobolectricTestRunner.class)
public class LinkShareTest {

	private FeedsActivity timeline;

	@Before
	public void signIn() {
		// A nick of its own and a server reset give each test an empty list of posts.
		Publish.signIn("linker");
		timeline = Publish.timeline();
	}

	private LinkShareActivity openLinkShare() {
		ViewGroupClick.panelItem(timeline, 2);
		Intent next = Host.nextStarted();
		assertEquals(ContentShareActivity.class.getName(), next.getComponent().getClassName());
		ContentShareActivity share = (ContentShareActivity) Host.open(next);
		Publish.click(share, R.id.add_share);
		next = Host.nextStarted();
		assertEquals(LinkShareActivity.class.getName(), next.getComponent().getClassName());
		return (LinkShareActivity) Host.open(next);
	}

	@Test
	public void pastedLinkIsPublished() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is set before the screen opens, so it is already in place when paste is
		// clicked.
		clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://www.example.com/video/1.html"));
		LinkShareActivity link = openLinkShare();
		Publish.click(link, R.id.paste);
		assertEquals("http://www.example.com/video/1.html", Publish.text(link, R.id.add_et));
		// The right tab button submits the address; a valid one starts the content screen asserted
		// next.
		Publish.click(link, R.id.ttvl_rightTabButton);
		Intent next = Host.nextStarted();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("cat"));
		ContentActivity content = (ContentActivity) Host.open(next);
		((EditText) content.findViewById(R.id.edit_text)).setText("好看");
		Publish.click(content, R.id.ttvl_rightTabButton);
		// The post reaches the server asynchronously, so the test waits for one post instead of
		// reading the list at once.
		assertTrue(Publish.awaitPosts(1));
		Map<String, Object> post = Publish.posts().get(0);
		assertEquals("7", post.get("cat"));
		// The link is stored as a nested map, and its url is the pasted address unchanged.
		assertEquals("http://www.example.com/video/1.html", ((Map<?, ?>) post.get("link")).get("url"));
	}

	@Test
	public void badAddressIsRefused() {
		LinkShareActivity link = openLinkShare();
		((EditText) link.findViewById(R.id.add_et)).setText("not a web address");
		Publish.click(link, R.id.ttvl_rightTabButton);
		// A refused address starts no screen, so nextStarted returns null, and the link screen
		// stays unfinished.
		assertNull(Host.nextStarted());
		assertFalse(link.isFinishing());
	}
}
