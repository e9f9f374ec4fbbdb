/*
 * Declares the local EJB view with three lookup and config-update operations;
 * MultiMasterServiceBean provides same-named methods that forward each one to the
 * MultiMasterService facade, and KLMException passes through to local callers.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import javax.ejb.EJBLocalObject;

public interface MultiMasterServiceLocal extends EJBLocalObject {

    public int updateMultiMasterConfigFile(KLMUserSession aUserSession, String aMultiMasterInstance)
            throws KLMException;

    public KMTMultiMasterInstance lookup(KLMUserSession aUserSession, String aMultiMasterInstance) throws KLMException;

    public KMTMultiMasterInstance lookupForHostName(KLMUserSession aUserSession, String aHostName) throws KLMException;
}
