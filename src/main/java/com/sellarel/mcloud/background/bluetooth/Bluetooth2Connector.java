/*
 * Connects to a Bluetooth device over an RFCOMM socket and runs device discovery filtered by a
 * name prefix chosen from the DeviceType. start registers a BluetoothEventReceiver.
 * onDeviceChanged schedules delayed start and cancel messages on a SearchHandler. The receiver
 * fills foundDevices and posts results to the caller's callbackHandler. connect resolves the
 * address, may bond and wait up to 12 s for the receiver to notify targetDevice, then opens the
 * socket and reports 1011, 1012 or 1013. The receiver and handler read and write this class's
 * package-private fields directly, and foundDevices is guarded by synchronizing on the list
 * itself.
 */
package com.sellarel.mcloud.background.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.Connection;
import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.abHelper.DevicePlugin;
import com.sellarel.mcloud.background.statistics.ConnectionStatistics;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Bluetooth2Connector implements Connection, DevicePlugin {

	/**
	 * Set by applyDeviceType from DeviceManager and copied into arg1 of every callback message;
	 * connect logs it before applyDeviceType runs, so that log line shows the previous type.
	 */
	int deviceTypeId;
	/**
	 * Null until the first applyDeviceType call; bondDevice, setPairingPin and the receiver's name
	 * filter all do nothing while it is null.
	 */
	String deviceNamePrefix;
	BluetoothDevice targetDevice;

	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private Context context;
	private BluetoothSocket socket;
	private BluetoothEventReceiver receiver;
	/**
	 * BluetoothDevice entries found by the current search; cleared by startSearch, appended by the
	 * receiver, and always accessed while holding the list's own lock.
	 */
	List foundDevices = new ArrayList();
	/**
	 * Set to 0 when onDeviceChanged schedules a search, 1 when DISCOVERY_STARTED arrives while
	 * searching, and 2 when discovery finishes; getType and SearchHandler branch on it.
	 */
	int discoveryState;
	boolean bonding = false;
	long discoveryStartTime = 0L;
	private String address = null;
	private boolean cancelRequested = false;
	/**
	 * True from startSearch until discovery finishes or getType runs; the receiver ignores
	 * discovery broadcasts while it is false.
	 */
	boolean searching = false;
	/**
	 * Set when connectSocket fails; the next onDeviceChanged may disable the adapter because of it
	 * and then clears it.
	 */
	private boolean connectFailed = false;
	/**
	 * Counts consecutive searches that found nothing; a matching device resets it, and the third
	 * empty search in a row turns the adapter off.
	 */
	int retryCount = 0;
	/**
	 * Address of the last failed connect; isSupported rejects it until a later connect succeeds.
	 */
	private String lastFailedAddress = null;
	/**
	 * Set by SearchHandler when it tries to search with the adapter off; the receiver starts the
	 * search again on STATE_ON.
	 */
	boolean restartPending = false;
	/**
	 * SearchHandler uses the no-argument Handler constructor, so it is bound to the looper of the
	 * thread that constructs this connector.
	 */
	Handler handler = new SearchHandler(this);
	Handler callbackHandler;
	/**
	 * Static, so it is shared by every connector; onDeviceChanged uses it only to log the gap
	 * since the last search or disconnect.
	 */
	static long lastActivityTime;

	private final static Method insecureSocketMethod = findMethod(
			BluetoothDevice.class, "createInsecureRfcommSocket",
			new Class[] { int.class });

	/**
	 * Returns null on any lookup failure instead of throwing, so the static initializer above
	 * cannot fail class loading.
	 */
	private static Method findMethod(Class targetClass, String methodName,
			Class[] argsType) {
		Method method = null;
		try {
			method = targetClass.getMethod(methodName, argsType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

	public Bluetooth2Connector(Handler handler) {
		callbackHandler = handler;
		retryCount = 0;
	}

	/**
	 * arg1 always carries deviceTypeId, so the receiver of the message can tell which device type
	 * the result belongs to.
	 */
	void postResult(int what, int arg2, Object obj) {
		Message msg = callbackHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = deviceTypeId;
		msg.arg2 = arg2;
		msg.obj = obj;
		callbackHandler.sendMessage(msg);
	}

	/**
	 * Unlisted types leave deviceNamePrefix as the previous call set it, but deviceTypeId is
	 * always refreshed.
	 */
	private void applyDeviceType(DeviceType deviceType) {
		switch (deviceType) {
		case BLOOD_PRESSURE:
			deviceNamePrefix = "mCloud-P";
			break;
		case BLOOD_OXYGEN:
			deviceNamePrefix = "mCloud-O";
			break;
		case WELFARE_CARD:
			deviceNamePrefix = "Sellarel";
			break;
		case HOLTER:
			deviceNamePrefix = "BIOCARE";
			break;
		case ID_CARD:
			deviceNamePrefix = "CVR-100B";
			break;
		case HOLTER2:
			deviceNamePrefix = "BIOCARE";
			break;
		case SEARCH:
			deviceNamePrefix = "";
			break;
		case WELFARE_CARD2:
			deviceNamePrefix = "Sellarel";
			break;
		default:
			break;
		}

		deviceTypeId = DeviceManager.getDeviceId(deviceType);
	}

	@Override
	public int start(Context context) {
		Log.v("BT2_Discovery", "init +");

		if (context == null)
			return -1;

		this.context = context;
		if (receiver == null) {
			Log.v("BT2_Discovery", "registerReceiver +");

			receiver = new BluetoothEventReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			filter.addAction(BluetoothDevice.ACTION_FOUND);

			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

			context.registerReceiver(receiver, filter);
			Log.v("BT2_Discovery", "registerReceiver -");

		}

		if (adapter == null) {
			return -2;
		}

		BluetoothPolicy.init(null);
		Log.v("BT2_Discovery", "init -");

		return 0;
	}

	@Override
	public int connect(DeviceType deviceType, String address) {
		Log.v("BT2_Discovery", "open device type = " + deviceTypeId + ", addr="
				+ address);

		if (!BluetoothUtils.isMacAddr(address))
			return -1;

		applyDeviceType(deviceType);
		this.address = address;
		ConnectionStatistics.deviceAddress = this.address;
		targetDevice = adapter.getRemoteDevice(this.address);

		return connectSocket();
	}

	@Override
	public InputStream getInputStream() {
		if (socket == null)
			return null;

		try {
			return socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean isSupported(String address) {
		if (address == null)
			return false;

		return BluetoothUtils.isMacAddr(address)
				&& (this.lastFailedAddress == null || !address.equals(this.lastFailedAddress));
	}

	@Override
	public int stop(Context context) {
		Log.v("BT2_Discovery", "unint +" + deviceTypeId);

		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		Log.v("BT2_Discovery", "unint -" + deviceTypeId);

		return 0;
	}

	@Override
	public int getType() {
		Log.v("BT2_Discovery", "cancel +");

		if (getDiscoveryState() == 1)
			cancelSearch();
		else {

			handler.removeMessages(8192);
			handler.removeMessages(8193);
		}

		markSearchEnd();
		searching = false;
		Log.v("BT2_Discovery", "cancel -");

		return 0;
	}

	private int getDiscoveryState() {
		return discoveryState;
	}

	/**
	 * Matches on address ignoring case, under the foundDevices lock; a null device is never
	 * contained.
	 */
	boolean containsDevice(BluetoothDevice bluetoothDevice) {
		if (bluetoothDevice == null)
			return false;

		synchronized (foundDevices) {
			Iterator it = foundDevices.iterator();
			while (it.hasNext()) {
				BluetoothDevice item = (BluetoothDevice) it.next();
				if (item.getAddress().equalsIgnoreCase(
						bluetoothDevice.getAddress()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Cancels a running discovery before bonding; the BLOOD_PRESSURE and BLOOD_OXYGEN prefixes
	 * (starting with the same word) get one PIN and all other prefixes get the other. Any
	 * exception is logged and swallowed.
	 */
	void bondDevice(BluetoothDevice device) {
		try {
			String pin;

			if (deviceNamePrefix == null)
				return;

			Log.v("CVR-100B", "bond dev come");

			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}

			if (deviceNamePrefix.startsWith("mCloud"))
				pin = "0000";
			else
				pin = "1234";
			BluetoothUtils.setPin(device.getClass(), device, pin);
			BluetoothUtils.createBond(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same PIN choice as bondDevice but without starting a bond; the receiver calls it on pairing
	 * requests and when bonding begins.
	 */
	final void setPairingPin(BluetoothDevice device) {
		try {
			String pin;

			if (deviceNamePrefix == null)
				return;

			Log.v("CVR-100B", "bondIDCard dev come");

			if (deviceNamePrefix.startsWith("mCloud"))
				// 设置蓝牙PIN码
				pin = "0000";
			else
				pin = "1234";
			BluetoothUtils.setPin(device.getClass(), device, pin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A running discovery is cancelled first so that the search restarts. searching is set right
	 * after startDiscovery so that the DISCOVERY_STARTED broadcast is not ignored, and the
	 * previous results are cleared after a 100 ms pause.
	 */
	final void startSearch() {
		Log.v("BT2_Discovery", "search +" + deviceTypeId);

		if (adapter.isDiscovering()) {
			Log.v("BT2_Discovery", "cancelDiscovery  called");
			adapter.cancelDiscovery();
		}

		adapter.startDiscovery();
		searching = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		synchronized (foundDevices) {
			foundDevices.clear();
		}

		Log.v("BT2_Discovery", "search -" + deviceTypeId);
	}

	/**
	 * Only cancels when the adapter reports it is discovering; always returns 0.
	 */
	final int cancelSearch() {
		Log.v("BT2_Discovery", "cancel search +");

		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
			Log.v("BT2_Discovery", "cancel search");
		}

		Log.v("BT2_Discovery", "cancel search -");

		return 0;
	}

	@Override
	public int onDeviceChanged(DeviceType deviceType, String deviceAddress) {
		if (receiver == null)
			return -1;

		applyDeviceType(deviceType);

		Log.v("BT2_Discovery", "mDeviceType = " + deviceTypeId);

		handler.removeMessages(8192);
		handler.removeMessages(8193);

		// ts is used only in the log line below.
		long ts = System.currentTimeMillis() - lastActivityTime;
		long delay = BluetoothPolicy.getConnectDelay();

		if (delay < 5000) {
			delay = 5000;
		}

		Log.v("BT2_Discovery", "last ts= " + lastActivityTime + "gap =" + ts
				+ "wait =" + delay);

		Log.v("BT2_Discovery", "connect model =" + Build.MODEL);

		// After a failed connection, turn Bluetooth off so that it gets restarted below
		if (!("CVR-100B".equals(deviceNamePrefix)) && connectFailed
				&& BluetoothPolicy.restartOnFailure()) {
			// Disabling here lets the enable step below restart the adapter; the 1 s sleep blocks
			// the calling thread while it turns off.
			adapter.disable();

			connectFailed = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Either asks the user through the system enable dialog, which needs
		// FLAG_ACTIVITY_NEW_TASK because the context may not be an activity, or enables the
		// adapter directly, depending on policy.
		if (!adapter.isEnabled()) {
			Log.v("BT2_Discovery", "connect restart bluetooth");

			if (BluetoothPolicy.requestEnableByIntent()) {
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else
				adapter.enable();
		}

		boolean isCVR_100B = (deviceNamePrefix != null && deviceNamePrefix
				.equals("CVR-100B"));

		Message msg = handler.obtainMessage();
		msg.what = SearchHandler.ACTION_START_SEARCH;
		handler.sendMessageDelayed(msg, delay);

		long mSearchTimeout = 12000;
		if (isCVR_100B)
			delay += mSearchTimeout;
		else
			delay += mSearchTimeout;

		msg = handler.obtainMessage();
		msg.what = SearchHandler.ACTION_CANCEL_SEARCH;
		handler.sendMessageDelayed(msg, delay);
		// Resetting to 0 lets SearchHandler's cancel step tell that no DISCOVERY_STARTED arrived
		// after this scheduling.
		discoveryState = 0;
		return 0;
	}

	/**
	 * The policy flags are checked in order and the first true one wins. When deviceTypeId is 6
	 * all three static flags are cleared, which also affects later connections of every type, and
	 * a secure service-record socket on PRIVATE_UUID is used. Creation errors are swallowed,
	 * leaving socket as it was.
	 */
	private void createSocket() {

		RfcommSocketFactory factory = new RfcommSocketFactory(targetDevice);

		// The insecure service-record call exists only above API level 9, hence the SDK_INT check.
		if (deviceTypeId == 6) {
			BluetoothPolicy.useInsecureServiceRecord = false;
			BluetoothPolicy.useRfcommChannel = false;
			BluetoothPolicy.useInsecureRfcommChannel = false;
		}

		if (BluetoothPolicy.useInsecureServiceRecord && Build.VERSION.SDK_INT > 9)

		{
			try {
				socket = targetDevice
						.createInsecureRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v("BT2_Discovery",
						"createInsecureRfcommSocketToServiceRecord ");
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (BluetoothPolicy.useRfcommChannel) {
			try {
				Log.v("BT2_Discovery", "createRfcommSocket 6 +");
				socket = factory.createRfcommSocket(6);
				Log.v("BT2_Discovery", "createRfcommSocket 6 -");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (BluetoothPolicy.useInsecureRfcommChannel) {
			try {
				Log.v("BT2_Discovery", "createRfcommSocket 6 +");
				socket = factory.createInsecureRfcommSocket(6);
				Log.v("BT2_Discovery", "createRfcommSocket 6 -");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				socket = targetDevice
						.createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v("BT2_Discovery", "createRfcommSocketToServiceRecord  ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the whole connect on the calling thread and returns 0 on success or -3 for any
	 * exception, including an interrupted wait or sleep and a null socket. Bonding is attempted
	 * only when the device type is HOLTER or HOLTER2 or the device was seen in this search, policy
	 * requires bonding, and the bond state is 10 (BluetoothDevice.BOND_NONE).
	 */
	private int connectSocket() {
		int i = 0;

		Log.i("BT2_Discovery", "Bluetooth2 Connect +" + address);
		cancelRequested = false;
		connectFailed = false;

		try {
			if ((isBiocareDevice() || containsDevice(targetDevice))
					&& BluetoothPolicy.needBond() && targetDevice.getBondState() == 10) {

				Log.i("BT2_Discovery", "connect start bond...");

				bondDevice(targetDevice);

				// 等待配对完成
				synchronized (targetDevice) {
					// The receiver notifies this monitor when the target reaches BOND_BONDED; if
					// no notify comes, the wait times out after 12 s and the connect goes ahead
					// whatever the bond state.
					targetDevice.wait(12 * 1000);
				}
			}
			
			Log.i("BT2_Discovery", "connect state" + targetDevice.getBondState());
			// A device found in this search only needs discovery stopped after 800 ms, because
			// discovery slows connections; otherwise the connect waits for the policy's connect
			// delay.
			if (containsDevice(targetDevice)) {
				// 已经收到 ACTION_FOUND 广播
				Log.i("BT2_Discovery", "cancelDiscovery");
				Thread.sleep(800);
				if (adapter.isDiscovering())
					adapter.cancelDiscovery();
			}
			else {
				Log.i("BT2_Discovery", "connect sleep" + BluetoothPolicy.getConnectDelay());
				Thread.sleep(BluetoothPolicy.getConnectDelay());
			}

			Thread.sleep(100);

			Message msg = callbackHandler
					.obtainMessage(1011);
			msg.arg1 = deviceTypeId;
			msg.sendToTarget();

			createSocket();

			// createSocket swallows its own errors, so a failed creation only shows up here as a
			// null socket.
			if (socket == null)
				throw new Exception("socket null");


			ConnectionStatistics.connectStartTime = System.currentTimeMillis();
			Log.i("BT2_Discovery", "connect+");
			
			
			socket.connect();
			
			Log.i("BT2_Discovery", "connect-");

			ConnectionStatistics.connectEndTime = System.currentTimeMillis();
			msg = callbackHandler
					.obtainMessage(1012);
			msg.arg1 = deviceTypeId;
			msg.obj = address;

			// Success is reported 500 ms later with the address in obj.
			callbackHandler.sendMessageDelayed(msg, 500);

			lastFailedAddress = null;
		} catch (Exception e) {
			e.printStackTrace();
			lastFailedAddress = address;
			i = -3;
			closeSocket();

		}  finally {
			// Failure statistics are recorded only while finishTime is still 0; 1013 is sent on
			// every failure, and connectFailed makes the next onDeviceChanged consider restarting
			// the adapter.
			if (i != 0) {
				if (ConnectionStatistics.finishTime == 0) {
					ConnectionStatistics.failTime = System.currentTimeMillis();
					ConnectionStatistics.record();
				}

				Message msg = callbackHandler
						.obtainMessage(1013);
				msg.arg1 = deviceTypeId;
				msg.obj = address;
				msg.sendToTarget();

				connectFailed = true;
				cancelRequested = false;
			}
		}

		// A close() from another thread during the connect may have found no socket yet, so the
		// socket opened afterwards is closed here; close sets the flag again, hence the reset
		// after it.
		if (cancelRequested) {
			close();
			cancelRequested = false;
		}

		Log.i("BT2_Discovery", "Bluetooth2 Connect -");

		return i;
	}

	@Override
	public OutputStream getOutputStream() {
		if (socket == null)
			return null;

		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int close() {
		cancelRequested = true;
		closeSocket();
		return 0;
	}

	/**
	 * Synchronized on this connector so that the failure path and a caller's close do not close
	 * the same socket twice; if close throws, the field keeps the old socket.
	 */
	private synchronized void closeSocket() {
		Log.i("BT2_Discovery", "closeSocket+");

		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.i("BT2_Discovery", "closeSocket-");
	}

	final boolean isBiocareDevice() {
		return deviceNamePrefix != null && deviceNamePrefix.startsWith("BIOCARE");
	}

	/**
	 * Writes the static lastActivityTime that onDeviceChanged logs, and resets BluetoothPolicy.
	 */
	public void markSearchEnd() {
		lastActivityTime = System.currentTimeMillis();

		BluetoothPolicy.resetState();
	}

}
