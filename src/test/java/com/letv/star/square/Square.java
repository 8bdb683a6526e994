package com.letv.star.square;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Small helpers shared by the tests of this package. */
final class Square {

	private Square() {
	}

	/** Resets the server and signs in a new user the way the login screen saves it; returns the user. */
	static Map<String, String> signIn(String nick) {
		Server.reset();
		Map<String, String> user = Server.signIn("nick", nick);
		CurrentUser.initUser(new HashMap<String, String>(user));
		Host.screens().clear();
		return user;
	}

	/** The top screen has finished: it is destroyed, and the one under it gets result (when given) and comes back. */
	static Activity back(Intent request, int resultCode) {
		Host.screens().pop().pause().stop().destroy();
		ActivityController<? extends Activity> under = Host.screens().peek();
		if (request != null) {
			Shadows.shadowOf(under.get()).receiveResult(request, resultCode, null);
		}
		under.restart().resume();
		return under.get();
	}

	/** Clicks the menu item (NavigationLinearLayout) that opens the screen cls and opens it. */
	static Activity fromMenu(Class<?> cls) {
		return Host.openOnTop(Host.fromMenu(cls));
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
