package com.letv.star.testsupport;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android before 5.0, which the app targets, starts and binds a service by its
 * action alone (the app's upload and private-message services); Robolectric refuses such an
 * Intent whatever the target, so this lets it through as those Android versions did.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OldServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
