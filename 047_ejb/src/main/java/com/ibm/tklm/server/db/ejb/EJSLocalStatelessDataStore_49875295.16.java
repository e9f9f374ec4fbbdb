package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.rmi.RemoteException;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Local view of the data-store bean. Each method asks the container for a DataStoreBean in
 * preInvoke and calls the bean method of the same name with the same arguments. It then closes the
 * call with postInvoke. Each business method passes its own integer to both container calls, 276
 * through 294 here, and every overload has a separate one.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal 
{
    // Business interface methods
    public void deleteKeyMeta(String keyName) throws TklmDataStoreException { 
        // Taken before the try so both finally blocks can reach it. It is always handed back to
        // the container in the innermost finally.
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        // Stays null unless the container reports that JACC needs the call's arguments, so
        // preInvoke may receive null.
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= keyName;
            }

            // The integer given here must match the one passed to postInvoke in the finally.
            // Anything preInvoke throws is handled by the catches below, and postInvoke still
            // runs.
            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 276, s, args);
            bean.deleteKeyMeta(keyName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared exception is recorded on s before it is rethrown unchanged, so
            // postInvoke in the finally already sees it. This catch must stay ahead of the
            // Throwable catch, because the reverse order does not compile.
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            // Any other throwable, such as a RuntimeException or Error from the bean or from
            // preInvoke, is only recorded on s here. This catch does not rethrow it.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            // postInvoke runs on every path: after a normal return, after a checked exception is
            // rethrown, and after the unchecked path.
            try
            {
                container.postInvoke(this, 276, s);
            }
            catch(RemoteException ex)
            {
                // A RemoteException from postInvoke is recorded on s instead of propagating. Any
                // other throwable from postInvoke leaves the method once the inner finally has
                // run.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // Hands s back to the container even if postInvoke throws something other than
                // RemoteException. It has to stay in the innermost finally for that to hold.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same call sequence as the one-argument overload, under 277.
     */
    public void deleteKeyMeta(String keyName, boolean flag) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                args [0]= keyName;
                // args holds Objects, so the primitive flag is boxed. A flag of false puts a
                // Boolean equal to false in args[1].
                args [1]= new Boolean(flag);
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 277, s, args);
            bean.deleteKeyMeta(keyName, flag);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 277, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 278. keyName and keyGroup fill args[0] and args[1], and the boxed flag
     * fills args[2].
     */
    public void deleteKeyMeta(String keyName, String keyGroup, boolean flag) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= keyName;
                args [1]= keyGroup;
                args [2]= new Boolean(flag);
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 278, s, args);
            bean.deleteKeyMeta(keyName, keyGroup, flag);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 278, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 279. key, uuid and the boxed flag fill args in parameter order.
     */
    public void deleteKeyMetabyUUID(KLMKey key, String uuid, boolean flag) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= key;
                args [1]= uuid;
                args [2]= new Boolean(flag);
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 279, s, args);
            bean.deleteKeyMetabyUUID(key, uuid, flag);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 279, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 280.
     */
    public void deleteKeyStoreMeta(String keyStoreName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= keyStoreName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 280, s, args);
            bean.deleteKeyStoreMeta(keyStoreName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 280, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 281. machineId and machineName fill args in parameter order.
     */
    public void deleteMachine(String machineId, String machineName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                args [0]= machineId;
                args [1]= machineName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 281, s, args);
            bean.deleteMachine(machineId, machineName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 281, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 282.
     */
    public void deleteObject(String objectId) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= objectId;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 282, s, args);
            bean.deleteObject(objectId);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 282, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 283.
     */
    public void deleteRole(String roleName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= roleName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 283, s, args);
            bean.deleteRole(roleName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 283, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 284. This is the only method here with two declared checked exceptions.
     * Each one is recorded on s and rethrown as is, and anything else takes the unchecked path.
     */
    public void importDeviceBasedKeyGroup(String groupName, String alias, Key key, KLMDeviceType deviceType) throws TklmDataStoreException, KLMException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[4];
                args [0]= groupName;
                args [1]= alias;
                args [2]= key;
                args [3]= deviceType;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 284, s, args);
            bean.importDeviceBasedKeyGroup(groupName, alias, key, deviceType);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(KLMException ex)
        {
            // KLMException is handled just like TklmDataStoreException. If either type extends the
            // other, the subtype's catch must come first or the code will not compile.
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 284, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 285.
     */
    public void importLicense(KLMLicenseInfo licenseInfo) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= licenseInfo;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 285, s, args);
            bean.importLicense(licenseInfo);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 285, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 286. records and instance fill args in parameter order.
     */
    public void mergeRecords(List records, KMTMultiMasterInstance instance) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                args [0]= records;
                args [1]= instance;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 286, s, args);
            bean.mergeRecords(records, instance);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 286, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 287, with no parameters.
     */
    public void purgeDevAuditTable() throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                // When arguments are required, a zero-length array is passed rather than null.
                // This keeps args non-null whenever the JACC check is true, as in every other
                // method.
                args = new Object[0];
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 287, s, args);
            bean.purgeDevAuditTable();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 287, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 288.
     */
    public void reencryptCertsForDeviceGroup(int groupId, Cipher cipher, String groupName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                // The primitive groupId is boxed for args. A groupId of 7 goes in as an Integer
                // equal to 7, and the Cipher and groupName follow in parameter order.
                args [0]= new Integer(groupId);
                args [1]= cipher;
                args [2]= groupName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 288, s, args);
            bean.reencryptCertsForDeviceGroup(groupId, cipher, groupName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 288, s);
            }
            catch(RemoteException ex)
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
     * Same sequence and argument layout as reencryptCertsForDeviceGroup, under 289.
     */
    public void reencryptKeysForDeviceGroup(int groupId, Cipher cipher, String groupName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= new Integer(groupId);
                args [1]= cipher;
                args [2]= groupName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 289, s, args);
            bean.reencryptKeysForDeviceGroup(groupId, cipher, groupName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 289, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 290, with no parameters. Like purgeDevAuditTable, it passes a
     * zero-length array when arguments are required.
     */
    public void reloadDGMKCache() throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[0];
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 290, s, args);
            bean.reloadDGMKCache();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 290, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 291.
     */
    public void removeCertificateFromAgentTrusStore(String alias) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= alias;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 291, s, args);
            bean.removeCertificateFromAgentTrusStore(alias);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 291, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 292.
     */
    public void removeCertificateMaterial(String alias) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= alias;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 292, s, args);
            bean.removeCertificateMaterial(alias);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 292, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 293. deviceId, deviceType and groupName fill args in parameter order.
     */
    public void removeDevice(String deviceId, String deviceType, String groupName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= deviceId;
                args [1]= deviceType;
                args [2]= groupName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 293, s, args);
            bean.removeDevice(deviceId, deviceType, groupName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 293, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 294.
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, List attributes) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                // deviceTypeId is boxed to an Integer at index 0, and the attributes list goes in
                // at index 1 as passed.
                args [0]= new Integer(deviceTypeId);
                args [1]= attributes;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 294, s, args);
            bean.removeDeviceTypeAttributes(deviceTypeId, attributes);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 294, s);
            }
            catch(RemoteException ex)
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
