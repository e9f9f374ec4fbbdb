package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.Collection;
import java.util.Map;

/**
 * Local wrapper for DataStoreLocal. Every method follows one pattern: take an EJSDeployedSupport
 * from the container, get a DataStoreBean from preInvoke, delegate the call, then call postInvoke
 * and hand s back whatever the outcome.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{

    public Collection searchCertificatesMeta(KLMCertificate vobject, String fields[], int start, int count)
        throws TklmDataStoreException
    {
        // s is obtained before the try so the finally block can always pass it to postInvoke and
        // putEJSDeployedSupport. It serves this one call only.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            // The argument array is built only when the container reports that JACC needs the EJB
            // arguments. Otherwise args stays null and preInvoke receives null. Entries follow the
            // parameter order, and primitives are boxed because the array holds Objects.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = vobject;
                args[1] = ((Object) (fields));
                args[2] = new Integer(start);
                args[3] = new Integer(count);
            }
            // 146 identifies this method to the container and must be the same number in preInvoke
            // and postInvoke. Each overload below has its own number, so a copied method body
            // needs the number changed in both places.
            beanRef = (DataStoreBean)container.preInvoke(this, 146, s, args);
            // beanRef is local and set only from preInvoke, so no bean reference outlives the
            // call.
            __result = beanRef.searchCertificatesMeta(vobject, fields, start, count);
        }
        catch(TklmDataStoreException __ex)
        {
            // The declared exception is recorded as checked on s before it is rethrown. postInvoke
            // in the finally block then sees it as an application exception, and the caller still
            // receives it.
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            // A RemoteException from the delegated call is recorded as an unchecked local
            // exception and not rethrown here, so what the caller sees is left to postInvoke. If
            // the bean call threw, __result stays null.
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            // Any other failure, including runtime exceptions and errors, is recorded the same
            // way. This catch must stay after the two narrower ones, because Java rejects a catch
            // that can never be reached.
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                // postInvoke runs on every path, including after the checked exception is
                // rethrown, so the container can complete what preInvoke began.
                container.postInvoke(this, 146, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                // A RemoteException from postInvoke is recorded on s rather than thrown.
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                // The nested finally hands s back even when postInvoke throws something other than
                // RemoteException. s must not be used after this.
                container.putEJSDeployedSupport(s);
            }
        }
        // Holds null unless the bean call returned normally.
        return __result;
    }

    /**
     * Paged and sorted variant. thisPage, start, sortKey, sortCriterias, subTree and sizeTracker
     * reach the bean unchanged. sizeTracker is the caller's own object, so anything the bean
     * records in it is visible to the caller once this returns.
     */
    public Collection searchCertificatesMeta(KLMCertificate vobject, String fields[], int thisPage, int start, String sortKey, Map sortCriterias, boolean subTree, CountHolder sizeTracker)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[8];
                args[0] = vobject;
                args[1] = ((Object) (fields));
                args[2] = new Integer(thisPage);
                args[3] = new Integer(start);
                args[4] = ((Object) (sortKey));
                args[5] = ((Object) (sortCriterias));
                // subTree is boxed as a Boolean so it can sit in the Object array.
                args[6] = new Boolean(subTree);
                args[7] = ((Object) (sizeTracker));
            }
            // 147 is this overload's own number and is used again in postInvoke.
            beanRef = (DataStoreBean)container.preInvoke(this, 147, s, args);
            __result = beanRef.searchCertificatesMeta(vobject, fields, thisPage, start, sortKey, sortCriterias, subTree, sizeTracker);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 147, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Same wrapper pattern under method number 148. Only vobject is passed to the bean.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 148, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 148, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 149. requestedFields goes into args as one element, not spread out.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject, String requestedFields[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 149, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject, requestedFields);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 149, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 150. thisPage and start are boxed only for args and reach the bean as ints.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject, String requestedFields[], int thisPage, int start)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
                args[2] = new Integer(thisPage);
                args[3] = new Integer(start);
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 150, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject, requestedFields, thisPage, start);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 150, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 151. As with the paged certificate search, sizeTracker is the caller's object
     * and reflects whatever the bean records in it.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject, String requestedFields[], int thisPage, int start, String sortKey, Map sortCriterias, boolean subTree, CountHolder sizeTracker)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[8];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
                args[2] = new Integer(thisPage);
                args[3] = new Integer(start);
                args[4] = ((Object) (sortKey));
                args[5] = ((Object) (sortCriterias));
                args[6] = new Boolean(subTree);
                args[7] = ((Object) (sizeTracker));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 151, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject, requestedFields, thisPage, start, sortKey, sortCriterias, subTree, sizeTracker);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 151, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 152. KSName, KSPassword and maxResults reach the bean unchanged, and
     * maxResults is boxed only for args.
     */
    public Collection searchCertsInKeyStore(String KSName, String KSPassword, int maxResults)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = ((Object) (KSName));
                args[1] = ((Object) (KSPassword));
                args[2] = new Integer(maxResults);
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 152, s, args);
            __result = beanRef.searchCertsInKeyStore(KSName, KSPassword, maxResults);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 152, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 153. requestedFields is the last parameter, so it lands in args[3] after the
     * boxed maxResults.
     */
    public Collection searchCertsInKeyStore(String KSName, String KSPassword, int maxResults, String requestedFields[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = ((Object) (KSName));
                args[1] = ((Object) (KSPassword));
                args[2] = new Integer(maxResults);
                args[3] = ((Object) (requestedFields));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 153, s, args);
            __result = beanRef.searchCertsInKeyStore(KSName, KSPassword, maxResults, requestedFields);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 153, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * The two searchClient overloads differ only by the type of vobject. Java chooses between them
     * at compile time, and each has its own method number, 154 here and 155 below.
     */
    public Collection searchClient(KLMClient vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 154, s, args);
            __result = beanRef.searchClient(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 154, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 155. It must not share 154 with the KLMClient overload, or the container could
     * not tell the two apart.
     */
    public Collection searchClient(KMTObjectToClient vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 155, s, args);
            __result = beanRef.searchClient(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 155, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 156. Only vobject is passed to the bean.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 156, s, args);
            __result = beanRef.searchClientCertificatesMeta(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 156, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 157. This variant has no field array, so the indices shift: vobject is at 0
     * and thisPage at 1.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate vobject, int thisPage, int start, String sortKey, Map sortCriterias, boolean subTree, CountHolder sizeTracker)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[7];
                args[0] = vobject;
                args[1] = new Integer(thisPage);
                args[2] = new Integer(start);
                args[3] = ((Object) (sortKey));
                args[4] = ((Object) (sortCriterias));
                args[5] = new Boolean(subTree);
                args[6] = ((Object) (sizeTracker));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 157, s, args);
            __result = beanRef.searchClientCertificatesMeta(vobject, thisPage, start, sortKey, sortCriterias, subTree, sizeTracker);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 157, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 158. requestedFields is stored as a single element in args[1].
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate vobject, String requestedFields[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 158, s, args);
            __result = beanRef.searchClientCertificatesMeta(vobject, requestedFields);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 158, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 159. Only vobject is passed to the bean.
     */
    public Collection searchClientKeyCertRelation(KLMClientKeyCertRelation vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 159, s, args);
            __result = beanRef.searchClientKeyCertRelation(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 159, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 160. The client string is passed unchanged, including when it is null.
     */
    public Collection searchClientKeyCertRelationByClient(String client)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = ((Object) (client));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 160, s, args);
            __result = beanRef.searchClientKeyCertRelationByClient(client);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 160, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 161. KeyCert is passed unchanged to the bean.
     */
    public Collection searchClientKeyCertRelationByKeyCert(String KeyCert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = ((Object) (KeyCert));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 161, s, args);
            __result = beanRef.searchClientKeyCertRelationByKeyCert(KeyCert);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 161, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 162. Only vobject is passed to the bean.
     */
    public Collection searchDeviceAuditMeta(KLMDeviceAudit vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 162, s, args);
            __result = beanRef.searchDeviceAuditMeta(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 162, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }
}
