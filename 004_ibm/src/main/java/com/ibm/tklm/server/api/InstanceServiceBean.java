/*
 * Session bean that serves getSKLMInstance by loading InstanceServiceImpl reflectively and
 * checking that it implements InstanceServiceSPI. It then wraps the provider in a new
 * InstanceService and calls its no-argument getSKLMInstance. A new provider and wrapper are built
 * on every call, with nothing cached. The lifecycle callbacks do nothing, and the session context
 * is not stored.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.api.spi.InstanceServiceSPI;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

 public class InstanceServiceBean implements SessionBean {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private KMSDebug debug = KMSDebug.getDebug();

	private static final long serialVersionUID = -1L;
	private SessionContext mySessionCtx;
	
	
	public void ejbActivate() throws EJBException, RemoteException {

	}

	public void ejbPassivate() throws EJBException, RemoteException {

	}


	public void ejbRemove() throws EJBException, RemoteException {

	}


	public void setSessionContext(SessionContext sessionContext)
			throws EJBException, RemoteException {

	}

	public SKLMInstance getSKLMInstance(KLMUserSession user) throws KLMException {
		// The user session is accepted but not passed on; the no-argument overload is used.
		return getInstanceService().getSKLMInstance();
	}
	
	public InstanceService getInstanceService() throws KLMException {
		// Any class loading or instantiation failure arrives here as a KLMException whose cause is
		// the original reflection exception.
		Object obj = getInstance("com.ibm.tklm.server.api.spi.impl.InstanceServiceImpl");
		if (obj instanceof InstanceServiceSPI) {
			return new InstanceService((InstanceServiceSPI) obj);
		} else {
			// Reached when the class loads but does not implement InstanceServiceSPI; the new
			// object is then discarded.
			throw new KLMException(
					"The instantiated object is not instance of InstanceServiceSpi");
		}
	}
	
	/**
	 * Instantiates the given provider class reflectively.
	 */
	@SuppressWarnings("rawtypes")
	private static Object getInstance(String providerClass) throws KLMException {
		Class classObj = null;
		Object obj = null;
		try {
			classObj = Class.forName(providerClass);
		} catch (ClassNotFoundException ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}
		try {
			// This needs an accessible no-argument constructor; otherwise the
			// InstantiationException or IllegalAccessException below is rethrown as a
			// KLMException.
			obj = classObj.newInstance();
			return obj;
		} catch (InstantiationException ex) {
			throw (KLMException) new KLMException().initCause(ex);

		} catch (IllegalAccessException ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}

	}	
}
