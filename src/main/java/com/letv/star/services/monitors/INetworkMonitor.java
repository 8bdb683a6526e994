/*
 * Callback pair MonitorManager invokes on network connection and disconnection events.
 */
package com.letv.star.services.monitors;

public interface INetworkMonitor {
	public void connectedNetwork();
	public void unConnectedNetwork();
	
}
