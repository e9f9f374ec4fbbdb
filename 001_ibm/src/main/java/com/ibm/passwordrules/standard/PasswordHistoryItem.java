/*
 * Holds the two hashes of one former password, set once in the constructor and only read
 * afterwards; the arrays are stored and returned as given, so holders of this item share them.
 */
package com.ibm.passwordrules.standard;

/**
 * One entry of a user's password history: the hash of a former password and the hash of the same
 * password reversed, which the NotRepeated and NotReversed rules compare against.
 */
public class PasswordHistoryItem {

	private byte[] passwordHash = null;
	private byte[] reversedPasswordHash = null;

	public PasswordHistoryItem(byte[] passwordHash, byte[] reversedPasswordHash) {
		this.passwordHash = passwordHash;
		this.reversedPasswordHash = reversedPasswordHash;
	}

	public byte[] getPasswordHash() {
		return passwordHash;
	}

	public byte[] getReversedPasswordHash() {
		return reversedPasswordHash;
	}
}
