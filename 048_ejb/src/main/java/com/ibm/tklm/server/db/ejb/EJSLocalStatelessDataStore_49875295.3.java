package com.ibm.tklm.server.db.ejb;

/**
 * Local view of DataStoreLocal that sends every call through the container. Each method gets a
 * deployed-support object, calls preInvoke to get the bean, delegates to it, then always runs
 * postInvoke and hands the support object back. Each method passes one fixed number to both
 * preInvoke and postInvoke, and overloads get separate numbers (39 and 40, 41 and 42). A number
 * must not be reused or shifted when a method is added or moved.
 */
public class EJSLocalStatelessDataStore_49875295 extends com.ibm.ejs.container.EJSLocalWrapper implements DataStoreLocal {

    /**
     * Delegates under number 36. Returns 0 when a non-checked failure is recorded and the
     * recording call returns instead of throwing.
     */
    public int countDevicesReferencingKeyGroup(String keyGroupName, int groupKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Taken before the try so the inner finally can always give it back, even when preInvoke
        // itself fails.
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Default result. The trailing return hands it out when a RemoteException or other
        // Throwable is only recorded and not rethrown here.
        int infVar1 = 0;
        Object[] ___args = null;
        try {
            // The argument array is built only when the container asks for it; otherwise preInvoke
            // receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                ___args[0] = keyGroupName;
                // The primitive argument is boxed so it fits in the Object array. Slot order
                // follows parameter order.
                ___args[1] = new Integer(groupKey);
            }
            // preInvoke returns Object. A result that is not a DataStoreBean raises
            // ClassCastException, which the Throwable catch records.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 36, s, ___args);
            infVar1 = beanRef.countDevicesReferencingKeyGroup(keyGroupName, groupKey);
            // Returning here still runs the finally block, so postInvoke happens after the value
            // has been computed.
            return infVar1;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex0) {
            // The declared exception is recorded as checked and rethrown unchanged, so callers see
            // the bean's own exception.
            s.setCheckedException(ex0);
            throw ex0;
        } catch (java.rmi.RemoteException ex1) {
            s.setUncheckedLocalException(ex1);
        } catch (Throwable ex2) {
            s.setUncheckedLocalException(ex2);
        } finally {
            try {
                // Uses the same number as preInvoke so the container can pair the two calls.
                container.postInvoke(this, 36, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                // Runs even if postInvoke throws, so the support object is not held past the call.
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached only after a RemoteException or Throwable has been recorded, and returns 0.
        return infVar1;
    }

    /**
     * Same flow under number 37. Yields 0 when a non-checked failure is recorded and control comes
     * back.
     */
    public int getClientCount(String groupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar2 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Same flow under number 38. Both String arguments go into the argument array in parameter
     * order.
     */
    public int getKeyCountInGroup(String status, String group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar3 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                ___args[0] = status;
                ___args[1] = group;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 38, s, ___args);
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
     * Four-argument overload under number 39. The arrays are placed in the argument slots as the
     * same references this method received.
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
                ___args[2] = storeAttributesSet;
                ___args[3] = storeAttributesoper;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 39, s, ___args);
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
     * Five-argument overload under number 40, kept apart from the four-argument form so the
     * container can tell the two calls apart.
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
     * Three-argument overload under number 41. Both int parameters are boxed before status.
     */
    public int removeDeviceTypeAttribute(int deviceType, int attributeId, String status) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar6 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[3];
                ___args[0] = new Integer(deviceType);
                ___args[1] = new Integer(attributeId);
                ___args[2] = status;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 41, s, ___args);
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
     * Two-argument overload under number 42, kept apart from the three-argument form.
     */
    public int removeDeviceTypeAttribute(int deviceType, String status) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        int infVar7 = 0;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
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
     * Number 43. The default result is null, not Boolean.FALSE, so callers get null when control
     * falls through after a recorded failure.
     */
    public java.lang.Boolean isOneKeyInNonCompromisedState(String keyGroupName, int groupKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Boolean infVar8 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
                ___args[0] = keyGroupName;
                ___args[1] = new Integer(groupKey);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 43, s, ___args);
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
     * Number 44. Returns null when a non-checked failure is recorded and control falls through.
     */
    public String createDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit audit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar9 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 45. Returns null when a non-checked failure is recorded and control falls through.
     */
    public String createDeviceMeta(com.ibm.tklm.common.vobjects.KLMDevice device) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar10 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 46. Returns null when a non-checked failure is recorded and control falls through.
     */
    public String createGroup(com.ibm.tklm.common.vobjects.KLMGroup group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar11 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 47. Returns null when a non-checked failure is recorded and control falls through.
     */
    public String createKeyStoreMeta(com.ibm.tklm.common.vobjects.KLMKeyStore group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar12 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 48. Returns null when a non-checked failure is recorded and control falls through.
     */
    public String createTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate template) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar13 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 49. The whole KLMKey object is passed as the single argument. Returns null on
     * fall-through.
     */
    public String getAliasBySKI(com.ibm.tklm.common.vobjects.KLMKey keyToBeFound) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar14 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 50. Returns null when a non-checked failure is recorded and control falls through.
     */
    public String getLastKeyAlias(String GroupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar15 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 51. With no parameters, an empty array rather than null goes to preInvoke when the
     * container asks for arguments.
     */
    public String lookupDBVersion() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar16 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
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
     * Number 52. No checked exception is declared, so there is no catch that rethrows. Every
     * failure is only recorded, and the method may then return null.
     */
    public String testA(String keygrp) {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar17 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 53. Same as testA: failures are only recorded, and null comes back on fall-through.
     */
    public String testB(String keygrp) {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        String infVar18 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[1];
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
     * Number 54. Returns a null Timestamp when a non-checked failure is recorded and control falls
     * through.
     */
    public java.sql.Timestamp getLastUsedDate(String keystore, String groupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.sql.Timestamp infVar19 = null;
        Object[] ___args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                ___args = new Object[2];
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
                container.postInvoke(this, 54, s);
            } catch (java.rmi.RemoteException ex3) {
                s.setUncheckedLocalException(ex3);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return infVar19;
    }
}
