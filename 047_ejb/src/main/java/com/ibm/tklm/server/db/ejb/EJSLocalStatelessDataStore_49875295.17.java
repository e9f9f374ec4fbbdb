package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.websphere.scheduler.TaskStatus;

/**
 * Local-interface wrapper for DataStoreBean. Every method follows one fixed sequence: take a
 * support object from the container, optionally build an argument array, call preInvoke to get the
 * bean, delegate, record any failure on the support object, then call postInvoke and hand the
 * support object back. Keep that order when adding a method.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
        implements DataStoreLocal {

    /**
     * Wraps removeGroupMembers under method id 295; this method is the reference for the shared
     * pattern described below.
     */
    public void removeGroupMembers(java.util.Collection productSerials,
            String productFamily, int productFlag)
            throws TklmDataStoreException {
        // Obtained before the try so the finally blocks can always reach it; it must be handed
        // back exactly once, which the innermost finally guarantees.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for the arguments, so preInvoke may receive a null
        // array.
        Object param[] = null;
        try {
            // The int flag is boxed because the array only holds objects; argument order must
            // match the delegate call.
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { productSerials, productFamily,
                        new Integer(productFlag) });
            // The id passed here must equal the one passed to postInvoke below. Each method uses
            // its own value, rising from 295 to 313 in declaration order. A failed cast lands in
            // the Throwable branch.
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 295,
                    s, param);
            _EJB.removeGroupMembers(productSerials, productFamily, productFlag);
        } catch (TklmDataStoreException ex) {
            // The declared checked exception is the only one rethrown to the caller; it is first
            // recorded on s so postInvoke sees it.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // The compiler requires this branch to come before the Throwable branch. Remote
            // failures are only recorded on s, not rethrown by this method.
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            // Catches everything else, including failures from preInvoke itself; these are
            // recorded on s and not rethrown here.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs even when preInvoke failed and the bean was never called, so postInvoke
                // receives whatever s recorded.
                container.postInvoke(this, 295, s);
            } catch (java.rmi.RemoteException ex) {
                // If a checked exception is already propagating, recording this one lets the
                // finally complete normally, so the original exception still reaches the caller.
                s.setUncheckedLocalException(ex);
            } finally {
                // Runs whatever postInvoke does, including an unchecked throw, so the support
                // object is always returned.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 296; certId reaches the bean unchanged.
     */
    public void removeKeyMaterial(String certId) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { certId });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 296,
                    s, param);
            _EJB.removeKeyMaterial(certId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 296, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 297.
     */
    public void removeSKLMUserAdminRoles(String userName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userName });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 297,
                    s, param);
            _EJB.removeSKLMUserAdminRoles(userName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 297, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 298, a separate id from the admin-role variant above even though both
     * take only a user name.
     */
    public void removeSKLMUserRoles(String userName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userName });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 298,
                    s, param);
            _EJB.removeSKLMUserRoles(userName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 298, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 299; oldType and newType keep the same order in the argument array
     * and in the delegate call.
     */
    public void renameDeviceType(String oldType, String newType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { oldType, newType });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 299,
                    s, param);
            _EJB.renameDeviceType(oldType, newType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 299, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 300; alias comes before uuid in both places.
     */
    public void renewKeyAlias(String alias, String uuid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { alias, uuid });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 300,
                    s, param);
            _EJB.renewKeyAlias(alias, uuid);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 300, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 301; the old value precedes the new one in both the array and the
     * call.
     */
    public void renewUUID(String oldUUID, String newUUID)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { oldUUID, newUUID });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 301,
                    s, param);
            _EJB.renewUUID(oldUUID, newUUID);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 301, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 302.
     */
    public void restore(String file, String tag) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { file, tag });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 302,
                    s, param);
            _EJB.restore(file, tag);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 302, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 303; the three paths appear in the same order in the array and in the
     * delegate call.
     */
    public void restoreDatabase(String workareaPath, String dbConfigFile,
            String paraFile) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { workareaPath, dbConfigFile, paraFile });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 303,
                    s, param);
            _EJB.restoreDatabase(workareaPath, dbConfigFile, paraFile);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 303, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 304; the full snapshot id precedes the incremental one in both
     * places.
     */
    public void restoreIncrementalBackup(String fullBackupSnapshotId,
            String currentIncrementalSnapshotId) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { fullBackupSnapshotId,
                        currentIncrementalSnapshotId });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 304,
                    s, param);
            _EJB.restoreIncrementalBackup(fullBackupSnapshotId,
                    currentIncrementalSnapshotId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 304, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 305; new_alias comes first, then certificate_id.
     */
    public void updateAliasForCertificate(String new_alias, String certificate_id)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { new_alias, certificate_id });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 305,
                    s, param);
            _EJB.updateAliasForCertificate(new_alias, certificate_id);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 305, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 306.
     */
    public void updateAppUserGroup(String userName,
            KLMAppUserGroup curGroupInfo) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userName, curGroupInfo });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 306,
                    s, param);
            _EJB.updateAppUserGroup(userName, curGroupInfo);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 306, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 307; userID, userName and oldUserName keep one order throughout.
     */
    public void updateAppUserName(String userID, String userName,
            String oldUserName) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userID, userName, oldUserName });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 307,
                    s, param);
            _EJB.updateAppUserName(userID, userName, oldUserName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 307, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 308. The argument array holds the cert array reference itself, and
     * size is boxed.
     */
    public void updateCertificateMaterial(String certID, byte cert[], int size)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { certID, cert, new Integer(size) });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 308,
                    s, param);
            _EJB.updateCertificateMaterial(certID, cert, size);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 308, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 309.
     */
    public void updateCertificateMeta(String certID, KLMCertificate curCert)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { certID, curCert });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 309,
                    s, param);
            _EJB.updateCertificateMeta(certID, curCert);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 309, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 310. This method declares KLMException, so that is the type it
     * records and rethrows, unlike the other methods.
     */
    public void updateChangeSetFordelete(TaskStatus status) throws KLMException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { status });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 310,
                    s, param);
            _EJB.updateChangeSetFordelete(status);
        } catch (KLMException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 310, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 311.
     */
    public void updateClientGroupRelationship(KLMClient curClient)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { curClient });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 311,
                    s, param);
            _EJB.updateClientGroupRelationship(curClient);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 311, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 312.
     */
    public void updateClientName(String clientID,
            String new_client_name) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { clientID, new_client_name });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 312,
                    s, param);
            _EJB.updateClientName(clientID, new_client_name);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 312, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 313, the last id used by this wrapper; a new method would need its
     * own value.
     */
    public void updateClientObjectsOwnerValue(String oldValue,
            java.util.List update_records) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { oldValue, update_records });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 313,
                    s, param);
            _EJB.updateClientObjectsOwnerValue(oldValue, update_records);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 313, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
