/*
 * Reads every row of KMT_CLIENT_POLICY and returns the policies keyed by UUID. lookupAll searches
 * the whole table and hands the ResultSet to processResultSet. That method maps each row's UUID,
 * OPERATION and TYPE_OF_OBJECT into a KLMClientPolicy and then closes the statement and the result
 * set. lookupAll then indexes the list by UUID in a HashMap. LAST_UPDATE_TIMESTAMP is written by
 * the factory but not read back here. One lazily created instance is shared.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClientPolicySearch {

	private static final String CLASS_NAME = ClientPolicySearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	private static ClientPolicySearch theInstance = null;
	
	private ClientPolicySearch() {
	}
	
	public static ClientPolicySearch getInstance() {	
		if (theInstance == null) {
			theInstance = new ClientPolicySearch(); 
		}
		return theInstance;
	}
	
	public Map<String, KLMClientPolicy> lookupAll() throws TklmDataStoreException {
		final String methodName = "lookupAll ()";		
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		Search search = new Search();
		ResultSet rs = search.searchAll(ClientPolicyEntity.TABLE_NAME, "");
		
		Collection<KLMClientPolicy> klmPolicies = processResultSet(rs);
		
		if (klmPolicies == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			throw odnee;
		}
		// Each UUID holds one entry, so a repeated UUID keeps only the later row. For example,
		// rows with UUIDs A, B, A yield a map of size 2, holding B and the second A. Row order is
		// not kept.
		Map<String, KLMClientPolicy> keyDataMap = new HashMap<String, KLMClientPolicy>();
		Iterator<KLMClientPolicy> itr = klmPolicies.iterator();
		while (itr.hasNext()) {
			KLMClientPolicy policyInst = itr.next();
			keyDataMap.put(policyInst.getUuid(), policyInst);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return keyDataMap;
	}

	private Collection<KLMClientPolicy> processResultSet(ResultSet rs) throws TklmDataStoreException {
		final String methodName = "processResultSet(rs)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		
		// An empty table leaves this list empty rather than null, so lookupAll returns an empty
		// map.
		Collection<KLMClientPolicy> klmPolicy = new ArrayList<KLMClientPolicy>();
		 
		try {
			while (rs.next()) {
				KLMClientPolicy klmpolicy = new KLMClientPolicy();
				// The UUID is read by the literal column name "UUID", the same name the factory
				// uses when it writes the row.
				klmpolicy.setUuid(rs.getString("UUID"));
				klmpolicy.setOperation(rs.getString(ClientPolicyEntity.COLUMN_OPERATION));
				klmpolicy.setTypeofobject(rs.getString(ClientPolicyEntity.COLUMN_TYPE_OF_OBJECT));
				
				klmPolicy.add(klmpolicy);

			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// The finally block closes the statement that produced the result set as well as the
			// set itself, since no caller holds another handle on them. The null check covers a
			// search that returned no result set.
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				// Errors raised while closing go to the same shared SQL handler as errors raised
				// while reading rows.
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmPolicy);
		return klmPolicy;
	}
}
