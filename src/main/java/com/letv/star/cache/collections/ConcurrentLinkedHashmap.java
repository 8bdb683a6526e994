/*
 * Gives LinkedHashMap's get, put, size and clear one lock, the map itself. With accessOrder true,
 * get also relinks the entry, so it needs that lock as much as put does.
 */
package com.letv.star.cache.collections;

import java.util.LinkedHashMap;

/**
 * LinkedHashMap，get、put、clear、size 在本对象上同步（Cache 只调用这几个）。
 * 子类可覆盖 removeEldestEntry 来限制大小（put 时调用）。遍历 entrySet 时调用者需自己同步。
 */
public class ConcurrentLinkedHashmap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public ConcurrentLinkedHashmap(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}
}
