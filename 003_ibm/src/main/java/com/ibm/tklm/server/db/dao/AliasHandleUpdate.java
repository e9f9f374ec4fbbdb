/*
 * Maintains per-prefix counter offsets in KMT_ALIAS_HANDLE rows belonging to the current SKLM
 * instance id. Each public method opens a connection and reads the matching row through
 * processRow. It then runs the same UPDATE, writing the new offset and a UTC timestamp, and
 * requires exactly one updated row. The increment method adds to the stored offset and needs the
 * row to exist beforehand; the set method overwrites the offset with a given value. SQL errors go
 * to Utils.defaultSqlExceptionHandler, and cleanup failures become TklmDataStoreException.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

public class AliasHandleUpdate {
	
	   private KMSDebug debug =  KMSDebug.getDebug(); 
		public static final String className = AliasHandleUpdate.class.getName(); 
		private static AliasHandleUpdate theInstance = null;
		/**
		 * Both statements are keyed by PREFIX and INSTANCE_ID; the instance id always comes from
		 * SKLMInstance, never from the caller.
		 */
		private final String PREFIX_AND_INSTANCE_ID_BY_PREFIX_QUERY = "Select * from KMT_ALIAS_HANDLE where PREFIX=? AND INSTANCE_ID=?";
		private final String UPDATE_QUERY = "Update KMT_ALIAS_HANDLE set COUNTER_OFFSET = ? ,LAST_UPDATE_TIMESTAMP = ?  where PREFIX = ? AND INSTANCE_ID = ?"; 
		  
		/**
		 * Both public methods are synchronized on this single object, so calls through it run one
		 * at a time within one JVM.
		 */
		public static AliasHandleUpdate getInstance() {
			if (theInstance == null) {
				theInstance = new AliasHandleUpdate();
			}

			return theInstance;
		}
		private AliasHandleUpdate(){
		}
			
		/**
		 * This method updates the offset value corresponding to the prefix.
		 * @param prefix
		 * @param incrementalCounterOffsetValue
		 * @return newCounterOffset
		 * @throws TklmDataStoreException
		 */
		 
		synchronized public long updateAliasHandleCounterOffset(String prefix, long incrementalCounterOffsetValue) throws TklmDataStoreException {
			final String methodName = "incrementalCounterOffsetValue(prefix,incrementalCounterOffsetValue)" ;
			boolean updateResult = false;
			debug.entry("klmstoreapi", className,methodName);
			String instanceID= SKLMInstance.getSKLMInstance().getInstanceId();
			PreparedStatement prepSt = null;
			ResultSet rs = null;
			long rowChangeTokenVal = 0;
			long newCounterOffset = 0;
			AliasHandle aliasHandle = null;
			Connection conn = null;
			try {
				
				conn = ConnectionFactory.getInstance().getConnection();
				conn.getMetaData();	
				// Read-committed isolation is set on each new connection before the select and
				// update.
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				
				prepSt = conn.prepareStatement(PREFIX_AND_INSTANCE_ID_BY_PREFIX_QUERY);
				prepSt.setString(1,prefix);
				prepSt.setString(2,instanceID);
				
				rs = prepSt.executeQuery(); 
				// If several rows match, each is parsed in turn and only the last one is kept.
				while(rs.next()){
					debug.trace("kmipserver", className, "ResultSet found :", "");
					aliasHandle=	processRow(rs);
				}
				
				// No matching row means the offset cannot be incremented, so the method throws
				// before any update is issued.
				if (aliasHandle == null) {
					throw new TklmDataStoreException("Fail to update AliasHandle row counter");
				}
				// For example, a stored offset of 100 and an increment of 5 writes and returns
				// 105.
				newCounterOffset = aliasHandle.getCounterOffset() + incrementalCounterOffsetValue;

				prepSt = conn.prepareStatement(UPDATE_QUERY);
				prepSt.setLong(1, newCounterOffset);

				// The update time is stored as a UTC timestamp built from the current date.
				Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
				prepSt.setObject(2, ts);
				prepSt.setString(3, prefix);
				prepSt.setString(4, instanceID);

				int updateCount = prepSt.executeUpdate();
				
				debug.trace("klmapi", className,methodName,"updateCount : "+updateCount);
				// The connection is closed right after the update; the finally block closes it
				// again.
				conn.close();
								
				// Zero or several updated rows are both treated as failure.
				if(updateCount != 1 ){
					throw new TklmDataStoreException("Fail to update AliasHandle row counter");
				} 
				
			} catch (SQLException sqlException) {
				// SQL errors are handed to the shared handler, labelled with the Insert class name
				// and "executeCustomQuery()".
				Utils.defaultSqlExceptionHandler(Insert.class.getName(),
						"executeCustomQuery()", sqlException);
			} finally {
				try {
					if (prepSt != null)
						try {
							prepSt.close();
						} catch (SQLException sql1Exception) {
							Utils.defaultSqlExceptionHandler(Insert.class
									.getName(), "executeCustomQuery()",
									sql1Exception);

						}
					if (conn != null)
						conn.close();
				} catch (Exception ex) {
					// Any failure while closing the statement or connection becomes a
					// TklmDataStoreException carrying only the message.
					throw new TklmDataStoreException(ex.getMessage());
				}
			}
			debug.exit("klmstoreapi", className,methodName);
			// Returns the offset just written, i.e. the old stored value plus the increment.
			return newCounterOffset;
		}
		
		
		
		/**
		 * This method sets the value of offset corresponding to prefix in database
		 * @param prefix
		 * @param staticCounterOffsetValue
		 * @return newCounterOffset
		 * @throws TklmDataStoreException
		 */
		 
		synchronized public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws TklmDataStoreException {
			
			
			final String methodName = "setAliasHandleCounterOffset(prefix,staticCounterOffsetValue)" ;
			boolean updateResult = false;
			//convert prefix to lowercase
			prefix=prefix.toLowerCase();
			debug.entry("klmstoreapi", className,methodName);
			debug.trace("klmapi", className,methodName,"prefix : "+prefix+"\tstaticCounterOffsetValue : "+staticCounterOffsetValue);
			
			String instanceID= SKLMInstance.getSKLMInstance().getInstanceId();
			PreparedStatement prepSt = null;
			ResultSet rs = null;
			long newCounterOffset = 0;
			AliasHandle aliasHandle = null;
			Connection conn = null;
			try {
				
				conn = ConnectionFactory.getInstance().getConnection();
				conn.getMetaData();	
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				
				prepSt = conn.prepareStatement(PREFIX_AND_INSTANCE_ID_BY_PREFIX_QUERY);
				prepSt.setString(1,prefix);
				prepSt.setString(2,instanceID);
				
				rs = prepSt.executeQuery(); 
				// The row read here does not affect the new value; if no row exists, the update
				// touches nothing and the check below throws.
				while(rs.next()){
					debug.trace("kmipserver", className, "ResultSet found :", "");
					aliasHandle=	processRow(rs);
				}
				
				//assigning new static counter offset value
				
				newCounterOffset = staticCounterOffsetValue;

				prepSt = conn.prepareStatement(UPDATE_QUERY);
				prepSt.setLong(1, newCounterOffset);

				Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
				prepSt.setObject(2, ts);
				prepSt.setString(3, prefix);
				prepSt.setString(4, instanceID);

				int updateCount = prepSt.executeUpdate();
				
				debug.trace("klmapi", className,methodName,"updateCount : "+updateCount);
				conn.close();
								
				// Exactly one row must change, so this method cannot create a missing prefix row.
				if(updateCount != 1 ){
					throw new TklmDataStoreException("Fail to Set AliasHandle row counter");
				} 	
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(Insert.class.getName(),
						"executeCustomQuery()", sqlException);
			} finally {
				try {
					if (prepSt != null)
						try {
							prepSt.close();
						} catch (SQLException sql1Exception) {
							Utils.defaultSqlExceptionHandler(Insert.class
									.getName(), "executeCustomQuery()",
									sql1Exception);

						}
					if (conn != null)
						conn.close();
				} catch (Exception ex) {
					throw new TklmDataStoreException(ex.getMessage());
				}
			}
			debug.exit("klmstoreapi", className,methodName);
			return newCounterOffset;
		}
		
		
		/**
		 * Builds an AliasHandle from whichever of PREFIX, HANDLE_ID, INSTANCE_ID and
		 * COUNTER_OFFSET the result set has. The object is created from PREFIX, and the other
		 * columns fill it in.
		 */
		private AliasHandle processRow(ResultSet rs) throws TklmDataStoreException, SQLException {
			final String methodName = "processRow(ResultSet)";
			debug.entry("klmstoreapi", className,methodName);
			AliasHandle aliasHandle = null;
			Set<String> colNameSet = Utils.getColumnNameSet(rs);
			/**
			 * PREFIX, HANDLE_ID, INSTANCE_ID, COUNTER_OFFSET
			 */
			if (colNameSet.contains("PREFIX")) {
				String prefix = rs.getString("PREFIX");
				aliasHandle = new AliasHandle(prefix);
				debug.trace("klmstoreapi", className,"Prefix : " + prefix,"");
			}
			if (colNameSet.contains("HANDLE_ID")) {
				String handleId = rs.getString("HANDLE_ID");
				aliasHandle.setUuid(handleId);
				debug.trace("klmstoreapi", className,"HandleId : " + handleId,"");
			}
			if (colNameSet.contains("INSTANCE_ID")) {
				String instanceId = rs.getString("INSTANCE_ID");
				aliasHandle.setInstanceId(instanceId);
				debug.trace("klmstoreapi", className,"InstanceId : " + instanceId,"");
			}
			
			if (colNameSet.contains("COUNTER_OFFSET")) {
				// By JDBC rules getLong returns 0 for a SQL NULL, so a null offset is read as 0.
				Long counter = rs.getLong("COUNTER_OFFSET");
				aliasHandle.setCounterOffset(counter);
				debug.trace("klmstoreapi", className,"counter : " + counter,"");

			}
			
			debug.exit("klmstoreapi", className,methodName);
			return aliasHandle;
		}
		
		
		
}
