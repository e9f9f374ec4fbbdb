/*
 * Handles local create and remove calls on the multi-master service home, each as one container
 * invocation. preInvoke yields the EJSStatelessMultiMasterServiceHomeBean_53cb8bf9 home bean, the
 * call is delegated to it, and postInvoke then closes the invocation. create uses index 0 and
 * remove uses index 1 for both container calls. The borrowed EJSDeployedSupport is returned in an
 * inner finally.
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
public class EJSLocalStatelessMultiMasterServiceHome_53cb8bf9
   extends EJSLocalWrapper
   implements MultiMasterServiceLocalHome
{

   /**
    * Delegates to the home bean's create_Local method.
    **/
   public MultiMasterServiceLocal create()  throws CreateException
   {
      // s is borrowed per call and records which exception, if any, postInvoke has to deal with;
      // it must go back to the container whatever happens, hence the nested finally.
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);
      MultiMasterServiceLocal result = null;

      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            // The argument array for the authorization check exists only when the container
            // requests it; with no arguments to create it is an empty array, not null.
            _jacc_ctx_args = new Object[] { };
         }
         final EJSStatelessMultiMasterServiceHomeBean_53cb8bf9 beanO = (EJSStatelessMultiMasterServiceHomeBean_53cb8bf9) container.preInvoke(this, 0, s, _jacc_ctx_args);

         result = ((MultiMasterServiceLocal)beanO.create_Local());
      }
      catch (CreateException se3)
      {
          // The checked CreateException is rethrown after being marked checked. The
          // RemoteException and Throwable handlers only mark the exception unchecked, so result
          // can come back null.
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
            _jacc_ctx_args = new Object[] { key };
         }
         EJSStatelessMultiMasterServiceHomeBean_53cb8bf9 beanO = (EJSStatelessMultiMasterServiceHomeBean_53cb8bf9) container.preInvoke(this, 1, s, _jacc_ctx_args);

         // The key goes straight to the home bean; the same key is also the single element of the
         // authorization argument array.
         beanO.remove(key);
      }
      catch (RemoveException se3) {
      // RemoveException is the only exception marked checked and rethrown. EJBException,
      // RemoteException and any other Throwable are recorded as unchecked and left for postInvoke.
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
