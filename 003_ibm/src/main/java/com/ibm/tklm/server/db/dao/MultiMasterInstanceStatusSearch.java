/*
 * Reads rows of the KMT_MM_INSTANCE_STATUS table and turns each into a
 * KMTMultiMasterInstanceStatus value object. Callers get the shared instance from getInstance(),
 * then call lookup for one instance id, getAllInstanceStatusOfType to filter on the SERVICE
 * column, or getAll for the whole table. Each of these gets a ResultSet from a new Search, walks
 * it row by row through processResultSet, and closes it in a finally block so the cursor is
 * released even when reading fails. Nothing is kept between calls except the singleton itself.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

class MultiMasterInstanceStatusSearch {
	private static final String CLASS_NAME = MultiMasterInstanceStatusSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created by getInstance() on its first call and null until then.
	 */
	private static MultiMasterInstanceStatusSearch theInstance = null;

	/*
	 * Private constructor; use getInstance().
	 */
	private MultiMasterInstanceStatusSearch() {
	}

	/**
	 * @return MultiMasterInstanceStatusSearch
	 */
	public static MultiMasterInstanceStatusSearch getInstance() {
		// The first call creates the instance; every later call returns that same object.
		if (theInstance == null) {
			theInstance = new MultiMasterInstanceStatusSearch();
		}
		return theInstance;
	}
	
	/**
	 * Looks up the status of a single multi master instance.
	 * @param instanceId instance id
	 * @return KMTMultiMasterInstanceStatus
	 */
	public KMTMultiMasterInstanceStatus lookup(String instanceId) throws TklmDataStoreException {
		final String methodName = "lookup (instanceId)";
		this.debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {instanceId});
		
		// A null id returns null before any query is built, so no result set is opened.
		if (instanceId == null) {
			return null;
		}
		
		final Search search = new Search();
		// Selects the rows whose INSTANCE_ID equals the given id; the empty second argument is
		// passed to Search as it stands.
		final ResultSet rs = search.lookup("KMT_MM_INSTANCE_STATUS", "", "INSTANCE_ID", instanceId);
		
		KMTMultiMasterInstanceStatus multiMasterInstanceStatus = null;
		try {
			// If several rows match, each one overwrites the previous result and the last row read
			// is returned; with no matching row the method returns null.
			while (rs.next()) {
				multiMasterInstanceStatus = processResultSet(rs);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Runs even after an SQLException, so the result set is closed on every path out of
			// the loop.
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		
		this.debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstanceStatus);
		return multiMasterInstanceStatus;
	}

	/**
	 * This gets a list of all multi master instance status for provided service type that are found in the table.
	 * @return Collection<KMTMultiMasterInstanceStatus>
	 * @throws TklmDataStoreException 
	 */
	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatusOfType(String service) throws TklmDataStoreException {
		final String methodName = "getAllInstanceStatusOfType()";
		this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		final NamedParameters filterParams = new NamedParameters();
		// Only rows whose SERVICE column equals the given service are returned, since this is the
		// only parameter in the AND filter.
		filterParams.addParam("SERVICE", service);
		final Search search = new Search();
		ResultSet rs = search.searchByANDFilter("KMT_MM_INSTANCE_STATUS", "", filterParams);
		
		// Starts empty, so a service with no matching rows yields an empty list rather than null.
		Collection<KMTMultiMasterInstanceStatus> kmtMultiMasterInstanceStatusList = new ArrayList<KMTMultiMasterInstanceStatus>();
		try {
			while (rs.next()) {
				KMTMultiMasterInstanceStatus multiMasterInstanceStatus = processResultSet(rs);
				kmtMultiMasterInstanceStatusList.add(multiMasterInstanceStatus);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// Closes the statement behind the result set first and then the result set
					// itself; the null check skips both when no result set came back.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		
		this.debug.exit("klmstoreapi", CLASS_NAME, methodName, "All Multi Master Instance Status Count = " + kmtMultiMasterInstanceStatusList.size());
		return kmtMultiMasterInstanceStatusList;
	}
	
	/**
	 * This gets a list of all multi master instance status for all service types that are found in the table.
	 * @return Collection<KMTMultiMasterInstanceStatus>
	 * @throws TklmDataStoreException 
	 */
	public Collection<KMTMultiMasterInstanceStatus> getAll() throws TklmDataStoreException {
		final String methodName = "getAll()";
		this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		Search search = new Search();
		// Fetches every row of the table, whatever its service.
		ResultSet rs = search.searchAll("KMT_MM_INSTANCE_STATUS", "");
		
		Collection<KMTMultiMasterInstanceStatus> kmtMultiMasterInstanceStatusList = new ArrayList<KMTMultiMasterInstanceStatus>();
		try {
			while (rs.next()) {
				KMTMultiMasterInstanceStatus multiMasterInstanceStatus = processResultSet(rs);
				kmtMultiMasterInstanceStatusList.add(multiMasterInstanceStatus);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		
		this.debug.exit("klmstoreapi", CLASS_NAME, methodName, "All Multi Master Instance Status Count = " + kmtMultiMasterInstanceStatusList.size());
		return kmtMultiMasterInstanceStatusList;
	}

	/**
	 * Builds one value object from the row the cursor currently points at; the caller advances the
	 * cursor, so this method must not call next().
	 */
	private KMTMultiMasterInstanceStatus processResultSet(ResultSet rs) throws TklmDataStoreException, SQLException {
		final String methodName = "processResultSet(rs)";
		this.debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		KMTMultiMasterInstanceStatus multiMasterInstanceStatus = new KMTMultiMasterInstanceStatus();
		// Column names come from the result set's metadata, and each field below is copied only
		// when its column is present; a query that returns fewer columns leaves the missing fields
		// at the object's defaults.
		Set<String> colNameSet = Utils.getColumnNameSet(rs);
		this.debug.trace("klmstoreapi", CLASS_NAME, methodName, colNameSet.toString());
		
		if (colNameSet.contains("INSTANCE_ID")) {
			multiMasterInstanceStatus.setInstanceId(rs.getString("INSTANCE_ID"));
		}
		if (colNameSet.contains("TIME")) {
			// getTimestamp returns null for an SQL NULL, and that null is passed straight to
			// setTime.
			multiMasterInstanceStatus.setTime(rs.getTimestamp("TIME"));
		}
		
		if (colNameSet.contains("TCP_PORT_STATUS")) {
			// getInt returns 0 for an SQL NULL, so a null port status is stored as 0 rather than
			// left unset; the same holds for every port status below.
			multiMasterInstanceStatus.setTcpPortStatus(rs.getInt("TCP_PORT_STATUS"));
		}
		if (colNameSet.contains("HTTP_PORT_STATUS")) {
			multiMasterInstanceStatus.setHttpPortStatus(rs.getInt("HTTP_PORT_STATUS"));
		}
		if (colNameSet.contains("ADMIN_PORT_STATUS")) {
			multiMasterInstanceStatus.setAdminPortStatus(rs.getInt("ADMIN_PORT_STATUS"));
		}
		
		if (colNameSet.contains("SSL_PORT_STATUS")) {
			multiMasterInstanceStatus.setSslPortStatus(rs.getInt("SSL_PORT_STATUS"));
		}
		if (colNameSet.contains("KMIP_PORT_STATUS")) {
			multiMasterInstanceStatus.setKmipPortStatus(rs.getInt("KMIP_PORT_STATUS"));
		}
		if (colNameSet.contains("DB_PORT_STATUS")) {
			multiMasterInstanceStatus.setDbPortStatus(rs.getInt("DB_PORT_STATUS"));
		}

		if (colNameSet.contains("HADR_PORT_STATUS")) {
			multiMasterInstanceStatus.setHadrPortStatus(rs.getInt("HADR_PORT_STATUS"));
		}
		if (colNameSet.contains("AGENT_PORT_STATUS")) {
			multiMasterInstanceStatus.setAgentPortStatus(rs.getInt("AGENT_PORT_STATUS"));
		}

		if (colNameSet.contains("NOTIFICATION_SENT_TIME")) {
			multiMasterInstanceStatus.setNotificationSentTime(rs.getString("NOTIFICATION_SENT_TIME"));
		}
		if (colNameSet.contains("NOTIFICATION_SENT_T0")) {
			multiMasterInstanceStatus.setNotificationSentTo(rs.getString("NOTIFICATION_SENT_T0"));
		}
		
		if (colNameSet.contains("AGENTS_REACHABLE")) {
			multiMasterInstanceStatus.setAgentsReachable(rs.getString("AGENTS_REACHABLE"));
		}

		if (colNameSet.contains("HADR_STATUS")) {
			multiMasterInstanceStatus.setHadrStatus(rs.getString("HADR_STATUS"));
		}

	
		this.debug.exit("klmstoreapi", CLASS_NAME, methodName, (multiMasterInstanceStatus != null) ? multiMasterInstanceStatus.toString() : null);
		return multiMasterInstanceStatus;
	}
}
