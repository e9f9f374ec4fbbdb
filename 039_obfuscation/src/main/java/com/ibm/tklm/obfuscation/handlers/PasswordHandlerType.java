package com.ibm.tklm.obfuscation.handlers;

/**
 * The kinds of password handler the PasswordHandlerFactory hands out.
 */
public enum PasswordHandlerType {
	KEYSTORE
}
