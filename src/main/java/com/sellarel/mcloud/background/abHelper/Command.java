/*
 * A queued unit of work: command id, optional payload, and an urgency flag that starts false.
 */
package com.sellarel.mcloud.background.abHelper;

public class Command {
	public int commandId;
	public byte[] data;
	public boolean urgent;

	public Command(int commandId, byte[] data) {
		this.commandId = commandId;
		this.data = data;
		this.urgent = false;
	}
}
