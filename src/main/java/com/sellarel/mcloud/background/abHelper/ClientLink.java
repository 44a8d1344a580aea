/*
 * Defines what a device client offers: connect and disconnect, queue data for a device, and cancel
 * a relay.
 */
package com.sellarel.mcloud.background.abHelper;

import java.util.HashMap;

public interface ClientLink {
	public abstract int init(String address, int connectTimeoutMsec);
	public abstract int uninit();
	public abstract int sendTo(int deviceId, HashMap args);
	public abstract int sendRelayTo(int deviceId, HashMap args);
	public abstract int cancelRelay(int deviceId);
}
