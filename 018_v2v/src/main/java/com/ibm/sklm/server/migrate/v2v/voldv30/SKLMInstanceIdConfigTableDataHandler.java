/*
 * Restores the instance identity during migration. Before the table restore it reads every backup
 * file for KMT_CFGT_INSTDETAILS and keeps the last non-null INSTANCE_ID in a static field. After
 * the restore it rewrites the local host's KMT_MM_INSTANCE row so that it carries that id. To do
 * this it copies the local row under placeholder id and host values, deletes the rows for the
 * local host name, then sets the placeholder row back to the local host name with the source id.
 * preTableRestoreProcessing must run first, or the id written is null.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKLMInstanceIdConfigTableDataHandler implements

ITableRestoreDataHandler{

	private static KMSDebug debug = KMSDebug.getInstance();	
	
	private static final String CLASS_NAME = SKLMInstanceIdConfigTableDataHandler.class.getName();



	public static final String KMT_CFGT_INSTDETAILS = "KMT_CFGT_INSTDETAILS";
	public static final String KMT_MM_INSTANCE = "KMT_MM_INSTANCE";
	/**
	 * Static, so every instance of this handler shares it and it keeps its value between calls; it
	 * stays null when no backup row has a non-null INSTANCE_ID.
	 */
	private static String sourceInstanceId = null;

	@Override
	public void preTableRestoreProcessing(Connection conn,
			TableNameDetails tableNameDetails, String backpFilePath)
			throws Exception {

		log("entry preTableRestoreProcessing");
		File backupDir =  new File(backpFilePath);
		File[] files = backupDir.listFiles();

		// Only KMT_CFGT_INSTDETAILS files are read here, whatever table tableNameDetails names,
		// since that parameter is not used.
		List<String> fileList = getFilesForTable(KMT_CFGT_INSTDETAILS, files);

		SKLMDB readSklmdb;
		// If reading one file fails, the error is printed and rethrown, which stops the restore.
		try {
			for(String filePath:fileList) {
				readSklmdb = JAXBHelper.readXML(filePath);
				extractSourceInstanceId(readSklmdb);

			}

		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		log("Exit preTableRestoreProcessing");

	}



	/**
	 * Each non-null INSTANCE_ID overwrites the stored id, so across all files and rows the last
	 * non-null one wins; a null id leaves the previous value in place.
	 */
	private void extractSourceInstanceId(SKLMDB readSklmdb) {

		List<SKLMDB.KMTCFGTINSTDETAILS.Row> instanceDetailsRows = readSklmdb.getKMTCFGTINSTDETAILS().getRow();
		log("Number of rows for instanceDetailsRows "+instanceDetailsRows.size());
		for(SKLMDB.KMTCFGTINSTDETAILS.Row instDetails: instanceDetailsRows) {
			String sourceInstId = instDetails.getINSTANCEID();
			log("Source InstanceId is : "+sourceInstId);
			if(sourceInstId!=null) {
				sourceInstanceId = sourceInstId;
			}
		}


	}



	private  List<String>  getFilesForTable(String tableName,File[] allFiles) {

		// The backslash makes the separator a literal in the regex, and the path must end in the
		// table name, one or more digits, any single character and xml. For example,
		// /backup/KMT_CFGT_INSTDETAILS1.xml matches, but /backup/KMT_CFGT_INSTDETAILS.xml does not
		// because it has no digits.
		Pattern pattern = Pattern.compile(".*\\"+ File.separator+tableName+"(\\d+).xml");

		List<String> files = new ArrayList<String>();
		String filePath = null;
		Matcher matcher = null;	


		for(File file: allFiles) {

			filePath  = file.getAbsolutePath();

			matcher =  pattern.matcher(filePath);

			if(matcher.matches()) {

				files.add(filePath);		

			}
		}

		return files;
	}


	@Override
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		// Returns false for any input without reading it.
		return false;
	}



	@Override
	public void postRestoreTableProcessing(Connection conn,String tableName) throws Exception {
		System.out.println("postRestoreTableProcessing : "+ tableName);
		String localHostName = null;
		// The placeholder host name keeps the copied row out of the later delete, which removes
		// rows by the local host name, and lets the update find the row again.
		String mockHostName = "mock_hostName";
		String mockInstanceId = "mock_instanceId";
		try {
			// If the host name cannot be resolved, the method stops here before any table change.
			localHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {

			e.printStackTrace();
			throw new KLMException(e.getMessage());

		}	

		String sql = "SELECT * FROM KMT_MM_INSTANCE";
		String insertSql = "INSERT INTO KMT_MM_INSTANCE(INSTANCE_ID, NAME,CLUSTER_NAME, IP_HOSTNAME, TCP_PORT, HTTP_PORT, ADMIN_PORT, SSL_PORT,KMIP_PORT, DB_PORT, HADR_PORT, AGENT_PORT, HADR_TYPE, INSTANCE_TYPE, STATUS, DB_NAME, DB_USERNAME, DB_PASSWORD, SKLM_USERNAME, SKLM_PASSWORD,WAS_USERNAME, WAS_PASSWORD, AGENT_KEYSTORE_PASSWORD, STANDBY_PRIORITY_INDEX, ACTING_PRIMARY, IS_FAULTY, IS_SERVER_RESTART_REQUIRED, OWNER_EMAIL_ADDR1, OWNER_EMAIL_ADDR2, LAST_UPDATE_TIMESTAMP) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		try{
			PreparedStatement selectStatement = conn.prepareStatement(sql + " WHERE IP_HOSTNAME = ?");
			selectStatement.setString(1, localHostName);
			ResultSet rs = selectStatement.executeQuery();
			// Only the local host's row is copied. Without such a row nothing is inserted, but the
			// delete below still runs. The copy must happen before the delete so the ports and
			// credentials survive even when the copied row is one the delete removes.
			if(rs.next()) {
				PreparedStatement statement = conn.prepareStatement(insertSql);

				System.out.println("SourceInstanceId : "+sourceInstanceId);

				// The copied row is given the placeholder id at first; the update further down
				// replaces it with the source instance id.
				statement.setString(1, mockInstanceId);  //instanceid
				// the source instance id is stored as the instance name
				statement.setString(2,sourceInstanceId);  
				statement.setString(3,rs.getString("CLUSTER_NAME")); //clustername
				statement.setString(4,mockHostName);
				System.out.println("mockHostName : "+mockHostName);
				// getInt returns 0 for a NULL column, so NULL integer columns in the source row
				// are copied as 0 rather than NULL.
				statement.setInt(5, rs.getInt("TCP_PORT"));
				statement.setInt(6,rs.getInt("HTTP_PORT"));
				statement.setInt(7,rs.getInt("ADMIN_PORT"));
				statement.setInt(8, rs.getInt("SSL_PORT")); // serversslport
				statement.setInt(9, rs.getInt("KMIP_PORT"));
				statement.setInt(10,rs.getInt("DB_PORT"));
				statement.setInt(11,rs.getInt("HADR_PORT"));
				statement.setInt(12,rs.getInt("AGENT_PORT")); //agentport
				statement.setInt(13,rs.getInt("HADR_TYPE"));
				statement.setInt(14,rs.getInt("INSTANCE_TYPE"));
				statement.setInt(15,rs.getInt("STATUS"));    // status
				statement.setString(16, rs.getString("DB_NAME")); //dbname
				statement.setString(17,rs.getString("DB_USERNAME")); // 'DBUser'
				statement.setString(18, rs.getString("DB_PASSWORD")); //'DBPassword'
				statement.setString(19, rs.getString("SKLM_USERNAME"));
				statement.setString(20, rs.getString("SKLM_PASSWORD"));
				statement.setString(21, rs.getString("WAS_USERNAME"));  //websphereuser
				statement.setString(22, rs.getString("WAS_PASSWORD"));  //WSSerPwd
				statement.setString(23, rs.getString("AGENT_KEYSTORE_PASSWORD"));  //Agentkeystorepwd  
				statement.setInt(24,rs.getInt("STANDBY_PRIORITY_INDEX"));  // standbypriorityindex
				statement.setInt(25,rs.getInt("ACTING_PRIMARY"));  //actingprimary
				statement.setInt(26,rs.getInt("IS_FAULTY"));  // isfaulty
				statement.setInt(27,rs.getInt("IS_SERVER_RESTART_REQUIRED")); // isserverrestartrequired
				statement.setString(28,rs.getString("OWNER_EMAIL_ADDR1")); // owneremailaddr1
				statement.setString(29, rs.getString("OWNER_EMAIL_ADDR2")); // owneremailaddr2
				statement.setTimestamp(30,TKLMUtil.formatDateToUTC(new Date()) ); // lastupdatedtimestamp

				statement.executeUpdate();		
			}
			System.out.println("Inserted new entry in KMT_MMT_INSTANCE");
		}catch(SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}

		// delete old entry with different instanceId

		String deleteSql = "DELETE FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?";

		try{
			// A failure here is only printed, not rethrown, so the method goes on to the update
			// and returns normally.
			PreparedStatement statement = conn.prepareStatement(deleteSql);

			statement.setString(1, localHostName);  

			statement.executeUpdate();		

			System.out.println("Deleted old entry in KMT_MMT_INSTANCE");
		}catch(SQLException ex) {
			ex.printStackTrace();
		}

		// update hostname
		String updateQuery = "UPDATE KMT_MM_INSTANCE SET IP_HOSTNAME=? , INSTANCE_ID=? WHERE IP_HOSTNAME = ?";

		try{

			// The update runs when the table holds at least one row for any host. It changes only
			// rows whose host name is the placeholder, so when no row was copied it changes
			// nothing.
			ResultSet rs = conn.createStatement().executeQuery(sql);

			if(rs.next()) {			

				PreparedStatement updateStatement = conn.prepareStatement(updateQuery);

				updateStatement.setObject(1, localHostName);
				updateStatement.setObject(2, sourceInstanceId);
				updateStatement.setObject(3, mockHostName);

				updateStatement.executeUpdate();


				System.out.println("Updated HOSTANAME for localhost : "+localHostName);
			}else {
				System.out.println("Hostname entry doesn't exist");
			}
		}catch(SQLException ex) {
			// As with the delete, an update error is printed and the method still finishes
			// normally.
			ex.printStackTrace();
		}
		System.out.println("POST PROCESSING FINSIHED : "+tableName);
	}



	@Override
	public void processDefaultValues(TableNameDetails tableNameDetails,
			String databaseSchema, Connection conn, List<String> defaultFiles)
					throws Exception {

	}


	@Override
	public void addCustProperty(String property, Object value) {

	}


	@Override
	public Object getCustProperty(String property) {
		return null;
	}

	/**
	 * Each message goes to the debug trace, under the runtime class name, and also to standard
	 * output.
	 */
	protected void log(String txt) {
		debug.trace("all", getClass().getName(), "log", txt);
		System.out.println(txt);
	}

}
