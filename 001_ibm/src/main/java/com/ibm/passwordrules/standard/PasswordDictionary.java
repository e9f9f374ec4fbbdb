package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.PasswordDictionaryInterface;

/**
 * This class is the default not-in-dictionary implementation. It never flags a password as
 * being in a dictionary.
 *
 */
public class PasswordDictionary implements PasswordDictionaryInterface {

    /**
     * @return boolean - flag indicating if password is in dictionary
     */
    public boolean inDictionary(String passphrase) {
        // Every passphrase, including null or empty, is reported as not in the dictionary.
        return false;
    }

    private static PasswordDictionary theInstance = null;

    /**
     * Return the singleton instance of this class.
     * 
     * @return the singleton instance of this class
     */
    public static PasswordDictionary getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (theInstance == null) {
            theInstance = new PasswordDictionary();
        }
        return theInstance;
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     */
    public static PasswordDictionary getInstance(String className) {
        // This always throws, so the no-argument getInstance is the only accessor that works.
        throw new UnsupportedOperationException("PasswordDictionary getInstance(String className)");
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private PasswordDictionary() {
    }
}
