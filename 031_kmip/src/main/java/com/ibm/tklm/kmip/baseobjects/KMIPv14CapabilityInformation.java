/*
 * Extends the 1.3 capability record with two boolean flags while reusing its parsing and encoding.
 * The inherited parsing constructor calls this class's parseField, which takes the two new tags
 * and passes every other tag up to the 1.3 version. getKMIPDataTypeObject appends the two flags to
 * the struct the parent builds, so the outer tag stays the parent's.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Capability Information of KMIP 1.4: adds the batch undo and batch continue capabilities.
 */
public class KMIPv14CapabilityInformation extends KMIPv13CapabilityInformation {

	/**
	 * These fields must have no initializers. The parent constructor assigns them through
	 * parseField before this class's initializers would run, so an initializer would overwrite the
	 * parsed value.
	 */
	protected KMIPDataBoolean batchUndoCapability;
	protected KMIPDataBoolean batchContinueCapability;

	public KMIPv14CapabilityInformation() {
	}

	public KMIPv14CapabilityInformation(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		super(context, data);
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		switch (tag) {
		case 0x4200F9:
			if (Utilities.writeValue(batchUndoCapability, tag)) batchUndoCapability = o.getDataBoolean(tag);
			break;
		case 0x4200FA:
			if (Utilities.writeValue(batchContinueCapability, tag)) batchContinueCapability = o.getDataBoolean(tag);
			break;
		default:
			super.parseField(context, o);
		}
	}

	public Boolean getBatchUndoCapability() {
		return batchUndoCapability == null ? null : batchUndoCapability.getValue();
	}

	public void setBatchUndoCapability(Boolean batchUndoCapability) {
		this.batchUndoCapability = batchUndoCapability == null ? null : new KMIPDataBoolean(0x4200F9, batchUndoCapability);
	}

	public Boolean getBatchContinueCapability() {
		return batchContinueCapability == null ? null : batchContinueCapability.getValue();
	}

	public void setBatchContinueCapability(Boolean batchContinueCapability) {
		this.batchContinueCapability = batchContinueCapability == null ? null : new KMIPDataBoolean(0x4200FA, batchContinueCapability);
	}

	/**
	 * @return the KMIPv14CapabilityInformation structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// The new flags come after the seven 1.3 fields. equals and hashCode are inherited and
		// call this override, so they compare all nine fields.
		KMIPDataStruct s = super.getKMIPDataTypeObject();
		s.add(batchUndoCapability);
		s.add(batchContinueCapability);
		return s;
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
