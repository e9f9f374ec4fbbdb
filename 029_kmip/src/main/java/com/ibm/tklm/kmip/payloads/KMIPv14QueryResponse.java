/*
 * Carries the Query response of KMIP 1.4, reusing all parsing and encoding of KMIPv13QueryResponse
 * except for the capability information. The parse constructor delegates to the superclass. Items
 * that reach the overridden handleUnrecognized with tag 0x4200F7 are read as
 * KMIPv14CapabilityInformation. Every other unclaimed tag goes back to the superclass handler.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ProfileInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ValidationInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv14CapabilityInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query response payload of KMIP 1.4: the capability information carries the 1.4 batch
 * capabilities.
 */
public class KMIPv14QueryResponse extends KMIPv13QueryResponse {

	public KMIPv14QueryResponse(int[] operations, int[] objectTypes, String vendorIdentification, KMIPDataStruct serverInformation,
			String[] applicationNamespaces, ArrayList<KMIPv11ExtensionInformation> extensionInformation,
			ArrayList<Integer> attestationTypes, ArrayList<KMIPv13RngParameters> rngParameters,
			ArrayList<KMIPv13ValidationInformation> validationInformation, ArrayList<KMIPv13ProfileInformation> profiles,
			KMIPv14CapabilityInformation capabilities, int[] clientRegistrationMethods) throws KMIPException {
		super(operations, objectTypes, vendorIdentification, serverInformation, applicationNamespaces, extensionInformation,
				attestationTypes, rngParameters, validationInformation, profiles, capabilities, clientRegistrationMethods);
	}

	public KMIPv14QueryResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
	}

	@Override
	protected void handleUnrecognized(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		// Only tag 0x4200F7 is claimed here; capabilities is set only when writeValue returns
		// true, and the struct is read with the same parsing context.
		if (tag == 0x4200F7) {
			if (writeValue(capabilities, tag)) capabilities = new KMIPv14CapabilityInformation(context, o.getDataStruct(tag));
		} else {
			// Delegating keeps the superclass's handling for every other tag, so this override
			// adds one case without dropping any.
			super.handleUnrecognized(context, o);
		}
	}
}
