/*
 * Lazily created singleton client that fetches templates through the inherited invoke: by name, by
 * application and type, or all templates of one application. Each method checks the reply's class
 * and prints its class name, or "null", when it is not the expected type, then casts anyway. A
 * null reply therefore comes back as null, while any other wrong type still throws
 * ClassCastException after the message.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMTemplate;

import java.util.Collection;

public class TemplateService extends MBeanClient {
	private static final String SERVICE_NAME = "TemplateService";
	private static TemplateService client;
	
	private TemplateService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	public static TemplateService getInstance() throws KLMException {
		if(client == null) client = new TemplateService(); 
		return client;
	}
	
	public KLMTemplate getTemplate(String templateName) throws KLMException {
		final String opName = "getTemplate";
		final String [] signature = {"java.lang.String"};
		final String [] params = {templateName};
		final Object resObj =invoke(opName, params, signature);
		// The check is only diagnostic; it does not stop the cast below.
		if(!(resObj instanceof KLMTemplate)) System.out.println("TemplateService.getTemplate(templateName): Bad result objectClass="+((resObj==null)?"null":resObj.getClass().getName()));
		return (KLMTemplate)resObj;
	}
	/**
	 * Same operation name as the single-argument form; the two-string signature selects the
	 * application-and-type overload.
	 */
	public KLMTemplate getTemplate(String applicationName, String templateType) throws KLMException {
		final String opName = "getTemplate";
		final String [] signature = { "java.lang.String", "java.lang.String" };
		final String [] params = { applicationName, templateType };
		final Object resObj =invoke(opName, params, signature);
		if(!(resObj instanceof KLMTemplate)) System.out.println("TemplateService.getTemplate(applicationName,templateType): Bad result objectClass="+((resObj==null)?"null":resObj.getClass().getName()));
		return (KLMTemplate)resObj;
	}
	public Collection<KLMTemplate> getTemplates(String applicationName) throws KLMException {
		final String opName = "getTemplates";
		final String [] signature = { "java.lang.String" };
		final String [] params = { applicationName };
		final Object resObj =invoke(opName, params, signature);
		// Only the outer Collection type is checked; its elements are cast unchecked.
		if(!(resObj instanceof Collection)) System.out.println("TemplateService.getTemplate(applicationName): Bad result objectClass="+((resObj==null)?"null":resObj.getClass().getName()));
		return (Collection<KLMTemplate>)resObj;
	}	
}
