/*
 * Fields are set only in the constructor and only getters follow, so an instance keeps the values
 * it was built with. Callers pass enum ordinals, so the stored int depends on each constant's
 * position, and toString prints those raw ints rather than names.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One recorded conflict resolution change. Object and change types are stored as the ordinals
 * of ObjectType and ChangeType.
 */
public class ConflictChange implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The position of each constant is its stored value: KEY is 0 and DEVICE is 2. Reordering or
	 * inserting constants changes what values already saved mean.
	 */
	public enum ObjectType {
		KEY,
		CERTIFICATE,
		DEVICE,
		DEVICETYPE,
		CLIENT,
		LTOKEYGROUP
	}

	public enum ChangeType {
		UUID,
		ALIAS,
		NAME,
		SERIALNUMBER
	}

	private int objectType;
	private int changeType;
	private String oldValue;
	private String newValue;
	private Timestamp changeTime;

	public ConflictChange(int objectType, int changeType, String oldValue, String newValue, Timestamp changeTime) {
		this.objectType = objectType;
		this.changeType = changeType;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.changeTime = changeTime;
	}

	public int getObjectType() {
		return objectType;
	}

	public int getChangeType() {
		return changeType;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public Timestamp getChangeTime() {
		return changeTime;
	}

	public String toString() {
		return "ConflictChange[objectType=" + objectType + ", changeType=" + changeType + ", oldValue=" + oldValue
				+ ", newValue=" + newValue + ", changeTime=" + changeTime + "]";
	}
}
