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
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import java.rmi.RemoteException;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import java.sql.Timestamp;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import java.util.Collection;
import java.util.Map;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import java.security.Key;
import java.util.List;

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

/**
 * Local view of the data store that forwards each DataStoreLocal call to a DataStoreBean instance
 * obtained from the container. Every method follows the same sequence: get a deployed-support
 * object, optionally collect JACC arguments, call preInvoke, call the bean, record any exception
 * on the support object, call postInvoke, and hand the support object back. Each method passes its
 * own method index to both preInvoke and postInvoke. This file uses 18 to 36, and overloads get
 * separate numbers.
 */



	/*
	 * searchCertChainMeta
	 */
	public KLMCertificate[] searchCertChainMeta(KLMKey key) throws TklmDataStoreException {
		      // Forwards searchCertChainMeta(KLMKey) under method index 18. The support object is
		      // obtained before the try so that the finally block can always return it to the
		      // container.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      // This stays null unless the container reports that JACC needs the call arguments,
		      // and preInvoke accepts either form.
		      Object[] _jacc_arguments =
		      null;
		      // This is declared outside the try so the final return can read it. It is assigned
		      // only when the bean call completes.
		      KLMCertificate[] _EJB_return = null;
		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              // The array length must equal the method's parameter count. Here that is
		              // one, for key.
		              _jacc_arguments =

		                  new Object[1];

		              // Slots follow parameter order, so slot 0 holds the first parameter.
		              _jacc_arguments[0] = key;
		          }

		          // preInvoke receives index 18 and returns the bean instance the call runs on.
		          // postInvoke below must use the same index, otherwise the container ends a
		          // different method than it began.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)    container.preInvoke(this, 18, s,_jacc_arguments)).searchCertChainMeta(key);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          // The checked exception is recorded on s before the rethrow, so postInvoke sees
		          // it as an application exception. The caller receives the same
		          // TklmDataStoreException object.
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          // This catch must stay after the TklmDataStoreException catch and before the
		          // Throwable catch, because Java rejects a catch for a subclass placed after its
		          // superclass.
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          // Any other failure from preInvoke or the bean, including runtime exceptions and
		          // errors, is recorded on s as an unchecked local exception.
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          // The nested try ensures the support object is returned even when postInvoke
		          // throws.
		          try
		          {
		              // This runs on every path: after a result, after a rethrown
		              // TklmDataStoreException, and after a recorded unchecked exception.
		              container.postInvoke(this, 18, s);
		          }
		          catch (java.rmi.RemoteException ex)
		          {
		              // A RemoteException from postInvoke is recorded on the same s that preInvoke
		              // used.
		              s.setUncheckedLocalException(ex);
		          }
		          finally
		          {
		              // This returns s to the container, so s must not be used after this line.
		              container.putEJSDeployedSupport(s);
		          }
		      }
		      // This holds the bean's result when the bean call completed, and null when it did
		      // not.
		      return _EJB_return;
	}

	/*
	 * searchCertChainMeta
	 */
	public KLMCertificate[]  searchCertChainMeta(String id) throws TklmDataStoreException {
		      // Overload taking a String id. Its index is 19, distinct from the KLMKey overload's
		      // 18, so the container can tell the two apart.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMCertificate[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              // The id is passed through as given. A null id is stored as null.
		              _jacc_arguments[0] = id;
		          }

		          // Index 19 must match the postInvoke call in this method's finally block.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 19, s,_jacc_arguments)).searchCertChainMeta(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 19, s);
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
		      return _EJB_return;
	}


	/*
	 * searchCertificates
	 */
	public KLMCertificate[]  searchCertificates(String criteria) throws TklmDataStoreException {
		      // Forwards searchCertificates under index 20. The criteria string reaches the bean
		      // unchanged.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMCertificate[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = criteria;
		          }

		          // Index 20 is used here and again in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 20, s,_jacc_arguments)).searchCertificates(criteria);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 20, s);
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
		      return _EJB_return;
	}

	/*
	 * addClient
	 */
	public KLMClient addClient(KLMClient client)
			throws TklmDataStoreException {
		      // Forwards addClient under index 21. The method returns whatever KLMClient the bean
		      // returns.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMClient _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = client;
		          }

		          // Index 21 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 21, s,_jacc_arguments)).addClient(client);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 21, s);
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
		      return _EJB_return;
	}

	/*
	 * getClient
	 */
	public KLMClient getClient(String id, int type) throws TklmDataStoreException {
		      // Forwards getClient under index 22 with two parameters, id and type.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMClient _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              // There are two slots, matching the two parameters.
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = id;

		              // The int is boxed because the JACC array holds Objects only. For example,
		              // type 3 is stored as an Integer with value 3.
		              _jacc_arguments[1] = new Integer(type);
		          }

		          // Index 22 must match the postInvoke call in this method's finally block.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 22, s,_jacc_arguments)).getClient(id,type);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 22, s);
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
		      return _EJB_return;
	}


	/*
	 * getClientToAnObject
	 */
	public KLMClient  getClientToAnObject(String objectId) throws TklmDataStoreException {
		      // Forwards getClientToAnObject under index 23.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMClient _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = objectId;
		          }

		          // Index 23 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 23, s,_jacc_arguments)).getClientToAnObject(objectId);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 23, s);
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
		      return _EJB_return;
	}


	/*
	 * lookupDevice
	 */
	public KLMDevice lookupDevice(String deviceId, boolean flag) throws TklmDataStoreException {
		      // Forwards lookupDevice under index 24. The boolean flag is passed to the bean
		      // unchanged.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDevice _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = deviceId;

		              // The boolean is boxed for the Object array, so slot 1 holds true or false
		              // as a Boolean.
		              _jacc_arguments[1] = new Boolean(flag);
		          }

		          // Index 24 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 24, s,_jacc_arguments)).lookupDevice(deviceId,flag);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 24, s);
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
		      return _EJB_return;
	}



	/*
	 * lookupDeviceByAlias1
	 */
	public KLMDevice lookupDeviceByAlias1(String alias, boolean flag) throws TklmDataStoreException {
		      // Forwards lookupDeviceByAlias1 under index 25 with an alias and a flag.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDevice _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = alias;

		              // The boolean flag is boxed the same way as in lookupDevice.
		              _jacc_arguments[1] = new Boolean(flag);
		          }

		          // Index 25 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 25, s,_jacc_arguments)).lookupDeviceByAlias1(alias,flag);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 25, s);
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
		      return _EJB_return;
	}



	/*
	 * lookupDeviceAuditMeta
	 */
	public KLMDeviceAudit lookupDeviceAuditMeta(String id) throws TklmDataStoreException {
		      // Forwards lookupDeviceAuditMeta under index 26.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceAudit _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = id;
		          }

		          // Index 26 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 26, s,_jacc_arguments)).lookupDeviceAuditMeta(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 26, s);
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
		      return _EJB_return;
	}


	/*
	 * createDeviceType
	 */
	public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
			throws TklmDataStoreException {
		      // Forwards createDeviceType under index 27. The method returns the KLMDeviceType
		      // produced by the bean.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceType _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = deviceType;
		          }

		          // Index 27 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 27, s,_jacc_arguments)).createDeviceType(deviceType);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 27, s);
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
		      return _EJB_return;
	}

	/*
	 * lookupDeviceType
	 */
	public KLMDeviceType lookupDeviceType(int id) throws TklmDataStoreException {
		      // Forwards the int overload of lookupDeviceType under index 28. The String overload
		      // uses 29.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceType _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              // The int id is boxed for the Object array. For example, id 5 is stored as
		              // an Integer with value 5.
		              _jacc_arguments[0] = new Integer(id);
		          }

		          // Index 28 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 28, s,_jacc_arguments)).lookupDeviceType(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 28, s);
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
		      return _EJB_return;
	}

	/*
	 * lookupDeviceType
	 */
	public KLMDeviceType  lookupDeviceType(String name) throws TklmDataStoreException {
		      // Forwards the String overload of lookupDeviceType under index 29.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMDeviceType _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = name;
		          }

		          // Index 29 keeps this overload apart from the int overload's 28.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 29, s,_jacc_arguments)).lookupDeviceType(name);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 29, s);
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
		      return _EJB_return;
	}


	/*
	 * lookupGroup
	 */
	public KLMGroup lookupGroup(String name) throws TklmDataStoreException {
		      // Forwards lookupGroup under index 30.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMGroup _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = name;
		          }

		          // Index 30 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 30, s,_jacc_arguments)).lookupGroup(name);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 30, s);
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
		      return _EJB_return;
	}


	/*
	 * getKeyMaterialBySKI
	 */
	public KLMKey getKeyMaterialBySKI(KLMKey key)
			throws TklmDataStoreException {
		      // Forwards getKeyMaterialBySKI under index 31. The KLMKey argument is passed through
		      // unchanged.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKey _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = key;
		          }

		          // Index 31 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 31, s,_jacc_arguments)).getKeyMaterialBySKI(key);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 31, s);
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
		      return _EJB_return;
	}


	/*
	 * getKeyStoreMeta
	 */
	public KLMKeyStore  getKeyStoreMeta(String id) throws TklmDataStoreException {
		      // Forwards getKeyStoreMeta under index 32.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKeyStore _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = id;
		          }

		          // Index 32 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 32, s,_jacc_arguments)).getKeyStoreMeta(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 32, s);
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
		      return _EJB_return;
	}


	/*
	 * lookupKeyStore
	 */
	public KLMKeyStore lookupKeyStore(String id) throws TklmDataStoreException {
		      // Forwards lookupKeyStore under index 33. It takes the same parameter type as
		      // getKeyStoreMeta but has its own index.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKeyStore _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[1];

		              _jacc_arguments[0] = id;
		          }

		          // Index 33 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 33, s,_jacc_arguments)).lookupKeyStore(id);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 33, s);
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
		      return _EJB_return;
	}


	/*
	 * searchAllKeyStoreMeta
	 */
	public KLMKeyStore[] searchAllKeyStoreMeta() throws TklmDataStoreException {
		      // Forwards searchAllKeyStoreMeta under index 34. The method has no parameters.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKeyStore[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              // When JACC needs arguments, it gets a zero-length array rather than null,
		              // because there are no parameters to collect.
		              _jacc_arguments =

		                  new Object[0];

		          }

		          // Index 34 is shared with postInvoke below.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 34, s,_jacc_arguments)).searchAllKeyStoreMeta();
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 34, s);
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
		      return _EJB_return;
	}


	/*
	 * getKeyMaterialByAlias
	 */
	public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes objectType)
			throws TklmDataStoreException {
		      // Forwards getKeyMaterialByAlias under index 35 with an alias and an object type.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKey[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = alias;

		              // The ObjectTypes value is already an object reference, so it is stored
		              // without boxing.
		              _jacc_arguments[1] = objectType;
		          }

		          // Index 35 must match postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 35, s,_jacc_arguments)).getKeyMaterialByAlias(alias,objectType);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 35, s);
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
		      return _EJB_return;
	}


 

	/*
	 * lookupKeyByAlias
	 */
	public KLMKey[] lookupKeyByAlias(String alias, String qualifier)
			throws TklmDataStoreException {
		      // Forwards lookupKeyByAlias under index 36 with an alias and a qualifier.
		      EJSDeployedSupport s = (EJSDeployedSupport)
		        container.getEJSDeployedSupport(this);
		
		      KLMKey[] _EJB_return = null;
		      
		      Object[] _jacc_arguments =
		      null;

		      try {
		          // Get the JACC arguments if required
		          if (container.doesJaccNeedsEJBArguments(this))
		          {
		              _jacc_arguments =

		                  new Object[2];

		              _jacc_arguments[0] = alias;

		              // The qualifier is stored in slot 1 after the alias, following the parameter
		              // order.
		              _jacc_arguments[1] = qualifier;
		          }

		          // Index 36 is used here and in postInvoke.
		          _EJB_return =
		              ((com.ibm.tklm.server.db.ejb.DataStoreBean)
		                  (com.ibm.tklm.server.db.ejb.DataStoreBean)               container.preInvoke(this, 36, s,_jacc_arguments)).lookupKeyByAlias(alias,qualifier);
		      }
		      catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex)
		      {
		          s.setCheckedException(_ex);
		          throw _ex;
		      }
		      catch (java.rmi.RemoteException ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      catch (Throwable ex)
		      {
		          s.setUncheckedLocalException(ex);
		      }
		      finally
		      {
		          try
		          {
		              container.postInvoke(this, 36, s);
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
		      return _EJB_return;
	}


/**
 * Local wrapper for DataStoreLocal. Every method follows the same pattern: take an
 * EJSDeployedSupport from the container, call preInvoke to get the DataStoreBean, forward the call
 * with the same arguments, then call postInvoke and hand the support object back. Each method
 * passes a number to both preInvoke and postInvoke. Within one method the two numbers must stay
 * equal, and each method here uses a different one, 37 through 54 in declaration order.
 */

	/**
	 * Forwards to the bean's lookupMachine, using number 37. The other methods in this class
	 * repeat this structure, so a change to the exception handling or cleanup here belongs in all
	 * of them.
	 */
	public KLMMachineIdentifier lookupMachine(String aMachineName) throws TklmDataStoreException {
		// The support object is taken before the try block so that the finally block below can
		// always return it, including when preInvoke itself fails.
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KLMMachineIdentifier output = null;
        try
        {
            // The argument array is built only when the container asks for it; otherwise
            // afterCompletionData stays null when it is passed to preInvoke.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // The array length and slot order follow the parameter list. Here there is one
                // slot, for aMachineName.
                Object[] callArguments = new Object[1];
                callArguments[0] = aMachineName;
                afterCompletionData = callArguments;
            }
            // The number passed here must match the one passed to postInvoke in the finally block.
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 37, s, afterCompletionData);

            output = ejb.lookupMachine(aMachineName);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The checked data store exception is recorded on s and then rethrown unchanged, so
            // callers see the exception the bean threw. This catch must stay ahead of the
            // Throwable catch, because Java rejects a more specific catch placed after Throwable.
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            // This method declares only TklmDataStoreException, so a RemoteException cannot be
            // rethrown here as it is. Instead it is handed to s as an unchecked local exception.
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            // Any other failure, including runtime exceptions and errors, is also handed to s. If
            // that call returns normally, execution reaches the return below with output still
            // null.
            s.setUncheckedLocalException(t);
        }
        finally
        {
            // postInvoke runs on every path, including after the checked exception has been
            // rethrown.
            try
            {
                // This uses the same number as the preInvoke call above.
                container.postInvoke(this, 37, s);
            }
            catch(RemoteException ex)
            {
            	// A RemoteException from postInvoke is handed to s in the same way as one from the
            	// bean call.
            	s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This runs even when postInvoke fails, so the support object is always given back
                // to the container.
                container.putEJSDeployedSupport(s);
            }
        }
        // The value is null unless the bean call completed.
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 38. Both strings go into the argument array in
	 * parameter order.
	 */
	public KLMTemplate[] searchTemplateMeta(String attr, String attrPairs) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KLMTemplate[] output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are two slots, with attr first, matching the parameter list.
                Object[] callArguments = new Object[2];
                callArguments[0] = attr;
                callArguments[1] = attrPairs;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 38, s, afterCompletionData);

            output = ejb.searchTemplateMeta(attr, attrPairs);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 38, s);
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
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 39. The bean's return value is passed back to
	 * the caller as it is.
	 */
	public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTExportKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 39, s, afterCompletionData);

            output = ejb.createExportKeyGroupOperationEntry(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 39, s);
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
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 40. The single argument is appeltId.
	 */
	public KMTExportKeyGroup getSummary(String appeltId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTExportKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appeltId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 40, s, afterCompletionData);

            output = ejb.getSummary(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 40, s);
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
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 41. The single argument is operationId.
	 */
	public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String operationId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTExportKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = operationId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 41, s, afterCompletionData);

            output = ejb.searchExportKeyGroupOperationEntry(operationId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 41, s);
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
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 42. The key group goes into slot 0 of the
	 * argument array.
	 */
	public KMTKeyGroup addKeyGroup(KMTKeyGroup newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 42, s, afterCompletionData);

            output = ejb.addKeyGroup(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 42, s);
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
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 43. Its structure matches addKeyGroup; only the
	 * number and the bean method differ.
	 */
	public KMTKeyGroup createKeyGroup(KMTKeyGroup newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 43, s, afterCompletionData);

            output = ejb.createKeyGroup(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 43, s);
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
        return output;
	}
	

	/**
	 * Same pattern as lookupMachine, using number 44. The single argument is appeltId.
	 */
	public KMTKeyGroup searchKeyGroup(String appeltId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appeltId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 44, s, afterCompletionData);

            output = ejb.searchKeyGroup(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 44, s);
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
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 45. The single argument is name.
	 */
	public KMTKeyGroup searchKeyGroupByName(String name) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = name;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 45, s, afterCompletionData);

            output = ejb.searchKeyGroupByName(name);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 45, s);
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
        return output;
	}
	
	
	/**
	 * Same pattern as lookupMachine, using number 46. The key group passed in is forwarded, and
	 * the bean's result is returned.
	 */
	public KMTKeyGroup updateKeyGroup(KMTKeyGroup appelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroup output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 46, s, afterCompletionData);

            output = ejb.updateKeyGroup(appelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 46, s);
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
        return output;
	}

	
	/**
	 * Same pattern as lookupMachine, using number 47. appeltId goes into slot 0 and newAppelt into
	 * slot 1, the same order as in the bean call.
	 */
	public KMTKeyGroupMember addKeyGroupMember(String appeltId, KMTKeyGroupMember newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTKeyGroupMember output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[2];
                callArguments[0] = appeltId;
                callArguments[1] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 47, s, afterCompletionData);

            output = ejb.addKeyGroupMember(appeltId, newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 47, s);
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
        return output;
	}


	/**
	 * Same pattern as lookupMachine, using number 48. The single argument is newAppelt.
	 */
	@Override
	public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 48, s, afterCompletionData);

            output = ejb.createInstanceEntry(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 48, s);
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
        return output;
	} // createInstanceEntry


	/**
	 * Same pattern as lookupMachine, using number 49. This is the only method here that takes a
	 * primitive parameter.
	 */
	@Override
	public KMTMultiMasterInstance getInstanceEntry(int appeltId) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                // The int is boxed because the argument array holds objects only. For example, an
                // id of 5 is stored as an Integer with value 5.
                callArguments[0] = new Integer(appeltId);
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 49, s, afterCompletionData);

            output = ejb.getInstanceEntry(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 49, s);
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
        return output;
	}  // getInstanceEntry


	/**
	 * Same pattern as lookupMachine, using number 50. The single argument is appeltId.
	 */
	@Override
	public KMTMultiMasterInstance getInstanceForIpHostName(String appeltId) throws TklmDataStoreException
	{
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = appeltId;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 50, s, afterCompletionData);

            output = ejb.getInstanceForIpHostName(appeltId);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 50, s);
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
        return output;
	} // getInstanceForIpHostName



	/**
	 * Same pattern as lookupMachine, using number 51. The single argument is aIpHostName.
	 */
	@Override
	public KMTMultiMasterInstance lookupInstanceEntry(String aIpHostName) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstance output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = aIpHostName;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 51, s, afterCompletionData);

            output = ejb.lookupInstanceEntry(aIpHostName);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 51, s);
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
        return output;
	} // lookupInstanceEntry



	/**
	 * Same pattern as lookupMachine, using number 52. The single argument is newAppelt.
	 */
	@Override
	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(KMTMultiMasterInstanceStatus newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstanceStatus output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 52, s, afterCompletionData);

            output = ejb.createInstanceStatusEntry(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 52, s);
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
        return output;
	} // createInstanceStatusEntry


	/**
	 * Same pattern as lookupMachine, using number 53. The single argument is aIpHostName.
	 */
	@Override
	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String aIpHostName) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTMultiMasterInstanceStatus output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = aIpHostName;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 53, s, afterCompletionData);

            output = ejb.lookupInstanceStatus(aIpHostName);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 53, s);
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
        return output;
	} // lookupInstanceStatus


	/**
	 * Same pattern as lookupMachine, using number 54, the highest used in this class. Keep the
	 * number of any new method distinct from 37 through 54.
	 */
	@Override
	public KMTObject addKMTObject(KMTObject newAppelt) throws TklmDataStoreException {
		EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] afterCompletionData = null;
        KMTObject output = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                Object[] callArguments = new Object[1];
                callArguments[0] = newAppelt;
                afterCompletionData = callArguments;
            }
            DataStoreBean ejb = (DataStoreBean)container.preInvoke(this, 54, s, afterCompletionData);

            output = ejb.addKMTObject(newAppelt);
            
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch(Throwable t)
        {
            s.setUncheckedLocalException(t);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 54, s);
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
        return output;
	} // addKMTObject


