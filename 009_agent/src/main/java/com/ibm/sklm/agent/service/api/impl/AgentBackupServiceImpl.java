/*
 * Takes a database backup of the local multi-master instance. backup() makes sure it holds a
 * working local connection and loads the local instance record. It then ensures that a backup
 * password meeting the password policy is stored under the .obf configuration key, points the
 * connection-properties provider at the instance's DB2 database, and runs BackupHandler into the
 * data synchronization folder. Passwords go through the KEYSTORE PasswordHandler: its operation1
 * produces the stored value, and its operation2 recovers the plain password. Any failure after the
 * instance check is wrapped in an AgentException.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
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
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Date;
import java.util.Properties;

import com.ibm.misc.BASE64Encoder;

public class AgentBackupServiceImpl extends AgentBackupService implements
		SKLMAgentConstants {


	private static final String PLUGIN_NAME = "AGENT";
	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = AgentBackupServiceImpl.class.getName();
	/**
	 * Kept across backup() calls and replaced only when it is missing or no longer valid.
	 */
	private Connection selfConn;

	/**
	 * The connection is opened here and opened again by backup() when it is missing or no longer
	 * valid.
	 */
	public AgentBackupServiceImpl() throws AgentException {

		selfConn        = SKLMAgentUtil.getSelfLocalhostConnection();

	}
	
	@Override
	public void backup() throws AgentException {

		final String METHOD_NAME = "backup()";

		debug.entry("all", CLASS_NAME, METHOD_NAME);
		
		// Reopening here covers a connection that failed in the constructor or was dropped since
		// the last backup.
		if (selfConn == null || !isConnectionValid(selfConn)) {
			selfConn = SKLMAgentUtil.getSelfLocalhostConnection();
		}

		if (selfConn == null) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to get self connection, skipping execution.");
			throw new AgentException("unable to connect to database");
		}
		// Without the self record, the host, port and database name needed for the backup
		// connection cannot be built.
		KMTMultiMasterInstance selfInst = AgentConfigHelper.getInstance()
				.getInstanceConfig(false).getSelf();
		if (selfInst == null) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to load local multi master instance object");
			throw new AgentException("unable to load self instance object");
		}
		
		String propertyKey = "data.synchronizing.backup.password";
		String obfPropertyKey = "data.synchronizing.backup.password.obf";

		Config config = TKLMUtil.getConfig(true);
		String backupPassword = null;
		// Load password from the configuration.
		try {
			backupPassword = (String) config.get(propertyKey);
			String obfBackupPassword = (String) config.get(obfPropertyKey);
			// A stored value whose recovered password fails the current policy is replaced by a
			// newly generated password, written back, and the plain key is removed.
			if ((obfBackupPassword != null) && (!isPasswordValid(obfBackupPassword))){
				backupPassword = PasswordPolicyAuthority.getInstance().generate();
				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);				
				obfBackupPassword = passwordHandler.operation1(backupPassword);
				debug.trace("all", CLASS_NAME, "Changing password to match password policy","");
				config.add(obfPropertyKey, obfBackupPassword);
				config.delete(propertyKey);		
				config.write();
				config.reload();
			}
			// With no stored value, a plain password from configuration is used if present,
			// otherwise one is generated; either way it is stored under the .obf key and the plain
			// key is deleted, so only the .obf entry remains.
			if ((obfBackupPassword == null)||obfBackupPassword.isEmpty()){
				if ((backupPassword ==null)||backupPassword.isEmpty()){
					backupPassword = PasswordPolicyAuthority.getInstance().generate();
				}
				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);				
				obfBackupPassword = passwordHandler.operation1(backupPassword);
				debug.trace("all", CLASS_NAME, "Encrytped Password stored","");
				config.add(obfPropertyKey, obfBackupPassword);
				config.delete(propertyKey);		
				config.write();
				config.reload();
			}
			// The backup always uses the password recovered from the stored value, so both
			// branches above and the untouched case end on the same path.
			backupPassword = decryptPassword(obfBackupPassword);
	    	
			// set the db connection properties used by the backup
        	String connectionString = "jdbc:db2://" + selfInst.getIpHostname()+":" + selfInst.getDbPort() + "/" + selfInst.getDbName();
        	// The host is masked in the trace unless secret tags may be shown.
        	if (PropertyChecker.shouldDisplaySecretTags()) {
        		debug.trace("all", CLASS_NAME, "getDbConnection()", connectionString);
            } else {
            	debug.trace("all", CLASS_NAME, "getDbConnection()", "jdbc:db2://******" +":"  + selfInst.getDbPort() +"/" + selfInst.getDbName());
            }

			// The instance's own database user and its password, recovered by decryptPassword, are
			// used here; they are separate from the backup password.
			DBPropertiesProviderImpl.setConnectionProperties(connectionString, selfInst.getDbUserName(),
				decryptPassword(selfInst.getDbPassword()),
				"com.ibm.db2.jcc.DB2Driver");

        	// These are JVM-wide system properties, and they remain set after backup() returns.
        	System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
        	System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());

    		String ipAddress = InetAddress.getLocalHost().getHostAddress();
    		System.out.println("ipAddress="+ ipAddress);
    		String myHostName = SKLMAgentUtil.getLocalHostName();
        	if (PropertyChecker.shouldDisplaySecretTags()) {
        		debug.trace("all", CLASS_NAME, "main", "ipAddress="+ ipAddress);
            } else {
            	debug.trace("all", CLASS_NAME, "main", "ipAddress= ******");
            }

			
			Date now = new Date();
			// The id is built from the current epoch milliseconds; for example, a getTime() of
			// 1234 gives "backupId1234".
			String backupId = "backupId"+now.getTime();
			String backupDesc = "Backup taken on IP Address="+ ipAddress + " IP hostname " + myHostName + " at " + now.toString();
			String backupDir = TKLMUtil.getDataSynchronizationFolderPath();
			File backupDirFile = new File(backupDir);
			if (!backupDirFile.exists()){
				backupDirFile.mkdirs();
			}//create backup folder if not exist
			Properties db2Props = TKLMUtil.getDB2Properties("sklm40properties");
			// The DB2INSTANCE value from the sklm40properties file is passed to the backup as the
			// database name.
			String dbName = (String) db2Props.get("DB2INSTANCE");

			String backupFilePath = null;
			BackupHandler backupHandler = BackupHandler.getInstance();
			// The same folder is given for both directory arguments, and the already open selfConn
			// is handed to the handler.
			backupHandler.backup(backupId, backupDesc, backupDir, backupDir, backupPassword, false, true,selfConn,dbName);
			backupFilePath = backupHandler.getBackupFilePath();
    		debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "backupFilePath="+backupFilePath);
		} catch (Exception e) {
    		debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Error while taking the backup", e);
    		throw new AgentException("Error while taking the backup", e);
		}
        return;
		
	}
	
	/**
	 * Returns true for null and when the policy accepts the recovered password. Only a
	 * PasswordPolicyAuthorityException makes it false, while a failure to recover the password is
	 * thrown as an AgentException.
	 */
	private static boolean isPasswordValid(String obfuscatedPassword) throws AgentException {
		
		boolean isValid = true;
		if (obfuscatedPassword != null) {
			String decryptedPwd = decryptPassword(obfuscatedPassword);
			PasswordPolicyAuthority pwdPolicyAuthority = null;
			try {
				pwdPolicyAuthority = PasswordPolicyAuthority.getInstance();
				pwdPolicyAuthority.validate(decryptedPwd);
			} catch (PasswordPolicyAuthorityException e) {
				isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * Uses the com.ibm.misc encoder, which inserts line breaks into long output.
	 */
	public static final String base64Encode(byte[] bytes) {
		BASE64Encoder encoder = new BASE64Encoder();
        
		debug.entry("all", CLASS_NAME, "base64Encode(byte[] b)");
		debug.exit("all", CLASS_NAME, "base64Encode(byte[] b)");
		return encoder.encode(bytes);
	}
	
	/**
	 * Any failure, including one from the factory lookup, becomes an AgentException with the cause
	 * attached.
	 */
	private static String decryptPassword(String password) throws AgentException {
	// Decrypt the password
		String decryptPassword = null;
		try {
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance().
		 	getPasswordHandler(PasswordHandlerType.KEYSTORE);
			decryptPassword =  passHandler.operation2(password);
		} catch (Exception e) {
        	debug.trace(PLUGIN_NAME, CLASS_NAME, "decryptPassword", "Unable to decrypt password", e);
        	throw new AgentException("Unable to decrypt password", e);
		}
		 return decryptPassword;
	}

	/**
	 * A timeout of zero passed to isValid means no time limit. Any exception is treated as an
	 * invalid connection, so backup() reconnects.
	 */
	private static boolean isConnectionValid(Connection conn) {
		try {
			return conn.isValid(0);
		} catch (Exception e) {
			return false;
		}
	}


	
}
