package com.ibm.tklm.common.vobjects.kmip.base;

import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import java.io.Serializable;

/**
 * Implements the KMIPObject class to implement the KMIP Template Management object.
 * A template is used to define operation inputs in a concise manner.
 */
public class KMIPTemplate extends KMIPObject implements Serializable {

	private static final long serialVersionUID = -1164325771896048549L;

	/**
	 * Stays -1 until setVersion is called, and toString prints it unchanged.
	 */
	private int version = -1;
	
	public KMIPTemplate(){
		super();
		// Every template is typed TEMPLATE at construction, so callers need not set it.
		this.objectType = new ObjectType( new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE));
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();

		sb.append("\nKMIPTemplate [");

		sb.append("\n Version = "+version);

		sb.append(super.toString());

		sb.append("\n]");

		return sb.toString();		
	}
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
}
