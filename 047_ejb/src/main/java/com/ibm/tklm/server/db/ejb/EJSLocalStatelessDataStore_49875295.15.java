package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.sql.Connection;

/**
 * Local view of the data store bean. Each method runs the container's pre-invoke step, forwards
 * the call unchanged to a DataStoreBean instance, then runs the post-invoke step. Every method has
 * the same shape, so a change to one usually has to be repeated in all of them.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
        implements DataStoreLocal {
    /**
     * Delegates to DataStoreBean.commitChangeSet inside a container call. The value 256 is this
     * method's identifier: preInvoke and postInvoke must get the same value, and no other method
     * in this class uses it.
     */
    public void commitChangeSet(ChangeSetContext cs)
            throws TklmDataStoreException {
        // The support object holds state for this one call. The innermost finally below hands it
        // back to the container on every path.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Stays null unless the container asks for the arguments, so the array is built only when
        // something will read it.
        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = cs;
            }
            // preInvoke returns the bean instance as Object, hence the cast. If preInvoke throws,
            // the bean is never called, but the finally block still runs postInvoke for this call.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    256, s, args);
            // The bean receives the original parameter, not the args array. That array is only for
            // the container.
            beanRef.commitChangeSet(cs);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            // postInvoke runs whether the bean call succeeded, threw, or was never reached. It
            // must use the same identifier passed to preInvoke.
            try {
                container.postInvoke(this,
                        256, s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is recorded instead of thrown. An exception
                // escaping a finally block would replace one already in flight.
                s.setUncheckedLocalException(ex);
            } finally {
                // The finally is nested so the support object is returned even when postInvoke
                // throws something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Each method below follows the commitChangeSet pattern, with identifiers rising from 257 in
     * declaration order. A new method needs an unused identifier, repeated in both container
     * calls.
     */
    public void createAgentTruststoreEntry(TrustoreEntry entry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = entry;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    257, s, args);
            beanRef.createAgentTruststoreEntry(entry);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        257, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void createAppUserGroup(KLMAppUserGroup uGroup)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = uGroup;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    258, s, args);
            beanRef.createAppUserGroup(uGroup);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        258, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void createRole(KLMAppRole role)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = role;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    259, s, args);
            beanRef.createRole(role);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        259, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteAllInstanceEntries()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // A method with no parameters still passes an empty array, not null, when the
                // container wants arguments. The container then always gets a non-null array
                // whenever it asked for one.
                args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    260, s, args);
            beanRef.deleteAllInstanceEntries();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        260, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteAppUserGroup(String groupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = groupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    261, s, args);
            beanRef.deleteAppUserGroup(groupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        261, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteCertificateMeta(String uid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = uid;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    262, s, args);
            beanRef.deleteCertificateMeta(uid);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        262, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Overload of deleteCertificateMeta(String) with its own identifier, 263 rather than 262, so
     * the two overloads never share one.
     */
    public void deleteCertificateMeta(String vendor, String vendorSerial, boolean includeCMS)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = vendor;
                args[1] = vendorSerial;
                // The boolean is boxed because the array holds objects. The bean call below still
                // receives the primitive value.
                args[2] = new Boolean(includeCMS);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    263, s, args);
            beanRef.deleteCertificateMeta(vendor, vendorSerial, includeCMS);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        263, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteChangeSetRecords(ChangeSetRecordHolder holder)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = holder;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    264, s, args);
            beanRef.deleteChangeSetRecords(holder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        264, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteClient(String clientName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = clientName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    265, s, args);
            beanRef.deleteClient(clientName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        265, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteClientCert(String clientCert)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = clientCert;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    266, s, args);
            beanRef.deleteClientCert(clientCert);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        266, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteCommitedChangeSetRecords()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Same empty-array case as deleteAllInstanceEntries.
                args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    267, s, args);
            beanRef.deleteCommitedChangeSetRecords();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        267, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDataFromTables(String key1, String key2, String location)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key1;
                args[1] = key2;
                args[2] = location;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    268, s, args);
            beanRef.deleteDataFromTables(key1, key2, location);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        268, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Overload that takes a caller-supplied Connection instead of a location string, with
     * identifier 269 against 268 for the other overload.
     */
    public void deleteDataFromTables(String key1, String key2, Connection conn)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key1;
                args[1] = key2;
                // The connection is passed through as is and is not closed here, so the caller
                // keeps ownership of it.
                args[2] = conn;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    269, s, args);
            beanRef.deleteDataFromTables(key1, key2, conn);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        269, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDevice(String deviceName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    270, s, args);
            beanRef.deleteDevice(deviceName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        270, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDeviceAuditMeta(String uid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = uid;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    271, s, args);
            beanRef.deleteDeviceAuditMeta(uid);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        271, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDeviceType(int deviceType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                // The int is boxed for the same reason. For example, device type 3 goes into the
                // array as an Integer holding 3, while deleteDeviceType gets the int 3.
                args[0] = new Integer(deviceType);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    272, s, args);
            beanRef.deleteDeviceType(deviceType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        272, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteInstanceEntry(String instanceName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = instanceName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    273, s, args);
            beanRef.deleteInstanceEntry(instanceName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        273, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteKeyGroup(String keyGroupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    274, s, args);
            beanRef.deleteKeyGroup(keyGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        274, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteKeyGroupMembers(String keyGroupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    275, s, args);
            beanRef.deleteKeyGroupMembers(keyGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        275, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

}
