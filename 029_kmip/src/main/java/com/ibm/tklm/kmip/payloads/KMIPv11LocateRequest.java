/*
 * Extends the Locate request with one more selector, an enumeration under 0x4200AC. Building
 * passes the other arguments to KMIPLocateRequest and wraps only the new value here. Parsing
 * leaves the list to the superclass and catches 0x4200AC in the handleUnrecognized override.
 * Encoding and printing call the superclass first and then append this field.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Locate request payload of KMIP 1.1: adds the Object Group Member selector.
 */
public class KMIPv11LocateRequest extends KMIPLocateRequest {

	/**
	 * The field has no initializer, so a value stored by handleUnrecognized while the superclass
	 * constructor is running survives; adding "= null" would wipe it once super returns.
	 */
	protected KMIPDataEnumeration objectGroupMember;

	public KMIPv11LocateRequest(Integer maximumItems, Integer storageStatusMask, Integer objectGroupMember, KMIPAttribute[] attributes) {
		super(maximumItems, storageStatusMask, attributes);
		// A null selector leaves the field unset, and it is then left out of the encoding.
		if (objectGroupMember != null)
			this.objectGroupMember = new KMIPDataEnumeration(0x4200AC, objectGroupMember);
	}

	/**
	 * The 1.0 fields are read by the superclass, which hands the others to handleUnrecognized.
	 */
	public KMIPv11LocateRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// The context is not passed on, because the superclass constructor that is called here
		// takes only the list and its range.
		super(v, index, size);
	}

	@Override
	protected void handleUnrecognized(KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		// Only 0x4200AC is handled here, and it is kept only if writeValue approves.
		if (tag == 0x4200AC) {
			if (writeValue(objectGroupMember, tag)) objectGroupMember = o.getDataEnum(tag);
		} else {
			// Every other tag goes up to the superclass's own handling.
			super.handleUnrecognized(o);
		}
	}

	public Integer getObjectGroupMember() {
		return objectGroupMember == null ? null : objectGroupMember.getValue();
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		// The selector is appended after all of the superclass's objects, so it always comes last
		// in the encoded list.
		if (objectGroupMember != null) o.add(objectGroupMember);
		return o;
	}

	public String toOnelineString() {
		// The selector text is appended after the superclass's whole string.
		return super.toOnelineString() + Utilities.getVariableValueAsString(0x4200AC, objectGroupMember);
	}
}
