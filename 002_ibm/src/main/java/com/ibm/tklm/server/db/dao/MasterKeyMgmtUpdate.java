/*
 * Writes the progress of a KMT_MASTER_KEY_MGMT row back to the table and returns the row as
 * re-read from the database. update fills one parameter set with new TABLES_PROCESSED,
 * DESCRIPTION, LAST_UPDATE_TIMESTAMP and STATUS values and another with the filter STATUS = 2. It
 * then runs an Update and looks the row up through MasterKeyMgmtSearch by the SRNO of the passed
 * object.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

public class MasterKeyMgmtUpdate {
	private final static String CLASS_NAME = MasterKeyMgmtUpdate.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();

	private static MasterKeyMgmtUpdate theInstance = null;

	private MasterKeyMgmtUpdate() {

	}

	public static MasterKeyMgmtUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new MasterKeyMgmtUpdate();
		}

		return theInstance;
	}

	public KMTMasterKeyMgmt update(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
		String methodName = "update(KMTMasterKeyMgmt)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();

		filterParams.addParam("STATUS", 2);
		updateParams.addParam("TABLES_PROCESSED", kmtMasterKeyMgmt.getTablesProcessed());

		updateParams.addParam("DESCRIPTION", kmtMasterKeyMgmt.getDescription());
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(kmtMasterKeyMgmt.getLastModifiedDate()));
		updateParams.addParam("STATUS", kmtMasterKeyMgmt.getStatus());

		Update update = new Update();
		update.execute("KMT_MASTER_KEY_MGMT", "", updateParams, filterParams);
		int srNo = kmtMasterKeyMgmt.getSRNO();
		// Read back by SRNO rather than by status, because the STATUS just written may no longer
		// be 2; the result is null if no row has that SRNO.
		KMTMasterKeyMgmt updatedEntry = MasterKeyMgmtSearch.getInstance().getEntryBySrNo(srNo);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return updatedEntry;
	}
}
