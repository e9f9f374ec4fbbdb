/*
 * Holds the key material of an unwrapped key as a data object, plus the decoded
 * KMIPTransparentKeyMaterial when that material is structured, and any attributes. It is built
 * from bytes, from transparent material, or by reading a Key Value child list with the format type
 * that KMIPKeyBlock supplies. getKMIPDataTypeObject writes the material followed by each
 * attribute's structure.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Key Value of a key block that is not wrapped: the key material (a byte string, or a transparent
 * key structure by key format type) and any attributes sent with it.
 */
public class KMIPKeyValue {

	private KMIPDataTypeObject keyMaterial;
	/**
	 * Set only for transparent material, either by the constructor or by parsing; it stays null
	 * for byte material.
	 */
	private KMIPTransparentKeyMaterial transparentKeyMaterial;
	private ArrayList<KMIPAttribute> attributes;

	public KMIPKeyValue(byte[] keyMaterial, KMIPAttribute[] attributes) {
		this.keyMaterial = new KMIPDataOctetString(0x420043, keyMaterial);
		setAttributes(attributes);
	}

	public KMIPKeyValue(KMIPTransparentKeyMaterial keyMaterial, KMIPAttribute[] attributes) {
		this.transparentKeyMaterial = keyMaterial;
		this.keyMaterial = keyMaterial.getKMIPDataTypeObject();
		setAttributes(attributes);
	}

	/**
	 * Reads fields[pos..num) of a Key Value structure; a structured key material is read as the
	 * transparent key of the key format type.
	 */
	public KMIPKeyValue(ArrayList<KMIPDataTypeObject> fields, int pos, int num, int keyFormatType) throws KMIPException {
		while (pos < num) {
			KMIPDataTypeObject o = fields.get(pos++);
			if (o == null) continue;
			int tag = o.getTag();
			switch (tag) {
			case 0x420043:
				if (Utilities.writeValue(keyMaterial, tag)) {
					keyMaterial = o;
					// Structured material is decoded by KMIPTransparentKeyMaterial.parse using
					// keyFormatType; an octet string is kept only as keyMaterial.
					if (o.getType() == KMIPDataTypeObject.TYPE_STRUCTURE)
						transparentKeyMaterial = KMIPTransparentKeyMaterial.parse(o.getDataStruct(tag), keyFormatType);
				}
				break;
			case 0x420008:
				if (attributes == null) attributes = new ArrayList<KMIPAttribute>();
				// Attributes may repeat and are kept in the order they arrive, each read by the
				// configured attribute parser.
				attributes.add(KMIPConfig.getInstance().getAttributeParser(null).parseAttribute(null, o.getDataStruct(tag)));
				break;
			default:
				Utilities.handleUnrecognized(o, KMIPText.getFieldName("KMIPText.FIELD_KEY_VALUE"));
			}
		}
		if (keyMaterial == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_KEY_MATERIAL"));
	}

	private void setAttributes(KMIPAttribute[] attrs) {
		// A null or empty array leaves attributes null, so getAttributes returns null rather than
		// an empty array and no attribute is written.
		if (attrs != null && attrs.length > 0) {
			attributes = new ArrayList<KMIPAttribute>(attrs.length);
			for (KMIPAttribute a : attrs) attributes.add(a);
		}
	}

	public KMIPDataTypeObject getkeyMaterial() {
		return keyMaterial;
	}

	public KMIPTransparentKeyMaterial getTransparentKeyMaterial() {
		return transparentKeyMaterial;
	}

	public KMIPAttribute[] getAttributes() {
		return attributes == null ? null : attributes.toArray(new KMIPAttribute[attributes.size()]);
	}

	/**
	 * @return the Key Value structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		KMIPDataStruct s = new KMIPDataStruct(0x420045);
		s.add(keyMaterial);
		if (attributes != null)
			for (KMIPAttribute a : attributes) s.add(a.getAttributeStruct());
		return s;
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
