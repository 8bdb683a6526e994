/*
 * Cache entry whose load step does nothing, so getValue on it returns null.
 */
package com.letv.star.cache.bean;

import com.letv.star.cache.bean.abstracts.CacheBean;

public class ListInfoCacheBean extends CacheBean {
    public ListInfoCacheBean(String key_external, String key) {
        super(key_external, key);
    }

    @Override
    public void getDataFromFactory() {
    }
}
