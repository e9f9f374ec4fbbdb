/*
 * Holds the identity of a KMIP client as plain fields with getters and setters, and checks none of
 * them. A field stays null, or zero for the port, until its setter is called.
 */
package com.ibm.tklm.kmip;

import java.security.cert.Certificate;

/**
 * Who sent a KMIP request: the peer's address, host and port, the certificates of its TLS session
 * and the UUID of the matching client certificate in the key server.
 */
public class KMIPClientIdentification {

	String address;
	String host;
	int clientPort;
	/**
	 * The array is stored and returned as given, without a copy, so changes made by the caller
	 * show through.
	 */
	Certificate[] certificates;
	/**
	 * Set separately from the certificates, by whoever matched them against the key server's
	 * client certificates.
	 */
	String certUUID;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public Certificate[] getCertificates() {
		return certificates;
	}

	public void setCertificates(Certificate[] certificates) {
		this.certificates = certificates;
	}

	public String getCertUUID() {
		return certUUID;
	}

	public void setCertUUID(String certUUID) {
		this.certUUID = certUUID;
	}
}
