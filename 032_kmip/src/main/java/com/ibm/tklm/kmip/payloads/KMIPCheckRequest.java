/*
 * Holds the Check request payload, in which a client names an object and the usage it intends:
 * byte or object counts, a usage count of KMIP 1.1, a usage mask and a lease time, each optional.
 * The payload is built from Java values for sending or parsed from a range of decoded elements.
 * getKMIPDataTypeObjects writes only the fields that are set, in a fixed order, and the getters
 * return null for any field left unset. No field is required, so even the identifier may be
 * missing in either direction.
 */
package com.ibm.tklm.kmip.payloads;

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

public class  KMIPCheckRequest extends KMIPRequestPayload {
	
	private static Logger logger = Logger.getLogger(KMIPCheckRequest.class.getName());
	private KMIPDataTextString uniqueIdentifier;
	private KMIPDataBigInteger byteCount;
	private KMIPDataBigInteger objectCount;
	private KMIPDataInteger usageMask;
	private KMIPDataInterval leaseTime;
	private KMIPDataLongInteger usageLimitsCount;

	/**
	 * @param data
	 * @param start
	 * @param end
	 * @throws KMIPException 
	 */
	public KMIPCheckRequest (ArrayList<KMIPDataTypeObject> data, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest())); 
		// Each element from start to end-1 is read once, in any order. A null entry is only
		// logged.
		while (start < end) {

			KMIPDataTypeObject dto = data.get(start++);
			if (dto == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				switch (dto.getTag()) {	
					case 4325449: // Lease Time
						if (writeValue(leaseTime, 4325449)) {
							leaseTime = dto.getDataInterval(4325449);}	
						break;				
					case 4325527: // Object Count
						if (writeValue(objectCount, 4325527)) {
							objectCount = dto.getDataBigInteger(4325527);}	
						break;
					case 4325526: // Byte Count, or the Usage Limits Count of KMIP 1.1
						// Byte Count and the usage limits count share tag 4325526, so the
						// element's class chooses the field. A KMIPDataLongInteger goes to
						// usageLimitsCount, and any other type is read as a big integer into
						// byteCount. For example, an element built by the KMIP 1.1 constructor
						// from the count 10 is a long integer and lands in usageLimitsCount.
						if (dto instanceof KMIPDataLongInteger) {
							if (writeValue(usageLimitsCount, 4325526)) {
								usageLimitsCount = (KMIPDataLongInteger) dto;}
						} else if (writeValue(byteCount, 4325526)) {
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
	}
	/**
	 * A Check request of KMIP 1.1, where the usage limits are one count.
	 */
	public KMIPCheckRequest(String uniqueIdentifier, Long usageLimitsCount, Integer usageMask, Integer leaseTime) {
		// Delegates with the byte and object counts null, so a request from this constructor never
		// holds byteCount or objectCount. The usage count is set afterwards.
		this(uniqueIdentifier, null, null, usageMask, leaseTime);
		if (usageLimitsCount != null) {
			// 0x420096 equals 4325526, the same tag byteCount uses, which is why parsing tells the
			// two apart only by element class.
			this.usageLimitsCount = new KMIPDataLongInteger(0x420096, usageLimitsCount);
		}
	}

	/**
	 * @param uniqueIdentifier
	 * @param byteCount
	 * @param objectCount
	 * @param usageMask
	 * @param leaseTime
	 */
	public KMIPCheckRequest(String uniqueIdentifier, BigInteger byteCount, BigInteger objectCount, Integer usageMask, Integer leaseTime) {
		// Each argument is wrapped only when non-null, so passing null for every argument gives a
		// request whose encoding is an empty list.
		if (uniqueIdentifier != null){
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
		if (byteCount != null){
			this.byteCount = new KMIPDataBigInteger(4325526, byteCount);
		}
		if (objectCount != null) {
			this.objectCount = new KMIPDataBigInteger(4325527, objectCount);
		}
		if (usageMask != null ) {
			this.usageMask = new KMIPDataInteger(4325420, usageMask);
		}
		if (leaseTime != null){
			this.leaseTime = new KMIPDataInterval(4325449, leaseTime);
		}
	}
	
	
	public String getUniqueIdentifier(){
		if (uniqueIdentifier == null) {
			return null;
		} else {
			return uniqueIdentifier.getValue();
		}
	}

	public BigInteger getByteCount() {
		if (byteCount == null) {
			return null;
		} else {
			return byteCount.getBigInteger();
		}
	}

	public BigInteger getObjectCount(){
		if (objectCount == null) {
			return null;
		} else {
			return objectCount.getBigInteger();
		}
	}
	public Integer getUsageMask() {
		if (usageMask == null) {
			return null;
		} else {
			return usageMask.getValue();
		}
	}

	public Integer getLeaseTime() {
		if (leaseTime == null) {
			return null;
		} else {
			return leaseTime.getValue();
		}
	}
	
	/**
	 * @return the Usage Limits Count of KMIP 1.1, or null
	 */
	public Long getCurrentCount() {
		// Reads the count set by the KMIP 1.1 constructor or parsed from a long integer element.
		return usageLimitsCount == null ? null : usageLimitsCount.getValue();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> payload = new ArrayList<KMIPDataTypeObject>(1);
		// Order in the encoding is identifier, usage count, byte count, object count, mask, then
		// lease time, each only when set.
		if (uniqueIdentifier != null){
			payload.add(uniqueIdentifier);
		}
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
		sb.append("KMIPCheckRequest");
		sb.append(" { ");		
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
