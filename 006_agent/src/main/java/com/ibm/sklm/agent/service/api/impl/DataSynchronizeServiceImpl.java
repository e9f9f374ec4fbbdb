/*
 * Runs as a scheduled agent service that, on the acting primary only, takes a password-protected
 * database backup when tracked data lacks one, and pushes the backup to peer nodes. performService
 * first resolves the backup password from the config and stores the connection properties. It then
 * loads and updates a synch.registry properties file in the data synchronization folder. Each peer
 * whose HADR type is neither primary nor standby receives the backup file and the registry through
 * sendFile, followed by a type 24 agent request when a fresh backup was taken. When no backup is
 * needed, the registry is still refreshed and resent, and the old backup file is resent only to
 * peers missing from the recorded node list.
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
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

import com.ibm.misc.BASE64Encoder;

/**
 * Singleton service: the private constructor leaves getInstance as the only way to obtain an
 * object.
 */
public class DataSynchronizeServiceImpl extends AbstractAgentService {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = DataSynchronizeServiceImpl.class.getName();
	private static final String SERVICE_NAME = "DataSynchronizeService";
	/**
	 * Fallback run period that getInterval returns when the config has no
	 * data.synchronizing.svc.interval value or reading it fails.
	 */
	private long interval = 86400L;
	private static DataSynchronizeServiceImpl dataSynchronizeServiceImpl;
	/**
	 * Read once when the singleton is built; each trace that would show a hostname, IP, connection
	 * string or the processed password checks it and prints asterisks instead when false.
	 */
	private boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();


	private DataSynchronizeServiceImpl(){

	}


