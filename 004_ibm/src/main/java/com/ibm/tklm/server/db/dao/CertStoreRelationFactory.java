/*
 * Inserts one row into the KMT_CERTSTR_RN table linking a certificate to a keystore. create builds
 * a column-to-value map from the relation through getNamedParametersMap, then hands it to an
 * Insert aimed at CertStoreRelation.TABLE_NAME, reusing that class's column constants.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.sql.Timestamp;
import java.util.Date;

class CertStoreRelationFactory {
	private KMSDebug debug = KMSDebug.getDebug();
	private static final String className = CertStoreRelationFactory.class.getName();
	private static CertStoreRelationFactory factory = null;
	
	public static CertStoreRelationFactory getInstance() {
		if (factory == null) factory = new CertStoreRelationFactory();
		return factory;
	}
	
	public TklmCertStoreRelation create(TklmCertStoreRelation tklmCertStoreRelation) throws TklmDataStoreException {
		String methodName = "create(TklmCertStoreRelation)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { tklmCertStoreRelation
		});

		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(tklmCertStoreRelation);
		insert.execute(CertStoreRelation.TABLE_NAME, "", params);
		debug.exit("klmstoreapi", className, methodName);
		// The caller gets back the same object it passed in; the defaulted device type and
		// timestamp written to the row are not set on it.
		return tklmCertStoreRelation;
	}

	

	private NamedParameters getNamedParametersMap(TklmCertStoreRelation tklmCertStoreRelation) {
		String methodName = "getNamedParametersMap (TklmCertStoreRelation)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { tklmCertStoreRelation });
		NamedParameters np = new NamedParameters();
		np.addParam(CertStoreRelation.COLUMN_CERTID, tklmCertStoreRelation.getUuid());
		np.addParam(CertStoreRelation.COLUMN_KEYSTOREID, tklmCertStoreRelation.getKeyStoreId());
		np.addParam(CertStoreRelation.COLUMN_ALIAS, tklmCertStoreRelation.getAlias());
		int deviceType = tklmCertStoreRelation.getDeviceType();
		// -1 means no device type was set
		if (deviceType == -1) deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal( );
		np.addParam(CertStoreRelation.COLUMN_DEVICE_TYPE, deviceType);
		// The row's timestamp is the time the map is built, passed through formatDateToUTC, not a
		// value carried by the relation.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam(CertStoreRelation.COLUMN_LASTUPDATETIMESTAMP, ts);
		debug.exit("klmstoreapi", className, methodName, np.toString());
		return np;
	}

}
