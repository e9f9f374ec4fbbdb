/*
 * Configures, backs up and restores the agent's database and drives its HADR state. The SQL work
 * prepares one CALL SYSPROC.ADMIN_CMD statement per method. executeUpdateDBConfigurationCommand
 * binds each admin command as that statement's only parameter, and the connection is committed on
 * success or rolled back on failure. A backup is written to a fresh temp directory, and then the
 * matching image and a backup.properties file describing it are copied to the target folder.
 * restoreDatabaseBackup goes the other way: it copies the image into a temp directory and has
 * restore run a platform-specific script on it. The HADR, rollforward and start/stop methods hand
 * off to the shared cmdExecUtil and return its exit code.
 */
package com.ibm.sklm.agent.db.configuration;

import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Implements DBConfigurationService. Each instance builds one command-execution helper and reuses
 * it for every delegating method, while restore builds its own.
 */
public class DBConfigurationServiceImpl extends DBConfigurationService {

    private static AgentLogger debug = AgentLogger.getInstance();
    private static String CLASS_NAME = DBConfigurationServiceImpl.class.getName();
    /**
     * Set once in the constructor and used by the HADR, rollforward and start/stop methods;
     * restore does not use it.
     */
    private AbstractAgentCmdExecUtil cmdExecUtil = null;
    /**
     * Keys looked up in the properties that restore reads through TKLMUtil.getDB2Properties; each
     * also names the missing value in the CTGKM0807E error.
     */
    private String TKLM_DB_NAME = "DB2DBNAME";
    private String TKLM_DB_INSTANCE = "DB2INSTANCE";
    private String TKLM_DB_INSTALL_DIR = "DB2INSTALLDIR";
    private String TKLM_DB_HOME = "INSTANCEHOME";
    private String TKLM_DB_ADMIN = "DB2ADMINID";

    public DBConfigurationServiceImpl() throws AgentException{
        cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
    }

