/*
 * Writes partial changes to a license row in KMT_LICENSE, selected by its device type. update asks
 * detectChanges for the columns that carry values, adds a fresh last update stamp and runs an
 * Update filtered on DEVICETYPE. If no column has a value, nothing is written at all, not even the
 * stamp.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;

public class LicenseMetaDataUpdate {

    private static final KMSDebug debug = KMSDebug.getDebug();

    public static final String className =  LicenseMetaDataUpdate.class.getName();
    
    private static LicenseMetaDataUpdate theInstance = null;

    private LicenseMetaDataUpdate() {
    }

    /**
     * Creates the single instance on first use; because the constructor is private, this is the
     * only way to obtain one.
     */
    public static LicenseMetaDataUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new LicenseMetaDataUpdate();
        }
        return theInstance;
    }

    public void update(KLMLicenseInfo changes) throws TklmDataStoreException {
        String methodName = "update(changes)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { changes.toString() });

        NamedParameters updateParams = detectChanges(changes);

        // The filter matches on DEVICETYPE alone, so the changes apply to whatever rows carry that
        // device type.
        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("DEVICETYPE", changes.getDeviceGroupInt());

        if (updateParams != null && updateParams.size() > 0) {
    	    Timestamp ts = TKLMUtil.formatDateToUTC(new java.util.Date());
            updateParams.addParam("LAST_UPDATE_TIMESTAMP", ts);
            Update update = new Update();
            update.execute("KMT_LICENSE", "", updateParams, filterParams);
        }

        debug.exit("klmstoreapi", className, methodName);
    }

    private NamedParameters detectChanges(KLMLicenseInfo changes) throws TklmDataStoreException {
        String methodName = "detectChanges(KLMLicenseInfo)";
        debug.entry("klmstoreapi", className, methodName, new Object[] { changes.toString() });
        NamedParameters np = new NamedParameters();

        // Null and zero both mean "no change" here: a null creation time keeps the stored one, and
        // a count of 0 can never be written through this path. For example, changes with count 5
        // and no creation time produce only COUNT=5.
        if (changes.getCreationTime() != null) {
            np.addParam("CREATIONTIME", TKLMUtil.formatDateToUTC(changes.getCreationTime()));
        }
        if (changes.getNumberOfLicenses() != 0) {
            np.addParam("COUNT", changes.getNumberOfLicenses());
        }

        debug.exit("klmstoreapi", className, methodName);
        return np;
    }
}
