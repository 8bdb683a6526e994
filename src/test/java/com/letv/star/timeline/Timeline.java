package com.letv.star.timeline;

import android.app.Activity;
import android.view.View;

import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the timeline tests: seed users and posts, sign in as the app saves a login, start. */
final class Timeline {

	private Timeline() {
	}

	/** Seeds a user and saves its login the way BeginLoginActivity does; returns the user (uid). */
	static Map<String, String> signIn(String nick) {
		return Server.signIn("nick", nick, "email", nick + "@example.com", "pwd", "123456", "sex", "1");
	}

	/** A fresh server with "me" signed in, following "friend"; returns { me, friend }. */
	static Map<String, String>[] signInFollowingFriend() {
		Server.reset();
		Map<String, String> me = signIn("me");
		Map<String, String> friend = Server.addUser("nick", "friend", "sex", "1");
		Server.call("follow", me.get("uid"), friend.get("uid"));
		@SuppressWarnings("unchecked")
		Map<String, String>[] users = new Map[] { me, friend };
		return users;
	}

	/** A post of uid: key/value pairs, e.g. "cat","3","desc","hello". */
	static Map<String, Object> post(String uid, Object... keyValues) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			fields.put((String) keyValues[i], keyValues[i + 1]);
		}
		fields.putIfAbsent("bimg", "");
		return Server.call("addPost", uid, fields);
	}

	static Map<String, String> map(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Starts the app from the launcher and waits for the timeline's first page. */
	static FeedsActivity start(int rows) {
		Activity screen = Host.launch();
		if (!(screen instanceof FeedsActivity)) {
			throw new AssertionError("reached " + screen.getClass().getName());
		}
		FeedsActivity feeds = (FeedsActivity) screen;
		Host.idleUntil(() -> Host.list(feeds).getAdapter() != null && Host.list(feeds).getAdapter().getCount() >= rows);
		return feeds;
	}

	/** Which content layout of a row shows: 0 text/check-in, 1..6 Feed1Layout..Feed6Layout, -1 none. */
	static int shownLayout(FeedItemHolder holder) {
		View[] layouts = { holder.feedlayout, holder.feedlayout1, holder.feedlayout2, holder.feedlayout3,
				holder.feedlayout4, holder.feedlayout5, holder.feedlayout6 };
		for (int i = 0; i < layouts.length; i++) {
			if (layouts[i].getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	/** The visible texts of a view tree, one per line. */
	static String textOf(View view) {
		return Host.texts(view).trim();
	}

	/** The feed map of the adapter's row. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> item(BaseListActivity screen, int position) {
		return (Map<String, Object>) screen.baseListAdapter.getItem(position);
	}

	/** The parameters of the newest request to route r. */
	static Object lastRequest(String r) {
		List<Map<String, Object>> requests = Server.requests(r);
		return requests.isEmpty() ? null : requests.get(requests.size() - 1).get("params");
	}

	static List<Map<String, Object>> table(String name) {
		return Server.call("table", name);
	}
}
