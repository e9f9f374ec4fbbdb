/*
 * Writes changes to an existing group row, addressed by UUID. The current row is read through
 * GroupSearch first, both to fail with ObjectDoesNotExistException when there is none and to take
 * its version for the increment. Each field of the changes object is written only when it holds a
 * set value, key group columns only when the changes object is a KLMKeyGroup, and VERSION and
 * LAST_UPDATE_TIMESTAMP are written every time. One lazily created instance is shared through the
 * synchronized getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;

/**
 * Writes changed group fields to KMT_GROUP. Only the fields set in the changes are written; the
 * version goes up by one on every update.
 */
public class GroupUpdate {

	private static final String CLASS_NAME = GroupUpdate.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static GroupUpdate theInstance = null;

	private GroupUpdate() {
	}

	public static synchronized GroupUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new GroupUpdate();
		}
		return theInstance;
	}

	/**
	 * @throws ObjectDoesNotExistException
	 *             no group has the UUID
	 */
	public void update(String uuid, KLMGroup changes) throws TklmDataStoreException {
		final String methodName = "update(uuid, changes)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, uuid, changes);
		// The read gives both the existence check and the version the new one is counted from.
		KLMGroup current = GroupSearch.getInstance().lookup(uuid);
		if (current == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(uuid);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUP);
			throw odnee;
		}
		NamedParameters updateParams = new NamedParameters();
		if (changes.getGroupName() != null) {
			updateParams.addParam("GROUPNAME", changes.getGroupName());
		}
		if (changes.getInitializationDate() != null) {
			updateParams.addParam("INITIALIZATIONDATE", new Timestamp(changes.getInitializationDate().getTime()));
		}
		if (changes.getActivationDate() != null) {
			updateParams.addParam("ACTIVATIONDATE", new Timestamp(changes.getActivationDate().getTime()));
		}
		// Only a positive duration counts as a change, so a duration cannot be set to 0 through
		// this method.
		if (changes.getActiveStateDuration() > 0) {
			updateParams.addParam("ACTIVESTATEDURATION", changes.getActiveStateDuration());
		}
		// -1 means the device type is not being changed.
		if (changes.getDeviceType() != -1) {
			updateParams.addParam("DEVICE_TYPE_ID", changes.getDeviceType());
		}
		if (changes instanceof KLMKeyGroup) {
			KLMKeyGroup keyGroupChanges = (KLMKeyGroup) changes;
			if (keyGroupChanges.getLastActiveMember() != null) {
				updateParams.addParam("LASTACTIVEMEMBER", keyGroupChanges.getLastActiveMember());
			}
			// Counts of 0 or more are written, so a count can be reset to 0; a negative count
			// leaves the column alone.
			if (keyGroupChanges.getKeyCount() >= 0) {
				updateParams.addParam("KEYCOUNT", keyGroupChanges.getKeyCount());
			}
			if (keyGroupChanges.getUnusedKeyCount() >= 0) {
				updateParams.addParam("KEYUNUSED", keyGroupChanges.getUnusedKeyCount());
			}
		}
		// The new version is the one read above plus one, for example 4 becomes 5.
		updateParams.addParam("VERSION", current.getVersion() + 1);
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));

		NamedParameters filterParams = new NamedParameters();
		// The filter matches on UUID alone; the version is not part of it.
		filterParams.addParam("UUID", uuid);
		new Update().execute(GroupSearch.TABLE_NAME, "", updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}
}
