/*
 * Loads device type master key rows into KLMDeviceTypeMasterKey objects, decrypting any stored
 * KEY_DATA with EncryptionManager and wrapping it as a SecretKeySpec for the row's KEY_ALGO.
 * Lookup by UUID checks DeviceTypeMasterKeyCache first and falls back to a database search whose
 * result is then cached. reloadDGMKCache rebuilds the whole cache from a full table scan.
 * getDGMKDueForRotation filters a full scan down to keys whose creation date plus rotation period
 * has passed. getAllWithDeviceGroupMasterKeyMaterial uses its own SQL to return KEY_DATA exactly
 * as stored, keyed by UUID; the other reads share processResultSet.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.security.Key;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class DeviceTypeMasterKeySearch {
	private static final String CLASS_NAME = DeviceTypeMasterKeySearch.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static DeviceTypeMasterKeySearch theInstance = null;
	/**
	 * Constant switch tested in getDGMKByUUID; while it is true, any cache hit is returned without
	 * reading the database.
	 */
	static final boolean isDGMKCacheOn = true;

	private DeviceTypeMasterKeySearch() {

	}

	/**
	 * Lazily creates the single instance on first call; the private constructor keeps other code
	 * from making more.
	 */
	public static DeviceTypeMasterKeySearch getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeMasterKeySearch();
		}
		return theInstance;
	}
	
	public void reloadDGMKCache() throws TklmDataStoreException {
		String methodName = "reloadDGMKCache()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		DeviceTypeMasterKeyCache deviceTypeMasterKeyCache = DeviceTypeMasterKeyCache.getInstance();
		// The cache is cleared before refilling, so entries for rows no longer in the table do not
		// survive the reload; each remaining row is then stored under its UUID.
		deviceTypeMasterKeyCache.clearAllCache();
		Search search = new Search();
		ResultSet rs = search.searchAll("KMT_DEVICE_TYPE_MASTER_KEY", null);
		Collection<KLMDeviceTypeMasterKey> klmDeviceTypeMasterKeys = processResultSet(rs);
		Iterator<KLMDeviceTypeMasterKey> itr = klmDeviceTypeMasterKeys.iterator();
		while (itr.hasNext()) {
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = itr.next();
			deviceTypeMasterKeyCache.setCachedObject(klmDeviceTypeMasterKey.getUuid(), klmDeviceTypeMasterKey);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * @param dgmkUUID
	 * @return the device group master key with the given uuid.
	 */
	public KLMDeviceTypeMasterKey getDGMKByUUID(String dgmkUUID)
			throws TklmDataStoreException {
		String methodName = "getDGMKByUUID (deviceTypeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		/* See if this dgmk is in the cache */
		KLMDeviceTypeMasterKey dgmk = DeviceTypeMasterKeyCache
				.getInstance().getCachedObject(dgmkUUID);
		// A cache miss falls through to the database read below, whose result is put into the
		// cache before returning.
		if ((dgmk != null) && (isDGMKCacheOn ==true)) {
			return dgmk;
		}
		// if not then go the DB and read it from there and update the cache.
		Search search = new Search();
		ResultSet rs = search.searchByName("KMT_DEVICE_TYPE_MASTER_KEY",
				"", "UUID", dgmkUUID);
		Collection<KLMDeviceTypeMasterKey> klmDeviceTypeMasterKeys = processResultSet(rs);
		KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
		// If several rows match the UUID, only the first one returned by the search is used.
		if (klmDeviceTypeMasterKeys != null
				&& klmDeviceTypeMasterKeys.size() > 0) {
			klmDeviceTypeMasterKey = klmDeviceTypeMasterKeys.iterator().next();
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		// A missing row raises ObjectDoesNotExistException carrying the UUID, so this method never
		// returns null.
		if (klmDeviceTypeMasterKey == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectName(dgmkUUID);
			throw odnee;
		}
		/* Put the dgmk read from the DB into the cache */
		DeviceTypeMasterKeyCache.getInstance().setCachedObject(
				klmDeviceTypeMasterKey.getUuid(), klmDeviceTypeMasterKey);

		return klmDeviceTypeMasterKey;
	}

	/**
	 * Maps every row to a key object and takes ownership of rs: the finally block closes its
	 * statement and the set, so callers must not use rs afterwards. An empty result gives an empty
	 * list.
	 */
	private Collection<KLMDeviceTypeMasterKey> processResultSet(ResultSet rs)
			throws TklmDataStoreException {
		String methodName = "processResultSet(rs)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Collection<KLMDeviceTypeMasterKey> klmDeviceTypeMasterKeys = new ArrayList<KLMDeviceTypeMasterKey>();
		try {

			while (rs.next()) {
				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = new KLMDeviceTypeMasterKey();
				klmDeviceTypeMasterKey.setUuid(rs.getString("UUID"));
				klmDeviceTypeMasterKey.setAlias(rs.getString("ALIAS"));
				klmDeviceTypeMasterKey.setKeyAlgorithm(rs
						.getString("KEY_ALGO"));
				klmDeviceTypeMasterKey.setKeySize(rs
						.getInt("KEY_SIZE"));
				klmDeviceTypeMasterKey.setRotationPeriod(rs
						.getInt("ROTATION_PERIOD_DAYS"));
				byte[] encrypted = rs.getBytes("KEY_DATA");
				// A null KEY_DATA leaves the key unset; a decryption failure is rethrown as
				// TklmDataStoreException and abandons the whole read.
				if (encrypted != null) {
					byte[] decrypted = null;
					try {
						decrypted = EncryptionManager.getInstance().decrypt(
								encrypted);
					} catch (EncryptionException e) {
						debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
						throw new TklmDataStoreException(e);
					}
					String strKeyAlg = rs.getString("KEY_ALGO");
					Key key = getKeyFromEncodedBytes(strKeyAlg, decrypted);
					klmDeviceTypeMasterKey.setDgmkKey(key);
				}
				klmDeviceTypeMasterKey.setCreation_date(rs
						.getTimestamp("CREATION_DATE"));
				klmDeviceTypeMasterKeys.add(klmDeviceTypeMasterKey);
			}

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is closed together with the result set, because the caller
					// never receives a handle to it.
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
				klmDeviceTypeMasterKeys);

		return klmDeviceTypeMasterKeys;
	}

	/**
	 * Returns the keys whose rotation date has already passed, using processResultSet and then
	 * removing the others through the iterator.
	 */
	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation()
			throws TklmDataStoreException {
		String methodName = "getDGMKByUUID (deviceTypeName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Search search = new Search();
		ResultSet rs = search.searchAll("KMT_DEVICE_TYPE_MASTER_KEY", null);
		Collection<KLMDeviceTypeMasterKey> klmDeviceTypeMasterKeys = processResultSet(rs);
		Iterator<KLMDeviceTypeMasterKey> itr = klmDeviceTypeMasterKeys
				.iterator();
		/* For each dgmk check the rotation period and the creation date */
		while (itr.hasNext()) {
			KLMDeviceTypeMasterKey klmDGMK = itr.next();
			/* The server rotation period check */
			int rotationPeriod = klmDGMK.getRotationPeriod();
			// A rotation period of 0 means the key is never rotated, so it is dropped from the
			// result.
			if (rotationPeriod == 0) {
				itr.remove();
				continue;
			}
			Calendar cal = new GregorianCalendar();
			cal.setTime(klmDGMK.getCreation_date());
			// Example: a key created on the 1st with ROTATION_PERIOD_DAYS 30 gets a rotation date
			// of the 31st and stays in the result only once the current UTC time is past that
			// date.
			cal.add(Calendar.DATE, rotationPeriod);
			Date currentDate = TKLMUtil.formatDateToUTC(new Date());
			Date rotationDate = cal.getTime();
			// A rotation date equal to or later than now removes the key; only dates strictly in
			// the past keep it.
			if (rotationDate.compareTo(currentDate) >= 0) {
				itr.remove();
			}
		}
		return klmDeviceTypeMasterKeys;
	}

	private Key getKeyFromEncodedBytes(String algorithm, byte[] encodedBytes)
			throws TklmDataStoreException {
		String methodName = "getKeyFromEncodedBytes";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Key key = null;
			// The decrypted bytes are wrapped as they are; their length is not checked against
			// KEY_SIZE.
			key = new SecretKeySpec(encodedBytes, algorithm);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return key;
	}
	
	/**
	 * Returns each row's UUID mapped to its KEY_DATA bytes without decrypting them, in the form
	 * update writes and updateDeviceGroupMasterKeyMaterial accepts.
	 */
	public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException  {
		String methodName = "getAllWithDGMKeyMaterial";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		 
		 // The WHERE clause excludes rows without key material, so every value in the map is
		 // non-null.
		 final String GET_ALL_WITH_KEYMATERIAL = "SELECT UUID,KEY_DATA FROM KMT_DEVICE_TYPE_MASTER_KEY WHERE KEY_DATA IS NOT NULL";
		 java.sql.Statement st = null;
         java.sql.ResultSet rs = null;
         try {
             st = com.ibm.tklm.server.db.dao.jdbc.Utils.createStatement();
             debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + GET_ALL_WITH_KEYMATERIAL);
             rs = st.executeQuery(GET_ALL_WITH_KEYMATERIAL);
         } catch (SQLException sqlException) {
        	 // On a query failure the statement is closed here, because no result set exists to
        	 // close it later.
        	 com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);          
             if (st != null) {
                 try {
                     st.close();
                 } catch (SQLException sqlException1) {
                	 com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException1);  
                 }
             }
         }
         // When no result set was obtained, the method returns null rather than an empty map and
         // logs a count of 0.
         if(rs == null) {
        	 debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[]{
        			 Integer.valueOf(0)
        	 });
        	 return null;
         }

         Map<String, byte[]> keyDataMap = new HashMap<String, byte[]>();
         try {
        	 while(rs.next()){
        		 String uuid = rs.getString("UUID");
        		 byte[] keyData = rs.getBytes("KEY_DATA");
        		 // UUID is the map key, so a repeated UUID keeps only the last row read.
        		 keyDataMap.put(uuid, keyData);
        	 }
         }catch (SQLException sqlException) {
             
        	 com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);  
         }finally {
             try {
                 if(rs != null) {
                     // Closes the statement created above along with the result set.
                     rs.getStatement().close();
                     rs.close();
                     rs = null;
                 }
             } catch (SQLException sqlException) {
            	 com.ibm.tklm.server.db.dao.jdbc.Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException); 
             }
         }
         debug.exit("klmstoreapi", CLASS_NAME, methodName, "Key Count: " +keyDataMap.size());
         return keyDataMap;
			
	}


}
