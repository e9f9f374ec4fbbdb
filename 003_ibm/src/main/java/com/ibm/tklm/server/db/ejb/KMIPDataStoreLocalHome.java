/*
 * Gives local callers their entry point: they must call create() to obtain a KMIPDataStoreLocal,
 * and a failed creation surfaces as CreateException.
 */
package com.ibm.tklm.server.db.ejb;

import javax.ejb.CreateException;

/**
 * Local home of the KMIP data store bean: create() hands out a KMIPDataStoreLocal.
 */
public interface KMIPDataStoreLocalHome extends javax.ejb.EJBLocalHome {

	public KMIPDataStoreLocal create() throws CreateException;

}
