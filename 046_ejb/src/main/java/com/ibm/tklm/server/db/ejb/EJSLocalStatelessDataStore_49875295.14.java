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
import java.sql.Connection;
import java.util.List;

// Local wrapper that forwards each call to the DataStoreBean through the EJB container.
public class EJSLocalStatelessDataStore_49875295
        extends EJSLocalWrapper
        implements DataStoreLocal {

    /**
     * Wraps DataStoreBean.deleteClientCert in the container's pre-invoke, bean call and
     * post-invoke sequence. Every method in this class repeats this shape; only the argument list,
     * the declared checked exceptions and the method index differ.
     */
    public void deleteClientCert(String certId)
            throws TklmDataStoreException {
        // The support object is taken from the container here and handed back in the innermost
        // finally. Every path out of the method, normal or failing, returns it exactly once.
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        // This stays null unless the container asks for the arguments, so the array is built only
        // when something will read it.
        Object[] args = null;
        try {
            // Arguments are copied in parameter order. The array length must equal the bean
            // method's parameter count.
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = certId;
            }
            // Index 236 names this method to the container and is passed again to postInvoke
            // below, so the two values must stay equal. preInvoke returns the bean instance the
            // call goes to. The cast holds only while this wrapper fronts DataStoreBean.
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 236, deployedSupport, args);

            // The bean receives the caller's arguments directly, not the args array.
            bean.deleteClientCert(certId);
        } catch (TklmDataStoreException dataStoreException) {
            // The declared checked exception is recorded on the support object and then rethrown
            // unchanged, so the caller sees the same type the bean threw.
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            // Unchecked failures are not rethrown in this method. They are only recorded on
            // deployedSupport, and any further handling is left to postInvoke.
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            // Any other Throwable, including errors, is recorded the same way as a
            // RemoteException.
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                // postInvoke runs on every path, including after a recorded failure, and must
                // receive the same index as preInvoke.
                this.container.postInvoke(this, 236, deployedSupport);
            } catch (RemoteException postRemoteException) {
                // A RemoteException from postInvoke is recorded in the same way as one from the
                // bean call.
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                // This sits in an inner finally so the support object is still returned when
                // postInvoke throws something other than RemoteException.
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteCommitedChangeSetRecords under index 237, used for both preInvoke and
     * postInvoke.
     */
    public void deleteCommitedChangeSetRecords()
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                // The bean method takes no parameters. When the container asks for arguments it
                // gets an empty array of length 0, not null.
                args = new Object[0];
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 237, deployedSupport, args);

            bean.deleteCommitedChangeSetRecords();
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 237, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the three-string overload of deleteDataFromTables, under index 238. The Connection
     * overload below uses 239, so the container can tell the two apart even though the name is
     * shared.
     */
    public void deleteDataFromTables(String first, String second, String third)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = first;
                args[1] = second;
                args[2] = third;
            }
            // Index 238 must match the postInvoke call in this method, not the one in the
            // Connection overload.
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 238, deployedSupport, args);

            bean.deleteDataFromTables(first, second, third);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 238, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the deleteDataFromTables overload that takes a Connection, under index 239.
     */
    public void deleteDataFromTables(String first, String second, Connection connection)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = first;
                args[1] = second;
                // The Connection reference itself goes into the argument array when requested, and
                // the same object is passed on to the bean.
                args[2] = connection;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 239, deployedSupport, args);

            bean.deleteDataFromTables(first, second, connection);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 239, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteDevice under index 240.
     */
    public void deleteDevice(String deviceId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 240, deployedSupport, args);

            bean.deleteDevice(deviceId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 240, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteDeviceAuditMeta under index 241.
     */
    public void deleteDeviceAuditMeta(String deviceId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 241, deployedSupport, args);

            bean.deleteDeviceAuditMeta(deviceId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 241, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteDeviceType under index 242. Its one parameter is a primitive.
     */
    public void deleteDeviceType(int deviceTypeId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                // The int is boxed because the argument array holds only objects. The bean still
                // receives the primitive value, for example 7 as an Integer in args but as the int
                // 7 in the call.
                args[0] = new Integer(deviceTypeId);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 242, deployedSupport, args);

            bean.deleteDeviceType(deviceTypeId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 242, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteInstanceEntry under index 243.
     */
    public void deleteInstanceEntry(String instanceId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = instanceId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 243, deployedSupport, args);

            bean.deleteInstanceEntry(instanceId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 243, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyGroup under index 244.
     */
    public void deleteKeyGroup(String keyGroupId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 244, deployedSupport, args);

            bean.deleteKeyGroup(keyGroupId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 244, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyGroupMembers under index 245.
     */
    public void deleteKeyGroupMembers(String keyGroupId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 245, deployedSupport, args);

            bean.deleteKeyGroupMembers(keyGroupId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 245, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the one-argument deleteKeyMeta, under index 246. The three overloads use 246, 247
     * and 248 in order of parameter count, and each index belongs to exactly one signature.
     */
    public void deleteKeyMeta(String keyId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 246, deployedSupport, args);

            bean.deleteKeyMeta(keyId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 246, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the two-argument deleteKeyMeta, under index 247.
     */
    public void deleteKeyMeta(String keyId, boolean flag)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = keyId;
                // The boolean is boxed for the object array, while the bean call below still
                // passes the primitive.
                args[1] = new Boolean(flag);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 247, deployedSupport, args);

            bean.deleteKeyMeta(keyId, flag);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 247, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the three-argument deleteKeyMeta, under index 248.
     */
    public void deleteKeyMeta(String keyId, String secondId, boolean flag)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = keyId;
                args[1] = secondId;
                // The boolean is boxed only for the argument array, at position 2 to match its
                // parameter position.
                args[2] = new Boolean(flag);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 248, deployedSupport, args);

            bean.deleteKeyMeta(keyId, secondId, flag);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 248, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyMetabyUUID under index 249. The KLMKey reference is placed in the argument
     * array as is.
     */
    public void deleteKeyMetabyUUID(KLMKey key, String name, boolean flag)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key;
                args[1] = name;
                args[2] = new Boolean(flag);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 249, deployedSupport, args);

            bean.deleteKeyMetabyUUID(key, name, flag);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 249, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyStoreMeta under index 250.
     */
    public void deleteKeyStoreMeta(String keyStoreId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyStoreId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 250, deployedSupport, args);

            bean.deleteKeyStoreMeta(keyStoreId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 250, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteMachine under index 251. The two strings keep their parameter order in the
     * argument array.
     */
    public void deleteMachine(String first, String second)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = first;
                args[1] = second;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 251, deployedSupport, args);

            bean.deleteMachine(first, second);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 251, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteObject under index 252.
     */
    public void deleteObject(String objectId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = objectId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 252, deployedSupport, args);

            bean.deleteObject(objectId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 252, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps importDeviceBasedKeyGroup under index 253. This is the only method here that declares
     * two checked exceptions, and each has its own catch that records and rethrows it.
     */
    public void importDeviceBasedKeyGroup(String first, String second, Key key, KLMDeviceType deviceType)
            throws TklmDataStoreException, KLMException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[4];
                args[0] = first;
                args[1] = second;
                args[2] = key;
                args[3] = deviceType;
            }
            // Index 253 must also be the value passed to postInvoke in this method.
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 253, deployedSupport, args);

            bean.importDeviceBasedKeyGroup(first, second, key, deviceType);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (KLMException klmException) {
            // Any TklmDataStoreException is handled by the earlier clause, so only other
            // KLMException types reach this one. It is recorded and rethrown unchanged, like the
            // first.
            deployedSupport.setCheckedException(klmException);

            throw klmException;
        } catch (RemoteException remoteException) {
            // Failures that are not one of the two declared checked types fall through to here or
            // to the Throwable clause and are not rethrown.
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 253, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps importLicense under index 254. The license object is passed by reference both to the
     * container arguments and to the bean.
     */
    public void importLicense(KLMLicenseInfo licenseInfo) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = licenseInfo;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 254, deployedSupport, args);

            bean.importLicense(licenseInfo);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 254, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps mergeRecords under index 255, the highest index used in this class.
     */
    public void mergeRecords(List records, KMTMultiMasterInstance instance)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                // The list reference itself is placed in the argument array, with no copy made
                // here. The container and the bean therefore see the same list object.
                args[0] = records;
                args[1] = instance;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 255, deployedSupport, args);

            bean.mergeRecords(records, instance);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 255, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }
}
