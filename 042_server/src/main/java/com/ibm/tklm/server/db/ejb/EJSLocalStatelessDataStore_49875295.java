package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

/**
 * Local wrapper for the data store. Each method forwards its call to the data store
 * bean through the container, covering existence checks, import conflicts, alias
 * handles, backups and certificate lookups.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{
    /**
     * Forwards checkCertAliasExists to the bean under container control, using method index 0.
     * Every method in this class follows the same steps: take a deployed-support object, build
     * JACC arguments only if asked, call preInvoke, call the bean, call postInvoke, then hand the
     * support object back.
     */
    public boolean checkCertAliasExists(String arg0)
        throws TklmDataStoreException
    {
        // This is taken before the try block, so if this call throws, there is nothing to give
        // back. From this point on, every path returns the object in the inner finally below.
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        // This stays null unless the container reports that its authorization check needs the call
        // arguments. In that case null is what preInvoke receives.
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            // Building the argument array costs an allocation on every call, so it is done only
            // when the container asks for it.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                // Slots must follow the bean method's parameter order because the values are
                // handed over by position.
                _jacc_parms[0] = arg0;
            }
            // Index 0 names this method to the container and must match the index given to
            // postInvoke below. Each method in this class has its own index, 0 through 17 in
            // declaration order. The cast means the instance handed back must be a DataStoreBean.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 0, localEJSDeployedSupport, _jacc_parms);
            // If preInvoke throws, this line never runs and the bean is not reached. The failure
            // then goes to the catch blocks below like any other.
            localboolean = beanRef.checkCertAliasExists(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            // The declared exception is recorded as checked and then rethrown as the same object,
            // so callers see exactly what the bean threw.
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // The failure is recorded but not rethrown here. If postInvoke then returns normally,
            // this method returns the initial false.
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // This catches everything left, including errors, so postInvoke always runs with the
            // failure already recorded.
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // This runs on every path, including a rethrown checked exception and a failed
                // preInvoke, so each preInvoke is paired with a postInvoke using the same index.
                container.postInvoke(this, 0, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                // A RemoteException from postInvoke is recorded rather than thrown. Any other
                // throwable from postInvoke still propagates once the inner finally has run.
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                // This is kept in its own finally so the support object is handed back even when
                // postInvoke throws something other than RemoteException.
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // False means either that the bean answered false or that an unchecked failure was
        // recorded and not rethrown.
        return localboolean;
    }

    /**
     * Same sequence as checkCertAliasExists with method index 1. The argument array holds only the
     * alias string.
     */
    public boolean checkKeyAliasExists(String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 1 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 1, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.checkKeyAliasExists(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localboolean;
    }

    /**
     * Same sequence with method index 2 and no parameters.
     */
    public boolean existCertificatesWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            // With no parameters the array is still created, empty rather than left null. That way
            // a container that asked for arguments always receives an array.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[0];
            }
            // Index 2 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 2, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.existCertificatesWithNoBackup() ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // False also results when an unchecked failure was recorded and not rethrown.
        return localboolean;
    }

    /**
     * Same sequence with method index 3. As with existCertificatesWithNoBackup, an empty argument
     * array is built when the container asks for one.
     */
    public boolean existKeysWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[0];
            }
            // Index 3 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 3, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.existKeysWithNoBackup() ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localboolean;
    }

    /**
     * Same sequence with method index 4 and an empty argument array when requested.
     */
    public boolean existObjectsWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[0];
            }
            // Index 4 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 4, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.existObjectsWithNoBackup() ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localboolean;
    }

    /**
     * Same sequence with method index 5. All three strings go into the argument array in parameter
     * order.
     */
    public boolean isMachineAffinity(String arg0, String arg1, String arg2)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[3];
                _jacc_parms[0] = arg0;
                _jacc_parms[1] = arg1;
                _jacc_parms[2] = arg2;
            }
            // Index 5 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 5, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.isMachineAffinity(arg0, arg1, arg2) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localboolean;
    }

    /**
     * Same sequence with method index 6, copying the three strings in parameter order.
     */
    public boolean isRelationshipPending(String arg0, String arg1, String arg2)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[3];
                _jacc_parms[0] = arg0;
                _jacc_parms[1] = arg1;
                _jacc_parms[2] = arg2;
            }
            // Index 6 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 6, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.isRelationshipPending(arg0, arg1, arg2) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localboolean;
    }

    /**
     * Same sequence with method index 7 and a two-slot argument array.
     */
    public boolean memberExists(String arg0, String arg1)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        boolean localboolean = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[2];
                _jacc_parms[0] = arg0;
                _jacc_parms[1] = arg1;
            }
            // Index 7 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 7, localEJSDeployedSupport, _jacc_parms);
            localboolean = beanRef.memberExists(arg0, arg1) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 7, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localboolean;
    }

    /**
     * Same sequence with method index 8. Two checked exceptions are declared, and each has its own
     * catch. Both are therefore recorded as checked and rethrown as their own type, rather than
     * falling into the unchecked handling.
     */
    public ImportConflicts getChangeSetImportConflicts(SummaryManifest arg0)
        throws TklmDataStoreException, KLMException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        ImportConflicts localImportConflicts = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 8 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 8, localEJSDeployedSupport, _jacc_parms);
            localImportConflicts = beanRef.getChangeSetImportConflicts(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (KLMException ex)
        {
            // This is recorded as checked for the same reason as the TklmDataStoreException case.
            // Without this catch, a KLMException would reach the Throwable catch and be recorded
            // as unchecked.
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 8, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // Null means either that the bean returned null or that an unchecked failure was recorded
        // and not rethrown.
        return localImportConflicts;
    }

    /**
     * Same sequence as getChangeSetImportConflicts with method index 9, including the separate
     * catch for each declared exception.
     */
    public ImportConflicts getImportConflicts(SummaryManifest arg0)
        throws TklmDataStoreException, KLMException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        ImportConflicts localImportConflicts = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 9 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 9, localEJSDeployedSupport, _jacc_parms);
            localImportConflicts = beanRef.getImportConflicts(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (KLMException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 9, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // Null here has the same two causes as in getChangeSetImportConflicts.
        return localImportConflicts;
    }

    /**
     * Same sequence with method index 10. The handle passed in goes into the argument array as the
     * same reference, not a copy.
     */
    public AliasHandle createAliasHandle(AliasHandle arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        AliasHandle localAliasHandle = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 10 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 10, localEJSDeployedSupport, _jacc_parms);
            localAliasHandle = beanRef.createAliasHandle(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 10, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // This returns whatever handle the bean returned, or null after a recorded unchecked
        // failure.
        return localAliasHandle;
    }

    /**
     * Same sequence with method index 11. The prefix string is the only argument.
     */
    public AliasHandle getAliasHandleByPrefix(String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        AliasHandle localAliasHandle = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 11 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 11, localEJSDeployedSupport, _jacc_parms);
            localAliasHandle = beanRef.getAliasHandleByPrefix(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 11, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localAliasHandle;
    }

    /**
     * Same sequence with method index 12. The single string argument goes to the bean unchanged.
     */
    public KLMBackupDatabaseItem backup(String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        KLMBackupDatabaseItem localKLMBackupDatabaseItem = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 12 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 12, localEJSDeployedSupport, _jacc_parms);
            localKLMBackupDatabaseItem = beanRef.backup(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 12, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // Null is returned when an unchecked failure was recorded, as well as when the bean itself
        // returned null.
        return localKLMBackupDatabaseItem;
    }

    /**
     * Same sequence with method index 13. The certificate argument is stored in the argument array
     * by reference.
     */
    public KLMCertificate geCertificateMaterialBySKI(KLMCertificate arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        KLMCertificate localKLMCertificate = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 13 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 13, localEJSDeployedSupport, _jacc_parms);
            localKLMCertificate = beanRef.geCertificateMaterialBySKI(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 13, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localKLMCertificate;
    }

    /**
     * Same sequence with method index 14 and a single alias string.
     */
    public KLMCertificate getCertificateMaterialByAlias(String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        KLMCertificate localKLMCertificate = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[1];
                _jacc_parms[0] = arg0;
            }
            // Index 14 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 14, localEJSDeployedSupport, _jacc_parms);
            localKLMCertificate = beanRef.getCertificateMaterialByAlias(arg0) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 14, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localKLMCertificate;
    }

    /**
     * Same sequence with method index 15. Both strings are copied in parameter order.
     */
    public KLMCertificate lookupCertificateByAlias(String arg0, String arg1)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        KLMCertificate localKLMCertificate = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[2];
                _jacc_parms[0] = arg0;
                _jacc_parms[1] = arg1;
            }
            // Index 15 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 15, localEJSDeployedSupport, _jacc_parms);
            localKLMCertificate = beanRef.lookupCertificateByAlias(arg0, arg1) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 15, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localKLMCertificate;
    }

    /**
     * Same sequence with method index 16. Both strings are copied in parameter order.
     */
    public KLMCertificate lookupCertificateByUUID(String arg0, String arg1)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        KLMCertificate localKLMCertificate = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[2];
                _jacc_parms[0] = arg0;
                _jacc_parms[1] = arg1;
            }
            // Index 16 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 16, localEJSDeployedSupport, _jacc_parms);
            localKLMCertificate = beanRef.lookupCertificateByUUID(arg0, arg1) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 16, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        return localKLMCertificate;
    }

    /**
     * Same sequence with method index 17, the last index in this class. The KLMKeyStore argument
     * is placed in the array by reference, so the container sees the caller's object.
     */
    public KLMCertificate searchCertificateMeta(String arg0, KLMKeyStore arg1)
        throws TklmDataStoreException
    {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] _jacc_parms = null;
        KLMCertificate localKLMCertificate = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                _jacc_parms = new Object[2];
                _jacc_parms[0] = arg0;
                _jacc_parms[1] = arg1;
            }
            // Index 17 must match the postInvoke call below.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 17, localEJSDeployedSupport, _jacc_parms);
            localKLMCertificate = beanRef.searchCertificateMeta(arg0, arg1) ;
        }
        catch (TklmDataStoreException ex)
        {
            localEJSDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            localEJSDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 17, localEJSDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                localEJSDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(localEJSDeployedSupport);

            }

        }

        // Null is returned when an unchecked failure was recorded, as well as when the bean found
        // nothing.
        return localKLMCertificate;
    }

}
