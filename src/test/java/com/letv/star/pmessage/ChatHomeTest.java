package com.letv.star.pmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.chathome.ChatHomeActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat room of a live programme (TVDetailActivity's 聊天: cid = the room, title). */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeTest {

	private static final String ROOM = "548394";
	private Map<String, String> me;
	private Map<String, String> other;
	private Activity room;

	@Before
	public void setUp() {
		Map<String, String>[] users = Pm.signIn();
		me = users[0];
		other = users[1];
		for (int i = 1; i <= 11; i++) {
			Server.call("addChat", ROOM, other.get("uid"), "第" + i + "条");
		}
		// a minute apart, as older messages are asked for by the time of the oldest one shown
		List<Map<String, Object>> chat = Server.call("table", "chat");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < chat.size(); i++) {
			chat.get(i).put("time", String.valueOf(now - (chat.size() - i) * 60));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHomeActivity.class);
		intent.putExtra("cid", ROOM);
		intent.putExtra("title", "晚间新闻");
		int open = Server.<Integer>call("chatSubscribers", ROOM);
		// a phone in the hand is in touch mode, where the scroll to the newest holds even when the first page comes before the first layout
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		room = Host.open(intent);
		assertTrue(Host.idleUntil(() -> contents().contains("第11条") && Server.<Integer>call("chatSubscribers", ROOM) == open + 1));
	}

	/** The messages the room's list holds, one per line. */
	private String contents() {
		ListView list = Host.list(room);
		StringBuilder out = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map) {
				out.append(((Map<?, ?>) item).get("content")).append('\n');
			}
		}
		return out.toString();
	}

	private void send(String text) {
		((EditText) room.findViewById(R.id.edittext)).setText(text);
		room.findViewById(R.id.comit_bt).performClick();
	}

	/** The last ten messages; another's message arrives live; one's own goes out by chat/pub and comes back live; an empty text is not sent. */
	@Test
	public void roomShowsLastTenAndLiveMessages() {
		assertTrue(Host.texts(room).contains("晚间新闻"));
		assertTrue(contents().startsWith("第2条\n"));
		assertTrue(Host.texts(room).contains("第11条"));

		Server.call("addChat", ROOM, other.get("uid"), "进球了！！！这是一条比较长的消息，用来看看整条记录能否完整到达聊天室：一条记录比连接头长得多时，要分几次读进来，每一次都要读满。");
		assertTrue(Host.idleUntil(() -> contents().contains("进球了！！！这是一条比较长的消息，用来看看整条记录能否完整到达聊天室：一条记录比连接头长得多时，要分几次读进来，每一次都要读满。")));

		send("我也看到了");
		assertTrue(Host.idleUntil(() -> contents().contains("我也看到了")));
		// one's own message, after another's, shows its time
		ListView list = Host.list(room);
		int last = list.getAdapter().getCount() - 1;
		assertEquals("我也看到了", ((Map<?, ?>) list.getAdapter().getItem(last)).get("content"));
		assertEquals(View.VISIBLE, list.getAdapter().getView(last, null, list).findViewById(R.id.pm_time).getVisibility());
		List<Map<String, Object>> chat = Server.call("table", "chat");
		assertEquals(me.get("uid"), chat.get(chat.size() - 1).get("uid"));

		send("");
		Host.idleUntil(() -> false, 500);
		assertEquals(13, Server.<List<?>>call("table", "chat").size());
	}

	/** A tap on another's avatar opens that user's profile. */
	@Test
	public void avatarOpensProfile() {
		ListView list = Host.list(room);
		View row = list.getChildAt(0);
		Host.nextStarted();
		row.findViewById(R.id.receiver_user_pic).performClick();
		Intent started = Host.nextStarted();
		assertEquals(PersonInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(other.get("uid"), started.getStringExtra("ouid"));
	}

	/** Pulling the list down brings the messages before the ten shown. */
	@Test
	public void pullDownBringsOlderMessages() {
		((ChatHomeActivity) room).onRefresh();
		assertTrue(Host.idleUntil(() -> contents().startsWith("第1条\n第2条\n")));
		assertTrue(contents().endsWith("第11条\n"));
		assertEquals(2, Server.requests("/chat/omsg").size());
	}
}
