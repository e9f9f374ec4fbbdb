/*
 * Carries a KMIP 1.3 Locate request: the version 1.1 locate payload plus an optional offset-items
 * integer. The value is read only through the handleUnrecognized override, and it is written after
 * the superclass items and text.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Locate request payload of KMIP 1.3: adds the Offset Items of a paged locate.
 */
public class KMIPv13LocateRequest extends KMIPv11LocateRequest {

	protected KMIPDataInteger offsetItems;

	public KMIPv13LocateRequest(Integer maximumItems, Integer offsetItems, Integer storageStatusMask, Integer objectGroupMember,
			KMIPAttribute[] attributes) {
		super(maximumItems, storageStatusMask, objectGroupMember, attributes);
		if (offsetItems != null)
			this.offsetItems = new KMIPDataInteger(0x4200D4, offsetItems);
	}

	/**
	 * No parsing of its own: offsetItems can only be filled through the handleUnrecognized
	 * override below, when the superclass routes unknown tags there.
	 */
	public KMIPv13LocateRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
	}

	/**
	 * Claims the offset-items tag and passes every other tag to the superclass. If this runs
	 * inside the superclass constructor, the value survives, because offsetItems has no
	 * initializer that would run afterwards and reset it.
	 */
	@Override
	protected void handleUnrecognized(KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		if (tag == 0x4200D4) {
			// The value is stored only when writeValue, given the current field and the tag,
			// returns true.
			if (writeValue(offsetItems, tag)) offsetItems = o.getDataInteger(tag);
		} else {
			super.handleUnrecognized(o);
		}
	}

	public Integer getOffsetItems() {
		return offsetItems == null ? null : offsetItems.getValue();
	}

	/**
	 * The offset, when set, is appended after all superclass items.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		if (offsetItems != null) o.add(offsetItems);
		return o;
	}

	/**
	 * Adds the offset text directly after the superclass text, without a wrapping label.
	 */
	public String toOnelineString() {
		return super.toOnelineString() + Utilities.getVariableValueAsString(0x4200D4, offsetItems);
	}
}
