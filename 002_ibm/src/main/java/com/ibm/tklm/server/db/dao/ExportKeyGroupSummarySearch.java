/*
 * Reads export key group summaries into KMTExportKeyGroup objects, either the one with a given
 * export UUID or all of them. Both public methods open a result set through Search and pass it,
 * with their own method name for the trace, to the shared read loop. The loop maps each row column
 * by column and hands the result set to TklmEntity.close in a finally block. One lazily created
 * instance serves all callers, and getInstance is synchronized so only one is ever built.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the key group export summaries of KMT_EXPORT_KEYGROUP_SUMMARY.
 */
public class ExportKeyGroupSummarySearch {

	private static final String CLASS_NAME = ExportKeyGroupSummarySearch.class.getName();
	static final String TABLE_NAME = "KMT_EXPORT_KEYGROUP_SUMMARY";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static ExportKeyGroupSummarySearch theInstance = null;

	private ExportKeyGroupSummarySearch() {
	}

	public static synchronized ExportKeyGroupSummarySearch getInstance() {
		if (theInstance == null) {
			theInstance = new ExportKeyGroupSummarySearch();
		}
		return theInstance;
	}

	/**
	 * The summary of the export, or null.
	 */
	public KMTExportKeyGroup lookup(String exportUUID) throws TklmDataStoreException {
		List<KMTExportKeyGroup> summaries = read(new Search().lookup(TABLE_NAME, "", "EXPORT_UUID", exportUUID),
				"lookup()");
		// The list holds every matching row, so when several rows share the UUID the first one
		// returned wins; no row gives null.
		return summaries.isEmpty() ? null : summaries.get(0);
	}

	public List<KMTExportKeyGroup> getAll() throws TklmDataStoreException {
		return read(new Search().searchAll(TABLE_NAME, ""), "getAll()");
	}

	/**
	 * methodName is only used for the trace entries and for the SQL error handler, so every caller
	 * gets the same row mapping.
	 */
	private List<KMTExportKeyGroup> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KMTExportKeyGroup> summaries = new ArrayList<KMTExportKeyGroup>();
		try {
			// A null result set gives an empty list rather than an exception.
			while (rs != null && rs.next()) {
				KMTExportKeyGroup summary = new KMTExportKeyGroup();
				summary.setExportUUID(rs.getString("EXPORT_UUID"));
				summary.setStartTime(rs.getTimestamp("START_TIME"));
				summary.setEndTime(rs.getTimestamp("END_TIME"));
				summary.setOperation(rs.getInt("OPERATION"));
				summary.setStatus(rs.getInt("STATUS"));
				summary.setTargetExpected(rs.getInt("TARGET_EXPECTED"));
				summary.setTargetCompleted(rs.getInt("TARGET_COMPLETED"));
				summary.setSummary(rs.getString("SUMMARY"));
				summary.setFileName(rs.getString("FILE_NAME"));
				summary.setDeviceType(rs.getString("DEVICE_TYPE"));
				summary.setDescription(rs.getString("DESCRIPTION"));
				summaries.add(summary);
			}
		} catch (SQLException sqlException) {
			// Rows read before the failure stay in the list, and the list is still returned if the
			// handler itself returns.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// This runs in finally, so the result set is passed to close both after the last row
			// and after an SQL failure.
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Summary count = " + summaries.size());
		return summaries;
	}
}
