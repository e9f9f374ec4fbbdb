/*
 * Loads KMIP secret data records from the KMT_KMIP_OBJECT_SECRET_DATA table and builds SecretData
 * objects, or maps of UUID to stored key password. lookupByUuid reads one row, decrypts its
 * KEYPASSWORD through getDecryptedKey and adds the attributes that KmipEntityUtils and
 * KmipAttributeSearch supply. lookupForMetaData builds the same object but never reads the
 * password. The two getAllWithSecret variants return the still-encrypted KEYPASSWORD text of live
 * rows: one leaves out device types that use a device group master key, the other covers a single
 * device type. The shared instance is created on the first getInstance call.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles the lookups for retrieving {@link SecretData} records.
 */
class KmipSecretDataSearch {

	private static final String CLASS_NAME = KmipSecretDataSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Holds the single instance that getInstance creates on first use and then hands out on every
	 * later call.
	 */
	private static KmipSecretDataSearch theInstance = null;

	// Search SQL commands
	private static String GET_ALL_WITH_KEYMATERIAL = "SELECT UUID,KEYPASSWORD FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE DESTROYDATE IS NULL AND KEYPASSWORD IS NOT NULL";

	/**
	 * The ? placeholder takes the device type id that getAllWithSecret(int) binds, so each call
	 * returns the live rows of one device type only.
	 */
	private static final String GET_ALL_WITH_KEYMATERIAL_DEVICE_ID = "SELECT UUID,KEYPASSWORD FROM KMT_KMIP_OBJECT_SECRET_DATA WHERE DESTROYDATE IS NULL AND KEYPASSWORD IS NOT NULL AND DEVICE_TYPE_ID = ?";

	private KmipSecretDataSearch() {
	}

	public static KmipSecretDataSearch getInstance() {
		if (theInstance == null)
			theInstance = new KmipSecretDataSearch();
		return theInstance;
	}

	/**
	 * Reads one row by UUID and fills a SecretData, including the decrypted key password. Throws
	 * ObjectDoesNotExistException when no row matches.
	 */
	public SecretData lookupByUuid(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
		SecretData result = null;
		ResultSet rs = null;
		Search search = new Search();
		rs = search.lookup("KMT_KMIP_OBJECT_SECRET_DATA", null, "UUID", uuid);
		try {
			// When there is no row, the exit trace is written before the throw, and the finally
			// block still closes the result set.
			if (rs.next() == false) {
				// no results found
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "SecretData=null");
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
				throw odnee;
			}
			result = new SecretData();

			Set<String> colNameSet = Utils.getColumnNameSet(rs);

			String sValue = rs.getString("ALIAS");
			if (null != sValue) {
				result.setAlias(sValue);
			}
			// Stays 0 when TYPE is SQL NULL, so the password type lookup below then uses the first
			// SecretData.Type constant.
			int type = 0;
			Object value = rs.getObject("TYPE");
			if (null != value) {
				result.setType((Integer) value);
				type = ((Integer) value).intValue();
			}

			int version = rs.getInt("VERSION");
			result.setVersion(version);

			sValue = rs.getString("KEYSTORE_UUID");
			if (null != sValue) {
				result.setKeyStoreId(sValue);
			}
			// JDBC getInt gives 0 for SQL NULL. With a device type of 0, getDecryptedKey skips the
			// master key checks and uses EncryptionManager.
			Integer deviceType = rs.getInt("DEVICE_TYPE_ID");
			if(null != deviceType){
				result.setDeviceType(deviceType);
			}

			sValue = rs.getString("KEYPASSWORD");
			if (sValue != null) {
				byte[] decryptedB = null;

				// Any failure while turning the stored text into UTF-8 bytes or decrypting it is
				// traced and rethrown as TklmDataStoreException.
				try {
					// get the bytes of the stored ciphertext
					byte[] encryptedB = sValue.getBytes("UTF-8");

					// decrypt the ciphertext, then store the secret
					decryptedB = getDecryptedKey(encryptedB, uuid, deviceType);
				} catch (Exception e) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
					throw new TklmDataStoreException(e);
				}
				SecretData.Type sdt = SecretData.Type.PASSWORD;
				try {
					// TYPE is stored as an ordinal of SecretData.Type. A value outside the enum's
					// range throws an index exception, which is wrapped as TklmDataStoreException.
					sdt = SecretData.Type.values()[type];

				} catch (Exception e) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
					throw new TklmDataStoreException(e);
				}

