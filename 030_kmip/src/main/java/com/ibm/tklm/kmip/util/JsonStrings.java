/*
 * Holds one shared Properties table. It maps the keys TAG, NAME, TYPE and VALUE to the JSON member
 * names, and numbered type keys to the names of the KMIPDataTypeObject.TYPES constants.
 */
package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.util.Properties;

/**
 * Member names of the KMIP JSON encoding ("tag", "name", "type", "value") and the type names by
 * type code ("type1" Structure to "type10" Interval).
 */
public class JsonStrings extends Properties {

	private static final long serialVersionUID = 1L;

	private static final JsonStrings INSTANCE = new JsonStrings();

	private JsonStrings() {
		setProperty("TAG", "tag");
		setProperty("NAME", "name");
		setProperty("TYPE", "type");
		setProperty("VALUE", "value");
		// Keys are numbered from ordinal plus one, so the first constant gets type1, and
		// reordering the enum renumbers every key.
		for (KMIPDataTypeObject.TYPES t : KMIPDataTypeObject.TYPES.values())
			setProperty("type" + (t.ordinal() + 1), t.name());
	}

	public static JsonStrings getInstance() {
		return INSTANCE;
	}
}
