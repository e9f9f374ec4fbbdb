package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Update class for Certificate Store Relation entity.
 *
 */
class CertStoreRelationUpdate {

	private KMSDebug debug = KMSDebug.getDebug();

	public static final String CLASS_NAME = CertStoreRelationUpdate.class.getName();

	private static CertStoreRelationUpdate theInstance = null;

	private CertStoreRelationUpdate() {

	}

	/**
	 * Returns the single instance of this class.
	 * 
	 * @return This object
	 */
	public static CertStoreRelationUpdate getInstance() {

		if (theInstance == null)
			theInstance = new CertStoreRelationUpdate();

		return theInstance;
	}

	/**
	 * Update the cert store relation table row for cert UUID and keystore Id with 
	 * the alias and device type of the given relation.
	 * 
	 * @param csr
	 * @return false if csr is null, true otherwise
	 * @throws TklmDataStoreException
	 */
	public boolean update(TklmCertStoreRelation csr) throws TklmDataStoreException {
		final String methodName = "update(keyStoreUuid, keyAlias, newDeviceType)";

		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { csr });

		// A null relation leaves the table untouched and returns false.
		if (csr == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null parameter");
			return false;
		}
		final String certUuid = csr.getUuid();
		final String certAlias = csr.getAlias();
		final String keyStoreId = csr.getKeyStoreId();
		final int newDeviceType = csr.getDeviceType( );

		NamedParameters filterParams = new NamedParameters();
		// Rows are selected by certificate UUID and keystore id together, so the same certificate
		// in other keystores is not changed.
		filterParams.addParam(CertStoreRelation.COLUMN_CERTID, certUuid);
		filterParams.addParam(CertStoreRelation.COLUMN_KEYSTOREID, keyStoreId);
		
		NamedParameters updateParams = new NamedParameters();
		// The device type is written as given. Unlike CertStoreRelationFactory, -1 is not mapped
		// to UNKNOWN here. The alias is always overwritten with the value from csr.
		updateParams.addParam(CertStoreRelation.COLUMN_DEVICE_TYPE, newDeviceType);
		updateParams.addParam(CertStoreRelation.COLUMN_ALIAS, certAlias);
		// LAST_UPDATE_TIMESTAMP is refreshed from the current clock on every call.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		updateParams.addParam(CertStoreRelation.COLUMN_LASTUPDATETIMESTAMP, ts);
		
		Update update = new Update();
		// The number of rows affected isn't checked, so true is returned even when no row matches.
		update.execute(CertStoreRelation.TABLE_NAME, "", updateParams,filterParams);
		
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return true;
	}
}
