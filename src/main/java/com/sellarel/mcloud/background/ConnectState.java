package com.sellarel.mcloud.background;

/**
 * Connection state of one device type, as ConnectHandler drives it: DISCONNECTED, then PROBING (a
 * known address is opened directly) or SEARCHING, FOUND, OPENING, and OPENED.
 */
public enum ConnectState {
    DISCONNECTED,
    PROBING,
    SEARCHING,
    FOUND,
    OPENING,
    OPENED
}
