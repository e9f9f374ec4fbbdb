/*
 * Local home whose create returns the timer service object; TimerServiceBeanUtil looks it up under
 * JNDI_NAME, and COMP_NAME names the component-environment reference.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import javax.ejb.CreateException;

public interface TimerServiceLocalHome extends javax.ejb.EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/" + "ejb/TimerServiceBean";
    public static final String JNDI_NAME = "local:ejb/ejb/com/ibm/tklm/server/db/ejb/TimerServiceLocalHome";

    public TimerServiceLocal create() throws TklmDataStoreException, CreateException;

}
