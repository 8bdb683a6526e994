/*
 * Handles broadcasts and, only when the action string is exactly "connectivity", tells the shared
 * MonitorManager to notify registered monitors of a connection; it never calls the disconnection
 * path.
 */
package com.letv.star.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.letv.star.services.monitors.MonitorManager;

public class MonitorBroadcastReveiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if("connectivity".equals(intent.getAction())){
			MonitorManager.getSingleInstance().networkConnected();
		}
	}

}
