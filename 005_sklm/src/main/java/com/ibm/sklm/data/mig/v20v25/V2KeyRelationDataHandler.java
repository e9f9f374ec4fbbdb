/*
 * Copies every row of the key-store relation table from the source to the target, replacing each
 * row's key store id with one id looked up in the target. getKeystoreId runs once before the copy
 * starts. getInsertSQL builds the INSERT from the COLS enum, so that enum's order fixes both the
 * column list and the parameter positions. A source or target name other than KMT_KEYSTR_RN only
 * prints a message, and the copy still goes ahead.
 */
package com.ibm.sklm.data.mig.v20v25;

import com.ibm.sklm.data.mig.common.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class V2KeyRelationDataHandler extends  GenericTableDataMigrator {
	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_KEYSTR_RN.name();
	private static final String SEL_SQL = "SELECT * FROM " + TABLE_NAME;
	
	protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
	protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";
	
	/**
	 * Declaration order is the binding contract: ordinal()+1 is the JDBC parameter index and
	 * matches the column order in getInsertSQL, so UUID binds to parameter 1 and KEYPASSWORD to
	 * parameter 5.
	 */
	private enum COLS {
    	UUID, ALIAS, DEVICE_TYPE_ID, KEYSTOREID, KEYPASSWORD
    }
	
	@Override
	public void migrateData(String sourceTableName, String targetTableName, Connection sourceConn, Connection targetConn) throws Exception {
		if(! sourceTableName.equals(TABLE_NAME) || ! targetTableName.equals(TABLE_NAME) ) {
			System.out.println("Invalid source/target table name");
		}
		
		// Get default keystore id
		String keystoreId = getKeystoreId(targetConn);
		
		PreparedStatement psTgt = null;
		ResultSet rsSrc = null;
		rsSrc = sourceConn.createStatement().executeQuery(SEL_SQL);
		psTgt = targetConn.prepareStatement(getInsertSQL());
		
		while(rsSrc.next()) {
			COLS[] values = COLS.values();
			for (int i = 0; i < values.length; i++) {
				// KEYSTOREID is parameter 4. The source row's value is ignored and the target's
				// default key store id is written instead.
				if(values[i].name().equals(COLS.KEYSTOREID.name())) {
					psTgt.setObject(values[i].ordinal() + 1, keystoreId);
				} else {
					psTgt.setObject(values[i].ordinal() + 1, rsSrc.getObject(values[i].name()));
				}
			}
			psTgt.execute();
		}
	}
	
	/**
	 * Produces "INSERT INTO KMT_KEYSTR_RN(UUID, ALIAS, DEVICE_TYPE_ID, KEYSTOREID, KEYPASSWORD)
	 * VALUES (?, ?, ?, ?, ?)".
	 */
	protected String getInsertSQL() {
		final StringBuffer sqlBuffer = new StringBuffer("INSERT INTO ").append(TABLE_NAME).append('(');  
		final COLS[] values = COLS.values();
		for (int i = 0; i < values.length; i++) {
			sqlBuffer.append(values[i].name());
			if(i < values.length - 1) sqlBuffer.append(", ");
		}
		sqlBuffer.append(") VALUES (");
		for (int i = 0; i < values.length; i++) {
			sqlBuffer.append('?');
			if(i < values.length - 1) sqlBuffer.append(", ");
		}
		sqlBuffer.append(')');		
		return sqlBuffer.toString();
	}
	
	protected String getKeystoreId(Connection targetConnection) {
		// Never returns null: it falls back to DEFAULT_KEYSTR_UUID when no keystore is named
		// defaultKeyStore, when the value is null or blank, or when any exception occurs.
		String keystoreId = DEFAULT_KEYSTR_UUID;
		
		try {
			Statement st = targetConnection.createStatement();

			ResultSet resultSet  = st.executeQuery("SELECT UUID FROM KMT_KEYSTR WHERE KEYSTORENAME = '" + DEFAULT_KESTR_NAME + "'");			
			if(resultSet.next()) {
				keystoreId = resultSet.getString(1);
			}
			
			if(keystoreId == null || keystoreId.trim().length() == 0) {
				keystoreId = DEFAULT_KEYSTR_UUID;
			}
		} catch(Exception e) {
			keystoreId = DEFAULT_KEYSTR_UUID;
		}
		
		return keystoreId;
	}
}
