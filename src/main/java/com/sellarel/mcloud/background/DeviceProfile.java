/*
 * Plain data holder that pairs a device type with its plugin, transport type, client link, enabled
 * flag, integer code and a Class, with no behavior of its own.
 */
package com.sellarel.mcloud.background;

import com.sellarel.mcloud.background.abHelper.ClientLink;
import com.sellarel.mcloud.background.abHelper.DevicePlugin;
import com.sellarel.mcloud.background.abHelper.TransportType;

/**
 * 归结总结，便于统一管理，Device是其代表。
 */
public class DeviceProfile {
    public DeviceType deviceType;
    public DevicePlugin listener;
    public boolean enabled;
    public int code;
    public Class clazz;
    public TransportType callback;
    public ClientLink monitor;
}
