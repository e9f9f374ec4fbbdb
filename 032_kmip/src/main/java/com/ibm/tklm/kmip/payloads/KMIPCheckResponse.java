/*
 * Holds the Check response payload, in which the server repeats the object's identifier and, when
 * the check fails, the limits it could not grant. The payload is built from explicit values, from
 * the identifier alone, from a KMIPCheckException, or by parsing a range of decoded elements.
 * getResultStatus derives success from which fields are set rather than from a stored status. An
 * identifier alone means success, and anything more means failure with reason 12.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPCheckResponse extends KMIPResponsePayload{
	private static Logger logger = Logger.getLogger(KMIPCheckResponse.class.getName());
	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataBigInteger byteCount;
	private KMIPDataBigInteger objectCount;
	private KMIPDataInteger usageMask;
	private KMIPDataInterval leaseTime;
	private KMIPDataLongInteger usageLimitsCount;

	/**
	 * @param uniqueIdentifier java.lang.String
	 * @throws KMIPException if uniqueIdentifier is null. 
	 */
	public KMIPCheckResponse(String uniqueIdentifier, BigInteger byteCount, BigInteger objectCount, Integer usageMask, Integer leaseTime) throws KMIPException {
		// Only this constructor rejects a null identifier, throwing code 7. The others wrap
		// whatever identifier value they are given.
		if (uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER") );
		}
		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		if (byteCount != null){
			this.byteCount = new KMIPDataBigInteger(4325526, byteCount);
		}
		if (objectCount != null) {
			this.objectCount = new KMIPDataBigInteger(4325527, objectCount);
		}
		if (usageMask != null){
			this.usageMask = new KMIPDataInteger(4325420, usageMask);
		}
		if (leaseTime != null) {
			this.leaseTime = new KMIPDataInterval(4325449, leaseTime);
		}		
	}
	

	/**
	 * A Check that passed: only the object's unique identifier.
	 */
	public KMIPCheckResponse(String uniqueIdentifier) {
		// With no other field set, getResultStatus returns 0 for a response built here.
		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
	}

	public KMIPCheckResponse(KMIPCheckException e) {
		this.uniqueIdentifier = new KMIPDataTextString(4325524, e.getUniqueIdentifier());
		// Copies each limit the exception reports, and any non-null one makes the response a
		// failure. For example, an exception carrying only a lease time of 3600 yields status 1
		// and reason 12.
		BigInteger byteCount = e.getByteCount();
		BigInteger objectCount = e.getObjectCount();
		Integer usageMask = e.getUsageMask();
		Integer leaseTime = e.getLeaseTime();
		if (byteCount != null){
			this.byteCount = new KMIPDataBigInteger(4325526, byteCount);
		}
		if (objectCount != null) {
			this.objectCount = new KMIPDataBigInteger(4325527, objectCount);
		}
		if (usageMask != null){
			this.usageMask = new KMIPDataInteger(4325420, usageMask);
		}
		if (leaseTime != null) {
			this.leaseTime = new KMIPDataInterval(4325449, leaseTime);
		}		
	}
	/**
	 * @param data
	 * @param start
	 * @param end
	 * @throws KMIPException 
	 */
	public KMIPCheckResponse (ArrayList<KMIPDataTypeObject> data, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest())); 
		// Elements from start to end-1 are read in any order, and null entries are logged and
		// skipped. No field is required here, not even the identifier.
		while (start < end) {
			KMIPDataTypeObject dto = data.get(start++);
			if (dto == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			}else {
				// Unlike the request parser, this parser always reads tag 4325526 as a big integer
				// into byteCount.
				switch (dto.getTag()){
				
					case 4325449: // Lease Time
						if (writeValue(leaseTime, 4325449)) {
							leaseTime = dto.getDataInterval(4325449);}	
						break;				
					case 4325527: // Object Count
						if (writeValue(objectCount, 4325527)) {
							objectCount = dto.getDataBigInteger(4325527);}	
						break;
					case 4325526: // Byte Count
						if (writeValue(byteCount, 4325526)) {
							byteCount = dto.getDataBigInteger(4325526);}	
						break;	
					case 4325420: // Cryptographic Usage Mask
						if (writeValue(usageMask, 4325420)) {
							usageMask = dto.getDataInteger(4325420);}	
						break;
					case 4325524: // Unique Identifier
						if (writeValue(uniqueIdentifier, 4325524)) {
							uniqueIdentifier = dto.getDataTextString(4325524);}	
						break;
					default:
						handleUnrecognized(dto);
						break;
				}
			}
		}
	}//end of constructor

	@Override
	public int getResultStatus(){
		// usageLimitsCount is not part of this test. For example, identifier "k1" alone gives 0,
		// while identifier "k1" with usage mask 4 gives 1.
		if (uniqueIdentifier != null && byteCount == null && objectCount == null && usageMask == null && leaseTime == null) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public Integer getResultReason(){
		// Calls getResultStatus, so the reason follows the same field test. A successful response
		// has no reason and returns null.
		if (getResultStatus() == 1) {
			// Permission Denied
			return 12;
		} else
			return null;
	}
	
	/**
	 * @return the Usage Limits Count of KMIP 1.1, or null
	 */
	public Long getUsageLimitsCurrentCount() {
		return usageLimitsCount == null ? null : usageLimitsCount.getValue();
	}

	public String getUniqueIdentifier(){
		return uniqueIdentifier.getValue();
	}
	
	/**
	 * Each of these getters returns null when its field was not supplied, which means the check
	 * did not report that limit.
	 */
	public Integer getLeaseTime(){
		if (leaseTime == null) {
			return null;
		} else {
			return leaseTime.getValue();
		}
	}
	public Integer getCryptographicUsageMask(){
		if (usageMask == null) {
			return null;
		} else {
			return usageMask.getValue();
		}
	}
	public BigInteger getUsageLimitsByteCount(){
		if (byteCount != null)
			return byteCount.getBigInteger();
		else
			return null;
	}
	
	public BigInteger getUsageLimitsObjectCount(){
		if (objectCount != null)
			return objectCount.getBigInteger();
		else
			return null;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> payload = new ArrayList<KMIPDataTypeObject>();
		// The identifier is added first and without a condition. The optional fields follow in the
		// same order the request uses.
		payload.add(uniqueIdentifier);
		if (usageLimitsCount != null) {
			payload.add(usageLimitsCount);
		}
		if (byteCount != null) {
			payload.add(byteCount);
		}
		if (objectCount != null) {
			payload.add(objectCount);
		}
		if (usageMask != null) {
			payload.add(usageMask);
		}
		if (leaseTime != null) {
			payload.add(leaseTime);
		}
		return payload;
	}

	/**
	 * @inheritDoc
	 * @return 9
	 */
	@Override
	public int getOperation() {return 0x09;}

	@Override
	public String toOnelineString() {		
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPCheckResponse");
		sb.append(" { ");		
		// The KMIP 1.1 usage count is not printed here. Only the identifier, counts, mask and
		// lease time appear.
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
		if (byteCount != null){
			sb.append(Utilities.getVariableValueAsString(4325526, byteCount));
		}
		if (objectCount != null) {
			sb.append(Utilities.getVariableValueAsString(4325527, objectCount));
		}
		if (usageMask != null){
			sb.append(Utilities.getVariableValueAsString(4325420, usageMask));
		}
		if (leaseTime != null){
			sb.append(Utilities.getVariableValueAsString(4325449, leaseTime));
		}
		sb.append(" } ");
		return sb.toString();
	}
}
