/*
 * Tracks open activities in two registries: a single-item registry for singleton entries, and a
 * RegisterContainer that holds a list per class name. finish closes every registered activity that
 * is not already finishing, then the map home activity, and then empties both registries.
 * clearStanderContainer does the same for the list registry only. remove and get look in the
 * single-item registry first and fall back to the list registry.
 */
package com.letv.star.containers;

import android.app.Activity;

import com.letv.star.activities.maps.MapHomeActivity;

import java.util.List;
import java.util.Map;

public class ActivityFinishManager
{
	RegisterSingleItemContainer singleItemContainer= new RegisterSingleItemContainer();
	RegisterContainer container = new RegisterContainer();
	public void finish()
	{
		for (Map.Entry<String, Object> item : singleItemContainer.hashMap.entrySet()) 
		{
			// Null values in the single-item registry are skipped; list entries are cast and
			// checked without a null test.
			if(item.getValue()!=null&&!((Activity)item.getValue()).isFinishing())
			{	
				((Activity)item.getValue()).finish();	
			}	
		}
		for (Map.Entry<String, List> item : container.hashMap.entrySet()) 
		{
			List list = item.getValue();
			for (Object ListItem : list) 
			{
				if(!((Activity)ListItem).isFinishing())
				{
					((Activity)ListItem).finish();
				}	
			}
		}
		
		exitSingleActivity();
		clear();
	}
	
	/**
	 * Entries added without the flag go to the list registry.
	 */
	public void addEntity(String cls_singletonClass, Object object)
	{
		this.addEntity(cls_singletonClass, object, false);
	}
	
	public void addEntity(String cls_singletonClass, Object object, boolean IsSingletonClass)   
	{
		if(IsSingletonClass)
		{
			singleItemContainer.add(cls_singletonClass, object);
		}
		else
		{
			container.add(cls_singletonClass, object);
		}
	}
	
	/**
	 * Takes the entry from whichever registry has it, checking single-item first. In the list
	 * registry this is the newest entry for that class. The removed activity is then finished if
	 * it is still running.
	 */
	public void remove(String cls)
	{
		Activity activity=(Activity) singleItemContainer.get(cls);
		if(activity!=null)
		{
			singleItemContainer.remove(cls);
		}
		else
		{
			activity=(Activity) container.get(cls);
			if(activity!=null)
			{
				container.remove(cls);
			}
		}
		
		if(activity!=null&&!activity.isFinishing())
		{
			activity.finish();
		}
	}
	public void clear()
	{
		singleItemContainer.clear();
		container.clear();
	}
	
	public Object get(String cls_singlton)
	{
		return  singleItemContainer.get(cls_singlton)!=null? singleItemContainer.get(cls_singlton) : container.get(cls_singlton);
	}
	
	//强制关闭单实例
	private void exitSingleActivity()
	{
		Activity mapHome = MapHomeActivity.myself;
		if (mapHome != null && !mapHome.isFinishing()) 
		{
			mapHome.finish();
		}
	}

	//清空标准容器里Activity
	public void clearStanderContainer() 
	{
		for (Map.Entry<String, List> item : container.hashMap.entrySet()) 
		{
			List list = item.getValue();
			for (Object ListItem : list) 
			{
				if(!((Activity)ListItem).isFinishing())
				{
					((Activity)ListItem).finish();
				}	
			}
		}
		container.clear();
	}
}
