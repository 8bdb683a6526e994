/*
 * Exercises Sina binding, the Sina friend list with its invitations and search, the list's pick
 * mode for an @-mention, and sending a Sina message. setUp seeds one user bound to the Sina
 * account huahua, and the Sina account weibo_me with friends huahua and stranger. weibo_me is
 * bound to the signed-in user only when a test calls bound(), which also sets CurrentUser.sina to
 * "1". fromPanel returns the intent the side panel's Sina entry starts, which leads to the bind
 * screen when unbound and to the friend list when bound.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.commons.MessageEditActivity;
import com.letv.star.activities.search.WeiboSearchActivity;
import com.letv.star.activities.socialcircle.WeiboConfirmActivity;
import com.letv.star.activities.socialcircle.findfriends.WeiboFriendsListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Binding Sina, the Sina friends and their search, and a Sina message. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	/**
	 * me is the signed-in user and hua is a user on the app who has a bound Sina account.
	 */
	private Map<String, String> me;
	private Map<String, String> hua;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
		hua = Social.user("阿花");
		// huahua is added with an empty friend list.
		Server.call("addSina", "huahua", "p", Arrays.asList());
		Server.call("bindSina", hua.get("uid"), "huahua");
		// weibo_me has one friend who is on the app (huahua, through hua) and one who is not.
		Server.call("addSina", "weibo_me", "pw", Arrays.asList("huahua", "stranger"));
	}

	private Intent fromPanel() {
		FeedsActivity feeds = Social.open(FeedsActivity.class);
		Social.clearStarted();
		feeds.findViewById(R.id.weibo_find_friend_layout).performClick();
		return Social.next();
	}

	private void bound() {
		Server.call("bindSina", me.get("uid"), "weibo_me");
		// The server bind and this client flag are set together; Social.signIn leaves the flag at
		// "0".
		CurrentUser.sina = "1";
	}

	@Test
	public void bindThenFriendsOpen() {
		Intent intent = fromPanel();
		assertEquals(WeiboConfirmActivity.class.getName(), intent.getComponent().getClassName());
		WeiboConfirmActivity bind = (WeiboConfirmActivity) Host.open(intent);
		EditText name = bind.findViewById(R.id.userName);
		EditText pwd = bind.findViewById(R.id.pwd);
		name.setText("weibo_me");
		// With the password empty the screen shows a toast and sends no sns/bind request.
		bind.findViewById(R.id.confirm_button).performClick();
		assertTrue(Social.toasted("账户或者密码不能为空"));
		assertTrue(Server.requests("sns/bind").isEmpty());

		pwd.setText("pw");
		Social.clearStarted();
		// After a full bind the friend list is started, the server stores the Sina name on the
		// user, the client flag becomes "1" and the bind screen finishes.
		bind.findViewById(R.id.confirm_button).performClick();
		Intent next = Social.next();
		assertEquals(WeiboFriendsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("weibo_me", ((Map<?, ?>) Server.call("user", me.get("uid"))).get("sina_name"));
		assertEquals("1", CurrentUser.sina);
		assertTrue(bind.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@SuppressWarnings("unchecked")
	public void friendsInviteAndSearch() {
		bound();
		Intent intent = fromPanel();
		assertEquals(WeiboFriendsListActivity.class.getName(), intent.getComponent().getClassName());
		WeiboFriendsListActivity list = (WeiboFriendsListActivity) Host.open(intent);
		ListView listView = list.getMyListView();
		assertTrue(Social.lists(listView, "stranger"));
		// A friend on the app shows the add-follow button text, the app nick and the Sina name in
		// parentheses.
		assertTrue(Social.listed(listView).contains(list.getString(R.string.item_add_attent) + "\n阿花\n(huahua)\n"));
		// The friend list asks for page "1" first.
		assertEquals("1", ((Map<?, ?>) Server.requests("sns/friends").get(0).get("params")).get("page"));
		// Native graphics mode is needed so the button's background padding is read in the fit
		// check.
		assertTrue(Social.fitsItsWord(Social.row(listView, 0).findViewById(R.id.operate_button)));

		// a friend not on the app: invited through a Sina message
		Social.clearStarted();
		// Row 1 is the friend not on the app; clicking it starts the message editor with "at" set
		// to "f" and a message that names the friend.
		listView.performItemClick(Social.row(listView, 1), 1, 0);
		Intent invite = Social.next();
		assertEquals(MessageEditActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("f", invite.getStringExtra("at"));
		assertTrue(((HashMap<String, String>) invite.getSerializableExtra("message")).get("msg").contains("stranger"));

		((EditText) list.findViewById(R.id.search_user_edittext)).setText("hua");
		// The search button starts WeiboSearchActivity, which must list only friends that match
		// "hua".
		list.findViewById(R.id.btSearch).performClick();
		Intent search = Social.next();
		assertEquals(WeiboSearchActivity.class.getName(), search.getComponent().getClassName());
		WeiboSearchActivity found = (WeiboSearchActivity) Host.open(search);
		assertTrue(Social.lists(found.getMyListView(), "阿花"));
		assertFalse(Social.listed(found.getMyListView()).contains("stranger"));
	}

	@Test
	public void atModeReturnsTheNick() {
		bound();
		// This action puts the friend list in pick mode, where a click returns result code 258
		// with the nick and finishes instead of inviting.
		Intent at = new Intent("com.letv.socialcircle.weibo");
		at.setClass(org.robolectric.RuntimeEnvironment.getApplication(), WeiboFriendsListActivity.class);
		WeiboFriendsListActivity list = (WeiboFriendsListActivity) Host.open(at);
		ListView listView = list.getMyListView();
		assertTrue(Social.lists(listView, "stranger"));
		listView.performItemClick(Social.row(listView, 1), 1, 0);
		ShadowActivity shadow = shadowOf(list);
		assertEquals(258, shadow.getResultCode());
		assertEquals("stranger", shadow.getResultIntent().getStringExtra("nick"));
		assertTrue(list.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void messageCappedAtAndSent() {
		bound();
		HashMap<String, String> message = new HashMap<String, String>();
		message.put("msg", "来看看吧");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageEditActivity.class);
		intent.putExtra("message", message);
		MessageEditActivity edit = (MessageEditActivity) Host.open(intent);
		EditText text = edit.findViewById(R.id.edit_comment_edittext);
		TextView count = edit.findViewById(R.id.count_prompt_textview);
		assertEquals("来看看吧", text.getText().toString());

		// typing past 140 characters is cut back to 140, with none left
		StringBuilder more = new StringBuilder();
		for (int i = 0; i < 140; i++) {
			more.append('字');
		}
		text.getText().append(more);
		assertEquals(140, text.getText().length());
		assertEquals("0", count.getText().toString());

		// "@" picks a friend from the Sina friends in @-mode
		text.setText("来看看吧");
		// The edit button starts the list in pick mode for a result, and feeding back code 258
		// with a nick appends " @" and that nick.
		edit.findViewById(R.id.edit).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.letv.socialcircle.weibo", pick.intent.getAction());
		Intent picked = new Intent();
		picked.putExtra("nick", "stranger");
		shadowOf(edit).receiveResult(pick.intent, 258, picked);
		assertEquals("来看看吧 @stranger", text.getText().toString());
		// The counter shows 140 minus the text length: 14 characters leave 126.
		assertEquals(String.valueOf(140 - "来看看吧 @stranger".length()), count.getText().toString());

		// Sending shows the success toast, stores a snsmsgs row with the text and the sender's
		// Sina name, and finishes the editor.
		edit.findViewById(R.id.ttvl_rightTabButton).performClick();
		assertTrue(Social.toasted(edit.getString(R.string.send_weibo_sucess)));
		List<Map<String, Object>> sent = Server.call("table", "snsmsgs");
		assertEquals("来看看吧 @stranger", sent.get(0).get("msg"));
		assertEquals("weibo_me", sent.get(0).get("name"));
		assertTrue(edit.isFinishing());
	}
}
