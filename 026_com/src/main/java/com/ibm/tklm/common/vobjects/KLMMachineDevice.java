/*
 * Links a machine identifier to a device under its own uuid, with an auto-pend flag, the date it
 * became pending, and a version that starts at -1. Every field is a plain reference that is set
 * and read through accessors, with no checks or copying.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;

public class KLMMachineDevice implements Serializable {

	private static final long serialVersionUID = 7432290842094502248L;

	private String uuid = null;
	
	private KLMMachineIdentifier machineID = null;

	private KLMDevice  device = null;

	private boolean autoPend = false;

	private Date pendingDate = null;

	private int version = -1;

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public KLMMachineIdentifier getMachineID() {
		return machineID;
	}

	public void setMachineID(KLMMachineIdentifier machineID) {
		this.machineID = machineID;
	}
	
	public void setDevice(KLMDevice device) {
		this.device = device;
	}

	public KLMDevice getDevice() {
		return device;
	}

	/**
	 * The pending accessors read and write autoPend only and do not touch pendingDate, so callers
	 * set the two separately.
	 */
	public boolean isPending() {
		return this.autoPend;
	}

	public void setPending(boolean autoPend) {
		this.autoPend = autoPend;
	}

	public Date getPendingDate() {
		return this.pendingDate;
	}

	
	public void setPendingDate(Date pendingDate) {
		this.pendingDate = pendingDate;
	}

	public String getMachineDeviceUuid() {
		return this.uuid;
	}
	
	public void setMachineDeviceUuid(String uuid) {
		this.uuid = uuid;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("KLMMachineDevice [");
		// Adds Object's default text from super, prints the pending date only when it is set, and
		// leaves out the machine identifier and the device.
		sb.append(super.toString());
		sb.append("\n autoPend = " + this.autoPend);
		if (this.pendingDate != null) {
			sb.append("\n autoPend Date = " + this.pendingDate.toString());
		}
		sb.append("\n Version = " + this.version);
		sb.append("\n UUID = " + this.uuid);
		sb.append("]");
		return sb.toString();
	}

}
