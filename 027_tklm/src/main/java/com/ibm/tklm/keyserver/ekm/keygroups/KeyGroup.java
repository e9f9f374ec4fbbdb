/*
 * Holds, unchanged after construction, the references that describe one handed-out key. The
 * getters return those references as given, so a caller that changes the Date changes the group's
 * date.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import java.security.Key;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A key the key server hands out: the key (private or secret) with its certificate, its name as
 * asked for, its alias in the key store, its key identifier and its creation date.
 */
public class KeyGroup {

	private final Certificate certificate;
	private final String name;
	private final Key key;
	private final Date creationDate;
	private final String alias;
	private final String keyId;

	/**
	 * The constructor keeps only the certificate, name, key, creation date, alias and key id for
	 * the getters to return.
	 */
	public KeyGroup(Provider provider, Certificate certificate, Certificate[] chain, String name,
			boolean flag1, Key key, boolean flag2, boolean flag3, Date creationDate, String alias,
			String keyId) {
		this.certificate = certificate;
		this.name = name;
		this.key = key;
		this.creationDate = creationDate;
		this.alias = alias;
		this.keyId = keyId;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public String getName() {
		return name;
	}

	public Key getKey() {
		return key;
	}

	/**
	 * True only for a PrivateKey: a secret key or a null key gives false.
	 */
	public boolean hasPrivateKey() {
		return key instanceof PrivateKey;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getAlias() {
		return alias;
	}

	public String getKeyId() {
		return keyId;
	}
}
