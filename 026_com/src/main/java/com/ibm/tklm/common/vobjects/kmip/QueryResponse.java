package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;

import java.io.Serializable;

/**
 * Query response 
 */
public class QueryResponse implements Serializable {

	private static final long serialVersionUID = 188746033498197738L;
	/**
	 * These arrays are stored and returned as given, not copied, so the caller and this object
	 * share them.
	 */
	private OperationType[] operations; 
	private ObjectType.ObjectTypes[] objects; 
	
	/**
	 * Stays null unless setServerInfo is called.
	 */
	private String serverInfo;  
	
	
	/**
	 * Every field starts null, and callers fill them through the setters.
	 */
	public QueryResponse() {}
	
	/**
	 * getter for operations 
	 * @return the operations
	 */
	public OperationType[] getOperations() {
		return operations;
	}
	
	/**
	 * setter for operations
	 * @param ot the operations to set
	 */
	public void setOperations(OperationType[] ot) {
		this.operations = ot;
	}
	
	/**
	 * getter for objects 
	 * @return the objects
	 */
	public ObjectType.ObjectTypes[] getObjects() {
		return objects;
	}
	
	/**
	 * setter for objects
	 * @param ot the objects to set
	 */
	public void setObjects(ObjectType.ObjectTypes[] ot) {
		this.objects = ot;
	}

	/**
	 * getter for server info
	 * @return the server information
	 */
	public String getServerInfo() {
		return this.serverInfo;
	}

	/**
	 * setter for server info
	 * @param si the server information to set
	 */
	public void setServerInfo(String si) {
		this.serverInfo = si;
	}
}
