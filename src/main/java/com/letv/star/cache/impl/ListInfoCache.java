/*
 * Singleton cache built on the Cache base class that creates a ListInfoCacheBean for each external
 * key and key pair; the constructor runs init() once, when the instance is first built.
 */
package com.letv.star.cache.impl;

import com.letv.star.cache.abstracts.Cache;
import com.letv.star.cache.bean.ListInfoCacheBean;
import com.letv.star.cache.bean.abstracts.CacheBean;
import com.letv.star.cache.interfaces.LocalCache;

public class ListInfoCache extends Cache
{
	private ListInfoCache()
	{
		init();
	}
	@Override
	protected LocalCache getLocalCache() {
		return null;
	}
	/**
	 * Holder idiom: the JVM initialises this class on the first getInstance call, so the single
	 * instance is built lazily and only once, even across threads.
	 */
	private static class SingleHolder
	{
		static Cache instance = new ListInfoCache();
	}
	public static Cache getInstance()
	{
		return SingleHolder.instance;
	}
	@Override
	protected CacheBean getCacheBean(String key_external,String key) 
	{
		return new ListInfoCacheBean(key_external,key);
	}
	@Override
	public String initKey(String keyExternal) 
	{
		return null;
	}
	
}
