/*
 * Maps a class name to a list of objects kept in the order they were added, and uses each list as
 * a stack. get returns the newest entry and remove drops it; a name's key is deleted once its list
 * empties. size counts entries across all names.
 */
package com.letv.star.containers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterContainer 
{
	
	HashMap<String,List> hashMap= new HashMap<String,List>();
	
	public HashMap getHashMap()
	{
		return hashMap;
	}
	
	public void add(String className,Object object)
	{
		if(hashMap.get(className)==null)
		{
			List list = new ArrayList();
			list.add(object);
			hashMap.put(className, list);
		}
		else
		{
			List list = hashMap.get(className);
			list.add(object);
		}
		
	}

	/**
	 * Does nothing for an unknown name.
	 */
	public void remove(String cls)
	{
		if(hashMap.get(cls)!=null)
		{
			List list = hashMap.get(cls);
			int size =list.size();
			list.remove(size-1);
			if (list.size() <= 0)
				hashMap.remove(cls);
		}
	}

	public void clear()
	{
		for (Map.Entry<String, List> item : hashMap.entrySet()) 
		{
			List list =item.getValue();
			list.clear();
		}
		hashMap.clear();
	}

	public Object get(String cls)
	{
		List list = hashMap.get(cls);
		if(list!=null&&list.size()>0)
		{
			return list.get(list.size()-1);
		}
		return null;
		
	}
	
	public int size()
	{
		int size = 0;
		for (Map.Entry<String, List> item : hashMap.entrySet()) 
		{
			List list = item.getValue();
			size+=list.size();
		}
		
		return size;
	}

}
