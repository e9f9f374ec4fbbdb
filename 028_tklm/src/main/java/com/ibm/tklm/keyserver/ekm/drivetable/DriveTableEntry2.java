/*
 * Declares only abstract operations for one drive record: building it from a world-wide name, a
 * serial number and attributes, or from bytes; reading and setting those identifiers; updated and
 * deleted flags; named attribute objects; a timestamp; text forms; and byte export. Every
 * operation reports failure as KLMException.
 */
package com.ibm.tklm.keyserver.ekm.drivetable;

import com.ibm.tklm.common.exception.KLMException;

import java.util.Date;
import java.util.Map;

/**
 * One tape drive of the drive table: its world-wide name, serial number and attributes.
 */
public abstract class DriveTableEntry2 {

	public abstract void init(byte[] wwName, byte[] serialNumber, Map attributes) throws KLMException;

	/**
	 * Builds the entry from bytes, the counterpart of exportData.
	 */
	public abstract void init(byte[] data) throws KLMException;

	public abstract byte[] getWWName() throws KLMException;

	public abstract void setWWName(byte[] wwName) throws KLMException;

	public abstract byte[] getSN() throws KLMException;

	public abstract void setSN(byte[] serialNumber) throws KLMException;

	/**
	 * Only setters that raise the updated and deleted flags are declared; none clears them.
	 */
	public abstract boolean isUpdated() throws KLMException;

	public abstract boolean isDeleted() throws KLMException;

	public abstract void setDeleted() throws KLMException;

	public abstract void setUpdated() throws KLMException;

	/**
	 * Attributes are read, set, compared and removed by name; the type of each value is left to
	 * the implementation.
	 */
	public abstract boolean equalsEntry(String name, Object value) throws KLMException;

	public abstract Object getObject(String name) throws KLMException;

	public abstract void setObject(String name, Object value) throws KLMException;

	public abstract void removeObject(String name) throws KLMException;

	public abstract Date getTimeStamp() throws KLMException;

	public abstract String toEntryString() throws KLMException;

	/**
	 * The flag chooses whether all fields are written; the no-argument form's choice is left to
	 * the implementation.
	 */
	public abstract String toEntryString(boolean all) throws KLMException;

	public abstract boolean isValidEntryType(String type) throws KLMException;

	public abstract byte[] exportData() throws KLMException;
}
