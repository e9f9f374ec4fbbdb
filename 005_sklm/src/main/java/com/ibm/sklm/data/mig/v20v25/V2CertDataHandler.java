/*
 * Copies certificate rows from the source KMT_CERT table into the target KMT_CERT table, filling
 * in columns the source lacks from the matching certificate in a keystore file. migrateData joins
 * each source certificate to its alias in KMT_CERTSTR_RN, picks the keystore type from the source
 * KMT_KEYSTR table, and loads the keystore from the path and password custom properties. It then
 * hands each row to populateDBFromCert. That method walks the COLS order, skips obsolete columns,
 * copies existing columns straight from the row and asks getObjectForColumn to derive new ones
 * from the certificate. The INSERT text and the parameter numbering both follow that same COLS
 * order, so the two stay in step.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.security.keystoreski.SKIDefinition;
import com.ibm.security.keystoreski.SKIDefinitionFactory;
import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.im.helper.Util;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class V2CertDataHandler extends GenericTableDataMigrator {
    /**
     * Two ways of computing a subject key identifier from a certificate, one for each SKI column
     * filled in for the new rows.
     */
    private static final SKIDefinition skiDefX509 = SKIDefinitionFactory.newX509ExtensionSKIDefinition();
    private static final SKIDefinition skiDefSHA1 = SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();
    
    private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_CERT.name();
    
    /**
     * Column label of the alias brought in by the join; populateDBFromCert uses it to find the
     * certificate in the keystore.
     */
    protected static final String ALIAS = "ALIAS"; 
    private static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
    
    /**
     * Inner join on UUID, so a KMT_CERT row with no KMT_CERTSTR_RN entry is not migrated, and a
     * certificate with several entries yields one row, and one insert, per entry.
     */
    private String sql = "Select KMT_CERT.*, KMT_CERTSTR_RN.ALIAS from KMT_CERT, " +
    		"KMT_CERTSTR_RN where KMT_CERT.UUID=KMT_CERTSTR_RN.UUID";

    @Override
    public void migrateData(String srcTableName, String tgtTableName,
            Connection srcDBCon, Connection tgtDBCon) throws Exception {
        // A mismatched name is only reported; the migration still runs against the fixed KMT_CERT
        // query.
        if (!srcTableName.equals(TABLE_NAME) || !tgtTableName.equals(TABLE_NAME)) {
            System.out.println("Invalid source/target table name");
        }
        ResultSet resultSet = null;

        resultSet = srcDBCon.createStatement().executeQuery(sql);
        PreparedStatement insertPS = tgtDBCon.prepareStatement(getSQLForPreparedStatement(tgtTableName));

        // The keystore name comes from the product config file; when that file is missing the name
        // is null and getKeystoreType takes the first KMT_KEYSTR row.
        String storeName = getConfigProperties().getProperty("config.keystore.name");
        String storeType = getKeystoreType(srcDBCon, storeName);
        // The type column can hold null or blanks even when a row is found, so a second fallback
        // to JCEKS is needed here.
        if((storeType == null) || ((storeType!= null) && (storeType.trim().length() == 0))) {
        	storeType = DEFAULT_KEYSTORE_TYPE;
        }
        KeyStore ks =KeyStore.getInstance(storeType);
        
        // Both the path and the password must be set, otherwise the method fails before any row is
        // inserted; the keystore is loaded once and shared by every row.
        Object objKeystoreLoc = this.getCustomProperty(PropertyConstants.KEYSTORE_FILE_PATH.name());
        String password = "";
        
        if (objKeystoreLoc != null) {
        	String keystoreLoc = objKeystoreLoc.toString();
            char[] pwd = new char[0];
            Object objPwd = this.getCustomProperty(PropertyConstants.KEYSTORE_PASSWORD.name());
            if (objPwd != null) {
                password = objPwd.toString();
                pwd = password.toCharArray();
                ks.load(new FileInputStream(keystoreLoc), pwd);
            } else {
            	throw new Exception("Could not get the keystore password");
            }
        } else {
        	throw new Exception("Could not get the keystore file path");
        }
        System.out.println("V2CertDataHandler insertPS="+insertPS);
        // Each source row is inserted as soon as it is read, so a failure part-way through leaves
        // the earlier rows in the target.
        while (resultSet.next()) {
        	populateDBFromCert(tgtTableName, tgtDBCon, resultSet, insertPS, ks);
        }
    }
    
    /**
     * Reads KEYSTORETYPE from KMT_KEYSTR, filtered by name only when a name is given; with no
     * matching row or on any error it returns JCEKS, but a row whose type is null returns null.
     */
    protected String getKeystoreType(Connection con, String keystoreName) {
    	String keystoreType = null;
        try {
        	String whereCondition = "";
        	if (keystoreName != null) {
        		whereCondition = " WHERE KEYSTORENAME = ?";
        	}
        	String storeTypeSQL = "SELECT KEYSTORETYPE FROM KMT_KEYSTR" + whereCondition;
        	PreparedStatement s = con.prepareStatement(storeTypeSQL);
        	if (keystoreName != null) {
        		s.setString(1, keystoreName);
        	}
            ResultSet resultSet = s.executeQuery();
		 	// Only the first row is used, which matters when no name filter is applied and several
		 	// keystores exist.
		 	if (resultSet.next()) {
		 		keystoreType = resultSet.getString(1);
		 	} else {
		 		keystoreType = DEFAULT_KEYSTORE_TYPE;		 	
		 	}
		} catch (Exception e) {
			logException(e);
			keystoreType = DEFAULT_KEYSTORE_TYPE;
		} 
        return keystoreType;
    }
    
    /**
     * Loads products/tklm/config/TKLMgrConfig.properties under the TIP home custom property; if
     * the property is unset, the file is absent or reading fails, the result is empty and errors
     * are only logged.
     */
    protected Properties getConfigProperties() {
        Properties props = new Properties();
        try {
        	String property = PropertyConstants.TKLM_TIP_HOME.name(); 
            if (this.containsCustomProperty(property)) {
                String tipHome = (String)this.getCustomProperty(property);
                File file = new File(Util.formatPath(tipHome) + "/products/tklm/config/TKLMgrConfig.properties");
                if (file.isFile()) {
                    FileInputStream fis = new FileInputStream(file);
                    props.load(fis);
                    fis.close();
                }
            }
        } catch (Exception e) {
            this.logException(e);
        }
      return props;
    }
    
    /**
     * Builds the INSERT for every non-obsolete COLS entry with one placeholder per column: with 42
     * COLS and 3 obsolete, the statement lists 39 columns and 39 question marks.
     */
    private String getSQLForPreparedStatement(String tableName) {
    	StringBuffer sql = new StringBuffer("INSERT INTO ");
    	sql.append(tableName).append('(');
    	
    	int nonNullCol = 0;
    	COLS[] cols = COLS.values();
        for (int i = 0; i < cols.length; i++) {
        	// A comma follows a kept column whenever it is not last in COLS, which gives a
        	// well-formed list only while the final COLS entry is not obsolete.
        	if (!isObsolete(cols[i].name())) {
	        	sql.append(cols[i].name());
	        	nonNullCol++;
	        	if (i < cols.length - 1) {
	        		sql.append(", ");
	        	}
        	}
        }
        sql.append(") VALUES (");
        for (int i = 0; i < nonNullCol; i++) {
        	sql.append('?');
        	if (i < nonNullCol - 1) {
        		sql.append(", ");
        	}
        }
        sql.append(')');
    	return sql.toString();
    }
    
    /**
     * Exact, case-sensitive match against OBSOLETE_COLS; these columns are neither listed in the
     * INSERT nor read from the source row.
     */
    protected boolean isObsolete(String colName) {
    	OBSOLETE_COLS oc[] = OBSOLETE_COLS.values();
    	for (int j = 0; j < oc.length; j++) {
    		if (oc[j].name().equals(colName)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Binds one source row plus its keystore certificate to insertPS and executes it at once.
     */
    protected void populateDBFromCert(String tgtTableName,
            Connection tgtCon, ResultSet resultSet, PreparedStatement insertPS, 
            KeyStore ks) throws Exception {
    	COLS[] cols = COLS.values();
    	String alias = resultSet.getString(ALIAS);
    	int colIdx = 0;
    	// KeyStore.getCertificate returns null when the alias is absent, and the derived columns
    	// then fall back to the null, 0 or -1 defaults of getObjectForColumn.
    	X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
    	for (int i = 0; i < cols.length; i++) {
    		System.out.println("V2CertDataHandler cols[i].name()="+cols[i].name());
    		System.out.println("V2CertDataHandler colIdx="+colIdx);
    		// Skipping without advancing colIdx keeps parameter numbers aligned with the
    		// placeholders: UUID binds to 1, TARGETUUID is skipped, and CREATIONDATE binds to 6.
    		if (isObsolete(cols[i].name())) {
    			System.out.println("V2CertDataHandler isObsolete");
    			continue;
    		}
    		colIdx++;
    		// New columns are derived from the certificate; all others are read from the source
    		// row under the same column name.
    		if (this.isNewColumn(cols[i].name())) {
    			System.out.println("V2CertDataHandler isNewColumn");
    			Object value = this.getObjectForColumn(cols[i].name(), cert);
    			System.out.println("V2CertDataHandler value="+value);
    			insertPS.setObject(colIdx, value);
    		} else {
    			System.out.println("V2CertDataHandler isNewColumn else");
    			System.out.println("V2CertDataHandler value="+resultSet.getObject(cols[i].name()));
    			insertPS.setObject(colIdx, resultSet.getObject(cols[i].name()));
    		}
    	}
    	insertPS.execute();
    }
    
	/**
	 * Maps a new column name, matched case-insensitively, to a value derived from the certificate;
	 * unknown names and null return null.
	 */
	protected Object getObjectForColumn(String colName, X509Certificate cert) throws Exception {
        if (colName == null) return null;
        
    	// KEY_DATA stores the DER encoding of the certificate encrypted by EncryptionManager, not
    	// the raw bytes.
    	if (NEW_COLS.KEY_DATA.name().equalsIgnoreCase(colName)) {
    		if(cert != null && cert.getEncoded() != null) {
    			return EncryptionManager.getInstance().encrypt(cert.getEncoded());    			
    		} else {
    			return null;
    		}
    	} else if (NEW_COLS.CERTIFICATE_LENGTH.name().equalsIgnoreCase(colName)) {
    		// The length is the byte count of the DER encoding, with 0 for a missing certificate.
    		if(cert != null && cert.getEncoded() != null) {
    			return (new Integer(cert.getEncoded().length));
    		} else {
    			return new Integer(0);
    		}
    	} else if (NEW_COLS.SHA1PUBKEY_SKI.name().equalsIgnoreCase(colName)) {
    		if(cert != null) {
    			return skiDefSHA1.getSubjectKeyIdentifier(cert); 
    		} else {
    			return null;
    		}
    	} else if (NEW_COLS.X509EXT_SKI.name().equalsIgnoreCase(colName)) {
    		if(cert != null) {
    			return skiDefX509.getSubjectKeyIdentifier(cert); 
    		} else {
    			return null;
    		}
    	} else if (NEW_COLS.DIGITAL_SIGNATURE_ALGORITHM.name().equalsIgnoreCase(colName)) {
    		// Stored as a DSA_TYPE ordinal, with -1 when there is no certificate.
    		if(cert != null) {
	    		String alg = cert.getSigAlgName();
	    		return getDigitalSignatureAlgorithmValue(alg);
    		} else {
    			return -1;
    		}    		
    	} else if (NEW_COLS.CRYPTO_USAGE.name().equalsIgnoreCase(colName)) {
    		if(cert != null) {
    			return TKLMUtil.computeUsageMaskString(cert);
    		} else {
    			return null;
    		}    		
    	} else if (NEW_COLS.ALGORITHM.name().equalsIgnoreCase(colName)) {
    		if(cert != null) {
    			return TKLMUtil.getAlgorithmName(cert);
    		} else {
    			return null;
    		}    		
    	} else if (NEW_COLS.LENGTH.name().equalsIgnoreCase(colName)) {
    		if(cert != null) {
    			return TKLMUtil.getLength(cert);
    		} else {
    			return new Integer(0);
    		}    		
    	}
    	return null;
    }
    
    /**
     * Classifies a signature algorithm name by substring tests taken in order and returns the
     * DSA_TYPE ordinal, or -1 when none match; for example SHA256withRSA gives 5 and SHA1withDSA
     * gives 9.
     */
    protected int getDigitalSignatureAlgorithmValue(String sigAlg) {
    	DSA_TYPE dsaType = null;
    	if(sigAlg.contains("MD2") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.MD2_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("MD5") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.MD5_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("SHA1") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.SHA1_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("SHA224") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.SHA224_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("SHA256") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.SHA256_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("SHA384") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.SHA384_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("SHA512") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.SHA512_WITH_RSA_ENCRYPTION;
		} else if(sigAlg.contains("DSA") && !sigAlg.contains("EC") && sigAlg.contains("SHA1")) {
			dsaType = DSA_TYPE.DSA_WITH_SHA1;
		} else if(sigAlg.contains("DSA") && !sigAlg.contains("EC") && sigAlg.contains("SHA224")) {
			dsaType = DSA_TYPE.DSA_WITH_SHA224;
		} else if(sigAlg.contains("DSA") && !sigAlg.contains("EC") && sigAlg.contains("SHA256")) {
			dsaType = DSA_TYPE.DSA_WITH_SHA256;
		} else if(sigAlg.contains("EC") && sigAlg.contains("SHA1")) {
			dsaType = DSA_TYPE.ECDSA_WITH_SHA1;
		} else if(sigAlg.contains("EC") && sigAlg.contains("SHA224")) {
			dsaType = DSA_TYPE.ECDSA_WITH_SHA224;
		} else if(sigAlg.contains("EC") && sigAlg.contains("SHA256")) {
			dsaType = DSA_TYPE.ECDSA_WITH_SHA256;
		} else if(sigAlg.contains("EC") && sigAlg.contains("SHA384")) {
			dsaType = DSA_TYPE.ECDSA_WITH_SHA384;
		} else if(sigAlg.contains("EC") && sigAlg.contains("SHA512")) {
			dsaType = DSA_TYPE.ECDSA_WITH_SHA512;
		} else if(sigAlg.contains("PSS") && sigAlg.contains("RSA")) {
			dsaType = DSA_TYPE.RSASSA_PSS;
		} else {
			return -1;
		}
    	return dsaType.ordinal();
    }
    
    /**
     * Ordinals are the stored values of DIGITAL_SIGNATURE_ALGORITHM, so inserting or reordering
     * constants changes what gets written; UNUSED holds ordinal 0.
     */
    private enum DSA_TYPE {
    	UNUSED,
    	MD2_WITH_RSA_ENCRYPTION,    	
    	MD5_WITH_RSA_ENCRYPTION,
    	SHA1_WITH_RSA_ENCRYPTION,
    	SHA224_WITH_RSA_ENCRYPTION,
    	SHA256_WITH_RSA_ENCRYPTION,
    	SHA384_WITH_RSA_ENCRYPTION,
    	SHA512_WITH_RSA_ENCRYPTION,
    	RSASSA_PSS,
    	DSA_WITH_SHA1,
    	DSA_WITH_SHA224,
    	DSA_WITH_SHA256,
    	ECDSA_WITH_SHA1,
    	ECDSA_WITH_SHA224,
    	ECDSA_WITH_SHA256,
    	ECDSA_WITH_SHA384,
    	ECDSA_WITH_SHA512,
    	EXTENDED;

    }
    
    /**
     * Case-insensitive match against NEW_COLS; a match means the value is computed from the
     * certificate rather than read from the source.
     */
    protected boolean isNewColumn(String colName) {
    	NEW_COLS nc[] = NEW_COLS.values();
		for (int j = 0; j < nc.length; j++) {
			if (nc[j].name().equalsIgnoreCase(colName)) {
				return true;
			}
		}
    	return false;
    }
    
	
	/**
	 * Target column order, which fixes both the INSERT column list and the parameter numbering;
	 * every name that is neither obsolete nor new must exist in the source result set.
	 */
	public enum COLS {
        UUID, DESCRIPTION, ISSUERNAME, SERIALNUMBER, SUBJECTNAME, TARGETUUID, 
        CREATIONDATE, ACTIVATIONDATE, EXPIRATIONDATE, DESTROYDATE, COMPROMISEDATE, RETIREDATE, AUTOSTATECHANGE, 
        STATE, PREVSTATE, OWNER, ARCHIVETIME, HASHVALUE, VERSION, NOTIFY, TRUSTED, 
        LEASE_TIME, CONTACT_INFO, LAST_CHANGED_DATE, COMPROMISE_OCCURRENCE_DATE, OPERATIONAL_POLICY, CERTIFICATE_TYPE, PROCESS_START_DATE,
        PROTECT_STOP_DATE, REVOKE_REASON_CODE, REVOKE_REASON_MESSAGE, USAGE_VALUE, USAGE_TOTAL, USAGE_LIMIT_TYPE,KEY_DATA, 
        PENDING_TRUST, PENDING_TRUST_DATE, DIGITAL_SIGNATURE_ALGORITHM, CERTIFICATE_LENGTH,
        X509EXT_SKI, SHA1PUBKEY_SKI,CRYPTO_USAGE;
    }
	
    /**
     * Columns whose values getObjectForColumn derives from the keystore certificate.
     */
    private enum NEW_COLS {
        CERTIFICATE_LENGTH, DIGITAL_SIGNATURE_ALGORITHM, SHA1PUBKEY_SKI, KEY_DATA,
        X509EXT_SKI,CRYPTO_USAGE, ALGORITHM, LENGTH;
    }
    
    /**
     * Columns left out of the target INSERT altogether.
     */
    private enum OBSOLETE_COLS {
    	TARGETUUID, RETIREDATE, STATE; 
    }
}
