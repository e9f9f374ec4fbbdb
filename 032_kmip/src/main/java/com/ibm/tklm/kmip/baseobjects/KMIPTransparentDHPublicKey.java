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

/**
 * 
 * Transparent DH Public Key material.
 * 
 * The object has the following structure and fields:
 * <TransparentDHPublicKey
 * {
 * P, [required, integer]
 * G, [required, integer}
 * Q, [optional, integer]
 * J, [optional, integer]
 * Y, [required, integer]
 * }
 * />
 * 
 */
public class KMIPTransparentDHPublicKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentDHPublicKey.class.getName());

	private KMIPDataBigInteger valP; // required
	private KMIPDataBigInteger valG; // required
	private KMIPDataBigInteger valQ; // optional
	private KMIPDataBigInteger valJ; // optional
	private KMIPDataBigInteger valY; // required

	/**
	 * Construct a key for use in the Material field of a Transparent Key Structure. Q and J are optional.
	 * 
	 * @param P 1. value - Mandatory
	 * @param G 2. value - Mandatory
	 * @param Q 3. value - Optional, can be null
	 * @param J 4. value - Optional, can be null
	 * @param Y 5. value - Mandatory
	 * @throws KMIPException if mandatory values are not specified
	 */
	public KMIPTransparentDHPublicKey(BigInteger P, BigInteger G, BigInteger Q, BigInteger J, BigInteger Y) throws KMIPException {
		if (P == null || G == null || Y == null) {
			// P, G and Y are required. Q and J stay null when not given.
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "G", "Y"));
		}
		// all values OK!
		valP = new KMIPDataBigInteger(4325470, P); // mandatory!
		valG = new KMIPDataBigInteger(4325431, G); // mandatory!
		if (Q != null)
			valQ = new KMIPDataBigInteger(4325489, Q); // optional
		if (J != null)
			valJ = new KMIPDataBigInteger(4325438, J); // optional as well
		valY = new KMIPDataBigInteger(4325536, Y); // mandatory!!
	}

	/**
	 * Construct Object from specified KMIPDataStruct, which must contain P, G and Y.
	 * 
	 * @param struct KMIPDataStruct
	 * @throws KMIPException
	 */
	public KMIPTransparentDHPublicKey(KMIPDataStruct struct) throws KMIPException {
		// Check KMIPDataStruct
		if (struct == null) {
			// throw Exception, if invalid or not exist !
			throw new KMIPException(7, KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType())));
		}

		// parse Object !
		ArrayList<KMIPDataTypeObject> data = struct.getValue();
		// Order in the structure is free, so the required-field check waits until every entry has
		// been seen.
		for (int i = 0, size = data.size(); i < size; i++) {
			KMIPDataTypeObject dto = data.get(i);

			if (dto == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int dtotag = dto.getTag();
			switch (dtotag) {
			case 4325431: // G
				// Assignment happens only when writeValue allows it for the value already held,
				// which settles how a repeated tag is treated.
				if (Utilities.writeValue(valG, dtotag))
					valG = dto.getDataBigInteger(dtotag);
				break;
			case 4325438: // J
				if (Utilities.writeValue(valJ, dtotag))
					valJ = dto.getDataBigInteger(dtotag);
				break;
			case 4325470: // P
				if (Utilities.writeValue(valP, dtotag))
					valP = dto.getDataBigInteger(dtotag);
				break;
			case 4325489: // Q
				if (Utilities.writeValue(valQ, dtotag))
					valQ = dto.getDataBigInteger(dtotag);
				break;
			case 4325536: // Y
				if (Utilities.writeValue(valY, dtotag))
					valY = dto.getDataBigInteger(dtotag);
				break;
			default:
				Utilities.handleUnrecognized(dto, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
				break;
			}
		}

		// check for mandatory values!
		if (valP == null || valG == null || valY == null) {
			// This is the same required set as the value constructor, which is what lets getP,
			// getG and getY skip null checks.
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "G", "Y"));
		}

	}

	@Override
	public int getTransparentKeyType() {
		// Key type 13 distinguishes this class from the DH private key (12). Both report algorithm
		// 13.
		return 13;
	}

	@Override
	public Integer getCryptographicAlgorithm() {
		return 13;
	}

	public BigInteger getP() {
		return valP.getBigInteger();
	}

	public BigInteger getG() {
		return valG.getBigInteger();
	}

	public BigInteger getQ() {
		if (valQ == null)
			return null;
		return valQ.getBigInteger();
	}

	public BigInteger getJ() {
		if (valJ == null)
			return null;
		return valJ.getBigInteger();
	}

	public BigInteger getY() {
		return valY.getBigInteger();
	}

	@Override
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		// The output order is P, G, Q, J, Y, independent of input order. Absent optional fields
		// are still handed to add as null.
		KMIPDataStruct struct = new KMIPDataStruct(4325443);

		struct.add(valP);
		struct.add(valG);
		struct.add(valQ);
		struct.add(valJ);
		struct.add(valY);

		return struct;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("KMIPTransparentDHPublicKey"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$

		builder.append(Utilities.getVariableValueAsString(4325470, valP, ""));
		builder.append(Utilities.getVariableValueAsString(4325431, valG));
		// Q and J appear in the text only when set.
		if (valQ != null) {
			builder.append(Utilities.getVariableValueAsString(4325489, valQ));
		}
		if (valJ != null) {
			builder.append(Utilities.getVariableValueAsString(4325438, valJ));
		}
		builder.append(Utilities.getVariableValueAsString(4325536, valY));

		builder.append(" } "); //$NON-NLS-1$

		return builder.toString();
	}
}
