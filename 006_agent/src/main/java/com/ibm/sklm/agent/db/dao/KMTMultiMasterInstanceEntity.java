/*
 * Reads rows of the KMT_MM_INSTANCE table over a JDBC connection supplied by the caller, and
 * returns them as a port map, single column values or KMTMultiMasterInstance objects. Each public
 * query builds its SQL from the column-name constants, binds the host name when it filters, walks
 * the result set and closes the statement in a finally block through closeStatement. Any
 * SQLException is turned into an AgentException. getMultiMasterInstance and getAll share the row
 * mapping in processResultSet, and callers reach the class through the lazily created shared
 * object from getInstance. The connection is never closed here, so the caller keeps ownership of
 * it.
 */
package com.ibm.sklm.agent.db.dao;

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
 * This class represents the columns of the KMT_MM_INSTANCE the current
 * version of this class supports only READ operations for the table.
 */
public class KMTMultiMasterInstanceEntity {
	/** The class name. */
  	private static final String CLASS_NAME = KMTMultiMasterInstanceEntity.class.getName();
  	
  	public static final String TABLE_NAME = "KMT_MM_INSTANCE";
	
  	// HADR
	public static final int TYPE_HADR_LOCAL = 0;
	/**
	 * These codes match values stored in the HADR_TYPE column. getHadrType falls back to
	 * TYPE_HADR_LOCAL (0) when no row matches.
	 */
	public static final int TYPE_HADR_PRIMARY = 1;
	public static final int TYPE_HADR_STANDBY = 2;
	public static final int TYPE_HADR_NODE = 3;
	
	// Instance Type
	public static final int TYPE_INSTANCE_STANDALONE = 0;
	/**
	 * These codes match values of the INSTANCE_TYPE column, which processResultSet copies into
	 * setInstanceType.
	 */
	public static final int TYPE_INSTANCE_REPLICATION = 1;
	public static final int TYPE_INSTANCE_MLTI_MASTER = 2;
	
	// Data STATUS
	public static final int TYPE_STATUS_NOT_CONFIGURED = 0;
	/**
	 * These codes match values of the STATUS column, which processResultSet reads as an int into
	 * setStatus.
	 */
	public static final int TYPE_STATUS_NODES_CONFIGURED = 1;
	public static final int TYPE_STATUS_AGENTS_CONFIGURED = 2;
	public static final int TYPE_STATUS_DB2_CONFIGURED = 3;
	public static final int TYPE_STATUS_WAS_CONFIGURED = 4;
	public static final int TYPE_STATUS_CONFIGURED = 5;

	// Columns
  	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
  	/**
  	 * Each name is used three ways: to build the SQL text, to read values by label, and to test
  	 * presence in processResultSet's HashSet. That test is case-sensitive, so these strings must
  	 * equal the names the driver's metadata reports.
  	 */
  	public static final String COLUMN_NAME  = "NAME";
  	public static final String COLUMN_CLUSTER_NAME  = "CLUSTER_NAME";
  	public static final String COLUMN_IP_HOSTNAME  = "IP_HOSTNAME";
  	public static final String COLUMN_TCP_PORT  = "TCP_PORT";
  	public static final String COLUMN_HTTP_PORT  = "HTTP_PORT";
  	public static final String COLUMN_ADMIN_PORT  = "ADMIN_PORT";
  	public static final String COLUMN_SSL_PORT  = "SSL_PORT";
  	public static final String COLUMN_KMIP_PORT  = "KMIP_PORT";
  	public static final String COLUMN_DB_PORT  = "DB_PORT";
  	public static final String COLUMN_HADR_PORT  = "HADR_PORT";
  	public static final String COLUMN_AGENT_PORT  = "AGENT_PORT";
  	public static final String COLUMN_HADR_TYPE  = "HADR_TYPE";
  	public static final String COLUMN_INSTANCE_TYPE  = "INSTANCE_TYPE";
  	public static final String COLUMN_STATUS  = "STATUS";
  	public static final String COLUMN_DB_NAME  = "DB_NAME";
  	public static final String COLUMN_DB_USERNAME  = "DB_USERNAME";
  	public static final String COLUMN_DB_PASSWORD  = "DB_PASSWORD";
  	public static final String COLUMN_SKLM_USERNAME  = "SKLM_USERNAME";
  	public static final String COLUMN_SKLM_PASSWORD  = "SKLM_PASSWORD";
  	public static final String COLUMN_WAS_USERNAME  = "WAS_USERNAME";
  	public static final String COLUMN_WAS_PASSWORD  = "WAS_PASSWORD";
  	public static final String COLUMN_AGENT_KEYSTORE_PASSWORD  = "AGENT_KEYSTORE_PASSWORD";
  	public static final String COLUMN_STANDBY_PRIORITY_INDEX  = "STANDBY_PRIORITY_INDEX";
  	public static final String COLUMN_ACTING_PRIMARY  = "ACTING_PRIMARY";
  	public static final String COLUMN_IS_FAULTY  = "IS_FAULTY";
  	public static final String COLUMN_IS_SERVER_RESTART_REQUIRED  = "IS_SERVER_RESTART_REQUIRED";
  	public static final String COLUMN_OWNER_EMAIL_ADDR1  = "OWNER_EMAIL_ADDR1";
  	public static final String COLUMN_OWNER_EMAIL_ADDR2  = "OWNER_EMAIL_ADDR2";
  	
