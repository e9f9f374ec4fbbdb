/*
 * Data store exception describing a schema version mismatch. It holds a version split into major,
 * minor and PTF-level integers plus an actual version string, all set after construction and read
 * back through the getters. None of them feeds the message arguments, and the exception has only
 * the parent's no-argument constructor.
 */
package com.ibm.tklm.common.exception.db.dao;

public class IncompatibleSchemaVersionException extends TklmDataStoreException {
    
	private static final long serialVersionUID = -631236178789149305L;
	
	/**
	 * Integer.MIN_VALUE marks a part that was never set, as null does for actualSchemaVersion, so
	 * a reader can tell 0 from missing.
	 */
	private int schemaMajorVersion = Integer.MIN_VALUE;
	private int schemaMinorVersion = Integer.MIN_VALUE;
	private int schemaPtfLevel = Integer.MIN_VALUE;
	private String actualSchemaVersion = null;
	
	public String getActualSchemaVersion() {
		return actualSchemaVersion;
	}
	
	public void setActualSchemaVersion(String actualSchemaVersion) {
		this.actualSchemaVersion = actualSchemaVersion;
	}
	
	public int getSchemaMajorVersion() {
		return schemaMajorVersion;
	}
	
	public void setSchemaMajorVersion(int schemaMajorVersion) {
		this.schemaMajorVersion = schemaMajorVersion;
	}
	
	public int getSchemaMinorVersion() {
		return schemaMinorVersion;
	}
	
	public void setSchemaMinorVersion(int schemaMinorVersion) {
		this.schemaMinorVersion = schemaMinorVersion;
	}	

	public int getSchemaPtfLevel() {
		return schemaPtfLevel;
	}
	
	public void setSchemaPtfLevel(int schemaPtfLevel) {
		this.schemaPtfLevel = schemaPtfLevel;
	}
}
