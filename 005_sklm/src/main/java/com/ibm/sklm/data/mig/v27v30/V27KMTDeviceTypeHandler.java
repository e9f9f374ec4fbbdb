/*
 * Runs the inherited table migration for the device type table and then adds two fixed device
 * types, UUIDs 14 and 15, each with two attribute rows, on the target connection. Each type is
 * inserted only when a count query finds no row with its UUID, and a constraint violation during
 * its inserts is logged instead of failing the migration. Other SQL errors from that step are
 * printed and rethrown.
 */
package com.ibm.sklm.data.mig.v27v30;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.v25v26.GenericTableDataMigrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;

public class V27KMTDeviceTypeHandler extends GenericTableDataMigrator {

	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name();

	/**
	 * A count query always returns one row, so its single value answers the existence check.
	 */
	private String existDeviceTypeuery = "SELECT count(*) FROM KMT_DEVICE_TYPE WHERE UUID = ?";
	private static final String insertP2PDeviceTypeQuery = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) VALUES(14,14,0,'PEER_TO_PEER','PEER_TO_PEER')";
	
	private static final String insertP2PKeyGroupQuery = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(14,'PEER_TO_PEER',0,14,'PEER_TO_PEER KEY GROUP')";	
	        
	private static final String insertP2PAttrQuery1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('enableKMIPDelete', '0', 14, 'DEVTYPEATTR-25')";
	private static final String insertP2PAttrQuery2 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('AddNewCertsToPending', 'false', 14, 'DEVTYPEATTR-26')";
	        
	private static final String insertTCTDeviceTypeQuery = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) VALUES(15,12,0,'DS8000_TCT','DS8000_TCT')";
	
	private static final String insertTCTKeyGroupQuery = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(15,'DS8000_TCT',0,12,'DS8000_TCT KEY GROUP')";
	        
	private static final String insertTCTAttrQuery1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('enableKMIPDelete', '0', 15, 'DEVTYPEATTR-27')";        
	private static final String insertTCTAttrQuery2 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('AddNewCertsToPending', 'false', 15, 'DEVTYPEATTR-28')";



	@Override	
public void migrateData(String tableName, String srcDB,Connection sourceConnection, Connection connection) throws Exception {	
	// The fixed rows are added only after the inherited copy returns, so a type already copied
	// from the source is seen as existing and skipped.
	super.migrateData(tableName, srcDB, sourceConnection, connection);	
                //allow extra record who are not presents after migration        
	try {            
		insertAdditionalDeviceTypeRecords(connection);	
	} catch(SQLException se){	
		se.printStackTrace();	
		throw se;	
	}	
}
	
	/**
	 * Returns false both when no row matches and when the query throws, so a failed check still
	 * leads the caller to attempt the inserts.
	 */
	public boolean existDeviceType(int uuid, Connection conn){
		log("Checking if device type exist : " + uuid);
		PreparedStatement existDeviceTypeStmt = null;
		ResultSet rs = null;
		try{	
			existDeviceTypeStmt = conn.prepareStatement(existDeviceTypeuery);	
			existDeviceTypeStmt.setInt(1, uuid);
			rs  =  existDeviceTypeStmt.executeQuery();	
			if (rs.next()){
				int cnt = rs.getInt(1);
				log("device type exist : " + (cnt > 0));
				return cnt > 0;
			}	
		} catch(SQLException e){	
			e.printStackTrace();	
			log("Error while checking ");
		}
		log("device type exist : false");
		return false;
	}
        
	private void removeKGData(Connection connection) throws SQLException {
		
	}
	
	/**
	 * Each type's three inserts run in order in one try block, so a constraint violation on one
	 * skips the remaining inserts of that type but not the other type. One statement serves all
	 * inserts and is closed at the end.
	 */
	protected void insertAdditionalDeviceTypeRecords(Connection connection) throws SQLException {	
	
		Statement statement = null;	
		statement = connection.createStatement();	
		if (!existDeviceType(14, connection)) {	
			try {
				log("Insert new Device types ");
				statement.executeUpdate(insertP2PDeviceTypeQuery);
				log("Inserted P2P Device type ");
				statement.executeUpdate(insertP2PAttrQuery1);
				log("Inserted P2P attribute 1 ");
				statement.executeUpdate(insertP2PAttrQuery2);	
				log("Inserted P2P attribute 2 ");
			}catch(SQLIntegrityConstraintViolationException e){	
				log("P2P Device type entry may be already exist");	
			 
			}

		}	
		// Checked independently of type 14, so either type can be added alone.
		if (!existDeviceType(15, connection)) {	
			try {	
				statement.executeUpdate(insertTCTDeviceTypeQuery);
				log("Inserted TCT Device type ");
				statement.executeUpdate(insertTCTAttrQuery1);	
				log("Inserted TCT attribute 1 ");
				statement.executeUpdate(insertTCTAttrQuery2);	
				log("Inserted TCT attribute 2 ");

			}catch(SQLIntegrityConstraintViolationException e){	
				log("TCT Device type entry may be already exist");	
			}	
		}	
		statement.close();	
	}	

}