  	/**
  	 * Read once when the class loads. It decides whether query text and host names are logged
  	 * as-is or replaced by asterisks in every method below.
  	 */
  	private static boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

	/** The debug utility. */
	private final AgentLogger debug = AgentLogger.getDebug();

	/**
	 * Holds the shared object; it stays null until the first getInstance call.
	 */
	private static KMTMultiMasterInstanceEntity theInstance = null;

	/**
	 * Private so that objects can only come from getInstance.
	 */
	private KMTMultiMasterInstanceEntity() {
	}

	public static KMTMultiMasterInstanceEntity getInstance() {
		// The object is built on the first call; later calls return that same object.
		if (theInstance == null) {
			theInstance = new KMTMultiMasterInstanceEntity();
		}
		return theInstance;
	}
	
    /**
     * Returns a map keyed by port column name, such as TCP_PORT, for the row whose IP_HOSTNAME
     * equals hostName. With no matching row the map is empty. With several matching rows, each
     * later row overwrites the earlier values. A SQL NULL port is read by getInt as 0 and is
     * stored as 0.
     */
    public Map<String, Integer> getAllPorts(Connection connObj, String hostName) 
    		throws AgentException {
    	final String methodName = "getAllPorts()";
    	debug.entry("all", CLASS_NAME, methodName);
    	
		Map<String, Integer> listOfAllPorts = new HashMap<String, Integer>();
		// Selects only the eight port columns and binds the host name as a parameter instead of
		// joining it into the text.
		String queryStr = "SELECT "+
				COLUMN_TCP_PORT+", "+COLUMN_HTTP_PORT+", "+COLUMN_ADMIN_PORT+", "+COLUMN_SSL_PORT+", "
				+COLUMN_KMIP_PORT+", "+COLUMN_DB_PORT+", "+COLUMN_HADR_PORT+", "+COLUMN_AGENT_PORT+" FROM "+TABLE_NAME+" WHERE "
				+COLUMN_IP_HOSTNAME+" = ?";
		// The query is masked unless the flag is set, so the column list stays out of logs by
		// default.
		if (shouldDisplaySecretTags) debug.trace("all", CLASS_NAME, methodName, queryStr);
		else debug.trace("all", CLASS_NAME, methodName, "******");
		PreparedStatement statement = null;
    	try {
    		statement = connObj.prepareStatement(queryStr);
    		statement.setString(1, hostName);
    		// This result set is not closed on its own; closing the statement in the finally block
    		// also closes it.
    		ResultSet rs = statement.executeQuery();
    		int hadrPortVal = 0;
    		while (rs.next()) {
    			listOfAllPorts.put(COLUMN_TCP_PORT, rs.getInt(COLUMN_TCP_PORT));
    			listOfAllPorts.put(COLUMN_HTTP_PORT, rs.getInt(COLUMN_HTTP_PORT));
    			listOfAllPorts.put(COLUMN_ADMIN_PORT, rs.getInt(COLUMN_ADMIN_PORT));
    			listOfAllPorts.put(COLUMN_SSL_PORT, rs.getInt(COLUMN_SSL_PORT));
    			listOfAllPorts.put(COLUMN_KMIP_PORT, rs.getInt(COLUMN_KMIP_PORT));
    			listOfAllPorts.put(COLUMN_DB_PORT, rs.getInt(COLUMN_DB_PORT));
    			// negative HADR ports are left out of the map
    			hadrPortVal = rs.getInt(COLUMN_HADR_PORT);
    			// A stored HADR_PORT of -1 leaves the key out, so containsKey(COLUMN_HADR_PORT) is
    			// false. A stored 0, or a NULL read as 0, is kept.
    			if (hadrPortVal > -1) {
    				listOfAllPorts.put(COLUMN_HADR_PORT, hadrPortVal);
    			}
    			listOfAllPorts.put(COLUMN_AGENT_PORT, rs.getInt(COLUMN_AGENT_PORT));
    		}
    	} catch(SQLException e) {
    		debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			// Runs after a normal return and also after the AgentException is thrown, so the
			// statement is released on both paths.
			closeStatement(statement);
		}

    	debug.exit("all", CLASS_NAME, methodName);
    	return listOfAllPorts;
    }

