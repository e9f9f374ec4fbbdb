package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO for the KMT_CERTSTR_RN table, which links a certificate UUID to a keystore id under an alias
 * and a device type. The methods here don't assume a certificate UUID or an alias occurs in only
 * one row.
 */
public class CertStoreRelation {

	// Constants for the table's name and columns
	public static final String TABLE_NAME = "KMT_CERTSTR_RN";
	public static final String COLUMN_CERTID = "UUID";
	public static final String COLUMN_KEYSTOREID = "KEYSTOREID";
	public static final String COLUMN_ALIAS = "ALIAS";
	public static final String COLUMN_DEVICE_TYPE = "DEVICE_TYPE_ID";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	
	
	private static final String CLASS_NAME = CertStoreRelation.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	private static CertStoreRelation theInstance = null;

	public static synchronized CertStoreRelation getInstance() {
		if (theInstance == null) {
			theInstance = new CertStoreRelation();
		}
		return theInstance;
	}
	
	/**
	 * The insert goes through CertStoreRelationFactory, which fills in the device type default and
	 * the timestamp. The object passed in is returned as is.
	 */
	public TklmCertStoreRelation create(TklmCertStoreRelation tklmCertStoreRelation) throws TklmDataStoreException {
		return CertStoreRelationFactory.getInstance().create(tklmCertStoreRelation);
	}
	
	
	/**
	 * Removes the store relation information from KMT_CERTSTR_RN table associated to the specified certificate UUID
	 * @param uuId - UUID identifying the unique row in KMT_CERTSTR_RN table.
	 * @throws TklmDataStoreException - if the delete fails
	 */
	public void delete(String uuId) throws TklmDataStoreException {
		String methodName = "delete(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {uuId});
		// A null UUID deletes nothing and raises no error, so the caller can't tell this from a
		// UUID that has no rows.
		if (uuId == null ) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		Delete delete = new Delete();
		// Every row with this certificate UUID is removed, whatever its keystore. The count is
		// only logged.
		int count = delete.delete(TABLE_NAME,"", COLUMN_CERTID, uuId);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "count=" +count);
	}
	
	public TklmCertStoreRelation[] lookupByCertId(String certId) throws TklmDataStoreException {
		CertStoreRelationSearch csrs = CertStoreRelationSearch.getInstance();
		return csrs.searchByCertId(certId);
	}
	
	public TklmCertStoreRelation[] lookupByKeyStoreId(String keyStoreId) throws TklmDataStoreException {
		return null;
	}


	public TklmCertStoreRelation searchByAliasAndId(String alias, String keyStoreId) throws TklmDataStoreException {
		return null;
	}
	
	/**
	 * Removes the store relation information from KMT_CERTSTR_RN table associated to the alias and the keystore name.
	 * @param certAlias - Alias identifying the unique row in KMT_CERTSTR_RN table.
	 * @param keyStoreName - keyStoreName
	 * @throws TklmDataStoreException - if the delete fails
	 */
	public void delete(String certAlias, String keyStoreName) throws TklmDataStoreException {
		String methodName = "delete(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {certAlias, keyStoreName});
		// Null arguments return silently, as in delete(String).
		if (certAlias == null || keyStoreName == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		// The table stores the keystore UUID, not its name, so the name is resolved first. An
		// unknown name throws ObjectDoesNotExistException before anything is deleted.
		KeyStoreMetaDataEntity ksmd = KeyStoreMetaDataEntity.getInstance();
		KLMKeyStore ks = ksmd.searchByName(keyStoreName);
		if (ks == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectName(keyStoreName);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
			throw odnee;
		}
		Delete delete = new Delete();
		
		NamedParameters np = getNamedParametersMap(ks.getKeyStoreUuid( ), certAlias);
		
		// Only rows matching both the keystore UUID and the alias are removed.
		int countc = delete.deleteByANDFilter( TABLE_NAME, "", np);
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "count=" +countc);
	}
	
	/**
	 * This method returns an instance of NamedParameters containing the DB constraints 
	 * matching the keystoreid and the cert alias
	 * @param keyStoreId
	 * @param certAlias
	 * @return the filter parameters
	 */
	private NamedParameters getNamedParametersMap(String keyStoreId, String certAlias) {
		String methodName = "getNamedParametersMap(String, String)";
		debug.entry("klmstoreapi", CLASS_NAME, "getNamedParametersMap(String, String)");
		NamedParameters np = new NamedParameters();
		np.addParam(COLUMN_KEYSTOREID, keyStoreId);
		np.addParam(COLUMN_ALIAS, certAlias);
		debug.exit("klmstoreapi", CLASS_NAME, "getNamedParametersMap(String, String)");
		return np;
	}


	/**
	 * checkAliasExists(String keyAlias) : check if given alias is exists or not. If Yes, return true , else return false.
	 * 
	 * @param keyAlias
	 * @return boolean true/false
	 * @throws TklmDataStoreException
	 */
	public boolean checkAliasExists(String keyAlias) throws TklmDataStoreException {
		// The alias is matched across all keystores, so true means some keystore uses it. A null
		// alias returns false without querying.
		final String methodName = "checkAliasExists(String)";
		debug.entry("klmstoreapi", CLASS_NAME, "checkAliasExists(String)");
		if (keyAlias == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "checkAliasExists(String)", "keyAlias is null;returning 0");
			return false;
		}
		NamedParameters np = new NamedParameters();
		np.addParam(COLUMN_ALIAS, keyAlias);
		Search search = new Search();
		ResultSet rs = search.searchByANDFilter(TABLE_NAME, "", np);
		try {
			while (rs.next()) {
				// Returns on the first row found. The finally block still closes the result set
				// before the method returns.
				return true;
			}
		} catch (SQLException sqlException) {
			 Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				// ignore
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, "checkAliasExists(String)");
		return false;
	}

	/**
	 * Sets the alias on every row with this certificate UUID, in all keystores, and leaves
	 * LAST_UPDATE_TIMESTAMP unchanged. True only means both arguments were non-null and no
	 * exception was thrown, not that a row matched.
	 */
	public boolean updateAliasByCertificateUUID(String certUUID, String aliasToSet) throws TklmDataStoreException {
		final String methodName = "updateAliasByCertificateUUID(String,String)";
		debug.entry("klmstoreapi", CLASS_NAME, "updateAliasByCertificateUUID(String,String)");
		if (certUUID == null || aliasToSet == null) {
			debug.exit("klmstoreapi", CLASS_NAME, "updateAliasByCertificateUUID(String,String)", "certUUID is null;returning 0");
			return false;
		}
		NamedParameters updateParams = new NamedParameters();
		updateParams.addParam(COLUMN_ALIAS, aliasToSet);  
		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam(COLUMN_CERTID, certUUID); 
		Update update = new Update();
		update.execute(TABLE_NAME,"",updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, "updateAliasByCertificateUUID(String,String)");
		return true;
	}
}
