/*
 * Checks follow and fan lists. Each test sets up follow edges directly on the server, then opens a
 * list from the feeds side panel or from another user's profile. It checks who is listed. It also
 * checks that the fans screen clears GlobalVariable's new-fan count, and that removing a fan
 * through remove mode and a confirm dialog deletes only that fan's edge. Both the follows and fans
 * entries on another user's profile open FansListActivity.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.socialcircle.FansListActivity;
import com.letv.star.activities.socialcircle.FollowListActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.GlobalVariable;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My follows and fans from the side panel, removing a fan, another user's lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

	private Map<String, String> me;
	private Map<String, String> a;
	private Map<String, String> b;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
		a = Social.user("阿花");
		b = Social.user("阿草");
	}

	/**
	 * Clearing started intents here makes the next Social.next return only what the caller's click
	 * starts.
	 */
	private static FeedsActivity panel() {
		FeedsActivity feeds = Social.open(FeedsActivity.class);
		Social.clearStarted();
		return feeds;
	}

	@Test
	public void myFollowsFromThePanel() {
		// The signed-in user follows the first added user only, so the list must show that user
		// and not the second.
		Server.call("follow", me.get("uid"), a.get("uid"));
		panel().findViewById(R.id.attents_layout).performClick();
		Intent intent = Social.next();
		assertEquals(FollowListActivity.class.getName(), intent.getComponent().getClassName());
		FollowListActivity list = (FollowListActivity) Host.open(intent);
		assertTrue(Social.lists(list.getMyListView(), "阿花"));
		assertFalse(Social.listed(list.getMyListView()).contains("阿草"));

		// Row 1 is the first user row, past the header at row 0; the click is expected to start a
		// profile with ouid set to that user's uid.
		list.getMyListView().performItemClick(Social.row(list.getMyListView(), 1), 1, 0);
		assertEquals(a.get("uid"), Social.next().getStringExtra("ouid"));
	}

	@Test
	public void myFansResetNewFansAndRemoveOne() {
		Server.call("follow", a.get("uid"), me.get("uid"));
		Server.call("follow", b.get("uid"), me.get("uid"));
		// Set to 2 before opening, so the later check for 0 proves the fans screen itself reset
		// it.
		GlobalVariable.getInstance().newFansCount = 2;
		panel().findViewById(R.id.fans_layout).performClick();
		FansListActivity list = (FansListActivity) Host.open(Social.next());
		assertTrue(Social.lists(list.getMyListView(), "阿花"));
		assertTrue(Social.listed(list.getMyListView()).contains("阿草"));
		assertEquals(0, GlobalVariable.getInstance().newFansCount);

		// newest fan first: 阿草 is row 1; remove mode, pick the row, tap remove, confirm
		ListView listView = list.getMyListView();
		list.findViewById(R.id.ttvl_rightTabButton).performClick();
		View row = Social.row(listView, 1);
		row.findViewById(R.id.head_imageview).performClick();
		Social.row(listView, 1).findViewById(R.id.operate_imageview).performClick();
		// Cast to AlertDialog because the confirm step needs getButton.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the removal to reach the server; the next line checks the other fan's edge
		// survived, so exactly one was deleted.
		assertTrue(Host.idleUntil(() -> !(Boolean) Server.call("isFollowing", b.get("uid"), me.get("uid"))));
		assertTrue((Boolean) Server.call("isFollowing", a.get("uid"), me.get("uid")));
		// The adapter drops the removed fan too, leaving one of the two.
		assertEquals(1, list.baseListAdapter.getCount());
	}

	@Test
	public void anotherUsersFollowsAndFans() {
		// The first added user follows the second, and the signed-in user follows the first. That
		// user's follows must list the second user only, and their fans the signed-in user only.
		Server.call("follow", a.get("uid"), b.get("uid"));
		Server.call("follow", me.get("uid"), a.get("uid"));
		PersonInfoActivity page = Social.open(PersonInfoActivity.class, "ouid", a.get("uid"));
		// Waits until the profile shows its name before clicking its entries.
		assertTrue(Social.shows(page, "阿花"));
		Social.clearStarted();

		page.findViewById(R.id.attents_layout).performClick();
		// Another user's follows open in FansListActivity, unlike one's own, which opens
		// FollowListActivity in myFollowsFromThePanel.
		FansListActivity follows = (FansListActivity) Host.open(Social.next());
		assertTrue(Social.lists(follows.getMyListView(), "阿草"));
		assertFalse(Social.listed(follows.getMyListView()).contains("小明"));

		page.findViewById(R.id.fans_layout).performClick();
		FansListActivity fans = (FansListActivity) Host.open(Social.next());
		assertTrue(Social.lists(fans.getMyListView(), "小明"));
		assertFalse(Social.listed(fans.getMyListView()).contains("阿草"));
	}
}
