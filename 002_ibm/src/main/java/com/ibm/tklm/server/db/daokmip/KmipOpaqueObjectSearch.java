/*
 * Reads opaque objects from the KMT_KMIP_OBJECT_OPAQUE table through one shared instance. lookup
 * fetches one row by UUID and copies its columns into an OpaqueObject. It decrypts the stored
 * bytes through getDecryptedKey, then lets KmipEntityUtils and KmipAttributeSearch add further
 * attributes. The two getAllWithOpaque variants instead collect the still-encrypted bytes of every
 * row whose DESTROYDATE is null, keyed by UUID. One variant skips device types that have a device
 * group master key enabled; the other keeps a single given device type. Each method closes the
 * statement behind its result set before the result set itself.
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
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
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
 * 
 * A specialized version of Search for KMIP OpaqueObject objects. Used for
 * common operations like lookup()
 */
public class KmipOpaqueObjectSearch {

	private static final String CLASS_NAME = KmipOpaqueObjectSearch.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created on the first call to getInstance and handed back on every later call.
	 */
	private static KmipOpaqueObjectSearch theInstance = null;

	/**
	 * Base query for the unfiltered listing; getAllWithOpaque() may append a NOT IN clause to this
	 * text at run time instead of binding parameters.
	 */
	private static String GET_ALL_WITH_KEYDATA = "SELECT UUID,DATA,LARGE_DATA FROM KMT_KMIP_OBJECT_OPAQUE "
			+ "WHERE DESTROYDATE IS NULL";

	/**
	 * The single placeholder is bound from the DEVICE_TYPE_ID named parameter in
	 * getAllWithOpaque(int).
	 */
	private static final String GET_ALL_WITH_OPAQUE = "SELECT UUID,DATA,LARGE_DATA FROM KMT_KMIP_OBJECT_OPAQUE "
			+ "WHERE DESTROYDATE IS NULL AND DEVICE_TYPE_ID = ?";

