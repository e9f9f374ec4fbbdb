/*
 * Migrates a backup between the version labels reported by getSourceVersion and getTargetVersion.
 * It tells the generic migration engine which tables to skip, in what order to restore the rest,
 * and which data handler backs up or restores each table. The constructor must run first: it
 * captures listener ports from the live Config, copies keystore and home settings from
 * MigrationConfigV2V into properties, and fills the restore order. Besides table data, it merges
 * trust store certificates from one JCEKS file into another and rewrites a configuration
 * properties file with the target ports and fixed settings. It also restores user roles by running
 * an external jython script and checking its exit code.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.backup.MigrationConfigV2V;
import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.sklm.im.helper.ProcessStreamReader;
import com.ibm.sklm.data.mig.common.PropertyConstants;
import com.ibm.sklm.server.migrate.v2v.common.Util;
import com.ibm.sklm.server.migrate.v2v.db.backup.IMigrationHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericIgnoreLastUpdateTimestampDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;
import com.ibm.sklm.server.migrate.v2v.v20v25.V2SchedulerTaskDataHandler;
import com.ibm.sklm.server.migrate.v2v.v25v26.DeviceTypeRestoreDataHandlerV25;
import com.ibm.sklm.server.migrate.v2v.v25v26.KMTClientDataHandler;
import com.ibm.sklm.server.migrate.v2v.v25v26.SecretDataBackupHandler25_26;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MigrationHandlerV25_V30 implements IMigrationHandler {

	/**
	 * Returned by getPBEAlgorithmForSourceVersion; being public static and not final, any code can
	 * reassign it and so change what every instance reports.
	 */
	public static String PBE_ALGORITHM = "PBEWithMD5AndDES";

	KMSDebug debug = KMSDebug.getInstance();
	
	/**
	 * Reported by getTargetVersion and getSourceVersion; both are public and mutable, so a caller
	 * can change the labels after construction.
	 */
	public String tklmTargetVersion = "SKLM_V30";
	public String tklmSourceVersion =  "SKLM_V25";

	 /**
	  * Filled by the constructor with the keystore path, keystore password and home directory,
	  * each never null, and handed to getCustomDataHandler for every custom table.
	  */
	 protected Properties properties = new Properties();
	  
	  protected static final String DB_DETAILS_DIR_PATH = "sklmV25properties";
	  
	 protected static final String KLMProfile = "KLMProfile";
	 
	  protected static final String BACKUP_FILENAME_PREFFIX = "sklm_v";   	

	  protected static final String DEFAULT_KEYSTORE_TYPE = "JCEKS";
	  
	  /**
	   * Type used to open both trust store files in copyCertsFromTKLMToSKLM; both files must be in
	   * this format or KeyStore.load fails.
	   */
	  protected String keystoreType = DEFAULT_KEYSTORE_TYPE;

	  public static final String KMT_OBJ_SECRET_DATA = "KMT_KMIP_OBJECT_SECRET_DATA";
	  
	  public static final String KMT_CLIENT = "KMT_CLIENT";
	  
	  /**
	   * Table names in the order getVersionSpecificRestoreTablesOrder hands them out; built once
	   * by populateRestoreTableDetails during construction.
	   */
	  protected List<String> sequenceOfRestore30 = new LinkedList<String>();
	  
	  /**
	   * skipTable reports true for exactly these names, compared case-sensitively, so a name like
	   * kmt_object would not match.
	   */
	  protected enum SKIP_TABLES {
	      KMT_NOTIFICATIONS, 
	      KMT_NOTIFICATION_POLICY,
	      KMT_TEMPL,
	      KMT_KEYSTR,
	      KMT_OBJECT,
	      KMT_OBJECT_CLIENT_RN,
	      KMT_KMIP_CLIENT_ENCRYPT_DECRYPT,
	      KMT_KEY_GROUPS,
	      KMT_KEY_GROUP_MEMBERS,
	      KMT_CFGT_INSTDETAILS,
	      KMT_ALIAS_HANDLE,
	      KMT_EXPORT_KEYGROUP_SUMMARY,
	      KMT_CONFLICT_CHANGES,
	      KMT_MM_INSTANCE,
	      KMT_MM_INSTANCE_STATUS,
	      KMT_MM_AGENT_TRUSTSTORE,
	      KMT_KMIP_WRAPDATA,
	      KMT_CHANGESET_TRACK,
	      KMT_KMIP_ATTR_HSMATTRIBUTES,
	      KMT_MASTER_KEY_MGMT,
	      KMT_DEVICE_TYPE_MASTER_KEY,
	      KMT_CLIENT_POLICY,
	      KMT_CLIENT_POLICY_ACCESS,
	      KMT_CLIENT_USERS,
	      KMT_APP_ROLE,
	      KMT_APP_USER_GROUP,
	      KMT_APP_USERGROUP_MEMBERS,
	      KMT_APP_ROLE_MEMBERS,
	      KMT_TIMER_TASK
	   };
	
	     /**
	      * Both ports are read from the live Config in the constructor and later written into the
	      * migrated configuration by updateConfigProperties; each stays null if Config holds no
	      * such key.
	      */
	     protected String transportListenerPort = null;
	     /**
	      * Compared case-insensitively in getDataHandlerObject to pick KmtCryptoParamsHandler.
	      */
	     protected String KMT_KMIP_ATTR_CRYPTOPARAMS = "KMT_KMIP_ATTR_CRYPTOPARAMS";
	     protected String agentPort = null;
	     
	public MigrationHandlerV25_V30() throws KLMException {
		
		System.out.println("MigrationHandlerV25_V30 initialized");
		
		Config config = null;
		
		try {

			// Config is loaded before anything else so the ports come from the installed target;
			// any failure here aborts construction with a KLMException carrying only the message.
			config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init();
			this.agentPort = (String)config.get("AgentListener.ssl.port");
			this.transportListenerPort = (String)config.get("TransportListener.ssl.port");
			System.out.println("Agent Port is : " + this.agentPort);
			
		} catch ( Exception ex) {
			ex.printStackTrace();
			throw new KLMException(ex.getMessage());
		}
		
		MigrationConfigV2V migrationConfig = MigrationConfigV2V.getInstance();

		String keyStoreFilePath = migrationConfig.getProperty(PropertyConstants.KEYSTORE_FILE_PATH.name());
	 
		// Null settings become empty strings because Properties, being a Hashtable, throws
		// NullPointerException on a null value in the put calls below.
		if (keyStoreFilePath == null)
			keyStoreFilePath = "";

		String keyStorePassword = migrationConfig.getProperty(PropertyConstants.KEYSTORE_PASSWORD.name());
		if (keyStorePassword == null)
			keyStorePassword = "";
	 
		String tipHome = migrationConfig.getProperty(PropertyConstants.TKLM_TIP_HOME.name());
		if (tipHome == null)
			tipHome = "";

		properties.put(PropertyConstants.KEYSTORE_FILE_PATH.name(), keyStoreFilePath);
		properties.put(PropertyConstants.KEYSTORE_PASSWORD.name(), keyStorePassword);
		properties.put(PropertyConstants.TKLM_TIP_HOME.name(), tipHome);
		
		 // Runs last so the restore order exists before any caller asks for it; calling it a
		 // second time would append a second copy of every name.
		 populateRestoreTableDetails();
	}
	
	/**
	 * Appends the restore order; a table's position here is its position in the array returned to
	 * the engine, so inserting or moving a name changes when that table is restored relative to
	 * the others.
	 */
	private void populateRestoreTableDetails(){
		
		
		sequenceOfRestore30.add("KMT_TEMPL");
		sequenceOfRestore30.add("KMT_SCH_LMGR");
		sequenceOfRestore30.add("KMT_SCH_LMPR");
		sequenceOfRestore30.add("KMT_SCH_TASK");
		sequenceOfRestore30.add("KMT_SCH_TREG");
		sequenceOfRestore30.add("KMT_METADATA");
		sequenceOfRestore30.add("KMT_NOTIFICATION_POLICY");
		sequenceOfRestore30.add("KMT_POLICY");
		sequenceOfRestore30.add("KMT_LICENSE");
		sequenceOfRestore30.add("KMT_BACKUP");
		sequenceOfRestore30.add("KMT_DEVAUDIT");
		sequenceOfRestore30.add("KMT_MACHINE");
		sequenceOfRestore30.add("KMT_DEVICE");
		sequenceOfRestore30.add("KMT_KEYPOLICY_RN");
		sequenceOfRestore30.add("KMT_CERPOLICY_RN");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_OPAQUE");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_OBJECTGROUP");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CRYPTOPARAMS"); 
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CUSTOM");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_DIGEST");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_LINK");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_ALTERNATIVE_NAME");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_APPINFO");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_TEMPLATE");
		sequenceOfRestore30.add("KMT_KMIP_GLOBAL_NAMES");
		sequenceOfRestore30.add("KMT_CERT");		
		sequenceOfRestore30.add("KMT_KEY");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE");
		sequenceOfRestore30.add("KMT_KEYSTR");
		sequenceOfRestore30.add("KMT_MACHINE_DEVICE");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_TEMPLATE_BODY");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_NAME");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CERTISSUER");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_CERTSUBJECT");
		sequenceOfRestore30.add("KMT_KEYSTR_RN");
		sequenceOfRestore30.add("KMT_CLIENT");
		sequenceOfRestore30.add("KMT_DEVICE_TYPE_ATTRIBUTES");
		sequenceOfRestore30.add("KMT_CERTSTR_RN");
		sequenceOfRestore30.add("KMT_GROUP");
		sequenceOfRestore30.add("KMT_KMIP_OBJECT_SECRET_DATA"); 
		sequenceOfRestore30.add("KMT_OBJECT");
		sequenceOfRestore30.add("KMT_OBJECT_CLIENT_RN");
		sequenceOfRestore30.add("KMT_NOTIFICATIONS");
		sequenceOfRestore30.add("KMT_CLIENT_KEY_CERT_LIST");
		sequenceOfRestore30.add("KMT_GROUP_MEMBERS");
		sequenceOfRestore30.add("KMT_KMIP_WRAPDATA");
		sequenceOfRestore30.add("KMT_CHANGESET_TRACK");
		sequenceOfRestore30.add("KMT_KMIP_ATTR_HSMATTRIBUTES");
	}
	
	@Override
	public boolean skipTable(String tableName){
		
		// Linear scan over the enum: KMT_TIMER_TASK gives true, KMT_CERT gives false, and a null
		// name never matches because equals(null) is false.
		SKIP_TABLES[] tbls = SKIP_TABLES.values();
	    for (int i = 0; i < tbls.length; i++) {
	        if (tbls[i].name().equals(tableName))
	          return true; 
	      } 
	    return false;
	}

	@Override
	public String[] getVersionSpecificRestoreTablesOrder(){
		
		System.out.println("SIZE OF sequenceOfRestore30 is " + sequenceOfRestore30.size());

		  // Copies the list into a fresh array in insertion order, so callers can alter the array
		  // without touching sequenceOfRestore30; an empty list would give a zero-length array.
		  String[] array = new String[sequenceOfRestore30.size()];
			  
		  for(int j = 0; j< sequenceOfRestore30.size(); j++){
		  		  
			  array[j] = sequenceOfRestore30.get(j);
		  }
		  
		return array;
		
	}
	
	/**
	 * get the default database details
	 */
	public String[] getMasterTableDetails(){
		// Returns the shared Constants array itself, not a copy, so a caller writing into it
		// changes it for every other reader.
		return Constants.masterDataTablesFor30;
	}
	
	/**
	 * Certificates flow from the store at tklmFile into the store at sklmFile. If either path is
	 * missing or not a regular file, the method logs a trace and returns without throwing.
	 */
	public void migrateTruststore(String sklmFile, String tklmFile) throws Exception{
		  
		    File tklmTSFile = new File(tklmFile);
		    
		    if(!tklmTSFile.isFile()){
		      
		    	debug.trace("all", "MigrationHandlerV1_V26", "migrateTruststore", "The path " + tklmFile + " is not present or invalid.");
		      return;
		    }
		    
		    File sklmTSFile = new File(sklmFile);
		    
		    if(!sklmTSFile.isFile()){
		      
		    	debug.trace("all", "MigrationHandlerV1_V26", "migrateTruststore", "The path " + sklmFile + " is not present or invalid.");
		      return;
		    }
		    
		    copyCertsFromTKLMToSKLM(tklmTSFile, sklmTSFile);
		    
	  }
	
	public void migrateSKLMReplicationConfigData(String sklmFile, String tklmFile)
		    throws KLMException{
		    
		    TKLMUtil.handleReplicationPasswordsMigration();
		    
		  }
	
	 public void migrateUserRoles(String userDir, String userGroupFilePath)
		      throws Exception{
		  System.out.println("Entry MigrationHandlerV25_V30 : migrateUserRoles");
		    String wasHome = MigrationConfigV2V.getInstance().getProperty("WAS_HOME");
		    
		    // The user name comes from the tip properties first, falling back to the WAS_USER
		    // setting only if reading them throws.
		    String wasUser = getInstallWASUserIdValue();
		    
		    String wasUserPwd = MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
		    
		    // The script writes its own log to userDir/restoreUserRoles.log, while the process's
		    // console output goes to userDir/restoreUsers.log inside restoreUserRoles.
		    restoreUserRoles(wasHome, wasUser, wasUserPwd, userDir, userDir + File.separator + "restoreUserRoles.log", userGroupFilePath);
		    System.out.println("Exit MigrationHandlerV25_V30 : migrateUserRoles");
		  }
	 
		/**
		 * Restore-time and install-time lookups resolve to the same profile KLMProfile and cell
		 * SKLMCell as getProfilename and getCellname.
		 */
		public String getRestoreProfilename(){
		    return KLMProfile;
		  }
		
		public String getRestoreCellname()
		  {
		    return "SKLMCell";
		  }

		public String getRestoreAdminUserPwdProperty()
		  {
		    return "WAS_USER_PWD";
		  }
		  
		/**
		 * Read anew from MigrationConfigV2V on each call, so the result is null whenever
		 * WAS_USER_PWD is unset.
		 */
		public String getRestoreAdminUserPwdPropertyValue(){
		    return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
		  }
		
		public String getBackupFileNamePrefix()
		  {
		    return BACKUP_FILENAME_PREFFIX;
		  }

		public String getInstallWASUserIdProperty()
		  {
		    return "WASUserID";
		  }
		  
		 
		public String getInstallWASUserIdValue()
		  {
		    // A missing WASUserID key returns null rather than reaching the fallback; only an
		    // exception from getTipProperties leads to getAdminUserPropertyValue.
		    try {
		      return TKLMUtil.getTipProperties().getProperty(getInstallWASUserIdProperty());
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		    return getAdminUserPropertyValue();
		  }
		  
		 
		/**
		 * Two-level choice: tables named in V25TOV27_CUSTOM_DATA_TABLES, and null or blank names,
		 * go through getDataHandlerObject; every other table gets a plain GenericTableDataHandler.
		 * For example, KMT_CLIENT reaches KMTClientDataHandler only if that enum lists it.
		 */
		public ITableDataHandler getDataHandler(String tableName){
		    if (needsCustomDataHandler(tableName)) {
		      return getCustomDataHandler(tableName, this.properties);
		    }
		    return new GenericTableDataHandler();
		  }  
		

		protected ITableDataHandler getCustomDataHandler(String tableName, Properties props) {
		    // The cast requires that whatever getDataHandlerObject returns implements
		    // ITableDataHandler; otherwise a ClassCastException is raised here.
		    return (ITableDataHandler)getDataHandlerObject(tableName);
		  }
		  
		public Object getDataHandlerObject(String tableName){
			// Checked in this order. Secret data, client and crypto params compare
			// case-insensitively, but KMT_SCH_TASK must match the enum name exactly, so
			// kmt_sch_task falls through to the timestamp-ignoring generic handler.
			if (tableName.equalsIgnoreCase(KMT_OBJ_SECRET_DATA)) {
		      System.out.println("KMT_OBJ_SECRET_DATA : SecretDataBackupHandler25_26");
		      return new SecretDataBackupHandler25_26();
			}else if (tableName.equalsIgnoreCase(KMT_CLIENT)) {
			      System.out.println("KMT_CLIENT : KMTClientDataHandler returned");
			      return new KMTClientDataHandler();
		    }else if (Constants.TGT_DB_TABLES.KMT_SCH_TASK.name().equals(tableName))
		    	{
		      System.out.println("KMT_SCH_TASK : V2SchedulerTaskDataHandler");

		      return new V2SchedulerTaskDataHandler();
		    }else if (tableName.equalsIgnoreCase(KMT_KMIP_ATTR_CRYPTOPARAMS))
			{
		      System.out.println("KMT_KMIP_ATTR_CRYPTOPARAMS : KmtCryptoParamsHandler");

		      return new KmtCryptoParamsHandler();
		    }
		    		    
		    // Default for any table routed here that has no specific handler above.
		    return new GenericIgnoreLastUpdateTimestampDataHandler();
		  }
		  
		protected boolean needsCustomDataHandler(String tableName){

		    // A null or blank name counts as needing a custom handler and is sent to
		    // getDataHandlerObject.
		    if ((tableName == null) || (tableName.trim().length() == 0)) {
		      return true;
		    }
		    // Trimming lets padded names such as " KMT_CLIENT " match, and the comparison below
		    // ignores case.
		    tableName = tableName.trim();
		    Constants.V25TOV27_CUSTOM_DATA_TABLES[] tbls = Constants.V25TOV27_CUSTOM_DATA_TABLES.values();
		    for (int i = 0; i < tbls.length; i++) {
		      if (tbls[i].name().equalsIgnoreCase(tableName)) {
		        return true;
		      }
		    }
		    return false;	
		  }

		public ITableRestoreDataHandler getRestoreDataHandler(String tableName)
		  {
		    // Restore handlers are chosen separately from getDataHandler and by exact,
		    // case-sensitive names: only KMT_CERT and KMT_DEVICE_TYPE get special handlers, and
		    // every other table gets the timestamp-ignoring generic one.
		    if (tableName.equals("KMT_CERT")) {
		      return new SKLMKmtCertTableDataHandler();
		    }
		    if (tableName.equals("KMT_DEVICE_TYPE")) {
		        return new DeviceTypeRestoreDataHandlerV25();
		    }
		    return new GenericIgnoreLastUpdateTimestampDataHandler();
		  }
		
		public String getDB2DetailsDir(){
			return DB_DETAILS_DIR_PATH;
		}
		
		@Override 
		public String getProfilename()
		  {
		    return KLMProfile;
		  }
		 
		public String getAdminUserPropertyValue()
		  {
		    // Read anew on each call, so a null result means the WAS_USER setting is absent.
		    return MigrationConfigV2V.getInstance().getProperty("WAS_USER");
		  }
		  
		  public String getAdminUserProperty()
		  {
		    return "WAS_USER";
		  }
		  
		  public String getDefaultAdminUser()
		  {
		    return "wasadmin";
		  }
		  
		  public String getAdminUserPwdPropertyValue()
		  {
		    return MigrationConfigV2V.getInstance().getProperty("WAS_USER_PWD");
		  }
		  
		  public String getAdminUserPwdProperty()
		  {
		    return "WAS_USER_PWD";
		  }
		  
		  public String getCellname()
		  {
		    return "SKLMCell";
		  }

			private void copyCertsFromTKLMToSKLM(File tklmTSFile, File sklmTSFile) throws Exception{
				    
				    FileInputStream tklmFis = null;
				    FileInputStream sklmFis = null;
				    try
				    {
				      // Both stores open with the same TrustStore password and keystoreType; the
				      // target's existing certificates are captured once, before the loop.
				      KeyStore tklmKS = KeyStore.getInstance(this.keystoreType);
				      tklmFis = new FileInputStream(tklmTSFile);
				      tklmKS.load(tklmFis, TrustStore.getPassword());
				      
				      KeyStore sklmKS = KeyStore.getInstance(this.keystoreType);
				      sklmFis = new FileInputStream(sklmTSFile);
				      sklmKS.load(sklmFis, TrustStore.getPassword());
				      
				      X509Certificate[] sklmCerts = loadAllSKLMCerts(sklmKS);
				      

				      Enumeration<String> aliases = tklmKS.aliases();
				      while (aliases.hasMoreElements())
				      {
				        String alias = aliases.nextElement();
				        X509Certificate cert = (X509Certificate)tklmKS.getCertificate(alias);
				        // Duplicates are judged by serial number plus issuer, not by alias. A new
				        // certificate whose alias is already taken in the target is stored under
				        // the alias plus _1, so ca becomes ca_1.
				        if (!sklmCertPresent(cert, sklmCerts))
				        {
				          if (sklmKS.containsAlias(alias)) {
				            alias = alias + "_1";
				          }
				          sklmKS.setCertificateEntry(alias, cert);
				          // The target file is rewritten after each added certificate, so a
				          // failure midway leaves the certificates added so far on disk.
				          FileOutputStream sklmFos = new FileOutputStream(sklmTSFile);
				          try {
				            sklmKS.store(sklmFos, TrustStore.getPassword());
				          } finally {
				            sklmFos.close();
				          }
				        }
				        else
				        {
				        	debug.trace("all", "MigrationHandlerV25_V30", "copyCertsFromTKLMToSKLM", 
				            "Certificate no. " + cert.getSerialNumber() + " issued by " + cert.getIssuerX500Principal().getName() + " is already present in the store");
				        }
				      }
				    }
				    catch (Exception e)
				    {
				      // Rethrown unchanged; the finally block still closes both input streams.
				      throw e;
				    }
				    finally
				    {
				      if (tklmFis != null) {
				        tklmFis.close();
				      }
				      if (sklmFis != null) {
				        sklmFis.close();
				      }
				    }
				  }

				  private X509Certificate[] loadAllSKLMCerts(KeyStore ks) throws Exception
				  {
				    // Gathers each entry's certificate, casting it to X509Certificate; a
				    // certificate of another type would raise ClassCastException.
				    List<X509Certificate> certs = new ArrayList<X509Certificate>();
				    Enumeration<String> aliases = ks.aliases();
				    while (aliases.hasMoreElements())
				    {
				      String alias = aliases.nextElement();
				      Certificate cert = ks.getCertificate(alias);
				      certs.add((X509Certificate)cert);
				    }
				    return certs.toArray(new X509Certificate[0]);
				  }
				  
				  private boolean sklmCertPresent(X509Certificate cert, X509Certificate[] sklmCerts)
				  {
				    for (int i = 0; i < sklmCerts.length; i++)
				    {
				      X509Certificate cert1 = sklmCerts[i];
				      // Two certificates count as the same when their serial numbers compare equal
				      // and their issuer names match as strings; serial 42 under a different
				      // issuer counts as absent.
				      if ((cert1.getSerialNumber().compareTo(cert.getSerialNumber()) == 0) && 
				        (cert1.getIssuerX500Principal().getName().equals(cert.getIssuerX500Principal().getName())))
				      {
				        return true;
				      }
				    }
				    return false;
				  }

				  private void restoreUserRoles(String wasPath, String wasUser, String wasUserPwd, String userDir, String logPath, String restoreFilePath)
				    throws Exception{
				    String[] cmdArr = null;
				    // Both branches build the same arguments and differ only in the .bat or .sh
				    // launcher; index 8 holds the password, which toCommandFormat masks. The last
				    // three arguments go to the script with backslashes turned into forward
				    // slashes, so C:\was becomes C:/was.
				    if (Util.isWindows()){
				      cmdArr = new String[] { wasPath + File.separator + "bin" + File.separator + "wsadmin.bat", 
				        "-lang", "jython", "-profileName", "KLMProfile", "-username", wasUser, 
				        "-password", wasUserPwd, "-f", userDir + File.separator + "restoreUserRolesGroups.py", 
				        wasPath.replace("\\", "/"), restoreFilePath.replace("\\", "/"), logPath.replace("\\", "/") };
				    }else{
				      cmdArr = new String[] { wasPath + File.separator + "bin" + File.separator + "wsadmin.sh", 
				        "-lang", "jython", "-profileName", "KLMProfile", "-username", wasUser, 
				        "-password", wasUserPwd, "-f", userDir + File.separator + "restoreUserRolesGroups.py", 
				        wasPath.replace("\\", "/"), restoreFilePath.replace("\\", "/"), logPath.replace("\\", "/") };
				    }
				    
				    // Logged through toCommandFormat so the password argument appears as asterisks
				    // in the trace.
				    debug.trace("all", "MigrationHandlerV25_V30", "restoreUserRoles", "The command =" + toCommandFormat(cmdArr));
				    
				      Process p = Runtime.getRuntime().exec(cmdArr);
				      String processLogPath = userDir + File.separator + "restoreUsers.log";
				      // Both streams are drained by separate readers into the same log, started
				      // before waitFor so the child cannot stall on a full output pipe.
				      ProcessStreamReader inputStreamReader = new ProcessStreamReader(p.getInputStream(), processLogPath);
				      ProcessStreamReader errStreamReader = new ProcessStreamReader(p.getErrorStream(), processLogPath);
				      errStreamReader.start();
				      inputStreamReader.start();
				      p.waitFor();
				      // Any nonzero exit code aborts with the masked command in the message; the
				      // captured output in restoreUsers.log is what is left to diagnose it.
				      if (p.exitValue() != 0)
				      {
				    	  throw new Exception("Error while running the command =" + toCommandFormat(cmdArr));
				      }
				  }


				  // Joins the command for logging, masking the password argument at index 8
				  private static String toCommandFormat(String[] cmdArr){
				    // Null or empty input yields an empty string; otherwise elements are joined
				    // with single spaces and no trailing space, so {a,b,c} gives "a b c". An array
				    // shorter than nine elements has nothing masked.
				    if ((cmdArr == null) || (cmdArr.length == 0)) {
				      return "";
				    }
				    String cmd = "";
				    for (int i = 0; i < cmdArr.length; i++)
				    {
				      if (i == 8) {
				        cmd = cmd + "******";
				      } else {
				        cmd = cmd + cmdArr[i];
				      }
				      if (i < cmdArr.length - 1) {
				        cmd = cmd + ' ';
				      }
				    }
				    return cmd;
				  }
				  
				  @Override
		public void migrateSKLMConfigData(String sklmFile, String tklmFile) throws KLMException
		  {
		    // Reads the properties at tklmFile, applies updateConfigProperties, then writes the
		    // result over sklmFile. If tklmFile is not a regular file nothing is written and the
		    // method returns normally; any failure is wrapped in KLMException.
		    FileInputStream tklmFIS = null;
		    try
		    {
		      File tklmCfgFile = new File(tklmFile);
		      if (tklmCfgFile.isFile())
		      {
		        Properties tklmProps = new Properties();
		        tklmFIS = new FileInputStream(tklmCfgFile);
		        tklmProps.load(tklmFIS);
		        
		        updateConfigProperties(tklmProps);
		        
		        // Closed right after loading; the finally block closes it again, and a second
		        // close of a FileInputStream does nothing.
		        tklmFIS.close();
		        
		        File sklmCfgFile = new File(sklmFile);
		    
		        FileOutputStream sklmOut = new FileOutputStream(sklmCfgFile);
		        // Properties.store writes entries in hash order, not the source file's order,
		        // under a header holding the empty comment and a timestamp.
		        tklmProps.store(sklmOut, "");
		        sklmOut.close();
		      }
		    }
		    catch (Exception e)
		    {
		      throw new KLMException(e);
		    }
		    finally
		    {
		      try
		      {
		        if (tklmFIS != null) {
		          tklmFIS.close();
		        }
		      }
		      catch (Exception e)
		      {
		        e.printStackTrace();
		      }
		    }
		  }

		  /**
		   * Overwrites or adds fixed settings and the two ports captured in the constructor, so
		   * the migrated file carries the target installation's listener ports rather than the
		   * source's. agentPort and transportListenerPort must be non-null here, because
		   * Properties rejects a null value with NullPointerException.
		   */
		  protected void updateConfigProperties(Properties tklmProps){
			  System.out.println("**************In updateConfigProperties of MigrationHandlerV25_V30***************");


				    tklmProps.setProperty("config.hash.algo", "SHA-1");
				    tklmProps.setProperty("displaySecretTags", "true");
				    tklmProps.setProperty("Transport.ssl.vulnerableciphers.patterns", "_RC4_,RSA_EXPORT,_DES_");
				    tklmProps.setProperty("AgentListener.ssl.port", this.agentPort);
				    tklmProps.setProperty("tklm.ts.password", "BB2CA97DB332658EB018853F2DCA97BEAAEB51FA97156B4EF4146F91938A90D7F0D6");
				    tklmProps.setProperty("stopAgentInvocation", "true");
				    tklmProps.remove("TransportListener.ssl.port");
				    tklmProps.setProperty("TransportListener.ssl.port", this.transportListenerPort);
				    
				    System.out.println("**************OUT updateConfigProperties of MigrationHandlerV25_V30***************");			 
		 }

	public String getSourceVersion() {
		return tklmSourceVersion;
	}

	public String getTargetVersion() {
		return tklmTargetVersion;
	}

	@Override
	public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(Key backupKey, char[] p2enc)
			throws KLMException {
	}

	@Override
	public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(Key backupKey, char[] p2enc)
			throws KLMException {
	}

	@Override
	public String getPBEAlgorithmForSourceVersion() {
		   return PBE_ALGORITHM;
	}

}
