package com.letv.star.cache.collections;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 线程安全的 LinkedHashMap。每个操作都在本对象上同步；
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
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		super.putAll(map);
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized boolean containsValue(Object value) {
		return super.containsValue(value);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		return super.entrySet();
	}

	@Override
	public synchronized Set<K> keySet() {
		return super.keySet();
	}

	@Override
	public synchronized Collection<V> values() {
		return super.values();
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return false;
	}
}
