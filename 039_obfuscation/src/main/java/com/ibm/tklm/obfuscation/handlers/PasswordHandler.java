package com.ibm.tklm.obfuscation.handlers;

/**
 * A password handler obfuscates passwords for storing (operation1) and gives back the clear
 * password from the stored form (operation2).
 */
public interface PasswordHandler {

	String operation1(String password) throws Exception;

	String operation2(String obfuscatedPassword) throws Exception;
}