	/**
	 * Creates the shared instance on the first call while the static field is still null, then
	 * returns that same object on later calls.
	 */
	public static DataSynchronizeServiceImpl getInstance() throws KLMException  {
		if(dataSynchronizeServiceImpl == null ) {
			dataSynchronizeServiceImpl = new DataSynchronizeServiceImpl();
		}
		return dataSynchronizeServiceImpl;
	}
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps)
			throws AgentException {

	}

	/**
	 * Returns 0 when the run completes and -1 when there is no connection or the backup and
	 * distribution step throws. It returns -2 when no multi master row matches the self DB IP, -3
	 * when this node isn't the acting primary, and -4 when password or connection setup fails.
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst)
			throws AgentException {

		String METHOD_NAME = "performService()";
		debug.entry("all",CLASS_NAME,METHOD_NAME);
		if(conn == null) {
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Unable to get primary connection, skipping execution.");
			return -1;
		}
		// The passed selfInst is replaced by a fresh lookup on the given connection, keyed by the
		// self DB IP from the agent config, so the acting-primary check uses database state rather
		// than the caller's object.
		selfInst = KMTMultiMasterInstanceEntity.getInstance().
					getMultiMasterInstance(conn, AgentConfigHelper.getInstance().getSelfDbIp());
		if(selfInst == null) {
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Unable to load local multi master instance object");
			return -2;
		}
		if(selfInst.getActingPrimary() != true) {
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"This instance is not an acting primary so skipping it");
			return -3;
		}
		String backupPassword = null;
		try {

			Config config = TKLMUtil.getConfig(true);
			backupPassword = (String)config.get("data.synchronizing.backup.password");
			String obfBackupPassword = (String)config.get("data.synchronizing.backup.password.obf");
			// The .obf key is the stored form of the password; the plain key is only read to seed
			// it and is then deleted, so after one successful pass only the .obf value remains.
			if(obfBackupPassword == null || obfBackupPassword.isEmpty() ) {
				
				if(backupPassword == null || backupPassword.isEmpty() ) {
					//Generate the password using reasonably random characters.
					SecureRandom rand = new SecureRandom();
					// nextDouble usually yields text such as 0.8264915307 that already passes the
					// length check; a short value such as 0.5 (three characters) makes the loop
					// replace it with a random long widened to double, whose text, for example
					// 4.6116860184273879E18, is then tested again.
					double r = 0;
					r = rand.nextDouble();
			    	while( String.valueOf(r).length() < 8 )
			    	{
			    		
			    		r = rand.nextLong();
			    		
			    	}
					// The UTF-8 bytes of the decimal text are Base64 encoded, so the password is
					// an encoding of those digits, not of raw random bytes.
					backupPassword = base64Encode(String.valueOf(r).getBytes("UTF-8"));
					
				}
				PasswordHandlerFactory handlerFactory = PasswordHandlerFactory.getInstance();
				PasswordHandler passwordHandler = handlerFactory.getPasswordHandler(PasswordHandlerType.KEYSTORE);
				// operation1 of the KEYSTORE handler produces the value kept under the .obf key;
				// decryptPassword applies operation2 of the same handler type to recover the
				// password used for the backup.
				obfBackupPassword = passwordHandler.operation1(backupPassword);
				if (shouldDisplaySecretTags) {
					debug.trace("all", CLASS_NAME, "Encrytped Password  : "+obfBackupPassword,"");
				} else {
					debug.trace("all", CLASS_NAME, "Encrytped Password  : ******","");
				}
				config.add("data.synchronizing.backup.password.obf", obfBackupPassword);
				config.delete("data.synchronizing.backup.password");
				//write/save config
				config.write();
				// Writing and then reloading persists both the new key and the removal of the
				// plain one, so the next run skips this block and goes straight to
				// decryptPassword.
				config.reload();

			}
			// Runs on every call, including right after generation, so the password handed to the
			// backup always comes from the stored .obf value.
			backupPassword = decryptPassword(obfBackupPassword);
			KMTMultiMasterInstance mmSelf = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
			String connectionString = "jdbc:db2://" + mmSelf.getIpHostname() + ":" + mmSelf.getDbPort()
					+ "/" + mmSelf.getDbName();
			if (shouldDisplaySecretTags) {
				debug.trace("all", CLASS_NAME, "getDbConnection()",
						connectionString);
			} else {
				debug.trace("all", CLASS_NAME, "getDbConnection()",
						"jdbc:db2://******" + ":" + mmSelf.getDbPort()
								+ "/" + mmSelf.getDbName());
			}
			// Stores the URL, user, the self DB password passed through decryptPassword, and the
			// driver class name in DBPropertiesProviderImpl; any failure up to here, including a
			// password that cannot be processed, becomes -4.
			DBPropertiesProviderImpl.setConnectionProperties(connectionString, mmSelf.getDbUserName(), decryptPassword(mmSelf.getDbPassword()),"com.ibm.db2.jcc.DB2Driver");

		} catch (Exception e2) {
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Error while setting the config",e2);
			return -4;
		}
		// These JVM-wide properties name the connection properties provider and the connection
		// provider classes, and they are set only after the provider has received its properties
		// above.
		System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
		System.setProperty("tklm.connection.provider",
				ExternalDriverManagerConnectionProvider.class.getName());

		Date now = new java.util.Date();
		// Epoch milliseconds make the id distinct per run; a time of 1700 ms, for example, gives
		// backupId1700.
		String backupId = "backupId" + now.getTime();
		try {
			String dataSynchDir = TKLMUtil.getDataSynchronizationFolderPath();
			File dataSynchDirFile = new File(dataSynchDir);
			if(!dataSynchDirFile.exists()) {
				dataSynchDirFile.mkdirs();
			}
			// The registry file is created empty when absent so the load below has a file to read;
			// it carries the state of the last backup across runs.
			File syncRegistryFile = new File(dataSynchDirFile,"synch.registry");
			if(!syncRegistryFile.exists()) {
				syncRegistryFile.createNewFile();
			}
			Properties syncRegistryProperties = new Properties();
			FileInputStream fis = new FileInputStream(syncRegistryFile);
			syncRegistryProperties.load(fis);
			fis.close();
			String myHostName = SKLMAgentUtil.getLocalHostName();
			//taking backup task
			if(requireBackup() == true) {
				String ipAddress = InetAddress.getLocalHost().getHostAddress();
				System.out.println("ipAddress=" + ipAddress);
				if (shouldDisplaySecretTags) {
					debug.trace("all", CLASS_NAME, "main", "ipAddress="
							+ ipAddress);
				} else {
					debug.trace("all", CLASS_NAME, "main",
							"ipAddress= ******");
				}
				String backupDesc = "Backup taken on IP Address=" + ipAddress + " IP hostname " + myHostName + " at " + now.toString();
				String backupDir = TKLMUtil.getDataSynchronizationFolderPath();
				File backupDirFile = new File(backupDir);
				if(!backupDirFile.exists()) {
					backupDirFile.mkdirs();
				}

				// The database name given to the backup comes from the sklm30properties set, not
				// from the self instance used for the JDBC URL.
				Properties db2Props = TKLMUtil.getDB2Properties("sklm30properties");

				String dbName = (String)db2Props.get("DB2DBNAME");

				String backupFilePath = null;
				Date backupTime = null;
				BackupHandler backupHandler = BackupHandler.getInstance();
				// Backs up into the synchronization folder, which serves as both directory
				// arguments, with the password resolved above and the primary connection; the
				// resulting file path is read back from the handler afterwards.
				backupHandler.backup(backupId, backupDesc, backupDir, backupDir, backupPassword, false, true, conn,dbName);


				backupFilePath = backupHandler.getBackupFilePath();
				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"backupFilePath=" + backupFilePath);

				File backupFile = new File(backupFilePath);
				// The time Db2Backup reports for the last backup fills both lastTimeBackupTried
				// and lastBackupTime, so the two match after a backup run.
				backupTime = Db2Backup.getInstance().getLastBackupDate();

				//write status
				syncRegistryProperties.put("lastTimeBackupTried", backupTime.toString());
				syncRegistryProperties.put("lastBackupTime", backupTime.toString());
				syncRegistryProperties.put("backupFile", backupFile.getName());
				// The registry holds the backup password in EncryptionManager form, and
				// backupSentToNodes is reset to empty because the file is new.
				syncRegistryProperties.put("backupPassword", EncryptionManager.getInstance().encrypt(backupPassword));
				syncRegistryProperties.put("backupSentToNodes", "");

				// Saved before any transfer so the copy sent to peers describes the new backup;
				// the node list is added by the second save after the loop.
				FileOutputStream fos = new FileOutputStream(syncRegistryFile);
				syncRegistryProperties.store(fos, "");
				fos.close();


				// Collects the IP or hostname of each peer that received both files, each followed
				// by a comma, for example a,b,.
				StringBuffer nodesListSb = new StringBuffer();


				//Send data to other nodes
				Map<String, KMTMultiMasterInstance> allInstances = AgentConfigHelper.getInstance()
						.getInstanceConfig(true)
						.getAllNodes();

				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"sending backups to allInstances" + allInstances);
				if(allInstances != null) {
					Iterator<String> instancesHostnamesIterator = allInstances.keySet().iterator();
					while(instancesHostnamesIterator.hasNext()) {
						String hostname = instancesHostnamesIterator.next();
						//skip yourself since that is where we are sending from
						if(hostname.equalsIgnoreCase(myHostName)) {
							debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname);
							continue;
						}
						KMTMultiMasterInstance instance = allInstances.get(hostname);
						if (shouldDisplaySecretTags) {
							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"instance for hostname=" + hostname + " is " + instance);
						} else {
							debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
									"instance for hostname= ******"  + " is " + instance);
						}

						if(instance != null) {
							//send backup and registry file as long as this node is neither primary nor standby.
							if( (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) && (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) ) {
								boolean transferSuccessful = sendFile(instance.getIpHostname(),instance.getAgentPort(),
										backupFile.getParent(), backupFile.getName(), "synchronization/");
								// A failed backup transfer skips the registry transfer and the
								// service request for that node, and the node stays out of the
								// sent list.
								if(!transferSuccessful ) {
									if(shouldDisplaySecretTags) {
										debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname + " as sending file failed");
									} else {
										debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ****** as sending file failed");
									}
									continue;
								}
								transferSuccessful = sendFile(instance.getIpHostname(),instance.getAgentPort(),
										syncRegistryFile.getParent(), syncRegistryFile.getName(), "synchronization/");
								if(!transferSuccessful ) {
									if(shouldDisplaySecretTags) {
									debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname + " as sending file failed");
								} else {
									debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ****** as sending file failed");
								}
									continue;
								}
								// A node is recorded as sent only after both files arrive, and
								// before the remote call is made.
								nodesListSb.append(instance.getIpHostname()).append(",");
								AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
								// Request type 24, with no parameters, is executed on the peer's
								// agent port once that peer holds both files.
								agentServiceParameters.setType(24);
								agentServiceParameters.setParams(null);
								AgentServiceResponseParameters response =
										SKLMAgentUtil.executeAgentService(instance.getIpHostname(),
												instance.getAgentPort(), agentServiceParameters);

								//response validation
								validateResponse(response);

							} else {
								if(shouldDisplaySecretTags) {
									debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname + " as it is either primary or standby");
								} else {
									debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ****** as it is either primary or standby");
								}
							}
						}
					}
				}

				//mark that we have sent the backup file to following nodes.
				syncRegistryProperties.put("backupSentToNodes", nodesListSb.toString());

				// The second save records which nodes got the new backup, and the no-backup branch
				// reads that list on later runs.
				fos = new FileOutputStream(syncRegistryFile);
				syncRegistryProperties.store(fos, "");
				fos.close();

			}else {
				// No new backup is taken; the last recorded backup file and node list are reused.
				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Backup is not needed so skipping it...");
				//write status none the less since the task did run at this point of time (but essentially skipped backup)
				Date backupTriedAt = new Date();
				syncRegistryProperties.put("lastTimeBackupTried", backupTriedAt.toString() );

				// Both values come from an earlier backup run and are null when the registry has
				// never recorded one.
				String backupSentToNodes = (String)syncRegistryProperties.get("backupSentToNodes");
				String backupFilePath = (String) syncRegistryProperties.get("backupFile");
				File backupFile = null;
				if(backupFilePath != null) {
					// The file is resolved against the synchronization folder because the registry
					// stores only its name.
					backupFile = new File(dataSynchDirFile, backupFilePath);
				}

				//write status
				FileOutputStream fos = new FileOutputStream(syncRegistryFile);
				// Saved before sending so that peers receive the updated lastTimeBackupTried.
				syncRegistryProperties.store(fos, "");
				fos.close();

				//Send registry to other nodes
				Map<String, KMTMultiMasterInstance> allInstances = AgentConfigHelper.getInstance()
						.getInstanceConfig(true)
						.getAllNodes();

				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"sending backup registry to allInstances" + allInstances);
				if(allInstances != null) {
					Iterator<String> instancesHostnamesIterator = allInstances.keySet().iterator();
					while(instancesHostnamesIterator.hasNext()) {
						String hostname = instancesHostnamesIterator.next();
						//skip yourself since that will be the source of the file
						if(hostname.equalsIgnoreCase(myHostName) ) {
							if(shouldDisplaySecretTags) {
								debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname);
							} else {
								debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ******");
							}
							continue;
						}
						KMTMultiMasterInstance instance = allInstances.get(hostname);
						if(shouldDisplaySecretTags) {
							debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"instance for hostname=" + hostname +" is " + instance);
						} else {
							debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"instance for hostname= ******" +" is " + instance);
						}

						if(instance != null) {
							//send backup and registry file as long as this node is neither primary nor standby.
							if( (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.PRIMARY.ordinal()) && (instance.getHadrType() != KMTMultiMasterInstance.HADR_TYPE.STANDBY.ordinal()) ) {
								// Wrapping both sides in commas matches whole entries: with the
								// list a,b, the text ,a,b, contains ,b, but not ,ab,. A null list
								// skips resending the backup file, so only the registry is sent.
								if(backupSentToNodes != null && (!("," + backupSentToNodes).contains("," + instance.getIpHostname() + ","))) {
									boolean transferSuccessful = sendFile(instance.getIpHostname(),instance.getAgentPort(),
											backupFile.getParent(), backupFile.getName(), "synchronization/");
									if(!transferSuccessful ) {
										if(shouldDisplaySecretTags) {
										debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname + " as sending file failed");
									} else {
										debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ****** as sending file failed");
									}
										continue;
									}
									//mark file sent to this node
									backupSentToNodes += instance.getIpHostname() + ",";
								}
								// The registry goes to each eligible peer on every run; a failure
								// is only traced and the loop moves on.
								boolean transferSuccessful = sendFile(instance.getIpHostname(),instance.getAgentPort(),
										syncRegistryFile.getParent(), syncRegistryFile.getName(), "synchronization/");
								if(!transferSuccessful ) {
									if(shouldDisplaySecretTags) {
									debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname + " as sending file failed");
								} else {
									debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ****** as sending file failed");
									}
								}

							} else {
								if(shouldDisplaySecretTags) {
								debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname=" + hostname + " as it is either primary or standby");
							} else {
								debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"skipping hostname= ****** as it is either primary or standby");
							}
							}
						}
					}
				}
				//write status

				if(backupSentToNodes != null) {
					// Stored only when a list existed, so the registry gains no empty entry when
					// no backup was ever recorded.
					syncRegistryProperties.put("backupSentToNodes", backupSentToNodes);
				}
				fos = new FileOutputStream(syncRegistryFile);
				syncRegistryProperties.store(fos, "");
				fos.close();
			}
		} catch(Exception e) {
			// Any file, database, transfer or response failure in either branch ends the run with
			// -1.
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"Error while taking the backup",e);
			return -1;
		}
		debug.exit("all",CLASS_NAME,METHOD_NAME);
		return 0;
	}

	/**
	 * Status 0 counts as success; any other value throws with the peer's message.
	 */
	private void validateResponse(AgentServiceResponseParameters response)
			throws AgentException {

		if(response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}

	/**
	 * filePath is the source folder, fileName the file in it, and receipentFolder the target
	 * folder given to the client. The method returns true only when the send request completes
	 * without throwing, and every exception is traced and turned into false.
	 */
	private boolean sendFile(String destinationIp, int destinationPort,
			String filePath,String fileName, String receipentFolder ) {

		String METHOD_NAME = "sendFile";
		if(shouldDisplaySecretTags) {
		debug.trace("AGENT",CLASS_NAME,"sendFile","Sending file " + fileName + " to destinationIp=" + destinationIp + " destinationPort" + destinationPort);
	} else {
		debug.trace("AGENT",CLASS_NAME,"sendFile","Sending file " + fileName + " to destinationIp= ******" + " destinationPort" + destinationPort);
		}
		AgentClientToSendDatabaseBackupFile client = null;
		SSLSocketFactory sf = null;
		try {
			// The socket factory from SKLMAgentUtil is handed to the client for the connection to
			// the peer's agent port.
			sf = SKLMAgentUtil.loadSocketfactory();
			client = new AgentClientToSendDatabaseBackupFile(destinationIp,
					destinationPort, sf, filePath, fileName, receipentFolder);
			client.processSendFileRequest();
			Properties transferProperties = client.getTransferFileProperties();
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"transferProperties=" + transferProperties);
			if(shouldDisplaySecretTags) {
				debug.trace("AGENT",CLASS_NAME,"sendFile","Sent successfuly file " + fileName + " to destinationIp=" + destinationIp + " destinationPort" + destinationPort);
			} else {
				debug.trace("AGENT",CLASS_NAME,"sendFile","Sent successfuly file " + fileName + " to destinationIp= ******" + " destinationPort" + destinationPort);
			}
			return true;
		} catch (Exception e) {
			debug.trace("AGENT",CLASS_NAME,METHOD_NAME,"AgentException while sending file",e);
		} finally {
			// The client is closed whenever it was created, whatever the outcome; a close failure
			// is traced and does not change the return value.
			try {
				if (client != null) {
					client.closeAgentClient();
				}
			} catch (AgentException e1) {
				debug.trace("AGENT",CLASS_NAME,METHOD_NAME,e1.getMessage(),e1);
			}
		}
		return false;

	}

	@Override
	public void destroyService() throws AgentException {

	}

	@Override
	public String getName() {
		return SERVICE_NAME;
	}

	@Override
	public long getInterval() {
		// A configured data.synchronizing.svc.interval value overrides the field default, and it
		// must be text that Long.parseLong accepts. When the key is absent or the read throws
		// KLMException, the field value is returned.
		Config config =TKLMUtil.getConfig(true);
		String intervalStr = null;
		try {
			intervalStr = (String) config.get("data.synchronizing.svc.interval");
			if(intervalStr != null) {
				return Long.parseLong(intervalStr);
			}
		} catch (KLMException e) {
			debug.trace("AGENT",CLASS_NAME,"getInterval","Error while reading the interval",e);
		}

		return interval ;
	}

	/**
	 * Returns false only when all nine entity checks find nothing without a backup; the first
	 * check that finds such rows makes it true. Data store errors propagate to performService,
	 * which returns -1.
	 */
	private boolean requireBackup() throws TklmDataStoreException {
		if(!KeyMetaDataEntity.getInstance().existKeysWithNoBackup() &&
				!CertificateMetaDataEntity.getInstance().existCertificatesWithNoBackup() &&
				!DeviceMetaDataEntity.getInstance().existsDeviceWithNoBackup() &&
				!DeviceTypeEntity.getInstance().existsDeviceTypeWithNoBackup() &&
				!ClientEntity.getInstance().existsClientWithNoBackup() &&
				!MachineMetaDataEntity.getInstance().existsMachinesWithNoBackup() &&
				!KmipSecretDataEntity.getInstance().existSecretDataWithNoBackup() &&
				!KmipTemplateEntity.getInstance().existTemplateWithNoBackup() &&
				!KmipOpaqueObjectEntity.getInstance().existOpaqueWithNoBackup())
		{
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Applies operation2 of the KEYSTORE handler; any exception is traced and rethrown as
	 * AgentException with the cause attached.
	 */
	private static String decryptPassword(String password) throws AgentException {
		try {
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		} catch (Exception e) {
			debug.trace("AGENT",CLASS_NAME,"decryptPassword","Unable to decrypt password",e);
			throw new AgentException("Unable to decrypt password",e);
		}
	}

	/**
	 * Encodes the bytes as Base64 text with com.ibm.misc.BASE64Encoder.
	 */
	public static final String base64Encode(byte[] b) {
		BASE64Encoder encoder = new BASE64Encoder();
		String METHOD_NAME = "base64Encode(byte[] b)";
		debug.entry("all",CLASS_NAME,METHOD_NAME);

		debug.exit("all",CLASS_NAME,METHOD_NAME);
		// Entry and exit are traced before encoding runs, so the exit trace does not show that the
		// encoding succeeded.
		return encoder.encode(b);
	}

}
