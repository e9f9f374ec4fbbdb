/*
 * Copies certificate rows into the target, binding each insert parameter in V2CertDataHandler.COLS
 * order. Obsolete columns are skipped. Columns that are new relative to the source are computed
 * from the X509 certificate found in the keystore under the row's ALIAS, HASHVALUE is recomputed
 * with SHA256, and every other column is copied from the source row. The Crypto helper is created
 * lazily from the source connection on the first row.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.common.Crypto;
import com.ibm.sklm.data.mig.v20v25.V2CertDataHandler;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class V1CertDataHandler extends com.ibm.sklm.data.mig.v20v25.V2CertDataHandler{

	private static final String COL_HASHVALUE = "HASHVALUE";
	/**
	 * Columns absent from the source row, whose values come from getObjectForColumn instead of
	 * srcRs.
	 */
	private static enum V1_V25_NEW_COLS {CERTIFICATE_LENGTH, CERTIFICATE_TYPE, COMPROMISE_OCCURRENCE_DATE, 
		CONTACT_INFO, DIGITAL_SIGNATURE_ALGORITHM, KEY_DATA, LAST_CHANGED_DATE, LEASE_TIME, 
		OPERATIONAL_POLICY, ORIGINAL_CREATION_DATE, PENDING_TRUST, PENDING_TRUST_DATE, 
		PROCESS_START_DATE, PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, 
		SHA1PUBKEY_SKI, TRUSTED, USAGE_LIMIT_TYPE, USAGE_TOTAL , USAGE_VALUE, X509EXT_SKI, CRYPTO_USAGE, ALGORITHM, LENGTH
		};
		
	private Crypto crypto; 
		
	protected void populateDBFromCert( String tbl, Connection tgtConn, ResultSet srcRs, 
			PreparedStatement pstmt, KeyStore keyStore) throws Exception {
		// Lazy initialisation; if initCrypto fails, the error is only logged, crypto stays null,
		// and the next row tries again.
		if ( crypto == null )
			initCrypto(srcRs.getStatement().getConnection());
		com.ibm.sklm.data.mig.v20v25.V2CertDataHandler.COLS colArr[] = com.ibm.sklm.data.mig.v20v25.V2CertDataHandler.COLS.values();
		String alias=srcRs.getString("ALIAS");
		int newColCntr=0;
		X509Certificate x509Certificate = ( X509Certificate ) keyStore.getCertificate(alias);
		// newColCntr counts only non-obsolete columns, so parameter positions shift past skipped
		// ones. For example, if the second COLS entry is obsolete, the third entry binds to
		// parameter 2, and pstmt's column list must follow the same order.
		for ( int i=0; i<colArr.length; i++ ) {
			if ( isObsolete(colArr[i].name()) )
				continue;
			newColCntr++;
			if ( isNewColumn( colArr[i].name() ) )
				pstmt.setObject(newColCntr, getObjectForColumn(colArr[i].name(),x509Certificate) );
			else if ( COL_HASHVALUE.equalsIgnoreCase(colArr[i].name()) )
				pstmt.setObject(newColCntr, crypto.calculateHashValue((byte[]) srcRs.getObject(COL_HASHVALUE), "SHA256")); //$NON-NLS-1$
			else
				pstmt.setObject(newColCntr, srcRs.getObject( colArr[i].name() ) );
		}
		pstmt.execute();
	}

	protected Object getObjectForColumn(String colName, X509Certificate x509Certificate)
	throws Exception {
		// Every migrated certificate is stored as trusted (1) with no pending trust (0); the other
		// new columns are derived by the parent from the certificate.
		if ( V1_V25_NEW_COLS.TRUSTED.name().equals(colName) )
			return 1;
		if ( V1_V25_NEW_COLS.PENDING_TRUST.name().equals(colName) )
			return 0;
		return super.getObjectForColumn(colName, x509Certificate);
	}

	
	protected boolean isNewColumn(String colName) {
		V1_V25_NEW_COLS colArr[] = V1_V25_NEW_COLS.values();
		for ( int i=0; i<colArr.length; i++ )
			if ( colArr[i].name().equalsIgnoreCase(colName) )
				return true;
		return false;
	}
	
	private void initCrypto(Connection conn) {
		try {
			Properties configProperties = getConfigProperties();
			// The keystore type is resolved from the config property config.keystore.name, and
			// together with the fips property it configures the hashing helper.
			String keystoreType = getKeystoreType(conn, configProperties.getProperty("config.keystore.name")); //$NON-NLS-1$
			String fips = configProperties.getProperty("fips"); //$NON-NLS-1$
	        crypto = new Crypto(keystoreType, fips);
		} catch (Exception e) {
			logException(e);
		}
	}

}
