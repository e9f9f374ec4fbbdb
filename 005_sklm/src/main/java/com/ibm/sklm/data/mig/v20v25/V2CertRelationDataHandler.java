/*
 * Copies every KMT_CERTSTR_RN row from the source to the target, keeping UUID, ALIAS and
 * DEVICE_TYPE_ID and replacing KEYSTOREID with the UUID of the target's defaultKeyStore.
 * getKeystoreId looks up that UUID once before the copy. getInsertSQL and the binding loop both
 * follow COLS order, with placeholder n bound to the constant of ordinal n-1.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V2CertRelationDataHandler extends GenericTableDataMigrator {
    private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_CERTSTR_RN.name();    
    private static final String SEL_SQL = "SELECT * FROM " + TABLE_NAME;
    protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
    protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";
    
    @Override
    public void migrateData(String srcTableName, String tgtTableName,
            Connection srcDBCon, Connection tgtDBCon) throws Exception {
        // Only reported; the copy proceeds with the fixed table either way.
        if (!srcTableName.equals(TABLE_NAME) || !tgtTableName.equals(TABLE_NAME)) {
            System.out.println("Invalid source/target table name");
        }
        String keystoreID = getKeystoreId(tgtDBCon);
        ResultSet resultSet = null;
        resultSet = srcDBCon.createStatement().executeQuery(SEL_SQL);
        PreparedStatement insertPS = tgtDBCon.prepareStatement(getInsertSQL());
        // Each row is inserted right after binding, so rows copied before a failure stay in the
        // target.
        while (resultSet.next()) {
        	COLS[] cols = COLS.values();
            for (int i = 0; i < cols.length; i++) {
            	// Every row gets the same keystore ID, whatever its source value.
            	if (cols[i].name().equals(COLS.KEYSTOREID.name())) {
            		insertPS.setObject(cols[i].ordinal()+1, keystoreID);
            	} else {
            		insertPS.setObject(cols[i].ordinal()+1, resultSet.getObject(cols[i].name()));
            	}
            }
            insertPS.execute();
        }
    }
    
    protected String getInsertSQL() {
    	StringBuffer sql = new StringBuffer("INSERT INTO ");
    	sql.append(TABLE_NAME).append('(');
    	COLS[] cols = COLS.values();
    	int size = cols.length;
        for (int i = 0; i < size; i++) {
        	sql.append(cols[i].name());
        	if (i < size - 1) {
        		sql.append(", ");
        	}
        }
        sql.append(") VALUES (");
        for (int i = 0; i < size; i++) {
        	sql.append('?');
        	if (i < size - 1) {
        		sql.append(", ");
        	}
        }
        sql.append(')');
    	return sql.toString();
    }
    
    /**
     * Falls back to DUMMY-KEYSTORE-1 when no defaultKeyStore row exists, its UUID is null or
     * blank, or the query fails; errors are swallowed without logging.
     */
    protected String getKeystoreId(Connection con) {
    	String keystoreID = DEFAULT_KEYSTR_UUID;
        try {
		 	Statement st =con.createStatement(); 
			ResultSet resultSet = st.executeQuery("SELECT UUID FROM KMT_KEYSTR WHERE KEYSTORENAME = '" + DEFAULT_KESTR_NAME + "'") ;
		 	if (resultSet.next()) {
		 		keystoreID = resultSet.getString(1);
		 	}
		 	if (keystoreID == null || keystoreID.trim().length() == 0) {
		 		keystoreID = DEFAULT_KEYSTR_UUID;
		 	}		
		} catch (Exception e) {
			keystoreID = DEFAULT_KEYSTR_UUID;
		} 
        return keystoreID;
    }
    
    /**
     * Order sets the placeholder positions: UUID is 1 and KEYSTOREID is 4.
     */
    private enum COLS {
        UUID, ALIAS, DEVICE_TYPE_ID, KEYSTOREID;
    }
   
}
