/*
 * Singleton bitmap cache built on Cache, created lazily through a holder class. Keys are taken
 * from the last path segment of the URL. Its get adds one rule to the base lookup: a recycled
 * bitmap counts as a miss, so it is reloaded and the new entry replaces the old one.
 * getCacheBitmap only looks up and never loads. clearCache drains collected soft references before
 * the base clear empties both maps.
 */
package com.letv.star.cache.impl;

import android.graphics.Bitmap;

import com.letv.star.cache.abstracts.Cache;
import com.letv.star.cache.bean.BmpCacheBean;
import com.letv.star.cache.bean.abstracts.CacheBean;
import com.letv.star.cache.interfaces.LocalCache;

import java.util.Iterator;
import java.util.Map.Entry;

public class BmpCache extends Cache {
	/**
	 * 静态内部类实现单例。
	 */
	private static class SingleHolder {
		static BmpCache instance = new BmpCache();
	}

	/**
	 * init must run here, before any get, because it creates the maps that every lookup uses.
	 */
	private BmpCache() {
		init();
	}

	public static BmpCache getInstance() {
		return SingleHolder.instance;
	}

	protected CacheBean getCacheBean(String key_external, String key) {
		return new BmpCacheBean(key_external, key);
	}

	@Override
	public String initKey(String key_external) {
		// For ".../pics/a.png" the key is "a.png". If the last segment has no dot, the key becomes
		// everything after the last dot of the whole string, with slashes turned into underscores:
		// "x.y/p/q" gives "y_p_q". With no dot at all, the whole string is used.
		String key = key_external.substring(key_external.lastIndexOf("/") + 1, key_external.length());//去掉http://
		if(key.indexOf(".") == -1){
			key = key_external.substring(key_external.lastIndexOf(".")+1, key_external.length()).replace("/", "_");
		}
		return key;
	}
	
	@Override
	protected LocalCache getLocalCache() {
		return new BmpLocalCache();
	}

	@Override
	public void clearCache() {
		// 首先清除弱引用的缓存
		clearSoftCache();

		Iterator<Entry<String, CacheBean>> it = mStrongCache.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, CacheBean> item = it.next();
			if (item == null) {
				continue;
			}
			CacheBean bean = item.getValue();
			if (bean == null) {
				continue;
			}
			if (bean.getValue() == null) {
				continue;
			}
			Bitmap bitmap = (Bitmap) bean.getValue();
			if ((bitmap != null) && (!bitmap.isRecycled())) {
			}
		}
		
		Iterator<Entry<String, CacheRef>> itt = mWeakCache.entrySet()
				.iterator();
		while (itt.hasNext()) {

			Entry<String, CacheRef> item = itt.next();
			if (item == null) {
				continue;
			}
			CacheRef ref = item.getValue();
			if (ref == null) {
				continue;
			}
			if (ref.get() == null) {
				continue;
			}
			if (ref.get().getValue() == null) {
				continue;
			}

			CacheBean bean = ref.get();

			Bitmap bitmap = (Bitmap) bean.getValue();
			if ((bitmap != null) && (!bitmap.isRecycled())) {
			}
		}

		// The base clear then empties both maps and requests a garbage collection.
		super.clearCache();
	}

	public Object get(String key_external) {
		Object value = null;
		String key = initKey(key_external);
		if (mStrongCache.get(key) != null) {
			value = ((CacheBean) mStrongCache.get(key)).getValue();
		}

		if (value == null) {
			if (mWeakCache.containsKey(key)) {
				CacheRef mChacheRef = mWeakCache.get(key);
				if (mChacheRef.get() != null) {
					CacheBean cbean = mChacheRef.get();
					value = cbean.getValue();
				}
			}
		}

		Bitmap bitmap = (Bitmap) value;
		// Checked after both levels, so a recycled bitmap from either map falls through to a fresh
		// load.
		if ((bitmap != null) && (bitmap.isRecycled())) {
			bitmap = null;
			value = bitmap;
		}

		if (value == null) {
			CacheBean cbean = getCacheBean(key_external, key);
			mStrongCache.put(cbean.getKey(), cbean);
			value = cbean.getValue();
		}
		return value;
	}
	
	public Bitmap getCacheBitmap(String url){
		Bitmap bp = null;
		String key = url;  //getCache接口支持传文件名和整个url两种方式
		// Any string not starting with "http" is used as the key unchanged.
		if(url.startsWith("http")){
			key = initKey(url);
		}
		if (mStrongCache.get(key) != null) {
			// A recycled bitmap from the strong map counts as a miss, as it does at the soft level.
			bp = (Bitmap) ((CacheBean) mStrongCache.get(key)).getValue();
			if(bp != null && bp.isRecycled()){
				bp = null;
			}
		}
		if (bp == null) {
			if (mWeakCache.containsKey(key)) {
				CacheRef mChacheRef = mWeakCache.get(key);
				if (mChacheRef.get() != null) {
					CacheBean cbean = mChacheRef.get();
					bp = (Bitmap) cbean.getValue();
				}
			}
			if(bp != null && bp.isRecycled()){
				bp = null;
			}
		}
		// Returns null on any miss; unlike get, nothing is loaded or stored.
		return bp;
	}
	
}
