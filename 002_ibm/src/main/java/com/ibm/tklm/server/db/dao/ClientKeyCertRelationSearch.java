/*
 * Reads rows of the KMT_CLIENT_KEY_CERT_LIST table, which links clients to key/certificate
 * records, and turns each row into a KLMClientKeyCertRelation. Three list queries share one
 * pattern: the search by example object, by client UUID and by key/cert UUID each get a ResultSet
 * from a new Search, map every row through processRow, then close the statement and result set in
 * a finally block. getClientCount runs its own COUNT(DISTINCT) query instead. SQLExceptions from
 * reading or closing go to Utils.defaultSqlExceptionHandler, and callers share one instance
 * obtained through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class ClientKeyCertRelationSearch {
	private static final String CLASS_NAME = ClientKeyCertRelationSearch.class.getName();
	private KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Built lazily by the first getInstance call and reused by every later call.
	 */
	private static ClientKeyCertRelationSearch theInstance = null;
	
	private ClientKeyCertRelationSearch() {}
	
	public static ClientKeyCertRelationSearch getInstance() {
		if (theInstance == null) {
			theInstance = new ClientKeyCertRelationSearch();
		}
		return theInstance;
	}
	
	/**
	 * Query by example: each non-null field of the argument becomes an equality condition, and the
	 * conditions are ANDed. For example, an argument with only clientUUID "c1" and a hash set
	 * matches rows where CLIENT_UUID is c1 and KEYCERT_HASH equals that hash. The argument must
	 * not be null, because its getters are called without a check.
	 */
	public Collection<KLMClientKeyCertRelation> search(KLMClientKeyCertRelation clientKeyCertRelation) 
			throws TklmDataStoreException {
		String methodName = "search (clientKeyCertRelation)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{clientKeyCertRelation});
		
		NamedParameters filterParams = new NamedParameters();
		
		mapColumnsToFilterParams(clientKeyCertRelation, filterParams);
		Search search = new Search();
		ResultSet rs = search.searchByANDFilter(
				"KMT_CLIENT_KEY_CERT_LIST",	"", filterParams); 
		KLMClientKeyCertRelation thisClientKeyCertRelation;
		// Results go into a fresh ArrayList, so when no rows match the caller gets an empty
		// collection rather than null.
		Collection<KLMClientKeyCertRelation> klmClientKeyCertRelationList = 
				new ArrayList<KLMClientKeyCertRelation>();
		try {
			while(rs.next()) {
				thisClientKeyCertRelation = processRow(rs);
				klmClientKeyCertRelationList.add(thisClientKeyCertRelation);
				thisClientKeyCertRelation = null;
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, 
					sqlException);
		} finally {
			try {
				if (rs != null) {
					// Closing the Statement also closes its current ResultSet under JDBC, and
					// closing an already closed ResultSet does nothing, so the second close is
					// harmless.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, 
						sqlException);
			}
		}
				
		debug.exit("klmstoreapi", CLASS_NAME, methodName, 
				"search Count = " + klmClientKeyCertRelationList.size());
		return klmClientKeyCertRelationList;
	}
	
	/**
	 * Counts distinct CLIENT_UUID values among the rows for this key/cert, so a client linked more
	 * than once counts only once. For example, rows (c1,k), (c1,k) and (c2,k) give 2 for key/cert
	 * k.
	 */
	public int getClientCount(String keyCertUUID)
			throws TklmDataStoreException {
		String methodName = "getClientCount(keyCertUUID)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{keyCertUUID});
		Search search = new Search();
		// Counts the distinct clients related to the given key/cert.
		
		NamedParameters params = new NamedParameters();
		params.addParam("KEYCERT_UUID", keyCertUUID);
		
		final String sql = "SELECT COUNT(DISTINCT(CLIENT_UUID)) FROM KMT_CLIENT_KEY_CERT_LIST WHERE KEYCERT_UUID = ?";

		ResultSet rs = search.executeSQL(sql, params);
		// Stays 0 if reading the count fails and the handler returns instead of throwing.
		int count = 0;
		try {
			// An aggregate COUNT always yields exactly one row, so next() is not checked; a
			// key/cert with no rows gives 0, not an empty result.
			rs.next();
			// The value returned in the result set is the first column which
			// is the count result.
			count = rs.getInt(1);
			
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
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, 
				"ClientCount = " + count);
		return count;
	}
	
	/**
	 * Equality lookup on CLIENT_UUID through Search.lookup. Returns every relation row for that
	 * client, or an empty collection when there are none.
	 */
	public Collection<KLMClientKeyCertRelation> searchByClient (String clientUUID) 
			throws TklmDataStoreException {
		String methodName = "searchByClient (clientUUID)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{clientUUID});
		Search search = new Search();
		ResultSet rs = search.lookup("KMT_CLIENT_KEY_CERT_LIST", 
				"", "CLIENT_UUID", clientUUID);
		KLMClientKeyCertRelation clientKeyCertRelation;
		Collection<KLMClientKeyCertRelation> klmClientKeyCertList = 
				new ArrayList<KLMClientKeyCertRelation>();
		try {
			while(rs.next()) {
				clientKeyCertRelation = processRow(rs);
				klmClientKeyCertList.add(clientKeyCertRelation);
				clientKeyCertRelation = null;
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
				
		debug.exit("klmstoreapi", CLASS_NAME, methodName, 
				"ClientKeyCertRelationList Count = " + klmClientKeyCertList.size());
		return klmClientKeyCertList;
	}
	
	/**
	 * Same loop as searchByClient, but keyed on KEYCERT_UUID, so it returns every client relation
	 * that points at one key/cert.
	 */
	public Collection<KLMClientKeyCertRelation> searchByKeyCert (String keyCertUUID) 
			throws TklmDataStoreException {
		String methodName = "lookup (keyCertUUID)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{keyCertUUID});
		Search search = new Search();
		ResultSet rs = search.lookup("KMT_CLIENT_KEY_CERT_LIST", 
				"", "KEYCERT_UUID", keyCertUUID);
		KLMClientKeyCertRelation clientKeyCertRelation;
		Collection<KLMClientKeyCertRelation> klmClientKeyCertList = 
				new ArrayList<KLMClientKeyCertRelation>();
		try {
			while(rs.next()) {
				clientKeyCertRelation = processRow(rs);
				klmClientKeyCertList.add(clientKeyCertRelation);
				clientKeyCertRelation = null;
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
				
		debug.exit("klmstoreapi", CLASS_NAME, methodName, 
				"ClientKeyCertRelationList Count = " + klmClientKeyCertList.size());
		return klmClientKeyCertList;
	}
	
	/**
	 * Fields left null are not added, so they act as wildcards in the AND filter. The column names
	 * here must match the ones processRow reads, or results will not round-trip.
	 */
	private void mapColumnsToFilterParams(KLMClientKeyCertRelation clientKeyCertRelation,
			NamedParameters filterParams) {
		// Add parameters for all of the columns if the columns are not null
		// so we can filter on them.
		
		String clientUuid = clientKeyCertRelation.getClientUUID();
		if (clientUuid != null)
			filterParams.addParam(
					"CLIENT_UUID", clientUuid);
		
		String keyCertUuid = clientKeyCertRelation.getKeyCertUUID();
		if (keyCertUuid != null)
			filterParams.addParam(
					"KEYCERT_UUID", keyCertUuid);
		
		// The hash is bound as a byte array, so it matches only on exact byte equality with the
		// stored value.
		byte[] certhash = clientKeyCertRelation.getKeyCertHash();
		if (certhash != null)
			filterParams.addParam(
					"KEYCERT_HASH", certhash);
		
		String additionalInfo1 = clientKeyCertRelation.getAdditionalInfo1();
		if (additionalInfo1 != null)
			filterParams.addParam(
					"ADD_COL_1", additionalInfo1);
		
		String additionalInfo2 = clientKeyCertRelation.getAdditionalInfo2();
		if (additionalInfo2 != null)
			filterParams.addParam(
					"ADD_COL_2", additionalInfo2);
		
	}

	
	/**
	 * Maps the row the cursor is on now; the caller must already have advanced it with next().
	 * Only columns present in the result set's column set are read, so a query that returns fewer
	 * columns leaves those fields as the new object's constructor set them.
	 */
	private KLMClientKeyCertRelation processRow(ResultSet rs) 
			throws TklmDataStoreException, SQLException {
		String methodName = "processRow(ResultSet)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		KLMClientKeyCertRelation klmClientKeyCertRelation = new KLMClientKeyCertRelation();

		// Rebuilt from the result set on each call, so every row repeats this lookup.
		Set<String> colNameSet = Utils.getColumnNameSet(rs);
		
		if(colNameSet.contains("CLIENT_UUID") )
		klmClientKeyCertRelation.setClientUUID(rs.getString(
				"CLIENT_UUID"));
		
		if(colNameSet.contains("KEYCERT_UUID") )
		klmClientKeyCertRelation.setKeyCertUUID(rs.getString(
				"KEYCERT_UUID"));
		
		if(colNameSet.contains("KEYCERT_HASH") )
			klmClientKeyCertRelation.setKeyCertHash(rs.getBytes(
					"KEYCERT_HASH"));
		
		if(colNameSet.contains("ADD_COL_1") )
			klmClientKeyCertRelation.setAdditionalInfo1(rs.getString(
					"ADD_COL_1"));
		
		if(colNameSet.contains("ADD_COL_2") )
			klmClientKeyCertRelation.setAdditionalInfo2(rs.getString(
					"ADD_COL_2"));

		debug.exit("klmstoreapi", CLASS_NAME, methodName, 
				(klmClientKeyCertRelation != null)? klmClientKeyCertRelation.toString() : null );
		return klmClientKeyCertRelation;
	}
}
