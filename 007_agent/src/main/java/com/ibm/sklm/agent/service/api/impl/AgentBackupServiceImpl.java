/*
 * Takes a database backup of the local instance into the data synchronization folder. backup first
 * gets a localhost connection and the self instance from AgentConfigHelper. It then makes sure the
 * config holds a policy-compliant backup password under the .obf key and sets process-wide
 * connection properties from the instance. Finally it has BackupHandler write the backup under a
 * time-based ID. isPasswordValid and decryptPassword support the password step, and every failure
 * inside the main try surfaces as an AgentException, with the connection closed in finally.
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

/**
 * Handle the backup requests 
 *
 */
public class AgentBackupServiceImpl extends AgentBackupService implements SKLMAgentConstants
{
	/**
	 * The plugin name
	 */
	private static final String PLUGIN_NAME = "AGENT";

	/**
	 * The logger
	 */
	private static AgentLogger debug = AgentLogger.getInstance();

	/**
	 * The class name, Using this as the third parameter for many of the trace methods.
	 */
	private static final String CLASS_NAME = AgentBackupServiceImpl.class.getName();

	/**
	 * Constructor. Has to extend the base class' constructor as well
	 * 
	 * @throws AgentException
	 */
	public AgentBackupServiceImpl() throws AgentException
	{
	}

	@Override
	public void backup() throws AgentException
	{
		final String METHOD_NAME = "backup()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
        // A null connection ends the backup with an AgentException before any config or password
        // work runs.
        Connection selfConn = SKLMAgentUtil.getSelfLocalhostConnection();
        if (selfConn == null)
        {
            debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
                    "Unable to get self connection, skipping execution.");
            throw new AgentException("unable to connect to database");
        }

		// The local instance supplies the host, port, database name and credentials used further
		// down.
		KMTMultiMasterInstance selfInst = AgentConfigHelper.getInstance()
				.getInstanceConfig(false).getSelf();

