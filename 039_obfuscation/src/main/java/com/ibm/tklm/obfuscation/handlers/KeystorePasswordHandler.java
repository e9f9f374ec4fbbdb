package com.ibm.tklm.obfuscation.handlers;

/**
 * The handler for keystore passwords: encrypted with the keys of the key file in the data
 * directory.
 */
public class KeystorePasswordHandler extends EncryptionPasswordHandler {
}