    /**
     * Returns HADR_TYPE from the last row matching the host name. When no row matches, it returns
     * TYPE_HADR_LOCAL. A NULL column is also read as 0, so it cannot be told apart from the local
     * type.
     */
    public int getHadrType(Connection connObj, String instanceIpHostname) throws AgentException {
    	final String methodName = "getHadrType(connObj, instanceIpHostname)";
    	debug.entry("all", CLASS_NAME, methodName);
    	int hadrType = TYPE_HADR_LOCAL;
    	PreparedStatement statement = null;
    	String queryStr = "SELECT "+COLUMN_HADR_TYPE+" FROM "+TABLE_NAME+" WHERE "+COLUMN_IP_HOSTNAME+" = ?";
    	if (shouldDisplaySecretTags) debug.trace("all", CLASS_NAME, methodName, queryStr);
		else debug.trace("all", CLASS_NAME, methodName, "******");
    	try {
    		statement = connObj.prepareStatement(queryStr);
    		statement.setString(1, instanceIpHostname);
    		ResultSet rs = statement.executeQuery();
    		while (rs.next()) {
    			hadrType = rs.getInt(COLUMN_HADR_TYPE);
    		}
    	} catch(SQLException e) {
    		debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			closeStatement(statement);
		}

    	debug.exit("all", CLASS_NAME, methodName);
    	return hadrType;
    }

   /**
    * Returns "" when no row matches the host name. Otherwise it returns OWNER_EMAIL_ADDR1 of the
    * last matching row, which is null if that column is SQL NULL, because getString returns null
    * for NULL. Callers must handle both "" and null.
    */
   public String getOwnerEmail(Connection connObj, String instanceIpHostname) throws AgentException {
	   final String methodName = "getOwnerEmail(connObj, instanceIpHostname)";
	   debug.entry("all", CLASS_NAME, methodName);
	   String ownerEmail = "";
	   PreparedStatement statement = null;
	   String queryStr = "SELECT "+COLUMN_OWNER_EMAIL_ADDR1+", "+COLUMN_OWNER_EMAIL_ADDR2+" FROM "+
					   TABLE_NAME+" WHERE "+COLUMN_IP_HOSTNAME+
					   " =  ?";
	   if (shouldDisplaySecretTags) debug.trace("all", CLASS_NAME, methodName, queryStr);
	   else debug.trace("all", CLASS_NAME, methodName, "******");
	   try {
		   statement = connObj.prepareStatement(queryStr);
		   statement.setString(1, instanceIpHostname);
		   ResultSet rs = statement.executeQuery();
		   while (rs.next()) {
			   // Only the first address column is read into the result, although the query selects
			   // both.
			   ownerEmail = rs.getString(COLUMN_OWNER_EMAIL_ADDR1);
		   }
	   } catch(SQLException e) {
		   debug.trace("all", CLASS_NAME, methodName, e);
		   throw new AgentException(e);
	   } finally {
		   closeStatement(statement);
	   }

	   debug.exit("all", CLASS_NAME, methodName);
	   return ownerEmail;
   }
   
    /**
     * Returns null when no row matches instanceIpHostname. When several rows match, each call to
     * processResultSet replaces the previous object, so the last row wins.
     */
    public KMTMultiMasterInstance getMultiMasterInstance(Connection connObj, String instanceIpHostname) throws AgentException {
    	final String methodName = "getMultiMasterInstance(connObj, instanceIpHostname)";
    	debug.entry("all", CLASS_NAME, methodName);
    	// The host name is logged in clear only when the flag is set; otherwise it is masked.
    	if (shouldDisplaySecretTags) debug.trace("all", CLASS_NAME, methodName, "instanceIpHostname="+instanceIpHostname);
		else debug.trace("all", CLASS_NAME, methodName, "instanceIpHostname= ******");
    	KMTMultiMasterInstance multiMasterInstances = null;
    	PreparedStatement statement = null;
    	// SELECT * lets processResultSet see every column of the table, including the password
    	// columns.
    	String queryStr = "SELECT * FROM "+TABLE_NAME+" WHERE "+COLUMN_IP_HOSTNAME+" = ?";
    	if (shouldDisplaySecretTags) debug.trace("all", CLASS_NAME, methodName, queryStr);
		else debug.trace("all", CLASS_NAME, methodName, "******");
    	try {
    		statement = connObj.prepareStatement(queryStr);
    		statement.setString(1, instanceIpHostname);
    		ResultSet rs = statement.executeQuery();
    		while (rs.next()) {
    			multiMasterInstances = processResultSet(rs);
    		}
    	} catch(SQLException e) {
    		debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			closeStatement(statement);
		}
    	
    	debug.exit("all", CLASS_NAME, methodName);
    	return multiMasterInstances;
    }
    
