/*
 * Implements an EJB session bean whose business methods each build a fresh MultiMasterService
 * facade and delegate one call to it. getMultiMasterService loads the SPI implementation class by
 * name through reflection, checks its type and wraps it; no SPI object is cached between calls.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.spi.MultiMasterServiceSpi;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class MultiMasterServiceBean implements SessionBean {

    private final String CLASS_NAME = this.getClass().getCanonicalName();
    private KMSDebug debug = KMSDebug.getDebug();
    private static final long serialVersionUID = -1L;

    private SessionContext mySessionCtx;

    /**
     * Each lifecycle callback below has an empty body, so activation, passivation and removal
     * trigger no cleanup or reload.
     */
    @Override
    public void ejbActivate() throws EJBException, java.rmi.RemoteException {
    }

    @Override
    public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
    }

    @Override
    public void ejbRemove() throws EJBException, java.rmi.RemoteException {
    }

    @Override
    public void setSessionContext(SessionContext sessionctx) throws EJBException, java.rmi.RemoteException {
    }

    public int updateMultiMasterConfigFile(KLMUserSession aUserSession, String aMultiMasterInstance)
            throws KLMException {
        return getMultiMasterService().updateMultiMasterConfigFile(aUserSession, aMultiMasterInstance);
    }

    public KMTMultiMasterInstance lookup(KLMUserSession aUserSession, String aMultiMasterInstance)
            throws KLMException {
        return getMultiMasterService().lookup(aUserSession, aMultiMasterInstance);
    }

    /**
     * Named lookupForHostName to match MultiMasterServiceLocal, but forwards to the facade's
     * lookupForHostname.
     */
    public KMTMultiMasterInstance lookupForHostName(KLMUserSession aUserSession, String aHostName)
            throws KLMException {
        return getMultiMasterService().lookupForHostname(aUserSession, aHostName);
    }

    /**
     * Each call reflectively creates a new SPI instance and a new facade, so two bean calls never
     * share SPI state through this path.
     */
    public MultiMasterService getMultiMasterService() throws KLMException {
        Object tempObject = null;
        try {
            tempObject = getInstance("com.ibm.tklm.server.api.spi.impl.MultiMasterServiceImpl");
        } catch (KLMException e) {
            throw e;
        }
        // Guards the cast: a class that loads but does not implement MultiMasterServiceSpi ends in
        // a KLMException instead of a ClassCastException.
        if (tempObject instanceof MultiMasterServiceSpi) {
            return new MultiMasterService((MultiMasterServiceSpi) tempObject);
        } else {
            throw new KLMException("The instantiated object is not instance of MultiMasterServiceSpi");
        }
    }

    private static Object getInstance(String className) throws KLMException {
        Class providerClass = null;
        Object spiObject = null;
        try {
            providerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (KLMException) new KLMException().initCause(e);
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor; a missing class, an
            // abstract class or a hidden constructor each becomes a KLMException with the original
            // exception as its cause.
            spiObject = providerClass.newInstance();
        } catch (InstantiationException e) {
            throw (KLMException) new KLMException().initCause(e);
        } catch (IllegalAccessException e) {
            throw (KLMException) new KLMException().initCause(e);
        }
        return spiObject;
    }

}
