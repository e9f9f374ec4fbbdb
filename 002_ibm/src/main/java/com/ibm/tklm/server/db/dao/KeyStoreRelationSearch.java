/*
 * Looks up rows of the key to key store relation table through one shared instance, and counts and
 * finds key aliases. The row searches pass the result set from Search to read, which turns each
 * row into a TklmKeyStoreRelation. searchByKeyId then gives null instead of an empty array.
 * getLastKeyAlias and getKeyCountInKeyStore run their own SQL and read one value from the first
 * row. The count query starts from a fixed join, and each filter that is given adds an AND clause
 * together with its parameters.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the key to key store relations of KMT_KEYSTR_RN. Every method closes its result set
 * before returning.
 */
public class KeyStoreRelationSearch {

	private static final String CLASS_NAME = KeyStoreRelationSearch.class.getName();

	private static final String LAST_KEY_ALIAS = "SELECT MAX(ALIAS) FROM KMT_KEYSTR_RN WHERE ALIAS LIKE ?";
	private static final String COUNT_KEYS = "SELECT COUNT(*) FROM KMT_KEY T1, KMT_KEYSTR T2, KMT_KEYSTR_RN T3,"
			+ " KMT_DEVICE_TYPE T4 WHERE T1.UUID = T3.UUID AND T3.KEYSTOREID = T2.UUID AND T3.DEVICE_TYPE_ID = T4.UUID";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static KeyStoreRelationSearch theInstance = null;

	private KeyStoreRelationSearch() {
	}

	/**
	 * Synchronized lazy creation, so callers that race on the first call still get a single
	 * instance.
	 */
	public static synchronized KeyStoreRelationSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KeyStoreRelationSearch();
		}
		return theInstance;
	}

	/**
	 * The relations of the key, or null when it is in no key store.
	 */
	public TklmKeyStoreRelation[] searchByKeyId(String keyId) throws TklmDataStoreException {
		List<TklmKeyStoreRelation> relations = read(
				new Search().searchByName(KeyStoreRelation.TABLE_NAME, "", KeyStoreRelation.COLUMN_KEYGUID, keyId),
				"searchByKeyId()");
		// An empty result becomes null, which KeyStoreRelation.lookupKeyId passes on to its
		// callers as "in no key store".
		return relations.isEmpty() ? null : relations.toArray(new TklmKeyStoreRelation[relations.size()]);
	}

	/**
	 * The relations of the given device type in the given key store.
	 */
	public Collection<TklmKeyStoreRelation> searchByDeviceType(int deviceType, String keyStoreUuid)
			throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam(KeyStoreRelation.COLUMN_DEVICE_TYPE, deviceType);
		params.addParam(KeyStoreRelation.COLUMN_KEYSTOREID, keyStoreUuid);
		// The two parameters are joined with AND, so a row must match both the device type and the
		// key store.
		return read(new Search().searchByANDFilter(KeyStoreRelation.TABLE_NAME, "", params), "searchByDeviceType()");
	}

	/**
	 * The relations with the given alias.
	 */
	List<TklmKeyStoreRelation> searchByAlias(String alias) throws TklmDataStoreException {
		// Package-private; KeyStoreRelation.checkAliasExists only tests whether this list is
		// empty.
		return read(new Search().searchByName(KeyStoreRelation.TABLE_NAME, "", KeyStoreRelation.COLUMN_ALIAS, alias),
				"searchByAlias()");
	}

	/**
	 * The highest key alias starting with the pattern, or null.
	 */
	public String getLastKeyAlias(String keyAliasPattern) throws TklmDataStoreException {
		final String methodName = "getLastKeyAlias()";
		NamedParameters params = new NamedParameters();
		// The trailing % makes LIKE a prefix match, so "key" matches "key1" and "key02". MAX then
		// compares these aliases as strings, so "key9" ranks above "key10".
		params.addParam(KeyStoreRelation.COLUMN_ALIAS, keyAliasPattern + "%");
		ResultSet rs = new Search().executeSQL(LAST_KEY_ALIAS, params);
		String alias = null;
		try {
			// MAX over no matching rows still returns one row holding SQL NULL, and getString
			// reads that as null, so there is no separate no-match case.
			if (rs != null && rs.next()) {
				alias = rs.getString(1);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		return alias;
	}

	/**
	 * The number of keys in the key store whose alias starts with the pattern, limited to the
	 * given states, key types and device types where these are not null.
	 */
	public int getKeyCountInKeyStore(String keyStoreName, String keyAliasPattern, int[] keyState, String[] keyType,
			String[] deviceTypeNames) throws TklmDataStoreException {
		final String methodName = "getKeyCountInKeyStore()";
		// The base query joins keys, key stores, relations and device types. Each filter below
		// adds its parameters in the same order as its ? placeholders.
		StringBuffer sql = new StringBuffer(COUNT_KEYS);
		NamedParameters params = new NamedParameters();
		if (keyStoreName != null) {
			sql.append(" AND T2.KEYSTORENAME = ?");
			params.addParam("KEYSTORENAME", keyStoreName);
		}
		if (keyAliasPattern != null) {
			sql.append(" AND T3.ALIAS LIKE ?");
			params.addParam("ALIAS", keyAliasPattern + "%");
		}
		if (keyState != null && keyState.length > 0) {
			sql.append(" AND T1.STATE IN (");
			// Each state gets one placeholder and the parameter STATE plus its index. For example,
			// {1, 3} gives "IN (?, ?)" with STATE0=1 and STATE1=3.
			for (int i = 0; i < keyState.length; i++) {
				sql.append(i == 0 ? "?" : ", ?");
				params.addParam("STATE" + i, keyState[i]);
			}
			sql.append(')');
		}
		appendIn(sql, params, "T1.TYPE", "TYPE", keyType);
		appendIn(sql, params, "T4.NAME", "NAME", deviceTypeNames);
		ResultSet rs = new Search().executeSQL(sql.toString(), params);
		// The count stays 0 if the query returns no row.
		int count = 0;
		try {
			if (rs != null && rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		return count;
	}

	/**
	 * Appends "AND column IN (?, ...)" with one parameter per value, named paramName plus the
	 * index. A null or empty array adds nothing, so that filter does not restrict the count.
	 */
	private static void appendIn(StringBuffer sql, NamedParameters params, String column, String paramName,
			String[] values) {
		if (values == null || values.length == 0) {
			return;
		}
		sql.append(" AND ").append(column).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
			params.addParam(paramName + i, values[i]);
		}
		sql.append(')');
	}

	/**
	 * Reads every row by column name into a list, which is empty when rs is null or has no rows.
	 * getInt reads a SQL NULL device type as 0.
	 */
	private List<TklmKeyStoreRelation> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<TklmKeyStoreRelation> relations = new ArrayList<TklmKeyStoreRelation>();
		try {
			while (rs != null && rs.next()) {
				TklmKeyStoreRelation relation = new TklmKeyStoreRelation();
				relation.setUuid(rs.getString(KeyStoreRelation.COLUMN_KEYGUID));
				relation.setKeyStoreId(rs.getString(KeyStoreRelation.COLUMN_KEYSTOREID));
				relation.setAlias(rs.getString(KeyStoreRelation.COLUMN_ALIAS));
				relation.setPassword(rs.getString(KeyStoreRelation.COLUMN_KEYPASSWORD));
				relation.setDeviceType(rs.getInt(KeyStoreRelation.COLUMN_DEVICE_TYPE));
				relations.add(relation);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// The result set is closed here even when a row fails to read.
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Relation count = " + relations.size());
		return relations;
	}
}
