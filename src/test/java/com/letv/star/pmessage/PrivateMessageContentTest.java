package com.letv.star.pmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.db.PMessageDao;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A conversation with one user (from the contact list or a profile's 私信 button). */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageContentTest {

	private Map<String, String> me;
	private Map<String, String> other;

	@Before
	public void setUp() {
		Map<String, String>[] users = Pm.signIn();
		me = users[0];
		other = users[1];
		Pm.bindUploadService();
	}

	@After
	public void tearDown() {
		Pm.closeConversations();
	}

	private Activity openConversation() {
		return Pm.openConversation(other);
	}

	private void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.edittext)).setText(text);
		screen.findViewById(R.id.comit_bt).performClick();
	}

	private List<Object> stored() {
		return new PMessageDao(RuntimeEnvironment.getApplication()).getAllByUid(me.get("uid"), other.get("uid"));
	}

	/** With none stored the letters come from the server and are kept; newer ones arrive by polling. */
	@Test
	public void conversationLoadsFromServerThenPolls() {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		Server.call("addLetter", other.get("uid"), me.get("uid"), "你好");
		Activity screen = openConversation();
		assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("你好")));
		assertEquals(1, stored().size());
		List<Map<String, Object>> letters = Server.call("table", "letters");
		assertEquals("1", letters.get(0).get("isread"));

		Server.call("addLetter", other.get("uid"), me.get("uid"), "新来的一封");
		assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("新来的一封")));
		assertTrue(Host.idleUntil(() -> stored().size() == 2));
	}

	/** A text letter shows at once, goes to letter/create and is marked sent. */
	@Test
	public void sendTextLetter() {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		Activity screen = openConversation();
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 0);
		// the load carries the user's token, so it goes over https
		assertEquals(true, Server.requests("letter/chat").get(0).get("https"));
		send(screen, "晚上一起吃饭");
		// the main looper waits until the answer marks the row sent: the 3 s poll, handled before
		// that, would bring the letter back and keep it a second time
		assertTrue(Host.waitUntil(() -> {
			List<Object> rows = stored();
			return rows.size() == 1 && "1".equals(((Map<?, ?>) rows.get(0)).get("pubsuctype"));
		}));
		assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("晚上一起吃饭"), 500));
		List<Map<String, Object>> letters = Server.call("table", "letters");
		assertEquals("晚上一起吃饭", letters.get(0).get("desc"));
		assertEquals(other.get("uid"), letters.get(0).get("recuid"));
		// the letter on screen has its server id: deleted, it goes from the server too
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("提交成功！")));
		screen.onContextItemSelected(PMContactsListTest.contextItem(Host.list(screen), 0, 0));
		assertTrue(Host.idleUntil(() -> !Host.texts(screen).contains("晚上一起吃饭")));
		assertEquals("1", letters.get(0).get("pubdel"));
	}

	/** A letter to a user who does not follow back is marked failed, the refusal shows once and polling stops. */
	@Test
	public void letterToNonFollowerIsRefused() {
		Server.call("follow", me.get("uid"), other.get("uid"));
		Activity screen = openConversation();
		Host.idleUntil(() -> Server.requests("letter/chat").size() > 1);
		// the poll under way comes back first (one that comes back after the refusal starts the next)
		Host.idleUntil(() -> false, 500);
		send(screen, "在吗");
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("亲!你们不是双向关注噢。")));
		assertEquals("2", ((Map<?, ?>) stored().get(0)).get("pubsuctype"));
		assertTrue(Server.<List<?>>call("table", "letters").isEmpty());
		int polls = Server.requests("letter/chat").size();
		Host.idleUntil(() -> false, 4000);
		assertEquals(polls, Server.requests("letter/chat").size());
		// the general failure toast is for a send that got no answer, not for a refusal
		assertFalse(ShadowToast.showedToast("提交失败！"));
	}

	/** A letter with a pkid is deleted on the server too; one never sent only here. */
	@Test
	public void deleteLetters() {
		Pm.followEachOther(me.get("uid"), other.get("uid"));
		Map<String, Object> letter = Server.call("addLetter", other.get("uid"), me.get("uid"), "旧消息");
		PMessageDao dao = new PMessageDao(RuntimeEnvironment.getApplication());
		HashMap<String, Object> kept = new HashMap<String, Object>();
		for (String key : new String[] { "pkid", "pubuid", "recuid", "type", "desc", "time" }) {
			kept.put(key, letter.get(key));
		}
		dao.save(kept);
		HashMap<String, Object> unsent = new HashMap<String, Object>();
		unsent.put("pubuid", me.get("uid"));
		unsent.put("recuid", other.get("uid"));
		unsent.put("type", "text");
		unsent.put("desc", "没发出去的");
		unsent.put("time", String.valueOf(Long.parseLong((String) letter.get("time")) + 1));
		unsent.put("fname", "unsent1");
		unsent.put("pubsuctype", "2");
		dao.save(unsent);

		Activity screen = openConversation();
		ListView list = Host.list(screen);
		assertTrue(Host.idleUntil(() -> Host.texts(screen).contains("没发出去的")));
		screen.onContextItemSelected(PMContactsListTest.contextItem(list, 0, 1));
		assertTrue(Host.idleUntil(() -> !Host.texts(screen).contains("没发出去的")));
		assertEquals(0, Server.requests("letter/destroy").size());
		screen.onContextItemSelected(PMContactsListTest.contextItem(list, 0, 0));
		assertTrue(Host.idleUntil(() -> !Host.texts(screen).contains("旧消息")));
		assertEquals("1", letter.get("recdel"));
		assertTrue(stored().isEmpty());
	}

	/** A tap on a received video letter plays it in PlayActivity's private-message mode. */
	@Test
	public void receivedVideoLetterPlays() {
		HashMap<String, Object> video = new HashMap<String, Object>();
		video.put("pkid", "7");
		video.put("pubuid", other.get("uid"));
		video.put("recuid", me.get("uid"));
		video.put("type", "video");
		video.put("conid", "31");
		video.put("time", "1300000000");
		new PMessageDao(RuntimeEnvironment.getApplication()).save(video);
		Activity screen = openConversation();
		ListView list = Host.list(screen);
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.receiver_v_star) != null));
		Host.nextStarted();
		list.getChildAt(0).findViewById(R.id.receiver_v_star).performClick();
		Intent play = Host.nextStarted();
		assertEquals("com.letv.star.pm", play.getAction());
		assertEquals("31", play.getStringExtra("vid"));
		assertEquals(other.get("uid"), play.getStringExtra("pubuid"));
	}
}
