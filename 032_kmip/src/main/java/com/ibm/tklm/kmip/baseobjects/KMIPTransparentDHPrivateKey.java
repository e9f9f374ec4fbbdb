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
 * Transparent DH Private Key material.
 * 
 * The object has the following structure and fields:
 * 
 *       <TransparentDHPrivateKey
 *       {
 *              P,               [required, integer]
 *              G,               [required, integer}
 *              Q,               [optional, integer]
 *              J,               [optional, integer]
 *              X,               [required, integer]
 *       }
 *   />
 */
public class KMIPTransparentDHPrivateKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentDHPrivateKey.class.getName());

	private KMIPDataBigInteger valP; // required
	private KMIPDataBigInteger valG; // required
	private KMIPDataBigInteger valQ; // optional
	private KMIPDataBigInteger valJ; // optional
	private KMIPDataBigInteger valX; // required

	/**
	 * Construct a key for use in the Material field of a Transparent Key Structure. Q and J are optional.
	 * 
	 * @param P 1. value - Mandatory
	 * @param G 2. value - Mandatory
	 * @param Q 3. value - Optional, can be null
	 * @param J 4. value - Optional, can be null
	 * @param X 5. value - Mandatory
	 * @throws KMIPException if mandatory values are not specified
	 */
	public KMIPTransparentDHPrivateKey(BigInteger P, BigInteger G, BigInteger Q, BigInteger J, BigInteger X) throws KMIPException {
		// check for mandatory values!
		if (P == null || G == null || X == null) {
			// P, G and X must all be non-null. Q and J are optional, and when absent they stay
			// null, which getQ and getJ report as null.
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "G", "X"));
		}
		// all values OK!
		valP = new KMIPDataBigInteger(4325470, P); // mandatory!
		valG = new KMIPDataBigInteger(4325431, G); // mandatory !
		if (Q != null)
			valQ = new KMIPDataBigInteger(4325489, Q); // optional
		if (J != null)
			valJ = new KMIPDataBigInteger(4325438, J); // optional as well
		valX = new KMIPDataBigInteger(4325535, X); // mandatory !!
	}

	/**
	 * Construct Object from specified KMIPDataStruct, which must contain P, G and X.
	 * 
	 * @param struct KMIPDataStruct
	 * @throws KMIPException
	 */
	public KMIPTransparentDHPrivateKey(KMIPDataStruct struct) throws KMIPException {
		// Check KMIPDataStruct
		if (struct == null) {
			// throw Exception, if invalid or not exist !
			throw new KMIPException(7, KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType())));
		}

		// parse structure!
		ArrayList<KMIPDataTypeObject> data = struct.getValue();
		// Fields may come in any order, so the presence of P, G and X can only be checked once the
		// whole loop has finished.
		for (int i = 0, size = data.size(); i < size; i++) {
			KMIPDataTypeObject dto = data.get(i);

			if (dto == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int dtotag = dto.getTag();
			switch (dtotag) {
			case 4325431: // G
				// The field is assigned only when writeValue accepts it given the current value.
				// Whether a repeated tag is ignored, replaced or rejected is decided there.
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
			case 4325535: // X
				if (Utilities.writeValue(valX, dtotag))
					valX = dto.getDataBigInteger(dtotag);
				break;
			default:
				// Unknown tags are passed to handleUnrecognized, labelled with this key format's
				// name.
				Utilities.handleUnrecognized(dto, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
				break;
			}
		}

		// check for mandatory values!
		if (valP == null || valG == null || valX == null) {
			// Parsed input is held to the same mandatory set as the value constructor, so getP,
			// getG and getX can dereference without null checks.
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "G", "X"));
		}
	}

	@Override
	public int getTransparentKeyType() {
		return 12;
	}

	@Override
	public Integer getCryptographicAlgorithm() {
		// The private and public DH classes report the same algorithm value and differ only in key
		// type, 12 here and 13 for the public key.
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

	public BigInteger getX() {
		return valX.getBigInteger();
	}

	@Override
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		// Fields are always written in the order P, G, Q, J, X, whatever the parse order. Q and J
		// are passed to add even when they are null.
		KMIPDataStruct struct = new KMIPDataStruct(4325443);

		struct.add(valP);
		struct.add(valG);
		struct.add(valQ);
		struct.add(valJ);
		struct.add(valX);

		return struct;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("KMIPTransparentDHPrivateKey"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$

		builder.append(Utilities.getVariableValueAsString(4325470, valP, ""));
		builder.append(Utilities.getVariableValueAsString(4325431, valG));
		// Optional fields are printed only when present. P comes first and uses the three-argument
		// overload.
		if (valQ != null) {
			builder.append(Utilities.getVariableValueAsString(4325489, valQ));
		}
		if (valJ != null) {
			builder.append(Utilities.getVariableValueAsString(4325438, valJ));
		}
		builder.append(Utilities.getVariableValueAsString(4325535, valX));

		builder.append(" } "); //$NON-NLS-1$

		return builder.toString();
	}
}
