package com.letv.star.setting;

import android.app.Activity;

import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.util.Map;

/** Small helpers shared by the tests of this package. */
final class Setting {

	private Setting() {
	}

	/** Resets the server, seeds a user from key/value pairs and saves its login the way BeginLoginActivity does. */
	static Map<String, String> signIn(String... keyValues) {
		Server.reset();
		return Server.signIn(keyValues);
	}

	/** Clicks the menu item (NavigationLinearLayout) that opens the screen cls and opens it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromMenu(Class<T> cls) {
		return (T) Host.open(Host.fromMenu(cls));
	}
}
