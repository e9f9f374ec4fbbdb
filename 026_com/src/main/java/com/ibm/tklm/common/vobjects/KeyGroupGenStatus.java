/*
 * Bundles the result of one key group generation so it can be returned or serialized as a unit;
 * all three fields are set through setters and start null or 0.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * Outcome of generating a key group: the group, the status of its key generation, and an
 * overall status code (1 when no key failed, 2 when at least one key failed).
 */
public class KeyGroupGenStatus implements Serializable {

	private static final long serialVersionUID = 2950748235312667930L;

	private KLMKeyGroup keyGroup;
	private KeyOpStatus keyStatus;
	/**
	 * Stays 0 until setStatus is called, which is outside the documented 1 and 2.
	 */
	private int status;

	public KLMKeyGroup getKeyGroup() {
		return keyGroup;
	}

	public void setKeyGroup(KLMKeyGroup keyGroup) {
		this.keyGroup = keyGroup;
	}

	public KeyOpStatus getKeyStatus() {
		return keyStatus;
	}

	public void setKeyStatus(KeyOpStatus keyStatus) {
		this.keyStatus = keyStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
