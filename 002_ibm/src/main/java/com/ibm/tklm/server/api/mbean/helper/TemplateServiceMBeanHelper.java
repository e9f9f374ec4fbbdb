/*
 * Passes template lookups straight to a TemplateService that the constructor fetches from
 * ServiceFactory, so a factory failure surfaces as a KLMException at construction. Templates are
 * found by name alone or by application and type, or listed for one application, and no argument
 * is checked here.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;

import java.util.Collection;

public class  TemplateServiceMBeanHelper {
	private  TemplateService templateService = null;

	public  TemplateServiceMBeanHelper() throws KLMException {
		templateService = ServiceFactory.getTemplateService();
	}

	public  KLMTemplate getTemplate(String templateName) throws KLMException {
		return this.templateService.getTemplate(templateName);
	}

	public  KLMTemplate getTemplate(String applicationName, String templateType) throws KLMException {
		return this.templateService.getTemplate(applicationName, templateType);
	}

	public  Collection<KLMTemplate> getTemplates(String applicationName) throws KLMException {
		return this.templateService.getTemplates(applicationName);
	}
}
