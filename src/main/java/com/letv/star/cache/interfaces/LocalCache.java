/*
 * Contract for a storage-backed cache: get reads an entry by key, and saveDataToSdk stores data
 * under a name taken from a URL.
 */
package com.letv.star.cache.interfaces;

public interface LocalCache
{	
	 public Object getOutputStream(String url);
	 public Object get(String url);
	 
	 void saveDataToSdk(Object data,String url);
	 
	 public String  getSaveFileName(String url);
}
