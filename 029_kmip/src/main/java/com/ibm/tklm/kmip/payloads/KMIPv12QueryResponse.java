/*
 * Extends the 1.1 query response with a list of attestation-type enumerations. Parsing is done
 * entirely by the 1.1 constructor's loop, which passes tags it doesn't know to handleUnrecognized.
 * The override here takes the attestation tag and passes everything else up. getAttestationTypes
 * unwraps to integers, and serialisation appends the enumerations after the 1.1 elements.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query response payload of KMIP 1.2: adds the attestation types.
 */
public class KMIPv12QueryResponse extends KMIPv11QueryResponse {

	/**
	 * Must keep no initializer. It is filled from handleUnrecognized while the superclass
	 * constructor runs, before this class's field initializers; an initializer would run
	 * afterwards and overwrite what was parsed.
	 */
	protected ArrayList<KMIPDataEnumeration> attestationTypes;

	public KMIPv12QueryResponse(int[] operations, int[] objectTypes, String vendorIdentification, KMIPDataStruct serverInformation,
			String[] applicationNamespaces, ArrayList<KMIPv11ExtensionInformation> extensionInformation,
			ArrayList<Integer> attestationTypes) throws KMIPException {
		super(operations, objectTypes, vendorIdentification, serverInformation, applicationNamespaces, extensionInformation);
		// An empty list is treated as absent and leaves the field null. Example: [1, 2] becomes
		// two enumerations carrying the attestation tag.
		if (attestationTypes != null && attestationTypes.size() > 0) {
			this.attestationTypes = new ArrayList<KMIPDataEnumeration>(attestationTypes.size());
			for (Integer t : attestationTypes) this.attestationTypes.add(new KMIPDataEnumeration(0x4200C7, t));
		}
	}

	public KMIPv12QueryResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// There is no loop of its own: attestation elements reach this class only through
		// handleUnrecognized, called from the parent's loop.
		super(context, v, index, size);
	}

	@Override
	protected void handleUnrecognized(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		if (tag == 0x4200C7) {
			// Repeated attestation tags accumulate in wire order.
			if (attestationTypes == null) attestationTypes = new ArrayList<KMIPDataEnumeration>();
			attestationTypes.add(o.getDataEnum(tag));
		} else {
			// Anything else keeps its inherited handling.
			super.handleUnrecognized(context, o);
		}
	}

	public ArrayList<Integer> getAttestationTypes() {
		// Builds a new list on each call, so changes to the result do not reach the payload;
		// returns null when no types are held.
		if (attestationTypes == null) return null;
		ArrayList<Integer> r = new ArrayList<Integer>(attestationTypes.size());
		for (KMIPDataEnumeration e : attestationTypes) r.add(e.getValue());
		return r;
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		// Attestation types go after everything the 1.1 level emits, extensions included.
		if (attestationTypes != null) o.addAll(attestationTypes);
		return o;
	}
}
