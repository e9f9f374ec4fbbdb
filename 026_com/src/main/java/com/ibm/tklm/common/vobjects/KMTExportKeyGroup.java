/*
 * Holds the record of one export run: an identifier, start and end timestamps, integer operation
 * and status codes, expected and completed target counts, and text for summary, device type, file
 * name and description. Fields are filled only through the plain setters, which store what they
 * are given with no checks. toString renders most fields as multi-line text.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.sql.Timestamp;

public class KMTExportKeyGroup implements Serializable {

    /**
     * Fixed so serialized instances stay compatible while the class changes; changing it makes
     * earlier serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5352369540220368982L;

    protected String exportUUID;
    protected Timestamp startTime;
    protected Timestamp endTime;
    protected int operation;
    protected int status;
    /**
     * Both counts default to 0, and nothing here keeps targetCompleted at or below targetExpected.
     */
    protected int targetExpected;
    protected int targetCompleted;
    protected String summary;
	protected String deviceType;
	protected String fileName;
	protected String description;

	public String getExportUUID() {
		return this.exportUUID;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}	

	public int getOperation() {
		return this.operation;
	}

	public int getStatus() {
		return this.status;
	}

	public int getTargetExpected() {
		return this.targetExpected;
	}

	public int getTargetCompleted() {
		return this.targetCompleted;
	}

	public String getSummary() {
		return this.summary;
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setExportUUID(String exportUUID	) {
		this.exportUUID = exportUUID;
	}

	public void setStartTime(Timestamp startTime	) {
		this.startTime = startTime;
	}

	public void setEndTime(Timestamp endTime ) {
		this.endTime = endTime;
	}	

	public void setOperation(int operation ) {
		this.operation = operation;
	}

	public void setStatus(int status ) {
		this.status = status;
	}

	public void setTargetExpected(int targetExpected ) {
		this.targetExpected = targetExpected;
	}

	public void setTargetCompleted(int targetCompleted ) {
		this.targetCompleted = targetCompleted;
	}

	public void setSummary(String summary ) {
		this.summary = summary;
	}

	public void setDeviceType(String deviceType ) {
		this.deviceType = deviceType;
	}

	public void setFileName(String fileName ) {
		this.fileName = fileName;
	}

	public void setDescription(String description ) {
		this.description = description;
	}
	
    
    /**
     * Each field goes on its own line, with the newline placed before it, so the result starts
     * with a line break; a null field prints as "null", and endTime is not included.
     */
    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n uuid = " + this.exportUUID);
		sb.append("\n startTime = " + startTime);
		sb.append("\n operation = " + operation);
		sb.append("\n status = " + status);
		sb.append("\n targetExpected = " + targetExpected);
		sb.append("\n targetCompleted = " + targetCompleted);
		sb.append("\n summary = " + summary);
		sb.append("\n fileName = " + fileName);
		sb.append("\n deviceType = " + deviceType);
		sb.append("\n description = " + description);			
		
		return sb.toString();
	}

}
