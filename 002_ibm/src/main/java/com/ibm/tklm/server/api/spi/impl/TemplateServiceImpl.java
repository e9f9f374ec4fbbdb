/*
 * Looks up key, certificate and UI templates in the data store by name. Every lookup funnels
 * through searchTemplates, which queries the store and turns a null result into an empty list.
 * getTemplates adds tracing around it, and the two getTemplate overloads pick one match or throw
 * TemplateNotFoundException. updateTemplate uses that same lookup as a guard before writing.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.TemplateNotFoundException;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.server.api.spi.TemplateServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Templates kept in the data store, by name.
 */
public class TemplateServiceImpl extends TemplateServiceSpi {

	private static final String className = TemplateServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();

	/**
	 * Obtained once in the constructor from APIUtil; every method works through this instance.
	 */
	private DataStoreLocal store = null;

	public TemplateServiceImpl() throws KLMException {
		store = APIUtil.getDataStore();
	}

	/**
	 * Templates are made by the installation, not through this service.
	 */
	@Override
	public KLMTemplate generateTemplate(Collection<String> params) throws KLMException {
		throw new UnsupportedOperationException("Unimplemented method");
	}

	@Override
	public boolean updateTemplate(String oldTemplateName, KLMTemplate newTemplateTemplate) throws KLMException {
		debug.serviceEntry("klmapi", className, "updateTemplate");
		// Called only so that a missing old name throws TemplateNotFoundException. The result is
		// discarded and the old name is never passed to the store, so the update works from the
		// new template object alone.
		getTemplate(oldTemplateName);
		store.updateTemplateMeta(newTemplateTemplate);
		debug.serviceExit("klmapi", className, "updateTemplate");
		// Every path that does not throw returns true.
		return true;
	}

	/**
	 * Templates are removed with the installation, not through this service.
	 */
	@Override
	public boolean deleteTemplate(String templateName) throws KLMException {
		throw new UnsupportedOperationException("Unimplemented method");
	}

	@Override
	public Collection<KLMTemplate> searchTemplates(String criteria) throws KLMException {
		KLMTemplate[] found = store.searchTemplateMeta(criteria, null);
		// Copying into an ArrayList gives callers a modifiable collection, and a null array from
		// the store yields an empty list rather than null.
		return found == null ? new ArrayList<KLMTemplate>() : new ArrayList<KLMTemplate>(Arrays.asList(found));
	}

	/**
	 * The first template of the name; TemplateNotFoundException when there is none.
	 */
	@Override
	public KLMTemplate getTemplate(String templateName) throws KLMException {
		Collection<KLMTemplate> found = getTemplates(templateName);
		if (found.isEmpty()) {
			throw new TemplateNotFoundException(templateName);
		}
		// When several templates share the name, the first in the store's result order is
		// returned.
		return found.iterator().next();
	}

	@Override
	public Collection<KLMTemplate> getTemplates(String templateName) throws KLMException {
		debug.serviceEntry("klmapi", className, "getTemplates", new Object[] { templateName });
		Collection<KLMTemplate> found = searchTemplates(templateName);
		debug.serviceExit("klmapi", className, "getTemplates");
		return found;
	}

	/**
	 * The template of the name with that version number; TemplateNotFoundException when there
	 * is none.
	 */
	@Override
	public KLMTemplate getTemplate(String templateName, String version) throws KLMException {
		// version must be a decimal integer; trimming accepts " 2 ". A null version throws
		// NullPointerException and text such as "v2" throws NumberFormatException, neither wrapped
		// in KLMException.
		int wanted = Integer.parseInt(version.trim());
		for (KLMTemplate template : getTemplates(templateName)) {
			// Templates of any other type get -1 from versionOf, so they match only a requested
			// version of -1.
			if (versionOf(template) == wanted) {
				return template;
			}
		}
		throw new TemplateNotFoundException(templateName);
	}

	/**
	 * Reads the version by casting to the key, certificate or UI template type; any other type
	 * gives -1.
	 */
	private static int versionOf(KLMTemplate template) {
		if (template instanceof KLMKeyTemplate) {
			return ((KLMKeyTemplate) template).getVersion();
		}
		if (template instanceof KLMCertificateTemplate) {
			return ((KLMCertificateTemplate) template).getVersion();
		}
		if (template instanceof KLMUITemplate) {
			return ((KLMUITemplate) template).getVersion();
		}
		return -1;
	}
}
