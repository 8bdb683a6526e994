/*
 * Callbacks a task uses to report its lifecycle; AsynTaskManager frees a Godown slot on endTask.
 */
package com.letv.star.containers.taskmanager;

public interface IAsynTaskEvent 
{
	public void  startTask();
	public void  endTask();   //执行线程终止时
}
