/*
 * Checks that a migration from a v1 installation to a v2 installation can go ahead, and loads what
 * it reads into the two MigrationProps objects given to the constructor. validate() runs the steps
 * in a fixed order. It checks the v1 home directory and tip properties, then the v1 config file,
 * with a fallback to a saved copy, and the v1 datastore and db2srcit files. It then loads the v2
 * home, config, datastore and tip settings, and passes both objects to CopyV1PropsToV2.copy. After
 * that it checks the database connection and schema and, unless skipped, the admin passwords on
 * both tip instances. Last come the disk space checks, whose script output readDiskSpace parses
 * into DiskSpace holders; most failures are logged and thrown as KLMException, but disk space
 * failures are only traced.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * An instance writes into the two MigrationProps objects it holds, so callers see the loaded
 * config files, datastore properties and tip settings in those same objects once validate()
 * returns.
 */
public class Validate {
    private final static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Passed as the class name to every debug entry, trace and exit call in this class.
     */
    private final static String className = Validate.class.getName();

    /**
     * validateAndLoadTipProps picks between this field and the next by its instance argument: 1
     * selects v1, any other value selects v2.
     */
    public MigrationProps v1MigrationProps = null;
   public MigrationProps v2MigrationProps = null;

   /**
    * Turns CTGKS message ids into formatted text for the migrate log and for exceptions; the
    * argument arrays fill the message placeholders.
    */
   private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

   /**
    * Per-block size used only by the debug log space estimate in diskSpaceChecks; nothing in this
    * class reassigns it.
    */
   private static long DEBUGLOG_BLOCK_SIZE = 0;
   private static long DEBUGLOG_BLOCK_NUM_OF_KEYS = 100000;

   /**
    * Both arguments must be non-null before validate() runs, since it dereferences each one
    * without a check.
    */
   public Validate(MigrationProps v1MigrationProps, MigrationProps v2MigrationProps) {
      super();
      this.v1MigrationProps = v1MigrationProps;
      this.v2MigrationProps = v2MigrationProps;
   }

   

    /**
     * Returns true when the checks pass and never returns false: each fatal check throws
     * KLMException instead. Along the way it starts and stops the database and tip instances
     * through MigrateUtil.
     */
    public boolean validate() throws KLMException {
       String methodName = "validate";
       debug.entry("migrate", className, methodName);
       
       
       //Validate the migration directory.
       String migrationDir = v1MigrationProps.getTipHomeDir();
        String absPath = null;
        File migrationDirFile = null;

        // Making the path absolute first means a relative v1 home is resolved against the
        // process's working directory, and the absolute form is what the permission check
        // receives.
        absPath = (new File(migrationDir)).getAbsolutePath();
        migrationDirFile = new File(absPath);
        if (!migrationDirFile.exists()) {

            String msg = pr.getFormattedString("CTGKS0124E", new String[] { migrationDir });
            throw new KLMException(msg);
        } else {
            if (!migrationDirFile.isDirectory()) {
                String msg = pr.getFormattedString("CTGKS0125E", new String[] { migrationDir });
                debug.trace("migrate",className, methodName, msg);
                MigrateUtil.writeMigrateLog(msg);
                throw new KLMException(msg);
            } else {
                debug.trace("all",className, methodName, "The specified argument " + migrationDir + "is a directory and exists.");
            }
        }

        // The v1 directory needs only read access; the v2 directory further down is checked with
        // "write" instead.
        MigrateUtil.checkFilePermissions(absPath, "read");
        // This must run before the database steps further down, because they pass
        // v1MigrationProps, now filled with the tip settings, on to MigrateUtil.
        this.validateAndLoadTipProps(1, migrationDir);
        // Load the config file
        
        
        String configFile = null;
        try {
            // Instance number 1 tells getConfigFile to locate the v1 config file under the given
            // directory; any failure becomes CTGKS0126E.
            configFile = MigrateUtil.getConfigFile(migrationDir, 1);
        } catch (Exception ex) {
            String msg = pr.getFormattedString("CTGKS0126E", new String[] { configFile, ex.getLocalizedMessage() });
            debug.trace("migrate",className, methodName, msg);
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);

        }
        this.v1MigrationProps.setConfigFileName(configFile);
        this.v1MigrationProps.setConfigFileNameSaved();
        // The saved name read back here is the fallback path used when the primary config file
        // cannot be loaded.
        String configFileSaved = this.v1MigrationProps.getConfigFileNameSaved();
        
