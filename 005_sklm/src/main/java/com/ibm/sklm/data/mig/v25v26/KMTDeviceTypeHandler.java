/*
 * Copies the device type table through the inherited generic migrator, then adds two fixed device
 * types, each with two attributes. PEER_TO_PEER has UUID 14 and DS8000_TCT has UUID 15 under base
 * family 12. Finally it rebuilds KMT_KEY_GROUPS from scratch, deleting every row and inserting one
 * key group per device type now in the target. The order matters: the fixed types are inserted
 * before the rebuild, so they receive key groups as well.
 */
package com.ibm.sklm.data.mig.v25v26;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class KMTDeviceTypeHandler extends GenericTableDataMigrator {
	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name();
	
	/**
	 * UUID 14 is reused as DEVICE_TYPE_ID in the two P2P attribute rows, so these values must
	 * change together.
	 */
	private static final String insertP2PDeviceTypeQuery = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) "
			+ "VALUES(14,14,0,'PEER_TO_PEER','PEER_TO_PEER')";

	private static final String insertP2PKeyGroupQuery = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) "
			+ "VALUES(14,'PEER_TO_PEER',0,14,'PEER_TO_PEER KEY GROUP')";
	
	/**
	 * The attribute UUIDs DEVTYPEATTR-25 to DEVTYPEATTR-28 are fixed literals across the four
	 * attribute inserts.
	 */
	private static final String insertP2PAttrQuery1= "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES "
			+ "('enableKMIPDelete', '0', 14, 'DEVTYPEATTR-25')";
	
	private static final String insertP2PAttrQuery2= "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES "
			+ "('AddNewCertsToPending', 'false', 14, 'DEVTYPEATTR-26')";
	
	/**
	 * The TCT type has UUID 15 but BASE_FAMILY_ID 12, placing it under the family of device type
	 * 12, unlike P2P, which is its own family.
	 */
	private static final String insertTCTDeviceTypeQuery = "INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) "
			+ "VALUES(15,12,0,'DS8000_TCT','DS8000_TCT')";

	private static final String insertTCTKeyGroupQuery = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) "
			+ "VALUES(15,'DS8000_TCT',0,12,'DS8000_TCT KEY GROUP')";
	
	private static final String insertTCTAttrQuery1 = "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES "
			+ "('enableKMIPDelete', '0', 15, 'DEVTYPEATTR-27')";
	
	private static final String insertTCTAttrQuery2= "INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES "
			+ "('AddNewCertsToPending', 'false', 15, 'DEVTYPEATTR-28')";
	
	@Override
	public void migrateData(String sourceTableName, String targetTableName, Connection sourceConn, Connection targetConn) throws Exception {
		super.migrateData(sourceTableName, targetTableName, sourceConn, targetConn);
		
		// The new types must exist before insertKGData reads KMT_DEVICE_TYPE; otherwise types 14
		// and 15 would get no key group.
		insertAdditionalDeviceTypeRecords(targetConn);		
		removeKGData(targetConn);
		insertKGData(targetConn);
	}

	private void removeKGData(Connection conn) throws SQLException {
        // Clears all key groups so that insertKGData can recreate one per device type without
        // clashing with existing rows.
        String sql = "delete from " + Constants.TGT_DB_TABLES.KMT_KEY_GROUPS.name();
        Statement stmt = null;
        
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();
        }
        catch (SQLException e) {
            // The stack trace is printed and the exception rethrown, so the caller's migration
            // stops.
            e.printStackTrace();
            throw e;
        } 
	}
	
	private void insertKGData(Connection conn) throws SQLException {
        String sqlToDev = "select * from " + Constants.TGT_DB_TABLES.KMT_DEVICE_TYPE.name();
        ResultSet rsToDev = null;
        Statement stmt = null;
        PreparedStatement insertToKG = null;
        
        try {
            stmt = conn.createStatement();
            rsToDev = stmt.executeQuery(sqlToDev);
            // Reads the target table, so every device type, copied or newly added, gets a group.
            insertToKG = conn.prepareStatement("INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(?,?,?,?, ?)");
            
            while (rsToDev.next()) {
                // The device type UUID serves as both the group UUID and REF_IDENTIFIER, with
                // KEY_GROUP_TYPE 0. The description appends " Key Group", e.g. "PEER_TO_PEER Key
                // Group".
                insertToKG.setObject(1, rsToDev.getString("UUID"));
                insertToKG.setObject(2, rsToDev.getString("NAME"));
                insertToKG.setObject(3, 0);
                insertToKG.setObject(4, rsToDev.getString("UUID"));
                insertToKG.setObject(5, rsToDev.getString("NAME") + " Key Group");
                insertToKG.executeUpdate();
            }
            stmt.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } 
	}
	
	/**
	 * The six inserts run in order on one Statement: the P2P type, its two attributes, the TCT
	 * type, its two attributes. The first failure skips the rest and propagates after its stack
	 * trace is printed.
	 */
	protected void insertAdditionalDeviceTypeRecords(Connection dbConnection) throws SQLException {
		Statement st = null;
		try {
			st = dbConnection.createStatement();
			log("Insert new Device types ");
			//P2P Device type creation
	    	st.executeUpdate(insertP2PDeviceTypeQuery);
	    	log("Inserted P2P Device type ");
	    	//P2P attribute 1 creation
	    	st.executeUpdate(insertP2PAttrQuery1);
	    	log("Inserted P2P attribute 1 ");
	    	//P2P attribute 2 creation
	    	st.executeUpdate(insertP2PAttrQuery2);
	    	log("Inserted P2P attribute 2 ");
	    	//TCT Device type creation
	    	st.executeUpdate(insertTCTDeviceTypeQuery);
	    	log("Inserted TCT Device type ");
	    	//TCT attribute 1 creation
	    	st.executeUpdate(insertTCTAttrQuery1);
	    	log("Inserted TCT attribute 1 ");
	    	//TCT attribute 2 creation
	    	st.executeUpdate(insertTCTAttrQuery2);
	    	log("Inserted TCT attribute 2 ");
	    	st.close();
	    } catch (SQLException e) {
	    	e.printStackTrace();
	    	throw e;
	    }
	}
	
}
