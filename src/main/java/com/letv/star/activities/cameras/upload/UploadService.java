/*
 * Bound Android service that gives clients a binder whose methods forward to the shared
 * UploadManager. It passes the service itself as the Context for any new UploadTask. When the
 * service is destroyed, upadateUploadList stops every queued task, records each one as failed in
 * the content database and empties the manager's queue.
 */
package com.letv.star.activities.cameras.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.letv.star.db.ContentDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadService extends Service {
	
	private UploadManager manager;

	private UploadBinder mBinder = new UploadBinder();
	private ContentDAO infodao;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		infodao = new ContentDAO(UploadService.this);
		manager = UploadManager.getInstance();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		upadateUploadList();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public class UploadBinder extends Binder {
		
		/**
		 * 开始上传
		 * @param info
		 */
		public void startUploadTask(HashMap<String,Object> info,boolean isInit){
			manager.startUploadTask(info,UploadService.this,isInit);
		}
		
		/**
		 * 暂停上传
		 * @param info
		 */
		public void stopUploadTask(HashMap<String,Object> info){
			manager.stopUploadTask(info);
		}
		
		/**
		 * 设置是否在处理完之后回调UploadService进行提交
		 * @param back
		 * @param info
		 */
		public void setTaskUploadState(boolean back,HashMap<String,Object> info){
			manager.setTaskUploadState(back,info);
		}
		
		/**
		 * 获取当前正在处理的HashMap<String, Object> 上传列表
		 * @param info
		 * @return
		 */
		public HashMap<String, Object> getUploadingInfo(HashMap<String,Object> info){
			return manager.getUploadingInfo(info);
		}
	}
	
	/**
	 * 更新上传列表
	 */
	public void upadateUploadList() {
		Map<String, UploadTask> map = manager.getUploadQuere();
		Iterator<Map.Entry<String, UploadTask>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, UploadTask> entry = iter.next();
			UploadTask task = entry.getValue();
			if(task!=null){
				task.stopUploadTask();
				HashMap<String, Object> info = task.getUploadContent();
				// stopUploadTask has already written state -1 through UploadTask.stop; here the
				// same value is set and the record is written again.
				info.put("state", String.valueOf(-1));   //未提交界面来更新数据库  先设置为失败
				infodao.update(info);
			}
		}
		// The manager is a singleton and this is its live map, so clearing it also empties the
		// registry for any later getInstance caller.
		map.clear();
	}
	
	
}
