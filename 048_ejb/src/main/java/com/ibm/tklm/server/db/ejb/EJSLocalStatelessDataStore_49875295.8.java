package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Local stateless data store wrapper. Forwards data store calls for certificates,
 * devices, machines, clients and key metadata to the bean, wrapping each call in the
 * container's pre-invoke and post-invoke handling.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {

    /**
     * Forwards the search that takes a single certificate name to the bean under method id 123.
     * The overload at the next method differs only in its sixth parameter type and uses id 124, so
     * each overload keeps its own id.
     */
    public List searchToBeExpiredCertificates(Date certStartDate, Date certExpDate, String email, Integer status, int metaOrder, String queryCertName)
            throws TklmDataStoreException {
        // Taken from the container before the try and handed back in the innermost finally, so it
        // is returned on every path, including when postInvoke throws.
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for the arguments, and preInvoke then receives null
        // rather than an array.
        Object[] os = (Object[]) null;
        List list = null;
        try {
            // Arguments are collected only when the container needs them. Slots 0 to 5 follow the
            // declaration order of the parameters.
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[6];
                os[0] = certStartDate;
                os[1] = certExpDate;
                os[2] = email;
                os[3] = status;
                // The int is boxed because the array holds objects; metaOrder 3 is stored as
                // Integer 3 in slot 4.
                os[4] = new Integer(metaOrder);
                os[5] = queryCertName;
            }
            // The bean instance comes back from preInvoke, and the call goes to that instance with
            // the original arguments rather than the array.
            list = ((DataStoreBean) (Object) container.preInvoke(this, 123, ejsDeployedSupport, os))
                    .searchToBeExpiredCertificates(certStartDate, certExpDate, email, status, metaOrder, queryCertName);
        } catch (TklmDataStoreException e) {
            // Recorded as a checked exception and rethrown unchanged to the caller. The finally
            // block still runs postInvoke before the exception leaves.
            ejsDeployedSupport.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            // This clause must sit between the data store exception and Throwable, because Java
            // rejects a catch that an earlier, wider clause makes unreachable.
            ejsDeployedSupport.setUncheckedLocalException(e);
        } catch (Throwable e) {
            // Covers runtime exceptions and errors from preInvoke as well as from the bean. They
            // are recorded but not rethrown here, so what the caller sees depends on postInvoke.
            ejsDeployedSupport.setUncheckedLocalException(e);
        } finally {
            try {
                // Runs on every path, after a normal return or after the exception has been
                // recorded, and uses the same id 123 that was passed to preInvoke.
                container.postInvoke(this, 123, ejsDeployedSupport);
            } catch (RemoteException e) {
                // A RemoteException from postInvoke is only recorded. Any other throwable from
                // postInvoke propagates after the inner finally and replaces an exception already
                // in flight.
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        // Returns null when the call ended in anything other than the data store exception and
        // postInvoke returned normally. Otherwise it returns the bean's result.
        return list;
    }

    /**
     * Overload that takes an array of date fields, under id 124. Slot 5 holds the same array
     * reference the caller passed.
     */
    public List searchToBeExpiredCertificates(Date startDate, Date endDate, String certificateName, Integer lifecycleState, int firstResult, String[] dateFields)
            throws TklmDataStoreException {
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
                // firstResult is boxed into slot 4, the same position metaOrder takes in the other
                // overload.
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
                container.postInvoke(this, 124, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return list;
    }

    /**
     * Eleven-parameter search under id 125. The array length of 11 matches the parameter count,
     * and slots 0 to 10 follow declaration order.
     */
    public List searchToBeExpiredCertificates(Date certStartDate, Date certExpDate, String email, Integer status, int metaOrder, String[] queryCertNames,
            int queryType, String sortOn, Map map, boolean ascending, CountHolder countHolder) throws TklmDataStoreException {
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
                // The name array goes in as the caller's reference, so the container and the bean
                // see the same array.
                os[5] = queryCertNames;
                os[6] = new Integer(queryType);
                os[7] = sortOn;
                os[8] = map;
                // Boxed into slot 9. Slot 6 holds queryType, boxed the same way.
                os[9] = new Boolean(ascending);
                // The same CountHolder object reaches both the container and the bean, so anything
                // the bean sets on it is visible to the caller.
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
                container.postInvoke(this, 125, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return list;
    }

    /**
     * No-argument call under id 126. When the container asks for arguments it gets an empty array,
     * not null.
     */
    public Map getAllCertsWithCertMaterial() throws TklmDataStoreException {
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
                container.postInvoke(this, 126, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return map;
    }

    /**
     * Same shape as the certificate material lookup, under id 127.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {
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
                container.postInvoke(this, 127, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return map;
    }

    /**
     * Id 128. The int device type id is boxed into slot 0 only when arguments are collected.
     */
    public Properties getDeviceTypeAttributes(int deviceTypeId) throws TklmDataStoreException {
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
                container.postInvoke(this, 128, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return properties;
    }

    /**
     * Void call under id 129. Failures other than the data store exception are recorded and not
     * rethrown here, so a normal return does not by itself show that the bean call completed.
     */
    public void acceptDevice(String deviceId, String location, String description) throws TklmDataStoreException {
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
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
                container.postInvoke(this, 129, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 130. The accept flag is boxed into slot 3, after the three strings in declaration order.
     */
    public void addDevice(String deviceId, String location, String description, boolean accept) throws TklmDataStoreException {
        EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] os = (Object[]) null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                os = new Object[4];
                os[0] = deviceId;
                os[1] = location;
                os[2] = description;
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
                container.postInvoke(this, 130, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 131. The members collection is stored in slot 0 as the caller's reference, and op is
     * boxed into slot 2.
     */
    public void addGroupMembers(Collection members, String groupName, int op) throws TklmDataStoreException {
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
                container.postInvoke(this, 131, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 132, with three string arguments in declaration order.
     */
    public void addMachine(String machineType, String clientMachine, String description) throws TklmDataStoreException {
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
                container.postInvoke(this, 132, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * One-argument overload under id 133. The overload that also takes an owner uses id 134.
     */
    public void deleteCertificateMeta(String serialNumber) throws TklmDataStoreException {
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
                container.postInvoke(this, 133, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 134. serialNumber goes in slot 0 and owner in slot 1.
     */
    public void deleteCertificateMeta(String serialNumber, String owner) throws TklmDataStoreException {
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
                container.postInvoke(this, 134, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 135. The single argument is passed through as given.
     */
    public void deleteClient(String machineType) throws TklmDataStoreException {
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
                container.postInvoke(this, 135, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 136, with the device id in slot 0.
     */
    public void deleteDevice(String deviceId) throws TklmDataStoreException {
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
                container.postInvoke(this, 136, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 137, with the device id in slot 0.
     */
    public void deleteDeviceAuditMeta(String deviceId) throws TklmDataStoreException {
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
                container.postInvoke(this, 137, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 138. deviceIndex is boxed into slot 0.
     */
    public void deleteDeviceType(int deviceIndex) throws TklmDataStoreException {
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
                container.postInvoke(this, 138, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * The deleteKeyMeta overloads are told apart by their ids: 139 takes one string, 140 takes a
     * string and a boolean, and 141 takes two strings.
     */
    public void deleteKeyMeta(String serialNumber) throws TklmDataStoreException {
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
                container.postInvoke(this, 139, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 140. vaultmode is boxed into slot 1.
     */
    public void deleteKeyMeta(String serialNumber, boolean vaultmode) throws TklmDataStoreException {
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
                container.postInvoke(this, 140, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }

    /**
     * Id 141. keyId goes in slot 0 and groupName in slot 1.
     */
    public void deleteKeyMeta(String keyId, String groupName) throws TklmDataStoreException {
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
                container.postInvoke(this, 141, ejsDeployedSupport);
            } catch (RemoteException e) {
                ejsDeployedSupport.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
    }
}
