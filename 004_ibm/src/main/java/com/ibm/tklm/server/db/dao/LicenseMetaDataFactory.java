/*
 * Builds one row for the KMT_LICENSE table from a KLMLicenseInfo and inserts it. create turns the
 * license into named column values through getNamedParametersMap and hands them to a new Insert.
 * The only shared state is the single instance that getInstance creates lazily.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.sql.Timestamp;

class LicenseMetaDataFactory {

    private static LicenseMetaDataFactory factory = null;

    private static final String CLASS_NAME = LicenseMetaDataFactory.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LicenseMetaDataFactory getInstance() {
        if(factory == null) {
            factory = new LicenseMetaDataFactory();
        }
        return factory;
    }

    /**
     * Always inserts a new row; no lookup for an existing row with the same device type is made
     * first.
     */
    public void create(KLMLicenseInfo license) throws TklmDataStoreException {
        String methodName = "create(deviceGroup, license)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { license });

        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(license);
        insert.execute("KMT_LICENSE", "", params);
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName, license);
    }

    private NamedParameters getNamedParametersMap(KLMLicenseInfo license)
            throws TklmDataStoreException {
        String methodName = "getNamedParametersMap(license)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { license });
        NamedParameters np = new NamedParameters();

        np.addParam("DEVICETYPE", license.getDeviceGroupInt());
        
        np.addParam("COUNT", license.getNumberOfLicenses());
        
        // Both the creation time and the last update stamp go through TKLMUtil.formatDateToUTC, so
        // the two columns are stored on the same time basis. The last update stamp is read from
        // the clock when the parameters are built, not taken from the license object.
        java.sql.Timestamp value = TKLMUtil.formatDateToUTC(license.getCreationTime());
        np.addParam("CREATIONTIME", value);
        
	    Timestamp ts = TKLMUtil.formatDateToUTC(new java.util.Date());
        np.addParam("LAST_UPDATE_TIMESTAMP", ts);
        
        debug.exit("klmstoreapi", CLASS_NAME, methodName, np);

        return np;
    }
    
}
