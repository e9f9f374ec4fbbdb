/*
 * Matches each attribute by name and converts its value once, in the constructor, so the getters
 * only return stored results. Object Group values are gathered into an array, the algorithm and
 * object type go through AdapterUtilities, and the usage mask is kept as an Integer until
 * getUsageAsString formats it.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * The search attributes of a locate request, read once: object groups, Fresh, algorithm, length,
 * object type, usage mask and unique identifier. An attribute that is absent gives null (-1 for
 * the length).
 */
public class AttributeContainer {

	private KMIPAttribute[] attributes;
	private String[] objectGroup;
	private String fresh;
	private String algorithm;
	private int length = -1;
	private ObjectType.ObjectTypes objectType;
	private Integer usageMask;
	private String uniqueIdentifier;

	/**
	 * @param attributes the attributes of the request, may be null
	 * @param customAttributeTTLVPrefix the prefix of custom attribute values kept as TTLV text; the
	 *        attributes read here are all standard ones
	 */
	public AttributeContainer(KMIPAttribute[] attributes, String customAttributeTTLVPrefix) throws KMIPException {
		this.attributes = attributes;
		// With a null array every getter returns its default: null, or -1 from getLength.
		if (attributes == null) {
			return;
		}
		ArrayList<String> groups = new ArrayList<String>();
		// Elements must be non-null, because getName is called on each one. Names are compared
		// exactly, and unmatched names are skipped but still returned by getOriginalAttributes.
		// For single-valued names, a later attribute overwrites an earlier one.
		for (KMIPAttribute attribute : attributes) {
			String name = attribute.getName();
			if ("Object Group".equals(name)) {
				groups.add(attribute.getValueDataTextString().getValue());
			} else if ("Fresh".equals(name)) {
				fresh = attribute.getValueDataBoolean().getValue() ? "Y" : "N";
			} else if ("Cryptographic Algorithm".equals(name)) {
				algorithm = AdapterUtilities.getCryptographicAlgorithm(attribute.getValueDataEnumeration().getValue());
			} else if ("Cryptographic Length".equals(name)) {
				length = attribute.getValueDataInteger().getValue();
			} else if ("Object Type".equals(name)) {
				objectType = AdapterUtilities.getTKLMObjectType(attribute.getValueDataEnumeration().getValue());
			} else if ("Cryptographic Usage Mask".equals(name)) {
				usageMask = Integer.valueOf(attribute.getValueDataInteger().getValue());
			} else if ("Unique Identifier".equals(name)) {
				uniqueIdentifier = attribute.getValueDataTextString().getValue();
			}
		}
		// Object Group may repeat, so every value is kept: two groups "a" and "b" give {"a","b"}.
		// With no group, objectGroup stays null rather than an empty array.
		if (!groups.isEmpty()) {
			objectGroup = groups.toArray(new String[groups.size()]);
		}
	}

	public String[] getObjectGroup() {
		return objectGroup;
	}

	/**
	 * @return "Y" or "N" for the Fresh attribute, null when absent
	 */
	public String getFresh() {
		return fresh;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getLength() {
		return length;
	}

	public ObjectType.ObjectTypes getObjectType() {
		return objectType;
	}

	/**
	 * @return the usage mask as Utilities.getUsage names it, null when absent
	 */
	public String getUsageAsString() {
		return usageMask == null ? null : Utilities.getUsage(usageMask.intValue());
	}

	public KMIPAttribute[] getOriginalAttributes() {
		return attributes;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
}
