/*
 * Holds the settings for creating a key: size, algorithm, type, activation, expiration, compromise
 * and retirement day counts, key policy ids, application name and version. Most members are plain
 * accessors. getKeyAlg converts the stored KMIP algorithm name into the JCE spelling when the
 * provider name contains "IBMJCE", and otherwise returns it unchanged.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;

import java.util.Collection;

public class KLMKeyTemplate implements KLMTemplate{
	
	private static final long serialVersionUID = 6448905305431208873L;
	private int keysize;
	private String keyType;
	private String keyAlg;
	private int activationDays;
	private int expirationDays;
	private int compromiseDays;
	private int retirementDays;
	/**
	 * Raw Collection, so the element type is not checked here.
	 */
	private Collection keyPolicyIDs;
	private String applicationName;
	private int version;

	public static final String IBMJCE_ALG_EC = "EC";
	public static final int SPIKE_KEY_SIZE = 521;
    public static final String IBMJCE_ALG_DESede = "DESede";

	public KLMKeyTemplate() {
	}

	/**
	 * keyType and version are not set by this constructor and stay null and 0.
	 */
	public KLMKeyTemplate(int keysize, String keyalg, int activationDays, int expirationDays, int compromiseDays, int retirementDays, Collection keyPolicyIDs, String applicationName)
	{
		super();
		this.keysize = keysize;
		this.keyAlg = keyalg;
		this.activationDays = activationDays;
		this.expirationDays = expirationDays;
		this.compromiseDays = compromiseDays;
		this.retirementDays = retirementDays;
		this.keyPolicyIDs = keyPolicyIDs;
		this.applicationName = applicationName;
	}

	
	public int getActivationDays() {
		return activationDays;
	}
	public void setActivationDays(int activationDays) {
		this.activationDays = activationDays;
	}
	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public int getCompromiseDays() {
		return compromiseDays;
	}
	public void setCompromiseDays(int compromiseDays) {
		this.compromiseDays = compromiseDays;
	}
	public int getExpirationDays() {
		return expirationDays;
	}
	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}
	
	public String getKeyAlg() {
		// Assumes the IBMJCE provider, so a stored TRIPLE_DES comes back as "DESede" and ECDSA as
		// "EC".
		return getKeyAlg("IBMJCE");
	}
	public String getKeyAlg(String provider) {
		// The provider must not be null, and when it matches, keyAlg must be set, since equals is
		// called on it; the comparison is exact and case-sensitive.
		if (provider.contains("IBMJCE") ) {
			if (keyAlg.equals(AlgorithmType.TRIPLE_DES.name())) {
				return IBMJCE_ALG_DESede;
			} else if (keyAlg.equals(AlgorithmType.ECDSA.name())) {
				return IBMJCE_ALG_EC;
			}
		}
		return keyAlg;
	}
	
	public void setKeyAlg(String keyalg) {
		this.keyAlg = keyalg;
	}
	public Collection getKeyPolicyIDs() {
		return keyPolicyIDs;
	}
	public void setKeyPolicyIDs(Collection keyPolicyIDs) {
		this.keyPolicyIDs = keyPolicyIDs;
	}
	public int getKeysize() {
		return keysize;
	}
	public void setKeysize(int keysize) {
		this.keysize = keysize;
	}
	public int getRetirementDays() {
		return retirementDays;
	}
	public void setRetirementDays(int retirementDays) {
		this.retirementDays = retirementDays;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
}
