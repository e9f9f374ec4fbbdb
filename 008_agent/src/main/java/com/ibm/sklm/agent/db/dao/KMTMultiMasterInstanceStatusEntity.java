/*
 * Reads, updates and inserts rows of the KMT_MM_INSTANCE_STATUS table through JDBC, where each row
 * is keyed by instance id together with service. getInstance hands out one shared object that
 * carries all three operations. Each operation takes a Connection from the caller and neither
 * commits nor closes it; it closes only the statements and result sets it opens itself.
 * getMultiMasterStatus shows only whether a row exists, by copying that row's instance id; update
 * rewrites every other column of a matching row; create inserts a full row. SQL failures are
 * logged and rethrown wrapped in AgentException.
 */
package com.ibm.sklm.agent.db.dao;

import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class KMTMultiMasterInstanceStatusEntity {
     /**
      * Used as the class tag on every debug entry, trace and exit call below.
      */
     private static final String CLASS_NAME = KMTMultiMasterInstanceStatusEntity.class.getName();
     
     public static final String TABLE_NAME = "KMT_MM_INSTANCE_STATUS";

     public static final int STATUS_RUNNING = 0;
     public static final int STATUS_NOT_REACHABLE = 1;
     public static final int STATUS_NA = 2;

     /**
      * These names are concatenated into the SQL of all three methods, so each constant must match
      * the table's column name exactly.
      */
     public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
     public static final String COLUMN_TIME = "TIME";
     public static final String COLUMN_SERVICE = "SERVICE";
     public static final String COLUMN_TCP_PORT_STATUS = "TCP_PORT_STATUS";
     public static final String COLUMN_HTTP_PORT_STATUS = "HTTP_PORT_STATUS";
     public static final String COLUMN_ADMIN_PORT_STATUS = "ADMIN_PORT_STATUS";
     public static final String COLUMN_SSL_PORT_STATUS = "SSL_PORT_STATUS";
     public static final String COLUMN_KMIP_PORT_STATUS = "KMIP_PORT_STATUS";
     public static final String COLUMN_DB_PORT_STATUS =  "DB_PORT_STATUS";
     public static final String COLUMN_HADR_PORT_STATUS =  "HADR_PORT_STATUS";
     public static final String COLUMN_AGENT_PORT_STATUS = "AGENT_PORT_STATUS";
     public static final String COLUMN_NOTIFICATION_SENT_TIME = "NOTIFICATION_SENT_TIME";
     public static final String COLUMN_NOTIFICATION_SENT_TO = "NOTIFICATION_SENT_T0";
     public static final String COLUMN_AGENTS_REACHABLE = "AGENTS_REACHABLE";
     public static final String COLUMN_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
     public static final String COLUMN_HADR_STATUS = "HADR_STATUS";
     
     private final AgentLogger debug = AgentLogger.getDebug();
     /**
      * Created on the first getInstance call and reused after that; the object holds no per-call
      * state besides the logger.
      */
     private static KMTMultiMasterInstanceStatusEntity theInstance = null;
     
     private KMTMultiMasterInstanceStatusEntity()
     {
     }

     /**
      * Creates the instance on the first call and returns that same object on every later call.
      */
     public static KMTMultiMasterInstanceStatusEntity getInstance()
     {
          if(theInstance == null)
          {
               theInstance = new KMTMultiMasterInstanceStatusEntity();
          }
          return theInstance;
     }

     /**
      * Looks up the row that matches both instanceId and service and returns a new status object
      * holding only that row's instance id; no other column is read. When no row matches, the
      * object is still returned non-null, but its instance id stays at the object's default, so
      * that field tells an existing row from an absent one. If several rows match, the loop leaves
      * the last row's id.
      */
     public KMTMultiMasterInstanceStatus getMultiMasterStatus(Connection connObj, String instanceId, String service) throws AgentException {
          String methodName = "lookup(connObj, instanceId)";
          debug.entry("all",CLASS_NAME,methodName,new Object[] { instanceId, service });
          
          KMTMultiMasterInstanceStatus multiMasterInstanceStatus = new KMTMultiMasterInstanceStatus();
          String querySql = "SELECT " 
     		+ COLUMN_INSTANCE_ID + " FROM " 
     		+ TABLE_NAME
     	    + " WHERE "+ COLUMN_INSTANCE_ID + "= ? AND " + COLUMN_SERVICE + "= ?";
          // The full SQL text goes to the trace only when secret tags may be displayed; otherwise
          // the trace shows ****** instead.
          if (PropertyChecker.shouldDisplaySecretTags())
          {
          		debug.trace("all",CLASS_NAME,methodName,"querySql => " + querySql);
          }else{
         	debug.trace("all",CLASS_NAME,methodName,"querySql => ******");
          }

          PreparedStatement pstmt = null;
          ResultSet rs = null;

          try {
               pstmt = connObj.prepareStatement(querySql);
               // The instance id binds to parameter 1 and the service to parameter 2, in the order
               // their placeholders appear in the WHERE clause.
               pstmt.setString(1, instanceId);
               pstmt.setString(2, service);
               rs = pstmt.executeQuery();
               while (rs.next()) {
                    multiMasterInstanceStatus.setInstanceId((rs.getString(1)));
               }
          } catch (SQLException e) {
               debug.trace("all",CLASS_NAME,methodName,e);
               throw new AgentException(e);
          } finally {
               // Closing happens in finally, so both objects are released whether the query
               // succeeds or throws; the result set is closed before the statement that produced
               // it.
               SKLMAgentUtil.closeResultSet(rs);
               SKLMAgentUtil.closeStatement(pstmt);
          }

          debug.exit("all",CLASS_NAME,methodName,new Object[] { instanceId, service });
          return multiMasterInstanceStatus;
     }
     
     
     /**
      * Rewrites every non-key column of the row that matches the object's instance id and service,
      * and returns the JDBC row count: 1 when one row matched, 0 when none did, in which case
      * nothing is inserted here. If the instance id is null, it returns -1 without touching the
      * database.
      */
     public int update(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges) throws AgentException
     {
          String methodName = "update (connObj, multiMasterInstanceStatusChanges)";
         

          debug.entry("all",CLASS_NAME,methodName,new Object[] { multiMasterInstanceStatusChanges.getInstanceId() });
          // A row count from executeUpdate is 0 or more, so -1 reaches the caller only on the
          // null-id path.
          int updationStatus = -1;

          if(multiMasterInstanceStatusChanges.getInstanceId() == null )
          {
               debug.exit("all",CLASS_NAME,methodName,"Null Parameters");
               return updationStatus;
          }
          
          String queryStr = "UPDATE " 
     		+ TABLE_NAME 
     		+ " SET "
     		+ COLUMN_TIME + "= ?, " 
     		+ COLUMN_SERVICE + "= ?, " 
     		+ COLUMN_TCP_PORT_STATUS + "= ?, " 
     		+ COLUMN_HTTP_PORT_STATUS + "= ?, " 
     		+ COLUMN_ADMIN_PORT_STATUS + "= ?, " 
     		+ COLUMN_SSL_PORT_STATUS + "= ?, " 
     		+ COLUMN_KMIP_PORT_STATUS + "= ?, " 
     		+ COLUMN_DB_PORT_STATUS + "= ?, " 
     		+ COLUMN_HADR_PORT_STATUS + "= ?, " 
     		+ COLUMN_AGENT_PORT_STATUS + "= ?, " 
     		+ COLUMN_NOTIFICATION_SENT_TIME + "= ?, " 
     		+ COLUMN_NOTIFICATION_SENT_TO + "= ?, " 
     		+ COLUMN_AGENTS_REACHABLE + "= ?, " 
     		+ COLUMN_HADR_STATUS + "= ?, "
     		+ COLUMN_LAST_UPDATE_TIMESTAMP + "= ?"
     		+ " WHERE "
     			+ COLUMN_INSTANCE_ID + "= ? AND "
     			+ COLUMN_SERVICE + "= ?";
          if (PropertyChecker.shouldDisplaySecretTags())
          {
          		debug.trace("all",CLASS_NAME, methodName, "queryStr = " + queryStr);
          }else{
         	debug.trace("all",CLASS_NAME, methodName, "queryStr = ******");
          }


          
          PreparedStatement ps = null;
          try {
               ps = connObj.prepareStatement(queryStr);

               // Placeholders 1 to 15 follow the order of the SET list, and 16 and 17 follow the
               // WHERE clause; inserting a column means shifting every later index. SERVICE is set
               // to the same value it is matched on, so an update never changes it.
               ps.setTimestamp(1,TKLMUtil.formatDateToUTC(multiMasterInstanceStatusChanges.getTime()));
               ps.setString(2, multiMasterInstanceStatusChanges.getService());
               ps.setInt(3,multiMasterInstanceStatusChanges.getTcpPortStatus());
               ps.setInt(4,multiMasterInstanceStatusChanges.getHttpPortStatus());
               ps.setInt(5,multiMasterInstanceStatusChanges.getAdminPortStatus());
               ps.setInt(6,multiMasterInstanceStatusChanges.getSslPortStatus());
               ps.setInt(7,multiMasterInstanceStatusChanges.getKmipPortStatus());
               ps.setInt(8,multiMasterInstanceStatusChanges.getDbPortStatus());
               ps.setInt(9,multiMasterInstanceStatusChanges.getHadrPortStatus());
               ps.setInt(10,multiMasterInstanceStatusChanges.getAgentPortStatus());
               ps.setString(11,multiMasterInstanceStatusChanges.getNotificationSentTime());
               ps.setString(12,multiMasterInstanceStatusChanges.getNotificationSentTo());
               ps.setString(13,multiMasterInstanceStatusChanges.getAgentsReachable());
               ps.setString(14,multiMasterInstanceStatusChanges.getHadrStatus());
               // LAST_UPDATE_TIMESTAMP always takes the current time rather than any value from
               // the object.
               ps.setTimestamp(15,TKLMUtil.formatDateToUTC(new Date()));

               ps.setString(16, multiMasterInstanceStatusChanges.getInstanceId());
               ps.setString(17, multiMasterInstanceStatusChanges.getService());
               updationStatus = ps.executeUpdate();



          } catch (SQLException se) {
               debug.trace("all",CLASS_NAME,methodName, se);
               throw new AgentException(se);
          } finally {
               SKLMAgentUtil.closeStatement(ps);
          }

          debug.exit("all",CLASS_NAME,methodName);
          return updationStatus;

     }


     
     /**
      * Inserts one row built from every field of the object and returns that same object. The
      * stored LAST_UPDATE_TIMESTAMP is the current time and is not copied back into the returned
      * object. Unlike update, a null instance id raises AgentException instead of returning a
      * sentinel value.
      */
     public KMTMultiMasterInstanceStatus create(Connection connObj, KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws AgentException
     {
    	 String METHOD_NAME = "create(connObj, multiMasterInstanceStatus)";
         debug.entry("all",CLASS_NAME,METHOD_NAME);
          
          
         
          if(multiMasterInstanceStatus.getInstanceId() == null )
          {
               debug.exit("all",CLASS_NAME,METHOD_NAME,"Null Parameters");
               throw new AgentException("Instance ID is null");
          }
          
          // The statement lists sixteen columns and sixteen placeholders; both lists must stay in
          // step with the setter indexes below.
          String queryStr = "INSERT INTO " 
     		+ TABLE_NAME 
     		+ " (" 
     		+ COLUMN_INSTANCE_ID + ", " 
     		+ COLUMN_TIME + ", " 
     		+ COLUMN_SERVICE
     		+ "," + COLUMN_TCP_PORT_STATUS + ", " 
     		+ COLUMN_HTTP_PORT_STATUS + ", " 
     		+ COLUMN_ADMIN_PORT_STATUS + ", " 
     		+ COLUMN_SSL_PORT_STATUS + ", " 
     		+ COLUMN_KMIP_PORT_STATUS + ", " 
     		+ COLUMN_DB_PORT_STATUS + ", " 
     		+ COLUMN_HADR_PORT_STATUS + ", " 
     		+ COLUMN_AGENT_PORT_STATUS + ", "
     		+ COLUMN_NOTIFICATION_SENT_TIME + ", "
     		+ COLUMN_NOTIFICATION_SENT_TO + ", "
     		+ COLUMN_AGENTS_REACHABLE + ", " 
     		+ COLUMN_HADR_STATUS + ", "
     		+ COLUMN_LAST_UPDATE_TIMESTAMP
     		+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
          if (PropertyChecker.shouldDisplaySecretTags())
          {
         	  debug.trace("all",CLASS_NAME, METHOD_NAME, "queryStr = " + queryStr);
          }else{
         	 debug.trace("all",CLASS_NAME, METHOD_NAME, "queryStr = ******");
          }

          
          PreparedStatement ps = null;
          
          try {
               ps = connObj.prepareStatement(queryStr);

               ps.setString(1, multiMasterInstanceStatus.getInstanceId());
               ps.setTimestamp(2,TKLMUtil.formatDateToUTC(multiMasterInstanceStatus.getTime()));
               ps.setString(3, multiMasterInstanceStatus.getService());
               ps.setInt(4,multiMasterInstanceStatus.getTcpPortStatus());
               ps.setInt(5,multiMasterInstanceStatus.getHttpPortStatus());
               ps.setInt(6,multiMasterInstanceStatus.getAdminPortStatus());
               ps.setInt(7,multiMasterInstanceStatus.getSslPortStatus());
               ps.setInt(8,multiMasterInstanceStatus.getKmipPortStatus());
               ps.setInt(9,multiMasterInstanceStatus.getDbPortStatus());
               ps.setInt(10,multiMasterInstanceStatus.getHadrPortStatus());
               ps.setInt(11,multiMasterInstanceStatus.getAgentPortStatus());
               ps.setString(12,multiMasterInstanceStatus.getNotificationSentTime());
               ps.setString(13,multiMasterInstanceStatus.getNotificationSentTo());
               ps.setString(14,multiMasterInstanceStatus.getAgentsReachable());
               ps.setString(15,multiMasterInstanceStatus.getHadrStatus());
               ps.setTimestamp(16,TKLMUtil.formatDateToUTC(new Date()));
               // The returned row count is ignored; any database rejection of the insert surfaces
               // as an SQLException wrapped in AgentException.
               ps.executeUpdate();
          } catch (SQLException e) {
               debug.trace("all",CLASS_NAME,METHOD_NAME,e);
               throw new AgentException(e);
          } finally {
               SKLMAgentUtil.closeStatement(ps);
          }
          debug.exit("all",CLASS_NAME,METHOD_NAME);
          return multiMasterInstanceStatus;
     }
}
