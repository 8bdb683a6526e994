package com.letv.star.containers;

import java.util.HashMap;

/**
 * 单实例登记，每个 key 只保存一个对象，
 * 再次 add 同一个 key 时替换旧的。RegisterContainer 是每个 key 一个列表的版本。
 */
public class RegisterSingleItemContainer
{
	HashMap<String,Object> hashMap= new HashMap<String,Object>();
	
	public void add(String className,Object object)
	{
		hashMap.put(className, object);
	}

	public void remove(String cls)
	{
		hashMap.remove(cls);
	}

	public void clear()
	{
		hashMap.clear();
	}

	public Object get(String cls)
	{
		return hashMap.get(cls);
	}
}
