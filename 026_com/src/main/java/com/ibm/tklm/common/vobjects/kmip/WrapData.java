/*
 * Holds the data that describes how a KMIP object is wrapped: the object's identifier, the
 * identifier and cryptographic parameters of the encryption key, the identifier and parameters of
 * the MAC or signing key, the wrapping method and encoding option as plain ints, and the IV and
 * MAC or signature bytes. Callers fill it through setters and the two add methods, and read it
 * back through getters. Both parameter holders start null and are created on the first add.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;

import java.util.Iterator;

public class WrapData extends KMIPObject {
	private String uuid;
	private String enckeyuuid;
	protected Parameters encparameters = null;

	private String macsignkeyuuid;
	protected Parameters macparameters = null;	

	private int encodingoption;
	private int wrapmethod;

	private byte[] iv;
	private byte[] macsign;
	
	public WrapData()
	{
		
	}
	
	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}
	
	public String getUUID()
	{
		return this.uuid;
	}
	
	public void setEncUUID(String encuuid)
	{
		this.enckeyuuid = encuuid;
	}
	
	public String getEncUUID()
	{
		return this.enckeyuuid;
	}
	
	public void setMacSignUUID(String macsignuuid)
	{
		this.macsignkeyuuid = macsignuuid;
	}

	public String getMacSignUUID()
	{
		return this.macsignkeyuuid;
	}
	
	public void setEncoding(int enc)
	{
		this.encodingoption = enc;
	}
	
	public int getEncoding()
	{
		return this.encodingoption;
	}
	
	public void setWrapMethod(int wrap)
	{
		this.wrapmethod = wrap;
	}
	
	public int getWrapMethod()
	{
		return this.wrapmethod;
	}
	

	public void setIV(byte[] rndiv)
	{
		this.iv = rndiv;
	}
	
	public byte[] getIV()
	{
		return this.iv;
	}
	
	public void setMacSignature(byte[] mac)
	{
		this.macsign = mac;
	}
	
	public byte[] getMacSignature()
	{
		return this.macsign;
	}
	
	public Parameters getEncParameters()
	{
		return this.encparameters;
	}	
	
	/**
	 * Merges rather than replaces. The holder is created on the first call and each entry of p is
	 * appended, so two calls with one entry each leave two entries. p must not be null, since its
	 * iterator is read without a check.
	 */
	public void addEncParameters(Parameters p) 
	{
		if (this.encparameters == null)
			this.encparameters = new Parameters();
		
		Iterator<IndexedAttributeValue> iter = p.getIterator();
		while (iter.hasNext()) {
			IndexedAttributeValue iav = iter.next();
			this.encparameters.addEntry(iav);
		}
	}
	
	public Parameters getMacParameters()
	{
		return this.macparameters;
	}	
	
	/**
	 * Does the same merge as addEncParameters, but into the MAC or signing parameter holder, which
	 * is likewise created on the first call.
	 */
	public void addMacParameters(Parameters p) 
	{		
		if (this.macparameters == null)
			this.macparameters = new Parameters();
		
		Iterator<IndexedAttributeValue> iter = p.getIterator();
		while (iter.hasNext()) {
			IndexedAttributeValue iav = iter.next();
			this.macparameters.addEntry(iav);
		}
	}

	

	/**
	 * The IV and MAC signature bytes are left out of the text. The inherited KMIPObject text is
	 * appended just before the closing bracket.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("\nWrapData [");
		sb.append("\n uuid = " + this.uuid);
		sb.append("\n encuuid = " + this.enckeyuuid);	
		sb.append("\n macsignuuid  = " + this.macsignkeyuuid);
		sb.append("\n encCryptParam = " + this.encparameters);
		sb.append("\n MacSignCryptParam = " + this.macparameters);
		sb.append("\n WrappingMethod = " + this.wrapmethod);
		sb.append("\n Encoding Option = " + this.encodingoption);
		
		sb.append(super.toString());
		
		sb.append("\n]");
		
		return sb.toString();
	}

}
