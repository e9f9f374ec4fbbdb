/*
 * Holds one scheduled default rollover: what is rolled (type), when it takes effect, the target's
 * UUID and display name, and the device type and family it applies to. A timer handle can also be
 * attached.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * A scheduled default rollover: from the effective date on, the target key group or certificate
 * becomes the default for the device type.
 */
public class KLMKeyRollOver implements Serializable {

	private static final long serialVersionUID = -299106319999525669L;

	private String uuid;
	/**
	 * A string, unlike the int deviceType; this class does not check its value.
	 */
	private String type;
	/**
	 * The setter keeps the caller's Date reference, so changing that Date later moves this
	 * rollover's effective date too.
	 */
	private Date effectiveDate;
	private String targetUuid;
	private String targetName;
	/**
	 * An int code, 0 until set; deviceTypeName holds its readable name separately and nothing here
	 * keeps the two in step.
	 */
	private int deviceType;
	private String deviceTypeName;
	/**
	 * Stays 0 until set.
	 */
	private int deviceFamilyId;
	/**
	 * Typed as Object so any timer handle can be kept. Because the class is Serializable,
	 * serializing an instance throws NotSerializableException if this field holds an object that
	 * is not serializable.
	 */
	private Object timerObject;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getTargetUuid() {
		return targetUuid;
	}

	public void setTargetUuid(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public int getDeviceFamilyId() {
		return deviceFamilyId;
	}

	public void setDeviceFamilyId(int deviceFamilyId) {
		this.deviceFamilyId = deviceFamilyId;
	}

	public Object getTimerObject() {
		return timerObject;
	}

	public void setTimerObject(Object timerObject) {
		this.timerObject = timerObject;
	}
}
