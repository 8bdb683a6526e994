package com.letv.star.pmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.letv.star.activities.pmessage.PMContactsListActivity;
import com.letv.star.activities.privatemessage.PrivateMessageContentActivity;
import com.letv.star.db.PMContactsDao;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The contact list of private messages (side menu 私信). */
@RunWith(RobolectricTestRunner.class)
public class PMContactsListTest {

	private Map<String, String> me;
	private Map<String, String> other;

	@Before
	public void setUp() {
		Map<String, String>[] users = Pm.signIn();
		me = users[0];
		other = users[1];
		Pm.followEachOther(me.get("uid"), other.get("uid"));
	}

	/** The saved contact and the server's newer one, kept in the database, with its unread count. */
	@Test
	public void listShowsSavedAndNewerContactsWithUnreadCount() {
		HashMap<String, Object> saved = new HashMap<String, Object>();
		saved.put("pkid", "0");
		saved.put("pubuid", me.get("uid"));
		saved.put("recuid", "999");
		saved.put("time", "1300000000");
		saved.put("type", "text");
		saved.put("desc", "上次的私信");
		saved.put("nick", "老朋友");
		saved.put("unread", "0");
		new PMContactsDao(RuntimeEnvironment.getApplication()).save(saved);
		Server.call("addLetter", other.get("uid"), me.get("uid"), "你好");
		Server.call("addLetter", other.get("uid"), me.get("uid"), "在吗");

		Activity list;
		// the main thread's queue held while the screen opens: a read of the table that asks for
		// the fetch waits there, so reads that run together both get to ask
		synchronized (Looper.getMainLooper().getQueue()) {
			list = Host.open(new Intent(RuntimeEnvironment.getApplication(), PMContactsListActivity.class));
			Host.idleUntil(() -> false, 1000);
		}
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("小红")));
		String texts = Host.texts(list);
		assertTrue(texts, texts.contains("老朋友"));
		assertTrue(texts, texts.contains("在吗\n") && texts.contains("2\n"));
		List<Object> rows = new PMContactsDao(RuntimeEnvironment.getApplication()).getAll();
		assertEquals(2, rows.size());
		assertEquals("2", contactOf(rows, other.get("uid")).get("unread"));
		// one fetch: two would save the same contact twice from two threads
		assertEquals(1, Server.requests("letter/contact").size());
	}

	/** A tap clears the contact's unread count and opens the conversation with that user. */
	@Test
	public void tapClearsUnreadAndOpensConversation() {
		Server.call("addLetter", other.get("uid"), me.get("uid"), "你好");
		ListView listView = Host.list(openStored());
		Host.nextStarted();
		listView.performItemClick(listView.getChildAt(0), 0, 0);

		Intent started = Host.nextStarted();
		assertEquals(PrivateMessageContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(other.get("uid"), started.getStringExtra("ouid"));
		assertEquals("小红", started.getStringExtra("nick"));
		List<Object> rows = new PMContactsDao(RuntimeEnvironment.getApplication()).getAll();
		assertEquals("0", contactOf(rows, other.get("uid")).get("unread"));
	}

	/** Long press, delete: the server drops the conversation, the row goes from the list and the database. */
	@Test
	public void deleteContact() {
		Server.call("addLetter", other.get("uid"), me.get("uid"), "你好");
		Activity list = openStored();
		ListView listView = Host.list(list);

		list.onContextItemSelected(contextItem(listView, 0, 0));
		assertTrue(Host.idleUntil(() -> new PMContactsDao(RuntimeEnvironment.getApplication()).getAll().isEmpty() && !Host.texts(list).contains("小红")));
		List<Map<String, Object>> letters = Server.call("table", "letters");
		assertEquals("1", letters.get(0).get("recdel"));

		// the next refresh lists again: a new letter from that user stays
		Server.call("addLetter", other.get("uid"), me.get("uid"), "又来了");
		((PMContactsListActivity) list).onRefresh();
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("又来了")));
		assertEquals(1, Server.requests("letter/delcontact").size());
		assertEquals(null, letters.get(1).get("recdel"));
	}

	/**
	 * Opens the list and waits until it shows the contact as stored: the fetch and the reads of the
	 * table run on threads of their own, so the rows shown first may be the server's, without their ID.
	 */
	private static Activity openStored() {
		Activity list = Host.open(new Intent(RuntimeEnvironment.getApplication(), PMContactsListActivity.class));
		ListView listView = Host.list(list);
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("小红")
				&& new PMContactsDao(RuntimeEnvironment.getApplication()).getAll().contains(listView.getAdapter().getItem(0))));
		return list;
	}

	/** The context menu's item itemId for row position, as a long press gives it. */
	static RoboMenuItem contextItem(ListView listView, int itemId, int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(listView.getChildAt(position), position, 0);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> contactOf(List<Object> rows, String uid) {
		for (Object row : rows) {
			Map<String, Object> map = (Map<String, Object>) row;
			if (uid.equals(map.get("pubuid")) || uid.equals(map.get("recuid"))) {
				return map;
			}
		}
		throw new AssertionError("no contact " + uid + " in " + new ArrayList<Object>(rows));
	}
}
