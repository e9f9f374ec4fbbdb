/*
 * Reads and changes rows of the KMT_MM_INSTANCE table, each row describing one server instance
 * identified by its IP_HOSTNAME value, and clears the KMT_MM_AGENT_TRUSTSTORE table. Callers get
 * the single shared object from getInstance and pass in their own Connection, which they open and
 * close; this class only closes the statements and result sets it creates. The row lookups bind
 * the hostname as a query parameter. getMultiMasterInstance and getAll turn each row into a
 * KMTMultiMasterInstance through processResultSet, while getAllPorts, getHadrType and
 * getOwnerEmail pull single columns. The reset and delete methods commit the caller's connection
 * themselves, but updatePasswords leaves the commit to the caller.
 */
package com.ibm.sklm.agent.db.dao;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to implement operations to interact with the Multi master instance table.
 * This class implements singleton design pattern.
 */
public class KMTMultiMasterInstanceEntity {
	/**
	 * Passed as the class identifier to every debug entry, trace and exit call below.
	 */
	private final static String CLASS_NAME = KMTMultiMasterInstanceEntity.class.getName();
	
	/* Table for storing Instance records. */
	public static final String TABLE_NAME="KMT_MM_INSTANCE";

	/* Instance type to represent if the HADR is off or on. */
	public static final int TYPE_HADR_LOCAL = 0;
	/**
	 * Values stored in HADR_TYPE. getHadrType returns TYPE_HADR_LOCAL (0) when no row matches, and
	 * resetClusterPropertiesInDB writes that same value back.
	 */
	public static final int TYPE_HADR_PRIMARY = 1;
	public static final int TYPE_HADR_STANDBY = 2;
	public static final int TYPE_HADR_NODE = 3;

	/* Instance type to represent if the instance is standalone or master/replication */
	public static final int TYPE_INSTANCE_STANDALONE = 0;
	/**
	 * Values stored in INSTANCE_TYPE. resetClusterPropertiesInDB puts TYPE_INSTANCE_STANDALONE (0)
	 * into this column.
	 */
	public static final int TYPE_INSTANCE_REPLICATION = 1;
	public static final int TYPE_INSTANCE_MLTI_MASTER = 2;

	/* Status of the SKLM Instance 
	   0 - not configured
	   1-Nodes configured, 
	   2-Agents configured, 
	   3-DB2 Configured, 
	   4-WAS Configured, 
	   5-Instance configuration is complete 
	 */
	public static final int TYPE_STATUS_NOT_CONFIGURED = 0;
	/**
	 * Status values rise as configuration moves forward. The methods here only copy STATUS into
	 * the value object and never compare against these constants.
	 */
	public static final int TYPE_STATUS_NODES_CONFIGURED = 1;
	public static final int TYPE_STATUS_AGENTS_CONFIGURED = 2;
	public static final int TYPE_STATUS_DB2_CONFIGURED = 3;
	public static final int TYPE_STATUS_WAS_CONFIGURED = 4;
	public static final int TYPE_STATUS_CONFIGURED = 5;

	/* Column names for SKLM instance table. */
	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
	/**
	 * These names are used both in the SQL text and as the keys of the map that getAllPorts
	 * returns. processResultSet also matches them against result-set metadata, so they must equal
	 * the column labels the driver reports.
	 */
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_CLUSTER_NAME = "CLUSTER_NAME";
	public static final String COLUMN_IP_HOSTNAME = "IP_HOSTNAME";
	public static final String COLUMN_TCP_PORT = "TCP_PORT";
	public static final String COLUMN_HTTP_PORT = "HTTP_PORT";
	public static final String COLUMN_ADMIN_PORT = "ADMIN_PORT";
	public static final String COLUMN_SSL_PORT = "SSL_PORT";
	public static final String COLUMN_KMIP_PORT = "KMIP_PORT";
	public static final String COLUMN_DB_PORT = "DB_PORT";
	public static final String COLUMN_HADR_PORT = "HADR_PORT";
	public static final String COLUMN_AGENT_PORT = "AGENT_PORT";
	public static final String COLUMN_HADR_TYPE = "HADR_TYPE";
	public static final String COLUMN_INSTANCE_TYPE = "INSTANCE_TYPE";
	public static final String COLUMN_STATUS = "STATUS";

