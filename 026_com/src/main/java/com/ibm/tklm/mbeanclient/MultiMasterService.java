/*
 * Acts as a proxy for the MultiMasterService MBean through a lazily built shared instance. Each
 * method sends one string through the inherited invoke and casts the reply to an Integer or a
 * KMTMultiMasterInstance.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

public class MultiMasterService extends MBeanClient{

	private final static String SERVICE_NAME = "MultiMasterService";
	/* Members */
	private static MultiMasterService client;	
	
	/* Constructors */
	private MultiMasterService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	public static MultiMasterService getInstance() throws KLMException {
		if(client == null) {
			client = new MultiMasterService();
		}

		return client;
	}	
	
	public int updateMultiMasterConfigFile(String instanceId) throws KLMException{

		String Signature[] = {"java.lang.String"};
		
		String pTag[]=new String[1];
		 
		pTag[0]=instanceId;
		
		
		 Object result = invoke("updateMultiMasterConfigFile", pTag, Signature);
		// The Integer reply is unboxed, so a null reply would raise NullPointerException.
		return ((Integer) result).intValue();
		
	}

	
	
	
	public KMTMultiMasterInstance lookup(String instanceId) throws KLMException{

		String Signature[] = {"java.lang.String"};
		
		String pTag[]=new String[1];
		 
		pTag[0]=instanceId;
		 
		 // lookup and lookupForHostName differ only in operation name and argument meaning. Both
		 // return the reply cast without checks, so a null reply passes through as null.
		 Object result = invoke("lookup", pTag, Signature);
		return (KMTMultiMasterInstance) result;
		
	}

	
	public KMTMultiMasterInstance lookupForHostName(String hostname) throws KLMException{

		String Signature[] = {"java.lang.String"};

		String pTag[]=new String[1];
		 
		pTag[0]=hostname;
		 
		 Object result = invoke("lookupForHostName", pTag, Signature);
		return (KMTMultiMasterInstance) result;
		
	}
		
}
