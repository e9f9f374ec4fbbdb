package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Local wrapper for DataStoreLocal. Every method uses the same bracket: take a support object from
 * the container, get the DataStoreBean from preInvoke, delegate with the same arguments, record
 * any failure, call postInvoke, and return the support object to the container. When changing a
 * method, keep the number, the args array and the delegated call in line with each other.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {

    /**
     * Device search with only the device as criteria. It uses 182 in both preInvoke and
     * postInvoke.
     */
    public Collection searchDevicesMeta(KLMDevice device)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Each invocation takes its own support object. It carries the exception state from the
        // catch blocks to postInvoke and is handed back in the inner finally.
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            // Arguments are collected only when the container asks for them; otherwise preInvoke
            // gets null. Entries follow the parameter order of the bean method.
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[1];
              args[0] = device;
            }
            // preInvoke returns the bean instance to call. The number passed here must match the
            // one passed to postInvoke for this method, and each method of this class uses its own
            // number.
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 182, ejsDeployedSupport, args);
            ret = beanRef.searchDevicesMeta(device);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared checked exception is marked as checked and then rethrown unchanged, so
            // the caller gets the same exception object. It is the only exception these methods
            // rethrow themselves.
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // A RemoteException from the bean call is recorded as an unchecked local exception,
            // not rethrown here. The record on ejsDeployedSupport is what postInvoke receives in
            // the finally block below.
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // Any other Throwable, including runtime exceptions and errors, is recorded the same
            // way. If postInvoke then returns normally, this method returns ret, which is still
            // null because the assignment never completed.
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // postInvoke runs whether the bean call returned, threw its checked exception, or
                // failed in some other way.
                container.postInvoke(this, 182, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                // A RemoteException from postInvoke itself is recorded rather than thrown, so it
                // cannot skip the inner finally.
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              // The support object taken at the start goes back to the container on every path,
              // even when postInvoke throws something other than RemoteException.
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        // Null here means either the bean returned null or the call failed and postInvoke did not
        // throw.
        return ret;
    }

    /**
     * Adds an array of strings passed straight to the bean and placed second in args. It uses 183.
     */
    public Collection searchDevicesMeta(KLMDevice device, String sanpRefList[])
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[2];
              args[0] = device;
              args[1] = sanpRefList;
            }
            // The array reference is passed to the bean as is; this wrapper makes no copy.
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 183, ejsDeployedSupport, args);
            ret = beanRef.searchDevicesMeta(device, sanpRefList);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 183, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged form of the previous overload. It uses 184.
     */
    public Collection searchDevicesMeta(KLMDevice device, String sanpRefList[], int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[4];
              args[0] = device;
              args[1] = sanpRefList;
              // offset and limit are boxed only for the args array; the bean receives the
              // primitive values.
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 184, ejsDeployedSupport, args);
            ret = beanRef.searchDevicesMeta(device, sanpRefList, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 184, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Adds range, filter and count parameters. It uses 185, and args has eight entries in
     * parameter order.
     */
    public Collection searchDevicesMeta(KLMDevice device, String serviceProviders[], int offset, int limit, String rangeParm, Map filterCriteria, boolean recordCountRequired, CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[8];
              args[0] = device;
              args[1] = serviceProviders;
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
              args[4] = rangeParm;
              args[5] = filterCriteria;
              // recordCountRequired is boxed so it can sit in the Object array.
              args[6] = new Boolean(recordCountRequired);
              args[7] = countHolder;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 185, ejsDeployedSupport, args);
            // countHolder is the caller's own reference, passed through without a copy, so
            // anything the bean stores in it reaches the caller.
            ret = beanRef.searchDevicesMeta(device, serviceProviders, offset, limit, rangeParm, filterCriteria, recordCountRequired, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 185, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Same as the previous overload plus hasConnectedKeyServer, which becomes the ninth and last
     * entry of args. It uses 186.
     */
    public Collection searchDevicesMeta(KLMDevice device, String serviceProviders[], int offset, int limit, String rangeParm, Map filterCriteria, boolean recordCountRequired, CountHolder countHolder, boolean hasConnectedKeyServer)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[9];
              args[0] = device;
              args[1] = serviceProviders;
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
              args[4] = rangeParm;
              args[5] = filterCriteria;
              args[6] = new Boolean(recordCountRequired);
              args[7] = countHolder;
              args[8] = new Boolean(hasConnectedKeyServer);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 186, ejsDeployedSupport, args);
            // Every argument is forwarded in declaration order; keep this call and the args array
            // in step when parameters change.
            ret = beanRef.searchDevicesMeta(device, serviceProviders, offset, limit, rangeParm, filterCriteria, recordCountRequired, countHolder, hasConnectedKeyServer);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 186, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Group search. searchService is a primitive flag and is boxed at index 1 of args. It uses
     * 187.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[2];
              args[0] = group;
              args[1] = new Boolean(searchService);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 187, ejsDeployedSupport, args);
            ret = beanRef.searchGroups(group, searchService);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 187, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Adds serviceProviders as the third argument. It uses 188.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService, String serviceProviders[])
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[3];
              args[0] = group;
              args[1] = new Boolean(searchService);
              args[2] = serviceProviders;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 188, ejsDeployedSupport, args);
            ret = beanRef.searchGroups(group, searchService, serviceProviders);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 188, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged group search. offset and limit sit at indexes 3 and 4 because searchService and
     * serviceProviders come first. It uses 189.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService, String serviceProviders[], int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[5];
              args[0] = group;
              args[1] = new Boolean(searchService);
              args[2] = serviceProviders;
              args[3] = new Integer(offset);
              args[4] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 189, ejsDeployedSupport, args);
            ret = beanRef.searchGroups(group, searchService, serviceProviders, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 189, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Group search with range, filter and count parameters. Unlike the device overloads, the
     * boolean searchService comes second, so every later index is shifted by one. It uses 190.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService, String serviceProviders[], int offset, int limit, String rangeParm, Map filterCriteria, boolean recordCountRequired, CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[9];
              args[0] = group;
              args[1] = new Boolean(searchService);
              args[2] = serviceProviders;
              args[3] = new Integer(offset);
              args[4] = new Integer(limit);
              args[5] = rangeParm;
              args[6] = filterCriteria;
              args[7] = new Boolean(recordCountRequired);
              args[8] = countHolder;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 190, ejsDeployedSupport, args);
            // countHolder is passed by reference, as in the device overloads, so the bean's
            // updates reach the caller.
            ret = beanRef.searchGroups(group, searchService, serviceProviders, offset, limit, rangeParm, filterCriteria, recordCountRequired, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 190, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Key search within a key store. keyState is boxed at index 2 of args. It uses 191.
     */
    public Collection searchKeysInKeyStore(String keystoreLabel, String serialNumber, int keyState)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[3];
              args[0] = keystoreLabel;
              args[1] = serialNumber;
              args[2] = new Integer(keyState);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 191, ejsDeployedSupport, args);
            ret = beanRef.searchKeysInKeyStore(keystoreLabel, serialNumber, keyState);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 191, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Key metadata search with only the key as criteria. It uses 192.
     */
    public Collection searchKeysMeta(KLMKey key)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[1];
              args[0] = key;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 192, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 192, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged key search without service providers. It uses 193.
     */
    public Collection searchKeysMeta(KLMKey key, int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[3];
              args[0] = key;
              args[1] = new Integer(offset);
              args[2] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 193, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 193, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Key search limited by serviceProviders. It uses 194.
     */
    public Collection searchKeysMeta(KLMKey key, String serviceProviders[])
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[2];
              args[0] = key;
              args[1] = serviceProviders;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 194, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key, serviceProviders);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 194, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged key search with serviceProviders. It uses 195.
     */
    public Collection searchKeysMeta(KLMKey key, String serviceProviders[], int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[4];
              args[0] = key;
              args[1] = serviceProviders;
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 195, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key, serviceProviders, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 195, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Audit lookup for one device id. It uses 196.
     */
    public Collection searchLatestDeviceAuditMetaForDevice(String deviceId)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[1];
              args[0] = deviceId;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 196, ejsDeployedSupport, args);
            ret = beanRef.searchLatestDeviceAuditMetaForDevice(deviceId);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 196, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * No parameters. It uses 197, and returns null when the bean call failed and postInvoke did
     * not throw.
     */
    public Date getLastBackupDate()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Date ret = null;
        try
        {
            // With no parameters, args is an empty array rather than null whenever the container
            // asks for arguments.
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 197, ejsDeployedSupport, args);
            ret = beanRef.getLastBackupDate();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 197, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * No parameters. It uses 198. The map is the bean's own object; no copy is made here.
     */
    public HashMap getGroupRoles()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        HashMap ret = null;
        try
        {
            // As in getLastBackupDate, an empty array is passed when the container asks for
            // arguments.
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 198, ejsDeployedSupport, args);
            ret = beanRef.getGroupRoles();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 198, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        // Null when the bean call failed and postInvoke did not throw.
        return ret;
    }

    /**
     * No parameters. It uses 199. The returned map is passed through unchanged.
     */
    public HashMap getRoleUsers()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        HashMap ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 199, ejsDeployedSupport, args);
            ret = beanRef.getRoleUsers();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 199, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

}
