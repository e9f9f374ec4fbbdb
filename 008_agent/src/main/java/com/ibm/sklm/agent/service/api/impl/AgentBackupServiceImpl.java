/*
 * Takes a backup of the local database into the data synchronization folder, protected by a backup
 * password kept in configuration. backup() first needs a self connection and the self multi-master
 * instance. It then settles the password in config: it regenerates it when the stored
 * data.synchronizing.backup.password.obf value fails the password policy, and creates that value
 * when it is missing. Next it registers connection properties for the self database and hands
 * everything to BackupHandler. The private static helpers isPasswordValid and decryptPassword both
 * go through the KEYSTORE password handler, so failures there surface as AgentException.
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

public class AgentBackupServiceImpl extends AgentBackupService implements SKLMAgentConstants {
	private static final String PLUGIN_NAME = "AGENT";

	private static AgentLogger debug = AgentLogger.getInstance();

	private static final String CLASS_NAME = AgentBackupServiceImpl.class.getName();

	public AgentBackupServiceImpl() throws AgentException {

	}

	@Override
	public void backup() throws AgentException {

		final String METHOD_NAME = "backup()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);

		// A null connection stops the backup before any config is touched, and the thrown
		// AgentException reaches the caller.
		Connection selfConn = SKLMAgentUtil.getSelfLocalhostConnection();

		if (selfConn == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"Unable to get self connection, " + "skipping execution.");
			throw new AgentException("unable to connect to database");
		}

		// The self instance supplies the host, port, database name and credentials used for the
		// connection URL and properties built below.
		final KMTMultiMasterInstance selfInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();

		if (selfInst == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Unable to load local multi master instance object");
			throw new AgentException("unable to load self instance object");
		}

		final Config config = TKLMUtil.getConfig(true);
		String backupPassword = null;
		try {
			backupPassword = (String) config.get("data.synchronizing.backup.password");
			String obfBackupPassword = (String) config.get("data.synchronizing.backup.password.obf");
			// isPasswordValid returns true for null, so this branch runs only when a .obf value
			// exists whose decrypted form fails the default policy; a freshly generated policy
			// password then replaces it and the plaintext key is removed.
			if (obfBackupPassword != null && !isPasswordValid(obfBackupPassword)) {
				backupPassword = PasswordPolicyAuthority.getInstance().generate();
				final PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				final PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);

				// The result of operation1 is what gets stored under the .obf key, and
				// decryptPassword reads that stored value back through operation2.
				obfBackupPassword = passwordHandler.operation1(backupPassword);

				debug.trace("all", CLASS_NAME, "Changing password to match password policy", "");

				config.add("data.synchronizing.backup.password.obf", obfBackupPassword);
				config.delete("data.synchronizing.backup.password");
				// write() persists the change before reload() refreshes the in-memory config, so
				// the next run sees the new .obf value and no plaintext key.
				config.write();
				config.reload();
			}
			// Covers a missing or empty .obf value: an existing plaintext
			// data.synchronizing.backup.password is moved into the .obf key, otherwise a
			// policy-generated password is used.
			if (null == obfBackupPassword || obfBackupPassword.isEmpty()) {

				if (null == backupPassword || backupPassword.isEmpty()) {
					backupPassword = PasswordPolicyAuthority.getInstance().generate();
				}

				final PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				final PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);

				obfBackupPassword = passwordHandler.operation1(backupPassword);

				debug.trace("all", CLASS_NAME, "Encrytped Password", "");

				config.add("data.synchronizing.backup.password.obf", obfBackupPassword);
				config.delete("data.synchronizing.backup.password");
				config.write();
				config.reload();

			}
			// Whichever branch ran, the password handed to BackupHandler is always read back from
			// the .obf value, so a value that decryptPassword cannot handle aborts the backup
			// here.
			backupPassword = decryptPassword(obfBackupPassword);

			final String connectionString = "jdbc:db2://" + selfInst.getIpHostname() + ":" + selfInst.getDbPort() + "/"
					+ selfInst.getDbName();

			// The full URL, which contains the host, is traced only when secret tags may be
			// displayed; otherwise the host part is masked.
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("all", CLASS_NAME, "getDbConnection()", connectionString);
			} else {
				debug.trace("all", CLASS_NAME, "getDbConnection()",
						"jdbc:db2://******:" + selfInst.getDbPort() + "/" + selfInst.getDbName());
			}
			// If kerberos is enabled set the properties
			// so that we can use the connection when
			// connecting to the database
			if (PropertyChecker.isKerberosConfigured()) {
				// With Kerberos configured, the server principal looked up for this host is passed
				// as an extra connection property; both branches pass the self instance's user
				// name and decrypted database password.
				final Properties props = TKLMUtil.getKerberosPropertiesForIp(selfInst.getIpHostname());
				DBPropertiesProviderImpl.setConnectionProperties(connectionString, selfInst.getDbUserName(),
						decryptPassword(selfInst.getDbPassword()),
						props.getProperty("kerberosServerPrincipal"), "com.ibm.db2.jcc.DB2Driver");
			} else {
				DBPropertiesProviderImpl.setConnectionProperties(connectionString, selfInst.getDbUserName(),
						decryptPassword(selfInst.getDbPassword()), "com.ibm.db2.jcc.DB2Driver");
			}

			// These are JVM-wide system properties, so they stay set for anything else in the
			// process that reads them after this call.
			System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
			System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());

			final String ipAddress = InetAddress.getLocalHost().getHostAddress();
			
			System.out.println("ipAddress=" + ipAddress);
			
			final String myHostName = SKLMAgentUtil.getLocalHostName();

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("all", CLASS_NAME, "main", "ipAddress=" + ipAddress);
			} else {
				debug.trace("all", CLASS_NAME, "main", "ipAddress= ******");
			}

			final Date now = new Date();

			// The id is the current epoch milliseconds appended to "backupId", for example
			// "backupId1000" at 1000 ms.
			final String backupId = "backupId" + now.getTime();

			final String backupDesc = "Backup taken on IP Address=" + ipAddress + " IP hostname " + myHostName
					+ " at " + now.toString();

			final String backupDir = TKLMUtil.getDataSynchronizationFolderPath();

			final File backupDirFile = new File(backupDir);
			// Creates the data synchronization folder, including missing parents, when it does not
			// exist yet.
			if (!backupDirFile.exists()) {
				backupDirFile.mkdirs();
			}

			// The DB2INSTANCE entry of the sklm41properties set is what gets passed to
			// BackupHandler as the database name.
			final Properties db2Props = TKLMUtil.getDB2Properties("sklm41properties");
			final String dbName = (String) db2Props.get("DB2INSTANCE");

			String backupFilePath = null;

			final BackupHandler backupHandler = BackupHandler.getInstance();

			backupHandler.backup(backupId, backupDesc, backupDir, backupDir, backupPassword, false, true, selfConn,
					dbName);

			// The path is read from the same singleton handler right after its backup call
			// returns, so the two calls must stay in this order.
			backupFilePath = backupHandler.getBackupFilePath();

			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "backupFilePath=" + backupFilePath);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, "Error while taking the backup", e);
			throw new AgentException("Error while taking the backup", e);
		}finally {
			SKLMAgentUtil.closeConnection(selfConn);
		}

	}

	/**
	 * validate password against configured password policy. It checks for
	 * password validity with default password policy.
	 * 
	 * @param obfuscatedPassword
	 * @return false if the decrypted password violates the policy, true otherwise
	 * @throws AgentException
	 */
	private static boolean isPasswordValid(final String obfuscatedPassword) throws AgentException {

		// A null argument skips the check and counts as valid; a decrypt failure throws
		// AgentException rather than returning false, and only a PasswordPolicyAuthorityException
		// from validate yields false.
		boolean isValid = true;

		if (obfuscatedPassword != null) {
			final String decryptedPwd = decryptPassword(obfuscatedPassword);
			// Use the default password policy
			try {
				PasswordPolicyAuthority.getInstance().validate(decryptedPwd);
			} catch (PasswordPolicyAuthorityException e) {
				return false;
			}
		}

		return isValid;
	}

	/**
	 * Base64 encode the given byte array
	 * 
	 * @param b
	 *            the byte array to be encoded
	 * @return the base64 encoded string
	 */
	public static final String base64Encode(final byte[] b) {
		// A new encoder is created on each call, and both the entry and exit traces are written
		// before encode runs.
		final BASE64Encoder encoder = new BASE64Encoder();

		debug.entry("all", CLASS_NAME, "base64Encode(byte[] b)");
		debug.exit("all", CLASS_NAME, "base64Encode(byte[] b)");
		return encoder.encode(b);
	}

	/**
	 * Any exception from the factory or from operation2 is logged and wrapped in an
	 * AgentException, so callers handle a single exception type.
	 */
	private static String decryptPassword(final String password) throws AgentException {

		try {
			final PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "decryptPassword", "Unable to decrypt password", e);
			throw new AgentException("Unable to decrypt password", e);
		}

	}

}
