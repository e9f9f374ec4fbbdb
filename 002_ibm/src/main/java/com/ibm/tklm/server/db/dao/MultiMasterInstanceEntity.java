/*
 * Reads and writes rows of the KMT_MM_INSTANCE table through one shared instance that is created
 * on first use. Inserts are handed to MultiMasterInstanceFactory, and every read (by id, all rows,
 * by HADR type code, by cluster, by host) is handed to MultiMasterInstanceSearch. This class
 * itself builds only the partial update and the two kinds of delete: one row by INSTANCE_ID, or
 * every row. The update writes only the fields the change object marks as set and always stamps
 * LAST_UPDATE_TIMESTAMP. Overloads that take a Connection run on the caller's connection; the
 * others call the jdbc helpers without one.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MultiMasterInstanceEntity extends TklmEntity {

	/**
	 * Both className and CLASS_NAME hold this class's name; each method passes one or the other as
	 * the source of its debug entry and exit records.
	 */
	private static final String className = MultiMasterInstanceEntity.class.getName();

	public static final String TABLE_NAME = "KMT_MM_INSTANCE";

	/**
	 * Three groups of int codes follow, and each group starts at 0, so a bare value such as 2 has
	 * meaning only together with the group it belongs to.
	 */
	public static final int TYPE_HADR_LOCAL = 0;
	public static final int TYPE_HADR_PRIMARY = 1;
	public static final int TYPE_HADR_STANDBY = 2;
	public static final int TYPE_HADR_NODE = 3;

	public static final int TYPE_INSTANCE_STANDALONE = 0;
	public static final int TYPE_INSTANCE_REPLICATION = 1;
	public static final int TYPE_INSTANCE_MLTI_MASTER = 2;

	public static final int TYPE_STATUS_NOT_CONFIGURED = 0;
	public static final int TYPE_STATUS_NODES_CONFIGURED = 1;
	public static final int TYPE_STATUS_AGENTS_CONFIGURED = 2;
	public static final int TYPE_STATUS_DB2_CONFIGURED = 3;
	public static final int TYPE_STATUS_WAS_CONFIGURED = 4;
	public static final int TYPE_STATUS_CONFIGURED = 5;

	/**
	 * These column names are public and are also the keys MultiMasterInstanceFactory puts into its
	 * insert map, so renaming one changes both the insert and the update written here.
	 */
	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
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
	public static final String COLUMN_DB_NAME = "DB_NAME";
	public static final String COLUMN_DB_USERNAME = "DB_USERNAME";
	public static final String COLUMN_DB_PASSWORD = "DB_PASSWORD";
	public static final String COLUMN_SKLM_USERNAME = "SKLM_USERNAME";
	public static final String COLUMN_SKLM_PASSWORD = "SKLM_PASSWORD";
	public static final String COLUMN_WAS_USERNAME = "WAS_USERNAME";
	public static final String COLUMN_WAS_PASSWORD = "WAS_PASSWORD";
	public static final String COLUMN_AGENT_KEYSTORE_PASSWORD = "AGENT_KEYSTORE_PASSWORD";
	public static final String COLUMN_STANDBY_PRIORITY_INDEX = "STANDBY_PRIORITY_INDEX";
	public static final String COLUMN_ACTING_PRIMARY = "ACTING_PRIMARY";
	public static final String COLUMN_IS_FAULTY = "IS_FAULTY";
	public static final String COLUMN_IS_SERVER_RESTART_REQUIRED = "IS_SERVER_RESTART_REQUIRED";
	public static final String COLUMN_OWNER_EMAIL_ADDR1 = "OWNER_EMAIL_ADDR1";
	public static final String COLUMN_OWNER_EMAIL_ADDR2 = "OWNER_EMAIL_ADDR2";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private static final String CLASS_NAME = MultiMasterInstanceEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Built by the first getInstance call and reused after that; the constructor is private, so
	 * getInstance is the only way to get an instance.
	 */
	private static MultiMasterInstanceEntity theInstance = null;

	private MultiMasterInstanceEntity() {
	}

	public static MultiMasterInstanceEntity getInstance() {
		if (theInstance == null) {
			theInstance = new MultiMasterInstanceEntity();
		}
		return theInstance;
	}

	/**
	 * Hands the object to the factory's insert that takes no connection, and returns the same
	 * object with its instance id set from the insert parameters. A null argument is logged here
	 * as the string null, but the factory then calls toString on it and throws
	 * NullPointerException.
	 */
	public KMTMultiMasterInstance create(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
		String methodName = "create(KMTMultiMasterInstances)";
		debug.entry("klmstoreapi", className, methodName, multiMasterInstances != null ? new Object[] { multiMasterInstances } : new Object[] {"null"});
		KMTMultiMasterInstance kmtMultiMasterInstances = MultiMasterInstanceFactory.getInstance().create(multiMasterInstances);
		debug.exit("klmstoreapi", className, methodName, new Object[] { kmtMultiMasterInstances });
		return kmtMultiMasterInstances;
	}

	/**
	 * Only delegates to the search singleton; the search class decides what is returned when no
	 * row has this id.
	 */
	public KMTMultiMasterInstance lookup(String instanceId) throws TklmDataStoreException {
		String methodName = "lookup(instanceId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { instanceId });
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		KMTMultiMasterInstance multiMasterInstance = search.lookup(instanceId);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstance);
		return multiMasterInstance;
	}

	/**
	 * Same read as getAll(Connection), but the search runs without a caller-supplied connection.
	 */
	public Collection<KMTMultiMasterInstance> getAll() throws TklmDataStoreException {
		String methodName = "getAll()";
		debug.entry("klmapi", className, methodName);
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		Collection<KMTMultiMasterInstance> multiMasterInstances = search.getAll();
		debug.exit("klmapi", className, methodName);
		return multiMasterInstances;
	}

	public Collection<KMTMultiMasterInstance> getAll(Connection conn) throws TklmDataStoreException {
		String methodName = "getAll(Connection)";
		debug.entry("klmapi", className, methodName);
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		Collection<KMTMultiMasterInstance> multiMasterInstances = search.getAll(conn);
		debug.exit("klmapi", className, methodName);
		return multiMasterInstances;
	}

	/**
	 * Writes a partial update to the row whose INSTANCE_ID equals instanceId. A null id returns
	 * without touching the table, and a null change object throws NullPointerException at the
	 * first getter. String fields are written only when non-null, and int fields only when they
	 * are not -1. For example, tcpPort 9080 with httpPort -1 sets TCP_PORT and leaves HTTP_PORT as
	 * it was.
	 */
	public void update(String instanceId, KMTMultiMasterInstance multiMasterInstanceChanges) throws TklmDataStoreException {
		String methodName = "update (instanceId, multiMasterInstanceChanges)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { instanceId });
		if (instanceId == null) {
			debug.exit("klmstoreapi", className, methodName, "Null Parameters");
			return;
		}
		Update update = new Update();
		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();
		// The filter holds only the id, so only rows carrying this INSTANCE_ID are changed.
		filterParams.addParam(COLUMN_INSTANCE_ID, instanceId);
		if (multiMasterInstanceChanges.getName() != null) {
			updateParams.addParam(COLUMN_NAME, multiMasterInstanceChanges.getName());
		}
		if (multiMasterInstanceChanges.getClusterName() != null) {
			updateParams.addParam(COLUMN_CLUSTER_NAME, multiMasterInstanceChanges.getClusterName());
		}
		if (multiMasterInstanceChanges.getIpHostname() != null) {
			updateParams.addParam(COLUMN_IP_HOSTNAME, multiMasterInstanceChanges.getIpHostname());
		}
		// For every int column in this method, -1 means leave unchanged; 0 is written as a real
		// value.
		if (multiMasterInstanceChanges.getTcpPort() != -1) {
			updateParams.addParam(COLUMN_TCP_PORT, multiMasterInstanceChanges.getTcpPort());
		}
		if (multiMasterInstanceChanges.getHttpPort() != -1) {
			updateParams.addParam(COLUMN_HTTP_PORT, multiMasterInstanceChanges.getHttpPort());
		}
		if (multiMasterInstanceChanges.getAdminPort() != -1) {
			updateParams.addParam(COLUMN_ADMIN_PORT, multiMasterInstanceChanges.getAdminPort());
		}
		if (multiMasterInstanceChanges.getSslPort() != -1) {
			updateParams.addParam(COLUMN_SSL_PORT, multiMasterInstanceChanges.getSslPort());
		}
		if (multiMasterInstanceChanges.getKmipPort() != -1) {
			updateParams.addParam(COLUMN_KMIP_PORT, multiMasterInstanceChanges.getKmipPort());
		}
		if (multiMasterInstanceChanges.getDbPort() != -1) {
			updateParams.addParam(COLUMN_DB_PORT, multiMasterInstanceChanges.getDbPort());
		}
		if (multiMasterInstanceChanges.getHadrPort() != -1) {
			updateParams.addParam(COLUMN_HADR_PORT, multiMasterInstanceChanges.getHadrPort());
		}
		if (multiMasterInstanceChanges.getAgentPort() != -1) {
			updateParams.addParam(COLUMN_AGENT_PORT, multiMasterInstanceChanges.getAgentPort());
		}
		if (multiMasterInstanceChanges.getHadrType() != -1) {
			updateParams.addParam(COLUMN_HADR_TYPE, multiMasterInstanceChanges.getHadrType());
		}
		if (multiMasterInstanceChanges.getInstanceType() != -1) {
			updateParams.addParam(COLUMN_INSTANCE_TYPE, multiMasterInstanceChanges.getInstanceType());
		}
		if (multiMasterInstanceChanges.getStatus() != -1) {
			updateParams.addParam(COLUMN_STATUS, multiMasterInstanceChanges.getStatus());
		}
		if (multiMasterInstanceChanges.getDbName() != null) {
			updateParams.addParam(COLUMN_DB_NAME, multiMasterInstanceChanges.getDbName());
		}
		if (multiMasterInstanceChanges.getDbUserName() != null) {
			updateParams.addParam(COLUMN_DB_USERNAME, multiMasterInstanceChanges.getDbUserName());
		}
		if (multiMasterInstanceChanges.getDbPassword() != null) {
			updateParams.addParam(COLUMN_DB_PASSWORD, multiMasterInstanceChanges.getDbPassword());
		}
		if (multiMasterInstanceChanges.getSklmUserName() != null) {
			updateParams.addParam(COLUMN_SKLM_USERNAME, multiMasterInstanceChanges.getSklmUserName());
		}
		if (multiMasterInstanceChanges.getSklmPassword() != null) {
			updateParams.addParam(COLUMN_SKLM_PASSWORD, multiMasterInstanceChanges.getSklmPassword());
		}
		if (multiMasterInstanceChanges.getWasUserName() != null) {
			updateParams.addParam(COLUMN_WAS_USERNAME, multiMasterInstanceChanges.getWasUserName());
		}
		if (multiMasterInstanceChanges.getWasPassword() != null) {
			updateParams.addParam(COLUMN_WAS_PASSWORD, multiMasterInstanceChanges.getWasPassword());
		}
		if (multiMasterInstanceChanges.getAgentKeyStorePassword() != null) {
			updateParams.addParam(COLUMN_AGENT_KEYSTORE_PASSWORD, multiMasterInstanceChanges.getAgentKeyStorePassword());
		}
		if (multiMasterInstanceChanges.getStandbyPriorityIndex() != -1) {
			updateParams.addParam(COLUMN_STANDBY_PRIORITY_INDEX, multiMasterInstanceChanges.getStandbyPriorityIndex());
		}
		// Booleans have no unset marker, so these three columns are overwritten on every call, 1
		// for true and 0 for false. A change object meant to alter only the name still sets a flag
		// to 0 whenever its getter returns false.
		updateParams.addParam(COLUMN_ACTING_PRIMARY, multiMasterInstanceChanges.getActingPrimary() ? 1 : 0);
		updateParams.addParam(COLUMN_IS_FAULTY, multiMasterInstanceChanges.getIsFaulty() ? 1 : 0);
		updateParams.addParam(COLUMN_IS_SERVER_RESTART_REQUIRED, multiMasterInstanceChanges.getIsServerRestartRequired() ? 1 : 0);
		if (multiMasterInstanceChanges.getOwnerEmailAddress1() != null) {
			updateParams.addParam(COLUMN_OWNER_EMAIL_ADDR1, multiMasterInstanceChanges.getOwnerEmailAddress1());
		}
		if (multiMasterInstanceChanges.getOwnerEmailAddress2() != null) {
			updateParams.addParam(COLUMN_OWNER_EMAIL_ADDR2, multiMasterInstanceChanges.getOwnerEmailAddress2());
		}
		// The timestamp is added without any condition. Even a change object with every field
		// unset therefore still issues an update that moves LAST_UPDATE_TIMESTAMP to the current
		// time, as produced by TKLMUtil.formatDateToUTC.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		updateParams.addParam(COLUMN_LASTUPDATETIMESTAMP, ts);
		try {
			update.execute(TABLE_NAME, "", updateParams, filterParams);
		} catch (TklmDataStoreException e) {
			// The stack trace is printed to standard error, and the same exception is then
			// rethrown to the caller unchanged.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads by HADR type code, for example TYPE_HADR_PRIMARY (1). When several rows share the
	 * code, the search class decides which one is returned.
	 */
	public KMTMultiMasterInstance getInstanceEntry(int hadrType) throws TklmDataStoreException {
		String methodName = "getInstanceEntry(hadrType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { hadrType });
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		KMTMultiMasterInstance multiMasterInstance = search.getInstanceEntry(hadrType);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstance);
		return multiMasterInstance;
	}

	/**
	 * This statement has no WHERE clause, so it removes every row in the table.
	 */
	private static final String DELETE_ALL_RECORD = "DELETE FROM " + TABLE_NAME;

	/**
	 * Removes all rows with a statement from Utils.createStatement(); the row count from
	 * executeUpdate is only logged. An SQLException from either the delete or the close is handed
	 * to Utils.defaultSqlExceptionHandler rather than rethrown here.
	 */
	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		String methodName = "deleteAllInstanceEntries";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Statement st = null;
		try {
			st = Utils.createStatement();
			int result = st.executeUpdate(DELETE_ALL_RECORD);
			debug.entry("klmstoreapi", CLASS_NAME, "Deleted all instances : " + result);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// The finally block closes the statement whether or not the delete succeeded. st is
			// still null if createStatement failed, and the null check keeps that case from
			// throwing again.
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
				}
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Same delete, run on the caller's connection. The method closes its statement but never
	 * closes conn.
	 */
	public void deleteAllInstanceEntries(Connection conn) throws TklmDataStoreException {
		String methodName = "deleteAllInstanceEntries(Connection)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Statement st = null;
		try {
			st = Utils.createStatement(conn);
			int result = st.executeUpdate(DELETE_ALL_RECORD);
			debug.entry("klmstoreapi", CLASS_NAME, "Deleted all instances : " + result);
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sql1Exception);
				}
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Deletes the row with this INSTANCE_ID, and returns silently when the id is null. Any
	 * exception from the delete, whatever its cause, is replaced by an ObjectDoesNotExistException
	 * that carries the id and type MACHINE_INSTANCE. Callers therefore see a database failure the
	 * same way as a missing row, and the original exception is not attached.
	 */
	public void deleteInstanceEntry(String instanceId) throws TklmDataStoreException {
		String methodName = "deleteInstanceEntry(instanceId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { instanceId });
		if (instanceId == null) {
			debug.exit("klmapi", CLASS_NAME, methodName, null);
			return;
		}
		Delete delete = new Delete();
		try {
			delete.delete(TABLE_NAME, "", COLUMN_INSTANCE_ID, instanceId);
		} catch (Exception exc) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(instanceId);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.MACHINE_INSTANCE);
			throw odnee;
		}
		debug.exit("klmapi", CLASS_NAME, methodName);
	}

	/**
	 * Delegates to the search singleton with the cluster name as given, null included.
	 */
	public List<KMTMultiMasterInstance> getInstancesForCluster(String clusterName) throws TklmDataStoreException {
		String methodName = "getInstancesForCluster(clusterName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { clusterName });
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		List<KMTMultiMasterInstance> multiMasterInstances = search.getInstancesForCluster(clusterName);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstances);
		return multiMasterInstances;
	}

	/**
	 * Delegates to the search singleton; the search class decides what is returned when no row or
	 * several rows match the host.
	 */
	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName) throws TklmDataStoreException {
		String methodName = "getInstanceForIpHostName(ipHostName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { ipHostName });
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		KMTMultiMasterInstance multiMasterInstance = search.getInstanceForIpHostName(ipHostName);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, multiMasterInstance);
		return multiMasterInstance;
	}

}
