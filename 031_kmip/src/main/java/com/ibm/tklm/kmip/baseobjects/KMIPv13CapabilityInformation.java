/*
 * Holds a server's capability flags and enumerations and converts them both ways between typed
 * fields and a KMIPDataStruct. The parsing constructor walks the struct's children and hands each
 * one to parseField, which picks the field by tag. The setters wrap plain values in data objects
 * that carry the same tags. getKMIPDataTypeObject rebuilds the struct from the fields, and equals,
 * hashCode and toString all work on that rebuilt struct, so two instances are equal exactly when
 * their structs are.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Capability Information of a Query response (KMIP 1.3).
 */
public class KMIPv13CapabilityInformation {

	/**
	 * Each field holds the tagged data object rather than the bare value. Null means absent, and
	 * getKMIPDataTypeObject hands the field to add as it stands.
	 */
	protected KMIPDataBoolean streamingCapability;
	protected KMIPDataBoolean asynchronousCapability;
	protected KMIPDataBoolean attestationCapability;
	protected KMIPDataEnumeration unwrapMode;
	protected KMIPDataEnumeration destroyAction;
	protected KMIPDataEnumeration shreddingAlgorithm;
	protected KMIPDataEnumeration rngMode;

	/**
	 * Starts with every field null, so fill it through the setters before encoding.
	 */
	public KMIPv13CapabilityInformation() {
	}

	/**
	 * data must not be null, because its value list is read straight away. A null or empty list
	 * raises KMIPException with code 7, null entries are skipped, and every other entry goes to
	 * parseField in list order. parseField can be overridden, so a subclass's version runs here
	 * before that subclass's field initializers; a subclass must therefore not give initializers
	 * to the fields it parses.
	 */
	public KMIPv13CapabilityInformation(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		KMIPDataStruct struct = data;
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPv13CapabilityInformation"));
		for (KMIPDataTypeObject o : list) {
			if (o == null) continue;
			parseField(context, o);
		}
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		switch (tag) {
		// Each case stores the child only when Utilities.writeValue accepts it for the field's
		// current value. The child is read as the field's type: boolean for the first three tags,
		// enumeration for the other four.
		case 0x4200EF:
			if (Utilities.writeValue(streamingCapability, tag)) streamingCapability = o.getDataBoolean(tag);
			break;
		case 0x4200F0:
			if (Utilities.writeValue(asynchronousCapability, tag)) asynchronousCapability = o.getDataBoolean(tag);
			break;
		case 0x4200F1:
			if (Utilities.writeValue(attestationCapability, tag)) attestationCapability = o.getDataBoolean(tag);
			break;
		case 0x4200F2:
			if (Utilities.writeValue(unwrapMode, tag)) unwrapMode = o.getDataEnum(tag);
			break;
		case 0x4200F3:
			if (Utilities.writeValue(destroyAction, tag)) destroyAction = o.getDataEnum(tag);
			break;
		case 0x4200F4:
			if (Utilities.writeValue(shreddingAlgorithm, tag)) shreddingAlgorithm = o.getDataEnum(tag);
			break;
		case 0x4200F5:
			if (Utilities.writeValue(rngMode, tag)) rngMode = o.getDataEnum(tag);
			break;
		// Tags not matched above go to Utilities.handleUnrecognized with this class's name.
		default:
			Utilities.handleUnrecognized(o, "KMIPv13CapabilityInformation");
		}
	}

	public Boolean getStreamingCapability() {
		return streamingCapability == null ? null : streamingCapability.getValue();
	}

	public void setStreamingCapability(Boolean streamingCapability) {
		// Null clears the field. Any other value is wrapped with the same tag that parseField
		// matches, so a value set here encodes the same as a parsed one; for example,
		// setStreamingCapability(true) stores a boolean tagged 0x4200EF.
		this.streamingCapability = streamingCapability == null ? null : new KMIPDataBoolean(0x4200EF, streamingCapability);
	}

	public Boolean getAsynchronousCapability() {
		return asynchronousCapability == null ? null : asynchronousCapability.getValue();
	}

	public void setAsynchronousCapability(Boolean asynchronousCapability) {
		this.asynchronousCapability = asynchronousCapability == null ? null : new KMIPDataBoolean(0x4200F0, asynchronousCapability);
	}

	public Boolean getAttestationCapability() {
		return attestationCapability == null ? null : attestationCapability.getValue();
	}

	public void setAttestationCapability(Boolean attestationCapability) {
		this.attestationCapability = attestationCapability == null ? null : new KMIPDataBoolean(0x4200F1, attestationCapability);
	}

	public Integer getUnwrapMode() {
		return unwrapMode == null ? null : unwrapMode.getValue();
	}

	public void setUnwrapMode(Integer unwrapMode) {
		this.unwrapMode = unwrapMode == null ? null : new KMIPDataEnumeration(0x4200F2, unwrapMode);
	}

	public Integer getDestroyAction() {
		return destroyAction == null ? null : destroyAction.getValue();
	}

	public void setDestroyAction(Integer destroyAction) {
		this.destroyAction = destroyAction == null ? null : new KMIPDataEnumeration(0x4200F3, destroyAction);
	}

	public Integer getShreddingAlgorithm() {
		return shreddingAlgorithm == null ? null : shreddingAlgorithm.getValue();
	}

	public void setShreddingAlgorithm(Integer shreddingAlgorithm) {
		this.shreddingAlgorithm = shreddingAlgorithm == null ? null : new KMIPDataEnumeration(0x4200F4, shreddingAlgorithm);
	}

	public Integer getRngMode() {
		return rngMode == null ? null : rngMode.getValue();
	}

	public void setRngMode(Integer rngMode) {
		this.rngMode = rngMode == null ? null : new KMIPDataEnumeration(0x4200F5, rngMode);
	}

	/**
	 * @return the KMIPv13CapabilityInformation structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// The outer tag and the order of the adds fix both the encoded layout and what equals
		// compares. A subclass appends its own fields after these.
		KMIPDataStruct s = new KMIPDataStruct(0x4200F7);
		s.add(streamingCapability);
		s.add(asynchronousCapability);
		s.add(attestationCapability);
		s.add(unwrapMode);
		s.add(destroyAction);
		s.add(shreddingAlgorithm);
		s.add(rngMode);
		return s;
	}

	/**
	 * Builds a new struct on every call, so hashing costs as much as encoding and reflects any
	 * later setter change.
	 */
	public int hashCode() {
		return getKMIPDataTypeObject().hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof KMIPv13CapabilityInformation && getKMIPDataTypeObject().equals(((KMIPv13CapabilityInformation) o).getKMIPDataTypeObject());
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
