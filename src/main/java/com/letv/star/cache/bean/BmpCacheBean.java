/*
 * Bitmap cache entry that fetches its bitmap through CacheFactory.getBitMap using the external
 * key, during construction.
 */
package com.letv.star.cache.bean;

import com.letv.star.cache.CacheFactory;
import com.letv.star.cache.bean.abstracts.CacheBean;

public class BmpCacheBean extends CacheBean {
	public BmpCacheBean(String key_external, String key) {
		super(key_external, key);
	}

	@Override
	public void getDataFromFactory() {
		value = CacheFactory.getBitMap(key_extern);
	}
}
