/*
 * Carries the Query request of KMIP 1.4 with the same twelve query flags as KMIPv13QueryRequest.
 * Both constructors pass straight through, so parsing and encoding are those of the 1.3 class.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query request payload of KMIP 1.4: the query functions of 1.3.
 */
public class KMIPv14QueryRequest extends KMIPv13QueryRequest {

	public KMIPv14QueryRequest(boolean operations, boolean objects, boolean serverInformation, boolean applicationNamespaces,
			boolean extensionList, boolean extensionMap, boolean attestationType, boolean rngs, boolean validations,
			boolean profiles, boolean capabilities, boolean clientRegistrationMethods) {
		// The flags go on in the order the superclass constructor takes them, and swapping two of
		// these booleans would still compile.
		super(operations, objects, serverInformation, applicationNamespaces, extensionList, extensionMap, attestationType,
				rngs, validations, profiles, capabilities, clientRegistrationMethods);
	}

	public KMIPv14QueryRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
	}
}
