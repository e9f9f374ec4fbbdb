/*
 * Reads the issuer alternative names of a certificate back from KMT_KMIP_ATTR_CERTISSUER. The
 * lookup method filters on CERT_UUID, orders by INDEX_ID ascending and wraps the names, in that
 * order, into a new Issuer whose other two value fields are null.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class CertIssuerAltNameSearch {
	private static final String CLASS_NAME = CertIssuerAltNameSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static CertIssuerAltNameSearch theInstance = null;
	/**
	 * Set once in the private constructor, so its value is fixed for the life of the singleton.
	 */
	private boolean  shouldDisplaySecretTags ;


	private CertIssuerAltNameSearch() {
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();
	}

	public static CertIssuerAltNameSearch getInstance() {
		if( theInstance == null ) {
			theInstance  = new CertIssuerAltNameSearch();
		}
		return theInstance;
	}

	/**
	 * Return the issuer alternative names stored under the given certificate uuid,
	 * ordered by index.
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */
	public Issuer lookup(String uuid )
	throws TklmDataStoreException {

		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {uuid});

		Issuer result = null;

		NamedParameters params = new NamedParameters();
		params.addParam(CertIssuerAltNameEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);
		String[] orderBy = { CertIssuerAltNameEntity.COLUMN_INDEX," ASC " };
		// The orderBy pair gives the column and the direction; an ascending index returns the
		// names in the order the factory numbered them, starting at 0.
		ResultSet rs = new Search().searchByANDFilter(CertIssuerAltNameEntity.TABLE_NAME, null, params, orderBy, 0);
		ArrayList<String> altNames = new ArrayList<String>();
		try {
			while ( rs.next() ) {
				String altName = rs.getString(CertIssuerAltNameEntity.COLUMN_ATTR_ALTERNATIVE_NAME);
				altNames.add( altName );
			}
			// No matching rows still produce an Issuer with an empty name list rather than null.
			result = new Issuer( new Issuer.IssuerValue(null, null, altNames) );
		} catch (SQLException sqlException) {
			// result stays null if the handler returns instead of throwing.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Closes the statement as well as the result set on every path.
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
			}
			rs = null;
		}
		
		if( shouldDisplaySecretTags ) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		} else {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		}
	
		return result;
	}

}
