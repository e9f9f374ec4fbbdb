/*
 * Copies every KMT_GROUP_MEMBERS row from the source connection into the same table on the target,
 * unchanged. getInsertSQL builds an INSERT over the four COLS columns. migrateData reads each
 * column by name and binds it at its enum ordinal plus one.
 */
package com.ibm.sklm.data.mig.v25v26;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V26KMTGroupMemberDataHandler extends GenericTableDataMigrator {

    private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_GROUP_MEMBERS.name();
    private static final String SEL_SQL = "SELECT * FROM " + TABLE_NAME;
    protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";

    protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";

    @Override
    public void migrateData(String srcTableName,String tgtTableName,Connection srcConnection,Connection tgtConnection)
        throws Exception {
        // A mismatch is only printed, and the copy still uses the fixed TABLE_NAME.
        if(!srcTableName.equals(TABLE_NAME) || !tgtTableName.equals(TABLE_NAME)) {
            System.out.println("Invalid source/target table name");
        }
        Statement selStmt = srcConnection.createStatement();
        ResultSet srcRS = selStmt.executeQuery(SEL_SQL);
        // One prepared statement is reused across all rows; each execute inserts a single row.
        PreparedStatement pStatemet = tgtConnection.prepareStatement(getInsertSQL());

        while (srcRS.next()) {
        	
        	COLS[] values = COLS.values();
          	for (int i = 0; i < values.length; i++) {
        		// Enum position maps to the 1-based JDBC index, so MEMBERTYPE (ordinal 2) binds to
        		// parameter 3, matching its place in the INSERT column list.
        		pStatemet.setObject(values[i].ordinal()+1, srcRS.getObject(values[i].name()));
            }
            pStatemet.execute();
        }
    }
    
    /**
     * The declaration order here must stay in step with the INSERT column list, since both the
     * column list and the parameter indexes come from it.
     */
    private enum COLS {
        GROUPID,
        MEMBERID,
        MEMBERTYPE,
        LAST_UPDATE_TIMESTAMP
    }

    protected String getInsertSQL() {
        // Yields "INSERT INTO KMT_GROUP_MEMBERS(GROUPID, MEMBERID, MEMBERTYPE,
        // LAST_UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?)".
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
