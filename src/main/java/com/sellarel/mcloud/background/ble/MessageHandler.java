/*
 * Runs BleHelper's delayed steps on the Looper of the thread that created the helper. Each step is
 * selected by a MSG_* code posted from BleHelper or GattCallback, and any other code is only
 * passed on to Handler.handleMessage.
 */
package com.sellarel.mcloud.background.ble;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

    class MessageHandler extends Handler {
        final BleHelper helper;

        MessageHandler(BleHelper helper){
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BleHelper.MSG_DISCOVER_SERVICES:
                    {
                        // The gatt may have been closed during the 2000 ms delay.
                        if (helper.gatt != null) {
                            helper.gatt.discoverServices();
                        }
                    }
                    break;


                case BleHelper.MSG_CONFIG_BY_CHARACTER:
                    // Runs 600 ms after findCharacteristics found the config characteristic.
                    if (helper.configCharacteristic != null && helper.configValue != null) {
                        helper.configCharacteristic.setValue(helper.configValue);
                        helper.gatt.writeCharacteristic(helper.configCharacteristic);
                        Log.v("BluetoothBLEHelper", "configure 9600");
                    }
                    break;
                case BleHelper.MSG_SCAN_TIMEOUT: {
                    // Only a scan still running at 8000 ms is reported: 12289 when no name
                    // matched, 12290 when at least one did.
                    if (helper.scanning) {
                        helper.scanLeDevice(false);
                        if (!helper.deviceFound) {
                            Message msg2 = helper.uiHandler.obtainMessage();
                            msg2.arg1 = helper.deviceTypeCode;
                            msg2.what = 12289;
                            helper.uiHandler.sendMessage(msg2);
                        } else {
                            Message msg2 = helper.uiHandler.obtainMessage();
                            msg2.arg1 = helper.deviceTypeCode;
                            msg2.what = 12290;
                            helper.uiHandler.sendMessage(msg2);
                        }
                    }
                }
                break;
                case BleHelper.MSG_DEVICE_GATT_CLOSE:
                    // This is not reached once closeGatt has run, because closeGatt removes this
                    // message.
                    helper.gatt.disconnect();
                    // The sleep holds up every other message on this handler for 100 ms.
                    helper.sleepQuietly(100);
                    break;
                case BleHelper.MSG_FIND_CHARACTERISTICS:
                    helper.findCharacteristics();
                    break;

            }
            super.handleMessage(msg);
        }
    }
