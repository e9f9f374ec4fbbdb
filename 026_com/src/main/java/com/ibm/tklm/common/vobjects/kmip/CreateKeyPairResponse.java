/*
 * Holds the result of creating a key pair: the unique identifier of each key and the list of
 * attributes changed on each. All four values are set once in the constructor and exposed only
 * through getters. The class is Serializable, so the Attribute elements in its lists must also be
 * serializable when instances are serialized.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateKeyPairResponse implements Serializable {

	private static final long serialVersionUID = -25648599903621072L;

	private String privateKeyUniqueIdentifier;
	private String publicKeyUniqueIdentifier;
	private ArrayList<Attribute> privateKeyChangedAttributes;
	private ArrayList<Attribute> publicKeyChangedAttributes;
	
	/**
	 * The lists are stored as given, not copied, so the getters return the same list objects the
	 * caller passed in. Changes made through either side are visible to the other.
	 */
	public CreateKeyPairResponse(String aPrivateKeyUniqueIdentifier, String aPublicKeyUniqueIdentifier, ArrayList<Attribute> aPrivateKeyChangedAttributes, ArrayList<Attribute> aPublicKeyChangedAttributes)
	{
		this.privateKeyUniqueIdentifier = aPrivateKeyUniqueIdentifier;
		this.publicKeyUniqueIdentifier = aPublicKeyUniqueIdentifier;
		this.privateKeyChangedAttributes = aPrivateKeyChangedAttributes;
		this.publicKeyChangedAttributes = aPublicKeyChangedAttributes;		
	}
	
	public String getPrivateKeyUniqueIdentifier()
	{
		return privateKeyUniqueIdentifier;
	}
	
	public String getPublicKeyUniqueIdentifier()
	{
		return publicKeyUniqueIdentifier;
	}
	
	public ArrayList<Attribute> getPrivateKeyChangedAttributes()
	{
		return privateKeyChangedAttributes;
	}
	
	public ArrayList<Attribute> getPublicKeyChangedAttributes()
	{
		return publicKeyChangedAttributes;
	}
}
