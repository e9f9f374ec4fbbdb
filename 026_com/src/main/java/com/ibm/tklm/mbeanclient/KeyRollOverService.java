/*
 * Client for key rollover operations that does not send calls through its own invoke. Each method
 * builds an operation name, parameters and type signature and passes them to the invoke of the
 * shared ConfigService instance obtained in the constructor. A single instance is created lazily
 * by getInstance. Results are cast to KLMKeyRollOver or to a raw List.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;

import java.util.Date;
import java.util.List;

public class KeyRollOverService extends MBeanClient {
	private static final String SERVICE_NAME = "KeyRollOverService";
	private static KeyRollOverService client = null;
	/**
	 * Set once in the constructor; every operation depends on it, and a KLMException from
	 * ConfigService.getInstance leaves this class's singleton null.
	 */
	private ConfigService internalClient = null;
	
	public static KeyRollOverService getInstance() throws KLMException {
		if(client == null) {
			client = new KeyRollOverService();
		}
		return client;
	}
	
	/**
	 * No service name is passed, so the superclass no-argument constructor runs implicitly, unlike
	 * the constructors of the other two clients.
	 */
	private KeyRollOverService() throws KLMException {
		internalClient = ConfigService.getInstance();
	}

	
	/** Public API */
	public KLMKeyRollOver getRollOver(String type, Date effectiveDate)
			throws KLMException {
		final String opName = "getRollOver";
		final String[] signature = { "java.lang.String", "java.util.Date" };
		final Object[] params = { type, effectiveDate };
		return (KLMKeyRollOver) internalClient.invoke(opName, params, signature);
	}
	
	public List listRollOvers(String type) throws KLMException {
		final String opName = "listRollOvers";
		final String[] signature = { "java.lang.String" };
		final Object[] params = { type };
		return (List) internalClient.invoke(opName, params, signature);
	}
	
	public List listRollOvers(String type, String deviceTypeName) throws KLMException {
		final String opName = "listRollOvers";
		final String[] signature = { "java.lang.String", "java.lang.String"};
		final Object[] params = { type, deviceTypeName };
		return (List) internalClient.invoke(opName, params, signature);
	}

	public void deleteRollOver(KLMKeyRollOver rollOver) throws KLMException {
		final String opName = "deleteRollOver";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMKeyRollOver" };
		final Object[] params = { rollOver };
		internalClient.invoke(opName, params, signature);
	}
	
	public void addRollOver(KLMKeyRollOver rollOver) throws KLMException {
		final String opName = "addRollOver";
		final String[] signature = { "com.ibm.tklm.common.vobjects.KLMKeyRollOver" };
		final Object[] params = { rollOver };
		internalClient.invoke(opName, params, signature);
	} 
	
}
