package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

/**
 * Local view of the DataStore stateless bean. Every method runs the same sequence: borrow an
 * EJSDeployedSupport, call preInvoke, delegate to DataStoreBean, record any failure on s, then run
 * postInvoke and hand s back, each in its own finally.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {
	/**
	 * If the bean call fails with anything other than TklmDataStoreException, the failure is only
	 * recorded on s. If control then reaches the return, result is still null.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance getInstanceEntry(int dimId) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstance result = null;
	    Object[] ivParms = null;

	    try {
	        // The argument array is built only when the container asks for it. Otherwise preInvoke
	        // receives null, so nothing here may rely on ivParms being set.
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            // dimId is boxed because the array holds Objects.
	            ivParms[0] = new Integer(dimId);
	        } // end if

	        // 73 names this method to the container and must match the value given to postInvoke
	        // below. Each method in this class uses its own value. preInvoke sits inside the try,
	        // so its failures are recorded on s too.
	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 73, s, ivParms);

	        result = ivBean.getInstanceEntry(dimId);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        // RemoteException and every other Throwable are handed to s as unchecked. Whether they
	        // propagate depends on setUncheckedLocalException, not on this method.
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        // postInvoke runs on every path, including after preInvoke or the bean call has
	        // failed, and always after the failure has been recorded on s.
	        try {
	            container.postInvoke(this, 73, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 74. ipHostName is forwarded as given, null included, with no check
	 * here.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance getInstanceForIpHostName(java.lang.String ipHostName) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstance result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = ipHostName;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 74, s, ivParms);

	        result = ivBean.getInstanceForIpHostName(ipHostName);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 74, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 75. hostName is forwarded without any check.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance lookupInstanceEntry(java.lang.String hostName) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstance result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = hostName;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 75, s, ivParms);

	        result = ivBean.lookupInstanceEntry(hostName);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 75, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 76. Callers get the bean's return value, or null if a recorded
	 * unchecked failure does not propagate.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus createInstanceStatusEntry(com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus statusobj) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = statusobj;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 76, s, ivParms);

	        result = ivBean.createInstanceStatusEntry(statusobj);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 76, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 77. instName_ is forwarded unchanged.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus lookupInstanceStatus(java.lang.String instName_) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = instName_;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 77, s, ivParms);

	        result = ivBean.lookupInstanceStatus(instName_);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 77, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 78. Callers get the bean's return value rather than kmtObj itself.
	 */
	public com.ibm.tklm.common.vobjects.KMTObject addKMTObject(com.ibm.tklm.common.vobjects.KMTObject kmtObj) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObject result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = kmtObj;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 78, s, ivParms);

	        result = ivBean.addKMTObject(kmtObj);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 78, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 79, with three string arguments.
	 */
	public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(java.lang.String clientServer, java.lang.String clientIp, java.lang.String clientIpDecoded) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObjectToClient result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            // The slots follow parameter order, so argument-based checks see the values in
	            // declared order.
	            ivParms = new Object[3];
	            ivParms[0] = clientServer;
	            ivParms[1] = clientIp;
	            ivParms[2] = clientIpDecoded;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 79, s, ivParms);

	        result = ivBean.getAllKMTObjectsContainingSpecificPatternsToAClient(clientServer, clientIp, clientIpDecoded);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 79, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * One-argument overload with index 80. The paged overload below uses 81, and the two must not
	 * share an index.
	 */
	public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsToAClient(java.lang.String clientIp) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObjectToClient result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = clientIp;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 80, s, ivParms);

	        result = ivBean.getAllKMTObjectsToAClient(clientIp);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 80, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Paged overload with index 81. offset, limit, pagination and chObj are forwarded unchanged.
	 * No range check happens here, so zero or negative values reach the bean as is.
	 */
	public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsToAClient(java.lang.String clientIp, com.ibm.tklm.common.vobjects.KMTObject modelobj, int offset, int limit, boolean pagination, com.ibm.tklm.server.api.rest.CountHolder chObj) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObjectToClient result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[6];
	            ivParms[0] = clientIp;
	            ivParms[1] = modelobj;
	            // Primitives are boxed into the array in declaration order, six slots for six
	            // parameters.
	            ivParms[2] = new Integer(offset);
	            ivParms[3] = new Integer(limit);
	            ivParms[4] = new Boolean(pagination);
	            ivParms[5] = chObj;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 81, s, ivParms);

	        result = ivBean.getAllKMTObjectsToAClient(clientIp, modelobj, offset, limit, pagination, chObj);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 81, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Declares two checked exceptions. Each is recorded as checked and rethrown unchanged, and
	 * anything else is recorded as unchecked.
	 */
	public com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(java.lang.String kmtObjName, java.lang.String wrappingCert, java.lang.String exportCert, java.security.Key signingKey) throws TklmDataStoreException, KLMException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[4];
	            ivParms[0] = kmtObjName;
	            ivParms[1] = wrappingCert;
	            ivParms[2] = exportCert;
	            // The signing key goes into the argument array like any other parameter whenever
	            // the container asks for arguments.
	            ivParms[3] = signingKey;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 82, s, ivParms);

	        result = ivBean.exportDeviceBasedKeyGroup(kmtObjName, wrappingCert, exportCert, signingKey);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (KLMException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 82, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 83. inst is forwarded unchanged.
	 */
	public com.ibm.tklm.common.vobjects.SKLMInstance createSKLMInstance(com.ibm.tklm.common.vobjects.SKLMInstance inst) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.SKLMInstance result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = inst;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 83, s, ivParms);

	        result = ivBean.createSKLMInstance(inst);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 83, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Declares no checked exception, so there is no rethrow path. Every failure from preInvoke or
	 * the bean is recorded as unchecked.
	 */
	public com.ibm.tklm.common.vobjects.TklmStoreStatus[] updateCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate previousMC, com.ibm.tklm.common.vobjects.KLMCertificate newMC) {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.TklmStoreStatus[] result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[2];
	            ivParms[0] = previousMC;
	            ivParms[1] = newMC;
	        } // end if

	        // Index 84. Both certificates are forwarded in the order given, previous first.
	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 84, s, ivParms);

	        result = ivBean.updateCertificatesMeta(previousMC, newMC);

	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 84, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 85. instanceName and alias are forwarded unchanged in that order.
	 */
	public com.ibm.tklm.common.vobjects.TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(java.lang.String instanceName, java.lang.String alias) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.TrustoreEntry result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[2];
	            ivParms[0] = instanceName;
	            ivParms[1] = alias;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 85, s, ivParms);

	        result = ivBean.getAgentTrustoreEntryForInstanceWithAlias(instanceName, alias);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 85, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 86. ids is forwarded unchanged, so empty or null arrays are left to the
	 * bean.
	 */
	public com.ibm.tklm.common.vobjects.cs.DeleteConflicts getDeleteImportConflicts(com.ibm.json.java.JSONArray ids) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.cs.DeleteConflicts result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = ids;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 86, s, ivParms);

	        result = ivBean.getDeleteImportConflicts(ids);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 86, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 87. cf is forwarded unchanged.
	 */
	public com.ibm.tklm.server.db.vobjects.ConflictChange addConflictChange(com.ibm.tklm.server.db.vobjects.ConflictChange cf) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.server.db.vobjects.ConflictChange result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = cf;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 87, s, ivParms);

	        result = ivBean.addConflictChange(cf);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 87, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 88. tentry is forwarded unchanged.
	 */
	public com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation addClientKeyCertRelation(com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation tentry) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = tentry;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 88, s, ivParms);

	        result = ivBean.addClientKeyCertRelation(tentry);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 88, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 89, the last index used in this class. relation is forwarded unchanged.
	 */
	public com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation addKMTObjectToClientRelation(com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation relation) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = relation;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 89, s, ivParms);

	        result = ivBean.addKMTObjectToClientRelation(relation);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 89, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

}
