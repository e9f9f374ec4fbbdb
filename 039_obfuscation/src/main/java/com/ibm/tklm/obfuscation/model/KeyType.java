package com.ibm.tklm.obfuscation.model;

/**
 * The kinds of key records in the key file: K1 holds the key, K2 the IV bytes, K3 and K4 random
 * blocks.
 */
public enum KeyType {
	K1, K2, K3, K4
}
