/*
 * Handles agent request 21, which turns this node into an isolated standalone server. run()
 * connects to the local database and registers JDBC connection properties and provider classes. It
 * then reads the synch.registry file in the data synchronization folder to find the backup file
 * and its encrypted password, and restores that backup. When high-scale backup is enabled, it
 * replaces the instance table with a single STANDALONE self entry whose passwords are
 * re-encrypted. Finally it marks the config delete/modify restricted, sets the multimaster role to
 * NODE_ISOLATED, asks the agent service to repoint the datasource at this host, and writes a
 * status 0 or 1 response to the client stream.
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
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceEntity;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceFactory;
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
	 * Identifier returned by getRequestId for this request type.
	 */
	private final int REQUEST_ID = 21;

	public SetupIsolatedServerRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		String methodName = "run()";
		String message = "setup of isolated server done successfully";
		debug.entry("AGENT", CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;
		AgentResponseHeader header = null;
		Connection conn = null;
		
		try {		
			// The self entry from the agent config only supplies connection details; it is then
			// replaced by the database row for the self DB IP, so later host, port and password
			// fields come from the database.
			KMTMultiMasterInstance selfInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();			
			conn = SKLMAgentUtil.getDBConnectionFromMMInstance(selfInst);		
			selfInst = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn, AgentConfigHelper.getInstance().getSelfDbIp());
			
			// Set Connection Properties for DB
            try {
                    KMTMultiMasterInstance mmSelf = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();
                    String connectionString = "jdbc:db2://" + mmSelf.getIpHostname() + ":" + mmSelf.getDbPort() + "/" + mmSelf.getDbName();
                    debug.trace("all", CLASS_NAME, "getDbConnection()", connectionString);
                    DBPropertiesProviderImpl.setConnectionProperties(connectionString,
                                    mmSelf.getDbUserName(),
                                    decryptPassword(mmSelf.getDbPassword()),
                                    "com.ibm.db2.jcc.DB2Driver");
            } catch (Exception e) {
                    debug.trace("AGENT", CLASS_NAME, methodName, "Error while setting connection properties", e);
            }

            // These are JVM-wide system properties naming the properties provider and connection
            // provider classes; they stay set after this request returns.
            System.setProperty("tklm.connection.properties.provider", DBPropertiesProviderImpl.class.getName());
            System.setProperty("tklm.connection.provider", ExternalDriverManagerConnectionProvider.class.getName());
						
			String dataSynchDir =  TKLMUtil.getDataSynchronizationFolderPath();
			File dataSynchDirFile = new File(dataSynchDir);			
			// A missing folder is created, but a new empty folder still fails the registry check
			// below.
			if(!dataSynchDirFile.exists()){
				dataSynchDirFile.mkdirs();
			}
			File syncRegistryFile = new File(dataSynchDirFile,"synch.registry");
			
			// With no synch.registry, the AgentException leads to a status 1 response and no
			// restore is attempted.
			if(!syncRegistryFile.exists()){
				throw new AgentException("Synchronization not done on this server");
			}
			
			Properties syncRegistryProperties = new Properties();
			FileInputStream fis = new FileInputStream(syncRegistryFile);
			syncRegistryProperties.load(fis);
			fis.close();			
			
			// The database name given to the restore comes from the properties file, not from the
			// instance record.
			Properties db2Props = TKLMUtil.getDB2Properties("sklm41properties");
			String dbName = (String) db2Props.get("DB2DBNAME");
			// The registry stores the backup password encrypted; EncryptionManager decrypts it
			// before the restore.
			String backupPassword = EncryptionManager.getInstance().decrypt(syncRegistryProperties.getProperty("backupPassword"));
			String backupFilePath = syncRegistryProperties.getProperty("backupFile");
			
			// A null or empty backupFile entry and a missing file on disk both produce the same
			// message.
			if(backupFilePath == null || backupFilePath.isEmpty()){
				throw new AgentException("Backup File is not present on the system");
			}
			
			File backupFile = new File(dataSynchDirFile, backupFilePath);
			if(!backupFile.exists()){
				throw new AgentException("Backup File is not present on the system");
			}
			
			// The restore uses the connection opened above, the fixed id "restoreId" and the
			// backup path built from the folder's absolute path plus the file name.
			RestoreHandler.getInstance().restore("restoreId", dataSynchDirFile.getAbsolutePath() + File.separator + backupFile.getName(), backupPassword, true, conn, dbName);
			
			Config config = TKLMUtil.getConfig(true);
			String isHighscaleBackup = (String)config.get("enableHighScaleBackup");
			// Only a case-insensitive "true" enables this step; a missing key leaves the restored
			// instance table untouched.
			if(isHighscaleBackup!=null && isHighscaleBackup.equalsIgnoreCase("true")){	
				selfInst = AgentConfigHelper.getInstance().getInstanceConfig(false).getSelf();			
				conn = SKLMAgentUtil.getDBConnectionFromMMInstance(selfInst);		
				// The self row is read again after the restore, so the values written back are the
				// ones now in the database.
				selfInst = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(conn, AgentConfigHelper.getInstance().getSelfDbIp());
				
				//delete instances
				MultiMasterInstanceEntity.getInstance().deleteAllInstanceEntries(conn);
				
				//encrypt passwords
				selfInst.setDbPassword(SKLMAgentUtil.encryptPassword(SKLMAgentUtil.decryptInstancePassword(selfInst.getDbPassword(), selfInst.getInstanceType()), KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()));
				// Each password is decrypted using the current instance type and re-encrypted for
				// STANDALONE. The type itself is changed only after all four passwords, because
				// every decryptInstancePassword call reads getInstanceType.
				selfInst.setWasPassword(SKLMAgentUtil.encryptPassword(SKLMAgentUtil.decryptInstancePassword(selfInst.getWasPassword(), selfInst.getInstanceType()), KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()));
				selfInst.setSklmPassword(SKLMAgentUtil.encryptPassword(SKLMAgentUtil.decryptInstancePassword(selfInst.getSklmPassword(), selfInst.getInstanceType()), KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()));
				selfInst.setAgentKeyStorePassword(SKLMAgentUtil.encryptPassword(SKLMAgentUtil.decryptInstancePassword(selfInst.getAgentKeyStorePassword(), selfInst.getInstanceType()), KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal()));
				
				//set the instance type as STANDALONE
				selfInst.setInstanceType(KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());
				
				// Because all instance entries were deleted above, this self entry becomes the
				// only row in the table.
				MultiMasterInstanceFactory.getInstance().create(selfInst, conn);
			}
			// Config and MMConfig are fetched again after the restore, and both are written back
			// only after the two flags are added.
			config = TKLMUtil.getConfig(true);
			
			MMConfig mmConfig = TKLMUtil.getMMConfig(true);
			
			config.add("isDeleteModifyRestricted", "true");
			mmConfig.add("multimasterRole", KMTMultiMasterInstance.HADR_TYPE.NODE_ISOLATED.name());
			
			config.write();
			mmConfig.write();
			debug.trace("AGENT", CLASS_NAME, methodName, "Config Write");
			
			//Set Isolated Server was admin console in standalone mode
			Properties wasDatasourceProperties = new Properties();
			// Primary and alternate server entries both get this node's host and port, so the
			// datasource has no other node to fall back to.
			wasDatasourceProperties.setProperty("dbName", selfInst.getDbName());
			wasDatasourceProperties.setProperty("primaryDbServerName", selfInst.getIpHostname());
			wasDatasourceProperties.setProperty("primaryDbportNumber",   "" +   selfInst.getDbPort());	
			wasDatasourceProperties.setProperty("alternateServerName",  selfInst.getIpHostname());
			wasDatasourceProperties.setProperty("alternatePortNumber",  ""+selfInst.getDbPort());
			
			AgentServiceRequestParameters agentServiceParameters = new AgentServiceRequestParameters();
			// Service type 12 is sent with the datasource properties as its parameters.
			agentServiceParameters.setType(12);
			agentServiceParameters.setParams(wasDatasourceProperties);	
			
			debug.trace("AGENT", CLASS_NAME, methodName, "calling was update service for IP=" + selfInst.getIpHostname());
			AgentServiceResponseParameters response = null;
			// The agent is first called at the node's own address. Any failure there, including a
			// non-zero status raised by validateResponse, triggers a retry at localhost on the
			// same port. A failure of that retry goes to the outer catch.
			try{
				response = SKLMAgentUtil.executeAgentService(selfInst.getIpHostname(), selfInst.getAgentPort(), agentServiceParameters);
				debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP=" + selfInst.getIpHostname() + " is " + response);
				validateResponse(response);
			}catch(Exception e){
				debug.trace("AGENT", CLASS_NAME, methodName, message, e);		
				debug.trace("AGENT", CLASS_NAME, methodName, "failed so calling was update service for IP=" + "localhost");
				response = SKLMAgentUtil.executeAgentService("localhost", selfInst.getAgentPort(), agentServiceParameters);
				debug.trace("AGENT", CLASS_NAME, methodName, "response for was update service for IP=" + selfInst.getIpHostname() + " is " + response);
				validateResponse(response);
			}
			
			// Success header: version "2.0", status 0.
			header = new AgentResponseHeader("2.0", 0, message);
			resPayload = new AgentGenericResPayload(header, null);
			dout.writeObject(resPayload);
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
		} finally {
			// Closes whichever connection conn last held.
			SKLMAgentUtil.closeConnection(conn);
		}
		
		debug.exit("AGENT", CLASS_NAME, methodName);
	}
	
	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
	
	/**
	 * Decrypts with the KEYSTORE password handler and wraps any failure in an AgentException,
	 * which the connection-property step above only traces.
	 */
	private String decryptPassword(String password) throws AgentException {

		try {
			PasswordHandler passHandler = null;

			passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);

			return passHandler.operation2(password);
		} catch (Exception e) {
			debug.trace("AGENT", CLASS_NAME, "decryptPassword", "Unable to decrypt password", e);			
			throw new AgentException("Unable to decrypt password", e);			
		}
	}
	
	/**
	 * A non-zero status becomes an AgentException carrying the service's own message.
	 */
	private void validateResponse(AgentServiceResponseParameters response) throws AgentException{
		if(response.getStatus()!=0){
			throw new AgentException(response.getMessage());
		}
	}
}
