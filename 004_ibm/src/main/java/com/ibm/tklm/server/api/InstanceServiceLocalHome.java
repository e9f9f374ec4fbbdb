/*
 * Local home that creates InstanceServiceLocal objects. JNDI_NAME is the name
 * InstanceServiceBeanUtil looks it up under, and COMP_NAME is the component environment reference.
 */
package com.ibm.tklm.server.api;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface InstanceServiceLocalHome extends EJBLocalHome
{

	public static final String COMP_NAME = "java:comp/env/ejb/InstanceServiceMBean";

	public static final String JNDI_NAME = "local:ejb/ejb/com/ibm/tklm/server/api/InstanceServiceLocalHome";

	public InstanceServiceLocal create() throws CreateException;

}
