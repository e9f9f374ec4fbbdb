/*
 * Copies every row of the KMT_KMIP_OBJECT_SECRET_DATA table from the source connection into the
 * same-named table on the target connection, reading and binding columns by the names and order of
 * the COLS enum. getInsertSQL builds one parameterized INSERT whose placeholders follow the enum
 * ordinals, so migrateData binds each column at ordinal+1. KEYPASSWORD is the only column that is
 * transformed. A non-blank value on a row whose VERSION is not 100 is decrypted and then encrypted
 * again through EncryptionManager. Every other value is inserted as read.
 */
package com.ibm.sklm.data.mig.v25v26;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.tklm.common.util.EncryptionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V26KMIPSecretDataHandler extends GenericTableDataMigrator {

    private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KMIP_OBJECT_SECRET_DATA.name();
    private static final String SEL_SQL = "SELECT * FROM " + TABLE_NAME;
    protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";

    protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";

    @Override
    public void migrateData(String srcTableName,String tgtTableName,Connection srcConnection,Connection tgtConnection)
        throws Exception 
    {
        // A mismatch is only printed to standard output, and the copy still runs against the fixed
        // TABLE_NAME.
        if(!srcTableName.equals(TABLE_NAME) || !tgtTableName.equals(TABLE_NAME)) {
            System.out.println("Invalid source/target table name");
        }
        Statement selStmt = srcConnection.createStatement();
        
        // Columns are later read by name, so their order in the source table does not matter, but
        // each COLS name must exist there or getObject fails.
        ResultSet srcRS = selStmt.executeQuery(SEL_SQL);
        
        // Prepared once and reused for every source row; each execute inserts one row.
        PreparedStatement pStatemet = tgtConnection.prepareStatement(getInsertSQL());
        String keyPassword = null;

        while (srcRS.next()) {
        	
        	COLS[] values = COLS.values();
            String alias = srcRS.getString("ALIAS");
            
            log("ALIAS from source table - " + alias);
            
            // VERSION is read before the column loop so the KEYPASSWORD branch can decide whether
            // to convert.
            int version = srcRS.getInt("VERSION");
            for (int i = 0; i < values.length; i++) {
            	// The value is converted only when it is non-null, non-blank after trimming, and
            	// VERSION is not 100; otherwise it is bound unchanged, null included.
            	if(values[i].name().equals(COLS.KEYPASSWORD.name())){
            		String pazzword = null;
            		keyPassword = (String)srcRS.getObject(values[i].name());
            		// Version 100 secrets are already stored in the new format
            		if(keyPassword == null || keyPassword.trim().length() ==0 || version == 100){
            			log("Secret key version:100,No need to convert Secret data as already as per new format.");
        		        pazzword = keyPassword;
            			
        		    }else{
        		    	log("Secret key version:100,required to convert Secret data as per new format.");
            			// The stored value is decrypted to plaintext, and the plaintext's bytes in
            			// the platform default charset are encrypted again.
            			keyPassword = EncryptionManager.getInstance().decrypt(keyPassword);
            			byte[] encrypted = EncryptionManager.getInstance().encrypt(keyPassword.getBytes());
            		    try{
            		    	// The encrypted bytes are turned into a String as UTF-8, falling back
            		    	// to the platform default charset if that throws.
            		    	pazzword = new String(encrypted,"UTF-8");
            		    }catch(Exception ex){
            		    	pazzword = new String(encrypted);
            		    }
        		    	
        		    }
            		// KEYPASSWORD has ordinal 11, so it binds to parameter 12, matching its place
            		// in the column list built by getInsertSQL.
            		pStatemet.setObject(values[i].ordinal()+1, pazzword);
            	}else
            		pStatemet.setObject(values[i].ordinal()+1, srcRS.getObject(values[i].name()));
            }
            pStatemet.execute();
        }
    }
    
    /**
     * The order of these 23 constants fixes both the INSERT column list and the parameter indexes
     * used in migrateData.
     */
    private enum COLS {
        ACTIVATIONDATE,
        ALIAS,
        ARCHIVE_DATE,
        COMPROMISEDATE,
        COMPROMISE_OCCURRENCE_DATE,
        CONTACT_INFO,
        CRYPTO_LENGTH,
        DEACTIVATION_DATE,
        DESTROYDATE,
        FORMAT,
        INITIAL_DATE,
        KEYPASSWORD,
        KEYSTORE_UUID,
        LAST_CHANGED_DATE,
        LEASE_TIME,
        OPERATIONAL_POLICY,
        OWNER,
        PREVSTATE,
        REVOKE_REASON_CODE,
        REVOKE_REASON_MESSAGE,
        TYPE,
        UUID,
        VERSION,
    }

    protected String getInsertSQL() {
        // Produces "INSERT INTO KMT_KMIP_OBJECT_SECRET_DATA(ACTIVATIONDATE, ALIAS, ..., VERSION)
        // VALUES (?, ?, ..., ?)" with one placeholder per constant.
        StringBuffer sbuf = new StringBuffer("INSERT INTO ").append(TABLE_NAME).append('(');
        COLS[] values = COLS.values();
        for (int i = 0; i < values.length; i++) {
            sbuf.append(values[i].name());
            if(i < values.length - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(") VALUES (");
        for (int i = 0; i < values.length; i++) {
            sbuf.append('?');
            if(i < values.length - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(')');
        return sbuf.toString();
    }
}
