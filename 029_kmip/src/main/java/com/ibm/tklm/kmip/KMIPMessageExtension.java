/*
 * Holds a KMIP Message Extension as three tagged elements. It is built either from plain values,
 * wrapping each one under its tag, or by parsing a struct that must contain all three.
 * getKMIPDataTypeObject packs the elements back into a struct, and the getters unwrap single
 * values.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.util.ArrayList;

/**
 * Message Extension of a batch item: vendor identification, criticality indicator and the
 * vendor's own structure.
 */
public class KMIPMessageExtension {

	private KMIPDataTextString vendorIdentification;
	private KMIPDataBoolean criticalityIndicator;
	private KMIPDataStruct vendorExtension;

	public KMIPMessageExtension(String vendorIdentification, boolean criticalityIndicator, KMIPDataStruct vendorExtension) {
		// Each value is wrapped under its KMIP tag so that getKMIPDataTypeObject can emit it
		// directly.
		this.vendorIdentification = new KMIPDataTextString(0x42009D, vendorIdentification);
		this.criticalityIndicator = new KMIPDataBoolean(0x420026, criticalityIndicator);
		// Taken as given, and may be null here, unlike when the struct is parsed.
		this.vendorExtension = vendorExtension;
	}

	public KMIPMessageExtension(KMIPDataStruct struct) throws KMIPException {
		ArrayList<KMIPDataTypeObject> children = struct.getValue();
		// Null children are skipped; a child repeating a known tag replaces the earlier value,
		// because nothing checks whether a field is already set.
		for (KMIPDataTypeObject o : children) {
			if (o == null) continue;
			int tag = o.getTag();
			switch (tag) {
			case 0x42009D: vendorIdentification = o.getDataTextString(tag); break;
			case 0x420026: criticalityIndicator = o.getDataBoolean(tag); break;
			case 0x42009C: vendorExtension = o.getDataStruct(tag); break;
			// Any tag besides the three known ones rejects the whole struct with code 7.
			default: throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_MESSAGE_EXTENSION"));
			}
		}
		// All three fields are required, so a struct that lacks any one fails with the same code
		// and message as an unknown tag.
		if (vendorIdentification == null || criticalityIndicator == null || vendorExtension == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_MESSAGE_EXTENSION"));
	}

	public String getVendorIdentification() {
		return vendorIdentification.getValue();
	}

	public boolean getCriticalityIndicator() {
		return criticalityIndicator.getValue();
	}

	public KMIPDataStruct getVendorExtension() {
		return vendorExtension;
	}

	public KMIPDataStruct getKMIPDataTypeObject() {
		// Packs the three elements in a fixed order under tag 0x420051.
		return new KMIPDataStruct(0x420051, vendorIdentification, criticalityIndicator, vendorExtension);
	}

	public String toOnelineString() {
		// The vendor extension struct is left out of the one-line form.
		return "KMIPMessageExtension { " + vendorIdentification.getValue() + " " + criticalityIndicator.getValue() + " } ";
	}
}
