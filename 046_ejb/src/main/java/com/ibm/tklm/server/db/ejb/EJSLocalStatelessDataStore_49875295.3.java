package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;

// Local wrappers for the data store operations on device master keys, groups, keys, key stores,
// machines, templates and export groups, each routed through the container's pre-invoke and
// post-invoke steps.
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {

    public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceId) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // This stays null unless the container's JACC check needs the call's arguments, and
        // preInvoke gets null in that case.
        Object[] fullyQualifiedMethodArgs = null;

        // ret starts as null so that a value is defined for the return even when the call fails.
        KLMDeviceTypeMasterKey ret = null;
        try {
            // The argument array is built only when the container asks for it, so ordinary calls
            // skip the allocation.
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                // The int parameter is boxed because the array holds objects; its slot matches its
                // position in the parameter list.
                fullyQualifiedMethodArgs[0] = new Integer(deviceId);
            }
            // Id 36 marks this method for the container, and each method in this class uses its
            // own id, 36 through 53 in declaration order. Adding or reordering methods means
            // keeping each preInvoke id equal to its postInvoke id. The object preInvoke returns
            // is cast to DataStoreBean before the data store call is made on it.
            ret = ((DataStoreBean) container.preInvoke(this, 36, s, fullyQualifiedMethodArgs)).getDGMKEntryByDeviceId(deviceId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The data store's own checked exception is recorded on s and then rethrown unchanged,
            // so callers see it as declared; the finally block still runs postInvoke before it
            // leaves.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // RemoteException is recorded as an unchecked local failure and is not rethrown here;
            // whether the caller sees an exception then rests on postInvoke.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            // Every other failure, including runtime exceptions and errors, takes the same
            // unchecked path as RemoteException above.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // postInvoke sits in finally so the container always closes the call that
                // preInvoke opened, even when the bean method throws. It must get the same id as
                // preInvoke, 36 here, or the two steps would refer to different methods.
                container.postInvoke(this, 36, s);
            } catch (java.rmi.RemoteException ex2) {
                // A failure in postInvoke itself is recorded on the same s, which may already hold
                // the failure from the call.
                s.setUncheckedLocalException(ex2);
            } finally {
                // The nested finally hands s back to the container even when postInvoke fails with
                // something other than RemoteException; s must not be touched after this line.
                container.putEJSDeployedSupport(s);
            }
        }

        // ret is still null here whenever the bean call failed and nothing was thrown out of the
        // finally block.
        return ret;
    } // getDGMKEntryByDeviceId

    public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey dgmkKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMDeviceTypeMasterKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = dgmkKey;
            }
            // Id 37 here and in postInvoke below; the entry passed in is handed to the bean as is.
            ret = ((DataStoreBean) container.preInvoke(this, 37, s, fullyQualifiedMethodArgs)).modifyDGMKEntry(dgmkKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 37 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 37, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // modifyDGMKEntry

    public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey dgmkKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMDeviceTypeMasterKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = dgmkKey;
            }
            // Id 38 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 38, s, fullyQualifiedMethodArgs)).removeDGMKEntry(dgmkKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 38 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 38, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // removeDGMKEntry

    public KLMGroup lookupGroup(java.lang.String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = name;
            }
            // Id 39 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 39, s, fullyQualifiedMethodArgs)).lookupGroup(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 39, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // lookupGroup

    public KLMKey getKeyMaterialBySKI(KLMKey keyObject) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = keyObject;
            }
            // Id 40 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 40, s, fullyQualifiedMethodArgs)).getKeyMaterialBySKI(keyObject);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 40, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyMaterialBySKI

    public KLMKey getKeyMaterialByUUID(java.lang.String uuid, com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes objectType) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Arguments go into the array in parameter order: uuid first, objectType second.
                fullyQualifiedMethodArgs[0] = uuid;
                fullyQualifiedMethodArgs[1] = objectType;
            }
            // Id 41 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 41, s, fullyQualifiedMethodArgs)).getKeyMaterialByUUID(uuid, objectType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 41, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyMaterialByUUID

    public KLMKey searchKeys(java.lang.String criteria) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = criteria;
            }
            // Id 42 here and in postInvoke below; a single KLMKey comes back, not an array.
            ret = ((DataStoreBean) container.preInvoke(this, 42, s, fullyQualifiedMethodArgs)).searchKeys(criteria);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 42, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // searchKeys

    public KLMKeyStore getKeyStoreMeta(java.lang.String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKeyStore ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = name;
            }
            // Id 43 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 43, s, fullyQualifiedMethodArgs)).getKeyStoreMeta(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 43, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyStoreMeta

    public KLMKeyStore lookupKeyStore(java.lang.String uuid) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKeyStore ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = uuid;
            }
            // Id 44 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 44, s, fullyQualifiedMethodArgs)).lookupKeyStore(uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 44, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // lookupKeyStore

    public KLMKeyStore[] searchAllKeyStoreMeta() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKeyStore[] allKeyStore = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // When arguments are needed but the method takes none, an empty array is passed
                // rather than null, so null keeps meaning that no arguments were asked for.
                fullyQualifiedMethodArgs = new Object[0];   // No arguments
            }
            // Id 45 here and in postInvoke below. The whole array comes back as the bean returns
            // it, and it stays null on a failure that is not rethrown.
            allKeyStore = ((DataStoreBean) container.preInvoke(this, 45, s, fullyQualifiedMethodArgs)).searchAllKeyStoreMeta();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 45 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 45, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return allKeyStore;
    } // searchAllKeyStoreMeta

    public KLMKey[] getKeyMaterialByAlias(java.lang.String alias, com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes objectType) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey[] ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Slots follow the parameter list: alias at 0, objectType at 1.
                fullyQualifiedMethodArgs[0] = alias;
                fullyQualifiedMethodArgs[1] = objectType;
            }
            // Id 46 here and in postInvoke below; the array result stays null on a failure that is
            // not rethrown.
            ret = ((DataStoreBean) container.preInvoke(this, 46, s, fullyQualifiedMethodArgs)).getKeyMaterialByAlias(alias, objectType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 46, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyMaterialByAlias

    public KLMKey[] lookupKeyByAlias(java.lang.String alias, java.lang.String serialNumber) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey[] allKey = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Slots follow the parameter list: alias at 0, serialNumber at 1.
                fullyQualifiedMethodArgs[0] = alias;
                fullyQualifiedMethodArgs[1] = serialNumber;
            }
            // Id 47 here and in postInvoke below; allKey stays null on a failure that is not
            // rethrown.
            allKey = ((DataStoreBean) container.preInvoke(this, 47, s, fullyQualifiedMethodArgs)).lookupKeyByAlias(alias, serialNumber);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 47, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return allKey;
    } // lookupKeyByAlias

    public KLMMachineIdentifier lookupMachine(java.lang.String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMMachineIdentifier ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = name;
            }
            // Id 48 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 48, s, fullyQualifiedMethodArgs)).lookupMachine(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 48, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // lookupMachine

    public KLMTemplate[] searchTemplateMeta(java.lang.String name, java.lang.String uuid) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMTemplate[] ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Slots follow the parameter list: name at 0, uuid at 1.
                fullyQualifiedMethodArgs[0] = name;
                fullyQualifiedMethodArgs[1] = uuid;
            }
            // Id 49 here and in postInvoke below; the array result stays null on a failure that is
            // not rethrown.
            ret = ((DataStoreBean) container.preInvoke(this, 49, s, fullyQualifiedMethodArgs)).searchTemplateMeta(name, uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 49, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // searchTemplateMeta

    public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup operationEntry) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTExportKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = operationEntry;
            }
            // Id 50 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 50, s, fullyQualifiedMethodArgs)).createExportKeyGroupOperationEntry(operationEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 50, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // createExportKeyGroupOperationEntry

    public KMTExportKeyGroup getSummary(java.lang.String masterKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTExportKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = masterKey;
            }
            // Id 51 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 51, s, fullyQualifiedMethodArgs)).getSummary(masterKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 51, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getSummary

    public KMTExportKeyGroup searchExportKeyGroupOperationEntry(java.lang.String status) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTExportKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = status;
            }
            // Id 52 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 52, s, fullyQualifiedMethodArgs)).searchExportKeyGroupOperationEntry(status);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 52, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // searchExportKeyGroupOperationEntry

    public KMTKeyGroup addKeyGroup(KMTKeyGroup kGroup) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = kGroup;
            }
            // Id 53 here and in postInvoke below; this is the highest id used in this class.
            ret = ((DataStoreBean) container.preInvoke(this, 53, s, fullyQualifiedMethodArgs)).addKeyGroup(kGroup);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 53 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 53, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // addKeyGroup

}
