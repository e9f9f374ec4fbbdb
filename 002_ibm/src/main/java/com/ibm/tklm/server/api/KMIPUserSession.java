/*
 * Adds a certificate UUID to the KMIP client session and gives a typed view of the credentials
 * held by KLMUserSession.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;

/**
 * Session of a KMIP client. Its credentials are the device metadata of the client, or the client
 * certificate as a string.
 */
public class KMIPUserSession extends KLMUserSession {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setCertUUID is called; the constructor does not set it.
	 */
	private String certUUID;

	public KMIPUserSession() {
		super();
	}

	public DeviceMetadata getDeviceMetadata() {
		Object creds = getCreds();
		// Null when the credentials are a certificate string, are absent, or are of any other
		// type.
		return (creds instanceof DeviceMetadata) ? (DeviceMetadata) creds : null;
	}

	public String getCertUUID() {
		return certUUID;
	}

	public void setCertUUID(String certUUID) {
		this.certUUID = certUUID;
	}
}
