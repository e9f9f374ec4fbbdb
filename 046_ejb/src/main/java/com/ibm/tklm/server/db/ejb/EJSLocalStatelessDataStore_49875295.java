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

import java.rmi.RemoteException;

/**
 * Local view of the data store bean. Each method runs the matching DataStoreBean method between
 * container.preInvoke and container.postInvoke. Every method follows the same shape: take a
 * support object, call preInvoke, cast its result to DataStoreBean, call the bean, record any
 * exception, then run postInvoke and return the support object.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{

    /**
     * Asks the bean whether a certificate alias already exists. Uses method index 0.
     */
    public boolean checkCertAliasExists(String certAlias)
        throws TklmDataStoreException
    {
        // One support object serves the whole call. It is taken before the try so that the catch
        // and finally blocks can always record into it and give it back.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        // Stays false unless the bean call returns a value.
        boolean flag = false;
        try
        {
            // Arguments are copied into an array only when the container asks for them for JACC
            // authorization. Otherwise aobj stays null and preInvoke receives null.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = certAlias;
            }
            // The index passed to preInvoke names this method to the container and must equal the
            // index given to postInvoke below. Each method in this class has its own index, 0
            // through 17 in declaration order, so adding or reordering methods means renumbering
            // both calls together.
            flag = ((DataStoreBean) (container.preInvoke(this, 0, ejsdeployedsupport, aobj))).checkCertAliasExists(certAlias);
        }
        catch(TklmDataStoreException exception2)
        {
            // The declared checked exception is recorded on the support object before it is
            // rethrown unchanged, so postInvoke can see how the call ended.
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            // RemoteException and any other Throwable are recorded as unchecked local failures and
            // are not rethrown here. If postInvoke then returns normally, the method returns the
            // initial false.
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            // Throwable is caught last, after the narrower types, so the declared exception keeps
            // its own handling; Java rejects a catch for a subtype placed after a catch for its
            // supertype.
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                // postInvoke sits in finally so it follows every preInvoke, whether the bean
                // returned, threw its declared exception or failed otherwise. It must use the same
                // index as the preInvoke call above.
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                // This inner finally hands the support object back to the container even when
                // postInvoke throws something other than RemoteException, which the catch above
                // would not stop.
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Asks the bean whether a key alias already exists. Uses method index 1.
     */
    public boolean checkKeyAliasExists(String keyAlias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = keyAlias;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 1, ejsdeployedsupport, aobj))).checkKeyAliasExists(keyAlias);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 2. Takes no arguments, so only an empty argument array can be built.
     */
    public boolean existCertificatesWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            // For a method without parameters, an empty array rather than null is passed when the
            // container asks for arguments.
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 2, ejsdeployedsupport, aobj))).existCertificatesWithNoBackup();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 3. Takes no arguments; same wrapping as existCertificatesWithNoBackup.
     */
    public boolean existKeysWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 3, ejsdeployedsupport, aobj))).existKeysWithNoBackup();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 4. Takes no arguments; same wrapping as existCertificatesWithNoBackup.
     */
    public boolean existObjectsWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 4, ejsdeployedsupport, aobj))).existObjectsWithNoBackup();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 5. Takes no arguments. The result stays false if the bean call fails and postInvoke
     * does not throw.
     */
    public boolean isDBReadonly()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 5, ejsdeployedsupport, aobj))).isDBReadonly();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 6. Passes three strings straight through to the bean.
     */
    public boolean isMachineAffinity(String deviceId, String machineId, String groupName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // The three arguments are stored in parameter order: deviceId, machineId,
                // groupName. The array must follow the method signature.
                aobj = new Object[3];
                aobj[0] = deviceId;
                aobj[1] = machineId;
                aobj[2] = groupName;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 6, ejsdeployedsupport, aobj))).isMachineAffinity(deviceId, machineId, groupName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 7. Same three arguments, in the same order, as isMachineAffinity.
     */
    public boolean isRelationshipPending(String deviceId, String machineId, String groupName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[3];
                aobj[0] = deviceId;
                aobj[1] = machineId;
                aobj[2] = groupName;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 7, ejsdeployedsupport, aobj))).isRelationshipPending(deviceId, machineId, groupName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 7, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 8. Passes uid and groupName, in that order.
     */
    public boolean memberExists(String uid, String groupName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[2];
                aobj[0] = uid;
                aobj[1] = groupName;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 8, ejsdeployedsupport, aobj))).memberExists(uid, groupName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 8, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 9. Unlike the boolean methods, this one declares two checked exceptions, and each gets
     * its own catch.
     */
    public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest)
        throws TklmDataStoreException, KLMException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        // Stays null unless the bean call returns. A null result can therefore also mean a failure
        // that was recorded as unchecked.
        ImportConflicts importconflicts = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = summaryManifest;
            }
            importconflicts = ((DataStoreBean) (container.preInvoke(this, 9, ejsdeployedsupport, aobj))).getChangeSetImportConflicts(summaryManifest);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(KLMException exception3)
        {
            ejsdeployedsupport.setCheckedException(exception3);
            throw exception3;
        }
        catch(RemoteException exception4)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception4);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 9, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return importconflicts;
    }

    /**
     * Index 10. Same argument and exception handling as getChangeSetImportConflicts, but a
     * different bean method and index.
     */
    public ImportConflicts getImportConflicts(SummaryManifest summaryManifest)
        throws TklmDataStoreException, KLMException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        ImportConflicts importconflicts = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = summaryManifest;
            }
            importconflicts = ((DataStoreBean) (container.preInvoke(this, 10, ejsdeployedsupport, aobj))).getImportConflicts(summaryManifest);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(KLMException exception3)
        {
            ejsdeployedsupport.setCheckedException(exception3);
            throw exception3;
        }
        catch(RemoteException exception4)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception4);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 10, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return importconflicts;
    }

    /**
     * Index 11. The handle passed in and the handle returned are separate variables. The caller
     * receives whatever the bean returns, or null if the call fails without a checked exception.
     */
    public AliasHandle createAliasHandle(AliasHandle aliasHandle)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        AliasHandle aliashandle = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = aliasHandle;
            }
            aliashandle = ((DataStoreBean) (container.preInvoke(this, 11, ejsdeployedsupport, aobj))).createAliasHandle(aliasHandle);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 11, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return aliashandle;
    }

    /**
     * Index 12. Passes aliasPrefix through unchanged.
     */
    public AliasHandle getAliasHandleByPrefix(String aliasPrefix)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        AliasHandle aliashandle = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = aliasPrefix;
            }
            aliashandle = ((DataStoreBean) (container.preInvoke(this, 12, ejsdeployedsupport, aobj))).getAliasHandleByPrefix(aliasPrefix);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 12, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return aliashandle;
    }

    /**
     * Index 13. Passes the file name through unchanged. The result stays null unless the bean
     * returns one.
     */
    public KLMBackupDatabaseItem backup(String fileName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMBackupDatabaseItem klmbackupdatabaseitem = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = fileName;
            }
            klmbackupdatabaseitem = ((DataStoreBean) (container.preInvoke(this, 13, ejsdeployedsupport, aobj))).backup(fileName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 13, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmbackupdatabaseitem;
    }

    /**
     * Index 14. The method name is kept as declared in DataStoreLocal, and the bean method of the
     * same name is called.
     */
    public KLMCertificate geCertificateMaterialBySKI(KLMCertificate klmcert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = klmcert;
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 14, ejsdeployedsupport, aobj))).geCertificateMaterialBySKI(klmcert);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 14, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

    /**
     * Index 15. Looks up certificate material by alias.
     */
    public KLMCertificate getCertificateMaterialByAlias(String alias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = alias;
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 15, ejsdeployedsupport, aobj))).getCertificateMaterialByAlias(alias);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 15, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

    /**
     * Index 16. Passes alias and certState, in that order.
     */
    public KLMCertificate lookupCertificateByAlias(String alias, String certState)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[2];
                aobj[0] = alias;
                aobj[1] = certState;
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 16, ejsdeployedsupport, aobj))).lookupCertificateByAlias(alias, certState);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 16, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

    /**
     * Index 17, the highest index in this class.
     */
    public KLMCertificate lookupCertificateByAliasAndDeviceTypeId(String alias, int deviceTypeid)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[2];
                aobj[0] = alias;
                // The int argument is boxed because the argument array holds objects. The bean
                // call below still receives the primitive value.
                aobj[1] = new Integer(deviceTypeid);
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 17, ejsdeployedsupport, aobj))).lookupCertificateByAliasAndDeviceTypeId(alias, deviceTypeid);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 17, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

}
