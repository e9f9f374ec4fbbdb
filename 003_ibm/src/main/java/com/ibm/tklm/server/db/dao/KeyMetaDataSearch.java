/*
 * Reads keys from the KMT_KEY table and its relation tables and turns each row into a KLMKey. The
 * search methods build SQL from key store name, alias, state, type, device type and paging
 * filters, run it, and map each row through processRow, which copies the columns present and then
 * loads KMIP attributes. Most results then get their key store relations, group ids and key store
 * name appended through three further lookups. A second family of methods reads the encrypted
 * KEY_DATA column, decrypts it in getDecryptedKey, and rebuilds a java.security.Key through
 * getKeyFromEncodedBytes and deduceKey. Each query closes the statement behind its result set in a
 * finally block.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.kmip.keys.SecretDataSecretKey;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.daokmip.KMIPSQLFactory;
import com.ibm.tklm.server.db.daokmip.KmipAttributeSearch;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmGroupMember;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Looks up key attributes and key material stored in the KMT_KEY table.
 *
 */

class KeyMetaDataSearch {

	/**
	 * Per-instance trace helper; every method logs entry, exit and the SQL it runs under the
	 * "klmstoreapi" component.
	 */
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Holds the same value as className below; the methods use either one for trace output and for
	 * SQL error reporting.
	 */
	private static final String CLASS_NAME = KeyMetaDataSearch.class.getName();

	private static final String className = KeyMetaDataSearch.class.getName();

	String KEY_LIMIT_ALL = "key.query.limit.KSName";
	String KEY_LIMIT_ALIAS = "key.query.limit.KSNameAlias";
	String KEY_LIMIT_STATE = "key.query.limit.KSNameState";
	String KEY_LIMIT_TYPE = "key.query.limit.KSNameType";
	String KEY_LIMIT_ALIAS_STATE = "key.query.limit.KSNameAliasState";
	String KEY_LIMIT_ALIAS_TYPE = "key.query.limit.KSNameAliasType";
	String KEY_LIMIT_TYPE_STATE = "key.query.limit.KSNameTypeState";
	String KEY_LIMIT_ALIAS_TYPE_STATE = "key.query.limit.KSNameAliasTypeState";

	/**
	 * Substrings looked for, case-insensitively, in the TYPE column. Stored values such as
	 * "SYMMETRIC_KEY" or "PRIVATE_KEY" carry a suffix, so callers test with contains() and not
	 * equals().
	 */
	private static final String KEY_TYPE_IDENTIFER_PRIVATE = "PRIVATE";
	private static final String KEY_TYPE_IDENTIFER_PUBLIC = "PUBLIC";
	private static final String KEY_TYPE_IDENTIFER_SYMMETRIC = "SYMMETRIC";

	/**
	 * Selects the UUIDs of keys tied to a certificate with PENDING_TRUST = 1. The join runs from
	 * the key to its key store relation, then by matching ALIAS to a certificate store relation,
	 * then to that certificate. It is used only as the NOT IN subquery of the backup check below.
	 */
	private static final String GET_KEYS_OF_PENDING_CERTS_QUERY = 
			"SELECT KMT_KEY.UUID FROM KMT_KEY " 
					+ "INNER JOIN KMT_KEYSTR_RN ON KMT_KEY.UUID = KMT_KEYSTR_RN.UUID " 
					+ "INNER JOIN KMT_CERTSTR_RN ON KMT_KEYSTR_RN.ALIAS = KMT_CERTSTR_RN.ALIAS "
					+ "INNER JOIN KMT_CERT ON KMT_CERTSTR_RN.UUID = KMT_CERT.UUID "
					+ "WHERE KMT_CERT.PENDING_TRUST = 1";

	/**
	 * Finds at most one live key (DESTROYDATE null) created after the last backup, or any live key
	 * when LASTBACKUPDATE is null, leaving out keys of pending-trust certificates. KMT_KEY and
	 * KMT_BACKUP are cross joined, so a KMT_BACKUP table with no rows yields no result. FETCH
	 * FIRST ROW ONLY stops at the first hit because callers need only existence.
	 */
	private static final String EXIST_KEYS_WITH_NO_BACKUP_SQL_QUERY = 
			"SELECT KMT_KEY.UUID FROM KMT_KEY, KMT_BACKUP WHERE KMT_KEY.DESTROYDATE IS NULL " +
					"AND ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_KEY.CREATIONDATE > KMT_BACKUP.LASTBACKUPDATE)) " + 
					"AND  KMT_KEY.UUID NOT IN (" + GET_KEYS_OF_PENDING_CERTS_QUERY + ") FETCH FIRST ROW ONLY ";


	/**
	 * Fetches one key by a bound UUID, with its key store relation and key store row left-joined
	 * in, so that processRow finds ALIAS and KEYSTORENAME in the same row. A key with no relation
	 * still yields one row with those columns null. A key with several relations yields one row
	 * per relation.
	 */
	private static final String SEARCH_KEYS_WITHOUT_MULTIVALUED="SELECT * FROM KMT_KEY LEFT JOIN KMT_KEYSTR_RN  ON KMT_KEYSTR_RN.UUID=KMT_KEY.UUID LEFT JOIN KMT_KEYSTR ON KMT_KEYSTR_RN.KEYSTOREID=KMT_KEYSTR.UUID WHERE KMT_KEY.UUID= ?";

	/**
	 * Created on the first getInstance call. The object keeps no per-call state, so all callers
	 * share the one instance.
	 */
	private static KeyMetaDataSearch theInstance = null;


	/**
	 * Private, so instances come only from getInstance.
	 */
	private KeyMetaDataSearch() {
	}