    /**
     * Returns one KMTMultiMasterInstance per table row, in the order the driver returns them, or
     * an empty list for an empty table. Statement creation has its own try block. If it fails, the
     * exception is thrown before the query runs, and there is nothing to close.
     */
    public List<KMTMultiMasterInstance> getAll(Connection connObj) throws AgentException {
    	final String methodName = "getAll(connObj, instanceIpHostname)";
    	debug.entry("all", CLASS_NAME, methodName);
    	List<KMTMultiMasterInstance> multiMasterInstances = new ArrayList<KMTMultiMasterInstance>();
    	Statement statement = null;
    	try {
    		statement = connObj.createStatement();
    	} catch(SQLException e) {
    		debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		}
    	// There are no parameters here, so a plain Statement runs the fixed query text.
    	String queryStr = "SELECT * FROM "+TABLE_NAME;
    	if (shouldDisplaySecretTags) debug.trace("all", CLASS_NAME, methodName, queryStr);
		else debug.trace("all", CLASS_NAME, methodName, "******");
    	try {
    		ResultSet rs = statement.executeQuery(queryStr);
    		while (rs.next()) {
    			multiMasterInstances.add(processResultSet(rs));
    		}
    	} catch(SQLException e) {
    		debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException(e);
		} finally {
			closeStatement(statement);
		}
    	
    	debug.exit("all", CLASS_NAME, methodName);
    	return multiMasterInstances;
    }
    
    /**
     * Maps only the current row, so the caller must already have moved the cursor with next(). The
     * column names come from the metadata on every call. A field is set only when its column is
     * present, so absent columns keep whatever defaults KMTMultiMasterInstance has.
     */
    private KMTMultiMasterInstance processResultSet(ResultSet rs) throws SQLException {
    	KMTMultiMasterInstance kmtMultiMasterInstances = new KMTMultiMasterInstance();
    	ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
		Set<String> colNameSet = new HashSet<String>(colCount);
		// JDBC column indexes start at 1 and run to colCount inclusive.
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
		// Credential columns are copied exactly as stored; this method does not transform them.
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
			// The flag columns hold integers, and only 1 becomes true. For example, 0, 2 or a NULL
			// (read as 0) all give false. The same rule applies to IS_FAULTY and
			// IS_SERVER_RESTART_REQUIRED below.
			kmtMultiMasterInstances.setActingPrimary((rs.getInt(COLUMN_ACTING_PRIMARY) == 1));
        }
		if (colNameSet.contains(COLUMN_IS_FAULTY)) {
			kmtMultiMasterInstances.setIsFaulty((rs.getInt(COLUMN_IS_FAULTY) == 1));
        }
		if (colNameSet.contains(COLUMN_IS_SERVER_RESTART_REQUIRED)) {
			kmtMultiMasterInstances.setIsServerRestartRequired((rs.getInt(COLUMN_IS_SERVER_RESTART_REQUIRED) == 1));
        }
		// The owner address columns are read with getString, so a NULL stays null in the object.
		if (colNameSet.contains(COLUMN_OWNER_EMAIL_ADDR1)) {
			kmtMultiMasterInstances.setOwnerEmailAddress1(rs.getString(COLUMN_OWNER_EMAIL_ADDR1));
        }
		if (colNameSet.contains(COLUMN_OWNER_EMAIL_ADDR2)) {
			kmtMultiMasterInstances.setOwnerEmailAddress2(rs.getString(COLUMN_OWNER_EMAIL_ADDR2));
        }
    	
    	// The returned object is new on each call and is not shared with other rows.
    	return kmtMultiMasterInstances;
    }

    /** Closes the statement, which also closes its open result set. */
    private void closeStatement(Statement statement) {
    	// The statement is null when prepareStatement failed before assignment. Errors from close
    	// are logged and swallowed, so they never replace the caller's result or the
    	// AgentException already being thrown.
    	if (statement != null) {
    		try {
    			statement.close();
    		} catch (SQLException e) {
    			debug.trace("all", CLASS_NAME, "closeStatement()", e);
    		}
    	}
    }
}
