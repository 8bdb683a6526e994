/*
 * Keeps one process-wide registry of network monitors keyed by tag and passes connection events to
 * every monitor registered at that moment. The single instance is created through a holder class
 * the first time getSingleInstance is called. Callers register under a tag and later unregister
 * with the same tag; event order across monitors follows HashMap iteration and is unspecified.
 */
package com.letv.star.services.monitors;

import java.util.HashMap;
import java.util.Map;

public class MonitorManager {
	
	private MonitorManager(){}
	public static MonitorManager getSingleInstance(){
		return SingleHolder.singleInstance;
	}
	
	private static class SingleHolder {
		static MonitorManager singleInstance = new MonitorManager();
	}

	HashMap<String, INetworkMonitor> networkMonitorHashMap = new HashMap<String, INetworkMonitor>();

	public void registNetworkMonitor(String tag, INetworkMonitor networkMonitor) {
		// Registering under an existing tag replaces the earlier monitor.
		networkMonitorHashMap.put(tag, networkMonitor);
	}

	public void unRegistNetworkMonitor(String tag) {
		networkMonitorHashMap.remove(tag);
	}

	
	public void networkConnected() { 

		for (Map.Entry<String,INetworkMonitor> item:networkMonitorHashMap.entrySet()) { 
			item.getValue().connectedNetwork();
		}
	}
	
	public void networkUnConnected() { 

		for (Map.Entry<String,INetworkMonitor> item :networkMonitorHashMap.entrySet()) { 
			item.getValue().unConnectedNetwork();
		}
	}
	
}
