/*
 * Handles local create and remove calls on the instance service home, each as one container
 * invocation. The wrapper borrows an EJSDeployedSupport, calls preInvoke to get the
 * EJSStatelessInstanceServiceHomeBean_522fae0a home bean, delegates to it, then calls postInvoke
 * and returns the support object. create uses method index 0 and remove uses 1, and each method
 * passes the same index to preInvoke and postInvoke.
 */
package com.ibm.tklm.server.api;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
* This class implements the local home interface for the EJS Container.
**/
@SuppressWarnings({"all", "serial" })
public class EJSLocalStatelessInstanceServiceHome_522fae0a
   extends EJSLocalWrapper
   implements InstanceServiceLocalHome
{

   /**
    * Delegates to the home bean's create_Local method.
    **/
   public InstanceServiceLocal create()  throws CreateException
   {
      // s carries this call's state from preInvoke, through exception recording, to postInvoke;
      // the inner finally returns it to the container even when postInvoke throws.
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);
      InstanceServiceLocal result = null;

      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            // The array is built only when the container says its authorization check needs the
            // call arguments; otherwise preInvoke gets null. create takes no arguments, so the
            // array is empty.
            _jacc_ctx_args = new Object[] { };
         }
         final EJSStatelessInstanceServiceHomeBean_522fae0a beanO = (EJSStatelessInstanceServiceHomeBean_522fae0a) container.preInvoke(this, 0, s, _jacc_ctx_args);

         result = ((InstanceServiceLocal)beanO.create_Local());
      }
      catch (CreateException se3)
      {
          // Only the declared CreateException is marked checked and rethrown unchanged. A
          // RemoteException or any other Throwable is marked unchecked on s and is not rethrown by
          // this method, so result stays null.
          s.setCheckedException(se3);
          throw se3;
      }
      catch (RemoteException se3) { s.setUncheckedLocalException(se3); }
      catch (Throwable ex) { s.setUncheckedLocalException(ex); }
      finally {
         try {
            container.postInvoke(this, 0, s);
         } catch (RemoteException ex) { s.setUncheckedLocalException(ex); }
         finally
         {
            container.putEJSDeployedSupport(s);
         }
      }

      return result;
   }
   public void remove(java.lang.Object key) throws RemoveException, EJBException
   {
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);

      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            // remove hands key to the authorization check as its single argument.
            _jacc_ctx_args = new Object[] { key };
         }
         EJSStatelessInstanceServiceHomeBean_522fae0a beanO = (EJSStatelessInstanceServiceHomeBean_522fae0a) container.preInvoke(this, 1, s, _jacc_ctx_args);

         beanO.remove(key);
      }
      catch (RemoveException se3) {
      s.setCheckedException(se3);
      throw se3;
      }
      catch (EJBException se3) { s.setUncheckedLocalException(se3); }
      catch (RemoteException se3) { s.setUncheckedLocalException(se3); }
      catch (Throwable ex) { s.setUncheckedLocalException(ex); }
      finally {
         try {
            container.postInvoke(this, 1, s);
         } catch (RemoteException ex) { s.setUncheckedLocalException(ex); }
         finally
         {
            container.putEJSDeployedSupport(s);
         }
      }

   }

   
}
