package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.api.rest.CountHolder;

/**
 * Local view of DataStoreBean. Every method wraps one bean call in the same container sequence:
 * take an EJSDeployedSupport, call preInvoke, call the bean, record any exception on s, call
 * postInvoke, then hand s back. Each method owns one index and passes the same value to preInvoke
 * and postInvoke. In this class the indices run from 128 to 146 in method-name order, with
 * overloads ordered by parameter count.
 */
public class EJSLocalStatelessDataStore_49875295 extends com.ibm.ejs.container.EJSLocalWrapper implements DataStoreLocal {

    /**
     * deleteGroup, index 128. Returns whatever the bean returns. Returns null when the bean call
     * fails with anything other than TklmDataStoreException and no later container call throws.
     */
    public java.util.Collection deleteGroup(java.lang.String bName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Taken before the try so the finally block can always return it, even when preInvoke
        // fails.
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, so preInvoke then receives null.
        Object[] o = null;
        java.util.Collection _EJS_result = null;
        try {
            // When arguments are requested, they are passed in declaration order, so preInvoke
            // sees exactly what the bean will receive.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bName };

            // The bean is obtained only through preInvoke, so every bean call here is bracketed by
            // a matching postInvoke with the same index.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 128, s, o);

            _EJS_result = (java.util.Collection) beanRef.deleteGroup(bName);
        } catch (TklmDataStoreException ex) {
            // The declared checked exception is recorded on s before postInvoke runs, then
            // rethrown unchanged to the caller.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Not rethrown here. The failure is left on s for the container, and _EJS_result stays
            // null.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            // Throwable must stay the last catch, after the narrower types, or those branches
            // become unreachable and the class no longer compiles. This branch also catches
            // Errors.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs on every path, including after the checked exception is rethrown.
                container.postInvoke(this, 128, s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is also recorded on s rather than thrown from
                // here.
                s.setUncheckedLocalException(ex);
            } finally {
                // This is the innermost finally, so s returns to the container even if postInvoke
                // throws something other than RemoteException. Do not use s after this line.
                container.putEJSDeployedSupport(s);
            }
        }

        // Null whenever the bean call did not complete.
        return _EJS_result;
    }

    /**
     * findGroupMembers, index 129. Same sequence as deleteGroup.
     */
    public java.util.Collection findGroupMembers(java.lang.String bName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 129, s, o);

            _EJS_result = (java.util.Collection) beanRef.findGroupMembers(bName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 129, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * getAllApplicationRoles, index 130. Takes no arguments.
     */
    public java.util.Collection getAllApplicationRoles() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 130, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllApplicationRoles();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 130, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllExportKeyGroupOperationEntry, index 131.
     */
    public java.util.Collection getAllExportKeyGroupOperationEntry() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 131, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllExportKeyGroupOperationEntry();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 131, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllInstanceEntries, index 132.
     */
    public java.util.Collection getAllInstanceEntries() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 132, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllInstanceEntries();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 132, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllInstanceStatus, index 133. Its filtered counterpart getAllInstanceStatusOfType has its
     * own index, 134.
     */
    public java.util.Collection getAllInstanceStatus() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 133, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllInstanceStatus();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 133, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllInstanceStatusOfType, index 134. bType is handed to the bean unchecked, including
     * null.
     */
    public java.util.Collection getAllInstanceStatusOfType(java.lang.String bType)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bType };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 134, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllInstanceStatusOfType(bType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 134, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getClientList with no parameters, index 135. The six-parameter overload uses 136. Overloads
     * never share an index.
     */
    public java.util.Collection getClientList() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 135, s, o);

