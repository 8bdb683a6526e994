package com.letv.star.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small helpers shared by the tests of this package. */
final class Setting {

	private Setting() {
	}

	/** Resets the server, seeds a user from key/value pairs and saves its login the way BeginLoginActivity does. */
	static Map<String, String> signIn(String... keyValues) {
		Server.reset();
		return login(keyValues);
	}

	/** Seeds a user from key/value pairs and saves its login the way BeginLoginActivity does. */
	static Map<String, String> login(String... keyValues) {
		Map<String, String> user = Server.addUser(keyValues);
		Map<String, String> pair = Server.call("issueToken", user.get("uid"));
		HashMap<String, String> single = new HashMap<String, String>(user);
		single.put("token", pair.get("token"));
		single.put("refresh", pair.get("refresh"));
		single.put("login_type", "0");
		BeginLoginActivity.saveLoginInfo(RuntimeEnvironment.getApplication(), single, "me@example.com");
		while (Host.nextStarted() != null) {
			// forget screens earlier tests started
		}
		return user;
	}

	/** Clicks the menu item (NavigationLinearLayout) that opens the screen cls and opens it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromMenu(Class<T> cls) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationLinearLayout menu = new NavigationLinearLayout(host, null);
		find(menu, cls).performClick();
		return (T) Host.open(next());
	}

	private static View find(View view, Object tag) {
		if (tag.equals(view.getTag())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The next screen the app started (waiting for it), or null. */
	static Intent next() {
		final Intent[] next = new Intent[1];
		Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null, 5000);
		return next[0];
	}

	/** The requests of a route (r), oldest first. */
	static List<Map<String, Object>> requests(String r) {
		List<Map<String, Object>> all = Server.call("requests");
		synchronized (all) {
			return all.stream().filter(q -> r.equals(q.get("r"))).collect(Collectors.toList());
		}
	}
}
