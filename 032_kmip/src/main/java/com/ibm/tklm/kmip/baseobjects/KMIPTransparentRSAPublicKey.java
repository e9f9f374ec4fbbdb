/*
 * Holds an RSA public key as a modulus and a public exponent, each wrapped in a KMIPDataBigInteger
 * under its own tag. It is built either from two BigIntegers or by scanning a decoded
 * KMIPDataStruct. Both constructors reject a key missing either value, so every instance carries
 * both and the getters can unwrap without null checks. getKMIPDataTypeObject packs the pair back
 * into a struct under tag 4325443, the same outer tag the private key uses.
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

public class KMIPTransparentRSAPublicKey extends KMIPTransparentKeyMaterial {
	private static Logger logger = Logger.getLogger(KMIPTransparentRSAPublicKey.class.getName());
	private KMIPDataBigInteger modulus;
	private KMIPDataBigInteger publicExponent;
	
	/**
	 * Both values are mandatory; a null in either one gives error code 7 before any field is set.
	 */
	public KMIPTransparentRSAPublicKey(BigInteger modulusValue, BigInteger publicExponentValue) throws KMIPException {
		if ((modulusValue == null) || (publicExponentValue == null)) { 
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("KMIPText.FIELD_MODULUS", "KMIPText.FIELD_PUBLIC_EXPONENT"));
		} 
		modulus = new KMIPDataBigInteger(4325458, modulusValue);
		publicExponent = new KMIPDataBigInteger(4325484, publicExponentValue);
	}
	
	public KMIPTransparentRSAPublicKey(KMIPDataStruct data) throws KMIPException {
		if (data == null) {
			throw new KMIPException(7,KMIPText.getErrorStructureIsNull(Utilities.getKeyFormatTypeAsString(getTransparentKeyType())));
		}
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		// The index advances inside list.get, so the continue for a null element still moves
		// forward.
		for (int i = 0,size = list.size(); i < size;) {
			KMIPDataTypeObject object = list.get(i++);

			if (object == null) {
				KMIPTransparentRSAPublicKey.logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = object.getTag();
			switch (tag) {
			case 4325458:
				// The field is replaced only when Utilities.writeValue accepts its current value
				// for this tag, so the handling of duplicates rests on that helper.
				if (Utilities.writeValue(modulus, tag)) {
					modulus = object.getDataBigInteger(tag);
				}
				break;
			case 4325484:
				if (Utilities.writeValue(publicExponent, tag)) {
					publicExponent = object.getDataBigInteger(tag);
				}
				break;
			default: {
				Utilities.handleUnrecognized(object, Utilities.getKeyFormatTypeAsString(getTransparentKeyType()));
			}
			}

		}

		// This is checked after the whole list is scanned, so the two tags may arrive in any
		// order.
		if ((modulus == null) || (publicExponent == null)) { 
			throw new KMIPException(7, KMIPText.mustAllBeSpecified("KMIPText.FIELD_MODULUS", "KMIPText.FIELD_PUBLIC_EXPONENT"));
		} 
	}
	
	@Override
	public int getTransparentKeyType() {
		return 11;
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
		// No null check is needed here because both constructors throw unless the modulus and the
		// public exponent are set.
		return modulus.getBigInteger();
	}

	/**
	 * @return the publicExponent
	 */
	public BigInteger getPublicExponent() {
		return publicExponent.getBigInteger();
	}

	@Override
	public KMIPDataTypeObject getKMIPDataTypeObject() {
		KMIPDataStruct struct = new KMIPDataStruct(4325443);
		struct.add(modulus);
		struct.add(publicExponent);

		return struct;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPTransparentRSAPublicKey"); //$NON-NLS-1$
		builder.append(" { "); //$NON-NLS-1$
		// The modulus uses the three-argument overload with an empty third argument; the public
		// exponent is always appended because it cannot be null.
		builder.append(Utilities.getVariableValueAsString(4325458, modulus, "")); //$NON-NLS-1$
		builder.append(Utilities.getVariableValueAsString(4325484, publicExponent));
		builder.append(" } "); //$NON-NLS-1$
		return builder.toString();
	}

}
