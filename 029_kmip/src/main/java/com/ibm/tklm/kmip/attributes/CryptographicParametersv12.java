/*
 * Extends the 1.0 Cryptographic Parameters with two fields read during parsing. The superclass
 * parses the struct and sends each tag it does not know to handleUnrecognized, which claims two
 * extra tags and passes the rest back up. The constructors only forward to the superclass.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

/**
 * Cryptographic Parameters of KMIP 1.2: adds the Random IV flag and the cryptographic algorithm
 * to the 1.0 fields.
 */
public class CryptographicParametersv12 extends CryptographicParameters {

	public CryptographicParametersv12(Integer aBlockCipherMode, Integer aPaddingMethod, Integer aHashingAlgorithm,
			Integer aKeyRoleType) {
		super(aBlockCipherMode, aPaddingMethod, aHashingAlgorithm, aKeyRoleType);
	}

	public CryptographicParametersv12(Integer aBlockCipherMode, Integer aPaddingMethod, Integer aHashingAlgorithm,
			Integer aKeyRoleType, boolean randomIV, Integer cryptographicAlgorithm) {
		// The extra two values go to the superclass constructor, which holds the randomIV and
		// cryptographicAlgorithm fields.
		super(aBlockCipherMode, aPaddingMethod, aHashingAlgorithm, aKeyRoleType, randomIV, cryptographicAlgorithm);
	}

	/**
	 * The superclass parses the struct and hands the tags it does not know to handleUnrecognized.
	 */
	public CryptographicParametersv12(ParsingContext context, KMIPDataStruct s) throws KMIPException {
		super(context, s);
	}

	@Override
	protected void handleUnrecognized(ParsingContext context, int attributeTag, KMIPDataTypeObject unknown) throws KMIPException {
		// The tag comes from the element itself; attributeTag is only passed on to the superclass.
		int tag = unknown.getTag();
		switch (tag) {
		case 4325573:
			// The field is set only when Utilities.writeValue allows it, the same check the other
			// parsed fields use.
			if (Utilities.writeValue(randomIV, tag))
				randomIV = unknown.getDataBoolean(tag);
			break;
		case 4325416:
			if (Utilities.writeValue(cryptographicAlgorithm, tag))
				cryptographicAlgorithm = unknown.getDataEnum(tag);
			break;
		default:
			// Any other tag goes to the superclass handler, which decides whether to reject it.
			super.handleUnrecognized(context, attributeTag, unknown);
			break;
		}
	}
}
