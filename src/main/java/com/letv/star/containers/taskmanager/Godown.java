/*
 * Shared stack of pending task entries, bounded by a count of tasks that are queued or running.
 * produce waits while 50 are counted, then pushes the entry and counts it. consume waits for an
 * entry and posts the newest to the handler. reduceExutNum frees a count when a task ends. clear
 * drops queued entries and resets the count.
 */
package com.letv.star.containers.taskmanager;

import android.os.Message;

import java.util.HashMap;
import java.util.Stack;

class Godown
{
	public static final int  max_size=50;   //最大队列数量
	public int curExcutNum = 0;
	private int droppedNum = 0;
	
	//生产队列
	private Stack<HashMap<String,Object>> container = new Stack<HashMap<String,Object>>();
	private static class SingleHolder
	{
		static Godown singleInstance= new Godown();
	}
	
	private Godown() {};
	public static Godown getInstance()
	{
		return SingleHolder.singleInstance;
	}
	
	public synchronized void produce(HashMap<String, Object> iteMap)  //添加生产任务队列
	{
		
		// E.g. with 50 counted, a producer blocks until a task ends or clear runs.
		while(curExcutNum+1 > max_size)
		{
			try
			{
				wait();
			} catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		curExcutNum++;
		container.push(iteMap);
		notifyAll();
	}
    ///消费产品
	public synchronized void consume()
	{
		// Waits for a queued task; every execute queues one task and starts one consumer.
		while(container.isEmpty())
		{
			// clear adds one to droppedNum per dropped entry, so that many waiting or later
			// consumers return without an item instead of waiting.
			if(droppedNum>0)
			{
				droppedNum--;
				return;
			}
			try
			{
				wait();
			} catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		///向容器中拿出线程中的产品
		if(container.size()>0)
		{
			HashMap<String, Object> iteMap = container.pop();
			Message message = new Message();
			message.what=AsynTaskManager.EXCUTEASYNTASK;
			message.obj=iteMap;
			AsynTaskManager.getInstance().handler.sendMessage(message);
		}
		notifyAll();
	}
	
	public synchronized void reduceExutNum() 
	{
		curExcutNum--;
		notifyAll();
	}
	
	public synchronized void clear()
	{
		curExcutNum=0;
		if(container!=null)
		{
			droppedNum+=container.size();
			container.clear();
		}
		notifyAll();
	}
}
