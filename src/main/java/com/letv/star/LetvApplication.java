/*
 * Application subclass that starts an upload service by intent action and the heartbeat service on
 * creation, and publishes itself through a static accessor. It holds app-wide state: a list of
 * video feed maps kept unique by their "pkid" entry, a lazily cached display density, and an
 * ActivityFinishManager through which activities register and are finished. exit() tears all of
 * this down and wipes local data. The activity helpers rely on onCreate having run first, because
 * that is where the manager is created.
 */
package com.letv.star;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.letv.star.activities.cameras.upload.UploadService;
import com.letv.star.activities.users.messages.services.HeartbeatServices;
import com.letv.star.containers.ActivityFinishManager;
import com.letv.star.db.PMContactsDao;
import com.letv.star.db.PMessageDao;
import com.letv.star.util.FileUtil;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class LetvApplication extends Application {
	UploadService service = null;
	HeartbeatServices heartbeatServices = null;
	private static LetvApplication letvApplication;
	private HashMap<String,Object> curMap;//当前的播放对象，暂时没有使用
	
	
	private Vector<HashMap<String, Object>> datas = new Vector<HashMap<String, Object>>();//vector保证子线程安全
	public void setCurFeed(HashMap<String,Object> map){
		curMap = map;
	}
	
	public HashMap<String,Object> getCurFeed(){
		return curMap;
	}
	
	/**
	 * 向全局注册对象
	 * @param map
	 */
	public synchronized void addVideofeed(HashMap<String, Object> map) {
		// Matches on the string form of "pkid", so a map holding Integer 42 and one holding "42"
		// count as the same feed and the second is not added; a map without "pkid" throws
		// NullPointerException at toString.
		boolean has = false;
		String tpkid = map.get("pkid").toString();
		LogUtil.log(tpkid);

		for (int i = 0; i < datas.size(); i++) {

			String pkid = datas.get(i).get("pkid").toString();

			LogUtil.log(pkid);

			if (tpkid.equals(pkid)) {
				has = true;// 包含该对象
				break;
			}

		}
		if (!has) {
			datas.add(map);
		}
	}
	public synchronized void removeVideofeed(HashMap<String, Object> map){
		int len = datas.size();		
		String tpkid = map.get("pkid").toString();
		LogUtil.log(tpkid);
		for(int i=0;i<len;i++){
			HashMap<String,Object> hm = datas.get(i);
			String pkid = hm.get("pkid").toString();
			LogUtil.log(pkid);
			if(tpkid.equals(pkid)){
				// The break is needed: len was read before the loop, so going on after a removal
				// would index past the shrunk list.
				datas.remove(hm);
				break;
			}
			
		}
	}
	public synchronized List<HashMap<String, Object>> getVideoFeeds() {
		// Hands out the shared Vector itself, so callers see later adds and removes, and any
		// change they make lands in the global list.
		return datas;
	}

	public void removeAllVideofeed() {
		datas.clear();
	}
	
	/**
	 * Null until onCreate has finished, since the static is assigned there last.
	 */
	public static LetvApplication getContext(){
		return letvApplication;
	}

	
	float desity = 0;
	public float getDisplayDensity(){
		// 0 means not computed yet. The density keeps its fraction, e.g. 1.5 or 0.75.
		if(desity==0){
			desity = getContext().getResources()
					.getDisplayMetrics().density;
		}
		return desity;
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate() {
		// 需要一个服务守护本地上传视频和图片到服务器
		Intent intent = new Intent("com.letv.uplaod.UploadService");
		startService(intent);
		
		// Created before anything else can call registActivity, finish or exit, all of which use
		// this manager.
		activityFinishManager = new ActivityFinishManager();
		Intent heartbeatServicesIntent = new Intent(this,HeartbeatServices.class);
		startService(heartbeatServicesIntent);
		super.onCreate();
		LetvApplication.letvApplication = this;
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@Override
	public void onTerminate() {

		super.onTerminate();

	}

	ActivityFinishManager activityFinishManager;
	/**
	 * 关闭页面
	 */
	public void finish() {
		activityFinishManager.finish();
	}
	/**
	 * 所有数据清空掉
	 */
	public void exit() {
		removeAllVideofeed();
		GlobalVariable.getInstance().dyUnreadCount = 0;
		GlobalVariable.getInstance().pmUnreadCount = 0;
		GlobalVariable.getInstance().newFansCount = 0;
		GlobalVariable.getInstance().newWeiboFansCount = 0;
		if (service != null) {
			service.stopSelf();
		}
		activityFinishManager.finish();
		Intent heartbeatServicesIntent = new Intent(this,HeartbeatServices.class);
		stopService(heartbeatServicesIntent);
		String deleteDir = FileUtil.getSdkFolder("/letvstart/");
		// A failed folder delete is only logged, so the two DAO clears below still run.
		try {
			FileUtil.delDirectory(deleteDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		PMContactsDao pmContactsDao = new PMContactsDao(getApplicationContext());
		pmContactsDao.clear();
		PMessageDao pmMessageDao = new PMessageDao(getApplicationContext());
		pmMessageDao.clear();
	}
	/**
	 * 加入一个页面的时候 进行标记
	 * @param key
	 * @param object
	 * @param isSingleton
	 */
	public void registActivity(String key, Object object, boolean isSingleton) {
		activityFinishManager.addEntity(key,  object, isSingleton);
	}
	/**
	 * 默认不是单例模式
	 * @param key
	 * @param object
	 */
	public void registActivity(String key, Object object) {
		this.registActivity(key, object, false);
	}
	
	/**
	 * 只保存单例的页面，其他关闭
	 */
	public void clearStanderMemory(){
		LogUtil.log("love", "+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		activityFinishManager.clearStanderContainer();
	}
	/**
	 * The key is cut from its first "com.letv", so "class com.letv.star.X" becomes
	 * "com.letv.star.X"; a key without "com.letv" makes indexOf return -1 and substring throw.
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one, and an
	 * unknown class is only logged, so nothing starts.
	 */
	public void startSingleActivity(Context context,String key) {
		int postion = key.indexOf("com.letv");
		String szClass = key.substring(postion);
		Intent intent = null;
		try {
			Class<?> c = Class.forName(szClass);
			intent = new Intent(context, c);
			intent.putExtra("IsCahedDataInfo", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();		
		}
	}
	

		
}
