/*
 * Reads and maintains per-instance monitoring status rows of a multi-master cluster, held in
 * KMT_MM_INSTANCE_STATUS and joined with KMT_MM_INSTANCE. Create, lookup and list calls go to the
 * status factory and search singletons, while update and the three node-status queries run JDBC
 * here. Each query method opens its own Statement through Utils, maps rows by column position into
 * value objects, and always releases the result set and statement through closeStatusResources.
 * SQL failures are traced and rethrown as TklmDataStoreException, except in update, which prints
 * and swallows them.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Data-access entity for instance status rows; callers reach it only through getInstance because
 * the constructor is private.
 */
public class MultiMasterInstanceStatusEntity extends TklmEntity {
	/**
	 * Holds the same class name as CLASS_NAME; some trace calls use one and some the other.
	 */
	private static final String className = MultiMasterInstanceStatusEntity.class.getName();
	
	public static final  String TABLE_NAME = "KMT_MM_INSTANCE_STATUS";

    /**
     * Port status codes; STATUS_NOT_REACHABLE is also the default that getAllNodesLatestStatus
     * puts in for a missing port-monitoring row.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_NOT_REACHABLE = 1;
    public static final int STATUS_NA = 2;
	
	//column names
    public static final String COLUMN_SERVICE = "SERVICE";
    public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
    public static final String COLUMN_TIME = "TIME";
    public static final String COLUMN_TCP_PORT_STATUS = "TCP_PORT_STATUS";
    public static final String COLUMN_HTTP_PORT_STATUS = "HTTP_PORT_STATUS";
    public static final String COLUMN_ADMIN_PORT_STATUS = "ADMIN_PORT_STATUS";
    public static final String COLUMN_SSL_PORT_STATUS = "SSL_PORT_STATUS";
    public static final String COLUMN_KMIP_PORT_STATUS = "KMIP_PORT_STATUS";
    public static final String COLUMN_DB_PORT_STATUS = "DB_PORT_STATUS";
    public static final String COLUMN_HADR_PORT_STATUS = "HADR_PORT_STATUS";
    public static final String COLUMN_AGENT_PORT_STATUS = "AGENT_PORT_STATUS";
    public static final String COLUMN_NOTIFICATION_SENT_TIME = "NOTIFICATION_SENT_TIME";
    public static final String COLUMN_NOTIFICATION_SENT_TO = "NOTIFICATION_SENT_T0";
    public static final String COLUMN_AGENTS_REACHABLE = "AGENTS_REACHABLE";
    public static final String HADR_STATUS = "HADR_STATUS";
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
    private static final String CLASS_NAME = MultiMasterInstanceStatusEntity.class.getName();
    /**
     * Shared tracer for entry, exit and trace records of every method here.
     */
    private final KMSDebug debug = KMSDebug.getDebug();
    private static MultiMasterInstanceStatusEntity theInstance = null;

    private MultiMasterInstanceStatusEntity() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static MultiMasterInstanceStatusEntity getInstance() {
        if (theInstance == null) {
        	theInstance = new MultiMasterInstanceStatusEntity();
        }
        return theInstance;
    }

