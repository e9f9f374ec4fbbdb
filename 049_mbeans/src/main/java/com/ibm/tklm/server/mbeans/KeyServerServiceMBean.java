/*
 * Declares two reads of the key server's status: one general, one for the console UI.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;

public interface KeyServerServiceMBean {

	public TklmKeyServerStatus getKeyServerStatus() throws KLMException;

	public TklmKeyServerStatus getKeyServerStatusForUI() throws KLMException;
}
