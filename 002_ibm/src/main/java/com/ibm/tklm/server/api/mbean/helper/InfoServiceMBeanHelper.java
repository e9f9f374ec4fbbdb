/*
 * Gives the management-bean layer the version data that an InfoService fetched once at
 * construction reports, with tracing around construction.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.InfoService;
import com.ibm.tklm.server.api.ServiceFactory;

public class InfoServiceMBeanHelper {
    private static final String CLASS_NAME = InfoServiceMBeanHelper.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();
    private InfoService infoService;

    public InfoServiceMBeanHelper() throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, CLASS_NAME + " constructor");
        // Failure here propagates as KLMException.
        infoService = ServiceFactory.getInfoService();
        debug.exit("klmmbean", CLASS_NAME, CLASS_NAME + " constructor this is " + this.toString());
    }

    public Versions getVersions() throws Exception {
        // Passes null as the only argument.
        return infoService.getVersions(null);
    }
}
