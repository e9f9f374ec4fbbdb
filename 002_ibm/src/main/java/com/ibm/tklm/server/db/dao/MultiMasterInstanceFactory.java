/*
 * Inserts a new KMT_MM_INSTANCE row from a KMTMultiMasterInstance, through one shared instance
 * created on first use. Both create overloads build the same column-to-value map with
 * getNamedParametersMap and pass it to Insert, with or without a caller connection. They then copy
 * the INSTANCE_ID value held in that map back onto the object and return that object. Most columns
 * are always written; a few optional ones are left out when unset, and LAST_UPDATE_TIMESTAMP is
 * stamped with the current time.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

public class MultiMasterInstanceFactory {

	/**
	 * Created by the first getInstance call and returned on every later call.
	 */
	private static MultiMasterInstanceFactory factory = null;
	private static final String className = MultiMasterInstanceFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static MultiMasterInstanceFactory getInstance() {
		if (factory == null) {
			factory = new MultiMasterInstanceFactory();
		}
		return factory;
	}

	/**
	 * Calls toString on the argument first, so a null argument throws NullPointerException. The
	 * instance id set afterwards is read from params after the insert has run, so it is whatever
	 * the map holds under INSTANCE_ID at that point.
	 */
	public KMTMultiMasterInstance create(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
		String methodName = "create(KMTMultiMasterInstances)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { multiMasterInstances.toString() });
		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(multiMasterInstances);
		insert.execute(MultiMasterInstanceEntity.TABLE_NAME, "", params);
		multiMasterInstances.setInstanceId((String) params.getParamValue(MultiMasterInstanceEntity.COLUMN_INSTANCE_ID));
		debug.exit("klmstoreapi", className, methodName, multiMasterInstances.toString());
		return multiMasterInstances;
	}

	/**
	 * Same as create(KMTMultiMasterInstance), but the insert runs on conn, which this method never
	 * closes.
	 */
	public KMTMultiMasterInstance create(KMTMultiMasterInstance multiMasterInstance, Connection conn) throws TklmDataStoreException {
		String methodName = "create(KMTMultiMasterInstance, Connection)";
		debug.entry("klmstoreapi", className, methodName, new Object[] { multiMasterInstance.toString() });
		Insert insert = new Insert();
		NamedParameters params = getNamedParametersMap(multiMasterInstance);
		insert.execute(MultiMasterInstanceEntity.TABLE_NAME, "", params, conn);
		multiMasterInstance.setInstanceId((String) params.getParamValue(MultiMasterInstanceEntity.COLUMN_INSTANCE_ID));
		debug.exit("klmstoreapi", className, methodName, multiMasterInstance.toString());
		return multiMasterInstance;
	}

	/**
	 * Unlike the entity's update, the int columns here have no -1 marker: ports, type codes,
	 * status and standby priority index go in as they are, -1 included. Other strings, such as the
	 * database name and the passwords, are added even when null, and booleans become 1 or 0.
	 */
	private NamedParameters getNamedParametersMap(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
		String methodName = "getNamedParametersMap(KMTMultiMasterInstances)";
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
		np.addParam(MultiMasterInstanceEntity.COLUMN_ACTING_PRIMARY, multiMasterInstances.getActingPrimary() ? 1 : 0);
		np.addParam(MultiMasterInstanceEntity.COLUMN_IS_FAULTY, multiMasterInstances.getIsFaulty() ? 1 : 0);
		// Only these four columns are optional. Each owner email address and the cluster name is
		// left out when null, and HADR_PORT is left out when 0.
		if (multiMasterInstances.getOwnerEmailAddress1() != null) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_OWNER_EMAIL_ADDR1, multiMasterInstances.getOwnerEmailAddress1());
		}
		// Zero, not -1, marks HADR_PORT as unset here. A port of 0 leaves the column out of the
		// insert, while -1 is written.
		if (multiMasterInstances.getHadrPort() != 0) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_HADR_PORT, multiMasterInstances.getHadrPort());
		}
		if (multiMasterInstances.getOwnerEmailAddress2() != null) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_OWNER_EMAIL_ADDR2, multiMasterInstances.getOwnerEmailAddress2());
		}
		if (multiMasterInstances.getClusterName() != null) {
			np.addParam(MultiMasterInstanceEntity.COLUMN_CLUSTER_NAME, multiMasterInstances.getClusterName());
		}
		np.addParam(MultiMasterInstanceEntity.COLUMN_STANDBY_PRIORITY_INDEX, multiMasterInstances.getStandbyPriorityIndex());
		np.addParam(MultiMasterInstanceEntity.COLUMN_IS_SERVER_RESTART_REQUIRED, multiMasterInstances.getIsServerRestartRequired() ? 1 : 0);
		// The timestamp is taken on each call with TKLMUtil.formatDateToUTC, the same way the
		// entity's update stamps it.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		np.addParam(MultiMasterInstanceEntity.COLUMN_LASTUPDATETIMESTAMP, ts);
		debug.exit("klmstoreapi", className, methodName);
		return np;
	}
}
