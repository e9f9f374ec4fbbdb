/*
 * Moves the source system's instance id onto the local instance's KMT_MM_INSTANCE entry after a
 * restore. preTableRestoreProcessing reads every KMT_CFGT_INSTDETAILS backup XML file in the
 * backup directory and keeps the last non-null INSTANCE_ID in a static field.
 * postRestoreTableProcessing then copies the KMT_MM_INSTANCE row for the local host name under
 * that id with a placeholder host name, deletes the local host's rows, and renames the placeholder
 * back to the local host name. The pre step must run before the post step, or the new row gets a
 * null id.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTCFGTINSTDETAILS;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKLMInstanceIdConfigTableDataHandler implements ITableRestoreDataHandler {
	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS_NAME = SKLMInstanceIdConfigTableDataHandler.class
			.getName();
	public static final String KMT_CFGT_INSTDETAILS = "KMT_CFGT_INSTDETAILS";
	public static final String KMT_MM_INSTANCE = "KMT_MM_INSTANCE";
	

	/**
	 * Static, so it is shared by every instance of this handler. It stays null until a backup row
	 * with a non-null INSTANCE_ID has been read.
	 */
	private static String sourceInstanceId = null;

	@Override
	public void preTableRestoreProcessing(Connection conn,
			TableNameDetails tableNameDetails, String backpFilePath)
			throws Exception {
		log("entry preTableRestoreProcessing");
		File backupDir = new File(backpFilePath);
		File[] files = backupDir.listFiles();
		// The whole directory listing is filtered down to this table's numbered XML backup files.
		List<String> fileList = getFilesForTable(KMT_CFGT_INSTDETAILS, files);
		 SKLMDB readSklmdb;
		try {
			// Files are parsed in the order listFiles returns them, which Java does not specify.
			// With several files, the id from the last file read wins.
			for (String filePath : fileList) {
			 readSklmdb = JAXBHelper.readXML(filePath);
			extractSourceInstanceId(readSklmdb);
			 }
		} catch ( Exception ex) {
			// The failure is printed and rethrown, so the restore sees the original exception.
			ex.printStackTrace();
			throw ex;
		}
		
		log("Exit preTableRestoreProcessing");
	}

	/**
	 * Rows are scanned in order and each non-null id overwrites the previous one. A row with a
	 * null id leaves the stored value unchanged.
	 */
	private void extractSourceInstanceId(SKLMDB readSklmdb) {
		
		List<KMTCFGTINSTDETAILS.Row> instanceDetailsRows = readSklmdb.getKMTCFGTINSTDETAILS().getRow();
		log("Number of rows for instanceDetailsRows " + instanceDetailsRows.size());

		for (KMTCFGTINSTDETAILS.Row instDetails : instanceDetailsRows) {
			String sourceInstId = instDetails.getINSTANCEID();
			log("Source InstanceId is : " + sourceInstId);
			if (sourceInstId != null) {
				sourceInstanceId = sourceInstId;
			}
		}
	}
	
	private List<String> getFilesForTable(String tableName, File[] allFiles) {
		// The pattern matches an absolute path whose last part is the table name, one or more
		// digits, then "xml" preceded by any character. The backslash before File.separator makes
		// the separator literal for the regex on both '/' and '\' systems. For example,
		// /bk/KMT_CFGT_INSTDETAILS3.xml matches, but /bk/KMT_CFGT_INSTDETAILS.xml has no digits
		// and does not.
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
		String localHostName = null;
		String mockHostName = "mock_hostName";
		String sql;
		String insertSql;
		try {
			// A failed local host name lookup becomes a KLMException before any database work is
			// done.
			localHostName = InetAddress.getLocalHost ().getHostName();
			sql = "SELECT * FROM KMT_MM_INSTANCE";
			insertSql = "INSERT INTO KMT_MM_INSTANCE(INSTANCE_ID, NAME,"+
					   "CLUSTER_NAME, IP_HOSTNAME, TCP_PORT, HTTP_PORT, ADMIN_PORT, SSL_PORT,"+
					   "KMIP_PORT, DB_PORT, HADR_PORT, AGENT_PORT, HADR_TYPE, INSTANCE_TYPE, STATUS, DB_NAME, DB_USERNAME,"+
					   " DB_PASSWORD, SKLM_USERNAME, SKLM_PASSWORD,WAS_USERNAME, WAS_PASSWORD, AGENT_KEYSTORE_PASSWORD,"+
					   " STANDBY_PRIORITY_INDEX, ACTING_PRIMARY, IS_FAULTY, IS_SERVER_RESTART_REQUIRED, OWNER_EMAIL_ADDR1,"+
					   " OWNER_EMAIL_ADDR2) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new KLMException(e.getMessage());
		}
		try {
			// Only rows whose IP_HOSTNAME equals the local machine's host name are selected.
			PreparedStatement selectStatement = conn.prepareStatement(sql + " WHERE IP_HOSTNAME = ?");
			selectStatement.setString(1, localHostName);
			ResultSet rs = selectStatement.executeQuery();
			// Only the local host's row of KMT_MM_INSTANCE is copied. Its ports, credentials and settings
			// are carried into the new row, with the source id used as both INSTANCE_ID and NAME.
			// If there is no such row, nothing is inserted.
			if (rs.next()) {		
				PreparedStatement statement = conn.prepareStatement(insertSql);
				System.out.println("SourceInstanceId : " + sourceInstanceId);
				statement.setString(1, sourceInstanceId);
				statement.setString(2, sourceInstanceId);
				statement.setString(3, rs.getString("CLUSTER_NAME"));
		       	// The new row gets a placeholder host name so that the delete below, which matches
		       	// the local host name, leaves it in place. The update at the end turns the
		       	// placeholder back into the real host name.
		       	statement.setString(4, mockHostName);
		       	System.out.println("mockHostName : " + mockHostName);
				statement.setInt(5, rs.getInt("TCP_PORT"));
				statement.setInt(6, rs.getInt("HTTP_PORT"));
				statement.setInt(7, rs.getInt("ADMIN_PORT"));
				statement.setInt(8, rs.getInt("SSL_PORT"));
				statement.setInt(9, rs.getInt("KMIP_PORT"));
				statement.setInt(10, rs.getInt("DB_PORT"));
				statement.setInt(11, rs.getInt("HADR_PORT"));
				statement.setInt(12, rs.getInt("AGENT_PORT"));
				statement.setInt(13, rs.getInt("HADR_TYPE"));
				statement.setInt(14, rs.getInt("INSTANCE_TYPE"));
				statement.setInt(15, rs.getInt("STATUS"));
				statement.setString(16, rs.getString("DB_NAME"));
				statement.setString(17, rs.getString("DB_USERNAME"));
				statement.setString(18, rs.getString("DB_PASSWORD"));
				statement.setString(19, rs.getString("SKLM_USERNAME"));
				statement.setString(20, rs.getString("SKLM_PASSWORD"));
				statement.setString(21, rs.getString("WAS_USERNAME"));
				statement.setString(22, rs.getString("WAS_PASSWORD"));
				statement.setString(23, rs.getString("AGENT_KEYSTORE_PASSWORD"));
				statement.setInt(24, rs.getInt("STANDBY_PRIORITY_INDEX"));
				statement.setInt(25, rs.getInt("ACTING_PRIMARY"));
				statement.setInt(26, rs.getInt("IS_FAULTY"));
				statement.setInt(27, rs.getInt("IS_SERVER_RESTART_REQUIRED"));
				statement.setString(28, rs.getString("OWNER_EMAIL_ADDR1"));
				statement.setString(29, rs.getString("OWNER_EMAIL_ADDR2"));
	       	statement.executeUpdate();
			}
			// This message is printed whether or not a row was inserted.
			System.out.println("Inserted new entry in KMT_MMT_INSTANCE");
		} catch (SQLException ex ) {
			ex.printStackTrace();
			throw ex;
		}
		
		//Deleting old instance entry 
		String deleteSql = 
				"DELETE FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?";
		// Delete failures are only printed, so post-processing goes on to the rename.
		try {
			PreparedStatement statement = conn.prepareStatement(deleteSql);
			statement.setString(1, localHostName);
			statement.executeUpdate();
			System.out.println("Deleted old entry in KMT_MMT_INSTANCE");
		} catch ( SQLException ex) {
			ex.printStackTrace();
		}
		//Updating localhost name for restored instance
		String updateQuery = "UPDATE KMT_MM_INSTANCE SET IP_HOSTNAME=? WHERE IP_HOSTNAME = ?";
		try {
			// The unfiltered select only checks that the table has any row at all. The update then
			// renames every placeholder row to the local host name.
			ResultSet rs = conn.createStatement().executeQuery(sql);
			if (rs.next()) {
				PreparedStatement updateStatement = conn.prepareStatement(updateQuery);
				updateStatement.setObject(1, localHostName);
				updateStatement.setObject(2, mockHostName);
				updateStatement.executeUpdate();
			
				System.out.println("Updated HOSTANAME for localhost : " + localHostName);
			} else {
				System.out.println("Hostname entry doesn't exist");
			}
		} catch ( SQLException ex) {
			// Rename failures are printed and not rethrown.
			ex.printStackTrace();
		}
		
		System.out.println("POST PROCESSING FINSIHED : " + tableName);
	}

	@Override
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		// Template data is not handled here.
		return false;
	}

	@Override
	public void processDefaultValues(TableNameDetails tableNameDetails,
			String databaseSchema, Connection conn, List<String> defaultFiles)
			throws Exception {

	}

	/**
	 * Each message goes both to the debug trace and to standard output.
	 */
	protected void log(String txt) {
		debug.trace("all", this.getClass().getName(), "log", txt);
		System.out.println(txt);
	}

	@Override
	public void addCustProperty(String property, Object value) {

	}

	@Override
	public Object getCustProperty(String property) {
		return null;
	}

}
