/*
 * Reads device-audit rows from the KMT_DEVAUDIT table and turns each row into a KLMDeviceAudit
 * through processRow. Callers get the shared instance from getInstance and then look up one audit
 * by UUID, search by a template (capped or paged), fetch the rows from a configured latest-key
 * query for a device serial, or get the newest timestamp for a device. The template searches get
 * their WHERE clause and the latest-key query gets its SQL from DeviceAuditSQLFactory, and every
 * value put into quotes is escaped there first. Each query path closes its statement through the
 * result set in a finally block and passes SQL errors to Utils.defaultSqlExceptionHandler.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

class DeviceAuditMetaDataSearch {
    
    private static final String CLASS_NAME = DeviceAuditMetaDataSearch.class.getName();
    
    private static KMSDebug debug = KMSDebug.getDebug();
    
    /**
     * Single shared instance; it is created on the first getInstance call and reused after that.
     */
    private static DeviceAuditMetaDataSearch theInstance = null;
    
    private DeviceAuditMetaDataSearch() {
        // Intentionally left blank
    }
    
    public static DeviceAuditMetaDataSearch getInstance() {
        if (theInstance == null) {
            theInstance = new DeviceAuditMetaDataSearch();
        }
        return theInstance;
    }
    
    /**
     * Returns the first row whose UUID column equals uuid, or null when no row matches.
     */
    public KLMDeviceAudit lookup(String uuid) throws TklmDataStoreException {
        String methodName = "lookup (String)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
        
        // Search builds and runs the query itself, so the result set is the only handle this
        // method has to the statement behind it.
        ResultSet rs = new Search().lookup("KMT_DEVAUDIT", "", "UUID", uuid);
        
        KLMDeviceAudit deviceAudit = null;
        
        try {
            while (rs.next()) {
                deviceAudit = processRow(rs);
                // Only the first row is mapped, even if several rows share the UUID.
                break;
            }
            if (deviceAudit == null) {
                debug.exit("klmstoreapi", CLASS_NAME, methodName, "DeviceAudit=null");
                return null;
            }
        } catch (SQLException e) {
            // If the handler returns instead of throwing, control goes through the finally block
            // and the method returns whatever deviceAudit holds at that point.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
        } finally {
            try {
                if (rs != null) {
                    // The statement is closed through rs.getStatement() because Search created it
                    // and this method holds no other reference to it.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName,
                   deviceAudit == null ? null : deviceAudit.toString());
        
        return deviceAudit;
    }
    
    /**
     * Returns audits that match the template's set fields, oldest first by TIME_STAMP. A
     * numberofAudits of zero or less means no row limit. For example, 5 appends " FETCH FIRST 5
     * ROWS ONLY " after the ORDER BY clause.
     */
    public Collection<KLMDeviceAudit> searchByTemplate(KLMDeviceAudit deviceAudit, int numberofAudits)
            throws TklmDataStoreException {
        
        String methodName = "searchByTemplate (klmDeviceAudit)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceAudit });
        
        ResultSet rs = null;
        int returnSize = 0;
        Collection<KLMDeviceAudit> list = new ArrayList<KLMDeviceAudit>();
        String numberofAuditsCriteria = "";
        if (numberofAudits > 0) {
            numberofAuditsCriteria = " FETCH FIRST " + numberofAudits + " ROWS ONLY ";
        }
        
        try {
            String whereClause = DeviceAuditSQLFactory.getInstance().generateSearchByTemplateSQL(deviceAudit);
            
            String selectCmd = "";
            
            // An empty clause means the template set no searchable field, so every row is selected
            // with no WHERE clause.
            if (whereClause.equals("")) {
                selectCmd = "SELECT * FROM KMT_DEVAUDIT ORDER BY TIME_STAMP" + numberofAuditsCriteria;
            } else {
                selectCmd = "SELECT * FROM KMT_DEVAUDIT T1 WHERE " + whereClause + " ORDER BY "
                        + "TIME_STAMP" + numberofAuditsCriteria;
            }
            
            Statement stmt = Utils.createStatement();
            
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + selectCmd);
            rs = stmt.executeQuery(selectCmd);
            
            // A null result set yields the empty list rather than failing in the loop below.
            if (rs == null)
                return list;
            
            while (rs.next()) {
                KLMDeviceAudit device = processRow(rs);
                
                list.add(device);
            }
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        
        // The list is logged only after the statement is closed, so the trace loop holds no
        // database resources.
        for (KLMDeviceAudit item : list) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "=" + item.toString());
        }
        if (list != null)
            returnSize = list.size();
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "device audits matched=" + returnSize);
        
        return list;
    }
    
    /**
     * Paged variant: pageSize is the 1-based page number and screenSize is the number of rows on
     * each page.
     */
    public Collection<KLMDeviceAudit> searchByTemplate(KLMDeviceAudit deviceAudit, int pageSize, int screenSize)
            throws TklmDataStoreException {
        
        String methodName = "searchByTemplate (klmDeviceAudit)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceAudit });
        
        ResultSet rs = null;
        int returnSize = 0;
        
        Collection<KLMDeviceAudit> list = null;
        
        // Start and end positions of the final result
        int intStart = 0;
        int intEnd = 0;
        // For example, pageSize 3 and screenSize 10 give intStart 20 and intEnd 30. The inner
        // query keeps the first 30 rows, numbers them with ROW_NUMBER(), and the outer query keeps
        // ROW_NUM 21 to 30. Page 1 starts at 0.
        intStart = (pageSize - 1) * screenSize;
        intEnd = pageSize * screenSize;
        
        list = new ArrayList<KLMDeviceAudit>();
        
        try {
            String whereClause = DeviceAuditSQLFactory.getInstance().generateSearchByTemplateSQL(deviceAudit);
            
            String selectCmd = "";
            
            if (whereClause.equals("")) {
                selectCmd = "SELECT * FROM KMT_DEVAUDIT ORDER BY TIME_STAMP";
            } else {
                selectCmd = "SELECT * FROM KMT_DEVAUDIT T1 WHERE " + whereClause + " ORDER BY "
                        + "TIME_STAMP";
            }
            
            // Wrap the select command to get only a "page"
            String pageCmd = "SELECT * FROM " + "(SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + selectCmd
                    + "  FETCH FIRST " + String.valueOf(intEnd)
                    + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
                    + String.valueOf(intStart);
            
            Statement stmt = Utils.createStatement();
            
            // The trace shows the inner selectCmd; the query that runs is the wrapped pageCmd.
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "selectCmd=" + selectCmd);
            rs = stmt.executeQuery(pageCmd);
            
            // The rows returned still carry the extra ROW_NUM column; processRow reads columns by
            // name, so that column is ignored.
            if (rs == null)
                return list;
            
            while (rs.next()) {
                KLMDeviceAudit device = processRow(rs);
                
                list.add(device);
            }
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        
        for (KLMDeviceAudit item : list) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "=" + item.toString());
        }
        if (list != null)
            returnSize = list.size();
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "device audits matched=" + returnSize);
        
        return list;
    }
    
    /**
     * Runs the query template stored under the latest-key property with the given serial
     * substituted, and maps every row it returns.
     */
    public Collection<KLMDeviceAudit> getLatestKeyForDevice(String deviceSerialNumber) throws TklmDataStoreException {
        String methodName = "getLatestKeyForDevice(String deviceSerialNumber)";
        Collection<KLMDeviceAudit> devAudits = new ArrayList<KLMDeviceAudit>();
        // The serial is escaped and wrapped in quotes here before it reaches the template. For
        // example, AB'12 becomes 'AB''12'.
        String sqlCmd = DeviceAuditSQLFactory.getInstance()
                .generateLastestKeyForDeviceSQL("'" + DeviceAuditSQLFactory.escapeSqlLiteral(deviceSerialNumber) + "'");
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "sqlCmd=" + sqlCmd);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = Utils.createStatement();
            rs = stmt.executeQuery(sqlCmd);
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            // If executeQuery fails, rs stays unset, so the finally block below cannot reach this
            // statement; it is closed here instead.
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e1) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e1);
            }
        }
        try {
            while (rs.next()) {
                KLMDeviceAudit devAudit = processRow(rs);
                devAudits.add(devAudit);
            }
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        int returnSize = 0;
        if (devAudits != null)
            returnSize = devAudits.size();
        debug.exit("klmstoreapi", CLASS_NAME, methodName, "device audits matched=" + returnSize);
        
        return devAudits;
    }
    
    /**
     * Copies one row into a new KLMDeviceAudit. Every column is read by name, so this works both
     * for SELECT * and for the paged query's extra ROW_NUM column. The EXTATTR column goes to the
     * attributes field.
     */
    private KLMDeviceAudit processRow(ResultSet rs) throws SQLException {
        String methodName = "processRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        
        KLMDeviceAudit deviceAudit = new KLMDeviceAudit();
        
        deviceAudit.setUuid(rs.getString("UUID"));
        deviceAudit.setWwn(rs.getString("WWN"));
        deviceAudit.setSerialNumber(rs.getString("SERIALNO"));
        deviceAudit.setVolumeSerialNumber(rs.getString("VOLSERIALNO"));
        deviceAudit.setKeyAlias1(rs.getString("KEYALIAS1"));
        deviceAudit.setKeyAlias2(rs.getString("KEYALIAS2"));
        deviceAudit.setTimeStamp(rs.getTimestamp("TIME_STAMP"));
        deviceAudit.setDki(rs.getString("DKI"));
        deviceAudit.setAttributes(rs.getString("EXTATTR"));
        deviceAudit.setDeviceTypeName(rs.getString("DEVICE_TYPE_NAME"));
        deviceAudit.setKmipClientCertUUID(rs.getString("KMIP_CLIENT_CERT_UUID"));
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName, deviceAudit != null ? deviceAudit.toString()
                : null);
        
        return deviceAudit;
    }
    
    /**
     * Builds named parameters keyed by column name from the audit's non-null fields. A non-null
     * UUID returns at once with UUID as the only parameter, because a UUID alone identifies one
     * row.
     */
    private NamedParameters getNamedParametersMap(KLMDeviceAudit deviceAudit) {
        String methodName = "getNamedParametersMap(KLMDeviceAudit)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        
        NamedParameters params = new NamedParameters();
        
        if (deviceAudit.getUuid() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "UUID=" + deviceAudit.getUuid());
            params.addParam("UUID", deviceAudit.getUuid());
            debug.exit("klmstoreapi", CLASS_NAME, methodName,
                       "UUID specified-Other parameters will not be used.");
            return params;
        }
        
        if (deviceAudit.getSerialNumber() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "serialno=" + deviceAudit.getSerialNumber());
            params.addParam("SERIALNO", deviceAudit.getSerialNumber());
        }
        if (deviceAudit.getVolumeSerialNumber() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "volserialno=" + deviceAudit.getVolumeSerialNumber());
            params.addParam("VOLSERIALNO", deviceAudit.getVolumeSerialNumber());
        }
        if (deviceAudit.getWwn() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "wwn=" + deviceAudit.getWwn());
            params.addParam("WWN", deviceAudit.getWwn());
        }
        if (deviceAudit.getKeyAlias1() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "keyAlias1=" + deviceAudit.getKeyAlias1());
            params.addParam("KEYALIAS1", deviceAudit.getKeyAlias1());
        }
        if (deviceAudit.getKeyAlias2() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "keyAlias2=" + deviceAudit.getKeyAlias2());
            params.addParam("KEYALIAS2", deviceAudit.getKeyAlias2());
        }
        if (deviceAudit.getTimeStamp() != null) {
            // The value is rebuilt as java.sql.Timestamp from its epoch milliseconds so that the
            // parameter carries an SQL timestamp type.
            java.sql.Timestamp ts = new java.sql.Timestamp(deviceAudit.getTimeStamp().getTime());
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Time_Stamp=" + ts);
            params.addParam("TIME_STAMP", ts);
        }
        if (deviceAudit.getDki() != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "dki=" + deviceAudit.getDki());
            params.addParam("DKI", deviceAudit.getDki());
        }
        
        String deviceTypeName = deviceAudit.getDeviceTypeName();
        if (deviceTypeName != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "deviceTypeName=" + deviceTypeName);
            params.addParam("DEVICE_TYPE_NAME", deviceTypeName);
        }
        
        String kmipClientCert = deviceAudit.getKmipClientCertUUID();
        if (kmipClientCert != null) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName,
                        "kmipClientCertUUID=" + kmipClientCert);
            params.addParam("KMIP_CLIENT_CERT_UUID", kmipClientCert);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        
        return params;
    }
    
    /**
     * Returns the newest TIME_STAMP among rows where either key alias column equals either the
     * volume serial or the serial. For example, V1 and S1 produce four OR conditions: KEYALIAS1
     * and KEYALIAS2 each compared with 'V1' and with 'S1'. Because MAX over no matching rows is
     * NULL, the result is null when nothing matches.
     */
    public Timestamp getLastUsedDate(String volSerialNo, String serialNo) throws TklmDataStoreException {
        String methodName = "getLastUsedDate";
        
        Timestamp lastUsedDate = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        String safeVolSerialNo = DeviceAuditSQLFactory.escapeSqlLiteral(volSerialNo);
        String safeSerialNo = DeviceAuditSQLFactory.escapeSqlLiteral(serialNo);
        String selectCmd = "SELECT MAX(T1.TIME_STAMP) " + "FROM KMT_DEVAUDIT T1 " + "WHERE T1.KEYALIAS1='"
                + safeVolSerialNo + "' " + "OR T1.KEYALIAS2='" + safeVolSerialNo + "' " + "OR T1.KEYALIAS1='" + safeSerialNo + "' "
                + "OR T1.KEYALIAS2='" + safeSerialNo + "'";
        
        try {
            stmt = Utils.createStatement();
            rs = stmt.executeQuery(selectCmd);
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e1) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e1);
            }
        }
        try {
            // The aggregate query yields one row, so the loop assigns once.
            while (rs.next()) {
                lastUsedDate = processRowForLastUsedDate(rs);
            }
        } catch (SQLException e) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            try {
                // The statement is closed here as well as through rs in the finally block, so a
                // failure while reading still releases it.
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e1) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e1);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        return lastUsedDate;
    }
    
    private Timestamp processRowForLastUsedDate(ResultSet rs) throws SQLException {
        debug.entry("klmstoreapi", CLASS_NAME, "processRowForLastUsedDate(ResultSet)");
        // Column 1 is the MAX(T1.TIME_STAMP) value, which the cast expects as a Timestamp, or null
        // when nothing matched.
        return (Timestamp) rs.getObject(1);
    }
}
