/*
 * Runs on the acting-primary node and, on each run, either takes a fresh database backup and
 * pushes it with a small properties registry to the other cluster nodes, or, when no stored data
 * is pending backup, re-sends the registry and any backup file a node has not yet received.
 * performService drives the run: it resolves the local instance, prepares the backup password in
 * the shared config, points the backup layer at the local database, then picks a branch by calling
 * requireBackup. Files travel through sendFile over an SSL agent client. The registry file on disk
 * records the last backup file, its encrypted password and the comma-terminated list of nodes that
 * received it, so later runs can resume distribution. Neither loop sends anything to the local
 * host or to nodes whose HADR type is PRIMARY or STANDBY.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.client.AgentClientToSendDatabaseBackupFile;
import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.sklm.server.migrate.backup.BackupHandler;
import com.ibm.sklm.server.migrate.db.backup.DBPropertiesProviderImpl;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ClientEntity;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.MachineMetaDataEntity;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;
import com.ibm.tklm.server.db.daokmip.KmipOpaqueObjectEntity;
import com.ibm.tklm.server.db.daokmip.KmipSecretDataEntity;
import com.ibm.tklm.server.db.daokmip.KmipTemplateEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

import com.ibm.misc.BASE64Encoder;

/**
 * A service which synchronizes the data between the nodes in a multi-master
 * cluster by distributing database backups.
 */
public class DataSynchronizeServiceImpl extends AbstractAgentService {

	/** The debug. */
	private static AgentLogger debug = AgentLogger.getInstance();

	/** The Constant CLASS_NAME. */
	private static final String CLASS_NAME = DataSynchronizeServiceImpl.class.getName();

	/** The Constant SERVICE_NAME. */
	private static final String SERVICE_NAME = "DataSynchronizeService";

	/** The interval. */
	private long interval = 24*60*60;

	/** The data synchronize service impl. */
	private static DataSynchronizeServiceImpl dataSynchronizeServiceImpl;

	/**
	 * Instantiates a new data synchronize service impl.
	 */
	private DataSynchronizeServiceImpl() {
	}

	/**
	 * Gets the single instance of DataSynchronizeServiceImpl.
	 *
	 * @return single instance of DataSynchronizeServiceImpl
	 * @throws KLMException
	 *             the KLM exception
	 */
	public static DataSynchronizeServiceImpl getInstance() throws KLMException {
		// Creates the single instance lazily on the first call; the constructor is private, so
		// this is the only way to obtain one, and later calls return the same object.
		if (dataSynchronizeServiceImpl == null) {
			dataSynchronizeServiceImpl = new DataSynchronizeServiceImpl();
		}
		return dataSynchronizeServiceImpl;
	}

