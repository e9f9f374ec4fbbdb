/*
 * Local-interface wrapper that sends every DataStoreLocal call to a DataStoreBean instance through
 * the EJB container. Each method follows the same sequence. It borrows an EJSDeployedSupport from
 * the container and builds an argument array only when doesJaccNeedsEJBArguments asks for one. It
 * calls preInvoke with a fixed method number to get the bean, runs the bean method, then in
 * finally calls postInvoke with the same number and returns the support object through
 * putEJSDeployedSupport. TklmDataStoreException, and TklmStoreSqlException for getKeyMaterial, is
 * recorded as a checked exception and rethrown, while RemoteException and any other Throwable are
 * recorded as unchecked local exceptions. The method numbers run from 0 to 160 in file order, and
 * the class keeps no state of its own beyond the container field it reaches from its base.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;
import java.rmi.RemoteException;
import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Collection;
import java.util.Map;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Implements DataStoreLocal by extending EJSLocalWrapper. Code that calls through this object
 * reaches DataStoreBean only through preInvoke, so each bean call sits between the container's
 * pre- and post-invocation steps. The class declares no fields; each method keeps its support
 * object, argument array and result in locals, so calls share no data inside this class.
 */
public class EJSLocalStatelessDataStore_49875295
        extends com.ibm.ejs.container.EJSLocalWrapper
        implements com.ibm.tklm.server.db.ejb.DataStoreLocal {

    /**
     * Index 0: no parameters and a boolean result taken from the bean. The result stays false when
     * an unchecked failure is recorded and the recording call returns, because the assignment from
     * the bean never happens in that case.
     */
    public boolean existCertificatesWithNoBackup()
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // One support object per call. It goes to preInvoke, to postInvoke and to the exception
        // setters, which ties those steps together for this invocation, and it must go back to the
        // container in the innermost finally.
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, and preInvoke then receives null.
        Object[] args = (Object[]) null;
        // Starting value returned on the unchecked path: false.
        boolean _result = false;

        try {
            // The argument array is built only when the container reports that it needs the EJB
            // arguments, so calls that don't need them make no allocation.
            if (container.doesJaccNeedsEJBArguments(this)) {
                // A method with no parameters still hands over an empty array rather than null
                // once arguments are requested.
                args = new Object[0];
            }

            // preInvoke with index 0 returns the bean instance. The cast through Object lets the
            // result be cast to DataStoreBean whatever type preInvoke declares.
            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 0, s, args))
                            .existCertificatesWithNoBackup();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // Recorded on the support object as a checked exception, then rethrown unchanged; the
            // finally block still runs postInvoke before the exception reaches the caller.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            // RemoteException is not in this method's throws clause, so it cannot be rethrown as
            // it is; it goes to setUncheckedLocalException instead.
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            // Runtime exceptions and errors end here. TklmDataStoreException never does, because
            // the earlier clause catches it first.
            s.setUncheckedLocalException(_ex);
        } finally {
            // postInvoke runs on every exit path, including after a rethrow, and must use the same
            // index 0 that preInvoke received.
            try {
                container.postInvoke(this, 0, s);
            } catch (java.rmi.RemoteException _ignore) {
                // A failure in postInvoke is also recorded as unchecked rather than thrown
                // directly from this clause.
                s.setUncheckedLocalException(_ignore);
            } finally {
                // The nested finally returns the support object to the container even when
                // postInvoke throws, so it is never held past this call.
                container.putEJSDeployedSupport(s);
            }
        }

        // Reached when no checked exception escaped: it returns the bean's answer, or false if an
        // unchecked failure was recorded and the recording call returned.
        return _result;
    }

    /**
     * Index 1: same shape as index 0, with no parameters and a boolean result. The two methods
     * differ only in the bean method reached and the number passed to preInvoke and postInvoke,
     * which must stay equal within each method.
     */
    public boolean existKeysWithNoBackup()
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        Object[] args = (Object[]) null;
        boolean _result = false;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Empty array, because the method has no parameters to place in it.
                args = new Object[0];
            }

            // The bean is fetched and called in one expression, so a failure inside preInvoke and
            // one inside existKeysWithNoBackup land in the same catch clauses. If preInvoke fails,
            // the bean method is never reached.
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
                // Index 1 again, with the same support object that preInvoke received.
                container.postInvoke(this, 1, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        // false here means either that the bean answered false or that an unchecked failure was
        // recorded and the recording call returned. The value alone does not tell those cases
        // apart.
        return _result;
    }

    /**
     * Index 2: three String parameters go to the bean in declaration order and, when arguments are
     * requested, into a three-slot array in the same order.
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
                // Slot positions mirror the parameter list: 0 is memberName, 1 is classification,
                // 2 is type. Reordering slots without reordering parameters would give the
                // container arguments that don't match the method's signature.
                args = new Object[3];
                args[0] = memberName;
                args[1] = classification;
                args[2] = type;
            }

            // The bean call uses the parameters directly, not the args array, so the array serves
            // only the container.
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
                // Must match the index 2 given to preInvoke above.
                container.postInvoke(this, 2, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        // false if the unchecked path was taken and the recording call returned.
        return _result;
    }

    /**
     * Index 3: same three-String layout as index 2, returning the bean's boolean, or false when an
     * unchecked failure is recorded and the recording call returns.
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
                // Null parameters are stored as null elements, not skipped, so the array always
                // has three slots once requested.
                args = new Object[3];
                args[0] = memberName;
                args[1] = classification;
                args[2] = type;
            }

            // The bean method is isRelationshipPending, with the parameters in the order the
            // caller passed them.
            _result = ((com.ibm.tklm.server.db.ejb.DataStoreBean) (Object) container
                    .preInvoke(this, 3, s, args)).isRelationshipPending(memberName,
                            classification, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // Only TklmDataStoreException leaves this method as a checked exception; it is
            // recorded before being rethrown.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException re) {
            s.setUncheckedLocalException(re);
        } catch (Throwable _ex) {
            s.setUncheckedLocalException(_ex);
        } finally {
            try {
                // The same number 3 as preInvoke.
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
     * Index 4: two String parameters and a boolean result, with a two-slot array built only when
     * the container asks for arguments.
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
                // Slot 0 holds memberName and slot 1 holds memberType.
                args = new Object[2];
                args[0] = memberName;
                args[1] = memberType;
            }

            // preInvoke must succeed before the bean is called. If it throws, memberExists on the
            // bean is never reached and the result stays false.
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
                // Returned here however postInvoke ended.
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

    /**
     * Index 5: forwards the folder name and returns the bean's KLMBackupDatabaseItem. The result
     * starts as null and stays null if the bean call does not complete.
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
                // A single parameter fills slot 0 of a one-element array.
                args = new Object[1];
                args[0] = backupFolderName;
            }

            // The folder name is passed to the bean unchanged; the wrapper does not check or alter
            // it.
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
                // Runs after the bean's backup returns or fails, never before it.
                container.postInvoke(this, 5, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        // Null on the unchecked path when the recording call returns.
        return _result;
    }

    /**
     * Index 6: passes a KLMCertificate to geCertificateMaterialBySKI on the bean and returns the
     * certificate it gives back, or null on the unchecked path.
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
                // The certificate reference itself goes into the array; this method makes no copy.
                args[0] = cert;
            }

            // The method name here must match the bean's name exactly; renaming one side alone
            // would stop this class compiling.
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
                // Index 6 must match the preInvoke call.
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
     * Index 7: one String alias in, one KLMCertificate out. Null comes back if an unchecked
     * failure is recorded and the recording call returns.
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
                // One slot, holding the alias.
                args = new Object[1];
                args[0] = certAlias;
            }

            // The bean instance comes only from preInvoke; this class never holds a bean reference
            // between calls, because it has no fields.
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
                // postInvoke with index 7 closes the invocation opened above.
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
     * Index 8: two String parameters are forwarded unchanged to the bean method of the same name
     * and placed in slots 0 and 1 when arguments are requested.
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
                // keyStoreName goes to slot 0 and keyStoreType to slot 1, matching the bean call's
                // order.
                args = new Object[2];
                args[0] = keyStoreName;
                args[1] = keyStoreType;
            }

            // The result is whatever lookupCertificateByAlias on the bean returns.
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
                // The same index as preInvoke.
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
     * Index 9: takes a String and a KLMKeyStore. Both are object types, so neither needs boxing
     * before it goes into the argument array.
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
                // certAlias goes to slot 0 and store to slot 1.
                args = new Object[2];
                args[0] = certAlias;
                args[1] = store;
            }

            // The bean receives the same two references the caller passed.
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
                // Index 9 again.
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
     * Index 10: the overload taking a KLMKey. The overload taking a String uses index 11, so each
     * overload has its own number even though the names match.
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
                // The key reference goes into the one slot.
                args[0] = key;
            }

            // Java picks the bean's KLMKey overload from the static type of the key parameter.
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
                // This must stay 10 so pre- and post-invocation refer to the same method.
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
     * Index 11: the String overload of searchCertChainMeta, returning a KLMCertificate array, or
     * null on the unchecked path.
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
                // The alias string goes into the one slot.
                args[0] = alias;
            }

            // The String type of alias makes Java pick the bean's String overload.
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
                // Index 11, matching preInvoke.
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
     * Index 12: one String is forwarded to the bean's searchCertificates, and the array it returns
     * is handed back as received.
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
                // The single parameter goes in slot 0.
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
                // Index 12 on the way out.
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
     * Index 13: hands the KLMClient to the bean's addClient and returns the KLMClient the bean
     * returns. Whether that is the same object is up to the bean.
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
                // The client reference goes into slot 0.
                args[0] = client;
            }

            // A TklmDataStoreException thrown by the bean's addClient is caught below and rethrown
            // after being recorded.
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
                // Index 13 again.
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
     * Index 14: takes a name and an int. The bean receives the int as a primitive, but it must be
     * boxed for the argument array.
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
                // Boxing example: a key of 42 becomes Integer 42 in slot 1, while the bean call
                // below still receives the primitive 42.
                args[1] = new Integer(key);
            }

            // The name and the primitive key go to the bean in that order.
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
                // Index 14 again.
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
     * Index 15: a String serial and a boolean flag are forwarded. The flag is boxed only for the
     * argument array.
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
                // A flag of true is stored as Boolean true in slot 1.
                args[1] = new Boolean(returnAuditObj);
            }

            // The bean gets the primitive boolean, not the Boolean held in args.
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
                // The same number as preInvoke.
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
     * Index 16: one String goes to lookupDeviceAuditMeta, which returns a KLMDeviceAudit, or null
     * comes back on the unchecked path.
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
                // The macKey string fills the one slot.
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
                // Index 16 again.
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
     * Index 17: uses the imported short name KLMDeviceType for both parameter and result; the flow
     * matches the fully qualified methods above.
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
                // The device type reference goes into slot 0.
                args[0] = deviceType;
            }

            // Returns whatever createDeviceType on the bean returns; the wrapper does not compare
            // it with the input.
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
                // Index 17 again.
                container.postInvoke(this, 17, s);
            } catch (java.rmi.RemoteException _ignore) {
                s.setUncheckedLocalException(_ignore);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _result;
    }

/*
 * Local wrapper of the DataStore bean: each method hands the call to the bean
 * between the container's preInvoke and postInvoke, using the method's index.
 */

	@Override
	public KLMDeviceType lookupDeviceType(int aDeviceTypeId)throws TklmDataStoreException{
		// Index 18: the int overload of lookupDeviceType, followed by the String overload at index
		// 19. The support object is named ejsdeployedsupport1 here but plays the same role as s
		// elsewhere.
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMDeviceType klmdevicetype = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The int id is boxed: an id of 3 is stored as Integer 3.
				aobj[0] = new Integer(aDeviceTypeId);
			}
			// The cast goes straight to DataStoreBean without the intermediate Object cast used
			// earlier; both forms perform the same runtime cast to DataStoreBean.
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 18, ejsdeployedsupport1, aobj)).lookupDeviceType(aDeviceTypeId);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 18, matching preInvoke.
				container.postInvoke(this, 18, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// Null when the unchecked path was taken and the recording call returned.
		return klmdevicetype;
		
	}
	
	/**
	 * Index 19: the String overload of lookupDeviceType. A null name is placed in the array as
	 * null and passed to the bean unchanged.
	 */
	@Override
	public KLMDeviceType lookupDeviceType(String aDeviceTypeName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMDeviceType klmdevicetype = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The name string goes straight into slot 0 without conversion.
				aobj[0] = aDeviceTypeName;
			}
			// The String parameter type makes Java pick the bean's String overload.
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 19, ejsdeployedsupport1, aobj)).lookupDeviceType(aDeviceTypeName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 19 again.
				container.postInvoke(this, 19, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmdevicetype;
	}
	
	/**
	 * Index 20: looks up a KLMGroup by name through the bean. The result is null when the
	 * unchecked path is taken and the recording call returns.
	 */
	@Override
	public KLMGroup lookupGroup(String aGroupName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMGroup klmgroup = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The group name fills slot 0.
				aobj[0] = aGroupName;
			}
			klmgroup = ((DataStoreBean)container.preInvoke(this, 20, ejsdeployedsupport1, aobj)).lookupGroup(aGroupName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 20, the same number as preInvoke.
				container.postInvoke(this, 20, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmgroup;
	}
	
	/**
	 * Index 21: forwards a KLMKey to getKeyMaterialBySKI and returns the KLMKey the bean produces.
	 */
	@Override
	public KLMKey getKeyMaterialBySKI(KLMKey aKey)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKey klmkey = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The key reference goes into slot 0.
				aobj[0] = aKey;
			}
			klmkey = ((DataStoreBean)container.preInvoke(this, 21, ejsdeployedsupport1, aobj)).getKeyMaterialBySKI(aKey);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 21 again.
				container.postInvoke(this, 21, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmkey;
	}
	
	/**
	 * Index 22: a key store name in, KLMKeyStore metadata out.
	 */
	@Override
	public KLMKeyStore getKeyStoreMeta(String aKeyStoreName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKeyStore klmkeystore = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The name fills the one slot.
				aobj[0] = aKeyStoreName;
			}
			klmkeystore = ((DataStoreBean)container.preInvoke(this, 22, ejsdeployedsupport1, aobj)).getKeyStoreMeta(aKeyStoreName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 22 on the way out.
				container.postInvoke(this, 22, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmkeystore;
	}
	
	/**
	 * Index 23: same parameter and return types as index 22 but reaches lookupKeyStore on the
	 * bean, so the two must not share a number.
	 */
	@Override
	public KLMKeyStore lookupKeyStore(String name)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKeyStore klmkeystore = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				aobj[0] = name;
			}
			// Only the bean method and the index differ from getKeyStoreMeta above.
			klmkeystore = ((DataStoreBean)container.preInvoke(this, 23, ejsdeployedsupport1, aobj)).lookupKeyStore(name);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 23 again.
				container.postInvoke(this, 23, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmkeystore;
	}
	
	/**
	 * Index 24: no parameters. When arguments are requested an empty array is passed, and the
	 * KLMKeyStore array from the bean is returned as it is.
	 */
	@Override
	public KLMKeyStore[] searchAllKeyStoreMeta()throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKeyStore aklmkeystore[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Zero length, because searchAllKeyStoreMeta takes no arguments.
				aobj = new Object[0];
			}
			aklmkeystore = ((DataStoreBean)container.preInvoke(this, 24, ejsdeployedsupport1, aobj)).searchAllKeyStoreMeta();
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 24 again.
				container.postInvoke(this, 24, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmkeystore;
	}
	
	/**
	 * Index 25: the second parameter is a nested enum type from ObjectType. As an object, it goes
	 * into the array without boxing.
	 */
	@Override
	public KLMKey[] getKeyMaterialByAlias(String aAlias, ObjectType.ObjectTypes aObjType)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKey aklmkey[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Slot 0 holds the alias and slot 1 the object type value.
				aobj = new Object[2];
				aobj[0] = aAlias;
				aobj[1] = aObjType;
			}
			// Both parameters go to getKeyMaterialByAlias in declaration order.
			aklmkey = ((DataStoreBean)container.preInvoke(this, 25, ejsdeployedsupport1, aobj)).getKeyMaterialByAlias(aAlias, aObjType);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 25 again.
				container.postInvoke(this, 25, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmkey;
	}
	
	/**
	 * Index 26: alias and slot name strings are forwarded, and a KLMKey array or null comes back.
	 */
	@Override
	public KLMKey[] lookupKeyByAlias(String aAlias, String aSlotName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMKey aklmkey[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Slot 0 holds the alias and slot 1 the slot name.
				aobj = new Object[2];
				aobj[0] = aAlias;
				aobj[1] = aSlotName;
			}
			aklmkey = ((DataStoreBean)container.preInvoke(this, 26, ejsdeployedsupport1, aobj)).lookupKeyByAlias(aAlias, aSlotName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 26 on the way out.
				container.postInvoke(this, 26, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmkey;
	}
	
	/**
	 * Index 27: the machine name goes to lookupMachine, which returns a KLMMachineIdentifier.
	 */
	@Override
	public KLMMachineIdentifier lookupMachine(String aMachineName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMMachineIdentifier klmmachineidentifier = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The name fills slot 0.
				aobj[0] = aMachineName;
			}
			klmmachineidentifier = ((DataStoreBean)container.preInvoke(this, 27, ejsdeployedsupport1, aobj)).lookupMachine(aMachineName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 27 again.
				container.postInvoke(this, 27, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmmachineidentifier;
	}
	
	/**
	 * Index 28: name and prefix strings go to searchTemplateMeta in that order, and slots 0 and 1
	 * follow the same order.
	 */
	@Override
	public KLMTemplate[] searchTemplateMeta(String aTemplateName, String aTemplatePrefix)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMTemplate aklmtemplate[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[2];
				aobj[0] = aTemplateName;
				aobj[1] = aTemplatePrefix;
			}
			// Returns the bean's KLMTemplate array, or null on the unchecked path.
			aklmtemplate = ((DataStoreBean)container.preInvoke(this, 28, ejsdeployedsupport1, aobj)).searchTemplateMeta(aTemplateName, aTemplatePrefix);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 28 again.
				container.postInvoke(this, 28, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmtemplate;
	}
	
	/**
	 * Index 29: declares no checked exception, so there is no TklmDataStoreException clause. Every
	 * failure, including RemoteException, goes to setUncheckedLocalException, and the
	 * TklmStoreStatus array stays null if that call returns.
	 */
	@Override
	public TklmStoreStatus[] updateCertificatesMeta(KLMCertificate aOldCert, KLMCertificate aNewCert){
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		TklmStoreStatus aklmstorestatus[] = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// Slot 0 holds the old certificate and slot 1 the new one, matching the bean call.
				aobj = new Object[2];
				aobj[0] = aOldCert;
				aobj[1] = aNewCert;
			}
			aklmstorestatus = ((DataStoreBean)container.preInvoke(this, 29, ejsdeployedsupport1, aobj)).updateCertificatesMeta(aOldCert, aNewCert);
		}
		catch (RemoteException __ex)
		{
			// With no checked catch above, this is the first clause a failure can reach.
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 29 again.
				container.postInvoke(this, 29, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return aklmstorestatus;
	}
	
	/**
	 * Index 30: forwards a KLMClientKeyCertRelation and returns the relation object the bean gives
	 * back.
	 */
	@Override
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelObject)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		KLMClientKeyCertRelation klmclientkeycertrelation = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The relation object goes into slot 0.
				aobj[0] = clientKeyCertRelObject;
			}
			klmclientkeycertrelation = ((DataStoreBean)container.preInvoke(this, 30, ejsdeployedsupport1, aobj)).addClientKeyCertRelation(clientKeyCertRelObject);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 30 again.
				container.postInvoke(this, 30, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return klmclientkeycertrelation;
	}
	
	/**
	 * Index 31: returns TklmTemplate from the server vobjects package, not the KLMTemplate array
	 * that index 28 returns.
	 */
	@Override
	public TklmTemplate searchTemplateMetaByName(String aTemplateName)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		TklmTemplate tklmtemplate = null;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[1];
				// The template name fills the one slot.
				aobj[0] = aTemplateName;
			}
			tklmtemplate = ((DataStoreBean)container.preInvoke(this, 31, ejsdeployedsupport1, aobj)).searchTemplateMetaByName(aTemplateName);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 31 again.
				container.postInvoke(this, 31, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return tklmtemplate;
	}
	
	/**
	 * Index 32: four parameters, two of them int. Both ints are boxed for the argument array while
	 * the bean gets the primitives, and the int result stays 0 on the unchecked path.
	 */
	@Override
	public int addDeviceTypeAttribute(int deviceTypeId, int id, String label, String value)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[4];
				// Example: deviceTypeId 5 and id 2 become Integer 5 in slot 0 and Integer 2 in
				// slot 1, with label and value filling slots 2 and 3.
				aobj[0] = new Integer(deviceTypeId);
				aobj[1] = new Integer(id);
				aobj[2] = label;
				aobj[3] = value;
			}
			// All four parameters go to the bean in their declared order.
			i = ((DataStoreBean)container.preInvoke(this, 32, ejsdeployedsupport1, aobj)).addDeviceTypeAttribute(deviceTypeId, id, label, value);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 32 again.
				container.postInvoke(this, 32, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		// 0 when an unchecked failure was recorded and the recording call returned.
		return i;
	}
	
	/**
	 * Index 33: the three-argument overload without the id, where only deviceTypeId needs boxing.
	 */
	@Override
	public int addDeviceTypeAttribute(int deviceTypeId, String label, String value)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[3];
				// deviceTypeId 5 becomes Integer 5 in slot 0, and label and value fill slots 1 and
				// 2.
				aobj[0] = new Integer(deviceTypeId);
				aobj[1] = label;
				aobj[2] = value;
			}
			// The three-argument bean overload is selected by the parameter count.
			i = ((DataStoreBean)container.preInvoke(this, 33, ejsdeployedsupport1, aobj)).addDeviceTypeAttribute(deviceTypeId, label, value);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 33, distinct from the four-argument overload's 32.
				container.postInvoke(this, 33, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return i;
	}
	
	/**
	 * Index 34: a String plus an int count. It returns the bean's int, or 0 when the unchecked
	 * path is taken and the recording call returns.
	 */
	@Override
	public int countDevicesReferencingCertificate(String deviceName, int count)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[2];
				aobj[0] = deviceName;
				// The count is boxed into slot 1.
				aobj[1] = new Integer(count);
			}
			i = ((DataStoreBean)container.preInvoke(this, 34, ejsdeployedsupport1, aobj)).countDevicesReferencingCertificate(deviceName, count);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 34 again.
				container.postInvoke(this, 34, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return i;
	}
	
	/**
	 * Index 35: same signature shape as index 34 but reaches countDevicesReferencingKey.
	 */
	@Override
	public int countDevicesReferencingKey(String deviceName, int count)throws TklmDataStoreException{
		com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport1 = container.getEJSDeployedSupport(this);
		Object aobj[] = null;
		int i = 0;
		try
		{
			if (container.doesJaccNeedsEJBArguments(this))
			{
				aobj = new Object[2];
				aobj[0] = deviceName;
				// The count is boxed into slot 1, and the device name is in slot 0.
				aobj[1] = new Integer(count);
			}
			i = ((DataStoreBean)container.preInvoke(this, 35, ejsdeployedsupport1, aobj)).countDevicesReferencingKey(deviceName, count);
		}
		catch (TklmDataStoreException __ex)
		{
			ejsdeployedsupport1.setCheckedException(__ex);
			throw __ex;
		}
		catch (RemoteException __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		catch (Throwable __ex)
		{
			ejsdeployedsupport1.setUncheckedLocalException(__ex);
		}
		finally
		{
			try
			{
				// Index 35 again.
				container.postInvoke(this, 35, ejsdeployedsupport1);
			}
			catch (RemoteException __ex)
			{
				ejsdeployedsupport1.setUncheckedLocalException(__ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejsdeployedsupport1);
			}
		}
		return i;
	}


    /**
     * Index 36: returns from inside the try as soon as the bean answers. The finally block still
     * runs postInvoke and putEJSDeployedSupport before the value reaches the caller.
     */
    public int countDevicesReferencingKeyGroup(String keyGroupName, int groupKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar1 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                ___args[0] = keyGroupName;
                // groupKey is boxed into slot 1; a groupKey of 4 becomes Integer 4.
                ___args[1] = new Integer(groupKey);
            }
            // The bean reference is held in a local, so preInvoke and the bean call are separate
            // statements; a failure in either still lands in the same catch clauses.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 36, s, ___args);
            infVar1 = beanRef.countDevicesReferencingKeyGroup(keyGroupName, groupKey);
            // Early return, with the finally block running before control leaves.
            return infVar1;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 36 again.
                container.postInvoke(this, 36, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached only after the RemoteException or Throwable clause has handled a failure and the
        // recording call returned, so it yields the starting value 0.
        return infVar1;
    }

    /**
     * Index 37: a group name in, a client count out. The return inside the try gives the bean's
     * value, while the trailing return can only give 0.
     */
    public int getClientCount(String groupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar2 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The group name fills the one slot.
                ___args[0] = groupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 37, s, ___args);
            infVar2 = beanRef.getClientCount(groupName);
            return infVar2;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 37 again.
                container.postInvoke(this, 37, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar2;
    }

    /**
     * Index 38: status and group strings go to getKeyCountInGroup in that order.
     */
    public int getKeyCountInGroup(String status, String group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar3 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                // Slot 0 holds status and slot 1 holds group.
                ___args[0] = status;
                ___args[1] = group;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 38, s, ___args);
            // The bean's count is stored and returned at once.
            infVar3 = beanRef.getKeyCountInGroup(status, group);
            return infVar3;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 38 again.
                container.postInvoke(this, 38, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar3;
    }

    /**
     * Index 39: two arrays join two strings. The int and String arrays are objects and go into
     * slots 2 and 3 without conversion.
     */
    public int getKeyCountInKeyStore(String status, String group, int[] storeAttributesSet, String[] storeAttributesoper) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar4 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[4];
                ___args[0] = status;
                ___args[1] = group;
                // The array reference is stored, not its contents; the bean call below passes the
                // same reference.
                ___args[2] = storeAttributesSet;
                ___args[3] = storeAttributesoper;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 39, s, ___args);
            // All four parameters go to the bean in declared order.
            infVar4 = beanRef.getKeyCountInKeyStore(status, group, storeAttributesSet, storeAttributesoper);
            return infVar4;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 39 again.
                container.postInvoke(this, 39, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar4;
    }

    /**
     * Index 40: a five-parameter overload that adds a values array. The container tells overloads
     * 39 and 40 apart by their distinct numbers.
     */
    public int getKeyCountInKeyStore(String status, String group, int[] storeAttributesSet, String[] storeAttributesoper, String[] values) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar5 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[5];
                ___args[0] = status;
                ___args[1] = group;
                ___args[2] = storeAttributesSet;
                ___args[3] = storeAttributesoper;
                // The values array takes the fifth slot.
                ___args[4] = values;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 40, s, ___args);
            infVar5 = beanRef.getKeyCountInKeyStore(status, group, storeAttributesSet, storeAttributesoper, values);
            return infVar5;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 40 again.
                container.postInvoke(this, 40, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar5;
    }

    /**
     * Index 41: both int parameters are boxed for slots 0 and 1, and status goes to slot 2.
     */
    public int removeDeviceTypeAttribute(int deviceType, int attributeId, String status) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar6 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[3];
                // deviceType 7 and attributeId 3 become Integer 7 and Integer 3.
                ___args[0] = new Integer(deviceType);
                ___args[1] = new Integer(attributeId);
                ___args[2] = status;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 41, s, ___args);
            // The bean receives the primitives, not the boxed values.
            infVar6 = beanRef.removeDeviceTypeAttribute(deviceType, attributeId, status);
            return infVar6;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 41 again.
                container.postInvoke(this, 41, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar6;
    }

    /**
     * Index 42: the two-parameter overload without the attribute id. It returns 0 on the unchecked
     * path.
     */
    public int removeDeviceTypeAttribute(int deviceType, String status) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar7 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                // deviceType is boxed into slot 0 and status goes to slot 1.
                ___args[0] = new Integer(deviceType);
                ___args[1] = status;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 42, s, ___args);
            infVar7 = beanRef.removeDeviceTypeAttribute(deviceType, status);
            return infVar7;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 42 again.
                container.postInvoke(this, 42, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar7;
    }

    /**
     * Index 43: returns a Boolean object, not a primitive, so the unchecked path yields null
     * rather than false. A caller that unboxes the result would get a NullPointerException in that
     * case.
     */
    public java.lang.Boolean isOneKeyInNonCompromisedState(String keyGroupName, int groupKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Boolean infVar8 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                ___args[0] = keyGroupName;
                // groupKey is boxed into slot 1.
                ___args[1] = new Integer(groupKey);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 43, s, ___args);
            // The bean's Boolean, which may itself be null, is passed back untouched.
            infVar8 = beanRef.isOneKeyInNonCompromisedState(keyGroupName, groupKey);
            return infVar8;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 43 again.
                container.postInvoke(this, 43, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar8;
    }

    /**
     * Index 44: passes a KLMDeviceAudit to the bean and returns the String it produces, or null.
     */
    public String createDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit audit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar9 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The audit object fills slot 0.
                ___args[0] = audit;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 44, s, ___args);
            infVar9 = beanRef.createDeviceAuditMeta(audit);
            return infVar9;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 44 again.
                container.postInvoke(this, 44, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar9;
    }

    /**
     * Index 45: KLMDevice in, String out, same flow as index 44.
     */
    public String createDeviceMeta(com.ibm.tklm.common.vobjects.KLMDevice device) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar10 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The device reference fills slot 0.
                ___args[0] = device;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 45, s, ___args);
            infVar10 = beanRef.createDeviceMeta(device);
            return infVar10;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 45 again.
                container.postInvoke(this, 45, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar10;
    }

    /**
     * Index 46: KLMGroup in, String out.
     */
    public String createGroup(com.ibm.tklm.common.vobjects.KLMGroup group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar11 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The group reference fills slot 0.
                ___args[0] = group;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 46, s, ___args);
            infVar11 = beanRef.createGroup(group);
            return infVar11;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 46 again.
                container.postInvoke(this, 46, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar11;
    }

    /**
     * Index 47: the parameter named group is a KLMKeyStore and goes as it is to
     * createKeyStoreMeta.
     */
    public String createKeyStoreMeta(com.ibm.tklm.common.vobjects.KLMKeyStore group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar12 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The key store object fills slot 0.
                ___args[0] = group;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 47, s, ___args);
            infVar12 = beanRef.createKeyStoreMeta(group);
            return infVar12;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 47 again.
                container.postInvoke(this, 47, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar12;
    }

    /**
     * Index 48: KLMTemplate in, String out.
     */
    public String createTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate template) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar13 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The template reference fills slot 0.
                ___args[0] = template;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 48, s, ___args);
            infVar13 = beanRef.createTemplateMeta(template);
            return infVar13;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 48 again.
                container.postInvoke(this, 48, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar13;
    }

    /**
     * Index 49: forwards the KLMKey to getAliasBySKI and returns its String.
     */
    public String getAliasBySKI(com.ibm.tklm.common.vobjects.KLMKey keyToBeFound) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar14 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The key reference fills slot 0.
                ___args[0] = keyToBeFound;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 49, s, ___args);
            infVar14 = beanRef.getAliasBySKI(keyToBeFound);
            return infVar14;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 49 again.
                container.postInvoke(this, 49, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar14;
    }

    /**
     * Index 50: the capitalised parameter GroupName is forwarded unchanged.
     */
    public String getLastKeyAlias(String GroupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar15 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // The group name fills slot 0.
                ___args[0] = GroupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 50, s, ___args);
            infVar15 = beanRef.getLastKeyAlias(GroupName);
            return infVar15;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 50 again.
                container.postInvoke(this, 50, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar15;
    }

    /**
     * Index 51: no parameters. An empty argument array is built only when requested.
     */
    public String lookupDBVersion() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar16 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Zero length, because the method takes no arguments.
                ___args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 51, s, ___args);
            infVar16 = beanRef.lookupDBVersion();
            return infVar16;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 51 again.
                container.postInvoke(this, 51, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar16;
    }

    /**
     * Index 52: declares no checked exception, so only the RemoteException and Throwable clauses
     * exist. A failure inside the bean is recorded as unchecked, and null is returned if the
     * recording call returns.
     */
    public String testA(String keygrp) {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar17 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // keygrp fills slot 0.
                ___args[0] = keygrp;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 52, s, ___args);
            infVar17 = beanRef.testA(keygrp);
            return infVar17;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 52 again.
                container.postInvoke(this, 52, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar17;
    }

    /**
     * Index 53: same structure as index 52 with its own number.
     */
    public String testB(String keygrp) {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar18 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
                // keygrp fills slot 0.
                ___args[0] = keygrp;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 53, s, ___args);
            infVar18 = beanRef.testB(keygrp);
            return infVar18;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 53 again.
                container.postInvoke(this, 53, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar18;
    }

    /**
     * Index 54: returns a java.sql.Timestamp from the bean, or null on the unchecked path.
     */
    public java.sql.Timestamp getLastUsedDate(String keystore, String groupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.sql.Timestamp infVar19 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                // Slot 0 holds keystore and slot 1 holds groupName.
                ___args[0] = keystore;
                ___args[1] = groupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 54, s, ___args);
            infVar19 = beanRef.getLastUsedDate(keystore, groupName);
            return infVar19;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Index 54 again.
                container.postInvoke(this, 54, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar19;
    }

