package com.ibm.tklm.server.db.dao.jdbc.changeset;

import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.vobjects.KLMChangeSet;

/**
 * This class holds context information required to get the object that will
 * generate the changeset
 */
public class ChangeSetContext {
	/**
	 * Allowed OBJECT TYPES
	 */
	public enum OBJECT_TYPE {
		/**
		 * Codes follow declaration order, so each code equals the constant's ordinal.
		 */
		CERTIFICATE(0), KEY(1), KEYGROUPS(2), DEVICE(3), CLIENT(4), KEYPAIR(5), SECRETDATA(6),OPAQUE(7),DEVICETYPE(8),UNDEFINED(9);
		private int code;

		private OBJECT_TYPE(int code) {
			this.code = code;
		}

		/**
		 * Exact, case-sensitive match on the constant name; any other string maps to UNDEFINED. A
		 * null argument throws NullPointerException.
		 */
		public static OBJECT_TYPE getOBJECT_TYPE(String objectType) {

			if (objectType.equals(CERTIFICATE.name())) {
				return CERTIFICATE;
			} else if (objectType.equals(KEY.name())) {
				return KEY;
			} else if (objectType.equals(KEYGROUPS.name())) {
				return KEYGROUPS;
			} else if (objectType.equals(CLIENT.name())) {
				return CLIENT;
			} else if (objectType.equals(DEVICE.name())) {
				return DEVICE;
			} else if (objectType.equals(KEYPAIR.name())) {
				return KEYPAIR;
			} else if (objectType.equals(SECRETDATA.name())) {
				return SECRETDATA;
			} else if (objectType.equals(OPAQUE.name())) {
				return OPAQUE;
			} else if (objectType.equals(DEVICETYPE.name())) {
				return DEVICETYPE;
			} else {
				return UNDEFINED;
			}
		}
	};

	/**
	 * The operation type associated to this context instance
	 */
	private KLMChangeSet.CHANGE_OPERATION_TYPE operationType;
	/**
	 * The object type associated to this context instance
	 */
	private OBJECT_TYPE objectType;
	/**
	 * the name value of the objectType. it has different meaning depending on the object type
	 */
	private String name;
	/**
	 * The changesetUUID that caused the creation of this context.
	 */
	private String changeSetUUID;
	
	private JSONObject obj;

	
	/**
	 * Constructor
	 * 
	 * @param objType
	 *            : the type of object
	 * @param name
	 *            : the name associated to the object type
	 */
	public ChangeSetContext(OBJECT_TYPE objType, String name) {
		// Operation type, change set UUID and JSON object stay null with this constructor.
		this.objectType = objType;
		this.name = name;
	}

	/**
	 * Default constructor
	 */
	public ChangeSetContext() {
		// Placeholder context: type UNDEFINED with the name "undefined".
		this(OBJECT_TYPE.UNDEFINED, "undefined");
	}

	
	/**
	 * Constructor with JSONObject
	 * @param objType: the type of object
	 * @param name: the name associated to the object type 
	 * @param obj: the JSON object associated to this context
	 * @param operationType: the operation type
	 */
	public ChangeSetContext(OBJECT_TYPE objType, String name, JSONObject obj,KLMChangeSet.CHANGE_OPERATION_TYPE operationType ) {
		// Type and name are set first, then the JSON object and the operation type are attached.
		this(objType, name);
		setJSONObject(obj);
		setOperationType(operationType);
	}
	
	/**
	 * @return the objectType
	 */
	public OBJECT_TYPE getObjectType() {
		return this.objectType;
	}

	/**
	 * @param objectType
	 *            the objectType to set
	 */
	public void setObjectType(OBJECT_TYPE objectType) {
		this.objectType = objectType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the changeSetUUID
	 */
	public String getChangeSetUUID() {
		return this.changeSetUUID;
	}

	/**
	 * @param changeSetUUID
	 *            the changeSetUUID to set
	 */
	public void setChangeSetUUID(String changeSetUUID) {
		this.changeSetUUID = changeSetUUID;
	}

	/**
	 * Returns an instance of JSONObject 
	 * @return the JSONObject
	 */
	public JSONObject getJSONObject() {
		return this.obj;
	}

	/**
	 * Sets the JSONObject 
	 * @param obj the JSONObject to set
	 */
	public void setJSONObject(JSONObject obj) {
		this.obj = obj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Throws NullPointerException if objectType was set to null.
		return "ChangeSetContext [name=" + this.name + ", objectType="
				+ this.objectType.name() + ", changeSetUUID="
				+ this.changeSetUUID + ", jsonObject= " + this.obj + "]";
	}

	/**
	 * Null unless set through the four-argument constructor or the setter.
	 */
	public KLMChangeSet.CHANGE_OPERATION_TYPE getOperationType() {
		return operationType;
	}

	public void setOperationType(KLMChangeSet.CHANGE_OPERATION_TYPE operationType) {
		this.operationType = operationType;
	}

}