	/**
	 * Of the credential columns, updatePasswords writes DB, SKLM, agent keystore and WAS
	 * passwords. DB_NAME and the usernames are only ever read, through processResultSet.
	 */
	public static final String COLUMN_DB_NAME = "DB_NAME";
	public static final String COLUMN_DB_USERNAME = "DB_USERNAME";
	public static final String COLUMN_DB_PASSWORD = "DB_PASSWORD";
	public static final String COLUMN_SKLM_USERNAME = "SKLM_USERNAME";
	public static final String COLUMN_SKLM_PASSWORD = "SKLM_PASSWORD";
	public static final String COLUMN_WAS_USERNAME = "WAS_USERNAME";
	public static final String COLUMN_WAS_PASSWORD = "WAS_PASSWORD";
	public static final String COLUMN_AGENT_KEYSTORE_PASSWORD = "AGENT_KEYSTORE_PASSWORD";

	/* This column represents its position in the sequence of instances that is followed for HADR standby master */
	public static final String COLUMN_STANDBY_PRIORITY_INDEX = "STANDBY_PRIORITY_INDEX"; 

	/* This column indicates if its an acting primary using HADR. */
	public static final String COLUMN_ACTING_PRIMARY = "ACTING_PRIMARY"; 
	
	/* This indicates if this node is faulty. */
	public static final String COLUMN_IS_FAULTY = "IS_FAULTY"; 

	/* This indicates if this node needs to be restarted. */
	public static final String COLUMN_IS_SERVER_RESTART_REQUIRED = "IS_SERVER_RESTART_REQUIRED"; 

	/**
	 * getOwnerEmail selects both addresses but returns only the first. Both reach the value object
	 * through processResultSet.
	 */
	public static final String COLUMN_OWNER_EMAIL_ADDR1 = "OWNER_EMAIL_ADDR1";
	public static final String COLUMN_OWNER_EMAIL_ADDR2 = "OWNER_EMAIL_ADDR2"; 
	
	
	/**
	 * The logger is fetched once, when the single object is built, and is shared by all calls on
	 * it.
	 */
	private final AgentLogger debug = AgentLogger.getDebug();

	/**
	 * Stays null until the first getInstance call and then holds the one object for the life of
	 * the class.
	 */
	private static KMTMultiMasterInstanceEntity theInstance = null;

	//Hide the constructor as this is a singleton instance
	private KMTMultiMasterInstanceEntity() {}
	
