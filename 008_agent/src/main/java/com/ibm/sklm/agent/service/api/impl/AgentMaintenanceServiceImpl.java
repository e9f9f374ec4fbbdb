/*
 * Keeps the data synchronization folder from holding more backup jars than a configured maximum,
 * as an agent service whose run loop comes from AbstractAgentService. performService calls
 * purgeDataSynchronizationBackups, which reads data.synchronizing.svc.MaxBackupNum, falling back
 * to 2 when it is missing or outside 2..10. It passes that limit, the file name prefix and suffix,
 * and a fixed character range to checkBackupFileNum. That method parses the 14 characters at
 * positions 14..27 of each matching name as a number and deletes the file with the smallest one
 * when the count exceeds the limit. The run interval comes from data.synchronizing.svc.interval,
 * with the interval field as fallback.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * This agent service implementation purges the oldest data synchronization
 * backup file when more backups exist than the configured maximum
 * (data.synchronizing.svc.MaxBackupNum, between 2 and 10, default 2).
 */
public class AgentMaintenanceServiceImpl extends AbstractAgentService {
    /** Provides a handle to the Logger */
    private static AgentLogger debug = AgentLogger.getInstance();

    /** The variable CLASS_NAME indicates the name of this class. */
    private static final String CLASS_NAME = AgentMaintenanceServiceImpl.class.getName();
    
    // name of the service
    private static final String SERVICE_NAME = "AgentMaintenanceService";
    
    /**
     * This is the default interval at which this service runs.
     */
    private long interval = 3600;
    /**
     * Lazily created single instance returned by getInstance; the private constructor keeps other
     * classes from creating more.
     */
    private static AgentMaintenanceServiceImpl agentMaintenanceServiceImpl = null;

    /**
     * 
     * Returning the singleton instance is created here.
     * 
     * @return AgentMaintenanceServiceImpl
     * 
     * @throws KLMException
     */
    public static AgentMaintenanceServiceImpl getInstance() throws KLMException {
        // The first call creates the instance and later calls return the same object.
        if (agentMaintenanceServiceImpl == null) {
            agentMaintenanceServiceImpl = new AgentMaintenanceServiceImpl();
        }

        return agentMaintenanceServiceImpl;
    }

    /**
     * Private constructor for agent maintenance service.
     * 
     */
    private AgentMaintenanceServiceImpl(){
        return;
    }

    /**
     * This method is invoked by the agent during startup, for every service
     * implementation.
     */
    @Override
    public void initService(final AgentConfigHelper agentConfig, final Map customProps) throws AgentException {
        // Nothing to set up here: the service reads its settings from config on each run and on
        // each getInterval call.
        return;
    }

