/*
 * Declares the single management call that returns a Versions value or fails with KLMException.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.Versions;

public interface InfoServiceMBean {

	public Versions getVersions() throws KLMException;
}
