/*
 * Exposes three multi-master operations as an MBean: rewriting the multi-master config file while
 * skipping one data-store id, and looking up an instance by data-store id or by host name. The
 * constructor fetches the service from APIUtil, and each method forwards to it with a null user
 * session.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.MultiMasterServiceLocal;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.mbeans.MultiMasterServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

public class MultiMasterServiceMBeanImpl extends RuntimeCollaborator implements MultiMasterServiceMBean
{

    private MultiMasterServiceLocal multiMasterService = null;

    public MultiMasterServiceMBeanImpl() throws KLMException
    {
        super();
        multiMasterService = APIUtil.getMultiMasterService();

    }

    @Override
    public int updateMultiMasterConfigFile(String dsIdToSkip) throws KLMException
    {

        // Casting null to KLMUserSession fixes its static type for overload resolution; the same
        // holds for the two lookups below.
        return multiMasterService.updateMultiMasterConfigFile((KLMUserSession) null, dsIdToSkip);
    }

    @Override
    public KMTMultiMasterInstance lookup(String dsId) throws KLMException
    {

        return multiMasterService.lookup((KLMUserSession) null, dsId);
    }

    @Override
    public KMTMultiMasterInstance lookupForHostName(String hostName) throws KLMException
    {

        return multiMasterService.lookupForHostName((KLMUserSession) null, hostName);
    }

}
