package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.json.java.JSONArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.ConflictChange;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;

import java.rmi.RemoteException;
import java.security.Key;

/**
 * Local view of the data store that runs each business call through the container. Every method
 * takes a per-call support object, lets the container start the call under a fixed method index,
 * and delegates to the DataStoreBean instance the container hands back. Whichever way the bean
 * call exits, it then ends the call and returns the support object.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
        implements DataStoreLocal {
    /**
     * Delegates to the bean with the arguments in their declared order. The container tracks this
     * call as method index 72.
     */
    public KMTObjectToClient getAllKMTObjectsToAClient(
            String clientUniqueId,
            KMTObject kmtobject, int nextHopCount,
            int offset, boolean needCount, CountHolder count)
            throws TklmDataStoreException {
        // Taken from the container first, so every exit path below has the same object to record
        // exceptions on and to give back. That includes a failing preInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KMTObjectToClient _EJB_result = null;
        try {
            // The argument array is built only when the container reports that JACC needs it.
            // Otherwise null is passed and no boxing or array allocation happens. Primitives are
            // boxed because the array holds Objects.
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { clientUniqueId, kmtobject,
                        new Integer(nextHopCount), new Integer(offset),
                        new Boolean(needCount), count };
            // The index passed here must match the one given to postInvoke below. A mismatch would
            // pair the end of this call with the start of a different method.
            wrapper = container.preInvoke(this, 72, s, args);
            // The object preInvoke returns is the bean instance itself, so the business call runs
            // on it directly.
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getAllKMTObjectsToAClient(clientUniqueId,
                    kmtobject, nextHopCount, offset, needCount, count);
        } catch (TklmDataStoreException ex) {
            // Declared checked exceptions are recorded as checked and then rethrown unchanged to
            // the caller.
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            // Any other failure, remote or not, is recorded as an unchecked local exception. If
            // control still reaches the return below, the result keeps its initial null.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // postInvoke runs on every path, even after a rethrow, so the call opened by preInvoke
            // is always closed.
            try {
                container.postInvoke(this, 72, s);
            } catch (RemoteException ex) {
                // A RemoteException from ending the call is recorded the same way as one from the
                // call itself.
                s.setUncheckedLocalException(ex);
            } finally {
                // Returning the support object sits in an inner finally, so it happens even when
                // postInvoke throws something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 73. Two checked types are declared, so each gets its own record-and-rethrow clause
     * ahead of the RemoteException and Throwable clauses.
     */
    public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(
            String deviceGroupName, String hostToken,
            String operation, Key key)
            throws TklmDataStoreException, KLMException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KeyGroupDBManifestInfo _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { deviceGroupName, hostToken,
                        operation, key };
            wrapper = container.preInvoke(this, 73, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.exportDeviceBasedKeyGroup(deviceGroupName,
                    hostToken, operation, key);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (KLMException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 73, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 74. The bean's result is returned, not the instance that was passed in.
     */
    public SKLMInstance createSKLMInstance(SKLMInstance instance)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        SKLMInstance _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { instance };
            wrapper = container.preInvoke(this, 74, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.createSKLMInstance(instance);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 74, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 75. No checked exception is declared, so this method has no record-and-rethrow clause.
     * Every failure goes to the unchecked branches, and a caller sees a null array if control
     * reaches the return after one.
     */
    public TklmStoreStatus[] updateCertificatesMeta(
            KLMCertificate oldcert,
            KLMCertificate newcert) {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TklmStoreStatus[] _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { oldcert, newcert };
            wrapper = container.preInvoke(this, 75, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.updateCertificatesMeta(oldcert, newcert);
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 75, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 76. Both strings go to the bean as given; null is not checked here.
     */
    public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(
            String instanceName, String raAlias) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TrustoreEntry _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { instanceName, raAlias };
            wrapper = container.preInvoke(this, 76, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getAgentTrustoreEntryForInstanceWithAlias(
                    instanceName, raAlias);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 76, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 77. The JSON array is passed through as given, without copying or inspection.
     */
    public DeleteConflicts getDeleteImportConflicts(JSONArray jsonarray)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        DeleteConflicts _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { jsonarray };
            wrapper = container.preInvoke(this, 77, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getDeleteImportConflicts(jsonarray);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 77, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Indices 78 to 80 belong to the three add methods. Each returns the object the bean gives
     * back, which may differ from the argument.
     */
    public ConflictChange addConflictChange(ConflictChange conflictchange)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        ConflictChange _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { conflictchange };
            wrapper = container.preInvoke(this, 78, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addConflictChange(conflictchange);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 78, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    public KLMClientKeyCertRelation addClientKeyCertRelation(
            KLMClientKeyCertRelation klmclientkeycertrelation)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KLMClientKeyCertRelation _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] {
                    klmclientkeycertrelation };
            wrapper = container.preInvoke(this, 79, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addClientKeyCertRelation(
                    klmclientkeycertrelation);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 79, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    public KMTObjectToClientRelation addKMTObjectToClientRelation(
            KMTObjectToClientRelation kmtobjectstoclientrelation)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KMTObjectToClientRelation _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] {
                    kmtobjectstoclientrelation };
            wrapper = container.preInvoke(this, 80, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addKMTObjectToClientRelation(
                    kmtobjectstoclientrelation);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 80, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 81. The bean's array result is returned as given; an empty or null array is not
     * distinguished here.
     */
    public TklmCertStoreRelation[] getCertAliasbyCertId(String certId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TklmCertStoreRelation[] _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { certId };
            wrapper = container.preInvoke(this, 81, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getCertAliasbyCertId(certId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 81, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 82. A template that cannot be found shows up as whatever the bean returns or throws;
     * this method adds no handling of its own.
     */
    public TklmTemplate searchTemplateMetaByName(String templateName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TklmTemplate _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { templateName };
            wrapper = container.preInvoke(this, 82, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.searchTemplateMetaByName(templateName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 82, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 83. This overload and the three-argument one below share a name but use distinct
     * indices, 83 and 84, which is how the container tells the two calls apart.
     */
    public int addDeviceTypeAttribute(int listId, int defId,
            String set, String value)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        // The int result starts at 0. A path that reaches the return after an unchecked failure
        // therefore yields 0, which cannot be told apart from a bean that returned 0.
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { new Integer(listId),
                        new Integer(defId), set, value };
            wrapper = container.preInvoke(this, 83, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addDeviceTypeAttribute(listId, defId, set,
                    value);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 83, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 84, the overload without defId. Only listId needs boxing for the argument array.
     */
    public int addDeviceTypeAttribute(int listId, String set,
            String value)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { new Integer(listId), set, value };
            wrapper = container.preInvoke(this, 84, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addDeviceTypeAttribute(listId, set, value);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 84, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Indices 85 to 87 belong to the three countDevicesReferencing methods. Each boxes subType as
     * an Integer and keeps type first, matching parameter order.
     */
    public int countDevicesReferencingCertificate(String type,
            int subType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { type, new Integer(subType) };
            wrapper = container.preInvoke(this, 85, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.countDevicesReferencingCertificate(type,
                    subType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 85, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 86. A count of 0 is both the value for no referencing devices and the initial value
     * left after an unchecked failure.
     */
    public int countDevicesReferencingKey(String type, int subType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { type, new Integer(subType) };
            wrapper = container.preInvoke(this, 86, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.countDevicesReferencingKey(type, subType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 86, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 87. Same shape as the certificate and key counts above, differing only in the bean
     * method and index.
     */
    public int countDevicesReferencingKeyGroup(String type,
            int subType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { type, new Integer(subType) };
            wrapper = container.preInvoke(this, 87, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.countDevicesReferencingKeyGroup(type,
                    subType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 87, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 88. As in every method here, the same constant goes to preInvoke and postInvoke.
     */
    public int deleteClientUserData(String clientId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { clientId };
            wrapper = container.preInvoke(this, 88, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.deleteClientUserData(clientId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 88, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }
}
