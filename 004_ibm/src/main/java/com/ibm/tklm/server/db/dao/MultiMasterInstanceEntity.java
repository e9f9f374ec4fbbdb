/*
 * Data-access layer for rows of the KMT_MM_INSTANCE table, reached through one lazily created
 * shared object. Writes and reads go to different helpers: create hands the value object to
 * MultiMasterInstanceFactory, and the lookups hand their key to MultiMasterInstanceSearch. update
 * and deleteInstanceEntry build their own JDBC Update and Delete statements, filtered by
 * INSTANCE_ID. The column-name constants defined here are also used by the factory, so both
 * classes stay tied to the same names. Most methods trace their entry and exit through KMSDebug.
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

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MultiMasterInstanceEntity extends TklmEntity {
	private static final String className = MultiMasterInstanceEntity.class.getName();
    public static final String TABLE_NAME = "KMT_MM_INSTANCE";

    /**
     * Three groups of codes follow, for the HADR_TYPE, INSTANCE_TYPE and STATUS columns. Their
     * values overlap (0 appears in all three), so a number only has meaning next to its column.
     * None of them is -1, which update treats as "leave this column unchanged".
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
     * Column names used here and by MultiMasterInstanceFactory to build the insert, update and
     * delete parameter maps, so a change to one affects the SQL on every path.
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
	/**
	 * Holds the same value as className. The lookup methods and deleteInstanceEntry log under this
	 * one, while create, getAll and update log under the other.
	 */
	private static final String CLASS_NAME = MultiMasterInstanceEntity.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
	private static MultiMasterInstanceEntity theInstance = null;

	private MultiMasterInstanceEntity() {}

	/**
	 * Creates the shared object on the first call and returns the same one after that. The private
	 * constructor leaves this as the only way to obtain an instance.
	 */
	public static MultiMasterInstanceEntity getInstance() {
		if (theInstance == null) {
			theInstance = new MultiMasterInstanceEntity();
		}
		return theInstance;
	}

	/**
	 * Passes insertion to MultiMasterInstanceFactory and returns its result. The null check here
	 * only changes the trace text: a null argument still reaches the factory, whose first step
	 * calls toString on it.
	 */
	public KMTMultiMasterInstance create(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
		final String methodName = "create(KMTMultiMasterInstances)";
		debug.entry("klmstoreapi", className, methodName, multiMasterInstances!=null?new Object[] {multiMasterInstances}:new Object[] {"null"});
		KMTMultiMasterInstance kmtMultiMasterInstances = MultiMasterInstanceFactory.getInstance().create(multiMasterInstances);
		debug.exit("klmstoreapi", className, methodName, new Object[] { kmtMultiMasterInstances });
		return kmtMultiMasterInstances;
	}

	/**
	 * Looks up one row by its primary key through MultiMasterInstanceSearch. What comes back for
	 * an unknown id is decided there.
	 */
	public KMTMultiMasterInstance lookup(String instanceId) throws TklmDataStoreException {
		final String methodName = "lookup(instanceId)";
		debug.entry("klmstoreapi", CLASS_NAME, "lookup(instanceId)", new Object[] { instanceId });

		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		KMTMultiMasterInstance multiMasterInstance = search.lookup(instanceId);
		debug.exit("klmstoreapi", CLASS_NAME, "lookup(instanceId)", multiMasterInstance);
		return multiMasterInstance;
	}

	/**
	 * Returns every row as the search helper builds it. Unlike the other data methods, it traces
	 * under the klmapi component.
	 */
	public Collection<KMTMultiMasterInstance> getAll() throws TklmDataStoreException {
		final String methodName = "getAll()";
		debug.entry("klmapi", className, methodName);
		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		Collection<KMTMultiMasterInstance> multiMasterInstances = search.getAll();
		debug.exit("klmapi", className, methodName);
		return multiMasterInstances;
	}

	/**
	 * Applies a partial update to the row whose INSTANCE_ID matches. String fields left null and
	 * int fields set to -1 are skipped. For example, a changes object carrying only a new name and
	 * -1 in every int field writes NAME, the three flag columns and LAST_UPDATE_TIMESTAMP, and
	 * nothing else. A null instanceId returns without touching the database, and a null changes
	 * object fails on its first getter.
	 */
	public void update(String instanceId, KMTMultiMasterInstance multiMasterInstanceChanges) throws TklmDataStoreException {
		final String methodName = "update (instanceId, multiMasterInstanceChanges)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { instanceId });
		if (instanceId == null) {    
			debug.exit("klmstoreapi", className, methodName, "Null Parameters"); 
			return;
		} 

		// filterParams becomes the row filter (INSTANCE_ID only), and updateParams holds the
		// columns to set.
		Update update = new Update();
		NamedParameters updateParams = new NamedParameters();
		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam(COLUMN_INSTANCE_ID, instanceId);
		if(multiMasterInstanceChanges.getName() != null) {
			updateParams.addParam(COLUMN_NAME, multiMasterInstanceChanges.getName());
		}
		if(multiMasterInstanceChanges.getClusterName() != null) {
			updateParams.addParam(COLUMN_CLUSTER_NAME, multiMasterInstanceChanges.getClusterName());
		}
		if(multiMasterInstanceChanges.getIpHostname() != null) {
			updateParams.addParam(COLUMN_IP_HOSTNAME, multiMasterInstanceChanges.getIpHostname());
		}
		// Int fields use -1 as "not set", not 0, so passing 0 for a port writes 0 to the column.
		if(multiMasterInstanceChanges.getTcpPort() != -1) {
			updateParams.addParam(COLUMN_TCP_PORT, multiMasterInstanceChanges.getTcpPort());
		}
		if(multiMasterInstanceChanges.getHttpPort() != -1) {
			updateParams.addParam(COLUMN_HTTP_PORT, multiMasterInstanceChanges.getHttpPort());
		}
		if(multiMasterInstanceChanges.getAdminPort() != -1) {
			updateParams.addParam(COLUMN_ADMIN_PORT, multiMasterInstanceChanges.getAdminPort());
		}
		if(multiMasterInstanceChanges.getSslPort() != -1) {
			updateParams.addParam(COLUMN_SSL_PORT, multiMasterInstanceChanges.getSslPort());
		}
		if(multiMasterInstanceChanges.getKmipPort() != -1) {
			updateParams.addParam(COLUMN_KMIP_PORT, multiMasterInstanceChanges.getKmipPort());
		}
		if(multiMasterInstanceChanges.getDbPort() != -1) {
			updateParams.addParam(COLUMN_DB_PORT, multiMasterInstanceChanges.getDbPort());
		}
		if(multiMasterInstanceChanges.getHadrPort() != -1) {
			updateParams.addParam(COLUMN_HADR_PORT, multiMasterInstanceChanges.getHadrPort());
		}
		if(multiMasterInstanceChanges.getAgentPort() != -1) {
			updateParams.addParam(COLUMN_AGENT_PORT, multiMasterInstanceChanges.getAgentPort());
		}
		if(multiMasterInstanceChanges.getHadrType() != -1) {
			updateParams.addParam(COLUMN_HADR_TYPE, multiMasterInstanceChanges.getHadrType());
		}
		if(multiMasterInstanceChanges.getInstanceType() != -1) {
			updateParams.addParam(COLUMN_INSTANCE_TYPE, multiMasterInstanceChanges.getInstanceType());
		}
		if(multiMasterInstanceChanges.getStatus() != -1) {
			updateParams.addParam(COLUMN_STATUS, multiMasterInstanceChanges.getStatus());
		}
		if(multiMasterInstanceChanges.getDbName() != null) {
			updateParams.addParam(COLUMN_DB_NAME, multiMasterInstanceChanges.getDbName());
		}
		if(multiMasterInstanceChanges.getDbUserName() != null) {
			updateParams.addParam(COLUMN_DB_USERNAME, multiMasterInstanceChanges.getDbUserName());
		}
		if(multiMasterInstanceChanges.getDbPassword() != null) {
			updateParams.addParam(COLUMN_DB_PASSWORD, multiMasterInstanceChanges.getDbPassword());
		}
		if(multiMasterInstanceChanges.getSklmUserName() != null) {
			updateParams.addParam(COLUMN_SKLM_USERNAME, multiMasterInstanceChanges.getSklmUserName());
		}
		if(multiMasterInstanceChanges.getSklmPassword() != null) {
			updateParams.addParam(COLUMN_SKLM_PASSWORD, multiMasterInstanceChanges.getSklmPassword());
		}
		if(multiMasterInstanceChanges.getWasUserName() != null) {
			updateParams.addParam(COLUMN_WAS_USERNAME, multiMasterInstanceChanges.getWasUserName());
		}
		if(multiMasterInstanceChanges.getWasPassword() != null) {
			updateParams.addParam(COLUMN_WAS_PASSWORD, multiMasterInstanceChanges.getWasPassword());
		}
		if(multiMasterInstanceChanges.getAgentKeyStorePassword() != null) {
			updateParams.addParam(COLUMN_AGENT_KEYSTORE_PASSWORD, multiMasterInstanceChanges.getAgentKeyStorePassword());
		}
		if(multiMasterInstanceChanges.getStandbyPriorityIndex() != -1) {
			updateParams.addParam(COLUMN_STANDBY_PRIORITY_INDEX, multiMasterInstanceChanges.getStandbyPriorityIndex());
		}
	 	// These three flags have no skip value and are written on every call. An update meant for
	 	// other columns therefore also overwrites them with whatever the changes object holds.
	 	updateParams.addParam(COLUMN_ACTING_PRIMARY, multiMasterInstanceChanges.getActingPrimary());
	 	updateParams.addParam(COLUMN_IS_FAULTY, multiMasterInstanceChanges.getIsFaulty());
	 	updateParams.addParam(COLUMN_IS_SERVER_RESTART_REQUIRED, multiMasterInstanceChanges.getIsServerRestartRequired());
		if(multiMasterInstanceChanges.getOwnerEmailAddress1() != null) {
			updateParams.addParam(COLUMN_OWNER_EMAIL_ADDR1, multiMasterInstanceChanges.getOwnerEmailAddress1());
		}
		if(multiMasterInstanceChanges.getOwnerEmailAddress2() != null) {
			updateParams.addParam(COLUMN_OWNER_EMAIL_ADDR2, multiMasterInstanceChanges.getOwnerEmailAddress2());
		}
		// The timestamp is always set, so even a changes object with every optional field unset
		// still rewrites the row's LAST_UPDATE_TIMESTAMP along with the three flags.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		updateParams.addParam(COLUMN_LASTUPDATETIMESTAMP, ts);
		// A failed update is printed and rethrown, so callers can tell the change did not
		// apply.
		try {
			update.execute(TABLE_NAME, "", updateParams, filterParams);
		} catch (TklmDataStoreException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Finds an instance by its HADR_TYPE code, for example TYPE_HADR_PRIMARY (1). The choice of
	 * row is made by MultiMasterInstanceSearch.
	 */
	public KMTMultiMasterInstance getInstanceEntry(int hadrType) throws TklmDataStoreException {
		final String methodName = "getInstanceEntry(hadrType)";
		debug.entry("klmstoreapi", CLASS_NAME, "getInstanceEntry(hadrType)", new Object[] { hadrType });

		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		KMTMultiMasterInstance multiMasterInstance = search.getInstanceEntry(hadrType);
		debug.exit("klmstoreapi", CLASS_NAME, "getInstanceEntry(hadrType)", multiMasterInstance);
		return multiMasterInstance;
	}

	/**
	 * Deletes the row with this INSTANCE_ID. A null id returns with nothing deleted.
	 */
	public void deleteInstanceEntry(String instanceId) throws TklmDataStoreException {
		final String methodName = "deleteInstanceEntry(instanceId)";
        debug.entry("klmstoreapi", CLASS_NAME,  "deleteInstanceEntry(instanceId)",  new Object[] { instanceId });
        if(instanceId == null) {
            debug.exit("klmapi", CLASS_NAME, "deleteInstanceEntry(instanceId)", null); 
            return;
        }
        Delete delete =  new Delete();
        try {
            delete.delete(TABLE_NAME, "", COLUMN_INSTANCE_ID, instanceId);
        } catch (Exception exc) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(instanceId);
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.MACHINE_INSTANCE);
            throw odnee;
        }
        debug.exit("klmapi", CLASS_NAME,  "deleteInstanceEntry(instanceId)");
    }

	/**
	 * Returns the instances whose cluster name matches, through the search helper. The list and
	 * its order come from there.
	 */
	public List<KMTMultiMasterInstance> getInstancesForCluster(String clusterName) throws TklmDataStoreException  {
		final String methodName = "getInstancesForCluster(clusterName)";
		debug.entry("klmstoreapi", CLASS_NAME, "getInstancesForCluster(clusterName)", new Object[] { clusterName });

		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		List<KMTMultiMasterInstance> multiMasterInstances = search.getInstancesForCluster(clusterName);
		debug.exit("klmstoreapi", CLASS_NAME, "getInstancesForCluster(clusterName)", multiMasterInstances);
		return multiMasterInstances;
	}

	/**
	 * Resolves one instance by its IP_HOSTNAME value through the search helper.
	 */
	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName) throws TklmDataStoreException  {
		final String methodName = "getInstanceForIpHostName(ipHostName)";
		debug.entry("klmstoreapi", CLASS_NAME, "getInstanceForIpHostName(ipHostName)", new Object[] { ipHostName });

		MultiMasterInstanceSearch search = MultiMasterInstanceSearch.getInstance();
		KMTMultiMasterInstance multiMasterInstance = search.getInstanceForIpHostName(ipHostName);
		debug.exit("klmstoreapi", CLASS_NAME, "getInstanceForIpHostName(ipHostName)", multiMasterInstance);
		return multiMasterInstance;
	}
}
