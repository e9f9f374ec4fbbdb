/*
 * Exposes data-store operations on certificates, keys, secret data, templates and attributes as
 * local methods that hand each call to a KMIPDataStoreBean obtained through the inherited
 * container. Every method follows the same sequence: borrow an EJSDeployedSupport, optionally pack
 * the arguments into an Object array, call preInvoke with a fixed method index to obtain the bean,
 * delegate, then call postInvoke with that same index and finally give the support object back.
 * Exceptions are recorded on the support object before postInvoke runs. The class declares no
 * fields of its own; the only shared state is the inherited container and the per-call support
 * object.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

// Local wrapper that routes each call through the EJB container to KMIPDataStoreBean
public class EJSLocalStatelessKMIPDataStore_804b3a8b extends EJSLocalWrapper implements KMIPDataStoreLocal {

    /**
     * Creates a certificate from a KLMCertificate through the bean's overload with the same
     * parameter type. Index 0 separates this overload from index 1 (Attribute[]) and index 20
     * (certificate plus two keys), and it must stay identical in preInvoke and postInvoke.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate createCertificate(com.ibm.tklm.common.vobjects.KLMCertificate arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // The per-call support object is taken before the try so the finally block can always hand
        // it back; it is passed to both container calls and collects any exception recorded by the
        // catch blocks.
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, in which case preInvoke receives
        // null rather than an array.
        Object[] __args = null;
        // Holds the bean's return value; it remains null if the bean call throws, so an unchecked
        // failure followed by a postInvoke that returns normally ends with this method returning
        // null.
        com.ibm.tklm.common.vobjects.KLMCertificate __result = null;

        try {
            // The argument array is built only when doesJaccNeedsEJBArguments returns true for
            // this wrapper, which skips the allocation on calls where the container does not ask
            // for the arguments.
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                // Slots follow the parameter order of the signature, so slot 0 holds arg0; a null
                // argument is stored as null.
                __args[0] = arg0;
            }
            // preInvoke receives this wrapper, the method index, the support object and the
            // optional arguments, and returns the bean instance to call. If preInvoke itself
            // throws, the bean is never reached and the Throwable handler below records the
            // failure. postInvoke still runs in either case.
            __result = (com.ibm.tklm.common.vobjects.KLMCertificate) ((KMIPDataStoreBean) container.preInvoke(this, 0, __s, __args)).createCertificate(arg0);
        } catch (TklmDataStoreException __ex) {
            // The declared checked exception is recorded as checked and then rethrown as the same
            // instance. The finally block runs before it leaves the method, so the container is
            // notified first.
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            // A RemoteException is recorded as an unchecked local exception, and this handler does
            // not rethrow it.
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            // Any other Throwable, including runtime exceptions and errors from the bean or from
            // preInvoke, is recorded the same way without a rethrow here. After this handler, only
            // postInvoke or putEJSDeployedSupport can still throw toward the caller.
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                // Runs on success and on every failure path. The index 0 must match the one given
                // to preInvoke.
                container.postInvoke(this, 0, __s);
            } catch (java.rmi.RemoteException __ex) {
                // A RemoteException from postInvoke is recorded rather than thrown from this
                // block. Any other throwable from postInvoke leaves the method once the inner
                // finally has run.
                __s.setUncheckedLocalException(__ex);
            } finally {
                // The inner finally returns the support object even when postInvoke throws, so
                // each getEJSDeployedSupport in this method is paired with exactly one
                // putEJSDeployedSupport.
                container.putEJSDeployedSupport(__s);
            }
        }

        // Reached when nothing escaped postInvoke: this holds the bean's certificate, or null when
        // an unchecked failure was recorded.
        return __result;
    }

    /**
     * Overload that builds a certificate from an Attribute array. It uses index 1 in both
     * container calls.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate createCertificate(com.ibm.tklm.common.vobjects.kmip.base.Attribute[] arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMCertificate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                // The array reference occupies a single slot; its elements are not spread across
                // the argument array.
                __args[0] = arg0;
            }
            // Java overload resolution on the Attribute[] static type selects the bean's
            // array-taking createCertificate.
            __result = (com.ibm.tklm.common.vobjects.KLMCertificate) ((KMIPDataStoreBean) container.preInvoke(this, 1, __s, __args)).createCertificate(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 1, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Looks up a certificate by two strings passed in order. The call is tagged with index 2.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate getCertificate(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMCertificate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Two slots hold the strings in the same order as the signature.
                __args = new Object[2];
                __args[0] = arg0;
                __args[1] = arg1;
            }
            // A null from the bean's getCertificate is passed straight through; this wrapper adds
            // no not-found handling.
            __result = (com.ibm.tklm.common.vobjects.KLMCertificate) ((KMIPDataStoreBean) container.preInvoke(this, 2, __s, __args)).getCertificate(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 2, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Passes the certificate to the bean's updateCertificate under index 3. The caller receives
     * the object the bean returns, not arg0.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate updateCertificate(com.ibm.tklm.common.vobjects.KLMCertificate arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMCertificate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            __result = (com.ibm.tklm.common.vobjects.KLMCertificate) ((KMIPDataStoreBean) container.preInvoke(this, 3, __s, __args)).updateCertificate(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            // The rethrown TklmDataStoreException reaches the caller only after postInvoke and the
            // support object's return have run.
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 3, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Creates a key from a KLMKey under index 4; the Attribute[] overload uses index 5.
     */
    public com.ibm.tklm.common.vobjects.KLMKey createKey(com.ibm.tklm.common.vobjects.KLMKey arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMKey __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // The cast to KLMKey matches the bean's createKey(KLMKey) return type.
            __result = (com.ibm.tklm.common.vobjects.KLMKey) ((KMIPDataStoreBean) container.preInvoke(this, 4, __s, __args)).createKey(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 4, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Builds a key from an Attribute array under index 5.
     */
    public com.ibm.tklm.common.vobjects.KLMKey createKey(com.ibm.tklm.common.vobjects.kmip.base.Attribute[] arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMKey __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // Because the static type is Attribute[], the bean's array overload is chosen.
            __result = (com.ibm.tklm.common.vobjects.KLMKey) ((KMIPDataStoreBean) container.preInvoke(this, 5, __s, __args)).createKey(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 5, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Fetches a key by two strings under index 6, mirroring getCertificate at index 2.
     */
    public com.ibm.tklm.common.vobjects.KLMKey getKey(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMKey __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[2];
                __args[0] = arg0;
                __args[1] = arg1;
            }
            // Both strings reach the bean in the same order they arrived.
            __result = (com.ibm.tklm.common.vobjects.KLMKey) ((KMIPDataStoreBean) container.preInvoke(this, 6, __s, __args)).getKey(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 6, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Forwards a KLMKey to the bean's updateKey under index 7 and returns the bean's result.
     */
    public com.ibm.tklm.common.vobjects.KLMKey updateKey(com.ibm.tklm.common.vobjects.KLMKey arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMKey __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            __result = (com.ibm.tklm.common.vobjects.KLMKey) ((KMIPDataStoreBean) container.preInvoke(this, 7, __s, __args)).updateKey(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 7, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Creates several keys in one call under index 8. The input array and the returned KLMKey[]
     * each move as a single reference.
     */
    public com.ibm.tklm.common.vobjects.KLMKey[] createKeys(com.ibm.tklm.common.vobjects.KLMKey[] arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMKey[] __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // Any per-element handling of the array happens inside the bean; this wrapper neither
            // copies nor inspects the array.
            __result = (com.ibm.tklm.common.vobjects.KLMKey[]) ((KMIPDataStoreBean) container.preInvoke(this, 8, __s, __args)).createKeys(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 8, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Re-keys an array of keys with a boolean flag under index 9.
     */
    public com.ibm.tklm.common.vobjects.KLMKey[] reKey(com.ibm.tklm.common.vobjects.KLMKey[] arg0, boolean arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.KLMKey[] __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[2];
                // The key array fills slot 0; the boolean flag fills slot 1 only as a boxed
                // Boolean, because the slots are Object.
                __args[0] = arg0;
                // convert primitive to wrapper as necessary
                __args[1] = new Boolean(arg1);
            }
            // The bean still receives the primitive arg1; the boxed copy exists only for
            // preInvoke.
            __result = (com.ibm.tklm.common.vobjects.KLMKey[]) ((KMIPDataStoreBean) container.preInvoke(this, 9, __s, __args)).reKey(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 9, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Reads secret data by two strings under index 10 and casts the bean's result to SecretData.
     */
    public com.ibm.tklm.common.vobjects.kmip.SecretData getSecretData(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.SecretData __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[2];
                __args[0] = arg0;
                __args[1] = arg1;
            }
            // A null SecretData from the bean is returned to the caller unchanged.
            __result = (com.ibm.tklm.common.vobjects.kmip.SecretData) ((KMIPDataStoreBean) container.preInvoke(this, 10, __s, __args)).getSecretData(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 10, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Registers a SecretData object under index 11; the Attribute[] overload below uses index 12.
     */
    public com.ibm.tklm.common.vobjects.kmip.SecretData registerSecretData(com.ibm.tklm.common.vobjects.kmip.SecretData arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.SecretData __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // The registered SecretData is the bean's returned object, which is passed back as is.
            __result = (com.ibm.tklm.common.vobjects.kmip.SecretData) ((KMIPDataStoreBean) container.preInvoke(this, 11, __s, __args)).registerSecretData(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 11, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Registers secret data described by an Attribute array under index 12.
     */
    public com.ibm.tklm.common.vobjects.kmip.SecretData registerSecretData(com.ibm.tklm.common.vobjects.kmip.base.Attribute[] arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.SecretData __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // The Attribute[] static type selects the bean's array overload of registerSecretData.
            __result = (com.ibm.tklm.common.vobjects.kmip.SecretData) ((KMIPDataStoreBean) container.preInvoke(this, 12, __s, __args)).registerSecretData(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 12, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Adds one Attribute to an object identified by an ObjectTypes value and a string. The call is
     * tagged with index 13.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.Attribute addAttribute(com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes arg0, java.lang.String arg1, com.ibm.tklm.common.vobjects.kmip.base.Attribute arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.Attribute __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Three slots keep the order of type, identifier and attribute.
                __args = new Object[3];
                __args[0] = arg0;
                __args[1] = arg1;
                __args[2] = arg2;
            }
            // The bean's Attribute result is returned unchanged.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.Attribute) ((KMIPDataStoreBean) container.preInvoke(this, 13, __s, __args)).addAttribute(arg0, arg1, arg2);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 13, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Deletes an attribute using five values: object type, identifier, attribute type, a string
     * and an int. The call is tagged with index 14.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.Attribute deleteAttribute(com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes arg0, java.lang.String arg1, com.ibm.tklm.common.vobjects.kmip.base.Attribute.Types arg2, java.lang.String arg3, int arg4) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.Attribute __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Five slots are needed. Slots 0 to 3 hold references as they arrived, and only
                // the int in slot 4 must be boxed.
                __args = new Object[5];
                __args[0] = arg0;
                __args[1] = arg1;
                __args[2] = arg2;
                __args[3] = arg3;
                // convert primitive to wrapper as necessary
                __args[4] = new Integer(arg4);
            }
            // All five values, including the primitive int, go directly to the bean regardless of
            // whether the array was built.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.Attribute) ((KMIPDataStoreBean) container.preInvoke(this, 14, __s, __args)).deleteAttribute(arg0, arg1, arg2, arg3, arg4);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 14, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Modifies an attribute with the same three-argument shape as addAttribute but under index 15.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.Attribute modifyAttribute(com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes arg0, java.lang.String arg1, com.ibm.tklm.common.vobjects.kmip.base.Attribute arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.Attribute __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[3];
                __args[0] = arg0;
                __args[1] = arg1;
                __args[2] = arg2;
            }
            // Forwards object type, identifier and attribute in order and returns the bean's
            // Attribute.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.Attribute) ((KMIPDataStoreBean) container.preInvoke(this, 15, __s, __args)).modifyAttribute(arg0, arg1, arg2);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 15, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Creates a template from an Attribute array under index 16; the KMIPTemplate overload uses
     * 17.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate createTemplate(com.ibm.tklm.common.vobjects.kmip.base.Attribute[] arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // The Attribute[] static type picks the bean's array-taking createTemplate.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) ((KMIPDataStoreBean) container.preInvoke(this, 16, __s, __args)).createTemplate(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 16, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Creates a template from an existing KMIPTemplate under index 17.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate createTemplate(com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // The result is cast to KMIPTemplate, so any other type returned by the bean would
            // fail with a ClassCastException, which the Throwable handler records.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) ((KMIPDataStoreBean) container.preInvoke(this, 17, __s, __args)).createTemplate(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 17, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Fetches a template by a Name value under index 18; the two-string lookup uses 19.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate getTemplate(com.ibm.tklm.common.vobjects.kmip.attributes.Name arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // The single Name reference is passed both in slot 0 and directly to the bean.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) ((KMIPDataStoreBean) container.preInvoke(this, 18, __s, __args)).getTemplate(arg0);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 18, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Fetches a template by two strings under index 19.
     */
    public com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate getTemplate(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[2];
                __args[0] = arg0;
                __args[1] = arg1;
            }
            // Both strings reach the bean's getTemplate in the given order, selecting the
            // two-parameter overload.
            __result = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) ((KMIPDataStoreBean) container.preInvoke(this, 19, __s, __args)).getTemplate(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 19, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Three-argument createCertificate under index 20. Unlike indices 0 and 1, it returns a String
     * from the bean.
     */
    public java.lang.String createCertificate(com.ibm.tklm.common.vobjects.KLMCertificate arg0, com.ibm.tklm.common.vobjects.KLMKey arg1, com.ibm.tklm.common.vobjects.KLMKey arg2) throws TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.lang.String __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[3];
                __args[0] = arg0;
                __args[1] = arg1;
                __args[2] = arg2;
            }
            // Certificate, key and key are forwarded in slot order 0, 1, 2.
            __result = (java.lang.String) ((KMIPDataStoreBean) container.preInvoke(this, 20, __s, __args)).createCertificate(arg0, arg1, arg2);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 20, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Delegates a single String to the bean's test method under index 21.
     */
    public java.lang.String test(java.lang.String arg0) {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.lang.String __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[1];
                __args[0] = arg0;
            }
            // This method declares no checked exception, so there is no TklmDataStoreException
            // handler. Every failure from the bean goes to the two recording handlers below.
            __result = (java.lang.String) ((KMIPDataStoreBean) container.preInvoke(this, 21, __s, __args)).test(arg0);
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 21, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Lists attributes for an object identified by type and string under index 22. The result is
     * an untyped Collection passed through from the bean.
     */
    public java.util.Collection getAttributeList(com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes arg0, java.lang.String arg1) throws TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.util.Collection __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[2];
                __args[0] = arg0;
                __args[1] = arg1;
            }
            // The wrapper does not inspect or copy the returned Collection.
            __result = (java.util.Collection) ((KMIPDataStoreBean) container.preInvoke(this, 22, __s, __args)).getAttributeList(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 22, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Reads attributes for one object filtered by a Set under index 23.
     */
    public java.util.Collection getAttributes(com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes arg0, java.lang.String arg1, java.util.Set arg2) throws TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.util.Collection __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[3];
                __args[0] = arg0;
                __args[1] = arg1;
                // The Set reference is stored in slot 2 as is, and the same reference reaches the
                // bean.
                __args[2] = arg2;
            }
            __result = (java.util.Collection) ((KMIPDataStoreBean) container.preInvoke(this, 23, __s, __args)).getAttributes(arg0, arg1, arg2);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 23, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Three-argument locate under index 24, taking attributes, a collection and an int.
     */
    public java.util.Collection locate(com.ibm.tklm.common.vobjects.kmip.base.Attribute[] arg0, java.util.Collection arg1, int arg2) throws TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.util.Collection __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[3];
                __args[0] = arg0;
                __args[1] = arg1;
                // convert primitive to wrapper as necessary
                __args[2] = new Integer(arg2);
            }
            // The primitive arg2 goes to the bean directly, so the boxed copy affects only what
            // preInvoke sees.
            __result = (java.util.Collection) ((KMIPDataStoreBean) container.preInvoke(this, 24, __s, __args)).locate(arg0, arg1, arg2);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 24, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Nine-argument locate under index 25. It adds two more ints, a String, a Map, a boolean and a
     * CountHolder to the three-argument form.
     */
    public java.util.Collection locate(com.ibm.tklm.common.vobjects.kmip.base.Attribute[] arg0, java.util.Collection arg1, int arg2, int arg3, int arg4, java.lang.String arg5, java.util.Map arg6, boolean arg7, com.ibm.tklm.server.api.rest.CountHolder arg8) throws TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.util.Collection __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Nine slots are filled in parameter order. The ints land in slots 2, 3 and 4 and
                // the boolean in slot 7 as boxed values; the other slots keep their references.
                __args = new Object[9];
                __args[0] = arg0;
                __args[1] = arg1;
                // convert primitive to wrapper as necessary
                __args[2] = new Integer(arg2);
                // convert primitive to wrapper as necessary
                __args[3] = new Integer(arg3);
                // convert primitive to wrapper as necessary
                __args[4] = new Integer(arg4);
                __args[5] = arg5;
                __args[6] = arg6;
                // convert primitive to wrapper as necessary
                __args[7] = new Boolean(arg7);
                // The CountHolder reference goes in slot 8, and the same object is handed to the
                // bean.
                __args[8] = arg8;
            }
            // Static types select the bean's nine-parameter locate rather than the three-parameter
            // one at index 24.
            __result = (java.util.Collection) ((KMIPDataStoreBean) container.preInvoke(this, 25, __s, __args)).locate(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 25, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Returns a Map from the bean's getAllSecretDataWithSecret under index 26.
     */
    public java.util.Map getAllSecretDataWithSecret() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;
        java.util.Map __result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // With no parameters, a container that asks for arguments gets an empty array
                // rather than null.
                __args = new Object[0];
            }
            // The Map is returned exactly as the bean produced it.
            __result = (java.util.Map) ((KMIPDataStoreBean) container.preInvoke(this, 26, __s, __args)).getAllSecretDataWithSecret();
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 26, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }

        return __result;
    }

    /**
     * Deletes an object identified by type and string under index 27. It returns nothing, so there
     * is no result variable.
     */
    public void delete(com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[2];
                __args[0] = arg0;
                __args[1] = arg1;
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 27, __s, __args)).delete(arg0, arg1);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 27, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Updates a secret from two strings and an int under index 28.
     */
    public void updateSecret(java.lang.String arg0, java.lang.String arg1, int arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                __args = new Object[3];
                __args[0] = arg0;
                __args[1] = arg1;
                // convert primitive to wrapper as necessary
                __args[2] = new Integer(arg2);
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 28, __s, __args)).updateSecret(arg0, arg1, arg2);
        } catch (TklmDataStoreException __ex) {
            __s.setCheckedException(__ex);
            throw __ex;
        } catch (java.rmi.RemoteException __ex) {
            __s.setUncheckedLocalException(__ex);
        } catch (Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } finally {
            try {
                container.postInvoke(this, 28, __s);
            } catch (java.rmi.RemoteException __ex) {
                __s.setUncheckedLocalException(__ex);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
        }
    }
}
