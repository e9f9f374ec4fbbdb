/*
 * Wraps the InstanceService from ServiceFactory as a management bean, with getSKLMInstance passed
 * straight through.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.api.InstanceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.InstanceServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

/**
 * MBean front for InstanceService.
 */
public class InstanceServiceMBeanImpl extends RuntimeCollaborator implements InstanceServiceMBean {
	/**
	 * Fetched once in the constructor and reused by every call.
	 */
	private InstanceService instanceService = null;

	public InstanceServiceMBeanImpl() throws KLMException {
		// If the factory throws, no MBean is created.
		instanceService = ServiceFactory.getInstanceService();
	}

	@Override
	public SKLMInstance getSKLMInstance() throws KLMException {
		// Any KLMException from the service propagates out of this method unchanged.
		return instanceService.getSKLMInstance();
	}
}
