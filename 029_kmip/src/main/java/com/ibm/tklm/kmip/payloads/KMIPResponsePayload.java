/*
 * Every subclass is fixed as a response, with result values that by default report success and
 * give no reason or message. Subclasses can override these getters.
 */
package com.ibm.tklm.kmip.payloads;

/**
 * Base of all response payloads.
 */
public abstract class KMIPResponsePayload extends KMIPPayload {

	public boolean isRequest() {
		return false;
	}

	/**
	 * @return the result status of the operation: 0, success, unless the payload tells otherwise
	 */
	public int getResultStatus() {
		return 0;
	}

	/**
	 * Both this and getResultMessage return null unless a subclass overrides them.
	 */
	public Integer getResultReason() {
		return null;
	}

	public String getResultMessage() {
		return null;
	}
}
