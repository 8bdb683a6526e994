/*
 * A bound Android service that exposes the shared PMVideoManager through UploadBinder. Each binder
 * method passes straight through to the manager, and new tasks get the service itself as their
 * Context. The manager is assigned in onCreate, so binder calls depend on it. On destroy, every
 * registered task is stopped, its info gets "state" set to "-1", and the registry is emptied.
 */
package com.letv.star.activities.privatemessage.content;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PMVideoUploadService extends Service {
	private UploadBinder mBinder = new UploadBinder();
	private PMVideoManager manager;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		manager = PMVideoManager.getInstance();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy, so every task is stopped while the service is still alive.
		upadateUploadList();
		super.onDestroy();
	}

	public void upadateUploadList() {
		Map<String, PMVideoUploadTask> map = manager.getUploadQuere();
		Iterator<Map.Entry<String, PMVideoUploadTask>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PMVideoUploadTask> entry = iter.next();
			PMVideoUploadTask task = entry.getValue();
			if (task != null) {
				task.stop();
				HashMap<String, Object> info = task.getPMUploadInfo();
				info.put("state", String.valueOf(-1));
			}
		}
		// Clearing the singleton's map means a later service instance starts with no registered
		// tasks, so a stopped upload cannot be resumed through the same object.
		map.clear();
	}

	public class UploadBinder extends Binder {
		/**
		 * Passes the service as the Context, and it is used only when the manager has no task yet
		 * for this map's "fname".
		 */
		public void startUploadTask(HashMap<String, Object> info) {
			manager.startUploadTask(info, PMVideoUploadService.this);
		}

		public void stopUploadTask(HashMap<String, Object> info) {
			manager.stopUploadTask(info);
		}

		public int getUploadSize(HashMap<String, Object> info) {
			return manager.getUploadSize(info);
		}

		public void setTaskUploadState(boolean back, HashMap<String, Object> info) {
			manager.setTaskUploadState(back, info);
		}

		public HashMap<String, Object> getUploadingInfo(HashMap<String, Object> info) {
			return manager.getUploadingInfo(info);
		}
	}
}
