/*
 * Base for cache entries, holding the external key, the derived key and the loaded value. The
 * constructor runs getDataFromFactory, so creating an entry performs the load.
 */
package com.letv.star.cache.bean.abstracts;

public abstract class CacheBean {
	protected Object value;// 实体数据
	protected String key;// 由外部key生成的key，默认是文件名
	public String key_extern;// 外部的key 那是唯一的标准

	// key_extern 外部请求的名字，key直接混编为文件名
	public CacheBean(String Key_extern, String key) {
		this.key_extern = Key_extern;
		this.key = key;
		getDataFromFactory();
	}

	public String getKey() {
		return key;
	}

	/*
	 * 根据自己的获取数据规则去获得数据
	 */
	public abstract void getDataFromFactory();

	public Object getValue() {
		return value;
	}

}
