/*
 * Serves as the common type for transparent key forms and, through parse, picks which subclass
 * reads a given structure. parse switches on the supplied format type, not on the structure's tag.
 * For instance, 9 selects the DSA public key class, whose getTransparentKeyType also returns 9.
 * The struct must be non-null, since its tag is read before the switch.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public abstract class KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentKeyMaterial.class.getName());

	protected static KMIPTransparentKeyMaterial parse(KMIPDataStruct struct, int formatType) throws KMIPException {

		logger.debug(Messages.getString("KMIPTransparentKeyMaterial.0")); //$NON-NLS-1$
		int tag = struct.getTag();
		switch (formatType) {
		case 7:
			return new KMIPTransparentSymmetricKey(struct);
		case 8:
			return new KMIPTransparentDSAPrivateKey(struct);
		case 9:
			return new KMIPTransparentDSAPublicKey(struct);
		case 10:
			return new KMIPTransparentRSAPrivateKey(struct);
		case 11:
			return new KMIPTransparentRSAPublicKey(struct);
		case 12:
			return new KMIPTransparentDHPrivateKey(struct);
		case 13:
			return new KMIPTransparentDHPublicKey(struct);
		case 14:
			return new KMIPTransparentECDSAPrivateKey(struct);
		case 15:
			return new KMIPTransparentECDSAPublicKey(struct);
		case 16:
			return new KMIPTransparentECDHPrivateKey(struct);
		case 17:
			return new KMIPTransparentECDHPublicKey(struct);
		default:
			// For an unmatched format type, the struct tag decides the error:
			// Utilities.isExtension with these two constants picks code 8, otherwise code 7, and
			// both messages show the tag in hex.
			if (Utilities.isExtension(tag, 5505024, 16711680)) {
				throw new KMIPException(8, MessageFormat.format(Messages.getString("KMIPTransparentKeyMaterial.1"), Utilities.intToHex(tag))); //$NON-NLS-1$
			} else {
				throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPTransparentKeyMaterial.2"), Utilities.intToHex(tag))); //$NON-NLS-1$
			}
		}

	}

	public abstract int getTransparentKeyType();

	public abstract Integer getCryptographicAlgorithm();

	public abstract KMIPDataTypeObject getKMIPDataTypeObject();
}
