/*
 * Checks the profile screen, opened with an ouid extra. setUp signs in, adds a second user, and
 * clears video feeds left in the application object. post() adds plain posts, and descs() and
 * relation() read what the page shows. The tests cover the header counts and follow label, and a
 * first page of 20 posts followed by the next page when scrolled to the end. They also cover one's
 * own page listing an uploading feed above posted ones with the relation button hidden, follow
 * then unfollow, and a refused follow that keeps its label and shows a toast.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A profile's header and posts, and following or unfollowing from it. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

	private Map<String, String> me;
	private Map<String, String> other;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
		other = Server.addUser("nick", "阿花", "pwd", "x", "sex", "0");
		// uploads other tests finished stay in the application object
		com.letv.star.LetvApplication.getContext().removeAllVideofeed();
	}

	private static void post(String uid, String desc) {
		// Adds a category 3 post carrying only a description for the given uid.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", "3");
		fields.put("desc", desc);
		Server.call("addPost", uid, fields);
	}

	/** The descs of the posts the page's list holds, in order. */
	private static String descs(PersonInfoActivity page) {
		StringBuilder out = new StringBuilder();
		// Each item is cast to Map; a missing desc appends "null". Each desc is followed by a
		// comma, so two posts read like "a,b,".
		for (Object item : page.baseListAdapter.getDatas()) {
			out.append(((Map<?, ?>) item).get("desc")).append(',');
		}
		return out.toString();
	}

	private static String relation(PersonInfoActivity page) {
		return ((TextView) page.findViewById(R.id.relation)).getText().toString();
	}

	@Test
	public void profileShowsHeaderAndPagesPosts() {
		Server.call("follow", other.get("uid"), me.get("uid"));
		// 25 posts fill one 20-post page with 5 left over, so a second page is needed.
		for (int i = 1; i <= 25; i++) {
			post(other.get("uid"), "第" + i + "条");
		}
		PersonInfoActivity page = Social.open(PersonInfoActivity.class, "ouid", other.get("uid"));
		// Newest first: the last post added, number 25, must lead the list.
		assertTrue(Host.idleUntil(() -> descs(page).startsWith("第25条")));
		assertEquals("阿花", ((TextView) page.findViewById(R.id.nickname)).getText().toString());
		// 阿花 follows me: one following, no fans
		assertEquals("1", ((TextView) page.findViewById(R.id.attention_count)).getText().toString());
		assertEquals("0", ((TextView) page.findViewById(R.id.fance_count)).getText().toString());
		// The other user follows the signed-in user, not the reverse, so the button still offers
		// to follow.
		assertEquals("+关注", relation(page));
		assertEquals(View.GONE, page.findViewById(R.id.series).getVisibility());
		ListView list = page.getMyListView();
		assertEquals(20, page.baseListAdapter.getCount());

		// scrolling to the foot asks for the next page after the last post held
		Social.row(list, 0);
		// Rows are laid out before and after selecting the last one, so the list has child views
		// when the idle scroll state is then reported directly.
		list.setSelection(list.getCount() - 1);
		Social.row(list, list.getCount() - 1);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Host.idleUntil(() -> page.baseListAdapter.getCount() == 25));
		// Request 0 is the first page; request 1 is the next, which must carry a lockid marking
		// where to continue.
		assertTrue(((Map<?, ?>) Server.requests("content/my").get(1).get("params")).get("lockid") != null);
	}

	@Test
	public void ownPageShowsUploadingPosts() {
		post(me.get("uid"), "已发的");
		// the new feed as content/create's "single" brings it (CommImpl reads its "with" as a list)
		HashMap<String, Object> feed = new HashMap<String, Object>();
		feed.put("pkid", "999999");
		feed.put("bimg", "");
		feed.put("with", new ArrayList<HashMap<String, String>>());
		HashMap<String, Object> upload = new HashMap<String, Object>();
		upload.put("type", "3");
		upload.put("desc", "上传中的");
		// The upload feed is added before the page opens, so the page finds it when loading.
		UploadUtil.addNewVideoFeeds(feed, upload);
		try {
			PersonInfoActivity page = Social.open(PersonInfoActivity.class, "ouid", me.get("uid"));
			// The uploading feed must come before the posted one.
			assertTrue(Host.idleUntil(() -> descs(page).equals("上传中的,已发的,")));
			// On one's own page the relation button is invisible.
			assertEquals(View.INVISIBLE, page.findViewById(R.id.relation).getVisibility());
		} finally {
			// Runs even when an assert fails, so the upload does not leak into later tests through
			// the application object.
			com.letv.star.LetvApplication.getContext().removeAllVideofeed();
		}
	}

	@Test
	public void followThenUnfollow() {
		PersonInfoActivity page = Social.open(PersonInfoActivity.class, "ouid", other.get("uid"));
		assertTrue(Host.idleUntil(() -> "+关注".equals(relation(page))));
		page.findViewById(R.id.relation).performClick();
		// The label switches only after the follow completes, hence the wait.
		assertTrue(Host.idleUntil(() -> "取消关注".equals(relation(page))));
		assertTrue((Boolean) Server.call("isFollowing", me.get("uid"), other.get("uid")));

		page.findViewById(R.id.relation).performClick();
		assertTrue(Host.idleUntil(() -> "+关注".equals(relation(page))));
		assertFalse((Boolean) Server.call("isFollowing", me.get("uid"), other.get("uid")));
	}

	@Test
	public void failedFollowShowsToast() {
		PersonInfoActivity page = Social.open(PersonInfoActivity.class, "ouid", other.get("uid"));
		assertTrue(Host.idleUntil(() -> "+关注".equals(relation(page))));
		// the user went away meanwhile: the server refuses the follow
		((Map<?, ?>) Server.call("users")).remove(other.get("uid"));
		page.findViewById(R.id.relation).performClick();
		assertTrue(Social.toasted(page.getString(R.string.add_attent_failed)));
		// Checked after the toast, so the failure is known to be handled without flipping the
		// label.
		assertEquals("+关注", relation(page));
	}
}
