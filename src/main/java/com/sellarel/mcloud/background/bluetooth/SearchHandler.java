/*
 * Runs the delayed start-search and cancel-search messages that
 * Bluetooth2Connector.onDeviceChanged schedules, on the looper of the thread that constructed its
 * owner.
 */
package com.sellarel.mcloud.background.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SearchHandler extends Handler {
	final Bluetooth2Connector owner;

	static final int ACTION_START_SEARCH = 8192;
	static final int ACTION_CANCEL_SEARCH = 8193;

	SearchHandler(Bluetooth2Connector owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.v("BT2_Discovery", "handleMessage +" + msg.what);

		switch (msg.what) {
		case ACTION_START_SEARCH:
			// Search again once Bluetooth has been turned on
			if(!owner.adapter.isEnabled()) {
				owner.restartPending = true;
			}
			owner.startSearch();
			break;
		case ACTION_CANCEL_SEARCH:
			owner.cancelSearch();
		
			// A state still at 0 means DISCOVERY_STARTED never arrived, so the empty result 12289
			// is reported here.
			if (owner.discoveryState == 0) {
				Log.v("BT2_Discovery", "...end ACTION_CANCEL_SEARCH device type=" + owner.deviceTypeId );
				Message msg2 = owner.callbackHandler
						.obtainMessage();
				msg2.what = 12289;
				msg2.arg1 = owner.deviceTypeId;
				owner.callbackHandler.sendMessage(msg2);
			}
			break;
		
		}

		super.handleMessage(msg);
	}
}
