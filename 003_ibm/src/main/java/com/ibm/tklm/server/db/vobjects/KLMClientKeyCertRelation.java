/*
 * A mutable bean that links a client UUID to a key or certificate UUID, holding its hash bytes and
 * two free-text fields. Every field starts null and is filled through setters. The
 * serialVersionUID is fixed, so renaming or retyping fields breaks reading instances serialized
 * earlier.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class KLMClientKeyCertRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientUUID;
	private String keyCertUUID;
	private byte[] keyCertHash;
	private String additionalInfo1;
	private String additionalInfo2;

	public KLMClientKeyCertRelation() {
	}

	public String getClientUUID() {
		return clientUUID;
	}

	public void setClientUUID(String clientUUID) {
		this.clientUUID = clientUUID;
	}

	public String getKeyCertUUID() {
		return keyCertUUID;
	}

	public void setKeyCertUUID(String keyCertUUID) {
		this.keyCertUUID = keyCertUUID;
	}

	/**
	 * The stored array itself is returned and the setter keeps the caller's array, so changes made
	 * through either reference show in this object.
	 */
	public byte[] getKeyCertHash() {
		return keyCertHash;
	}

	public void setKeyCertHash(byte[] keyCertHash) {
		this.keyCertHash = keyCertHash;
	}

	public String getAdditionalInfo1() {
		return additionalInfo1;
	}

	public void setAdditionalInfo1(String additionalInfo1) {
		this.additionalInfo1 = additionalInfo1;
	}

	public String getAdditionalInfo2() {
		return additionalInfo2;
	}

	public void setAdditionalInfo2(String additionalInfo2) {
		this.additionalInfo2 = additionalInfo2;
	}

	public String toString() {
		// Only the hash length is printed, or 0 when it is null: a 32-byte hash shows as
		// keyCertHash=32, and its bytes never reach a trace.
		return "KLMClientKeyCertRelation[clientUUID=" + clientUUID + ", keyCertUUID=" + keyCertUUID + ", keyCertHash=" + (keyCertHash == null ? 0 : keyCertHash.length) + ", additionalInfo1=" + additionalInfo1 + ", additionalInfo2=" + additionalInfo2 + "]";
	}
}
