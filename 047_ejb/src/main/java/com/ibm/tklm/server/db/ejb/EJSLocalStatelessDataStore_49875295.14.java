package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Local view of the data store bean. Every method follows one sequence: borrow an
 * EJSDeployedSupport, start the call with preInvoke, call the bean it returns, record any
 * exception on the support object, end the call with postInvoke, then hand the support object
 * back. Each method has its own index, from 236 to 255, passed to both preInvoke and postInvoke.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
        implements DataStoreLocal {

    /**
     * Index 236. The bean's map is passed through as returned, or null if the bean call fails and
     * no exception leaves this method.
     */
    public Map getAllCertsWithCertMaterial() throws TklmDataStoreException {
        // Taken before the try so the finally block always has an object to give back.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            // The argument array is built only when the container needs arguments for JACC
            // authorization; otherwise preInvoke gets null. With no arguments it is an empty
            // array, not null.
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            // preInvoke and postInvoke must carry the same index. A different number on either
            // side would end the call as some other method.
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 236, s,
                    params)).getAllCertsWithCertMaterial();
        } catch (TklmDataStoreException _EJP_ex) {
            // The declared exception is recorded as checked and rethrown unchanged, so callers see
            // the original TklmDataStoreException. Java requires this catch to come before the
            // Throwable catch.
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            // RemoteException and any other Throwable are both handed to the container as
            // unchecked local failures. Nothing here rethrows them, so what the caller sees
            // depends on setUncheckedLocalException.
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            // postInvoke runs on every path, even when preInvoke or the bean call threw. The
            // invocation that was started is therefore always ended.
            try {
                container.postInvoke(this, 236, s);
            } catch (RemoteException _EJP_ex) {
                // A failure while ending the call is recorded on the same support object before
                // that object is released.
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                // Inner finally: the support object returns to the container even if postInvoke
                // throws something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached only when no exception propagated. If a failure was recorded without a throw,
        // the caller gets the initial null.
        return _EJP_return;
    }

    /**
     * Index 237. Same flow as the form without arguments.
     */
    public Map getAllCertsWithCertMaterial(int _EJP_arg0)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[1];
                // The int is boxed only for the authorization array; the bean still receives the
                // primitive.
                params[0] = new Integer(_EJP_arg0);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 237, s,
                    params)).getAllCertsWithCertMaterial(_EJP_arg0);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 237, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 238. Returns null when a failure is recorded without a throw.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 238, s,
                    params)).getAllKeysWithKeyMaterial();
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 238, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 239. The int argument is boxed only when the authorization array is built.
     */
    public Map getAllKeysWithKeyMaterial(int _EJP_arg0)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[1];
                params[0] = new Integer(_EJP_arg0);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 239, s,
                    params)).getAllKeysWithKeyMaterial(_EJP_arg0);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 239, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 240. Returns null when a failure is recorded without a throw.
     */
    public Map getAllPolicies() throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 240, s,
                    params)).getAllPolicies();
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 240, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 241. Returns null when a failure is recorded without a throw.
     */
    public Map getAllWithDeviceGroupMasterKeyMaterial()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 241, s,
                    params)).getAllWithDeviceGroupMasterKeyMaterial();
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 241, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 242. The Properties result stays null if the bean call fails and nothing propagates.
     */
    public Properties getDeviceTypeAttributes(int _EJP_arg0)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Properties _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[1];
                params[0] = new Integer(_EJP_arg0);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 242, s,
                    params)).getDeviceTypeAttributes(_EJP_arg0);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 242, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 243. The string goes into the authorization array as the same reference that the bean
     * receives.
     */
    public long setAliasHandleCounterOffset(String _EJP_arg0, long _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        // Starts at 0L, so a failure that is recorded without a throw yields 0 rather than a
        // counter value.
        long _EJP_return = 0L;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                // The long is boxed only for the authorization array.
                params[1] = new Long(_EJP_arg1);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 243, s,
                    params)).setAliasHandleCounterOffset(_EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 243, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 244. Same flow and 0L default as setAliasHandleCounterOffset.
     */
    public long updateAliasHandleCounterOffset(String _EJP_arg0, long _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        long _EJP_return = 0L;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = new Long(_EJP_arg1);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 244, s,
                    params)).updateAliasHandleCounterOffset(_EJP_arg0,
                    _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 244, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 245. There is no return value, so a failure recorded without a throw ends silently for
     * the caller.
     */
    public void acceptDevice(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
            }
            (((DataStoreBean) container.preInvoke(this, 245, s, params))).acceptDevice(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 245, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 246. Both strings go into the authorization array in parameter order.
     */
    public void addAppAdminUser(String _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 246, s, params))).addAppAdminUser(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 246, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 247. Array positions follow parameter order, with the flag last.
     */
    public void addDevice(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2,
            boolean _EJP_arg3) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[4];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
                // The boolean is boxed only for the authorization array.
                params[3] = new Boolean(_EJP_arg3);
            }
            (((DataStoreBean) container.preInvoke(this, 247, s, params))).addDevice(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2, _EJP_arg3);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 247, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 248.
     */
    public void addGroupMembers(Collection _EJP_arg0, String _EJP_arg1,
            int _EJP_arg2) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                // The collection goes into the array as the same reference that the bean receives.
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                // The int is boxed only for the authorization array.
                params[2] = new Integer(_EJP_arg2);
            }
            (((DataStoreBean) container.preInvoke(this, 248, s, params))).addGroupMembers(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 248, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 249. The three strings go into the array in parameter order.
     */
    public void addMachine(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
            }
            (((DataStoreBean) container.preInvoke(this, 249, s, params))).addMachine(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 249, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 250.
     */
    public void addRemoveGroupsToUser(String[] _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                // The String array goes in as one element, as the same reference passed to the
                // bean, not spread into separate entries.
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 250, s, params))).addRemoveGroupsToUser(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 250, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 251. The String array is one element of the authorization array.
     */
    public void addRemoveRoleFromGroup(String[] _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 251, s, params))).addRemoveRoleFromGroup(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 251, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 252. The String array is one element of the authorization array.
     */
    public void addRemoveRoleToUser(String[] _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 252, s, params))).addRemoveRoleToUser(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 252, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 253. The two strings go into the array in parameter order.
     */
    public void changeCertificateAlias(String _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 253, s, params))).changeCertificateAlias(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 253, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 254. The three strings go into the array in parameter order.
     */
    public void changeName(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
            }
            (((DataStoreBean) container.preInvoke(this, 254, s, params))).changeName(_EJP_arg0,
                    _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 254, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 255. This method declares no checked exception, so it has no TklmDataStoreException
     * branch. Every failure goes to setUncheckedLocalException.
     */
    public void clearDGMKCache() {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            (((DataStoreBean) container.preInvoke(this, 255, s, params))).clearDGMKCache();
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 255, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

}
