/*
 * Covers the stars' home screen with its category tiles and a category's star list, reached from a
 * home tile or from the timeline's side panel. The tests catch the intent a click starts by
 * calling Social.clearStarted before the click and Social.next after it, then open that intent
 * themselves to follow the navigation. Lists are checked through their laid-out row texts, which
 * include letter section headers. The last test also drives the letter index with synthetic
 * touches and follows a star's profile to her films.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.SearchStartListActivity;
import com.letv.star.activities.socialcircle.searchstarts.StarHomeListActivity;
import com.letv.star.activities.square.SquareStarTvActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stars' home with its category tiles, and a category's stars by pinyin. */
@RunWith(RobolectricTestRunner.class)
public class StarsTest {

	@Before
	public void setUp() {
		Social.signIn("nick", "小明", "pwd", "secret");
	}

	@Test
	public void starHomeShowsPromptTilesAndStars() {
		SearchStartListActivity home = Social.open(SearchStartListActivity.class);
		// The prompt text appearing is the sign that the home screen has loaded, so the tile texts
		// can be read directly after it.
		assertTrue(Host.idleUntil(() -> "推荐明星".equals(((TextView) home.findViewById(R.id.info_promp_textview)).getText().toString())));
		assertEquals("活跃明星", ((TextView) home.findViewById(R.id.first_above_textview)).getText().toString());
		assertEquals("歌手", ((TextView) home.findViewById(R.id.three_above_textview)).getText().toString());
		assertTrue(Social.lists(home.getMyListView(), "林晓雨"));

		// This empties the queue of started activities, so Social.next returns the one the tile
		// click starts and not an earlier one.
		Social.clearStarted();
		home.findViewById(R.id.top_three_layout).performClick();
		Intent tile = Social.next();
		assertEquals(StarHomeListActivity.class.getName(), tile.getComponent().getClassName());
		// The third tile opens the category list with cid "3", and that list must hold only its
		// own category's stars.
		assertEquals("3", tile.getStringExtra("cid"));
		StarHomeListActivity singers = (StarHomeListActivity) Host.open(tile);
		assertTrue(Social.lists(singers.getMyListView(), "王思琪"));
		assertTrue(Social.listed(singers.getMyListView()).contains("赵天宇"));
		assertTrue(!Social.listed(singers.getMyListView()).contains("林晓雨"));
	}

	/** The stars' list the timeline's side panel opens. */
	private static StarHomeListActivity fromTimeline() {
		// fromTimeline opens the timeline, clicks the side panel's stars entry and opens the list
		// it starts.
		FeedsActivity feeds = Social.open(FeedsActivity.class);
		Social.clearStarted();
		feeds.findViewById(R.id.search_start_layout).performClick();
		return (StarHomeListActivity) Host.open(Social.next());
	}

	/** The refresh button shows the category as the server has it now, each star once. */
	@Test
	public void refreshReplacesTheStars() {
		StarHomeListActivity list = fromTimeline();
		assertTrue(Social.lists(list.getMyListView(), "赵天宇"));
		// The list returned by "stars" is the server's own, so renaming an entry in place changes
		// what the next request returns.
		for (Map<String, String> star : Server.<List<Map<String, String>>>call("stars")) {
			if ("赵天宇".equals(star.get("nick"))) {
				star.put("nick", "白天宇");
			}
		}
		// The right tab button reloads the list.
		list.findViewById(R.id.ttvl_rightTabButton).performClick();
		assertTrue(Social.lists(list.getMyListView(), "白天宇"));
		// Three entries after the reload mean the old rows were replaced, not appended to.
		assertEquals(3, list.getMyListView().getAdapter().getCount());
		// The renamed star now sorts first, under its letter header "B".
		assertTrue(Social.listed(list.getMyListView()).startsWith("B\n白天宇\n"));
	}

	@Test
	public void categoryByPinyinWithLetterIndex() {
		StarHomeListActivity list = fromTimeline();
		ListView listView = list.getMyListView();
		// cid 1: 陈浩然 (chen), 林晓雨 (lin), 赵天宇 (zhao)
		assertTrue(Social.lists(listView, "赵天宇"));
		String shown = Social.listed(listView);
		// Passing the shown text as the message prints the rows on failure; the order follows
		// pinyin: chen, lin, zhao.
		assertTrue(shown, shown.indexOf("陈浩然") < shown.indexOf("林晓雨") && shown.indexOf("林晓雨") < shown.indexOf("赵天宇"));

		// The letter index is laid out at 30 by 540 pixels so each of its cells gets a height
		// before it is touched.
		View letters = list.findViewById(R.id.MyLetterListView01);
		letters.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
		letters.layout(0, 0, 30, 540);
		long now = SystemClock.uptimeMillis();
		// "#", A..Z in 540 pixels: L is the 13th
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 12 * 20 + 10, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 12 * 20 + 10, 0));
		// Laying the list out again applies the jump; the star under L is expected at position 1,
		// and the click below opens her profile.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 60);
		assertEquals(1, listView.getFirstVisiblePosition());

		Social.clearStarted();
		listView.performItemClick(listView.getChildAt(0), 1, 0);
		Intent profile = Social.next();
		assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
		PersonInfoActivity page = (PersonInfoActivity) Host.open(profile);
		assertTrue(Host.idleUntil(() -> "林晓雨".equals(((TextView) page.findViewById(R.id.nickname)).getText().toString())));

		// a star's header shows the row of her films and series, which opens them
		assertEquals(View.VISIBLE, page.findViewById(R.id.series).getVisibility());
		Social.clearStarted();
		page.findViewById(R.id.series).performClick();
		Intent films = Social.next();
		assertEquals(SquareStarTvActivity.class.getName(), films.getComponent().getClassName());
		assertEquals("林晓雨", films.getStringExtra("name"));
	}
}
