package com.letv.star.square;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.letv.star.activities.views.NavigationLinearLayout;
import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Small helpers shared by the tests of this package. */
final class Square {

	private Square() {
	}

	/** Resets the server and signs in a new user the way the login screen saves it; returns the user. */
	static Map<String, String> signIn(String nick) {
		Server.reset();
		Map<String, String> user = Server.addUser("nick", nick);
		Map<String, String> pair = Server.call("issueToken", user.get("uid"));
		HashMap<String, String> login = new HashMap<String, String>(pair);
		login.put("nick", nick);
		PreferenceUtil.setLoginSucessLetvAuthorInfo(RuntimeEnvironment.getApplication(), login);
		CurrentUser.initUser(login);
		CurrentUser.initUserToken(login);
		screens.clear();
		while (Host.nextStarted() != null) {
			// forget screens earlier tests started
		}
		return user;
	}

	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	/** Opens the screen an Intent names on top of the current one, which is paused and stopped as Android does. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			screens.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return screens.peek().get();
	}

	/** The top screen has finished: it is destroyed, and the one under it gets result (when given) and comes back. */
	static Activity back(Intent request, int resultCode) {
		screens.pop().pause().stop().destroy();
		ActivityController<? extends Activity> under = screens.peek();
		if (request != null) {
			Shadows.shadowOf(under.get()).receiveResult(request, resultCode, null);
		}
		under.restart().resume();
		return under.get();
	}

	/** Clicks the menu item (NavigationLinearLayout) that opens the screen cls and opens it. */
	static Activity fromMenu(Class<?> cls) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationLinearLayout menu = new NavigationLinearLayout(host, null);
		View item = find(menu, cls);
		item.performClick();
		return open(next());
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

	/** The next screen the app started (waiting for it). */
	static Intent next() {
		final Intent[] next = new Intent[1];
		Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null);
		return next[0];
	}

	/** The activity's list (android.R.id.list or the first ListView). */
	static ListView list(Activity activity) {
		return first(activity.getWindow().getDecorView(), ListView.class);
	}

	static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the text shows on the screen. */
	static boolean shows(Activity activity, String text) {
		return Host.idleUntil(() -> Host.texts(activity).contains(text));
	}

	/** The requests of a route (r), oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> requests(String r) {
		List<Map<String, Object>> all = Server.call("requests");
		synchronized (all) {
			return all.stream().filter(q -> r.equals(q.get("r"))).collect(java.util.stream.Collectors.toList());
		}
	}
}
