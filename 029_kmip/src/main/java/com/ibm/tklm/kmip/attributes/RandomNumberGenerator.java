/*
 * Keeps the parameters of a Random Number Generator structure as the raw tagged objects in arrival
 * order, without typing them one by one. The parsing constructor only rejects an empty structure;
 * checkAllFields then requires that one of the kept objects carries TAG_RNG_ALGORITHM. Equality,
 * hashing and the one-line text all follow the list, so two values with the same parameters in a
 * different order are unequal.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Random Number Generator attribute value (KMIP 1.3): the RNG parameters the object was made with.
 * The RNG algorithm is required; the other parameters (cryptographic algorithm and length, hashing
 * algorithm, DRBG algorithm, recommended curve, FIPS 186 variation, prediction resistance) are
 * kept as sent.
 */
public class RandomNumberGenerator extends KMIPAttributeValue {

	private static final int TAG_RNG_ALGORITHM = 0x4200DA;

	/**
	 * Never holds null, since the constructor drops null children; duplicates and unknown tags are
	 * kept as they are.
	 */
	private ArrayList<KMIPDataTypeObject> parameters = new ArrayList<KMIPDataTypeObject>();

	public RandomNumberGenerator(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("RandomNumberGenerator"));
		for (KMIPDataTypeObject dto : list)
			if (dto != null) parameters.add(dto);
	}

	public void checkAllFields() throws KMIPException {
		for (KMIPDataTypeObject dto : parameters)
			if (dto.getTag() == TAG_RNG_ALGORITHM) return;
		throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("RandomNumberGenerator"));
	}

	public KMIPDataTypeObject getKMIPData() {
		// A new list is passed, so the struct does not share this field's list.
		return new KMIPDataStruct(4325387, new ArrayList<KMIPDataTypeObject>(parameters));
	}

	public int hashCode() {
		return 1242899 + parameters.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof RandomNumberGenerator && Utilities.equals(parameters, ((RandomNumberGenerator) o).parameters);
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		for (KMIPDataTypeObject dto : parameters)
			sb.append(Utilities.getVariableValueAsString(dto.getTag(), dto));
		return sb.toString();
	}
}
