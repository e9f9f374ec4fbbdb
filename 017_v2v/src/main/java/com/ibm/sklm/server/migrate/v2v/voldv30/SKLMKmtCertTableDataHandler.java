/*
 * Copies certificates from a KMT_CERT backup into KMT_MM_AGENT_TRUSTSTORE for the local instance.
 * preTableRestoreProcessing looks up the local host's INSTANCE_ID in KMT_MM_INSTANCE and then
 * buffers every row of each KMT_CERT backup XML file. postRestoreTableProcessing inserts one
 * truststore row for each buffered certificate of type 1 that has key data. The key data is
 * decrypted unless the custom property "isStandAlone" is true. That property has to be set through
 * addCustProperty before post-processing.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTCERT.Row;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKLMKmtCertTableDataHandler implements ITableRestoreDataHandler {
	private static final String CLASS_NAME = SKLMKmtCertTableDataHandler.class
			.getName();
	
	/**
	 * Static and shared by all instances. It stays null, or keeps an earlier value, when no row
	 * matches or the lookup query fails.
	 */
	private static String instanceId = null;
	/**
	 * Rows pile up across all files and all calls. No shown code clears this list.
	 */
	private List<Row> certificatesToMigrate = new ArrayList<Row>();
	/**
	 * Holds values given to addCustProperty. postRestoreTableProcessing reads "isStandAlone" from
	 * it.
	 */
	private Map<String, Object> customPropertiesMap = new HashMap<String, Object>();
	
	
	@Override
	public void preTableRestoreProcessing(Connection conn,
			TableNameDetails tableNameDetails, String backpFilePath)
			throws Exception {
		System.out.println("preTableRestoreProcessing : SKLMKmtCertTableDataHandler");
		String localHostName = null;
		String selectSql;
		try {
			localHostName = InetAddress.getLocalHost ().getHostName();
			System.out.println("localHostName :" + localHostName);
			selectSql = "SELECT * FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new KLMException(e.getMessage());
		}
		
		try {
			PreparedStatement statement = conn.prepareStatement(selectSql);
			statement.setString(1, localHostName);
			ResultSet rs = statement.executeQuery();
			// If several rows match the host name, the last one read wins.
			while (rs.next()) {
				instanceId = rs.getString("INSTANCE_ID");
			}
			System.out.println("Instance Id :" + instanceId);
		} catch (SQLException ex ) {
			// SQL errors here are only printed, so reading the certificate files still goes ahead.
			ex.printStackTrace();
		}
		
		System.out.println("extracting Cert Details");
		File backupDir = new File(backpFilePath);
		File[] files = backupDir.listFiles();
		List<String> fileList = getFilesForTable("KMT_CERT", files);
		SKLMDB readSklmdb;
		try {
			for (String filePath : fileList) {
				readSklmdb = JAXBHelper.readXML(filePath);
				populateAgentTrustStore(readSklmdb);
			}
		} catch ( Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}

	/**
	 * Every row is buffered unfiltered. The type and key-data checks happen at insert time.
	 */
	private void populateAgentTrustStore(SKLMDB readSklmdb) {
		List<Row> certRows = readSklmdb.getKMTCERT().getRow();
		System.out.println("Number of rows for KMT_CERT " + certRows.size());
		for (Row certificate : certRows) {
			certificatesToMigrate.add(certificate);
			System.out.println("Certificate UUID : " + certificate.getUUID());
			System.out.println("Certificate Type : " + certificate.getCERTIFICATETYPE());
		}
	}
	
	private List<String> getFilesForTable(String tableName, File[] allFiles) {
		// This selects files such as /bk/KMT_CERT12.xml and skips a file named KMT_CERT.xml that
		// has no number.
		Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName
				+ "(\\d+).xml");
		List<String> files = new ArrayList<String>();
		String filePath = null;
		Matcher matcher = null;
		for (File file : allFiles) {
			filePath = file.getAbsolutePath();
			matcher = pattern.matcher(filePath);
			if (matcher.matches()) {
				files.add(filePath);
			}
		}
		return files;
	}
	
	
	@Override
	public void postRestoreTableProcessing(Connection conn, String tableName)
			throws Exception {
		System.out.println("postRestoreTableProcessing : " + tableName);
		String insertSql = "INSERT INTO KMT_MM_AGENT_TRUSTSTORE(INSTANCE_ID, ALIAS_NAME,"+
				   "KEY_DATA) VALUES(?,?,?)";
		try {
			// One prepared statement is reused, and its three parameters are rebound for each
			// insert.
			PreparedStatement statement = conn.prepareStatement(insertSql);
			for (Row certificate : certificatesToMigrate) {
				byte[] keyData = certificate.getKEYDATA();
				Integer type = certificate.getCERTIFICATETYPE();
				System.out.println("Type : " + type);
				// Only type-1 certificates with key data are inserted. A type-2 row, or one with
				// null key data, is skipped.
				if (keyData != null && type != null && (int) type == 1) {
					// The alias is built from the serial number, so a serial of 1234 gives
					// "ATS_1234".
					String alias = "ATS_"+ certificate.getSERIALNUMBER();
					System.out.println("Inserting alias : " + alias);
					EncryptionManager encMan = EncryptionManager.getInstance();
					byte[] decryptedKeyData = null;
					Boolean isStandAlone = (Boolean) customPropertiesMap.get("isStandAlone");
					// "isStandAlone" must hold a Boolean here, because a missing value cannot be
					// unboxed. When it is false the key data goes through
					// EncryptionManager.decrypt. When it is true the key data is stored as read.
					if (isStandAlone == false) {
						decryptedKeyData = encMan.decrypt(keyData);
					} else {
						decryptedKeyData = keyData;
					}
					statement.setString(1,instanceId);
					statement.setString(2,alias);
					statement.setObject(3, decryptedKeyData);
					int result = statement.executeUpdate();
					System.out.println("result = "+result);
				}
			}
		} catch ( SQLException ex ) {
			// Insert errors are printed and rethrown, which ends the loop.
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		return false;
	}

	@Override
	public void processDefaultValues(TableNameDetails tableNameDetails,
			String databaseSchema, Connection conn, List<String> defaultFiles)
			throws Exception {
	}

	@Override
	public void addCustProperty(String property, Object value) {
		customPropertiesMap.put(property, value);
	}

	@Override
	public Object getCustProperty(String property) {
		return customPropertiesMap.get(property);
	}
}
