/*
 * Turns the adapter and device broadcasts registered by Bluetooth2Connector.start into changes on
 * its owner and messages to owner.callbackHandler. Discovery broadcasts are ignored unless
 * owner.searching is set. Found devices are filtered by name prefix, skipped if their address is
 * already known, and added to owner.foundDevices under the list's lock. Pairing and bond
 * broadcasts are handled only when owner.isBiocareDevice() is true, and reaching the bonded state
 * wakes the connectSocket thread waiting on owner.targetDevice.
 */
package com.sellarel.mcloud.background.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.util.BluetoothUtils;

class BluetoothEventReceiver extends BroadcastReceiver {

	final Bluetooth2Connector owner;

	BluetoothEventReceiver(Bluetooth2Connector owner) {
		this.owner = owner;
	}

	@Override()
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.v("BT2_Discovery", "bluetooth action =" + action);

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			// 12 and 10 are BluetoothAdapter's STATE_ON and STATE_OFF; STATE_ON runs a search that
			// SearchHandler could not start while the adapter was off, and STATE_OFF posts 1007
			// with arg2 1.
			if (state == 12) {
				if (owner.restartPending) {
					owner.startSearch();
					owner.restartPending = false;
				}
			} else if (state == 10)
				owner.postResult(
						1007, 1, null);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			Log.v("BT2_Discovery", "begin search...");
			if (!owner.searching)
				return;

			synchronized (owner.foundDevices) {
				// discoveryState moves to 1 before 1002 is posted, so SearchHandler's cancel step
				// no longer reports an empty search.
				owner.discoveryState = 1;
			}

			Message msg = owner.callbackHandler.obtainMessage();
			msg.what = 1002;
			msg.arg1 = owner.deviceTypeId;
			owner.callbackHandler.sendMessage(msg);

			BluetoothPolicy.resetState();
			owner.discoveryStartTime = System.currentTimeMillis();
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			if (!owner.searching)
				return;

			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			Log.v("BT2_Discovery", "search dev Name  =" + device.getName()
					+ "dev addr =" + device.getAddress() + "math="
					+ BluetoothUtils.isMacAddr(device.getAddress()));

			device.getName();

			if (owner.containsDevice(device))
				return;

			if (device.getName() == null)
				return;

			// Skip devices whose name does not start with the expected prefix
			if (owner.deviceNamePrefix == null
					|| (owner.deviceNamePrefix != null
							&& device.getName() != null && !device.getName()
							.startsWith(owner.deviceNamePrefix)))
				return;

			// For the ID_CARD prefix, an unbonded device is bonded as soon as it is found during
			// the search.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED
					&& owner.deviceNamePrefix
							.equals("CVR-100B"))
				owner.bondDevice(device);

			owner.retryCount = 0;

			synchronized (owner.foundDevices) {
				owner.foundDevices.add(device);

				// 12288 carries the bond state in arg2 and the address in obj, and is sent while
				// the list lock is still held.
				Message msg = owner.callbackHandler.obtainMessage();
				msg.what = 12288;
				msg.arg1 = owner.deviceTypeId;
				msg.arg2 = device.getBondState();
				msg.obj = device.getAddress();
				owner.callbackHandler.sendMessage(msg);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			if (!owner.searching)
				return;

			Log.v("BT2_Discovery", "...end search device type=" + owner.deviceTypeId );

			synchronized (owner.foundDevices) {
				owner.discoveryState = 2;
				// 12289 reports an empty search and 12290 a search with results; with three empty
				// searches retryCount goes 1, 2, 3, then the adapter is disabled and the count
				// resets to 0.
				if (owner.foundDevices.size() == 0) {
					Message msg = owner.callbackHandler.obtainMessage();
					msg.what = 12289;
					msg.arg1 = owner.deviceTypeId;
					owner.callbackHandler.sendMessage(msg);

					owner.retryCount++;

					// Turn Bluetooth off after three searches in a row found nothing
					if (owner.retryCount > 2) {
						owner.adapter.disable();
						owner.retryCount = 0;
					}
				} else {
					Message msg = owner.callbackHandler.obtainMessage();
					msg.what = 12290;
					msg.arg1 = owner.deviceTypeId;
					owner.callbackHandler.sendMessage(msg);
				}
			}

			owner.markSearchEnd();

			// Removes the scheduled cancel so that SearchHandler does not post a second 12289 for
			// a search that has already ended.
			owner.handler.removeMessages(SearchHandler.ACTION_CANCEL_SEARCH);

			owner.searching = false;
		} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			if (!owner.isBiocareDevice())
				return;

			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			if ("CVR-100B".equals(device.getName())
					|| BluetoothPolicy.needBond()) {
				owner.setPairingPin(device);
			}
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			if (!owner.isBiocareDevice())
				return;

			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			Log.v("BT2_Discovery",
					"bluetooth bond state =" + device.getBondState());

			if ((((device.getName() != null && device.getName().equals(
					"CVR-100B")) || BluetoothPolicy.needBond()) && BluetoothDevice.BOND_BONDING == device
					.getBondState())) {
				// While the bond is in progress, the PIN is set for the ID_CARD device or when
				// policy requires bonding.
				owner.bonding = true;
				owner.setPairingPin(device);
			} else if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
				// Only a bond to the connecting target wakes the wait in connectSocket; other
				// devices only clear the bonding flag.
				if (owner.targetDevice != null) {
					if (device.getAddress()
							.equals(owner.targetDevice.getAddress())) {
						// Wake up the connection waiting for bonding to finish
						synchronized (owner.targetDevice) {
							owner.targetDevice.notify();
						}
					}
				}

				owner.bonding = false;

				boolean isIDCardConnecting = "CVR-100B".equals(device.getName());

				if (isIDCardConnecting) {
					Message msg = owner.callbackHandler.obtainMessage();
					msg.what = 16385;
					msg.arg1 = owner.deviceTypeId;
					owner.callbackHandler.sendMessage(msg);
				}
			}

		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
				.equals(action)) {
			Log.i("BT2_Discovery", "ACL_disconnected...");
			owner.lastActivityTime = System.currentTimeMillis();
			BluetoothPolicy.resetState();
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
				.equals(action)) {
			// A disconnect of the target device posts 1014, with arg2 1 when the adapter is off
			// and 0 when it is on.
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			if (owner.targetDevice != null
					&& owner.targetDevice.getAddress().equalsIgnoreCase(
							device.getAddress())) {
				Message msg = owner.callbackHandler
						.obtainMessage(1014);
				msg.arg1 = owner.deviceTypeId;
				msg.arg2 = owner.adapter.isEnabled() ? 0 : 1;
				msg.obj = device.getAddress();
				owner.callbackHandler.sendMessage(msg);
				Log.v("BT2_Discovery", "disconnected" + owner.deviceTypeId );

			}
		}

		// Branches that return early never reach this reset.
		BluetoothPolicy.resetState();
	}

}
