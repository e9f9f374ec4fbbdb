/*
 * Every subclass is fixed as a request because isRequest always returns true.
 */
package com.ibm.tklm.kmip.payloads;

/**
 * Base of all request payloads.
 */
public abstract class KMIPRequestPayload extends KMIPPayload {

	public boolean isRequest() {
		return true;
	}
}
