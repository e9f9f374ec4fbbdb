/*
 * Validates and applies renames that settle clashes between imported and existing data:
 * certificate aliases, key aliases, UUIDs, and the names of devices, key groups and clients. Each
 * public method first stores the data store from BackupRestoreUtils in the ds field. It then runs
 * its existence checks against the store and only afterwards asks the store to make the change, so
 * a failed check throws a KLMException before anything is written. The private name handlers read
 * ds without fetching it, so they rely on changeName having set it first. Each error carries a
 * message ID and the offending value, and the formatted text goes to the trace.
 */
package com.ibm.sklm.server.export;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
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

	private static final String CLASS_NAME = ConflictResolutionHandler.class.getName();

	private static KMSDebug debug = KMSDebug.getDebug();

	private static ConflictResolutionHandler theInstance = null;
	
	private static PropertyResource resource = null;

	/**
	 * Reassigned at the start of every public method; the private handlers use whatever changeName
	 * last put here.
	 */
	private DataStoreLocal ds = null;
	
	static {
		// Used only to format trace text; the locale is fixed to US.
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);
	}

	private ConflictResolutionHandler() {
	}

	public static ConflictResolutionHandler getInstance() {
		if ( theInstance == null ) {
			theInstance = new ConflictResolutionHandler();
		}
		return theInstance;
	}

	/**
	 * Renames only when the old alias exists on a certificate and the new alias is held by neither
	 * a certificate nor a key. Each of the three checks has its own message ID, and the store is
	 * touched only after all of them pass.
	 */
	public void changeCertificateAlias(String oldAlias,
			String newAlias) throws KLMException {
		final String METHOD_NAME = "changeCertificateAlias";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "changeCertificateAlias called");
		
		ds = BackupRestoreUtils.getDataStore();
			
		// need to check if old alias exists in cert record
		boolean oldAliasExist = ds.checkCertAliasExists( oldAlias );
		if ( oldAliasExist == false ) {
			String messageId = "CTGKM2918E";
			Object[] args = {oldAlias};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		// need to check if new alias exists in either cert record or key record
		boolean newAliasExist = ds.checkCertAliasExists( newAlias );
		if (newAliasExist == true) {
			String messageId = "CTGKM2919E";
			Object[] args = {newAlias};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		// Keys are checked too, so a certificate cannot take an alias already held by a key.
		newAliasExist = ds.checkKeyAliasExists( newAlias );
		if (newAliasExist == true) {
			String messageId = "CTGKM2920E";
			Object[] args = {newAlias};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		ds.changeCertificateAlias(oldAlias, newAlias);
	}
	
	/**
	 * Gives an existing key a new alias generated from a prefix, not one the caller names. A
	 * missing old alias throws the same message ID as in the certificate case.
	 */
	public void renewKeyAlias(String oldAlias,
			String newAliasPrefix) throws KLMException {
		final String METHOD_NAME = "renewKeyAlias";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "renewKeyAlias called");
		
		ds = BackupRestoreUtils.getDataStore();
			
		// need to check if old alias exists in key record
		boolean oldAliasExist = ds.checkKeyAliasExists( oldAlias );
		if ( oldAliasExist == false ) {
			String messageId = "CTGKM2918E";
			Object[] args = {oldAlias};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		// Asks for exactly one alias and uses the first element; a null or empty array aborts with
		// a plain-text exception before any change.
		String[] aliases = AliasFactory.getInstance().composeAliasesForPrefix(newAliasPrefix, 1);
		
		if ( aliases == null || aliases.length == 0 ) {
			throw new KLMException("Failed to get the alias for the prefix=" + newAliasPrefix);
		}
		String newAlias = aliases[0];
		
		ds.renewKeyAlias(oldAlias, newAlias);
	
	}
	
	/**
	 * No checks are made here; which entities are accepted and how the new UUID is produced are
	 * left to the store.
	 */
	public void renewUUID(String entity, String oldUUID) throws KLMException {
		final String METHOD_NAME = "renewUUID";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "renewUUID called");
		
		ds = BackupRestoreUtils.getDataStore();
		
		ds.renewUUID(entity, oldUUID);
		
	}
	
	/**
	 * Compares the entity case-insensitively against device, ltokeygroup and client; any other
	 * value returns with no change and no error.
	 */
	public void changeName(String entity, String prevName,
			String newName) throws KLMException {
		final String METHOD_NAME = "changeName";
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "changeName called");
		
		ds = BackupRestoreUtils.getDataStore();
		if (entity.equalsIgnoreCase("device")) {
			handleDeviceNameChange(entity, prevName, newName);
		} else if (entity.equalsIgnoreCase("ltokeygroup")) {
			handleKeygroupNameChange(entity, prevName, newName);
		} else if (entity.equalsIgnoreCase("client")) {
			handleClientNameChange(entity, prevName, newName);
		}
	}

	/**
	 * Looks devices up by serial number: the previous name must match at least one device and the
	 * new name none, with null or empty results counting as no match. The same template is reused
	 * with only the serial number replaced.
	 */
	private void handleDeviceNameChange(String entity, String prevName, String newName) throws KLMException {
		final String METHOD_NAME = "handleDeviceNameChange";
	
		KLMDevice searchTemplate = new KLMDevice();
		searchTemplate.setSerialNumber(prevName);
		Collection<KLMDevice> result = null;
		result = ds.searchDevicesMeta(searchTemplate);
		
		if (result == null || result.size() == 0) {
			String messageId = "CTGKM2922E";
			Object[] args = {prevName};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		// now search with new name

		searchTemplate.setSerialNumber(newName);
		result = ds.searchDevicesMeta(searchTemplate);
		
		if (result != null && result.size() > 0) {
			// name already exist, throw err exception
			String messageId = "CTGKM2923E";
			Object[] args = {newName};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		
		ds.changeName(entity, prevName, newName);
	}
	

	
	/**
	 * A null search result for the previous name throws not-found, and any non-null result for the
	 * new name throws already-exists. Both results are traced.
	 */
	private void handleKeygroupNameChange(String entity, String prevName, String newName) throws KLMException {
		final String METHOD_NAME = "handleKeygroupNameChange";
		
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		KLMGroup klmGroup = new KLMGroup();
		
		klmGroup.setGroupName(prevName);
		Collection<KLMGroup> results = null;
		results = ds.searchGroups(klmGroup, false);
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Result1 is : " + results);
		
		if (results == null) {
			// notify name not found
			String messageId = "CTGKM2922E";
			Object[] args = {prevName};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		// now query with new name
		klmGroup.setGroupName(newName);
		results = ds.searchGroups(klmGroup, false);
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Result2 is : " + results);
	
		if (results != null) {
			// name does exist, throw err exception
			String messageId = "CTGKM2923E";
			Object[] args = {newName};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		
		ds.changeName(entity, prevName, newName);
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		
	}
	
	/**
	 * Runs the same two checks as for devices but by client name, building a fresh template for
	 * the second search.
	 */
	private void handleClientNameChange(String entity, String prevName, String newName) throws KLMException {
		final String METHOD_NAME = "handleClientNameChange";
	
		KLMClient searchTemplate = new KLMClient();
		searchTemplate.setName(prevName);
		Collection<KLMClient> result = null;
		result = ds.searchClient(searchTemplate);
		
		if (result == null || result.size() == 0) {
			String messageId = "CTGKM2922E";
			Object[] args = {prevName};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		// now search with new name

		searchTemplate = new KLMClient();
		searchTemplate.setName(newName);
		result = ds.searchClient(searchTemplate);
		
		if (result != null && result.size() > 0) {
			// name already exist, throw err exception
			String messageId = "CTGKM2923E";
			Object[] args = {newName};
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, resource.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		
		
		ds.changeName(entity, prevName, newName);
	}
	
	/**
	 * Copies the store's conflict changes into a new ArrayList, so callers can add or remove
	 * entries without affecting the collection the store returned.
	 */
	public List<ConflictChange> getChangeHistory() throws KLMException {
		final String METHOD_NAME = "getChangeHistory";
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "getChangeHistory called");
		
		ds = BackupRestoreUtils.getDataStore();
		
		return new ArrayList<ConflictChange>(ds.getConflictChanges());
	}

}
