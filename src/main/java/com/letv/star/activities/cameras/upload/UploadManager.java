/*
 * Keeps one process-wide registry of upload tasks, keyed by the "fname" entry of each task's info
 * map. It routes start, pause, state and lookup requests to the matching UploadTask.
 * startUploadTask reuses a registered task or creates, starts and registers a new one. Pause and
 * state calls for an unknown name do nothing. A second task added under the same name replaces the
 * first in the map without the first being stopped.
 */
package com.letv.star.activities.cameras.upload;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadManager {

	/**
	 * Created lazily on the first getInstance call; the synchronized accessor keeps two threads
	 * from each creating an instance.
	 */
	private static UploadManager INSTANCE;
	
	private Map<String, UploadTask> taskQuere = new HashMap<String, UploadTask>();
	
	private UploadManager(){
		
	}
	public synchronized static UploadManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UploadManager();
		}
		return INSTANCE;
	}
	public void addTask(String name,UploadTask task){
		taskQuere.put(name, task);
	}
	/**
	 * 获取正在排队中的上传任务
	 * @param key
	 * @return
	 */
	public UploadTask getTask(String key){
		return taskQuere.get(key);
	}
	
	/**
	 * 终止一个上传任务 任务列表中减除
	 * @param info
	 */
	public void deleteTask(HashMap<String,Object> info){
		UploadTask task = getUploadTask(info);
		// Removal and stopping both key on "fname"; a name with no entry removes nothing and stops
		// nothing.
		taskQuere.remove((String)info.get("fname"));
		if(task!=null){
			task.stopUploadTask();
		}
	}
	
	/**
	 * 停止并清空所有排队中的上传任务
	 */
	public void clear(){
		Iterator<Map.Entry<String, UploadTask>> iter = taskQuere.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, UploadTask> entry = iter.next();
			UploadTask task = entry.getValue();
			if(task!=null){
				task.stopUploadTask();
			}
		}
		taskQuere.clear();
	}
	/**
	 * 获取正在排队的任务列表
	 * @return
	 */
	public Map<String,UploadTask> getUploadQuere(){
		// Returns the field itself rather than a copy, so callers such as UploadService can
		// iterate and clear the registry directly.
		return taskQuere;
	}
	
	/**
	 * 获取正在排队的任务
	 * @param info
	 * @return
	 */
	public UploadTask getUploadTask(HashMap<String,Object> info){
		return getTask((String)info.get("fname"));
	}
	
	/**
	 * 开始一个上传任务
	 * @param info
	 */
	public void startUploadTask(HashMap<String,Object> info,Context context,boolean isInit){
		UploadTask task = getUploadTask(info);
		if(task!=null){
		task.startUploadTask(isInit);
		}else {
			UploadTask task2 = new UploadTask(context,info);
			task2.startUploadTask(isInit);
			addTask((String) info.get("fname"), task2);
		}
	}
	
	/**
	 * 暂停一个上传任务
	 * @param info
	 */
	public void stopUploadTask(HashMap<String,Object> info){
		UploadTask task = getUploadTask(info);
		if(task!=null){
			task.stopUploadTask();
		}
	}
	

	/**
	 * 设置是否在处理完之后回调UploadService进行提交
	 * @param back
	 * @param info
	 */
	public void setTaskUploadState(boolean back,HashMap<String,Object> info){
		UploadTask task = getUploadTask(info);
		if(task!=null){
			task.setUploadState(back);
		}
	}
	
	/**
	 * 获取当前正在处理的HashMap<String, Object> 上传列表
	 * @param info
	 * @return
	 */
	public HashMap<String, Object> getUploadingInfo(HashMap<String,Object> info){
		UploadTask task = getUploadTask(info);
		if(task!=null){
			return task.getUploadContent();
		}else {
			// With no registered task, the caller's own map is returned unchanged.
			return info;
		}
	}
}
