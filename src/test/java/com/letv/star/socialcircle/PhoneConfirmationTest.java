/*
 * Checks binding a phone by SMS code. setUp signs in without the tstate arguments ContactListTest
 * passes, so the side panel's address book entry starts PhoneConfirmationActivity, which it opens.
 * requestCode types a number and taps send; verify types a code and taps the top right button. One
 * test checks that the right code binds the number, saves LOGIN_TSTATE as 1, and moves on to the
 * contact list, which the same entry then opens directly. The others check that a wrong code
 * leaves the user unbound, and that an empty or over-long number sends no request.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.letv.star.R;
import com.letv.star.activities.socialcircle.PhoneConfirmationActivity;
import com.letv.star.activities.socialcircle.findfriends.ContactListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.files.PreferenceUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding a phone by SMS code, reached from the side panel's address book entry. */
@RunWith(RobolectricTestRunner.class)
public class PhoneConfirmationTest {

	private Map<String, String> me;
	private FeedsActivity feeds;
	private PhoneConfirmationActivity screen;

	@Before
	public void setUp() {
		me = Social.signIn("nick", "小明", "pwd", "secret");
		feeds = Social.open(FeedsActivity.class);
		Social.clearStarted();
		feeds.findViewById(R.id.contact_find_friend_layout).performClick();
		Intent intent = Social.next();
		assertEquals(PhoneConfirmationActivity.class.getName(), intent.getComponent().getClassName());
		screen = (PhoneConfirmationActivity) Host.open(intent);
	}

	private void requestCode(String tel) {
		((EditText) screen.findViewById(R.id.phone_edittext)).setText(tel);
		screen.findViewById(R.id.confirm_button).performClick();
	}

	private void verify(String code) {
		((EditText) screen.findViewById(R.id.confirm_code_edittext)).setText(code);
		screen.findViewById(R.id.ttvl_rightTabButton).performClick();
	}

	@Test
	public void bindByCodeThenAddressBookOpens() {
		requestCode("13800000001");
		assertTrue(Social.toasted(screen.getString(R.string.input_yz)));
		// The send button is disabled after a request, so it cannot send again at once.
		assertFalse(screen.findViewById(R.id.confirm_button).isEnabled());
		// The code is read from the server, where the SMS would bring it from.
		String code = Server.call("smsCode", "13800000001");
		Social.clearStarted();
		verify(code);
		assertTrue(Social.toasted(screen.getString(R.string.input_cg)));
		// both carry the user's token and phone, so they go over https
		assertEquals(true, Server.requests("sms/code").get(0).get("https"));
		assertEquals(true, Server.requests("sms/verify").get(0).get("https"));
		assertEquals("13800000001", ((Map<?, ?>) Server.call("user", me.get("uid"))).get("tel"));
		assertEquals("1", PreferenceUtil.getLoginInputInfo(RuntimeEnvironment.getApplication()).get("LOGIN_TSTATE"));
		assertEquals(ContactListActivity.class.getName(), Social.next().getComponent().getClassName());
		// Binding finishes the confirmation screen after starting the contact list.
		assertTrue(screen.isFinishing());
		// With the phone now bound, the same panel entry goes straight to the contact list.
		feeds.findViewById(R.id.contact_find_friend_layout).performClick();
		assertEquals(ContactListActivity.class.getName(), Social.next().getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefused() {
		requestCode("13800000001");
		assertTrue(Social.toasted(screen.getString(R.string.input_yz)));
		String code = Server.call("smsCode", "13800000001");
		// Picks a code sure to differ from the real one: 111111 if the real one is 000000,
		// otherwise 000000.
		verify(code.equals("000000") ? "111111" : "000000");
		assertTrue(Social.requested("sms/verify", 1));
		// Idles after the verify request is sent, so its reply is handled before checking that tel
		// stays unset.
		Host.idleUntil(() -> false, 500);
		assertNull(((Map<?, ?>) Server.call("user", me.get("uid"))).get("tel"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void emptyOrLongNumberSendsNothing() {
		requestCode("");
		assertTrue(Social.toasted(screen.getString(R.string.input_phonecode_empty)));
		// 12 digits, one more than the 11-digit number used above, refused for its length.
		requestCode("138000000012");
		assertTrue(Social.toasted(screen.getString(R.string.input_phonecode_length)));
		Host.idleUntil(() -> false, 300);
		// Neither bad number reached the server.
		assertTrue(Server.requests("sms/code").isEmpty());
	}
}
