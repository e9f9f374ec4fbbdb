/*
 * Abstract contract that returns the key server status in three ways: with no context, with the
 * caller's user session and HTTP session, or through a separate ForUI method. Each way may fail
 * with KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.KLMService;
import javax.servlet.http.HttpSession;

/**
 * Provider side of KeyServerService: the key server status.
 */
public abstract class KeyServerServiceSpi implements KLMService {

	public abstract TklmKeyServerStatus getKeyServerStatus() throws KLMException;

	public abstract TklmKeyServerStatus getKeyServerStatus(KLMUserSession userSession, HttpSession session) throws KLMException;

	public abstract TklmKeyServerStatus getKeyServerStatusForUI() throws KLMException;
}
