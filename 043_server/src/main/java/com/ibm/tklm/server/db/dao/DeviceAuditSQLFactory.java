/*
 * Builds the SQL text used by the device-audit searches. generateSearchByTemplateSQL turns a
 * template's set fields into a WHERE clause of case-insensitive equality tests and timestamp
 * bounds joined by AND. generateLastestKeyForDeviceSQL loads a query template from
 * datastore.properties, caches it in searchSqlMap, and fills its {0} placeholder through
 * MessageFormat. escapeSqlLiteral is applied to every value placed inside quotes, and callers
 * reach the factory through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DeviceAuditSQLFactory {
    
    private static final String CLASS_NAME = DeviceAuditSQLFactory.class.getName();
    
    /**
     * Property key under which the latest-key query template is stored in datastore.properties.
     */
    private static final String QUERY_LASTEST_KEY_FOR_DEVICE =
                                             "devaudit.query.LatestKeyForDevice";
    
    private static final String DATASTORE_PROP_FILE_NAME = "datastore.properties";
    
    private final KMSDebug debug = KMSDebug.getDebug();
    
    private static DeviceAuditSQLFactory factory = null;
    
    /**
     * Loaded from disk on the first getSQL call and kept for all later lookups.
     */
    Properties datastoreProperties = null;
    
    /**
     * Caches templates by property key, so each template is read from the properties only once.
     */
    private Map<String, String> searchSqlMap = null;
    
    private DeviceAuditSQLFactory() {
        searchSqlMap = new HashMap<String, String>();
    }
    
    public static DeviceAuditSQLFactory getInstance() {
        if (factory == null)
            factory = new DeviceAuditSQLFactory();
        return factory;
    }
    
    /** Doubles single quotes so the value can be placed inside an SQL string literal. */
    static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * The argument arrives already quoted and is substituted unchanged for {0}. In the stored
     * template, single quotes are MessageFormat quoting characters, so any literal quote written
     * there must be doubled.
     */
    public String generateLastestKeyForDeviceSQL(String deviceSerialNumber) throws TklmDataStoreException {
        
        debug.entry("klmstoreapi", CLASS_NAME, "generateLastestKeyForDeviceSQL(String deviceSerialNumber)", new Object[] { deviceSerialNumber });
        String result = null;
        String sql = null;
        sql = searchSqlMap.get(QUERY_LASTEST_KEY_FOR_DEVICE);
        if (sql == null) {
            try {
                sql = getSQL(QUERY_LASTEST_KEY_FOR_DEVICE);
            } catch (Exception e) {
                throw new TklmDataStoreException(e);
            }
            searchSqlMap.put(QUERY_LASTEST_KEY_FOR_DEVICE, sql);
        }
        result = MessageFormat.format(sql, deviceSerialNumber);
        debug.trace("klmstoreapi", CLASS_NAME, "generateLastestKeyForDeviceSQL(String deviceSerialNumber)", result);
        debug.exit("klmstoreapi", CLASS_NAME, "generateLastestKeyForDeviceSQL(String deviceSerialNumber)", sql);
        return result;
    }
    
    private String getSQL(String key) throws Exception {
        if (datastoreProperties == null) {
            String configDir = TKLMUtil.getConfigLocation();
            // Resolves to configDir/config/datastore.properties under the configured location.
            String propertiesFileName = configDir + File.separator + "config" + File.separator + DATASTORE_PROP_FILE_NAME;
            InputStream in = new FileInputStream(propertiesFileName);
            datastoreProperties = new Properties();
            datastoreProperties.load(in);
            in.close();
        }
        return datastoreProperties.getProperty(key);
    }
    
    /**
     * Volume serial, serial and KMIP client certificate UUID are skipped when null or empty. The
     * other text fields are skipped only when null, so an empty DKI still adds LOWER(T1.DKI)=''.
     * Both sides are lowercased so that matching ignores case. For example, volume serial VOL1 and
     * DKI X give LOWER(T1.VOLSERIALNO)='vol1' AND LOWER(T1.DKI)='x'. If no field is set the method
     * returns "", which callers check for.
     */
    public String generateSearchByTemplateSQL(KLMDeviceAudit deviceAudit) {
        
        StringBuffer whereClause = new StringBuffer();
        
        String tmpAttribute = deviceAudit.getVolumeSerialNumber();
        if (tmpAttribute != null && tmpAttribute.length() > 0) {
            tmpAttribute = tmpAttribute.toLowerCase();
            whereClause.append("LOWER(T1.VOLSERIALNO)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        tmpAttribute = deviceAudit.getDeviceTypeName();
        if (tmpAttribute != null) {
            tmpAttribute = tmpAttribute.toLowerCase();
            // AND is added only after an earlier condition, so the clause never starts with it.
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("LOWER(T1.DEVICE_TYPE_NAME)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        tmpAttribute = deviceAudit.getDki();
        if (tmpAttribute != null) {
            tmpAttribute = tmpAttribute.toLowerCase();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("LOWER(T1.DKI)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        tmpAttribute = deviceAudit.getKeyAlias1();
        if (tmpAttribute != null) {
            tmpAttribute = tmpAttribute.toLowerCase();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("LOWER(T1.KEYALIAS1)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        tmpAttribute = deviceAudit.getKeyAlias2();
        if (tmpAttribute != null) {
            tmpAttribute = tmpAttribute.toLowerCase();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("LOWER(T1.KEYALIAS2)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        tmpAttribute = deviceAudit.getSerialNumber();
        if (tmpAttribute != null && tmpAttribute.length() > 0) {
            tmpAttribute = tmpAttribute.toLowerCase();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("LOWER(T1.SERIALNO)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        tmpAttribute = deviceAudit.getKmipClientCertUUID();
        if ((tmpAttribute != null) && tmpAttribute.length() > 0) {
            tmpAttribute = tmpAttribute.toLowerCase();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("LOWER(T1.KMIP_CLIENT_CERT_UUID)=" + "'" + escapeSqlLiteral(tmpAttribute) + "'");
        }
        
        // The date strings are inserted as given, so they must be in a form the database accepts
        // as a timestamp. Both bounds are strict, so a row exactly at either date is excluded.
        String dateTmp = deviceAudit.getDateAfter();
        if (dateTmp != null) {
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("T1.TIME_STAMP>" + "'" + escapeSqlLiteral(dateTmp) + "'");
        }
        
        dateTmp = deviceAudit.getDateBefore();
        if (dateTmp != null) {
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append("T1.TIME_STAMP<" + "'" + escapeSqlLiteral(dateTmp) + "'");
        }
        
        return whereClause.toString();
    }
}
