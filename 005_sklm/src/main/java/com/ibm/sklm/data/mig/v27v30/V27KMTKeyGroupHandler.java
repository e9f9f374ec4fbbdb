/*
 * Runs the inherited key group migration and then adds two fixed key groups, UUIDs 14 and 15, on
 * the target when a count query finds no row with that UUID. A constraint violation on either
 * insert is printed and logged rather than failing the migration; other SQL errors are printed and
 * rethrown.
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

public class V27KMTKeyGroupHandler extends GenericTableDataMigrator {

	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KEY_GROUPS.name();

	private static final String insertP2PKeyGroupQuery = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(14,'PEER_TO_PEER',0,14,'PEER_TO_PEER KEY GROUP')";
	
	private static final String insertTCTKeyGroupQuery = "INSERT INTO KMT_KEY_GROUPS(UUID, NAME, KEY_GROUP_TYPE, REF_IDENTIFIER, DESCRIPTION) VALUES(15,'DS8000_TCT',0,12,'DS8000_TCT KEY GROUP')";
	
	private static final String existKeyGroupQuery = "SELECT count(*) from KMT_KEY_GROUPS WHERE UUID= ? ";
	
	@Override
	public void migrateData(String tableName, String srcDB,Connection sourceConnection, Connection connection) throws Exception {	
		// Extra groups are inserted only after the inherited copy returns, so groups copied from
		// the source are found and not inserted again.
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
	 * leads to an insert attempt.
	 */
	public boolean existKeyGroup(int uuid, Connection conn){
		
		log("Checking if key group exist : " + uuid);
		
		PreparedStatement preStat = null;
		ResultSet rs = null;
		try{	
			preStat = conn.prepareStatement(existKeyGroupQuery);	
			preStat.setInt(1, uuid);
			rs  =  preStat.executeQuery();	
			if (rs.next()){
				
				int cnt = rs.getInt(1);
				log("key group exist : " + (cnt > 0));
				return cnt > 0;
				
			}	
		} catch(SQLException e){	
			e.printStackTrace();
		}	
		log("key group exist : false");
		return false;
	}

	/**
	 * Each group is checked and inserted on its own, so a violation on UUID 14 does not stop UUID
	 * 15; one statement serves both inserts and is closed at the end.
	 */
	protected void insertAdditionalDeviceTypeRecords(Connection connection) throws SQLException {	
	
		Statement statement = null;	
		statement = connection.createStatement();
		
		if (!existKeyGroup(14, connection)) {	
			try {
					
			statement.executeUpdate(insertP2PKeyGroupQuery);
			log("Inserted P2P keygroup ");
			}catch(SQLIntegrityConstraintViolationException e){	
				e.printStackTrace();
				log("P2P keygroup may be already exist");	
			}

		}	
		
		if (!existKeyGroup(15, connection)) {	
			try {	

				statement.executeUpdate(insertTCTKeyGroupQuery);
				log("Inserted TCT Key group ");
				
			}catch(SQLIntegrityConstraintViolationException e){	
				e.printStackTrace();
				log("TCT keygroup may be already exist");	
			}	
		}	
		statement.close();	
	}	
}
