/*
 * Copies every row of the source KMT_KMIP_ATTR_DIGEST into the target. Four columns are copied by
 * name, and KEY_FORMAT, which is new in the target, is set to 1 for each row. migrateData prepares
 * the shared insert statement and then calls populateDBFromRecord once per source row. The source
 * query always uses TABLE_NAME rather than the srcTable argument.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V2KMIPAttrDigestHandler extends GenericTableDataMigrator {
	protected static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KMIP_ATTR_DIGEST.name();
	protected static final String INSERT_SQL = "INSERT INTO KMT_KMIP_ATTR_DIGEST (HASHING_ALGORITHM, DIGEST_VALUE, MANAGED_OBJECT_UUID, INDEX_ID, KEY_FORMAT) VALUES (?, ?, ?, ?, ?)";
	protected static final String SELECT_SQL = "SELECT * FROM "+TABLE_NAME;
	
	/**
	 * Set by migrateData before the row loop; populateDBFromRecord relies on it being prepared
	 * already.
	 */
	protected PreparedStatement insPS = null;
	
	private enum V2_NEW_COLS{
		KEY_FORMAT;
	}
	
	/**
	 * Constant order must match the placeholder order of INSERT_SQL, since the loop binds them by
	 * position.
	 */
	private enum COLS{
		HASHING_ALGORITHM, DIGEST_VALUE, MANAGED_OBJECT_UUID, INDEX_ID, KEY_FORMAT;
	}
	
	@Override
	public void migrateData(String srcTable, String targetTable, Connection srcConn, Connection targetConn) throws Exception {
		if (!srcTable.equals(TABLE_NAME) || !targetTable.equals(TABLE_NAME))
			System.out.println("Invalid source/target table name");		
		// get all records from SRC table!
		Statement st = srcConn.createStatement();
		ResultSet srcRS = st.executeQuery(SELECT_SQL);
		insPS = targetConn.prepareStatement(INSERT_SQL);
		
		while(srcRS.next())
			this.populateDBFromRecord(targetTable, targetConn, srcRS);
	}
	
	
	private void populateDBFromRecord(String tableName, Connection conn, ResultSet rs) throws Exception{	
		COLS[] cols = COLS.values();
		// j is always i+1, the 1-based JDBC index for cols[i].
		int j = 1;
		for(int i=0;i<cols.length; i++){			
			if(V2_NEW_COLS.KEY_FORMAT.name().equalsIgnoreCase(cols[i].name())){ // set default!
				// KEY_FORMAT is not read from the source row; the same integer 1 is bound for
				// every row.
				insPS.setObject(j, 1); // default value for KEY_FORMAT
			}else{
				insPS.setObject(j, rs.getObject(cols[i].name()));
			}
				
			j++; // insert Index starts with 1 & not 0
		}//for
		
		insPS.execute();
	}

}
