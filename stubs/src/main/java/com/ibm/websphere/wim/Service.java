// Stand-in for the user-registry manager's service interface (com.ibm.websphere.wim.Service).
package com.ibm.websphere.wim;

import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;

/**
 * Declares only create, update and get; the registry manager's own service also has delete, search
 * and login, among others.
 */
public interface Service {

    DataObject create(DataObject root) throws WIMException, RemoteException;

    DataObject update(DataObject root) throws WIMException, RemoteException;

    DataObject get(DataObject root) throws WIMException, RemoteException;
}
