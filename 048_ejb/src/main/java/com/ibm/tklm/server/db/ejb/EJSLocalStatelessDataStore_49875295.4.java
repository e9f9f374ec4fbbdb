package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * Generated EJB local wrapper. Its delegating methods forward data store
 * queries to the bean, wrapping each call with the container's pre-invoke,
 * post-invoke and exception handling.
 */
public class EJSLocalStatelessDataStore_49875295
        extends EJSLocalWrapper
        implements DataStoreLocal {

    /**
     * Delegates countLicense to the bean under container control. Every method in this class
     * follows the same sequence: borrow an EJSDeployedSupport, run preInvoke, call the bean,
     * record any failure on s, then run postInvoke and hand s back. Each method passes its own id
     * to preInvoke and postInvoke, here 55. The two calls must use the same id, and no other
     * method in this class uses it.
     */
    @Override
    public Collection countLicense(String guardianFileName)
            throws TklmDataStoreException {
        // s is borrowed for this one call. The nested finally below is the only place it is handed
        // back, so it must not be stored or used after putEJSDeployedSupport.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // Arguments are packed only when the container asks for them. Otherwise preInvoke
            // receives null.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { guardianFileName });
            // Casting through Object lets this compile whatever preInvoke declares as its return
            // type. A result that is not a DataStoreBean raises ClassCastException, which the
            // Throwable clause records.
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 55, s, args);
            retVal = beanObject.countLicense(guardianFileName);
        } catch (TklmDataStoreException ex) {
            // The declared data store exception is recorded as checked and rethrown unchanged, so
            // callers see the bean's own exception. The finally block still runs before it leaves
            // this method.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            // A RemoteException is recorded on s as an unchecked local exception. This method does
            // not rethrow it itself.
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            // Throwable must stay last. Java rejects a catch clause placed after one for its
            // supertype, so the narrower clauses have to sit above this one.
            s.setUncheckedLocalException(th);
        } finally {
            // postInvoke runs on every path, including when preInvoke itself threw.
            try {
                container.postInvoke(this, 55, s);
            } catch (RemoteException eee) {
                // A RemoteException from postInvoke is recorded the same way as one from the bean
                // call.
                s.setUncheckedLocalException(eee);
            } finally {
                // The inner finally returns s to the container even if postInvoke throws something
                // other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        // retVal is assigned only by the bean call, so it is null on any path where that call did
        // not return.
        return retVal;
    }

    /**
     * Same sequence as countLicense, using id 56 for both container calls.
     */
    @Override
    public Collection deleteGroup(String groupname)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { groupname });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 56, s, args);
            retVal = beanObject.deleteGroup(groupname);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 56, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 57.
     */
    @Override
    public Collection findGroupMembers(String groupMember)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { groupMember });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 57, s, args);
            retVal = beanObject.findGroupMembers(groupMember);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 57, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * No-argument getClientList, using id 58.
     */
    @Override
    public Collection getClientList() throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // With no parameters, the container gets an empty array when it asks for arguments and
            // null when it does not.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] {});
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 58, s, args);
            retVal = beanObject.getClientList();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 58, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Paged overload of getClientList. It has its own id 59, distinct from the no-argument
     * version, so the container can tell the two apart.
     */
    @Override
    public Collection getClientList(int offset, int limit)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // The ints are boxed only because the argument array holds objects. The bean call
            // below still receives the primitives. For example, offset 20 and limit 10 become args
            // {20, 10}.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { new Integer(offset), new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 59, s, args);
            retVal = beanObject.getClientList(offset, limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 59, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 60. Arguments are listed in parameter order.
     */
    @Override
    public Collection listDevices(String oid, String canister)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { oid, canister });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 60, s, args);
            retVal = beanObject.listDevices(oid, canister);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 60, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Paged overload of listDevices, using id 61. The args array has four entries: oid, canister,
     * then the boxed offset and limit.
     */
    @Override
    public Collection listDevices(String oid, String canister, int offset,
            int limit) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { oid, canister, new Integer(offset),
                        new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 61, s, args);
            retVal = beanObject.listDevices(oid, canister,
                    offset, limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 61, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 62.
     */
    @Override
    public Collection listMachines(String hostname)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 62, s, args);
            retVal = beanObject.listMachines(hostname);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 62, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Paged overload of listMachines, using id 63.
     */
    @Override
    public Collection listMachines(String hostname, int offset, int limit)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname, new Integer(offset),
                        new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 63, s, args);
            retVal = beanObject.listMachines(hostname, offset,
                    limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 63, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Sorted, filtered and paged overload of listMachines, using id 64.
     */
    @Override
    public Collection listMachines(String hostname, int offset, int limit,
            String column, Map filters, boolean ascending, CountHolder holder)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // All seven parameters go into args in declaration order, with offset, limit and
            // ascending boxed. For example, offset 0, limit 50 and ascending true give Integer 0,
            // Integer 50 and Boolean true at positions 1, 2 and 5.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname, new Integer(offset),
                        new Integer(limit), column, filters,
                        new Boolean(ascending), holder });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 64, s, args);
            // This is a direct local call, so the bean receives the very filters map and holder
            // object the caller passed. Anything the bean puts into holder is visible to the
            // caller after the return.
            retVal = beanObject.listMachines(hostname, offset,
                    limit, column, filters, ascending, holder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 64, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 65.
     */
    @Override
    public Collection listMachinesAffinities(String hostname)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 65, s, args);
            retVal = beanObject
                    .listMachinesAffinities(hostname);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 65, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Seven-parameter overload of listMachinesAffinities, using id 66. Its argument packing
     * mirrors the matching listMachines overload.
     */
    @Override
    public Collection listMachinesAffinities(String hostname, int offset,
            int limit, String column, Map filters, boolean ascending,
            CountHolder holder) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // Argument order and boxing match the seven-parameter listMachines: hostname, offset,
            // limit, column, filters, ascending, holder.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname, new Integer(offset),
                        new Integer(limit), column, filters,
                        new Boolean(ascending), holder });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 66, s, args);
            // As with listMachines, the bean receives the caller's own filters and holder
            // references.
            retVal = beanObject.listMachinesAffinities(
                    hostname, offset, limit, column, filters, ascending, holder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 66, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 67. As with getClientList(), the argument array is either empty or
     * null.
     */
    @Override
    public Collection listPendingMachineDevices()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] {});
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 67, s, args);
            retVal = beanObject.listPendingMachineDevices();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 67, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 68. Only limit needs boxing.
     */
    @Override
    public Collection lookupMachines(String oid, String type, int limit)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { oid, type, new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 68, s, args);
            retVal = beanObject.lookupMachines(oid, type,
                    limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 68, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 69, with no parameters to pack.
     */
    @Override
    public Collection searchAllDevices() throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] {});
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 69, s, args);
            retVal = beanObject.searchAllDevices();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 69, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 70. The search parameters object is passed as a single argument.
     */
    @Override
    public Collection searchCertificatesByFilter(TklmSearchParameters searchObj)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { searchObj });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 70, s, args);
            retVal = beanObject
                    .searchCertificatesByFilter(searchObj);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 70, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Same sequence, using id 71.
     */
    @Override
    public Collection searchCertificatesMeta(KLMCertificate metaobj)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { metaobj });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 71, s, args);
            retVal = beanObject.searchCertificatesMeta(metaobj);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 71, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    /**
     * Overload taking metadata names, using id 72.
     */
    @Override
    public Collection searchCertificatesMeta(KLMCertificate metaobj,
            String metanames[]) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // metanames is stored as one element of args, not spread out. args always has length
            // 2, whether metanames holds zero names or many.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { metaobj, metanames });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 72, s, args);
            retVal = beanObject.searchCertificatesMeta(metaobj,
                    metanames);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                container.postInvoke(this, 72, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

}
