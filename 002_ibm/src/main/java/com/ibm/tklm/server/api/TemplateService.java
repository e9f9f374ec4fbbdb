/*
 * Exposes template lookup by name, by name and version, or as a collection for a name. Results and
 * KLMException failures come straight from the provider. The constructor is package-private, so
 * instances are made within com.ibm.tklm.server.api.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.server.api.spi.TemplateServiceSpi;

import java.util.Collection;

/**
 * Service front over TemplateServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class TemplateService implements KLMService {

	private TemplateServiceSpi spi;

	TemplateService(TemplateServiceSpi spi) {
		this.spi = spi;
	}

	public KLMTemplate getTemplate(String templateName) throws KLMException {
		return spi.getTemplate(templateName);
	}

	public Collection<KLMTemplate> getTemplates(String templateName) throws KLMException {
		return spi.getTemplates(templateName);
	}

	public KLMTemplate getTemplate(String templateName, String version) throws KLMException {
		return spi.getTemplate(templateName, version);
	}
}
