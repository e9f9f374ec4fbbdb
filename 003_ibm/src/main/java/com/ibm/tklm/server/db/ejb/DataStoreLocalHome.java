/*
 * The EJB container implements this home; create() throws CreateException when the container
 * cannot make the bean.
 */
package com.ibm.tklm.server.db.ejb;

import javax.ejb.CreateException;

/**
 * Local home of the data store bean: create() hands out a DataStoreLocal.
 */
public interface DataStoreLocalHome extends javax.ejb.EJBLocalHome {

	public DataStoreLocal create() throws CreateException;

}
