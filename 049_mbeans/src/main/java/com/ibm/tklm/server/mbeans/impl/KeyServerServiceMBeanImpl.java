/*
 * Wraps the KeyServerService from ServiceFactory as a management bean. Both status reads pass
 * straight through to the one service instance fetched at construction.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.KeyServerService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.KeyServerServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

/**
 * MBean front for KeyServerService. The status call passes a null user session and no HTTP
 * session; the UI form takes none.
 */
public class KeyServerServiceMBeanImpl extends RuntimeCollaborator implements KeyServerServiceMBean {
	/**
	 * Shared by both status methods and set only by the constructor.
	 */
	private KeyServerService keyServerService = null;

	public KeyServerServiceMBeanImpl() throws KLMException {
		// If the factory throws, no MBean is created.
		keyServerService = ServiceFactory.getKeyServerService();
	}

	@Override
	public TklmKeyServerStatus getKeyServerStatus() throws KLMException {
		// Both arguments are null; the cast fixes which overload the first null binds to.
		return keyServerService.getKeyServerStatus((KLMUserSession) null, null);
	}

	@Override
	public TklmKeyServerStatus getKeyServerStatusForUI() throws KLMException {
		// Forwards with no arguments, and any KLMException from the service propagates unchanged.
		return keyServerService.getKeyServerStatusForUI();
	}
}
