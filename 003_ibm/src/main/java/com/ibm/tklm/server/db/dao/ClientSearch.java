/*
 * Reads rows of the KMT_CLIENT table into KLMClient objects: by UUID, by host and port, by a
 * template client, by parent group or by name, or through joins that find clients sharing a
 * certificate or user with a resource owner's group. Each query method builds a Search call, feeds
 * every row of the resulting ResultSet through processRow, and in a finally block closes the
 * statement and then the result set. Template-based searches first pass the client through
 * mapColumnsToFilterParams, which turns each set field into one AND-ed column condition. SQL
 * errors go to Utils.defaultSqlExceptionHandler, so what a caller sees after a database error
 * depends on that handler.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ClientSearch {

	/**
	 * Passed to every trace call and to the SQL error handler so log entries name this class.
	 */
	private static final String CLASS_NAME = ClientSearch.class.getName();
	private KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static ClientSearch theInstance = null;

	/**
	 * Private so the only way to get an instance is through getInstance.
	 */
	private ClientSearch() {

	}

	/**
	 * Returns a singleton instance.
	 * 
	 * @return ClientSearch
	 */
	public static ClientSearch getInstance() {
		// Created lazily on the first call; every later call returns the same object.
		if (theInstance == null) {
			theInstance = new ClientSearch();
		}
		return theInstance;
	}

	/**
	 * This will search for an instance of {@link KLMClient} with given uuid
	 * 
	 * @param uuid
	 * @return {@link KLMClient}
	 * @throws ObjectDoesNotExistException
	 *             No client with the given uuid exists.
	 */
	public KLMClient lookup(String uuid) throws TklmDataStoreException {
		String methodName = "lookup (uuid)";
		Object[] params = { uuid };
		debug.entry("klmstoreapi", CLASS_NAME, methodName, params);

		Search search = new Search();
		// Matches rows whose UUID column equals the given uuid.
		ResultSet rs = search.lookup("KMT_CLIENT", "", "UUID", uuid);
		KLMClient client = null;
		try {
			// Only the first row is mapped; any further rows are ignored.
			if (rs.next()) {
				client = processRow(rs);
			} else {
				// The exit trace is written here because the throw below skips the exit trace at
				// the end of the method.
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "Client=null");

				// The exception carries the missing UUID and the CLIENT object type so callers can
				// report what was not found; the finally block still closes the result set before
				// it propagates.
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CLIENT);
				throw (odnee);
			}
		} catch (SQLException sqlException) {
			// If this handler returns instead of throwing, the method goes on and returns the
			// client as it stands, possibly null.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is closed first; under JDBC that also closes its result set,
					// so the following close is a no-op on an already closed set.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, client == null ? null : client.toString());
		return client;
	}

	/**
	 * This method lookup for KLMClient using host and port
	 * 
	 * @param ip
	 * @param port
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMClient lookup(String ip, int port) throws TklmDataStoreException {
		String methodName = "lookup (ip,port)";
		Object[] params = { ip, port };
		debug.entry("klmstoreapi", CLASS_NAME, methodName, params);

		// Both columns must match, since searchByANDFilter joins the conditions with AND; port is
		// boxed to an Integer here.
		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam("IP_HOSTNAME", ip);
		filterParams.addParam("PORT", port);

		Search search = new Search();
		ResultSet rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams);
		KLMClient client = null;
		try {
			// Unlike lookup(uuid), a missing client gives null rather than an exception, and only
			// the first matching row is used.
			if (rs.next()) {
				client = processRow(rs);
			} else {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "Client=null");
				// The finally block still runs on this early return, so the statement and result
				// set are closed.
				return null;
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
		debug.exit("klmstoreapi", CLASS_NAME, methodName, client == null ? null : client.toString());
		return client;
	}

	/**
	 * This will map the non-null attributes of the client instance to
	 * search across fields
	 * 
	 * @param client
	 * @return Collection<KLMClient>
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMClient> search(KLMClient client) throws TklmDataStoreException {
		String methodName = "search (client)";
		Object[] params = { client };
		debug.entry("klmstoreapi", CLASS_NAME, methodName, params);

		NamedParameters filterParams = new NamedParameters();
		// Fields left null, or -1 for the numeric ones, add no condition, so a template with only
		// a host set filters on IP_HOSTNAME alone.
		mapColumnsToFilterParams(client, filterParams);

		Search search = new Search();
		ResultSet rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams);
		Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
		KLMClient thisClient = null;

		try {
			// Every matching row becomes one list element; with no matches the caller gets an
			// empty list.
			while (rs.next()) {
				thisClient = processRow(rs);
				klmClientList.add(thisClient);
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

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "search Count = " + klmClientList.size());
		return klmClientList;
	}
	
	/******************************************************************
	 * @throws TklmDataStoreException 
	 *     
	 *     Fetches all clients.
	* @return a collection of existing clients.
	 ***************************************************************/
	public Collection<KLMClient> getAll() throws TklmDataStoreException {
		String methodName = "getAll()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Search search = new Search();

		// No filter, so every row of KMT_CLIENT is mapped, groups included.
		ResultSet rs = search.searchAll("KMT_CLIENT", "");
		Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
		KLMClient client = null;
		try {
			while (rs.next()) {
				client = processRow(rs);
				klmClientList.add(client);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllClients Count = "
	 				+ klmClientList.size());
		
		return klmClientList;
	}

	/**
	 * This API returns the instances of KLMClient matching the template
	 * and filters, within the given page.
	 * 
	 * @param int offset
	 * @param int count
	 * @param KLMClient
	 *            clientTemplate
	 * @param Map
	 *            <String, String> filters
	 * @param boolean needCount
	 * @param CountHolder
	 *            cntHolder
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMClient> getAll(KLMClient clientTemplate, int offset, int count,
	 								Map<String, String> filters, boolean needCount,
	 								CountHolder cntHolder)
	 							   throws TklmDataStoreException{
		String methodName = "getAll(offset,count)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
	 	
	 	Search search = new Search();
	 	
	 	NamedParameters filterParams = new NamedParameters();
	 	// clientTemplate must not be null, because mapColumnsToFilterParams calls its getters
	 	// directly.
	 	mapColumnsToFilterParams(clientTemplate, filterParams);
	 		
		// Paging, the extra string filters, needCount and cntHolder are passed straight to Search;
		// this method only maps the rows that come back.
		ResultSet rs = search.searchByANDFilter("KMT_CLIENT", "",
							filterParams, offset, count, 
							null, filters, needCount, 
							cntHolder);
		
		Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
		KLMClient client = null;
		try {
			while (rs.next()) {
				client = processRow(rs);
				klmClientList.add(client);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
	 						rs.getStatement().close();
			 				rs.close();
				 			rs = null;
					 }
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
				}
			}
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllClients Count = "
	 				+ klmClientList.size());
		
		return klmClientList;
	} 
	
	/**
	 * This API returns all known instances of KLMClient which parent group
	 * id is specified.
	 * 
	 * @param groupUUID - parent group UUID
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMClient> lookupByGroupId(String groupUUID) throws TklmDataStoreException{
		String methodName = "lookupByGroupId(groupUUID)";
		NamedParameters filterParams = new NamedParameters(); 
		Search search = new Search();
		ResultSet rs = null;
		// A null group id means clients with no parent; this needs an IS NULL query because an
		// equality filter against NULL matches no row in SQL.
		if (groupUUID == null) {
			String query = "SELECT * from KMT_CLIENT where PUUID is NULL";
			rs = search.executeSQL(query, filterParams);
		} else {
			
			filterParams.addParam("PUUID", groupUUID);
			rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams);
		}
		
		
		Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
		try {
			KLMClient client = null;
			while (rs.next()) {
				client = processRow(rs);
				// Group rows are skipped, so the result holds only member clients; for example,
				// with a null groupUUID a top-level group whose PUUID is NULL is left out while
				// ungrouped clients are kept.
				if (client.getType() != KLMClient.TYPE_GROUP) {
					klmClientList.add(client);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
	 			if (rs != null) {
					rs.getStatement().close();
		 			rs.close();
			 		rs = null;
				}
			} catch (SQLException sqlException) {
	 			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
	 									sqlException);
	 					}
	 				}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllClients Count = "
				+ klmClientList.size());
		return klmClientList;
	}
	
	/**
	 * This API returns the KLMClient with the given name.
	 * 
	 * @param groupName - name of the client
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMClient lookupByGroupName(String groupName) throws TklmDataStoreException{
		String methodName = "lookupByGroupName(groupName)";
		NamedParameters filterParams = new NamedParameters(); 
		Search search = new Search();
		ResultSet rs = null;
		// The name is used as given here, while template searches upper-case it in
		// mapColumnsToFilterParams.
		filterParams.addParam("NAME", groupName);
		rs = search.searchByANDFilter("KMT_CLIENT", "", filterParams);
		KLMClient client = null;
		try {
			// Each row overwrites client, so when several rows share the name the last one read is
			// returned; with no match the result is null.
			while (rs.next()) {
				client = processRow(rs);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return client;
	}
	
	
		public Collection<KLMClient> getGroupClientsUsingCert(String certUUID, String resOwner) throws TklmDataStoreException{
			String methodName = "getGroupClientsUsingCert(certUUID, resOwner)";
			Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
			// F1 and T1 are both the resOwner row; T2 is every client sharing T1's parent, or T1
			// itself when it has no parent and is not a group; T3 links those clients to
			// certificates. For example, if resOwner A has parent G and sibling B under G is
			// linked to the certificate, the query returns A's row; an ungrouped A is returned
			// only for its own certificates. DISTINCT keeps A to one row, so the list has at most
			// one element.
			String query = "SELECT DISTINCT F1.* FROM KMT_CLIENT F1 " + 
			" JOIN KMT_CLIENT T1 ON (F1.UUID = T1.UUID AND F1.UUID = '" + escapeSqlLiteral(resOwner) + "') " + 
			" JOIN KMT_CLIENT T2 ON (T1.PUUID = T2.PUUID OR (T1.UUID = T2.UUID AND T1.PUUID is NULL AND T1.TYPE <> " + KLMClient.TYPE_GROUP + ")) " + 
			" JOIN KMT_CLIENT_KEY_CERT_LIST T3 ON (T2.UUID = T3.CLIENT_UUID) " + 
			" WHERE T3.KEYCERT_UUID = ?";
			Search search = new Search();
			NamedParameters params = new NamedParameters();
			// The certificate UUID goes in as a parameter for the ? marker in the WHERE clause
			// rather than being pasted into the text.
			params.addParam("KEYCERT_UUID", certUUID);
			ResultSet rs = null;
			rs = search.executeSQL(query, params);
			try {
				while (rs.next()) {
					KLMClient client = processRow(rs);
					klmClientList.add(client);
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			} finally {
				try {
					if (rs != null) {
						rs.getStatement().close();
						rs.close();
						rs = null;
					}
				} catch (SQLException sqlException) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
							sqlException);
				}
			}
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllClients Count = "
					+ klmClientList.size());
			return klmClientList;
		}
	
	public Collection<KLMClient> getGroupClientsUsingUsername(String username, String resOwner) throws TklmDataStoreException{
		String methodName = "getGroupClientsUsingUsername(username, resOwner)";
		Collection<KLMClient> klmClientList = new ArrayList<KLMClient>();
		// Same join shape as getGroupClientsUsingCert, but T3 is the client-user table, so A is
		// returned when any client in its group, or A itself when ungrouped, lists the user.
		String query = "SELECT DISTINCT F1.* FROM KMT_CLIENT F1 " + 
		"  JOIN KMT_CLIENT T1 ON (F1.UUID = T1.UUID AND F1.UUID = '" + escapeSqlLiteral(resOwner) + "') " + 
		" JOIN KMT_CLIENT T2 ON (T1.PUUID = T2.PUUID OR (T1.UUID = T2.UUID AND T1.PUUID is NULL AND T1.TYPE <> " + KLMClient.TYPE_GROUP + ")) " + 
		" JOIN KMT_CLIENT_USERS T3 ON (T2.UUID = T3.CLIENT_UUID) " + 
		" WHERE LOWER(T3.USER_ID) = ?";
		Search search = new Search();
	    NamedParameters params = new NamedParameters();
		// username must not be null, since toLowerCase is called on it directly.
		params.addParam("USER_ID", username.toLowerCase());
		ResultSet rs = null;
		rs = search.executeSQL(query, params);
		try {
			while (rs.next()) {
				KLMClient client = processRow(rs);
				klmClientList.add(client);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "AllClients Count = "
				+ klmClientList.size());
		return klmClientList;
	}
	
	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal.
	 * A null value is returned as is.
	 */
	private static String escapeSqlLiteral(String value) {
		// For example a'b becomes a''b, which SQL reads back as a'b inside the surrounding quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	 
/**
 * This method will convert ResultSet to an instance of {@link KLMClient}
 * 
 * @param rs
 * @return KLMClient
 * @throws TklmDataStoreException
 * @throws SQLException
 */
private KLMClient processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
	String methodName = "processRow(ResultSet)";
	debug.entry("klmstoreapi", CLASS_NAME, methodName);
	KLMClient klmClient = new KLMClient();

	// Reading only the columns present lets the same mapper serve SELECT * and narrower
	// projections; a column absent from the result leaves the KLMClient default untouched.
	Set<String> colNameSet = Utils.getColumnNameSet(rs);

	if (colNameSet.contains("UUID")) {
		klmClient.setUuid(rs.getString("UUID"));
	}
	if (colNameSet.contains("IP_HOSTNAME")) {
		klmClient.setHost(rs.getString("IP_HOSTNAME"));
	}
	if (colNameSet.contains("PORT")) {
		// JDBC getInt returns 0 for a SQL NULL, so a row with no port yields 0, not -1.
		klmClient.setPort(rs.getInt("PORT"));
	}
	if (colNameSet.contains("PRI_EMAIL")) {
		klmClient.setPrimaryEMail(rs.getString("PRI_EMAIL"));
	}
	if (colNameSet.contains("PRI_PHONE")) {
		klmClient.setPrimaryPhone(rs.getString("PRI_PHONE"));;
	}
	if (colNameSet.contains("BKUP_EMAIL")) {
		klmClient.setBackupEMail(rs.getString("BKUP_EMAIL"));
	}
	if (colNameSet.contains("BKUP_PHONE")) {
		klmClient.setBackupPhone(rs.getString("BKUP_PHONE"));
	}
	if (colNameSet.contains("CAPABILITIES")) {
		klmClient.setCapabilities(rs.getString("CAPABILITIES"));
	}
	if (colNameSet.contains("MECHANISMS")) {
		klmClient.setMechanisms(rs.getString("MECHANISMS"));
	}
	if (colNameSet.contains("INFO")) {
		klmClient.setInformation(rs.getString("INFO"));
	}
	if (colNameSet.contains("CRYPTO_USAGE")) {
		klmClient.setCryptoUsage(rs.getString("CRYPTO_USAGE"));
	}
	if (colNameSet.contains("NAME")) {
		klmClient.setName(rs.getString("NAME"));
	}
	if (colNameSet.contains("TYPE")) {
		// This value is what lookupByGroupId compares against KLMClient.TYPE_GROUP to drop group
		// rows.
		klmClient.setType(rs.getInt("TYPE"));
	}
	if (colNameSet.contains("DEV_TYPE_UUID")) {
		// As with PORT, a NULL device type reads back as 0.
		klmClient.setDeviceTypeUUID(rs.getInt("DEV_TYPE_UUID"));
	}
	if (colNameSet.contains("ADD_COL_1")) {
		klmClient.setAdditionalInfo1(rs.getString("ADD_COL_1"));
	}
	if (colNameSet.contains("ADD_COL_2")) {
		klmClient.setAdditionalInfo2(rs.getString("ADD_COL_2"));
	}
	if (colNameSet.contains("ADD_COL_3")) {
		klmClient.setAdditionalInfo3(rs.getString("ADD_COL_3"));
	}
	if (colNameSet.contains("ADD_COL_4")) {
		klmClient.setAdditionalInfo4(rs.getString("ADD_COL_4"));
	}
	if (colNameSet.contains("ADD_COL_5")) {
		klmClient.setAdditionalInfo5(rs.getString("ADD_COL_5"));
	}
	 		if(colNameSet.contains("PUUID")) {
		 				// Parent UUID; null for clients and groups with no parent.
		 				klmClient.setPuuid(rs.getString("PUUID"));
			 			}
	
	 		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmClient!=null ? klmClient.toString() : null);
	
	 		return klmClient;
	 }
	
	 /**
	 * This method will read the field attributes of the {@link KLMClient}
	 * instance and save the non-default ones into provided {@link NamedParameters}.
	*
	* @param client - {@link KLMClient} instance
	*			   filterParams - {@link NamedParameters}
	**/
	private void mapColumnsToFilterParams(KLMClient client, NamedParameters filterParams) {

		// Strings add a condition only when non-null, and the three int fields only when not -1;
		// PUUID is not mapped, so filtering by parent goes through lookupByGroupId.
		String uuid = client.getUuid();
		if (uuid != null) {
			filterParams.addParam("UUID", uuid);
		}

		String host = client.getHost();
		if (host != null) {
			filterParams.addParam("IP_HOSTNAME", host);
		}

		int port = client.getPort();
		// -1 is the "any port" marker, so a template cannot search for port -1, while port 0
		// becomes a real condition.
		if (port != -1) {
			filterParams.addParam("PORT", port);
		}

		String primaryEmail = client.getPrimaryEMail();
		if (primaryEmail != null) {
			filterParams.addParam("PRI_EMAIL", primaryEmail);
		}

		String primaryPhone = client.getPrimaryPhone();
		if (primaryPhone != null) {
			filterParams.addParam("PRI_PHONE", primaryPhone);
		}

		String backupEmail = client.getBackupEMail();
		if (backupEmail != null) {
			filterParams.addParam("BKUP_EMAIL", backupEmail);
		}

		String backupPhone = client.getBackupPhone();
		if( backupPhone != null){
			filterParams.addParam("BKUP_PHONE", backupPhone);
		}
		int type = client.getType();
		// Same -1 rule as the port: -1 means no TYPE condition.
		if (type != -1) {
			filterParams.addParam("TYPE", type);
		}
		String name = client.getName();
		if (name != null) {
			// Only the name is upper-cased, so a template name of web01 filters on NAME = WEB01;
			// every other string field is passed unchanged.
			name = name.toUpperCase();
			filterParams.addParam("NAME", name);
		}

		int deviceTypeUUID = client.getDeviceTypeUUID();
		// Same -1 rule again: -1 means no device type condition.
		if (deviceTypeUUID != -1) {
			filterParams.addParam("DEV_TYPE_UUID", deviceTypeUUID);
		}

		String information = client.getInformation();
		if (information != null) {
			filterParams.addParam("INFO", information);
		}

		String cryptoUsage = client.getCryptoUsage();
		if (cryptoUsage != null) {
			filterParams.addParam("CRYPTO_USAGE", cryptoUsage);
		}

		String capabilities = client.getCapabilities();
		if (capabilities != null) {
			filterParams.addParam("CAPABILITIES", capabilities);
		}

		String mechanisms = client.getMechanisms();
		if (mechanisms != null) {
			filterParams.addParam("MECHANISMS", mechanisms);
		}

		// The five additional columns follow the same rule, one condition for each non-null value.
		String additionalInfo1 = client.getAdditionalInfo1();
		if (additionalInfo1 != null) {
			filterParams.addParam("ADD_COL_1", additionalInfo1);
		}

		String additionalInfo2 = client.getAdditionalInfo2();
		if (additionalInfo2 != null) {
			filterParams.addParam("ADD_COL_2", additionalInfo2);
		}

		String additionalInfo3 = client.getAdditionalInfo3();
		if (additionalInfo3 != null) {
			filterParams.addParam("ADD_COL_3", additionalInfo3);
		}

		String additionalInfo4 = client.getAdditionalInfo4();
		if (additionalInfo4 != null) {
			filterParams.addParam("ADD_COL_4", additionalInfo4);
		}

		String additionalInfo5 = client.getAdditionalInfo5();
		if (additionalInfo5 != null) {
			filterParams.addParam("ADD_COL_5", additionalInfo5);
		}

	}
	

}