	public static KmipOpaqueObjectSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KmipOpaqueObjectSearch();
		}
		return theInstance;
	}

	/**
	 * Lookup the given unique identifier of an OpaqueObject and return the
	 * OpaqueObject corresponding to it, with its opaque data decrypted and
	 * its attributes appended.
	 *
	 * @param uniqueIdentifier
	 * @param identifierType
	 * @return OpaqueObject OpaqueObject data Object corresponding to the given
	 *         uniqueIdentifier. Null if either argument is null.
	 * @throws TklmDataStoreException ObjectDoesNotExistException if no
	 *         object with the given uniqueIdentifier exists
	 */
	OpaqueObject lookup(String uniqueIdentifier, String identifierType)
			throws TklmDataStoreException {
		String methodName = "lookup(uniqueIdentifier, identifierType)";
		OpaqueObject result = null;

		// identifierType is only checked here and used nowhere else. A null in either argument
		// returns null before any database access, while an unknown UUID throws instead.
		if (uniqueIdentifier == null || identifierType == null) {
			return result;
		}

		debug.entry("klmstoreapi", CLASS_NAME,
				"lookup(uniqueIdentifier, identifierType)", new Object[] {
						uniqueIdentifier, identifierType });

		Search search = new Search();
		// Filters the table on the UUID column; only the first returned row is read.
		ResultSet rs = search.lookup("KMT_KMIP_OBJECT_OPAQUE", null, "UUID",
				uniqueIdentifier);
		try {
			if (rs.next()) {

				result = new OpaqueObject();

				// The column names are collected so appendSinglevaluedAttributes can map only the
				// columns this result set actually contains.
				Set<String> colNameSet = Utils.getColumnNameSet(rs);

				String uuid = rs.getString("UUID");
				if (uuid != null) {
					result.setUUID(uuid);
				}

				// getObject keeps SQL NULL apart from zero, so the opaque data type is set only
				// when the column has a value; the cast expects the driver to return an Integer.
				Object value = rs.getObject("OPAQUE_DATA_TYPE");
				if (value != null) {
					result.setOpaqueDataType(((Integer) value).intValue());
				}

				Integer deviceType = rs
						.getInt("DEVICE_TYPE_ID");
				if (deviceType != null) {
					result.setDeviceType(deviceType);
				}

				// Payloads up to 10000 bytes are written to DATA and larger ones to LARGE_DATA by
				// KmipOpaqueObjectUpdate, so DATA is tried first and LARGE_DATA only when DATA is
				// null.
				byte[] keyObjectData = rs.getBytes("DATA");

				if (keyObjectData == null)
					keyObjectData = rs
							.getBytes("LARGE_DATA");

				if (keyObjectData != null) {
					// The device type selects which key decrypts the bytes; with a null uuid
					// getDecryptedKey returns null and the object's opaque data is set to null.
					byte[] decryptedKeyObjectData = getDecryptedKey(
							keyObjectData, uuid, deviceType);

					result.setOpaqueData(decryptedKeyObjectData);
				}
				
				result.setDeviceType(rs
						.getInt("DEVICE_TYPE_ID"));

				// Append rest of the single valued object attributes
				KmipEntityUtils.appendSinglevaluedAttributes(rs, result,
						colNameSet);

				// Append multi-valued object attributes
				KmipEntityUtils.appendMultivaluedAttributes(result);

				// A missing attribute record is not treated as an error: the object is still
				// returned with the attributes gathered so far.
				try {
					KmipAttributeSearch.getInstance().lookup(result);
				} catch (ObjectDoesNotExistException odnee) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName,
							"Object not found");
				}

			} else {
				debug.exit("klmstoreapi", CLASS_NAME,
						"lookup(uniqueIdentifier, identifierType)",
						"OpaqueObject=null");

				// When no row matches the UUID, an ObjectDoesNotExistException tagged
				// OPAQUE_OBJECT is thrown. It is not an SQLException, so it passes the catch below
				// and reaches the caller.
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectUUID(uniqueIdentifier);
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.OPAQUE_OBJECT);
				throw odnee;

			}

		} catch (SQLException sqlException) {
			// If the handler returns normally, result keeps whatever was built so far, possibly
			// null, and is returned below.
			Utils.defaultSqlExceptionHandler(CLASS_NAME,
					"lookup(uniqueIdentifier, identifierType)", sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); // first close statement to
												// release cursor
					rs.close();
				}
			} catch (SQLException e) {
				// we are in finally block - do nothing
				debug.exit("klmstoreapi", CLASS_NAME,
						"lookup(uniqueIdentifier, identifierType)",
						"we are in finally block - do nothing");
			}
			rs = null;
		}

		debug.exit("klmstoreapi", CLASS_NAME,
				"lookup(uniqueIdentifier, identifierType)", result);

		return result;
	}

	/**
	 * Gives null rather than an empty map when the query could not be run and the SQL handler
	 * returned without throwing; an empty map means no rows matched.
	 */
	public Map<String, byte[]> getAllWithOpaque() throws TklmDataStoreException {
		String methodName = "getAllWithSecret";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Statement st = null;
		ResultSet rs = null;
		Integer[] list = DeviceTypeEntity.getInstance().getDGMKEnabledDevices();
		String listString = null;
		if (list != null) {
			// Arrays.toString gives, for example, "[3, 7]"; stripping the brackets leaves "3, 7",
			// which becomes DEVICE_TYPE_ID NOT IN (3, 7).
			listString = Arrays.toString(list).replaceAll("\\[|\\]", "");
		}
		try {
			String selectCmd = GET_ALL_WITH_KEYDATA;
			// With a null device list no filter is added, and every row whose DESTROYDATE is null
			// is returned.
			if (listString != null) {
				selectCmd = GET_ALL_WITH_KEYDATA
						+ " AND " + "DEVICE_TYPE_ID" + " NOT IN (" + listString + ")";
			}
			st = Utils.createStatement();
			// The full SQL is logged only when secret tags may be shown; otherwise it is masked.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
						"selectCmd=" + selectCmd);
			} else {
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
						"selectCmd= ******");
			}
			rs = st.executeQuery(selectCmd);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
			// The statement is closed here because no result set exists for the finally block
			// below to reach it through.
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
							sql1Exception);
				}
			}
		}

		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { Integer.valueOf(0) });
			return null;
		}

		Map<String, byte[]> keyDataMap = new HashMap<String, byte[]>();

		try {
			while (rs.next()) {
				String uuid = rs.getString("UUID");
				byte[] keyData = null;
				// DATA is read as a string only to test for null or empty. In either case
				// LARGE_DATA is used instead; the bytes are then read from the chosen column.
				String data = rs.getString("DATA");
				if(data == null || data.isEmpty()){
					keyData = rs.getBytes("LARGE_DATA");
				} else{
					keyData = rs.getBytes("DATA");
				}
				// The bytes are stored as read, without decryption. A repeated UUID would
				// overwrite the earlier entry.
				keyDataMap.put(uuid, keyData);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); // first close statement to
												// release cursor
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"OpaqueData Count: " + keyDataMap.size());

		return keyDataMap;
	}
	
	/**
	 * Works like getAllWithOpaque() but keeps only one device type through a bound parameter, and
	 * does not exclude master-key device types.
	 */
	public Map<String, byte[]> getAllWithOpaque(int deviceTypeId) throws TklmDataStoreException {
		String methodName = "getAllWithOpaque";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try {
			NamedParameters params = new NamedParameters();
			params.addParam("DEVICE_TYPE_ID", deviceTypeId);
			
			st = Utils.createPreparedStatement(GET_ALL_WITH_OPAQUE, params);
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
						"selectCmd=" + GET_ALL_WITH_OPAQUE);
			} else {
				debug.trace("klmstoreapi", CLASS_NAME, methodName,
						"selectCmd= ******");
			}
			rs = st.executeQuery();
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
							sql1Exception);
				}
			}
		}

		// As in the variant above, null signals a query that could not be run when the handler did
		// not throw.
		if (rs == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName,
					new Object[] { Integer.valueOf(0) });
			return null;
		}

		Map<String, byte[]> keyDataMap = new HashMap<String, byte[]>();

		try {
			while (rs.next()) {
				String uuid = rs.getString("UUID");
				byte[] keyData = null;
				String data = rs.getString("DATA");
				if(data == null || data.isEmpty()){
					keyData = rs.getBytes("LARGE_DATA");
				} else{
					keyData = rs.getBytes("DATA");
				}
				keyDataMap.put(uuid, keyData);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
					sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close(); // first close statement to
												// release cursor
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName,
						sqlException);
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName,
				"OpaqueData Count: " + keyDataMap.size());

		return keyDataMap;
	}

	/**
	 * Decrypts the given data with the device group master key when one
	 * applies to the device type, otherwise with the default encryption.
	 *
	 * @param arrKeyEncoded
	 * @param uuid
	 * @param deviceType
	 * @return byte[]
	 * @throws TklmDataStoreException
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid, Integer deviceType)
			throws TklmDataStoreException {
		String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		byte[] keyData = null;
		// A null uuid skips decryption entirely and yields null.
		if (uuid != null) {
			// Device types that are null or not positive go straight to the default
			// EncryptionManager decryption.
			if(deviceType != null && deviceType > 0){
				DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
				Boolean isDGMKEnabled = devicetypeInsatance.isDGMKEnabled(deviceType);
				// With the master key enabled, three attempts run in order: the current key, then
				// the key from getOldDGMKByDeviceTypeId, then the default decryption. Any
				// exception moves on to the next attempt.
				if(isDGMKEnabled){
					KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);		
					  try {
							return EncryptorFactory.getInstance(
									"KEYSTORE")
									.decryptDataWithKey(arrKeyEncoded,
											klmDeviceTypeMasterKey.getDec_dgmkCipher());

						} catch (Exception dec) {
							debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
							klmDeviceTypeMasterKey = devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
							if (klmDeviceTypeMasterKey != null) {
							  try {
									return EncryptorFactory.getInstance(
											"KEYSTORE")
											.decryptDataWithKey(arrKeyEncoded,
													klmDeviceTypeMasterKey.getDec_dgmkCipher());

								} catch (Exception e) {
									debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
									// Only the default decryption can throw out of this method,
									// and its failure arrives as TklmDataStoreException.
									return  getDecryptedKey(arrKeyEncoded);
								} 
							}
							else				
							   return  getDecryptedKey(arrKeyEncoded);
						}			
				} else if (devicetypeInsatance.isDGMKPending(deviceType)) {
						KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
						// If no current key is returned in the pending state, nothing is decrypted
						// and the method ends at the final return with null.
						if (klmDeviceTypeMasterKey != null) {
							try {
								return EncryptorFactory.getInstance(
										"KEYSTORE")
										.decryptDataWithKey(arrKeyEncoded,
												klmDeviceTypeMasterKey.getDec_dgmkCipher());

							} catch (Exception dec) {
								debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
								return  getDecryptedKey(arrKeyEncoded);
							}
						}
				} else{
					return  getDecryptedKey(arrKeyEncoded);
				}
			} else{
				return  getDecryptedKey(arrKeyEncoded);
			}

		}
		// Reached only for a null uuid or for the pending state without a current key.
		return keyData;
	}

	/**
	 * Decrypts the given encrypted opaque data and return the data in
	 * plain text.
	 *
	 * @param arrKeyEncoded
	 * @return byte[]
	 * @throws TklmDataStoreException
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded)
			throws TklmDataStoreException {
		String methodName = "getDecryptedKey(byte[])";
		byte[] keyData = null;
		// Null input gives null output without calling the EncryptionManager.
		if (arrKeyEncoded != null) {
			try {
				keyData = EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi",CLASS_NAME, methodName, e);
				// Encryption failures are wrapped, so callers only need to handle
				// TklmDataStoreException.
				throw new TklmDataStoreException(e);
			}
		}
		return keyData;
	}
}
