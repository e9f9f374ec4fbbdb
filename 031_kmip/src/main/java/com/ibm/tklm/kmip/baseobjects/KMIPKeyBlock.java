/*
 * Represents a key block in one of two forms: a plain KMIPKeyValue, or wrapped bytes with
 * KMIPKeyWrappingData. Callers build it from raw bytes or transparent material, from a parsed
 * structure, or by swapping the key part of another block, where copyHeader carries over format,
 * compression, algorithm and length. Parsing accepts fields in any order and builds the key value
 * last, because KMIPKeyValue needs the format type to read structured material.
 * getKMIPDataTypeObject writes the fields in a fixed order, taking the key value when present and
 * the wrapped bytes otherwise.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Key Block of a key object: key format type, optional compression type, the key value (a Key
 * Value structure, or a byte string when wrapped), cryptographic algorithm and length, and the
 * key wrapping data of a wrapped key.
 */
public class KMIPKeyBlock {

	private KMIPDataEnumeration keyFormatType;
	private KMIPDataEnumeration keyCompressionType;
	/**
	 * Every constructor sets at most one of keyValue and wrappedKeyValue, never both; isWrapped
	 * tests only wrappedKeyValue.
	 */
	private KMIPKeyValue keyValue;
	private KMIPDataOctetString wrappedKeyValue;
	private KMIPDataEnumeration cryptographicAlgorithm;
	private KMIPDataInteger cryptographicLength;
	private KMIPKeyWrappingData keyWrappingData;

