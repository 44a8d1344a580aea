/*
 * Transport used by a worker: connects to an address for a device type, closes, and exposes its
 * byte streams.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.DeviceType;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface Connection {

	public abstract int connect(DeviceType type, String address);

	public abstract int close();

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();
}
