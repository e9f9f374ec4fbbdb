/*
 * Describes a random number generator setting as eight optional fields (six enumerations, one
 * integer length and one boolean) and maps them to and from a KMIPDataStruct. The eight-argument
 * constructor sets every field through its setter. The parsing constructor routes each child of an
 * incoming struct through parseField by tag, and getKMIPDataTypeObject writes the fields back out
 * in declaration order. equals, hashCode and toString are computed from that rebuilt struct, so
 * they follow the current setter state.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * RNG Parameters of a Query response (KMIP 1.3): the random number generator the server uses.
 */
public class KMIPv13RngParameters {

	/**
	 * Every field is nullable; null means the value was neither parsed nor set, so nothing is
	 * carried for it.
	 */
	protected KMIPDataEnumeration rngAlgorithm;
	protected KMIPDataEnumeration cryptographicAlgorithm;
	protected KMIPDataInteger cryptographicLength;
	protected KMIPDataEnumeration hashingAlgorithm;
	protected KMIPDataEnumeration drbgAlgorithm;
	protected KMIPDataEnumeration recommendedCurve;
	protected KMIPDataEnumeration fips186Variation;
	protected KMIPDataBoolean predictionResistance;

	/**
	 * Arguments map to fields by position and all are boxed, so callers pass null for any part
	 * they leave out. Several neighbouring parameters share the type Integer, so swapping two of
	 * them still compiles.
	 */
	public KMIPv13RngParameters(Integer rngAlgorithm, Integer cryptographicAlgorithm, Integer cryptographicLength, Integer hashingAlgorithm, Integer drbgAlgorithm, Integer recommendedCurve, Integer fips186Variation, Boolean predictionResistance) {
		setRngAlgorithm(rngAlgorithm);
		setCryptographicAlgorithm(cryptographicAlgorithm);
		setCryptographicLength(cryptographicLength);
		setHashingAlgorithm(hashingAlgorithm);
		setDrbgAlgorithm(drbgAlgorithm);
		setRecommendedCurve(recommendedCurve);
		setFips186Variation(fips186Variation);
		setPredictionResistance(predictionResistance);
	}

	/**
	 * A null or empty child list raises KMIPException with code 7 before any field is read. Null
	 * children are skipped and the rest are handled one at a time in list order.
	 */
	public KMIPv13RngParameters(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		KMIPDataStruct struct = data;
		ArrayList<KMIPDataTypeObject> list = struct.getValue();
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPv13RngParameters"));
		for (KMIPDataTypeObject o : list) {
			if (o == null) continue;
			parseField(context, o);
		}
	}

	/**
	 * Takes one field of the structure; subclasses take their own fields first.
	 */
	protected void parseField(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		int tag = o.getTag();
		switch (tag) {
		// These tags do not form one contiguous run: the algorithm, length, hashing and curve
		// fields use lower tags than the other four. A new case must therefore be matched by its
		// exact tag.
		case 0x4200DA:
			if (Utilities.writeValue(rngAlgorithm, tag)) rngAlgorithm = o.getDataEnum(tag);
			break;
		case 0x420028:
			if (Utilities.writeValue(cryptographicAlgorithm, tag)) cryptographicAlgorithm = o.getDataEnum(tag);
			break;
		// Cryptographic length is the only field read as an integer rather than as an enumeration
		// or boolean.
		case 0x42002A:
			if (Utilities.writeValue(cryptographicLength, tag)) cryptographicLength = o.getDataInteger(tag);
			break;
		case 0x420038:
			if (Utilities.writeValue(hashingAlgorithm, tag)) hashingAlgorithm = o.getDataEnum(tag);
			break;
		case 0x4200DB:
			if (Utilities.writeValue(drbgAlgorithm, tag)) drbgAlgorithm = o.getDataEnum(tag);
			break;
		case 0x420075:
			if (Utilities.writeValue(recommendedCurve, tag)) recommendedCurve = o.getDataEnum(tag);
			break;
		case 0x4200DC:
			if (Utilities.writeValue(fips186Variation, tag)) fips186Variation = o.getDataEnum(tag);
			break;
		// Prediction resistance is read as a boolean, and the stored field is replaced only when
		// Utilities.writeValue returns true for it.
		case 0x4200DD:
			if (Utilities.writeValue(predictionResistance, tag)) predictionResistance = o.getDataBoolean(tag);
			break;
		// Any other tag goes to Utilities.handleUnrecognized with this class's name.
		default:
			Utilities.handleUnrecognized(o, "KMIPv13RngParameters");
		}
	}