/**
 * Generated local wrapper that forwards data store calls to the bean,
 * handling pre- and post-invocation bookkeeping.
 */

    //-------------------------------------------------------------------------
    // Method implementations...
    //-------------------------------------------------------------------------

    /**************************************************************************
      implementation of DataStoreLocal.getAllKMTObjectsContainingSpecificPatternsToAClient
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(java.lang.String p0,
                                                                                                               java.lang.String p1,
                                                                                                               java.lang.String p2)
            throws TklmDataStoreException
    {
        // The deployed-support object carries this call's state from preInvoke through postInvoke.
        // It is handed back to the container in the innermost finally, so every path out of this
        // method returns it exactly once, including a rethrown checked exception and a failing
        // postInvoke.
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        // This stays null unless the container asks for the arguments, so preInvoke then receives
        // null rather than an array.
        Object[] methodArgs = null;
        // This stays null if preInvoke throws. In that case the bean is never called, but
        // postInvoke still runs in the finally block.
        DataStoreBean beanRef = null;

        // It starts as null so that a call failing with a remote or unchecked exception still has
        // a value to return after the finally block.
        com.ibm.tklm.common.vobjects.KMTObjectToClient __rObj = null;
        try {

            // The arguments are copied into an array only when the container reports that JACC
            // authorization needs them, which keeps the allocation off the usual path. Slot order
            // must match the parameter order p0, p1, p2.
            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[3];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
                methodArgs[2] = p2;
            }

            // preInvoke and postInvoke of one method receive the same number, 55 here, and no two
            // methods in this class share a number. A new or copied method must change both
            // occurrences together.
            beanRef = (DataStoreBean)container.preInvoke(this, 55, __s, methodArgs);
            // This runs only after preInvoke has returned a bean. Anything it throws goes to one
            // of the catch blocks below before postInvoke sees the recorded outcome.
            __rObj = beanRef.getAllKMTObjectsContainingSpecificPatternsToAClient(p0, p1, p2);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            // The checked exception reaches the caller unchanged, but only after the finally block
            // has run postInvoke and released the deployed-support object. It is recorded first so
            // that postInvoke sees it.
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            // Any other failure, runtime exceptions and errors included, is only recorded on the
            // deployed-support object. This method does not rethrow it, so whether the caller sees
            // a failure depends on what postInvoke does with the recorded exception.
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            // postInvoke must run whether the bean call succeeded, threw a checked exception or
            // failed otherwise. It runs after any exception has been recorded, since it is given
            // the same deployed-support object.
            try {
                // This must use the same number as the preInvoke call above.
                container.postInvoke(this, 55, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                // This sits in its own finally so the deployed-support object goes back to the
                // container even when postInvoke throws something other than a RemoteException.
                // Moving it into the outer finally after postInvoke would skip it in that case.
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is reached only when no checked exception was rethrown. After a recorded failure it
        // is still null.
        return __rObj;

    } // getAllKMTObjectsContainingSpecificPatternsToAClient

    /**************************************************************************
      implementation of DataStoreLocal.getAllKMTObjectsToAClient
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsToAClient(java.lang.String p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.KMTObjectToClient __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                // One parameter gives a one-element array, and the slot index must match the
                // parameter position.
                methodArgs[0] = p0;
            }

            // Number 56 belongs to this method and is repeated in the postInvoke call below.
            beanRef = (DataStoreBean)container.preInvoke(this, 56, __s, methodArgs);
            __rObj = beanRef.getAllKMTObjectsToAClient(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 56, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is null when the bean did not return normally.
        return __rObj;

    } // getAllKMTObjectsToAClient

    /**************************************************************************
      implementation of DataStoreLocal.exportDeviceBasedKeyGroup
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(java.lang.String p0,
                                                                                         java.lang.String p1,
                                                                                         java.lang.String p2,
                                                                                         java.security.Key p3)
            throws TklmDataStoreException, KLMException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // There are four slots, one per parameter. The Key goes into the array as the same
                // reference the caller passed, like the strings.
                methodArgs = new Object[4];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
                methodArgs[2] = p2;
                methodArgs[3] = p3;
            }

            // Number 57 belongs to this method; keep it in step with the postInvoke call.
            beanRef = (DataStoreBean)container.preInvoke(this, 57, __s, methodArgs);
            __rObj = beanRef.exportDeviceBasedKeyGroup(p0, p1, p2, p3);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            // TklmDataStoreException is caught before KLMException, and both are recorded and
            // rethrown the same way. Swapping the two clauses changes behaviour only if one type
            // extends the other, and in that case Java rejects a subclass clause placed after its
            // superclass.
            throw __ex;
        } // catch
        catch (com.ibm.tklm.common.exception.KLMException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            // KLMException is the second checked type this method declares, so it is rethrown to
            // the caller rather than recorded as unchecked and swallowed.
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 57, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is null after a recorded failure. Checked failures of either declared type never
        // reach this line.
        return __rObj;

    } // exportDeviceBasedKeyGroup

    /**************************************************************************
      implementation of DataStoreLocal.createSKLMInstance
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.SKLMInstance createSKLMInstance(com.ibm.tklm.common.vobjects.SKLMInstance p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.SKLMInstance __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 58, __s, methodArgs);
            // The instance returned is whatever the bean returns. On a recorded failure the caller
            // gets null, not p0 back.
            __rObj = beanRef.createSKLMInstance(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 58, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // createSKLMInstance

    /**************************************************************************
      implementation of DataStoreLocal.updateCertificatesMeta
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.TklmStoreStatus[] updateCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate p0,
                                                                                  com.ibm.tklm.common.vobjects.KLMCertificate p1)
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.TklmStoreStatus[] __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
            }

            // This method declares no checked exceptions, so there is no rethrowing catch. Every
            // failure from preInvoke or the bean is recorded as unchecked, and the method falls
            // through to its return.
            beanRef = (DataStoreBean)container.preInvoke(this, 59, __s, methodArgs);
            __rObj = beanRef.updateCertificatesMeta(p0, p1);
        } // try
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 59, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // After a recorded failure this is null, which by value alone looks the same as a bean
        // that returned null.
        return __rObj;

    } // updateCertificatesMeta

    /**************************************************************************
      implementation of DataStoreLocal.getAgentTrustoreEntryForInstanceWithAlias
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(java.lang.String p0,
                                                                                               java.lang.String p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.TrustoreEntry __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 60, __s, methodArgs);
            // Number 60 pairs with the postInvoke call below. A null result here can mean either
            // no entry or a recorded failure.
            __rObj = beanRef.getAgentTrustoreEntryForInstanceWithAlias(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 60, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // getAgentTrustoreEntryForInstanceWithAlias

    /**************************************************************************
      implementation of DataStoreLocal.addConflictChange
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.ConflictChange addConflictChange(com.ibm.tklm.server.db.vobjects.ConflictChange p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.ConflictChange __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 61, __s, methodArgs);
            // The returned ConflictChange comes from the bean. It is null if the call failed with
            // anything other than TklmDataStoreException.
            __rObj = beanRef.addConflictChange(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 61, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addConflictChange

    /**************************************************************************
      implementation of DataStoreLocal.addClientKeyCertRelation
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation addClientKeyCertRelation(com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 62, __s, methodArgs);
            // Same pairing rule as the other methods: 62 here and in postInvoke.
            __rObj = beanRef.addClientKeyCertRelation(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 62, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addClientKeyCertRelation

    /**************************************************************************
      implementation of DataStoreLocal.addKMTObjectToClientRelation
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation addKMTObjectToClientRelation(com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 63, __s, methodArgs);
            // Same pairing rule: 63 here and in postInvoke.
            __rObj = beanRef.addKMTObjectToClientRelation(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 63, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addKMTObjectToClientRelation

    /**************************************************************************
      implementation of DataStoreLocal.searchTemplateMetaByName
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.TklmTemplate searchTemplateMetaByName(java.lang.String p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.TklmTemplate __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 64, __s, methodArgs);
            // A null result can come from the bean or from a recorded failure.
            __rObj = beanRef.searchTemplateMetaByName(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 64, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // searchTemplateMetaByName

    /**************************************************************************
      implementation of DataStoreLocal.addDeviceTypeAttribute
    **************************************************************************/
    public int addDeviceTypeAttribute(int p0,
                                      int p1,
                                      java.lang.String p2,
                                      java.lang.String p3)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        // The return type is primitive, so a recorded failure yields 0 rather than null. Callers
        // cannot tell that apart from a bean result of 0 by the value alone.
        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[4];
                // The int parameters are boxed because the argument array holds objects only. Slot
                // order still follows p0 to p3.
                methodArgs[0] = new java.lang.Integer(p0);
                methodArgs[1] = new java.lang.Integer(p1);
                methodArgs[2] = p2;
                methodArgs[3] = p3;
            }

            // The two overloads of addDeviceTypeAttribute use different numbers, 65 here and 66
            // below. The number therefore tells the exact signature apart, not just the method
            // name.
            beanRef = (DataStoreBean)container.preInvoke(this, 65, __s, methodArgs);
            __rObj = beanRef.addDeviceTypeAttribute(p0, p1, p2, p3);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 65, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addDeviceTypeAttribute

    /**************************************************************************
      implementation of DataStoreLocal.addDeviceTypeAttribute
    **************************************************************************/
    public int addDeviceTypeAttribute(int p0,
                                      java.lang.String p1,
                                      java.lang.String p2)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[3];
                methodArgs[0] = new java.lang.Integer(p0);
                methodArgs[1] = p1;
                methodArgs[2] = p2;
            }

            // Number 66 belongs to this three-argument overload and must also appear in its
            // postInvoke call.
            beanRef = (DataStoreBean)container.preInvoke(this, 66, __s, methodArgs);
            __rObj = beanRef.addDeviceTypeAttribute(p0, p1, p2);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 66, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addDeviceTypeAttribute

    /**************************************************************************
      implementation of DataStoreLocal.countDevicesReferencingCertificate
    **************************************************************************/
    public int countDevicesReferencingCertificate(java.lang.String p0,
                                                  int p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                // The int is boxed so it fits the object array. The string stays in slot 0 to
                // match p0.
                methodArgs[1] = new java.lang.Integer(p1);
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 67, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.countDevicesReferencingCertificate(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 67, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // countDevicesReferencingCertificate

    /**************************************************************************
      implementation of DataStoreLocal.countDevicesReferencingKey
    **************************************************************************/
    public int countDevicesReferencingKey(java.lang.String p0,
                                          int p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = new java.lang.Integer(p1);
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 68, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.countDevicesReferencingKey(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 68, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // countDevicesReferencingKey

    /**************************************************************************
      implementation of DataStoreLocal.countDevicesReferencingKeyGroup
    **************************************************************************/
    public int countDevicesReferencingKeyGroup(java.lang.String p0,
                                               int p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = new java.lang.Integer(p1);
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 69, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.countDevicesReferencingKeyGroup(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 69, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // countDevicesReferencingKeyGroup

    /**************************************************************************
      implementation of DataStoreLocal.deleteTableData
    **************************************************************************/
    public int deleteTableData()
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // The array is allocated even though there are no parameters. preInvoke therefore
                // receives a non-null array whenever the container asked for arguments, as in
                // every other method here.
                methodArgs = new Object[0];
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 70, __s, methodArgs);
            __rObj = beanRef.deleteTableData();
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 70, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is 0 after a recorded failure, which is the same value as a bean that deleted
        // nothing.
        return __rObj;

    } // deleteTableData

    /**************************************************************************
      implementation of DataStoreLocal.getClientCount
    **************************************************************************/
    public int getClientCount(java.lang.String p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 71, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.getClientCount(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 71, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // getClientCount

    /**************************************************************************
      implementation of DataStoreLocal.getKeyCountInGroup
    **************************************************************************/
    public int getKeyCountInGroup(java.lang.String p0,
                                  java.lang.String p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                // Two string parameters fill two slots in parameter order.
                methodArgs[1] = p1;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 72, __s, methodArgs);
            // Number 72 pairs with the postInvoke call below. A result of 0 is also what a
            // recorded failure returns.
            __rObj = beanRef.getKeyCountInGroup(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 72, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // getKeyCountInGroup

/**
 * Local view of the stateless DataStore bean. Every method follows one pattern. It takes a
 * per-call support object from the container and calls preInvoke to get a DataStoreBean. It
 * forwards the arguments unchanged, then runs postInvoke and hands the support object back in
 * nested finally blocks.
 */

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

// Local wrapper for the data store bean. Each method runs through the container to
// pre-invoke, call the DataStoreBean implementation, and post-invoke the call. Unchecked
// failures are recorded on the deployed support instead of being rethrown.

	//----------------------------------------------------------------------
	public java.util.Collection countLicense(String tklmClientName)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		// The deployed support is obtained outside the try so both finally blocks always have it
		// for postInvoke and for the put. Every method in this class keeps the same order: get,
		// build arguments, preInvoke, bean call, postInvoke, put.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			// The argument array is built only when the container reports that JACC needs the EJB
			// arguments. Otherwise methodArgs stays null and preInvoke receives null.
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = tklmClientName;
				methodArgs = objArray;
			}

			// The number passed here is this method's own id in the wrapper, running from 92 for
			// countLicense to 110 for listPendingMachineDevices. postInvoke must receive the same
			// value as this call, so a change to one must be made to both.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 92, s, methodArgs);
			// The bean is only called after preInvoke returns. If preInvoke throws, the bean is
			// never reached, but postInvoke and the put still run.
			_retVal = beanRef.countLicense(tklmClientName);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			// The checked exception is marked on the deployed support before it is rethrown, so
			// postInvoke runs knowing the call ended with a checked outcome. The exception still
			// leaves the method once the finally blocks complete.
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			// A RemoteException from preInvoke or the bean is not rethrown in this method; it is
			// only passed to the deployed support. If setUncheckedLocalException returns normally,
			// execution reaches the return below with _retVal still null.
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			// Any other Throwable, runtime exceptions and errors included, takes the same path as
			// a RemoteException here.
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				// postInvoke runs in finally, so it is reached after a normal return, after any
				// handled failure, and after a checked exception but before that exception leaves
				// the method.
				container.postInvoke(this, 92, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				// A RemoteException from postInvoke is also passed to the deployed support rather
				// than thrown from here. The put in the inner finally still runs.
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				// This inner finally hands the deployed support back to the container on every
				// path. That includes a checked exception on its way out and a RemoteException
				// from postInvoke, so each get at the top of a method is matched by exactly one
				// put.
				container.putEJSDeployedSupport(s);
			}
		}
		// The result is null whenever the bean call did not complete and no exception propagated
		// out of the handlers above.
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection deleteGroup(String groupID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = groupID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 93, s, methodArgs);
			_retVal = beanRef.deleteGroup(groupID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 93, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection findGroupMembers(String groupID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = groupID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 94, s, methodArgs);
			_retVal = beanRef.findGroupMembers(groupID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 94, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getAllExportKeyGroupOperationEntry()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				// With no parameters, a zero-length array is passed when arguments are needed, so
				// preInvoke gets an empty list rather than null in that case.
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 95, s, methodArgs);
			_retVal = beanRef.getAllExportKeyGroupOperationEntry();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 95, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getAllInstanceEntries()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 96, s, methodArgs);
			_retVal = beanRef.getAllInstanceEntries();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 96, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getAllInstanceStatus()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 97, s, methodArgs);
			_retVal = beanRef.getAllInstanceStatus();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 97, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getClientList()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 98, s, methodArgs);
			_retVal = beanRef.getClientList();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 98, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getClientList(int offset, int limit)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[2];
				// Primitive parameters are boxed because the argument array holds objects. Their
				// positions in the array follow the parameter order of the bean method, so offset
				// is at index 0 and limit at index 1.
				objArray[0] = new java.lang.Integer(offset);
				objArray[1] = new java.lang.Integer(limit);
				methodArgs = objArray;
			}

			// Each overload has its own id: 98 for getClientList() and 99 here. Ids are not shared
			// between overloads, and the pre and post calls in this method both use 99.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 99, s, methodArgs);
			_retVal = beanRef.getClientList(offset, limit);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 99, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getConflictChanges()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 100, s, methodArgs);
			_retVal = beanRef.getConflictChanges();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 100, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getKeyMaterialByDeviceType(
			int deviceTypeForKeyMaterial, String passphraseForKeyMaterial)
			throws com.ibm.tklm.common.exception.KLMException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[2];
				objArray[0] = new java.lang.Integer(deviceTypeForKeyMaterial);
				objArray[1] = passphraseForKeyMaterial;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 101, s, methodArgs);
			_retVal = beanRef.getKeyMaterialByDeviceType(deviceTypeForKeyMaterial,
					passphraseForKeyMaterial);
		}
		catch (com.ibm.tklm.common.exception.KLMException ex_1)
		{
			// This method declares KLMException, so that is the checked type marked and rethrown
			// here. Every other method in this class uses TklmDataStoreException, and a different
			// checked type from the bean would fall into the Throwable handler below.
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 101, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection getObjects()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 102, s, methodArgs);
			_retVal = beanRef.getObjects();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 102, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listDevices(String tklmServerID,
			String tklmClientID) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[2];
				objArray[0] = tklmServerID;
				objArray[1] = tklmClientID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 103, s, methodArgs);
			_retVal = beanRef.listDevices(tklmServerID, tklmClientID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 103, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listDevices(String tklmServerID,
			String tklmClientID, int offset, int limit)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[4];
				objArray[0] = tklmServerID;
				objArray[1] = tklmClientID;
				// Both paging values are boxed after the two string ids, giving a four-element
				// array in the same order as the bean call.
				objArray[2] = new java.lang.Integer(offset);
				objArray[3] = new java.lang.Integer(limit);
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 104, s, methodArgs);
			_retVal = beanRef.listDevices(tklmServerID, tklmClientID, offset, limit);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 104, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachines(String tklmServerID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = tklmServerID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 105, s, methodArgs);
			_retVal = beanRef.listMachines(tklmServerID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 105, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachines(String tklmServerID, int offset,
			int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[3];
				objArray[0] = tklmServerID;
				objArray[1] = new java.lang.Integer(offset);
				objArray[2] = new java.lang.Integer(limit);
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 106, s, methodArgs);
			_retVal = beanRef.listMachines(tklmServerID, offset, limit);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 106, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachines(String tklmServerID, int offset,
			int limit, String objectIdForMarker, java.util.Map filters,
			boolean ascending, CountHolder countHolder)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[7];
				objArray[0] = tklmServerID;
				objArray[1] = new java.lang.Integer(offset);
				objArray[2] = new java.lang.Integer(limit);
				objArray[3] = objectIdForMarker;
				objArray[4] = filters;
				// The sort flag is boxed as a Boolean at index 5, so the array keeps all seven
				// parameters in declaration order.
				objArray[5] = new java.lang.Boolean(ascending);
				// The same filters and countHolder references go into the argument array and to
				// the bean. This wrapper makes no copy of either.
				objArray[6] = countHolder;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 107, s, methodArgs);
			_retVal = beanRef.listMachines(tklmServerID, offset, limit, objectIdForMarker, filters,
					ascending, countHolder);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 107, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachinesAffinities(String tklmServerID)
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[1];
				objArray[0] = tklmServerID;
				methodArgs = objArray;
			}

			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 108, s, methodArgs);
			_retVal = beanRef.listMachinesAffinities(tklmServerID);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 108, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	//----------------------------------------------------------------------
	public java.util.Collection listMachinesAffinities(String tklmServerID, int offset,
			int limit, String objectIdForMarker, java.util.Map filters,
			boolean ascending, CountHolder countHolder) throws
			com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	//----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[7];
				objArray[0] = tklmServerID;
				objArray[1] = new java.lang.Integer(offset);
				objArray[2] = new java.lang.Integer(limit);
				objArray[3] = objectIdForMarker;
				objArray[4] = filters;
				objArray[5] = new java.lang.Boolean(ascending);
				objArray[6] = countHolder;
				methodArgs = objArray;
			}

			// The seven-argument overload of listMachinesAffinities uses id 109, separate from 108
			// for the single-argument form. Its argument array has the same layout as the
			// seven-argument listMachines.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 109, s, methodArgs);
			_retVal = beanRef.listMachinesAffinities(tklmServerID, offset, limit,
					objectIdForMarker, filters, ascending, countHolder);
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 109, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	}

	// ----------------------------------------------------------------------
	public java.util.Collection listPendingMachineDevices()
			throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	// ----------------------------------------------------------------------
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Collection _retVal = null;
		Throwable ex = null;
		Object[] methodArgs = null;

		try
		{
			if (((com.ibm.ejs.container.EJSContainer) container).doesJaccNeedsEJBArguments(this))
			{
				Object[] objArray = new Object[0];
				methodArgs = objArray;
			}

			// This method takes no parameters, so when arguments are needed the container receives
			// an empty array. Its id, 110, is the last one used in this wrapper.
			DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 110, s, methodArgs);
			_retVal = beanRef.listPendingMachineDevices();
		}
		catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex_1)
		{
			s.setCheckedException(ex_1);
			throw ex_1;
		}
		catch (java.rmi.RemoteException ex_2)
		{
			ex = ex_2;
			s.setUncheckedLocalException(ex);
		}
		catch (Throwable ex_3)
		{
			ex = ex_3;
			s.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 110, s);
			}
			catch (java.rmi.RemoteException ex_4)
			{
				ex = ex_4;
				s.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(s);
			}
		}
		return _retVal;
	} // end listPendingMachineDevices

