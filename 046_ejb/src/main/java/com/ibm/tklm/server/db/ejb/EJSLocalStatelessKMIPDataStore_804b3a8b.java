/*
 * Exposes a local interface of data-store operations on KMIP objects, keys, certificates,
 * templates, attributes, secret data and wrap data. Every call goes through the container before
 * it reaches a KMIPDataStoreBean instance. Each method follows one fixed sequence: borrow an
 * EJSDeployedSupport record from the container, build an argument array only when the container
 * reports that JACC needs EJB arguments, call preInvoke with the method's own index to obtain the
 * bean, and delegate the call. It then records any failure on the support record, calls postInvoke
 * with the same index, and hands the record back. The class declares no fields; the only shared
 * state is the inherited container reference and the per-call support record. The indices run from
 * 0 to 43, one per method, in declaration order.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KMIPClientEncryptDecrypt;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Implements KMIPDataStoreLocal by forwarding each interface method to the bean instance that
 * preInvoke returns. Callers never hold the bean directly, so the container's pre- and post-call
 * work runs around every delegated call.
 */
public class EJSLocalStatelessKMIPDataStore_804b3a8b extends EJSLocalWrapper implements KMIPDataStoreLocal
{

    /**
     * Empty no-argument constructor. The container reference that every method below uses is not
     * assigned here; it is inherited through EJSLocalWrapper.
     */
    public EJSLocalStatelessKMIPDataStore_804b3a8b()
    {
    }

