/*
 * Receives GATT events for BleHelper and turns them into the helper's state. Notifications and
 * successful reads on the notify characteristic are queued into the helper's input stream. Write
 * completions are counted to wake the output stream's writer, and connection changes drive
 * connectState and the delayed steps posted to the helper's handler. These methods run on a
 * Bluetooth callback thread rather than on handler's Looper, and they change the helper's fields
 * directly.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.log.DataLogger;

import java.util.Arrays;

    class GattCallback extends BluetoothGattCallback {
        final BleHelper helper;

        GattCallback(BleHelper helper){
            this.helper = helper;
        }

        /**
         * Counts write completions on the write characteristic over this callback's lifetime,
         * whatever their status; acknowledgeWrite receives the running total.
         */
        private int writeCount = 0;
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
                // Packets from any other characteristic are dropped, and accepted ones are
                // appended as received, so packet boundaries are not kept for the reader.
                if (!helper.notifyUuid.equals(characteristic.getUuid().toString()))
                    return;
                byte[] data = characteristic.getValue();
                Log.e("recv", Arrays.toString(data));
                helper.inputStream.append(data);
            }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e("BluetoothBLEHelper", "recv = " + "onCharacteristicRead");
            // Only successful reads of the notify characteristic feed the stream, the same as
            // notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (!helper.notifyUuid.equals(characteristic.getUuid().toString()))
                    return;
                byte[] data = characteristic.getValue();
                Log.e("BluetoothBLEHelper", "recv =" + Arrays.toString(data));
                helper.inputStream.append(data);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // A completion that arrives while there is no output stream, or that belongs to
            // another characteristic such as the config one, returns before writeCount is
            // incremented.
            if (helper.outputStream == null)
                return;
            if (helper.writeUuid == null)
                return;
            if (!characteristic.getUuid().toString().equals(helper.writeUuid))
                return;
            // wake the writer waiting on the output stream
            synchronized (helper.outputStream) {
                // Java requires holding outputStream's monitor to call notify on it.
                if (helper.outputStream.acknowledgeWrite(++writeCount)) {
                    helper.outputStream.notify();
                }
                Log.d("Service", "notify content index =" + writeCount + "; statue=" + status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int state, int newState) {
            String devAddr = gatt.getDevice().getAddress();
            DataLogger logger = DataLogger.getInstance();
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Log.d("BluetoothBLEHelper", "BLE connected, dev addr= " + devAddr);
                logger.log("BLE connected, dev addr= " + devAddr);
                // State 3 marks the link as up, so a later drop reports 1014; service discovery is
                // posted 2000 ms later instead of being started here.
                helper.connectState = 3;
                helper.handler.sendEmptyMessageDelayed(BleHelper.MSG_DISCOVER_SERVICES, 2000);
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Releases the client and cancels any pending close message before anything else;
                // status 133 additionally turns the Bluetooth adapter off.
                helper.closeGatt();
                if (state == 133 /* GATT_ERROR, not public in SDK 35 */) {
                    helper.bluetoothAdapter.disable();
                }
                logger.log("BLE disconnected, dev addr= " + devAddr);
                Log.e("BluetoothBLEHelper", "BLE disconnected!" + devAddr + "state = " + state + ",new state =" +newState + ", connect state =" + helper.connectState +"mAddr="+helper.macAddress );

                // only react to the device this helper connected to
                if (helper.macAddress.equals(devAddr)) {
                    // Example: a drop while connectState is 2 sends 1013, and while it is 3 sends
                    // 1014, each with the device address in obj; states 0 and 1 return before the
                    // reset below.
                    switch (helper.connectState) {
                        case 0:
                        case 1:
                            return;
                        case 2: {
                            Message msg = helper.uiHandler.obtainMessage();
                            msg.what = 1013;
                            msg.arg1 = helper.deviceTypeCode;
                            msg.arg2 = 0;
                            msg.obj = gatt.getDevice().getAddress();
                            helper.uiHandler.sendMessage(msg);
                        }
                        break;
                        case 3: {
                            Message msg = helper.uiHandler.obtainMessage();
                            msg.what = 1014;
                            msg.arg1 = helper.deviceTypeCode;
                            msg.arg2 = 0;
                            msg.obj = gatt.getDevice().getAddress();
                            helper.uiHandler.sendMessage(msg);
                        }
                        break;
                    }
                    // After the report the helper is idle again, and getInputStream and
                    // getOutputStream return null until the next connect.
                    helper.connectState = 0;
                    helper.writeCharacteristic = null;
                    helper.notifyCharacteristic = null;
                    helper.inputStream = null;
                    helper.outputStream = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            System.out.println("0the characteristic is: onServicesDiscovered" + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            System.out.println("1 the characteristic is: onServicesDiscovered" + status);
            helper.handler.sendEmptyMessageDelayed(BleHelper.MSG_FIND_CHARACTERISTICS, 1000);
        }

    }