	/* (non-Javadoc)
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#initService(com.ibm.sklm.agent.config.helper.AgentConfigHelper, java.util.Map)
	 */
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps) throws AgentException {
	}

	/* (non-Javadoc)
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#performService(java.sql.Connection, com.ibm.tklm.common.vobjects.KMTMultiMasterInstance)
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst) throws AgentException {

		// Results are 0 on success, -1 when conn is null and also when anything in the
		// backup-and-distribute block throws, -2 when no local instance is found, -3 on a node
		// that is not acting primary, and -4 when password or connection setup fails.
		final String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		if (conn == null) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to get primary connection, skipping execution.");
			return -1;
		}

		// The selfInst argument is replaced by a fresh lookup through conn, keyed by the
		// configured self database IP, so the caller's value never affects the run.
		selfInst = KMTMultiMasterInstanceEntity.getInstance()
				.getMultiMasterInstance(conn, AgentConfigHelper.getInstance().getSelfDbIp());

		if (selfInst == null) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to load local multi master instance object");
			return -2;
		}

		// Only the acting primary takes and distributes backups; every other node returns -3 here
		// before touching config or files.
		if (!selfInst.getActingPrimary()) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"This instance is not an acting primary so skipping it");
			return -3;
		}

		String backupPassword = null;
		try {

			// The backup password can sit in config under a plain key and a ".obf" key. The two
			// blocks below leave only the ".obf" key in the written config, and the password used
			// for the backup is then recovered from it by decryptPassword.
			Config config = TKLMUtil.getConfig(true);
			backupPassword = (String) config.get("data.synchronizing.backup.password");

			/**
			 * Check whether user has entered password, if yes encrypt it
			 */

			String obfBackupPassword = (String) config.get("data.synchronizing.backup.password.obf");

			// Handles a stored value whose decrypted password fails the password policy: a new
			// policy-compliant password replaces it. If decryption itself fails, isPasswordValid
			// throws AgentException and setup ends with -4. Because obfBackupPassword is non-empty
			// afterwards, the next block is skipped.
			if ((obfBackupPassword != null) && (!isPasswordValid(obfBackupPassword))) {
				backupPassword = PasswordPolicyAuthority.getInstance().generate();

				// Obfuscate the password
				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);
				// operation1 produces the stored form of the new password, which is the value
				// later handed to decryptPassword and so to operation2.
				obfBackupPassword = passwordHandler.operation1(backupPassword);
				debug.trace("all", CLASS_NAME,
						"Changing password to match password policy", "");
				// The plain key is deleted in the same write, so after this point only the stored
				// form remains in the config file.
				config.add("data.synchronizing.backup.password.obf", obfBackupPassword);
				config.delete("data.synchronizing.backup.password");
				config.write();
				config.reload();
			}

			// Handles a missing or empty stored value. A plain password already in config is taken
			// over if present, otherwise a generated one is used; for example, with the plain key
			// set and ".obf" absent, the run ends with the plain key removed and only ".obf" kept.
			if (obfBackupPassword == null || obfBackupPassword.isEmpty()) {
				if (backupPassword == null || backupPassword.isEmpty()) {
					backupPassword = PasswordPolicyAuthority.getInstance().generate();
				}
				// Obfuscate the password
				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);
				obfBackupPassword = passwordHandler.operation1(backupPassword);
				debug.trace("all", CLASS_NAME,
						"Encrytped Password", "");
				config.add("data.synchronizing.backup.password.obf", obfBackupPassword);
				config.delete("data.synchronizing.backup.password");
				config.write();
				config.reload();
			}

			// From here backupPassword holds the recovered password that the backup call uses.
			backupPassword = this.decryptPassword(obfBackupPassword);

			KMTMultiMasterInstance mmSelf = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
			String connectionString = "jdbc:db2://" + mmSelf.getIpHostname() + ":" + mmSelf.getDbPort() + "/"
					+ mmSelf.getDbName();
			// When secret tags may not be shown, only the host part is masked in the trace, while
			// the port and database name are still logged.
			if (PropertyChecker.shouldDisplaySecretTags()) {

				debug.trace("all", CLASS_NAME, "getDbConnection()",
						connectionString);
			} else {
				debug.trace("all", CLASS_NAME, "getDbConnection()",
						"jdbc:db2://******" + ":" + mmSelf.getDbPort() + "/" + mmSelf.getDbName());
			}

			// With Kerberos configured, the server principal for this host is passed as an extra
			// argument. Both branches hand DBPropertiesProviderImpl the decrypted database
			// password of the local instance and the same driver class name.
			if (PropertyChecker.isKerberosConfigured()) {

				// Kerberos connections also need the server principal
				Properties props = TKLMUtil.getKerberosPropertiesForIp(mmSelf.getIpHostname());
				DBPropertiesProviderImpl.setConnectionProperties(connectionString, mmSelf.getDbUserName(),
						this.decryptPassword(mmSelf.getDbPassword()), props.getProperty("kerberosServerPrincipal"),
						"com.ibm.db2.jcc.DB2Driver");
			} else {

				DBPropertiesProviderImpl.setConnectionProperties(connectionString, mmSelf.getDbUserName(),
						this.decryptPassword(mmSelf.getDbPassword()), "com.ibm.db2.jcc.DB2Driver");
			}

		} catch (Exception e) {
			// Any failure in password handling, in the config write or in connection setup ends
			// the run with -4 before any backup is attempted.
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Error while setting the config", e);
			return -4;
		}
		// These System properties apply to the whole JVM and stay set after this method returns;
		// they name the provider classes whose connection properties were set just above.
		System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
		System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());
		Date now = new Date();
		// The id is "backupId" followed by the current time in epoch milliseconds, so runs started
		// in different milliseconds get distinct ids.
		String backupId = "backupId" + now.getTime();

		try {
			// The synchronization folder holds the registry and is created on demand; any problem
			// with it surfaces as an exception in the file steps below, which the outer catch
			// turns into -1.
			String dataSynchDir = TKLMUtil.getDataSynchronizationFolderPath();
			File dataSynchDirFile = new File(dataSynchDir);
			if (!dataSynchDirFile.exists()) {
				dataSynchDirFile.mkdirs();
			}

			// The registry is a Java properties file. Creating it empty on the first run lets load
			// succeed with no entries, so later get calls on its keys return null.
			File syncRegistryFile = new File(dataSynchDirFile, "synch.registry");

			if (!syncRegistryFile.exists()) {
				syncRegistryFile.createNewFile();
			}

			Properties syncRegistryProperties = new Properties();
			FileInputStream fis = new FileInputStream(syncRegistryFile);
			syncRegistryProperties.load(fis);
			fis.close();

			// The local host name is compared case-insensitively with the node map keys, which
			// lets both distribution loops skip this node.
			String myHostName = SKLMAgentUtil.getLocalHostName();
			// requireBackup picks the branch: true when any tracked entity kind has rows not yet
			// backed up, which triggers a new backup; false re-sends the existing backup and
			// registry.
			if (this.requireBackup()) {

				String ipAddress = InetAddress.getLocalHost().getHostAddress();
				System.out.println("ipAddress=" + ipAddress);
				if (PropertyChecker.shouldDisplaySecretTags()) {

					debug.trace("all", CLASS_NAME, "main",
							"ipAddress=" + ipAddress);
				} else {
					debug.trace("all", CLASS_NAME, "main",
							"ipAddress= ******");
				}

				// create a backup for the database here....
				String backupDesc = "Backup taken on IP Address=" + ipAddress + " IP hostname " + myHostName + " at "
						+ now.toString();
				// backupDir is the same folder path as dataSynchDir and is passed twice to the
				// backup call.
				String backupDir = TKLMUtil.getDataSynchronizationFolderPath();

				File backupDirFile = new File(backupDir);
				if (!backupDirFile.exists()) {
					backupDirFile.mkdirs();
				}

				// dbName is the value of the DB2INSTANCE key in the named properties set, and it
				// is passed to the backup together with the primary connection conn.
				Properties db2Props = TKLMUtil.getDB2Properties("sklm41properties");
				String dbName = (String) db2Props.get("DB2INSTANCE");

				String backupFilePath = null;
				Date backupTime = null;
				BackupHandler backupHandler = BackupHandler.getInstance();

				backupHandler.backup(backupId, backupDesc, backupDir, backupDir, backupPassword, false, true, conn,
						dbName);

				// Only the file name of this path goes into the registry; the no-backup branch
				// rebuilds the full path by joining that name to the synchronization folder.
				backupFilePath = backupHandler.getBackupFilePath();
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"backupFilePath=" + backupFilePath);
				File backupFile = new File(backupFilePath);
				// lastTimeBackupTried and lastBackupTime both take the last backup date reported
				// by Db2Backup; a null date throws here and is reported through the outer catch as
				// -1.
				backupTime = Db2Backup.getInstance().getLastBackupDate();
				syncRegistryProperties.put("lastTimeBackupTried", backupTime.toString());
				syncRegistryProperties.put("lastBackupTime", backupTime.toString());
				syncRegistryProperties.put("backupFile", backupFile.getName());
				// The password enters the registry only after EncryptionManager encrypts it.
				// Because the registry travels with the backup file, peers receive it in that
				// form. backupSentToNodes is reset to empty because no node has this new backup
				// yet.
				syncRegistryProperties.put("backupPassword", EncryptionManager.getInstance().encrypt(backupPassword));
				syncRegistryProperties.put("backupSentToNodes", "");
				// The registry is written before the loop because sendFile reads it from disk.
				// Each peer therefore gets a copy whose backupSentToNodes is still empty, and the
				// filled list is stored only after the loop.
				FileOutputStream fos = new FileOutputStream(syncRegistryFile);
				syncRegistryProperties.store(fos, "");
				fos.close();

				// Collects the IP hostnames of peers that received both files, each followed by a
				// comma, for example "nodeA,nodeB,"; the trailing comma lets the other branch
				// match entries exactly.
				StringBuffer nodesListSb = new StringBuffer();
				Map<String, KMTMultiMasterInstance> allInstances = AgentConfigHelper.getInstance()
						.getInstanceConfig(true).getAllNodes();
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"sending backups to allInstances" + allInstances);
				if (allInstances != null) {
					Iterator<String> instancesHostnamesIterator = allInstances.keySet().iterator();
					while (instancesHostnamesIterator.hasNext()) {
						String hostname = instancesHostnamesIterator.next();
						// do not send the backup file to ourself, as we
						// already have it as we have taken the backup right
						// now
						if (hostname.equalsIgnoreCase(myHostName)) {

							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"skipping hostname=" + hostname);
							continue;
						}

						KMTMultiMasterInstance instance = allInstances.get(hostname);
						if (PropertyChecker.shouldDisplaySecretTags()) {
							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"instance for hostname=" + hostname + " is " + instance);
						} else {
							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"instance for hostname= ******" + " is " + instance);

						}
						if (instance != null) {
							// The HADR type is held as an int and compared with the ordinals of
							// PRIMARY and STANDBY, so this check depends on the order in which the
							// enum declares them.
							if ((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
									|| (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
											.ordinal())) {
								// do not send the backup file to the primary or
								// standby node, as it holds database too.
								if (PropertyChecker.shouldDisplaySecretTags()) {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname=" + hostname + " as it is either primary or standby");
								} else {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname= ****** as it is either primary or standby");
								}
								continue;
							}
							// The backup file is sent first. If it fails, the registry is not sent
							// and the node stays off the sent list, so a later no-backup run
							// retries the backup file for it.
							boolean transferSuccessful = this.sendFile(instance.getIpHostname(),
									instance.getAgentPort(), backupFile.getParent(), backupFile.getName(),
									"synchronization/");
							if (!transferSuccessful) {
								if (PropertyChecker.shouldDisplaySecretTags()) {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname=" + hostname + " as sending file failed");
								} else {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname= ****** as sending file failed");
								}
								continue;
							}
							// do not delete the backup file locally yet
							transferSuccessful = this.sendFile(instance.getIpHostname(), instance.getAgentPort(),
									syncRegistryFile.getParent(), syncRegistryFile.getName(), "synchronization/");
							// If the registry fails after the backup file succeeded, the node is
							// likewise left off the list and gets the backup file again on a later
							// run.
							if (!transferSuccessful) {
								if (PropertyChecker.shouldDisplaySecretTags()) {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname=" + hostname + " as sending file failed");
								} else {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname= ****** as sending file failed");
								}
								continue;
							}

							// A node is recorded only after both transfers succeed. The list holds
							// getIpHostname values, while the skip check above uses the map key.
							nodesListSb.append(instance.getIpHostname()).append(",");

							// Once both files have arrived, the peer is asked to run agent service
							// type 24 with no parameters.
							AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
							agentServiceParameters
									.setType(24);
							agentServiceParameters.setParams(null);

							AgentServiceResponseParameters response = SKLMAgentUtil.executeAgentService(
									instance.getIpHostname(), instance.getAgentPort(), agentServiceParameters);

							// A non-zero status throws out of the loop. The outer catch then
							// audits a failure and returns -1, so later peers get nothing in this
							// run and the list at the end is not written.
							this.validateResponse(response);
						}
					}
				}

				// The local registry is rewritten with the nodes that succeeded, and this copy is
				// what the no-backup branch reads next time.
				syncRegistryProperties.put("backupSentToNodes", nodesListSb.toString());
				fos = new FileOutputStream(syncRegistryFile);
				syncRegistryProperties.store(fos, "");
				fos.close();
			} else {
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"Backup is not needed so skipping it...");
				// No new backup is taken: only the attempt time changes, and backupSentToNodes and
				// backupFile come from the last stored registry. Both are null if the registry
				// never recorded a backup, and backupFile is then left null below.
				Date backupTriedAt = new Date();
				syncRegistryProperties.put("lastTimeBackupTried", backupTriedAt.toString());
				String backupSentToNodes = (String) syncRegistryProperties.get("backupSentToNodes");
				String backupFilePath = (String) syncRegistryProperties.get("backupFile");
				File backupFile = null;
				if (backupFilePath != null) {
					backupFile = new File(dataSynchDirFile, backupFilePath);
				}

				// Written before the loop so that the registry sent to peers carries the new
				// attempt time; list changes made in the loop are stored only at the end.
				FileOutputStream fos = new FileOutputStream(syncRegistryFile);
				syncRegistryProperties.store(fos, "");
				fos.close();
				Map<String, KMTMultiMasterInstance> allInstances = AgentConfigHelper.getInstance()
						.getInstanceConfig(true).getAllNodes();
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"sending backup registry to allInstances" + allInstances);
				if (allInstances != null) {
					Iterator<String> instancesHostnamesIterator = allInstances.keySet().iterator();
					while (instancesHostnamesIterator.hasNext()) {
						String hostname = instancesHostnamesIterator.next();
						// do not send the registry file to ourself, as we
						// already have it and latest.
						if (hostname.equalsIgnoreCase(myHostName)) {
							if (PropertyChecker.shouldDisplaySecretTags()) {
								debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
										"skipping hostname=" + hostname);
							} else {
								debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
										"skipping hostname= ******");

							}
							continue;
						}

						KMTMultiMasterInstance instance = allInstances.get(hostname);
						if (PropertyChecker.shouldDisplaySecretTags()) {

							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"instance for hostname=" + hostname + " is " + instance);
						} else {
							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"instance for hostname= ******" + " is " + instance);
						}
						if (instance != null) {
							if ((instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal())
									|| (instance.getHadrType() == KMTMultiMasterInstance.HADR_TYPE.STANDBY
											.ordinal())) {
								// do not send the backup file to the primary or
								// standby node, as it holds database too.

								if (PropertyChecker.shouldDisplaySecretTags()) {

									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname=" + hostname + " as it is either primary or standby");
								} else {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname= ****** as it is either primary or standby");
								}
								continue;
							}
							// send the backup file only to nodes that have not received it yet

							if ((backupSentToNodes != null)
									&& (!("," + backupSentToNodes).contains("," + instance.getIpHostname() + ","))) {

								// Reached only when a list exists and the node's IP hostname is
								// missing from it. Both sides are wrapped in commas, so
								// "nodeA,nodeB," becomes ",nodeA,nodeB,", which contains ",nodeB,"
								// but not ",node,", and prefixes never match. With a null list no
								// backup file is sent, but the registry still is.
								boolean transferSuccessful = this.sendFile(instance.getIpHostname(),
										instance.getAgentPort(), backupFile.getParent(), backupFile.getName(),
										"synchronization/");
								if (!transferSuccessful) {
									if (PropertyChecker.shouldDisplaySecretTags()) {
										debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
												"skipping hostname=" + hostname + " as sending file failed");
									} else {
										debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
												"skipping hostname= ****** as sending file failed");
									}

									// A failed backup transfer skips the registry for this node
									// and keeps it off the list, so the next run tries again.
									continue;
								}

								// Appending in the same "name," form keeps the comma-terminated
								// shape that the contains check relies on.
								backupSentToNodes = backupSentToNodes + instance.getIpHostname() + ",";
							}

							// The registry goes to every eligible peer, including those that
							// already had the backup; a failure here is only logged and leaves the
							// list unchanged.
							boolean transferSuccessful = this.sendFile(instance.getIpHostname(),
									instance.getAgentPort(), syncRegistryFile.getParent(), syncRegistryFile.getName(),
									"synchronization/");
							if (!transferSuccessful) {
								if (PropertyChecker.shouldDisplaySecretTags()) {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname=" + hostname + " as sending file failed");
								} else {
									debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
											"skipping hostname= ****** as sending file failed");
								}
							}
							// do not delete the backup file locally yet
						}
					}
				}

				// The list is persisted only when the registry already had one; if no backup was
				// ever recorded, nothing more is written.
				if (backupSentToNodes != null) {
					syncRegistryProperties.put("backupSentToNodes", backupSentToNodes);
					fos = new FileOutputStream(syncRegistryFile);
					syncRegistryProperties.store(fos, "");
					fos.close();
				}

			}
			// Success is audited once either branch completes. An exception anywhere in the block
			// is audited as a failure instead and returns -1.
			SKLMAgentUtil.auditMultiMasterEventSuccess(this, "Run data synchronization service",
					resource.getString("CTGKM3517I"), null, null);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME, "Error while taking the backup",
					e);
			SKLMAgentUtil.auditMultiMasterEventFailure(this, "Run data synchronization service",
					resource.getString("CTGKM3518E"), null, null);
			return -1;
		}

		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	/**
	 * Validate response.
	 *
	 * @param response
	 *            the response
	 * @throws AgentException
	 *             the agent exception
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		// Any non-zero status counts as failure, and the peer's message becomes the exception
		// text.
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}

	}

	/**
	 * Send file.
	 *
	 * @param destinationIp
	 *            the destination ip
	 * @param destinationPort
	 *            the destination port
	 * @param filePath
	 *            the file path
	 * @param fileName
	 *            the file name
	 * @param receipentFolder
	 *            the receipent folder
	 * @return true, if successful
	 */
	private boolean sendFile(String destinationIp, int destinationPort, String filePath, String fileName,
			String receipentFolder) {

		final String METHOD_NAME = "sendFile";
		// Both trace variants log the file name and port; only the destination address is masked
		// when secret tags may not be shown.
		if (PropertyChecker.shouldDisplaySecretTags()) {

			debug.trace("AGENT", CLASS_NAME, "sendFile",
					"Sending file " + fileName + " to destinationIp=" + destinationIp + " destinationPort"
							+ destinationPort);
		} else {
			debug.trace("AGENT", CLASS_NAME, "sendFile",
					"Sending file " + fileName + " to destinationIp= ******" + " destinationPort"
							+ destinationPort);
		}
		AgentClientToSendDatabaseBackupFile client = null;
		SSLSocketFactory sf = null;
		try {
			// The SSL socket factory is loaded on every call. The client sends fileName from the
			// filePath folder into receipentFolder on the destination, and the transfer properties
			// are read only for the trace.
			sf = SKLMAgentUtil.loadSocketfactory();
			client = new AgentClientToSendDatabaseBackupFile(destinationIp, destinationPort, sf, filePath, fileName,
					receipentFolder);
			client.processSendFileRequest();
			Properties transferProperties = client.getTransferFileProperties();

			debug.trace("AGENT", CLASS_NAME, "sendFile",
					"transferProperties=" + transferProperties);
			if (PropertyChecker.shouldDisplaySecretTags()) {

				debug.trace("AGENT", CLASS_NAME, "sendFile",
						"Sent successfuly file " + fileName + " to destinationIp=" + destinationIp
								+ " destinationPort" + destinationPort);
			} else {
				debug.trace("AGENT", CLASS_NAME, "sendFile",
						"Sent successfuly file " + fileName + " to destinationIp= ******"
								+ " destinationPort" + destinationPort);
			}
			// True is returned only when the send request completes without an exception. Every
			// exception path audits CTGKM3519E with the file name and destination, then falls
			// through to false.
			return true;

		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, "sendFile",
					"AgentException while sending file", e);
			SKLMAgentUtil.auditMultiMasterEventFailure(this, "Run data synchronization service",
					resource.getFormattedString("CTGKM3519E", new Object[] {
							fileName, destinationIp }),
					null, null);

		} finally {
			// The client is closed whatever the outcome; a close failure is only logged and does
			// not change the result.
			try {
				if (client != null) {
					client.closeAgentClient();
				}
			} catch (AgentException e) {
				debug.trace("AGENT", CLASS_NAME, "sendFile",
						e.getMessage(), e);
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#destroyService()
	 */
	@Override
	public void destroyService() throws AgentException {
	}

	/* (non-Javadoc)
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#getName()
	 */
	@Override
	public String getName() {
		return DataSynchronizeServiceImpl.SERVICE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#getInterval()
	 */
	@Override
	public long getInterval() {
		// The interval is read from config on every call. If the key is absent, or config.get
		// throws KLMException, the method falls back to the field default of 24*60*60 = 86400.
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("data.synchronizing.svc.interval");

			if (intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace("AGENT", CLASS_NAME, "getInterval",
					"Error while reading the interval", e);
		}
		return this.interval;
	}

	/**
	 * Checks whether any stored data has not been backed up yet.
	 *
	 * @return true, if a backup is required
	 * @throws TklmDataStoreException
	 *             the tklm data store exception
	 */
	private boolean requireBackup() throws TklmDataStoreException {
		// Checks nine entity kinds in a fixed order and returns true at the first that reports
		// rows with no backup, so later queries are skipped. A TklmDataStoreException from any
		// query propagates, and performService then returns -1.
		if (KeyMetaDataEntity.getInstance().existKeysWithNoBackup()) {
			return true;
		}

		if (CertificateMetaDataEntity.getInstance().existCertificatesWithNoBackup()) {
			return true;
		}

		if (DeviceMetaDataEntity.getInstance().existsDeviceWithNoBackup()) {
			return true;
		}

		if (DeviceTypeEntity.getInstance().existsDeviceTypeWithNoBackup()) {
			return true;
		}

		if (ClientEntity.getInstance().existsClientWithNoBackup()) {
			return true;
		}

		if (MachineMetaDataEntity.getInstance().existsMachinesWithNoBackup()) {
			return true;
		}

		if (KmipSecretDataEntity.getInstance().existSecretDataWithNoBackup()) {
			return true;
		}

		if (KmipTemplateEntity.getInstance().existTemplateWithNoBackup()) {
			return true;
		}

		if (KmipOpaqueObjectEntity.getInstance().existOpaqueWithNoBackup()) {
			return true;
		}
		return false;
	}

	/**
	 * Decrypt the password.
	 *
	 * @param password
	 *            the password
	 * @return the string
	 * @throws AgentException
	 *             the agent exception
	 */
	private static String decryptPassword(String password) throws AgentException {
		try {
			// Any exception from the handler factory or from operation2 is wrapped in
			// AgentException. Every call in performService sits inside the setup block, so such a
			// failure there ends the run with -4.
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, "decryptPassword",
					"Unable to decrypt password", e);
			throw new AgentException("Unable to decrypt password", e);
		}
	}

	/**
	 * Checks if is password valid.
	 *
	 * @param obfuscatedPassword
	 *            the obfuscated password
	 * @return true, if is password valid
	 * @throws AgentException
	 *             the agent exception
	 */
	private static boolean isPasswordValid(String obfuscatedPassword) throws AgentException {
		// A null argument counts as valid without decryption. Otherwise the value is decrypted and
		// checked against the password policy: a policy rejection gives false, while a decryption
		// failure is thrown as AgentException.
		boolean isValid = true;
		if (obfuscatedPassword != null) {
			String decryptedPwd = decryptPassword(obfuscatedPassword);

			try {

				PasswordPolicyAuthority.getInstance().validate(decryptedPwd);

			} catch (PasswordPolicyAuthorityException e) {
				isValid = false;

			}
		}
		return isValid;
	}

	/**
	 * Base 64 encode.
	 *
	 * @param b
	 *            the b
	 * @return the string
	 */
	public static final String base64Encode(byte[] b) {

		// Encodes the given bytes with BASE64Encoder; the entry and exit traces are both written
		// before the encoding runs.
		BASE64Encoder encoder = new BASE64Encoder();
		debug.entry("all", CLASS_NAME, "base64Encode(byte[] b)");
		debug.exit("all", CLASS_NAME, "base64Encode(byte[] b)");
		return encoder.encode(b);

	}

}
