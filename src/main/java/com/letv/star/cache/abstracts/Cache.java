/*
 * Two-level in-memory cache keyed by a key that the subclass derives from the external one. get
 * looks in the strong map, then in the soft map. On a miss it asks the subclass for a new
 * CacheBean, whose construction loads the value, and stores that bean in the strong map. When the
 * strong map grows past 50 entries, its eldest entry is demoted into the soft map as a
 * SoftReference tied to mReferenceQueue. clearSoftCache drains that queue to drop soft entries
 * whose beans were collected. Subclasses must call init() before the first get.
 */
package com.letv.star.cache.abstracts;

import com.letv.star.cache.bean.abstracts.CacheBean;
import com.letv.star.cache.collections.ConcurrentLinkedHashmap;
import com.letv.star.cache.interfaces.LocalCache;
import com.letv.star.util.LogUtil;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Cache {
	private static final String TAG = "cache";
	private static final int STRONG_CACHE_CAPACITY = 50;
	private static final int WEAK_CHACHE_CAPACITY = 50;

	protected Map mStrongCache = null;
	protected ConcurrentHashMap<String, CacheRef> mWeakCache = null;
	protected ReferenceQueue<CacheBean> mReferenceQueue;

	/*
	 * @param key_external 外部请求的网址
	 */
	public Object get(String key_external) {
		Object value = null;

		LogUtil.log("key_external:" + key_external);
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
		// A null result is still stored. The next get then finds the bean, sees a null value, and
		// loads again, replacing the entry.
		if (value == null) {
			CacheBean cbean = getCacheBean(key_external, key);
			cacheDataInfo(cbean);
			value = cbean.getValue();
		}
		return value;
	}

	private void cacheDataInfo(CacheBean mCacheBean) {
		mStrongCache.put(mCacheBean.getKey(), mCacheBean);
	}

	// 子类只实现
	protected abstract CacheBean getCacheBean(String key_external, String key);

	public abstract String initKey(String key_external);

	// 具体的本地存储的实体
	protected abstract LocalCache getLocalCache();

	protected void init() {
		initData();
	}

	private void initData() {
		mReferenceQueue = new ReferenceQueue();
		mWeakCache = new ConcurrentHashMap<String, CacheRef>(25);
		mStrongCache = new ConcurrentLinkedHashmap<String, CacheBean>(25,
				0.75f, true) {
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, CacheBean> eldest) {
				// With the limit of 50, a 51st entry demotes the eldest: it is copied into the
				// soft map, and returning true removes it from the strong map.
				if (this.size() > STRONG_CACHE_CAPACITY) {
					clearSoftCache();// 释放
					CacheBean bean = eldest.getValue();
					CacheRef cacheref = new CacheRef(bean, mReferenceQueue);
					mWeakCache.put(eldest.getKey(), cacheref);
					return true;
				}
				return false;
			}
		};
	}

	protected void clearSoftCache() {
		while (true) {
			CacheRef ref = (CacheRef) mReferenceQueue.poll();
			if (ref == null) {
				break;
			}
			mWeakCache.remove(ref._key);
		}
	}

	public void clearCache() {
		mStrongCache.clear();
		mWeakCache.clear();
		System.gc();
	}

	/**
	 * Keeps the key because get() returns null once the bean is collected, and clearSoftCache
	 * still needs the key to remove the stale map entry.
	 */
	public class CacheRef extends SoftReference<CacheBean> {
		private String _key = "";

		public CacheRef(CacheBean r, ReferenceQueue queue) {
			super(r, queue);
			_key = r.getKey();
		}
	}

}
