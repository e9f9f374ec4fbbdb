/*
 * Builds the length-prefixed layout once, in the constructor, and getBytes returns that same array
 * without copying it.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

/**
 * The clear content of a key answer before it is encrypted (see EncryptedKeyBlock): the alias
 * that the drive asked for and the key's material, each as a 2 byte length and the bytes.
 */
class KeyPayload {
	private final byte[] bytes;

	KeyPayload(byte[] alias, byte[] keyMaterial) {
		// 4 bytes of lengths plus both fields: a 5 byte alias and a 32 byte key give 41 bytes,
		// laid out as 00 05, alias, 00 20, key. Each length keeps only its low 16 bits.
		bytes = new byte[4 + alias.length + keyMaterial.length];
		bytes[0] = (byte) (alias.length >> 8);
		bytes[1] = (byte) alias.length;
		System.arraycopy(alias, 0, bytes, 2, alias.length);
		int at = 2 + alias.length;
		bytes[at] = (byte) (keyMaterial.length >> 8);
		bytes[at + 1] = (byte) keyMaterial.length;
		System.arraycopy(keyMaterial, 0, bytes, at + 2, keyMaterial.length);
	}

	byte[] getBytes() {
		return bytes;
	}
}
