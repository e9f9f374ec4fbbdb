/*
 * Creates one KMT_KEY_GROUPS row on the target for each KMT_DEVICE_TYPE row in the source, so the
 * target table differs from the one being read. The srcTableName and tgtTableName arguments are
 * not used. getInsertSQL lists the five COLS columns, and migrateData binds them by fixed
 * positions that must follow that order.
 */
package com.ibm.sklm.data.mig.v26v27;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.v25v26.GenericTableDataMigrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V26KMTKeyGroupDataHandler extends GenericTableDataMigrator {

    private static final String SRC_TABLE_NAME = Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name();
    private static final String DE_TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KEY_GROUPS.name();
    private static final String SEL_SQL = "SELECT UUID,NAME FROM " + SRC_TABLE_NAME;
    /**
     * Holds the source cursor opened by the latest migrateData call.
     */
    private ResultSet selRS;

    @Override
    public void migrateData(String srcTableName,String tgtTableName,Connection srcConnection,Connection tgtConnection)
      throws Exception {

        Statement selStmt = srcConnection.createStatement();
        selRS = selStmt.executeQuery(SEL_SQL);
        PreparedStatement pStatemet = tgtConnection.prepareStatement(getInsertSQL());

        while (selRS.next()) {

            COLS[] values = COLS.values();
            // UUID,NAME,KEY_GROUP_TYPE,REF_IDENTIFIER,DESCRIPTION
            pStatemet.setObject(1, selRS.getString("UUID"));
            pStatemet.setObject(2, selRS.getString("NAME"));
            // KEY_GROUP_TYPE is always bound as the integer 0.
            pStatemet.setObject(3, 0);
            pStatemet.setObject(4, selRS.getString("UUID"));
            // The description appends a suffix to the name, e.g. NAME "TAPE" becomes "TAPE Key
            // Group".
            pStatemet.setObject(5, selRS.getString("NAME")+ " Key Group");

            pStatemet.execute();
        }
    }

    private enum COLS {
        UUID,
        NAME,
        KEY_GROUP_TYPE,
        REF_IDENTIFIER,
        DESCRIPTION
    }

    protected String getInsertSQL() {
        // Yields "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER,
        // DESCRIPTION) VALUES (?, ?, ?, ?, ?)".
        StringBuffer sbuf = new StringBuffer("INSERT INTO ").append(DE_TABLE_NAME).append('(');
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