	/**
	 * Delegates to the status factory singleton; a null argument is traced as the text "null" and
	 * still passed on unchanged.
	 */
	public KMTMultiMasterInstanceStatus create(
			KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws TklmDataStoreException {
		final String methodName = "create(KMTMultiMasterInstanceStatus)";
        debug.entry("klmstoreapi", className, methodName, (multiMasterInstanceStatus != null ?
                new Object[]{multiMasterInstanceStatus} :
                new Object[]{"null"}));
        KMTMultiMasterInstanceStatus kmtMultiMasterInstanceStatus = MultiMasterInstanceStatusFactory.getInstance().create(multiMasterInstanceStatus);
        debug.exit("klmstoreapi", className, methodName, new Object[]{kmtMultiMasterInstanceStatus});
        return kmtMultiMasterInstanceStatus;
	}

	/**
	 * Delegates the lookup by instance id to the search singleton and returns whatever it finds.
	 */
	public KMTMultiMasterInstanceStatus lookup(String instanceId) throws TklmDataStoreException {
		final String methodName = "lookup(instanceId)";
        debug.entry("klmstoreapi", CLASS_NAME, "lookup(instanceId)", new Object[]{instanceId});
        MultiMasterInstanceStatusSearch search = MultiMasterInstanceStatusSearch.getInstance();
        KMTMultiMasterInstanceStatus multiMasterInstanceStatus = search.lookup(instanceId);

        debug.exit("klmstoreapi", CLASS_NAME, "lookup(instanceId)", multiMasterInstanceStatus);
        return multiMasterInstanceStatus;
	}

	/**
	 * Returns the search singleton's full collection of status rows unchanged.
	 */
	public Collection<KMTMultiMasterInstanceStatus> getAll() throws TklmDataStoreException {
        final String methodName = "getAll()";
        debug.entry("klmapi", className, methodName);
        MultiMasterInstanceStatusSearch search = MultiMasterInstanceStatusSearch.getInstance();
        Collection<KMTMultiMasterInstanceStatus> multiMasterInstanceStatus = null;
        multiMasterInstanceStatus = search.getAll();
        debug.exit("klmapi", className, methodName);
        return multiMasterInstanceStatus;
	}

	/**
	 * Passes the service name straight to the search singleton, which does the filtering.
	 */
	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatusOfType(String service) throws TklmDataStoreException {
        final String methodName = "getAllInstanceStatusOfType()";
        debug.entry("klmapi", className, methodName);
        MultiMasterInstanceStatusSearch search = MultiMasterInstanceStatusSearch.getInstance();
        Collection<KMTMultiMasterInstanceStatus> multiMasterInstanceStatus = null; 
        multiMasterInstanceStatus = search.getAllInstanceStatusOfType(service);
        debug.exit("klmapi", className, methodName);
        return multiMasterInstanceStatus;
	}

	/**
	 * Stamps the current time on the status rows of one instance; a null id returns at once and
	 * writes nothing.
	 */
	public void update(String instanceId, KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges)
			throws TklmDataStoreException {
	    final String methodName = "update (instanceId, multiMasterInstanceStatusChanges)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { instanceId});

        if (instanceId == null ) {
            debug.exit("klmstoreapi", className, methodName, "Null Parameters");
            return;
        }
        Update update = new Update();
        NamedParameters updateParams = new NamedParameters();
        NamedParameters filterParams = new NamedParameters();
        // The filter holds only the instance id, not a service, so the stamp is not limited to one
        // monitoring service's row.
        filterParams.addParam(COLUMN_INSTANCE_ID, instanceId);
        try {
            // only the last update timestamp of the instance is refreshed
            Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
            updateParams.addParam(COLUMN_LASTUPDATETIMESTAMP, ts);
            update.execute(TABLE_NAME, "", updateParams, filterParams);
        } catch (TklmDataStoreException e) {
            e.printStackTrace();
        }
	}
	
	 /**
	  * Runs two queries in turn: a count of cluster instances, which is only written to the trace
	  * log, then one row of port status per instance.
	  */
	 public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus() throws TklmDataStoreException {
	    final String methodName = "getAllNodesStatus()";
	    debug.entry("klmstoreapi", className, methodName);
	    List<KMTMultiMasterInstanceDetailsStatus> multiMasterInstanceStatus = new ArrayList<KMTMultiMasterInstanceDetailsStatus>();
	    int instanceCount = 0;
        String sql = "SELECT COUNT(*) FROM " + "KMT_MM_INSTANCE";
        debug.trace("server", CLASS_NAME, methodName, "query to get number of nodes in the cluster = " + sql);

        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            // COUNT(*) returns exactly one row, so the loop runs once and leaves the count in
            // instanceCount.
            while (rs.next()) {
            	instanceCount = rs.getInt(1);
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            // Closing here, before the second query reuses rs and statement, stops the first
            // statement from staying open.
            closeStatusResources(rs, statement);
        }
        debug.trace("server", CLASS_NAME, methodName, "Number of nodes in the cluster = " + instanceCount);
        
        // An inner join, so an instance with no 'PortMonitoringService' status row is left out of
        // the list entirely.
        sql = "SELECT I.HADR_TYPE, I.NAME, I.IP_HOSTNAME, I.ACTING_PRIMARY, I_S.AGENT_PORT_STATUS, I_S.LAST_UPDATE_TIMESTAMP, I_S.KMIP_PORT_STATUS, I_S.SSL_PORT_STATUS, I_S.TCP_PORT_STATUS, I_S.HTTP_PORT_STATUS, I_S.ADMIN_PORT_STATUS, I_S.DB_PORT_STATUS, I.INSTANCE_ID FROM KMT_MM_INSTANCE I JOIN KMT_MM_INSTANCE_STATUS I_S ON I." + "INSTANCE_ID" + "=I_S." + COLUMN_INSTANCE_ID + "  WHERE " + COLUMN_SERVICE + " = 'PortMonitoringService'"; // fetch status of all the nodes here...
        debug.trace("server", CLASS_NAME, methodName, "query to get all nodes status = " + sql);

        statement = null;
        rs = null;
        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            while (rs.next()) {
            	KMTMultiMasterInstanceDetailsStatus instanceDetails = new KMTMultiMasterInstanceDetailsStatus();
            	// Getter indexes follow the order of the SELECT list, so any change to that list
            	// needs these indexes changed to match.
            	instanceDetails.setHadrType(rs.getInt(1));
            	instanceDetails.setName(rs.getString(2));
            	instanceDetails.setIpHostName(rs.getString(3));
            	// Only a stored 1 counts as acting primary; 0 or any other value gives false, and
            	// SQL NULL is read as 0 by getInt.
            	instanceDetails.setActingPrimary((rs.getInt(4) == 1));
            	instanceDetails.setAgentPortStatus(rs.getInt(5));
            	// The timestamp is read as a string, so the caller receives the driver's text
            	// form, not a Timestamp.
            	instanceDetails.setLastUpdateTimeStamp(rs.getString(6));
            	instanceDetails.setKmipPortStatus(rs.getInt(7));
            	instanceDetails.setSslPortStatus(rs.getInt(8));
            	instanceDetails.setTcpPortStatus(rs.getInt(9));
            	instanceDetails.setHttpPortStatus(rs.getInt(10));
            	instanceDetails.setAdminPortStatus(rs.getInt(11));
            	instanceDetails.setDbPortStatus(rs.getInt(12));
            	instanceDetails.setInstanceId(rs.getString(13));
            	multiMasterInstanceStatus.add(instanceDetails);
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            closeStatusResources(rs, statement);
        }
		return multiMasterInstanceStatus;
	 }
	 
	 /**
	  * Builds one row per instance that merges its latest port-monitoring and agent-monitoring
	  * status, filling in defaults when a service row is missing.
	  */
	 public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus() throws TklmDataStoreException {
		    final String methodName = "getAllNodesLatestStatus()";
		    debug.entry("klmstoreapi", className, methodName);
		    List<KMTMultiMasterInstanceDetailsStatus> multiMasterInstanceStatus = new ArrayList<KMTMultiMasterInstanceDetailsStatus>();
		    
	        String sql = "SELECT I.INSTANCE_ID, I.IP_HOSTNAME, I.HADR_TYPE, I.ACTING_PRIMARY, I.STATUS, " +

	        			//latest port monitoring data
	        			"COALESCE(PM." + COLUMN_SERVICE + ", '" + "PortMonitoringService" + "') AS PMSERVICE, " +
	        			"COALESCE(PM." + COLUMN_TCP_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS TCP_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_HTTP_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS HTTP_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_ADMIN_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS ADMIN_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_SSL_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS SSL_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_KMIP_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS KMIP_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_DB_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS DB_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_HADR_PORT_STATUS + ", " + STATUS_NOT_REACHABLE + ") AS HADR_PORT_STATUS, " +
	        			"COALESCE(PM." + COLUMN_AGENT_PORT_STATUS  + ", " + STATUS_NOT_REACHABLE + ") AS AGENT_PORT_STATUS, " +
	        			"PM." + COLUMN_LASTUPDATETIMESTAMP + " AS PMLUTIME, " +

	        			//latest agent monitoring data
	        			"COALESCE(AM."+MultiMasterInstanceStatusEntity.COLUMN_SERVICE+",'" + "AgentMonitoring"+"') AS AMSERVICE, " +
	        			"COALESCE(AM."+MultiMasterInstanceStatusEntity.COLUMN_AGENTS_REACHABLE+",'') AGENTS_REACHABLE, " +
	        			"AM."+MultiMasterInstanceStatusEntity.COLUMN_LASTUPDATETIMESTAMP +" AS AMLUTIME " +


	                    "FROM "+"KMT_MM_INSTANCE"+" AS I " + "FULL OUTER JOIN (SELECT "+MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID+", "+MultiMasterInstanceStatusEntity.COLUMN_SERVICE+", "+ MultiMasterInstanceStatusEntity.COLUMN_AGENTS_REACHABLE+", "+MultiMasterInstanceStatusEntity.COLUMN_LASTUPDATETIMESTAMP+" FROM "+MultiMasterInstanceStatusEntity.TABLE_NAME + " WHERE "+MultiMasterInstanceStatusEntity.COLUMN_SERVICE+" = '" + "AgentMonitoring" + "') AS AM " + "ON AM."+MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID +" = I."+"INSTANCE_ID" + " " + "FULL OUTER JOIN (SELECT " + MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID + ", " + MultiMasterInstanceStatusEntity.COLUMN_SERVICE + ", " + MultiMasterInstanceStatusEntity.COLUMN_TCP_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_HTTP_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_ADMIN_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_SSL_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_KMIP_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_DB_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_HADR_PORT_STATUS + ", " + MultiMasterInstanceStatusEntity.COLUMN_AGENT_PORT_STATUS + ", "+ MultiMasterInstanceStatusEntity.COLUMN_LASTUPDATETIMESTAMP + " " + "FROM " + MultiMasterInstanceStatusEntity.TABLE_NAME + " " + "WHERE " + MultiMasterInstanceStatusEntity.COLUMN_SERVICE + " = '" + "PortMonitoringService" + "') AS PM " + "ON PM." + MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID + " = I." + "INSTANCE_ID" ;
	           
	        debug.trace("server", CLASS_NAME, methodName, "Query to get the latest status of all the nodes = " + sql);

	        Statement statement = null;
	        ResultSet rs = null;
	        try {
	            statement = Utils.createStatement();
	            rs = statement.executeQuery(sql);
	            while (rs.next()) {
	            	KMTMultiMasterInstanceDetailsStatus instanceDetails = new KMTMultiMasterInstanceDetailsStatus();
	            	instanceDetails.setInstanceId(rs.getString(1));
	            	instanceDetails.setIpHostName(rs.getString(2));
	            	instanceDetails.setHadrType(rs.getInt(3));
	            	instanceDetails.setActingPrimary((rs.getInt(4) == 1));
	            	// Column 5 is I.STATUS from the instance table; it is stored as the sync
	            	// status.
	            	instanceDetails.setSyncStatus(rs.getInt(5));
	            	
	            	// Columns 6 to 15 come from the PM subquery and 16 to 18 from AM, in the order
	            	// of the SELECT list, so these indexes must follow any change to it.
	            	instanceDetails.setPortMonService(rs.getString(6));
	        		instanceDetails.setTcpPortStatus(rs.getInt(7));
	        		instanceDetails.setHttpPortStatus(rs.getInt(8));
	        		instanceDetails.setAdminPortStatus(rs.getInt(9));
	        		instanceDetails.setSslPortStatus(rs.getInt(10));
	        		instanceDetails.setKmipPortStatus(rs.getInt(11));
	        		instanceDetails.setDbPortStatus(rs.getInt(12));
	        		instanceDetails.setHadrPortStatus(rs.getInt(13));
	            	instanceDetails.setAgentPortStatus(rs.getInt(14));
	            	instanceDetails.setPortMonLastUpdateTimeStamp(rs.getString(15));
	            	
	            	instanceDetails.setAgentMonService(rs.getString(16));
	            	// With no agent-monitoring row this is the empty string from COALESCE; the AM
	            	// timestamp below stays null.
	            	instanceDetails.setAgentsReachable(rs.getString(17));
	            	instanceDetails.setAgentMonLastUpdateTimeStamp(rs.getString(18));
	            	multiMasterInstanceStatus.add(instanceDetails);

		            debug.trace("server", CLASS_NAME, methodName, "Latest status of all the nodes " +instanceDetails);
	            }
	        } catch (SQLException e) {
	            debug.trace("server", CLASS_NAME, methodName, e);
	            throw new TklmDataStoreException(e);
	        } finally {
	            closeStatusResources(rs, statement);
	        }
			return multiMasterInstanceStatus;
	}

	/**
	 * Returns the newest 'AgentMonitoring' row for one instance, holding the reachable agents and
	 * the run time; the list has zero or one element.
	 */
	public List<KMTMultiMasterInstanceStatus> getRechableNodes(String instanceId) throws TklmDataStoreException {
	    final String methodName = "getRechableNodes(instanceId)";
	    debug.entry("klmstoreapi", className, methodName);
	    List<KMTMultiMasterInstanceStatus> multiMasterInstanceStatus = new ArrayList<KMTMultiMasterInstanceStatus>();
	    // quotes are doubled so the id stays inside the SQL string literal
	    String escapedInstanceId = instanceId != null ? instanceId.replace("'", "''") : null;
        // ORDER BY LAST_UPDATE_TIMESTAMP DESC together with FETCH FIRST ROW ONLY keeps only the
        // latest row. For example, with rows stamped 10:00 and 10:05, only the 10:05 row is
        // returned.
        String sql = "SELECT " + COLUMN_INSTANCE_ID + ", " + COLUMN_AGENTS_REACHABLE + ", "+COLUMN_TIME+" FROM " + TABLE_NAME + " WHERE " + COLUMN_SERVICE + " = '" + "AgentMonitoring" + "' AND " + COLUMN_INSTANCE_ID + " = '" + escapedInstanceId + "' ORDER BY "+COLUMN_LASTUPDATETIMESTAMP+" DESC FETCH FIRST ROW ONLY";
        debug.trace("server", CLASS_NAME, methodName, "query to get the agents rechable from this node = " + sql);
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = Utils.createStatement();
            rs = statement.executeQuery(sql);
            // At most one row is returned, so this loop adds at most one element; an instance with
            // no AgentMonitoring row yields an empty list.
            while (rs.next()) {
            	KMTMultiMasterInstanceStatus instanceStatus = new KMTMultiMasterInstanceStatus();
            	instanceStatus.setInstanceId(rs.getString(1));
            	instanceStatus.setAgentsReachable(rs.getString(2));     	
            	// TIME is read as a Timestamp here, while the trace below prints it as text
            	// through getString.
            	instanceStatus.setTime(rs.getTimestamp(3));
            	
            	multiMasterInstanceStatus.add(instanceStatus);
            	debug.trace("server", CLASS_NAME, methodName, "last 'AgentMonitoring' ran on " + rs.getString(1) + " at " + rs.getString(3));
            }
        } catch (SQLException e) {
            debug.trace("server", CLASS_NAME, methodName, e);
            throw new TklmDataStoreException(e);
        } finally {
            closeStatusResources(rs, statement);
        }
		return multiMasterInstanceStatus;
	}

	/**
	 * Closes the result set before its statement. Either argument may be null, as it is when
	 * createStatement or executeQuery failed first.
	 */
	private void closeStatusResources(ResultSet rs, Statement statement) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			debug.trace("server", CLASS_NAME, "closeStatusResources", e);
		}
		// Kept in its own try so the statement is still closed when closing the result set failed.
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			debug.trace("server", CLASS_NAME, "closeStatusResources", e);
		}
	}
}
