/*
 * Wraps an ECDH public key as a recommended-curve big integer plus a Q value held as raw bytes in
 * a KMIPDataOctetString. It converts between constructor arguments, a parsed KMIPDataStruct and a
 * newly built structure. Construction either sets both fields or throws error code 7, which lets
 * getRecommendedCurve, getQString and getKMIPDataTypeObject use the fields without null checks.
 * The structure it builds holds the curve first and Q second.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPTransparentECDHPublicKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentECDHPublicKey.class.getName());

	private KMIPDataBigInteger recommendedCurve;
	private KMIPDataOctetString valQString;

	/**
	 * Q is taken as a byte array rather than a BigInteger, so it is stored with the octet-string
	 * type under its own tag.
	 */
	public KMIPTransparentECDHPublicKey(BigInteger rCurve, byte[] qString) throws KMIPException {

		if (rCurve == null || qString == null) {
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("KMIPText.FIELD_RECOMMENDED_CURVE", "Q")); //$NON-NLS-1$
		}
		recommendedCurve = new KMIPDataBigInteger(4325493, rCurve);
		valQString = new KMIPDataOctetString(4325490, qString);

	}

	/**
	 * Each child is matched by tag; null children are logged and skipped, and other tags go to
	 * Utilities.handleUnrecognized. The required-field check runs only after every child has been
	 * seen.
	 */
	public KMIPTransparentECDHPublicKey(KMIPDataStruct struct) throws KMIPException {
		if (struct == null) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType()))); //$NON-NLS-1$
		}

		ArrayList parsed = struct.getValue();
		for (int i = 0, limit = parsed.size(); i < limit; i++) {

			KMIPDataTypeObject obj = (KMIPDataTypeObject) parsed.get(i);
			if (obj == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = obj.getTag();
			switch (tag) {
			case 4325493:
				if (Utilities.writeValue(recommendedCurve, tag)) {
					recommendedCurve = obj.getDataBigInteger(tag);
				}
				break;
			case 4325490:
				if (Utilities.writeValue(valQString, tag)) {
					// Q is read through getDataOctetString while the curve uses getDataBigInteger,
					// matching the wrapper types the first constructor creates.
					valQString = obj.getDataOctetString(tag);
				}
				break;
			default:
				Utilities.handleUnrecognized(obj, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
			}
		}
		if (recommendedCurve == null || valQString == null) {
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("KMIPText.FIELD_RECOMMENDED_CURVE", "QString")); //$NON-NLS-1$
		}
	}

	/**
	 * Key type 17 must agree with the case in KMIPTransparentKeyMaterial.parse that builds this
	 * class.
	 */
	public int getTransparentKeyType() {
		return 17;
	}

	public Integer getCryptographicAlgorithm() {
		return 14;
	}

	public BigInteger getRecommendedCurve() {
		return recommendedCurve.getBigInteger();
	}

	public byte[] getQString() {
		return valQString.getValue();
	}

	public KMIPDataTypeObject getKMIPDataTypeObject() {
		KMIPDataStruct struct = new KMIPDataStruct(4325443);
		struct.add(recommendedCurve);
		struct.add(valQString);
		return struct;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPTransparentECDHPublicKey"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325493, recommendedCurve, ""));
		sb.append(Utilities.getVariableValueAsString(4325490, valQString));
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();

	}
}
