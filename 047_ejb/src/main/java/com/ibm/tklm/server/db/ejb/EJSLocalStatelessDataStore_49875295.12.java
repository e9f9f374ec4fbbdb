package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Local wrapper methods that forward data store calls to the bean through the inherited
// container, calling the DataStoreBean methods of the same names.
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {
    /**
     * Every method here follows one pattern. It borrows an EJSDeployedSupport, calls preInvoke
     * with the method's index, calls the bean and records any failure on s. It then calls
     * postInvoke and hands s back. Within a method, preInvoke and postInvoke must get the same
     * index, and no two methods may share one. getRolesGroups uses 200.
     */
    public HashMap getRolesGroups() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Stays null unless the bean call completes, and is returned as is on any path that does
        // not throw.
        HashMap _EJS_result = null;

        // Obtained before the try so that the finally block can always hand it back, even when
        // preInvoke itself fails.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            // The argument array is built only when the container reports that JACC authorization
            // needs the EJB arguments. Otherwise preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                // A no-argument method passes an empty array rather than null when arguments are
                // required.
                parameters = new Object[0];
            }
            // The cast relies on preInvoke returning a DataStoreBean, as every method in this
            // wrapper does.
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 200, s, parameters);
            _EJS_result = EJB.getRolesGroups();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The checked exception is recorded on s before the rethrow, so postInvoke runs with
            // it already set. The caller receives the original exception object.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // RemoteException and any other Throwable are both recorded as unchecked local
            // exceptions. This method does not rethrow them itself.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Runs on every path, including after a checked exception has been rethrown. It takes
            // the same index, 200, as preInvoke.
            try {
                container.postInvoke(this, 200, s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is recorded the same way as one from the bean
                // call.
                s.setUncheckedLocalException(ex);
            } finally {
                // The nested finally returns s to the container even when postInvoke throws
                // something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 201. Both calls below must keep using it.
     */
    public HashMap getUserRoles() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        HashMap _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 201, s, parameters);
            _EJS_result = EJB.getUserRoles();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 201, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 202. Same no-argument pattern as getRolesGroups.
     */
    public List getAllNodesLatestStatus() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 202, s, parameters);
            _EJS_result = EJB.getAllNodesLatestStatus();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 202, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 203. It is distinct from getAllNodesLatestStatus at 202, although both return node
     * status lists.
     */
    public List getAllNodesStatus() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 203, s, parameters);
            _EJS_result = EJB.getAllNodesStatus();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 203, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 204.
     */
    public List getAllTrustoreEntities() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 204, s, parameters);
            _EJS_result = EJB.getAllTrustoreEntities();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 204, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 205. appName goes in slot 0 of the JACC argument array, the same position it has in
     * the bean call.
     */
    public List getAppUserGroups(String appName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                // Stored even when null, so the array length always matches the method's arity of
                // 1.
                parameters[0] = appName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 205, s, parameters);
            _EJS_result = EJB.getAppUserGroups(appName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 205, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }

        return _EJS_result;
    }

    /**
     * Index 206.
     */
    public List getChangeSets() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 206, s, parameters);
            _EJS_result = EJB.getChangeSets();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 206, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 207.
     */
    public List getCommitedChangeSetRecords() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 207, s, parameters);
            _EJS_result = EJB.getCommitedChangeSetRecords();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 207, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 208.
     */
    public List getConflictChangeSets() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 208, s, parameters);
            _EJS_result = EJB.getConflictChangeSets();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 208, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 209. It is separate from getConflictChangeSets at 208.
     */
    public List getDeleteConflictChangeSets() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 209, s, parameters);
            _EJS_result = EJB.getDeleteConflictChangeSets();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 209, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 210. The JACC array holds the same ChangeSetRecordHolder reference that the bean
     * receives.
     */
    public List getDetailledRecords(com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder cr) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = cr;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 210, s, parameters);
            _EJS_result = EJB.getDetailledRecords(cr);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 210, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * First getDeviceFamilyList overload, index 211. The paged overload below uses 212, so the
     * container can tell the two apart by index alone.
     */
    @SuppressWarnings("rawtypes")
    public List getDeviceFamilyList(Integer deviceFamily) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = deviceFamily;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 211, s, parameters);
            _EJS_result = EJB.getDeviceFamilyList(deviceFamily);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 211, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Paged overload, index 212. Its arguments pass through unchanged, so paging, sorting and
     * filtering are left entirely to the bean.
     */
    @SuppressWarnings("rawtypes")
    public List getDeviceFamilyList(Integer deviceFamily, int pageNumber, int recordsPerPage, String sort, Map filters, boolean descending, com.ibm.tklm.server.api.rest.CountHolder countHolder,
            String preferredUserGroup, Collection managedKeyGroups, java.util.Collection managedKeyStores) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Ten slots, in the same order as the bean-call arguments. Reordering either one
                // without the other would misalign what JACC sees.
                parameters = new Object[10];
                parameters[0] = deviceFamily;
                // int and boolean arguments are boxed because the array holds objects. For
                // example, pageNumber 3 is stored as Integer 3 and descending true as
                // Boolean.TRUE.
                parameters[1] = Integer.valueOf(pageNumber);
                parameters[2] = Integer.valueOf(recordsPerPage);
                parameters[3] = sort;
                parameters[4] = filters;
                parameters[5] = descending ? Boolean.TRUE : Boolean.FALSE;
                // countHolder is passed by reference. Whatever the bean writes into it is visible
                // to the caller after return.
                parameters[6] = countHolder;
                parameters[7] = preferredUserGroup;
                parameters[8] = managedKeyGroups;
                parameters[9] = managedKeyStores;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 212, s, parameters);
            _EJS_result = EJB.getDeviceFamilyList(deviceFamily, pageNumber, recordsPerPage, sort, filters, descending, countHolder, preferredUserGroup, managedKeyGroups, managedKeyStores);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 212, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 213.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public java.util.List getInstancesForCluster(String clustername) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = clustername;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 213, s, parameters);
            _EJS_result = EJB.getInstancesForCluster(clustername);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 213, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 214.
     */
    public List getKeyGroupMembersForAKeyGroup(String groupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = groupName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 214, s, parameters);
            _EJS_result = EJB.getKeyGroupMembersForAKeyGroup(groupName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 214, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 215. This is the only method here with two declared checked exceptions, and each is
     * recorded and rethrown as its own type.
     */
    public List getKeyMaterial(String certLabel, Integer fromVersion, Integer toVersion) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException {
        List _EJS_result = null;


        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Three slots in call order: certLabel, fromVersion, toVersion. Null versions are
                // stored as null.
                parameters = new Object[3];
                parameters[0] = certLabel;
                parameters[1] = fromVersion;
                parameters[2] = toVersion;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 215, s, parameters);
            _EJS_result = EJB.getKeyMaterial(certLabel, fromVersion, toVersion);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 215, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }


    /**
     * Index 216.
     */
    public java.util.List getLatestRechableAgents(String instanceName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = instanceName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 216, s, parameters);
            _EJS_result = EJB.getLatestRechableAgents(instanceName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 216, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 217. It takes no instance argument, unlike getLatestRechableAgents at 216.
     */
    public List getLatestTrustoreEntitiesForAnInstance() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 217, s, parameters);
            _EJS_result = EJB.getLatestTrustoreEntitiesForAnInstance();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 217, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 218, the highest in this wrapper. A new method needs an index that no other method
     * here uses.
     */
    @SuppressWarnings("rawtypes")
    public java.util.List getRoles(String appName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        java.util.List _EJS_result = null;

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = appName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 218, s, parameters);
            _EJS_result = EJB.getRoles(appName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 218, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }
}
