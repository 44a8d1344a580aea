/*
 * Filters legacy LE scan results by the helper's name prefix, and announces each match both as a
 * broadcast and as a 12288 message to uiHandler.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

    class ScanCallback implements BluetoothAdapter.LeScanCallback {
        final BleHelper helper;

        ScanCallback(BleHelper helper){
            this.helper = helper;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device without a name can never match a prefix.
            if (device == null || device.getName() == null)
                return;

            if (helper.deviceNamePrefix == null) {
                return;
            }


            final String devName = device.getName();
            Log.v("BluetoothBLEHelper", "dev name =" + devName);

            if (helper.deviceNamePrefix == null || !device.getName().startsWith(helper.deviceNamePrefix)) {
                return;
            }

            // The broadcast carries the BluetoothDevice; the message carries rssi in arg2 and
            // name|address in obj.
            Intent intent = new Intent("ACTION_FOUND_DEVICE");
            intent.putExtra("DEVICE", device);
            helper.context.sendBroadcast(intent);

            Message msg = helper.uiHandler.obtainMessage();
            msg.what = 12288;
            msg.arg1 = helper.deviceTypeCode;
            msg.arg2 = rssi;
            msg.obj = device.getName() + "|" + device.getAddress();
            helper.uiHandler.sendMessage(msg);
            // The scan keeps running after a match, so more devices can be reported before the
            // timeout.
            helper.deviceFound = true;
            helper.connectState = 1;
        }
    }
