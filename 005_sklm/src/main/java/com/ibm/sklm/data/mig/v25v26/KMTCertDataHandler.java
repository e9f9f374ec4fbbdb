/*
 * Migrates the certificate table through the inherited migrateData, then rebuilds this host's
 * agent truststore from the source certificates. The host's instance id is found by matching the
 * local host name in KMT_MM_INSTANCE. The truststore table is then emptied, and each source
 * certificate of type 1 that has key data is inserted decrypted, with a generated alias and a
 * trusted flag of 1. If the host is not registered, the method returns after the inherited copy
 * and leaves the truststore untouched.
 */
package com.ibm.sklm.data.mig.v25v26;

import com.ibm.sklm.data.mig.common.Constants;
import com.ibm.sklm.data.mig.v27v30.GenericTableDataMigrator2;
import com.ibm.tklm.common.util.EncryptionManager;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class KMTCertDataHandler extends GenericTableDataMigrator2 {

	private static final String TABLE_NAME = Constants.TGT_DB_TABLES.KMT_CERT.name();
	private static final String AGENT_TRUST_TABLE_NAME = Constants.TGT_DB_TABLES.KMT_MM_AGENT_TRUSTSTORE.name();
	private static final String DEL_SQL_AGENT_TS = "DELETE FROM " + Constants.TGT_DB_TABLES.KMT_MM_AGENT_TRUSTSTORE.name();
	private static final String SEL_SQL = "SELECT * FROM " + TABLE_NAME;
	
	protected static final String DEFAULT_KESTR_NAME = "defaultKeyStore";
	protected static final String DEFAULT_KEYSTR_UUID = "DUMMY-KEYSTORE-1";
	
	/**
	 * The order sets the parameter indices 1 to 4 that migrateData binds: instance id, alias,
	 * decrypted data, trusted flag.
	 */
	private enum AGENT_TS_COLS {
    	INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED
    }
	
	@Override
	public void migrateData(String sourceTableName, String targetTableName, Connection sourceConn, Connection targetConn) throws Exception {	
		super.migrateData(sourceTableName, targetTableName, sourceConn, targetConn);
		
		if(! sourceTableName.equals(TABLE_NAME) || ! targetTableName.equals(TABLE_NAME) ) {
			System.out.println("Invalid source/target table name");
		}
		
		// Get the instance id of the local host
		String instanceId = getLocalInstanceId(targetConn);
		// A null id means no KMT_MM_INSTANCE row has an IP_HOSTNAME equal to the local host name.
		if(instanceId == null) {
			System.out.println("Local host not found in KMT_MM_INSTANCE; agent truststore left unchanged");
			return;
		}
		
		PreparedStatement psTgt = null;
		ResultSet rsSrc = null;
		rsSrc = sourceConn.createStatement().executeQuery("SELECT * FROM " + sourceConn.getSchema() + ".KMT_CERT");
		psTgt = targetConn.prepareStatement(getAgentTSInsertSQL());
		
		String aliasPrefix = "ATS_";
		String aliasName = null;
		int certType = 0;
		int trusted = 1;
		byte[] certData = null;
		byte[] decryptedCert = null;
		int icnt = 0;
		
		// Existing truststore rows are replaced, not merged. The delete runs before any insert, so
		// only the certificates found now remain.
		deleteAgentTruststore(targetConn);
		
		while(rsSrc.next()) {
			// For example, serial 1234 with nanoTime 987 gives "ATS_1234987". The nanoTime suffix
			// varies the alias when serial numbers repeat.
			aliasName = aliasPrefix + rsSrc.getString("SERIALNUMBER") + System.nanoTime();
			certType = rsSrc.getInt("CERTIFICATE_TYPE");
			certData = rsSrc.getBytes("KEY_DATA");
			
			// Certificates of any other type, or with null KEY_DATA, are skipped. The truststore
			// receives EncryptionManager's decrypted bytes, not the stored form.
			if(certData != null && certType == 1) {
				decryptedCert = EncryptionManager.getInstance().decrypt(certData);
				psTgt.setString(1, instanceId);
				psTgt.setString(2, aliasName);			
				psTgt.setObject(3, decryptedCert);
				psTgt.setObject(4, trusted);
				icnt = psTgt.executeUpdate();
			}
		}
	}

	protected String getLocalInstanceId(Connection targetConn) throws UnknownHostException, SQLException {
		String instanceId = null;
		// The name comes from Inet4Address.getLocalHost(), which can throw UnknownHostException.
		// It must equal IP_HOSTNAME exactly for a match.
		String hostName = Inet4Address.getLocalHost().getHostName();
		PreparedStatement rs_ips = targetConn.prepareStatement("SELECT INSTANCE_ID FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?");
		rs_ips.setString(1, hostName);
		ResultSet rset = rs_ips.executeQuery();
		
		if(rset.next()) {
			instanceId = rset.getString("INSTANCE_ID");
		}
		return instanceId;
	}
	
	/**
	 * Removes every row of KMT_MM_AGENT_TRUSTSTORE, for all instances.
	 */
	protected void deleteAgentTruststore(Connection targetConn) throws SQLException {
		final Statement st = targetConn.createStatement();
		final int cnt = st.executeUpdate(DEL_SQL_AGENT_TS);
		st.close();
	}
	
	/**
	 * Produces "INSERT INTO KMT_MM_AGENT_TRUSTSTORE(INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED)
	 * VALUES (?, ?, ?, ?)".
	 */
	protected String getAgentTSInsertSQL() {
		final StringBuffer sqlBuffer = new StringBuffer("INSERT INTO ").append(AGENT_TRUST_TABLE_NAME).append('(');  
		final AGENT_TS_COLS[] values = AGENT_TS_COLS.values();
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
}
