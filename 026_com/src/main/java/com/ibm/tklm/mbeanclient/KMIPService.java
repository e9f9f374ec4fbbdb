/*
 * Client for the KMIP service, reached through the MBeanClient base class with the service name
 * "KMIPService". getInstance creates one instance on its first successful call and returns that
 * same instance afterwards. Each operation packs its arguments into a params array and a matching
 * signature array of Java type names, then calls the inherited invoke with the operation name.
 * Methods that return data cast the result of invoke.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;

import java.util.Collection;

public class KMIPService extends MBeanClient {
	
	private static final String SERVICE_NAME = "KMIPService";
	/**
	 * Holds the cached instance and stays null until getInstance succeeds once.
	 */
	private static KMIPService client;
	
	private KMIPService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	/**
	 * If the constructor throws a KLMException, client stays null, so the next call tries to
	 * create the instance again.
	 */
	public static KMIPService getInstance() throws KLMException{
		if(client == null){
			client = new KMIPService();
		}
		return client;
	}
	
	/**
	 * List KMIP secret data
	 * 
	 * @param urlAuth
	 * 
	 * @return list of KMIP Secret Data
	 * 
	 * @throws KLMException
	 */
	public Collection<SecretData> getSecretDataList(String urlAuth) throws KLMException {
		final String opName = "getSecretDataList";
		// Each signature entry gives the type name of the argument at the same index in params, so
		// the two arrays must stay in the same order and have the same length.
		final String[] signature = {"java.lang.String"};
		Object[] params = {urlAuth};
		// The cast is unchecked, so the element types of the returned collection are not verified
		// here.
		return (Collection<SecretData>)invoke(opName, params, signature);
	}
	
	/**
	 * Delete KMIP Secret Data by the given identity
	 * @param id
	 * @throws KLMException
	 */
	public void deleteSecretData(String id) throws KLMException {
		final String opName = "deleteSecretData";
		final String[] signature = {"java.lang.String"};
		Object[] params = {id};
		// Any value returned by invoke is discarded.
		invoke(opName, params, signature);
	}
	
	public Collection<KMIPTemplate> templateList(String parentOid) throws KLMException {
    	final String opName = "templateList";
        final String[] signature = {"java.lang.String"};
        String[] params = {parentOid};
        Object resObj = invoke(opName, params, signature);        
        return (Collection<KMIPTemplate>)resObj;		
	}
            
    public void templateDelete(String objectOid) throws KLMException{
    	final String opName = "templateDelete";
    	final String[] signature = {"java.lang.String"};
    	String[] params = {objectOid};
    	invoke(opName, params, signature);
    }

    public void addAttribute(String oid, Attribute attribute) throws KLMException {
    	final String opName = "addAttribute";
    	// The attribute type is named by its fully qualified class name, the same class as the
    	// imported Attribute.
    	final String[] signature = {"java.lang.String", "com.ibm.tklm.common.vobjects.kmip.base.Attribute"};
    	Object[] params = {oid, attribute};
    	invoke(opName, params, signature);
    }
    
    public void deleteAttribute(String oid, String attrName, Integer attrVersion) throws KLMException {
    	final String opName = "deleteAttribute";
    	// The third type is java.lang.Integer, the boxed type of attrVersion, rather than int.
    	final String[] signature = {"java.lang.String", "java.lang.String", "java.lang.Integer"};
    	Object[] params = {oid, attrName, attrVersion};
    	invoke(opName, params, signature);
    }
    
    public void modifyAttribute(String oid, Attribute newAttribute) throws KLMException {
    	final String opName = "modifyAttribute";
    	// The signature matches addAttribute, so only the operation name tells the two calls
    	// apart.
    	final String[] signature = {"java.lang.String", "com.ibm.tklm.common.vobjects.kmip.base.Attribute"};
    	Object[] params = {oid, newAttribute};
    	invoke(opName, params, signature);
    }
}
