/*
 * Singleton that runs image-loading tasks through the bounded Godown queue. execute starts a
 * thread that spawns one producer, which queues the task with its view, and one consumer, which
 * pops the newest entry and posts it to the handler. The handler starts the task on the view and
 * records it. endTask frees a queue slot, and clearTask empties the queue and cancels the recorded
 * tasks.
 */
package com.letv.star.containers.taskmanager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.letv.star.cache.LoadCacheImageTask;

import java.util.ArrayList;
import java.util.HashMap;

public class AsynTaskManager implements IAsynTaskEvent
{
	public static final int EXCUTEASYNTASK=10001;
	private ArrayList<Object> exutingTaskList=new ArrayList<Object>();
	private static class SingleHolder
	{
		static AsynTaskManager singleInstance= new AsynTaskManager();
	}
	
	private AsynTaskManager(){}
	
	public static AsynTaskManager getInstance()
	{
		return SingleHolder.singleInstance;
	}
	public void execute(final BaseAsynTask asynTask,final View view)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				HashMap<String, Object> iteMap = new HashMap<String, Object>();
				iteMap.put("aysntask", asynTask);
				iteMap.put("view", view);
				
				new Producer(iteMap, Godown.getInstance()).start();
				new Consumer(Godown.getInstance()).start();
			}
		}).start();	
	}
	
	@Override
	public void endTask() 
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				Godown.getInstance().reduceExutNum();
			}
		}).start();
	}

	@Override
	public void startTask() 
	{
		
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first builds this singleton,
	 * so that thread must have a looper, such as the main thread.
	 */
	Handler handler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case EXCUTEASYNTASK:
			
				HashMap<String, Object> iteMap = (HashMap<String, Object>) msg.obj;
				// The queued task must be a LoadCacheImageTask, even though execute accepts any
				// BaseAsynTask.
				LoadCacheImageTask asyncTask =  (LoadCacheImageTask)iteMap.get("aysntask"); 
				// The manager is set as the task's listener, so the task's endTask call frees its
				// slot in Godown.
				asyncTask.setTaskEvent(AsynTaskManager.this);
				View view =(View) iteMap.get("view");
				asyncTask.execute(view);
				
				//加入执行任务队列中
				exutingTaskList.add(asyncTask);
				iteMap.clear();
				break;
			}
		}
	};
	
	public void clearTask()
	{
		Godown.getInstance().clear();
		
		for(int i=0;i<exutingTaskList.size();i++)
		{
			((LoadCacheImageTask)exutingTaskList.get(i)).cancel(true);
		}
		exutingTaskList.clear();
	}
}
