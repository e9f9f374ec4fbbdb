/*
 * Turns a KMTMultiMasterInstanceStatus value object into a named-parameter map and inserts it as
 * one KMT_MM_INSTANCE_STATUS row. The instance id, the UTC-converted time and the eight fixed port
 * statuses are always written. HADR port status, notification fields and agents-reachable are
 * added only when set, and LAST_UPDATE_TIMESTAMP is always the insert time.
 * MultiMasterInstanceStatusEntity.create is the caller shown here, and it reuses this class's
 * column constants.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;
import java.util.Date;

public class MultiMasterInstanceStatusFactory {
    private static MultiMasterInstanceStatusFactory factory = null;

    private static final String className = MultiMasterInstanceStatusFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Lazily creates the one factory on first use and returns the same object on every later call.
     */
    public static MultiMasterInstanceStatusFactory getInstance() {
        if (factory == null) {
            factory = new MultiMasterInstanceStatusFactory();
        }
        return factory;
    }

    /**
     * Builds the parameter map, runs the insert, then copies the instance id back from that map
     * into the argument, which is returned as the result. The entry trace calls toString on the
     * argument, so it must be non-null.
     */
    public KMTMultiMasterInstanceStatus create(KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws TklmDataStoreException {
        final String methodName = "create(KMTMultiMasterInstanceStatus)";
        debug.entry("klmstoreapi", className, "create(KMTMultiMasterInstanceStatus)", new Object[] {multiMasterInstanceStatus.toString()});
        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(multiMasterInstanceStatus);

        insert.execute(MultiMasterInstanceStatusEntity.TABLE_NAME, "", params);

        multiMasterInstanceStatus.setInstanceId((String) params.getParamValue(MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID));
        debug.exit("klmstoreapi", className, "create(KMTMultiMasterInstanceStatus)", multiMasterInstanceStatus.toString());
        return multiMasterInstanceStatus;
    }

    private NamedParameters getNamedParametersMap(KMTMultiMasterInstanceStatus multiMasterInstanceStatus) throws TklmDataStoreException {
       final String methodName = "getNamedParametersMap(KMTMultiMasterInstanceStatus)";
       debug.entry("klmstoreapi", className, "getNamedParametersMap(KMTMultiMasterInstanceStatus)");
        NamedParameters np = new NamedParameters();
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_INSTANCE_ID, multiMasterInstanceStatus.getInstanceId());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_TIME, TKLMUtil.formatDateToUTC(multiMasterInstanceStatus.getTime()));
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_TCP_PORT_STATUS, multiMasterInstanceStatus.getTcpPortStatus());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_HTTP_PORT_STATUS, multiMasterInstanceStatus.getHttpPortStatus());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_ADMIN_PORT_STATUS, multiMasterInstanceStatus.getAdminPortStatus());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_SSL_PORT_STATUS, multiMasterInstanceStatus.getSslPortStatus());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_KMIP_PORT_STATUS, multiMasterInstanceStatus.getKmipPortStatus());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_DB_PORT_STATUS, multiMasterInstanceStatus.getDbPortStatus());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_AGENT_PORT_STATUS, multiMasterInstanceStatus.getAgentPortStatus());
        // A HADR port status of -1 means no value; the column is then left out of the insert
        // instead of being stored as -1.
        if (multiMasterInstanceStatus.getHadrPortStatus() != -1) {
            np.addParam(MultiMasterInstanceStatusEntity.COLUMN_HADR_PORT_STATUS, multiMasterInstanceStatus.getHadrPortStatus());
        }
        // Null optional fields are omitted from the map, so the insert supplies no value for those
        // columns.
        if (multiMasterInstanceStatus.getNotificationSentTime() != null) {
            np.addParam(MultiMasterInstanceStatusEntity.COLUMN_NOTIFICATION_SENT_TIME, multiMasterInstanceStatus.getNotificationSentTime());
        }
        if (multiMasterInstanceStatus.getNotificationSentTo() != null) {
            np.addParam(MultiMasterInstanceStatusEntity.COLUMN_NOTIFICATION_SENT_TO, multiMasterInstanceStatus.getNotificationSentTo());
        }
        if (multiMasterInstanceStatus.getAgentsReachable() != null) {
            np.addParam(MultiMasterInstanceStatusEntity.COLUMN_AGENTS_REACHABLE, multiMasterInstanceStatus.getAgentsReachable());
        }
        // Stamped at map-building time, so every insert records the moment it was prepared rather
        // than the monitoring time held in TIME.
        Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
        np.addParam(MultiMasterInstanceStatusEntity.COLUMN_LASTUPDATETIMESTAMP, ts);
        debug.exit("klmstoreapi", className, "getNamedParametersMap(KMTMultiMasterInstanceStatus)");
        return np;
    }
}
