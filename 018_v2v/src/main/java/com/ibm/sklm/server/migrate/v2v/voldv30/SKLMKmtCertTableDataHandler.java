/*
 * Migrates SSL-related certificates into the agent trust store. preTableRestoreProcessing looks up
 * the local host's INSTANCE_ID in KMT_MM_INSTANCE and records the UUIDs of KMT_CERTSTR_RN rows
 * whose device type is SSL. It also collects every KMT_CERT row from the backup files.
 * postRestoreTableProcessing then decrypts the key data of each collected certificate whose UUID
 * was recorded and inserts it into KMT_MM_AGENT_TRUSTSTORE under that instance id with a generated
 * alias. The pre step must run first, because the post step works only from the state it fills.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.v2v.helper.JAXBHelper;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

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
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKLMKmtCertTableDataHandler implements

ITableRestoreDataHandler{
	
	private static final String CLASS_NAME = SKLMKmtCertTableDataHandler.class.getName();
	
	/**
	 * Static and shared by every instance. It is set from the last matching row and left unchanged
	 * when the host has no row or the query fails.
	 */
	private static String instanceId = null;
	
	/**
	 * Rows are only ever added to this list, never removed, and they stay here for the
	 * post-restore insert.
	 */
	private List<SKLMDB.KMTCERT.Row> certificatesToMigrate = new ArrayList<SKLMDB.KMTCERT.Row>(); 
	
	private List<SKLMDB.KMTCERTSTRRN.Row> certificatesRelationWithDeviceGroup = new ArrayList<SKLMDB.KMTCERTSTRRN.Row>();
	
	/**
	 * Maps certificate UUID to device type id. Only SSL entries are stored, so a UUID's presence
	 * alone decides whether its certificate is migrated.
	 */
	private HashMap<String,Short> certificateDeviceGroupRelationship = new HashMap<String,Short>();
	
	private Map<String,Object> customPropertiesMap = new HashMap<String,Object>();

	@Override
	public boolean handleTemplateData(SKLMDB sklmdb) throws KLMException {
		return false;
	}
	
	

	
	@Override
	public void preTableRestoreProcessing(Connection conn,
			TableNameDetails tableNameDetails, String backpFilePath)
			throws Exception {
		
		System.out.println("preTableRestoreProcessing : SKLMKmtCertTableDataHandler");
		String localHostName = null;
		
		try{
			
			localHostName = InetAddress.getLocalHost().getHostName();
			System.out.println("localHostName :"+localHostName);
			
			String selectSql = "SELECT * FROM KMT_MM_INSTANCE WHERE IP_HOSTNAME = ?";
			PreparedStatement statement = conn.prepareStatement(selectSql);
			statement.setString(1, localHostName);

			ResultSet rs = statement.executeQuery();
			
			while(rs.next()) {
				// If several rows share the host name, the last one read supplies the id.
				instanceId = rs.getString("INSTANCE_ID");
			}
			System.out.println("Instance Id :"+instanceId);

			
		} catch (UnknownHostException e) {

			e.printStackTrace();
			throw new KLMException(e.getMessage());

		} catch(SQLException ex) {
			// A database error is only printed, so certificate extraction still runs with
			// instanceId unchanged.
			ex.printStackTrace();
		}
		
		System.out.println("extracting Cert Details");
		
		File backupDir =  new File(backpFilePath);
		File[] files = backupDir.listFiles();

		List<String> fileList = getFilesForTable("KMT_CERTSTR_RN", files);

		SKLMDB readSklmdb;
		try {
			for(String filePath:fileList) {
				readSklmdb = JAXBHelper.readXML(filePath);
				populateCertificteRelation(readSklmdb);

			}

		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
		// The KMT_CERT pattern needs digits right after the name, so KMT_CERTSTR_RN1.xml is not
		// picked up as a KMT_CERT file.
		fileList = getFilesForTable("KMT_CERT", files);
		
		try {
			for(String filePath:fileList) {
				readSklmdb = JAXBHelper.readXML(filePath);
				populateAgentTrustStore(readSklmdb);

			}

		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}




	}
	
	private void populateAgentTrustStore(SKLMDB readSklmdb) {
		
		List<SKLMDB.KMTCERT.Row> certRows = readSklmdb.getKMTCERT().getRow();
		
		System.out.println ("Number of rows for KMT_CERT " + certRows.size());
		
		for(SKLMDB.KMTCERT.Row certificate: certRows ) {
			certificatesToMigrate.add(certificate);
			System.out.println("Certificate UUID : "+ certificate.getUUID());
			System.out.println("Certificate Type : "+ certificate.getCERTIFICATETYPE());
		}
		
		
	}


	private void populateCertificteRelation(SKLMDB readSklmdb) {
		
		List<SKLMDB.KMTCERTSTRRN.Row> certRows = readSklmdb.getKMTCERTSTRRN().getRow();
		
		System.out.println ("Number of rows for KMT_CERT " + certRows.size());
		
		for(SKLMDB.KMTCERTSTRRN.Row certificate: certRows ) {
			
			// The short device type id is compared with the ordinal of the SSL constant, so the
			// stored ids must follow that enum's order.
			if(certificate.getDEVICETYPEID() == KLMDeviceType.DefaultDeviceType.SSL.ordinal()) {
				certificateDeviceGroupRelationship.put(certificate.getUUID(), certificate.getDEVICETYPEID());
			}
		}
		
	}
	
	private  List<String>  getFilesForTable(String tableName,File[] allFiles) {
		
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
	public void postRestoreTableProcessing(Connection conn,
			String tableName) throws Exception {
		
		System.out.println("postRestoreTableProcessing : "+ tableName);
		String insertSql = "INSERT INTO KMT_MM_AGENT_TRUSTSTORE(INSTANCE_ID, ALIAS_NAME,KEY_DATA) VALUES(?,?,?)";
		
		try {
			
			PreparedStatement statement = conn.prepareStatement(insertSql);
			EncryptorFactory.clearEncryptorCache();
			EncryptionManager encMan = EncryptionManager.getInstance();
			Random random = new Random();
			
			for(SKLMDB.KMTCERT.Row certificate : certificatesToMigrate) {
				
				byte[] keyData = certificate.getKEYDATA();
				Integer type = certificate.getCERTIFICATETYPE();
				System.out.println("Type : "+type);
				
				// Certificates without key data are skipped even if they are linked to SSL.
				if((keyData != null) )
				{
					// only certificates related to the SSL device type are migrated
					if( certificateDeviceGroupRelationship.containsKey(certificate.getUUID())) {
						// The alias joins the serial number and a random long, for example
						// ATS_1234_-987654321, which makes equal aliases unlikely when
						// certificates share a serial number.
						String alias = "ATS_"+ certificate.getSERIALNUMBER()+"_" +random.nextLong();
						
						System.out.println("Inserting alias : "+alias);
						
						byte[] decryptedKeyData = null;
						decryptedKeyData = encMan.decrypt(keyData);
						
						// This is the id the pre step found for the local host, and the same id is
						// used for every inserted certificate.
						statement.setString(1, instanceId);
						statement.setString(2, alias);
						statement.setObject(3, decryptedKeyData); 
						
						int result = statement.executeUpdate();
						System.out.println("result = "+result);
					}
				
				
				}
			
			}
		}catch(SQLException ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}



	@Override
	public void processDefaultValues(TableNameDetails tableNameDetails,
			String databaseSchema, Connection conn, List<String> defaultFiles)
			throws Exception {
		
	}



	@Override
	public void addCustProperty(String property, Object value) {
		
		// A later value for the same property replaces the earlier one, and getCustProperty
		// returns null for a property that was never added.
		customPropertiesMap.put(property, value);
		
	}



	@Override
	public Object getCustProperty(String property) {
		return customPropertiesMap.get(property);
	}

}
