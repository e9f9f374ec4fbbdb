/*
 * Holds a lease reply as a lease length in seconds and a last-changed time in epoch milliseconds,
 * both fixed by the constructor since no setters exist.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;

import java.io.Serializable;
import java.util.Date;

public class ObtainLeaseResponse implements Serializable {

	private static final long serialVersionUID = -4356719396687816256L;
	private long lastChanged;
	private int leaseLength;

	public ObtainLeaseResponse(int leaseTime, long lastChanged) {
		leaseLength = leaseTime; 
		this.lastChanged = lastChanged; 
	}
	public int getLeaseSeconds() {
		return leaseLength;
	}
	public LastChanged getLastChanged() {
		// Builds a new Date and LastChanged from the stored long on every call, so changing the
		// returned object leaves this response unchanged.
		return new LastChanged(new Date(lastChanged));
	}
	public long getLastChangedLong() {
		return lastChanged;
	}
}
