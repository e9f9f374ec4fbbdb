package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.exception.KLMException;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * ShadowKeyStore interface
 * 
 * Defines the minimal needs of a KeyStore which can be in a shadowed state:
 * i.e. any operation can be deferred,
 * until further declaration.
 */

public interface ShadowKeyStore {

	/**
	 * Lists the aliases defined in the keystore
	 * @return enumeration of aliases
	 */
	Enumeration<String> aliases() throws KLMException;

	/**
	 * Whether a certificate/key is under the given alias
	 * @param alias alias look up
	 * @return true if an item is present under this alias
	 */
	boolean containsAlias(String alias) throws KLMException; 

	/**
	 * Change the keystore's password
	 * @param oldPassword current password
	 * @param newPassword new password to set
	 */
	void changePassword(char[] oldPassword, char[] newPassword) throws KLMException;

	/**
	 * Delete a keystore entry
	 * @param alias the alias of the entry to be deleted
	 */
	void deleteEntry(String alias) throws KLMException;

	/**
	 * Get a certificate from a keystore entry designated by the given alias
	 * @param alias the alias of the entry to get
	 * @return the found certificate
	 */
	Certificate getCertificate(String alias) throws KLMException;

	/**
	 * Get a the alias of the keystore entry designated by the given certificate
	 * @param cert the certificate to look up by
	 * @return the found alias
	 */
	String getCertificateAlias(Certificate cert) throws KLMException;

	/**
	 * Get a certificate chain of the given alias keystore entry
	 * @param alias the alias of the entry to get the chain of
	 * @return the found chain
	 */
	Certificate[] getCertificateChain(String alias) throws KLMException;

	/**
	 * Get the creation date of a given alias keystore entry
	 * @param alias the given alias
	 * @return the creation date
	 */
	Date getCreationDate(String alias) throws KLMException;

	/**
	 * Get a key from the keystore
	 * @param alias the alias assigned to the key
	 * @param keyPassword the key's password
	 * @return the found key
	 */
	Key getKey(String alias, char[] keyPassword) throws KLMException;

	/**
	 * Whether the entry under the given alias is a certificate entry
	 * @param alias the alias to check
	 * @return true if the entry is a certificate entry
	 */
	boolean isCertificateEntry(String alias) throws KLMException;

	/**
	 * Whether the entry under the given alias is a key entry
	 * @param alias the alias to check
	 * @return true if the entry is a key entry
	 */
	boolean isKeyEntry(String alias) throws KLMException;

	/**
	 * Sets a trusted certificate entry to the keystore
	 * @param alias the alias to assign to the entry
	 * @param certificate the certificate to add
	 */
	void setCertificateEntry(String alias, Certificate certificate) throws KLMException;

	/**
	 * Add encoded private key and the certificates used to match its public key
	 * @param keyAlias the key alias 
	 * @param key the key value
	 * @param certificates the certificates matching the key
	 */
	void setKeyEntry(String keyAlias, byte[] key, Certificate[] certificates) throws KLMException;

	/**
	 * Add (non-encoded) private key and the certificates used to match its public key
	 * @param keyAlias the key alias 
	 * @param key the key value
	 * @param password the password to access the key
	 * @param certificates the certificates matching the key
	 */
	void setKeyEntry(String keyAlias, Key key, char[] password, Certificate[] certificates) throws KLMException;

	/**
	 * Stores the keystore
	 * @param location where to store the keystore
	 * @param password the keystore password
	 * @return whether the keystore was stored
	 */
	boolean store(String location, char[] password) throws IOException, KLMException;

    /**
     * Updates a pending ShadowKeyStore operation, put it in full
     */
    void flush() throws KLMException;

    /**
     * Signals that there is an update pending in the shadow
     */
	void updatePending();

	/**
	 * @param keyStore
	 * 		the keyStore
	 */
	void update(KeyStore keyStore);

}
