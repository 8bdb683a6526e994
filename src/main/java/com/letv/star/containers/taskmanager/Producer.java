/*
 * Thread that hands one task entry to Godown.produce, blocking while 50 tasks are counted, and
 * then ends.
 */
package com.letv.star.containers.taskmanager;

import java.util.HashMap;

//生产者线程
class Producer extends Thread
{
	private HashMap<String,Object> productMap;   //产品
	
	private Godown godown;
	private int neednum;
	Producer(HashMap<String,Object> product,Godown g)
	{
		productMap = product;
		godown=g;
	}
	public void run()
	{
		godown.produce(productMap);
	}
}
