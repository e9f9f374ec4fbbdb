/*
 * Wraps the P, Q, G and Y values of a DSA public key, each as a KMIPDataBigInteger under its own
 * fixed tag, and moves them between Java BigInteger values and a tagged KMIPDataStruct. One
 * constructor wraps four BigIntegers; the other reads them back out of a parsed structure by tag.
 * Both leave all four fields non-null or throw error code 7. getKMIPDataTypeObject reverses the
 * parse by packing the wrappers into a new structure, and the getters unwrap them.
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

public class KMIPTransparentDSAPublicKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentDSAPublicKey.class.getName());

	private KMIPDataBigInteger valP;
	private KMIPDataBigInteger valQ;
	private KMIPDataBigInteger valG;
	private KMIPDataBigInteger valY;

	/**
	 * All four values are required together; a null in any of them throws before any wrapper is
	 * created.
	 */
	public KMIPTransparentDSAPublicKey(BigInteger p, BigInteger q, BigInteger g, BigInteger y) throws KMIPException {

		if (p == null || q == null || g == null || y == null) {
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "Q", "G", "Y")); //$NON-NLS-1$
		}
		valP = new KMIPDataBigInteger(4325470, p);
		valQ = new KMIPDataBigInteger(4325489, q);
		valG = new KMIPDataBigInteger(4325431, g);
		valY = new KMIPDataBigInteger(4325536, y);

	}

	/**
	 * Fields start null and are filled only from child items carrying one of the four expected
	 * tags, so a structure lacking any of them fails the check after the loop.
	 */
	public KMIPTransparentDSAPublicKey(KMIPDataStruct struct) throws KMIPException {
		if (struct == null) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType()))); //$NON-NLS-1$
		}

		ArrayList parsed = struct.getValue();
		for (int i = 0, limit = parsed.size(); i < limit; i++) {

			KMIPDataTypeObject obj = (KMIPDataTypeObject) parsed.get(i);
			// Null entries in the child list are logged at debug level and skipped rather than
			// failing the parse.
			if (obj == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = obj.getTag();
			switch (tag) {
			case 4325470:
				// Utilities.writeValue is given the current field, so it decides whether a
				// repeated tag replaces an earlier value.
				if (Utilities.writeValue(valP, tag)) {
					valP = obj.getDataBigInteger(tag);
				}
				break;
			case 4325489:
				if (Utilities.writeValue(valQ, tag)) {
					valQ = obj.getDataBigInteger(tag);
				}
				break;
			case 4325431:
				if (Utilities.writeValue(valG, tag)) {
					valG = obj.getDataBigInteger(tag);
				}
				break;
			case 4325536:
				if (Utilities.writeValue(valY, tag)) {
					valY = obj.getDataBigInteger(tag);
				}
				break;
			default:
				Utilities.handleUnrecognized(obj, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
			}
		}
		if (valP == null || valQ == null || valG == null || valY == null) {
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "Q", "G", "Y")); //$NON-NLS-1$
		}
	}

	/**
	 * Must stay equal to the format type that KMIPTransparentKeyMaterial.parse maps to this class.
	 */
	public int getTransparentKeyType() {
		return 9;
	}

	public Integer getCryptographicAlgorithm() {
		return 5;
	}

	public BigInteger getP() {
		return valP.getBigInteger();
	}

	public BigInteger getQ() {
		return valQ.getBigInteger();
	}

	public BigInteger getG() {
		return valG.getBigInteger();
	}

	public BigInteger getY() {
		return valY.getBigInteger();
	}

	/**
	 * Children are always added in the order P, Q, G, Y, whatever order a parsed input held them
	 * in.
	 */
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		KMIPDataStruct struct = new KMIPDataStruct(4325443);
		struct.add(valP);
		struct.add(valQ);
		struct.add(valG);
		struct.add(valY);
		return struct;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("KMIPTransparentDSAPublicKey"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325470, valP, ""));
		sb.append(Utilities.getVariableValueAsString(4325489, valQ));
		sb.append(Utilities.getVariableValueAsString(4325431, valG));
		sb.append(Utilities.getVariableValueAsString(4325536, valY));

		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();

	}
}