				// When getDecryptedKey returns null, setKeyPassword is called with null. Otherwise
				// the local plaintext buffer is zeroed right after it is passed on.
				result.setKeyPassword(decryptedB, sdt);
				if (decryptedB != null)
					Arrays.fill(decryptedB, (byte) 0);
			}

			// Optional columns are read only when the result set has them, because JDBC raises
			// SQLException for a column name it does not contain.
			if (colNameSet.contains("PREVSTATE")) {
				int previousState = rs.getInt("PREVSTATE");
				result.setPreviousState(previousState);
			}

			if (colNameSet.contains("FORMAT")) {
				int fmt = rs.getInt("FORMAT");
				// FORMAT holds a KeyFormat ordinal. This spot has no catch for an index exception,
				// so an out-of-range value propagates to the caller.
				result.setKeyFormat(KeyFormat.values()[fmt]);
			}

			if (colNameSet.contains("CREATED_BY")) {
				result.setCreatedBy(rs.getString("CREATED_BY"));
			}

			KmipEntityUtils.appendSinglevaluedAttributes(rs, result, colNameSet);
			KmipEntityUtils.appendMultivaluedAttributes(result);
			// A missing attribute record is only traced; the object is still returned without
			// those attributes.
			try {
				KmipAttributeSearch.getInstance().lookup(result);
			} catch (ObjectDoesNotExistException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Object not found");
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Closes the statement that produced the result set as well as the result set itself.
			// Close errors are ignored so they do not hide the outcome.
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
				// ignore
			}
			rs = null;
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * Collects UUID and encrypted KEYPASSWORD for every live secret data row whose device type
	 * does not use a device group master key. Returns null when the query cannot be run.
	 */
	public Map<String, String> getAllWithSecret() throws TklmDataStoreException {
		final String methodName = "getAllWithSecret";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		// Exclude device types that use a device group master key.
		Integer[] devices = DeviceTypeEntity.getInstance().getDGMKEnabledDevices();
		String str = null;
		if (devices != null) {
			// Turns the id array into a SQL list. For example, [3, 7] becomes "[3, 7]" through
			// Arrays.toString, and the regex strips the brackets to give "3, 7".
			str = Arrays.toString(devices).replaceAll("\\[|\\]", "");
		}
		Statement st = null;
		ResultSet rs = null;
		String selectCmd = GET_ALL_WITH_KEYMATERIAL;
		try {
			// When getDGMKEnabledDevices returns null, str stays null and no device type filter is
			// added.
			if (str != null)
				selectCmd = GET_ALL_WITH_KEYMATERIAL + " AND "
						+ "DEVICE_TYPE_ID" + " NOT IN (" + str + ")";
			st = Utils.createStatement();
			// The full SQL text is traced only when PropertyChecker allows secret tags to be
			// shown; otherwise the trace shows asterisks.
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmstoreapi", CLASS_NAME, methodName,  "selectCmd=" + selectCmd);
			else
				debug.trace("klmstoreapi", CLASS_NAME, methodName,  "selectCmd= ******");
			rs = st.executeQuery(selectCmd);
		} catch (java.sql.SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (java.sql.SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
				}
			}
		}

		// rs is still null here if creating or running the statement failed and the handler
		// returned, so the method returns null rather than an empty map.
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		// Keys are UUIDs, so if a UUID repeats, the later row replaces the earlier one. Values are
		// the stored ciphertext text, not decrypted passwords.
		Map<String, String> keyDataMap = new HashMap<String, String>();

		try {
			while (rs.next()) {

				String uuid = rs.getString("UUID");
				String keyData = rs.getString("KEYPASSWORD");
				keyDataMap.put(uuid, keyData);
			}

		} catch (java.sql.SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (java.sql.SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "SecretData Count: " + keyDataMap.size());

		return keyDataMap;
	}

	/**
	 * Returns the UUIDs and encrypted key passwords of all live secret data
	 * objects of the given device type.
	 * 
	 * @param deviceTypeId
	 *            the device type to select
	 * @return map of UUID to encrypted key password, or null if the query
	 *         could not be run
	 * @throws TklmDataStoreException
	 */
	public Map<String, String> getAllWithSecret(int deviceTypeId) throws TklmDataStoreException {
		final String methodName = "getAllWithSecret";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			NamedParameters params = new NamedParameters();
			// The device type id is bound as a named parameter through NamedParameters rather than
			// concatenated into the SQL, unlike the NOT IN list built above.
			params.addParam("DEVICE_TYPE_ID", deviceTypeId);
			st = Utils.createPreparedStatement(GET_ALL_WITH_KEYMATERIAL_DEVICE_ID, params);
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmstoreapi", CLASS_NAME, methodName,  "selectCmd=" + GET_ALL_WITH_KEYMATERIAL_DEVICE_ID);
			else
				debug.trace("klmstoreapi", CLASS_NAME, methodName,  "selectCmd= ******");
			rs = st.executeQuery();
		} catch (java.sql.SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);

			if (st != null) {
				try {
					st.close();
				} catch (java.sql.SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { 0 });
			return null;
		}

		Map<String, String> keyDataMap = new HashMap<String, String>();

		try {
			while (rs.next()) {

				String uuid = rs.getString("UUID");
				String keyData = rs.getString("KEYPASSWORD");
				keyDataMap.put(uuid, keyData);
			}

		} catch (java.sql.SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (java.sql.SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "SecretData Count: " + keyDataMap.size());

		return keyDataMap;
	}

	/**
	 * Chooses the key for decrypting a password by device type. With DGMK enabled it tries the
	 * current device group master key, then the old one, then EncryptionManager. With DGMK pending
	 * it tries the current key, then EncryptionManager. Otherwise it uses EncryptionManager
	 * directly.
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid, Integer deviceType) throws TklmDataStoreException {
		final String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		byte[] arrKey = null;
		// A null uuid yields null without any decryption attempt.
		if (uuid != null) {
		    // Only positive device type ids are checked for master keys. An id of 0, which JDBC
		    // gives for SQL NULL, goes straight to EncryptionManager.
		    if(deviceType != null && deviceType > 0){
		        DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
		        Boolean isDGMKEnabled = devicetypeInsatance.isDGMKEnabled(deviceType);
		        if(isDGMKEnabled){
		             KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
                     try{
                         arrKey = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());
                     }catch(Exception dec){
                         debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
                         // fall back to the previous device group master key
                         klmDeviceTypeMasterKey = devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
                   // Used when decryption with the current device group master key failed. If
                   // there is no old key, or it also fails, EncryptionManager decryption is the
                   // last attempt, and its failure propagates as TklmDataStoreException.
                   if (klmDeviceTypeMasterKey != null) {
                       try {
                           arrKey = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded,
                                 klmDeviceTypeMasterKey.getDec_dgmkCipher());
                       } catch (Exception e) {
                           debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
                           arrKey = getDecryptedKey(arrKeyEncoded);
                       }
                   } else {
                       arrKey = getDecryptedKey(arrKeyEncoded);
                   }
                     }
		        }else{
		            // In the pending state, decryption is tried with the current master key first,
		            // and on failure falls back to EncryptionManager.
		            Boolean isOldDGMKEnabled = devicetypeInsatance.isDGMKPending(deviceType);
		            if(isOldDGMKEnabled){
		                 KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
		                 if(klmDeviceTypeMasterKey != null){
		                     try{
		                         arrKey = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher());
		                     }catch(Exception dec){
		                         debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
		                         arrKey = getDecryptedKey(arrKeyEncoded);
		                     }
		                 }else{
		                     // In the pending state with no master key stored, no fallback is
		                     // tried and the password becomes null.
		                     arrKey = null;
		                 }
		            }else{
		                arrKey =getDecryptedKey(arrKeyEncoded);
		            }
		        }
		    }else{
			arrKey =getDecryptedKey(arrKeyEncoded);
			}
		} else {
			arrKey = null;
		}
		return arrKey;
	}

	/**
	 * Decrypts with EncryptionManager. Null input gives null output, and EncryptionException is
	 * rewrapped as TklmDataStoreException.
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		final String methodName = "getDecryptedKey(byte[])";
		byte[] arrKey = null;

		if (arrKeyEncoded != null) {
			try {
				arrKey = EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}

		return arrKey;
	}
	
	/**
	 * Builds the same SecretData as lookupByUuid but never reads KEYPASSWORD, so no decryption or
	 * master key lookup takes place. TYPE is stored as given, without mapping it to a
	 * SecretData.Type.
	 */
	public SecretData lookupForMetaData(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
		SecretData result = null;
		ResultSet rs = null;
		Search search = new Search();
		// Search.lookup selects from the secret data table by its UUID column. A missing row leads
		// to ObjectDoesNotExistException below.
		rs = search.lookup("KMT_KMIP_OBJECT_SECRET_DATA", null, "UUID", uuid);
		try {
			if (rs.next() == false) {
				// no results found
				debug.exit("klmstoreapi", CLASS_NAME, methodName, "SecretData=null");
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uuid);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.SECRET_DATA);
				throw odnee;
			}
			result = new SecretData();

			Set<String> colNameSet = Utils.getColumnNameSet(rs);

			String sValue = rs.getString("ALIAS");
			if (null != sValue) {
				result.setAlias(sValue);
			}
			
			Object value = rs.getObject("TYPE");
			if (null != value) {
				result.setType((Integer) value);
			}

			int version = rs.getInt("VERSION");
			result.setVersion(version);

			sValue = rs.getString("KEYSTORE_UUID");
			if (null != sValue) {
				result.setKeyStoreId(sValue);
			}
			// JDBC getInt gives 0 for a SQL NULL device type, so the device type is always set
			// here, with 0 when the column is NULL.
			Integer deviceType = rs.getInt("DEVICE_TYPE_ID");
			if(null != deviceType){
				result.setDeviceType(deviceType);
			}
			if (colNameSet.contains("PREVSTATE")) {
				int previousState = rs.getInt("PREVSTATE");
				result.setPreviousState(previousState);
			}
			if (colNameSet.contains("FORMAT")) {
				int fmt = rs.getInt("FORMAT");
				result.setKeyFormat(KeyFormat.values()[fmt]);
			}

			if (colNameSet.contains("CREATED_BY")) {
				result.setCreatedBy(rs.getString("CREATED_BY"));
			}

			KmipEntityUtils.appendSinglevaluedAttributes(rs, result, colNameSet);
			KmipEntityUtils.appendMultivaluedAttributes(result);
			try {
				// As in lookupByUuid, a missing attribute record is only traced and does not fail
				// the lookup.
				KmipAttributeSearch.getInstance().lookup(result);
			} catch (ObjectDoesNotExistException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, "Object not found");
			}
		}
		 catch (SQLException sqlException) {
			// If the handler returns instead of throwing, result keeps whatever was filled before
			// the SQL error, or null if the error came before it was created.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
				// ignore
			}
			rs = null;
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

}
