/*
 * Prepares backed-up certificate rows for restore and copies certificates of type 1 into an agent
 * truststore table. preTableRestoreProcessing finds the table's numbered XML backup files,
 * encrypts every row's KEYDATA, and writes each file back over itself. It then calls
 * preTableRestoreProcessingForAgentTrustStore, which looks up this host's instance id and collects
 * every row from the rewritten files. postRestoreTableProcessing must run later on the same
 * object: it decrypts the collected key data and inserts the qualifying rows under that instance
 * id. The collected list belongs to the object, while the instance id is static and shared by all
 * objects.
 */
package com.ibm.sklm.server.migrate.v2v.ekmv21v26;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class CertRestoreDataHandler implements ITableRestoreDataHandler {
	private static KMSDebug debug = KMSDebug.getInstance();
	private static final String KMTCERT = "KMT_CERT";

	/**
	 * Static, so the last lookup made by any object sets it. It stays null, or keeps an earlier
	 * value, when the lookup finds no row or fails.
	 */
	private static String instanceId = null;
	/**
	 * Filled only by populateAgentTrustStore and never cleared, so running the pre-restore step
	 * twice on one object adds each row twice.
	 */
	private List<SKLMDB.KMTCERT.Row> certificatesToMigrate = new ArrayList<SKLMDB.KMTCERT.Row>();

	protected void log(String txt) {
		debug.trace("migrate", this.getClass().getName(), "log", txt);
		System.out.println(txt);

	}

	/**
	 * Returns the absolute paths of files named tableName followed by digits and "xml". For
	 * example "/bk/KMT_CERT3.xml" matches with group 1 "3", while "/bk/KMT_CERT_A.xml" has no
	 * digits and is skipped; both groups of a match are logged.
	 */
	private List<String> getFilesForTable(String tableName, File[] allFiles) {
		// The separator is prefixed with a backslash so that a Windows "\" stays literal in the
		// pattern. tableName goes in unescaped, and the dot before xml matches any character.
		Pattern pattern = Pattern.compile(".*\\" + File.separator + tableName + "(\\d+).xml");

		List<String> files = new ArrayList<>();
		String filePath = null;
		Matcher matcher = null;
		for (File file : allFiles) {
			filePath = file.getAbsolutePath();
			matcher = pattern.matcher(filePath);
			if (matcher.matches()) {
				log(matcher.group(0));
				log(matcher.group(1));
				files.add(filePath);
			}
		}
		return files;
	}

	/**
	 * After this returns, KEYDATA in the backup files holds encrypted bytes, and the rows
	 * collected for the truststore carry that encrypted data.
	 */
	public void preTableRestoreProcessing(Connection conn, TableNameDetails tableNameDetails, String backpFilePath)
			throws Exception {
		final String METHOD = "preTableRestoreProcessing(conn, tableNameDetails, backpFilePath)";
		log("Entry : " + METHOD);

		FileOutputStream fout = null;

		String tableName = tableNameDetails.getTableName();
		File backupDir = new File(backpFilePath);

		log(METHOD + " tableName=" + tableName);
		// The upper-cased suffix check lets "kmt_cert" or "SCHEMA.KMT_CERT" through; any other
		// table returns at once with no file changes.
		if (!tableName.toUpperCase().endsWith(KMTCERT)) {
			log("Exit : " + METHOD + ", table is not " + KMTCERT);
			return;
		}

		try {
			log(METHOD + ", Loading backupFile " + backpFilePath);
			System.out.println("Loading backup directory " + backpFilePath);

			File[] files = backupDir.listFiles();
			// Files are matched here against the table name as given, while the truststore step
			// matches against the fixed name KMT_CERT.
			List<String> fileList = getFilesForTable(tableName, files);

			SKLMDB readSklmdb;
			List<SKLMDB.KMTCERT.Row> certList;

			byte[] rowData = null;
			byte[] encrypted = null;
			int encCount = 0;

			// encCount totals rows over all files, so two files with 3 and 4 rows log 7.
			for (String filePath : fileList) {
				readSklmdb = JAXBHelper.readXML(filePath);
				certList = readSklmdb.getKMTCERT().getRow();

				rowData = null;
				encrypted = null;

				log(METHOD + ", Encryption certificate data. ");
				for (SKLMDB.KMTCERT.Row cert : certList) {
					rowData = cert.getKEYDATA();
					encrypted = EncryptionManager.getInstance().encrypt(rowData);
					cert.setKEYDATA(encrypted);
					encCount++;
				}
				log(METHOD + ", Certificate data encryption complete. ");

				log(METHOD + ", Writing certificate data to backup file." + filePath);
				fout = new FileOutputStream(filePath);
				JAXBHelper.toXml(readSklmdb, fout);
				fout.flush();
				fout.close();
				// Cleared after a successful close, so the finally block only closes a stream left
				// open by a failure during writing.
				fout = null;
				log(METHOD + ", File writing complete. ");
			}
			log(METHOD + ", Total " + encCount + " certificates are encrypted. ");
			// Runs only after every file is rewritten, so the rows it reads already hold encrypted
			// KEYDATA.
			preTableRestoreProcessingForAgentTrustStore(conn, tableNameDetails, backpFilePath);
		}
		catch (EncryptionException encx) {
			log("Exit : " + METHOD + ", unable to encrypt certificate dat,: " + encx.getMessage());
			throw encx;
		}
		catch (FileNotFoundException fex) {
			log("Exit : " + METHOD + ",canot write to file, " + backpFilePath + "not found.");
			throw fex;
		}
		catch (IOException ioex) {
			log("Exit : " + METHOD + ", error writing to file, " + backpFilePath + ioex.getMessage());
			throw ioex;
		}
		catch (KLMException kex) {
			log("Exit : " + METHOD + ", Error accessing file. " + backpFilePath + kex.getMessage());
			throw kex;
		}
		finally {
			if (fout != null) {
				fout.flush();
				fout.close();
			}
		}
		log("Exit : " + METHOD);
	}

	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		return false;
	}

	/**
	 * Depends on the earlier pre-restore call on this object; if nothing was collected, no rows
	 * are inserted.
	 */
	public void postRestoreTableProcessing(Connection conn, String tableName) throws Exception {
		postRestoreTableProcessingForAgentTrustore(conn, tableName);
	}

	public void processDefaultValues(TableNameDetails tableNameDetails, String databaseSchema, Connection conn,
			List<String> defaultFiles) throws Exception {
	}

	/**
	 * An unknown host is rethrown as KLMException, but SQL errors and file-reading errors are only
	 * printed, so the caller carries on.
	 */
	public void preTableRestoreProcessingForAgentTrustStore(Connection conn, TableNameDetails tableNameDetails,
			String backpFilePath) throws Exception {
		System.out.println("preTableRestoreProcessingForAgentTrustStore : SKLMKmtCertTableDataHandler");

		String localHostName = null;

		String selectSql;

		try {
			localHostName = InetAddress.getLocalHost().getHostName();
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
			// When several instance rows share the host name, the last one read wins.
			while(rs.next()) {
				instanceId = rs.getString("INSTANCE_ID");
			}
			System.out.println("Instance Id :"+ instanceId);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		System.out.println("extracting Cert Details");

		File backupDir = new File(backpFilePath);
		File[] files = backupDir.listFiles();
		// Uses the fixed name KMT_CERT rather than the table name passed to the caller.
		List<String> fileList = getFilesForTable(KMTCERT, files);

		try {
			for (String filePath : fileList) {
				SKLMDB readSklmdb = JAXBHelper.readXML(filePath);
				populateAgentTrustStore(readSklmdb);
			}

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Appends every row whatever its type; filtering by type happens at insert time.
	 */
	private void populateAgentTrustStore(SKLMDB readSklmdb) {
		List<SKLMDB.KMTCERT.Row> certRows = readSklmdb.getKMTCERT().getRow();
		System.out.println("Number of rows for KMT_CERT " + certRows.size());

		for(SKLMDB.KMTCERT.Row certificate : certRows){
			certificatesToMigrate.add(certificate);
			System.out.println("Certificate UUID : " + certificate.getUUID());
			System.out.println("Certificate Type : " + certificate.getCERTIFICATETYPE());
		}
	}

	/**
	 * One prepared statement is reused for every insert. An SQLException stops the loop at the
	 * failing row and is printed and rethrown.
	 */
	public void postRestoreTableProcessingForAgentTrustore(Connection conn, String tableName) throws Exception {

		System.out.println("postRestoreTableProcessingForAgentTrustore : " + tableName);

		String insertSql = "INSERT INTO KMT_MM_AGENT_TRUSTSTORE(INSTANCE_ID, ALIAS_NAME,KEY_DATA) VALUES(?,?,?)";

		try {
			PreparedStatement statement = conn.prepareStatement(insertSql);

			for (SKLMDB.KMTCERT.Row certificate : certificatesToMigrate) {

				byte[] keyData = certificate.getKEYDATA();
				Integer type = certificate.getCERTIFICATETYPE();

				System.out.println("Type : "+type);
				// Rows missing key data or type are skipped first, which also keeps the next
				// comparison from unboxing a null Integer.
				if(keyData == null || type == null){				    
				    continue;
				}
				if(type != 1){
				    continue;
				}
				// The alias is the serial number with a fixed prefix; serial 1234 gives
				// "ATS_1234".
				String alias = "ATS_" + certificate.getSERIALNUMBER();

				System.out.println("Inserting alias : "+ alias);

				EncryptionManager encMan = EncryptionManager.getInstance();
				// Decryption is needed because the collected rows were read from the files after
				// their KEYDATA had been encrypted.
				byte[] decryptedKeyData= encMan.decrypt(keyData);

				// Every inserted row gets the same static instance id, which is null if the lookup
				// found nothing.
				statement.setString(1, instanceId);
				statement.setString(2, alias);
				statement.setObject(3, decryptedKeyData);

				int result = statement.executeUpdate();

				System.out.println("result = "+ result);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	@Override
	public void addCustProperty(String property, Object value) {

	}

	@Override
	public Object getCustProperty(String property) {
		return null;
	}
}
