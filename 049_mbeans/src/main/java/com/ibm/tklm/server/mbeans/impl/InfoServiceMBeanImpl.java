/*
 * Wraps the InfoService from ServiceFactory as a management bean. The service is fetched once when
 * the bean is built, and getVersions passes straight through to it.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.InfoService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.InfoServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

/**
 * MBean front for InfoService. The call passes a null user session.
 */
public class InfoServiceMBeanImpl extends RuntimeCollaborator implements InfoServiceMBean {
	/**
	 * Set only by the constructor; every call on this bean goes to this one instance.
	 */
	private InfoService infoService = null;

	public InfoServiceMBeanImpl() throws KLMException {
		// If the factory throws, no MBean is created.
		infoService = ServiceFactory.getInfoService();
	}

	@Override
	public Versions getVersions() throws KLMException {
		// The cast fixes which getVersions overload a null argument binds to.
		return infoService.getVersions((KLMUserSession) null);
	}
}
