/*
 * Exception carrying the limits a KMIP Check reported: either an object identifier with byte
 * count, object count, usage mask and lease time, or a usage limits count, usage mask and lease
 * time with a result message. Both constructors refuse to build an exception that names no limit
 * at all and throw KMIPException with reason 7 instead. getMessage renders the stored values as
 * one braced line.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.util.Utilities;

import java.math.BigInteger;

public class KMIPCheckException extends Exception
{

	private static final long serialVersionUID = -1826608886133334055L;
	
	/**
	 * Set only by the first constructor, which rejects null; the second constructor leaves it
	 * null.
	 */
	private String uniqueIdentifier;
	private BigInteger byteCount;
	private BigInteger objectCount;
	private Integer usageMask;
	private Integer leaseTime;

	//-------------------------------------------------------------------------
	
	public KMIPCheckException(String uniqueIdentifier, 
							  BigInteger byteCount, 
							  BigInteger objectCount, 
							  Integer usageMask, 
							  Integer leaseTime) 
		throws KMIPException
	{
		super();
		
		if (uniqueIdentifier == null) {
			throw new KMIPException(7, 
									Messages.getString("KMIPCheckException.2"));
		}
		this.uniqueIdentifier = uniqueIdentifier;

		// At least one limit must be given; for example, all four null throws, while only
		// leaseTime set is accepted.
		if ((byteCount == null) && (objectCount == null) && (usageMask == null) && (leaseTime == null)) {
			throw new KMIPException(7, 
									Messages.getString("KMIPCheckException.0"));
		}
		
		this.byteCount = byteCount;
		this.objectCount = objectCount;
		this.usageMask = usageMask;
		this.leaseTime = leaseTime;
	}
	
	//-------------------------------------------------------------------------

	private Long usageLimitsCount;
	private String resultMessage;

	/**
	 * A Check that failed on the KMIP 1.1 limits: the usage limits count, usage mask or lease
	 * time the response names, with its result message.
	 */
	public KMIPCheckException(Long usageLimitsCount, Integer usageMask, Integer leaseTime, String resultMessage)
		throws KMIPException
	{
		// The message also goes to resultMessage for getResultMessage, since the getMessage
		// override below builds its own text and does not return it.
		super(resultMessage);
		// This form has no identifier check; only the three limits it carries are tested for all
		// being null.
		if ((usageLimitsCount == null) && (usageMask == null) && (leaseTime == null)) {
			throw new KMIPException(7, Messages.getString("KMIPCheckException.0"));
		}
		this.usageLimitsCount = usageLimitsCount;
		this.usageMask = usageMask;
		this.leaseTime = leaseTime;
		this.resultMessage = resultMessage;
	}

	public Long getUsageLimitsCount() {
		return usageLimitsCount;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	
	public BigInteger getByteCount() 
	{
		return byteCount;
	}
	
	public BigInteger getObjectCount() 
	{
		return objectCount;
	}
	
	public Integer getUsageMask() 
	{
		return usageMask;
	}
	
	public Integer getLeaseTime() 
	{
		return leaseTime;
	}
	
	//-------------------------------------------------------------------------
	
	public String getMessage()
	{
		StringBuilder sb = new StringBuilder();
		
		// Keys come in a fixed order: byte count, object count, usage mask, lease time. A null
		// number appends as the text null through StringBuilder.append. usageLimitsCount and
		// resultMessage are not included.
		sb.append(Messages.getString("KMIPCheckException.1"));
		sb.append(" { ");
		
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_USAGE_LIMITS_BYTE_COUNT"));
		sb.append(": ");
		sb.append(byteCount);
		sb.append(", ");
		
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_USAGE_LIMITS_OBJECT_COUNT"));
		sb.append(": ");
		sb.append(objectCount);
		sb.append(", ");
		
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_CRYPTOGRAPHIC_USAGE_MASK"));
		sb.append(": ");

		// The mask prints as hex followed by a readable usage list in parentheses, so it needs the
		// explicit null branch that the other fields get from append.
		if (usageMask != null) 
		{
			sb.append(Utilities.intToHex(usageMask.intValue())); 
			sb.append(" (");
			sb.append(Utilities.getUsage(usageMask.intValue()));
			sb.append(") ");
		}
		else {
			sb.append("null");
		}

		sb.append(", ");
		
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_LEASE_TIME"));
		sb.append(": ");
		sb.append(leaseTime);

		sb.append(" }");

		return sb.toString();
	}
	
	/**
	 * Returns the same text as getMessage, so printing the exception and reading its message
	 * agree.
	 */
	public String toString()
	{
		return getMessage();
	}
}
