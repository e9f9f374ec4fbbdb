/*
 * Overwrites chosen columns of one KMT_MACHINE row, found by its UUID, with the fields set in a
 * KLMMachineIdentifier. update collects the set fields, adds the raised version and the current
 * time, and passes them with a UUID filter to Update as one statement. The class keeps no state
 * beyond its lazily created singleton.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;

/**
 * Writes the set fields of a machine identifier to KMT_MACHINE; the version of the changes, which
 * is the stored one, goes up by one.
 */
public class MachineMetaDataUpdate {

	private static MachineMetaDataUpdate theInstance = null;

	private MachineMetaDataUpdate() {
	}

	public static synchronized MachineMetaDataUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new MachineMetaDataUpdate();
		}
		return theInstance;
	}

	public void update(String uuid, KLMMachineIdentifier changes) throws TklmDataStoreException {
		NamedParameters updateParams = new NamedParameters();
		if (changes.getMachineID() != null) {
			updateParams.addParam("MACHINEID", changes.getMachineID());
		}
		if (changes.getDescription() != null) {
			updateParams.addParam("DESCRIPTION", changes.getDescription());
		}
		if (changes.getMachineText() != null) {
			updateParams.addParam("MACHINETEXT", changes.getMachineText());
		}
		// -1 marks an unset family type, so FAMILYTYPE keeps its stored value.
		if (changes.getFamilyType() != -1) {
			updateParams.addParam("FAMILYTYPE", changes.getFamilyType());
		}
		// Always written: a changes version of 3 stores 4, whatever the row held before.
		updateParams.addParam("VERSION", changes.getVersion() + 1);
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam("UUID", uuid);
		new Update().execute(MachineMetaDataSearch.TABLE_NAME, "", updateParams, filterParams);
	}
}
