/*
 * Validates and applies conflict-resolution changes to the data store: renaming certificate
 * aliases, renewing key aliases and UUIDs, renaming devices, ltokeygroup groups, clients and
 * device types, and reading back the recorded conflict changes. Each public method first fetches
 * the data store from BackupRestoreUtils into the shared ds field, then runs existence checks, and
 * calls the matching ds mutation only once they all pass. A failed check is traced with a
 * formatted message and thrown as a KLMException that carries the message id and the name
 * involved. One lazily created instance is handed out by getInstance, so every caller shares the
 * same ds field.
 */
package com.ibm.sklm.server.export;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.server.db.dao.jdbc.AliasFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ConflictResolutionHandler {

	private static final String CLASS_NAME = ConflictResolutionHandler.class
			.getName();
	private static KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way to obtain the handler.
	 */
	private static ConflictResolutionHandler theInstance = null;
	/**
	 * Used only to format error text for trace output, and pinned to Locale.US so the traced text
	 * does not depend on the server locale.
	 */
	private static PropertyResource resource = null;
	static {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
	}

	/**
	 * Reassigned at the start of every public method and read by the private handle methods, which
	 * rely on changeName having refreshed it before dispatching to them.
	 */
	private DataStoreLocal ds = null;

	private ConflictResolutionHandler() {
		;
	}

	public static ConflictResolutionHandler getInstance() {
		if (theInstance == null)
			theInstance = new ConflictResolutionHandler();
		return theInstance;
	}

	/**
	 * Renames a certificate alias only when the old alias names an existing certificate and the
	 * new alias is used by neither a certificate nor a key. The checks run in that order, the
	 * first failure throws, and nothing is changed on any failure.
	 */
	public void changeCertificateAlias(String oldAlias, String newAlias)
			throws KLMException {
		String METHOD_NAME = "changeCertificateAlias";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"changeCertificateAlias called");
		ds = BackupRestoreUtils.getDataStore();
		boolean oldAliasExist = ds.checkCertAliasExists(oldAlias);
		if (!oldAliasExist) {
			String messageId = "CTGKM2918E";
			Object[] args = { oldAlias };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		boolean newAliasExist = ds.checkCertAliasExists(newAlias);
		if (newAliasExist) {
			String messageId = "CTGKM2919E";
			Object[] args = { newAlias };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		// Keys are checked separately from certificates, so passing the certificate check alone is
		// not enough for the new alias to be accepted.
		newAliasExist = ds.checkKeyAliasExists(newAlias);
		if (newAliasExist) {
			String messageId = "CTGKM2920E";
			Object[] args = { newAlias };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}

		ds.changeCertificateAlias(oldAlias, newAlias);
	}

	/**
	 * The new key alias is generated from the prefix rather than supplied by the caller, and the
	 * old alias must belong to an existing key.
	 */
	public void renewKeyAlias(String oldAlias, String newAliasPrefix)
			throws KLMException {
		String METHOD_NAME = "renewKeyAlias";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"renewKeyAlias called");
		ds = BackupRestoreUtils.getDataStore();
		boolean oldAliasExist = ds.checkKeyAliasExists(oldAlias);
		if (!oldAliasExist) {
			String messageId = "CTGKM2918E";
			Object[] args = { oldAlias };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		// Requests exactly one alias for the prefix and uses the first; a null or empty result
		// stops the method before the data store is changed.
		String[] aliases = AliasFactory.getInstance()
				.composeAliasesForPrefix(newAliasPrefix, 1);
		if(aliases == null || aliases.length == 0) {
			// This failure builds its exception from plain text rather than from a message id.
			throw new KLMException("Failed to get the alias for the prefix="
					+ newAliasPrefix);
		}
		String newAlias = aliases[0];
		ds.renewKeyAlias(oldAlias, newAlias);

	}
	
	/**
	 * Passes type and oldUUID straight to the data store without any existence check of its own.
	 */
	public void renewUUID(String type, String oldUUID) throws KLMException{
		String METHOD_NAME = "renewUUID";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"renewUUID called");
		ds = BackupRestoreUtils.getDataStore();
		ds.renewUUID(type, oldUUID);

	}

	/**
	 * Dispatches on type, compared case-insensitively, so "Device" and "DEVICE" both reach the
	 * device handler. Any other type string returns without a change or an error, and a null type
	 * throws NullPointerException.
	 */
	public void changeName(String type, String oldName, String newName)
			throws KLMException {
		String METHOD_NAME = "changeName";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "changeName called");
		// Must run before the dispatch because every handler reads ds.
		ds = BackupRestoreUtils.getDataStore();
		if(type.equalsIgnoreCase("device")){
			handleDeviceNameChange(type, oldName, newName);
		}
		else if(type.equalsIgnoreCase("ltokeygroup")) {
			handleKeygroupNameChange(type, oldName, newName);
		}
		else if(type.equalsIgnoreCase("client")) {
			handleClientNameChange(type, oldName, newName);
		}
		else if(type.equalsIgnoreCase("deviceType")) {
			handleDeviceTypeNameChange(type, oldName, newName);
		}
	}
	
	/**
	 * Looks devices up by serial number: the old serial must match at least one device and the new
	 * serial none. Only then is the rename handed to the data store with the original type string.
	 */
	private void handleDeviceNameChange(String type, String oldName, String newName)throws KLMException {
		String METHOD_NAME = "handleDeviceNameChange";
		KLMDevice searchTemplate = new KLMDevice();
		searchTemplate.setSerialNumber(oldName);
		Collection<KLMDevice> result = ds.searchDevicesMeta(searchTemplate);
		if(result == null || result.size() == 0) {
			String messageId = "CTGKM2922E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		// The same template is reused with only the serial number changed, so the second search
		// differs from the first in that field alone.
		searchTemplate.setSerialNumber(newName);
		result = ds.searchDevicesMeta(searchTemplate);
		if(result != null && result.size() > 0) {
			String messageId = "CTGKM2923E";
			Object[] args = { newName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		ds.changeName(type, oldName, newName);
	}
	
	/**
	 * Searches groups by name with false as the second argument; the old name has to give a
	 * non-null result and the new name a null one before the rename is applied.
	 */
	private void handleKeygroupNameChange(String type, String oldName, String newName) throws KLMException {
		String METHOD_NAME = "handleKeygroupNameChange";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		KLMGroup klmGroup = new KLMGroup();
		klmGroup.setGroupName(oldName);
		Collection<KLMGroup> results = null;
		results = ds.searchGroups(klmGroup, false);
		debug.trace("klmapi",
				CLASS_NAME, METHOD_NAME, "Result1 is : " + results);
		if (results == null){
			String messageId = "CTGKM2922E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		klmGroup.setGroupName(newName);
		results = ds.searchGroups(klmGroup, false);
		debug.trace("klmapi",
				CLASS_NAME, METHOD_NAME, "Result2 is : " + results);
		if (results != null) {
			String messageId = "CTGKM2923E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		ds.changeName(type, oldName, newName);
		debug.exit("server", CLASS_NAME, METHOD_NAME);

	}

	/**
	 * Uses the same two-step check as devices, but matches clients by name.
	 */
	private void handleClientNameChange(String type, String oldName, String newName)throws KLMException {
		String METHOD_NAME = "handleClientNameChange";
		KLMClient searchTemplate = new KLMClient();
		searchTemplate.setName(oldName);
		Collection<KLMClient> result = ds.searchClient(searchTemplate);
		if(result == null || result.size() == 0) {
			String messageId = "CTGKM2922E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		// A fresh template is built for the second search, so no field from the first lookup
		// carries over into it.
		searchTemplate = new KLMClient();
		searchTemplate.setName(newName);
		result = ds.searchClient(searchTemplate);
		if(result != null && result.size() > 0) {
			String messageId = "CTGKM2923E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		ds.changeName(type, oldName, newName);
	}

	/**
	 * Uses the same two-step check for device types matched by name, again with a fresh template
	 * for the second search.
	 */
	private void handleDeviceTypeNameChange(String type, String oldName, String newName) throws KLMException {
		String METHOD_NAME = "handleDeviceTypeNameChange";
		KLMDeviceType searchTemplate = new KLMDeviceType();
		searchTemplate.setName(oldName);
		Collection<KLMDeviceType> result = ds.searchDeviceTypeByTemplate(searchTemplate);
		if(result == null || result.size() == 0) {
			String messageId = "CTGKM2922E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		searchTemplate = new KLMDeviceType();
		searchTemplate.setName(newName);
		result = ds.searchDeviceTypeByTemplate(searchTemplate);
		if(result != null && result.size() > 0) {
			String messageId = "CTGKM2923E";
			Object[] args = { oldName };
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		ds.changeName(type, oldName, newName);		
	}

	/**
	 * Copies the data store's conflict changes into a new ArrayList, so the caller can modify the
	 * returned list without touching the collection the data store returned.
	 */
	public List<ConflictChange> getChangeHistory() throws KLMException {
		String METHOD_NAME = "getChangeHistory";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"getChangeHistory called");

		ds = BackupRestoreUtils.getDataStore();
		return new ArrayList<ConflictChange>(ds.getConflictChanges());
	}
}
