/*
 * Reverts the local database from an HADR pair to a single database and can restore the backup
 * kept under the config location's data/initialbackup directory. unsetAndStopHADR deactivates the
 * database, stops HADR, unsets its configuration and rolls forward the logs. Both static
 * operations skip standalone instances and instances whose HADR type is NODE. They use the static
 * dbConfigService, which only the constructor assigns, so getInstance must be called before either
 * operation.
 */
package com.ibm.sklm.agent.master.utilities.components;

import com.ibm.sklm.agent.config.AgentConfig;
import com.ibm.sklm.agent.db.configuration.DBConfigurationService;
import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Properties;

public class RevertHADRToNonHADRDB {


    /**
     * Assigned by the constructor and used by both static operations; it stays null until
     * getInstance runs.
     */
    private static DBConfigurationService dbConfigService;
    private static AgentDBUpdationService agentDbUpdationService;


    private static RevertHADRToNonHADRDB instance;

    private RevertHADRToNonHADRDB() throws AgentException{

        dbConfigService = DBConfigurationService.getInstance();
    }

    /**
     * Builds a new object on every call, which also reassigns the shared dbConfigService.
     */
    public static RevertHADRToNonHADRDB getInstance() throws AgentException {
        instance = new RevertHADRToNonHADRDB();
        return instance;
    }


    /**
     * Returns -1 when no work is needed and -4 when rollforward fails and no local connection can
     * be opened. Otherwise it returns the rollforward result. Earlier step results are only
     * printed, because retVal is overwritten at each step.
     */
    public static int  unsetAndStopHADR() throws AgentException {
        int retVal = -1;

        try {
            AgentConfig agentConfig = AgentConfig.getInstance();
            agentConfig.init();

            // The self instance comes from AgentConfig after init, not from the local database
            // lookup used by the data modifier.
            KMTMultiMasterInstance selfInstance = agentConfig.getSelfInstance();

            //checking whether self instance is on standalone machine or not. ( If not standalone, further HADR configuration is necessary)
            if(selfInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()){
                System.out.println("HADR Config initialization not required on STANDALONE machine");
                return retVal;
            }
            //checking whether self instance is HADR or not. ( If HADR, only then HADR configuration is necessary)
            if(selfInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
                System.out.println("HADR Config initialization not required on NON HADR master");
                return retVal;
            }

            /////////////////Step 0 :  Deactivate the DB and Stop the HADR
            retVal = dbConfigService.deactivateDB2HADR();

            System.out.println("Return Value after deactivation is : " + retVal);

            // Runs after deactivation whatever deactivation returned; the value is printed and
            // then overwritten.
            retVal = dbConfigService.stopHadrService();

            System.out.println("Return Value after stopHADR is : " + retVal);

            /////////////////Step 1: unset the old hadr configuration and rollforward the remaining logs
            retVal = dbConfigService.unsetDb2HadrConfiguration(selfInstance);
            System.out.println("Return Value after removing HADR Config is : " + retVal);

            // Only this last result decides the return value and whether the connection probe
            // below runs.
            retVal = dbConfigService.rollforwardEndOfLogs();

            System.out.println("Return Value after Roll forward logs is : " + retVal);

            if(retVal != 0){
                // A nonzero rollforward result is checked further by opening a local connection.
                // If one is available, it is closed and the nonzero value is returned as is.
                MasterDBInstance.getInstance();
                Connection conn = MasterDBInstance.getLocalConnection();

                if (conn!=null){
                    try {
                        conn.close();
                    } catch (Exception es) {
                        System.out.println("Failed to close the connection");
                    }
                }
                else{

                    // -4 tells the caller the database could not be reached after a failed
                    // rollforward.
                    retVal = -4;
                    System.out.println("DB Connection is not available. Please diagnoise Db2");


                    return retVal;
                }
            }

        } catch (AgentException e) {
            // Only AgentException is caught, logged and rethrown; other runtime exceptions
            // propagate without this message.
            System.out.println("Some operations during unsetting HADR doesn't worked as expected");
            throw e;


        }

        return retVal;
    }






    /**
     * Restores the database from the initial backup for HADR masters. It does nothing for
     * standalone servers, for NODE HADR types or when the backup directory is absent.
     */
    public static void restoreInitialBackup() throws AgentException{
        String backupTimeStamp = null;
        String rollforwardStoptime = null;
        boolean restoreComplete = true;
        MasterUtilitiesConfig config = MasterUtilitiesConfig.getInstance();
        // DB_NAME comes from the utility configuration, where loadDataSourceProperties maps it
        // from the installer's DB2DBNAME.
        String SELF_DB_NAME = config.getProperty("DB_NAME");
        String backupFolderLocation = null;

        try {
            AgentConfig  agentConfig = AgentConfig.getInstance();
            agentConfig.init();
            KMTMultiMasterInstance selfInstance = agentConfig.getSelfInstance();

            //checking whether self instance is on standalone machine or not. ( If not standalone, further HADR configuration is necessary)
            if(selfInstance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()){
                System.out.println("Restore Initial Backup is not required on Standalone Server");
                return;
            }
            //checking whether self instance is HADR or not. ( If HADR, only then HADR configuration is necessary)
            if(selfInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.NODE.ordinal()){
                System.out.println("Restore Initial Backup is not required on NON HADR Masters");
                return;
            }

            // Backup directory is <config location>/data/initialbackup; backup.properties inside
            // it supplies the timestamp and rollforward stop time.
            backupFolderLocation = TKLMUtil.getConfigLocation() + File.separatorChar + "data" + File.separatorChar + "initialbackup";
            File backupFolderParent = new File(backupFolderLocation);

            if((backupFolderParent != null) && (backupFolderParent.exists())){
                String backupPropertiesFilename = backupFolderLocation + File.separatorChar + "backup.properties";
                Properties backupProps = new Properties();
                FileInputStream fis = new FileInputStream(backupPropertiesFilename);
                backupProps.load(fis);
                // A missing key yields null; a null timestamp makes contains throw below, and the
                // catch wraps it.
                backupTimeStamp = backupProps.getProperty("backupTimeStamp");
                rollforwardStoptime = backupProps.getProperty("rollforwardStopTime");

                File[] allFileList = backupFolderParent.listFiles();
                boolean result = false;
                String temp = null;

                // Looks only at top-level files and stops at the first name containing the
                // timestamp.
                for (File file : allFileList) {
                    if (file.isFile()) {
                        temp = file.getName();
                        if (temp.contains(backupTimeStamp)) {
                            result = true;
                            break;
                        }
                    }

                }

                // The restore is attempted with the recorded timestamp and stop time, with
                // restoreComplete always true.
                dbConfigService.restoreDatabaseBackup(SELF_DB_NAME, backupFolderLocation, backupTimeStamp, rollforwardStoptime, restoreComplete );
                System.out.println("initial Backup Restored Successfully");
            }
            else {
                System.out.println("Initial BackupFolder doesn't exist");
            }
        }
        catch (Exception ex) {
            System.out.println("Restore Initial Backup failed !");
            // Every failure, including file and property errors, is wrapped with its cause after
            // the failure message is printed.
            throw new AgentException(ex);
        }
    }
}
