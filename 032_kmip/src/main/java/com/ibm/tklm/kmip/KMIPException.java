package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.util.Utilities;

/**
 * Failure carrying a KMIP result reason code. Each instance also holds a response header with a
 * failed status, the reason and the message, ready to describe the error.
 */
public class KMIPException extends Exception 
{
	private static final long serialVersionUID = 2318221023727210329L;
	
	/** KMIP response header describing the error. */
	private KMIPHeader responseHeader;
	
	/** Result reason code. */
	private int reason;
	
	/** Optional exception text. */
	private String message;

	/** Protocol version of the message that caused the error, if known. */
	private com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion protocolVersion;

	public com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
	//-------------------------------------------------------------------------
	
	public KMIPException(int reason, String message) 
	{
		super(message);
		this.reason = reason;
		
		// Both constructors fill the header the same way, so the reason and message in it always
		// match getResultReason() and getResultMessage().
		responseHeader = KMIPHeader.createResponseHeader();
		// result status 1: operation failed
		responseHeader.setResultStatus(1);
		responseHeader.setResultReason(reason);
		
		this.message = message;
		responseHeader.setResultMessage(message);
	}
	
	public KMIPException(int reason, String message, Throwable cause) 
	{
		super(message,cause);
		this.reason = reason;
		
		responseHeader = KMIPHeader.createResponseHeader();
		// result status 1: operation failed
		responseHeader.setResultStatus(1);
		responseHeader.setResultReason(reason);
		
		this.message = message;
		responseHeader.setResultMessage(message);
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Return the result reason code.
	 * @return result reason code
	 */
	public int getResultReason() 
	{
		return reason;
	}
	
	public String getResultMessage()
	{
		return message;
	}
	
	/**
	 * Prefixes the message with the text for the reason code. With a null message, only the reason
	 * text is returned. getResultMessage() gives the text without the prefix.
	 */
	public String getMessage()
	{
		String errorReason = Utilities.getErrorReason(reason);		
		if (message != null) 
		{
			errorReason += ": " + message;
		}
		
		return errorReason;
	}
	
	/**
	 * Returns the KMIP response header that describes the error condition. 
	 * @return KMIP response header
	 */
	public KMIPHeader getResponseHeader() 
	{
		return responseHeader;
	}
	
	public String toString()
	{
		StringBuilder sb;
		String strHeader;
		
		strHeader = "";
		
		if (responseHeader != null) 
		{
			strHeader = responseHeader.toString();
		}
		
		sb = new StringBuilder();
		
		sb.append("KMIPException");
		sb.append(":");

		sb.append(" { ");
		
		sb.append(Messages.getString("KMIPException.0"));
		sb.append(": ");
		sb.append(message);
		sb.append(", ");
		
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_RESPONSE_HEADER"));
		sb.append(strHeader);
		
		sb.append(" } ");
		
		return sb.toString();
	}
}
