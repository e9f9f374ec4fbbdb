/*
 * Sets out the checks that every KMIP object must offer, both after building from arguments and
 * after parsing, together with handling of unknown child elements.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

/**
 * A KMIP object built from parsed data or from arguments: it checks its own fields and decides
 * what to do with fields it does not know.
 */
public interface KMIPProtocolObject {

	/**
	 * Checks the fields given to a constructor.
	 */
	void checkInput() throws IllegalArgumentException;

	/**
	 * Checks the fields after parsing.
	 */
	void checkParsed() throws KMIPException;

	/**
	 * Receives the parsing context, the unknown element and a text naming where it was found, and
	 * may throw KMIPException to reject it.
	 */
	void handleUnrecognized(ParsingContext context, KMIPDataTypeObject unknown, String whereFound) throws KMIPException;
}