		if (selfInst == null)
		{
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"Unable to load local multi master instance object");
			throw new AgentException("unable to load self instance object");
		}

		Config config = TKLMUtil.getConfig(true);
		String backupPassword = null;
		String obfBackupPassword = null;

		try
		{
			backupPassword = (String) config
					.get("data.synchronizing.backup.password");

			obfBackupPassword = (String) config
					.get("data.synchronizing.backup.password.obf");

			// Regenerate the stored password if it no longer fits the password policy
			if(obfBackupPassword != null && !isPasswordValid(obfBackupPassword)) {

				backupPassword = PasswordPolicyAuthority.getInstance().generate();
				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory
						.getInstance();
				PasswordHandler passwordHandler = handlerFactory
						.getPasswordHandler(PasswordHandlerType.KEYSTORE);
				obfBackupPassword = passwordHandler.operation1(backupPassword);
				
				debug.trace("all", CLASS_NAME, "Changing password to match password policy", "");
				
				config.add("data.synchronizing.backup.password.obf",
						obfBackupPassword);
				config.delete("data.synchronizing.backup.password");

				// write persists the change and reload refreshes the in-memory config before it is
				// read again.
				config.write();
				config.reload();
			}
			
			
			// Second rule: with no stored .obf value, the plain data.synchronizing.backup.password
			// value is reused if it is set, otherwise a new one is generated. Either way the value
			// is moved into the .obf key, so the written config no longer has the plain key.
			if ((obfBackupPassword == null || obfBackupPassword.isEmpty()))
			{
				if ((backupPassword == null || backupPassword.isEmpty()))
				{

					backupPassword = PasswordPolicyAuthority.getInstance()
							.generate();
				}

				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory
						.getInstance();
				PasswordHandler passwordHandler = handlerFactory
						.getPasswordHandler(PasswordHandlerType.KEYSTORE);

				obfBackupPassword = passwordHandler.operation1(backupPassword);
				debug.trace("all", CLASS_NAME, "Encrytped Password stored", "");
				
				config.add("data.synchronizing.backup.password.obf",
						obfBackupPassword);
				config.delete("data.synchronizing.backup.password");

				config.write();

				config.reload();

			}
			
			// Whichever branch ran, the password handed to the backup always comes from passing
			// the stored .obf value through decryptPassword, so it matches what the config now
			// holds.
			backupPassword = decryptPassword(obfBackupPassword);
			
			String connectionString = "jdbc:db2://" + selfInst.getIpHostname() + ":"
					+ selfInst.getDbPort() + "/" + selfInst.getDbName();
			if (PropertyChecker.shouldDisplaySecretTags())
			{
				debug.trace("all", CLASS_NAME, "getDbConnection()",
						connectionString);
			}
			else
			{
				debug.trace("all", CLASS_NAME, "getDbConnection()",
						"jdbc:db2://******:" + selfInst.getDbPort() + "/"
								+ selfInst.getDbName());
			}

			// The instance's own DB password also goes through decryptPassword before it is handed
			// to the connection properties.
			DBPropertiesProviderImpl.setConnectionProperties(
					connectionString,
					selfInst.getDbUserName(),
					decryptPassword(selfInst.getDbPassword()),
					"com.ibm.db2.jcc.DB2Driver");

			// These are JVM-wide system properties, so they also steer any later connection lookup
			// in this process toward DBPropertiesProviderImpl and
			// ExternalDriverManagerConnectionProvider.
			System.setProperty("tklm.connection.properties.provider",
					DBPropertiesProviderImpl.class.getName());

			System.setProperty("tklm.connection.provider",
					ExternalDriverManagerConnectionProvider.class.getName());

			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			System.out.println("ipAddress=" + ipAddress);
			String myHostName = SKLMAgentUtil.getLocalHostName();

			if (PropertyChecker.shouldDisplaySecretTags())
			{
				debug.trace("all", CLASS_NAME, "main", "ipAddress="
						+ ipAddress);
			}
			else
			{
				debug.trace("all", CLASS_NAME, "main",
						"ipAddress= ******");
			}

			Date now = new Date();
			// The ID is a fixed prefix followed by the current epoch time in milliseconds; a clock
			// reading of 1234 gives backupId1234.
			String backupId = "backupId" + now.getTime();

			String backupDesc = "Backup taken on IP Address=" + ipAddress + " "
					+ "IP hostname " + myHostName + " at " + now.toString();
			String backupDir = TKLMUtil.getDataSynchronizationFolderPath();
			File backupDirFile = new File(backupDir);
			// mkdirs also creates any missing parent folders.
			if (!backupDirFile.exists())
			{
				backupDirFile.mkdirs();
			}

			Properties db2Props = TKLMUtil.getDB2Properties("sklm40properties");
			// The DB2INSTANCE value from the sklm40properties set is what gets passed to
			// BackupHandler as the database name.
			String dbName = (String) db2Props.get("DB2INSTANCE");
			
			String backupFilePath = null;
			
			BackupHandler backupHandler = BackupHandler.getInstance();
			
			backupHandler.backup(backupId, backupDesc, backupDir, backupDir,
					backupPassword, false, true, selfConn, dbName);
			
			// The path is read from the shared BackupHandler instance after backup returns, and
			// here it is only logged.
			backupFilePath = backupHandler.getBackupFilePath();
			
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"backupFilePath=" + backupFilePath);

		}
		catch (Exception e)
		{
			// Any checked or runtime failure, including password and config errors, is logged and
			// rethrown as an AgentException that carries the cause.
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"Error while taking the backup", e);
			throw new AgentException("Error while taking the backup", e);
		}
		 finally
	        {
	            SKLMAgentUtil.closeConnection(selfConn);
	        }
	}

	/**
	 * Returns true for null. Otherwise it passes the value through decryptPassword and returns
	 * false only when the password policy rejects the result. A failure in decryptPassword is not
	 * treated as invalid; it propagates as an AgentException, which backup turns into a failed
	 * backup.
	 */
	private static boolean isPasswordValid(String obfuscatedPassword) throws AgentException
	{
		
		boolean isValid = true;
		if(obfuscatedPassword != null) {
		
			// Decrypt the password
			String decryptedPwd = decryptPassword(obfuscatedPassword);
			// Validate the password
			try {
				PasswordPolicyAuthority.getInstance().validate(decryptedPwd);
				
			} catch (PasswordPolicyAuthorityException e) {
				return false;
			}
			
		}
		return isValid;
	}
	
	/**
	 * Returns the BASE64 text of the given bytes; the entry and exit traces are written before the
	 * encoding runs.
	 */
	public static final String base64Encode(byte[] b)
	{
		BASE64Encoder encoder = new BASE64Encoder();
		debug.entry("all", CLASS_NAME, "base64Encode(byte[] b)");

		debug.exit("all", CLASS_NAME, "base64Encode(byte[] b)");
		return encoder.encode(b);
	}
	
	/**
	 * Passes a stored value through the KEYSTORE handler's operation2 and returns the result. Any
	 * failure, including a bad stored value, is logged and wrapped in an AgentException.
	 */
	private static String decryptPassword(String password) throws AgentException
	{
		try
		{
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		}
		catch (Exception e)
		{
			debug.trace(PLUGIN_NAME, CLASS_NAME, "decryptPassword",
					"Unable to decrypt password", e);
			throw new AgentException("Unable to decrypt password", e);
		}
	}
}
