/*
 * Builds a KMIPHeader from the parsed header object; the KMIPHeader constructor does the reading.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

/**
 * Reads the request or response header of a message.
 */
public class KMIPHeaderParser {

	public KMIPHeader parseHeader(KMIPDataTypeObject header) throws KMIPException {
		return new KMIPHeader(header);
	}
}
