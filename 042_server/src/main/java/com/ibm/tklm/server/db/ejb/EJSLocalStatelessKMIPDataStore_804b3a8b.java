/*
 * Routes each KMIPDataStoreLocal call from a local caller through the EJB container to a
 * KMIPDataStoreBean instance, then returns the bean's result. Every method follows the same steps.
 * It borrows an EJSDeployedSupport from the container and packs its arguments into an Object array
 * only when the container reports that JACC needs them. It calls preInvoke with a per-method
 * number to get the bean, calls the bean method of the same name, then calls postInvoke with that
 * same number and hands the support object back. TklmDataStoreException is recorded on the support
 * object as a checked exception and rethrown unchanged, while any other Throwable goes to
 * setUncheckedLocalException. The only shared state is the inherited container field; each of the
 * 39 methods uses its own number from 0 to 38, and no two methods share one.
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
 * Declares no fields of its own and relies on the container field inherited from EJSLocalWrapper.
 * Each business method therefore reaches the bean only through the container's preInvoke and
 * postInvoke steps and never holds a bean reference between calls.
 */
public class EJSLocalStatelessKMIPDataStore_804b3a8b
        extends EJSLocalWrapper
        implements KMIPDataStoreLocal
{


    /**
     * Empty constructor; all state comes from EJSLocalWrapper. The inherited container must be set
     * before any business method runs, because each method dereferences it on its first line.
     */
    public EJSLocalStatelessKMIPDataStore_804b3a8b()
    {
    }

    /**
     * Wraps the bean's getAttributeList under method number 29. The object type and the string are
     * forwarded unchanged, and the bean's collection is returned as it comes back.
     */
    @Override
    public Collection getAttributeList(ObjectType.ObjectTypes arg0, String arg1) throws TklmDataStoreException
    {
        // Borrows a support object for this call only. It carries exception state from the catch
        // blocks to postInvoke and is handed back in the innermost finally, so each borrow here is
        // matched by exactly one putEJSDeployedSupport, whatever path the call takes.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, in which case preInvoke receives
        // null instead of an array and no array is allocated.
        Object[] o = null;
        // Java requires a definite value at the return after the finally block, and a catch path
        // may leave this unassigned, so it starts as null.
        Collection result = null;

        try
        {
            // The arguments are copied into an array only when the container reports that JACC
            // authorization needs the EJB arguments. Array positions follow parameter order, so
            // o[0] is the object type and o[1] the string.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                o[1] = arg1;
            }
            // preInvoke runs the container's entry steps for number 29 and returns the bean
            // instance to call, and the cast gives access to the typed method. If preInvoke itself
            // throws, the bean method is never reached, but the finally block still runs
            // postInvoke.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 29, s, o)).getAttributeList(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            // The declared checked exception is recorded on the support object before it is
            // rethrown unchanged. postInvoke, which runs next in the finally block, can then tell
            // it apart from the unchecked cases handled below.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // A RemoteException caught here is handed to setUncheckedLocalException, exactly as
            // the Throwable branch below does. It is caught first only because Java matches catch
            // clauses in order.
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // Catches everything not handled above, including runtime exceptions and errors from
            // the bean. What the local caller then sees is left to setUncheckedLocalException, and
            // result is not assigned on this path.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            // The nested try keeps a RemoteException from postInvoke away from the cleanup step.
            // postInvoke must receive the same number, 29, that was given to preInvoke, so the
            // container pairs the exit step with the right entry step.
            try
            {
                container.postInvoke(this, 29, s);
            }
            catch (RemoteException ex)
            {
                // A failure during postInvoke is routed to the same unchecked-exception handler as
                // a failure inside the call itself.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // Runs even when postInvoke throws, so the support object borrowed at the top is
                // always returned to the container.
                container.putEJSDeployedSupport(s);
            }
        }
        // Returns the bean's collection reference directly; this wrapper neither copies nor
        // filters it.
        return result;
    }

    /**
     * Wraps getAttributes under number 30. The object type, the string and the Set go to the bean
     * unchanged, and the bean's collection is returned.
     */
    @Override
    public Collection getAttributes(ObjectType.ObjectTypes arg0, String arg1, Set arg2) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Collection result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // One slot per parameter in declaration order. The Set is stored as the caller's
                // own reference, so the container sees the same object the bean receives.
                o = new Object[3];
                o[0] = arg0;
                o[1] = arg1;
                o[2] = arg2;
            }
            // The preInvoke number 30 here and the postInvoke number below must stay equal.
            // Changing only one would pair this call's exit step with another method's entry step.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 30, s, o)).getAttributes(arg0, arg1, arg2);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps the three-argument locate under number 31. The attribute array, the collection and the
     * int go to the bean unchanged.
     */
    @Override
    public Collection locate(Attribute[] arg0, Collection arg1, int arg2) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Collection result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[3];
                o[0] = arg0;
                o[1] = arg1;
                // An Object array cannot hold a primitive, so the int is boxed. For arg2 = 5, o[2]
                // holds Integer 5, while the bean call below still receives the primitive 5.
                o[2] = Integer.valueOf(arg2);
            }
            // The bean receives the original arguments, not the contents of o. The array exists
            // only for the container's authorization check.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 31, s, o)).locate(arg0, arg1, arg2);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Number 31 keeps this overload distinct from the nine-argument locate, which uses
                // 32 for both its preInvoke and postInvoke.
                container.postInvoke(this, 31, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps the nine-argument locate under number 32. All nine parameters go to the bean in their
     * declared order, and the bean's collection is returned unchanged.
     */
    @Override
    public Collection locate(Attribute[] arg0, Collection arg1, int arg2, int arg3, int arg4, String arg5, Map arg6, boolean arg7,
            CountHolder arg8) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Collection result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The array length of 9 equals the parameter count. Three ints and one boolean are
                // boxed, and the other five values are stored by reference in o[0] through o[8].
                o = new Object[9];
                o[0] = arg0;
                o[1] = arg1;
                // For arg2 = 10, arg3 = 20 and arg4 = 0, indices 2, 3 and 4 hold Integer 10, 20
                // and 0 in that order. Swapping two of these lines would show the container the
                // wrong values in those slots.
                o[2] = Integer.valueOf(arg2);
                o[3] = Integer.valueOf(arg3);
                o[4] = Integer.valueOf(arg4);
                o[5] = arg5;
                o[6] = arg6;
                // The boolean is boxed with Boolean.valueOf, so true becomes Boolean.TRUE at index
                // 7.
                o[7] = Boolean.valueOf(arg7);
                // The caller's CountHolder object is passed itself rather than a copy, so any
                // state the bean sets on it stays visible to the caller after the call returns.
                o[8] = arg8;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 32, s, o)).locate(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Must match the 32 given to preInvoke above. The finally block runs it whether
                // the bean returned or threw.
                container.postInvoke(this, 32, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getAllSecretDataWithSecret under number 33. It takes no arguments and returns the
     * bean's map unchanged.
     */
    @Override
    public Map getAllSecretDataWithSecret() throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Map result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // With no parameters, the container still receives an empty array rather than null
                // when it asks for arguments, so "no arguments" stays distinct from "arguments not
                // requested".
                o = new Object[0];
            }
            // The bean's map is held until the finally block has run postInvoke and returned the
            // support object, and only then is it returned.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 33, s, o)).getAllSecretDataWithSecret();
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps the void delete under number 34. Because nothing is returned, there is no result
     * variable, and the method ends after the cleanup in the finally block.
     */
    @Override
    public void delete(ObjectType.ObjectTypes arg0, String arg1) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The object type and the string fill o[0] and o[1], mirroring the order in which
                // they are passed to the bean's delete.
                o = new Object[2];
                o[0] = arg0;
                o[1] = arg1;
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 34, s, o)).delete(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            // The checked exception from the bean's delete is recorded and rethrown, so the caller
            // sees the same TklmDataStoreException instance.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // postInvoke runs with 34 even after a rethrown exception, because it sits in the
                // finally block.
                container.postInvoke(this, 34, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }


    }

    /**
     * Wraps the void destroyOpaqueObject under number 35. The OpaqueObject is passed by reference
     * and nothing is returned.
     */
    @Override
    public void destroyOpaqueObject(OpaqueObject arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // The array holds the same OpaqueObject reference the bean receives, not a copy.
                o[0] = arg0;
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 35, s, o)).destroyOpaqueObject(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Paired with the 35 given to preInvoke. The number identifies this method in both
                // container steps.
                container.postInvoke(this, 35, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }


    }

    /**
     * Wraps the void moveNames under number 36 and forwards the two-dimensional string array
     * unchanged.
     */
    @Override
    public void moveNames(String[][] arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // The whole String[][] goes into a single slot, so o has length 1 even when the
                // argument holds many rows. For a 3-by-2 argument, o[0] is that 3-by-2 array.
                o[0] = arg0;
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 36, s, o)).moveNames(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // postInvoke number 36 matches the preInvoke above, and the support object is
                // still returned if this call throws.
                container.postInvoke(this, 36, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }


    }

    /**
     * Wraps the void registerWrapData under number 37. The WrapData object is forwarded by
     * reference and nothing is returned.
     */
    @Override
    public void registerWrapData(WrapData arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // The single parameter occupies o[0]; the array length always equals the parameter
                // count, which here is one.
                o[0] = arg0;
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 37, s, o)).registerWrapData(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Uses 37, the same number given to preInvoke for this method.
                container.postInvoke(this, 37, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }


    }

    /**
     * Wraps the void updateSecret under number 38. It forwards two strings and an int.
     */
    @Override
    public void updateSecret(String arg0, String arg1, int arg2) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[3];
                o[0] = arg0;
                o[1] = arg1;
                // The int is boxed for the array only. For arg2 = 3, o[2] is Integer 3, while the
                // bean below gets the primitive 3.
                o[2] = Integer.valueOf(arg2);
            }
            ((KMIPDataStoreBean) container.preInvoke(this, 38, s, o)).updateSecret(arg0, arg1, arg2);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Number 38 is the highest used in this class, and it must match the preInvoke
                // number above.
                container.postInvoke(this, 38, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }


    }

    /**
     * Wraps existKMIPObjectWithNoBackup under number 0 and returns the bean's boolean.
     */
    @Override
    public boolean existKMIPObjectWithNoBackup() throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        // A primitive boolean cannot start as null, so false is the starting value that satisfies
        // Java's definite-assignment rule at the return.
        boolean result = false;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // An empty array rather than null is built when the container asks for arguments,
                // as with the other no-argument method.
                o = new Object[0];
            }
            // Number 0 is used in both container steps for this method; zero is a valid method
            // number here, not a missing value.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 0, s, o)).existKMIPObjectWithNoBackup();
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 0, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps the single-certificate createCertificate under number 1. The overloads taking an
     * attribute array and three arguments use 2 and 27, so each overload has its own number.
     */
    @Override
    public KLMCertificate createCertificate(KLMCertificate cert)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMCertificate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // The certificate parameter fills o[0]; the bean receives the same reference.
                o[0] = cert;
            }
            // Returns whatever certificate object the bean gives back, which may be a different
            // instance from the one passed in.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 1, s, o)).createCertificate(cert);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 1, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createCertificate taking an attribute array under number 2. The array is forwarded as
     * a single argument.
     */
    @Override
    public KLMCertificate createCertificate(Attribute[] arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMCertificate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // The whole Attribute array is one element of o. For four attributes, o still has
                // length 1, and o[0] is the four-element array.
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 2, s, o)).createCertificate(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 2, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createCertificateInKMTObjectTable under number 3 and returns the bean's certificate.
     */
    @Override
    public KLMCertificate createCertificateInKMTObjectTable(KLMCertificate cert)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMCertificate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = cert;
            }
            // The preInvoke number 3 is repeated in postInvoke below. Both calls are needed for
            // the container's entry and exit steps to match.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 3, s, o)).createCertificateInKMTObjectTable(cert);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 3, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getCertificate under number 4. The two strings are forwarded in order, and the bean's
     * certificate is returned.
     */
    @Override
    public KLMCertificate getCertificate(String arg0, String arg1)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMCertificate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                // o[1] holds the second string; the two strings are not interchangeable, because
                // their array positions follow the parameter order.
                o[1] = arg1;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 4, s, o)).getCertificate(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 4, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps updateCertificate under number 5 and returns the certificate the bean gives back.
     */
    @Override
    public KLMCertificate updateCertificate(KLMCertificate cert)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMCertificate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = cert;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 5, s, o)).updateCertificate(cert);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // postInvoke uses 5, the same number given to preInvoke above.
                container.postInvoke(this, 5, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createKey taking a KLMKey under number 6; the other createKey overload uses 7.
     */
    @Override
    public KLMKey createKey(KLMKey key)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMKey result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = key;
            }
            // The key reference passes to the bean unchanged, and the bean's returned key is held
            // until cleanup finishes.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 6, s, o)).createKey(key);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 6, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createKey taking an attribute array under number 7. The array is forwarded as one
     * argument.
     */
    @Override
    public KLMKey createKey(Attribute[] arg0)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMKey result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // As with the other attribute-array methods, the array occupies o[0] whole rather
                // than being spread across slots.
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 7, s, o)).createKey(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 7, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getKey under number 8. The two strings are forwarded in parameter order, and the
     * bean's key is returned.
     */
    @Override
    public KLMKey getKey(String arg0, String arg1)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMKey result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                o[1] = arg1;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 8, s, o)).getKey(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 8, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps updateKey under number 9 and returns the key the bean gives back.
     */
    @Override
    public KLMKey updateKey(KLMKey key)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMKey result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = key;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 9, s, o)).updateKey(key);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Number 9 in postInvoke pairs with the 9 given to preInvoke.
                container.postInvoke(this, 9, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createKeys under number 10. The key array is forwarded, and the bean's array is
     * returned unchanged.
     */
    @Override
    public KLMKey[] createKeys(KLMKey[] arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMKey[] result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // For an input of three keys, o has length 1, and o[0] is the three-element KLMKey
                // array.
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 10, s, o)).createKeys(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 10, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps reKey under number 11. It forwards a key array and a boolean and returns the bean's
     * key array.
     */
    @Override
    public KLMKey[] reKey(KLMKey[] arg0, boolean arg1) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KLMKey[] result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                // The boolean is boxed only for the container; false becomes Boolean.FALSE at
                // index 1, while the bean receives the primitive.
                o[1] = Boolean.valueOf(arg1);
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 11, s, o)).reKey(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 11, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps addClientOperation under number 12 and returns the bean's KMIPClientEncryptDecrypt
     * object.
     */
    @Override
    public KMIPClientEncryptDecrypt addClientOperation(KMIPClientEncryptDecrypt arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KMIPClientEncryptDecrypt result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 12, s, o)).addClientOperation(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // postInvoke with 12 runs whether or not the bean call completed normally.
                container.postInvoke(this, 12, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getIVStatus under number 13. A single string is forwarded, and the bean's result is
     * returned.
     */
    @Override
    public KMIPClientEncryptDecrypt getIVStatus(String arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KMIPClientEncryptDecrypt result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 13, s, o)).getIVStatus(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 13, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getOpaqueObject under number 14. Two strings are forwarded in order, and the bean's
     * OpaqueObject is returned.
     */
    @Override
    public OpaqueObject getOpaqueObject(String arg0, String arg1) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        OpaqueObject result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                o[1] = arg1;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 14, s, o)).getOpaqueObject(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 14, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps registerOpaqueObject under number 15 and returns the OpaqueObject the bean gives back.
     */
    @Override
    public OpaqueObject registerOpaqueObject(OpaqueObject arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        OpaqueObject result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 15, s, o)).registerOpaqueObject(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 15, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getSecretData under number 16. Two strings are forwarded, and the bean's SecretData is
     * returned.
     */
    @Override
    public SecretData getSecretData(String arg0, String arg1) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        SecretData result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                o[1] = arg1;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 16, s, o)).getSecretData(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 16, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps registerSecretData taking a SecretData under number 17; the attribute-array overload
     * uses 18.
     */
    @Override
    public SecretData registerSecretData(SecretData arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        SecretData result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 17, s, o)).registerSecretData(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 17, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps registerSecretData taking an attribute array under number 18. The whole array is
     * passed as one argument.
     */
    @Override
    public SecretData registerSecretData(Attribute[] arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        SecretData result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                // The Attribute array is stored whole in o[0], matching the single parameter.
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 18, s, o)).registerSecretData(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                container.postInvoke(this, 18, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getWrapData under number 19. A single string is forwarded, and the bean's WrapData is
     * returned.
     */
    @Override
    public WrapData getWrapData(String arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        WrapData result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 19, s, o)).getWrapData(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps addAttribute under number 20. The object type, the string and the Attribute go to the
     * bean in order.
     */
    @Override
    public Attribute addAttribute(ObjectType.ObjectTypes arg0, String arg1, Attribute arg2) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Attribute result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[3];
                o[0] = arg0;
                o[1] = arg1;
                // The Attribute goes into o[2] by reference, the same object the bean receives.
                o[2] = arg2;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 20, s, o)).addAttribute(arg0, arg1, arg2);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps deleteAttribute under number 21. Five parameters are forwarded, and the bean's
     * Attribute is returned.
     */
    @Override
    public Attribute deleteAttribute(ObjectType.ObjectTypes arg0, String arg1, Attribute.Types arg2, String arg3, int arg4) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Attribute result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[5];
                o[0] = arg0;
                o[1] = arg1;
                o[2] = arg2;
                o[3] = arg3;
                // Only the last parameter is primitive, so only it is boxed. For arg4 = 2, o[4] is
                // Integer 2, and the enum value in o[2] is stored as is.
                o[4] = Integer.valueOf(arg4);
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 21, s, o)).deleteAttribute(arg0, arg1, arg2, arg3, arg4);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps modifyAttribute under number 22, with the same argument layout as addAttribute: object
     * type, string, then Attribute.
     */
    @Override
    public Attribute modifyAttribute(ObjectType.ObjectTypes arg0, String arg1, Attribute arg2) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        Attribute result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[3];
                o[0] = arg0;
                o[1] = arg1;
                o[2] = arg2;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 22, s, o)).modifyAttribute(arg0, arg1, arg2);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Number 22 repeats the preInvoke number for this method.
                container.postInvoke(this, 22, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createTemplate taking an attribute array under number 23; the overload taking a
     * KMIPTemplate uses 24.
     */
    @Override
    public KMIPTemplate createTemplate(Attribute[] arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KMIPTemplate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 23, s, o)).createTemplate(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps createTemplate taking a KMIPTemplate under number 24 and returns the template the bean
     * gives back.
     */
    @Override
    public KMIPTemplate createTemplate(KMIPTemplate template) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KMIPTemplate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = template;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 24, s, o)).createTemplate(template);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getTemplate taking a Name under number 25; the two-string overload uses 26.
     */
    @Override
    public KMIPTemplate getTemplate(Name arg0) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KMIPTemplate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 25, s, o)).getTemplate(arg0);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps getTemplate taking two strings under number 26. The strings are forwarded in order.
     */
    @Override
    public KMIPTemplate getTemplate(String arg0, String arg1) throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        KMIPTemplate result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[2];
                o[0] = arg0;
                o[1] = arg1;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 26, s, o)).getTemplate(arg0, arg1);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps the three-argument createCertificate under number 27. The certificate, key and signing
     * key go to the bean in that order, and the bean's string is returned.
     */
    @Override
    public String createCertificate(KLMCertificate cert, KLMKey key, KLMKey signKey)
            throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        String result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[3];
                o[0] = cert;
                o[1] = key;
                // The signing key is the third slot. Keeping key and signKey in parameter order
                // matters, since both have the same type and a swap would not be caught by the
                // compiler.
                o[2] = signKey;
            }
            result = ((KMIPDataStoreBean) container.preInvoke(this, 27, s, o)).createCertificate(cert, key, signKey);
        }
        catch (TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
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
                // Number 27 matches preInvoke and differs from the 1 and 2 used by the other
                // createCertificate overloads.
                container.postInvoke(this, 27, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Wraps test under number 28. It declares no checked exception, so it has no
     * TklmDataStoreException branch, and every failure goes to setUncheckedLocalException.
     */
    @Override
    public String test(String arg0)
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] o = null;
        String result = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                o = new Object[1];
                o[0] = arg0;
            }
            // Without a declared checked exception, anything the bean throws here lands in one of
            // the two unchecked branches below.
            result = ((KMIPDataStoreBean) container.preInvoke(this, 28, s, o)).test(arg0);
        }
        catch (RemoteException ex)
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
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        // Returns the bean's string. It stays null if no value was assigned before the finally
        // block ran.
        return result;
    }
}