        PropsUtil configFileProps = new PropsUtil();
        // The saved copy is tried only when the primary file does not exist. If the file exists
        // but init fails, the error is thrown at once. For example, a deleted config file with a
        // good saved copy passes, but a present yet unreadable one fails.
        try {
            configFileProps.init(configFile);
        } catch (Exception ex) {
           //Retry with the saved config file.
           if(!new File(configFile).exists()) {
               try {
                  configFileProps.init(configFileSaved);
              } catch (Exception ex2) {
                 String msg = pr.getFormattedString("CTGKS0126E", new String[] { configFileSaved, ex.getLocalizedMessage() });
                  debug.trace("migrate",className, methodName, msg);
                  MigrateUtil.writeMigrateLog(msg);
                  throw new KLMException(msg);
              }
           } else {
               String msg = pr.getFormattedString("CTGKS0126E", new String[] { configFileSaved, ex.getLocalizedMessage() });
               debug.trace("migrate",className, methodName, msg);
               MigrateUtil.writeMigrateLog(msg);
               throw new KLMException(msg);
            }
           
        }
        
        // The parsed file is stored before the required keys are checked, so v1MigrationProps
        // holds it even if a check below throws.
        v1MigrationProps.setConfigFileProps(configFileProps);

        String keysotreName = (String) configFileProps.get("config.keystore.name");
        // config.keystore.name must be present and non-empty: an absent key and an empty string
        // both fail with CTGKS0127E.
        if (keysotreName == null || keysotreName.equals("")) {
            String msg = pr.getFormattedString("CTGKS0127E", new String[] { configFile, "config.keystore.name" });
            debug.trace("migrate",className, methodName, msg);
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);

        }
        debug.trace("migrate",className, methodName, "KeyStore Name from the config=" + keysotreName);
        v1MigrationProps.setKeyStoreName(keysotreName);

        String tcpPortNumber = (String) configFileProps.get("TransportListener.tcp.port");
        // The key name and file are passed so that validatePort's error can name them; an absent
        // key reaches it as null.
        MigrateUtil.validatePort("TransportListener.tcp.port", tcpPortNumber, configFile);
     
        String tklmEncPassword = (String) configFileProps.get("tklm.encryption.password");
        // Only presence is required here: unlike the keystore name, an empty value passes.
        if (tklmEncPassword == null) {
            String msg = pr.getFormattedString("CTGKS0127E", new String[] { configFile, "tklm.encryption.password" });
            debug.trace("migrate",className, methodName, msg);
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        }
        // Load the v1 datastore properties file.
        String dsPropertiesFileName = MigrateUtil.TKLMV1_ROOT+ File.separator+"config"+File.separator+"datastore.properties";
        // The path is built from MigrateUtil.TKLMV1_ROOT, not from the home directory checked
        // above: <root>/config/datastore.properties with the platform separator.
        File datastoreFile = new File(dsPropertiesFileName);
        if (!datastoreFile.exists()) {
            String msg = pr.getFormattedString("CTGKS0124E", new Object[] { dsPropertiesFileName });

            debug.trace("migrate",className, methodName, msg);
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        }

        PropsUtil dsProps = new PropsUtil();
        // Exceptions from init are not wrapped here and leave validate() as thrown, without a
        // migrate log entry.
        dsProps.init(dsPropertiesFileName);
        this.v1MigrationProps.setDataStoreFileName(dsPropertiesFileName);
        this.v1MigrationProps.setDataStoreProps(dsProps);
        // SYSTEMDRIVE is the Windows environment variable for the system drive; only the Windows
        // branch below uses it.
        String systemDrive = System.getenv("SYSTEMDRIVE");
        debug.trace("migrate",className, methodName, "systemDrive=" + systemDrive);

        String db2SrcitFileName = null;
        // The db2srcit file has a fixed place on each platform:
        // <SYSTEMDRIVE>\tklmtemp\db2srcit.txt on Windows, for example C:\tklmtemp\db2srcit.txt,
        // and /tklmtemp/db2unix.srcit elsewhere. It must already exist.
        if (MigrateUtil.isWindows())
           db2SrcitFileName = systemDrive + File.separator + "tklmtemp" + File.separator + "db2srcit.txt";
        else
            db2SrcitFileName = "/tklmtemp/db2unix.srcit";

        File db2srcitFile = new File(db2SrcitFileName);
        if (!db2srcitFile.exists()) {
            String msg = pr.getFormattedString("CTGKS0124E", new Object[] { db2SrcitFileName });

            debug.trace("migrate",className, methodName, msg);
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        }

        PropsUtil db2SrcitProps = new PropsUtil();
        db2SrcitProps.init(db2SrcitFileName);

        this.v1MigrationProps.setDb2SrcitProps(db2SrcitProps);

        // Only traces each key and value for diagnosis; nothing in this loop is checked.
        Hashtable<String, Object> tempht = db2SrcitProps.get();
        Enumeration<String> en_words = tempht.keys();
        while (en_words.hasMoreElements()) {
            Object key = en_words.nextElement();
            Object value = tempht.get(key);
            debug.trace("migrate",className, methodName, "db2srcit key=" + key.toString() + " value= " + value.toString());
        }

        // Validate the v2 TIP home directory.
        String tipHomeDir = this.v2MigrationProps.getTipHomeDir();
        // The v2 home goes through the same existence and directory checks as the v1 one.
        absPath = (new File(tipHomeDir)).getAbsolutePath();
        migrationDirFile = new File(absPath);
        if (!migrationDirFile.exists()) {

            String msg = pr.getFormattedString("CTGKS0124E", new String[] { tipHomeDir });
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        } else {
            if (!migrationDirFile.isDirectory()) {
                String msg = pr.getFormattedString("CTGKS0125E", new String[] { tipHomeDir });
                debug.trace("migrate",className, methodName, msg);
                MigrateUtil.writeMigrateLog(msg);
                throw new KLMException(msg);
            } else {
                debug.trace("all",className, methodName, "The specified argument " + tipHomeDir + " is a directory and exists.");
            }
        }

        MigrateUtil.checkFilePermissions(absPath, "write");

        configFile = null;
        try {
            // Instance number 2 selects the v2 config file. Unlike v1, there is no saved-copy
            // fallback, so an init failure on the next lines propagates directly.
            configFile = MigrateUtil.getConfigFile(tipHomeDir, 2);
        } catch (Exception ex) {
            String msg = pr.getFormattedString("CTGKS0126E", new String[] { configFile, ex.getLocalizedMessage() });
            debug.trace("migrate",className, methodName, msg);
            MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        }
        PropsUtil props = new PropsUtil();
        props.init(configFile);
        this.v2MigrationProps.setConfigFileName(configFile);
        this.v2MigrationProps.setConfigFileProps(props);

        // data store properties file.
        dsPropertiesFileName = MigrateUtil.TKLMV2_ROOT+ File.separator+"config"+File.separator+"datastore.properties";

        debug.trace("migrate",className, methodName, "dsPropertiesFileName=" + dsPropertiesFileName);

        // Unlike the v1 datastore file, this path is not checked for existence before init is
        // called.
        dsProps = new PropsUtil();
        dsProps.init(dsPropertiesFileName);
        this.v2MigrationProps.setDataStoreFileName(dsPropertiesFileName);
        this.v2MigrationProps.setDataStoreProps(dsProps);

        // The v2 tip properties are loaded after the v2 config and datastore files and before the
        // copy, so CopyV1PropsToV2.copy gets both objects with those settings loaded.
        this.validateAndLoadTipProps(2, tipHomeDir);
        CopyV1PropsToV2.copy(this.v1MigrationProps, this.v2MigrationProps);
        // Validate the database connection.
        
        MigrationProps propsToUse = null;
        
        // MigrateInstanceAndDb.isDatabaseMigrated() picks the settings used to start and check the
        // database: v2 once it reports true, otherwise v1. The same choice feeds the schema check
        // below.
        if(MigrateInstanceAndDb.isDatabaseMigrated()) {
            //Since the database is already migrated, the database can be started using v2 licm db2 instance.
            propsToUse = this.v2MigrationProps;
        } else {
            propsToUse = v1MigrationProps;
        }
        
        // Called before the connection check, so the chosen instance's database is up when it is
        // tested.
        MigrateUtil.startStopDb(propsToUse, 1);
        try {
            MigrateUtil.validateDbConnection(propsToUse);
        } catch (Exception ex) {
            // A failed connection is fatal unless MigrateInstanceAndDb reports the database as
            // inaccessible; then only CTGKS0154I is logged and validation goes on. On the fatal
            // path the exception wraps the original one, and the formatted CTGKS0130E text goes
            // only to the log.
            if(!MigrateInstanceAndDb.isDatabaseInAccessible()) {
               String msg =  pr.getFormattedString("CTGKS0130E", new Object[] { ex.getLocalizedMessage() });
               MigrateUtil.writeMigrateLog(msg);
               throw new KLMException(ex);
            } else {//database is inaccessible.
               String msg =  pr.getString("CTGKS0154I");
               debug.trace("migrate",className, methodName, msg);
               MigrateUtil.writeMigrateLog(msg);
            }
            
        }
        
        
        
     // Validate the database schema version.
        if(MigrateInstanceAndDb.isDatabaseInAccessible()) {
           // The same inaccessibility flag skips the schema check, logging CTGKS0154I a second
           // time.
           String msg =  pr.getString("CTGKS0154I");
           debug.trace("migrate",className, methodName, msg);
           MigrateUtil.writeMigrateLog(msg);
           
        } else {
           try {
              // Any schema failure is replaced by the CTGKS0135E message, and the original
              // exception is not kept as the cause.
              MigrateUtil.validateSchemaVersion(propsToUse);
           } catch (Exception ex) {
              String msg = pr.getString("CTGKS0135E");
              MigrateUtil.writeMigrateLog(msg);
              throw new KLMException(msg);
           }
        }
        
        
        //Validate the TIP UserId and Password     
        String skipPwdCheckStr =System.getenv("TKLM_SKIPPWDCHECK"); 
        
        boolean skipPwdCheck = false;
        // TKLM_SKIPPWDCHECK set to "true", in any letter case, skips all three password checks and
        // the tip start and stop calls around them. Any other value, or no value, leaves them on.
        if(skipPwdCheckStr != null && skipPwdCheckStr.equalsIgnoreCase("true")) {
           skipPwdCheck = true;
        }
        
        if (!skipPwdCheck) {

            //Stop the v2 tip instance and start the v1 tip instance.
            MigrateUtil.startStopTip(this.v2MigrationProps, 0, false);
            MigrateUtil.startStopTip(v1MigrationProps, 1,false);
            try {
                // The v1 admin id and password are checked with the v2 home as the first argument
                // and the v1 home as the second.
                MigrateUtil.validateTipPassword(this.v2MigrationProps.getTipHomeDir(), v1MigrationProps.getTipHomeDir(),  v1MigrationProps.getTipAdmin(), v1MigrationProps.getTipAdminPwd());
                
            } catch (Exception ex) {
                // On failure v1 is stopped again before throwing. The cause is logged as
                // CTGKS0155E, while the exception carries only CTGKS0129E.
                MigrateUtil.startStopTip(v1MigrationProps, 0,false);
                MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[] { ex }));
                            
                String msg = pr.getString("CTGKS0129E");
                debug.trace("migrate",className, methodName, msg);
                MigrateUtil.writeMigrateLog(msg);
                throw new KLMException(msg);
                
                
            }
            //Stop v1 tip instance validate v2 tip instance.
            MigrateUtil.startStopTip(v1MigrationProps, 0,false);
            // v1 is stopped before v2 is started, so only one tip instance is brought up for each
            // set of checks.
            MigrateUtil.startStopTip(this.v2MigrationProps, 1 ,false);
            
            try {
                // The first v2 check uses the tip admin credentials and the next one uses the
                // separate tklm admin credentials against the same home. Each has its own message,
                // CTGKS0132E or CTGKS0133E, and each stops v2 before throwing.
                MigrateUtil.validateTipPassword(this.v2MigrationProps.getTipHomeDir(), this.v2MigrationProps.getTipHomeDir(),  this.v2MigrationProps.getTipAdmin(), this.v2MigrationProps.getTipAdminPwd());
            } catch (Exception ex) {
                //Make sure v2 is stopped.
               MigrateUtil.startStopTip(this.v2MigrationProps, 0, false);
                MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[] { ex }));
                String msg = pr.getString("CTGKS0132E");
                debug.trace("migrate",className, methodName, msg);
                MigrateUtil.writeMigrateLog(msg);
                throw new KLMException(msg);
            }
            
            
            try {
               MigrateUtil.validateTipPassword(this.v2MigrationProps.getTipHomeDir(), this.v2MigrationProps.getTipHomeDir(),  this.v2MigrationProps.getTklmAdmin(), this.v2MigrationProps.getTklmAdminPwd());
           } catch (Exception ex) {
               MigrateUtil.startStopTip(this.v2MigrationProps, 0,false);
               MigrateUtil.writeExceptionToMigrateLog(pr.getFormattedString("CTGKS0155E", new Object[] { ex }));
               String msg = pr.getString("CTGKS0133E");
               debug.trace("migrate",className, methodName, msg);
               MigrateUtil.writeMigrateLog(msg);
               throw new KLMException(msg);
           }
            
            // Reached only when all three checks pass; it stops v2 like the failure paths do.
            MigrateUtil.startStopTip(this.v2MigrationProps, 0,false);
        }
        
        try {
           // Disk space never fails validation: any exception, including the CTGKS0123E shortfalls
           // thrown by diskSpaceChecks, is only traced, and true is still returned.
           this.diskSpaceChecks(v1MigrationProps, this.v2MigrationProps);
        } catch (Exception ex) {
           debug.trace("migrate",className, methodName, ex != null?ex.toString():"null");
        }
        
        return true;   
    }
    
    /**
     * Each required tip.properties key is checked for presence before it is stored, in a fixed
     * order. The first missing key throws CTGKS0127E, and keys read before it stay stored in the
     * chosen MigrationProps.
     */
    public void validateAndLoadTipProps( int instance, String tipHomeDir) throws KLMException {
       String methodName = "validateAndLoadTipProps";
       MigrationProps propObjToUse = null;
      String msg = null; 
        if (instance == 1) {
           propObjToUse = v1MigrationProps;
        } else {
           propObjToUse = this.v2MigrationProps;
        }
        
        Properties tipProps = null;
       
       try {
         tipProps = MigrateUtil.getTipProperties(tipHomeDir);
         
      } catch (Exception e) {
         
         // A load failure is rethrown with a plain, unlocalised message, with no migrate log entry
         // and without the original exception as its cause.
         throw new KLMException("Cannot load tip properties from the location "+tipHomeDir);
      }
        if(tipProps.get("TKLM_DB_ADMIN") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] { "tip.properties", "TKLM_DB_ADMIN" });
           MigrateUtil.writeMigrateLog(msg);
            throw new KLMException(msg);
        }
        propObjToUse.setDbInstOwner((String) tipProps.get("TKLM_DB_ADMIN"));

        if(tipProps.get("TKLM_DB_NAME") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] {"tip.properties", "TKLM_DB_NAME" });
           MigrateUtil.writeMigrateLog(msg);
           throw new KLMException(msg);
        }
        propObjToUse.setDbName((String) tipProps.get("TKLM_DB_NAME"));

        if(tipProps.get("TKLM_DB_PORT") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] {"tip.properties", "TKLM_DB_PORT"});
           MigrateUtil.writeMigrateLog(msg);
           throw new KLMException(msg);
        }
        // Only presence was checked, so the value must still be a decimal integer string: "50000"
        // stores 50000, but "" or "abc" throws NumberFormatException, which is not caught here.
        propObjToUse.setDbPort(Integer.valueOf((String) tipProps.get("TKLM_DB_PORT")));

        if(tipProps.get("Hostname") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] { "tip.properties", "Hostname" });
           MigrateUtil.writeMigrateLog(msg);
           throw new KLMException(msg);
        }
        
        propObjToUse.setHostname((String) tipProps.get("Hostname"));

        if(tipProps.get("DB2_INSTALL_DIRECTORY") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] {"tip.properties", "DB2_INSTALL_DIRECTORY"});
           MigrateUtil.writeMigrateLog(msg);
           debug.trace("migrate",className, methodName, msg);
           throw new KLMException(msg);
        }
        propObjToUse.setDb2Location((String) tipProps.get("DB2_INSTALL_DIRECTORY"));
        
        if(tipProps.get("TKLM_DB_HOME") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] {"tip.properties","TKLM_DB_HOME"});
           MigrateUtil.writeMigrateLog(msg);
           debug.trace("migrate",className, methodName, msg);
           throw new KLMException(msg);
        }
        propObjToUse.setDbInstOwnerHome((String) tipProps.get("TKLM_DB_HOME"));
        
        if(tipProps.get("WASUserID") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] {"tip.properties","WASUserID"});
           debug.trace("migrate",className, methodName, msg);
           MigrateUtil.writeMigrateLog(msg);
           throw new KLMException(msg);
        }
        
        // Only the admin user id is set here; this method does not set the password that
        // validate() later reads through getTipAdminPwd.
        propObjToUse.setTipAdmin((String)tipProps.get("WASUserID"));
        
        if(tipProps.get("TKLM_HOME_DIR") == null) {
           msg = pr.getFormattedString("CTGKS0127E", new Object[] { "tip.properties", "TKLM_HOME_DIR" });
           MigrateUtil.writeMigrateLog(msg);
           throw new KLMException(msg);
        }
        propObjToUse.setTklmHome((String) tipProps.get("TKLM_HOME_DIR"));
    }
    
    
    // After getting the v1 and v2 database size, executing an shell script to get
    // the database directory size and the remaining space in the volume and based
    // on that decide whether we can migrate or not.
    protected void diskSpaceChecks(MigrationProps v1Props, MigrationProps v2Props) throws KLMException {

        // Measures the v1 database instance home, its sibling tklmdbarchive directory and the v2
        // home, and reads each volume's free space from script output. It then compares what the
        // remaining steps need with that free space; a shortfall throws KLMException with
        // CTGKS0123E.
        String dbInstHome = v1Props.getDbInstOwnerHome();
        String v2Home = v2Props.getTklmHome();
        String driveNames = null;
        String parametersV1 = null;
        String parametersV2 = null;

        String scriptDir = MigrateUtil.SCRIPT_DIR;  
        // The directory ends with a separator, so file names are appended directly, for example
        // <root>/migration/migrate_ds.log.
        String logDir = MigrateUtil.TKLMV2_ROOT + File.separator + "migration" + File.separator;
        String logName = "diskSpace.log";

        DiskSpace ds = new DiskSpace();
        // ds covers the database instance home and its volume. dsArchive is never passed to
        // readDiskSpace, so only its directory size is ever set, and its partition and free space
        // stay null and -1.
        DiskSpace dsArchive =  new DiskSpace();
              
        ds.setFileName(logDir+"migrate_ds.log");
         
        String cmdName = null;
        
        // On Windows the script gets the quoted v2 home and a drive name. Elsewhere it gets -b and
        // the database home, and ds is marked so that readDiskSpace treats the free space as KB.
        if (MigrateUtil.isWindows()) {
            // 1. Check for TKLM_DB_HOME volume space.
            driveNames = " "+ dbInstHome.substring(0, 2) + " ";
            driveNames.replace("\\", "");
            // The drive is the first two characters of the database home, so a home shorter than
            // two characters throws StringIndexOutOfBoundsException above. For v2Home D:\app and
            // dbInstHome C:\db the parameters are: "D:\app"  C: with a trailing space.
            parametersV1 = " \"" + v2Home + "\" " + driveNames;
                        
            cmdName = "\"" + scriptDir + "getDiskSpace.bat\"" + parametersV1;
            
        } else {
            //bsize=1024
            ds.setFreeInKB(true);
            parametersV1 = " -b " + dbInstHome + " ";
            cmdName = scriptDir + "getDiskSpace.sh" + parametersV1;
        }
        
       
        
         try {
            // Sizes are measured only after the script returns. A failure in either step is
            // wrapped in KLMException, which validate() only traces.
            MigrateUtil.executeCmd(cmdName, logDir, logName, false);
            File filename = new File(dbInstHome);
            ds.setDirSize(MigrateUtil.getDirectorySize(filename));
            
            // The archive is looked for beside the database home: for /home/inst that is
            // /home/tklmdbarchive.
            dsArchive.setDirSize(MigrateUtil.getDirectorySize(new File(filename.getParent()+File.separator+"tklmdbarchive")));
            
         } catch (Exception e) {
            throw new KLMException(e);

        }
         
        try {
            
            // A failed read is ignored, so the checks below can run with the partition still null
            // or the free space still -1, and any positive requirement then exceeds -1.
            readDiskSpace(ds);
            
        } catch (Exception ex) {
           //TKLM: disk space checks will be disabled.
           
        }
        
      
        DiskSpace dsTklmHome = new DiskSpace();
        // Points at the same migrate_ds.log as ds, so readDiskSpace reads that file from its first
        // line again for this holder.
        dsTklmHome.setFileName(logDir+"migrate_ds.log");
       
       //2. check for TKLMv2 HOME
       //TODO: need to remove redundant code.
       if (MigrateUtil.isWindows()) {
       driveNames = " "+ v2Home.substring(0, 2) ;
       driveNames.replace("\\", "");
       // Here only the v2 home's drive is passed, with no trailing space: for D:\app the
       // parameters are "D:\app"  D:.
       parametersV2 = " \"" + v2Home + "\" " + driveNames;
                   
        cmdName = "\"" + scriptDir + "getDiskSpace.bat\"" + parametersV2;
       
       } else {
           //bsize=1024
           dsTklmHome.setFreeInKB(true);
           parametersV2 = " -b " + v2Home + " ";
           cmdName = scriptDir + "getDiskSpace.sh" + " " + parametersV2;
       }
       
       
       logDir = MigrateUtil.TKLMV2_ROOT + File.separator + "migration" + File.separator;        
       logName = "DiskSpaceTklmHome.log";

       try {
           MigrateUtil.executeCmd(cmdName, logDir, logName, false);
           // Only the v2 home's own size is measured; no archive directory is added for it.
           dsTklmHome.setDirSize(MigrateUtil.getDirectorySize(new File(v2Home)));
           
           
           
        } catch (Exception e) {
           throw new KLMException(e);

       }
       try {
          readDiskSpace(dsTklmHome);
       } catch (Exception ex) {
          //TKLM: disk space checks will be disabled.
          
       }
       
       // 0 / DEBUGLOG_BLOCK_NUM_OF_KEYS is integer division and gives 0, so this reduces to
       // DEBUGLOG_BLOCK_SIZE * 1; with the field at its initial 0 the term adds 0 to each sum
       // below.
       long debugLogVolumeSpce = (DEBUGLOG_BLOCK_SIZE * (0 / DEBUGLOG_BLOCK_NUM_OF_KEYS + 1));
       
       // These status flags show which stages have already run, and each finished stage drops its
       // share from the space required below.
       boolean dbMigrated = MigrateStatus.getBoolean("migrate.db");
       boolean keyExported = MigrateStatus.getBoolean("migrate.data");
       
       if (dsTklmHome.parentPartition.equals(ds.parentPartition)) {
          //In windows, the parent partition name is the drive where the path starts with e.g 
          //c: or e: which is unique enough to identify that tklmHome and v2 licm db2 instances
          //are trying to create db backup in same volume.
       
          // Both locations share one volume, so the space needed by the remaining steps is summed up.
          long requiredSpace;
          if (!dbMigrated) {
             // Nothing done yet, with a 2 GB database home, a 1 GB archive and a 3 GB v2 home: 2*4
             // + 1*2 + 0 + 3 = 13 GB, compared with the v2 home volume's free space.
             requiredSpace = ds.dirSize * 4 + dsArchive.dirSize * 2 + debugLogVolumeSpce + dsTklmHome.dirSize;
          } else if (!keyExported) {
             requiredSpace = dsArchive.dirSize * 2 + debugLogVolumeSpce + dsTklmHome.dirSize;
          } else {
             requiredSpace = dsTklmHome.dirSize;
          }
          // The comparison is strict, so free space equal to the requirement passes. Free space
          // read as KB has already been multiplied by 1024 in readDiskSpace.
          if (requiredSpace > dsTklmHome.freeSpaceInVolume) {
             throw new KLMException("CTGKS0123E", new Object[] { dsTklmHome.parentPartition, requiredSpace, dsTklmHome.freeSpaceInVolume });
          }
       } else {
             // With separate volumes, each is checked only for its own needs. Before the database
             // stage the database volume must hold four times the home plus twice the archive: 2*4
             // + 1*2 = 10 GB in the example above.
             if (!dbMigrated && ds.dirSize * 4 + dsArchive.dirSize * 2 > ds.freeSpaceInVolume) {

                throw new KLMException("CTGKS0123E", new Object[] {
                      ds.parentPartition, ds.dirSize * 4, ds.freeSpaceInVolume });
             }
             // Until keys are exported, the v2 home volume must hold the v2 home size plus the
             // debug log term.
             if (!keyExported && dsTklmHome.dirSize + debugLogVolumeSpce > dsTklmHome.freeSpaceInVolume ) {

                   throw new KLMException("CTGKS0123E", new Object[] {
                         dsTklmHome.parentPartition, dsTklmHome.dirSize * 3, dsTklmHome.freeSpaceInVolume });
             }
             // Applies in every state and uses >=, so free space exactly equal to the v2 home size
             // fails here, while the same amount passes the strict check on the shared-volume
             // path.
             if(dsTklmHome.dirSize >= dsTklmHome.freeSpaceInVolume) {
                throw new KLMException("CTGKS0123E", new Object[] { dsTklmHome.parentPartition, dsTklmHome.dirSize,
                      dsTklmHome.freeSpaceInVolume });

             }
          }  
    }
    
    /**
     * Mutable holder for one script result. The null and -1 starting values mark fields not yet
     * read, and readDiskSpace tests them to tell which output line it is on. Code in this file
     * reads and writes the fields directly as well as through the accessors.
     */
    private class DiskSpace {
       
       String fileName = null;
       String parentPartition = null;
       long dirSize = -1;
       /**
        * When true, readDiskSpace multiplies the free-space line by 1024 and then clears this
        * flag.
        */
       boolean freeInKB = false;
       long freeSpaceInVolume = -1;
       public long getDirSize() {
          return dirSize;
       }
       public void setDirSize(long dirSize) {
          this.dirSize = dirSize;
       }
       public String getFileName() {
          return fileName;
       }
       public void setFileName(String fileName) {
          this.fileName = fileName;
       }
       public boolean getFreeInKB() {
          return freeInKB;
       }

       public void setFreeInKB(boolean freeInKB) {
          this.freeInKB = freeInKB;
       }
       public long getFreeSpaceInVolume() {
          return freeSpaceInVolume;
       }
       public void setFreeSpaceInVolume(long freeSpaceInVolume) {
          this.freeSpaceInVolume = freeSpaceInVolume;
       }

       public String getParentPartition() {
          return parentPartition;
       }
       
       public void setParentPartition(String parentPartition) {
          this.parentPartition = parentPartition;
       }
       
    public String toString() {
          
          StringBuffer sb = new StringBuffer();
          sb.append("Diskspace [");
          sb.append("\n fileName = "+this.fileName);
          sb.append("\n freeSpaceInVolume = "+this.freeSpaceInVolume);
          sb.append("\n parentPartition = "+this.parentPartition);
          sb.append("\n dirSize = "+this.dirSize);      
          
          sb.append("\n]");
          
          return sb.toString();
       }
    } 
    
    /**
     * Reads the file named by ds.fileName line by line. The first line becomes parentPartition and
     * the second, parsed as a long, becomes freeSpaceInVolume; later lines are only traced. A
     * holder that already has both fields set takes nothing from the file. A missing file or a
     * non-numeric second line is traced and rethrown, and the reader is closed in finally either
     * way.
     */
    public void readDiskSpace( DiskSpace ds) throws Exception {
       
       BufferedReader br = null;
       String methodName = "readDiskSpace";

       debug.entry("migrate",className, methodName, new Object[] {ds.toString() });
       
       try {

             br = new BufferedReader(new FileReader(ds.fileName));
             String readline = null;
             while ((readline = br.readLine()) != null) {
                debug.trace("migrate",className, methodName, "readline=" + readline + "-");
                
                if(ds.parentPartition == null) {//get first line of output which is parent partion name.
                   ds.parentPartition = readline;
                   debug.trace("migrate",className, methodName, "ds.parentPartion=" + ds.parentPartition);
                   continue;
                }
                
                if(ds.freeSpaceInVolume == -1) {// get the second line of the output to get the free space
                   if(ds.getFreeInKB()) {
                      // For example, a second line of " 2048 " is trimmed and stored as 2048 *
                      // 1024 = 2097152.
                      ds.freeSpaceInVolume = Long.valueOf(readline.trim())*1024;
                      ds.setFreeInKB(false);//reset this so that we can read require value in the next read
                   } else {
                      ds.freeSpaceInVolume = Long.valueOf(readline.trim());
                   }
                   
                   debug.trace("migrate",className, methodName, "ds.freeSpaceInVolume=" + readline);
                   continue;
                }
           
                debug.trace("migrate",className, methodName, "ignoredline=" + readline);
         } 
       } catch (Exception exp) {
          debug.trace("migrate",className, methodName, "exception=" + exp.getMessage());
          throw exp;
       } finally {
          if (br != null)
             br.close();
       }

       // Reached only when the whole file was read without an exception, so a failed read leaves
       // no exit trace.
       debug.exit("migrate",className, methodName,"Ds="+ds.toString());

    }
    
}
