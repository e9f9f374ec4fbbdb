/*
 * Adds the PEER_TO_PEER and DS8000_TCT device types to a restored database after a table restore,
 * and leaves every other restore hook of the handler interface empty. postRestoreTableProcessing
 * first looks up PEER_TO_PEER in KMT_DEVICE_TYPE. Only when that row is missing does it insert,
 * for each of the two device types, a device type row, a key group row and two attribute rows.
 * Those inserts use fixed UUIDs, so the existence check is what stops duplicates on a later run.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DeviceTypeRestoreHandlerV30 implements ITableRestoreDataHandler {

	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = DeviceTypeRestoreHandlerV30.class.getName();
	/**
	 * Used to build the lookup query below; the inserts name their tables directly instead of
	 * using these constants.
	 */
	public final static String KMT_DEVICE_TYPE = "KMT_DEVICE_TYPE";
	public final static String KMT_DEVICE_TYPE_ATTRIBUTES = "KMT_DEVICE_TYPE_ATTRIBUTES";


	/**
	 * Sends the text both to the debug trace under the "all" category and to standard output.
	 */
	protected void log(String txt) {
		debug.trace("all", getClass().getName(), "log", txt);
		System.out.println(txt);
	}


	public void preTableRestoreProcessing(Connection conn, TableNameDetails tableNameDetails, String backpFilePath)
			throws Exception {


	}

	/**
	 * Returns false for every call, so no template data is handled by this class.
	 */
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {

		return false;
	}

	/**
	 * The tableName argument only appears in the closing message; the same inserts are attempted
	 * whichever table was just restored.
	 */
	public void postRestoreTableProcessing(Connection conn, String tableName) throws Exception {
		
	
		System.out.println("postRestoreTableProcessing : Adding P2P data ");
		String devUUID=null;
		String devTypeName=null;
		String sql = "SELECT * FROM "+KMT_DEVICE_TYPE+" WHERE NAME='PEER_TO_PEER'";

		try {
			// If several rows are named PEER_TO_PEER, the loop keeps the values of the last one
			// read.
			ResultSet rs = conn.createStatement().executeQuery(sql);
			while (rs.next()) {
				devUUID= rs.getString("UUID");
				devTypeName= rs.getString("NAME");
	
			}
		} catch (SQLException ex) {
			// A failed lookup is only printed and leaves both values null, so the method goes on
			// to attempt the inserts.
			ex.printStackTrace();
		}
		
		// Both values found means the inserts are skipped, and both null means they run. If only
		// one is null, neither branch is taken and nothing is inserted.
		if ((devUUID!=null) && (devTypeName!=null))
			System.out.println("PEER_TO_PEER Already exist");
		else if ((devUUID==null)&&(devTypeName==null)){
		
		//KMT_DEVICE_TYPE
		String insertP2PDeviceTypeQuery="INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) VALUES(14,14,0,'PEER_TO_PEER','PEER_TO_PEER')";
	
		
		//KMT_KEY_GROUPS
		String insertP2PKeyGroupQuery="INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(14,'PEER_TO_PEER',0,14,'PEER_TO_PEER KEY GROUP')";
		
		
		//KMT_DEVICE_TYPE_ATTRIBUTES
		String insertP2PAttrQuery1="INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('enableKMIPDelete', 'true', 14, 'DEVTYPEATTR-25')";
		String insertP2PAttrQuery2="INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('AddNewCertsToPending', 'false', 14, 'DEVTYPEATTR-26')";
				
		// Inserts run in dependency order: the device type first, then its key group, then the
		// attributes that point at DEVICE_TYPE_ID 14. An SQLException stops the rest of this
		// block, but the DS8000_TCT block below still runs.
		try {
			PreparedStatement insertStatement =conn.prepareStatement(insertP2PDeviceTypeQuery);
			insertStatement.executeUpdate();
			System.out.println("PEER_TO_PEER Added");
			
			insertStatement = conn.prepareStatement(insertP2PKeyGroupQuery);
			insertStatement.executeUpdate();
			System.out.println("PEER_TO_PEER Added in Key Groups");
			
			
			insertStatement = conn.prepareStatement(insertP2PAttrQuery1);
			insertStatement.executeUpdate();
			System.out.println("enableKMIPDeleteAdded Added");
			
			insertStatement = conn.prepareStatement(insertP2PAttrQuery2);
			insertStatement.executeUpdate();
			System.out.println("AddNewCertsToPending Added");
			
			
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		
		
		
		// Unlike PEER_TO_PEER, where every id is 14, DS8000_TCT gets UUID 15 but uses 12 as its
		// base family and key group reference.
		System.out.println("postRestoreTableProcessing : Adding DS8K_TCT data ");
		
		//KMT_DEVICE_TYPE
		String insertTCTDeviceTypeQuery="INSERT INTO KMT_DEVICE_TYPE(UUID,BASE_FAMILY_ID,VERSION,NAME,ROLE_NAME) VALUES(15,12,0,'DS8000_TCT','DS8000_TCT')";
	
		
		//KMT_KEY_GROUPS
		String insertTCTKeyGroupQuery="INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(15,'DS8000_TCT',0,12,'DS8000_TCT KEY GROUP')";
		
		
		//KMT_DEVICE_TYPE_ATTRIBUTES
		String insertTCTAttrQuery1="INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('enableKMIPDelete', '0', 15, 'DEVTYPEATTR-27')";
		String insertTCTAttrQuery2="INSERT INTO KMT_DEVICE_TYPE_ATTRIBUTES(ATTR_NAME,ATTR_VALUE,DEVICE_TYPE_ID,UUID) VALUES ('AddNewCertsToPending', 'false', 15, 'DEVTYPEATTR-28')";
				
		// A failure here is printed and skips only the remaining DS8000_TCT inserts.
		try {
			PreparedStatement insertStatement =conn.prepareStatement(insertTCTDeviceTypeQuery);
			insertStatement.executeUpdate();
			System.out.println("DS8K_TCT Added");
			
			insertStatement = conn.prepareStatement(insertTCTKeyGroupQuery);
			insertStatement.executeUpdate();
			System.out.println("DS8K_TCT Added in Key Groups");
			
			
			insertStatement = conn.prepareStatement(insertTCTAttrQuery1);
			insertStatement.executeUpdate();
			System.out.println("enableKMIPDeleteAdded Added for DS8K_TCT");
			
			insertStatement = conn.prepareStatement(insertTCTAttrQuery2);
			insertStatement.executeUpdate();
			System.out.println("AddNewCertsToPending Added for DS8K_TCT");
			
			
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		
		
		
		
		// Printed only when the insert branch ran, because it sits inside that branch.
		System.out.println("POST PROCESSING FINSIHED : "+tableName);
			
	}
	}


	public void processDefaultValues(TableNameDetails tableNameDetails, String databaseSchema, Connection conn,
			List<String> defaultFiles) throws Exception {
		
		

	}

	public void addCustProperty(String property, Object value) {

	}

	/**
	 * Nothing is stored by addCustProperty, so any property name gives null.
	 */
	public Object getCustProperty(String property) {

		return null;
	}

}
