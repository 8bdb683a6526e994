package com.letv.star.square;

import android.app.Activity;
import android.content.Intent;

import com.letv.star.testsupport.Host;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Small helpers shared by the tests of this package. */
final class Square {

	private Square() {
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

	/** Waits until the text shows on the screen. */
	static boolean shows(Activity activity, String text) {
		return Host.idleUntil(() -> Host.texts(activity).contains(text));
	}
}
