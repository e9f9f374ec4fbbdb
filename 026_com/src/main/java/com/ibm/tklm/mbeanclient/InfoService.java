/*
 * Client for the service named "InfoService" that fetches a Versions object through the inherited
 * invoke, reusing one lazily created instance.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.Versions;

/**
 * <b>DESCRIPTION:</b> Client for the InfoService
 */
public class InfoService extends MBeanClient {
	private static final String SERVICE_NAME = "InfoService";
	private static InfoService client = null;
	
	private InfoService() throws KLMException {
		super(SERVICE_NAME);
	}

	public static InfoService getInstance() throws KLMException {
		if (client == null) client = new InfoService();
		return client;
	}
	
	public Versions getVersions() throws KLMException {
		String opName = "getVersions";
		// Empty arrays, not null, are passed for this no-argument operation.
		String[] signature = new String[] {};
		String[] params = new String[] {};
		Object resObj = invoke(opName, params, signature);
		// A result of any other type is reported on standard output before the cast; a null result
		// then returns null, while a non-null wrong type throws ClassCastException.
		if ( !(resObj instanceof Versions) ) {
			System.out.println(
					"InfoService.getVersions(): Bad result objectClass=" +
					(resObj==null ? "null" : resObj.getClass().getName()) );
		}
		return (Versions) resObj;
	}
}
