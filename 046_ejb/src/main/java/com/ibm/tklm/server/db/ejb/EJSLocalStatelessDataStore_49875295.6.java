package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;

/**
 * Local view of DataStoreLocal. Every method runs its call on a DataStoreBean between
 * container.preInvoke and container.postInvoke. Each method passes one index to both calls, and no
 * two methods share an index, so the two numbers in a method must stay equal.
 */
public class EJSLocalStatelessDataStore_49875295
        extends EJSLocalWrapper
        implements DataStoreLocal {

    /**
     * deleteTableData shows the wrapping every method below repeats. The later methods differ only
     * in index, arguments, result type and declared exceptions.
     */
    public int deleteTableData()
            throws TklmDataStoreException {
        // Taken before the try so the finally can always hand it back. If this call itself throws,
        // nothing was taken and nothing is handed back.
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        // Stays 0 if the bean call fails with an unchecked exception and neither
        // setUncheckedLocalException nor postInvoke throws. In that case 0 is what the caller
        // receives.
        int _EJS_result = 0;
        // Left null unless the container asks for the arguments, so the array is only built when
        // it is needed.
        Object[] _EJS_params = null;
        try {
            // A method without parameters still passes an empty array, not null, once the
            // container asks for arguments.
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{};
            // preInvoke returns the instance the call runs on. The cast holds only while this
            // wrapper is bound to a DataStoreBean.
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 89, _EJS_s, _EJS_params)).deleteTableData();
        } catch (TklmDataStoreException ex) {
            // The declared exception is recorded on the support object and rethrown unchanged, so
            // the caller can still catch it. The finally below runs before it leaves this method.
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Handled the same way as Throwable, but kept as its own clause. Anything else,
            // including runtime exceptions and errors, falls to the next clause.
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs on every path, including after a checked exception is rethrown. It takes
                // the same index that was given to preInvoke.
                container.postInvoke(this, 89, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is recorded like one from the bean. Any other
                // throwable from postInvoke escapes, but only after the inner finally.
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                // Inner finally, so the support object goes back to the container even when
                // postInvoke throws.
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        // Reached only when no exception left the blocks above. Holds the bean's result or the
        // initial 0.
        return _EJS_result;
    }

    /**
     * Same wrapping with index 90. The name goes into the argument array as given, null included,
     * since nothing here checks it.
     */
    public int getClientCount(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{name};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 90, _EJS_s, _EJS_params)).getClientCount(name);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 90, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Returns a single int, unlike getDeviceTypeIdsByAttribute, which takes the same two arguments
     * but returns an array under a different index.
     */
    public int getDeviceTypeIdByAttribute(String attrName, String attrValue)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{attrName, attrValue};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 91, _EJS_s, _EJS_params)).getDeviceTypeIdByAttribute(attrName, attrValue);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 91, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    public int getKeyCountInGroup(String name, String group)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{name, group};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 92, _EJS_s, _EJS_params)).getKeyCountInGroup(name, group);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 92, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The arrays v and aName go into the argument array and to the bean as the same references.
     * Nothing here copies them.
     */
    public int getKeyCountInKeyStore(String ks, String ksUUID, int v[], String aName[])
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{ks, ksUUID, v, aName};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 93, _EJS_s, _EJS_params)).getKeyCountInKeyStore(ks, ksUUID, v, aName);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 93, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * This overload adds tagQuery and uses index 94, separate from the four-argument form's 93.
     */
    public int getKeyCountInKeyStore(String ks, String ksUUID, int v[], String aName[], String tagQuery)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{ks, ksUUID, v, aName, tagQuery};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 94, _EJS_s, _EJS_params)).getKeyCountInKeyStore(ks, ksUUID, v, aName, tagQuery);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 94, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    public int getKeyGroupType(String groupName)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{groupName};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 95, _EJS_s, _EJS_params)).getKeyGroupType(groupName);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 95, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The int arguments are boxed into Integer only for the argument array. The bean itself
     * receives the primitive values.
     */
    public int removeDeviceTypeAttribute(int keyId, int deviceTypeId, String attr)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{new Integer(keyId), new Integer(deviceTypeId), attr};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 96, _EJS_s, _EJS_params)).removeDeviceTypeAttribute(keyId, deviceTypeId, attr);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 96, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Shares its name with the three-argument form but uses index 97. Keep the indexes apart when
     * editing either one.
     */
    public int removeDeviceTypeAttribute(int keyId, String attr)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{new Integer(keyId), attr};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 97, _EJS_s, _EJS_params)).removeDeviceTypeAttribute(keyId, attr);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 97, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The Boolean result starts as null, so a failed call that falls through returns null rather
     * than false. Callers that unbox it must allow for that.
     */
    public Boolean isIncrementalBackupRequired()
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Boolean _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 98, _EJS_s, _EJS_params)).isIncrementalBackupRequired();
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 98, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Like isIncrementalBackupRequired, this can return null instead of a Boolean value. The int
     * type is boxed only for the argument array.
     */
    public Boolean isOneKeyInNonCompromisedState(String name, int type)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Boolean _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{name, new Integer(type)};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 99, _EJS_s, _EJS_params)).isOneKeyInNonCompromisedState(name, type);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 99, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Declares two checked exceptions. Each one is recorded and rethrown, while every other
     * throwable is treated as unchecked.
     */
    public Integer getObjectCountsToAClient(String clientName, KMTObjectTypeEnum clientType)
            throws TklmDataStoreException, KLMException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Integer _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{clientName, clientType};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 100, _EJS_s, _EJS_params)).getObjectCountsToAClient(clientName, clientType);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (KLMException ex) {
            // KLMException gets its own clause so it is rethrown to the caller instead of being
            // absorbed by the Throwable clause.
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 100, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * On a failed call that falls through, this returns null, not an empty array.
     */
    public Integer[] getDeviceTypeIdsByAttribute(String attrName, String attrValue)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Integer _EJS_result[] = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{attrName, attrValue};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 101, _EJS_s, _EJS_params)).getDeviceTypeIdsByAttribute(attrName, attrValue);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 101, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The String result is null when the bean call fails and the failure is absorbed above.
     */
    public String archiveDevAuditTable()
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 102, _EJS_s, _EJS_params)).archiveDevAuditTable();
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 102, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * backupPassword is placed in the argument array together with adminUser whenever the
     * container asks for arguments, so the container receives it as a plain String.
     */
    public String backup(String adminUser, String backupPassword)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{adminUser, backupPassword};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 103, _EJS_s, _EJS_params)).backup(adminUser, backupPassword);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 103, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The audit object is passed by reference both to the bean and into the argument array.
     * Nothing here copies it.
     */
    public String createDeviceAuditMeta(KLMDeviceAudit auditVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{auditVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 104, _EJS_s, _EJS_params)).createDeviceAuditMeta(auditVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 104, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Same wrapping with index 105. The device object is handed over as is, and null is returned
     * on an absorbed failure.
     */
    public String createDeviceMeta(KLMDevice deviceVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{deviceVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 105, _EJS_s, _EJS_params)).createDeviceMeta(deviceVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 105, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Same wrapping with index 106. groupVObj is passed through without checks.
     */
    public String createGroup(KLMGroup groupVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{groupVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 106, _EJS_s, _EJS_params)).createGroup(groupVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 106, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Same wrapping with index 107, the highest index in this class. A method added here needs an
     * index not already used above.
     */
    public String createKeyStoreMeta(KLMKeyStore ksVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{ksVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 107, _EJS_s, _EJS_params)).createKeyStoreMeta(ksVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 107, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }
}