            _EJS_result = (java.util.Collection) beanRef.getClientList();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 135, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * Paged getClientList, index 136. bCountHolder is the caller's own object, passed straight
     * through without a copy, so anything the bean stores in it reaches the caller.
     */
    public java.util.Collection getClientList(KLMClient bClient,
            int bStart,
            int bLimit,
            java.util.Map bFilter,
            boolean bInitialLoad,
            CountHolder bCountHolder)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            // Primitives are boxed for the argument array. For example, bStart 0, bLimit 25 and
            // bInitialLoad true give {bClient, 0, 25, bFilter, TRUE, bCountHolder}.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bClient, new java.lang.Integer(bStart), new java.lang.Integer(bLimit), bFilter,
                        new Boolean(bInitialLoad), bCountHolder };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 136, s, o);

            // No checks happen here. Zero or negative bStart and bLimit, and a null bFilter, go to
            // the bean as given.
            _EJS_result = (java.util.Collection) beanRef.getClientList(bClient, bStart, bLimit, bFilter, bInitialLoad,
                    bCountHolder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 136, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getClientsAssociatedWithGroup, index 137.
     */
    public java.util.Collection getClientsAssociatedWithGroup(java.lang.String bGroupName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bGroupName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 137, s, o);

            _EJS_result = (java.util.Collection) beanRef.getClientsAssociatedWithGroup(bGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 137, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getConflictChanges, index 138.
     */
    public java.util.Collection getConflictChanges() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 138, s, o);

            _EJS_result = (java.util.Collection) beanRef.getConflictChanges();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 138, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getDGMKDueForRotation, index 139.
     */
    public java.util.Collection getDGMKDueForRotation() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 139, s, o);

            _EJS_result = (java.util.Collection) beanRef.getDGMKDueForRotation();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 139, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getKeyMaterialByDeviceType, index 140. Unlike the other methods, it declares KLMException,
     * so only that type is recorded as checked and rethrown. Every other exception type falls to
     * the unchecked branches.
     */
    public java.util.Collection getKeyMaterialByDeviceType(int bDeviceType,
            java.lang.String bDeviceSerial)
            throws com.ibm.tklm.common.exception.KLMException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            // bDeviceType is boxed. For example, 3 with serial "A1" gives {3, "A1"}.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { new java.lang.Integer(bDeviceType),
                        bDeviceSerial };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 140, s, o);

            _EJS_result = (java.util.Collection) beanRef.getKeyMaterialByDeviceType(bDeviceType,
                    bDeviceSerial);
        } catch (com.ibm.tklm.common.exception.KLMException ex) {
            // The checked exception for this method is KLMException. The other methods use
            // TklmDataStoreException here.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 140, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getObjects, index 141.
     */
    public java.util.Collection getObjects() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 141, s, o);

            _EJS_result = (java.util.Collection) beanRef.getObjects();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 141, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * getPolicyAccess, index 142.
     */
    public java.util.Collection getPolicyAccess() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 142, s, o);

            _EJS_result = (java.util.Collection) beanRef.getPolicyAccess();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 142, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getRoleUsers, index 143.
     */
    public java.util.Collection getRoleUsers(java.lang.String bRoleName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bRoleName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 143, s, o);

            _EJS_result = (java.util.Collection) beanRef.getRoleUsers(bRoleName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 143, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * Two-parameter listDevices, index 144. The paged overload uses 145.
     */
    public java.util.Collection listDevices(java.lang.String bDeviceType, java.lang.String bAlias)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bDeviceType, bAlias };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 144, s, o);

            _EJS_result = (java.util.Collection) beanRef.listDevices(bDeviceType, bAlias);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 144, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Paged listDevices, index 145. bStart and bLimit reach the bean unchecked.
     */
    public java.util.Collection listDevices(java.lang.String bDeviceType,
            java.lang.String bAlias,
            int bStart,
            int bLimit)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            // For example, type "T", alias null, bStart 10 and bLimit 20 give {"T", null, 10, 20}.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bDeviceType, bAlias, new java.lang.Integer(bStart),
                        new java.lang.Integer(bLimit) };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 145, s, o);

            _EJS_result = (java.util.Collection) beanRef.listDevices(bDeviceType, bAlias, bStart, bLimit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 145, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * listMachines, index 146. This is the highest index used in this class.
     */
    public java.util.Collection listMachines(java.lang.String bGroupName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bGroupName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 146, s, o);

            _EJS_result = (java.util.Collection) beanRef.listMachines(bGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 146, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

}