/**
 * Local view of DataStoreBean. Every DataStoreLocal method brackets exactly one call on the bean
 * between container.preInvoke and container.postInvoke, using an EJSDeployedSupport taken for that
 * call alone. A new method has to repeat the whole pattern, with an id that no other method here
 * uses.
 */

    public java.util.Collection lookupMachines(java.lang.String vol, java.lang.String extentIndex, int codeSet)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // s holds the state of this one call. It is taken on entry and handed back in the
        // innermost finally.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             // The argument array is built only when the container asks for it. Otherwise
             // preInvoke receives null.
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // Entries follow parameter order, and primitives are boxed. For example, codeSet
                 // 5 becomes Integer 5 at index 2. The array length must equal the parameter
                 // count.
                 _jacc_objectArray = new Object[3]; _jacc_objectArray[0] = (Object)vol; _jacc_objectArray[1] = (Object)extentIndex; _jacc_objectArray[2] = (Object) (new Integer(codeSet)); 
             }
            // preInvoke and postInvoke both receive 111, and the two must always carry the same
            // id. Each method here has its own id, 111 to 127, one per overload. Reusing or
            // swapping an id would make the container treat the call as a different method. If
            // preInvoke throws, beanRef is never assigned and the bean method is not called, but
            // the finally block still runs postInvoke.
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 111, s, _jacc_objectArray);
            // The bean's result is passed back as the same reference, with no check for null or
            // empty.
            __r = beanRef.lookupMachines(vol, extentIndex, codeSet);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // Only the declared checked exception is rethrown straight from the try path. It is
            // recorded on s first, so that postInvoke sees how the call ended.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // RemoteException gets the same handling as any Throwable. This catch and the
            // checked-exception catch must stay ahead of the Throwable catch, or Java rejects them
            // as unreachable.
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // Any other failure from preInvoke or the bean, including runtime exceptions and
            // errors, is recorded on s and not rethrown by this block. If control then reaches the
            // return, __r is still null.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                // This runs on every path, including after the checked exception is rethrown, so
                // the bracket opened by preInvoke is always closed.
                container.postInvoke(this, 111, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                // A RemoteException from postInvoke is recorded, not thrown. If this catch
                // completes normally while the checked exception is already propagating, that
                // checked exception still leaves the method.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This nested finally hands the support object back even if postInvoke throws
                // something other than RemoteException. After this call, s belongs to the
                // container again and must not be touched.
                container.putEJSDeployedSupport(s);
            }

        }
        // This is the bean's result, or null when a failure was recorded on s and no exception
        // left the method.
        return __r;
    }

    /**
     * Same bracket as above under id 112, for a method without parameters.
     */
    public java.util.Collection searchAllDevices()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // With no parameters, the container still gets a zero-length array, not null,
                 // when it asks for arguments.
                 _jacc_objectArray = new Object[0]; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 112, s, _jacc_objectArray);
            __r = beanRef.searchAllDevices();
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    /**
     * Same bracket under id 113. params is handed to the bean as the same reference.
     */
    public java.util.Collection searchCertificatesByFilter(com.ibm.tklm.common.vobjects.TklmSearchParameters params)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)params; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 113, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesByFilter(params);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    /**
     * The searchCertificatesMeta overloads use ids 114 to 117 in order of increasing parameter
     * count.
     */
    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)searchCriteria; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 114, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMeta(searchCriteria);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[2]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 115, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMeta(searchCriteria, certAttrs);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs, int start, int count)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // start and count are boxed at indexes 2 and 3 after the criteria and attribute
                 // list.
                 _jacc_objectArray = new Object[4]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; _jacc_objectArray[2] = (Object) (new Integer(start)); _jacc_objectArray[3] = (Object) (new Integer(count)); 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 116, s, _jacc_objectArray);
            // start and count are forwarded as given. The wrapper does no range or negative check
            // on them.
            __r = beanRef.searchCertificatesMeta(searchCriteria, certAttrs, start, count);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    /**
     * Id 117. The eight arguments are forwarded in declaration order.
     */
    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] outputCertAttrs, int searchType, int conditionType, java.lang.String boolOP, java.util.Map multiFieldsInfo, boolean extendOP, com.ibm.tklm.server.api.rest.CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // searchType and conditionType are boxed as Integer and extendOP as Boolean.
                 // countHolder goes in as the same reference that the bean receives.
                 _jacc_objectArray = new Object[8]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)outputCertAttrs; _jacc_objectArray[2] = (Object) (new Integer(searchType)); _jacc_objectArray[3] = (Object) (new Integer(conditionType)); _jacc_objectArray[4] = (Object)boolOP; _jacc_objectArray[5] = (Object)multiFieldsInfo; _jacc_objectArray[6] = (Object) (new Boolean(extendOP)); _jacc_objectArray[7] = (Object)countHolder; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 117, s, _jacc_objectArray);
            // countHolder is passed through unread. Any value the bean places in it is visible to
            // the caller only because the reference is shared.
            __r = beanRef.searchCertificatesMeta(searchCriteria, outputCertAttrs, searchType, conditionType, boolOP, multiFieldsInfo, extendOP, countHolder);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    /**
     * The WithPrivateKey overloads mirror the searchCertificatesMeta parameter lists but have
     * their own ids, 118 to 121. Reusing an id from the other family would pair them wrongly with
     * the container.
     */
    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)searchCriteria; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 118, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[2]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 119, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria, certAttrs);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs, int start, int count)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // Same layout as the searchCertificatesMeta paging overload: criteria,
                 // attributes, boxed start, boxed count.
                 _jacc_objectArray = new Object[4]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; _jacc_objectArray[2] = (Object) (new Integer(start)); _jacc_objectArray[3] = (Object) (new Integer(count)); 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 120, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria, certAttrs, start, count);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] outputCertAttrs, int searchType, int conditionType, java.lang.String boolOP, java.util.Map multiFieldsInfo, boolean extendOP, com.ibm.tklm.server.api.rest.CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // The index layout matches the eight-argument searchCertificatesMeta overload, so
                 // both can be read the same way.
                 _jacc_objectArray = new Object[8]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)outputCertAttrs; _jacc_objectArray[2] = (Object) (new Integer(searchType)); _jacc_objectArray[3] = (Object) (new Integer(conditionType)); _jacc_objectArray[4] = (Object)boolOP; _jacc_objectArray[5] = (Object)multiFieldsInfo; _jacc_objectArray[6] = (Object) (new Boolean(extendOP)); _jacc_objectArray[7] = (Object)countHolder; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 121, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria, outputCertAttrs, searchType, conditionType, boolOP, multiFieldsInfo, extendOP, countHolder);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    /**
     * The searchCertsInKeyStore overloads use ids 122 and 123. The second adds an attribute list.
     */
    public java.util.Collection searchCertsInKeyStore(java.lang.String vaultSlot, java.lang.String alias, int status)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // status is boxed at index 2, after vaultSlot and alias.
                 _jacc_objectArray = new Object[3]; _jacc_objectArray[0] = (Object)vaultSlot; _jacc_objectArray[1] = (Object)alias; _jacc_objectArray[2] = (Object) (new Integer(status)); 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 122, s, _jacc_objectArray);
            __r = beanRef.searchCertsInKeyStore(vaultSlot, alias, status);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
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
        return __r;
    }

    public java.util.Collection searchCertsInKeyStore(java.lang.String vaultSlot, java.lang.String alias, int status, java.lang.String[] attributes)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // attributes takes index 3, after the boxed status, matching the parameter order.
                 _jacc_objectArray = new Object[4]; _jacc_objectArray[0] = (Object)vaultSlot; _jacc_objectArray[1] = (Object)alias; _jacc_objectArray[2] = (Object) (new Integer(status)); _jacc_objectArray[3] = (Object)attributes; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 123, s, _jacc_objectArray);
            __r = beanRef.searchCertsInKeyStore(vaultSlot, alias, status, attributes);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 123, s);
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
        return __r;
    }

    /**
     * The searchClient overloads differ only in parameter type, KLMClient here and
     * KMTObjectToClient below. They use ids 124 and 125 so the container can tell them apart.
     */
    public java.util.Collection searchClient(com.ibm.tklm.common.vobjects.KLMClient klmClient)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)klmClient; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 124, s, _jacc_objectArray);
            __r = beanRef.searchClient(klmClient);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 124, s);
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
        return __r;
    }

    /**
     * Id 125. The parameter name matches the other overload, but the type differs.
     */
    public java.util.Collection searchClient(com.ibm.tklm.common.vobjects.KMTObjectToClient klmClient)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)klmClient; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 125, s, _jacc_objectArray);
            __r = beanRef.searchClient(klmClient);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 125, s);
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
        return __r;
    }

    /**
     * The searchClientCertificatesMeta overloads use ids 126 and 127.
     */
    public java.util.Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate searchCriteria)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)searchCriteria; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 126, s, _jacc_objectArray);
            __r = beanRef.searchClientCertificatesMeta(searchCriteria);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 126, s);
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
        return __r;
    }

    public java.util.Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate searchCriteria, int searchType, int conditionType, java.lang.String boolOP, java.util.Map multiFieldsInfo, boolean extendOP, com.ibm.tklm.server.api.rest.CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // Seven entries. There is no output attribute list, so every index after
                 // searchCriteria is one lower than in the eight-argument searchCertificatesMeta
                 // overloads. For example, searchType sits at index 1 here instead of 2.
                 _jacc_objectArray = new Object[7]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object) (new Integer(searchType)); _jacc_objectArray[2] = (Object) (new Integer(conditionType)); _jacc_objectArray[3] = (Object)boolOP; _jacc_objectArray[4] = (Object)multiFieldsInfo; _jacc_objectArray[5] = (Object) (new Boolean(extendOP)); _jacc_objectArray[6] = (Object)countHolder; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 127, s, _jacc_objectArray);
            // countHolder is again shared with the bean and not read by this wrapper.
            __r = beanRef.searchClientCertificatesMeta(searchCriteria, searchType, conditionType, boolOP, multiFieldsInfo, extendOP, countHolder);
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
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 127, s);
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
        return __r;
    }



