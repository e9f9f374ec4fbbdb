/*
 * Takes a database backup on this node, but only when its multi-master instance row marks it as
 * the acting primary. backup() reuses the cached connection if it is still valid and opens a new
 * one otherwise. It loads this node's instance row by the self DB IP and sets JVM-wide system
 * properties so the connection-provider classes use a DB2 JDBC URL built from that row. It then
 * hands BackupHandler a backup id and a description built from the current time, plus the data
 * synchronization folder. Every failure, including the guard checks, reaches the caller as an
 * AgentException.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.service.api.AgentBackupService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.sklm.server.migrate.backup.BackupHandler;
import com.ibm.sklm.server.migrate.db.backup.DBPropertiesProviderImpl;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Date;
import java.util.Properties;

public class AgentBackupServiceImpl extends AgentBackupService implements SKLMAgentConstants {

    private static final String PLUGIN_NAME = "AGENT";

    private static AgentLogger debug = AgentLogger.getInstance();

    private static final String CLASS_NAME = AgentBackupServiceImpl.class.getName();

    /**
     * Read once when the object is built; when false, the host in the JDBC URL and the local IP
     * are replaced by asterisks in trace output.
     */
    private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

    /**
     * Taken at construction and taken again by backup() when it is missing or no longer valid.
     */
    private Connection primaryConnObj = SKLMAgentUtil.getConnection();

    public AgentBackupServiceImpl() throws AgentException {
    }

    @Override
    public void backup() throws AgentException {
        final String METHOD_NAME = "backup()";
        debug.entry("all", CLASS_NAME, METHOD_NAME);

        // The null test comes first so isValid is never called on a null reference; a connection
        // that fails the check is replaced, not closed.
        if (primaryConnObj == null || !isConnectionValid(primaryConnObj)) {
            primaryConnObj = SKLMAgentUtil.getConnection();
        }

        // The second getConnection() call can still yield null, so this check runs again after the
        // reconnect attempt.
        if (primaryConnObj == null) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
                "Unable to get primary connection, skipping execution.");
            throw new AgentException("unable to connect to database");
        }

        // The row is looked up through the primary connection, keyed by this node's own DB IP from
        // the agent configuration.
        KMTMultiMasterInstance selfInst = KMTMultiMasterInstanceEntity.getInstance()
            .getMultiMasterInstance(primaryConnObj, AgentConfigHelper.getInstance().getSelfDbIp());

        if (selfInst == null) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
                "Unable to load local multi master instance object");
            throw new AgentException("unable to load self instance object");
        }

        // A node that is not the acting primary gets an exception rather than a silent return, so
        // callers see a skipped backup as a failure.
        if (!selfInst.getActingPrimary()) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
                "This instance is not an acting primary so skipping it");
            throw new AgentException("The instance is not an acting primary");
        }

        Config config = TKLMUtil.getConfig(true);

        try {

            String obfBackupPassword = (String) config.get("data.synchronizing.backup.password.obf");
            // Any AgentException from decryptPassword is caught below and wrapped again as "Error
            // while taking the backup".
            String backupPassword = decryptPassword(obfBackupPassword);

            String connectionString = "jdbc:db2://" + selfInst.getIpHostname() + ":"
                + selfInst.getDbPort() + "/" + selfInst.getDbName();

            if (shouldDisplaySecretTags) {
                debug.trace("all", CLASS_NAME, "getDbConnection()", connectionString);
            } else {
                debug.trace("all", CLASS_NAME, "getDbConnection()",
                    "jdbc:db2://******:" + selfInst.getDbPort() + "/" + selfInst.getDbName());
            }

            // The URL, user and decrypted instance password are stored before the system
            // properties below name the provider classes that read them.
            DBPropertiesProviderImpl.setConnectionProperties(connectionString,
                selfInst.getDbUserName(), decryptPassword(selfInst.getDbPassword()),
                "com.ibm.db2.jcc.DB2Driver");

            // System properties are process-wide, so every later lookup of these provider keys in
            // this JVM sees these classes.
            System.setProperty("tklm.connection.properties.provider",
                DBPropertiesProviderImpl.class.getName());

            System.setProperty("tklm.connection.provider",
                ExternalDriverManagerConnectionProvider.class.getName());

            // getLocalHost can throw UnknownHostException, which the catch below turns into an
            // AgentException.
            String ipAddress = InetAddress.getLocalHost().getHostAddress();
            System.out.println("ipAddress=" + ipAddress);

            String myHostName = SKLMAgentUtil.getLocalHostName();

            if (shouldDisplaySecretTags) {
                debug.trace("all", CLASS_NAME, "main", "ipAddress=" + ipAddress);
            } else {
                debug.trace("all", CLASS_NAME, "main", "ipAddress= ******");
            }
            Date now = new Date();

            // The id is the epoch milliseconds, for example "backupId1700000000000"; two backups
            // in the same millisecond would get the same id.
            String backupId = "backupId" + now.getTime();
            String backupDesc =
                "Backup taken on " + "IP Address=" + ipAddress + " IP hostname " + myHostName +
                    " at " + now.toString();
            String backupDir = TKLMUtil.getDataSynchronizationFolderPath();

            File backupDirFile = new File(backupDir);
            // mkdirs also creates missing parent folders; an existing folder is left as it is.
            if (!backupDirFile.exists()) {
                backupDirFile.mkdirs();
            }
            // The database name handed to the backup comes from the DB2 properties file, not from
            // the instance row used for the URL.
            Properties db2Props = TKLMUtil.getDB2Properties("sklm30properties");

            String dbName = (String) db2Props.get("DB2DBNAME");
            String backupFilePath = null;
            BackupHandler backupHandler = BackupHandler.getInstance();

            // The same folder is passed for both directory arguments, and the cached primary
            // connection is reused for the backup.
            backupHandler.backup(backupId, backupDesc, backupDir, backupDir, backupPassword,
                false, true, primaryConnObj, dbName);
            backupFilePath = backupHandler.getBackupFilePath();

            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
                "backupFilePath=" + backupFilePath);
        } catch (Exception e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Error while taking the backup",
                e);
            throw new AgentException("Error while taking the backup", e);
        }
    }

    /**
     * Returns the KEYSTORE password handler's operation2 result for the stored value; any failure
     * is logged and rethrown as AgentException.
     */
    private static String decryptPassword(String password) throws AgentException {
        try {
            PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
                .getPasswordHandler(PasswordHandlerType.KEYSTORE);

            return passHandler.operation2(password);
        } catch (Exception e) {
            debug.trace(PLUGIN_NAME, CLASS_NAME, "decryptPassword",
                "Unable to decrypt password", e);
            throw new AgentException("Unable to decrypt password", e);
        }
    }

    /**
     * A timeout of 0 means no time limit for the check; any exception counts as invalid, which
     * makes backup() reconnect.
     */
    private static boolean isConnectionValid(Connection conn) {
        try {
            return conn.isValid(0);
        } catch (Exception e) {
            return false;
        }
    }

}
