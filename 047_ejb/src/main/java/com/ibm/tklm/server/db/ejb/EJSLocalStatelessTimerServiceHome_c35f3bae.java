/*
 * Exposes the local home of the timer service by routing each call through the container. Each
 * method takes a per-call support object, builds an argument array only if authorization asks for
 * one, and calls preInvoke with its method index (0 for create, 1 for remove) to get the home
 * bean. It then forwards the call and always runs postInvoke with the same index, returning the
 * support object last. Checked exceptions the interface declares are recorded and rethrown; all
 * others are recorded as unchecked on the support object.
 */
package com.ibm.tklm.server.db.ejb;

public class EJSLocalStatelessTimerServiceHome_c35f3bae extends com.ibm.ejs.container.EJSLocalWrapper implements com.ibm.tklm.server.db.ejb.TimerServiceLocalHome
{
    public com.ibm.tklm.server.db.ejb.TimerServiceLocal create()
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, javax.ejb.CreateException
    {
        // The support object carries this call's state from preInvoke to postInvoke; it is handed
        // back in the innermost finally, so it is returned even when postInvoke throws.
        com.ibm.ejs.container.EJSDeployedSupport __s = this.container.getEJSDeployedSupport(this);

        Object[] __ejbArguments = null;

        com.ibm.tklm.server.db.ejb.TimerServiceLocal __result = null;
        try
        {
            // create takes no parameters, so when the container wants arguments it gets an empty
            // array; otherwise null is passed.
            if (this.container.doesJaccNeedsEJBArguments(this))
            {
                __ejbArguments = new Object[]{};

            }

            // Index 0 must match the index given to postInvoke below; create_Local on the home
            // bean builds the local wrapper returned to the caller.
            __result = ((com.ibm.tklm.server.db.ejb.EJSStatelessTimerServiceHomeBean_c35f3bae) this.container.preInvoke(this, 0, __s, __ejbArguments)).create_Local();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (javax.ejb.CreateException ex)
        {
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // These are not rethrown here but handed to the support object; __result stays null if
            // create_Local did not finish.
            __s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            __s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                this.container.postInvoke(this, 0, __s);
            }
            catch (java.rmi.RemoteException ex)
            {
                __s.setUncheckedLocalException(ex);
            }
            finally
            {
                this.container.putEJSDeployedSupport(__s);
            }
        }
        return __result;
    }

    public void remove(java.lang.Object key) throws javax.ejb.RemoveException, javax.ejb.EJBException
    {
        com.ibm.ejs.container.EJSDeployedSupport __s = this.container.getEJSDeployedSupport(this);

        Object[] __ejbArguments = null;

        try
        {
            if (this.container.doesJaccNeedsEJBArguments(this))
            {
                __ejbArguments = new Object[1];

                // The key is the only argument, so it sits alone at slot 0.
                __ejbArguments[0] = key;
            }

            ((com.ibm.tklm.server.db.ejb.EJSStatelessTimerServiceHomeBean_c35f3bae) this.container.preInvoke(this, 1, __s, __ejbArguments)).remove(key);
        }
        catch (javax.ejb.RemoveException ex)
        {
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (javax.ejb.EJBException ex)
        {
            // Although remove declares EJBException, it is recorded as unchecked here rather than
            // rethrown like RemoveException.
            __s.setUncheckedLocalException(ex);
        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            __s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Uses index 1, matching the preInvoke call for remove.
                this.container.postInvoke(this, 1, __s);
            }
            catch (java.rmi.RemoteException ex)
            {
                __s.setUncheckedLocalException(ex);
            }
            finally
            {
                this.container.putEJSDeployedSupport(__s);
            }
        }
    }
}