/**
 * Local view of DataStore. Each method brackets exactly one DataStoreBean call between
 * container.preInvoke and container.postInvoke, and all methods share the same try/catch/finally
 * shape, so a change to that shape belongs in every method.
 */
	
	/**
	 * Method id 128. The same id must be passed to both preInvoke and postInvoke, and no other
	 * method in this class may use it.
	 */
	public Collection searchClientCertificatesMeta(KLMClientCertificate certificate, String[] names) throws TklmDataStoreException
	{
		// Taken before the try so the finally block can always hand it back through
		// putEJSDeployedSupport.
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		// Stays null when preInvoke or the bean call throws. If execution reaches the return after
		// a recorded RemoteException or other Throwable, null is what comes back.
		Collection _EJS_result = null;
		try
		{
			// The bean instance comes from preInvoke on every call and is never kept in a field.
			// Arguments are packed into an array only when doesJaccNeedsEJBArguments reports true.
			// Otherwise null is passed and no array is built.
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 128, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{certificate, names} : null);
			_EJS_result = ejb.searchClientCertificatesMeta(certificate, names);
		}
		catch (TklmDataStoreException ex)
		{
			// The checked exception is recorded on the support object before it is rethrown, so
			// postInvoke in the finally block sees it. This catch must stay ahead of the Throwable
			// catch, or it would never be reached.
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			// RemoteException and any other Throwable are recorded as unchecked local exceptions
			// and are not rethrown by this method itself.
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			// postInvoke runs whether the bean call succeeded, threw, or preInvoke itself failed.
			try
			{
				container.postInvoke(this, 128, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				// A RemoteException from postInvoke is recorded the same way as one from the bean
				// call.
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				// Kept in an inner finally so the support object is returned even when postInvoke
				// throws something other than RemoteException.
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 129. The call shape matches searchClientCertificatesMeta.
	 */
	public Collection searchClientKeyCertRelation(KLMClientKeyCertRelation relation) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 129, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{relation} : null);
			_EJS_result = ejb.searchClientKeyCertRelation(relation);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 129, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 130.
	 */
	public Collection searchClientKeyCertRelationByClient(String client) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 130, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{client} : null);
			_EJS_result = ejb.searchClientKeyCertRelationByClient(client);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 130, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 131.
	 */
	public Collection searchClientKeyCertRelationByKeyCert(String keyCert) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 131, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{keyCert} : null);
			_EJS_result = ejb.searchClientKeyCertRelationByKeyCert(keyCert);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 131, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 132. Each overload of searchDeviceAuditMeta has its own id (132, 133, 134), so the
	 * full signature, not the name, selects the id.
	 */
	public Collection searchDeviceAuditMeta(KLMDeviceAudit audit) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 132, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{audit} : null);
			_EJS_result = ejb.searchDeviceAuditMeta(audit);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 132, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDeviceAuditMeta(KLMDeviceAudit audit, int start, int count) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			// start and count are boxed into Integer only for the argument array. The bean still
			// receives the primitives.
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 133, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{audit, new Integer(start), new Integer(count)} : null);
			_EJS_result = ejb.searchDeviceAuditMeta(audit, start, count);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 133, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 134. number is already an Integer, so it goes into the argument array unchanged,
	 * null included.
	 */
	public Collection searchDeviceAuditMeta(KLMDeviceAudit audit, Integer number) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 134, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{audit, number} : null);
			_EJS_result = ejb.searchDeviceAuditMeta(audit, number);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 134, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 135. The searchDeviceTypeByTemplate overloads use 135, 136 and 137.
	 */
	public Collection searchDeviceTypeByTemplate(KLMDeviceType type) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 135, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{type} : null);
			_EJS_result = ejb.searchDeviceTypeByTemplate(type);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 135, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDeviceTypeByTemplate(KLMDeviceType type, int start, int count) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 136, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{type, new Integer(start), new Integer(count)} : null);
			_EJS_result = ejb.searchDeviceTypeByTemplate(type, start, count);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 136, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 137. The same holder object is passed to the bean and, when an argument array is
	 * built, placed in it. flag is boxed only for the array.
	 */
	public Collection searchDeviceTypeByTemplate(KLMDeviceType type, int start, int count, String text, Map map, boolean flag, CountHolder holder) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 137, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{type, new Integer(start), new Integer(count), text, map, new Boolean(flag), holder} : null);
			_EJS_result = ejb.searchDeviceTypeByTemplate(type, start, count, text, map, flag, holder);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 137, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 138. The searchDevicesMeta overloads use 138 through 142, in order of growing
	 * parameter lists.
	 */
	public Collection searchDevicesMeta(KLMDevice device) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 138, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device} : null);
			_EJS_result = ejb.searchDevicesMeta(device);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 138, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDevicesMeta(KLMDevice device, String[] names) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 139, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 139, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDevicesMeta(KLMDevice device, String[] names, int start, int count) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 140, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names, new Integer(start), new Integer(count)} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names, start, count);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 140, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchDevicesMeta(KLMDevice device, String[] names, int start, int count, String text, Map map, boolean flag, CountHolder holder) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 141, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names, new Integer(start), new Integer(count), text, map, new Boolean(flag), holder} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names, start, count, text, map, flag, holder);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 141, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 142, the longest searchDevicesMeta overload. Both booleans and both ints are boxed
	 * only for the argument array.
	 */
	public Collection searchDevicesMeta(KLMDevice device, String[] names, int start, int count, String text, Map map, boolean flag, CountHolder holder, boolean flag2) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 142, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{device, names, new Integer(start), new Integer(count), text, map, new Boolean(flag), holder, new Boolean(flag2)} : null);
			_EJS_result = ejb.searchDevicesMeta(device, names, start, count, text, map, flag, holder, flag2);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 142, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	/**
	 * Method id 143. The searchGroups overloads use 143 and 144, and 144 is the last id used in
	 * this class.
	 */
	public Collection searchGroups(KLMGroup group, boolean flag) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 143, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{group, new Boolean(flag)} : null);
			_EJS_result = ejb.searchGroups(group, flag);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 143, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	
	public Collection searchGroups(KLMGroup group, boolean flag, String[] names) throws TklmDataStoreException
	{
		EJSDeployedSupport ejbMethodSupport = container.getEJSDeployedSupport(this);
		Collection _EJS_result = null;
		try
		{
			final DataStoreBean ejb = (DataStoreBean)
				container.preInvoke(this, 144, ejbMethodSupport, 
					container.doesJaccNeedsEJBArguments(this) == true ? new Object[]{group, new Boolean(flag), names} : null);
			_EJS_result = ejb.searchGroups(group, flag, names);
		}
		catch (TklmDataStoreException ex)
		{
			ejbMethodSupport.setCheckedException(ex);
			throw ex;
		}
		catch (RemoteException ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		catch (Throwable ex)
		{
			ejbMethodSupport.setUncheckedLocalException(ex);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 144, ejbMethodSupport);
			}
			catch (RemoteException ex)
			{
				ejbMethodSupport.setUncheckedLocalException(ex);
			}
			finally
			{
				container.putEJSDeployedSupport(ejbMethodSupport);
			}
		}
		return _EJS_result;
	}
	

