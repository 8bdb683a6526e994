/*
 * Thread that makes one Godown.consume call and then ends.
 */
package com.letv.star.containers.taskmanager;

class Consumer extends Thread
{
	private Godown godown;
	Consumer(Godown g)
	{
		godown=g;
	}
	public void run()
	{
		godown.consume();
	}
}
