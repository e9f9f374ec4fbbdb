package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Local wrapper for the stateless DataStore session bean: each method runs the
 * container's pre/post invocation around the matching call on {@link DataStoreBean}.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{
    /**
     * purgeDevAuditTable runs under method id 256 and takes no arguments. Only
     * TklmDataStoreException reaches the caller as a declared exception.
     */
    public void purgeDevAuditTable()
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // ejsds is fetched before the try block so that every exit reaches the finally block that
        // hands it back to the container. This includes a throw from preInvoke.
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            // The argument array is built only when the container reports that JACC authorization
            // needs the call's arguments. Otherwise preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                // With no parameters, an empty array is passed rather than null. This keeps
                // "arguments collected, none present" distinct from "arguments not collected".
                args = new Object[0] ;
            }
            ((DataStoreBean) container.preInvoke(this, 256 , ejsds, args)).purgeDevAuditTable();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            // The declared checked exception is recorded on ejsds and then rethrown unchanged, so
            // postInvoke in the finally block runs with it already set. This catch has to stay
            // ahead of the Throwable catch, because Java rejects a catch of a subtype placed after
            // its supertype.
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            // RemoteException and every other Throwable go to setUncheckedLocalException and are
            // not rethrown in this method. What the caller sees for them rests with that call.
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            // postInvoke must carry the same method id that preInvoke used, 256 here. Each wrapper
            // method has its own id, and the ids in this class run from 256 to 275 in method
            // order.
            try {
                container.postInvoke(this, 256 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                // Returning ejsds sits in an inner finally so it happens even when postInvoke
                // throws. ejsds must not be touched after this line.
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * reencryptCertsForDeviceGroup runs under method id 257. The same id has to appear in both
     * preInvoke and postInvoke.
     */
    public void reencryptCertsForDeviceGroup(int devGrpId, javax.crypto.Cipher cipher, java.lang.String algo)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                // The int is boxed because the argument array holds objects. Array positions
                // follow the parameter order exactly.
                args[0] = new Integer(devGrpId) ;
                // The cipher and algorithm name are stored by reference. The array and the bean
                // call see the same objects.
                args[1] = cipher;
                args[2] = algo;
            }
            ((DataStoreBean) container.preInvoke(this, 257 , ejsds, args)).reencryptCertsForDeviceGroup(devGrpId,  cipher,  algo);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 257 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * reencryptKeysForDeviceGroup runs under method id 258 and has the same three-argument shape
     * as the certificate variant above.
     */
    public void reencryptKeysForDeviceGroup(int devGrpId, javax.crypto.Cipher cipher, java.lang.String algo)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                // The group id is boxed and kept at index 0 to match the parameter order.
                args[0] = new Integer(devGrpId) ;
                args[1] = cipher;
                args[2] = algo;
            }
            ((DataStoreBean) container.preInvoke(this, 258 , ejsds, args)).reencryptKeysForDeviceGroup(devGrpId,  cipher,  algo);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 258 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * reloadDGMKCache runs under method id 259 and has no arguments, so the JACC array is empty
     * when requested.
     */
    public void reloadDGMKCache()
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[0] ;
            }
            ((DataStoreBean) container.preInvoke(this, 259 , ejsds, args)).reloadDGMKCache();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 259 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeCertificateFromAgentTrusStore runs under method id 260. The alias is the only
     * argument.
     */
    public void removeCertificateFromAgentTrusStore(java.lang.String alias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                // The alias is passed as given. A null alias reaches the container and the bean
                // unchanged.
                args[0] = alias;
            }
            ((DataStoreBean) container.preInvoke(this, 260 , ejsds, args)).removeCertificateFromAgentTrusStore(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 260 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeCertificateMaterial runs under method id 261, with the single alias argument at index
     * 0.
     */
    public void removeCertificateMaterial(java.lang.String alias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                args[0] = alias;
            }
            ((DataStoreBean) container.preInvoke(this, 261 , ejsds, args)).removeCertificateMaterial(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 261 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeDevice runs under method id 262. Type, serial and name keep their parameter order in
     * the array.
     */
    public void removeDevice(java.lang.String devType, java.lang.String devSerial, java.lang.String devName)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = devType;
                args[1] = devSerial;
                args[2] = devName;
            }
            ((DataStoreBean) container.preInvoke(this, 262 , ejsds, args)).removeDevice(devType,  devSerial,  devName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 262 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeDeviceTypeAttributes runs under method id 263.
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, java.util.List attributeRemoveList)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                // The type id is boxed for the object array. The list is stored by reference at
                // index 1.
                args[0] = new Integer(deviceTypeId) ;
                args[1] = attributeRemoveList;
            }
            ((DataStoreBean) container.preInvoke(this, 263 , ejsds, args)).removeDeviceTypeAttributes(deviceTypeId,  attributeRemoveList);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 263 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeGroupMembers runs under method id 264. Unlike most methods here, the boxed int is the
     * last parameter, so it sits at index 2.
     */
    public void removeGroupMembers(java.util.Collection ids, java.lang.String groupTable, int groupId)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = ids;
                args[1] = groupTable;
                args[2] = new Integer(groupId) ;
            }
            ((DataStoreBean) container.preInvoke(this, 264 , ejsds, args)).removeGroupMembers(ids,  groupTable,  groupId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 264 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeKeyMaterial runs under method id 265, with one alias argument.
     */
    public void removeKeyMaterial(java.lang.String alias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                args[0] = alias;
            }
            ((DataStoreBean) container.preInvoke(this, 265 , ejsds, args)).removeKeyMaterial(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 265 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * renameDeviceType runs under method id 266. The original name stays at index 0 and the new
     * name at index 1.
     */
    public void renameDeviceType(java.lang.String origName, java.lang.String newName)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = origName;
                args[1] = newName;
            }
            ((DataStoreBean) container.preInvoke(this, 266 , ejsds, args)).renameDeviceType(origName,  newName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 266 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * renewKeyAlias runs under method id 267. The old alias precedes the new one in the array.
     */
    public void renewKeyAlias(java.lang.String oldAlias, java.lang.String newAlias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = oldAlias;
                args[1] = newAlias;
            }
            ((DataStoreBean) container.preInvoke(this, 267 , ejsds, args)).renewKeyAlias(oldAlias,  newAlias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 267 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * renewUUID runs under method id 268. The device name and the new UUID keep their parameter
     * order.
     */
    public void renewUUID(java.lang.String devName, java.lang.String newUuid)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = devName;
                args[1] = newUuid;
            }
            ((DataStoreBean) container.preInvoke(this, 268 , ejsds, args)).renewUUID(devName,  newUuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 268 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * restore runs under method id 269 and takes a backup directory and a service name.
     */
    public void restore(java.lang.String backupDir, java.lang.String service)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = backupDir;
                args[1] = service;
            }
            ((DataStoreBean) container.preInvoke(this, 269 , ejsds, args)).restore(backupDir,  service);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 269 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * restoreDatabase runs under method id 270. Location, database name and user are placed in
     * parameter order.
     */
    public void restoreDatabase(java.lang.String backupLocation, java.lang.String dbName, java.lang.String dbUser)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = backupLocation;
                args[1] = dbName;
                args[2] = dbUser;
            }
            ((DataStoreBean) container.preInvoke(this, 270 , ejsds, args)).restoreDatabase(backupLocation,  dbName,  dbUser);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 270 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * restoreIncrementalBackup runs under method id 271. The directory is at index 0 and the file
     * at index 1.
     */
    public void restoreIncrementalBackup(java.lang.String backupDir, java.lang.String backupFile)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = backupDir;
                args[1] = backupFile;
            }
            ((DataStoreBean) container.preInvoke(this, 271 , ejsds, args)).restoreIncrementalBackup(backupDir,  backupFile);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 271 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateAliasForCertificate runs under method id 272. The old alias precedes the new one.
     */
    public void updateAliasForCertificate(java.lang.String oldAlias, java.lang.String newAlias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = oldAlias;
                args[1] = newAlias;
            }
            ((DataStoreBean) container.preInvoke(this, 272 , ejsds, args)).updateAliasForCertificate(oldAlias,  newAlias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 272 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateCertificateMaterial runs under method id 273.
     */
    public void updateCertificateMaterial(java.lang.String alias, byte materialData[], int sequence)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = alias;
                // The byte array goes into the argument array by reference. Any later change to
                // its contents is visible through both.
                args[1] = materialData;
                // The sequence number is boxed so it can sit in the object array at index 2.
                args[2] = new Integer(sequence) ;
            }
            ((DataStoreBean) container.preInvoke(this, 273 , ejsds, args)).updateCertificateMaterial(alias,  materialData,  sequence);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 273 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateCertificateMeta runs under method id 274. The certificate metadata object is stored by
     * reference at index 1.
     */
    public void updateCertificateMeta(java.lang.String alias, com.ibm.tklm.common.vobjects.KLMCertificate kmipMeta)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = alias;
                args[1] = kmipMeta;
            }
            ((DataStoreBean) container.preInvoke(this, 274 , ejsds, args)).updateCertificateMeta(alias,  kmipMeta);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 274 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateChangeSetFordelete runs under method id 275. It is the only method here whose declared
     * checked exception is KLMException rather than TklmDataStoreException.
     */
    public void updateChangeSetFordelete(com.ibm.websphere.scheduler.TaskStatus status)
        throws com.ibm.tklm.common.exception.KLMException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                args[0] = status;
            }
            ((DataStoreBean) container.preInvoke(this, 275 , ejsds, args)).updateChangeSetFordelete(status);
        } catch (com.ibm.tklm.common.exception.KLMException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 275 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

}
