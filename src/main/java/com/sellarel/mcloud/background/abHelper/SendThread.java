/*
 * Sends one queued command at a time and waits for its reply. It packs and writes each command,
 * then waits up to the subclass's expiry for onReceived. It makes at most three attempts until
 * isValid accepts the last received command id. Queue waits use the send thread's monitor, and
 * reply waits use the receive thread's monitor.
 */
package com.sellarel.mcloud.background.abHelper;

import android.util.Log;

import com.sellarel.mcloud.background.util.ByteDump;

import java.io.IOException;

class SendThread extends Thread {
	SendThread(final ClientWorker worker) {
		retryCount = (short) 0;
		lastSendTime = 0;
		this.worker = worker;
	}

	/**
	 * Runs on the receive thread through onReply. The replied flag records a reply that arrives
	 * before the sender starts waiting.
	 */
	public void onReceived(int commandId) {
		lastReceived = commandId;
		synchronized (worker.receiveThread) {
			replied = true;
			Log.v("ClientWoker", "onReceived send command " + commandId);
			worker.receiveThread.notify();
		}
	}

	@Override
	public void run() {
		Log.i("ClientWoker", "send thread +");
		while (true) {
			if (!worker.running)
				break;
			boolean waiting = false;

			synchronized (worker.commandQueue) {
				if (worker.commandQueue.isEmpty() && worker.urgentQueue.isEmpty()) {
					waiting = true;
				}
			}

			Log.d("ClientWoker", "wait mCommandList begin" + waiting);
			if (waiting) {
				// Rechecked under this monitor, which producers also take in order to notify, so
				// work added after the first check still wakes this thread.
				synchronized (worker.sendThread) {
					try {
						if (worker.commandQueue.isEmpty() && worker.urgentQueue.isEmpty())
							worker.sendThread.wait();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d("ClientWoker", "wait mCommandList end");
			if (!worker.running)
				break;

			worker.receivedLength = 0;
			Command command = null;
			synchronized (worker.commandQueue) {
				// The normal queue is served before the urgent one.
				if (!worker.commandQueue.isEmpty())
					command = (Command) worker.commandQueue.remove();
				else if (!worker.urgentQueue.isEmpty())
					command = (Command) worker.urgentQueue.remove();
			}
			if (command == null)
				continue;

			lastReceived = -1;
			replied = false;
			retryCount = (short) 0;
			worker.lastCommand = command.commandId;
			Log.d("ClientWoker", "send command =  " + command.commandId
					+ ",from command list");
			byte[] data = worker.pack(command);
			if (data == null)
				continue;

			boolean needSend = true;
			while (true) {
				// Counts attempts: values 0, 1 and 2 pass, so each command gets at most three.
				if (this.retryCount++ < 3) {

					long now = System.currentTimeMillis();
					long receiveInterval = worker.lastReceiveTime
							- this.lastSendTime;
					long sendInterval = now - this.lastSendTime;
					if (needSend) {
						try {
							Log.d("ClientWoker", "send command =  "
									+ command.commandId + ",["
									+ receiveInterval + "," + sendInterval
									+ "], left="
									+ (worker.commandQueue.size() + worker.urgentQueue
											.size()) + ", content ="
									+ ByteDump.dump(data));
							worker.output.write(data);
							worker.skipSend = false;
							this.lastSendTime = System.currentTimeMillis();
						} catch (IOException e) {
							e.printStackTrace();
							Log.d("ClientWoker",
									"send command content IOException ");
							// A failed write uses up an attempt without waiting.
							continue;
						}
					}
					Log.d("ClientWoker", "send command =  OK" + this.toString());
					int expiration = worker.getExpiration(command.commandId);
					synchronized (worker.receiveThread) {
						try {
							Log.d("ClientWoker", "send command = wait before"
									+ expiration);

							// An earlier reply skips the full wait, and the flag is cleared for
							// the next attempt.
							if (!replied)
								worker.receiveThread.wait(expiration);
							replied = false;
							Log.d("ClientWoker", "send command = wait OK");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.d("ClientWoker", "send command wait expiration end for "
							+ command.commandId);
					if (!worker.running) {
						Log.i("ClientWoker", "send thread -");
						return;
					}
					// An ignored reply uses up an attempt, and the next pass only waits again
					// without resending.
					if (worker.isIgnore(command.commandId, lastReceived)) {
						needSend = false;
						continue;
					}

					Log.i("ClientWoker",
							"justtest command.command: " + command.commandId);
					Log.i("ClientWoker", "justtest mCmdReceived: "
							+ lastReceived);
					boolean valid = worker.isValid(command.commandId,
							lastReceived);
					Log.i("ClientWoker", "VALID: " + String.valueOf(valid));
					if (valid) {
						break;
					}

					Log.d("ClientWoker", "send command = mProtocal isValid");
					needSend = true;
					continue;
				} else {
					break;
				}
			}
			// After three attempts with no valid reply, a timeout reply is delivered and incoming
			// data is dropped until the next write.
			if ((this.retryCount >= 3)
					&& (!worker.isValid(command.commandId, lastReceived))) {
				Log.v("ClientWoker", "send over time command");
				worker.onTimeout(1);
				worker.skipSend = true;

			}
		}

		Log.i("ClientWoker", "send thread -");
	}

	private int lastReceived;
	private volatile boolean replied;
	final ClientWorker worker;
	private short retryCount;
	private long lastSendTime;
}