// Local stateless data store wrapper methods that forward calls to the bean
// through the container, covering group, key, audit, change set and device
// family lookups.
	
    /**
     * Forwards searchGroups to the bean inside a container invocation. Every method in this class
     * follows the same steps: take a support object, preInvoke, call the bean, record any failure,
     * then postInvoke and hand the support object back.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup arg0, boolean arg1, String[] arg2, int arg3, int arg4)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        // The support object taken here is returned through putEJSDeployedSupport on every path by
        // the nested finally below.
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            // The argument array is built only when the container needs the arguments for its JACC
            // checks. Otherwise args stays null and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[5];
                args[0] = arg0;
                // Primitives are boxed because the array holds Objects. Slot order matches the
                // bean method's parameter order.
                args[1] = Boolean.valueOf(arg1);
                args[2] = arg2;
                args[3] = Integer.valueOf(arg3);
                args[4] = Integer.valueOf(arg4);
            }
            // 145 is this method's index for the container. It must equal the value passed to
            // postInvoke in the same method, and no other method here uses it.
            beanRef = (DataStoreBean)container.preInvoke(this, 145, ejsS, args);
            __rc = beanRef.searchGroups(arg0, arg1, arg2, arg3, arg4);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            // The data store exception is the one declared checked exception. It is recorded as
            // checked and rethrown unchanged. This catch must stay ahead of the Throwable catch,
            // or it would be taken there as unchecked.
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            // Remote and all other failures are handed to the support object as unchecked local
            // exceptions. This method does not rethrow them itself, so the code after the finally
            // block can still be reached.
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            // postInvoke runs whether or not the bean call succeeded, so every invocation opened
            // by preInvoke is closed.
            try
            {
                container.postInvoke(this, 145, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                // A failure in postInvoke is recorded like other unchecked failures instead of
                // escaping the finally block.
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                // The inner finally returns the support object to the container even if postInvoke
                // throws something the catch above does not cover. Every path through this method
                // must give it back.
                container.putEJSDeployedSupport(ejsS);
            }
        }
        // __rc is still null whenever the bean call did not complete normally.
        return __rc;
    }

    /**
     * This nine-parameter overload of searchGroups follows the same invocation steps as the
     * five-parameter one, under its own index.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup arg0, boolean arg1, String[] arg2, int arg3, int arg4, java.lang.String arg5, java.util.Map arg6, boolean arg7, com.ibm.tklm.server.api.rest.CountHolder arg8)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // There are nine slots, one per parameter in declared order. The two booleans and
                // two ints are boxed, and the rest are stored as given.
                args = new Object[9];
                args[0] = arg0;
                args[1] = Boolean.valueOf(arg1);
                args[2] = arg2;
                args[3] = Integer.valueOf(arg3);
                args[4] = Integer.valueOf(arg4);
                args[5] = arg5;
                args[6] = arg6;
                args[7] = Boolean.valueOf(arg7);
                args[8] = arg8;
            }
            // 146 differs from the other overload's 145 so the container can tell the overloads
            // apart. postInvoke below uses the same value.
            beanRef = (DataStoreBean)container.preInvoke(this, 146, ejsS, args);
            __rc = beanRef.searchGroups(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 146, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards searchKeysInKeyStore to the bean under index 147. The int argument is boxed only
     * when the container asks for arguments.
     */
    public java.util.Collection searchKeysInKeyStore(java.lang.String arg0, java.lang.String arg1, int arg2)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = Integer.valueOf(arg2);
            }
            // This index must match the one passed to postInvoke in this method.
            beanRef = (DataStoreBean)container.preInvoke(this, 147, ejsS, args);
            __rc = beanRef.searchKeysInKeyStore(arg0, arg1, arg2);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 147, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload and the three that follow are told apart only by their indexes,
     * 148 to 151. The indexes must stay distinct and paired with their own postInvoke calls.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            // Index 148 is for the single-key overload.
            beanRef = (DataStoreBean)container.preInvoke(this, 148, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 148, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload takes two ints that are passed through unchanged, under index
     * 149.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, int arg1, int arg2)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = arg0;
                args[1] = Integer.valueOf(arg1);
                args[2] = Integer.valueOf(arg2);
            }
            // Index 149 must match the postInvoke call below.
            beanRef = (DataStoreBean)container.preInvoke(this, 149, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0, arg1, arg2);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 149, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload takes a string array, under index 150. The array reference is
     * stored in args as is, not copied here.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, String[] arg1)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 150, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0, arg1);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 150, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload takes both a string array and two ints, under index 151.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, String[] arg1, int arg2, int arg3)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The slots follow the parameter order: key, array, then the two boxed ints.
                args = new Object[4];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = Integer.valueOf(arg2);
                args[3] = Integer.valueOf(arg3);
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 151, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0, arg1, arg2, arg3);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 151, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards searchLatestDeviceAuditMetaForDevice to the bean under index 152.
     */
    public java.util.Collection searchLatestDeviceAuditMetaForDevice(java.lang.String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 152, ejsS, args);
            __rc = beanRef.searchLatestDeviceAuditMetaForDevice(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 152, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getLastBackupDate under index 153. The method takes no parameters, so only an empty
     * args array can be built.
     */
    public java.util.Date getLastBackupDate()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Date __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // When the container wants arguments for a method that takes none, it gets an
                // empty array, not null. Null stays reserved for the case where no arguments are
                // needed.
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 153, ejsS, args);
            __rc = beanRef.getLastBackupDate();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 153, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getAllNodesLatestStatus under index 154.
     */
    public java.util.List getAllNodesLatestStatus()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 154, ejsS, args);
            __rc = beanRef.getAllNodesLatestStatus();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 154, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getAllNodesStatus under index 155. It is kept apart from the latest-status call by
     * its own index.
     */
    public java.util.List getAllNodesStatus()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 155, ejsS, args);
            __rc = beanRef.getAllNodesStatus();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 155, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getChangeSets under index 156.
     */
    public java.util.List getChangeSets()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 156, ejsS, args);
            __rc = beanRef.getChangeSets();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 156, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getCommitedChangeSetRecords under index 157. The name is used as the bean declares
     * it.
     */
    public java.util.List getCommitedChangeSetRecords()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 157, ejsS, args);
            __rc = beanRef.getCommitedChangeSetRecords();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 157, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getConflictChangeSets under index 158.
     */
    public java.util.List getConflictChangeSets()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 158, ejsS, args);
            __rc = beanRef.getConflictChangeSets();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 158, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getDetailledRecords under index 159, passing the record holder through unchanged.
     */
    public java.util.List getDetailledRecords(com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 159, ejsS, args);
            __rc = beanRef.getDetailledRecords(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 159, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This one-argument getDeviceFamilyList overload runs under index 160. The Integer argument is
     * already an object, so it needs no boxing.
     */
    public java.util.List getDeviceFamilyList(java.lang.Integer arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 160, ejsS, args);
            __rc = beanRef.getDeviceFamilyList(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 160, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This ten-parameter getDeviceFamilyList overload runs under index 161, which keeps it apart
     * from the one-argument form.
     */
    public java.util.List getDeviceFamilyList(java.lang.Integer arg0, int arg1, int arg2, java.lang.String arg3, java.util.Map arg4, boolean arg5, com.ibm.tklm.server.api.rest.CountHolder arg6, java.lang.String arg7, java.util.Collection arg8, java.util.Collection arg9)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // There are ten slots in parameter order. The two ints and the boolean are boxed,
                // and the remaining references are stored as given.
                args = new Object[10];
                args[0] = arg0;
                args[1] = Integer.valueOf(arg1);
                args[2] = Integer.valueOf(arg2);
                args[3] = arg3;
                args[4] = arg4;
                args[5] = Boolean.valueOf(arg5);
                args[6] = arg6;
                args[7] = arg7;
                args[8] = arg8;
                args[9] = arg9;
            }
            // Index 161 must match the postInvoke call in this method.
            beanRef = (DataStoreBean)container.preInvoke(this, 161, ejsS, args);
            __rc = beanRef.getDeviceFamilyList(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 161, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getInstancesForCluster under index 162, the last index used in this class.
     */
    public java.util.List getInstancesForCluster(java.lang.String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 162, ejsS, args);
            __rc = beanRef.getInstancesForCluster(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 162, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

// Generated local stateless data store class. Its methods are local wrappers that forward
// data store queries to the bean, wrapping each call with the container's pre-invoke,
// post-invoke and exception handling.

    /**
     * This forwards the key group id to the bean inside the container's pre-invoke and post-invoke
     * calls. It returns the bean's list, or null if the call did not complete normally.
     */
    public java.util.List getKeyGroupMembersForAKeyGroup(java.lang.String keyGroupId) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // A support object is taken from the container for this one call. It is returned in the
        // innermost finally block below, on every path.
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            // The argument array is built only when the container reports that JACC needs the EJB
            // arguments. Otherwise ejbArguments stays null and preInvoke receives null. The slots
            // follow the parameter order of the signature.
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[1];
                newArguments[0] = keyGroupId;
                ejbArguments = newArguments;
            }
            // The number passed to preInvoke here is the same one passed to postInvoke in the
            // finally block. Each method in this file uses its own number, 163 through 179, so a
            // copied method needs both calls changed together. The bean comes from preInvoke on
            // every call and is used only inside this try.
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 163, support, ejbArguments);
            result = bean.getKeyGroupMembersForAKeyGroup(keyGroupId);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The declared data store exception is recorded on support as a checked exception and
            // then rethrown unchanged. The caller sees the bean's own exception object, and
            // postInvoke runs with the record already set.
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            // RemoteException and Throwable are handled the same way, as unchecked local
            // exceptions. The RemoteException clause has to stay ahead of the Throwable clause,
            // because Java rejects a catch that an earlier, broader catch already covers. If
            // setUncheckedLocalException returns normally, control falls through to the return
            // with result still null.
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                // postInvoke runs on every path, whether the call succeeded or failed. It gets the
                // same support object that preInvoke and the catch blocks wrote to, so any
                // exception recorded above is already in place. A RemoteException from postInvoke
                // is recorded as unchecked rather than thrown out of the finally block.
                this.container.postInvoke(this, 163, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                // The support object is handed back in an inner finally, so it goes back to the
                // container even when postInvoke throws. Moving this call ahead of postInvoke, or
                // out of the finally, would either leave it unreturned or return it while
                // postInvoke still uses it.
                this.container.putEJSDeployedSupport(support);
            }
        }
        // result is null unless the bean call returned normally. That includes the case where a
        // failure was recorded as unchecked and control came back here.
        return result;
    }

    /**
     * This forwards a key material query with a start index and count to the bean. It can rethrow
     * either of the two declared data store exceptions unchanged.
     */
    public java.util.List getKeyMaterial(java.lang.String id, java.lang.Integer startIndex, java.lang.Integer count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[3];
                // startIndex and count are already Integer objects, so they go into the array as
                // given, null included, with no boxing.
                newArguments[0] = id;
                newArguments[1] = startIndex;
                newArguments[2] = count;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 164, support, ejbArguments);
            result = bean.getKeyMaterial(id, startIndex, count);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 164, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards the filter to the bean's getLatestRechableAgents, using the same pre-invoke,
     * post-invoke and exception handling as the other methods.
     */
    public java.util.List getLatestRechableAgents(java.lang.String filter) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[1];
                newArguments[0] = filter;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 165, support, ejbArguments);
            result = bean.getLatestRechableAgents(filter);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 165, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the single-argument searchKeyGroups overload. Only the limit is passed to the bean
     * and to the JACC argument array.
     */
    public java.util.List searchKeyGroups(int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[1];
                // limit is boxed because the argument array holds only objects. For example, limit
                // 25 becomes Integer 25 in slot 0.
                newArguments[0] = new Integer(limit);
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 166, support, ejbArguments);
            result = bean.searchKeyGroups(limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 166, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This overload adds the codes array, which is passed as the caller's reference in slot 1.
     */
    public java.util.List searchKeyGroups(int limit, int[] codes) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[2];
                newArguments[0] = new Integer(limit);
                newArguments[1] = codes;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 167, support, ejbArguments);
            result = bean.searchKeyGroups(limit, codes);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 167, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the paged and sorted searchKeyGroups overload. All eight parameters are forwarded in
     * order.
     */
    public java.util.List searchKeyGroups(int limit, int[] codes, int offset, int pageSize, java.lang.String sortBy, java.util.Map filters, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are eight slots, one per parameter in signature order. With limit 100,
                // offset 20, pageSize 10 and ascending false, slots 0, 2, 3 and 6 hold Integer
                // 100, Integer 20, Integer 10 and Boolean false. codes, filters and countHolder go
                // in as the caller's own references.
                Object[] newArguments = new java.lang.Object[8];
                newArguments[0] = new Integer(limit);
                newArguments[1] = codes;
                newArguments[2] = new Integer(offset);
                newArguments[3] = new Integer(pageSize);
                newArguments[4] = sortBy;
                newArguments[5] = filters;
                newArguments[6] = new Boolean(ascending);
                newArguments[7] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 168, support, ejbArguments);
            // countHolder reaches the bean as the same object the caller holds. Anything the bean
            // sets on it is visible to the caller after return, even when result stays null.
            result = bean.searchKeyGroups(limit, codes, offset, pageSize, sortBy, filters, ascending, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 168, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards the group name, pattern and limit to the bean's searchKeysInGroup.
     */
    public java.util.List searchKeysInGroup(java.lang.String groupName, java.lang.String pattern, int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[3];
                newArguments[0] = groupName;
                newArguments[1] = pattern;
                newArguments[2] = new Integer(limit);
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 169, support, ejbArguments);
            result = bean.searchKeysInGroup(groupName, pattern, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 169, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the paged searchKeysInGroup overload. It adds offset, sort direction and a count
     * holder to the three-argument form.
     */
    public java.util.List searchKeysInGroup(java.lang.String groupName, java.lang.String pattern, int limit, int offset, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are six slots. With limit 50, offset 0 and ascending true, slots 2, 3 and
                // 4 hold Integer 50, Integer 0 and Boolean true.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = groupName;
                newArguments[1] = pattern;
                newArguments[2] = new Integer(limit);
                newArguments[3] = new Integer(offset);
                newArguments[4] = new Boolean(ascending);
                newArguments[5] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 170, support, ejbArguments);
            result = bean.searchKeysInGroup(groupName, pattern, limit, offset, ascending, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 170, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards a key store search by pattern, key types, states and limit to the bean.
     */
    public java.util.List searchKeysInKeyStore(java.lang.String keyStoreName, java.lang.String pattern, int[] types, java.lang.String[] states, int limit) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // The types and states arrays go into the argument array as the caller's
                // references, not copies. Only limit, in slot 4, is boxed.
                Object[] newArguments = new java.lang.Object[5];
                newArguments[0] = keyStoreName;
                newArguments[1] = pattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 171, support, ejbArguments);
            result = bean.searchKeysInKeyStore(keyStoreName, pattern, types, states, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 171, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    public java.util.List searchKeysInKeyStore(java.lang.String keyStoreName, java.lang.String pattern, int[] types, java.lang.String[] states, int limit, java.lang.String[] extraFilters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // This is the same layout as the five-argument overload, with extraFilters added
                // as slot 5.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = keyStoreName;
                newArguments[1] = pattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = extraFilters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 172, support, ejbArguments);
            result = bean.searchKeysInKeyStore(keyStoreName, pattern, types, states, limit, extraFilters);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 172, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the alias pattern search with limit and offset. It is one of two overloads in this
     * file that declare no checked exception.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(java.lang.String keyStoreName, java.lang.String aliasPattern, int[] types, java.lang.String[] states, int limit, int offset, java.lang.String[] extraFilters) {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // offset follows limit, so with limit 20 and offset 40, slot 4 holds Integer 20
                // and slot 5 holds Integer 40. extraFilters moves to slot 6.
                Object[] newArguments = new java.lang.Object[7];
                newArguments[0] = keyStoreName;
                newArguments[1] = aliasPattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = new Integer(offset);
                newArguments[6] = extraFilters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 173, support, ejbArguments);
            result = bean.searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, types, states, limit, offset, extraFilters);
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 173, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the alias pattern search with sorting and a count holder. It is also declared
     * without a checked exception.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(java.lang.String keyStoreName, java.lang.String aliasPattern, int[] types, java.lang.String[] states, int limit, int offset, java.lang.String[] extraFilters, java.lang.String sortBy, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are ten slots. sortBy, ascending and countHolder take slots 7, 8 and 9
                // after the seven-argument layout.
                Object[] newArguments = new java.lang.Object[10];
                newArguments[0] = keyStoreName;
                newArguments[1] = aliasPattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = new Integer(offset);
                newArguments[6] = extraFilters;
                newArguments[7] = sortBy;
                newArguments[8] = new Boolean(ascending);
                newArguments[9] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 174, support, ejbArguments);
            result = bean.searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, types, states, limit, offset, extraFilters, sortBy, ascending, countHolder);
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 174, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * Unlike the two overloads above, this one declares TklmDataStoreException and records it as a
     * checked exception before rethrowing it.
     */
    public java.util.List searchKeysInKeyStoreUsingAliasPattern(java.lang.String keyStoreName, java.lang.String aliasPattern, int[] types, java.lang.String[] states, int limit, java.lang.String[] extraFilters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = keyStoreName;
                newArguments[1] = aliasPattern;
                newArguments[2] = types;
                newArguments[3] = states;
                newArguments[4] = new Integer(limit);
                newArguments[5] = extraFilters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 175, support, ejbArguments);
            result = bean.searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, types, states, limit, extraFilters);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 175, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This forwards the date range, type, usage, limit and a single filter string to the bean.
     */
    public java.util.List searchToBeExpiredCertificates(java.util.Date fromDate, java.util.Date toDate, java.lang.String type, java.lang.Integer usage, int limit, java.lang.String filter) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // usage is already an Integer and goes in as given. Only limit is boxed, into slot
                // 4.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = fromDate;
                newArguments[1] = toDate;
                newArguments[2] = type;
                newArguments[3] = usage;
                newArguments[4] = new Integer(limit);
                newArguments[5] = filter;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 176, support, ejbArguments);
            result = bean.searchToBeExpiredCertificates(fromDate, toDate, type, usage, limit, filter);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 176, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    public java.util.List searchToBeExpiredCertificates(java.util.Date fromDate, java.util.Date toDate, java.lang.String type, java.lang.Integer usage, int limit, java.lang.String[] filters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // This has the same layout as the single-filter overload, but slot 5 holds the
                // filters array instead of one filter string.
                Object[] newArguments = new java.lang.Object[6];
                newArguments[0] = fromDate;
                newArguments[1] = toDate;
                newArguments[2] = type;
                newArguments[3] = usage;
                newArguments[4] = new Integer(limit);
                newArguments[5] = filters;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 177, support, ejbArguments);
            result = bean.searchToBeExpiredCertificates(fromDate, toDate, type, usage, limit, filters);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 177, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * This is the paged and sorted certificate expiry search. All eleven parameters are forwarded
     * in signature order.
     */
    public java.util.List searchToBeExpiredCertificates(java.util.Date fromDate, java.util.Date toDate, java.lang.String type, java.lang.Integer usage, int limit, java.lang.String[] filters, int offset, java.lang.String sortBy, java.util.Map criteria, boolean ascending, com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.List result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // There are eleven slots. With limit 50, offset 100 and ascending false, slot 4
                // holds Integer 50, slot 6 holds Integer 100 and slot 9 holds Boolean false.
                // criteria and countHolder go in as the caller's references.
                Object[] newArguments = new java.lang.Object[11];
                newArguments[0] = fromDate;
                newArguments[1] = toDate;
                newArguments[2] = type;
                newArguments[3] = usage;
                newArguments[4] = new Integer(limit);
                newArguments[5] = filters;
                newArguments[6] = new Integer(offset);
                newArguments[7] = sortBy;
                newArguments[8] = criteria;
                newArguments[9] = new Boolean(ascending);
                newArguments[10] = countHolder;
                ejbArguments = newArguments;
            }
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 178, support, ejbArguments);
            result = bean.searchToBeExpiredCertificates(fromDate, toDate, type, usage, limit, filters, offset, sortBy, criteria, ascending, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 178, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * Retrieve all certificates with the certificate material.
     */
    public java.util.Map getAllCertsWithCertMaterial() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport support = this.container.getEJSDeployedSupport(this);
        java.lang.Object[] ejbArguments = null;
        java.util.Map result = null;
        try {
            boolean needsArguments = this.container.doesJaccNeedsEJBArguments(this);
            if (needsArguments) {
                // A zero-length array is used here, not null, so preInvoke still receives an
                // argument array when JACC asks for one even though the method takes no
                // parameters.
                Object[] newArguments = new java.lang.Object[0];
                ejbArguments = newArguments;
            }
            // The bean result is a Map, not a List, so result keeps the Map type through to the
            // return.
            com.ibm.tklm.server.db.ejb.DataStoreBean bean = (com.ibm.tklm.server.db.ejb.DataStoreBean)this.container.preInvoke(this, 179, support, ejbArguments);
            result = bean.getAllCertsWithCertMaterial();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            support.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex) {
            support.setUncheckedLocalException(ex);
        }
        finally {
            try {
                this.container.postInvoke(this, 179, support);
            }
            catch (java.rmi.RemoteException ex) {
                support.setUncheckedLocalException(ex);
            }
            finally {
                this.container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

/**
 * Local wrapper for the stateless DataStore bean: each call runs on the bean
 * between the container's preInvoke and postInvoke.
 */

    /**
     * This delegates to the bean's getAllKeysWithKeyMaterial under method number 180. It returns
     * the bean's Map, or null when a failure was recorded rather than thrown.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        // The result of preInvoke is cast to DataStoreBean. Any other type fails with
        // ClassCastException inside the try, and the Throwable handler records it.
        DataStoreBean localRef = null;

        java.util.Map ejsRet = null;

        // This stays null when JACC does not need the arguments, so preInvoke then receives null.
        // When JACC does need them, this no-argument method passes an empty array instead.
        Object[] ejsParams= null;

        // This is taken before the try, so the finally block always has a non-null object to pass
        // to postInvoke and to hand back. If this call throws, none of preInvoke, postInvoke or
        // the hand-back runs.
        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        // preInvoke sits inside the try together with the bean call, so a failure in either one
        // still reaches postInvoke and the hand-back.
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
                  ejsParams = new Object[0];
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 180,
                        ejsDeployedSupport, ejsParams);
            // ejsRet is assigned only when the bean call returns. On any failure it keeps its
            // initial value.
            ejsRet = localRef.getAllKeysWithKeyMaterial();
        }
        catch (TklmDataStoreException ex)
        {
            // The checked exception is recorded before it is rethrown, so postInvoke, which still
            // runs in the finally block, receives it on ejsDeployedSupport. The caller gets the
            // original exception object.
            ejsDeployedSupport.setCheckedException(ex);
            // Only this exception type leaves the method by a throw from here. Every other failure
            // from preInvoke or the bean is recorded instead.
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          // The local interface declares only TklmDataStoreException, so a RemoteException cannot
          // leave this method as it is. It is recorded on ejsDeployedSupport as an unchecked local
          // exception before postInvoke receives that object.
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          // Any other Throwable, including unchecked exceptions from preInvoke or the bean, is
          // recorded and not rethrown here. If postInvoke then returns normally, the method falls
          // through and returns ejsRet still at null.
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              // postInvoke must get the same number that was passed to preInvoke, 180 here. Each
              // method in this class, overloads included, uses its own number in the range 180 to
              // 199. It runs after success and after every caught failure, including a failure
              // inside preInvoke itself.
              container.postInvoke(this,
                                   180,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            // A RemoteException from postInvoke is recorded and not rethrown. It does not replace
            // a TklmDataStoreException that is already being thrown; that exception still
            // propagates once the finally blocks finish.
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              // This nested finally hands the support object back even when postInvoke throws
              // something other than RemoteException. It is the only place in the method where the
              // object obtained above is returned to the container.
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        // This line is also reached after a recorded RemoteException or Throwable, in which case
        // the result is null.
        return ejsRet;


    }
    /**
     * This fetches the Properties for deviceType through the bean under method number 181. It
     * returns null when a failure was recorded.
     */
    public java.util.Properties getDeviceTypeAttributes(int deviceType) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        java.util.Properties ejsRet = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  // The array holds only Object values, so the int argument is boxed as an
                  // Integer. Slots follow the parameter order.
                  ejsParams[0] = new Integer(deviceType);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 181,
                        ejsDeployedSupport, ejsParams);
            // The deviceType value is passed through unchanged; the boxed copy above is used only
            // for preInvoke.
            ejsRet = localRef.getDeviceTypeAttributes(deviceType);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   181,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        return ejsRet;


    }
    /**
     * This passes alias and offset to the bean under method number 182. It returns the bean's long
     * result, or 0L when a failure was recorded.
     */
    public long setAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        // The primitive result starts at 0L, so a recorded failure makes the method return 0
        // instead of a value from the bean.
        long ejsRet = 0L;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = alias;
                  // offset is boxed as a Long in slot 1, after alias in slot 0, which matches the
                  // parameter order.
                  ejsParams[1] = new Long(offset);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 182,
                        ejsDeployedSupport, ejsParams);
            // ejsRet keeps 0L unless this call returns.
            ejsRet = localRef.setAliasHandleCounterOffset(alias, offset);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   182,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        return ejsRet;


    }
    /**
     * This has the same shape as setAliasHandleCounterOffset but uses method number 183. It
     * returns 0L when a failure was recorded.
     */
    public long updateAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        long ejsRet = 0L;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = alias;
                  // offset is boxed as a Long in slot 1, after alias in slot 0.
                  ejsParams[1] = new Long(offset);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 183,
                        ejsDeployedSupport, ejsParams);
            // ejsRet keeps 0L unless this call returns.
            ejsRet = localRef.updateAliasHandleCounterOffset(alias, offset);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   183,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }
        return ejsRet;


    }
    /**
     * This has no return value, so the result cannot distinguish a recorded failure from success;
     * only a thrown exception shows it. It uses method number 184.
     */
    public void acceptDevice(String transaction, String summary, String loginId) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = transaction;
                  ejsParams[1] = summary;
                  // The three strings go into the array in parameter order, and null values are
                  // placed as they are.
                  ejsParams[2] = loginId;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 184,
                        ejsDeployedSupport, ejsParams);
            localRef.acceptDevice(transaction, summary, loginId);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   184,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This adds a device through the bean under method number 185.
     */
    public void addDevice(String deviceName, String deviceId, String deviceAttributes, boolean fwdDevice) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[4];
                  ejsParams[0] = deviceName;
                  ejsParams[1] = deviceId;
                  ejsParams[2] = deviceAttributes;
                  // fwdDevice is boxed as a Boolean in the last slot, after the three strings.
                  ejsParams[3] = new Boolean(fwdDevice);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 185,
                        ejsDeployedSupport, ejsParams);
            localRef.addDevice(deviceName, deviceId, deviceAttributes, fwdDevice);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   185,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This adds group members through the bean under method number 186.
     */
    public void addGroupMembers(java.util.Collection groupIds, String groupName, int fowardClient) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  // groupIds goes into the array as the same Collection reference the caller
                  // passed.
                  ejsParams[0] = groupIds;
                  ejsParams[1] = groupName;
                  // fowardClient is boxed as an Integer in slot 2.
                  ejsParams[2] = new Integer(fowardClient);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 186,
                        ejsDeployedSupport, ejsParams);
            localRef.addGroupMembers(groupIds, groupName, fowardClient);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   186,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This adds a machine through the bean under method number 187.
     */
    public void addMachine(String machineName, String machineId, String additionInformation) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = machineName;
                  ejsParams[1] = machineId;
                  ejsParams[2] = additionInformation;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 187,
                        ejsDeployedSupport, ejsParams);
            localRef.addMachine(machineName, machineId, additionInformation);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   187,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This changes a certificate alias through the bean under method number 188.
     */
    public void changeCertificateAlias(String name, String alias) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = name;
                  ejsParams[1] = alias;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 188,
                        ejsDeployedSupport, ejsParams);
            localRef.changeCertificateAlias(name, alias);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   188,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This renames a client through the bean under method number 189.
     */
    public void changeName(String clientId, String newClientName, String clientThumbprint) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = clientId;
                  ejsParams[1] = newClientName;
                  ejsParams[2] = clientThumbprint;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 189,
                        ejsDeployedSupport, ejsParams);
            localRef.changeName(clientId, newClientName, clientThumbprint);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   189,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This creates an agent truststore entry through the bean under method number 190.
     */
    public void createAgentTruststoreEntry(com.ibm.tklm.common.vobjects.TrustoreEntry entry) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  // entry goes into the array as the same reference the caller passed.
                  ejsParams[0] = entry;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 190,
                        ejsDeployedSupport, ejsParams);
            localRef.createAgentTruststoreEntry(entry);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   190,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The one-argument deleteCertificateMeta uses method number 191. The three-argument overload
     * uses 192, and the two must stay distinct.
     */
    public void deleteCertificateMeta(String certUUID) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = certUUID;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 191,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteCertificateMeta(certUUID);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   191,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The three-argument deleteCertificateMeta uses method number 192. The one-argument form uses
     * 191.
     */
    public void deleteCertificateMeta(String certUUID, String loginId, boolean performUpdate) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = certUUID;
                  ejsParams[1] = loginId;
                  // performUpdate is boxed as a Boolean in slot 2.
                  ejsParams[2] = new Boolean(performUpdate);
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 192,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteCertificateMeta(certUUID, loginId, performUpdate);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   192,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes change set records through the bean under method number 193.
     */
    public void deleteChangeSetRecords(com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder changeSetRecordHolder) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  // The holder goes into the array as the same reference the caller passed.
                  ejsParams[0] = changeSetRecordHolder;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 193,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteChangeSetRecords(changeSetRecordHolder);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   193,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes a client through the bean under method number 194.
     */
    public void deleteClient(String clientName) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = clientName;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 194,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteClient(clientName);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   194,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The exception is named here by its full name, but it is the same imported
     * TklmDataStoreException, so the catch below matches it. This method uses number 195.
     */
    public void deleteClientCert(String clientName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = clientName;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 195,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteClientCert(clientName);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   195,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The two-argument deleteDataFromTables uses method number 196. The three-argument overload
     * uses 197.
     */
    public void deleteDataFromTables(String mainTable, String dbSelectCriteria) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[2];
                  ejsParams[0] = mainTable;
                  ejsParams[1] = dbSelectCriteria;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 196,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDataFromTables(mainTable, dbSelectCriteria);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   196,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * The three-argument deleteDataFromTables uses method number 197. The two-argument form uses
     * 196.
     */
    public void deleteDataFromTables(String mainTable, String dbSelectCriteria, String keyDataCriteria) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[3];
                  ejsParams[0] = mainTable;
                  ejsParams[1] = dbSelectCriteria;
                  // keyDataCriteria takes slot 2, after mainTable and dbSelectCriteria.
                  ejsParams[2] = keyDataCriteria;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 197,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDataFromTables(mainTable, dbSelectCriteria, keyDataCriteria);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   197,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes a device through the bean under method number 198.
     */
    public void deleteDevice(String devicename) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = devicename;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 198,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDevice(devicename);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   198,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }
    /**
     * This deletes device audit metadata through the bean under method number 199, the highest
     * number in this class.
     */
    public void deleteDeviceAuditMeta(String deviceName) throws TklmDataStoreException {
        // Declare variables for processing.

        EJSDeployedSupport ejsDeployedSupport = null;
        DataStoreBean localRef = null;

        Object[] ejsParams= null;

        ejsDeployedSupport = container.getEJSDeployedSupport(this);
        try
        {
            // Pass the arguments only when JACC needs them.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                  ejsParams = new Object[1];
                  ejsParams[0] = deviceName;
            }
            // Call preInvoke
            localRef = (DataStoreBean)container.preInvoke(this, 199,
                        ejsDeployedSupport, ejsParams);
            localRef.deleteDeviceAuditMeta(deviceName);
        }
        catch (TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException rex)
        {
          ejsDeployedSupport.setUncheckedLocalException(rex);
        }
        catch (Throwable ex)
        {
          ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
          try
          {
              container.postInvoke(this,
                                   199,
                                   ejsDeployedSupport);
          }
          catch(java.rmi.RemoteException rex)
          {
            ejsDeployedSupport.setUncheckedLocalException(rex);
          }
          finally
          {
              container.putEJSDeployedSupport(ejsDeployedSupport);
          }
        }

    }

