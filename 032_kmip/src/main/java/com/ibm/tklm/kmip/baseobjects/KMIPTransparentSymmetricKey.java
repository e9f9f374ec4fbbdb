/*
 * Wraps raw symmetric key bytes in a KMIPDataOctetString under tag 4325439. The object is built
 * either directly from a byte array or by picking that tag out of a decoded KMIPDataStruct. Both
 * constructors fail when no key bytes end up set, so every instance holds a key.
 * getKMIPDataTypeObject wraps the single octet string in a struct under tag 4325443.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPTransparentSymmetricKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentSymmetricKey.class.getName());
	private KMIPDataOctetString key;
	
	/**
	 * A null array fails with error code 7; this constructor itself performs no length check.
	 */
	public KMIPTransparentSymmetricKey(byte[] value) throws KMIPException {
		if (value == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), " transperent symmetric key value", "null")); //$NON-NLS-1$
		} else {
			key = new KMIPDataOctetString(4325439, value);
		}
	}
	
	public KMIPTransparentSymmetricKey(KMIPDataStruct struct) throws KMIPException {
		if (struct == null) {
			throw new KMIPException(7,KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType())));
		}
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		// The index advances inside list.get, so null elements skipped by continue do not stall
		// the loop.
		for (int i = 0,size = list.size(); i < size;) {
			KMIPDataTypeObject object = list.get(i++);

			if (object == null) {
				KMIPTransparentSymmetricKey.logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = object.getTag();
			switch (tag) {
			case 4325439:
				// As with the RSA keys, the bytes are taken only when Utilities.writeValue
				// approves the current value, and that helper governs repeated tags.
				if (Utilities.writeValue(key, tag)) {
					key = object.getDataOctetString(tag);
				}
				break;
			default: {
				Utilities.handleUnrecognized(object, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
			}
			}

		}
		// Only a struct lacking tag 4325439 ends up here, and it fails with error code 4 rather
		// than the 7 used for a null struct.
		if (key == null) {
			throw new KMIPException(4, Messages.getString("KMIPTransparentSymmetricKey.3")); //$NON-NLS-1$
		}
	}

	@Override
	public int getTransparentKeyType() {
		return 7;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.baseobjects.KMIPTransparentKeyMaterial#getCryptographicAlgorithm()
	 */
	@Override
	public Integer getCryptographicAlgorithm() {
		// Transparent symmetric key has no algorithm of its own. Null means the caller needs to know
		return null;
	}

	public byte[] getKey() {
		return (key != null) ? key.getValue() : null;
	}

	@Override
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		// The struct holds exactly one element, the octet string.
		return new KMIPDataStruct(4325443, new KMIPDataTypeObject[] { key });
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPTransparentSymmetricKey"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		builder.append(Utilities.getVariableValueAsString(4325439, key, "")); //$NON-NLS-1$
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}

	
}
