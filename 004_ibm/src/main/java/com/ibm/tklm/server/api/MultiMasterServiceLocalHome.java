/*
 * Local EJB home whose create method yields MultiMasterServiceLocal; MultiMasterServiceBeanUtil
 * looks it up under JNDI_NAME.
 */
package com.ibm.tklm.server.api;

public interface MultiMasterServiceLocalHome extends javax.ejb.EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/MultiMasterServiceMBean";

    public static final String JNDI_NAME = "local:ejb/ejb/com/ibm/tklm/server/api/MultiMasterServiceLocalHome";

    public MultiMasterServiceLocal create() throws javax.ejb.CreateException;
}
