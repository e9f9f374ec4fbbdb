/*
 * Holds the eight big-integer parts of an RSA private key, each wrapped in a KMIPDataBigInteger
 * under its own fixed tag, and converts them to and from a KMIPDataStruct. Values arrive either as
 * raw BigIntegers through the first constructor or by scanning a decoded struct through the
 * second. Both constructors insist on a modulus and on enough private material to use the key. The
 * getters unwrap the stored values, and getKMIPDataTypeObject rebuilds a struct under tag 4325443
 * in a fixed field order.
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

public class KMIPTransparentRSAPrivateKey extends KMIPTransparentKeyMaterial {
	private static Logger logger = Logger.getLogger(KMIPTransparentRSAPrivateKey.class.getName());
	/**
	 * Only the modulus is guaranteed non-null after construction; every other field stays null
	 * when its value was not supplied.
	 */
	private KMIPDataBigInteger modulus;
	private KMIPDataBigInteger privateExponent;
	private KMIPDataBigInteger publicExponent;
	private KMIPDataBigInteger valP;
	private KMIPDataBigInteger valQ;
	private KMIPDataBigInteger primeExponentP;
	private KMIPDataBigInteger primeExponentQ;
	private KMIPDataBigInteger CRTCoefficient;
	
	/**
	 * Each non-null argument is wrapped under its own tag. A null argument leaves the matching
	 * field null rather than failing, except for the modulus.
	 */
	public KMIPTransparentRSAPrivateKey(BigInteger modulusValue, BigInteger privateExponentValue, BigInteger publicExponentValue, BigInteger pValue, BigInteger qValue, BigInteger primeExponentPValue, BigInteger primeExponentQValue, BigInteger crtCoeffcientValue) throws KMIPException {
		if (modulusValue == null) { // modulus is mandatory 
			throw new KMIPException(7, KMIPText.mustBeSpecified("KMIPText.FIELD_MODULUS"));
		} else {
			modulus = new KMIPDataBigInteger(4325458, modulusValue);
		}
		if (privateExponentValue != null) {
			privateExponent  =  new KMIPDataBigInteger(4325475, privateExponentValue);
		}
		if (publicExponentValue != null) {
			publicExponent = new KMIPDataBigInteger(4325484, publicExponentValue);
		}
		if (pValue != null) {
			valP = new KMIPDataBigInteger(4325470, pValue);
		}
		if (qValue != null) {
			valQ = new KMIPDataBigInteger(4325489, qValue);
		}
		if (primeExponentPValue != null) {
			primeExponentP = new KMIPDataBigInteger(4325472, primeExponentPValue);
		}
		if (primeExponentQValue != null) {
			primeExponentQ = new KMIPDataBigInteger(4325473, primeExponentQValue);
		}
		if (crtCoeffcientValue != null) {
			CRTCoefficient = new KMIPDataBigInteger(4325415, crtCoeffcientValue);
		}
		
		// Private Exponent, P && Q, or both prime exponents must be specified
		if (!((privateExponent == null) && ((valP == null) || (valQ == null)) && ((primeExponentP == null) || (primeExponentQ == null)))) {
		} else {
			throw new KMIPException(7, Messages.getString("KMIPTransparentRSAPrivateKey.1")); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Fields start null and are filled as matching tags appear. The checks run only after every
	 * element has been seen, so element order in the struct does not matter.
	 */
	public KMIPTransparentRSAPrivateKey(KMIPDataStruct data) throws KMIPException {

		if (data == null) {
			// Calling getTransparentKeyType before any field is set works here because it returns
			// a constant and reads no field.
			throw new KMIPException(7,KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType())));
		}
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		// The index advances inside list.get, so the continue for a null element still moves on to
		// the next one.
		for (int i = 0,size = list.size(); i < size;) {
			KMIPDataTypeObject object = list.get(i++);

			if (object == null) {
				KMIPTransparentRSAPrivateKey.logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = object.getTag();
			switch (tag) {
			case 4325458:
				// The field is replaced only when Utilities.writeValue returns true for its
				// current value and tag, so how a repeated tag is treated rests on that helper;
				// the same holds for each case below.
				if (Utilities.writeValue(modulus, tag)) {
					modulus = object.getDataBigInteger(tag);
				}
				break;
			case 4325475:
				if (Utilities.writeValue(privateExponent, tag)) {
					privateExponent = object.getDataBigInteger(tag);
				}
				break;
			case 4325484:
				if (Utilities.writeValue(publicExponent, tag)) {
					publicExponent = object.getDataBigInteger(tag);
				}
				break;
			case 4325470:
				if (Utilities.writeValue(valP, tag)) {
					valP = object.getDataBigInteger(tag);
				}
				break;
			case 4325489:
				if (Utilities.writeValue(valQ, tag)) {
					valQ = object.getDataBigInteger(tag);
				}
				break;
			case 4325472:
				if (Utilities.writeValue(primeExponentP, tag)) {
					primeExponentP = object.getDataBigInteger(tag);
				}
				break;
			case 4325473:
				if (Utilities.writeValue(primeExponentQ, tag)) {
					primeExponentQ = object.getDataBigInteger(tag);
				}
				break;
			case 4325415:
				if (Utilities.writeValue(CRTCoefficient, tag)) {
					CRTCoefficient = object.getDataBigInteger(tag);
				}
				break;
			default: {
				// Any tag outside the eight known ones is handed to Utilities.handleUnrecognized
				// with the key format name, and that helper decides what happens to it.
				Utilities.handleUnrecognized(object, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
			}
			}

		}

		// The same two rules as the value constructor apply: a missing modulus fails first, then
		// the private-material check runs.
		if (modulus == null) { // modulus is mandatory 
			throw new KMIPException(7, KMIPText.mustBeSpecified("KMIPText.FIELD_MODULUS"));
		}else if (!((privateExponent == null) && ((valP == null) || (valQ == null)) && ((primeExponentP == null) || (primeExponentQ == null)))) {
			// Private Exponent, P && Q, or both prime exponents must be specified
		} else {
			throw new KMIPException(4, Messages.getString("KMIPTransparentRSAPrivateKey.1")); //$NON-NLS-1$
		}
	}
	
	@Override
	public int getTransparentKeyType() {
		return 10;
	}

	@Override
	public Integer getCryptographicAlgorithm() {
		// getCryptographicAlgorithm() returns the RSA Key Algorithm from the implementers
		return 4;
	}

	/**
	 * @return the modulus
	 */
	public BigInteger getModulus() {
		if (modulus == null)
			return null;
		
		return modulus.getBigInteger();
	}

	/**
	 * @return the privateExponent
	 */
	public BigInteger getPrivateExponent() {
		// Returns null rather than throwing when this optional part was never supplied; the
		// getters for the other optional parts behave the same way.
		if (privateExponent == null)
			return null;
		
		return privateExponent.getBigInteger();
	}

	/**
	 * @return the publicExponent
	 */
	public BigInteger getPublicExponent() {
		if (publicExponent == null)
			return null;
		
		return publicExponent.getBigInteger();
	}

	/**
	 * @return the P
	 */
	public BigInteger getP() {
		if (valP == null)
			return null;
		
		return valP.getBigInteger();
	}

	/**
	 * @return the Q
	 */
	public BigInteger getQ() {
		if (valQ == null)
			return null;
		
		return valQ.getBigInteger();
	}

	/**
	 * @return the primeExponentP
	 */
	public BigInteger getPrimeExponentP() {
		if (primeExponentP == null)
			return null;
		
		return primeExponentP.getBigInteger();
	}

	/**
	 * @return the primeExponentQ
	 */
	public BigInteger getPrimeExponentQ() {
		if (primeExponentQ == null)
			return null;
		
		return primeExponentQ.getBigInteger();
	}

	/**
	 * @return the CRTCoefficient
	 */
	public BigInteger getCRTCoefficient() {
		if (CRTCoefficient == null)
			return null;
		
		return CRTCoefficient.getBigInteger();
	}

	@Override
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		// Fields are added in the fixed order modulus, private exponent, public exponent, P, Q,
		// the two prime exponents, then the CRT coefficient. Absent fields are passed as null, and
		// KMIPDataStruct.add decides how they are handled.
		KMIPDataStruct struct = new KMIPDataStruct(4325443);
		
		struct.add(modulus);
		struct.add(privateExponent);
		struct.add(publicExponent);
		struct.add(valP);
		struct.add(valQ);
		struct.add(primeExponentP);
		struct.add(primeExponentQ);
		struct.add(CRTCoefficient);

		return struct;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPTransparentRSAPrivateKey"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		// The modulus is always written, using the three-argument overload with an empty third
		// argument; each optional part follows only when present.
		builder.append(Utilities.getVariableValueAsString(4325458, modulus, "")); //$NON-NLS-1$
		if (privateExponent != null)
			builder.append(Utilities.getVariableValueAsString(4325475, privateExponent));
		if (publicExponent != null)
			builder.append(Utilities.getVariableValueAsString(4325484, publicExponent));
		if (valP != null)
			builder.append(Utilities.getVariableValueAsString(4325470, valP));
		if (valQ != null)
			builder.append(Utilities.getVariableValueAsString(4325489, valQ));
		if (primeExponentP != null)
			builder.append(Utilities.getVariableValueAsString(4325472, primeExponentP));
		if (primeExponentQ != null)
			builder.append(Utilities.getVariableValueAsString(4325473, primeExponentQ));
		if (CRTCoefficient != null)
			builder.append(Utilities.getVariableValueAsString(4325415, CRTCoefficient));
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}

}