/**
 * Generated EJB local wrapper. Its delegating methods forward data store
 * queries to the bean, wrapping each call with the container's pre-invoke,
 * post-invoke and exception handling.
 */

    @Override
    public Collection countLicense(String guardianFileName)
            throws TklmDataStoreException {
        // Index 55 starts a group that builds the argument array with an array initializer in one
        // step; the contents match element-by-element filling. The method returns the bean's
        // Collection, or null.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // The if has no braces, so only the following assignment depends on it.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { guardianFileName });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 55, s, args);
            // The file name is passed to countLicense as the caller gave it.
            retVal = beanObject.countLicense(guardianFileName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 55 again.
                container.postInvoke(this, 55, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection deleteGroup(String groupname)
            throws TklmDataStoreException {
        // Index 56: a group name goes in and the bean's Collection comes back; the wrapper does
        // not look inside it.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { groupname });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 56, s, args);
            // A TklmDataStoreException from the bean's deleteGroup is recorded and rethrown below.
            retVal = beanObject.deleteGroup(groupname);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 56 again.
                container.postInvoke(this, 56, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection findGroupMembers(String groupMember)
            throws TklmDataStoreException {
        // Index 57: one String goes to findGroupMembers.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { groupMember });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 57, s, args);
            retVal = beanObject.findGroupMembers(groupMember);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 57 again.
                container.postInvoke(this, 57, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection getClientList() throws TklmDataStoreException {
        // Index 58: the no-argument overload of getClientList; index 59 is the paged overload.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // The empty initializer gives a zero-length array, the same as new Object[0].
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] {});
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 58, s, args);
            retVal = beanObject.getClientList();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 58 again.
                container.postInvoke(this, 58, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection getClientList(int offset, int limit)
            throws TklmDataStoreException {
        // Index 59: offset and limit are boxed together in the initializer. Offset 20 and limit 10
        // become Integer 20 and Integer 10 in slots 0 and 1, while the bean receives the
        // primitives.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { new Integer(offset), new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 59, s, args);
            // The paging values go to the bean unchanged; this method does no range checks.
            retVal = beanObject.getClientList(offset, limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 59 again.
                container.postInvoke(this, 59, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listDevices(String oid, String canister)
            throws TklmDataStoreException {
        // Index 60: two strings go to listDevices in order.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { oid, canister });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 60, s, args);
            // oid first, canister second, as in the array.
            retVal = beanObject.listDevices(oid, canister);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 60 again.
                container.postInvoke(this, 60, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listDevices(String oid, String canister, int offset,
            int limit) throws TklmDataStoreException {
        // Index 61: the paged overload, with the two strings in slots 0 and 1 and the boxed offset
        // and limit in slots 2 and 3.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { oid, canister, new Integer(offset),
                        new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 61, s, args);
            // The four-parameter bean overload is chosen by parameter count.
            retVal = beanObject.listDevices(oid, canister,
                    offset, limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 61 again.
                container.postInvoke(this, 61, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listMachines(String hostname)
            throws TklmDataStoreException {
        // Index 62: the host name goes to listMachines.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 62, s, args);
            retVal = beanObject.listMachines(hostname);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 62 again.
                container.postInvoke(this, 62, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listMachines(String hostname, int offset, int limit)
            throws TklmDataStoreException {
        // Index 63: the host name plus boxed offset and limit.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname, new Integer(offset),
                        new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 63, s, args);
            // The bean receives the primitive offset and limit.
            retVal = beanObject.listMachines(hostname, offset,
                    limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 63 again.
                container.postInvoke(this, 63, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listMachines(String hostname, int offset, int limit,
            String column, Map filters, boolean ascending, CountHolder holder)
            throws TklmDataStoreException {
        // Index 64: seven parameters, where offset, limit and ascending are the primitives that
        // need boxing. The Map and CountHolder references go straight to the bean, so anything the
        // bean writes into them is visible to the caller through the same objects.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // Slot order follows the parameter list, with ascending boxed as Boolean in slot 5.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname, new Integer(offset),
                        new Integer(limit), column, filters,
                        new Boolean(ascending), holder });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 64, s, args);
            // All seven parameters go to the bean in declared order.
            retVal = beanObject.listMachines(hostname, offset,
                    limit, column, filters, ascending, holder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 64 again.
                container.postInvoke(this, 64, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listMachinesAffinities(String hostname)
            throws TklmDataStoreException {
        // Index 65: the host name goes to listMachinesAffinities.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 65, s, args);
            retVal = beanObject
                    .listMachinesAffinities(hostname);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 65 again.
                container.postInvoke(this, 65, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listMachinesAffinities(String hostname, int offset,
            int limit, String column, Map filters, boolean ascending,
            CountHolder holder) throws TklmDataStoreException {
        // Index 66: same seven-parameter layout as index 64, for affinities.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // offset, limit and ascending are boxed; filters and holder are stored as references.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { hostname, new Integer(offset),
                        new Integer(limit), column, filters,
                        new Boolean(ascending), holder });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 66, s, args);
            retVal = beanObject.listMachinesAffinities(
                    hostname, offset, limit, column, filters, ascending, holder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 66 again.
                container.postInvoke(this, 66, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection listPendingMachineDevices()
            throws TklmDataStoreException {
        // Index 67: no parameters.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // An empty array is used when arguments are requested.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] {});
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 67, s, args);
            retVal = beanObject.listPendingMachineDevices();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 67 again.
                container.postInvoke(this, 67, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection lookupMachines(String oid, String type, int limit)
            throws TklmDataStoreException {
        // Index 68: two strings and a boxed limit, in parameter order.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            // A limit of 100 becomes Integer 100 in slot 2.
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { oid, type, new Integer(limit) });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 68, s, args);
            retVal = beanObject.lookupMachines(oid, type,
                    limit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 68 again.
                container.postInvoke(this, 68, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection searchAllDevices() throws TklmDataStoreException {
        // Index 69: no parameters; the Collection from searchAllDevices is returned unchanged.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] {});
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 69, s, args);
            retVal = beanObject.searchAllDevices();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 69 again.
                container.postInvoke(this, 69, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection searchCertificatesByFilter(TklmSearchParameters searchObj)
            throws TklmDataStoreException {
        // Index 70: forwards a TklmSearchParameters object.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { searchObj });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 70, s, args);
            // The search object goes to the bean as the caller built it.
            retVal = beanObject
                    .searchCertificatesByFilter(searchObj);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 70 again.
                container.postInvoke(this, 70, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection searchCertificatesMeta(KLMCertificate metaobj)
            throws TklmDataStoreException {
        // Index 71: the one-parameter overload of searchCertificatesMeta, followed by overloads
        // 72, 73 and 74 with more parameters.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { metaobj });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 71, s, args);
            retVal = beanObject.searchCertificatesMeta(metaobj);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 71 again.
                container.postInvoke(this, 71, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

    @Override
    public Collection searchCertificatesMeta(KLMCertificate metaobj,
            String metanames[]) throws TklmDataStoreException {
        // Index 72: adds a String array of names, whose reference goes in slot 1.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection retVal = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = (new Object[] { metaobj, metanames });
            DataStoreBean beanObject = (DataStoreBean) (Object) container
                    .preInvoke(this, 72, s, args);
            // The names array is passed on by reference.
            retVal = beanObject.searchCertificatesMeta(metaobj,
                    metanames);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable th)
        {
            s.setUncheckedLocalException(th);
        } finally {
            try {
                // Index 72 again.
                container.postInvoke(this, 72, s);
            } catch (RemoteException eee) {
                s.setUncheckedLocalException(eee);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return retVal;
    }

// Generated EJB local wrapper: the local delegating methods that search certificates,
// clients, key-cert relations and device audits, each forwarding the call to the bean
// through the container.

    //---------------------------------------------------------------------
    //  Implementation of interface methods
    //---------------------------------------------------------------------

    public Collection searchCertificatesMeta(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit)
        throws TklmDataStoreException
    {
        // Index 73: the four-parameter overload. A conditional expression chooses between a new
        // four-slot array and the existing null, so callParms stays null when arguments are not
        // requested.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // Example: offset 0 and limit 50 are boxed into slots 2 and 3 when arguments are
            // requested; otherwise the right-hand side assigns callParms to itself.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit) } : callParms;

            // The four-parameter bean overload receives the primitives.
            _EJS_result = ((DataStoreBean)container.preInvoke(this, 73, s, callParms)).searchCertificatesMeta(alias, requiredAttribute, i_offset, i_limit);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 73 again.
                container.postInvoke(this, 73, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertificatesMeta(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit, String sortMembers, Map extendedSearchAttributes, boolean b_includeDeleted, CountHolder o_total)
        throws TklmDataStoreException
    {
        // Index 74: eight parameters, with offset, limit and b_includeDeleted boxed. The
        // CountHolder o_total reaches the bean by reference, so a total the bean sets on it
        // reaches the caller.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // Slot order matches the parameter list, from alias in slot 0 to o_total in slot 7.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit), sortMembers, extendedSearchAttributes, new Boolean( b_includeDeleted), o_total } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 74, s, callParms)).searchCertificatesMeta(alias, requiredAttribute, i_offset, i_limit, sortMembers, extendedSearchAttributes, b_includeDeleted, o_total);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 74 again.
                container.postInvoke(this, 74, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias)
        throws TklmDataStoreException
    {
        // Index 75: the certificate search variant that reaches
        // searchCertificatesMetaWithPrivateKey; the result is the bean's Collection.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // A one-slot array is built when requested; otherwise callParms stays null.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 75, s, callParms)).searchCertificatesMetaWithPrivateKey(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 75 again.
                container.postInvoke(this, 75, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias, java.lang.String[] requiredAttribute)
        throws TklmDataStoreException
    {
        // Index 76: adds a required-attribute array.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // alias in slot 0, the array reference in slot 1.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 76, s, callParms)).searchCertificatesMetaWithPrivateKey(alias, requiredAttribute);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 76 again.
                container.postInvoke(this, 76, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit)
        throws TklmDataStoreException
    {
        // Index 77: adds offset and limit, boxed in slots 2 and 3.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit) } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 77, s, callParms)).searchCertificatesMetaWithPrivateKey(alias, requiredAttribute, i_offset, i_limit);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 77 again.
                container.postInvoke(this, 77, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit, String sortMembers, Map extendedSearchAttributes, boolean b_includeDeleted, CountHolder o_total)
        throws TklmDataStoreException
    {
        // Index 78: eight parameters, mirroring index 74 for the private-key variant.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // Three primitives are boxed: offset, limit and the include flag.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit), sortMembers, extendedSearchAttributes, new Boolean( b_includeDeleted), o_total } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 78, s, callParms)).searchCertificatesMetaWithPrivateKey(alias, requiredAttribute, i_offset, i_limit, sortMembers, extendedSearchAttributes, b_includeDeleted, o_total);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 78 again.
                container.postInvoke(this, 78, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertsInKeyStore(String keyStoreName, String lastCertAlias, int maxNumberOfCerts)
        throws TklmDataStoreException
    {
        // Index 79: a key store name, the last alias and a maximum count, with the count boxed in
        // slot 2.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // A maximum of 500 becomes Integer 500 in slot 2.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ keyStoreName, lastCertAlias, new Integer( maxNumberOfCerts) } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 79, s, callParms)).searchCertsInKeyStore(keyStoreName, lastCertAlias, maxNumberOfCerts);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 79 again.
                container.postInvoke(this, 79, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchCertsInKeyStore(String keyStoreName, String lastCertAlias, int maxNumberOfCerts, String[] keyFilters)
        throws TklmDataStoreException
    {
        // Index 80: adds a String array of filters in slot 3.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ keyStoreName, lastCertAlias, new Integer( maxNumberOfCerts), keyFilters } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 80, s, callParms)).searchCertsInKeyStore(keyStoreName, lastCertAlias, maxNumberOfCerts, keyFilters);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 80 again.
                container.postInvoke(this, 80, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClient(KLMClient client)
        throws TklmDataStoreException
    {
        // Index 81: forwards a KLMClient to searchClient.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ client } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 81, s, callParms)).searchClient(client);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 81 again.
                container.postInvoke(this, 81, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClientCertificatesMeta(KLMClientCertificate alias)
        throws TklmDataStoreException
    {
        // Index 82: the one-parameter overload of searchClientCertificatesMeta.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 82, s, callParms)).searchClientCertificatesMeta(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 82 again.
                container.postInvoke(this, 82, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClientCertificatesMeta(KLMClientCertificate alias, int i_offset, int i_limit, String sortMembers, Map extendedSearchAttributes, boolean b_includeDeleted, CountHolder o_total)
        throws TklmDataStoreException
    {
        // Index 83: seven parameters, with offset, limit and the include flag boxed.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // o_total goes into slot 6 as the same reference the bean receives below.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, new Integer( i_offset), new Integer( i_limit), sortMembers, extendedSearchAttributes, new Boolean( b_includeDeleted), o_total } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 83, s, callParms)).searchClientCertificatesMeta(alias, i_offset, i_limit, sortMembers, extendedSearchAttributes, b_includeDeleted, o_total);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 83 again.
                container.postInvoke(this, 83, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClientCertificatesMeta(KLMClientCertificate alias, java.lang.String[] requiredAttribute)
        throws TklmDataStoreException
    {
        // Index 84: the two-parameter overload. Its number is higher than the seven-parameter
        // one's, so numbers follow this file's order rather than parameter count.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 84, s, callParms)).searchClientCertificatesMeta(alias, requiredAttribute);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 84 again.
                container.postInvoke(this, 84, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClientKeyCertRelation(KLMClientKeyCertRelation alias)
        throws TklmDataStoreException
    {
        // Index 85: forwards a KLMClientKeyCertRelation.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 85, s, callParms)).searchClientKeyCertRelation(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 85 again.
                container.postInvoke(this, 85, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClientKeyCertRelationByClient(String client)
        throws TklmDataStoreException
    {
        // Index 86: the client string is forwarded.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ client } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 86, s, callParms)).searchClientKeyCertRelationByClient(client);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 86 again.
                container.postInvoke(this, 86, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchClientKeyCertRelationByKeyCert(String keyCert)
        throws TklmDataStoreException
    {
        // Index 87: the key or certificate string is forwarded.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ keyCert } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 87, s, callParms)).searchClientKeyCertRelationByKeyCert(keyCert);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 87 again.
                container.postInvoke(this, 87, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchDeviceAuditMeta(KLMDeviceAudit alias)
        throws TklmDataStoreException
    {
        // Index 88: the one-parameter overload of searchDeviceAuditMeta.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 88, s, callParms)).searchDeviceAuditMeta(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 88 again.
                container.postInvoke(this, 88, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    public Collection searchDeviceAuditMeta(KLMDeviceAudit filter, int i_limit, int i_offset)
        throws TklmDataStoreException
    {
        // Index 89: takes i_limit before i_offset, and both the array and the bean call keep that
        // order. Limit 25 and offset 100 become Integer 25 in slot 1 and Integer 100 in slot 2.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ filter, new Integer( i_limit), new Integer( i_offset) } : callParms;

            // The bean receives limit, then offset, exactly as declared here.
            _EJS_result = ((DataStoreBean)container.preInvoke(this, 89, s, callParms)).searchDeviceAuditMeta(filter, i_limit, i_offset);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // Index 89 again.
                container.postInvoke(this, 89, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }


    public java.util.Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit kser, Integer off)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 90: the second parameter is already an Integer object, so it goes into slot 1
        // without boxing and may be null.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = kser;
                args[1] = off;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 90, s, args);
            // The result is cast to Collection before it is assigned.
            _EJS_result = (java.util.Collection)beanRef.searchDeviceAuditMeta(kser, off);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 90 again.
            try { container.postInvoke(this, 90, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType tmpl)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 91: forwards a KLMDeviceType template.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = tmpl;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 91, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceTypeByTemplate(tmpl);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 91 again.
            try { container.postInvoke(this, 91, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType tmpl, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 92: adds boxed offset and limit.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = tmpl;
                args[1] = new Integer(offset);
                args[2] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 92, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceTypeByTemplate(tmpl, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 92 again.
            try { container.postInvoke(this, 92, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType tmpl, int offset, int limit, String matchcriteria, java.util.Map sortKeys, boolean filterflag, com.ibm.tklm.server.api.rest.CountHolder countHolder)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 93: seven parameters, with offset, limit and filterflag boxed and the map and
        // count holder forwarded by reference.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[7];
                args[0] = tmpl;
                args[1] = new Integer(offset);
                args[2] = new Integer(limit);
                args[3] = matchcriteria;
                args[4] = sortKeys;
                args[5] = new Boolean(filterflag);
                args[6] = countHolder;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 93, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceTypeByTemplate(tmpl, offset, limit, matchcriteria, sortKeys, filterflag, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 93 again.
            try { container.postInvoke(this, 93, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 94: the one-parameter overload of searchDevicesMeta; overloads 95 to 98 follow.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = kmember;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 94, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 94 again.
            try { container.postInvoke(this, 94, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 95: adds a String array of group ids.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = kmember;
                args[1] = grpIds;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 95, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 95 again.
            try { container.postInvoke(this, 95, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 96: adds boxed offset and limit in slots 2 and 3.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[4];
                args[0] = kmember;
                args[1] = grpIds;
                args[2] = new Integer(offset);
                args[3] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 96, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 96 again.
            try { container.postInvoke(this, 96, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds, int offset, int limit, String matchCriteria, java.util.Map sortKeys, boolean includeMode, com.ibm.tklm.server.api.rest.CountHolder count)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 97: eight parameters, with the slot order following the parameter list exactly.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[8];
                args[0] = kmember;
                args[1] = grpIds;
                args[2] = new Integer(offset);
                args[3] = new Integer(limit);
                args[4] = matchCriteria;
                args[5] = sortKeys;
                args[6] = new Boolean(includeMode);
                args[7] = count;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 97, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds, offset, limit, matchCriteria, sortKeys, includeMode, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 97 again.
            try { container.postInvoke(this, 97, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds, int offset, int limit, String matchCriteria, java.util.Map sortKeys, boolean includeMode, com.ibm.tklm.server.api.rest.CountHolder count, boolean skipenronerror)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 98: nine parameters, adding the skipenronerror flag boxed into slot 8.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[9];
                args[0] = kmember;
                args[1] = grpIds;
                args[2] = new Integer(offset);
                args[3] = new Integer(limit);
                args[4] = matchCriteria;
                args[5] = sortKeys;
                args[6] = new Boolean(includeMode);
                args[7] = count;
                // The ninth slot holds skipenronerror as a Boolean.
                args[8] = new Boolean(skipenronerror);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 98, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds, offset, limit, matchCriteria, sortKeys, includeMode, count, skipenronerror);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 98 again.
            try { container.postInvoke(this, 98, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 99: a KLMGroup template and a boolean, which is boxed into slot 1.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 99, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 99 again.
            try { container.postInvoke(this, 99, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps, String[] grpIds)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 100: adds a String array of group ids in slot 2.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
                args[2] = grpIds;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 100, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps, grpIds);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 100 again.
            try { container.postInvoke(this, 100, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps, String[] grpIds, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 101: five parameters, with expandgrps, offset and limit boxed.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[5];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
                args[2] = grpIds;
                args[3] = new Integer(offset);
                args[4] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 101, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps, grpIds, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 101 again.
            try { container.postInvoke(this, 101, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps, String[] grpIds, int offset, int limit, String matchCriteria, java.util.Map sortKeys, boolean includeMode, com.ibm.tklm.server.api.rest.CountHolder chObj)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 102: nine parameters. Three primitives are boxed and the rest are forwarded by
        // reference.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[9];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
                args[2] = grpIds;
                args[3] = new Integer(offset);
                args[4] = new Integer(limit);
                args[5] = matchCriteria;
                args[6] = sortKeys;
                args[7] = new Boolean(includeMode);
                args[8] = chObj;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 102, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps, grpIds, offset, limit, matchCriteria, sortKeys, includeMode, chObj);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 102 again.
            try { container.postInvoke(this, 102, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchKeysInKeyStore(String keyAlias, String aliasValue, int size)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 103: two strings and a boxed size.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = keyAlias;
                args[1] = aliasValue;
                args[2] = new Integer(size);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 103, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysInKeyStore(keyAlias, aliasValue, size);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 103 again.
            try { container.postInvoke(this, 103, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey kmember)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 104: the one-parameter overload of searchKeysMeta; overloads 105, 106 and 107
        // follow.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = kmember;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 104, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysMeta(kmember);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 104 again.
            try { container.postInvoke(this, 104, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey key, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 105: adds boxed offset and limit.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key;
                args[1] = new Integer(offset);
                args[2] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 105, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysMeta(key, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 105 again.
            try { container.postInvoke(this, 105, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey key, String[] deviceids)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 106: adds a String array of device ids.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = key;
                args[1] = deviceids;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 106, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysMeta(key, deviceids);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Index 106 again.
            try { container.postInvoke(this, 106, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

/**
 * Generated local stateless wrapper for the data store. Each query method runs
 * the matching call on the bean through the container's invocation steps.
 * The container field is inherited from EJSLocalWrapper.
 */

    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, String[] arg1, int arg2, int arg3) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 107: the four-parameter overload with positional names arg0 to arg3. arg2 and arg3
        // are ints and are boxed.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.Collection ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[4];
                args[0] = arg0;
                args[1] = arg1;
                // arg2 of 10 and arg3 of 20 become Integer 10 and Integer 20.
                args[2] = new Integer(arg2);
                args[3] = new Integer(arg3);
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 107, s, args)).searchKeysMeta(arg0, arg1, arg2, arg3);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 107 again.
                container.postInvoke(this, 107, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.Collection searchLatestDeviceAuditMetaForDevice(String arg0) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 108: one String is forwarded.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.Collection ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 108, s, args)).searchLatestDeviceAuditMetaForDevice(arg0);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 108 again.
                container.postInvoke(this, 108, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.Date getLastBackupDate() 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 109: no parameters. It returns the bean's Date, or null.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.Date ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[0];
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 109, s, args)).getLastBackupDate();
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 109 again.
                container.postInvoke(this, 109, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List getDeviceFamilyList(Integer arg0) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 110: the Integer parameter is already an object and goes into slot 0 as it is,
        // null included.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 110, s, args)).getDeviceFamilyList(arg0);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 110 again.
                container.postInvoke(this, 110, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List getDeviceFamilyList(Integer arg0, int arg1, int arg2, String arg3, java.util.Map arg4, boolean arg5, com.ibm.tklm.server.api.rest.CountHolder arg6, String arg7, java.util.Collection arg8, java.util.Collection arg9) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 111: ten parameters. arg1 and arg2 are boxed as Integer and arg5 as Boolean; the
        // rest are stored as references in the same positions.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[10];
                args[0] = arg0;
                args[1] = new Integer(arg1);
                args[2] = new Integer(arg2);
                args[3] = arg3;
                args[4] = arg4;
                args[5] = new Boolean(arg5);
                args[6] = arg6;
                args[7] = arg7;
                args[8] = arg8;
                args[9] = arg9;
            }
            // All ten parameters go to the bean in the same order as the array.
            ___result = ((DataStoreBean)container.preInvoke(this, 111, s, args)).getDeviceFamilyList(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 111 again.
                container.postInvoke(this, 111, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List getKeyMaterial(String arg0, Integer arg1, Integer arg2) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, 
com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException
    {
        // Index 112: declares both TklmDataStoreException and TklmStoreSqlException, and each has
        // its own catch clause that records it as checked and rethrows it.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 112, s, args)).getKeyMaterial(arg0, arg1, arg2);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException ex)
        {
            // Caught first. Both clauses do the same thing, so the order only decides which clause
            // runs, not the outcome.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 112 again.
                container.postInvoke(this, 112, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeyGroups(int arg0) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 113: one int, boxed into slot 0.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = new Integer(arg0);
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 113, s, args)).searchKeyGroups(arg0);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 113 again.
                container.postInvoke(this, 113, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeyGroups(int arg0, int[] arg1) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 114: an int plus an int array; only the int is boxed.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[2];
                args[0] = new Integer(arg0);
                args[1] = arg1;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 114, s, args)).searchKeyGroups(arg0, arg1);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 114 again.
                container.postInvoke(this, 114, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeyGroups(int arg0, int[] arg1, int arg2, int arg3, String arg4, java.util.Map arg5, boolean arg6, com.ibm.tklm.server.api.rest.CountHolder arg7) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 115: eight parameters, with arg0, arg2 and arg3 boxed as Integer and arg6 as
        // Boolean.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[8];
                args[0] = new Integer(arg0);
                args[1] = arg1;
                args[2] = new Integer(arg2);
                args[3] = new Integer(arg3);
                args[4] = arg4;
                args[5] = arg5;
                args[6] = new Boolean(arg6);
                args[7] = arg7;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 115, s, args)).searchKeyGroups(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 115 again.
                container.postInvoke(this, 115, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInGroup(String arg0, String arg1, int arg2) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 116: two strings and a boxed int.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = new Integer(arg2);
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 116, s, args)).searchKeysInGroup(arg0, arg1, arg2);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 116 again.
                container.postInvoke(this, 116, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInGroup(String arg0, String arg1, int arg2, int arg3, boolean arg4, com.ibm.tklm.server.api.rest.CountHolder arg5) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 117: six parameters, with two boxed ints and a boxed boolean.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[6];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = new Integer(arg2);
                args[3] = new Integer(arg3);
                args[4] = new Boolean(arg4);
                args[5] = arg5;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 117, s, args)).searchKeysInGroup(arg0, arg1, arg2, arg3, arg4, arg5);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 117 again.
                container.postInvoke(this, 117, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInKeyStore(String arg0, String arg1, int[] arg2, String[] arg3, int arg4) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 118: arrays in slots 2 and 3, and a boxed int in slot 4.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[5];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
                args[3] = arg3;
                args[4] = new Integer(arg4);
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 118, s, args)).searchKeysInKeyStore(arg0, arg1, arg2, arg3, arg4);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 118 again.
                container.postInvoke(this, 118, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInKeyStore(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, String[] arg5) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 119: adds a String array in slot 5.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[6];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
                args[3] = arg3;
                args[4] = new Integer(arg4);
                args[5] = arg5;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 119, s, args)).searchKeysInKeyStore(arg0, arg1, arg2, arg3, arg4, arg5);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 119 again.
                container.postInvoke(this, 119, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInKeyStoreUsingAliasPattern(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, int arg5, String[] arg6) 
    {
        // Index 120: declares no checked exception, so any failure, RemoteException included, goes
        // to setUncheckedLocalException, and the result stays null if that call returns.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[7];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
                args[3] = arg3;
                args[4] = new Integer(arg4);
                args[5] = new Integer(arg5);
                args[6] = arg6;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 120, s, args)).searchKeysInKeyStoreUsingAliasPattern(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 120 again.
                container.postInvoke(this, 120, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInKeyStoreUsingAliasPattern(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, int arg5, String[] arg6, String arg7, boolean arg8, com.ibm.tklm.server.api.rest.CountHolder arg9) 
    {
        // Index 121: ten parameters, also with no checked exception declared. arg4 and arg5 are
        // boxed as Integer and arg8 as Boolean.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[10];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
                args[3] = arg3;
                args[4] = new Integer(arg4);
                args[5] = new Integer(arg5);
                args[6] = arg6;
                args[7] = arg7;
                args[8] = new Boolean(arg8);
                args[9] = arg9;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 121, s, args)).searchKeysInKeyStoreUsingAliasPattern(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 121 again.
                container.postInvoke(this, 121, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    public java.util.List searchKeysInKeyStoreUsingAliasPattern(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, String[] arg5) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 122: the six-parameter overload, which does declare TklmDataStoreException, so
        // unlike 120 and 121 it rethrows that exception.
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.List ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[6];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
                args[3] = arg3;
                args[4] = new Integer(arg4);
                args[5] = arg5;
            }
            ___result = ((DataStoreBean)container.preInvoke(this, 122, s, args)).searchKeysInKeyStoreUsingAliasPattern(arg0, arg1, arg2, arg3, arg4, arg5);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // Recorded as checked and rethrown, the path that overloads 120 and 121 do not have.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 122 again.
                container.postInvoke(this, 122, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

/**
 * Local stateless data store wrapper. Forwards data store calls for certificates,
 * devices, machines, clients and key metadata to the bean, wrapping each call in the
 * container's pre-invoke and post-invoke handling.
 */

    public List searchToBeExpiredCertificates(Date certStartDate, Date certExpDate, String email, Integer status, int metaOrder, String queryCertName)
            throws TklmDataStoreException {
        // Index 123: six parameters including two Dates and an Integer. Only the int metaOrder
        // needs boxing; the Integer status goes in as it is.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        List list = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[6];
                os[0] = certStartDate;
                os[1] = certExpDate;
                os[2] = email;
                os[3] = status;
                // A metaOrder of 1 becomes Integer 1 in slot 4.
                os[4] = new Integer(metaOrder);
                os[5] = queryCertName;
            }
            list = ((DataStoreBean) (Object) container.preInvoke(this, 123, ejsDeployedSupport, os))
                    .searchToBeExpiredCertificates(certStartDate, certExpDate, email, status, metaOrder, queryCertName);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 123 again.
                container.postInvoke(this, 123, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return list;
    }

    public List searchToBeExpiredCertificates(Date startDate, Date endDate, String certificateName, Integer lifecycleState, int firstResult, String[] dateFields)
            throws TklmDataStoreException {
        // Index 124: the same parameter count as index 123, but the last parameter is a String
        // array, and Java selects the overload by static type.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        List list = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[6];
                os[0] = startDate;
                os[1] = endDate;
                os[2] = certificateName;
                os[3] = lifecycleState;
                os[4] = new Integer(firstResult);
                os[5] = dateFields;
            }
            list = ((DataStoreBean) (Object) container.preInvoke(this, 124, ejsDeployedSupport, os))
                    .searchToBeExpiredCertificates(startDate, endDate, certificateName, lifecycleState, firstResult, dateFields);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 124 again.
                container.postInvoke(this, 124, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return list;
    }

    public List searchToBeExpiredCertificates(Date certStartDate, Date certExpDate, String email, Integer status, int metaOrder, String[] queryCertNames,
            int queryType, String sortOn, Map map, boolean ascending, CountHolder countHolder) throws TklmDataStoreException {
        // Index 125: eleven parameters, with metaOrder and queryType boxed as Integer and
        // ascending as Boolean.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        List list = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[11];
                os[0] = certStartDate;
                os[1] = certExpDate;
                os[2] = email;
                os[3] = status;
                os[4] = new Integer(metaOrder);
                os[5] = queryCertNames;
                os[6] = new Integer(queryType);
                os[7] = sortOn;
                os[8] = map;
                os[9] = new Boolean(ascending);
                // The count holder takes the last slot as the same reference the bean receives.
                os[10] = countHolder;
            }
            list = ((DataStoreBean) (Object) container.preInvoke(this, 125, ejsDeployedSupport, os))
                    .searchToBeExpiredCertificates(certStartDate, certExpDate, email, status, metaOrder, queryCertNames, queryType, sortOn, map, ascending, countHolder);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 125 again.
                container.postInvoke(this, 125, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return list;
    }

    public Map getAllCertsWithCertMaterial() throws TklmDataStoreException {
        // Index 126: no parameters. It returns the bean's Map, or null.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        Map map = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[0];
            }
            map = ((DataStoreBean) (Object) container.preInvoke(this, 126, ejsDeployedSupport, os))
                    .getAllCertsWithCertMaterial();
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 126 again.
                container.postInvoke(this, 126, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return map;
    }

    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        // Index 127: same as 126, but for keys.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        Map map = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[0];
            }
            map = ((DataStoreBean) (Object) container.preInvoke(this, 127, ejsDeployedSupport, os))
                    .getAllKeysWithKeyMaterial();
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 127 again.
                container.postInvoke(this, 127, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return map;
    }

    public Properties getDeviceTypeAttributes(int deviceTypeId) throws TklmDataStoreException {
        // Index 128: the int device type id is boxed, and the method returns Properties or null.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        Properties properties = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = new Integer(deviceTypeId);
            }
            properties = ((DataStoreBean) (Object) container.preInvoke(this, 128, ejsDeployedSupport, os))
                    .getDeviceTypeAttributes(deviceTypeId);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 128 again.
                container.postInvoke(this, 128, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return properties;
    }

    public void acceptDevice(String deviceId, String location, String description) throws TklmDataStoreException {
        // Index 129, the first void method: there is no result variable and the bean call is a
        // bare statement. On the unchecked path the method ends after finally if the recording
        // call returns.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Three strings fill slots 0 to 2 in parameter order.
                os = new Object[3];
                os[0] = deviceId;
                os[1] = location;
                os[2] = description;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 129, ejsDeployedSupport, os)).acceptDevice(deviceId, location, description);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 129 again.
                container.postInvoke(this, 129, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void addDevice(String deviceId, String location, String description, boolean accept) throws TklmDataStoreException {
        // Index 130: three strings and a boxed boolean.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[4];
                os[0] = deviceId;
                os[1] = location;
                os[2] = description;
                // accept becomes a Boolean in slot 3.
                os[3] = new Boolean(accept);
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 130, ejsDeployedSupport, os)).addDevice(deviceId, location, description, accept);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 130 again.
                container.postInvoke(this, 130, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void addGroupMembers(Collection members, String groupName, int op) throws TklmDataStoreException {
        // Index 131: the Collection reference goes in slot 0, the name in slot 1 and the boxed op
        // in slot 2.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[3];
                os[0] = members;
                os[1] = groupName;
                os[2] = new Integer(op);
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 131, ejsDeployedSupport, os))
                    .addGroupMembers(members, groupName, op);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 131 again.
                container.postInvoke(this, 131, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void addMachine(String machineType, String clientMachine, String description) throws TklmDataStoreException {
        // Index 132: three strings.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[3];
                os[0] = machineType;
                os[1] = clientMachine;
                os[2] = description;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 132, ejsDeployedSupport, os)).addMachine(machineType, clientMachine, description);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 132 again.
                container.postInvoke(this, 132, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteCertificateMeta(String serialNumber) throws TklmDataStoreException {
        // Index 133: one String.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = serialNumber;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 133, ejsDeployedSupport, os))
                    .deleteCertificateMeta(serialNumber);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 133 again.
                container.postInvoke(this, 133, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteCertificateMeta(String serialNumber, String owner) throws TklmDataStoreException {
        // Index 134: serial and owner strings.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[2];
                os[0] = serialNumber;
                os[1] = owner;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 134, ejsDeployedSupport, os))
                    .deleteCertificateMeta(serialNumber, owner);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 134 again.
                container.postInvoke(this, 134, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteClient(String machineType) throws TklmDataStoreException {
        // Index 135: forwards its single String, named machineType, to deleteClient.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = machineType;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 135, ejsDeployedSupport, os)).deleteClient(machineType);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 135 again.
                container.postInvoke(this, 135, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteDevice(String deviceId) throws TklmDataStoreException {
        // Index 136: the device id string is forwarded.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = deviceId;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 136, ejsDeployedSupport, os)).deleteDevice(deviceId);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 136 again.
                container.postInvoke(this, 136, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteDeviceAuditMeta(String deviceId) throws TklmDataStoreException {
        // Index 137: the device id string is forwarded to deleteDeviceAuditMeta.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = deviceId;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 137, ejsDeployedSupport, os))
                    .deleteDeviceAuditMeta(deviceId);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 137 again.
                container.postInvoke(this, 137, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteDeviceType(int deviceIndex) throws TklmDataStoreException {
        // Index 138: the int index is boxed into slot 0.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = new Integer(deviceIndex);
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 138, ejsDeployedSupport, os))
                    .deleteDeviceType(deviceIndex);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 138 again.
                container.postInvoke(this, 138, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteKeyMeta(String serialNumber) throws TklmDataStoreException {
        // Index 139: the one-String overload of deleteKeyMeta.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[1];
                os[0] = serialNumber;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 139, ejsDeployedSupport, os)).deleteKeyMeta(serialNumber);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 139 again.
                container.postInvoke(this, 139, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteKeyMeta(String serialNumber, boolean vaultmode) throws TklmDataStoreException {
        // Index 140: a serial plus a boolean, with vaultmode boxed into slot 1.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[2];
                os[0] = serialNumber;
                os[1] = new Boolean(vaultmode);
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 140, ejsDeployedSupport, os))
                    .deleteKeyMeta(serialNumber, vaultmode);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 140 again.
                container.postInvoke(this, 140, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    public void deleteKeyMeta(String keyId, String groupName) throws TklmDataStoreException {
        // Index 141: the two-String overload. A call with a String and a boolean reaches index 140
        // instead.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[2];
                os[0] = keyId;
                os[1] = groupName;
            }
            ((DataStoreBean) (Object) container.preInvoke(this, 141, ejsDeployedSupport, os))
                    .deleteKeyMeta(keyId, groupName);
        } catch (TklmDataStoreException e) {
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Index 141 again.
                container.postInvoke(this, 141, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

/**
 * Local wrapper of the stateless data store bean. Its methods forward data
 * store calls (delete, import, remove and update operations) to the bean
 * through the container's pre-invoke and post-invoke hooks, passing the
 * container the index of the invoked method.
 *
 * Members used from its base:
 *   container  (inherited from EJSLocalWrapper)
 */

    /**
     * @inheritDoc
     */
    public void deleteKeyStoreMeta(String arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 142: a void method whose array is built with an initializer inside braces.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            142,
                            s, args);
            // The bean call is a bare statement with no result.
            bean.deleteKeyStoreMeta(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 142 again.
                container.postInvoke(
                                this,
                                142,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void deleteMachine(String arg0, String arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 143: two strings go to deleteMachine.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            143,
                            s, args);
            bean.deleteMachine(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 143 again.
                container.postInvoke(
                                this,
                                143,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void importLicense(com.ibm.tklm.common.vobjects.KLMLicenseInfo arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 144: a KLMLicenseInfo object is forwarded.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            144,
                            s, args);
            bean.importLicense(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 144 again.
                container.postInvoke(
                                this,
                                144,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void removeCertificateMaterial(String arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 145: one String is forwarded to removeCertificateMaterial.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            145,
                            s, args);
            bean.removeCertificateMaterial(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 145 again.
                container.postInvoke(
                                this,
                                145,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void removeDevice(String arg0, String arg1, String arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 146: three strings.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1, arg2 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            146,
                            s, args);
            bean.removeDevice(arg0, arg1, arg2);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 146 again.
                container.postInvoke(
                                this,
                                146,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void removeGroupMembers(java.util.Collection arg0, String arg1, int arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 147: the Collection, the name and the boxed int in slots 0 to 2.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1, new java.lang.Integer(arg2) };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            147,
                            s, args);
            bean.removeGroupMembers(arg0, arg1, arg2);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 147 again.
                container.postInvoke(
                                this,
                                147,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void removeKeyMaterial(String arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 148: one String is forwarded to removeKeyMaterial.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            148,
                            s, args);
            bean.removeKeyMaterial(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 148 again.
                container.postInvoke(
                                this,
                                148,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateCertificateMaterial(String arg0, byte[] arg1, int arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 149: the byte array reference goes into slot 1 and is also passed to the bean;
        // this method does not copy it.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1, new java.lang.Integer(arg2) };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            149,
                            s, args);
            bean.updateCertificateMaterial(arg0, arg1, arg2);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 149 again.
                container.postInvoke(
                                this,
                                149,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateCertificateMeta(String arg0, com.ibm.tklm.common.vobjects.KLMCertificate arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 150: a String and a KLMCertificate.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            150,
                            s, args);
            bean.updateCertificateMeta(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 150 again.
                container.postInvoke(
                                this,
                                150,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateDeviceMeta(String arg0, com.ibm.tklm.common.vobjects.KLMDevice arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 151: a String and a KLMDevice.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            151,
                            s, args);
            bean.updateDeviceMeta(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 151 again.
                container.postInvoke(
                                this,
                                151,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateDeviceTypeAttribute(int arg0, String arg1, String arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 152: the int is boxed into slot 0, followed by two strings.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { new java.lang.Integer(arg0), arg1, arg2 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            152,
                            s, args);
            bean.updateDeviceTypeAttribute(arg0, arg1, arg2);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 152 again.
                container.postInvoke(
                                this,
                                152,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateGroup(String arg0, com.ibm.tklm.common.vobjects.KLMGroup arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 153: a String and a KLMGroup.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            153,
                            s, args);
            bean.updateGroup(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 153 again.
                container.postInvoke(
                                this,
                                153,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateKeyMaterial(String arg0, byte[] arg1, int arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 154: a String, a byte array and a boxed int, mirroring index 149.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1, new java.lang.Integer(arg2) };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            154,
                            s, args);
            bean.updateKeyMaterial(arg0, arg1, arg2);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 154 again.
                container.postInvoke(
                                this,
                                154,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateKeyMeta(String arg0, com.ibm.tklm.common.vobjects.KLMKey arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 155: a String and a KLMKey.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            155,
                            s, args);
            bean.updateKeyMeta(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 155 again.
                container.postInvoke(
                                this,
                                155,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateKeyStoreMeta(String arg0, com.ibm.tklm.common.vobjects.KLMKeyStore arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 156: a String and a KLMKeyStore.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            156,
                            s, args);
            bean.updateKeyStoreMeta(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 156 again.
                container.postInvoke(
                                this,
                                156,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateLastBackupDate(java.util.Date arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 157: one Date, forwarded to updateLastBackupDate.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            157,
                            s, args);
            bean.updateLastBackupDate(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 157 again.
                container.postInvoke(
                                this,
                                157,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateMachine(String arg0, String arg1, String arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 158: three strings go to updateMachine.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1, arg2 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            158,
                            s, args);
            bean.updateMachine(arg0, arg1, arg2);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 158 again.
                container.postInvoke(
                                this,
                                158,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateSchedulerTask(com.ibm.websphere.scheduler.TaskStatus arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 159: forwards a WebSphere scheduler TaskStatus object.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            159,
                            s, args);
            bean.updateSchedulerTask(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 159 again.
                container.postInvoke(
                                this,
                                159,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void updateTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Index 160, the highest number in this class.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            160,
                            s, args);
            bean.updateTemplateMeta(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Index 160 again, matching preInvoke.
                container.postInvoke(
                                this,
                                160,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

}
