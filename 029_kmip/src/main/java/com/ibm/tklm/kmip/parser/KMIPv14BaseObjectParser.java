/*
 * Builds Query response parts from structures, one constructor call per kind, with the parsing
 * context passed through. Only capability information gets a 1.4 class, while RNG parameters,
 * validation and profile information keep their 1.3 classes. Credential handling is inherited from
 * the 1.1 base object parser.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPv13CapabilityInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ProfileInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ValidationInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv14CapabilityInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

/**
 * Base objects of the Query response of KMIP 1.3 and 1.4: RNG parameters, validation and profile
 * information, and the 1.4 capability information.
 */
public class KMIPv14BaseObjectParser extends KMIPv12BaseObjectParser {

	public KMIPv13RngParameters parseRngParameters(ParsingContext context, KMIPDataStruct s) throws KMIPException {
		return new KMIPv13RngParameters(context, s);
	}

	public KMIPv13ValidationInformation parseValidationInformation(ParsingContext context, KMIPDataStruct s) throws KMIPException {
		return new KMIPv13ValidationInformation(context, s);
	}

	public KMIPv13ProfileInformation parseProfileInformation(ParsingContext context, KMIPDataStruct s) throws KMIPException {
		return new KMIPv13ProfileInformation(context, s);
	}

	/**
	 * Declared to return the 1.3 type but always builds a KMIPv14CapabilityInformation.
	 */
	public KMIPv13CapabilityInformation parseCapabilityInformation(ParsingContext context, KMIPDataStruct s) throws KMIPException {
		return new KMIPv14CapabilityInformation(context, s);
	}
}
