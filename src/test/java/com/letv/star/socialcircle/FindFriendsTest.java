/*
 * Checks the recommended-users screen opened from the feeds side panel; open() clicks the panel
 * entry and opens the intent that click starts. One test finds the added user's row, follows from
 * it, and waits until the server records the follow. The other types into the search box. Its
 * button is expected to start SearchActivity in user mode, listing the matching user but no stars
 * and with the radio group hidden. Both run with native graphics for the button width checks.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.search.SearchActivity;
import com.letv.star.activities.socialcircle.FindFriendsListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Recommended users from the side panel, following from a row, and the search box. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

	private Map<String, String> me;
	private Map<String, String> a;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
		a = Social.user("阿花");
	}

	private FindFriendsListActivity open() {
		FeedsActivity feeds = Social.open(FeedsActivity.class);
		// Clearing first means Social.next yields the intent of the panel click, not one the feeds
		// screen started itself.
		Social.clearStarted();
		feeds.findViewById(R.id.find_friend_layout).performClick();
		Intent intent = Social.next();
		assertEquals(FindFriendsListActivity.class.getName(), intent.getComponent().getClassName());
		return (FindFriendsListActivity) Host.open(intent);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void followFromARow() {
		FindFriendsListActivity list = open();
		ListView listView = list.getMyListView();
		assertTrue(Social.lists(listView, "阿花"));
		// the stars are recommended too
		assertTrue(Social.listed(listView).contains("林晓雨"));
		// The scan starts at 1 because row 0 is the list header (see searchBoxOpensUserSearch); it
		// has no upper bound and relies on the user being listed.
		int position = 1;
		while (!"阿花".equals(Social.text(Social.row(listView, position), R.id.above_textview))) {
			position++;
		}
		Button follow = Social.row(listView, position).findViewById(R.id.operate_button);
		// Before the click the button shows the follow label; after it the followed label, set
		// without waiting for the request.
		assertEquals(list.getString(R.string.item_add_attent), follow.getText().toString());
		assertTrue(Social.fitsItsWord(follow));
		follow.performClick();
		assertEquals(list.getString(R.string.attented), follow.getText().toString());
		// idleUntil waits for the follow request to complete on the server.
		assertTrue(Host.idleUntil(() -> (Boolean) Server.call("isFollowing", me.get("uid"), a.get("uid"))));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchBoxOpensUserSearch() {
		FindFriendsListActivity list = open();
		assertTrue(Social.lists(list.getMyListView(), "阿花"));
		Social.clearStarted();
		EditText box = list.findViewById(R.id.search_user_edittext);
		// One character is enough to search; the started intent is expected to carry the mode as
		// the string "0".
		box.setText("阿");
		Social.row(list.getMyListView(), 0); // lays the header out
		// The width check comes after the header is laid out, since it depends on the button's
		// measured size.
		assertTrue(Social.fitsItsWord(list.findViewById(R.id.btSearch)));
		list.findViewById(R.id.btSearch).performClick();
		Intent intent = Social.next();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("search"));
		SearchActivity search = (SearchActivity) Host.open(intent);
		assertTrue(Social.lists(search.getMyListView(), "阿花"));
		// Stars appear in the recommended list, but must not appear in the user search results.
		assertFalse(Social.listed(search.getMyListView()).contains("林晓雨"));
		// The radio group is hidden in this user-search mode.
		assertEquals(View.GONE, search.radioGroup.getVisibility());
	}
}
