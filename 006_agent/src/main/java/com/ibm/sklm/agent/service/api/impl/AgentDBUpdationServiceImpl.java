/*
 * Agent-side front for DB2 configuration, HADR control, backup/restore and DB2 start/stop,
 * delegating the work to DBConfigurationService and to the command executor. The constructor
 * copies the primary, standby and self DB parameters from AgentConfigHelper, opens the primary
 * connection, then loads the primary and self multi-master rows; later calls reuse these fields.
 * Most public methods log entry and exit and return the delegate's int result, with -1 when the
 * step is skipped. updateDbHadrConfiguration re-reads the self row before checking its HADR type
 * and leaves the fresh row cached for startHadrOnDb and stopHadrOnDb. getHadrStatus reduces the
 * DB2 HADR status text to a role and a connection state.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.configuration.DBConfigurationService;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.service.api.AgentDBUpdationService;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

public class AgentDBUpdationServiceImpl extends AgentDBUpdationService {

    private static final String PLUGIN_NAME = "AGENT";
    private static AgentLogger debug = AgentLogger.getInstance();
    private static String CLASS_NAME = AgentDBUpdationServiceImpl.class.getName();
    /**
     * Fetched once per object; all delegated DB2 operations go through this shared instance.
     */
    private DBConfigurationService dbConfigService = DBConfigurationService.getInstance();

    /**
     * Opened once during construction and never refreshed by this class, so every call made
     * through it uses this same connection.
     */
    private Connection primaryConnObj; //Local connection Object
    /**
     * These empty objects are replaced by the lookup results in setMultiMasterInstances during
     * construction.
     */
    private KMTMultiMasterInstance primaryMultiMasterInstance = new KMTMultiMasterInstance(); //Primary Multimaster Instance
    private KMTMultiMasterInstance selfMultiMasterInstance = new KMTMultiMasterInstance(); //Multimaster Instance of this node

    //Primary Database parameters
    private String PRIMARY_DB_IP;
    private String PRIMARY_DB_PORT;
    private String PRIMARY_DB_NAME;
    private String PRIMARY_DB_USERNAME;
    private String PRIMARY_DB_PASSWORD;

    //Standby Database parameters
    private String STANDBY_DB_IP;
    private String STANDBY_DB_PORT;
    private String STANDBY_DB_NAME;
    private String STANDBY_DB_USERNAME;
    private String STANDBY_DB_PASSWORD;

    private AgentConfigHelper agentConfig;

    //DB2 constants
    private String SKLM_DB2_INSTALL_DIR = "DB2_INSTALL_DIRECTORY";

    private String SELF_DB_IP;
    private String SELF_DB_PORT;
    private String SELF_DB_NAME;
    private String SELF_DB_USERNAME;
    private String SELF_DB_PASSWORD;

    /**
     * Created in the constructor before initilize(); only getHadrStatus uses it.
     */
    private AbstractAgentCmdExecUtil cmdExecUtil = null;

    private final String HADR_ROLE = "HADR_ROLE";
    private final String HADR_CONNECT_STATUS = "HADR_CONNECT_STATUS";
    /**
     * Reported for both the role and the connection status when the status output lacks the
     * matching markers, or is null.
     */
    private final String HADR_NOT_IN_CLUSTER = "Not In Cluster";
    private final String ROLE_PRIMARY = "PRIMARY";
    private final String ROLE_STANDBY = "STANDBY";
    private final String HADR_CONNECTED = "CONNECTED";
    private final String HADR_DISCONNECTED = "DISCONNECTED";

    /**
     * If loading properties, the connection or the instance rows throws, the exception propagates
     * and no object is created.
     */
    public AgentDBUpdationServiceImpl() throws AgentException {
        cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
        initilize();
    }

    /**
     * The order matters: the IPs must be copied before the lookups use them, and the connection
     * must exist before the instance rows are read through it.
     */
    private void initilize() throws AgentException {
        final String methodName = "initilize()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        getAgentProperties();
        setDatabaseConnectionObject();
        setMultiMasterInstances();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    /**
     * The values are copied once, so configuration changes made after construction are not seen by
     * this object.
     */
    private void getAgentProperties() throws AgentException {
        final String methodName = "getAgentProperties()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        agentConfig = AgentConfigHelper.getInstance();

        PRIMARY_DB_IP = agentConfig.getPrimaryDbIp();
        PRIMARY_DB_PORT = agentConfig.getPrimaryDbPort();
        PRIMARY_DB_NAME = agentConfig.getPrimaryDbName();
        PRIMARY_DB_USERNAME = agentConfig.getPrimaryDbUsername();
        PRIMARY_DB_PASSWORD = agentConfig.getPrimaryDbPassword();

        STANDBY_DB_IP = agentConfig.getStandbyDbIp();
        STANDBY_DB_PORT = agentConfig.getStandbyDbPort();
        STANDBY_DB_NAME = agentConfig.getStandbyDbName();
        STANDBY_DB_USERNAME = agentConfig.getStandbyDbUserName();
        STANDBY_DB_PASSWORD = agentConfig.getStandbyDbPassword();

        SELF_DB_IP = agentConfig.getSelfDbIp();
        SELF_DB_PORT = agentConfig.getSelfDbPort();
        SELF_DB_NAME = agentConfig.getSelfDbName();
        SELF_DB_USERNAME = agentConfig.getSelfDbUsername();
        SELF_DB_PASSWORD = agentConfig.getSelfDbPassword();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    private void setDatabaseConnectionObject() throws AgentException {
        final String methodName = "setDatabaseConnectionObject()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        primaryConnObj = SKLMAgentUtil.getConnection();
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    /**
     * Loads the primary and the self Multi Master instances from the Primary DB.
     */
    private void setMultiMasterInstances() throws AgentException {
        final String methodName = "setMultiMasterInstances()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        //Get Primary Multimaster Instance
        primaryMultiMasterInstance = KMTMultiMasterInstanceEntity.getInstance()
            .getMultiMasterInstance(primaryConnObj, PRIMARY_DB_IP);
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
            "primaryMultiMasterInstance=" + primaryMultiMasterInstance);

        //Get Self DB Multimaster Instance
        selfMultiMasterInstance = KMTMultiMasterInstanceEntity.getInstance()
            .getMultiMasterInstance(primaryConnObj, SELF_DB_IP);
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
            "selfMultiMasterInstance=" + selfMultiMasterInstance);

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    @Override
    public void updateDBConfiguration() throws AgentException {

        final String methodName = "updateDBConfiguration()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        // Only the primary connection, database name and user name are passed; the standby and
        // self values are not used here.
        dbConfigService.updateDBConfiguration(primaryConnObj, PRIMARY_DB_NAME, PRIMARY_DB_USERNAME);

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    /**
     * This method will configure HADR in the database
     * 
     * @param primaryInstance - KMTMultiMasterInstance object for Primary
     * @param standbyInstances - KMTMultiMasterInstance objects for Standby
     */
    @Override
    public int updateDbHadrConfiguration(KMTMultiMasterInstance primaryInstance,
        List<KMTMultiMasterInstance> standbyInstances) throws AgentException {
        final String methodName = "updateDbHadrConfiguration(primaryInstance, standbyInstances)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        int cmdRetCode = -1;
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
            "selfMultiMasterInstance=" + selfMultiMasterInstance);

        //Update selfMultiMasterInstance
        selfMultiMasterInstance = KMTMultiMasterInstanceEntity.getInstance()
            .getMultiMasterInstance(primaryConnObj, SELF_DB_IP);
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
            "selfMultiMasterInstance=" + selfMultiMasterInstance);

        // Only HADR types 1 and 2 pass; any other value, for example 0, throws before any
        // configuration is changed.
        if (selfMultiMasterInstance.getHadrType() != 1 &&
            selfMultiMasterInstance.getHadrType() != 2) {
            throw new AgentException("hadrType(" + selfMultiMasterInstance.getHadrType() +
                ") is not allowed to update HADR");
        }

        cmdRetCode = dbConfigService.updateDBHadrConfiguration(selfMultiMasterInstance,
            primaryInstance, standbyInstances);

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRetCode;
    }

    @Override
    public Properties takeDbBackup(String backupFolder, boolean overwrite) throws AgentException {
        final String methodName = "takeDbBackup(backupFolder, overwrite)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        try {
            // The backup runs over this node's own connection and database name, not over the
            // primary connection.
            Connection selfConnObj = SKLMAgentUtil.getSelfConnection();

            // Example: a config location of /opt/cfg gives the path "/opt/cfg/data" on a system
            // using '/' as its separator.
            return dbConfigService.takeDatabaseBackup(selfConnObj, SELF_DB_NAME,
                TKLMUtil.getConfigLocation() + File.separatorChar + "data", backupFolder,
                overwrite);
        } catch (Exception e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
            throw new AgentException(e);
        }

    }

    @Override
    public void restoreDbBackup(String backupFilePath, String backupTimeStamp,
        String rollforwardStoptime, boolean restoreComplete) throws AgentException {
        final String methodName = "restoreDbBackup()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        try {
            // The restore targets this node's database name; the timestamp, stop time and
            // completion flag are passed through unchanged.
            dbConfigService.restoreDatabaseBackup(SELF_DB_NAME, backupFilePath, backupTimeStamp,
                rollforwardStoptime, restoreComplete);
        } catch (Exception e1) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e1);
            throw new AgentException(e1);
        }

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
    }

    @Override
    public int startHadrOnDb() throws AgentException {
        final String methodName = "startHadrOnDb()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        // Stays -1 when this node is neither a primary nor a standby, so the HADR service is not
        // touched.
        int cmdRet = -1;

        //we will start HADR, if we are on Primary or standby
        if (selfMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
            .ordinal() ||
            selfMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
                .ordinal()) {
            cmdRet = dbConfigService.startHadrService(selfMultiMasterInstance);
        }
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;
    }

    @Override
    public int stopHadrOnDb() throws AgentException {
        final String methodName = "stopHadrOnDb()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int cmdRet = -1;

        //we will stop HADR service, if we are on Primary or standby
        if (selfMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY
            .ordinal() ||
            selfMultiMasterInstance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
                .ordinal()) {
            // Unlike startHadrService, the stop call takes no instance; the cached self row only
            // decides whether it runs.
            cmdRet = dbConfigService.stopHadrService();
        }
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;
    }

    @Override
    public Properties getHadrStatus() throws AgentException {
        final String methodName = "getHadrStatus()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        Properties properties = new Properties();
        String hadrRole = HADR_NOT_IN_CLUSTER;
        String hadrConnectionStatus = HADR_NOT_IN_CLUSTER;
        // Raw status text from the command utility; a null result leaves both values at "Not In
        // Cluster".
        String cmdRetVal = cmdExecUtil.getDb2HadrStatus();
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "cmdRetVal = " + cmdRetVal);
        // PRIMARY is tested first, so text containing both role markers reports PRIMARY. Example:
        // "HADR_ROLE = STANDBY" and "HADR_CONNECT_STATUS = CONNECTED" yield role STANDBY and
        // status CONNECTED.
        if (cmdRetVal != null && cmdRetVal.indexOf("HADR_ROLE = " + ROLE_PRIMARY) >= 0) {
            hadrRole = ROLE_PRIMARY;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "hadrRole = " + hadrRole);
        } else if (cmdRetVal != null && cmdRetVal.indexOf("HADR_ROLE = " + ROLE_STANDBY) >= 0) {
            hadrRole = ROLE_STANDBY;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "hadrRole = " + hadrRole);
        }

        // "HADR_CONNECT_STATUS = DISCONNECTED" does not contain "HADR_CONNECT_STATUS = CONNECTED",
        // because the text after "= " differs, so the two branches cannot be confused.
        if (cmdRetVal != null &&
            cmdRetVal.indexOf(HADR_CONNECT_STATUS + " = " + HADR_CONNECTED) >= 0) {
            hadrConnectionStatus = HADR_CONNECTED;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "hadrConnectionStatus = " +
                hadrConnectionStatus);
        } else if (cmdRetVal != null &&
            cmdRetVal.indexOf(HADR_CONNECT_STATUS + " = " + HADR_DISCONNECTED) >= 0) {
            hadrConnectionStatus = HADR_DISCONNECTED;
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "hadrConnectionStatus = " +
                hadrConnectionStatus);
        }

        // Callers read the result under the keys "hadrRole" and "hadrConnectionStatus"; both keys
        // are always set.
        properties.setProperty("hadrRole", hadrRole);
        properties.setProperty("hadrConnectionStatus", hadrConnectionStatus);

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);

        return properties;
    }

    @Override
    public int rollforwardEndOfLogs() throws AgentException {
        final String methodName = "rollforwardEndOfLogs()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int cmdRet = -1;

        // The delegate's return code is passed back as is; the initial -1 is always overwritten
        // here.
        cmdRet = dbConfigService.rollforwardEndOfLogs();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;
    }

    @Override
    public int stopDB2() throws AgentException {
        final String methodName = "stopDB2()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int cmdRet = -1;

        // As with startDB2 and the HADR activate and deactivate calls, there is no role or type
        // check before the command runs.
        cmdRet = dbConfigService.stopDB2();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;

    }

    @Override
    public int startDB2() throws AgentException {
        final String methodName = "startDB2()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int cmdRet = -1;

        cmdRet = dbConfigService.startDB2();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;
    }

    @Override
    public int deactivateDB2HADR() throws AgentException {
        final String methodName = "deactivateDB2HADR()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int cmdRet = -1;

        // Runs whatever the node's HADR type is, unlike startHadrOnDb and stopHadrOnDb.
        cmdRet = dbConfigService.deactivateDB2HADR();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;

    }

    @Override
    public int activateDB2HADR() throws AgentException {
        final String methodName = "activateDB2HADR()";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);

        int cmdRet = -1;

        cmdRet = dbConfigService.activateDB2HADR();

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRet;
    }

    @Override
    public int unsetDb2HadrConfiguration(KMTMultiMasterInstance selfInstance)
        throws AgentException {
        final String methodName = "unsetDb2HadrConfiguration(selfInstance)";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        int cmdRetCode = -1;
        debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "selfInstance=" + selfInstance);

        // The caller's instance is used as given: no refresh of the self row and no HADR type
        // check, unlike updateDbHadrConfiguration.
        cmdRetCode = dbConfigService.unsetDb2HadrConfiguration(selfInstance);

        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
        return cmdRetCode;
    }

}
