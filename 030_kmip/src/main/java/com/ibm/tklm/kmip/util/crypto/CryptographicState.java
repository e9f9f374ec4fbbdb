/*
 * Holds the MessageDigest of a streamed operation, so a digest begun in one batch item can be
 * carried on by later items through the getter and setter.
 */
package com.ibm.tklm.kmip.util.crypto;

import java.security.MessageDigest;

/**
 * State of a streamed cryptographic operation between its batch items (KMIP 1.3 correlation
 * value): the digest being computed.
 */
public class CryptographicState {

	private MessageDigest messageDigest;

	public MessageDigest getMessageDigest() {
		return messageDigest;
	}

	public void setMessageDigest(MessageDigest messageDigest) {
		this.messageDigest = messageDigest;
	}
}
