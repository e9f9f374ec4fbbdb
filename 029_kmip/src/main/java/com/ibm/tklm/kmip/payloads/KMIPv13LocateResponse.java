/*
 * Carries a KMIP 1.3 Locate response: the base locate response of unique identifiers plus an
 * optional located-items count. The count is parsed through the handleUnrecognized override, and
 * it is serialized ahead of the identifiers.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Locate response payload of KMIP 1.3: adds the number of Located Items.
 */
public class KMIPv13LocateResponse extends KMIPLocateResponse {

	protected KMIPDataInteger locatedItems;

	/**
	 * A null count is not wrapped, so it is neither serialized nor returned.
	 */
	public KMIPv13LocateResponse(String[] uniqueIdentifiers, Integer locatedItems) {
		super(uniqueIdentifiers);
		if (locatedItems != null)
			this.locatedItems = new KMIPDataInteger(0x4200D5, locatedItems);
	}

	/**
	 * The superclass receives only the list and the range. locatedItems is filled only by the
	 * override below.
	 */
	public KMIPv13LocateResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(v, index, size);
	}

	/**
	 * Takes the located-items tag and sends every other tag to the superclass. Because
	 * locatedItems has no field initializer, a value set during the superclass constructor is
	 * kept.
	 */
	@Override
	protected void handleUnrecognized(KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		if (tag == 0x4200D5) {
			// The count is assigned only when writeValue, given the current field and the tag,
			// returns true.
			if (writeValue(locatedItems, tag)) locatedItems = o.getDataInteger(tag);
		} else {
			super.handleUnrecognized(o);
		}
	}

	public Integer getLocatedItems() {
		return locatedItems == null ? null : locatedItems.getValue();
	}

	/**
	 * Unlike the other 1.3 payloads, the count is placed before the superclass items, so it comes
	 * first in the list.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (locatedItems != null) o.add(locatedItems);
		o.addAll(super.getKMIPDataTypeObjects());
		return o;
	}

	/**
	 * The count text follows the superclass text.
	 */
	public String toOnelineString() {
		return super.toOnelineString() + Utilities.getVariableValueAsString(0x4200D5, locatedItems);
	}
}
