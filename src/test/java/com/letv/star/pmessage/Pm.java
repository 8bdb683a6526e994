package com.letv.star.pmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.letv.star.activities.privatemessage.PrivateMessageContentActivity;
import com.letv.star.activities.privatemessage.content.PMVideoManager;
import com.letv.star.activities.privatemessage.content.PMVideoUploadService;
import com.letv.star.db.PMContactsDao;
import com.letv.star.db.PMessageDao;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the private-message and chat tests: a fresh server and a signed-in user. */
final class Pm {

	private Pm() {
	}

	/** Resets the server, empties the letter tables, seeds users me and other and signs me in. */
	static Map<String, String>[] signIn() {
		// video letters earlier tests left uploading in the app's queue (one per JVM)
		PMVideoManager.getInstance().clear();
		Server.reset();
		Map<String, String> me = Server.signIn("nick", "小明", "email", "me@example.com");
		Map<String, String> other = Server.addUser("nick", "小红", "email", "other@example.com");
		CurrentUser.initUser(new HashMap<String, String>(me));
		new PMContactsDao(RuntimeEnvironment.getApplication()).clear();
		new PMessageDao(RuntimeEnvironment.getApplication()).clear();
		GlobalVariable.getInstance().pmUnreadCount = 0;
		@SuppressWarnings("unchecked")
		Map<String, String>[] users = new Map[] { me, other };
		return users;
	}

	static void followEachOther(String a, String b) {
		Server.call("follow", a, b);
		Server.call("follow", b, a);
	}

	/** The host's part: the upload service the conversation binds by its action com.letv.PMService. */
	static void bindUploadService() {
		PMVideoUploadService service = Robolectric.buildService(PMVideoUploadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PMVideoUploadService.class), service.onBind(null));
	}

	private static final List<ActivityController<PrivateMessageContentActivity>> open = new ArrayList<ActivityController<PrivateMessageContentActivity>>();

	/** The conversation with a user, as the contact list and a profile's 私信 button open it. */
	static Activity openConversation(Map<String, String> other) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateMessageContentActivity.class);
		intent.putExtra("ouid", other.get("uid"));
		intent.putExtra("pic", "");
		intent.putExtra("nick", other.get("nick"));
		ActivityController<PrivateMessageContentActivity> controller = Robolectric.buildActivity(PrivateMessageContentActivity.class, intent).setup();
		open.add(controller);
		return controller.get();
	}

	/** Leaves the conversations opened, so that their 3 s polls do not reach the next test's server. */
	static void closeConversations() {
		for (ActivityController<PrivateMessageContentActivity> controller : open) {
			controller.pause();
		}
		// a poll under way starts the next one when it returns
		Host.idleUntil(() -> false, 1000);
		for (ActivityController<PrivateMessageContentActivity> controller : open) {
			controller.stop().destroy();
		}
		open.clear();
	}
}
