package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Copies KMT_GROUP rows column by column. LAST_UPDATE_TIMESTAMP is not in INSERT_COLS, so it is
 * not copied.
 */
public class V2GroupDataHandler extends GenericTableDataMigrator{
	private static final Object TABLE_NAME = Constants.TGT_DB_TABLES.KMT_GROUP.name();
    public enum COLS {
    	ACTIVATIONDATE, ACTIVESTATEDURATION, DEVICE_TYPE_ID, GROUPNAME, GROUPTYPE,
    	INITIALIZATIONDATE, KEYCOUNT, KEYUNUSED, LASTACTIVEMEMBER, LAST_UPDATE_TIMESTAMP, UUID, VERSION
    }
    private enum NEW_COLS {}
	
    private enum INSERT_COLS {
    	ACTIVATIONDATE, ACTIVESTATEDURATION, DEVICE_TYPE_ID, GROUPNAME, GROUPTYPE,
    	INITIALIZATIONDATE, KEYCOUNT, KEYUNUSED, LASTACTIVEMEMBER, UUID, VERSION
    }    
	
	@Override
	public void migrateData(String srcTable, String targetTable, Connection srcConn, Connection targetConn) throws Exception {
		if (!srcTable.equals(TABLE_NAME) || !targetTable.equals(TABLE_NAME))
			System.out.println("Invalid source/target table name");
		// get all records from SRC table!
		Statement st = srcConn.createStatement();
		ResultSet srcRS = st.executeQuery("Select * from " + srcTable); 

		// Prepare PS to insert data into TARGET table
		PreparedStatement ps =  targetConn.prepareStatement(getSQLForPreparedStatement(targetTable));
		// copy all source table rows to target table
		while(srcRS.next()){
			populateDBFromGroup(targetTable, targetConn, srcRS, ps);
		}//while
	}

	
	/**
	 * j counts only the columns that are not skipped, so COLS with skipped columns removed must
	 * keep the order of INSERT_COLS. For example, LAST_UPDATE_TIMESTAMP, the 10th in COLS, is
	 * skipped, so UUID, the 11th, binds to parameter 10.
	 */
	private void populateDBFromGroup(String tableName, Connection conn, ResultSet rs, PreparedStatement ps) throws Exception {
		COLS[] cols = COLS.values();
		int j = 0;
		for(int i=0;i<cols.length; i++){
			if(skipColumn(cols[i].name())){
				continue;
			}
			
			j++; // insert columns start with 1 & not 0
			if(isNewColumn(cols[i].name())){
				ps.setObject(j, getObjectForColumn(cols[i].name(), rs));
			}else{
				ps.setObject(j, rs.getObject(cols[i].name()));
			}
		}//for
		
		ps.execute();
	}
	
	/**
	 * Method to handle data population for columns of this table that are newly added in the target version
	 * @param columnName
	 * @param resultSet
	 * @return always null, no new columns need values
	 */
	private Object getObjectForColumn(String columnName, ResultSet resultSet) throws Exception {
		// Not reached at present, because NEW_COLS is empty.
		return null;
	}
	
	/**
	 * Method to tell if the column with this name was newly added in the target version
	 * @param columnName
	 * @return
	 */
	private boolean isNewColumn(String columnName){
		// NEW_COLS is empty, so this returns false for every column.
		NEW_COLS[] cols = NEW_COLS.values();
		for(int i=0;i<cols.length;i++){
			if(cols[i].name().equalsIgnoreCase(columnName))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the column is not in INSERT_COLS. The match ignores case.
	 */
	private boolean skipColumn(String columnName){
		INSERT_COLS[] cols = INSERT_COLS.values();
		for(int i=0;i<cols.length;i++){
			if(cols[i].name().equalsIgnoreCase(columnName))
				return false;
		}
		return true;
	}
	

	/**
	 * Builds "INSERT INTO <table>(ACTIVATIONDATE, ..., VERSION) VALUES (?, ..., ?)" with one
	 * placeholder per INSERT_COLS entry, which is 11. The last pass skips the separator, so there
	 * is no trailing comma.
	 */
	private String getSQLForPreparedStatement(String tableName) {
		StringBuffer src = new StringBuffer("INSERT INTO ").append(tableName).append("(");
		INSERT_COLS[] cols = INSERT_COLS.values();
		for(int i=0; i<cols.length; i++){
			src.append(cols[i]);
			if(i>=cols.length-1)
				continue;
			src.append(", ");
		}
		src.append(") VALUES (");
		
		for(int i=0; i<cols.length; i++){
			src.append('?');
			if(i>=cols.length-1)
				continue;
			src.append(", ");
		}
		src.append(')');
		
		return src.toString();
	}

}
