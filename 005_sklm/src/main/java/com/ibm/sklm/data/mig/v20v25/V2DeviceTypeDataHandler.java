/*
 * Replaces the generic migration for KMT_DEVICE_TYPE without calling super. Every source row is
 * copied in ascending UUID order with its UUID kept. addNewDevice then adds five device types of
 * the target version, each with a fixed UUID, family id and version 0. A type is added only when
 * no row with the same NAME already exists, so a type carried over from the source is left as it
 * is.
 */
package com.ibm.sklm.data.mig.v20v25;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V2DeviceTypeDataHandler extends GenericTableDataMigrator{
	private static final String INSERT_SQL_PS = "INSERT INTO KMT_DEVICE_TYPE  (BASE_FAMILY_ID, NAME, ROLE_NAME,VERSION) VALUES(?, ?, ?, ?)";
	private static final String INSERT_SQL_PS_WITH_UUID = "INSERT INTO KMT_DEVICE_TYPE  (BASE_FAMILY_ID,NAME, ROLE_NAME,VERSION,UUID) VALUES(?, ?, ?, ?,?)";
	private static final String DELETE_SQL_PS= "DELETE FROM  KMT_DEVICE_TYPE  WHERE UUID = ?";

	private enum COLS{
		BASE_FAMILY_ID, NAME, ROLE_NAME,VERSION;
	}
	
	/**
	 * ordinal()+1 is used as the placeholder index for INSERT_SQL_PS_WITH_UUID. The constant order
	 * must match that statement's column list, so NAME (ordinal 1) binds parameter 2.
	 */
	private enum COLS_WITH_UUID{
		BASE_FAMILY_ID, NAME, ROLE_NAME,VERSION,UUID;
	}
	
    /**
     * Each constant's name is written as both NAME and ROLE_NAME of the added row.
     */
    private enum NEW_DEVICE_TYPES{
    	ETERNUS_DX
    	, IBM_SYSTEM_X_SED
    	, XIV
    	, GPFS
    	,SYSLOG
    }
    
	@Override
	public void migrateData(String srcTable, String targetTable, Connection srcConn, Connection targetConn) throws Exception {
		log("Migrating Data for KMT_DEVICE_TYPE table...");
		PreparedStatement ps = null;

		// get all records from SRC table!
		Statement st = srcConn.createStatement();
		// Reading in UUID order means target rows are inserted in the same key order as the
		// source.
		ResultSet srcRS = st.executeQuery("SELECT * FROM "+srcTable + " ORDER  by UUID ASC"); 

		// Prepare PS to insert data into TARGET table
		ps =  targetConn.prepareStatement(INSERT_SQL_PS_WITH_UUID);
		// copy all source table rows to target table
		while(srcRS.next()){
			// Read only for the log line; the UUID itself is copied through the column loop below.
			int uuidInt = srcRS.getInt("UUID");
			log("\n Src table "+ srcTable + " uuid = "+uuidInt);

			//Insert record
			log("Copying Src table row to target");
			COLS_WITH_UUID[] cols = COLS_WITH_UUID.values();
			for(int j=0;j<cols.length;j++){
				Object colObj = srcRS.getObject(cols[j].name());
				ps.setObject((cols[j].ordinal()+1), colObj);
			}//for
			
			ps.execute();
			
		}//while

		// Arguments are name, UUID, family id, version and role name; for example, GPFS gets UUID
		// 12 and family 12, while SYSLOG gets UUID 13 and family 0.
		log("Adding new target table specific device types...");		
		// Add new device types of the target version
		addNewDevice(targetConn, targetTable, NEW_DEVICE_TYPES.ETERNUS_DX.name(), 1002, 4, 0, NEW_DEVICE_TYPES.ETERNUS_DX.name());
		addNewDevice(targetConn, targetTable, NEW_DEVICE_TYPES.IBM_SYSTEM_X_SED.name(), 1003, 4, 0, NEW_DEVICE_TYPES.IBM_SYSTEM_X_SED.name());
		addNewDevice(targetConn, targetTable, NEW_DEVICE_TYPES.XIV.name(), 1004, 4, 0, NEW_DEVICE_TYPES.XIV.name());
		addNewDevice(targetConn, targetTable, NEW_DEVICE_TYPES.GPFS.name(), 12, 12, 0, NEW_DEVICE_TYPES.GPFS.name());
		addNewDevice(targetConn, targetTable, NEW_DEVICE_TYPES.SYSLOG.name(), 13, 0, 0, NEW_DEVICE_TYPES.SYSLOG.name());
		
		log("---- DONE migrating data for KMT_DEVICE_TYPE table ----");
	}
	
	/**
	 * Although the parameter is named srcConn, migrateData passes the target connection, so both
	 * the check and the insert act on the target table.
	 */
	private void addNewDevice(Connection srcConn, String tableName, String buNm, 
            int buId, int familyId, int buVersion, String devTypeNm) throws Exception
	{
		String stmt = "SELECT UUID FROM "+tableName+" WHERE NAME = '" + buNm + "'";
		Statement st = srcConn.createStatement();
		ResultSet rs = st.executeQuery(stmt);
		if (!rs.next())
		{
			log("Adding device type row for "+buNm+" with uuid = "+buId);
			// This literal lists UUID first and VERSION before NAME, which is a different order
			// from the prepared statements; values are concatenated to match this order.
			stmt = "INSERT INTO "+tableName+" (UUID, BASE_FAMILY_ID, VERSION, NAME, ROLE_NAME) " +
			"VALUES( "+buId+", "+familyId+", "+buVersion+", '"+buNm+"', '"+devTypeNm+"')";			
			st.executeUpdate(stmt);
		}
		else
			log("Device "+buNm+" already exists!");
	}

}
