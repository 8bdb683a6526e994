/*
 * AsyncTask base that holds an IAsynTaskEvent listener, which AsynTaskManager sets before running
 * the task.
 */
package com.letv.star.containers.taskmanager;

import android.os.AsyncTask;

public abstract class BaseAsynTask<Params, Progress, Result>  extends AsyncTask<Params, Progress, Result>
{
	protected IAsynTaskEvent taskEvent;
	
	public void setTaskEvent(IAsynTaskEvent taskEvent)
	{
		this.taskEvent=taskEvent;
	}
}
