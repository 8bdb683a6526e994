/*
 * Checks the hot drama list. Posts naming an album are added for the signed-in user. The list is
 * expected to show each album title followed by star names, with each album only once even when
 * two posts share it. Clicking an album row starts CommentsActivity for that album's post, and
 * clicking a star row starts PersonInfoActivity for that star. The star names are not set here;
 * they are matched against the server's stars list.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.searchstarts.DramaListActivity;
import com.letv.star.testsupport.Server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hot dramas with their stars; an album opens its comments, a star its profile. */
@RunWith(RobolectricTestRunner.class)
public class DramaListTest {

	private Map<String, String> me;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
	}

	private void postAbout(String title) {
		// A LinkedHashMap keeps the put order of the fields sent to the server.
		Map<String, Object> album = new LinkedHashMap<String, Object>();
		album.put("name", title);
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		// Category 1 with the title as both description and album name; the two posts with the
		// first title check that an album appears once.
		fields.put("cat", "1");
		fields.put("desc", title);
		fields.put("album", album);
		Server.call("addPost", me.get("uid"), fields);
	}

	@Test
	public void albumsWithTheirStars() {
		postAbout("夏日恋曲");
		postAbout("夏日恋曲");
		postAbout("江湖夜雨");
		DramaListActivity list = Social.open(DramaListActivity.class);
		ListView listView = list.getMyListView();
		assertTrue(Social.lists(listView, "江湖夜雨"));
		String shown = Social.listed(listView);
		// Only relative order is checked; each album must come before its stars, and the second
		// album after the first album's stars.
		assertTrue(shown, shown.indexOf("夏日恋曲") < shown.indexOf("林晓雨") && shown.indexOf("陈浩然") < shown.indexOf("江湖夜雨")
				&& shown.indexOf("江湖夜雨") < shown.indexOf("赵天宇"));

		// 夏日恋曲 (0), 林晓雨 (1), 陈浩然 (2), 江湖夜雨 (3), 赵天宇 (4), 周子涵 (5)
		Social.clearStarted();
		listView.performItemClick(Social.row(listView, 3), 3, 0);
		Intent comments = Social.next();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		List<Map<String, Object>> posts = Server.call("table", "posts");
		// posts.get(2) is the third post added, the only one for the album at row 3, so its pkid
		// must reach comments as tlid.
		assertEquals(posts.get(2).get("pkid"), comments.getStringExtra("tlid"));

		listView.performItemClick(Social.row(listView, 4), 4, 0);
		Intent profile = Social.next();
		assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
		List<Map<String, String>> stars = Server.call("stars");
		// The star at row 4 is expected to be entry 3 of the server's stars list, the first one
		// under the second album.
		assertEquals(stars.get(3).get("uid"), profile.getStringExtra("ouid"));
	}
}
