/*
 * Overrides the per-row key insert of V2KeyDataHandler so that source rows whose TYPE holds
 * AESKey, RSAPublicKey or RSAPrivateKey are written in the target key layout. For each row it
 * looks up the certificate for the row's ALIAS in the supplied key store, then walks
 * V2KeyDataHandler.COLS, binding each column that isObsolete does not reject to the next
 * placeholder. Columns reported by isNewColumn are filled by getObjectForColumn; ALGORITHM and
 * TYPE are both derived from the source TYPE value; PENDING and FORMAT get fixed values; a set of
 * lifecycle and usage columns get null; everything else is copied by name.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.v20v25.V2KeyDataHandler;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V1KeyDataHandler extends V2KeyDataHandler {

	/**
	 * Type names as stored in the source TYPE column, matched case-insensitively by the two
	 * mapping methods.
	 */
	private static final String AESKEY = "AESKey";
	private static final String RSA_PVT_KEY = "RSAPrivateKey";
	private static final String RSA_PUB_KEY = "RSAPublicKey";

	private static final String ALG_AES = "AES";
	private static final String ALG_RSA = "RSA";
	
	private static final String TYPE_SYMMETRIC = "SYMMETRIC_KEY";
	private static final String TYPE_PUB_KEY = "PUBLIC_KEY";
	private static final String TYPE_PVT_KEY = "PRIVATE_KEY";

    @Override
    protected void populateDBFromKey(String targetTable, Connection srcDBConnection, Connection targetDBConnection,
	    ResultSet srcResultSet, PreparedStatement targetPreparedStatement,
	    KeyStore keyStore, char[] trustPassword) throws Exception {

		V2KeyDataHandler.COLS[] cols = V2KeyDataHandler.COLS.values();
		
		int targetParamIndex = 0;
		String alias = srcResultSet.getString("ALIAS");
		// KeyStore.getCertificate returns null when the alias has no entry, so getObjectForColumn
		// may receive a null certificate.
		X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias); 
		
		for (int i=0; i< cols.length; i++) {
			if (!isObsolete(cols[i].name())) {
				targetParamIndex++;
				// The new-column check runs before the name comparisons, so a column reported as
				// new always takes the derived value even if it is also named below.
				if (isNewColumn(cols[i].name())) {
					targetPreparedStatement.setObject(targetParamIndex, getObjectForColumn(cols[i].name(), alias, cert, srcResultSet, keyStore, trustPassword));
				} else {
					if (cols[i].name().equals(V2KeyDataHandler.COLS.ALGORITHM.name())) {
						// ALGORITHM is not copied; it is derived from the source TYPE column, so
						// an AESKey row gets "AES".
						targetPreparedStatement.setObject(targetParamIndex, getAlgorithmName(srcResultSet.getString(V2KeyDataHandler.COLS.TYPE.name())));
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.TYPE.name())){
						targetPreparedStatement.setObject(targetParamIndex, getTypeName(srcResultSet.getString(V2KeyDataHandler.COLS.TYPE.name())));
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.PENDING.name())) {
						// Every migrated key is written as not pending (0) with format 1.
						targetPreparedStatement.setObject(targetParamIndex, 0);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.FORMAT.name())) {
						targetPreparedStatement.setObject(targetParamIndex, 1);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.LEASE_TIME.name())) {
						// These target columns are bound to null rather than read from the source
						// row.
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.CONTACT_INFO.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.LAST_CHANGED_DATE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.OPERATIONAL_POLICY.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.COMPROMISE_OCCURRENCE_DATE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.PROCESS_START_DATE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.PROTECT_STOP_DATE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.REVOKE_REASON_CODE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.REVOKE_REASON_MESSAGE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.USAGE_VALUE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.USAGE_TOTAL.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.USAGE_LIMIT_TYPE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else if (cols[i].name().equals(V2KeyDataHandler.COLS.CRYPTO_USAGE.name())) {
						targetPreparedStatement.setObject(targetParamIndex, null);
					} else {
						// Remaining columns are read from the source row under the same column
						// name.
						targetPreparedStatement.setObject(targetParamIndex, srcResultSet.getObject(cols[i].name()));
					}
				}
			}
		}

		// Do the insert
		targetPreparedStatement.execute();
		
    }
    
	/**
	 * Matching ignores case, so "aeskey" maps to SYMMETRIC_KEY; null or any unrecognised value
	 * falls through to PRIVATE_KEY, because equalsIgnoreCase returns false for null.
	 */
	private String getTypeName(String str) {
		if (V1KeyDataHandler.AESKEY.equalsIgnoreCase(str)) {
			return TYPE_SYMMETRIC;
		} else if (V1KeyDataHandler.RSA_PUB_KEY.equalsIgnoreCase(str)) {
			return TYPE_PUB_KEY;
		} else if (V1KeyDataHandler.RSA_PVT_KEY.equalsIgnoreCase(str)) {
			return TYPE_PVT_KEY;
		}

		// Unknown types are treated as private keys
		return TYPE_PVT_KEY;
	}
	
	/**
	 * Only AESKey yields "AES"; RSA types, null and any unrecognised value all yield "RSA".
	 */
	private String getAlgorithmName(String str) {
		if (V1KeyDataHandler.AESKEY.equalsIgnoreCase(str)) {
			return ALG_AES;
		} else if (V1KeyDataHandler.RSA_PVT_KEY.equalsIgnoreCase(str) 
				|| V1KeyDataHandler.RSA_PUB_KEY.equalsIgnoreCase(str)) {
			return ALG_RSA;
		}
		// Unknown types default to RSA
		return ALG_RSA;
	}
	/**
	 * Accepts either the target name PRIVATE_KEY or the source name RSAPrivateKey, and unlike the
	 * mapping methods compares case-sensitively; null returns false.
	 */
	@Override
	protected boolean isPrivateKey(String str) {
		if (str != null) {
			if (str.equals(TYPE_PVT_KEY) ||
					str.equals(V1KeyDataHandler.RSA_PVT_KEY)) {
				return true;
			}
		}
		return false;
	}
	
}
