/*
 * Local EJB view of the instance service. Its one method takes a user session and returns the
 * SKLMInstance, matching the method InstanceServiceBean provides.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.SKLMInstance;

import javax.ejb.EJBLocalObject;

public interface InstanceServiceLocal extends EJBLocalObject {

	public SKLMInstance getSKLMInstance(KLMUserSession user) throws KLMException;
	
}