    /**
     * Index 0. Forwards existKMIPObjectWithNoBackup. The result starts as false, so false is also
     * returned if an unchecked failure is recorded and setUncheckedLocalException returns without
     * throwing.
     */
    public boolean existKMIPObjectWithNoBackup()
        throws TklmDataStoreException
    {
        // The support record is obtained before the try block so that both finally blocks can
        // always reach it. If this call itself throws, neither postInvoke nor
        // putEJSDeployedSupport runs, because control never enters the try.
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        // Stays null unless JACC needs the EJB arguments. In that case preInvoke receives null
        // rather than an array.
        Object _ejsparms[] = null;
        boolean _ejsresult = false;
        try
        {
            // This method has no parameters, so when JACC asks for arguments it receives a
            // zero-length array rather than null. The two cases stay distinguishable to preInvoke.
            if(container.doesJaccNeedsEJBArguments(this))
                _ejsparms = new Object[0];
            // preInvoke receives this wrapper, method index 0, the support record and the optional
            // argument array, and returns the instance that serves this call. If the cast to
            // KMIPDataStoreBean fails, the resulting ClassCastException lands in the Throwable
            // catch below.
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 0, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.existKMIPObjectWithNoBackup();
        }
        catch(TklmDataStoreException ex)
        {
            // The declared checked exception is first marked on the support record as checked,
            // then rethrown unchanged. The caller therefore sees the bean's own
            // TklmDataStoreException, but only after both finally blocks have run.
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            // RemoteException is not declared by this local method, so it is not rethrown here. It
            // is passed to setUncheckedLocalException, and that call alone decides whether the
            // caller sees an exception.
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            // Catches any other exception or error, including one from preInvoke itself. Java
            // requires this catch to come after the two narrower ones; otherwise they would be
            // unreachable and the class would not compile.
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            // The cleanup is nested so that the inner finally returns the support record to the
            // container even when postInvoke throws.
            try
            {
                // postInvoke repeats index 0 from preInvoke. It runs on every exit from the try
                // block: normal return, rethrown checked exception, or a recorded unchecked
                // failure.
                container.postInvoke(this, 0, _ejssupport);
            }
            catch(RemoteException ex)
            {
                // Only a RemoteException from postInvoke is caught and routed to the unchecked
                // handler. Any other exception from postInvoke propagates, after the inner finally
                // has still returned the support record.
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                // Hands the borrowed support record back. After this line the method does not
                // touch _ejssupport again; only the local result remains.
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        // Reached after a normal bean call and after any path where the unchecked handler returned
        // without throwing. On such a failure path the value is still the initial false.
        return _ejsresult;
    }

    /**
     * Index 1. Forwards the single-certificate overload of createCertificate and returns exactly
     * the object the bean returns. This wrapper neither copies nor inspects it, and the caller
     * gets null if the bean call never completed and the handler returned.
     */
    public KLMCertificate createCertificate(KLMCertificate cert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMCertificate _ejsresult = null;
        try
        {
            // JACC receives a one-element array holding the same certificate reference that is
            // passed to the bean below.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = cert;
            }
            // Index 1 identifies this overload in preInvoke and postInvoke. The attribute-array
            // overload uses 2 and the three-argument overload uses 28, so the number is what
            // separates methods that share a name.
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 1, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createCertificate(cert);
        }
        catch(TklmDataStoreException ex)
        {
            // Marks the failure as checked before rethrowing. The postInvoke in the finally block
            // runs with this state already recorded.
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        // Null unless the bean call completed. A rethrown TklmDataStoreException never reaches
        // this line.
        return _ejsresult;
    }

    /**
     * Index 2. The Attribute array overload of createCertificate.
     */
    public KLMCertificate createCertificate(Attribute attrs[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMCertificate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                // The whole attrs array goes into one slot, not spread element by element. JACC
                // therefore sees a single argument of array type, and a null attrs is stored as a
                // null slot rather than an empty array.
                _ejsparms[0] = attrs;
            }
            // Uses 2, not 1, even though the bean method has the same name. The index and the
            // argument types are the only things that tell the two overloads apart here.
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 2, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createCertificate(attrs);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 3. Forwards createCertificateInKMTObjectTable with the same one-certificate argument
     * shape as index 1; only the index and the target method differ.
     */
    public KLMCertificate createCertificateInKMTObjectTable(KLMCertificate cert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMCertificate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = cert;
            }
            // Keep this index distinct from index 1. Both methods pass the same argument shape, so
            // the number is the only difference preInvoke sees.
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 3, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createCertificateInKMTObjectTable(cert);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 4. Forwards getCertificate with two String arguments, partialaddress then pin, and
     * returns the bean's certificate unchanged.
     */
    public KLMCertificate getCertificate(String partialaddress, String pin)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMCertificate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // The array follows signature order: slot 0 holds partialaddress and slot 1 holds
                // pin. A check that reads arguments by position sees them in that order.
                _ejsparms = new Object[2];
                _ejsparms[0] = partialaddress;
                _ejsparms[1] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 4, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getCertificate(partialaddress, pin);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 5. Forwards updateCertificate. The caller receives whatever certificate object the
     * bean returns, which this wrapper does not compare with cert.
     */
    public KLMCertificate updateCertificate(KLMCertificate cert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMCertificate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = cert;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 5, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.updateCertificate(cert);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Must stay equal to the 5 passed to preInvoke above. Every method pairs its
                // preInvoke and postInvoke with one shared number.
                container.postInvoke(this, 5, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 6. The KLMKey overload of createKey. The attribute-array overload that follows uses
     * index 7.
     */
    public KLMKey createKey(KLMKey key)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMKey _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = key;
            }
            // An unchecked failure recorded on this path leaves the returned key as null, provided
            // the handler does not throw.
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 6, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createKey(key);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 7. The attribute-array overload of createKey; attrs travels as a single argument slot.
     */
    public KLMKey createKey(Attribute attrs[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMKey _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = attrs;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 7, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createKey(attrs);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 7, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 8. Forwards getKey with name and pin, in that order, both to JACC and to the bean.
     */
    public KLMKey getKey(String name, String pin)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMKey _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // Two slots, in parameter order. For example, name "k1" and pin "p" produce the
                // array {"k1", "p"}.
                _ejsparms = new Object[2];
                _ejsparms[0] = name;
                _ejsparms[1] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 8, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getKey(name, pin);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 8, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 9. Forwards updateKey and returns the bean's key without change.
     */
    public KLMKey updateKey(KLMKey key)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMKey _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = key;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 9, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.updateKey(key);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            // Rethrowing keeps the caller's declared exception type intact. Only RemoteException
            // and other throwables go through the unchecked path.
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 9, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 10. Forwards createKeys: an array of keys in, an array of keys out.
     */
    public KLMKey[] createKeys(KLMKey keys[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        // Declared with the array type and initialised to null. If the bean call does not complete
        // and the handler returns, the caller receives null rather than an empty array.
        KLMKey _ejsresult[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                // The input array is passed as one object, so JACC sees one argument whether keys
                // holds zero, one or many entries.
                _ejsparms[0] = keys;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 10, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createKeys(keys);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 10, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 11. Forwards reKey with the key array and the deactivate flag.
     */
    public KLMKey[] reKey(KLMKey keys[], boolean deactivate)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KLMKey _ejsresult[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = keys;
                // The argument array holds Objects, so the primitive flag is boxed. With
                // deactivate true, slot 1 holds a Boolean whose booleanValue() is true, while the
                // bean call below still gets the primitive.
                _ejsparms[1] = new Boolean(deactivate);
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 11, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.reKey(keys, deactivate);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 11, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 12. Forwards addClientOperation with one KMIPClientEncryptDecrypt argument and returns
     * the bean's result of the same type.
     */
    public KMIPClientEncryptDecrypt addClientOperation(KMIPClientEncryptDecrypt op)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KMIPClientEncryptDecrypt _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = op;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 12, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.addClientOperation(op);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 12, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 13. Forwards getIVStatus for one uuid and returns a KMIPClientEncryptDecrypt, or null
     * when the handler swallows a failure.
     */
    public KMIPClientEncryptDecrypt getIVStatus(String uuid)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KMIPClientEncryptDecrypt _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                // A single String slot. A null uuid is stored as null and also passed as null to
                // the bean; this wrapper does no validation.
                _ejsparms[0] = uuid;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 13, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getIVStatus(uuid);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 13, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 14. Forwards getOpaqueObject with uid and pin.
     */
    public OpaqueObject getOpaqueObject(String uid, String pin)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        OpaqueObject _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = uid;
                _ejsparms[1] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 14, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getOpaqueObject(uid, pin);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 14, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 15. Forwards registerOpaqueObject and returns the OpaqueObject the bean produces.
     */
    public OpaqueObject registerOpaqueObject(OpaqueObject object)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        OpaqueObject _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = object;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 15, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.registerOpaqueObject(object);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 15, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 16. Forwards getSecretData with uid and pin.
     */
    public SecretData getSecretData(String uid, String pin)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        SecretData _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = uid;
                _ejsparms[1] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 16, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getSecretData(uid, pin);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 16, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 17. Forwards getSecretDataMetaData. It has the same two-String argument shape as index
     * 16, so only the index and the bean method separate the two.
     */
    public SecretData getSecretDataMetaData(String uid, String pin)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        SecretData _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = uid;
                _ejsparms[1] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 17, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getSecretDataMetaData(uid, pin);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 17, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 18. The SecretData overload of registerSecretData.
     */
    public SecretData registerSecretData(SecretData data)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        SecretData _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = data;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 18, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.registerSecretData(data);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 18, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 19. The attribute-array overload of registerSecretData; it differs from index 18 only
     * in argument type and index.
     */
    public SecretData registerSecretData(Attribute attributes[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        SecretData _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = attributes;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 19, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.registerSecretData(attributes);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 19, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 20. Forwards getWrapData for one uid.
     */
    public WrapData getWrapData(String uid)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        WrapData _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = uid;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 20, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getWrapData(uid);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 20, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 21. Forwards addAttribute with an object-type enum, a uuid and one Attribute, in that
     * order.
     */
    public Attribute addAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute attribute)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Attribute _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // A three-slot array in signature order: the enum value in slot 0, the uuid in
                // slot 1 and the attribute in slot 2.
                _ejsparms = new Object[3];
                _ejsparms[0] = objectType;
                _ejsparms[1] = uuid;
                _ejsparms[2] = attribute;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 21, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.addAttribute(objectType, uuid, attribute);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 21, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 22. Forwards deleteAttribute with five arguments: object type, uuid, attribute type,
     * name and a numeric index.
     */
    public Attribute deleteAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute.Types nameType, String name, int index)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Attribute _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[5];
                _ejsparms[0] = objectType;
                _ejsparms[1] = uuid;
                _ejsparms[2] = nameType;
                _ejsparms[3] = name;
                // The int index is boxed for the Object array. For example, index 3 becomes
                // Integer 3 in slot 4, while the bean still receives the primitive 3.
                _ejsparms[4] = new Integer(index);
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 22, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.deleteAttribute(objectType, uuid, nameType, name, index);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 22, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 23. Forwards modifyAttribute with the same three-argument shape as addAttribute at
     * index 21.
     */
    public Attribute modifyAttribute(ObjectType.ObjectTypes objectType, String uuid, Attribute attr)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Attribute _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[3];
                _ejsparms[0] = objectType;
                _ejsparms[1] = uuid;
                _ejsparms[2] = attr;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 23, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.modifyAttribute(objectType, uuid, attr);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 23, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 24. The attribute-array overload of createTemplate.
     */
    public KMIPTemplate createTemplate(Attribute attrs[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KMIPTemplate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = attrs;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 24, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createTemplate(attrs);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 24, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 25. The KMIPTemplate overload of createTemplate.
     */
    public KMIPTemplate createTemplate(KMIPTemplate tmpl)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KMIPTemplate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = tmpl;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 25, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createTemplate(tmpl);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 25, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 26. The Name overload of getTemplate.
     */
    public KMIPTemplate getTemplate(Name name)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KMIPTemplate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = name;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 26, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getTemplate(name);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 26, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 27. The name-and-pin overload of getTemplate, with the two Strings in signature order.
     */
    public KMIPTemplate getTemplate(String name, String pin)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        KMIPTemplate _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = name;
                _ejsparms[1] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 27, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getTemplate(name, pin);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 27, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 28. The three-argument overload of createCertificate, taking a certificate and two
     * keys and returning a String rather than a certificate.
     */
    public String createCertificate(KLMCertificate cert, KLMKey pkKey, KLMKey scKey)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        String _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // Slots follow parameter order: cert in slot 0, pkKey in slot 1 and scKey in slot
                // 2.
                _ejsparms = new Object[3];
                _ejsparms[0] = cert;
                _ejsparms[1] = pkKey;
                _ejsparms[2] = scKey;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 28, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.createCertificate(cert, pkKey, scKey);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 28, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 29. Forwards test with one String. It declares no checked exception, so it has no
     * TklmDataStoreException catch.
     */
    public String test(String pin)
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        String _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = pin;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 29, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.test(pin);
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 29, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        // Null unless the bean returned a value. This is also what the caller gets if a failure
        // was recorded and the handler did not throw.
        return _ejsresult;
    }

    /**
     * Index 30. Forwards getAttributeList for one object type and client object id. The raw
     * Collection is returned without inspection.
     */
    public Collection getAttributeList(ObjectType.ObjectTypes objectType, String clientObjectId)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Collection _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = objectType;
                _ejsparms[1] = clientObjectId;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 30, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getAttributeList(objectType, clientObjectId);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 30, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 31. Forwards getAttributes with a Set of attribute names. The set is passed by
     * reference, both in the JACC array and to the bean.
     */
    public Collection getAttributes(ObjectType.ObjectTypes objectType, String clientObjectId, Set attributeNames)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Collection _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[3];
                _ejsparms[0] = objectType;
                _ejsparms[1] = clientObjectId;
                _ejsparms[2] = attributeNames;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 31, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getAttributes(objectType, clientObjectId, attributeNames);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 31, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 32. The three-argument overload of locate: attributes, a collection of object types
     * and an int check value.
     */
    public Collection locate(Attribute attributes[], Collection objectTypes, int attributeCheck)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Collection _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[3];
                _ejsparms[0] = attributes;
                _ejsparms[1] = objectTypes;
                // The int attributeCheck is boxed into slot 2. A value of 0 is stored as Integer
                // 0, not as null.
                _ejsparms[2] = new Integer(attributeCheck);
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 32, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.locate(attributes, objectTypes, attributeCheck);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 32, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 33. The nine-argument overload of locate, with paging-style ints, a template name, a
     * parameter map, a flag and a CountHolder.
     */
    public Collection locate(Attribute attrs[], Collection objectTypes, int begin, int depth, int order, String templateName, Map ivParameters, boolean encodeIV, CountHolder oChildCount)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Collection _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // Nine slots in signature order. For example, begin 0, depth 50 and order 1 put
                // Integer 0, 50 and 1 in slots 2, 3 and 4, and encodeIV false puts a false Boolean
                // in slot 7.
                _ejsparms = new Object[9];
                _ejsparms[0] = attrs;
                _ejsparms[1] = objectTypes;
                _ejsparms[2] = new Integer(begin);
                _ejsparms[3] = new Integer(depth);
                _ejsparms[4] = new Integer(order);
                _ejsparms[5] = templateName;
                _ejsparms[6] = ivParameters;
                _ejsparms[7] = new Boolean(encodeIV);
                // The same CountHolder reference goes into the JACC array and to the bean.
                // Anything the bean sets on it is visible to the caller through the object it
                // passed in.
                _ejsparms[8] = oChildCount;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 33, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.locate(attrs, objectTypes, begin, depth, order, templateName, ivParameters, encodeIV, oChildCount);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 33, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 34. Forwards getAllOpaque with an int type, which is boxed into the argument array,
     * and returns the bean's raw Map.
     */
    public Map getAllOpaque(int type)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Map _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = new Integer(type);
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 34, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getAllOpaque(type);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 34, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 35. Forwards getAllOpaqueData, which takes no arguments.
     */
    public Map getAllOpaqueData()
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Map _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // A zero-length array rather than null, as in the other parameterless methods,
                // when JACC needs arguments.
                _ejsparms = new Object[0];
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 35, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getAllOpaqueData();
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 35, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 36. The no-argument overload of getAllSecretDataWithSecret.
     */
    public Map getAllSecretDataWithSecret()
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Map _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[0];
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 36, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getAllSecretDataWithSecret();
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 36, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 37. The int overload of getAllSecretDataWithSecret; type is boxed into slot 0.
     */
    public Map getAllSecretDataWithSecret(int type)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        Map _ejsresult = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = new Integer(type);
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 37, _ejssupport, _ejsparms);
            _ejsresult = _ejsbean.getAllSecretDataWithSecret(type);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 37, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
        return _ejsresult;
    }

    /**
     * Index 38. Forwards delete for one object type and client object id. Being void, it has no
     * result variable, and success is signalled only by returning without an exception.
     */
    public void delete(ObjectType.ObjectTypes objectType, String clientObjectId)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = objectType;
                _ejsparms[1] = clientObjectId;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 38, _ejssupport, _ejsparms);
            _ejsbean.delete(objectType, clientObjectId);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            // A TklmDataStoreException is the only way a failure from this void method reaches the
            // caller directly. Other failures depend on the unchecked handler.
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 38, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
    }

    /**
     * Index 39. Forwards destroyOpaqueObject with one OpaqueObject and returns nothing.
     */
    public void destroyOpaqueObject(OpaqueObject op)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = op;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 39, _ejssupport, _ejsparms);
            _ejsbean.destroyOpaqueObject(op);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 39, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
    }

    /**
     * Index 40. Forwards moveNames with a two-dimensional String array.
     */
    public void moveNames(String names[][])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                // The whole two-dimensional array occupies slot 0 as one object. The inner arrays
                // are neither copied nor flattened.
                _ejsparms[0] = names;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 40, _ejssupport, _ejsparms);
            _ejsbean.moveNames(names);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 40, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
    }

    /**
     * Index 41. Forwards registerWrapData. It is void, so the caller gets no handle back from this
     * wrapper.
     */
    public void registerWrapData(WrapData data)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[1];
                _ejsparms[0] = data;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 41, _ejssupport, _ejsparms);
            _ejsbean.registerWrapData(data);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 41, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
    }

    /**
     * Index 42. Forwards updateOpaqueData with a uid and a byte array.
     */
    public void updateOpaqueData(String uid, byte value[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[2];
                _ejsparms[0] = uid;
                // The byte array reference itself is placed in slot 1 and passed to the bean. This
                // wrapper makes no copy.
                _ejsparms[1] = value;
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 42, _ejssupport, _ejsparms);
            _ejsbean.updateOpaqueData(uid, value);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 42, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
    }

    /**
     * Index 43. Forwards updateSecret with a uid, a secret String and an int secret type.
     */
    public void updateSecret(String uid, String secret, int secretType)
        throws TklmDataStoreException
    {
        EJSDeployedSupport _ejssupport = container.getEJSDeployedSupport(this);
        Object _ejsparms[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                _ejsparms = new Object[3];
                _ejsparms[0] = uid;
                _ejsparms[1] = secret;
                // secretType is boxed into slot 2. The bean call below still receives the
                // primitive value.
                _ejsparms[2] = new Integer(secretType);
            }
            KMIPDataStoreBean _ejsbean = (KMIPDataStoreBean)container.preInvoke(this, 43, _ejssupport, _ejsparms);
            _ejsbean.updateSecret(uid, secret, secretType);
        }
        catch(TklmDataStoreException ex)
        {
            _ejssupport.setCheckedException(ex);
            throw ex;
        }
        catch(RemoteException ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        catch(Throwable ex)
        {
            _ejssupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 43, _ejssupport);
            }
            catch(RemoteException ex)
            {
                _ejssupport.setUncheckedLocalException(ex);
            }
            finally
            {
                // The last method, like all the others, returns its support record in this inner
                // finally, whatever postInvoke did.
                container.putEJSDeployedSupport(_ejssupport);
            }
        }
    }
}
