/*
 * Checks the address-book friend finder. setUp signs in with tstate 1, adds one server user whose
 * phone matches a contact, and registers a stub contacts provider serving four fixed rows. Each
 * test opens the list through the feeds side panel. The first checks the row order: the matched
 * user with a follow button first, then the rest under letter headers. It also checks following
 * once, and an SMS invite from an unregistered row. The second touches the letter index and checks
 * where the list lands.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.letv.star.R;
import com.letv.star.activities.socialcircle.findfriends.ContactListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Friends from the address book, after the phone is bound. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	private Map<String, String> me;
	private Map<String, String> a;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret", "tstate", "1");
		// This tel matches the first contact only once its dashes are dropped; the search/teluser
		// request checked below must still contain 13900000002.
		a = Server.addUser("nick", "阿花", "pwd", "x", "tel", "13900000002");
		MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME });
		contacts.addRow(new Object[] { "139-0000-0002", "花花" });
		contacts.addRow(new Object[] { "13900000003", "张三" });
		contacts.addRow(new Object[] { "13900000004", "赵四" });
		contacts.addRow(new Object[] { "13900000005", "李雷" });
		// Set on every setUp before the provider is built; query reads the static field at call
		// time, so each test gets the cursor made just above.
		Contacts.rows = contacts;
		// Registered under the contacts authority, so the app's queries to that authority reach
		// this stub.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	/** The phone's contacts provider: answers every query with the rows set. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric builds sees the cursor setUp assigned.
		 */
		static MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are ignored: any query gets the same
			// cursor, with all four rows in insertion order and columns NUMBER then DISPLAY_NAME.
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * clearStarted runs before the click, so Social.next yields the intent this click started. The
	 * class assert shows that a bound phone (tstate 1) routes to ContactListActivity.
	 * PhoneConfirmationTest shows the same click leading to phone confirmation when no tstate is
	 * given.
	 */
	private ContactListActivity open() {
		FeedsActivity feeds = Social.open(FeedsActivity.class);
		Social.clearStarted();
		feeds.findViewById(R.id.contact_find_friend_layout).performClick();
		Intent intent = Social.next();
		assertEquals(ContactListActivity.class.getName(), intent.getComponent().getClassName());
		return (ContactListActivity) Host.open(intent);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registeredFirstThenInvitesUnderLetters() {
		ContactListActivity list = open();
		ListView listView = list.getMyListView();
		assertTrue(Social.lists(listView, "阿花"));
		String shown = Social.listed(listView);
		// Row text must start with the follow label, the server nickname, then the contact's own
		// name in brackets.
		assertTrue(shown, shown.startsWith(list.getString(R.string.item_add_attent) + "\n阿花\n(花花)\n"));
		assertTrue(shown, shown.contains("L\n李雷\n") && shown.contains("Z\n张三\n"));
		// 赵四 shares 张三's letter: no second header
		assertTrue(shown, shown.contains("赵四\n") && !shown.contains("Z\n赵四"));
		assertTrue(((String) ((Map<?, ?>) Server.requests("search/teluser").get(0).get("params")).get("tel")).contains("13900000002"));

		Button follow = Social.row(listView, 0).findViewById(R.id.operate_button);
		assertTrue(Social.fitsItsWord(follow));
		follow.performClick();
		assertEquals(list.getString(R.string.attented), follow.getText().toString());
		// The label flips at once on click; idleUntil then waits for the follow to reach the
		// server.
		assertTrue(Host.idleUntil(() -> (Boolean) Server.call("isFollowing", me.get("uid"), a.get("uid"))));
		// a second tap on the followed row asks nothing more
		follow.performClick();
		// A never-true condition turns this into a fixed 300 ms idle, long enough for a second
		// request to arrive if one were sent.
		Host.idleUntil(() -> false, 300);
		assertEquals(1, Server.requests("friends/create").size());

		Social.clearStarted();
		listView.performItemClick(Social.row(listView, 1), 1, 0);
		Intent sms = Social.next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// 1390000000 is a prefix of all three unregistered numbers, so this holds whichever of
		// them row 1 is.
		assertTrue(sms.getData().toString().startsWith("smsto:1390000000"));
	}

	@Test
	public void letterIndexJumps() {
		ContactListActivity list = open();
		ListView listView = list.getMyListView();
		assertTrue(Social.lists(listView, "赵四"));
		View letters = list.findViewById(R.id.MyLetterListView01);
		// Fixing the index at 30 by 540 pixels makes each touch's y map to a known letter.
		letters.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
		letters.layout(0, 0, 30, 540);
		// "#", A..Z in 540 pixels: Z is the last 20
		long now = SystemClock.uptimeMillis();
		// y 530 divided by 20 pixels per entry gives 26.5, so index 26, the entry after "#" and A
		// through Y.
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 530, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 530, 0));
		// 阿花, then 李雷 under L, then 张三 and 赵四 under Z
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 60);
		// Position 2 is the first row under Z, after the matched user at 0 and the L row at 1.
		assertEquals(2, listView.getFirstVisiblePosition());
	}
}
