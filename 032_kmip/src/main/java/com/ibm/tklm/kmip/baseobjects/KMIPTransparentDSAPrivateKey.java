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
 * Transparent DSA Private Key material.
 * 
 *       <TransparentDSAPrivateKey
 *       {
 *              P,               [required, BigInteger]
 *              Q,               [required, BigInteger]
 *              G,               [required, BigInteger]
 *              X,               [required, BigInteger]
 *       }
 *   />
 *
 */
public class KMIPTransparentDSAPrivateKey extends KMIPTransparentKeyMaterial {

	private static Logger logger = Logger.getLogger(KMIPTransparentDSAPrivateKey.class.getName());

	private KMIPDataBigInteger valP; // mandatory
	private KMIPDataBigInteger valQ; // mandatory
	private KMIPDataBigInteger valG; // mandatory
	private KMIPDataBigInteger valX; // mandatory

	/**
	 * Construct a Object for use in the Material field of a Transparent Key Structure.
	 * 
	 * @param P 1. value - Mandatory
	 * @param Q 2. value - Mandatory
	 * @param G 3. value - Mandatory
	 * @param X 4. value - Mandatory
	 * @throws KMIPException if values are not specified
	 */
	public KMIPTransparentDSAPrivateKey(BigInteger P, BigInteger Q, BigInteger G, BigInteger X) throws KMIPException {
		// check for mandatory values!
		if (P == null || Q == null || G == null || X == null) {
			// All four values are mandatory here, unlike the DH keys, where Q is optional.
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "Q", "G", "X"));
		}
		// all values OK!
		this.valP = new KMIPDataBigInteger(4325470, P);
		this.valQ = new KMIPDataBigInteger(4325489, Q);
		this.valG = new KMIPDataBigInteger(4325431, G);
		this.valX = new KMIPDataBigInteger(4325535, X);
	}

	/**
	 * Construct Object from specified KMIPDataStruct, which must contain P, Q, G and X.
	 * 
	 * @param struct KMIPDataStruct
	 * @throws KMIPException
	 */
	public KMIPTransparentDSAPrivateKey(KMIPDataStruct struct) throws KMIPException {
		// Check KMIPDataStruct struct
		if (struct == null) {
			// throw Exception, if invalid or not exist !
			throw new KMIPException(7, KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType())));
		}

		// parse all struct Fields
		ArrayList<KMIPDataTypeObject> fields = struct.getValue();
		// Fields can arrive in any order. Missing ones are detected only after the loop.
		for (int i = 0, size = fields.size(); i < size; i++) {
			KMIPDataTypeObject field = fields.get(i);

			if (field == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int kmipTag = field.getTag();
			switch (kmipTag) {
			case 4325431: // G
				// Each field is stored only if writeValue accepts it against the value already
				// held. Duplicate handling is decided there.
				if (Utilities.writeValue(valG, kmipTag))
					valG = field.getDataBigInteger(kmipTag);
				break;
			case 4325470: // P
				if (Utilities.writeValue(valP, kmipTag))
					valP = field.getDataBigInteger(kmipTag);
				break;
			case 4325489: // Q
				if (Utilities.writeValue(valQ, kmipTag))
					valQ = field.getDataBigInteger(kmipTag);
				break;
			case 4325535: // X
				if (Utilities.writeValue(valX, kmipTag))
					valX = field.getDataBigInteger(kmipTag);
				break;

			default:
				Utilities.handleUnrecognized(field, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
				break;
			}
		}

		// check for mandatory values!
		if (valP == null || valQ == null || valG == null || valX == null) {
			// This enforces the same four required fields as the value constructor, so every
			// getter can dereference without a null check.
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("P", "Q", "G", "X"));
		}

	}

	@Override
	public int getTransparentKeyType() {
		return 8;
	}

	@Override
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

	public BigInteger getX() {
		return valX.getBigInteger();
	}

	@Override
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		// Fields are written as P, Q, G, X, following the constructor's parameter order. The DH
		// classes write G before Q.
		KMIPDataStruct struct = new KMIPDataStruct(4325443);

		struct.add(valP);
		struct.add(valQ);
		struct.add(valG);
		struct.add(valX);

		return struct;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPTransparentDSAPrivateKey");
		builder.append(" { ");

		// Every field is printed unconditionally, since all four are guaranteed non-null by both
		// constructors.
		builder.append(Utilities.getVariableValueAsString(4325470, valP, ""));
		builder.append(Utilities.getVariableValueAsString(4325489, valQ));
		builder.append(Utilities.getVariableValueAsString(4325431, valG));
		builder.append(Utilities.getVariableValueAsString(4325535, valX));

		builder.append(" } ");
		return builder.toString();
	}
}
