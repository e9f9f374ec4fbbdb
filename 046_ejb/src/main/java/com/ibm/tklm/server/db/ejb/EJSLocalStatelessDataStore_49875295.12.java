package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

// Local wrapper methods that forward key group, key and certificate search calls to the data store bean.
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {

     public List lookupDeviceByWWN(String wwn) throws TklmDataStoreException{

        // s is obtained before the try so that the finally block can always hand it back. Every
        // path through this method ends in exactly one putEJSDeployedSupport(s), and s must not be
        // used after that.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            // The argument array is built only when the container asks for it; otherwise null goes
            // to preInvoke. The slots follow the parameter order of the bean method, so adding or
            // reordering a parameter means changing both the array and the call.
            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[1];
                __currentParms[0] = wwn;
            }

            // The id 199 given to preInvoke must match the one given to postInvoke below. Each
            // method here has its own id, from 199 to 215. Reusing another method's id would pair
            // this call's setup and teardown with the wrong method.
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 199, s, __currentParms)).lookupDeviceByWWN(wwn);


        } catch (TklmDataStoreException e) {
            // The checked exception is recorded on s before it leaves the method. That way
            // postInvoke, which runs in the finally block, already knows the call ended with a
            // declared exception.
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            // This catch block does not rethrow; the throwable is handed to s, which postInvoke
            // then sees. Only TklmDataStoreException is rethrown directly from this method.
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            // The nested finally makes putEJSDeployedSupport run even when postInvoke throws. A
            // RemoteException from postInvoke is recorded on s rather than thrown past the release
            // of s.
            try {
                container.postInvoke(this, 199, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        // _EJS_result keeps its initial null unless the bean call returned. So if a failure still
        // leads here, the method returns null rather than a partial list.
        return (List) _EJS_result;
    }
    public List searchKeyGroups(int algorithm) throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[1];
                // Primitive arguments are boxed because the array holds Objects; an algorithm of 7
                // is stored as Integer.valueOf(7).
                __currentParms[0] = Integer.valueOf(algorithm);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 200, s, __currentParms)).searchKeyGroups(algorithm);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 200, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeyGroups(int algorithm, int[] states) throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[2];
                __currentParms[0] = Integer.valueOf(algorithm);
                // states is stored as the same array reference the bean receives. Any change the
                // bean makes to its elements is therefore also visible through __currentParms.
                __currentParms[1] = states;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 201, s, __currentParms)).searchKeyGroups(algorithm, states);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 201, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeyGroups(int algorithm, int[] states, int start, int max, String filter, Map filters, boolean includeProtectionKeys, CountHolder holder)
    throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            // Eight slots, in the bean's parameter order, run from algorithm at index 0 to holder
            // at index 7. The boolean includeProtectionKeys is boxed with Boolean.valueOf.
            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[8];
                __currentParms[0] = Integer.valueOf(algorithm);
                __currentParms[1] = states;
                __currentParms[2] = Integer.valueOf(start);
                __currentParms[3] = Integer.valueOf(max);
                __currentParms[4] = filter;
                __currentParms[5] = filters;
                __currentParms[6] = Boolean.valueOf(includeProtectionKeys);
                // The caller's CountHolder object itself goes into the array and to the bean. Both
                // refer to the one instance the caller passed in.
                __currentParms[7] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 202, s, __currentParms)).searchKeyGroups(algorithm, states, start, max, filter, filters, includeProtectionKeys, holder);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 202, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * No range check is made here on max; zero or negative values are forwarded unchanged.
     */
    public List searchKeysInGroup(String gName, String alias, int max) throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[3];
                __currentParms[0] = gName;
                __currentParms[1] = alias;
                __currentParms[2] = Integer.valueOf(max);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 203, s, __currentParms)).searchKeysInGroup(gName, alias, max);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 203, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeysInGroup(String gName, String alias, int algorithm, int start, boolean includePublicKeyMaterial, CountHolder holder)
    throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = gName;
                __currentParms[1] = alias;
                __currentParms[2] = Integer.valueOf(algorithm);
                __currentParms[3] = Integer.valueOf(start);
                __currentParms[4] = Boolean.valueOf(includePublicKeyMaterial);
                __currentParms[5] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 204, s, __currentParms)).searchKeysInGroup(gName, alias, algorithm, start, includePublicKeyMaterial, holder);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 204, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeysInKeyStore(String keyStoreName, String alias, int[] algorithms, String[] states, int max) throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[5];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = alias;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(max);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 205, s, __currentParms)).searchKeysInKeyStore(keyStoreName, alias, algorithms, states, max);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 205, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeysInKeyStore(String keyStoreName, String alias, int[] algorithms, String[] states, int max, String[] attrs)throws TklmDataStoreException{
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = alias;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(max);
                __currentParms[5] = attrs;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 206, s, __currentParms)).searchKeysInKeyStore(keyStoreName, alias, algorithms, states, max, attrs);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 206, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * This overload declares no checked exception, so there is no TklmDataStoreException catch.
     * Every failure, including one from the bean, goes through setUncheckedLocalException.
     */
    public List searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String aliasPattern, int[] algorithms, String[] states, int start, int max, String[] status)
    {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[7];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = aliasPattern;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(start);
                __currentParms[5] = Integer.valueOf(max);
                __currentParms[6] = status;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 207, s, __currentParms)).searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, algorithms, states, start, max, status);


        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 207, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * Like the seven-argument overload above, this one has no throws clause. Its ten parameters
     * fill slots 0 to 9, with start at index 4 and max at index 5.
     */
    public List searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String aliasPattern, int[] algorithms, String[] states, int start, int max, String[] status,
            String filter, boolean includePublicKeyMaterial, CountHolder holder) {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[10];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = aliasPattern;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(start);
                __currentParms[5] = Integer.valueOf(max);
                __currentParms[6] = status;
                __currentParms[7] = filter;
                __currentParms[8] = Boolean.valueOf(includePublicKeyMaterial);
                __currentParms[9] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 208, s, __currentParms)).searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, algorithms, states, start, max,
                    status, filter, includePublicKeyMaterial, holder);


        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 208, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }

    /**
     * This overload has no start argument and, unlike the two above it, declares
     * TklmDataStoreException. Here max sits at slot 4 rather than slot 5.
     */
    public List searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String aliasPattern,
        int[] algorithms, String[] states, int max, String[] status) throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = aliasPattern;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(max);
                __currentParms[5] = status;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 209, s, __currentParms))
            .searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, algorithms, states, max, status);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 209, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * This overload and the next differ only in the last parameter type, String orderedBy versus
     * String[] specialAttributes. A call that passes a bare null literal there matches both and
     * will not compile without a cast.
     */
    public List searchToBeExpiredCertificates(Date start, Date end,
        String algorithm, Integer status, int maxCount, String orderedBy)
        throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = start;
                __currentParms[1] = end;
                __currentParms[2] = algorithm;
                __currentParms[3] = status;
                __currentParms[4] = Integer.valueOf(maxCount);
                __currentParms[5] = orderedBy;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 210, s, __currentParms))
            .searchToBeExpiredCertificates(start, end, algorithm, status,
                    maxCount, orderedBy);


        } catch (TklmDataStoreException e) {
            // Only the declared TklmDataStoreException reaches the caller as itself. Runtime
            // exceptions and errors from the bean take the unchecked path below instead.
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 210, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }

    public List searchToBeExpiredCertificates(Date start, Date end, String algorithm,
        Integer status, int maxCount, String[] specialAttributes)
        throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = start;
                __currentParms[1] = end;
                __currentParms[2] = algorithm;
                __currentParms[3] = status;
                __currentParms[4] = Integer.valueOf(maxCount);
                __currentParms[5] = specialAttributes;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 211, s, __currentParms))
            .searchToBeExpiredCertificates(start, end, algorithm, status,
                    maxCount, specialAttributes);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 211, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * start and end are Dates bounding the search, while start_index is the paging offset. Slot 4
     * holds start_index and slot 6 holds maxCount, following this parameter order. In the two
     * shorter overloads, maxCount sits in slot 4 instead.
     */
    public List searchToBeExpiredCertificates(Date start, Date end, String algorithm,
            Integer status, int start_index, String[] specialAttributes, int maxCount,
            String sortField, Map filter, boolean ascendOrder, CountHolder holder)
            throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[11];
                __currentParms[0] = start;
                __currentParms[1] = end;
                __currentParms[2] = algorithm;
                __currentParms[3] = status;
                __currentParms[4] = Integer.valueOf(start_index);
                __currentParms[5] = specialAttributes;
                __currentParms[6] = Integer.valueOf(maxCount);
                __currentParms[7] = sortField;
                __currentParms[8] = filter;
                // ascendOrder is boxed into slot 9. sortField, filter and holder are passed as the
                // caller gave them, including null.
                __currentParms[9] = Boolean.valueOf(ascendOrder);
                __currentParms[10] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 212, s, __currentParms))
                    .searchToBeExpiredCertificates(start, end, algorithm, status, start_index,
                            specialAttributes, maxCount, sortField, filter, ascendOrder, holder);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 212, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }

    /**
     * The two getAllCertsWithCertMaterial overloads share a name but use ids 213 and 214. The
     * container tells them apart by id, so the ids must not be swapped between them.
     */
    public Map getAllCertsWithCertMaterial() throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        Map _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // When arguments are requested, a zero-length array is passed rather than null.
                // preInvoke then receives an empty argument list for this no-argument method.
                __currentParms = new Object[0];
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 213, s, __currentParms)).getAllCertsWithCertMaterial();


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 213, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (Map) _EJS_result;
    }

    /**
     * No range check is made here on maxRows; zero or negative values are forwarded to the bean
     * unchanged.
     */
    public Map getAllCertsWithCertMaterial(int maxRows) throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        Map _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[1];
                __currentParms[0] = Integer.valueOf(maxRows);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 214, s, __currentParms)).getAllCertsWithCertMaterial(maxRows);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 214, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (Map) _EJS_result;
    }

    /**
     * This method uses id 215, the last in the range used by this class. A new method added here
     * needs an id that none of the methods above already uses.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        Map _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[0];
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 215, s, __currentParms)).getAllKeysWithKeyMaterial();


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 215, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (Map)_EJS_result;
    }

}
