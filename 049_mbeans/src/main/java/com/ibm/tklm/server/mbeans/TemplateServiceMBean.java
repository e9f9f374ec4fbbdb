package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMTemplate;

import java.util.Collection;

/**
 * Declares lookups of key templates by key name, one narrowed by key purpose and one returning
 * every match.
 */
public interface TemplateServiceMBean {

	public KLMTemplate getTemplate(String keyName) throws KLMException;

	public KLMTemplate getTemplate(String keyName, String keyPurpose) throws KLMException;

	public Collection<KLMTemplate> getTemplates(String keyName) throws KLMException;
}
