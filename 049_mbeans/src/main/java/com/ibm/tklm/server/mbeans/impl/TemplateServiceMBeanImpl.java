/*
 * Offers key template lookups through a WebSphere runtime MBean that forwards to a TemplateService
 * from ServiceFactory, without any session argument. Templates are looked up by key name alone, by
 * key name and purpose, or as a collection for a key name.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.mbeans.TemplateServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;

public class TemplateServiceMBeanImpl extends RuntimeCollaborator implements TemplateServiceMBean {

	private TemplateService templateService = null;

	public TemplateServiceMBeanImpl()
									throws KLMException {
		templateService = ServiceFactory.getTemplateService();
	}

	@Override
	public KLMTemplate getTemplate(String keyName) throws KLMException {
		return templateService.getTemplate(keyName);
	}

	@Override
	public KLMTemplate getTemplate(String keyName, String keyPurpose)
									throws KLMException {
		// The extra keyPurpose argument selects the service's two-argument lookup.
		return templateService.getTemplate(keyName, keyPurpose);
	}

	@Override
	public Collection<KLMTemplate> getTemplates(String keyName)
									throws KLMException {
		// Returns the service's collection for the key name without copying or filtering it here.
		return templateService.getTemplates(keyName);
	}

}