/**
 * Local stateless wrapper: each method runs the container's pre-invoke, delegates to
 * {@link DataStoreBean} and always finishes with the container's post-invoke.
 */

    /**
     * Every method in this class follows this pattern. It borrows the deployed-support object,
     * runs pre-invoke and calls the bean, records any exception on the support object, then runs
     * post-invoke and hands the support object back. The number 200 is this method's number. It
     * must be the same in the preInvoke and postInvoke calls and must differ from every other
     * method's number.
     */
    public void deleteDeviceType(int deviceTypeId)
        throws TklmDataStoreException
    {
        // Taken before the try so that the inner finally always has this object to return,
        // whichever path the call takes.
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, and in that case preInvoke receives
        // null instead of an array.
        Object args[] = null;
        try
        {
            // The argument array is built only when the container asks for it, so calls without
            // that need skip the allocation and boxing.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                // An Object array cannot hold an int, so the id is boxed. The element order must
                // match the bean method's parameter order.
                args[0] = new Integer(deviceTypeId);
            }
            ((DataStoreBean)container.preInvoke(this, 200, ejsdeployedsupport, args)).deleteDeviceType(deviceTypeId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            // Recorded as a checked exception before it is rethrown, so the caller gets the
            // declared TklmDataStoreException itself rather than a wrapped one.
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            // A RemoteException here comes from a container call in the try, since it is a checked
            // type and something in that block declares it. It is recorded as unchecked and not
            // rethrown here. The method then returns normally unless postInvoke or
            // putEJSDeployedSupport throws.
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            // Covers everything not caught above, including a ClassCastException from the
            // DataStoreBean cast and runtime errors from the bean. It must stay after the narrower
            // catches, or Java rejects them as unreachable.
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            // The nested try lets putEJSDeployedSupport run even if postInvoke fails, so the
            // support object cannot be left out of the container's hands.
            try
            {
                // Runs on every path, success or failure, after any exception from the call has
                // already been recorded on the support object.
                container.postInvoke(this, 200, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                // A RemoteException from post-invoke is recorded, not propagated. Any other
                // exception from postInvoke still leaves the method, after the inner finally.
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                // Innermost finally, so the borrowed support object goes back to the container
                // exactly once per call, even when postInvoke throws something other than
                // RemoteException.
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Same sequence as deleteDeviceType, under method number 201. The String id goes into the
     * argument array unchanged.
     */
    public void deleteInstanceEntry(String instanceId)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = instanceId;
            }
            ((DataStoreBean)container.preInvoke(this, 201, ejsdeployedsupport, args)).deleteInstanceEntry(instanceId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 201, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Same sequence under method number 202, with a one-element argument array holding the group
     * id.
     */
    public void deleteKeyGroup(String keyGroupId)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = keyGroupId;
            }
            ((DataStoreBean)container.preInvoke(this, 202, ejsdeployedsupport, args)).deleteKeyGroup(keyGroupId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 202, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 203. This is a separate number from deleteKeyGroup's 202, even though both
     * take the same single group id.
     */
    public void deleteKeyGroupMembers(String keyGroupId)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = keyGroupId;
            }
            ((DataStoreBean)container.preInvoke(this, 203, ejsdeployedsupport, args)).deleteKeyGroupMembers(keyGroupId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 203, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * This is the first of three deleteKeyMeta overloads, numbered 204, 205 and 206. The number,
     * not the method name, tells the overloads apart in preInvoke and postInvoke, so each one must
     * keep its own number.
     */
    public void deleteKeyMeta(String keyId)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = keyId;
            }
            ((DataStoreBean)container.preInvoke(this, 204, ejsdeployedsupport, args)).deleteKeyMeta(keyId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 204, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 205. The boolean is boxed as a Boolean at index 1 because the argument array
     * holds only objects.
     */
    public void deleteKeyMeta(String keyId, boolean flag)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = keyId;
                args[1] = new Boolean(flag);
            }
            ((DataStoreBean)container.preInvoke(this, 205, ejsdeployedsupport, args)).deleteKeyMeta(keyId, flag);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 205, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 206. The three-element array holds keyId, otherId and the boxed flag, in the
     * same order as the parameters.
     */
    public void deleteKeyMeta(String keyId, String otherId, boolean flag)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = keyId;
                args[1] = otherId;
                args[2] = new Boolean(flag);
            }
            ((DataStoreBean)container.preInvoke(this, 206, ejsdeployedsupport, args)).deleteKeyMeta(keyId, otherId, flag);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 206, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Same sequence under method number 207, with a one-element argument array.
     */
    public void deleteKeyStoreMeta(String keyStoreId)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = keyStoreId;
            }
            ((DataStoreBean)container.preInvoke(this, 207, ejsdeployedsupport, args)).deleteKeyStoreMeta(keyStoreId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 207, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 208. The two strings go into the argument array in parameter order, machineId
     * first.
     */
    public void deleteMachine(String machineId, String qualifier)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = machineId;
                args[1] = qualifier;
            }
            ((DataStoreBean)container.preInvoke(this, 208, ejsdeployedsupport, args)).deleteMachine(machineId, qualifier);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 208, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Same sequence under method number 209, with a one-element argument array.
     */
    public void deleteObject(String objectId)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = objectId;
            }
            ((DataStoreBean)container.preInvoke(this, 209, ejsdeployedsupport, args)).deleteObject(objectId);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 209, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * This is the only method with two declared checked exceptions. Both TklmDataStoreException
     * and KLMException are recorded as checked and rethrown, and anything else is recorded as
     * unchecked and not rethrown. Method number 210.
     */
    public void importDeviceBasedKeyGroup(String groupId, String alias, Key key, KLMDeviceType klmdevicetype)
        throws TklmDataStoreException, KLMException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = groupId;
                args[1] = alias;
                args[2] = key;
                args[3] = klmdevicetype;
            }
            ((DataStoreBean)container.preInvoke(this, 210, ejsdeployedsupport, args)).importDeviceBasedKeyGroup(groupId, alias, key, klmdevicetype);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(KLMException klmexception)
        {
            // KLMException gets its own catch so that it leaves as a declared exception and does
            // not fall into the Throwable catch, which would swallow it.
            ejsdeployedsupport.setCheckedException(klmexception);
            throw klmexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 210, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 211. The license object is placed in the argument array as given.
     */
    public void importLicense(KLMLicenseInfo klmlicenseinfo)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = klmlicenseinfo;
            }
            ((DataStoreBean)container.preInvoke(this, 211, ejsdeployedsupport, args)).importLicense(klmlicenseinfo);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 211, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 212. The list and the instance are passed in parameter order and are neither
     * inspected nor copied here.
     */
    public void mergeRecords(List list, KMTMultiMasterInstance kmtmultimasterinstance)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = list;
                args[1] = kmtmultimasterinstance;
            }
            ((DataStoreBean)container.preInvoke(this, 212, ejsdeployedsupport, args)).mergeRecords(list, kmtmultimasterinstance);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 212, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 213, with a one-element argument array holding the alias.
     */
    public void removeCertificateFromAgentTrusStore(String alias)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = alias;
            }
            ((DataStoreBean)container.preInvoke(this, 213, ejsdeployedsupport, args)).removeCertificateFromAgentTrusStore(alias);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 213, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 214, with a one-element argument array holding the alias.
     */
    public void removeCertificateMaterial(String alias)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = alias;
            }
            ((DataStoreBean)container.preInvoke(this, 214, ejsdeployedsupport, args)).removeCertificateMaterial(alias);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 214, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 215. The three strings go into the argument array in parameter order.
     */
    public void removeDevice(String deviceId, String machineId, String deviceGroup)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = deviceId;
                args[1] = machineId;
                args[2] = deviceGroup;
            }
            ((DataStoreBean)container.preInvoke(this, 215, ejsdeployedsupport, args)).removeDevice(deviceId, machineId, deviceGroup);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 215, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 216. The collection is passed on as given, with no copy made here, and the int
     * groupType is boxed as an Integer at index 2.
     */
    public void removeGroupMembers(Collection collection, String groupId, int groupType)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = collection;
                args[1] = groupId;
                args[2] = new Integer(groupType);
            }
            ((DataStoreBean)container.preInvoke(this, 216, ejsdeployedsupport, args)).removeGroupMembers(collection, groupId, groupType);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 216, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 217, with a one-element argument array holding the alias.
     */
    public void removeKeyMaterial(String alias)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = alias;
            }
            ((DataStoreBean)container.preInvoke(this, 217, ejsdeployedsupport, args)).removeKeyMaterial(alias);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 217, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 218. The old alias comes first and the new one second, in both the argument
     * array and the bean call. Swapping them in one place only would give the container a
     * different order from the one the bean receives.
     */
    public void renewKeyAlias(String oldAlias, String newAlias)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = oldAlias;
                args[1] = newAlias;
            }
            ((DataStoreBean)container.preInvoke(this, 218, ejsdeployedsupport, args)).renewKeyAlias(oldAlias, newAlias);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 218, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Method number 219, the last one in this class's range of 200 to 219. The old UUID comes
     * before the new one, as in renewKeyAlias.
     */
    public void renewUUID(String oldUuid, String newUuid)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = oldUuid;
                args[1] = newUuid;
            }
            ((DataStoreBean)container.preInvoke(this, 219, ejsdeployedsupport, args)).renewUUID(oldUuid, newUuid);
        }
        catch(TklmDataStoreException tklmdatastoreexception)
        {
            ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
            throw tklmdatastoreexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedLocalException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 219, ejsdeployedsupport);
            }
            catch(RemoteException remoteexception)
            {
                ejsdeployedsupport.setUncheckedLocalException(remoteexception);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

// Local wrapper that forwards data store calls to the bean. Each call runs through
// the container's pre- and post-invoke steps.

    /**
     * Forwards restore to the bean under container id 220. The same id must go to both preInvoke
     * and postInvoke. Ids run from 220 to 238, one per method in this class, so an added or
     * reordered method must keep both calls in step.
     */
    public void restore(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // s is taken before the try so the finally can always hand it back. If
        // getEJSDeployedSupport itself throws, nothing was borrowed and postInvoke is not run.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            // The argument array is built only when the container's JACC check wants the call
            // arguments. Otherwise args stays null and preInvoke gets null, which skips the
            // allocation on every call.
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            // preInvoke returns the bean instance as Object. If the cast fails, the
            // ClassCastException lands in the Throwable catch like any other unchecked failure.
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 220, s, args);
            _EJB.restore(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // Recording it as checked before rethrowing lets postInvoke treat it as an application
            // exception, while the caller still receives the declared type.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            // RemoteException and every other throwable are only recorded on s and not rethrown
            // here. The failure reaches postInvoke through s.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // postInvoke runs on every path, including when preInvoke threw before the bean was
            // called.
            try {
                container.postInvoke(this, 220, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                // Returning s in an inner finally means it goes back even when postInvoke throws.
                // s must not be used after this call.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards restoreDatabase under id 221. It has the same exception handling as restore, with
     * three arguments passed to JACC.
     */
    public void restoreDatabase(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 221, s, args);
            _EJB.restoreDatabase(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 221, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateAliasForCertificate under id 222. Both preInvoke and postInvoke must use that
     * id.
     */
    public void updateAliasForCertificate(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 222, s, args);
            _EJB.updateAliasForCertificate(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 222, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateCertificateMaterial under id 223. The byte array goes into args as the same
     * reference the bean receives.
     */
    public void updateCertificateMaterial(java.lang.String arg0, byte[] arg1, int arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                // An Object[] cannot hold an int, so arg2 is boxed. For example, arg2 = 3 is
                // stored as Integer 3, and the bean still gets the primitive.
                args[2] = new Integer(arg2);
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 223, s, args);
            _EJB.updateCertificateMaterial(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 223, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateCertificateMeta under id 224, with the id matched in both container calls.
     */
    public void updateCertificateMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMCertificate arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 224, s, args);
            _EJB.updateCertificateMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 224, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateDeviceMeta under id 225, with the id matched in both container calls.
     */
    public void updateDeviceMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMDevice arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 225, s, args);
            _EJB.updateDeviceMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 225, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateDeviceTypeAttribute under id 226. Here the int is the first argument, so it
     * is args[0] that gets boxed.
     */
    public void updateDeviceTypeAttribute(int arg0, java.lang.String arg1, java.lang.String arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                // This is boxed for the Object[] only. The bean call below passes the primitive
                // arg0 unchanged.
                args[0] = new Integer(arg0);
                args[1] = arg1;
                args[2] = arg2;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 226, s, args);
            _EJB.updateDeviceTypeAttribute(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 226, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateExportKeyGroupOperationEntry under id 227, with the id matched in both
     * container calls.
     */
    public void updateExportKeyGroupOperationEntry(java.lang.String arg0, com.ibm.tklm.common.vobjects.KMTExportKeyGroup arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 227, s, args);
            _EJB.updateExportKeyGroupOperationEntry(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 227, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateGroup under id 228, with the id matched in both container calls.
     */
    public void updateGroup(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMGroup arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 228, s, args);
            _EJB.updateGroup(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 228, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateInstanceEntry under id 229, with the id matched in both container calls.
     */
    public void updateInstanceEntry(java.lang.String arg0, com.ibm.tklm.common.vobjects.KMTMultiMasterInstance arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 229, s, args);
            _EJB.updateInstanceEntry(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 229, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateInstanceStatusEntry under id 230, with the id matched in both container
     * calls.
     */
    public void updateInstanceStatusEntry(java.lang.String arg0, com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 230, s, args);
            _EJB.updateInstanceStatusEntry(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 230, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateKeyMaterial under id 231. It has the same boxing of the trailing int as
     * updateCertificateMaterial.
     */
    public void updateKeyMaterial(java.lang.String arg0, byte[] arg1, int arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                // The int is boxed only so JACC can see it in args. For example, arg2 = 16 is
                // stored as Integer 16.
                args[2] = new Integer(arg2);
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 231, s, args);
            _EJB.updateKeyMaterial(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 231, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateKeyMeta under id 232, with the id matched in both container calls.
     */
    public void updateKeyMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMKey arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 232, s, args);
            _EJB.updateKeyMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 232, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateKeyStoreMeta under id 233, with the id matched in both container calls.
     */
    public void updateKeyStoreMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMKeyStore arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 233, s, args);
            _EJB.updateKeyStoreMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 233, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateLastBackupDate under id 234. Its single Date argument is the only entry in
     * args.
     */
    public void updateLastBackupDate(java.util.Date arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = arg0;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 234, s, args);
            _EJB.updateLastBackupDate(arg0);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 234, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateMachine under id 235, with three String arguments passed to JACC.
     */
    public void updateMachine(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 235, s, args);
            _EJB.updateMachine(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 235, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateObjectsOwnerValue under id 236. It declares no checked exception, so there is
     * no checked catch, and every bean failure takes the unchecked path and is recorded on s.
     */
    public void updateObjectsOwnerValue(java.lang.String arg0, java.lang.String arg1)
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            // The id 236 here must match the postInvoke call below.
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 236, s, args);

            _EJB.updateObjectsOwnerValue(arg0, arg1);
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 236, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateSchedulerTask under id 237. It passes the scheduler TaskStatus through
     * unchanged.
     */
    public void updateSchedulerTask(com.ibm.websphere.scheduler.TaskStatus arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = arg0;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 237, s, args);
            _EJB.updateSchedulerTask(arg0);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 237, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateTemplateMeta under id 238, the last id used in this class. A new method would
     * take the next free number.
     */
    public void updateTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = arg0;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 238, s, args);
            _EJB.updateTemplateMeta(arg0);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 238, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