	public KMIPKeyBlock(Integer keyFormatType, Integer keyCompressionType, byte[] keyMaterial,
			Integer cryptographicAlgorithm, Integer cryptographicLength, KMIPAttribute[] attributes) throws KMIPException {
		// The material is checked first so no partial block is built; every other argument is
		// optional, and a null one leaves its field null.
		if (keyMaterial == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_MATERIAL"));
		if (keyFormatType != null)
			this.keyFormatType = new KMIPDataEnumeration(0x420042, keyFormatType);
		if (keyCompressionType != null)
			this.keyCompressionType = new KMIPDataEnumeration(0x420041, keyCompressionType);
		this.keyValue = new KMIPKeyValue(keyMaterial, attributes);
		setAlgorithmAndLength(cryptographicAlgorithm, cryptographicLength);
	}

	public KMIPKeyBlock(Integer keyFormatType, byte[] keyMaterial, Integer cryptographicAlgorithm,
			Integer cryptographicLength, KMIPAttribute[] attributes) throws KMIPException {
		this(keyFormatType, null, keyMaterial, cryptographicAlgorithm, cryptographicLength, attributes);
	}

	public KMIPKeyBlock(Integer keyFormatType, byte[] keyMaterial, Integer cryptographicAlgorithm,
			Integer cryptographicLength) throws KMIPException {
		this(keyFormatType, null, keyMaterial, cryptographicAlgorithm, cryptographicLength, null);
	}

	/**
	 * A transparent key: the key format type is the material's.
	 */
	public KMIPKeyBlock(KMIPTransparentKeyMaterial keyMaterial, Integer cryptographicAlgorithm,
			Integer cryptographicLength, KMIPAttribute[] attributes) {
		// The format type is taken from the material, so keyMaterial must not be null here.
		this.keyFormatType = new KMIPDataEnumeration(0x420042, keyMaterial.getTransparentKeyType());
		this.keyValue = new KMIPKeyValue(keyMaterial, attributes);
		setAlgorithmAndLength(cryptographicAlgorithm, cryptographicLength);
	}

	/**
	 * A transparent key with the key format type given (the material's when null).
	 */
	public KMIPKeyBlock(Integer keyFormatType, KMIPTransparentKeyMaterial keyMaterial, Integer cryptographicAlgorithm,
			Integer cryptographicLength, KMIPAttribute[] attributes) {
		// Delegating first sets the material's format type, which a non-null keyFormatType then
		// overwrites.
		this(keyMaterial, cryptographicAlgorithm, cryptographicLength, attributes);
		if (keyFormatType != null)
			this.keyFormatType = new KMIPDataEnumeration(0x420042, keyFormatType);
	}

	/**
	 * The block with its key value replaced by the wrapped bytes and the wrapping data.
	 */
	public KMIPKeyBlock(KMIPKeyBlock keyBlock, byte[] wrappedKeyBytes, KMIPKeyWrappingData keyWrappingData) {
		// Only the header is copied, so keyValue stays null and the new block counts as wrapped.
		copyHeader(keyBlock);
		this.wrappedKeyValue = new KMIPDataOctetString(0x420045, wrappedKeyBytes);
		this.keyWrappingData = keyWrappingData;
	}

	/**
	 * The block with its wrapped value replaced by the unwrapped key value.
	 */
	public KMIPKeyBlock(KMIPKeyBlock keyBlock, KMIPKeyValue keyValue) {
		// The source block's wrapped bytes and wrapping data are not carried over, so the result
		// reads as unwrapped.
		copyHeader(keyBlock);
		this.keyValue = keyValue;
	}

	public KMIPKeyBlock(ParsingContext context, KMIPDataStruct struct) throws KMIPException {
		// A structure with a null child list gives the range 0..0, which then fails on the missing
		// format type.
		this(struct.getValue(), 0, struct.getValue() == null ? 0 : struct.getValue().size());
	}

	/**
	 * Reads values[start..end) of a Key Block structure. The key value is read after the loop,
	 * since it needs the key format type.
	 */
	public KMIPKeyBlock(ArrayList<KMIPDataTypeObject> values, int start, int end) throws KMIPException {
		// Holds the raw child until the loop ends, when the format type needed to decode it is
		// known.
		KMIPDataTypeObject keyValueObject = null;
		for (int i = start; i < end; i++) {
			KMIPDataTypeObject o = values.get(i);
			if (o == null) continue;
			int tag = o.getTag();
			switch (tag) {
			case 0x420042:
				// Each field is assigned only when Utilities.writeValue allows it for the field's
				// current value and tag; other tags go to Utilities.handleUnrecognized.
				if (Utilities.writeValue(keyFormatType, tag)) keyFormatType = o.getDataEnum(tag);
				break;
			case 0x420041:
				if (Utilities.writeValue(keyCompressionType, tag)) keyCompressionType = o.getDataEnum(tag);
				break;
			case 0x420045:
				if (Utilities.writeValue(keyValueObject, tag)) keyValueObject = o;
				break;
			case 0x420028:
				if (Utilities.writeValue(cryptographicAlgorithm, tag)) cryptographicAlgorithm = o.getDataEnum(tag);
				break;
			case 0x42002A:
				if (Utilities.writeValue(cryptographicLength, tag)) cryptographicLength = o.getDataInteger(tag);
				break;
			case 0x420046:
				if (Utilities.writeValue(keyWrappingData, tag)) keyWrappingData = new KMIPKeyWrappingData(o.getDataStruct(tag));
				break;
			default:
				Utilities.handleUnrecognized(o, KMIPText.getFieldName("KMIPText.FIELD_KEY_BLOCK"));
			}
		}
		if (keyFormatType == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_FORMAT_TYPE"));
		if (keyValueObject == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_VALUE"));
		// A structured child is decoded as a Key Value using the format type; any other child is
		// taken as the wrapped octet string. For example, a block with format type value 1 and a
		// structured child gets keyValue read with format 1, and wrappedKeyValue stays null.
		if (keyValueObject.getType() == KMIPDataTypeObject.TYPE_STRUCTURE) {
			ArrayList<KMIPDataTypeObject> fields = keyValueObject.getDataStruct(0x420045).getValue();
			keyValue = new KMIPKeyValue(fields, 0, fields == null ? 0 : fields.size(), keyFormatType.getValue());
		} else {
			wrappedKeyValue = keyValueObject.getDataOctetString(0x420045);
		}
	}

	/**
	 * A null argument leaves its field null, so the matching getter returns null.
	 */
	private void setAlgorithmAndLength(Integer algorithm, Integer length) {
		if (algorithm != null)
			this.cryptographicAlgorithm = new KMIPDataEnumeration(0x420028, algorithm);
		if (length != null)
			this.cryptographicLength = new KMIPDataInteger(0x42002A, length);
	}

	private void copyHeader(KMIPKeyBlock keyBlock) {
		this.keyFormatType = keyBlock.keyFormatType;
		this.keyCompressionType = keyBlock.keyCompressionType;
		this.cryptographicAlgorithm = keyBlock.cryptographicAlgorithm;
		this.cryptographicLength = keyBlock.cryptographicLength;
	}

	public int getKeyFormatType() {
		return keyFormatType.getValue();
	}

	public Integer getKeyCompressionType() {
		return keyCompressionType == null ? null : keyCompressionType.getValue();
	}

	public KMIPKeyValue getKeyValue() {
		return keyValue;
	}

	public boolean isWrapped() {
		return wrappedKeyValue != null;
	}

	public byte[] getWrappedKeyValue() {
		return wrappedKeyValue == null ? null : wrappedKeyValue.getValue();
	}

	public Integer getCryptographicAlgorithm() {
		return cryptographicAlgorithm == null ? null : cryptographicAlgorithm.getValue();
	}

	public Integer getCryptographicLength() {
		return cryptographicLength == null ? null : cryptographicLength.getValue();
	}

	public KMIPKeyWrappingData getKeyWrappingData() {
		return keyWrappingData;
	}

	public void setKeyWrappingData(KMIPKeyWrappingData keyWrappingData) {
		this.keyWrappingData = keyWrappingData;
	}

	/**
	 * @return the Key Block structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		KMIPDataStruct s = new KMIPDataStruct(0x420040);
		s.add(keyFormatType);
		s.add(keyCompressionType);
		// keyValue takes precedence over wrappedKeyValue; the order of the add calls fixes the
		// field order of the written structure.
		s.add(keyValue != null ? keyValue.getKMIPDataTypeObject() : wrappedKeyValue);
		s.add(cryptographicAlgorithm);
		s.add(cryptographicLength);
		// Wrapping data is added only when present, while the other optional fields above are
		// passed on even when null.
		if (keyWrappingData != null)
			s.add(keyWrappingData.getKMIPDataTypeObject());
		return s;
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
