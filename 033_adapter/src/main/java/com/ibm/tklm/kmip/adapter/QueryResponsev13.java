/*
 * Holds the extra parts of a v1.3 query answer as plain fields that stay null until set; the
 * getters return the stored lists and array themselves, so a caller that changes them changes this
 * response.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.baseobjects.KMIPv13CapabilityInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ProfileInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ValidationInformation;

import java.util.ArrayList;

/**
 * Query result of a KMIP v1.3 service: adds RNG parameters, profiles, capabilities, validations
 * and client registration methods.
 */
public class QueryResponsev13 extends QueryResponsev12 {

	private ArrayList<KMIPv13RngParameters> rngParameters;
	private ArrayList<KMIPv13ProfileInformation> profileInformation;
	private KMIPv13CapabilityInformation capabilityInformation;
	private ArrayList<KMIPv13ValidationInformation> validationInformation;
	private int[] clientRegistrationMethods;

	public ArrayList<KMIPv13RngParameters> getRngParameters() {
		return rngParameters;
	}

	public void setRngParameters(ArrayList<KMIPv13RngParameters> rngParameters) {
		this.rngParameters = rngParameters;
	}

	public ArrayList<KMIPv13ProfileInformation> getProfileInformation() {
		return profileInformation;
	}

	public void setProfileInformation(ArrayList<KMIPv13ProfileInformation> profileInformation) {
		this.profileInformation = profileInformation;
	}

	/**
	 * On a QueryResponsev14 this getter is overridden to read that class's own field, so
	 * capability information stored through this setter with a KMIPv13CapabilityInformation
	 * argument is not what the getter returns there.
	 */
	public KMIPv13CapabilityInformation getCapabilityInformation() {
		return capabilityInformation;
	}

	public void setCapabilityInformation(KMIPv13CapabilityInformation capabilityInformation) {
		this.capabilityInformation = capabilityInformation;
	}

	public ArrayList<KMIPv13ValidationInformation> getValidationInformation() {
		return validationInformation;
	}

	public void setValidationInformation(ArrayList<KMIPv13ValidationInformation> validationInformation) {
		this.validationInformation = validationInformation;
	}

	/**
	 * The methods are kept as raw int values with no check on them here.
	 */
	public int[] getClientRegistrationMethods() {
		return clientRegistrationMethods;
	}

	public void setClientRegistrationMethods(int[] clientRegistrationMethods) {
		this.clientRegistrationMethods = clientRegistrationMethods;
	}
}