	public Integer getRngAlgorithm() {
		return rngAlgorithm == null ? null : rngAlgorithm.getValue();
	}

	public void setRngAlgorithm(Integer rngAlgorithm) {
		this.rngAlgorithm = rngAlgorithm == null ? null : new KMIPDataEnumeration(0x4200DA, rngAlgorithm);
	}

	public Integer getCryptographicAlgorithm() {
		return cryptographicAlgorithm == null ? null : cryptographicAlgorithm.getValue();
	}

	public void setCryptographicAlgorithm(Integer cryptographicAlgorithm) {
		this.cryptographicAlgorithm = cryptographicAlgorithm == null ? null : new KMIPDataEnumeration(0x420028, cryptographicAlgorithm);
	}

	public Integer getCryptographicLength() {
		return cryptographicLength == null ? null : cryptographicLength.getValue();
	}

	public void setCryptographicLength(Integer cryptographicLength) {
		// Wraps the length with tag 0x42002A, the same tag parseField reads it under; for example,
		// after setCryptographicLength(256), getCryptographicLength returns 256 again.
		this.cryptographicLength = cryptographicLength == null ? null : new KMIPDataInteger(0x42002A, cryptographicLength);
	}

	public Integer getHashingAlgorithm() {
		return hashingAlgorithm == null ? null : hashingAlgorithm.getValue();
	}

	public void setHashingAlgorithm(Integer hashingAlgorithm) {
		this.hashingAlgorithm = hashingAlgorithm == null ? null : new KMIPDataEnumeration(0x420038, hashingAlgorithm);
	}

	public Integer getDrbgAlgorithm() {
		return drbgAlgorithm == null ? null : drbgAlgorithm.getValue();
	}

	public void setDrbgAlgorithm(Integer drbgAlgorithm) {
		this.drbgAlgorithm = drbgAlgorithm == null ? null : new KMIPDataEnumeration(0x4200DB, drbgAlgorithm);
	}

	public Integer getRecommendedCurve() {
		return recommendedCurve == null ? null : recommendedCurve.getValue();
	}

	public void setRecommendedCurve(Integer recommendedCurve) {
		this.recommendedCurve = recommendedCurve == null ? null : new KMIPDataEnumeration(0x420075, recommendedCurve);
	}

	public Integer getFips186Variation() {
		return fips186Variation == null ? null : fips186Variation.getValue();
	}

	public void setFips186Variation(Integer fips186Variation) {
		this.fips186Variation = fips186Variation == null ? null : new KMIPDataEnumeration(0x4200DC, fips186Variation);
	}

	public Boolean getPredictionResistance() {
		return predictionResistance == null ? null : predictionResistance.getValue();
	}

	public void setPredictionResistance(Boolean predictionResistance) {
		this.predictionResistance = predictionResistance == null ? null : new KMIPDataBoolean(0x4200DD, predictionResistance);
	}

	/**
	 * @return the KMIPv13RngParameters structure
	 */
	public KMIPDataStruct getKMIPDataTypeObject() {
		// Outer tag 0x4200D9 and the order of the adds set the encoded layout, which equals also
		// compares.
		KMIPDataStruct s = new KMIPDataStruct(0x4200D9);
		s.add(rngAlgorithm);
		s.add(cryptographicAlgorithm);
		s.add(cryptographicLength);
		s.add(hashingAlgorithm);
		s.add(drbgAlgorithm);
		s.add(recommendedCurve);
		s.add(fips186Variation);
		s.add(predictionResistance);
		return s;
	}

	public int hashCode() {
		return getKMIPDataTypeObject().hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof KMIPv13RngParameters && getKMIPDataTypeObject().equals(((KMIPv13RngParameters) o).getKMIPDataTypeObject());
	}

	public String toString() {
		return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), 0);
	}
}
