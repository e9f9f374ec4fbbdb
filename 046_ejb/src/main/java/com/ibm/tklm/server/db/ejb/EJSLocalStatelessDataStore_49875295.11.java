package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

//------------------------------------------------------------------------------
// Local proxy for bean DataStore
//------------------------------------------------------------------------------

public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal
{
    // Methods for DataStore
    public Collection searchKeysMeta(KLMKey klmKey, String[] statusFilter) throws TklmDataStoreException
    {
        // Each call borrows one EJSDeployedSupport from the container and hands it back in the
        // innermost finally, so s must not be used after putEJSDeployedSupport. It is fetched
        // before the try because the finally blocks need it.
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;

        // Set the method parameters only if the bean's bindings require EJB arguments.
        if (container.doesJaccNeedsEJBArguments(this)) {
            // Elements follow the declared parameter order, and the array length equals the
            // parameter count. Adding a parameter means growing the array and appending it in the
            // same position.
            parms = new Object[2];
            parms[0] = klmKey;
            parms[1] = statusFilter;
        } else {
            // When the container does not ask for arguments it gets null, not an empty array, and
            // no array is built.
            parms = null;
        }

        // This stays null if preInvoke throws. The dispatch is then skipped, but the finally block
        // still runs.
        DataStoreBean _result = null;

        // The value given to preInvoke is given again to postInvoke. Each method here uses its own
        // value, rising by one per method from 180 to 198. Keep both calls in a method equal when
        // editing.
        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 180, s, parms);

            // Dispatch the method.

            Collection ___r = _result.searchKeysMeta(klmKey, statusFilter);

            // The result is computed before the finally block runs, so postInvoke and the release
            // of s happen before the caller receives it.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            // The checked exception declared by the interface is recorded on s before it is
            // rethrown, so postInvoke in the finally block sees it while it is still in flight.
            // The caller receives the same exception object.
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            // RemoteException from preInvoke or from the bean is recorded as an unchecked local
            // exception. This handler does not rethrow it, so control passes to the finally block
            // and then to the trailing return.
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            // This catch also takes RuntimeException and Error. Nothing thrown by preInvoke or the
            // dispatch gets past these handlers without being recorded on s.
            s.setUncheckedLocalException(___ex);
        }
        finally {

            // postInvoke runs on every path, including a normal return, a rethrown checked
            // exception and a preInvoke failure. It receives the same s that preInvoke filled.
            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 180, s);
            } catch (RemoteException ___ex) {
                // A RemoteException from postInvoke itself is recorded on the same s. The inner
                // finally returns s to the container even if postInvoke throws something else.
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This overload adds ordering and a record limit. It uses 181 for both container calls,
     * distinct from the two-argument form's 180.
     */
    public Collection searchKeysMeta(KLMKey klmKey, String[] statusFilter, int order,
                                     int maxRecords) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[4];
            parms[0] = klmKey;
            parms[1] = statusFilter;
            // order and maxRecords are primitives and are boxed to Integer so they fit in the
            // Object array. Any int value, including zero or negative, is passed through
            // unchanged.
            parms[2] = new Integer(order);
            parms[3] = new Integer(maxRecords);
        } else {
            parms = null;
        }

        // Same pattern as the two-argument overload. This stays null if preInvoke for 181 throws.
        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 181, s, parms);

            // Dispatch the method.

            Collection ___r = _result.searchKeysMeta(klmKey, statusFilter, order, maxRecords);

            // The bean's collection is returned as the bean produced it, null included.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 181, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 182. agentId goes to the bean exactly as given, null
     * included.
     */
    public Collection searchLatestDeviceAuditMetaForDevice(String agentId) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // One element, holding the only parameter.
            parms = new Object[1];
            parms[0] = agentId;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 182, s,
                                                          parms);

            // Dispatch the method.

            Collection ___r = _result.searchLatestDeviceAuditMetaForDevice(agentId);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 182, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This method takes no arguments and uses 183. When arguments are requested, the container
     * gets an empty array, not null.
     */
    public Date getLastBackupDate() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // A zero-length array still signals that arguments were requested; null is reserved
            // for the case where they were not.
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 183, s, parms);

            // Dispatch the method.

            Date ___r = _result.getLastBackupDate();

            // A null Date from the bean reaches the caller unchanged, just as the trailing return
            // does after a recorded unchecked exception.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 183, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 184. It follows the same exception and release order as the
     * methods above.
     */
    public List getAllNodesLatestStatus() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // An empty array is used when arguments are requested, in line with the other
            // no-argument methods.
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 184, s, parms);

            // Dispatch the method.

            List ___r = _result.getAllNodesLatestStatus();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 184, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 185.
     */
    public List getAllNodesStatus() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 185, s, parms);

            // Dispatch the method.

            List ___r = _result.getAllNodesStatus();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 185, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 186.
     */
    public List getAllTrustoreEntities() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 186, s, parms);

            // Dispatch the method.

            List ___r = _result.getAllTrustoreEntities();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 186, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 187.
     */
    public List getChangeSets() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 187, s, parms);

            // Dispatch the method.

            List ___r = _result.getChangeSets();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 187, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 188.
     */
    public List getCommitedChangeSetRecords() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 188, s, parms);

            // Dispatch the method.

            List ___r = _result.getCommitedChangeSetRecords();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 188, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 189.
     */
    public List getConflictChangeSets() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 189, s, parms);

            // Dispatch the method.

            List ___r = _result.getConflictChangeSets();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 189, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 190.
     */
    public List getDeleteConflictChangeSets() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 190, s, parms);

            // Dispatch the method.

            List ___r = _result.getDeleteConflictChangeSets();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 190, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 191. The holder is passed by reference, so the bean works on
     * the caller's object, not a copy made here.
     */
    public List getDetailledRecords(ChangeSetRecordHolder aChangeSetRecordHolder) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;

        // Set the method parameters only if the bean's bindings require EJB arguments.
        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            // The same reference is placed in the array and passed to the bean.
            parms[0] = aChangeSetRecordHolder;
        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 191, s, parms);

            // Dispatch the method.

            List ___r = _result.getDetailledRecords(aChangeSetRecordHolder);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 191, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This overload uses 192, distinct from the ten-argument form's 193. name is already an
     * Integer and goes into the array without boxing, null included.
     */
    public List getDeviceFamilyList(Integer name) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = name;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 192, s, parms);

            // Dispatch the method.

            List ___r = _result.getDeviceFamilyList(name);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 192, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * The ten-argument overload uses 193. The array order below must match the parameter order
     * exactly, because the container sees arguments only by position.
     */
    public List getDeviceFamilyList(Integer name, int offset, int rowCount, String search, Map filter, boolean exportToExcel,
                                    CountHolder totatl, String state, Collection excludeBy,
                                    Collection includeByFamily) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[10];
            parms[0] = name;
            // offset and rowCount are boxed to Integer. They are passed through unchanged, so any
            // range checks happen in the bean or not at all.
            parms[1] = new Integer(offset);
            parms[2] = new Integer(rowCount);
            parms[3] = search;
            parms[4] = filter;
            // exportToExcel is boxed to Boolean so it fits in the Object array.
            parms[5] = new Boolean(exportToExcel);
            // totatl is the same CountHolder reference the bean receives. Anything the bean sets
            // on it is visible to the caller after return.
            parms[6] = totatl;
            parms[7] = state;
            parms[8] = excludeBy;
            // The two collections are passed by reference, so an empty or null collection reaches
            // the bean as given.
            parms[9] = includeByFamily;
        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 193, s, parms);

            // Dispatch the method.

            List ___r = _result.getDeviceFamilyList(name, offset, rowCount, search, filter, exportToExcel, totatl, state, excludeBy, includeByFamily);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 193, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 194.
     */
    public List getInstancesForCluster(String agent) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = agent;
        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 194, s, parms);

            // Dispatch the method.

            List ___r = _result.getInstancesForCluster(agent);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 194, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 195.
     */
    public List getKeyGroupMembersForAKeyGroup(String groupName) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = groupName;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 195, s, parms);

            // Dispatch the method.

            List ___r = _result.getKeyGroupMembersForAKeyGroup(groupName);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 195, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This is the only method here declaring two checked types, and it uses 196. Each declared
     * type gets its own handler, so both reach the caller unchanged.
     */
    public List getKeyMaterial(String guid, Integer version, Integer mkId) throws TklmDataStoreException, TklmStoreSqlException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // version and mkId are already Integer objects and go in as given, with no boxing and
            // null passed through.
            parms = new Object[3];
            parms[0] = guid;
            parms[1] = version;
            parms[2] = mkId;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 196, s, parms);

            // Dispatch the method.

            List ___r = _result.getKeyMaterial(guid, version, mkId);

            // As in the other methods, postInvoke runs after this value is computed and before it
            // is returned.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmStoreSqlException ___ex) {
            // TklmStoreSqlException is caught before TklmDataStoreException. If it is a subtype of
            // that class, Java rejects the reverse order as an unreachable catch, so this handler
            // has to stay first.
            s.setCheckedException(___ex);
            throw ___ex;
        } catch (TklmDataStoreException ___ex) {
            // Both declared checked types are recorded on s and rethrown unchanged. The finally
            // block below still runs postInvoke and releases s before either exception reaches the
            // caller.
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 196, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 197.
     */
    public List getLatestRechableAgents(String instanceName) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = instanceName;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 197, s, parms);

            // Dispatch the method.

            List ___r = _result.getLatestRechableAgents(instanceName);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 197, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 198, the highest value in this class.
     */
    public List getLatestTrustoreEntitiesForAnInstance() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // An empty array is used when arguments are requested, as in the other no-argument
            // methods.
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 198, s,
                                                          parms);

            // Dispatch the method.

            List ___r = _result.getLatestTrustoreEntitiesForAnInstance();

            // The list is returned only after postInvoke for 198 completes and s is released.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 198, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

}
