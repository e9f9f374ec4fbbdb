/*
 * Chooses how a managed object structure is read: object types 2, 3 and 4 become a KMIPKey built
 * with the parsing context, and everything else goes to KMIPManagedObject.parse.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;

/**
 * Reads a managed object structure of the given object type. Keys are read with the parsers of
 * the context's version; the other object types as in KMIP 1.0.
 */
public class KMIPManagedObjectParser {

	public KMIPManagedObject parseManagedObject(ParsingContext context, Integer objectType, String uniqueIdentifier,
			KMIPDataStruct managedObject) throws KMIPException {
		// A null structure or a null type skips the switch, so KMIPManagedObject.parse receives it
		// as is, without the context.
		if (managedObject != null && objectType != null) {
			switch (objectType.intValue()) {
			case 2:
			case 3:
			case 4:
				return new KMIPKey(uniqueIdentifier, context, managedObject);
			default:
				break;
			}
		}
		return KMIPManagedObject.parse(objectType, uniqueIdentifier, managedObject);
	}
}
