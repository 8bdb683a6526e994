/*
 * Stand-in for the map SDK's MapActivity: the Activity that hosts a MapView.
 * Written for this project from its callers; not the vendor's code.
 */
package com.sydedex.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * 是否显示路线信息 (every caller answers false)
	 */
	protected abstract boolean isRouteDisplayed();
}
