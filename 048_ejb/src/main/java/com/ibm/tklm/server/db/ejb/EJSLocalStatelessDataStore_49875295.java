package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.vobjects.KLMDeviceType;

/**
 * Local wrapper for DataStoreLocal. Every method has the same shape: take an EJSDeployedSupport
 * from the container, call preInvoke with the method's fixed index, run the matching DataStoreBean
 * method, call postInvoke with that same index, then hand the support object back. Within one
 * method, the index given to preInvoke and to postInvoke must match. Each method keeps its own
 * index, from 0 to 17, because the index is the only thing that tells the container which method
 * is running.
 */
public class EJSLocalStatelessDataStore_49875295
        extends com.ibm.ejs.container.EJSLocalWrapper
        implements com.ibm.tklm.server.db.ejb.DataStoreLocal {

    /**
     * Index 0. It takes no parameters, so when an argument array is needed it is empty rather than
     * null.
     */
    public boolean existCertificatesWithNoBackup()
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Taken from the container for each call and handed back in the innermost finally, so
        // every path returns it exactly once.
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, so preInvoke is given a null array
        // on ordinary calls.
        Object[] args = (Object[]) null;
        boolean _result = false;

        try {
            // The argument array is built only when JACC authorization needs the EJB arguments.
            // Its element order must follow the bean method's parameter order.
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[0];
            }

            // preInvoke runs before the bean is reached, and its result is the instance that
            // receives the call. The cast through Object lets this compile as DataStoreBean
            // whatever preInvoke declares.
            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 0, s, args))
                            .existCertificatesWithNoBackup();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // Recorded as a checked exception before the rethrow, so postInvoke sees it and the
            // caller gets the same TklmDataStoreException object.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            // A RemoteException, or any other Throwable below, is reported to the support object
            // as an unchecked local exception instead of being rethrown here.
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                // Runs on success and on every exception path, with the same index 0 that was
                // given to preInvoke.
                container.postInvoke(this, 0, s);
            } catch (java.rmi.RemoteException _ignore) {
                // A RemoteException from postInvoke is recorded the same way as one from the bean
                // call.
                s.setUncheckedLocalException(_ignore);
            } finally {
                // This nested finally hands the support object back even when postInvoke throws
                // something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }

        // Reached on success and after an unchecked exception has been recorded. A
        // TklmDataStoreException never gets here because it was rethrown above.
        return _result;
    }

    /**
     * Index 1. The flow is the same as existCertificatesWithNoBackup, and there are no parameters.
     */
    public boolean existKeysWithNoBackup()
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        boolean _result = false;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[0];
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 1, s, args)).existKeysWithNoBackup();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 2. The three strings go into the argument array in parameter order, memberName first.
     */
    public boolean isMachineAffinity(java.lang.String memberName,
            java.lang.String classification, java.lang.String type)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        boolean _result = false;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = memberName;
                args[1] = classification;
                args[2] = type;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 2, s, args)).isMachineAffinity(memberName,
                            classification, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 3. It takes the same three parameters, in the same order, as isMachineAffinity but has
     * its own index.
     */
    public boolean isRelationshipPending(java.lang.String memberName,
            java.lang.String classification, java.lang.String type)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        boolean _result = false;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = memberName;
                args[1] = classification;
                args[2] = type;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 3, s, args)).isRelationshipPending(memberName,
                            classification, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 4. The arguments are stored as memberName, then memberType.
     */
    public boolean memberExists(java.lang.String memberName,
            java.lang.String memberType)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        boolean _result = false;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = memberName;
                args[1] = memberType;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 4, s, args)).memberExists(memberName, memberType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 5. backupFolderName is passed to the bean as given; this wrapper does not check it for
     * null or empty.
     */
    public com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem backup(
            java.lang.String backupFolderName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = backupFolderName;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 5, s, args)).backup(backupFolderName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 5, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 6. The argument array holds the same certificate reference the bean receives.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate geCertificateMaterialBySKI(
            com.ibm.tklm.common.vobjects.KLMCertificate cert)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = cert;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 6, s, args)).geCertificateMaterialBySKI(cert);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 6, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 7. certAlias is forwarded unchanged.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate getCertificateMaterialByAlias(
            java.lang.String certAlias)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = certAlias;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 7, s, args)).getCertificateMaterialByAlias(
                            certAlias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 7, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 8. keyStoreName and keyStoreType are forwarded unchanged and in that order.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate lookupCertificateByAlias(
            java.lang.String keyStoreName, java.lang.String keyStoreType)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = keyStoreName;
                args[1] = keyStoreType;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 8, s, args)).lookupCertificateByAlias(keyStoreName,
                            keyStoreType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 8, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 9. The alias comes first and the key store second, both in the argument array and in
     * the bean call.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate searchCertificateMeta(
            java.lang.String certAlias,
            com.ibm.tklm.common.vobjects.KLMKeyStore store)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = certAlias;
                args[1] = store;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 9, s, args)).searchCertificateMeta(certAlias, store);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 9, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 10. This is the KLMKey overload. It is kept apart from the String overload at index
     * 11, so the two must never share an index.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate[] searchCertChainMeta(
            com.ibm.tklm.common.vobjects.KLMKey key)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate[] _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = key;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 10, s, args)).searchCertChainMeta(key);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 10, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 11. This is the String overload of searchCertChainMeta.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate[] searchCertChainMeta(
            java.lang.String alias)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate[] _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = alias;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 11, s, args)).searchCertChainMeta(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 11, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 12. The search string is forwarded unchanged.
     */
    public com.ibm.tklm.common.vobjects.KLMCertificate[] searchCertificates(
            java.lang.String str)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMCertificate[] _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = str;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 12, s, args)).searchCertificates(str);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 12, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 13. The client object the bean returns is handed back to the caller as is.
     */
    public com.ibm.tklm.common.vobjects.KLMClient addClient(
            com.ibm.tklm.common.vobjects.KLMClient client)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMClient _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = client;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 13, s, args)).addClient(client);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 13, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 14.
     */
    public com.ibm.tklm.common.vobjects.KLMClient getClient(
            java.lang.String name, int key)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMClient _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = name;
                // The int key is boxed only for the argument array; the bean still receives the
                // primitive.
                args[1] = new Integer(key);
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 14, s, args)).getClient(name, key);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 14, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 15.
     */
    public com.ibm.tklm.common.vobjects.KLMDevice lookupDevice(
            java.lang.String deviceSerial, boolean returnAuditObj)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMDevice _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = deviceSerial;
                // The flag is boxed only for the argument array; the bean still receives the
                // primitive boolean.
                args[1] = new Boolean(returnAuditObj);
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 15, s, args)).lookupDevice(deviceSerial,
                            returnAuditObj);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 15, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 16. macKey is forwarded unchanged.
     */
    public com.ibm.tklm.common.vobjects.KLMDeviceAudit lookupDeviceAuditMeta(
            java.lang.String macKey)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        com.ibm.tklm.common.vobjects.KLMDeviceAudit _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = macKey;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 16, s, args)).lookupDeviceAuditMeta(macKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 16, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 17, the highest used here. Any method added to this wrapper needs an index of its own,
     * used for both preInvoke and postInvoke.
     */
    public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        KLMDeviceType _result = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceType;
            }

            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 17, s, args)).createDeviceType(deviceType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 17, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

}
