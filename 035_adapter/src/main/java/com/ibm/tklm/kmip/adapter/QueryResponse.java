/*
 * Mutable holder for the parts of a query result: arrays of operation and object-type codes, a
 * vendor identification string, a raw KMIPDataStruct of server information, application namespace
 * strings and a list of extension information. It can be filled all at once through the
 * six-argument constructor, or field by field through setters after the no-argument constructor.
 * Each getter and setter passes references straight through, so arrays and lists are shared with
 * the caller, not copied.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

import java.util.ArrayList;

public class QueryResponse {
	
	/**
	 * Int codes kept as arrays; the class checks neither their values nor their length.
	 */
	private int[] operation;
	private int[] objectType;

	private String vendorIdentification;
	/**
	 * Kept as an undecoded KMIPDataStruct rather than as separate fields.
	 */
	private KMIPDataStruct serverInformation;
    private String[] applicationNamespaces;
    private ArrayList<KMIPv11ExtensionInformation> extensionInformation;
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public QueryResponse() {
		super();
	}

	/**
	 * @param operation
	 * @param objectType
	 * @param vendorIdentification
	 * @param serverInformation
	 * @param applicationNamespaces
	 * @param extensionInformation
	 */
	public QueryResponse(int[] operation, int[] objectType,
			String vendorIdentification, KMIPDataStruct serverInformation,
			String[] applicationNamespaces, 
			ArrayList<KMIPv11ExtensionInformation> extensionInformation) {
		super();
		this.operation = operation;
		this.objectType = objectType;
		this.vendorIdentification = vendorIdentification;
		this.serverInformation = serverInformation;
		this.applicationNamespaces = applicationNamespaces;
		this.extensionInformation = extensionInformation;
	}
	/**
	 * @return the operation
	 */
	public int[] getOperation() {
		return operation;
	}
	/**
	 * @return the objectType
	 */
	public int[] getObjectType() {
		return objectType;
	}
	/**
	 * @return the vendorIdentification
	 */
	public String getVendorIdentification() {
		return vendorIdentification;
	}
	/**
	 * @return the serverInformation
	 */
	public KMIPDataStruct getServerInformation() {
		return serverInformation;
	}
	/**
	 * @return the applicationNamespaces
	 */
	public String[] getApplicationNamespaces() {
		return applicationNamespaces;
	}
	/**
	 * @return the extensionInformation
	 */
	public ArrayList<KMIPv11ExtensionInformation> getExtensionInformation() {
		return extensionInformation;
	}
	/**
	 * Because setters exist, a response may be only partly filled; nothing checks that every field
	 * has been set.
	 */
	public void setOperation(int[] operation) {
		this.operation = operation;
	}
	public void setObjectType(int[] objectType) {
		this.objectType = objectType;
	}
	public void setVendorIdentification(String vendorIdentification) {
		this.vendorIdentification = vendorIdentification;
	}
	public void setServerInformation(KMIPDataStruct serverInformation) {
		this.serverInformation = serverInformation;
	}
	public void setApplicationNamespaces(String[] applicationNamespaces) {
		this.applicationNamespaces = applicationNamespaces;
	}
	public void setExtensionInformation(ArrayList<KMIPv11ExtensionInformation> extensionInformation) {
		this.extensionInformation = extensionInformation;
	}
}
