package com.sellarel.mcloud.background.abHelper;

/**
 * How a device is reached: classic Bluetooth (RFCOMM), Bluetooth LE (GATT) or the audio jack.
 */
public enum TransportType {
    BT_2,
    BLE,
    AUDIO
}
