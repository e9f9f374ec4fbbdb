/*
 * Declares only abstract operations for a drive table store: setup from config and audit, creating
 * entries from identifiers or from bytes, lookup, listing, deletion, whole-table export, merging
 * and loading of bytes, and saving. It holds no state itself, and every operation reports failure
 * as KLMException.
 */
package com.ibm.tklm.keyserver.ekm.drivetable;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Enumeration;
import java.util.Map;

/**
 * A store of the drive table's entries. DriveTable loads one by class name and hands
 * each of its calls on to it.
 */
public abstract class DriveTable2 {

	/**
	 * Both init and initialize take the same config and audit; neither one's order nor its meaning
	 * is fixed here.
	 */
	public abstract void init(Config config, Audit audit) throws KLMException;

	/**
	 * Gives back an entry; adding it to the table is a separate call to addEntry.
	 */
	public abstract DriveTableEntry createEntry(byte[] wwName, byte[] serialNumber, Map attributes)
			throws KLMException;

	public abstract DriveTableEntry createEntryFrom(byte[] bytes) throws KLMException;

	public abstract void updateEntry(byte[] wwName, byte[] serialNumber, Map attributes) throws KLMException;

	/**
	 * updateEntry, findEntry, matchesEntry and deleteEntry take the world-wide name as a key;
	 * lookupEntry works from attributes alone.
	 */
	public abstract DriveTableEntry findEntry(byte[] wwName, Map attributes) throws KLMException;

	public abstract void addEntry(DriveTableEntry entry) throws KLMException;

	public abstract boolean matchesEntry(byte[] wwName, Map attributes) throws KLMException;

	public abstract DriveTableEntry lookupEntry(Map attributes) throws KLMException;

	/**
	 * The element type of the Enumeration is not declared here.
	 */
	public abstract Enumeration entries() throws KLMException;

	public abstract void deleteEntry(byte[] wwName) throws KLMException;

	/**
	 * exportData2 gives the whole table as bytes; mergeEntries and loadData take the table's
	 * contents as bytes.
	 */
	public abstract byte[] exportData2() throws KLMException;

	public abstract void mergeEntries(byte[] bytes) throws KLMException;

	public abstract void loadData(byte[] bytes) throws KLMException;

	public abstract void initialize(Config config, Audit audit) throws KLMException;

	/**
	 * Writes the table out; when that happens relative to the other calls is left to the
	 * implementation.
	 */
	public abstract void save() throws KLMException;
}
