package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

// Local wrapper methods that forward data store calls to the bean, with the container
// handling argument capture, pre- and post-invocation and the deployed support object.
public class EJSLocalStatelessDataStore_49875295
        extends EJSLocalWrapper
        implements DataStoreLocal {

    /**
     * This forwards to the bean's lookupDeviceByAlias1 between the container's pre- and
     * post-invocation. The methods below follow the same steps and differ only in method number,
     * argument array, bean call and return type.
     */
    @Override
    public KLMDevice lookupDeviceByAlias1(String clientid,
            boolean withClientId) throws TklmDataStoreException {
        // The support object is taken per call and handed back in the innermost finally. The same
        // object goes to preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // This stays null unless the bean call completes, so a recorded unchecked failure leaves
        // it null at the return.
        KLMDevice result = null;

        Object[] userArgs = null;
        try {

            // Arguments are copied into an array only when the container asks for them. Otherwise
            // userArgs stays null and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[2];
                userArgs[0] = clientid;
                // The primitive flag is boxed because the argument array holds objects; its
                // position matches the parameter order.
                userArgs[1] = new java.lang.Boolean(withClientId);
            }
            // The number given to preInvoke identifies this method to the container and must equal
            // the one passed to postInvoke below. Each wrapper method here uses its own value, 37
            // through 54 in declaration order.
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 37, s, userArgs);
            result = target.lookupDeviceByAlias1(clientid, withClientId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The checked exception is recorded on the support object, which postInvoke receives.
            // It then reaches the caller unchanged once the finally block has run.
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            // RemoteException and every other Throwable are only recorded on the support object,
            // not rethrown here. If postInvoke then returns normally, the caller gets the null
            // result set above.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            // This catch-all comes after the specific catches. Java takes the first matching
            // clause, so a TklmDataStoreException never reaches it.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // This runs on every path, including when preInvoke itself threw, so each call
                // gets a postInvoke with the same method number and support object.
                container.postInvoke(this, 37, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                // The nested finally hands the support object back to the container even when
                // postInvoke throws. It is taken once at the start of the call and put back once
                // here.
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupDeviceAuditMeta with method number 38; the uuid is the only captured
     * argument.
     */
    public KLMDeviceAudit lookupDeviceAuditMeta(String uuid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceAudit result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = uuid;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 38, s, userArgs);
            result = target.lookupDeviceAuditMeta(uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 38, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards createDeviceType with method number 39 and returns the bean's result.
     */
    public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceType result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = deviceType;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 39, s, userArgs);
            result = target.createDeviceType(deviceType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 39, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupDeviceType by int with method number 40.
     */
    public KLMDeviceType lookupDeviceType(int uuid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceType result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                // The int is boxed for the argument array.
                userArgs[0] = new java.lang.Integer(uuid);
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 40, s, userArgs);
            result = target.lookupDeviceType(uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 40, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * This overload of lookupDeviceType takes a name. Its method number 41, not the method name,
     * keeps it distinct from the int overload's 40 at the container.
     */
    public KLMDeviceType lookupDeviceType(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceType result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 41, s, userArgs);
            result = target.lookupDeviceType(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 41, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards createNewDGMKEntry with method number 42.
     */
    public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey dgmkEntry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = dgmkEntry;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 42, s, userArgs);
            result = target.createNewDGMKEntry(dgmkEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 42, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getDGMKEntry by name with method number 43.
     */
    public KLMDeviceTypeMasterKey getDGMKEntry(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 43, s, userArgs);
            result = target.getDGMKEntry(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 43, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getDGMKEntryByDeviceId with method number 44.
     */
    public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                // The device id is boxed for the argument array.
                userArgs[0] = new java.lang.Integer(deviceId);
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 44, s, userArgs);
            result = target.getDGMKEntryByDeviceId(deviceId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 44, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards modifyDGMKEntry with method number 45 and returns the bean's result.
     */
    public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey dgmkEntry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = dgmkEntry;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 45, s, userArgs);
            result = target.modifyDGMKEntry(dgmkEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 45, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards removeDGMKEntry with method number 46 and returns the bean's result.
     */
    public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey dgmkEntry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = dgmkEntry;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 46, s, userArgs);
            result = target.removeDGMKEntry(dgmkEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 46, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupGroup with method number 47.
     */
    @Override
    public KLMGroup lookupGroup(String groupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMGroup result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = groupName;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 47, s, userArgs);
            result = target.lookupGroup(groupName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 47, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards searchKeyGroupByUuid with method number 48.
     */
    public KLMGroup searchKeyGroupByUuid(String groupId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMGroup result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = groupId;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 48, s, userArgs);
            result = target.searchKeyGroupByUuid(groupId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 48, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getKeyMaterialBySKI with method number 49; the key object itself is the captured
     * argument.
     */
    public KLMKey getKeyMaterialBySKI(KLMKey skey)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = skey;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 49, s, userArgs);
            result = target.getKeyMaterialBySKI(skey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 49, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getKeyMaterialByUUID with method number 50.
     */
    public KLMKey getKeyMaterialByUUID(String keyUuid, ObjectType.ObjectTypes type)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // The array order matches the parameter order: key uuid first, then the object
                // type.
                userArgs = new Object[2];
                userArgs[0] = keyUuid;
                userArgs[1] = type;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 50, s, userArgs);
            result = target.getKeyMaterialByUUID(keyUuid, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 50, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards searchKeys with method number 51 and returns a single key.
     */
    public KLMKey searchKeys(String keyname)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = keyname;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 51, s, userArgs);
            result = target.searchKeys(keyname);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 51, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getKeyStoreMeta with method number 52.
     */
    public KLMKeyStore getKeyStoreMeta(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKeyStore result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 52, s, userArgs);
            result = target.getKeyStoreMeta(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 52, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupKeyStore with method number 53.
     */
    @Override
    public KLMKeyStore lookupKeyStore(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKeyStore result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 53, s, userArgs);
            result = target.lookupKeyStore(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 53, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards searchAllKeyStoreMeta with method number 54. The array result is null when an
     * unchecked failure was recorded and postInvoke returned normally.
     */
    public KLMKeyStore[] searchAllKeyStoreMeta()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKeyStore[] result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // With no parameters, the container gets an empty array rather than null when it
                // asks for arguments.
                userArgs = new Object[0];
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 54, s, userArgs);
            result = target.searchAllKeyStoreMeta();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 54, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }
}
