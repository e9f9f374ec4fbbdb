package com.ibm.sklm.agent.db.configuration;

import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

/**
 * Callers obtain the implementation only through getInstance; the abstract methods declare the
 * database configuration, backup, restore and HADR operations.
 */
public abstract class DBConfigurationService {

	private static DBConfigurationService dbConfigServiceInstance = null;
	
	/**
	 * @return the shared configuration service instance
	 * @throws AgentException
	 */
	public static DBConfigurationService getInstance() throws AgentException {
		// The first call creates a DBConfigurationServiceImpl, and every later call returns that
		// same object.
		if(dbConfigServiceInstance == null) {
			dbConfigServiceInstance = new DBConfigurationServiceImpl();
		}
		return dbConfigServiceInstance;
	}
	/**
	 * @param dbConnection
	 * @param optionKey
	 * @param optionValue
	 * @throws AgentException
	 */
	abstract public void updateDBConfiguration(Connection dbConnection, String optionKey, String optionValue) throws AgentException;
	/**
	 * @param primaryInstance
	 * @param spareInstance
	 * @param listOfprimaryInstances
	 * @throws AgentException
	 */
	abstract public int updateDBHadrConfiguration(KMTMultiMasterInstance primaryInstance, KMTMultiMasterInstance  spareInstance, List<KMTMultiMasterInstance> listOfprimaryInstances) throws AgentException;
	
	/**
	 * @param connection
	 * @param dbName
	 * @param targetDBLocation
	 * @param backupFolder
	 * @param online
	 * @throws AgentException
	 */
	abstract public Properties takeDatabaseBackup(Connection connection,String dbName,String targetDBLocation,String backupFolder,boolean online) throws AgentException;
	
	/**
	 * @param dbName
	 * @param targetDBLocation
	 * @param backupFolder
	 * @param timeStamp
	 * @param restorePrimaryFlag
	 * @throws AgentException
	 */
	abstract public void restoreDatabaseBackup(String dbName,String targetDBLocation,String backupFolder,String timeStamp,boolean restorePrimaryFlag) throws AgentException;

	/**
	 * This method and the following lifecycle methods take no Connection argument, unlike
	 * updateDBConfiguration and takeDatabaseBackup. Their int return value is set by the
	 * implementation.
	 */
	abstract public int startHadrService(KMTMultiMasterInstance ownInstance) throws AgentException;
	
	abstract public int stopHadrService() throws AgentException;
	
	abstract public int rollforwardEndOfLogs() throws AgentException;
	
	abstract public int stopDB2() throws AgentException;
	
	abstract public int startDB2() throws AgentException;
	
	abstract public int deactivateDB2HADR() throws AgentException;
	
	abstract public int activateDB2HADR() throws AgentException;
	
	abstract public int unsetDb2HadrConfiguration(KMTMultiMasterInstance ownInstance) throws AgentException;
}
