/*
 * Keeps a process-wide singleton registry of video upload tasks, keyed by each info map's "fname".
 * startUploadTask resumes the registered task for that name, or creates, starts and registers a
 * new one. stopUploadTask only stops a task and leaves it registered, so a later start reuses the
 * same object, while deleteTask and clear both stop and unregister. Size and info queries fall
 * back to the info map's own values when no task is registered.
 */
package com.letv.star.activities.privatemessage.content;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PMVideoManager {
	/**
	 * Created lazily by getInstance; only getInstance is synchronized, and the HashMap itself is
	 * not.
	 */
	private static PMVideoManager INSTANCE;
	private Map<String, PMVideoUploadTask> taskQuere;

	private PMVideoManager() {
		taskQuere = new HashMap<String, PMVideoUploadTask>();
	}

	public static synchronized PMVideoManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PMVideoManager();
		}
		return INSTANCE;
	}

	public void addTask(String name, PMVideoUploadTask task) {
		taskQuere.put(name, task);
	}

	public PMVideoUploadTask getTask(String key) {
		return taskQuere.get(key);
	}

	public void deleteTask(HashMap<String, Object> info) {
		PMVideoUploadTask task = getUploadTask(info);
		taskQuere.remove(info.get("fname"));
		if (task != null) {
			task.stop();
		}

	}

	public void clear() {
		Iterator<Map.Entry<String, PMVideoUploadTask>> iter = taskQuere.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PMVideoUploadTask> entry = iter.next();
			PMVideoUploadTask task = entry.getValue();
			if (task != null) {
				task.stop();
			}
		}
		taskQuere.clear();
	}

	/**
	 * Returns the live map rather than a copy, so callers that clear or modify it change the
	 * registry itself.
	 */
	public Map<String, PMVideoUploadTask> getUploadQuere() {
		return taskQuere;
	}

	public PMVideoUploadTask getUploadTask(HashMap<String, Object> info) {
		return getTask((String) info.get("fname"));
	}

	public void startUploadTask(HashMap<String, Object> info, Context context) {
		PMVideoUploadTask task = getUploadTask(info);
		if (task != null) {
			task.start();
		}
		else {
			task = new PMVideoUploadTask(context, info);
			task.start();
			addTask((String) info.get("fname"), task);
		}
	}

	public void stopUploadTask(HashMap<String, Object> info) {
		PMVideoUploadTask task = getUploadTask(info);
		if (task != null) {
			task.stop();
		}
	}

	/**
	 * With no registered task, the value comes from "uploadlength". For example, "1024" gives 1024
	 * and a missing key gives 0, while a non-numeric string throws NumberFormatException.
	 */
	public int getUploadSize(HashMap<String, Object> info) {
		int uploadsize = 0;
		PMVideoUploadTask task = getUploadTask(info);
		if (task != null) {
			uploadsize = task.getSMUploadSize();
		}
		else {
			String num = (String) info.get("uploadlength");
			uploadsize = num == null ? 0 : Integer.parseInt(num);
		}
		return uploadsize;
	}

	public void setTaskUploadState(boolean back, HashMap<String, Object> info) {
		PMVideoUploadTask task = getUploadTask(info);
		if (task != null) {
			task.setUploadState(back);
		}
	}

	/**
	 * Returns the task's own info map when a task is registered under this "fname", and otherwise
	 * returns the argument unchanged.
	 */
	public HashMap<String, Object> getUploadingInfo(HashMap<String, Object> info) {
		HashMap<String, Object> curinfo = info;
		PMVideoUploadTask task = getUploadTask(info);
		if (task != null) {
			curinfo = task.getPMUploadInfo();
		}
		return curinfo;
	}
}
