package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

/**
 * Local implementation of DataStoreLocal. Every method follows the same bracket: take a support
 * object from the container, optionally collect the arguments, call preInvoke with a fixed method
 * index, call the DataStoreBean it returns, record any failure, call postInvoke with the same
 * index, and hand the support object back. In this class the indices run from 55 to 72 in
 * declaration order, one per method.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal
{


    public com.ibm.tklm.common.vobjects.KLMKey [] getKeyMaterialByAlias(String key_alias, ObjectType.ObjectTypes objType) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Each call takes its own support object from the container. It carries this call's state
        // from preInvoke through postInvoke and is not kept once the method ends.
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for argument values, and preInvoke is given
        // whichever of the two it ends up as.
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMKey [] _result = null;
        try
        {
            // The argument array is built only when the container asks for it; otherwise null goes
            // to preInvoke. The slots follow the parameter order, so slot 0 is key_alias and slot
            // 1 is objType.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = key_alias;
                ___EJSPARAMS[1] = objType;
            }
            // The index 55 passed here must match the one given to postInvoke below, since both
            // calls refer to the same method. A copied method that changes only one of them leaves
            // the pair mismatched. The instance returned by preInvoke is cast to DataStoreBean,
            // and the call goes to that bean, not to this wrapper.
            _result = ((DataStoreBean) container.preInvoke(this, 55, ___s, ___EJSPARAMS)).getKeyMaterialByAlias(key_alias, objType);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            // The checked data-store exception is recorded on the support object before it is
            // rethrown. postInvoke then sees it as a declared failure, and the caller still
            // receives the original exception object.
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            // RemoteException is caught ahead of Throwable because Java rejects a subclass catch
            // placed after its superclass. It is recorded as an unchecked local failure, not
            // passed on as a checked one.
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            // Any other failure is recorded the same way, whether a runtime exception or an error
            // from the bean or from preInvoke. Nothing is rethrown inside this block itself.
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                // postInvoke runs on every path, including after a failed bean call or a failed
                // preInvoke, so the container can close out what preInvoke began. A
                // RemoteException from it is recorded on the support object rather than thrown
                // from here.
                container.postInvoke(this, 55, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This runs even when postInvoke throws, so the support object taken at the top of
                // the method is always handed back to the container, exactly once per call.
                container.putEJSDeployedSupport(___s);
            }
        }
        // _result keeps its null starting value on every path where the bean call did not return.
        // A null result therefore does not by itself show whether the bean ran.
        return _result;
    }

    /**
     * Same bracket as getKeyMaterialByAlias, under method index 56. arg0 and arg1 reach the bean
     * in the order they arrive.
     */
    public com.ibm.tklm.common.vobjects.KLMKey [] lookupKeyByAlias(String arg0, String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMKey [] _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = arg0;
                ___EJSPARAMS[1] = arg1;
            }
            // Index 56 here and in postInvoke must stay equal.
            _result = ((DataStoreBean) container.preInvoke(this, 56, ___s, ___EJSPARAMS)).lookupKeyByAlias(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 56, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 57, with a single String argument.
     */
    public com.ibm.tklm.common.vobjects.KLMMachineIdentifier lookupMachine(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMMachineIdentifier _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 57, ___s, ___EJSPARAMS)).lookupMachine(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 57, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 58. Both String arguments are passed unchanged and in order.
     */
    public com.ibm.tklm.common.vobjects.KLMTemplate [] searchTemplateMeta(String arg0, String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMTemplate [] _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = arg0;
                ___EJSPARAMS[1] = arg1;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 58, ___s, ___EJSPARAMS)).searchTemplateMeta(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 58, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 59. The group object is passed to the bean as given, and
     * whatever the bean returns is returned to the caller.
     */
    public com.ibm.tklm.common.vobjects.KMTExportKeyGroup createExportKeyGroupOperationEntry(com.ibm.tklm.common.vobjects.KMTExportKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTExportKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 59, ___s, ___EJSPARAMS)).createExportKeyGroupOperationEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 59, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 60, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTExportKeyGroup getSummary(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTExportKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 60, ___s, ___EJSPARAMS)).getSummary(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 60, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 61, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTExportKeyGroup searchExportKeyGroupOperationEntry(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTExportKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 61, ___s, ___EJSPARAMS)).searchExportKeyGroupOperationEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 61, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 62. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup addKeyGroup(com.ibm.tklm.common.vobjects.KMTKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 62, ___s, ___EJSPARAMS)).addKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 62, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 63. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup createKeyGroup(com.ibm.tklm.common.vobjects.KMTKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 63, ___s, ___EJSPARAMS)).createKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 63, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 64, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup searchKeyGroup(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 64, ___s, ___EJSPARAMS)).searchKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 64, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 65, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup searchKeyGroupByName(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 65, ___s, ___EJSPARAMS)).searchKeyGroupByName(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 65, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 66. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup updateKeyGroup(com.ibm.tklm.common.vobjects.KMTKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 66, ___s, ___EJSPARAMS)).updateKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 66, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 67. The String comes first and the member second, both in
     * the argument array and in the bean call.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroupMember addKeyGroupMember(String arg0, com.ibm.tklm.common.vobjects.KMTKeyGroupMember arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroupMember _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = arg0;
                ___EJSPARAMS[1] = arg1;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 67, ___s, ___EJSPARAMS)).addKeyGroupMember(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 67, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 68. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt createNewMKMEntry(com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 68, ___s, ___EJSPARAMS)).createNewMKMEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 68, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 69, for a method that takes no parameters.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt searchMKMEntry() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // An empty array, not null, is passed when the container requests arguments,
                // because this method has none to supply.
                ___EJSPARAMS = new Object[0];
            }
            _result = ((DataStoreBean) container.preInvoke(this, 69, ___s, ___EJSPARAMS)).searchMKMEntry();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 69, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 70, with one int argument.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                // The int is boxed only for the argument array; the bean itself receives the
                // primitive arg0. For example, arg0 = 3 is stored as an Integer holding 3 in slot
                // 0.
                ___EJSPARAMS[0] = new java.lang.Integer(arg0);
            }
            _result = ((DataStoreBean) container.preInvoke(this, 70, ___s, ___EJSPARAMS)).searchMKMEntryWITHSRNO(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 70, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 71. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt updateMKMEntry(com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 71, ___s, ___EJSPARAMS)).updateMKMEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 71, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 72, the last index used in this class.
     */
    public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance createInstanceEntry(com.ibm.tklm.common.vobjects.KMTMultiMasterInstance arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMultiMasterInstance _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 72, ___s, ___EJSPARAMS)).createInstanceEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                // Index 72 here must match the one passed to preInvoke above.
                container.postInvoke(this, 72, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }


}