	/**
	 * Returns the singleton instance.
	 * @return
	 */
	public static KeyMetaDataSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KeyMetaDataSearch();
		}
		return theInstance;
	}

	/**
	 * Obtain a key specified by its UUID 
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException 
	 */
	public KLMKey lookup( String uuid) throws TklmDataStoreException {
		String methodName = "lookup (String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
		Search search = new Search();
		// Single-row lookup on the UUID column. The result set and its statement are closed in the
		// finally block below, whether or not a row was found.
		ResultSet rs = search.lookup("KMT_KEY", "", "UUID", uuid);
		KLMKey klmKey = null;
		try {
			// Only the first row is mapped. When there is no row, the method throws
			// ObjectDoesNotExistException carrying the UUID and the KEY object type, so callers
			// get a typed not-found error instead of null.
			if (rs.next()) {
				klmKey = processRow(rs, true);
			} else {
				debug.exit("klmstoreapi", className, methodName, "Key=null");
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
				throw odnee;
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is reached through rs.getStatement() and is closed first.
					// Under JDBC, closing a statement also closes its current result set, so the
					// second close has nothing left to do.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		// The three append steps run after the result set is closed, because each issues its own
		// queries: relation aliases, device types and password; then group ids; then the key store
		// name. appendKeystoreName runs last, so the name it resolves replaces any KEYSTORENAME
		// that processRow copied from the row.
		appendKeyKeystoreRelationAttributes(klmKey);
		appendGroupAttributes(klmKey);
		appendKeystoreName(klmKey);
		debug.trace("klmstoreapi", className, methodName, "Key="+klmKey.toString());
		debug.exit("klmstoreapi", className, methodName, klmKey.toString());
		return klmKey;
	}

	/**
	 * Returns every key with exactly this alias as an array, or null when none match; it never
	 * returns an empty array. A null keyStoreName searches all key stores. The alias is lowercased
	 * here and again inside searchKeysInKeyStore, so the lowercase form is compared against
	 * T3.ALIAS. A num of -1 sets no row limit, and null state, type and device filters leave those
	 * columns unrestricted.
	 */
	public KLMKey [] lookupKeyByAlias(String keyAlias, String keyStoreName) throws TklmDataStoreException { 
		String methodName = "lookupKeyByAlias (String, String)";
		if (keyAlias != null){
			keyAlias = keyAlias.toLowerCase();
		}
		Collection<KLMKey> klmKey = searchKeysInKeyStore(keyStoreName, keyAlias, null, null, -1, null);
		int length = klmKey != null ? klmKey.size() :0; 
		debug.exit("klmstoreapi", className, methodName, "Total number of keys="+ length);

		if(length >0){
			KLMKey [] array = new KLMKey [length];
			int ix = 0;
			for(Iterator<KLMKey> it = klmKey.iterator(); it.hasNext(); ix++){

				array[ix] = it.next();
			}
			return array;
		}

		return null;
	}

	/**
	 * Resolves the key store by name, takes its relations for the device type, and loads each
	 * related key with lookup. The alias, device type and key store name from the matched relation
	 * then override what lookup set, so a key held in several relations reports the one matched
	 * here. Returns null when the store is unknown or has no matching relations, never an empty
	 * collection.
	 */
	public Collection<KLMKey> searchKeyByDeviceType(int deviceType, String keyStoreName) throws TklmDataStoreException {

		String methodName = "searchKeyByDeviceType (deviceType, keyStoreName)";
		String keyStoreUuid = null;
		String keyUuid = null;
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{deviceType, keyStoreName});

		KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
		KLMKeyStore keyStore = ksSearch.searchByName(keyStoreName);
		if (keyStore != null) {
			keyStoreUuid = keyStore.getKeyStoreUuid();

			KeyStoreRelationSearch ksrSearch = KeyStoreRelationSearch
					.getInstance();
			Collection<TklmKeyStoreRelation> relations = ksrSearch.searchByDeviceType(deviceType, keyStoreUuid);

			if (relations == null || relations.size() == 0) {
				return null;
			}

			Collection<KLMKey> klmKeys = new ArrayList<KLMKey>(
					relations.size());
			for (TklmKeyStoreRelation relation : relations) {

				keyUuid = relation.getUuid();
				// lookup throws ObjectDoesNotExistException for a relation whose key row is gone,
				// so one such relation ends the whole search with that exception.
				KLMKey klmKey = lookup(keyUuid);

				if (klmKey != null) {
					klmKey.setAlias(relation.getAlias());
					klmKey.setDeviceType(relation.getDeviceType());
				}
				klmKey.setKeyStoreName(keyStoreName);
				appendGroupAttributes(klmKey);

				klmKeys.add(klmKey);
			}

			debug.exit("klmstoreapi", CLASS_NAME, methodName,
					(klmKeys == null ? null : "keys found: " + klmKeys.size()));

			return klmKeys;
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "The key store name "+keyStoreName+" does not exit.");
		}

		return null;
	}

	/**
	 * Obtain a list of keys that match the given template.
	 * @param klmKeyTemplate
	 * @return
	 * @throws TklmDataStoreException
	 */	
	public Collection<KLMKey> searchKeyByTemplate(KLMKey klmKeyTemplate, String [] deviceTypeNames)
			throws TklmDataStoreException {

		// Delegates with returnAll false. Destroyed keys are therefore dropped unless the template
		// itself asks for a destroyed state.
		return searchKeyByTemplate(klmKeyTemplate, false, deviceTypeNames);
	}
	
	public Collection<KLMKey> searchKeyByTemplate(KLMKey klmKeyTemplate, String [] deviceTypeNames, int offset, int count)
			throws TklmDataStoreException {

		// Paged form of the method above. offset is a 1-based page number and count is the page
		// size: for generated SQL, offset 3 and count 10 return rows 21 to 30.
		return searchKeyByTemplate(klmKeyTemplate, false, deviceTypeNames, offset, count);
	}
	
	/**
	 * 
	 * @param klmKeyTemplate
	 * @param returnAll. If returnAll is true, all keys matching the template will be returned. If returnAll is false, destroyed keys are left out unless the template asks for a destroyed state. 
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMKey> searchKeyByTemplate(KLMKey klmKeyTemplate, boolean returnAll)
			throws TklmDataStoreException {

		// Passes no device type names. Device type ids carried by the template still narrow the
		// search inside the called method.
		return searchKeyByTemplate(klmKeyTemplate, returnAll, null);
	}

	/**
	 * Picks one of three queries. It matches by hash value when one is set, otherwise by UUID,
	 * otherwise by generated SQL covering the template's attributes, state and device types. Each
	 * row goes through processRow and then has its relation, group and key store attributes
	 * appended. When returnAll is false, keys in DESTROYED or DESTROYED_COMPROMISED state are
	 * filtered out in Java, unless the template's own state is one of those two.
	 */
	public Collection<KLMKey> searchKeyByTemplate(KLMKey klmKeyTemplate, boolean returnAll, String [] deviceTypeNames)
			throws TklmDataStoreException {
		String methodName = "searchKeyByTemplate (klmKeyTemplate, returnAll, deviceTypeNames)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { klmKeyTemplate, returnAll, deviceTypeNames});
		String uuid = klmKeyTemplate.getUUID();
		byte [] hashValue = klmKeyTemplate.getHashValue();
		String sql = null;
		
		// Generated SQL is built only when neither a hash value nor a UUID is given. Those two are
		// matched with bound parameters below and ignore every other template field, including
		// state and device types.
		if (uuid == null && hashValue == null) {
			List<Integer> deviceTypeIds = klmKeyTemplate.getDeviceTypes();
			String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			// Device type ids in the template take precedence over the deviceTypeNames argument,
			// but only when they map to at least one name.
			if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
				deviceTypeNames = deviceTypeNamesInTemplate;
			}

			int pending = klmKeyTemplate.getPending();
			// A pending value of 1 turns this into a search for PREACTIVE keys. It does so by
			// writing that state into the caller's template, so the template object is changed by
			// this call.
			if (pending == 1) {
				klmKeyTemplate.setState(KeyState.PREACTIVE);
			}

			int state = klmKeyTemplate.getState();

			boolean keyStateDestroyed = false;
			boolean keyStateDestroyedCompromised = false;
			if (state == KeyState.DESTROYED) {
				keyStateDestroyed = true;
			} else if (state == KeyState.DESTROYED_COMPROMISED) {
				keyStateDestroyedCompromised = true;
			}

			String sqlKeyState = "";
			// No state SQL is generated when pending is 1, so pending keys are matched through the
			// template filter SQL alone. A state of -1 or below also adds no state filter.
			if (state > -1 && pending != 1) {

				sqlKeyState = KMIPSQLFactory.generateStateSQL(new Integer[] {state}, "T1", ObjectType.ObjectTypes.SYMMETRIC_KEY);
			}

			StringBuffer sqlFilter = new StringBuffer();
			// Destroyed-state searches select from KMT_KEY T1 directly, with no generateSQL
			// wrapper and no device type filter, and ask the template factory for its filter with
			// false as the second argument. Because the string follows WHERE directly, AND is
			// inserted only between the pieces.
			if (keyStateDestroyed || keyStateDestroyedCompromised) {

				String sqlFromTemplate = KeyMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(
						klmKeyTemplate, false);

				if (sqlFromTemplate.length() > 0) {
					sqlFilter.append(sqlFromTemplate);
				}

				if (sqlKeyState.length() > 0) {
					if (sqlFilter.length() > 0) {
						sqlFilter.append(" AND ");
					}
					sqlFilter.append(sqlKeyState);
				}

				sql = "SELECT * FROM KMT_KEY T1 WHERE " + sqlFilter;
			} else {
				String sqlFromTemplate = KeyMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(
						klmKeyTemplate, true); 

				// Every fragment in this branch must start with its own connector, because the
				// whole chain is passed to generateSQL as a run of " AND ..." clauses. The device
				// type fragment is appended with no separator, so it must supply its own leading
				// AND.
				if (sqlFromTemplate.length() > 0) {
					sqlFilter.append(" AND " + sqlFromTemplate);
				}


				String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");

				if (sqlDeviceTypes.length() > 0) {
					sqlFilter.append(sqlDeviceTypes);
				}

				if (sqlKeyState.length() > 0) {
					if (sqlFilter.length() > 0) {
						sqlFilter.append(" AND ");
					}
					sqlFilter.append(sqlKeyState);
					// ACTIVE also requires PENDING to be null or 0, so keys still flagged as
					// pending are not reported as active.
					if (state == KeyState.ACTIVE) {
						sqlFilter.append(" AND ( T1.PENDING IS NULL OR T1.PENDING = 0)");						
					}
				}

				sql = KeyMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
		}

		ResultSet rs = null;
		Collection<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			// The hash value takes precedence when both a hash value and a UUID are present. Both
			// branches bind the value as a named parameter in an AND filter on KMT_KEY.
			if (hashValue != null) { 
				NamedParameters filterParams = new NamedParameters();
				filterParams.addParam("HASHVALUE", klmKeyTemplate.getHashValue());

				Search search = new Search();
				rs = search.searchByANDFilter("KMT_KEY", "", filterParams);
			} else if (uuid != null) {
				NamedParameters filterParams = new NamedParameters();
				filterParams.addParam("UUID", klmKeyTemplate.getUUID());

				Search search = new Search();
				rs = search.searchByANDFilter("KMT_KEY", "", filterParams);
			} else {
				Statement stmt = Utils.createStatement();
				debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);
				rs = stmt.executeQuery(sql);
			}

			// A null result set from any branch yields an empty list, not null.
			if (rs == null){
				return klmKeyList;
			}

			while (rs.next()) {
				KLMKey key = processRow(rs, true);
				// The state is read back from the template, which may have been set to PREACTIVE
				// above. A template state of DESTROYED or DESTROYED_COMPROMISED keeps every
				// returned row, whatever that row's own state.
				int keyState = klmKeyTemplate.getState();

				if (keyState == KeyState.DESTROYED || keyState == KeyState.DESTROYED_COMPROMISED) {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
				else if (!returnAll && (key.getState() == KeyState.DESTROYED_COMPROMISED || key.getState() == KeyState.DESTROYED)) {
					continue;
				} else {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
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

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}
	
	/**
	 * Builds the query the same way as the unpaged form, then wraps the generated SQL in a
	 * ROW_NUMBER window to cut out one page. Hash value and UUID searches take the earlier
	 * branches and run unpaged, so offset and count have no effect on them.
	 */
	public Collection<KLMKey> searchKeyByTemplate(KLMKey klmKeyTemplate, boolean returnAll, String [] deviceTypeNames, int offset, int count)
			throws TklmDataStoreException {
		String methodName = "searchKeyByTemplate (klmKeyTemplate, returnAll, deviceTypeNames)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { klmKeyTemplate, returnAll, deviceTypeNames});
		String uuid = klmKeyTemplate.getUUID();
		byte [] hashValue = klmKeyTemplate.getHashValue();
		String sql = null;
		
		if (uuid == null && hashValue == null) {
			List<Integer> deviceTypeIds = klmKeyTemplate.getDeviceTypes();
			String[] deviceTypeNamesInTemplate = DeviceTypeEntity.getDeviceTypeNames(deviceTypeIds);
			if (deviceTypeNamesInTemplate != null && deviceTypeNamesInTemplate.length > 0) {
				deviceTypeNames = deviceTypeNamesInTemplate;
			}

			int pending = klmKeyTemplate.getPending();
			if (pending == 1) {
				klmKeyTemplate.setState(KeyState.PREACTIVE);
			}

			int state = klmKeyTemplate.getState();

			boolean keyStateDestroyed = false;
			boolean keyStateDestroyedCompromised = false;
			if (state == KeyState.DESTROYED) {
				keyStateDestroyed = true;
			} else if (state == KeyState.DESTROYED_COMPROMISED) {
				keyStateDestroyedCompromised = true;
			}

			String sqlKeyState = "";
			if (state > -1 && pending != 1) {

				sqlKeyState = KMIPSQLFactory.generateStateSQL(new Integer[] {state}, "T1", ObjectType.ObjectTypes.SYMMETRIC_KEY);
			}

			StringBuffer sqlFilter = new StringBuffer();
			if (keyStateDestroyed || keyStateDestroyedCompromised) {

				String sqlFromTemplate = KeyMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(
						klmKeyTemplate, false);

				if (sqlFromTemplate.length() > 0) {
					sqlFilter.append(sqlFromTemplate);
				}

				if (sqlKeyState.length() > 0) {
					if (sqlFilter.length() > 0) {
						sqlFilter.append(" AND ");
					}
					sqlFilter.append(sqlKeyState);
				}

				sql = "SELECT * FROM KMT_KEY T1 WHERE " + sqlFilter;
			} else {
				String sqlFromTemplate = KeyMetaDataSQLFactory.getInstance().generateSearchByTemplateFilterSQL(
						klmKeyTemplate, true); 

				if (sqlFromTemplate.length() > 0) {
					sqlFilter.append(" AND " + sqlFromTemplate);
				}


				String sqlDeviceTypes = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");

				if (sqlDeviceTypes.length() > 0) {
					sqlFilter.append(sqlDeviceTypes);
				}

				if (sqlKeyState.length() > 0) {
					if (sqlFilter.length() > 0) {
						sqlFilter.append(" AND ");
					}
					sqlFilter.append(sqlKeyState);
					if (state == KeyState.ACTIVE) {
						sqlFilter.append(" AND ( T1.PENDING IS NULL OR T1.PENDING = 0)");						
					}
				}

				sql = KeyMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			}
		}
		
		// offset is a 1-based page index. With offset 2 and count 25, startRowNum is 25 and
		// endRowNum is 50. The inner query fetches the first 50 rows, and the outer query keeps
		// ROW_NUM 26 to 50.
		int startRowNum = (offset-1) * count;
		int endRowNum = offset * count;
		
		// FETCH FIRST sits inside the parentheses, so it limits the generated SQL before rows are
		// numbered. OVER() has no ORDER BY, so row numbers follow the order in which the inner
		// query returns its rows.
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE) "
				+ "AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + startRowNum;
		

		// Only the unwrapped SQL is traced. The paging wrapper that is actually executed is not
		// logged.
		debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);

		ResultSet rs = null;
		Collection<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			if (hashValue != null) { 
				NamedParameters filterParams = new NamedParameters();
				filterParams.addParam("HASHVALUE", klmKeyTemplate.getHashValue());

				Search search = new Search();
				rs = search.searchByANDFilter("KMT_KEY", "", filterParams);
			} else if (uuid != null) {
				NamedParameters filterParams = new NamedParameters();
				filterParams.addParam("UUID", klmKeyTemplate.getUUID());

				Search search = new Search();
				rs = search.searchByANDFilter("KMT_KEY", "", filterParams);
			} else {
				Statement stmt = Utils.createStatement();
				debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);
				rs = stmt.executeQuery(pagingSQL);
			}

			if (rs == null){
				return klmKeyList;
			}

			while (rs.next()) {
				KLMKey key = processRow(rs, true);
				int keyState = klmKeyTemplate.getState();

				if (keyState == KeyState.DESTROYED || keyState == KeyState.DESTROYED_COMPROMISED) {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
				else if (!returnAll && (key.getState() == KeyState.DESTROYED_COMPROMISED || key.getState() == KeyState.DESTROYED)) {
					continue;
				} else {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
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

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}
	
	/**
	 * Convenience form with no device type filter. It delegates to the exact-match variant, so the
	 * alias is compared for equality despite the parameter name.
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAliasPrefix,
			int[] keyState, String[] keyType, int num) throws TklmDataStoreException {

		return searchKeysInKeyStore (keyStoreName, keyAliasPrefix,
				keyState, keyType, num, null);
	}

	/**
	 * Loads the member keys of a group, as many as findAllMemberKeys returns for numOfKeys, each
	 * through lookup. Each key therefore carries relation, group and key store attributes. Returns
	 * null when the member search returns null; otherwise the list follows member id order.
	 */
	public List<KLMKey> searchKeysInGroup(String groupId, String keyAliasPrefix,
			int numOfKeys) throws TklmDataStoreException {

		String methodName = "searchKeysInGroup (groupId,  keyAliasPrefix, numOfKeys)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { groupId, keyAliasPrefix, numOfKeys });

		GroupMemberSearch gms = GroupMemberSearch.getInstance();		

		List<String> memberIds = gms.findAllMemberKeys(groupId, numOfKeys);

		if (memberIds == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "No keys in this group");
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		for (Iterator<String> it = memberIds.iterator(); it.hasNext();) {
			// A member id with no KMT_KEY row makes lookup throw ObjectDoesNotExistException,
			// which ends the whole call.
			KLMKey key = lookup(it.next());
			if (key != null) {
				klmKeyList.add(key);
			}
		}		

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "No keys in this group=" + klmKeyList.size());

		return klmKeyList;
	}
	
	/**
	 * Paged variant. offset, numOfKeys, needCount and cntHolder go straight to GroupMemberSearch,
	 * which chooses the member ids. Any total count is delivered through cntHolder, not through
	 * the returned list.
	 */
	public List<KLMKey> searchKeysInGroup(String groupId, String keyAliasPrefix,
			int offset, int numOfKeys, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {

		String methodName = "searchKeysInGroup (groupId,  keyAliasPrefix, numOfKeys)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { groupId, keyAliasPrefix, numOfKeys });

		GroupMemberSearch gms = GroupMemberSearch.getInstance();		

		List<String> memberIds = gms.findAllMemberKeys(groupId, offset, numOfKeys, needCount, cntHolder);

		if (memberIds == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "No keys in this group");
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		for (Iterator<String> it = memberIds.iterator(); it.hasNext();) {
			KLMKey key = lookup(it.next());
			if (key != null) {
				klmKeyList.add(key);
			}
		}		

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "No keys in this group=" + klmKeyList.size());

		return klmKeyList;
	}

	/**
	 * Returns true as soon as one loaded group member is in neither COMPROMISED nor
	 * DESTROYED_COMPROMISED state, so a plain DESTROYED key counts as non-compromised. Returns
	 * false for a null member list or when every loaded key is compromised. The boxed result is
	 * never null.
	 */
	public Boolean isOneKeyInNonCompromisedState(String groupId,
			int numOfKeys) throws TklmDataStoreException {

		String methodName = "isOneKeyInNonCompromisedState (groupId, numOfKeys)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName,
				new Object[] { groupId, numOfKeys});

		GroupMemberSearch gms = GroupMemberSearch.getInstance();		

		List<String> memberIds = gms.findAllMemberKeys(groupId, numOfKeys);

		if (memberIds == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "No keys in this group");
			return false;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		for (Iterator<String> it = memberIds.iterator(); it.hasNext();) {
			KLMKey key = lookup(it.next());
			if (key != null && key.getState() != KeyState.COMPROMISED && key
					.getState() != KeyState.DESTROYED_COMPROMISED) {
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "Found a non-compromised key in this group");
				return true;
			}
		}		

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "No keys in this group=" + klmKeyList.size());

		return false;
	}

	/**
	 * Obtain a collection of key instances by their alias.
	 * @param keyStoreName
	 * @param keyAlias
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias,
			int keyState) throws TklmDataStoreException {
		// Wraps the single state in an array. No type filter, no device type filter, no row limit
		// (-1), and exact alias matching.
		return searchKeysInKeyStore (keyStoreName, keyAlias,
				new int [] {keyState}, null, -1, null/*deviceTypeNames*/);
	}

	/**
	 * Returns the last key alias matching the given pattern.
	 * @param keyAliasPattern
	 * @return
	 * @throws TklmDataStoreException
	 */
	public String getLastKeyAlias(String keyAliasPattern) throws TklmDataStoreException {

		String methodName = "searchLastKeyAlias (keyAlias)";
		if (keyAliasPattern != null){
			keyAliasPattern = keyAliasPattern.toLowerCase();
		}
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { keyAliasPattern });

		KeyStoreRelationSearch ksr = KeyStoreRelationSearch.getInstance();

		// The lowercased pattern is passed on to KeyStoreRelationSearch, which decides what counts
		// as the last alias.
		String lastKeyAlias = ksr.getLastKeyAlias(keyAliasPattern);

		debug.exit("klmstoreapi", className, methodName,lastKeyAlias);

		return lastKeyAlias;
	}

	/**
	 * Returns the number of keys in the key store that match the given filters.
	 * @param keystoreName
	 * @param keyAliasPattern
	 * @param keyState
	 * @param keyType
	 * @param deviceTypeNames
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int getKeyCountInKeyStore(
			String keystoreName, String keyAliasPattern, 
			int[] keyState, String[] keyType, String[] deviceTypeNames) throws TklmDataStoreException {

		String methodName = "getKeyCountInKeyStore(keystoreName, keyAliasPattern,  keyState, keyType, deviceTypeNames)";
		if (keyAliasPattern != null){
			// Entry is traced only when a pattern is given; exit is always traced.
			keyAliasPattern = keyAliasPattern.toLowerCase();
			debug.entry("klmstoreapi", className, methodName, new Object[] { keyAliasPattern });

		}

		KeyStoreRelationSearch ksr = KeyStoreRelationSearch.getInstance();

		// The count comes entirely from KeyStoreRelationSearch, with the same filters and the
		// pattern in lowercase.
		int count = ksr.getKeyCountInKeyStore(keystoreName, keyAliasPattern, keyState, keyType, deviceTypeNames);

		debug.exit("klmstoreapi", className, methodName, count);
		return count;
	}

	/**
	 * 
	 * @param uuid of key
	 * @return KLMKey
	 */
	public KLMKey lookupForUpdate( String uuid) throws TklmDataStoreException {
		String methodName = "lookupForUpdate (String)";
		debug.entry("klmstoreapi", className, methodName, new Object[]{uuid});
		Search search = new Search();
		// Search.lookupForUpdate fetches the row by UUID. Only UUID and VERSION are mapped from
		// it, so no attribute, relation or group queries follow.
		ResultSet rs = search.lookupForUpdate("KMT_KEY", "", uuid);
		KLMKey klmKey = null;

		try {
			// As in lookup, a missing row raises ObjectDoesNotExistException tagged with the UUID
			// and the KEY object type.
			if (rs.next()) {
				klmKey = processForUpdateRow(rs);
			} else {
				debug.exit("klmstoreapi", className, methodName, "Key with uuid " + uuid + "does not exist.");
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
				throw odnee;
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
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
		debug.exit("klmstoreapi", className, methodName, klmKey.toString());
		return klmKey;
	}

	/**
	 * Maps the current row to a new KLMKey and reads only the columns the result set actually has.
	 * The same method serves plain KMT_KEY selects, joined selects and paging wrappers that add a
	 * ROW_NUM column. After the named columns, KmipEntityUtils copies the single-valued
	 * attributes, multi-valued ones are loaded only on request, and KmipAttributeSearch fills the
	 * rest.
	 */
	private KLMKey processRow(ResultSet rs, Boolean multiValueAttributesRequired) throws TklmDataStoreException, SQLException {
		String methodName = "processRow(ResultSet, processJoinedTableColumns)";
		debug.entry("klmstoreapi", className, methodName);
		KLMKey klmKey = new KLMKey();
		Set<String> colNameSet = Utils.getColumnNameSet(rs);
		
		try {
			if (colNameSet.contains("TYPE")) {
				String type = rs.getString("TYPE");
				if (type!=null){
					// The checks do not exclude one another. A TYPE containing SYMMETRIC is first
					// marked symmetric, then the PUBLIC/PRIVATE chain may replace that, and any
					// other non-blank TYPE falls back to symmetric. So "PRIVATE_KEY" ends as a
					// private key, "SYMMETRIC_KEY" as symmetric, and a blank TYPE leaves the
					// object type unset while still being stored as the type text.
					if (type.toUpperCase().contains(KEY_TYPE_IDENTIFER_SYMMETRIC)){
						klmKey.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY)));
					}
					if (type!=null && type.toUpperCase().contains(KEY_TYPE_IDENTIFER_PUBLIC)) {
						klmKey.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PUBLIC_KEY)));
					} else if (type!=null && type.toUpperCase().contains(KEY_TYPE_IDENTIFER_PRIVATE)){
						klmKey.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.PRIVATE_KEY)));					
					} else if (type.trim().length() > 0) {
						klmKey.setObjectType(new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SYMMETRIC_KEY)));
					}
					klmKey.setType(type);
				}
			}			
			if (colNameSet.contains("HASHVALUE")) {
				klmKey.setHashValue(rs.getBytes("HASHVALUE"));
			}
			if (colNameSet.contains("DEVICE_TYPE_ID")) {
				klmKey.setDeviceType(rs.getInt("DEVICE_TYPE_ID"));
			}
			if (colNameSet.contains("ALIAS")) {
				klmKey.setAlias(rs.getString("ALIAS"));
			}
			if (colNameSet.contains("KEYSTORENAME")) {
				klmKey.setKeyStoreName(rs.getString("KEYSTORENAME"));
			}			
			if (colNameSet.contains("VERSION")) {
				klmKey.setVersion(rs.getInt("VERSION"));
			}
			if (colNameSet.contains("DESCRIPTION")) {
				klmKey.setDescription(rs.getString("DESCRIPTION"));
			}
			if (colNameSet.contains("PREVSTATE")) {							
				klmKey.setPreviousState(rs.getInt("PREVSTATE"));	

			}
			if (colNameSet.contains("FORMAT")) {
				// FORMAT stores the ordinal of KeyFormat, so 0 maps to the first constant, and SQL
				// NULL also reads as 0 through getInt. Reordering the KeyFormat constants would
				// change how stored rows are read.
				klmKey.setKeyFormat(KeyFormat.values()[rs.getInt("FORMAT")]);
			}		
			if (colNameSet.contains("CREATED_BY")) {
				klmKey.setCreatedBy(rs.getString("CREATED_BY"));
			}	
			if (colNameSet.contains("KEYSTORENAME")) {
				klmKey.setKeyStoreName(rs.getString("KEYSTORENAME"));
			}
			if(colNameSet.contains("ALIAS")) {
				klmKey.setAlias(rs.getString("ALIAS"));
			}
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className,
					"processRow(ResultSet, processJoinedTableColumns)", sqle);
		}
		KmipEntityUtils.appendSinglevaluedAttributes(rs, klmKey, 
				colNameSet);
		// lookupWithoutMultiValueAttributes passes false here to skip the extra multi-valued
		// attribute query; every other caller passes true.
		if(multiValueAttributesRequired){
			KmipEntityUtils.appendMultivaluedAttributes(klmKey);
		}
		// KmipAttributeSearch fills further attributes in place. ObjectDoesNotExistException there
		// means there is nothing extra and is only traced; any other TklmDataStoreException
		// propagates to the caller.
		try {
			KmipAttributeSearch.getInstance().lookup(klmKey);
		} catch (ObjectDoesNotExistException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, "Object not found");
		}
		debug.exit("klmstoreapi", className, methodName, klmKey.toString());

		return klmKey;

	}




	/**
	 * Reads only the UUID and VERSION columns, the two fields lookupForUpdate returns.
	 */
	private KLMKey processForUpdateRow(ResultSet rs) throws SQLException {
		String methodName = "processForUpdateRow(ResultSet)";
		KLMKey klmKey = new KLMKey();
		klmKey.setUUID(rs.getString("UUID"));
		klmKey.setVersion(rs.getInt("VERSION"));
		debug.exit("klmstoreapi", className, methodName, "Uuid=" + klmKey.getUUID() + ",Version="
				+ klmKey.getVersion());


		return klmKey;
	}

	/**
	 * Obtain all the key alias names and device types from kmt_keystr_rn for the key and add them to klmKey.
	 * 
	 * @param klmKey
	 * @throws TklmDataStoreException
	 */
	private void appendKeyKeystoreRelationAttributes(KLMKey klmKey) throws TklmDataStoreException {

		String methodName = "appendKeyKeystoreRelationAttributes(klmKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		KeyStoreRelationSearch kssSearch = KeyStoreRelationSearch
				.getInstance();
		KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
		String keyUuid = klmKey.getUUID();
		TklmKeyStoreRelation []  tklmKeyStoreRelations = null;
		List<String> keyStoreNames = new ArrayList<String>();
		List<String> aliases = new ArrayList<String>();
		List<Integer> deviceTypes = new ArrayList<Integer>();
		List<String> keyStoreIds = new ArrayList<String>();
		String keyStoreName = null;

		//Lookup all keyStoreId for a given key uuid
		tklmKeyStoreRelations = kssSearch.searchByKeyId(keyUuid);
		// The four lists are filled in step, one entry per non-null relation, so index i of
		// aliases, device types, key store names and key store UUIDs describes the same relation.
		// A key store that can no longer be found leaves a null name at its index.
		for (int ix = 0; (tklmKeyStoreRelations != null && ix < tklmKeyStoreRelations.length); ix++) {
			if (tklmKeyStoreRelations[ix] != null) {
				KLMKeyStore keyStore = ksSearch.lookup(tklmKeyStoreRelations[ix].getKeyStoreId());
				keyStoreName = (keyStore != null ? keyStore.getKeyStoreName(): null);

				debug.trace("klmstoreapi", CLASS_NAME, methodName, "keystore name= "+keyStoreName);
				keyStoreIds.add(tklmKeyStoreRelations[ix].getKeyStoreId());	
				aliases.add(tklmKeyStoreRelations[ix].getAlias());
				deviceTypes.add(tklmKeyStoreRelations[ix].getDeviceType());
				keyStoreNames.add(keyStoreName);
			}			
		}
		// These lists replace whatever processRow set. With no relations, the key gets four empty
		// lists.
		klmKey.setAliases(aliases);
		klmKey.setDeviceTypes(deviceTypes);
		klmKey.setKeyStoreNames(keyStoreNames);
		klmKey.setKeyStoreUuids(keyStoreIds);
		
		// The password is taken from the first relation only. If that slot is null, or no
		// relations were returned, the key's password stays as it was.
		if (tklmKeyStoreRelations != null && tklmKeyStoreRelations [0] != null) {	
			String pwd = tklmKeyStoreRelations[0].getPassword();
			if (pwd != null) {
				klmKey.setPassword(pwd.toCharArray());
			} else {
				klmKey.setPassword(null);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}


	/**
	 * Replaces the key's group id list with the groups GroupMemberSearch reports for its UUID,
	 * skipping null members. A null search result gives an empty list, never null.
	 */
	private void appendGroupAttributes(KLMKey klmKey) throws TklmDataStoreException {
		String methodName = "appendUsageAttributes(klmKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		GroupMemberSearch gmSearch = GroupMemberSearch
				.getInstance();
		String keyUuid = klmKey.getUUID();
		Collection <String> groupIds = new ArrayList<String>();
		Collection <TklmGroupMember> groupMembers = gmSearch.searchByMemberId(keyUuid);
		if (groupMembers != null) {
			for (Iterator<TklmGroupMember> it = groupMembers.iterator(); it
					.hasNext();) {
				TklmGroupMember groupMember = it.next();
				if (groupMember != null) {
					groupIds.add(groupMember.getGroupId());
				}
			}
		}
		klmKey.setKeyGroupIDs(groupIds);
	}

	/**
	 * Resolves the name from the key's single key store UUID. When no store is found, the existing
	 * name is left as it is, not cleared.
	 */
	private void appendKeystoreName(KLMKey klmKey) throws TklmDataStoreException {
		String methodName = "appendKeystoreName(klmKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		KeyStoreMetaDataSearch ksSearch = KeyStoreMetaDataSearch.getInstance();
		KLMKeyStore keyStore = ksSearch.lookup(klmKey.getKeyStoreUuid());
		if(keyStore != null){
			debug.trace("klmstoreapi", className, methodName, "The key store name set to "+keyStore.getKeyStoreName());
			klmKey.setKeyStoreName(keyStore.getKeyStoreName());
		} else {
			debug.trace("klmstoreapi", className, methodName, "The key store name set to null.");
		}	
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Obtain a collection of key instances by their alias.
	 * @param keyStoreName
	 * @param keyAlias
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias,
			int[] keyState, String[] keyType, 
			int num, String [] deviceTypeNames) throws TklmDataStoreException {

		// Exact alias matching. Use searchKeysInKeyStoreUsingPrefix for substring matching.
		return searchKeysInKeyStore (keyStoreName, keyAlias,
				keyState, keyType, num, deviceTypeNames, false);

	}
	
	/**
	 * Passes true, so the alias becomes a substring match: "prod" turns into LIKE '%prod%' and
	 * also matches "myprodkey", not only aliases that start with it.
	 */
	public List<KLMKey> searchKeysInKeyStoreUsingPrefix(String keyStoreName, String keyPrefix,
			int[] keyState, String[] keyType, 
			int num, String [] deviceTypeNames) throws TklmDataStoreException {

		return searchKeysInKeyStore (keyStoreName, keyPrefix,
				keyState, keyType, num, deviceTypeNames, true);

	}

	/**
	 * Obtain a collection of key instances by their alias.
	 * @param keyStoreName
	 * @param keyAliasPrefix
	 * @param keyState
	 * @param keyType
	 * @param num
	 * @param useAliasPatternMatching is set to true if the user wants to perform search on key alias using the WHERE clause as WHERE ALIAS LIKE ... .  
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAliasPrefix,
			int[] keyState, String[] keyType, 
			int num, String [] deviceTypeNames, boolean useAliasPatternMatching) throws TklmDataStoreException {

		// Builds a chain of " AND ..." clauses and hands it to generateSQL, then maps each row. T1
		// is KMT_KEY; T2 supplies KEYSTORENAME, T3 ALIAS and T4 the device type filter, so
		// generateSQL must join tables under those aliases. Rows are enriched and filtered by
		// state in Java after the query.
		String methodName = "searchKeysInKeyStore (keyStoreName, keyAlias, keyState[], keyType[], num, deviceTypeNames)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { keyStoreName, keyAliasPrefix, keyState, keyType, num, deviceTypeNames });

		StringBuffer sqlFilter = new StringBuffer();
		if (keyStoreName != null) {
			// Single quotes are doubled so the name stays inside its SQL literal: ks'1 becomes
			// 'ks''1'.
			sqlFilter.append(" AND T2.KEYSTORENAME = '" + keyStoreName.replace("'", "''") + "' ");
		}	

		if (keyAliasPrefix != null) {
			String sqlKeyAlias = "";
			// Aliases are compared in lowercase, so a match requires the stored alias to be
			// lowercase. In the LIKE branch, % and _ in the input are passed through and keep
			// their pattern meaning.
			String escapedAlias = keyAliasPrefix.toLowerCase().replace("'", "''");
			if(useAliasPatternMatching){
				sqlKeyAlias = " AND T3.ALIAS LIKE '%" + escapedAlias + "%' ";
			} else {
				sqlKeyAlias = " AND T3.ALIAS = '" + escapedAlias + "' ";
			}

			sqlFilter.append(sqlKeyAlias);			
		}
		
		// The loop breaks at the first DESTROYED_COMPROMISED entry, so keyStateDestroyed reflects
		// only the entries before it. Either flag switches the query to a plain KMT_KEY select
		// below.
		boolean keyStateDestroyed = false;
		boolean keyStateDestroyedCompromised = false;
		if (keyState != null) {
			for (int jx = 0; jx < keyState.length; jx++) {
				if (keyState[jx] == KeyState.DESTROYED) {
					keyStateDestroyed = true;
				} else if (keyState[jx] == KeyState.DESTROYED_COMPROMISED) {
					keyStateDestroyedCompromised = true;
					break;
				}
			}			
		}

		// Builds an OR chain. The first state goes in unwrapped and each later one is wrapped as "
		// OR ( ... ) ", so states {A, B} give "A OR ( B )". ACTIVE adds the PENDING null-or-0
		// condition inside its own part. A state of -1 or below adds no condition of its own.
		StringBuffer sqlKeyState = new StringBuffer();
		if (keyState != null) {
			for (int iKeyState: keyState) {
				boolean orCloseNeeded = false;
				if (sqlKeyState.length() > 0) {
					sqlKeyState.append(" OR ( ");
					orCloseNeeded = true;
				}

				if (iKeyState > -1) {
					sqlKeyState.append(KMIPSQLFactory.generateStateSQL(new Integer[] {iKeyState}, "T1", ObjectType.ObjectTypes.SYMMETRIC_KEY));
					if (iKeyState == KeyState.ACTIVE) {
						sqlKeyState.append(" AND ( T1.PENDING IS NULL OR T1.PENDING = 0)");
					}
				}
				if (orCloseNeeded) {
					sqlKeyState.append(" ) ");
				}
			}
			if (sqlKeyState.length() > 0 ) {
				sqlFilter.append(" AND " + sqlKeyState);
			}
		}		

		// Only the first element is checked for null; SQLFactoryUtil.SqlOr formats the whole array
		// as the IN list.
		if (keyType != null && keyType.length > 0 && keyType[0] != null) {
			String sqlKeyType =  " AND T1.TYPE IN (" + SQLFactoryUtil.SqlOr(keyType) + ") ";
			sqlFilter.append(sqlKeyType);
		}

		// The device type fragment is appended as returned, with no connector, so the factory must
		// supply its own leading AND or return nothing.
		String sqlDeviceType = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
		sqlFilter.append(sqlDeviceType);	

		// A negative num means no limit. Ordering by alias is added only together with a limit, so
		// unlimited results come back in database order.
		if (num >= 0) {			
			String sqlFetchFirstRows = " ORDER BY T3.ALIAS ASC FETCH FIRST " + num + " ROWS ONLY";
			sqlFilter.append(sqlFetchFirstRows);
		}

		String sql = null;
		// For destroyed searches, the state chain alone forms the WHERE clause. The key store,
		// alias, type, device type and row limit filters all live in sqlFilter and are dropped.
		if (!keyStateDestroyed && !keyStateDestroyedCompromised) {
			sql = KeyMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
		} else {
			sql = "SELECT * FROM KMT_KEY T1 WHERE " + sqlKeyState;
		}

		debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);

		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);
			rs = st.executeQuery(sql);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		// A failed query leaves rs null and returns null, not an empty list.
		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				KLMKey key = processRow(rs, true);
				// DESTROYED keys requested explicitly are added bare, with no relation, group or
				// key store name data, while DESTROYED_COMPROMISED keys get all three. Destroyed
				// keys that were not requested are skipped, and every other key is enriched.
				if (keyStateDestroyed && key.getState() == KeyState.DESTROYED) {
					klmKeyList.add(key);
				}
				else if (keyStateDestroyedCompromised && key.getState() ==
						KeyState.DESTROYED_COMPROMISED) {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
				else if ((key.getState() == KeyState.DESTROYED_COMPROMISED || key.getState() == KeyState.DESTROYED)) {
					continue;
				} else {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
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

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}

	/**
	 * Runs the existence query with no parameters and reports whether it produced a row. A null
	 * result set counts as no such key.
	 */
	public boolean existKeysWithNoBackup() throws TklmDataStoreException {
		String methodName = "existCertificatesWithNoBackup ()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Search search = new Search();
		String sql = EXIST_KEYS_WITH_NO_BACKUP_SQL_QUERY;

		NamedParameters filterParams = new NamedParameters();

		ResultSet rs = search.executeSQL(sql, filterParams);
		if ( rs == null) {
			return false;
		}
		boolean found = false;
		try {
			if (rs.next()) {				
				found = true;
			}
		} catch(SQLException sqlException){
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
		return found;
	}
	
	/**
	 * Page-number counterpart of the method above, with the same filter building. offSet is a
	 * 1-based page number and numOfKeys the page size.
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAliasPrefix,
			int[] keyState, String[] keyType, 
			int offSet, int numOfKeys, String [] deviceTypeNames, boolean useAliasPatternMatching) throws TklmDataStoreException {
		String methodName = "searchKeysInKeyStore (keyStoreName, keyAlias, keyState[], keyType[], num, deviceTypeNames)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { keyStoreName, keyAliasPrefix, keyState, keyType, numOfKeys, deviceTypeNames });

		StringBuffer sqlFilter = new StringBuffer();
		if (keyStoreName != null) {
			sqlFilter.append(" AND T2.KEYSTORENAME = '" + keyStoreName.replace("'", "''") + "' ");
		}	

		if (keyAliasPrefix != null) {
			String sqlKeyAlias = "";
			String escapedAlias = keyAliasPrefix.toLowerCase().replace("'", "''");
			if(useAliasPatternMatching){
				sqlKeyAlias = " AND T3.ALIAS LIKE '%" + escapedAlias + "%' ";
			} else {
				sqlKeyAlias = " AND T3.ALIAS = '" + escapedAlias + "' ";
			}

			sqlFilter.append(sqlKeyAlias);			
		}
		
		boolean keyStateDestroyed = false;
		boolean keyStateDestroyedCompromised = false;
		if (keyState != null) {
			for (int jx = 0; jx < keyState.length; jx++) {
				if (keyState[jx] == KeyState.DESTROYED) {
					keyStateDestroyed = true;
				} else if (keyState[jx] == KeyState.DESTROYED_COMPROMISED) {
					keyStateDestroyedCompromised = true;
					break;
				}
			}			
		}

		StringBuffer sqlKeyState = new StringBuffer();
		if (keyState != null) {
			for (int iKeyState: keyState) {
				boolean orCloseNeeded = false;
				if (sqlKeyState.length() > 0) {
					sqlKeyState.append(" OR ( ");
					orCloseNeeded = true;
				}

				if (iKeyState > -1) {
					sqlKeyState.append(KMIPSQLFactory.generateStateSQL(new Integer[] {iKeyState}, "T1", ObjectType.ObjectTypes.SYMMETRIC_KEY));
					if (iKeyState == KeyState.ACTIVE) {
						sqlKeyState.append(" AND ( T1.PENDING IS NULL OR T1.PENDING = 0)");
					}
				}
				if (orCloseNeeded) {
					sqlKeyState.append(" ) ");
				}
			}
			if (sqlKeyState.length() > 0 ) {
				sqlFilter.append(" AND " + sqlKeyState);
			}
		}		

		if (keyType != null && keyType.length > 0 && keyType[0] != null) {
			String sqlKeyType =  " AND T1.TYPE IN (" + SQLFactoryUtil.SqlOr(keyType) + ") ";
			sqlFilter.append(sqlKeyType);
		}

		String sqlDeviceType = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
		sqlFilter.append(sqlDeviceType);	

		if (numOfKeys >= 0) {			
			// FETCH FIRST keeps rows up to the end of the requested page. With offSet 3 and
			// numOfKeys 20 it keeps 60 rows, and the wrapper below drops the first 40.
			int endRowNum = offSet * numOfKeys;
			String sqlFetchFirstRows = " ORDER BY T3.ALIAS ASC FETCH FIRST " + endRowNum + " ROWS ONLY";
			sqlFilter.append(sqlFetchFirstRows);
		}

		String sql = null;
		if (!keyStateDestroyed && !keyStateDestroyedCompromised) {
			sql = KeyMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
		} else {
			sql = "SELECT * FROM KMT_KEY T1 WHERE " + sqlKeyState;
		}
		
		// With a negative numOfKeys no FETCH FIRST is added and startRowNum is zero or negative:
		// for example, offSet 3 and numOfKeys -1 give -2, so every row passes the ROW_NUM filter.
		int startRowNum = (offSet-1) * numOfKeys;
		// Destroyed searches do not use sqlFilter, so the FETCH FIRST held there does not apply to
		// them. Only the ROW_NUM lower bound limits their rows.
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + ")"
				+ "AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + startRowNum;
		

		debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);

		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);
			rs = st.executeQuery(pagingSQL);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				KLMKey key = processRow(rs, true);
				if (keyStateDestroyed && key.getState() == KeyState.DESTROYED) {
					klmKeyList.add(key);
				}
				else if (keyStateDestroyedCompromised && key.getState() ==
						KeyState.DESTROYED_COMPROMISED) {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
				else if ((key.getState() == KeyState.DESTROYED_COMPROMISED || key.getState() == KeyState.DESTROYED)) {
					continue;
				} else {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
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

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}
	
	
	/**
	 * Variant that adds a sort column and an optional total count. The state SQL comes from
	 * generateStateSQLForUIDisplay. offSet is passed straight into the ROW_NUM bound instead of
	 * being multiplied by the page size.
	 */
	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAliasPrefix, 
			int[] keyState, String[] keyType, int offSet, int numOfKeys, String [] deviceTypeNames, 
			boolean useAliasPatternMatching, String sortCol, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		String methodName = "searchKeysInKeyStore (keyStoreName, keyAlias, keyState[], keyType[], num, deviceTypeNames)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { keyStoreName, keyAliasPrefix, keyState, keyType, numOfKeys, deviceTypeNames });

		StringBuffer sqlFilter = new StringBuffer();
		if (keyStoreName != null) {
			sqlFilter.append(" AND T2.KEYSTORENAME = '" + keyStoreName.replace("'", "''") + "' ");
		}	

		if (keyAliasPrefix != null) {
			String sqlKeyAlias = "";
			String escapedAlias = keyAliasPrefix.toLowerCase().replace("'", "''");
			if(useAliasPatternMatching){
				sqlKeyAlias = " AND T3.ALIAS LIKE '%" + escapedAlias + "%' ";
			} else {
				sqlKeyAlias = " AND T3.ALIAS = '" + escapedAlias + "' ";
			}

			sqlFilter.append(sqlKeyAlias);			
		}
		
		boolean keyStateDestroyed = false;
		boolean keyStateDestroyedCompromised = false;
		if (keyState != null) {
			for (int jx = 0; jx < keyState.length; jx++) {
				if (keyState[jx] == KeyState.DESTROYED) {
					keyStateDestroyed = true;
				} else if (keyState[jx] == KeyState.DESTROYED_COMPROMISED) {
					keyStateDestroyedCompromised = true;
					break;
				}
			}			
		}

		StringBuffer sqlKeyState = new StringBuffer();
		if (keyState != null) {
			for (int iKeyState: keyState) {
				boolean orCloseNeeded = false;
				if (sqlKeyState.length() > 0) {
					sqlKeyState.append(" OR ( ");
					orCloseNeeded = true;
				}

				if (iKeyState > -1) {
					// This is the only state-SQL difference from the other search variants:
					// generateStateSQLForUIDisplay is called where they call generateStateSQL.
					sqlKeyState.append(KMIPSQLFactory.generateStateSQLForUIDisplay(new Integer[] {iKeyState}, "T1", ObjectType.ObjectTypes.SYMMETRIC_KEY));
					if (iKeyState == KeyState.ACTIVE) {
						sqlKeyState.append(" AND ( T1.PENDING IS NULL OR T1.PENDING = 0)");
					}
				}
				if (orCloseNeeded) {
					sqlKeyState.append(" ) ");
				}
			}
			if (sqlKeyState.length() > 0 ) {
				sqlFilter.append(" AND " + sqlKeyState);
			}
		}		

		if (keyType != null && keyType.length > 0 && keyType[0] != null) {
			String sqlKeyType =  " AND T1.TYPE IN (" + SQLFactoryUtil.SqlOr(keyType) + ") ";
			sqlFilter.append(sqlKeyType);
		}

		String sqlDeviceType = DeviceTypeSQLFactory.getInstance().getDeviceTypeFilter(deviceTypeNames, "T4");
		sqlFilter.append(sqlDeviceType);	
		
		// The count query uses the same filters but is built before ORDER BY and FETCH FIRST are
		// appended, so cntHolder receives the size of the whole match, not of the page.
		if(needCount) {
			String sql = null;
			if (!keyStateDestroyed && !keyStateDestroyedCompromised) { 
				sql = KeyMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
			} else {
				sql = "SELECT * FROM KMT_KEY T1 WHERE " + sqlKeyState;
			}
			Search.getRecordCount(sql, cntHolder, null);
		}
		

		if (numOfKeys >= 0) {	
			String sqlFetchFirstRows = null;
			int endRowNum = numOfKeys;
			if(sortCol != null) {
				// sortCol is inserted into the SQL as given, so it must be an ORDER BY expression
				// valid against the generated joins, for example "T3.ALIAS DESC".
				sqlFetchFirstRows = " ORDER BY " + sortCol + " FETCH FIRST " + endRowNum + " ROWS ONLY";
			} else {
				sqlFetchFirstRows = " ORDER BY T3.ALIAS ASC FETCH FIRST " + endRowNum + " ROWS ONLY";
			}
			sqlFilter.append(sqlFetchFirstRows);
		}

		String sql = null;
		if (!keyStateDestroyed && !keyStateDestroyedCompromised) {
			sql = KeyMetaDataSQLFactory.getInstance().generateSQL(sqlFilter.toString());
		} else {
			sql = "SELECT * FROM KMT_KEY T1 WHERE " + sqlKeyState;
		}
		
		
		// The wrapper keeps rows whose ROW_NUM is greater than offSet.
		int startRowNum = offSet;
		String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql + ")"
				+ "AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > " + startRowNum;
		

		debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);

		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);

			rs = st.executeQuery(pagingSQL);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				KLMKey key = processRow(rs, true);
				if (keyStateDestroyed && key.getState() == KeyState.DESTROYED) {
					klmKeyList.add(key);
				}
				else if (keyStateDestroyedCompromised && key.getState() ==
						KeyState.DESTROYED_COMPROMISED) {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
				else if ((key.getState() == KeyState.DESTROYED_COMPROMISED || key.getState() == KeyState.DESTROYED)) {
					continue;
				} else {
					appendKeyKeystoreRelationAttributes(key);
					appendGroupAttributes(key);
					appendKeystoreName(key);
					debug.trace("klmstoreapi", className, methodName, "Key="+key.toString());
					klmKeyList.add(key);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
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

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}
	
	
	/**
	 * Loads decrypted key material for every key with exactly this alias and object type, across
	 * all key stores. SECRET_DATA reads KMT_KMIP_OBJECT_SECRET_DATA instead of KMT_KEY, and a null
	 * keyType means symmetric key.
	 */
	public List<KLMKey> searchKeysByAlias(String keyAlias, ObjectType.ObjectTypes keyType) throws
	TklmDataStoreException {
		String methodName = "selectKeysByAlias(String)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { keyAlias });

		// keyAlias must not be null. Quotes are doubled before the alias goes into a SQL literal,
		// and unlike the key store searches the alias is not lowercased.
		if(keyAlias.indexOf("'") != -1)
		{
			keyAlias = keyAlias.replace("'", "''");
		}

		debug.trace("klmstoreapi", className, methodName,"keyAlias = " + keyAlias);
		if(keyType == null)
		{
			keyType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
		}
		String keyTypeVal = "";
		// Maps the object type to the text stored in TYPE. For any other type keyTypeVal stays
		// empty; the SECRET_DATA query does not use it.
		if(keyType == ObjectType.ObjectTypes.PRIVATE_KEY)
		{
			keyTypeVal = "PRIVATE_KEY";
		}
		else if(keyType == ObjectType.ObjectTypes.PUBLIC_KEY)
		{
			keyTypeVal = "PUBLIC_KEY";
		}
		else if(keyType == ObjectType.ObjectTypes.SYMMETRIC_KEY)
		{
			keyTypeVal = "SYMMETRIC_KEY";
		}
		String sql = "";
		if(keyType == ObjectType.ObjectTypes.SECRET_DATA)
		{
			sql = "SELECT KEYPASSWORD,FORMAT,TYPE FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE ALIAS = " + "'" + keyAlias + "'";
		}
		else
		{
			// The join with KMT_KEYSTR_RN supplies ALIAS and DEVICE_TYPE_ID. DEVICE_TYPE_ID
			// decides how processKeyRow decrypts. A key with several relations under this alias
			// returns one entry per relation.
			sql = "select ALIAS, KEY_DATA,FORMAT,ALGORITHM,TYPE,KMT_KEY.UUID,DEVICE_TYPE_ID from KMT_KEY, KMT_KEYSTR_RN where ALIAS = '" + keyAlias + "' and "
					+ "KMT_KEY" + "." + "TYPE" + "=" + "'" + keyTypeVal + "'"
					+ " and " + "KMT_KEY" + "." + "UUID" + "=" + "KMT_KEYSTR_RN"
					+ "." + "UUID";
		}
		debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);

		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);

			rs = st.executeQuery(sql);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				KLMKey key = null;
				// The row mapper must match the branch that built the query, because the two
				// selects return different columns.
				if (keyType == ObjectType.ObjectTypes.SECRET_DATA)
				{
					key = processKeyRowForSecretData(rs);
				}
				else
				{

					key = processKeyRow(rs);
				}
				klmKeyList.add(key);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}


	/**
	 * Like searchKeysByAlias, but the key is chosen by its UUID. A null key type means a symmetric
	 * key.
	 */
	public List<KLMKey> searchKeysByUUID(String uuid, ObjectType.ObjectTypes keyType) throws TklmDataStoreException {
		String methodName = "searchKeysByUUID(String)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { uuid });
		if (keyType == null) {
			keyType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
		}
		// Unlike searchKeysByAlias, values are bound as parameters. TYPE is compared with the enum
		// constant's name, such as PRIVATE_KEY, which is the same text searchKeysByAlias maps to.
		NamedParameters params = new NamedParameters();
		String sql;
		if (keyType == ObjectType.ObjectTypes.SECRET_DATA) {
			sql = "SELECT KEYPASSWORD,FORMAT,TYPE FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE UUID = ?";
			params.addParam("UUID", uuid);
		} else {
			sql = "select ALIAS, KEY_DATA,FORMAT,ALGORITHM,TYPE,KMT_KEY.UUID,DEVICE_TYPE_ID from KMT_KEY, KMT_KEYSTR_RN"
					+ " where KMT_KEY.UUID = ? and KMT_KEY.TYPE = ? and KMT_KEY.UUID = KMT_KEYSTR_RN.UUID";
			params.addParam("UUID", uuid);
			params.addParam("TYPE", keyType.name());
		}
		ResultSet rs = new Search().executeSQL(sql, params);
		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}
		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				klmKeyList.add(keyType == ObjectType.ObjectTypes.SECRET_DATA ? processKeyRowForSecretData(rs)
						: processKeyRow(rs));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
		} finally {
			try {
				// rs is non-null here because the null case returned above.
				rs.getStatement().close();
				rs.close();
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", className, methodName, "keys matched=" + klmKeyList.size());
		return klmKeyList;
	}

	/**
	 * 
	 * @param rs result set to be mapped to KLMKey
	 * @return KLMKey instance
	 * @throws TklmDataStoreException
	 * @throws SQLException
	 */
	private KLMKey processKeyRow(ResultSet rs) throws TklmDataStoreException, SQLException {
		String methodName = "processKeyRow(ResultSet)";
		debug.entry("klmstoreapi", className, methodName);

		KLMKey klmKey = new KLMKey();
		// The UUID is read before the try block, so every mapped key has its UUID even when
		// KEY_DATA is null and no material is set.
		String uuid = rs.getString("UUID");
		klmKey.setUUID(uuid);
		try {

			//setting key material
			byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
			// DEVICE_TYPE_ID reads as 0 when NULL, which sends decryption down the
			// EncryptionManager path in getDecryptedKey.
			int deviceType = rs.getInt("DEVICE_TYPE_ID");
			if (arrKeyEnc != null) {
				byte[] decrypted = null;
				// KEY_DATA is stored encrypted. getDecryptedKey picks the decrypting key from the
				// device type, and the plain bytes are then rebuilt into a Key from TYPE and
				// ALGORITHM.
				decrypted = getDecryptedKey(arrKeyEnc, uuid, deviceType);
				String strKeyAlg = rs.getString("ALGORITHM");
				String keyType = rs.getString("TYPE");
				Key key = getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);
				klmKey.setKeyMaterial(key);

				// The format is set only when KEY_DATA is present, so a key without material keeps
				// KLMKey's default format.
				KeyFormat kf = KeyFormat.values()[rs.getInt("FORMAT")];
				klmKey.setKeyFormat(kf);
			}
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqle);
		}	
		debug.exit("klmstoreapi", className, methodName, klmKey.toString());
		return klmKey;
	}

	/**
	 * A secret data row holds its value as an encrypted string in KEYPASSWORD. It is decrypted
	 * through EncryptionManager and wrapped in a SecretDataSecretKey. No UUID is set on the
	 * returned key, and a null KEYPASSWORD yields an empty KLMKey.
	 */
	private KLMKey processKeyRowForSecretData(ResultSet rs) throws TklmDataStoreException, SQLException {
		String methodName = "processKeyRowForSecretData(ResultSet)";
		debug.entry("klmstoreapi", className, methodName);

		KLMKey klmKey = new KLMKey();
		try {

			//setting key material
			String encoded = rs.getString("KEYPASSWORD");
			if (encoded != null) {
				String decrypted = null;
				try {
					decrypted = EncryptionManager.getInstance().decrypt(encoded);
				} catch (EncryptionException e) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
					throw new TklmDataStoreException(e);
				}
				// TYPE defaults to 1 when the column is SQL NULL. A non-null value is cast to
				// Integer.
				int type = 1;
				Object value  = rs.getObject("TYPE");
				if(value != null)
				{
					type = (Integer)value;
				}

				SecretDataSecretKey sdsk = new SecretDataSecretKey(type, decrypted.getBytes());
				klmKey.setKeyMaterial(sdsk);

				KeyFormat kf = KeyFormat.values()[rs.getInt("FORMAT")];
				klmKey.setKeyFormat(kf);
			}
		} catch (SQLException sqle) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqle);
		}	
		debug.exit("klmstoreapi", className, methodName, klmKey.toString());
		return klmKey;
	}

	/**
	 * Looks up the alias of the key whose SKI matches the SKI of the given key.
	 * @param keyWithSki key carrying the SHA1 public key SKI or the X509 extension SKI
	 * @return The alias of the key, or null if none is found.
	 * @throws TklmDataStoreException
	 */
	public String searchAliasBySKI(KLMKey keyWithSki)
			throws TklmDataStoreException {

		String methodName = "searchAliasBySKI";
		debug.entry("klmstoreapi", className, methodName);
		String sql = "";
		// The SHA1 public key SKI is used when present; the X509 extension SKI is used only when
		// the first one is null.
		if (keyWithSki.getSha1PubKeySKI() != null) {
			sql = "select ALIAS from KMT_KEY, KMT_KEYSTR_RN where KMT_KEY.SHA1PUBKEY_SKI=" + "'" + keyWithSki.getSha1PubKeySKI() +"'"
					+ " and " + "KMT_KEY" + "." + "UUID" + "=" + "KMT_KEYSTR_RN"
					+ "." + "UUID";
		} else if (keyWithSki.getX509ExtSKI() != null) {
			sql = "select ALIAS from KMT_KEY, KMT_KEYSTR_RN where KMT_KEY.X509EXT_SKI=" 
					+ "'" + keyWithSki.getX509ExtSKI() + "'" + " and " + "KMT_KEY" + "." + "UUID" + "=" + "KMT_KEYSTR_RN"
					+ "." + "UUID";
		}


		debug.trace("klmstoreapi", className, methodName, "selectCmd="
				+ sql);


		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);

			rs = st.executeQuery(sql);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}		
		String alias = null;
		try {
			// Every row is read and only the last alias is kept, so with several matches the
			// result depends on row order. No match leaves null.
			while (rs.next()) {
				alias = rs.getString("ALIAS");
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName, "alias ="
				+ alias);

		return alias;		
	}


	/**
	 * Looks up the key material of the key whose SKI matches the SKI of the given key.
	 * @param keyWithSki key carrying the SHA1 public key SKI or the X509 extension SKI
	 * @return A key holding the key material and format, or null if none is found.
	 * @throws TklmDataStoreException
	 */
	public KLMKey searchKeyMaterialBySKI(KLMKey keyWithSki) throws TklmDataStoreException {

		String methodName = "searchKeyMaterialBySKI";
		debug.entry("klmstoreapi", className, methodName);
		String sql = "";
		// Same SKI choice as searchAliasBySKI, but this query selects the encrypted material
		// together with the columns needed to decrypt and rebuild it.
		if (keyWithSki.getSha1PubKeySKI() != null) {
			sql = "select KEY_DATA,FORMAT,TYPE,ALGORITHM,KMT_KEY.UUID,DEVICE_TYPE_ID from KMT_KEY, KMT_KEYSTR_RN where KMT_KEY.SHA1PUBKEY_SKI=" + "'" + keyWithSki.getSha1PubKeySKI() +"'"
					+ " and " + "KMT_KEY" + "." + "UUID" + "=" + "KMT_KEYSTR_RN"
					+ "." + "UUID";
		} else if (keyWithSki.getX509ExtSKI() != null) {
			sql = "select KEY_DATA,TYPE,FORMAT,ALGORITHM,KMT_KEY.UUID,DEVICE_TYPE_ID from KMT_KEY, KMT_KEYSTR_RN where KMT_KEY.X509EXT_SKI=" 
					+ "'" + keyWithSki.getX509ExtSKI() + "'" + " and " + "KMT_KEY" + "." + "UUID" + "=" + "KMT_KEYSTR_RN"
					+ "." + "UUID";
		}


		debug.trace("klmstoreapi", className, methodName, "selectCmd="
				+ sql);


		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);

			rs = st.executeQuery(sql);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}
		KLMKey klmKey = null;

		try {
			// Each matching row with non-null KEY_DATA replaces klmKey, so the last such row wins.
			// Rows without KEY_DATA are skipped and keep the previous result.
			while (rs.next()) {
				//setting key material
				byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
				String uuid = rs.getString("UUID");
				int deviceTypeId = rs.getInt("DEVICE_TYPE_ID");
				if (arrKeyEnc != null) {
					byte[] decrypted = null;
					decrypted = getDecryptedKey(arrKeyEnc, uuid, deviceTypeId);
					String strKeyAlg = rs.getString("ALGORITHM");
					String keyType = rs.getString("TYPE");
					debug.trace("klmstoreapi", className, methodName, "strKeyAlg=" + strKeyAlg + " , keyType=" + keyType);
					// TRIPLE_DES and 3DES are renamed to DESede, the standard Java algorithm name
					// for triple DES, before the key is rebuilt.
					if(strKeyAlg.equalsIgnoreCase("TRIPLE_DES")||strKeyAlg.equalsIgnoreCase("3DES")){
						debug.trace("klmstoreapi", className, methodName, "Changing algorithm identifier to 'DESede'.");
						strKeyAlg="DESede";
					}
					Key key = getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);
					// Only the key material and format are set; UUID, alias and the other
					// attributes stay empty.
					klmKey = new KLMKey();
					klmKey.setKeyMaterial(key);

					KeyFormat kf = KeyFormat.values()[rs.getInt("FORMAT")];
					klmKey.setKeyFormat(kf);
				}
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		if (klmKey != null) {
			debug.exit("klmstoreapi", className, methodName, "Key: "
					+ klmKey.getKeyMaterial().toString());
		} else {
			debug.exit("klmstoreapi", className, methodName, "Key: null");
		}

		return klmKey;		
	}


	/**
	 * Turns decrypted bytes into a Key according to TYPE and algorithm. A TYPE containing
	 * SYMMETRIC becomes a SecretKeySpec over the raw bytes. RSA keys go to deduceKey, which reads
	 * the DER to tell public from private. Other algorithms use KeyFactory with X.509 encoding for
	 * public keys and PKCS#8 for private keys. A TYPE with none of the three markers leaves the
	 * result null. JCA exceptions are rethrown as TklmDataStoreException.
	 */
	private Key getKeyFromEncodedBytes(String keyType, String algorithm,
			byte[] encodedBytes) throws TklmDataStoreException {
		String methodName = "getKeyFromEncodedBytes";

		debug.entry("klmstoreapi", className, methodName);

		Key key = null;

		try {
			if (keyType.toUpperCase().contains(KEY_TYPE_IDENTIFER_SYMMETRIC)) {
				debug.trace("klmstoreapi", className, methodName,
						"Loading symmetric Key.");

				if(algorithm.equalsIgnoreCase("TRIPLE_DES")||algorithm.equalsIgnoreCase("3DES")){
					debug.trace("klmstoreapi", className, methodName,
							"Changing algorithm identifier to 'DESede'.");
					algorithm="DESede";
				}
				key = new SecretKeySpec(encodedBytes, algorithm);
			} else if ("RSA".equals(algorithm)) {
				key = deduceKey(encodedBytes);
			} else {
				String algStr = new String(algorithm);
				// ECDSA is mapped to EC, the algorithm name KeyFactory uses for elliptic curve
				// keys.
				if ("ECDSA".equals(algorithm)) {
					algStr = "EC";
				}
				if (keyType.toUpperCase().contains(KEY_TYPE_IDENTIFER_PUBLIC)) {
					key = KeyFactory.getInstance(algStr).generatePublic(new X509EncodedKeySpec(encodedBytes));
				} else if (keyType.toUpperCase().contains(KEY_TYPE_IDENTIFER_PRIVATE)){
					key = KeyFactory.getInstance(algStr).generatePrivate(new PKCS8EncodedKeySpec(encodedBytes));
				}
			} 
		} catch (InvalidKeySpecException e) {
			debug.trace("klmstoreapi", className, methodName, e);
			throw new TklmDataStoreException(e.getCause());
		} catch (NoSuchAlgorithmException e) {
			debug.trace("klmstoreapi", className, methodName, e);
			throw new TklmDataStoreException(e.getCause());
		} catch (NoSuchProviderException e) {
			debug.trace("klmstoreapi", className, methodName, e);
			throw new TklmDataStoreException(e.getCause());
		}

		debug.exit("klmstoreapi", className, methodName);
		return (key);
	}

	/**
	 * Inspects the DER structure to choose an RSA KeySpec, then builds the key with the RSA
	 * KeyFactory from the provider named by Crypto. Public specs are built as public keys and all
	 * others as private keys. A leading tag inside the sequence that is neither SEQUENCE nor
	 * INTEGER leaves ks null.
	 */
	private Key deduceKey(byte[] derStuff) throws InvalidKeySpecException,
	NoSuchAlgorithmException, NoSuchProviderException {

		KeySpec ks = null;
		try {
			DerInputStream dis = new DerInputStream(derStuff);
			int tag = dis.peekByte();
			// Input that does not start with a SEQUENCE tag is rejected before any parsing.
			if (tag != DerValue.tag_Sequence) {
				throw new InvalidKeySpecException("input is not a DER sequence");
			}

			DerValue val = dis.getDerValue();
			// val sequence
			tag = val.getData().peekByte();

			// The first element inside the outer sequence decides the format. A SEQUENCE there is
			// the algorithm identifier of an X.509 SubjectPublicKeyInfo; an INTEGER is either a
			// version number or a modulus.
			switch (tag) {
			case DerValue.tag_Sequence:
				ks =  new X509EncodedKeySpec(derStuff);
				break;
			case DerValue.tag_Integer:
				BigInteger first = val.getData().getBigInteger();
				// A leading 0 or 1 is read as a version number, which starts a private key
				// structure. Any other integer is read as the modulus of an RSAPublicKey (modulus,
				// public exponent).
				if (BigInteger.ZERO.equals(first) || BigInteger.ONE.equals(
						first)) {
					// Version 0 followed by a SEQUENCE that starts with an OBJECT IDENTIFIER is a
					// PKCS#8 PrivateKeyInfo (version, algorithm identifier, key). The whole input
					// is then handed to PKCS8EncodedKeySpec.
					if (BigInteger.ZERO.equals(first)) {
						tag = val.getData().peekByte();
						if (tag == DerValue.tag_Sequence) {
							val = val.getData().getDerValue();
							tag = val.getData().peekByte();
							if (tag == DerValue.tag_ObjectId) {
								ks = new PKCS8EncodedKeySpec(derStuff);
								break;
							}

						}

					}
					// These flags record how far parsing got, and they choose which of the three
					// private key spec kinds is built after the try blocks.
					boolean canDoMultiPrime = false;
					boolean canDoCrtPrivate = false;

					BigInteger publicExponent = null;
					BigInteger coefficient = null;
					BigInteger primeExponentQ = null;
					BigInteger primeExponentP = null;
					BigInteger primeQ = null;
					BigInteger primeP = null;
					BigInteger privateExponent = null;
					BigInteger modulus = null;
					BigInteger[] otherPrimeInfo = new BigInteger[3];

					// Private key fields: modulus, public exponent, private exponent
					modulus = val.getData().getBigInteger();
					publicExponent = val.getData().getBigInteger();
					privateExponent = val.getData().getBigInteger();

					// Maybe this is a RSAMultiprimePrivateCrtKeySpec
					ArrayList<RSAOtherPrimeInfo> aropi = new ArrayList<RSAOtherPrimeInfo>();
					// Running out of data raises IOException. A failure among the five CRT values
					// leaves canDoCrtPrivate false, and the inner loop, which has no other exit,
					// ends only through that exception.
					try {
						primeP = val.getData().getBigInteger();
						primeQ = val.getData().getBigInteger();
						primeExponentP = val.getData().getBigInteger();
						primeExponentQ = val.getData().getBigInteger();
						coefficient = val.getData().getBigInteger();
						canDoCrtPrivate = true;

						try {
							// Integers are read three at a time from the next DER value. The array
							// is refilled for each entry, and its values are passed into a new
							// RSAOtherPrimeInfo.
							DerValue val2 = val.getData().getDerValue();
							while (true) {
								for (int i = 0; i < otherPrimeInfo.length;
										i++) {
									otherPrimeInfo[i] = val2.getData().
											getBigInteger();
								}
								aropi.add(new RSAOtherPrimeInfo(
										otherPrimeInfo[0], otherPrimeInfo[1],
										otherPrimeInfo[2]));
								canDoMultiPrime = true;
							}

						} catch (IOException ioe) {
							//Ignore: Reached the end of sequence
						}
					} catch (IOException ioe) {
						//ignore
					}


					// try for multi prime private key specs
					ks = canDoMultiPrime
							? new RSAMultiPrimePrivateCrtKeySpec(modulus,
									publicExponent, privateExponent, primeP,
									primeQ, primeExponentP, primeExponentQ,
									coefficient,
									aropi.toArray(new RSAOtherPrimeInfo[] {
							}))
							: canDoCrtPrivate
							? new RSAPrivateCrtKeySpec(modulus,
									publicExponent, privateExponent, primeP,
									primeQ, primeExponentP, primeExponentQ,
									coefficient)
									: new RSAPrivateKeySpec(first,
											privateExponent);
				} else {
					// For a public key, first is the modulus and the next integer is the public
					// exponent.
					ks = new RSAPublicKeySpec(first,
							val.getData().getBigInteger());
				}
				break;
			}
		} catch (IOException ioe) {
			throw new InvalidKeySpecException(ioe.getMessage(), ioe);
		}

		// Crypto.getStaticProviderName selects the provider. RSA is the only algorithm requested,
		// because deduceKey is called only for RSA keys.
		KeyFactory kf = KeyFactory.getInstance("RSA", Crypto.
				getStaticProviderName());
		Key wrapKey = null;
		// Public specs go to generatePublic; everything else, including PKCS#8 and the RSA private
		// specs, goes to generatePrivate.
		if (ks instanceof X509EncodedKeySpec || ks instanceof RSAPublicKeySpec ||
				ks instanceof ECPublicKeySpec || ks instanceof DHPublicKeySpec ||
				ks instanceof DSAPublicKeySpec) {
			wrapKey = kf.generatePublic(ks);
		} else {
			wrapKey = kf.generatePrivate(ks);
		}
		return wrapKey;
	}

	/**
	 * Collects the still-encrypted KEY_DATA of every live key (DESTROYDATE null), keyed by UUID,
	 * without decrypting it. When getDGMKEnabledDevices returns device types, the query joins
	 * KMT_KEYSTR_RN and leaves out keys related to those types.
	 */
	public Map<String, byte[]> getAllWithKeyMaterial() throws TklmDataStoreException {
		String methodName = "getAllWithKeyMaterial";
		debug.entry("klmstoreapi", className, methodName);
		Integer[] devices = DeviceTypeEntity.getInstance().getDGMKEnabledDevices();
		String GET_ALL_WITH_KEYMATERIAL = null;
		if (devices !=null){
			// Arrays.toString gives, for example, "[3, 7]"; stripping the brackets leaves "3, 7"
			// for the NOT IN list.
			String str = Arrays.toString(devices).replaceAll("\\[|\\]","");
			GET_ALL_WITH_KEYMATERIAL =
					"SELECT KMT_KEY.UUID,KEY_DATA FROM KMT_KEY,KMT_KEYSTR_RN WHERE DESTROYDATE IS NULL AND KEY_DATA IS NOT NULL AND KMT_KEY.UUID = KMT_KEYSTR_RN.UUID AND DEVICE_TYPE_ID NOT IN ("+str+")";
		}
		else {
			GET_ALL_WITH_KEYMATERIAL =
					"SELECT UUID,KEY_DATA FROM KMT_KEY WHERE DESTROYDATE IS NULL AND KEY_DATA IS NOT NULL";
		}

		Statement st = null;
		ResultSet rs = null;

		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName, "selectCmd="
					+ GET_ALL_WITH_KEYMATERIAL);
			rs = st.executeQuery(GET_ALL_WITH_KEYMATERIAL);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName,
					new Object[] { 0 });
			return null;
		}
		Map<String, byte[]> keyDataMap = new HashMap<String, byte[]>();
		try {
			while (rs.next()) {
				String uuid = rs.getString("UUID");
				byte[] keyData = rs.getBytes("KEY_DATA");
				// A key with several relations appears in several joined rows under the same UUID.
				// The map keeps one entry per UUID, holding the bytes from the last row.
				keyDataMap.put(uuid, keyData);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName, "Key Count: "
				+ keyDataMap.size());
		return keyDataMap;
	}

	/**
	 * Chooses how to decrypt stored key bytes from the device type's attributes. With
	 * deviceTypeMasterKeyEnabled it tries the current master key, then the old one, then
	 * EncryptionManager. With deviceTypeMasterKeyPending it tries the current master key and falls
	 * back to EncryptionManager. Otherwise, or for a device type of 0 or less, it uses
	 * EncryptionManager alone.
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid,
			int deviceType) throws TklmDataStoreException {
		String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		// A device type of 0, which is what getInt returns for a NULL DEVICE_TYPE_ID, always takes
		// the EncryptionManager path.
		if(deviceType > 0)
		{
			DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
			Properties deviceTypeProperties = devicetypeInsatance.getDeviceTypeAttributes(deviceType);
			// The property is read as a String and parsed with Boolean.parseBoolean, so anything
			// other than "true" in any letter case counts as false, including a missing property.
			if (deviceTypeProperties != null && Boolean
					.parseBoolean((String) deviceTypeProperties.get(
							"deviceTypeMasterKeyEnabled")) == true) {
				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance
						.getDGMKByDeviceTypeId(deviceType);
				try {
					return EncryptorFactory.getInstance("KEYSTORE")
							.decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());
				}catch(Exception dec){
					debug.trace("klmstoreapi", className, methodName, dec);

					klmDeviceTypeMasterKey = devicetypeInsatance
							.getOldDGMKByDeviceTypeId(deviceType);
					if(klmDeviceTypeMasterKey!=null){
						try {
							return EncryptorFactory.getInstance("KEYSTORE")
									.decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());

						} catch (Exception e) {
							debug.trace("klmstoreapi", className, methodName, e);
							return getDecryptedKey(arrKeyEncoded);
						}
					}

				}

				// Reached when there is no old master key, so EncryptionManager gets the last try
				// here as well.
				return getDecryptedKey(arrKeyEncoded);

			} else if (deviceTypeProperties != null && Boolean
					.parseBoolean((String) deviceTypeProperties.get(
							"deviceTypeMasterKeyPending")) == true) {
				// Pending state: only the current master key is tried before falling back to
				// EncryptionManager.
				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance
						.getDGMKByDeviceTypeId(deviceType);
				if(klmDeviceTypeMasterKey!=null){
					try {
						return EncryptorFactory.getInstance("KEYSTORE")
								.decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());

					} catch (Exception dec) {
						debug.trace("klmstoreapi", className, methodName, dec);
						return getDecryptedKey(arrKeyEncoded);
					}
				}

				// In the pending state with no master key found, the method returns null instead
				// of trying EncryptionManager.
				return null;
			} else{
				return getDecryptedKey(arrKeyEncoded);
			}
		} else{
			return getDecryptedKey(arrKeyEncoded);
		}
	}

	/**
	 * Decrypts with the shared EncryptionManager. A null input returns null, and an
	 * EncryptionException is rethrown as TklmDataStoreException.
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded)
			throws TklmDataStoreException {
		String methodName = "getDecryptedKey(byte[])";
		if (arrKeyEncoded != null) {
			try {
				return EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", className, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}
		return null;
	}

	/**
	 * Decrypts and rebuilds the material of every key related to the given device type.
	 * DESTROYDATE is not checked; rows with null KEY_DATA give keys carrying only their UUID and
	 * version.
	 */
	public List<KLMKey> searchKeysMaterialByDeviceType(int deviceTypeId)
			throws TklmDataStoreException {
		String methodName = "searchKeysMaterialByDeviceType(String)";
		debug.entry("klmstoreapi", className, methodName,
				new Object[] { deviceTypeId });
		// deviceTypeId is an int, so concatenating it adds only a plain number to the SQL.
		String sql = "select ALIAS, KEY_DATA,FORMAT,ALGORITHM,TYPE,KMT_KEY.UUID, VERSION, DEVICE_TYPE_ID from KMT_KEY, KMT_KEYSTR_RN where KMT_KEY.UUID=KMT_KEYSTR_RN.UUID and KMT_KEYSTR_RN.DEVICE_TYPE_ID = " + deviceTypeId;
		debug.trace("klmstoreapi", className, methodName, "selectCmd=" + sql);

		Statement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName,
					"selectCmd=" + sql);

			rs = st.executeQuery(sql);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName, new Object[] { 0 });
			return null;
		}

		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
		try {
			while (rs.next()) {
				KLMKey key = processKeyRow(rs);
				// VERSION is copied after processKeyRow, which does not read it.
				key.setVersion(rs.getInt("VERSION"));
				klmKeyList.add(key);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName, "keys matched="
				+ klmKeyList.size());

		return klmKeyList;
	}

	/**
	 * Same map as the no-argument form, restricted to keys related to one device type. As there,
	 * duplicate UUIDs from several relations keep the last row's bytes.
	 */
	public Map<String, byte[]> getAllWithKeyMaterial(int deviceType) throws TklmDataStoreException {
		String methodName = "getAllWithKeyMaterial";
		debug.entry("klmstoreapi", className, methodName);

		String GET_ALL_WITH_KEYMATERIAL =
				"SELECT KMT_KEY.UUID,KEY_DATA FROM KMT_KEY,KMT_KEYSTR_RN WHERE DESTROYDATE IS NULL AND KEY_DATA IS NOT NULL AND KMT_KEY.UUID = KMT_KEYSTR_RN.UUID AND DEVICE_TYPE_ID = "+deviceType;

		Statement st = null;
		ResultSet rs = null;

		try {
			st = Utils.createStatement();
			debug.trace("klmstoreapi", className, methodName, "selectCmd="
					+ GET_ALL_WITH_KEYMATERIAL);
			rs = st.executeQuery(GET_ALL_WITH_KEYMATERIAL);

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", className, methodName,
					new Object[] { 0 });
			return null;
		}
		Map<String, byte[]> keyDataMap = new HashMap<String, byte[]>();
		try {
			while (rs.next()) {
				String uuid = rs.getString("UUID");
				byte[] keyData = rs.getBytes("KEY_DATA");
				keyDataMap.put(uuid, keyData);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			}
		}

		debug.exit("klmstoreapi", className, methodName, "Key Count: "
				+ keyDataMap.size());
		return keyDataMap;
	}
	
	/**
	 * Lighter lookup: one prepared query joins the key with its relation and key store, and
	 * processRow runs with multi-valued attributes off. Unlike lookup, no relation, group or key
	 * store name appending follows. Not-found handling matches lookup.
	 */
	public KLMKey lookupWithoutMultiValueAttributes( String uuid) throws TklmDataStoreException {
		String methodName = "lookup (String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{uuid});
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = Utils.createPreparedStatement(SEARCH_KEYS_WITHOUT_MULTIVALUED);
			// The UUID is bound as a parameter, so no quote doubling is needed.
			st.setString(1, uuid);						
			debug.trace("klmstoreapi", className, methodName, "selectCmd=" + SEARCH_KEYS_WITHOUT_MULTIVALUED);
			rs = st.executeQuery();
			
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(className, methodName, sql1Exception);
				}
			}
		}
		KLMKey klmKey = null;
		try {
			// Only the first row is used. A key with several relations gets the alias and key
			// store name of whichever joined row the database returns first.
			if (rs.next()) {
				klmKey = processRow(rs, false);
			} else {
				debug.exit("klmstoreapi", className, methodName, "Key=null");
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
				throw odnee;
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(className,
					methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// This method closes the statement's connection explicitly as well as the
					// statement; the other methods close only the statement behind their result
					// set.
					rs.close();
					st.getConnection().close();
					st.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.trace("klmstoreapi", className, methodName, "Key="+klmKey.toString());
		debug.exit("klmstoreapi", className, methodName, klmKey.toString());
		return klmKey;
	}
}
