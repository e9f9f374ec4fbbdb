package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Generated local stateless wrapper for the data store. Each query method runs
 * the matching call on the bean through the container's invocation steps.
 * The container field is inherited from EJSLocalWrapper.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
              implements DataStoreLocal
{

    /**
     * Runs searchKeysMeta on the bean under container method index 107. The bean's
     * TklmDataStoreException reaches the caller unchanged. Any other failure is handed to the
     * container through setUncheckedLocalException.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, String[] arg1, int arg2, int arg3) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        // Stays null unless the bean call returns normally.
        java.util.Collection ___result = null;
        try
        {
            // The argument array is built only when the container asks for it. Otherwise args
            // stays null and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[4];
                args[0] = arg0;
                args[1] = arg1;
                // Primitives go into the Object array as wrappers, so a call with arg2 = 25 stores
                // Integer 25 in slot 2. Slots follow the parameter order, and the array length
                // equals the parameter count.
                args[2] = new Integer(arg2);
                args[3] = new Integer(arg3);
            }
            // preInvoke returns the bean instance for this call. It is cast to DataStoreBean
            // before the matching method runs on it with the original arguments.
            ___result = ((DataStoreBean)container.preInvoke(this, 107, s, args)).searchKeysMeta(arg0, arg1, arg2, arg3);
    
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared checked exception is recorded on s first and then rethrown unchanged,
            // so postInvoke in the finally sees it.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // The RemoteException is recorded on s but not rethrown here. Whatever reaches the
            // caller is left to setUncheckedLocalException and postInvoke. If neither throws, the
            // method returns the null still held in ___result.
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            // Any other Throwable, including runtime exceptions and errors from the bean, is
            // recorded the same way as a RemoteException.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // postInvoke must get the same index, 107, that preInvoke received. Each method in
                // this class uses its own number, including overloads that share a name.
                container.postInvoke(this, 107, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // Returning s sits in an inner finally, so it runs even when postInvoke throws. s
                // must not be touched after this call.
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    /**
     * Runs searchLatestDeviceAuditMetaForDevice on the bean under index 108. Exception handling
     * matches searchKeysMeta.
     */
    public java.util.Collection searchLatestDeviceAuditMetaForDevice(String arg0) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 108 given to preInvoke.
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

    /**
     * Runs getLastBackupDate on the bean under index 109. Exception handling matches
     * searchKeysMeta.
     */
    public java.util.Date getLastBackupDate() 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = (java.lang.Object[])null;
        java.util.Date ___result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // This method takes no parameters, so when arguments are wanted it passes an empty
                // array rather than null.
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
                // Must match the 109 given to preInvoke.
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

    /**
     * Runs the one-argument getDeviceFamilyList under index 110. The ten-argument overload uses a
     * different index, 111.
     */
    public java.util.List getDeviceFamilyList(Integer arg0) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 110 given to preInvoke.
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

    /**
     * Runs the ten-argument getDeviceFamilyList under index 111. Exception handling matches
     * searchKeysMeta.
     */
    public java.util.List getDeviceFamilyList(Integer arg0, int arg1, int arg2, String arg3, java.util.Map arg4, boolean arg5, com.ibm.tklm.server.api.rest.CountHolder arg6, String arg7, java.util.Collection arg8, java.util.Collection arg9) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // arg1, arg2 and arg5 are boxed. For example, arg1 = 0, arg2 = 50 and arg5 = true
                // become Integer 0, Integer 50 and Boolean true in slots 1, 2 and 5.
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
                // Must match the 111 given to preInvoke.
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

    /**
     * Runs getKeyMaterial under index 112. It declares two checked exceptions, and each has its
     * own catch clause that records it on s and rethrows it as is.
     */
    public java.util.List getKeyMaterial(String arg0, Integer arg1, Integer arg2) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, 
com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException
    {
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
            // TklmStoreSqlException is recorded and rethrown before the TklmDataStoreException
            // clause is considered.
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
                // Must match the 112 given to preInvoke.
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

    /**
     * Runs the one-argument searchKeyGroups under index 113. The two- and eight-argument overloads
     * use 114 and 115.
     */
    public java.util.List searchKeyGroups(int arg0) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 113 given to preInvoke.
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

    /**
     * Runs the two-argument searchKeyGroups under index 114.
     */
    public java.util.List searchKeyGroups(int arg0, int[] arg1) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // The int array is an object already, so it is stored in the slot as is, without
                // boxing.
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
                // Must match the 114 given to preInvoke.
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

    /**
     * Runs the eight-argument searchKeyGroups under index 115. The CountHolder in arg7 is passed
     * through to the bean.
     */
    public java.util.List searchKeyGroups(int arg0, int[] arg1, int arg2, int arg3, String arg4, java.util.Map arg5, boolean arg6, com.ibm.tklm.server.api.rest.CountHolder arg7) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 115 given to preInvoke.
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

    /**
     * Runs the three-argument searchKeysInGroup under index 116. The six-argument overload uses
     * 117.
     */
    public java.util.List searchKeysInGroup(String arg0, String arg1, int arg2) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 116 given to preInvoke.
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

    /**
     * Runs the six-argument searchKeysInGroup under index 117.
     */
    public java.util.List searchKeysInGroup(String arg0, String arg1, int arg2, int arg3, boolean arg4, com.ibm.tklm.server.api.rest.CountHolder arg5) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 117 given to preInvoke.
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

    /**
     * Runs the five-argument searchKeysInKeyStore under index 118. The six-argument overload adds
     * a String array and uses 119.
     */
    public java.util.List searchKeysInKeyStore(String arg0, String arg1, int[] arg2, String[] arg3, int arg4) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 118 given to preInvoke.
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

    /**
     * Runs the six-argument searchKeysInKeyStore under index 119.
     */
    public java.util.List searchKeysInKeyStore(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, String[] arg5) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 119 given to preInvoke.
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

    /**
     * Runs the seven-argument searchKeysInKeyStoreUsingAliasPattern under index 120. This overload
     * declares no checked exception, so there is no rethrow clause. Every failure from the bean
     * goes through setUncheckedLocalException.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, int arg5, String[] arg6) 
    {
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
                // Two int parameters here, arg4 and arg5, are boxed into slots 4 and 5.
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
                // Must match the 120 given to preInvoke.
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

    /**
     * Runs the ten-argument searchKeysInKeyStoreUsingAliasPattern under index 121. Like the
     * seven-argument overload, it declares no checked exception, so all failures are recorded as
     * unchecked.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, int arg5, String[] arg6, String arg7, boolean arg8, com.ibm.tklm.server.api.rest.CountHolder arg9) 
    {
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
                // Must match the 121 given to preInvoke.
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

    /**
     * Runs the six-argument searchKeysInKeyStoreUsingAliasPattern under index 122. Unlike the
     * other two overloads of this name, it declares TklmDataStoreException and rethrows it
     * unchanged.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(String arg0, String arg1, int[] arg2, String[] arg3, int arg4, String[] arg5) 
throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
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
                // Must match the 122 given to preInvoke.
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

} // class
