package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * License counts recorded for one device group.
 */
public class KLMLicenseInfo implements Serializable{


	private static final long serialVersionUID = 1979827895285401546L;

	protected Date creationTime;
	protected String deviceGroupName;
	/**
	 * -1 means the group number is unset, while both counts start at 0.
	 */
	protected int deviceGroupInt = -1;
	protected int numberOfLicenses = 0;
	protected int numberOfDevices = 0;

	public KLMLicenseInfo()
	{
		
	}

	/**
	 * @return the creationTime
	 */
	public Date getCreationTime() {
		return this.creationTime;
	}

	/**
	 * @param creationTime the creationTime to set
	 */
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * @return the numberOfLicenses
	 */
	public int getNumberOfLicenses() {
		return this.numberOfLicenses;
	}

	/**
	 * @param numberOfLicenses the numberOfLicenses to set
	 */
	public void setNumberOfLicenses(int numberOfLicenses) {
		this.numberOfLicenses = numberOfLicenses;
	}

	/**
	 * @return the numberOfDevices
	 */
	public int getNumberOfDevices() {
		return this.numberOfDevices;
	}

	/**
	 * @param numberOfDevices the numberOfDevices to set
	 */
	public void setNumberOfDevices(int numberOfDevices) {
		this.numberOfDevices = numberOfDevices;
	}


	/**
	 * @return the deviceGroupName
	 */
	public String getDeviceGroupName() {
		return this.deviceGroupName;
	}

	/**
	 * @param deviceGroupName the deviceGroupName to set
	 */
	public void setDeviceGroupName(String deviceGroupName) {
		this.deviceGroupName = deviceGroupName;
	}
	
	/**
	 * @return deviceGroupInt
	 */
	public int getDeviceGroupInt() {
		return deviceGroupInt;
	}

	/**
	 * @param deviceGroupInt
	 */
	public void setDeviceGroupInt(int deviceGroupInt) {
		this.deviceGroupInt = deviceGroupInt;
	}



	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("KLMLicenseInfo [");
		sb.append("\n deviceGroupName = " + this.deviceGroupName);
		sb.append("\n creationTime = " + this.creationTime);
		sb.append("\n numberOfLicenses = " + this.numberOfLicenses);
		sb.append("\n numberOfDevices = " + this.numberOfDevices);
		sb.append("\n]");
		return sb.toString();
	}
}
