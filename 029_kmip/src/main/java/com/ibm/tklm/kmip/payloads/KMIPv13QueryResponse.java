/*
 * Carries a KMIP 1.3 Query response: the version 1.2 query response plus RNG parameters,
 * validation information, profiles, capability information and client registration methods.
 * Parsing relies on the superclass passing tags it does not know to the handleUnrecognized
 * override. That override fills the lists, while capability information is a single value.
 * getKMIPDataTypeObjects writes the new items after the superclass items, in a fixed order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13CapabilityInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ProfileInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ValidationInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query response payload of KMIP 1.3: adds RNG parameters, validation information, profile
 * information, capability information and client registration methods.
 */
public class KMIPv13QueryResponse extends KMIPv12QueryResponse {

	/**
	 * The list fields stay null until an item arrives, so null means none were given or parsed.
	 * The constructor stores the caller's lists by reference.
	 */
	protected ArrayList<KMIPv13RngParameters> rngParameters;
	protected ArrayList<KMIPv13ValidationInformation> validationInformation;
	protected ArrayList<KMIPv13ProfileInformation> profiles;
	/**
	 * A single structure rather than a list; a repeated tag is governed by writeValue.
	 */
	protected KMIPv13CapabilityInformation capabilities;
	protected ArrayList<KMIPDataEnumeration> clientRegistrationMethods;

	/**
	 * Besides the superclass arguments, the four object arguments are kept as given. The int array
	 * is converted into enumeration objects by setClientRegistrationMethod.
	 */
	public KMIPv13QueryResponse(int[] operations, int[] objectTypes, String vendorIdentification, KMIPDataStruct serverInformation,
			String[] applicationNamespaces, ArrayList<KMIPv11ExtensionInformation> extensionInformation,
			ArrayList<Integer> attestationTypes, ArrayList<KMIPv13RngParameters> rngParameters,
			ArrayList<KMIPv13ValidationInformation> validationInformation, ArrayList<KMIPv13ProfileInformation> profiles,
			KMIPv13CapabilityInformation capabilities, int[] clientRegistrationMethods) throws KMIPException {
		super(operations, objectTypes, vendorIdentification, serverInformation, applicationNamespaces, extensionInformation,
				attestationTypes);
		this.rngParameters = rngParameters;
		this.validationInformation = validationInformation;
		this.profiles = profiles;
		this.capabilities = capabilities;
		setClientRegistrationMethod(clientRegistrationMethods);
	}

	/**
	 * All 1.3 fields are filled by handleUnrecognized during the superclass parse. They are not
	 * reset afterwards, because these fields have no initializers.
	 */
	public KMIPv13QueryResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
	}

	@Override
	protected void handleUnrecognized(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		switch (tag) {
		case 0x4200D9:
			// Repeatable tags build up lists, created on first use: each RNG, validation, profile
			// or registration-method entry adds one element, in wire order.
			if (rngParameters == null) rngParameters = new ArrayList<KMIPv13RngParameters>();
			rngParameters.add(new KMIPv13RngParameters(context, o.getDataStruct(tag)));
			break;
		case 0x4200DF:
			if (validationInformation == null) validationInformation = new ArrayList<KMIPv13ValidationInformation>();
			validationInformation.add(new KMIPv13ValidationInformation(context, o.getDataStruct(tag)));
			break;
		case 0x4200EB:
			if (profiles == null) profiles = new ArrayList<KMIPv13ProfileInformation>();
			profiles.add(new KMIPv13ProfileInformation(context, o.getDataStruct(tag)));
			break;
		case 0x4200F7:
			// Unlike the list tags, the capability structure is built only when writeValue, given
			// the current field and the tag, returns true.
			if (writeValue(capabilities, tag)) capabilities = new KMIPv13CapabilityInformation(context, o.getDataStruct(tag));
			break;
		case 0x4200F6:
			if (clientRegistrationMethods == null) clientRegistrationMethods = new ArrayList<KMIPDataEnumeration>();
			clientRegistrationMethods.add(o.getDataEnum(tag));
			break;
		default:
			// Tags outside the five 1.3 tags go on to the superclass handler.
			super.handleUnrecognized(context, o);
			break;
		}
	}

	public ArrayList<KMIPv13RngParameters> getRngParameters() {
		return rngParameters;
	}

	public ArrayList<KMIPv13ValidationInformation> getValidationInformation() {
		return validationInformation;
	}

	public ArrayList<KMIPv13ProfileInformation> getProfileInformations() {
		return profiles;
	}

	public KMIPv13CapabilityInformation getCapabilityInformation() {
		return capabilities;
	}

	/**
	 * A null or empty array leaves the current list untouched rather than clearing it. For
	 * example, {1, 2} becomes two enumerations, each tagged 0x4200F6, holding 1 and 2.
	 */
	public void setClientRegistrationMethod(int[] methods) {
		if (methods != null && methods.length > 0) {
			clientRegistrationMethods = new ArrayList<KMIPDataEnumeration>(methods.length);
			for (int m : methods) clientRegistrationMethods.add(new KMIPDataEnumeration(0x4200F6, m));
		}
	}

	/**
	 * Returns null both when nothing was set and when the list is empty. Otherwise it returns a
	 * fresh array of the enumeration values, in list order.
	 */
	public int[] getClientRegistrationMethod() {
		if (clientRegistrationMethods == null || clientRegistrationMethods.size() == 0) return null;
		int[] r = new int[clientRegistrationMethods.size()];
		for (int i = 0; i < r.length; i++) r[i] = clientRegistrationMethods.get(i).getValue();
		return r;
	}

	/**
	 * The order is fixed: superclass items, then RNG parameters, validation information, profiles,
	 * capability information and registration methods. Each structure is turned into its data
	 * object by getKMIPDataTypeObject.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		if (getRngParameters() != null)
			for (KMIPv13RngParameters r : getRngParameters()) o.add(r.getKMIPDataTypeObject());
		if (getValidationInformation() != null)
			for (KMIPv13ValidationInformation r : getValidationInformation()) o.add(r.getKMIPDataTypeObject());
		if (getProfileInformations() != null)
			for (KMIPv13ProfileInformation r : getProfileInformations()) o.add(r.getKMIPDataTypeObject());
		if (getCapabilityInformation() != null) o.add(getCapabilityInformation().getKMIPDataTypeObject());
		// The registration-method enumerations are already data objects, so they are added as they
		// are.
		if (clientRegistrationMethods != null) o.addAll(clientRegistrationMethods);
		return o;
	}
}
