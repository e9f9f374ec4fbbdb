package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.rmi.RemoteException;
import java.security.Key;
import java.util.Collection;
import java.util.List;

/**
 * Local stateless wrapper: each method runs the container's pre-invoke, delegates to
 * {@link DataStoreBean} and always finishes with the container's post-invoke.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{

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
}
