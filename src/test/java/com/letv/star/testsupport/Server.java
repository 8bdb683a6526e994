package com.letv.star.testsupport;

import com.letv.star.activities.begin.BeginLoginActivity;
import com.letv.star.session.CurrentUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Test side of the replacement server (stubs/server). The server and its state live in the
 * system class loader's copy of stubs.server, one per JVM; Robolectric's sandbox has its own
 * copies of those classes, so state is reached by reflection on the system copy of
 * stubs.server.Store. Arguments and results are JDK types (Map, List, String, byte[]), e.g.
 * {@code List<List<String>> stats = Server.call("stats");}
 * {@code Map<String, String> pair = Server.call("issueToken", uid);}
 */
public final class Server {

	private Server() {
	}

	/** Starts the server if this JVM has none yet. */
	public static void ensureStarted() {
		StubServer.ensureStarted();
	}

	/** Forgets every user, token, record and file, and reloads the data files. */
	public static void reset() {
		call("reset");
	}

	/** Seeds a user from key/value pairs ("nick", "a", "email", ...); returns it with its "uid". */
	public static Map<String, String> addUser(String... keyValues) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			fields.put(keyValues[i], keyValues[i + 1]);
		}
		return call("addUser", fields);
	}

	/**
	 * Seeds a user from key/value pairs and saves its login the way BeginLoginActivity does once the
	 * server accepted it: the user's fields and a token pair (issueToken) go through
	 * BeginLoginActivity.saveLoginInfo, with the user's "email" (or nick) as the name typed. Forgets
	 * the screens started before. Returns the user with its "uid".
	 */
	public static Map<String, String> signIn(String... keyValues) {
		Map<String, String> user = addUser(keyValues);
		HashMap<String, String> single = new HashMap<String, String>(user);
		single.putAll(Server.<Map<String, String>>call("issueToken", user.get("uid")));
		String userName = user.containsKey("email") ? user.get("email") : user.get("nick");
		BeginLoginActivity.saveLoginInfo(RuntimeEnvironment.getApplication(), single, userName);
		while (Host.nextStarted() != null) {
			// forget screens started before
		}
		return user;
	}

	/**
	 * Resets the server, signs in a new user of this nick (signIn) as the app's current user and
	 * forgets the screens Host.openOnTop opened; returns the user.
	 */
	public static Map<String, String> signInAfresh(String nick) {
		reset();
		Map<String, String> user = signIn("nick", nick);
		CurrentUser.initUser(new HashMap<String, String>(user));
		Host.screens().clear();
		return user;
	}

	/** The requests the server has had for a route (r, e.g. "user/login") or a path ("/lletter.php"), oldest first. */
	public static List<Map<String, Object>> requests(String route) {
		List<Map<String, Object>> all = call("requests");
		synchronized (all) {
			return all.stream().filter(q -> route.equals(q.get("r")) || route.equals(q.get("path"))).collect(Collectors.toList());
		}
	}

	/** Calls the public static method of stubs.server.Store with this name and argument count. */
	@SuppressWarnings("unchecked")
	public static <T> T call(String method, Object... args) {
		ensureStarted();
		try {
			Class<?> store = Class.forName("stubs.server.Store", true, ClassLoader.getSystemClassLoader());
			for (Method m : store.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return (T) m.invoke(null, args);
				}
			}
			throw new IllegalArgumentException("no Store." + method + " with " + args.length + " arguments");
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Store." + method, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Store." + method, e);
		}
	}
}
