/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent: session start/end calls.
 * Written for this project from its callers; not the vendor's code.
 * No analytics here: the calls do nothing and nothing is recorded or sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
