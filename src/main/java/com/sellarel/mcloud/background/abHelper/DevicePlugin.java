/*
 * Lifecycle of a transport plugin: start and stop with a context, report its type, react to device
 * changes, and test whether a name is supported.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;

import com.sellarel.mcloud.background.DeviceType;

public interface DevicePlugin {

	public abstract int start(Context paramContext);

	public abstract int stop(Context paramContext);

	public abstract int getType();
	
	public abstract int onDeviceChanged(DeviceType type, String name);
	
	public abstract boolean isSupported(String name);
	
}
