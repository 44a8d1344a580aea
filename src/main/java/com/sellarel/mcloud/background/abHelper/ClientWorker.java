/*
 * Base class for device clients that talk over a Connection using three threads. A connect thread
 * opens the transport and then starts a send thread and a receive thread, which share this
 * worker's fields. Callers queue Commands with sendTo or sendRelayTo. The send thread packs and
 * writes each command, then waits until onReply reports a reply. Subclasses supply packing,
 * unpacking, expiry and validity rules, and choose follow-up commands.
 */
package com.sellarel.mcloud.background.abHelper;

import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bluetooth.BluetoothPolicy;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ClientWorker implements ClientLink {
	Connection transport;
	Queue commandQueue;
	/**
	 * Whenever onReply adds to this queue it clears it first, so it holds at most one command; it
	 * is locked through commandQueue's monitor.
	 */
	Queue urgentQueue;
	volatile boolean initialized;
	volatile boolean running;

	long lastReceiveTime;

	/**
	 * Byte count since the current command was taken from a queue. The send thread resets it, and
	 * raw-data replies report it as their status.
	 */
	int receivedLength;

	private byte[] pendingData;

	private int pendingCount;

	/**
	 * Set after a command times out, so the receive thread drops data until the next successful
	 * write.
	 */
	boolean skipSend;

	SendThread sendThread;
	ReceiveThread receiveThread;
	ConnectThread connectThread;
	TimerTask connectTimeoutTask;
	OutputStream output;
	InputStream input;
	Timer timer;
	int lastCommand;

	public ClientWorker(Handler handler, Connection transport) {
		commandQueue = new LinkedList();
		urgentQueue = new LinkedList();
		this.initialized = false;
		this.running = false;
		lastReceiveTime = 0;

		receivedLength = 0;
		pendingData = null;
		pendingCount = 0;

		skipSend = false;
		this.transport = transport;
	}

	/**
	 * Needs both streams, which the connect thread fetches first. running is set before the
	 * threads start so their loops do not exit at once.
	 */
	final int startThreads() {
		if (input == null || output == null) {
			return -1;
		}
		sendThread = new SendThread(this);
		receiveThread = new ReceiveThread(this);
		running = true;
		sendThread.start();
		receiveThread.start();
		return 0;
	}

	/**
	 * Handles only type 1: a reply with status -1 for the last command goes through onReply.
	 */
	int onTimeout(int timeoutType) {
		switch (timeoutType) {
		case 1:
			Reply mReply = new Reply();
			mReply.command = lastCommand;
			mReply.status = -1;
			mReply.detail = new String("err time out").getBytes();
			onReply(mReply);
			break;
		}

		return 0;
	}

	/**
	 * Clears both flags so the loops end, then wakes both threads and joins them for at most 3000,
	 * 1000 and 100 ms. If interrupted, it restores the interrupt flag and returns -1.
	 */
	private int stopThreads() {
		Log.v("ClientWoker", "cease +");
		try {
			initialized = false;
			running = false;

			Log.v("ClientWoker", "cease mRecvThread");
			Log.v("ClientWoker", "cease mSendThread");
			if (sendThread != null && sendThread.isAlive()
					&& receiveThread != null) {
				synchronized (sendThread) {
					sendThread.notify();
				}
				synchronized (receiveThread) {
					Log.v("ClientWoker", "cease mRecvThread\ufffd\ufffdsend command");
					receiveThread.notify();
				}
				sendThread.join(3000L);
				sendThread = null;
			}

			if (receiveThread != null && receiveThread.isAlive()) {
				receiveThread.join(1000L);
				receiveThread = null;
			}
			Log.v("ClientWoker", "cease mConnectThread");
			if (connectThread != null && connectThread.isAlive()) {
				connectThread.interrupt();
				connectThread.join(100L);
				connectThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			if (connectThread != null) {
				connectThread.interrupt();
			}
			Thread.currentThread().interrupt();
			return -1;
		}
		Log.v("ClientWoker", "cease -");
		return 0;
	}

	/**
	 * Returns -1 without a send thread, -2 for a null reply, and 0 otherwise. Any follow-up
	 * command is queued; an urgent one replaces the urgent queue's contents. Raw-data replies,
	 * which have command -1, are not passed to the send thread.
	 */
	protected int onReply(Reply reply) {

		int ret = -1;
		if (sendThread == null) {
			return ret;
		}
		if (reply == null) {
			ret = -2;
			return ret;
		}
		Log.v("ClientWoker", "on Recv +" + reply);
		final Command newCmd = onNextOperation(reply);
		Log.v("ClientWoker", "on Recv " + newCmd);
		if (newCmd != null) {
			synchronized (commandQueue) {
				if (newCmd.urgent) {
					urgentQueue.clear();
					urgentQueue.add(newCmd);
				} else {
					commandQueue.add(newCmd);
				}
			}
			if (sendThread == null) {
				return ret;
			}
			synchronized (sendThread) {

				sendThread.notify();
			}
		}

		if (sendThread != null) {
			if (reply.command != -1) {
				sendThread.onReceived(reply.command);

			}
			Log.v("ClientWoker", "on Recv -" + commandQueue.size());
			ret = 0;
		}

		return ret;

	}

	/**
	 * Returns 0 at once, or -1 without a transport. For a positive timeout, the task fires after
	 * the policy delay plus the timeout: for example, a 2000 ms delay plus 5000 gives 7000 ms.
	 */
	@Override
	public int init(String address, int connectTimeoutMsec) {
		Log.v("ClientWoker", "init +" + address);
		if (transport == null)
			return -1;
		initialized = true;
		connectThread = new ConnectThread(this, address);
		connectThread.start();
		if (connectTimeoutMsec > 0) {
			if (connectTimeoutTask != null) {
				connectTimeoutTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer(true);
			connectTimeoutTask = new ConnectTimeoutTask(this);
			timer.schedule(connectTimeoutTask, BluetoothPolicy.getConnectDelay()
					+ connectTimeoutMsec);
		}
		Log.v("ClientWoker", "init -");
		return 0;
	}

	/**
	 * Sets the transport and queue to null, so a later init returns -1.
	 */
	@Override
	public int uninit() {
		Log.v("ClientWoker", "uninit +");
		int ret = stopThreads();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		transport.close();
		transport = null;

		commandQueue.clear();

		commandQueue = null;
		Log.v("ClientWoker", "uninit -");

		return ret;
	}

	/**
	 * Payload is the byte array under key "data", and the device id serves as command id. Returns
	 * -1 unless the threads are running.
	 */
	@Override
	public int sendTo(int deviceId, HashMap para) {
		byte[] data = null;
		if (!running) {
			return -1;
		}
		if (para != null) {
			data = (byte[]) para.get("data");
		}
		final Command mCommand = new Command(deviceId, data);
		synchronized (commandQueue) {
			commandQueue.add(mCommand);
		}
		Log.d("ClientWoker", "send command  add" + mCommand.commandId);
		synchronized (sendThread) {

			sendThread.notify();
		}
		onPrevOperatrion(para);
		return 0;
	}

	@Override
	public int sendRelayTo(int commandId, HashMap para) {
		if(running == false)
			return -1;
		byte[] data = null;
		if (para != null) {
			data = (byte[]) para.get("data");
		}
		final Command mCommand = new Command(commandId, data);
		synchronized (commandQueue) {
			commandQueue.add(mCommand);
		}
		synchronized (sendThread) {
			sendThread.notify();
		}
		onPrevOperatrion(para);
		return 0;
	}

	/**
	 * Queues nothing; it hands the subclass a map in which key cancelRelay holds the id.
	 */
	@Override
	public int cancelRelay(int commandId) {		
		HashMap para = new HashMap();
		para.put("cancelRelay", commandId);
		onPrevOperatrion(para);
		return 0;
	}

	public abstract DeviceType getDeviceType();

	public abstract byte[] pack(Command paramCommand);

	public abstract Reply[] unpack(int paramInt, byte[] paramArrayOfByte);

	public abstract int getExpiration(int paramInt);

	public abstract boolean isValid(int paramInt1, int paramInt2);

	/**
	 * Returning true makes the send thread wait again without resending.
	 */
	public boolean isIgnore(int expectedCommand, int commandId) {
		return false;
	}

	public abstract void onPrevOperatrion(HashMap paramHashMap);

	public abstract Command onNextOperation(Reply paramReply);
}
