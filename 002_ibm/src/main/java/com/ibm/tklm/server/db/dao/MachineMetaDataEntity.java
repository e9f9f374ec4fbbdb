/*
 * Inserts and deletes machine identifiers in KMT_MACHINE, and reports whether any machine changed
 * since the last backup. create gives each machine a new machine UUID, version 0 and the current
 * time as LAST_UPDATE_TIMESTAMP, and sets the UUID and version on the object passed in. The backup
 * check runs a fixed query through exists from TklmEntity.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;

/**
 * Entry point for machine identifiers in KMT_MACHINE. Reads go to MachineMetaDataSearch, changes
 * to MachineMetaDataUpdate.
 */
public class MachineMetaDataEntity extends TklmEntity {

	private static final String CLASS_NAME = MachineMetaDataEntity.class.getName();

	/**
	 * Any machine row changed after the last backup, or any row at all when no backup date is
	 * recorded; an empty KMT_BACKUP gives no row.
	 */
	private static final String EXIST_MACHINE_WITH_NO_BACKUP = "SELECT KMT_MACHINE.UUID FROM KMT_MACHINE, KMT_BACKUP"
			+ " WHERE ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_MACHINE.LAST_UPDATE_TIMESTAMP > KMT_BACKUP.LASTBACKUPDATE))"
			+ " FETCH FIRST ROW ONLY";

	private static MachineMetaDataEntity theInstance = null;

	private MachineMetaDataEntity() {
	}

	public static synchronized MachineMetaDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new MachineMetaDataEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts the machine with a new UUID, which is set on the machine.
	 */
	public KLMMachineIdentifier create(KLMMachineIdentifier machine) throws TklmDataStoreException {
		String uuid;
		try {
			// A factory failure is wrapped as TklmDataStoreException before any row is written.
			uuid = UUIDFactory.getInstance().createUUID(UUIDFactory.PREFIX_MACHINE);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", uuid);
		// Null text fields are left out of the insert. FAMILYTYPE is an int and is always written,
		// -1 included.
		if (machine.getMachineID() != null) {
			params.addParam("MACHINEID", machine.getMachineID());
		}
		if (machine.getDescription() != null) {
			params.addParam("DESCRIPTION", machine.getDescription());
		}
		if (machine.getMachineText() != null) {
			params.addParam("MACHINETEXT", machine.getMachineText());
		}
		params.addParam("FAMILYTYPE", machine.getFamilyType());
		params.addParam("VERSION", 0);
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(MachineMetaDataSearch.TABLE_NAME, "", params);
		machine.setUuid(uuid);
		machine.setVersion(0);
		return machine;
	}

	/**
	 * Deletes the machine; an unknown UUID deletes nothing.
	 */
	public void delete(String uuid) throws TklmDataStoreException {
		// Unlike the key store delete, the returned row count is not checked, so an unknown UUID
		// raises no ObjectDoesNotExistException.
		new Delete().delete(MachineMetaDataSearch.TABLE_NAME, "", "UUID", uuid);
	}

	public boolean existsMachinesWithNoBackup() throws TklmDataStoreException {
		// FETCH FIRST ROW ONLY keeps the query to one row, since it only needs to find whether
		// such a row exists.
		return exists(EXIST_MACHINE_WITH_NO_BACKUP, CLASS_NAME, "existsMachinesWithNoBackup()");
	}
}