    /**
     * This method contains the actual service implementation.
     */
    @Override
    public int performService(final Connection conn, final KMTMultiMasterInstance selfInst) throws AgentException {
        final String METHOD_NAME = "performService()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);
        
        // purgeDataSynchronizationBackups catches its own exceptions and reports the outcome
        // through the returned code instead of throwing.
        int returnCode = purgeDataSynchronizationBackups();
        if (returnCode > 0) {
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
                    "Error while purging the data synchronization backups");
            return returnCode; // Exit with error
        }
       
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        
        return 0;
    }

    private int purgeDataSynchronizationBackups() 
    {
        final String METHOD_NAME = "purgeDataSynchronizationBackups";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        try {
            // When the folder does not exist nothing is purged, and that path still returns 0.
            final String dataSynchDir = TKLMUtil.getDataSynchronizationFolderPath(); 
            
            File dataSynchDirFile = new File (dataSynchDir);
            if (dataSynchDirFile.exists()) {
                int backupNum = 2;
                String backupMaxNum = null;
                try {
                    // A KLMException while reading only logs and leaves backupMaxNum null, which
                    // selects the default of 2 below.
                    final Config config = TKLMUtil.getConfig(true);
                    backupMaxNum = (String) config.get("data.synchronizing.svc.MaxBackupNum");
                } catch (final KLMException e) {
                    debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                            "Exception when retrieving the data.synchronizing.svc.MaxBackupNum from the config file", e);
                }

                if (backupMaxNum != null) {
                    // A non-numeric value makes parseInt throw, which the outer catch turns into a
                    // -1 return without purging anything.
                    backupNum = Integer.parseInt(backupMaxNum);
                    // Values outside 2..10 fall back to 2; for example 1 or 11 become 2, while 5
                    // is kept.
                    if ((2 > backupNum) || (backupNum > 10)) {
                        backupNum = 2;
                        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                                "data.synchronizing.svc.MaxBackupNum in the config file is not valid. Defaulting to 2");
                    }
                    debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                            "data.synchronizing.svc.MaxBackupNum from the config file is: " + backupNum + ".");

                } else {
                    backupNum = 2;
                    debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                            "data.synchronizing.svc.MaxBackupNum doesn't exist in config file. Defaulting to: " + backupNum + ".");
                }

                final String versionNumber = "4.1.0.5";

                // The prefix is "sklm_v" plus versionNumber, 13 characters in total, and only
                // names starting with it are ever counted or deleted.
                final String filePrefix = "sklm" + "_" + "v"
                        + versionNumber;              
                final String fileSuffix = "_backup.jar";                
                // Characters 14 up to 28 (end exclusive) are the 14 characters after the
                // 13-character prefix and the "_" at index 13.
                checkBackupFileNum(dataSynchDirFile.getAbsolutePath(), backupNum, filePrefix, fileSuffix, 14, 28);
            }
        } catch (final Exception e) {
            debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Error while taking the backup", e);
            return -1; // Exit with error
        }
        
        //exit the purging
        debug.exit("all", CLASS_NAME, METHOD_NAME);
        
        return 0;
    }
    
    private void checkBackupFileNum(final String backupDir, final int backupNum, final String filePrefix, 
            final String fileSuffix, final int dateStart, final int dateEnd) {
        
        debug.entry("AGENT", CLASS_NAME, "checkBackupFileNum");        
        final File folder = new File(backupDir);
        // Only names that start with the prefix and end with "_backup.jar" are listed.
        final File[] listOfFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                if (name.startsWith(filePrefix) && name.endsWith(fileSuffix)) {
                    return true;
                }
                return false;
            }
        });
        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "The list of files is: " + listOfFiles);
        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "The list of files lenght is: "
                + listOfFiles.length);
        final ArrayList<String> backupDates = new ArrayList<String>();
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
                final String files = listOfFiles[i].getName();
                // A name shorter than 28 characters throws StringIndexOutOfBoundsException, and
                // non-digits there make Long.valueOf below throw NumberFormatException; both
                // escape to purgeDataSynchronizationBackups, which then returns -1.
                final String backupDate = files.substring(dateStart, dateEnd);
                backupDates.add(backupDate);
            }
        }

        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "Finding the oldest backup file.");
        final ArrayList<Long> dates = new ArrayList<Long>();
        for (int i = 0; i < backupDates.size(); i++) {
            dates.add(Long.valueOf(backupDates.get(i)));
        }

        // Ascending sort puts the smallest parsed number at index 0, which is the file treated as
        // the oldest backup.
        Collections.sort(dates);

        // Only regular files are counted; for example, with a limit of 2 and three matching jars
        // the purge branch runs.
        final int backNum = backupDates.size();
        if (backNum > backupNum) {
            debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                    "Found more replication backup files than specified in MaxBackupNum.");
            // Rebuilds the first 28 characters of the oldest name, the prefix, "_" and the number,
            // so it can be compared with substring(0, dateEnd) of each listed name.
            final String filePrefixToSearch = filePrefix + "_" + dates.get(0);
            debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "The file prefix to found is: "
                    + filePrefixToSearch);
            debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "The list of files is: " + listOfFiles);
            debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "The list of files lenght is: "
                    + listOfFiles.length);
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                            "The selected file name from the list of file is : " + listOfFiles[i]);
                    final String files = listOfFiles[i].getName();
                    debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                            "The file which compares with  the old file is : " + files);
                    // Case is ignored, and the first regular file whose first 28 characters match
                    // is the one deleted.
                    if (files.toString().substring(0, dateEnd).equalsIgnoreCase(filePrefixToSearch)) {
                        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "the file name to be deleted "
                                + files.toString());
                        final File oldestFile = new File(backupDir + "/" + files);
                        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                                "the oldest file name to be deleted " + oldestFile);
                        final boolean success = oldestFile.delete();
                        debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum", "the oldest file deleted.");
   
                        // A failed delete is only logged, and the run still ends normally.
                        if (!success) {
                            debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                                    "Error! deleting of the replication backup file: " + oldestFile + "failed.");
                        }
                        // The loop stops after the first match, so each run deletes at most one
                        // file; five jars with a limit of 2 take three runs to get down to 2.
                        break;
                    }
                }
            }
        } else {
            debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
                    "Backup files are less than specified in MaxBackupNum.");
        }
        
        //exit the checking backup file number
        debug.exit("AGENT", CLASS_NAME, "checkBackupFileNum");
    }

    /**
     * This method gets invoked by the agent during the destroy operation, for
     * every service implementation.
     */
    @Override
    public void destroyService() throws AgentException {
        // Nothing to release here: the service holds no resources between runs.
        return;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * The property is read on every call, so a config change applies the next time the interval is
     * asked for; when it is missing, the interval field value 3600 is returned.
     */
    @Override
    public long getInterval() {
        // Accessing from the agent config property
        final Config config = TKLMUtil.getConfig(true);

        String intervalStr = null;        
        try {
            intervalStr = (String) config.get("data.synchronizing.svc.interval");
            if (intervalStr != null) {
                // A non-numeric value throws NumberFormatException, which the KLMException catch
                // does not handle, so it reaches the caller of getInterval.
                return Long.parseLong(intervalStr);
            }
        } catch (final KLMException e) {
            debug.trace("AGENT", CLASS_NAME, "getInterval",
                    "Error while reading the interval", e);
        }

        // If the interval related property doesn't exist, then the default one
        return interval;
    }
}
