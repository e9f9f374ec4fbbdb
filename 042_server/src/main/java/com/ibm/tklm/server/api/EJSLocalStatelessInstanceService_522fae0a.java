/*
 * Runs the local getSKLMInstance call as one container invocation under method index 0. preInvoke
 * returns the InstanceServiceBean, the wrapper delegates to it, and postInvoke plus the return of
 * the EJSDeployedSupport run in nested finally blocks.
 */
package com.ibm.tklm.server.api;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.SKLMInstance;

import java.rmi.RemoteException;

/**
* This class implements the local business interface for the bean.
**/
@SuppressWarnings({"all", "serial" })
public class EJSLocalStatelessInstanceService_522fae0a
   extends EJSLocalWrapper
   implements InstanceServiceLocal
{


   /** 
    * Implementation of the getSKLMInstance business method
    */
   public SKLMInstance getSKLMInstance(KLMUserSession userSession_0) throws KLMException
   {
      SKLMInstance ____result = null;
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);
      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            // The session is passed to preInvoke only when the container asks for arguments for
            // its authorization check.
            _jacc_ctx_args = new Object[] { userSession_0 };
         }
         InstanceServiceBean beanRef = (InstanceServiceBean)container.preInvoke(this, 0, s, _jacc_ctx_args);
  
         ____result = beanRef.getSKLMInstance(userSession_0);
      }
      catch (KLMException ____ex) {
        // KLMException is the declared exception, so it is recorded as checked and rethrown to the
        // caller as is.
        s.setCheckedException(____ex);
        throw ____ex;
      }         
      catch (RemoteException ____ex) {
          s.setUncheckedLocalException(____ex);
      }
      catch (Throwable ____ex) {
          s.setUncheckedLocalException(____ex);
      }
      finally {
          try {
              container.postInvoke(this, 0, s);
          }
          catch (RemoteException ____ex) {
              s.setUncheckedLocalException(____ex);
          }
          finally {
             container.putEJSDeployedSupport(s);
          }
      }

      // After an unchecked failure this method itself throws nothing and returns the initial null,
      // leaving any outcome to postInvoke.
      return ____result; 

   }
   
}
