/*
 * Extends the v1.4 base object parser so that capability information is parsed into the v1.3
 * capability class, passing the context and structure straight through.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPv13CapabilityInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

/** KMIP v2.0 base objects.
 */
public class KMIPv20BaseObjectParser extends KMIPv14BaseObjectParser {

	@Override
	public KMIPv13CapabilityInformation parseCapabilityInformation(ParsingContext context, KMIPDataStruct s)
			throws KMIPException {
		return new KMIPv13CapabilityInformation(context,s);
	}
		
	
}
