/*
 * Abstract contract for DB2 and HADR operations, reached through getInstance. That method creates
 * one AgentDBUpdationServiceImpl on first use and returns it on every later call. The operations
 * cover starting and stopping DB2, controlling HADR, configuring or clearing HADR for the current
 * instance against its remote peers, taking and restoring backups, rolling forward, and reading
 * HADR status.
 */
package com.ibm.sklm.agent.service.api;

import com.ibm.sklm.agent.service.api.impl.AgentDBUpdationServiceImpl;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.util.List;
import java.util.Properties;

public abstract class AgentDBUpdationService {
	/**
	 * Cached implementation, null until the first getInstance call.
	 */
	private static AgentDBUpdationService agentDBUpdateService = null;
	
	public static AgentDBUpdationService getInstance() throws AgentException {
		if(agentDBUpdateService == null) {
			agentDBUpdateService = new AgentDBUpdationServiceImpl();
		}
		return agentDBUpdateService;
	}
	
	/* Basic DB methods */
	public abstract int stopDB2() throws AgentException;
	public abstract int startDB2() throws AgentException;
	
	/* HADR Methods */
	public abstract int stopHadrOnDb() throws AgentException;
	public abstract int startHadrOnDb() throws AgentException;
	public abstract int deactivateDB2HADR() throws AgentException;
	public abstract int activateDB2HADR() throws AgentException;

	/**
	 * Takes the local instance together with the remote peers it pairs with.
	 */
	public abstract int updateDbHadrConfiguration(KMTMultiMasterInstance currentInstance, List<KMTMultiMasterInstance> remoteInstances) throws AgentException;
	public abstract int unsetDb2HadrConfiguration(KMTMultiMasterInstance currentInstance) throws AgentException;
	
	/* complete DB setup */
	public abstract void updateDBConfiguration() throws AgentException;

	/* other details */
	public abstract Properties takeDbBackup(String backupPath, boolean deleteBackupFile) throws AgentException;
	/**
	 * The stopHadr flag is passed through to the implementation along with the backup's file,
	 * database name and password.
	 */
	public abstract void restoreDbBackup(String backupFile, String dbName, String backupPassword, boolean stopHadr) throws AgentException;
	public abstract int rollforwardEndOfLogs() throws AgentException;

	public abstract Properties getHadrStatus() throws AgentException;
}
