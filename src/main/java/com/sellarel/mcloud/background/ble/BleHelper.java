/*
 * Drives one Bluetooth LE peripheral at a time for the device plugin layer. A device type selects
 * a name prefix and the write, notify and optional config characteristic UUIDs. A scan then
 * reports matching advertisers, and a connect builds a GATT link whose two characteristics are
 * wrapped as an input stream and an output stream. Work is split between the caller's thread, the
 * scan and GATT callbacks, and MessageHandler, which runs the delayed steps posted with MSG_*
 * codes; all of them share this object's package-private fields. Progress goes to uiHandler as
 * numeric what codes, with deviceTypeCode in arg1.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.Connection;
import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.abHelper.DevicePlugin;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class BleHelper implements Connection, DevicePlugin {

    /**
     * Target of every status report; each report is built with obtainMessage and carries
     * deviceTypeCode in arg1.
     */
    Handler uiHandler;
    Context context;
    BluetoothAdapter bluetoothAdapter;
    BluetoothGatt gatt;
    /**
     * An advertised name must start with this to be reported by ScanCallback; null suppresses
     * every result, while the empty string set for SEARCH matches any named device.
     */
    String deviceNamePrefix;
    /**
     * True from scanLeDevice(true) until scanLeDevice(false); MSG_SCAN_TIMEOUT reports only while
     * it is still set.
     */
    boolean scanning;
    /**
     * Address last accepted by connectDevice; a disconnect callback for any other address is not
     * reported.
     */
    String macAddress;

    /**
     * Both stay null until findCharacteristics has found the write and notify characteristics, and
     * are reset to null on each connect and on a matching disconnect; connectDevice reads
     * inputStream to choose between 1012 and 1013.
     */
    GattInputStream inputStream = null;
    GattOutputStream outputStream = null;
    /**
     * Cleared when a scan starts and set by ScanCallback on a prefix match; at scan timeout it
     * selects 12290 over 12289.
     */
    boolean deviceFound = false;
    /**
     * Value from DeviceManager.getDeviceId for the current type, copied into arg1 of the uiHandler
     * messages.
     */
    int deviceTypeCode;
    // 0 idle, 1 scanned, 2 connecting, 3 connected
    int connectState = 0;
    private String deviceId;


    public BleHelper(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * An interrupt ends the sleep early and is only printed, so the caller cannot tell a short
     * sleep from a full one.
     */
    void sleepQuietly(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private String serviceUuid = null;
    /**
     * writeUuid, notifyUuid and configUuid are compared with equals against UUID.toString(), so
     * they must use the same lower-case 36-character form.
     */
    String writeUuid = null;
    String notifyUuid = null;
    private String configUuid = null;
    /**
     * Written to configCharacteristic on MSG_CONFIG_BY_CHARACTER; that write is skipped while
     * either of the two is null.
     */
    byte[] configValue = null;
    BluetoothGattCharacteristic configCharacteristic;
    /**
     * connectDevice clears the write and notify characteristics before each new connection, so a
     * pair left from an older link cannot satisfy the stream check in findCharacteristics.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    // all device UUIDs
    public static String defaultServiceUuid = "0000ffb0-0000-1000-8000-00805f9b34fb";
    /**
     * characteristicUuidA and characteristicUuidB hold the same string, so a type that uses them
     * for both writeUuid and notifyUuid reads and writes through one characteristic.
     */
    public static String characteristicUuidA = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static String characteristicUuidB = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static String blankUuid = "";
    public static String clientConfigDescriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    public static String uuidFff6A = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static String uuidFff6B = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static String uuidFc00 = "0000fc00-0000-1000-8000-00805f9b34fb";
    public static String vendorUuidA = "00013165-6e6f-7a64-654d-676e6f6c7553";
    public static String vendorUuidB = "00023165-6e6f-7a64-654d-676e6f6c7553";
    public static String uuidFca2 = "0000fca2-0000-1000-8000-00805f9b34fb";

    public static byte[] configValueA = {(byte) 0x96, (byte) 0xAD, (byte) 0x7B, (byte) 0x4C, (byte) 0x0F, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x05, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, 0x68}; // 9600

    /**
     * Only the fields a case assigns are changed. For example, HOLTER sets no serviceUuid, and
     * SEARCH sets nothing but an empty prefix, so the other values from the previous type stay in
     * place.
     */
    private void configureForDevice(DeviceType deviceType) {
        switch (deviceType) {
            case HOLTER:
                deviceNamePrefix = "mCloud-E";
                writeUuid = BleHelper.characteristicUuidA;
                notifyUuid = BleHelper.characteristicUuidB;
                configUuid = null;
                configValue = null;
                break;
            case URINE_ANALYSIS:
                deviceNamePrefix = "EMP";
                writeUuid = BleHelper.characteristicUuidA;
                notifyUuid = BleHelper.characteristicUuidB;
                configUuid = null;
                configValue = null;
                break;
            case BASE_TEMPERATURE:
                deviceNamePrefix = "mCloud-T";
                serviceUuid = BleHelper.uuidFc00;
                writeUuid = BleHelper.vendorUuidA;
                notifyUuid = BleHelper.vendorUuidB;
                configUuid = BleHelper.uuidFca2;
                configValue = configValueA;
                break;
            // Same layout as the uuidFc00 types, but with distinct write (fff1) and notify (fff4)
            // characteristics.
            case BODAY_FAT:
                deviceNamePrefix = "mCloud-W";
                serviceUuid = BleHelper.serviceFff0;
                writeUuid = BleHelper.charFff1;
                notifyUuid = BleHelper.charFff4;
                configUuid = BleHelper.uuidFca2Alt;
                configValue = BleHelper.configValueB;
                break;
            case BLOOD_PRESSURE_ARM:
                deviceNamePrefix = "mCloud-P";
                serviceUuid = BleHelper.uuidFc00;
                writeUuid = BleHelper.characteristicUuidA;
                notifyUuid = BleHelper.characteristicUuidB;
                configUuid = BleHelper.uuidFca2;
                configValue = BleHelper.configValueA;
                break;
            case OXYGEN_RING:
                deviceNamePrefix = "mCloud-B";
                serviceUuid = BleHelper.uuidFc00;
                writeUuid = BleHelper.characteristicUuidA;
                notifyUuid = BleHelper.characteristicUuidB;
                configUuid = BleHelper.uuidFca2;
                configValue = BleHelper.configValueA;
                break;
            case SJM:
                deviceNamePrefix = "SJM";
                serviceUuid = BleHelper.uuidFc00;
                writeUuid = BleHelper.characteristicUuidA;
                notifyUuid = BleHelper.characteristicUuidB;
                configUuid = BleHelper.uuidFca2;
                configValue = BleHelper.configValueA;
                break;
            // An empty prefix makes startsWith true for every named device, so the scan reports
            // all of them.
            case SEARCH:
                deviceNamePrefix = "";
                break;
            case HOLTER2:
                // This prefix begins with a space, so only names that begin with that space match.
                deviceNamePrefix = " mCloud-E";
                writeUuid = BleHelper.characteristicUuidA;
                notifyUuid = BleHelper.characteristicUuidB;
                configUuid = null;
                configValue = null;
                break;
        }
    }

    /**
     * Cancels any pending MSG_DEVICE_GATT_CLOSE, because MessageHandler calls gatt.disconnect()
     * for that message without a null check. Called before each new connection and from the
     * disconnect callback.
     */
    final void closeGatt() {
        Log.w("BluetoothBLEHelper", "closeGatt called");
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        handler.removeMessages(MSG_DEVICE_GATT_CLOSE);
    }

    /**
     * Runs on MSG_FIND_CHARACTERISTICS after service discovery and walks every characteristic of
     * every service, not only serviceUuid. The streams are built, and the thread waiting in
     * connectDevice is woken, as soon as both the write and notify characteristics are known, in
     * whichever order they appear.
     */
    final void findCharacteristics() {
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            System.out.println("2 the characteristic is: onServicesDiscovered" + services.size());

            for (BluetoothGattService gattService : services) {
                List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                System.out.println("3 the characteristic is: onServicesDiscovered" + characteristics.size());
                for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                    String uuidStr = gattCharacteristic.getUuid().toString();
                    System.out.println("the characteristic is:" + uuidStr);

                    if (uuidStr.equals(notifyUuid)) {
                        notifyCharacteristic = gattCharacteristic;
                        // Enabling notifications takes two steps: the local flag routes changes to
                        // onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the
                        // client configuration descriptor tells the peripheral to send them.
                        gatt.setCharacteristicNotification(notifyCharacteristic, true);
                        BluetoothGattDescriptor bluetoothGattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString(clientConfigDescriptorUuid));
                        bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(bluetoothGattDescriptor);
                        System.out.println("1 the help rd-wd is" + notifyCharacteristic + writeCharacteristic);

                        // When the write and notify UUIDs are equal, the shared characteristic
                        // reaches this check while writeCharacteristic is still null, so the write
                        // branch below builds the streams in the same pass.
                        if (writeCharacteristic != null && notifyCharacteristic != null) {

                            inputStream = new GattInputStream(gatt, notifyCharacteristic);
                            outputStream = new GattOutputStream(gatt, writeCharacteristic);
                            // notify must be called while holding this object's monitor; it wakes
                            // the wait(8000) in connectDevice.
                            synchronized (this) {
                                this.notify();
                            }
                        }
                    }

                    // Example: with ffb2 as both UUIDs, the branch above stored
                    // notifyCharacteristic, this branch stores writeCharacteristic, and both are
                    // now non-null.
                    if (uuidStr.equals(writeUuid)) {
                        writeCharacteristic = gattCharacteristic;
                        System.out.println("2 the help rd-wd is" + notifyCharacteristic + writeCharacteristic);
                        if (writeCharacteristic != null && notifyCharacteristic != null) {
                            inputStream = new GattInputStream(gatt, notifyCharacteristic);
                            outputStream = new GattOutputStream(gatt, writeCharacteristic);
                            synchronized (this) {
                                this.notify();
                            }
                        }
                    }


                    // configUuid is null for the types without a config step, and equals(null) is
                    // false, so nothing is scheduled for them. For the others, the config write is
                    // posted 600 ms later to MessageHandler instead of being issued here after the
                    // descriptor write.
                    if (uuidStr.equals(configUuid)) {
                        Log.v("BluetoothBLEHelper", "configure found ");
                        configCharacteristic = gattCharacteristic;
                        handler.sendEmptyMessageDelayed(MSG_CONFIG_BY_CHARACTER, 600);
                        Log.v("BluetoothBLEHelper", "configure write ");
                    }
                }
            }
        }
    }


    /**
     * Each callback instance lives as long as this helper, so GattCallback's writeCount keeps
     * counting across connections.
     */
    private BluetoothGattCallback gattCallback = new GattCallback(this);
    private BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(this);


    /**
     * Codes handled by MessageHandler; MSG_DISCOVER_SERVICES and MSG_FIND_CHARACTERISTICS are
     * posted from GattCallback, and the rest from this class.
     */
    final static int MSG_SCAN_TIMEOUT = 0;
    public final static int MSG_CONFIG_BY_CHARACTER = 1;
    public final static int MSG_DISCOVER_SERVICES = 2;
    final static int MSG_DEVICE_GATT_CLOSE = 3;
    public final static int MSG_FIND_CHARACTERISTICS = 4;


    public static String serviceFff0 = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String charFff1 = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String charFff4 = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String uuidFca2Alt = "0000fca2-0000-1000-8000-00805f9b34fb";

    public static byte[] configValueB = {(byte) 0x96, (byte) 0xAD, (byte) 0x7B, (byte) 0x4C, (byte) 0x0F, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x05, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, 0x68}; // 9600

    /**
     * MessageHandler relies on Handler's no-argument constructor, so it runs on the Looper of the
     * thread that constructed this helper.
     */
    Handler handler = new MessageHandler(this);


    @Override
    public int getType() {
        scanLeDevice(false);
        return 0;
    }


    /**
     * Does nothing until initAdapter has set bluetoothAdapter. Starting a scan arms an 8000 ms
     * MSG_SCAN_TIMEOUT in place of any earlier one, clears deviceFound and sends 1002. Stopping
     * cancels the timeout, so no 12289 or 12290 is sent for a scan that was ended early.
     */
    public void scanLeDevice(final boolean enable) {
        Log.w("BluetoothBLEHelper", "scanLeDevice " + enable + " +");
        if (bluetoothAdapter != null) {
            if (enable) {
                // Stops scanning after a pre-defined scan period.
                handler.removeMessages(this.MSG_SCAN_TIMEOUT);
                handler.sendEmptyMessageDelayed(this.MSG_SCAN_TIMEOUT, 8000);
                scanning = true;

                deviceFound = false;

                Message message = uiHandler.obtainMessage();
                message.what = 1002;
                message.arg1 = deviceTypeCode;
                message.obj = deviceId;
                uiHandler.sendMessage(message);

                Log.w("BluetoothBLEHelper", "mBluetoothAdapter scanLeDevice + ");
                bluetoothAdapter.startLeScan(leScanCallback);
                Log.w("BluetoothBLEHelper", "mBluetoothAdapter scanLeDevice - ");

            } else {
                Log.w("BluetoothBLEHelper", "mBluetoothAdapter xxx33 ");
                scanning = false;
                handler.removeMessages(this.MSG_SCAN_TIMEOUT);
                Log.w("BluetoothBLEHelper", "mBluetoothAdapter scanLeDevice + ");
                bluetoothAdapter.stopLeScan(leScanCallback);
                Log.w("BluetoothBLEHelper", "mBluetoothAdapter scanLeDevice - ");
            }
            Log.w("BluetoothBLEHelper", "scanLeDevice " + enable + " -");
        }
    }

    /**
     * Returns true only when the adapter exists and is already on at entry. If it is off, enable()
     * is called and the thread sleeps 3000 ms; if the adapter is still off, the system enable
     * dialog is started, which needs FLAG_ACTIVITY_NEW_TASK from a non-Activity context. False is
     * returned in both cases, but bluetoothAdapter stays set.
     */
    public boolean initAdapter() {
        if (context == null) {
            return false;
        }
        // Use this check to determine whether BLE is supported on the device.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            sleepQuietly(3000);
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBtIntent);
            }
            return false;
        }
        connectState = 0;
        return true;
    }

    /**
     * Blocks its caller for up to 8000 ms. During that time GattCallback and MessageHandler step
     * through the connect (plus 2000 ms), service discovery (plus 1000 ms) and
     * findCharacteristics. If this runs on handler's Looper thread, those messages wait behind it
     * and the result is 1013. True means only that the address was accepted; the outcome of the
     * link is sent as 1012 or 1013.
     */
    public boolean connectDevice(String address) {
        Log.w("BluetoothBLEHelper", "connect to" + address + " +");
        if (bluetoothAdapter == null || address == null) {
            Log.w("BluetoothBLEHelper", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // A rejected address returns false, and connect() then sends 1013.
        if (!BluetoothUtils.isMacAddr(address))
            return false;

        macAddress = address;
        deviceId = address;
        // Stops any running scan first, which also cancels its timeout report.
        scanLeDevice(false);

        {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1011;
            msg.arg1 = deviceTypeCode;
            msg.obj = deviceId;
            uiHandler.sendMessage(msg);
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w("BluetoothBLEHelper", "Device not found.  Unable to connect.");
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect
        // parameter to false.
        closeGatt(); //另一个地方也close这个gatt，如果为空为无所谓
        // With these cleared, inputStream can become non-null again only through
        // findCharacteristics on the new link.
        inputStream = null;
        outputStream = null;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        gatt = device.connectGatt(context, false, gattCallback);
        Log.d("BluetoothBLEHelper", "Trying to create a new connection.");
        deviceId = address;
        // State 2 makes a drop before the link is up report 1013 instead of 1014.
        connectState = 2;

        // wait until findCharacteristics() has created the streams
        synchronized (this) {
            try {
                // The outcome is judged below from inputStream, not from whether the wait was
                // woken. A notify that fires before wait starts therefore still counts as success,
                // only after the full 8000 ms.
                this.wait(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Message msg = uiHandler.obtainMessage();
        // connected / connect failed
        msg.what = this.inputStream != null ? 1012 : 1013;
        msg.arg1 = deviceTypeCode;
        msg.obj = deviceId;
        uiHandler.sendMessageDelayed(msg, 100);

        Log.w("BluetoothBLEHelper", "connect to" + address + " -true");
        return true;
    }

    /**
     * Only schedules gatt.disconnect() 1000 ms later; gatt itself is closed when
     * onConnectionStateChange reports the disconnect.
     */
    public void requestDisconnect() {
        Log.w("BluetoothBLEHelper", "disconnect to" + macAddress + " +");
        if (gatt != null) {
            handler.sendEmptyMessageDelayed(MSG_DEVICE_GATT_CLOSE, 1000);
        }
        Log.w("BluetoothBLEHelper", "disconnect to" + macAddress + " -");
    }

    @Override
    public int onDeviceChanged(DeviceType deviceType, String deviceId) {
        int result = 0;
        configureForDevice(deviceType);
        deviceTypeCode = DeviceManager.getDeviceId(deviceType);
        connectState = 0;
        if (bluetoothAdapter == null)
        {
            Message msg = uiHandler.obtainMessage();
            msg.arg1 = deviceTypeCode;
            msg.what = 1008;
            uiHandler.sendMessage(msg);
            result = -1;
        } else {
            scanLeDevice(true);
        }
        return result;
    }

    @Override
    public int start(Context context) {
        this.context = context;
        initAdapter();

        return 0;
    }

    @Override
    public int stop(Context context) {
        return 0;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public boolean isSupported(String address) {
        return false;
    }

    @Override
    public int connect(DeviceType deviceType, String deviceId) {
        configureForDevice(deviceType);
        deviceTypeCode = DeviceManager.getDeviceId(deviceType);
        if (!connectDevice(deviceId)) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1013;
            msg.arg1 = deviceTypeCode;
            msg.obj = this.deviceId;
            uiHandler.sendMessageDelayed(msg, 100);
        }
        return 0;
    }

    @Override
    public int close() {
        requestDisconnect();
        return 0;
    }
}
