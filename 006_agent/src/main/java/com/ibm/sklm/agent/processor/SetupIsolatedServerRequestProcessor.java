/*
 * Turns this server into an isolated node on an agent request. It restores the database from the
 * backup recorded by an earlier data synchronization, marks the local config as delete/modify
 * restricted with the NODE_ISOLATED role, and asks the agent service to point the WAS datasource
 * at this server alone. run() does these steps in order on the request's thread. It writes a
 * generic response over dout with status 0 once every step has returned, or calls sendResponse
 * with status 1 when any step throws. The JDBC connection properties and the two provider system
 * properties are set before the restore call.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.sklm.server.migrate.backup.RestoreHandler;
import com.ibm.sklm.server.migrate.db.backup.DBPropertiesProviderImpl;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.db.dao.jdbc.ExternalDriverManagerConnectionProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

public class SetupIsolatedServerRequestProcessor extends AgentRequestProcessor {
	private static final String CLASS_NAME = SetupIsolatedServerRequestProcessor.class.getName();
	/**
	 * Fixed identifier that getRequestId reports for this request type.
	 */
	private final int REQUEST_ID = 21;

	/**
	 * The socket and object streams go to the base class; run later writes its reply to dout.
	 */
	public SetupIsolatedServerRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run()";
		// Starts as the success text sent in the final header; each outer catch overwrites it with
		// its own failure text before replying.
		String message = "setup of isolated server done successfully";
		debug.entry("AGENT", CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		try {

			// we will need the server details for later
			KMTMultiMasterInstance selfInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
			// also perform the db operations to get the server details
			Connection conn = SKLMAgentUtil.getDBConnectionFromMMInstance(selfInst);

			// reload the self instance details from the DB
			selfInst = KMTMultiMasterInstanceEntity.getInstance()
					.getMultiMasterInstance(conn, AgentConfigHelper.getInstance().getSelfDbIp());

			// ensuring connection properties are setup correctly
			try {
				KMTMultiMasterInstance mmSelf = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
				String connectionString = "jdbc:db2://" + mmSelf.getIpHostname() + ":" + mmSelf.getDbPort() + "/"
						+ mmSelf.getDbName();
				debug.trace("all", CLASS_NAME, "getDbConnection()", connectionString);
				// The stored password is decrypted before it is handed over. Any failure here,
				// including decryption, is only traced, and run goes on to the restore.
				DBPropertiesProviderImpl.setConnectionProperties(connectionString,
						mmSelf.getDbUserName(), decryptPassword(mmSelf.getDbPassword()),
						"com.ibm.db2.jcc.DB2Driver");
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Error while setting connection properties", e);
			}

			// for this process it will take the restore file from data
			// synchronize backup folder

			System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
			// These are JVM-wide system properties, so they stay set for any other code in this
			// process after the request ends.
			System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());

			
			// The synchronization folder is created when absent so the later lookups inside it
			// have a parent directory.
			String dataSynchDir = TKLMUtil.getDataSynchronizationFolderPath();
			File dataSynchDirFile = new File(dataSynchDir);
			if (!dataSynchDirFile.exists()) {
				dataSynchDirFile.mkdirs();
			}
			
			// If there is no synch.registry, no synchronization has left a record here. The
			// request then fails with an AgentException and a status 1 reply.
			File syncRegistryFile = new File(dataSynchDirFile, "synch.registry");
			if (!syncRegistryFile.exists()) {
				throw new AgentException("Synchronization not done on this server");
			}
			
			// The registry is read as a Java properties file; only the keys backupPassword (stored
			// encrypted) and backupFile are used below.
			Properties syncRegistryProperties = new Properties();
			FileInputStream fis = new FileInputStream(syncRegistryFile);
			syncRegistryProperties.load(fis);
			fis.close();
			
			// The database name passed to the restore comes from the DB2 properties, not from
			// selfInst.
			Properties db2Props = TKLMUtil.getDB2Properties("sklm30properties");
			String dbName = (String)db2Props.get("DB2DBNAME");
			
			String backupPassword = EncryptionManager.getInstance()
					.decrypt(syncRegistryProperties.getProperty("backupPassword"));
			String backupFilePath = syncRegistryProperties.getProperty("backupFile");
			
			// A missing or empty backupFile entry and an absent file both give the same error
			// text.
			if (backupFilePath == null || backupFilePath.isEmpty()) {
				throw new AgentException("Backup File is not present on the system");
			}
			
			// The registry path is resolved relative to the synchronization folder.
			File backupFile = new File(dataSynchDirFile, backupFilePath);
			if (!backupFile.exists()) {
				throw new AgentException("Backup File is not present on the system");
			}
			
			// do the restore operation
			RestoreHandler.getInstance().restore("restoreId", dataSynchDirFile.getAbsolutePath() + File.separator + backupFile.getName(), backupPassword, true, conn, dbName);

			
			
			// update the agent properties to DELETE_MODIFY_RESTRICTED and NODE_ISOLATED
			Config config = TKLMUtil.getConfig(true);
			// config.write persists both keys. This is reached only after the restore returned
			// without throwing, so a failed restore leaves the role unchanged.
			config.add("isDeleteModifyRestricted", "true");
			config.add("multimasterRole", KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name());
			config.write();
			debug.trace("AGENT", CLASS_NAME, methodName, "Config Write");
			
			
			
			// update the WAS datasource with self as both primary and alternate server
			Properties wasDatasourceProperties = new Properties();
			// The same host and port fill both the primary and alternate pairs. For example, db1
			// and 50000 end up in both, so the datasource has no other server to switch to.
			wasDatasourceProperties.setProperty("dbName", selfInst.getDbName());
			wasDatasourceProperties.setProperty("primaryDbServerName",
					selfInst.getIpHostname());
			wasDatasourceProperties.setProperty("primaryDbportNumber",
					"" + selfInst.getDbPort());
			wasDatasourceProperties.setProperty("alternateServerName",
					selfInst.getIpHostname());
			wasDatasourceProperties.setProperty("alternatePortNumber",
					"" + selfInst.getDbPort());
			
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			// Service type 12 is what the traces call the WAS update service; the properties above
			// are its only input.
			agentServiceParameters.setType(12);
			agentServiceParameters.setParams(wasDatasourceProperties);
			debug.trace("AGENT", CLASS_NAME, methodName,
					"calling was update service for IP=" + selfInst.getIpHostname());
			
			AgentServiceResponseParameters response;
			// The advertised host is tried first. Any exception, including a non-zero status
			// raised by validateResponse, triggers one retry against localhost on the same agent
			// port. A failure of that retry propagates to the outer catches.
			try {
				response = SKLMAgentUtil.executeAgentService(selfInst.getIpHostname(), selfInst.getAgentPort(),
						agentServiceParameters);
				debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP="
						+ selfInst.getIpHostname() + " is " + response);
				validateResponse(response);
			} catch (Exception e) {
				debug.trace("AGENT", CLASS_NAME, methodName, message, e);
				debug.trace("AGENT", CLASS_NAME, methodName, "failed so calling was update service for IP=localhost");
				response = SKLMAgentUtil.executeAgentService("localhost", selfInst.getAgentPort(), agentServiceParameters);
				debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP="
						+ selfInst.getIpHostname() + " is " + response);
				validateResponse(response);
			}
			
			// Version 1.0 with status 0 marks success; the payload carries no body.
			header = new AgentResponseHeader("1.0", 0, message);
			AgentGenericResPayload payload = new AgentGenericResPayload(header, null);
			dout.writeObject(payload);
			dout.flush();
		} catch (IOException ae) {
			message = "IOException during the setup of isolated server";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, message);
		} catch (AgentException ae) {
			message = "AgentException during the setup of isolated server";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, message);
		} catch (Throwable ae) {
			message = "Error during the setup of isolated server";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ae);
			sendResponse(1, message);
		}
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}

	/**
	 * Passes the stored value through the KEYSTORE password handler's operation2. Any exception is
	 * traced and rethrown as an AgentException that keeps the cause.
	 */
	private String decryptPassword(String password) throws AgentException {
		try {
			PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);
			return passHandler.operation2(password);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, "decryptPassword", "Unable to decrypt password", e);
			throw new AgentException("Unable to decrypt password", e);
		}
	}

	/**
	 * Status 0 is treated as success. Any other status throws with the service's own message,
	 * which run's retry or outer catch then handles.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException {
		if (response.getStatus() != 0) {
			throw new AgentException(response.getMessage());
		}
	}
}
