/*
 * Inserts new rows into KMT_MM_INSTANCE from a KMTMultiMasterInstance value object. create turns
 * the object into a column-to-value map with getNamedParametersMap and runs a JDBC Insert on it.
 * It then writes the INSTANCE_ID held in that map back onto the same object and returns it.
 * MultiMasterInstanceEntity reaches this class through getInstance, and both classes take their
 * column names from the entity's constants.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;

public class MultiMasterInstanceFactory {
	private static MultiMasterInstanceFactory factory = null;
	private static final String className = MultiMasterInstanceFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Created on the first call and reused afterwards, in the same way as the entity's shared
	 * object.
	 */
	public static MultiMasterInstanceFactory getInstance() {
		if (factory == null) {
			factory = new MultiMasterInstanceFactory();
		}
		return factory;
	}

	/**
	 * Changes and returns its argument rather than a copy. The argument must be non-null, because
	 * toString is called on it for tracing before anything else. The id is read back from the
	 * parameter map after the insert runs, so the returned object carries whatever value the map
	 * holds for INSTANCE_ID at that point.
	 */
	public KMTMultiMasterInstance create(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
		final String methodName = "create(KMTMultiMasterInstances)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { multiMasterInstances.toString() });
		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(multiMasterInstances);
		insert.execute(MultiMasterInstanceEntity.TABLE_NAME, "", params);
		multiMasterInstances.setInstanceId((String) params.getParamValue(MultiMasterInstanceEntity.COLUMN_INSTANCE_ID));
		debug.exit("klmstoreapi", className, methodName, multiMasterInstances.toString());
        return multiMasterInstances;
    }

	/**
	 * Builds the insert row. Most columns are always included, so an unset int field, such as -1
	 * (the value update skips), is stored exactly as given.
	 */
	private NamedParameters getNamedParametersMap(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
		final String methodName = "getNamedParametersMap(KMTMultiMasterInstances)";
		debug.entry("klmstoreapi", className, methodName);
		NamedParameters np = new NamedParameters();  
		np.addParam(MultiMasterInstanceEntity.COLUMN_INSTANCE_ID, multiMasterInstances.getInstanceId());
		np.addParam(MultiMasterInstanceEntity.COLUMN_NAME, multiMasterInstances.getName());
		np.addParam(MultiMasterInstanceEntity.COLUMN_IP_HOSTNAME, multiMasterInstances.getIpHostname());
		np.addParam(MultiMasterInstanceEntity.COLUMN_TCP_PORT, multiMasterInstances.getTcpPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_HTTP_PORT, multiMasterInstances.getHttpPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_ADMIN_PORT, multiMasterInstances.getAdminPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_SSL_PORT, multiMasterInstances.getSslPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_KMIP_PORT, multiMasterInstances.getKmipPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_DB_PORT, multiMasterInstances.getDbPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_AGENT_PORT, multiMasterInstances.getAgentPort());
		np.addParam(MultiMasterInstanceEntity.COLUMN_HADR_TYPE, multiMasterInstances.getHadrType());
		np.addParam(MultiMasterInstanceEntity.COLUMN_INSTANCE_TYPE, multiMasterInstances.getInstanceType());
		np.addParam(MultiMasterInstanceEntity.COLUMN_STATUS, multiMasterInstances.getStatus());
		np.addParam(MultiMasterInstanceEntity.COLUMN_DB_NAME, multiMasterInstances.getDbName());
		np.addParam(MultiMasterInstanceEntity.COLUMN_DB_USERNAME, multiMasterInstances.getDbUserName());
		np.addParam(MultiMasterInstanceEntity.COLUMN_DB_PASSWORD, multiMasterInstances.getDbPassword());
		np.addParam(MultiMasterInstanceEntity.COLUMN_SKLM_USERNAME, multiMasterInstances.getSklmUserName());
		np.addParam(MultiMasterInstanceEntity.COLUMN_SKLM_PASSWORD, multiMasterInstances.getSklmPassword());
		np.addParam(MultiMasterInstanceEntity.COLUMN_WAS_USERNAME, multiMasterInstances.getWasUserName());
		np.addParam(MultiMasterInstanceEntity.COLUMN_WAS_PASSWORD, multiMasterInstances.getWasPassword());
		np.addParam(MultiMasterInstanceEntity.COLUMN_AGENT_KEYSTORE_PASSWORD, multiMasterInstances.getAgentKeyStorePassword());
		// Boolean flags are stored as 1 for true and 0 for false.
		np.addParam(MultiMasterInstanceEntity.COLUMN_ACTING_PRIMARY, multiMasterInstances.getActingPrimary()?1:0);
		np.addParam(MultiMasterInstanceEntity.COLUMN_IS_FAULTY, multiMasterInstances.getIsFaulty()?1:0);
		// Optional columns are left out of the insert when unset: the two owner email columns and
		// the cluster name when null, and HADR_PORT when 0. For example, an instance with hadrPort
		// 0 and no cluster name produces an insert with no HADR_PORT or CLUSTER_NAME column.
		if(multiMasterInstances.getOwnerEmailAddress1() != null) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_OWNER_EMAIL_ADDR1, multiMasterInstances.getOwnerEmailAddress1());
		}
		if (multiMasterInstances.getHadrPort() != 0) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_HADR_PORT, multiMasterInstances.getHadrPort());
		}
		if(multiMasterInstances.getOwnerEmailAddress2() != null) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_OWNER_EMAIL_ADDR2, multiMasterInstances.getOwnerEmailAddress2());
		}
		if(multiMasterInstances.getClusterName() != null) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_CLUSTER_NAME, multiMasterInstances.getClusterName());
		}
		np.addParam(MultiMasterInstanceEntity.COLUMN_STANDBY_PRIORITY_INDEX, multiMasterInstances.getStandbyPriorityIndex());
		np.addParam(MultiMasterInstanceEntity.COLUMN_IS_SERVER_RESTART_REQUIRED, multiMasterInstances.getIsServerRestartRequired()?1:0);
		// The last-update time is stamped at insert, in UTC through TKLMUtil, so a new row starts
		// with its creation time.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam(MultiMasterInstanceEntity.COLUMN_LASTUPDATETIMESTAMP, ts);
		debug.exit("klmstoreapi", className, methodName);
		return np;
	}
}
