package com.sellarel.mcloud.background;

/**
 * MMeasureService's record of one device type's connection: its state, the filter the open
 * request came with, and the address being opened or opened.
 */
public class ConnectInfo {
    public DeviceType deviceType;
    public ConnectState state;
    public String filter;
    public String address;

    @Override
    public String toString() {
        return "ConnectInfo{" + deviceType + ", " + state + ", filter=" + filter + ", address=" + address + "}";
    }
}
