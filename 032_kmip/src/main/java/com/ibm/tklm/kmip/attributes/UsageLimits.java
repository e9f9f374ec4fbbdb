/*
 * Holds usage limits in two independent shapes: four big-integer fields for byte and object totals
 * and counts, and a KMIP 1.1 triple of long total, long count and enumerated unit. Each shape has
 * its own constructor, and parsing a struct fills only the big-integer fields, matched by tag.
 * checkAllFields accepts the object as soon as any 1.1 field is set; otherwise it requires exactly
 * one of the byte or object groups. getKMIPData writes every field into one struct, whereas
 * equals, hashCode and toOnelineString look only at the four big-integer fields.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UsageLimits extends KMIPAttributeValue {
	private static Logger logger = Logger
					.getLogger(UsageLimits.class.getName());

	private KMIPDataBigInteger totalBytes;
	private KMIPDataBigInteger totalObjects;
	private KMIPDataBigInteger byteCount;
	private KMIPDataBigInteger objectCount;

	// The KMIP 1.1 form: total, current count and unit
	private KMIPDataLongInteger usageLimitsTotal;
	private KMIPDataLongInteger usageLimitsCount;
	private KMIPDataEnumeration usageLimitsUnit;

	/**
	 * Usage limits of KMIP 1.1: the total, the count left and the unit (object or byte) counted.
	 */
	public UsageLimits(Long total, Long count, Integer unit) {
		// A null argument leaves its field unset. The tags used here are the same ones the other
		// constructor gives totalBytes, byteCount and objectCount, so both shapes share tag
		// values.
		if (total != null)
			this.usageLimitsTotal = new KMIPDataLongInteger(4325528, total);
		if (count != null)
			this.usageLimitsCount = new KMIPDataLongInteger(4325526, count);
		if (unit != null)
			this.usageLimitsUnit = new KMIPDataEnumeration(4325527, unit);
	}

	/**
	 * Returns null when the 1.1 total was never set; getTotal below simply delegates here.
	 */
	public Long getTotalCount() {
		return usageLimitsTotal == null ? null : usageLimitsTotal.getValue();
	}

	public Long getTotal() {
		return getTotalCount();
	}

	/**
	 * Replaces the 1.1 count with a new wrapper, or clears it on null; the big-integer byteCount
	 * is left untouched.
	 */
	public void setCount(Long count) {
		this.usageLimitsCount = count == null ? null : new KMIPDataLongInteger(4325526, count);
	}

	public Long getCurrentCount() {
		return usageLimitsCount == null ? null : usageLimitsCount.getValue();
	}

	public Integer getCountType() {
		return usageLimitsUnit == null ? null : usageLimitsUnit.getValue();
	}


	/**
	 * Null arguments leave their fields unset; limit is stored as byteCount and objLimit as
	 * objectCount, each under its own tag.
	 */
	public UsageLimits(BigInteger total, BigInteger limit, BigInteger objTotal,
			BigInteger objLimit) {

		if (total != null) {
			this.totalBytes = new KMIPDataBigInteger(
					4325528, total);
		}
		if (limit != null) {
			this.byteCount = new KMIPDataBigInteger(
					4325526, limit);
		}
		if (objTotal != null) {
			this.totalObjects = new KMIPDataBigInteger(
					4325529, objTotal);
		}
		if (objLimit != null) {
			this.objectCount = new KMIPDataBigInteger(
					4325527, objLimit);
		}
	}

	public UsageLimits(ParsingContext context, KMIPDataStruct dataStruct) throws KMIPException {
		this(dataStruct);
	}

	/**
	 * Unlike RevocationReason, the incoming struct's own tag is not kept, because getKMIPData
	 * always writes a fixed outer tag.
	 */
	public UsageLimits(KMIPDataStruct dataStruct) throws KMIPException {
		logger.debug(Messages.getString("UsageLimits.0")); //$NON-NLS-1$

		ArrayList<KMIPDataTypeObject> esVals = dataStruct.getValue();
		int esValsLength = esVals == null ? 0 : esVals.size();

		if (esVals == null || esValsLength == 0) {
			throw new KMIPException(7,
					KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_USAGE_LIMITS")); //$NON-NLS-1$
		}

		KMIPDataTypeObject esVal;
		int esValIdx = 0;

		while (esValIdx < esValsLength) {
			esVal = esVals.get(esValIdx++);

			if (esVal == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = esVal.getTag();
			switch (tag) {

			case 4325528:
				// Each of the four tags uses the same guard: the child is stored only if
				// Utilities.writeValue, given the field's current value and the tag, allows it.
				if (Utilities.writeValue(this.totalBytes, tag)) {
					this.totalBytes = esVal.getDataBigInteger(tag);
				}
				break;

			case 4325529:
				if (Utilities.writeValue(this.totalObjects, tag)) {
					this.totalObjects = esVal.getDataBigInteger(tag);
				}
				break;

			case 4325526:
				if (Utilities.writeValue(this.byteCount, tag)) {
					this.byteCount = esVal.getDataBigInteger(tag);
				}
				break;

			case 4325527:
				if (Utilities.writeValue(this.objectCount, tag)) {
					this.objectCount = esVal.getDataBigInteger(tag);
				}
				break;

			// Any other tag goes to the shared handler; the 1.1 fields are never set from a parsed
			// struct.
			default:
				Utilities.handleUnrecognized(esVal,
						KMIPText.getFieldName("KMIPText.FIELD_USAGE_LIMITS")); //$NON-NLS-1$
			}

		}

	}

	@Override
	public void checkAllFields() throws KMIPException {
		// A single 1.1 field is enough to pass, and it skips every check on the big-integer group.
		if (null != this.usageLimitsTotal || null != this.usageLimitsCount
				|| null != this.usageLimitsUnit)
			return;
		if (null == this.totalBytes && null == this.totalObjects
				&& null == this.byteCount && null == this.objectCount)
			throw new KMIPException(7,
					Messages.getString("UsageLimits.2")); //$NON-NLS-1$

		// Example: with totalBytes and totalObjects both set, true XOR true is false and the check
		// throws; with only byteCount set, true XOR false passes.
		boolean hasValidBytes = (null != this.totalBytes || null != this.byteCount);
		boolean hasValidObjs = (null != this.totalObjects || null != this.objectCount);
		// exactly one of byte limits or object limits must be present
		if (!(hasValidBytes ^ hasValidObjs)) {
			throw new KMIPException(7,
					Messages.getString("UsageLimits.3")); //$NON-NLS-1$
		}

	}

	public BigInteger getTotalBytes() {
		if (this.totalBytes != null)
			return this.totalBytes.getBigInteger();
		return null;
	}

	public BigInteger getTotalObjects() {

		if (this.totalObjects != null) {
			return this.totalObjects.getBigInteger();
		}
		return null;
	}

	public BigInteger getByteCount() {
		if (this.byteCount != null) {
			return this.byteCount.getBigInteger();
		}
		return null;
	}

	/**
	 * Null clears the byte count; any other value replaces it with a new wrapper under the
	 * byteCount tag.
	 */
	public void setByteCount(BigInteger byteCnt) {
		if (byteCnt == null)
			this.byteCount = null;
		else {
			this.byteCount = new KMIPDataBigInteger(
					4325526, byteCnt);
		}
	}

	public BigInteger getObjectCount() {
		if (this.objectCount != null) {
			return this.objectCount.getBigInteger();
		}
		return null;
	}


	/**
	 * The same pattern as setByteCount, applied to the object count and its tag.
	 */
	public void setObjectCount(BigInteger objCnt) {
		if (objCnt == null)
			this.objectCount = null;
		else {
			this.objectCount = new KMIPDataBigInteger(
					4325527, objCnt);
		}
	}

	
	/**
	 * All seven fields are added in a fixed order: the byte pair, then the object pair, then the
	 * 1.1 triple.
	 */
	public KMIPDataTypeObject getKMIPData() {
		KMIPDataStruct dataStruct = new KMIPDataStruct(
				4325387);

		dataStruct.add(this.totalBytes);
		dataStruct.add(this.byteCount);
		dataStruct.add(this.totalObjects);
		dataStruct.add(this.objectCount);
		dataStruct.add(this.usageLimitsTotal);
		dataStruct.add(this.usageLimitsCount);
		dataStruct.add(this.usageLimitsUnit);

		return dataStruct;
	}

	@Override
	public int hashCode() {
		// Adds the hashes of the present big-integer fields to a fixed seed, in step with equals,
		// which also leaves out the 1.1 fields.
		int hashval = 342981;
		if (this.totalBytes != null)
			hashval += this.totalBytes.hashCode();
		if (this.totalObjects != null)
			hashval += this.totalObjects.hashCode();
		if (this.byteCount != null)
			hashval += this.byteCount.hashCode();
		if (this.objectCount != null)
			hashval += this.objectCount.hashCode();
		return hashval;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof UsageLimits) {
			UsageLimits other = (UsageLimits) o;
			if (!Utilities.equals(totalBytes, other.totalBytes))
				return false;
            if ( ! Utilities.equals(byteCount, other.byteCount) )
                return false;
            if ( ! Utilities.equals(totalObjects, other.totalObjects) )
                return false;
			if (!Utilities.equals(objectCount,other.objectCount))
				return false;

			return true;
		}
		return false;
	}

	/**
	 * Lists the byte total, byte count, object total and object count between braces, in that
	 * order; the 1.1 fields are not shown.
	 */
	public String toOnelineString() {

		StringBuilder outputln = new StringBuilder();
		outputln.append(" "); //$NON-NLS-1$
		outputln.append(Messages.getString("UsageLimits.4")); //$NON-NLS-1$
		outputln.append(" { "); //$NON-NLS-1$

		outputln.append(Utilities.getVariableValueAsString(
				4325528, this.totalBytes, ""));
		outputln.append(Utilities.getVariableValueAsString(
				4325526, this.byteCount));
		outputln.append(Utilities.getVariableValueAsString(
				4325529,
				this.totalObjects));
		outputln.append(Utilities.getVariableValueAsString(
				4325527,
				this.objectCount));
		outputln.append(" } "); //$NON-NLS-1$
		return outputln.toString();
	}

}
