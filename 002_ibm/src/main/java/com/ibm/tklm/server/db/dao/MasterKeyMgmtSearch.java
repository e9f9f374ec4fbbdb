/*
 * Reads single rows of the KMT_MASTER_KEY_MGMT table into KMTMasterKeyMgmt objects: either the row
 * whose STATUS column holds 2, or the row with a given SRNO. Both public lookups build a Search,
 * get a ResultSet from it and pass it to processResultSet. That method maps the first row's
 * columns onto a new object and then closes the statement and the result set. Callers reach the
 * class through the shared instance returned by getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MasterKeyMgmtSearch {
	private final static String CLASS_NAME = MasterKeyMgmtSearch.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Created lazily on the first getInstance call and reused by every later call; the class keeps
	 * no per-call state in fields.
	 */
	private static MasterKeyMgmtSearch theInstance = null;

	private MasterKeyMgmtSearch() {

	}

	public static MasterKeyMgmtSearch getInstance() {
		if (theInstance == null) {
			theInstance = new MasterKeyMgmtSearch();
		}

		return theInstance;
	}

	public KMTMasterKeyMgmt getPendingStatusEntry() throws TklmDataStoreException {
		String methodName = "getPendingStatusEntry()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Search search = new Search();
		// Matches on STATUS = 2; if several rows match, only the first row of the result is mapped
		// and returned.
		ResultSet rs = search.searchByName("KMT_MASTER_KEY_MGMT", "", "STATUS", 2);
		KMTMasterKeyMgmt row =  processResultSet(rs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, row);
		return row;
	}

	public KMTMasterKeyMgmt getEntryBySrNo(int srNo) throws TklmDataStoreException {
		String methodName = "getEntryBySrNo(SRNO)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Search search = new Search();
		ResultSet rs = search.searchByName("KMT_MASTER_KEY_MGMT", "", "SRNO", srNo);
		KMTMasterKeyMgmt row = processResultSet(rs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, row);
		return row;
	}

	/**
	 * Returns null when the result set has no rows, and ignores any rows after the first; every
	 * column is copied by name onto the new object.
	 */
	private KMTMasterKeyMgmt processResultSet(ResultSet rs) throws TklmStoreSqlException {
		String methodName = "processResultSet(rs)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		KMTMasterKeyMgmt kmtMasterKeyMgmt = null;
		try {
			if (rs.next()) {
				kmtMasterKeyMgmt = new KMTMasterKeyMgmt();
				kmtMasterKeyMgmt.setSrno(rs.getInt("SRNO"));
				kmtMasterKeyMgmt.setOperation(rs.getInt("OPERATION"));
				kmtMasterKeyMgmt.setFromStore(rs.getInt("FROM_STORE"));
				kmtMasterKeyMgmt.setToStore(rs.getInt("TO_STORE"));
				kmtMasterKeyMgmt.setStatus(rs.getInt("STATUS"));
				kmtMasterKeyMgmt.setStartedOnHost(rs.getString("STARTED_ON_HOST"));
				kmtMasterKeyMgmt.setStartedByUserid(rs.getString("STARTED_BY_USER"));
				kmtMasterKeyMgmt.setMasterKeySize(rs.getInt("MASTER_KEY_SIZE"));
				kmtMasterKeyMgmt.setTablesProcessed(rs.getString("TABLES_PROCESSED"));
				kmtMasterKeyMgmt.setDescription(rs.getString("DESCRIPTION"));
				kmtMasterKeyMgmt.setCreationDate(rs.getTimestamp("CREATION_DATE"));
				kmtMasterKeyMgmt.setLastModifiedDate(rs.getTimestamp("LAST_UPDATE_TIMESTAMP"));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// Closing the owning statement releases the JDBC resources opened by Search,
					// which the public lookups never close themselves; this runs whether or not
					// mapping succeeded.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, kmtMasterKeyMgmt);
		return kmtMasterKeyMgmt;
	}
}
