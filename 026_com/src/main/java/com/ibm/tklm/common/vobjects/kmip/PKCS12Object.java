/*
 * Groups one private key, a certificate array and a list of alias names. The alias list starts
 * null and is created by the first setAliasList or setAlias call, and both of them append to it.
 */
package com.ibm.tklm.common.vobjects.kmip;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public class PKCS12Object {

	private PrivateKey privateKey = null;
	private Certificate[] certList = null;
	private ArrayList<String> aliases = null;
	
	public PKCS12Object() {}
	
	public PrivateKey getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
	public Certificate[] getCertificateList() {
		return certList;
	}
	public void setCertificateList(Certificate[] certificateList) {
		certList = certificateList;
	}
	/**
	 * Throws NullPointerException until one of the alias setters has run, because aliases is still
	 * null.
	 */
	public String[] getAliasList() {
		return aliases.toArray(new String[aliases.size()]);
	}
	/**
	 * Appends to any aliases already held instead of replacing them, and a null enumeration still
	 * leaves an empty list behind.
	 */
	public void setAliasList(Enumeration<String> aliasList) {
		if( aliases == null) {
			aliases = new ArrayList<String>();
		}
		if(aliasList != null) {
			while(aliasList.hasMoreElements()){
				aliases.add(aliasList.nextElement());
			}
		}
	}
	/**
	 * Gives the first alias ever added, or null when no list exists or it is empty.
	 */
	public String getAlias() {
		if( aliases != null && aliases.size() > 0) {
			return aliases.get(0); 
		}
		return null; 
	}
	/**
	 * Appends, so after setAlias("a") then setAlias("b") getAlias still returns "a".
	 */
	public void setAlias(String alias) {
		if(aliases != null) {
			aliases.add(alias); 
		} else {
			aliases = new ArrayList<String>();
			aliases.add(alias);
		}
	}
}