	/**
	 * The first call builds the object. Every later call returns that same reference, so the
	 * logger field is shared by all callers.
	 */
	public static KMTMultiMasterInstanceEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KMTMultiMasterInstanceEntity();
		}
		return theInstance;
	}

	/**
	 * 	This method retrieves all the ports of a node from the DB.
	 *  @param connObj  DB connection object.
	 *  @param hostName   IP or hostname of the node. 
	 *  @return An map of all ports.
	 *  @throws AgentException
	 */
	public Map<String, Integer> getAllPorts(Connection connObj, String hostName) throws AgentException {

		final String methodName = "getAllPorts()";

		debug.entry("all", CLASS_NAME, methodName);

		// Keyed by the COLUMN_*_PORT constants. It stays empty when no row has this hostname, and
		// if several rows match, each later row overwrites the earlier values.
		Map<String, Integer> listOfAllPorts = new HashMap<String, Integer>();

		PreparedStatement statement = null;

		// Selects the eight port columns for one hostname. The hostname is bound at position 1
		// rather than joined into the text.
		String queryStr = "SELECT " + COLUMN_TCP_PORT + ", " 
				+ COLUMN_HTTP_PORT  + ", " 
				+ COLUMN_ADMIN_PORT + ", " 
				+ COLUMN_SSL_PORT + ", " 
				+ COLUMN_KMIP_PORT + ", " 
				+ COLUMN_DB_PORT + ", " 
				+ COLUMN_HADR_PORT + ", " 
				+ COLUMN_AGENT_PORT
				+ " FROM " + TABLE_NAME
				+ " WHERE " + COLUMN_IP_HOSTNAME + " = ?";

		// The SQL text goes to the trace only when PropertyChecker permits secret tags; otherwise
		// a masked placeholder is logged. The same pattern repeats in the other query methods.
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("all", CLASS_NAME, methodName, queryStr);
		} 
		else 
		{
			debug.trace("all", CLASS_NAME, methodName, "******");
		}
		ResultSet rs = null;
		try {

			statement = connObj.prepareStatement(queryStr);
			statement.setString(1, hostName);			
			rs = statement.executeQuery();

			// Declared outside the loop only to hold each row's HADR port before it is checked.
			int hadrPortVal = 0;
			while (rs.next()) {

				listOfAllPorts.put(COLUMN_TCP_PORT, rs.getInt(COLUMN_TCP_PORT));
				listOfAllPorts.put(COLUMN_HTTP_PORT, rs.getInt(COLUMN_HTTP_PORT));
				listOfAllPorts.put(COLUMN_ADMIN_PORT, rs.getInt(COLUMN_ADMIN_PORT));
				listOfAllPorts.put(COLUMN_SSL_PORT, rs.getInt(COLUMN_SSL_PORT));
				listOfAllPorts.put(COLUMN_KMIP_PORT, rs.getInt(COLUMN_KMIP_PORT));
				listOfAllPorts.put(COLUMN_DB_PORT, rs.getInt(COLUMN_DB_PORT));

				// The HADR port is added only when it is greater than -1. For example, a stored -1
				// leaves the map with seven keys, so callers must handle get(COLUMN_HADR_PORT)
				// returning null. A SQL NULL reads as 0 through getInt and is kept.
				hadrPortVal = rs.getInt(COLUMN_HADR_PORT);
				if (hadrPortVal > -1 ) {
					listOfAllPorts.put(COLUMN_HADR_PORT, hadrPortVal);
				}

				listOfAllPorts.put(COLUMN_AGENT_PORT, rs.getInt(COLUMN_AGENT_PORT));
			}
		} catch (SQLException e) {
			// Any SQLException is traced and then rethrown wrapped in AgentException. The finally
			// block still closes the result set and then the statement.
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(statement);
		}

		debug.exit("all", CLASS_NAME, methodName);
		return listOfAllPorts;
	}



	/**
	 * 	This method retrieves a hadr type of an instance.
	 *  @param connObj  DB connection object.
	 *  @param instanceIpHostname   IP or hostname of the node. 
	 *  @return The HADR type of the instance.
	 *  @throws AgentException
	 */
	public int getHadrType(Connection connObj, String instanceIpHostname) throws AgentException {

		final String methodName = "getHadrType(connObj, instanceIpHostname)";

		debug.entry("all", CLASS_NAME, methodName);

		// This default is returned when no row matches. When several rows match, the last row read
		// wins.
		int hadrType = TYPE_HADR_LOCAL;

		PreparedStatement statement = null;

		String queryStr = "SELECT " + COLUMN_HADR_TYPE
				+ " FROM " + TABLE_NAME
				+ " WHERE " + COLUMN_IP_HOSTNAME + " = ?";

		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("all", CLASS_NAME, methodName, queryStr);
		} 
		else 
		{
			debug.trace("all", CLASS_NAME, methodName, "******");
		}
		ResultSet rs = null;
		try {
			statement = connObj.prepareStatement(queryStr);
			statement.setString(1, instanceIpHostname);			
			rs = statement.executeQuery();

			while (rs.next()) {
				hadrType = rs.getInt(COLUMN_HADR_TYPE);
			}
		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(statement);
		}

		debug.exit("all", CLASS_NAME, methodName);
		return hadrType;
	}


	/**
	 * 	This method resets the cluster properties of an instance.
	 *  @param connObj  DB connection object.
	 *  @param instanceIpHostname   IP or hostname of the node. 
	 *  @return Number of rows updated.
	 *  @throws AgentException
	 */
	public int resetClusterPropertiesInDB(Connection connObj, String instanceIpHostname) throws AgentException {

		final String methodName = "resetClusterPropertiesInDB(connObj, instanceIpHostname)";
		debug.entry("all", CLASS_NAME, methodName);
		PreparedStatement statement = null;

		// The reset values are written into the SQL as constants: HADR_TYPE=0, ACTING_PRIMARY=0,
		// INSTANCE_TYPE=0 and CLUSTER_NAME set to an empty string, for the single bound hostname.
		String updateStr = "UPDATE " + TABLE_NAME + " SET "+ COLUMN_HADR_TYPE +"="+TYPE_HADR_LOCAL
				+ ", " + COLUMN_ACTING_PRIMARY +"=0"
				+ "," + COLUMN_INSTANCE_TYPE +"=" + KMTMultiMasterInstanceEntity.TYPE_INSTANCE_STANDALONE
				+ "," + COLUMN_CLUSTER_NAME +"=''"
				+ " WHERE " + COLUMN_IP_HOSTNAME + " = ?";
		// res keeps -1 only on paths that throw, so any value returned is the update count. A
		// return of 0 means no row had that hostname.
		int res = -1;
		try {
			statement = connObj.prepareStatement(updateStr);
			statement.setString(1, instanceIpHostname);
			res = statement.executeUpdate();
			debug.trace("all", CLASS_NAME, methodName, "Result of restting cluster properties= "+res);
		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			// The commit runs in finally, even after a failed update, and it commits everything
			// pending on the caller's connection, not only this statement. Under JDBC, commit on
			// an auto-commit connection raises SQLException, which this code only traces.
			try {
				connObj.commit();
			} catch (SQLException e) {
				debug.trace("all", CLASS_NAME, methodName, "FAILED to commit "+res);
			}
			SKLMAgentUtil.closeStatement(statement);
		}		
		return res;
	}
	

	/**
	 * 	This method removes other entries that are not the same as the one supplied for KMT_MM_INSTANCE table.
	 *  @param connObj  DB connection object.
	 *  @param instanceIpHostname   IP or hostname of the instance.
	 *  @return Number of rows deleted.
	 *  @throws AgentException
	 */
	public int removeAllOtherMasterEntries(Connection connObj, String instanceIpHostname) throws AgentException  {

		final String methodName = "removeAllOtherMasterEntries(connObj, instanceIpHostname)";

		debug.entry("all", CLASS_NAME, methodName);

		PreparedStatement statement = null;

		// Deletes every row whose IP_HOSTNAME differs from the argument. Under SQL comparison
		// rules, rows with a NULL hostname are not matched by !=, and a null argument matches no
		// row, so nothing is deleted in either case.
		String deleteStr = "DELETE FROM " + TABLE_NAME
				+ " WHERE " + COLUMN_IP_HOSTNAME + " != ?";

		int res = -1;

		try {
			statement = connObj.prepareStatement(deleteStr);
			statement.setString(1, instanceIpHostname);
			res = statement.executeUpdate();

			debug.trace("all", CLASS_NAME, methodName, "Result of deleting all the instance result= "+res);

		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			try {
				// As in the reset method, this commits the caller's whole pending work and only
				// traces a commit failure. The row count is returned either way.
				connObj.commit();
			} catch (SQLException e) {
				debug.trace("all", CLASS_NAME, methodName, "FAILED to commit "+res);
			}
			SKLMAgentUtil.closeStatement(statement);
		}		
		return res;
	}
	
	/**
	 * 	This method removes all entries in the KMT_MM_AGENT_TRUSTSTORE table.
	 *  @param connObj  DB connection object.
	 *  @return Number of rows deleted.
	 *  @throws AgentException
	 */
	public int removeAllOtherAgentTrustStoreEntries(Connection connObj) throws AgentException  {

		final String methodName = "removeAllOtherAgentTrustStoreEntries(connObj)";

		debug.entry("all", CLASS_NAME, methodName);

		PreparedStatement statement = null;

		// The statement has no WHERE clause, so it removes every row of KMT_MM_AGENT_TRUSTSTORE
		// whatever the host.
		String deleteStr = "DELETE FROM KMT_MM_AGENT_TRUSTSTORE ";

		int res = -1;

		try {
			statement = connObj.prepareStatement(deleteStr);
			// executeUpdate returns the number of deleted rows, which is 0 when the table was
			// already empty.
			res = statement.executeUpdate();

			debug.trace("all", CLASS_NAME, methodName, "Result of deleting all the agent trust store result= "+res);

		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			try {
				connObj.commit();
			} catch (SQLException e) {
				debug.trace("all", CLASS_NAME, methodName, "FAILED to commit "+res);
			}
			SKLMAgentUtil.closeStatement(statement);
		}		
		return res;
	}

	
	/**
	 * 	Retrieves the owner email id.
	 *  @param connObj
	 *  @param instanceIpHostname
	 *  @return String - the first owner email address.
	 *  @throws AgentException
	 */
	public String getOwnerEmail(Connection connObj, String instanceIpHostname) throws AgentException {

		final String methodName = "getOwnerEmail(connObj, instanceIpHostname)";
		debug.entry("all", CLASS_NAME, methodName);
		
		// The empty string is returned when no row matches. A matching row with a NULL first
		// address yields null from getString instead.
		String ownerEmail = "";
		
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			String queryStr = "SELECT " + COLUMN_OWNER_EMAIL_ADDR1 + ", " + COLUMN_OWNER_EMAIL_ADDR2
						+ " FROM " + TABLE_NAME 
						+ " WHERE " + COLUMN_IP_HOSTNAME + " =  ?" ;
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("all", CLASS_NAME, methodName, queryStr);			
			} else {
				debug.trace("all", CLASS_NAME, methodName, "******");			
			}
			statement = connObj.prepareStatement(queryStr);
			statement.setString(1, instanceIpHostname);
			rs = statement.executeQuery();

			// When several rows share the hostname, the address from the last row read is
			// returned.
			while (rs.next()) {
				ownerEmail = rs.getString(COLUMN_OWNER_EMAIL_ADDR1);
			}
		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(statement);
		}
		debug.exit("all", CLASS_NAME, methodName);
		return ownerEmail;
	}


	/**
	 * 	This method retrieves the information about a Multi Master instance.
	 *  @param connObj
	 *  @param instanceIpHostname
	 *  @return KMTMultiMasterInstance - instance info, or null if not found.
	 *  @throws AgentException
	 */
	public KMTMultiMasterInstance getMultiMasterInstance(Connection connObj, String instanceIpHostname) throws AgentException {

		final String methodName = "getMultiMasterInstance(connObj, instanceIpHostname)";
		debug.entry("all", CLASS_NAME, methodName);
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.trace("all", CLASS_NAME, methodName, "instanceIpHostname="+instanceIpHostname);
		} else {
			debug.trace("all", CLASS_NAME, methodName, "instanceIpHostname= ******");
		}
		
		// Stays null when no row matches, which callers must check for.
		KMTMultiMasterInstance multiMasterInstances = null;
		
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			// SELECT * gives processResultSet every table column, so all fields of the value
			// object that have a matching column get filled.
			String queryStr = "SELECT *" 
						+ " FROM " + TABLE_NAME 
						+ " WHERE " + COLUMN_IP_HOSTNAME + " = ?" ;
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("all", CLASS_NAME, methodName, queryStr);			
			} else {
				debug.trace("all", CLASS_NAME, methodName, "******");			
			}
			statement = connObj.prepareStatement(queryStr);
			statement.setString(1, instanceIpHostname);
			rs = statement.executeQuery();

			// processResultSet runs for each matching row, but only the object built from the last
			// row is kept.
			while (rs.next()) {
				multiMasterInstances = processResultSet(rs);
			}
		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(statement);
		}
		debug.exit("all", CLASS_NAME, methodName);
		return multiMasterInstances;
	}
	

	/**
	 * 	This method retrieves all instances from the KMT_MM_INSTANCE table.
	 *  @param connObj
	 *  @return List<KMTMultiMasterInstance> - instance info.
	 *  @throws AgentException
	 */
	public List<KMTMultiMasterInstance> getAll(Connection connObj) throws AgentException {

		final String methodName = "getAll(connObj, instanceIpHostname)";
		debug.entry("all", CLASS_NAME, methodName);
		
		// Filled in the order the database returns rows. It is empty, not null, when the table has
		// no rows.
		List<KMTMultiMasterInstance> multiMasterInstances = new ArrayList<KMTMultiMasterInstance>();
		
		Statement statement = null;
		ResultSet rs = null;
		try {
			// A plain Statement is enough here because the query has no parameters.
			statement = connObj.createStatement();
			String queryStr = "SELECT *" 
						+ " FROM " + TABLE_NAME;

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("all", CLASS_NAME, methodName, queryStr);			
			} else {
				debug.trace("all", CLASS_NAME, methodName, "******");			
			}
			rs = statement.executeQuery(queryStr);

			while (rs.next()) {
				//Add all records
				multiMasterInstances.add(processResultSet(rs));
			}
		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			SKLMAgentUtil.closeResultSet(rs);
			SKLMAgentUtil.closeStatement(statement);
		}
		debug.exit("all", CLASS_NAME, methodName);
		return multiMasterInstances;
	}

	
	/**
	 * 	This method updates all the passwords in the KMT_MM_INSTANCE table.
	 *  @param connObj  DB connection object.
	 *  @param selfInstance Instance holding the new passwords and its IP or hostname
	 *  @return int Number of entities updated.
	 */
	public int updatePasswords(Connection connObj, KMTMultiMasterInstance selfInstance) throws AgentException {

		final String methodName = "updatePasswords(connObj, instanceIpHostname)";
		debug.entry("all", CLASS_NAME, methodName);	

		PreparedStatement statement = null;

		// Parameter positions: 1 DB password, 2 SKLM password, 3 agent keystore password, 4 WAS
		// password, 5 hostname. The setString calls below must keep this order.
		String updateStr = "UPDATE " + TABLE_NAME + 
				" SET "+ COLUMN_DB_PASSWORD +"=?, "
				+ COLUMN_SKLM_PASSWORD +"=?, "
				+ COLUMN_AGENT_KEYSTORE_PASSWORD +"=?, "
				+ COLUMN_WAS_PASSWORD +"=?"
				+ " WHERE " + COLUMN_IP_HOSTNAME + " = ?";

		int res = -1;
		try {

			statement = connObj.prepareStatement(updateStr);
			// Each getter's result is passed through String.valueOf before binding, so the text
			// stored is that method's string form of the value.
			statement.setString(1, String.valueOf(selfInstance.getDbPassword()));
			statement.setString(2, String.valueOf(selfInstance.getSklmPassword()));
			statement.setString(3, String.valueOf(selfInstance.getAgentKeyStorePassword()));
			statement.setString(4, String.valueOf(selfInstance.getWasPassword()));
			statement.setString(5, selfInstance.getIpHostname());
			// The update applies only to rows whose IP_HOSTNAME equals selfInstance's hostname. A
			// return of 0 means no such row exists.
			res = statement.executeUpdate();

			debug.trace("all", CLASS_NAME, methodName, "Result of updating passwords= "+res);

		} catch (SQLException e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			// Unlike the reset and delete methods, nothing is committed here. The new passwords
			// become durable only when the caller commits or the connection is in auto-commit
			// mode.
			SKLMAgentUtil.closeStatement(statement);
		}		

		return res;
	}
	

	/**
	 * Maps the row the cursor currently points at, so callers must call rs.next() first. Any
	 * column missing from the result set leaves that field of the new object at its default, which
	 * lets narrower select lists reuse this method.
	 */
	private KMTMultiMasterInstance processResultSet(ResultSet rs) throws SQLException {
				KMTMultiMasterInstance kmtMultiMasterInstances = new KMTMultiMasterInstance();
			
			//Read only the columns present in the result set
			ResultSetMetaData rsmd = rs.getMetaData(); 
			int colCount = rsmd.getColumnCount(); 
			// Names are gathered from the metadata of the current result set. The contains checks
			// below are exact and case-sensitive, so a label reported in a different case is
			// treated as absent.
			Set<String> colNameSet = new HashSet<String>(colCount);
			for (int i=1; i<=colCount; i++) { 
				String colName = rsmd.getColumnName(i); 					
				colNameSet.add(colName);
			} 
			if (colNameSet.contains(COLUMN_INSTANCE_ID)) {
				kmtMultiMasterInstances.setInstanceId(rs.getString(COLUMN_INSTANCE_ID));
			}
			if (colNameSet.contains(COLUMN_NAME)) {
				kmtMultiMasterInstances.setName(rs.getString(COLUMN_NAME));
			}
			if (colNameSet.contains(COLUMN_CLUSTER_NAME)) {
				kmtMultiMasterInstances.setClusterName(rs.getString(COLUMN_CLUSTER_NAME));
			}
			if (colNameSet.contains(COLUMN_IP_HOSTNAME)) {
				kmtMultiMasterInstances.setIpHostname(rs.getString(COLUMN_IP_HOSTNAME));
			}
			if (colNameSet.contains(COLUMN_TCP_PORT)) {
				// Integer columns are read with getInt, which returns 0 for SQL NULL, so a NULL
				// port and a port of 0 both become 0 in the object.
				kmtMultiMasterInstances.setTcpPort(rs.getInt(COLUMN_TCP_PORT));
			}
			if (colNameSet.contains(COLUMN_HTTP_PORT)) {
				kmtMultiMasterInstances.setHttpPort(rs.getInt(COLUMN_HTTP_PORT));
			}
			if (colNameSet.contains(COLUMN_ADMIN_PORT)) {
				kmtMultiMasterInstances.setAdminPort(rs.getInt(COLUMN_ADMIN_PORT));
			}
			if (colNameSet.contains(COLUMN_SSL_PORT)) {
				kmtMultiMasterInstances.setSslPort(rs.getInt(COLUMN_SSL_PORT));
			}
			if (colNameSet.contains(COLUMN_KMIP_PORT)) {
				kmtMultiMasterInstances.setKmipPort(rs.getInt(COLUMN_KMIP_PORT));
			}
			if (colNameSet.contains(COLUMN_DB_PORT)) {
				kmtMultiMasterInstances.setDbPort(rs.getInt(COLUMN_DB_PORT));
			}
			if (colNameSet.contains(COLUMN_HADR_PORT)) {
				kmtMultiMasterInstances.setHadrPort(rs.getInt(COLUMN_HADR_PORT));
			}
			if (colNameSet.contains(COLUMN_AGENT_PORT)) {
				kmtMultiMasterInstances.setAgentPort(rs.getInt(COLUMN_AGENT_PORT));
			}
			if (colNameSet.contains(COLUMN_HADR_TYPE)) {
				// HADR_TYPE and INSTANCE_TYPE are copied as raw ints, with no check that they
				// match the TYPE_* constants above.
				kmtMultiMasterInstances.setHadrType(rs.getInt(COLUMN_HADR_TYPE));
			}
			if (colNameSet.contains(COLUMN_INSTANCE_TYPE)) {
				kmtMultiMasterInstances.setInstanceType(rs.getInt(COLUMN_INSTANCE_TYPE));
			}
			if (colNameSet.contains(COLUMN_STATUS)) {
				kmtMultiMasterInstances.setStatus(rs.getInt(COLUMN_STATUS));
			}
			if (colNameSet.contains(COLUMN_DB_NAME)) {
				kmtMultiMasterInstances.setDbName(rs.getString(COLUMN_DB_NAME));
			}
			if (colNameSet.contains(COLUMN_DB_USERNAME)) {
				kmtMultiMasterInstances.setDbUserName(rs.getString(COLUMN_DB_USERNAME));
			}
			if (colNameSet.contains(COLUMN_DB_PASSWORD)) {
				kmtMultiMasterInstances.setDbPassword(rs.getString(COLUMN_DB_PASSWORD));
			}
			if (colNameSet.contains(COLUMN_SKLM_USERNAME)) {
				kmtMultiMasterInstances.setSklmUserName(rs.getString(COLUMN_SKLM_USERNAME));
			}
			if (colNameSet.contains(COLUMN_SKLM_PASSWORD)) {
				kmtMultiMasterInstances.setSklmPassword(rs.getString(COLUMN_SKLM_PASSWORD));
			}
			if (colNameSet.contains(COLUMN_WAS_USERNAME)) {
				kmtMultiMasterInstances.setWasUserName(rs.getString(COLUMN_WAS_USERNAME));
			}
			if (colNameSet.contains(COLUMN_WAS_PASSWORD)) {
				kmtMultiMasterInstances.setWasPassword(rs.getString(COLUMN_WAS_PASSWORD));
			}
			if (colNameSet.contains(COLUMN_AGENT_KEYSTORE_PASSWORD)) {
				kmtMultiMasterInstances.setAgentKeyStorePassword(rs.getString(COLUMN_AGENT_KEYSTORE_PASSWORD));
			}
			if (colNameSet.contains(COLUMN_STANDBY_PRIORITY_INDEX)) {
				kmtMultiMasterInstances.setStandbyPriorityIndex(rs.getInt(COLUMN_STANDBY_PRIORITY_INDEX));
			}
			if (colNameSet.contains(COLUMN_ACTING_PRIMARY)) {
				// Flag columns are stored as integers. Only exactly 1 gives true, so 0, 2 or NULL
				// all give false.
				kmtMultiMasterInstances.setActingPrimary(rs.getInt(COLUMN_ACTING_PRIMARY)==1);
			}
			if (colNameSet.contains(COLUMN_IS_FAULTY)) {
				kmtMultiMasterInstances.setIsFaulty(rs.getInt(COLUMN_IS_FAULTY)==1);
			}
			if (colNameSet.contains(COLUMN_IS_SERVER_RESTART_REQUIRED)) {
				kmtMultiMasterInstances.setIsServerRestartRequired(rs.getInt(COLUMN_IS_SERVER_RESTART_REQUIRED)==1);
			}			
			if (colNameSet.contains(COLUMN_OWNER_EMAIL_ADDR1)) {
				kmtMultiMasterInstances.setOwnerEmailAddress1(rs.getString(COLUMN_OWNER_EMAIL_ADDR1));
			}
			if (colNameSet.contains(COLUMN_OWNER_EMAIL_ADDR2)) {
				kmtMultiMasterInstances.setOwnerEmailAddress2(rs.getString(COLUMN_OWNER_EMAIL_ADDR2));
			}
		// A new object is returned for every row, and it holds only the columns found in
		// colNameSet.
		return kmtMultiMasterInstances;
	}
}