    /**
     * Runs three admin commands on one statement, in order: set the instance service name, turn on
     * LOGINDEXBUILD for dbName, then set INDEXREC to RESTART. It commits afterwards. A failure
     * calls rollback and rethrows wrapped, while a failed rollback is only logged so the original
     * cause is kept.
     */
    @Override
    public void updateDBConfiguration(Connection connObj, String dbName, String userName) throws
            AgentException {
        String METHOD_NAME = "updateDBConfiguration(connObj, dbName)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        CallableStatement callableStatement = null;
        try {
            // The single parameter receives the full admin command text, so the same prepared call
            // serves every command in this method.
            String sql = "CALL SYSPROC.ADMIN_CMD(?)";
            callableStatement = connObj.prepareCall(sql);

            // The service name is built from userName on every platform; for example, user abc
            // gives db2c_abc.
            if (SKLMAgentUtil.isWindows()) {
                executeUpdateDBConfigurationCommand("UPDATE DBM CFG USING SVCENAME db2c_" + userName,
                        callableStatement);
            } else {
                executeUpdateDBConfigurationCommand("UPDATE DBM CFG USING SVCENAME db2c_" + userName,
                        callableStatement);
            }

            // Each command runs only if the one before succeeded, because
            // executeUpdateDBConfigurationCommand throws on the first SQL error.
            executeUpdateDBConfigurationCommand("UPDATE DB CFG FOR " + dbName +
                    " USING LOGINDEXBUILD ON", callableStatement);

            executeUpdateDBConfigurationCommand("UPDATE DB CFG FOR " + dbName +
                    " USING INDEXREC RESTART", callableStatement);

            connObj.commit();
            
        } catch (Exception e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, e);
            try {
                connObj.rollback();
            } catch (SQLException e1) {
                debug.trace("all", CLASS_NAME, METHOD_NAME, e1);
            }
            throw new AgentException("Exception while updating DB configuration", e);
        } finally {
            debug.exit("all", CLASS_NAME, METHOD_NAME);
            // The statement is closed on success and failure alike; if closing throws, the new
            // AgentException replaces any exception already in flight.
            try {
                 if (callableStatement != null) {
                     callableStatement.close();
                 }
            } catch (SQLException e1) {
                 debug.trace("all", CLASS_NAME, METHOD_NAME, e1);  
                 throw new AgentException("Exception while updating DB configuration", e1);
            }
        } 
    }

   /**
    * Passes the local, primary and standby instances to the command helper and returns its exit
    * code unchanged; no connection is involved.
    */
   @Override
   public int updateDBHadrConfiguration(KMTMultiMasterInstance selfInstance,
            KMTMultiMasterInstance primaryInstance, List<KMTMultiMasterInstance> standbyInstances)
                                            throws AgentException {

        String methodName = "updateDBHadrConfiguration(selfInstance, primaryInstance, standbyInstances)";
        debug.entry("all", CLASS_NAME, methodName);
	int cmdRetCode = cmdExecUtil.updateDb2HadrConfigurations(selfInstance, primaryInstance, standbyInstances);
        debug.exit("all", CLASS_NAME, methodName);
	return cmdRetCode;
   }

    /**
     * Takes a compressed backup with logs into a private temp directory, then copies the image
     * into a per-backup folder under storeBackupToLocation. Next to the image it writes
     * backup.properties holding backupFilePath, backupTimeStamp and rollforwardStopTime, and the
     * same Properties are returned. The temp directory is deleted whether the backup succeeds or
     * fails.
     */
    @Override
    public Properties takeDatabaseBackup(Connection connObj, String dbName, String storeBackupToLocation, String backupFolder, boolean overwrite) throws AgentException {
        String METHOD_NAME = "takeDatabaseBackup(connObj, dbName, storeBackupToLocation)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        CallableStatement callableStatement = null;

        Properties properties = new Properties();

        String tempDir = FileUtil.getTempDir();
        // The nanoTime value names the temp directory and, when no backupFolder is given, the
        // target folder too, so both share it.
        String timestamp = Long.toString(System.nanoTime());
        final File tempDirFile = new File(tempDir + File.separatorChar + timestamp);
        // The backup image is written by the database server through the admin command, so the
        // directory has to accept writes from a user other than the agent's.
        tempDirFile.mkdirs();
        // enable everyone to write and read
        tempDirFile.setWritable(true, false);
        tempDirFile.setReadable(true, false);

        try {
            File timestampStoreBackupLocationFile = null;
            // without a given backupFolder the timestamp is used as folder name
            if (backupFolder == null) {
                timestampStoreBackupLocationFile = new File(storeBackupToLocation + File.separatorChar + timestamp);

            } else {
                timestampStoreBackupLocationFile = new File(storeBackupToLocation + File.separatorChar + backupFolder);
                // if you have the same directory(like db2sklmbackup), it will be db2sklmbackup0, db2sklmbackup1, and etc.
                if (timestampStoreBackupLocationFile.exists() && overwrite == false) {
                    File[] backupFolders = timestampStoreBackupLocationFile.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            final File file = new File(dir, name);
                            // startsWith is case-sensitive, while excluding backupFolder itself
                            // ignores case, so only suffixed names pass the filter.
                            if (name.startsWith(backupFolder) && file.isDirectory() && !name.equalsIgnoreCase(backupFolder)) {
                                return true;
                            }
                            return false;
                        }
                    });
                    List<Integer> fileNameExt = new ArrayList<Integer>();
                    if (backupFolders != null && backupFolders.length > 0) {
                        for (int i = 0; i < backupFolders.length; i++) {
                            try {
                                // The part after backupFolder must parse as an int. For example,
                                // bk0, bk3 and bkx give the numbers 0 and 3, and bkx is logged and
                                // skipped.
                                Integer ext = Integer.parseInt(backupFolders[i].getName().substring(backupFolder.length()));
                                fileNameExt.add(ext);
                            } catch (Exception e) {
                                debug.trace("all", CLASS_NAME, METHOD_NAME, backupFolders[i].getName()+" has non numeric extension");
                            }
                        }
                        if (fileNameExt.isEmpty()) {
                            // With only non-numeric suffixes, numbering also starts at 0.
                            fileNameExt.add(-1);
                        }
                        // Sorting puts the highest number last, and adding one gives the new name,
                        // so gaps are not refilled: bk0 and bk3 lead to bk4, and bk0 with bk5
                        // leads to bk6.
                        Collections.sort(fileNameExt);
                        debug.trace("all", CLASS_NAME, METHOD_NAME, "latest=" + fileNameExt.get(fileNameExt.size()-1));
                        timestampStoreBackupLocationFile = new File(storeBackupToLocation + File.separatorChar + backupFolder + (fileNameExt.get(fileNameExt.size() - 1) + 1));
                    } else {
                        // Only the unsuffixed folder exists, so numbering starts at bk0.
                        timestampStoreBackupLocationFile = new File(storeBackupToLocation + File.separatorChar + backupFolder + 0);
                    }
                }
            }
            // Creates the chosen folder and any missing parents before backup.properties and the
            // image are written into it.
            timestampStoreBackupLocationFile.mkdirs();

            String timestampStoreBackupLocation = timestampStoreBackupLocationFile.getAbsolutePath();

            String sql = "CALL SYSPROC.ADMIN_CMD(?)";
            callableStatement = connObj.prepareCall(sql);

            debug.trace("all", CLASS_NAME, METHOD_NAME, "BACKUP DATABASE " + dbName + " TO '" + tempDirFile.getAbsolutePath() + "' COMPRESS INCLUDE LOGS");
            // The image goes to the temp directory, not to the target folder. INCLUDE LOGS puts
            // the logs needed for the later rollforward into the image itself.
            ResultSet rs = executeUpdateDBConfigurationCommand("BACKUP DATABASE " + dbName + " TO '" + tempDirFile.getAbsolutePath() + "' COMPRESS INCLUDE LOGS",
                    callableStatement);

            // The first column of the result row holds the backup timestamp, which later selects
            // the image file by name. No row means the backup failed; the exception thrown here is
            // caught below and wrapped again.
            if (rs.next()) {
                String backupTimeStamp = rs.getString(1);
                // The stop time comes from the agent's local clock just after the backup. Its
                // pattern uses only digits, hyphens and dots, which fits the characters restore
                // accepts for it.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
                df.setTimeZone(TimeZone.getDefault());
                String rollforwardStopTime = df.format(new Date());

                properties.setProperty("backupFilePath", timestampStoreBackupLocation);
                properties.setProperty("backupTimeStamp", backupTimeStamp);
                properties.setProperty("rollforwardStopTime", rollforwardStopTime);

                // The properties file is written before the image is copied, so it is already in
                // the folder even if the copy then fails.
                try (FileOutputStream propertiesOut = new FileOutputStream(timestampStoreBackupLocation + File.separatorChar + "backup.properties")) {
                    properties.store(propertiesOut, "");
                }

                // The image is found in the temp directory by database name and backup timestamp,
                // then copied into the target folder.
                File backupFile = getBackupFilewithTimestamp(tempDirFile.getAbsolutePath(), backupTimeStamp, dbName);
                FileUtil.copy(backupFile, timestampStoreBackupLocationFile);
            } else {
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Exception while taking DB backup");
                throw new AgentException("Exception while taking DB backup");
            }

            connObj.commit();

        } catch (Exception e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, e);
            try {
                connObj.rollback();
            } catch (SQLException e1) {
                debug.trace("all", CLASS_NAME, METHOD_NAME, e1);
            }
            throw new AgentException("Exception while taking DB backup", e);
        } finally {
            debug.exit("all", CLASS_NAME, METHOD_NAME);
            // The temp directory is removed on success and failure alike; a failed deletion is
            // only logged.
            if (tempDirFile.exists()) {
                final boolean deleteResult = FileUtil.deleteDirectory(tempDirFile);
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Deletion of " + tempDirFile.getAbsolutePath() + " is " + (deleteResult ? " successful" : " unsuccessful"));
            }
            try {
                // As in updateDBConfiguration, an exception from closing the statement replaces
                // any exception already being thrown.
                if (callableStatement != null) {
                    callableStatement.close();
                }
            } catch (SQLException e1) {
                debug.trace("all", CLASS_NAME, METHOD_NAME, e1.getMessage(), e1);
                throw new AgentException("Exception while taking DB backup", e1);
            }
        }
        // Reached only on success; the returned Properties match what was stored in
        // backup.properties.
        return properties;
    }
    
    
    /**
     * Reads the database name, instance, install directory, instance home and admin id from the
     * sklm41properties database properties. It checks them for the current platform along with the
     * timestamps, then builds a command line that runs restoreFileName from TKLM_ROOT with these
     * values as arguments, working in TKLM_ROOT/restore. Only exit code 0 counts as success.
     * restoreDatabaseBackup calls it with a temp directory that holds the image.
     */
    public void restore(String backupFilePath,String backupTimeStamp,String rollforwardStoptime,String restoreFileName) throws AgentException
    {
      final String methodName = "restore";
      debug.entry("all", CLASS_NAME, methodName);
      
      String databaseName = null;
      String dbInstance = null;
      String dbInstallDir = null;
      String dbInstanceHome = null;
      String dbInstallDirFixed = null;
      String db2AdminId = null;
      
      try{
          Properties props = TKLMUtil.getDB2Properties("sklm41properties");
	  databaseName = props.getProperty(TKLM_DB_NAME);
          dbInstance = props.getProperty(TKLM_DB_INSTANCE);
	  dbInstallDir = props.getProperty(TKLM_DB_INSTALL_DIR);
	  // Quotes are removed here because the Windows command line adds its own quoting around the
	  // install directory's db2cmd path.
	  dbInstallDir = dbInstallDir.replaceAll("\"", ""); //Replace \" with empty string. 
	  dbInstanceHome = props.getProperty(TKLM_DB_HOME);
	  db2AdminId = props.getProperty(TKLM_DB_ADMIN);
	  
	}catch(Exception ex){
	    AgentException re = new AgentException("CTGKM0806E",ex);
	    throw re;
	}
		  
      String logFile = "db2restore.log";
      
      // Each required value that is missing yields CTGKM0807E naming its key.
      if(databaseName != null ){
          debug.trace("all", CLASS_NAME, methodName,  "databaseName=" + databaseName);
      }else{
	  AgentException re = new AgentException("CTGKM0807E",new Object[]{TKLM_DB_NAME});
	  throw re;
      }
      
      if(dbInstance != null ){
          debug.trace("all", CLASS_NAME, methodName, "dbInstance=" + dbInstance);
      }else{
	  AgentException re = new AgentException("CTGKM0807E",new Object[]{TKLM_DB_INSTANCE});
	  throw re;
      }
      
      // Windows needs the install directory, whose BIN subfolder holds db2cmd. Other platforms
      // need the instance home instead, which is passed to the shell script.
      if(SKLMAgentUtil.isWindows()){
	  if(dbInstallDir != null ){
	      dbInstallDirFixed = dbInstallDir + "\\BIN";
	      debug.trace("all", CLASS_NAME, methodName, "dbInstallDirFixed=" + dbInstallDirFixed);  
	  }else{
	      AgentException re = new AgentException("CTGKM0807E",new Object[]{TKLM_DB_INSTALL_DIR});
	      throw re;
	  }
      }else{
	  if(dbInstanceHome != null ){
	      debug.trace("all", CLASS_NAME, methodName, "dbInstanceHome=" + dbInstanceHome);  
	  }else{
	      AgentException re = new AgentException("CTGKM0807E",new Object[]{TKLM_DB_HOME});
	      throw re;
	  }
      }
      
      // A null timestamp yields CTGKM0809E; this check must come before the digit check, which
      // would otherwise hit a null.
      if(backupTimeStamp != null ){
	  //do nothing
      }else{
    	  AgentException re = new AgentException("CTGKM0809E");
          throw re;
      }

      // both values are passed to the restore script as single command line arguments
      if (!backupTimeStamp.matches("\\d+")) {
          throw new AgentException("Invalid backup timestamp: " + backupTimeStamp);
      }
      // A null stop time passes this check, and string concatenation then puts the text null into
      // the command.
      if (rollforwardStoptime != null && !rollforwardStoptime.matches("[0-9.:\\-]+")) {
          throw new AgentException("Invalid rollforward stop time: " + rollforwardStoptime);
      }
     
      
      String scriptExtension = null;
      String scriptToExecute = null;
      String cmdToExecute = null;
      // Stays empty unless Kerberos is configured. When it is, the principal read from the
      // Kerberos configuration becomes the last argument of the shell scripts.
      String dbServicePrincipal = "";
      
      if (PropertyChecker.isKerberosConfigured()) {
        KerberosConfig krbConfig = TKLMUtil.getKerberosConfig(true);
            
        try {

            dbServicePrincipal = (String) krbConfig.get("kerberos.db2ServicePrincipal");
                    
        } catch (KLMException e) {
	    // A failure reading the principal from the Kerberos configuration becomes CTGKM3566E.
	    AgentException re = new AgentException("CTGKM3566E",e);
	    throw re;
        }
      }
      
      // On Windows the whole command is wrapped in cmd /c "...", and the script and backup path
      // are quoted with backslash-escaped quotes. This command carries no instance home, admin id
      // or service principal.
      if(SKLMAgentUtil.isWindows()){
	   scriptExtension=".bat";
           scriptToExecute = TKLMUtil.TKLM_ROOT + "\\BIN\\DB\\" + restoreFileName  + scriptExtension;
	   
	   // Makes the quote that closes the path come out as \" whether or not the path ends in a
	   // backslash. For C:\tmp\ the path's own trailing backslash plus the added quote forms \".
	   // For C:\tmp a full \" is appended. Both end as \"C:\tmp\" followed by a space.
	   char lastChar =  backupFilePath.charAt(backupFilePath.length() -1); 
	   String padSlash = null;
	   if(lastChar =='\\'){
	       padSlash = "\" ";
	   }else{
	       padSlash = "\\\" ";
	   }
	   cmdToExecute = "cmd /c \"\"" + dbInstallDirFixed + "\\db2cmd\" /w /c /i \\\"" + scriptToExecute + "\\\" " + logFile + " " + dbInstance +
			  " " + databaseName + " \\\"" + backupFilePath +
                          padSlash + backupTimeStamp + " " + rollforwardStoptime + "\"";
          debug.trace("all", CLASS_NAME, methodName, "cmdToExecute(Windows) =" + cmdToExecute);
	   
      } else if(SKLMAgentUtil.isAIX()){ 
	   scriptExtension=".sh";
	   // AIX and other Unix platforms build the same arguments in the same order: log file,
	   // instance, database, instance home, backup path, timestamp, admin id, stop time and
	   // service principal.
	   scriptToExecute = TKLMUtil.TKLM_ROOT + "/bin/db/" + restoreFileName  + scriptExtension;
           cmdToExecute = "sh " + scriptToExecute + " " + logFile + " " + dbInstance + 
                           " " + databaseName + " " + dbInstanceHome + " " + backupFilePath + " "
                           + backupTimeStamp + " " + db2AdminId + " " + rollforwardStoptime + " " +
                           dbServicePrincipal;
           // The full command is logged only when displaying secrets is allowed, since it carries
           // the admin id and the service principal.
           if(PropertyChecker.shouldDisplaySecretTags()){
           	debug.trace("all", CLASS_NAME, methodName, "cmdToExecute(aix) =" + cmdToExecute);
           }else{
           	debug.trace("all", CLASS_NAME, methodName, "cmdToExecute(aix) = ******");
           }
                           
      } else{
	   scriptExtension=".sh";
	   scriptToExecute = TKLMUtil.TKLM_ROOT + "/bin/db/" + restoreFileName  + scriptExtension;
           cmdToExecute = "sh " + scriptToExecute + " " + logFile + " " + dbInstance + 
                           " " + databaseName + " " + dbInstanceHome + " " + backupFilePath + " "
                           + backupTimeStamp + " " + db2AdminId + " " + rollforwardStoptime + " " +
                           dbServicePrincipal;
           if(PropertyChecker.shouldDisplaySecretTags()){
	       debug.trace("all", CLASS_NAME, methodName, "cmdToExecute(Unix) =" + cmdToExecute);
           }else{
	       debug.trace("all", CLASS_NAME, methodName, "cmdToExecute(Unix) = ******");
           }
      } 
      int retValFromProcess = -1;
      // A fresh helper is created here instead of reusing cmdExecUtil.
      AbstractAgentCmdExecUtil executor = AbstractAgentCmdExecUtil.newInstance();
      try{ 
	 // the restore script runs in the restore directory under the root directory
         File workingDir = new File(TKLMUtil.TKLM_ROOT+"/restore/");
	 debug.trace("all", CLASS_NAME, methodName, "workingDir =" + workingDir.toString());
         // executeCommand returns the script's exit code; any exception from starting or running
         // it becomes CTGKM0850E with the cause attached.
         retValFromProcess = executor.executeCommand(workingDir, cmdToExecute);
         debug.trace("all", CLASS_NAME, methodName, "retValFromProcess =" + retValFromProcess);
	  
      }catch(Exception e) {
	  debug.trace("server", CLASS_NAME, methodName, e);
	  AgentException re = new AgentException("CTGKM0850E",e);
	  throw re;
      }
         
      debug.exit("all", CLASS_NAME, methodName ,"Return code from restore operation : " + retValFromProcess);
      
      // A nonzero exit code also gives CTGKM0850E, but without a cause attached.
      if (retValFromProcess == 0){
         debug.exit("all", CLASS_NAME, methodName ,"Restore done successfully.");
         return;
      } else {
         debug.trace("server", CLASS_NAME, methodName, "in else"); 
	 AgentException re = new AgentException("CTGKM0850E");
	 throw re;
      }
    }

    /**
     * Finds the image in backupFilePath by dbName and backupTimeStamp, copies it into a new temp
     * directory open to all users, and runs restore on that copy. restoreComplete chooses the
     * dbtklmrestore script, otherwise db2sklmrestore is used. Every failure, including
     * AgentExceptions from restore, is wrapped once more, and the temp directory is removed either
     * way.
     */
    @Override
    public void restoreDatabaseBackup(String dbName, String backupFilePath, String backupTimeStamp, String rollforwardStoptime, boolean restoreComplete) throws AgentException {
        final String METHOD_NAME = "restoreDatabaseBackup(connObj, dbName, backupFilePath, backupTimeStamp, rollforwardStoptime,  restoreComplete)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        
        // The lookup happens before the temp directory exists, so it reads the stored backup
        // location directly.
        File backupFilePathFile = getBackupFilewithTimestamp(backupFilePath, backupTimeStamp, dbName);
        debug.trace("all", CLASS_NAME, METHOD_NAME, "backupFilePathFile : " + backupFilePathFile);


        String tempDir = FileUtil.getTempDir();
        final File tempDirFile = new File(tempDir + File.separatorChar + Long.toString(System.nanoTime()));
        tempDirFile.mkdirs();
        //enable everyone to write to the directory
        tempDirFile.setWritable(true, false);
        tempDirFile.setReadable(true, false);

        try {
            FileUtil.copy(backupFilePathFile, tempDirFile);
            String restoreFileName = "db2sklmrestore";
            if(restoreComplete){
                restoreFileName = "dbtklmrestore";
            }
            restore(tempDirFile.getAbsolutePath(), backupTimeStamp, rollforwardStoptime, restoreFileName);
        } catch (Exception e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, e);
            throw new AgentException("Exception while restoring DB backup", e);
        } finally {
            if (tempDirFile.exists()) {
                final boolean deleteResult = FileUtil.deleteDirectory(tempDirFile);
                debug.trace("all", CLASS_NAME, METHOD_NAME, "Deletion of " + tempDirFile.getAbsolutePath() + " is " + (deleteResult?" successful":" unsuccessful"));
            }
        }
        debug.exit("all", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Lists backupFilePath for names that start with dbName, ignoring case, and contain
     * backupTimeStamp exactly. For example, with database SKLMDB and timestamp 123, sklmdb_123
     * matches and other_123 does not. It returns null when nothing matches or the directory cannot
     * be listed.
     */
    private File getBackupFilewithTimestamp(String backupFilePath, final String backupTimeStamp, String dbName) {
        debug.entry("all", CLASS_NAME, "getBackupFilewithTimestamp");
        final String dbNameLowercase=dbName.toLowerCase();
        debug.trace("all", CLASS_NAME, "getBackupFilewithTimestamp", "backupFilePathDir : " + backupFilePath);
        File backupFilePathDir = new File(backupFilePath);
        File[] files = backupFilePathDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // backup image names start with the database name and contain the backup timestamp
                if (name.toLowerCase().startsWith(dbNameLowercase) && name.contains(backupTimeStamp)) {
                    return true;
                }
                return false;
            }
        });

        // only one matching file is expected
        if (files != null && files.length > 0) {
            // listFiles guarantees no order, so if several files match, which one is returned is
            // not defined.
            return files[0];
        } else {
            return null;
        }
    }

    /**
     * getActingPrimary is checked first, so an acting primary starts as primary whatever its HADR
     * type. Otherwise type 1 or 2 starts as standby, and any other type throws with the type in
     * the message. The helper's exit code is returned.
     */
    @Override
    public int startHadrService(KMTMultiMasterInstance multiMasterInstance) throws AgentException {
        String METHOD_NAME = "startHadrService(connObj, multiMasterInstance)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
	int cmdRetCode = -1;
	if(multiMasterInstance.getActingPrimary()){
            //start DB2 HADR as Primary
             debug.trace("all", CLASS_NAME, METHOD_NAME, "==>Starting as Primary");
             cmdRetCode = cmdExecUtil.execDB2StartHADRasPrimary();
	}else if (multiMasterInstance.getHadrType() == 2 ||
			multiMasterInstance.getHadrType() == 1){
            //start DB2 HADR as Standby
             debug.trace("all", CLASS_NAME, METHOD_NAME, "==>Starting as Standby");
             cmdRetCode = cmdExecUtil.execDB2StartHADRasStandby();
        }else{
            throw new AgentException("Not a valid HADR Type("+multiMasterInstance.getHadrType() +") to start HADR");
        }
        debug.trace("all", CLASS_NAME, METHOD_NAME, "==>cmdRetCode : " + cmdRetCode);
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }

    /**
     * Hands off to the shared helper and returns its exit code; the delegating methods below
     * follow the same pattern.
     */
    @Override
    public int stopHadrService() throws AgentException {
        String METHOD_NAME = "stopHadrService(connObj)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        int cmdRetCode = cmdExecUtil.execDB2StopHADR();
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }

    /**
     * Binds param as the only parameter, executes it, and returns the statement's current result
     * set, which under JDBC is null when the command produces no rows. Running the statement again
     * closes this result set, so a caller must read it before the next command.
     */
    private ResultSet executeUpdateDBConfigurationCommand(String param, CallableStatement callableStatement) throws AgentException {
        String METHOD_NAME = "executeUpdateDBConfigurationCommand(param, callableStatement)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        ResultSet rs;
        try {
            callableStatement.setString(1, param);
            callableStatement.execute();
            rs = callableStatement.getResultSet();
        } catch (SQLException e) {
            debug.trace("all", CLASS_NAME, METHOD_NAME, e);
            throw new AgentException("SQLException occurred while executing " + param, e);
        }
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return rs;
    }
    
    /**
     * Returns the helper's exit code for the rollforward to end of logs.
     */
    @Override
    public int rollforwardEndOfLogs() throws AgentException {
        String METHOD_NAME = "rollforwardEndOfLogs(connObj)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        int cmdRetCode = cmdExecUtil.execDDB2RollforwardEndOfLogs();
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }

    /**
     * Returns the helper's exit code for stopping the database manager.
     */
    @Override
    public int stopDB2() throws AgentException {
        String METHOD_NAME = "stopDB2(connObj)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        int cmdRetCode = cmdExecUtil.stopDB2();
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }
    
    /**
     * Returns the helper's exit code for starting the database manager.
     */
    @Override
    public int startDB2() throws AgentException {
        String METHOD_NAME = "startDB2(connObj)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        int cmdRetCode = cmdExecUtil.startDB2();
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }

    /**
     * Returns the helper's exit code for deactivating HADR.
     */
    @Override
    public int deactivateDB2HADR() throws AgentException {
        String METHOD_NAME = "deactivateDB2HADR(connObj)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        int cmdRetCode = cmdExecUtil.deactivateDB2HADR();
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }

    /**
     * Returns the helper's exit code for activating HADR.
     */
    @Override
    public int activateDB2HADR() throws AgentException {
        String METHOD_NAME = "activateDB2HADR(connObj)";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        int cmdRetCode = cmdExecUtil.activateDB2HADR();
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        return cmdRetCode;
    }
   
    /**
     * Passes the local instance to the helper so it can clear that instance's HADR settings, and
     * returns the helper's exit code.
     */
    @Override
    public int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance)
					 throws AgentException{
        String methodName = "unsetDb2HadrConfiguration(selfInstance)";
        debug.entry("all", CLASS_NAME, methodName);
	int cmdRetCode = cmdExecUtil.unsetDb2HadrConfiguration(selfInstance);
        debug.exit("all", CLASS_NAME, methodName);
	return cmdRetCode;
    }
}
