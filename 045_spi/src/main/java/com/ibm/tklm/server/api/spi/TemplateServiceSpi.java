/*
 * Abstract base for template providers that also act as a KLMService. Subclasses build a template
 * from a parameter collection and then look templates up, update or delete them by name.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.server.api.KLMService;

import java.util.Collection;

public abstract class TemplateServiceSpi implements KLMService {
	
	public abstract KLMTemplate generateTemplate(Collection<String> params) throws KLMException;
	
	public abstract boolean updateTemplate(String oldTemplateName, KLMTemplate newTemplateTemplate) throws KLMException;
	
	public abstract boolean deleteTemplate(String templateName) throws KLMException;
		
	public abstract Collection<KLMTemplate> searchTemplates(String criteria) throws KLMException;
	
	public abstract KLMTemplate getTemplate(String templateName) throws KLMException;
	
	/**
	 * Its collection result allows several templates to match one name, unlike the single-result
	 * getTemplate.
	 */
	public abstract Collection<KLMTemplate> getTemplates(String templateName) throws KLMException;
	
	/**
	 * Narrows the name lookup to one version.
	 */
	public abstract KLMTemplate getTemplate(String templateName, String version) throws KLMException;

}
