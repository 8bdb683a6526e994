/*
 * Checks that the timeline's side panel shows the signed-in user's nick, avatar address and follow
 * counts. The follow graph is built directly on the server before FeedsActivity opens, and the
 * test waits on the fans count because the counts load asynchronously.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side panel of the timeline shows the user and the counts of friends/count. */
@RunWith(RobolectricTestRunner.class)
public class SidePanelTest {

	@Test
	public void panelShowsNickAvatarAndCounts() {
		// The extra "pic" field is stored with the user, and the last assertion compares it with
		// the tag on the icon view.
		Map<String, String> me = Social.signIn("nick", "小明", "pwd", "secret", "pic", "http://upload.videoapp.example/files/me.png");
		Map<String, String> a = Social.user("阿花");
		Map<String, String> b = Social.user("阿草");
		// The signed-in user follows one user, so the following count is 1, and two users follow
		// the signed-in user, so the fans count is 2.
		Server.call("follow", me.get("uid"), a.get("uid"));
		Server.call("follow", a.get("uid"), me.get("uid"));
		Server.call("follow", b.get("uid"), me.get("uid"));

		FeedsActivity feeds = Social.open(FeedsActivity.class);
		TextView following = feeds.findViewById(R.id.attents_count_textview);
		TextView fans = feeds.findViewById(R.id.fans_count_textview);
		assertTrue(Host.idleUntil(() -> "2".equals(fans.getText().toString())));
		// The following count is read without waiting, so the test expects it to be set by the
		// time the fans count has arrived.
		assertEquals("1", following.getText().toString());
		assertEquals("小明", ((TextView) feeds.findViewById(R.id.nickname_textview)).getText().toString());
		assertEquals(me.get("pic"), feeds.findViewById(R.id.icon_imageview).getTag());
	}
}
