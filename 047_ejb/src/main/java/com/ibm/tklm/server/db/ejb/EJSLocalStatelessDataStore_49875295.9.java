package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

/*
 * Generated EJB local wrapper for the data store bean. Each method forwards a data store query
 * to the bean through the container, handling argument capture, checked and unchecked
 * exceptions, and post-invocation cleanup.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{
    /**
     * Forwards to the bean's three-argument listMachines through the container. A
     * TklmDataStoreException from the bean reaches the caller unchanged. Any other failure goes to
     * the deployed-support object, and this method does not rethrow it.
     */
    public java.util.Collection listMachines(java.lang.String criteria, int startIndex, int count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Taken before the try so the innermost finally can always hand this same object back
        // through putEJSDeployedSupport, whichever path the call takes.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null when the bean call does not complete and no exception leaves the method, so
        // the final return can yield null.
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            // Arguments are captured only when the container asks for them. Otherwise args stays
            // null, and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The array length equals the parameter count, and the slots follow the parameter
                // order.
                args = new Object[3];
                args[0] = criteria;
                // The array holds objects, so primitives are boxed: a startIndex of 5 goes in as
                // Integer 5.
                args[1] = new Integer(startIndex);
                args[2] = new Integer(count);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 147, s, args);
            // Runs only after preInvoke has returned. If preInvoke throws, the bean is never
            // called and result stays null.
            result = currentBean.listMachines(criteria, startIndex, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            // Recorded on the support object before being rethrown, so postInvoke sees it. The
            // finally block still runs before the exception leaves the method.
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            // Not rethrown here. Unless setUncheckedLocalException itself throws, control falls
            // through to the return with result still null.
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            // Catches everything else, including a failed cast of the preInvoke result and runtime
            // errors from the bean. Java accepts this catch only after the narrower ones above.
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs on every path, both success and failure. It passes the same number that was
                // given to preInvoke, so change the two together.
                container.postInvoke(this, 147, s);
            } catch (java.rmi.RemoteException ex2) {
                // If the recorder throws here, Java discards any exception already leaving the
                // method and propagates the new one instead.
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                // This is the innermost finally, so the support object is returned even when
                // postInvoke or the recorder throws.
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached on success, or after an unchecked failure that the recorder did not turn into a
        // throw.
        return result;
    }

    //------------------------------------------------------------------------
    // listMachines
    //------------------------------------------------------------------------

    public java.util.Collection listMachines(java.lang.String criteria,
                                             int startIndex,
                                             int count,
                                             java.lang.String sortField,
                                             java.util.Map filters,
                                             boolean ascending,
                                             com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Seven-argument listMachines overload, following the same pattern. Here 148 is passed to
        // both preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Seven slots in parameter order. filters and countHolder are stored as the same
                // references later passed to the bean, and no copy is made here.
                args = new Object[7];
                args[0] = criteria;
                args[1] = new Integer(startIndex);
                args[2] = new Integer(count);
                args[3] = sortField;
                args[4] = filters;
                // The boolean is boxed, so an ascending of false goes in as Boolean false.
                args[5] = new Boolean(ascending);
                args[6] = countHolder;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 148, s, args);
            result = currentBean.listMachines(criteria, startIndex, count, sortField, filters, ascending, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Must carry the same number as the preInvoke call above.
                container.postInvoke(this, 148, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // listMachinesAffinities
    //------------------------------------------------------------------------

    public java.util.Collection listMachinesAffinities(java.lang.String criteria) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Single-argument listMachinesAffinities. A null criteria is stored in slot 0 as null and
        // passed on to the bean unchanged.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = criteria;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 149, s, args);
            result = currentBean.listMachinesAffinities(criteria);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 149 given to preInvoke.
                container.postInvoke(this, 149, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // listMachinesAffinities
    //------------------------------------------------------------------------

    public java.util.Collection listMachinesAffinities(java.lang.String criteria,
                                                       int startIndex,
                                                       int count,
                                                       java.lang.String sortField,
                                                       java.util.Map filters,
                                                       boolean ascending,
                                                       com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Seven-argument listMachinesAffinities, with the same slot layout as the seven-argument
        // listMachines.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[7];
                args[0] = criteria;
                args[1] = new Integer(startIndex);
                args[2] = new Integer(count);
                args[3] = sortField;
                args[4] = filters;
                // Boxed the same way as in listMachines, so true becomes Boolean true.
                args[5] = new Boolean(ascending);
                args[6] = countHolder;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 150, s, args);
            result = currentBean.listMachinesAffinities(criteria, startIndex, count, sortField, filters, ascending, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 150 given to preInvoke.
                container.postInvoke(this, 150, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // listPendingMachineDevices
    //------------------------------------------------------------------------

    public java.util.Collection listPendingMachineDevices() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Takes no parameters. When capture is requested, args becomes a zero-length array rather
        // than staying null.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 151, s, args);
            result = currentBean.listPendingMachineDevices();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 151 given to preInvoke.
                container.postInvoke(this, 151, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // lookupClientByUser
    //------------------------------------------------------------------------

    public java.util.Collection lookupClientByUser(java.lang.String userName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Forwards lookupClientByUser. userName goes in slot 0 as is, null included.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = userName;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 152, s, args);
            result = currentBean.lookupClientByUser(userName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 152 given to preInvoke.
                container.postInvoke(this, 152, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // lookupMachines
    //------------------------------------------------------------------------

    public java.util.Collection lookupMachines(java.lang.String criteria, java.lang.String value, int type) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Two strings then an int, so slot 2 holds the boxed type. For example, a type of 2 goes
        // in as Integer 2.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = criteria;
                args[1] = value;
                args[2] = new Integer(type);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 153, s, args);
            result = currentBean.lookupMachines(criteria, value, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 153 given to preInvoke.
                container.postInvoke(this, 153, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Forwards lookupUserByClient. clientName goes in slot 0 as is.
     */
    public java.util.Collection lookupUserByClient(java.lang.String clientName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = clientName;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 154, s, args);
            result = currentBean.lookupUserByClient(clientName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 154 given to preInvoke.
                container.postInvoke(this, 154, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchAllDevices
    //------------------------------------------------------------------------

    public java.util.Collection searchAllDevices() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Takes no parameters, and like listPendingMachineDevices it captures a zero-length array
        // when asked.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 155, s, args);
            result = currentBean.searchAllDevices();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 155 given to preInvoke.
                container.postInvoke(this, 155, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesByDeviceTypeAndAliasPrefix
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesByDeviceTypeAndAliasPrefix(int deviceType, java.lang.String aliasPrefix, java.lang.String filter) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // deviceType is the first parameter here, so its boxed Integer sits in slot 0, ahead of
        // the two strings.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = new Integer(deviceType);
                args[1] = aliasPrefix;
                args[2] = filter;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 156, s, args);
            result = currentBean.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, aliasPrefix, filter);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 156 given to preInvoke.
                container.postInvoke(this, 156, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesByFilter
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesByFilter(com.ibm.tklm.common.vobjects.TklmSearchParameters parameters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // The whole TklmSearchParameters object is one argument. It takes a single slot and is not
        // expanded into its fields.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = parameters;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 157, s, args);
            result = currentBean.searchCertificatesByFilter(parameters);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 157 given to preInvoke.
                container.postInvoke(this, 157, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // One-argument searchCertificatesMeta. certificate is stored by reference in slot 0.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = certificate;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 158, s, args);
            result = currentBean.searchCertificatesMeta(certificate);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 158 given to preInvoke.
                container.postInvoke(this, 158, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Two-argument searchCertificatesMeta. It gets its own preInvoke number, distinct from the
        // other overloads.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = certificate;
                // The attributes array fills one slot as a single element and is not spread across
                // slots. A three-name array still gives args a length of 2.
                args[1] = attributes;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 159, s, args);
            result = currentBean.searchCertificatesMeta(certificate, attributes);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 159 given to preInvoke.
                container.postInvoke(this, 159, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes, int startIndex, int count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Four-argument searchCertificatesMeta, adding paging to the two-argument form.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = certificate;
                args[1] = attributes;
                // Both paging ints are boxed in order. For example, startIndex 0 and count 50
                // become Integer 0 in slot 2 and Integer 50 in slot 3.
                args[2] = new Integer(startIndex);
                args[3] = new Integer(count);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 160, s, args);
            result = currentBean.searchCertificatesMeta(certificate, attributes, startIndex, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 160 given to preInvoke.
                container.postInvoke(this, 160, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate,
                                                       java.lang.String[] attributes,
                                                       int startIndex,
                                                       int count,
                                                       java.lang.String sortField,
                                                       java.util.Map filters,
                                                       boolean ascending,
                                                       com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Eight-argument searchCertificatesMeta, the largest signature in this wrapper.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Eight slots. The leading certificate and attributes shift the paging, sorting
                // and filter values one place later than in the seven-argument list methods.
                args = new Object[8];
                args[0] = certificate;
                args[1] = attributes;
                args[2] = new Integer(startIndex);
                args[3] = new Integer(count);
                args[4] = sortField;
                args[5] = filters;
                // ascending is boxed into slot 6, and countHolder follows it as the last slot.
                args[6] = new Boolean(ascending);
                args[7] = countHolder;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 161, s, args);
            result = currentBean.searchCertificatesMeta(certificate, attributes, startIndex, count, sortField, filters, ascending, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 161 given to preInvoke.
                container.postInvoke(this, 161, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMetaWithPrivateKey
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate certificate) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // One-argument searchCertificatesMetaWithPrivateKey. Its slot layout matches the
        // one-argument searchCertificatesMeta, but it uses its own number.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = certificate;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 162, s, args);
            result = currentBean.searchCertificatesMetaWithPrivateKey(certificate);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 162 given to preInvoke.
                container.postInvoke(this, 162, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMetaWithPrivateKey
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Two-argument searchCertificatesMetaWithPrivateKey. The attributes array again takes a
        // single slot.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = certificate;
                args[1] = attributes;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 163, s, args);
            result = currentBean.searchCertificatesMetaWithPrivateKey(certificate, attributes);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 163 given to preInvoke.
                container.postInvoke(this, 163, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMetaWithPrivateKey
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes, int startIndex, int count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Four-argument searchCertificatesMetaWithPrivateKey, with the same slot layout as the
        // four-argument searchCertificatesMeta.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = certificate;
                args[1] = attributes;
                args[2] = new Integer(startIndex);
                args[3] = new Integer(count);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 164, s, args);
            result = currentBean.searchCertificatesMetaWithPrivateKey(certificate, attributes, startIndex, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 164 given to preInvoke.
                container.postInvoke(this, 164, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

}
