/*
 * Holds an ECDSA private key as two tagged KMIPDataBigInteger fields, the recommended curve and
 * the private value D, and converts them to and from a KMIPDataStruct. The direct constructor
 * wraps two non-null BigIntegers; the structure constructor pulls them out of a parsed child list
 * by tag. Both throw error code 7 when either value is absent. getKMIPDataTypeObject emits curve
 * then D, and the getters unwrap the stored values.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPTransparentECDSAPrivateKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentECDSAPrivateKey.class.getName());

	private KMIPDataBigInteger recommendedCurve;
	private KMIPDataBigInteger valD;

	public KMIPTransparentECDSAPrivateKey(BigInteger rCurve, BigInteger d) throws KMIPException {

		if (rCurve == null || d == null) {
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("KMIPText.FIELD_RECOMMENDED_CURVE", "D")); //$NON-NLS-1$
		}
		recommendedCurve = new KMIPDataBigInteger(4325493, rCurve);
		valD = new KMIPDataBigInteger(4325422, d);

	}

	/**
	 * A null struct is rejected before its child list is read. The error text names the format
	 * type from getTransparentKeyType, which can be called this early because it only returns a
	 * constant.
	 */
	public KMIPTransparentECDSAPrivateKey(KMIPDataStruct struct) throws KMIPException {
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
				// Whether a repeated curve item replaces the first one is up to
				// Utilities.writeValue, which is passed the current field.
				if (Utilities.writeValue(recommendedCurve, tag)) {
					recommendedCurve = obj.getDataBigInteger(tag);
				}
				break;
			case 4325422:
				if (Utilities.writeValue(valD, tag)) {
					valD = obj.getDataBigInteger(tag);
				}
				break;
			default:
				Utilities.handleUnrecognized(obj, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
			}
		}
		if (recommendedCurve == null || valD == null) {
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("KMIPText.FIELD_RECOMMENDED_CURVE", "D")); //$NON-NLS-1$
		}
	}

	/**
	 * Key type 14 has to match the value KMIPTransparentKeyMaterial.parse switches on for this
	 * class.
	 */
	public int getTransparentKeyType() {
		return 14;
	}

	/**
	 * Both ECDSA key classes report algorithm code 6.
	 */
	public Integer getCryptographicAlgorithm() {
		return 6;
	}

	public BigInteger getRecommendedCurve() {
		return recommendedCurve.getBigInteger();
	}

	public BigInteger getD() {
		return valD.getBigInteger();
	}

	public KMIPDataTypeObject getKMIPDataTypeObject() {
		KMIPDataStruct struct = new KMIPDataStruct(4325443);
		struct.add(recommendedCurve);
		struct.add(valD);
		return struct;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPTransparentECDSAPrivateKey"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325493, recommendedCurve, ""));
		sb.append(Utilities.getVariableValueAsString(4325422, valD));
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();

	}
}
