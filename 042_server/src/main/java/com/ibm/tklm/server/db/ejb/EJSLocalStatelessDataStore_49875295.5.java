package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;

import java.sql.Timestamp;

/**
 * Local view of the stateless DataStore bean. Every method follows one pattern. It takes a
 * per-call support object from the container and calls preInvoke to get a DataStoreBean. It
 * forwards the arguments unchanged, then runs postInvoke and hands the support object back in
 * nested finally blocks.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements
        DataStoreLocal {
    public int getKeyCountInKeyStore(String arg0, String arg1, int[] arg2, String[] arg3) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        // This method index is passed to both preInvoke and postInvoke for one call, and the two
        // must get the same value. Each method, and each overload, has its own index. So 73 here
        // and 74 for the five-argument overload must not be swapped or reused by another method.
        final int method = 73;
        Object[] arguments = null;
        // Stays 0 if the bean call does not complete and control still reaches the return.
        int rc = 0;

        try {
            // The argument array is built only when the container reports that JACC authorization
            // needs the call arguments. Otherwise null goes to preInvoke. Element order must match
            // the bean method's parameter order.
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[4];
                arguments[0] = arg0;
                arguments[1] = arg1;
                arguments[2] = arg2;
                arguments[3] = arg3;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            // This line, the index, the array size and the return type are the only parts that
            // differ from one method to the next.
            rc = bean.getKeyCountInKeyStore(arg0, arg1, arg2, arg3);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    /**
     * This overload takes a fifth array argument. Its own index, 74, keeps the container from
     * treating it as the four-argument method.
     */
    public int getKeyCountInKeyStore(String arg0, String arg1, int[] arg2, String[] arg3, String[] arg4) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 74;
        Object[] arguments = null;
        int rc = 0;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[5];
                arguments[0] = arg0;
                arguments[1] = arg1;
                arguments[2] = arg2;
                arguments[3] = arg3;
                arguments[4] = arg4;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.getKeyCountInKeyStore(arg0, arg1, arg2, arg3, arg4);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public int getKeyGroupType(String arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 75;
        Object[] arguments = null;
        int rc = 0;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.getKeyGroupType(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public int removeDeviceTypeAttribute(int arg0, int arg1, String arg2) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 76;
        Object[] arguments = null;
        int rc = 0;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[3];
                // The ints are boxed because the argument array holds objects. The bean still
                // receives the primitive values.
                arguments[0] = new Integer(arg0);
                arguments[1] = new Integer(arg1);
                arguments[2] = arg2;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.removeDeviceTypeAttribute(arg0, arg1, arg2);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public int removeDeviceTypeAttribute(int arg0, String arg1) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        // Its index differs from the three-argument overload at 76, though both forward to
        // removeDeviceTypeAttribute.
        final int method = 77;
        Object[] arguments = null;
        int rc = 0;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[2];
                arguments[0] = new Integer(arg0);
                arguments[1] = arg1;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.removeDeviceTypeAttribute(arg0, arg1);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public Boolean isOneKeyInNonCompromisedState(String arg0, int arg1) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 78;
        Object[] arguments = null;
        // The result starts as null. If the bean call does not complete and control still reaches
        // the return, callers get null rather than true or false.
        Boolean rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[2];
                arguments[0] = arg0;
                arguments[1] = new Integer(arg1);
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.isOneKeyInNonCompromisedState(arg0, arg1);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public Integer getObjectCountsToAClient(String arg0, KMTObjectTypeEnum arg1) throws TklmDataStoreException, KLMException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 79;
        Object[] arguments = null;
        Integer rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[2];
                arguments[0] = arg0;
                arguments[1] = arg1;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.getObjectCountsToAClient(arg0, arg1);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (KLMException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String backup(String arg0, String arg1) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 80;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[2];
                arguments[0] = arg0;
                arguments[1] = arg1;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.backup(arg0, arg1);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String createDeviceAuditMeta(KLMDeviceAudit arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 81;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.createDeviceAuditMeta(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String createDeviceMeta(KLMDevice arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 82;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.createDeviceMeta(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String createGroup(KLMGroup arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 83;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.createGroup(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String createKeyStoreMeta(KLMKeyStore arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 84;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.createKeyStoreMeta(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String createTemplateMeta(KLMTemplate arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 85;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.createTemplateMeta(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String getAliasBySKI(KLMKey arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 86;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.getAliasBySKI(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String getLastKeyAlias(String arg0) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 87;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.getLastKeyAlias(arg0);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String lookupDBVersion() throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 88;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // The method takes no parameters. When arguments are requested, an empty array is
                // passed, not null.
                arguments = new Object[0];
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.lookupDBVersion();

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String testA(String arg0) {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 89;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.testA(arg0);

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public String testB(String arg0) {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 90;
        Object[] arguments = null;
        String rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[1];
                arguments[0] = arg0;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.testB(arg0);

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }

    public Timestamp getLastUsedDate(String arg0, String arg1) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = container.getEJSDeployedSupport(this);
        final int method = 91;
        Object[] arguments = null;
        // Stays null if the bean call does not complete and control still reaches the return.
        Timestamp rc = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                arguments = new Object[2];
                arguments[0] = arg0;
                arguments[1] = arg1;
            }
            EJSDeployedSupport s = deployedSupport;
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this, method, s, arguments);

            rc = bean.getLastUsedDate(arg0, arg1);

        } catch (TklmDataStoreException exc) {
            deployedSupport.setCheckedException(exc);
            throw exc;

        } catch (java.rmi.RemoteException exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } catch (Throwable exc) {
            deployedSupport.setUncheckedLocalException(exc);
        } finally {
            try {
                container.postInvoke(this, method, deployedSupport);

            } catch (java.rmi.RemoteException exc) {
                deployedSupport.setUncheckedLocalException(exc);

            } finally {
                container.putEJSDeployedSupport(deployedSupport);
            }
        }
        return rc;
    }
}
