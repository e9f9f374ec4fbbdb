// Stand-in for the user-registry manager's trace helper (com.ibm.websphere.wim.ras.WIMTraceHelper).
package com.ibm.websphere.wim.ras;

import com.ibm.websphere.wim.util.SDOHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

public class WIMTraceHelper {

    private WIMTraceHelper() {
    }

    /** The data object written out as XML, for a trace record. */
    public static String printDataObject(DataObject dataObject) {
        if (dataObject == null) {
            return null;
        }
        Type type = dataObject.getType();
        return SDOHelper.getHelperContext().getXMLHelper().save(dataObject, type.getURI(), type.getName());
    }
}
