/*
 * Declares one operation returning the SKLMInstance, activated by MBeansServlet as
 * InstanceServiceMBean.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.SKLMInstance;

public interface InstanceServiceMBean {

	public static final String ID = "InstanceServiceMBeanId";

	public SKLMInstance getSKLMInstance() throws KLMException;
	
}
