/*
 * Holds the parameters of a KMIP client encrypt or decrypt request: the client and key UUIDs, an
 * IV flag and an operation code, each set and read with no checks. The two int fields start at 0
 * until set.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * 
 * This class contains the parameters of a KMIP client encrypt or decrypt
 * operation.
 * 
 */

public class KMIPClientEncryptDecrypt implements Serializable {

	private static final long serialVersionUID = -3297559183085418408L;

	/**
	 * Type hints
	 */
	public static int TYPE_CLIENT = 1;
	public static int TYPE_SERVER = 2;

	private String clientUuid;
	private String keyUuid;
	private int ivFlag;
	private int operation;

	/**
	 * Creates a new instance.
	 */
	public KMIPClientEncryptDecrypt() {
		super();
	}

	public String getClientUuid() {
		return clientUuid;
	}

	public void setClientUuid(String clientUuid) {
		this.clientUuid = clientUuid;
	}

	public String getKeyUuid() {
		return keyUuid;
	}

	public void setKeyUuid(String keyUuid) {
		this.keyUuid = keyUuid;
	}
	
	public int getIvFlag() {
		return ivFlag;
	}

	public void setIvFlag(int ivFlag) {
		this.ivFlag = ivFlag;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
	
	/**
	 * toString method
	 */
	public String toString() {
		// Returns an empty string, so logging this object shows none of its fields.
		return (new String());
	}
}
