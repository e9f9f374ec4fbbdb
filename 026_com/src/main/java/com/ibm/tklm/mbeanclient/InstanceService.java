/*
 * Client for the service named "InstanceService" that returns its SKLMInstance through the
 * inherited invoke, using one lazily created instance from getInstance.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.SKLMInstance;

/**
 * <b>DESCRIPTION:</b> Client for the InstanceService
 */

public class InstanceService extends MBeanClient {

	private static final String SERVICE_NAME = "InstanceService";
	private static InstanceService client = null;

	private InstanceService() throws KLMException {
		super(SERVICE_NAME);
	}

	public static InstanceService getInstance() throws KLMException {
		if (client == null)
			client = new InstanceService();
		return client;
	}

	public SKLMInstance getSKLMInstance() throws KLMException {
		String opName = "getSKLMInstance";
		// Null arrays are passed because the operation takes no arguments; the result is cast to
		// SKLMInstance without checks.
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);

		return (SKLMInstance) result;
	}
}
