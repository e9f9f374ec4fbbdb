/*
 * Holds one client policy: its UUID, the operation it covers and the object type it applies to,
 * all as plain strings.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * A client policy: the operation it covers and the type of object it applies to.
 */
public class KLMClientPolicy implements Serializable {

	private static final long serialVersionUID = 2852786492340250578L;

	private String uuid;
	private String operation;
	/**
	 * Held as text exactly as given; this class does not check it against any list of object
	 * types.
	 */
	private String typeofobject;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getTypeofobject() {
		return typeofobject;
	}

	public void setTypeofobject(String typeofobject) {
		this.typeofobject = typeofobject;
	}
}
