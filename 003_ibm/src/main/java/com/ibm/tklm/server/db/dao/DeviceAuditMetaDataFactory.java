/*
 * Records one device audit event per call as a new KMT_DEVAUDIT row. create builds NamedParameters
 * from a KLMDeviceAudit, inserts them, and sets the generated UUID on the object. A failed insert
 * is caught and not rethrown. When the cause is an SQLException the record's text goes to
 * DataToFileLogger; otherwise it goes to the debug trace. Either way the caller gets the object
 * back with its UUID unchanged.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.DataToFileLogger;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Class to interact with the device audit table
 * 
 *
 */
class DeviceAuditMetaDataFactory {

    /**
     * Lazily created on the first getInstance call and shared afterwards.
     */
    private static DeviceAuditMetaDataFactory factory = null;
    private static final String className = DeviceAuditMetaDataFactory.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Provides singleton instance
     * 
     * @return DeviceAuditMetaDataFactory singleton instance
     */
    public static DeviceAuditMetaDataFactory getInstance() {
        if (factory == null) {
            factory = new DeviceAuditMetaDataFactory();
        }
        return factory;
    }

    /**
     * Inserts a new DeviceAuditMetaData Record into the database KMT_DEVAUDIT
     * table
     * 
     * @param deviceAudit The KLM Device Audit object with field populated with
     * Device Audit attributes
     * @throws TklmDataStoreException TKLMDataStoreException containing SQL
     * exception
     */
    KLMDeviceAudit create(KLMDeviceAudit deviceAudit) throws TklmDataStoreException {
        String methodName = "create(KLMDeviceAudit)";
        // The null check covers only logging; getNamedParametersMap reads fields of deviceAudit
        // directly, so the argument must be non-null.
        this.debug.entry("klmstoreapi", className, methodName, new Object[]{deviceAudit != null ? deviceAudit.toString()
                : null});
        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(deviceAudit);
        try {
            insert.executeWithColumnPositions("KMT_DEVAUDIT", "", params);
            // The UUID is set only after a successful insert, so after a failure the object keeps
            // its previous UUID.
            deviceAudit.setUuid((String) params.getParamValue("UUID"));
        } catch (TklmDataStoreException tde) {
            if (tde != null && tde.getCause() instanceof SQLException) {
                // The record's toString text is written to the file logger so the audit data is
                // kept outside the database when the insert fails.
                DataToFileLogger fileLogger = DataToFileLogger.getInstance();
                fileLogger.trace("klmstoreapi", className, methodName, deviceAudit.toString());
            } else {
                // Failures not caused by an SQLException only go to the debug trace, and neither
                // branch tells the caller the insert failed.
                this.debug.trace("klmstoreapi", className, methodName, tde);
            }
        }
        this.debug.exit("klmstoreapi", className, methodName, (deviceAudit != null ? deviceAudit.toString()
                : null));
        return deviceAudit;
    }

    /**
     * Creates a map from the given KLM Device Audit object
     * 
     * @param deviceAudit KLM Device Audit object
     * @return NamedParameters with the map of the given KLM Device Audit object
     */
    private NamedParameters getNamedParametersMap(KLMDeviceAudit deviceAudit) {
        String methodName = "getNamedParametersMap(KLMDeviceAudit)";
        this.debug.entry("klmstoreapi", className, methodName);
        NamedParameters np = new NamedParameters();
        // Uses the no-argument UUID generator, unlike ClientFactory, which passes a GROUP or
        // CLIENT argument.
        np.addParam("UUID", UUIDFactory.getInstance().createUUID());
        String deviceSN = deviceAudit.getSerialNumber();
        // Serial numbers, WWN, key aliases, DKI and extended attributes are added even when null;
        // only the device type name and the client certificate UUID are left out when null.
        np.addParam("SERIALNO", deviceSN);
        String volSN = deviceAudit.getVolumeSerialNumber();
        np.addParam("VOLSERIALNO", volSN);
        String wwn = deviceAudit.getWwn();
        np.addParam("WWN", wwn);
        String keyAlias1 = deviceAudit.getKeyAlias1();
        np.addParam("KEYALIAS1", keyAlias1);
        String keyAlias2 = deviceAudit.getKeyAlias2();
        np.addParam("KEYALIAS2", keyAlias2);
        Date deviceTimeStamp = deviceAudit.getTimeStamp();
        // The device's own event time is converted to UTC, separately from LAST_UPDATE_TIMESTAMP,
        // which records when the row was written.
        np.addParam("TIME_STAMP", TKLMUtil.formatDateToUTC(deviceTimeStamp));
        String dki = deviceAudit.getDki();
        np.addParam("DKI", dki);
        np.addParam("EXTATTR", deviceAudit.getAttributes());
        String deviceTypeName = deviceAudit.getDeviceTypeName();
        if (deviceTypeName != null) {
            np.addParam("DEVICE_TYPE_NAME", deviceTypeName);
        }
        String kmipClientCertUUID = deviceAudit.getKmipClientCertUUID();
        if (kmipClientCertUUID != null) {
            np.addParam("KMIP_CLIENT_CERT_UUID", kmipClientCertUUID);
        }
        // Taken at insert time, so it can be later than TIME_STAMP.
        Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
        np.addParam("LAST_UPDATE_TIMESTAMP", ts);
        this.debug.exit("klmstoreapi", className, methodName);
        return np;
    }

    /**
     * Converts Date to Timestamp
     * 
     * @param date The date object to convert
     * @return Timestamp from the given Date object
     */
    private Timestamp convertToTimestamp(Date date) {
        String methodName = "convertToTimeStamp (Date)";
        // A null date yields a null Timestamp, for example convertToTimestamp(null) returns null
        // and logs null, while new Date(0) gives a Timestamp at time 0.
        Timestamp ts = null;
        this.debug.entry("klmstoreapi", className, methodName, new Object[]{date});
        if (date != null) {
            ts = new Timestamp(date.getTime());
        }
        this.debug.exit("klmstoreapi", className, methodName, (date == null) ? null : ts.toString());
        return ts;
    }
}
