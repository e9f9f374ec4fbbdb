/*
 * Forwards three local multi-master operations to a MultiMasterServiceBean obtained from
 * container.preInvoke: lookup by protocol, lookup by host name, and update of the multi-master
 * config file. Every method follows the same sequence: borrow an EJSDeployedSupport, build the
 * authorization argument array only if the container needs it, call preInvoke, delegate, then call
 * postInvoke and return the support object in nested finally blocks. The method indices are 0, 1
 * and 2 in that order, and each method passes its own index to both preInvoke and postInvoke.
 */
package com.ibm.tklm.server.api;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.rmi.RemoteException;

/**
* This class implements the local business interface for the bean.
**/
@SuppressWarnings({"all", "serial" })
public class EJSLocalStatelessMultiMasterService_53cb8bf9
   extends EJSLocalWrapper
   implements MultiMasterServiceLocal
{


   /** 
    * Implementation of the lookup business method
    */
   public KMTMultiMasterInstance lookup(KLMUserSession userSession_0, String protocol_1) throws KLMException
   {
      // Stays null unless the bean call completes; only KLMException propagates from this method,
      // so other failures leave null to be returned.
      KMTMultiMasterInstance ____result = null;
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);
      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            // The arguments are listed in parameter order, session first and then protocol, for
            // the container's authorization check.
            _jacc_ctx_args = new Object[] { userSession_0, protocol_1 };
         }
         MultiMasterServiceBean beanRef = (MultiMasterServiceBean)container.preInvoke(this, 0, s, _jacc_ctx_args);
  
         ____result = beanRef.lookup(userSession_0, protocol_1);
      }
      catch (KLMException ____ex) {
        // KLMException is recorded as checked so the container treats it as a business outcome,
        // then rethrown unchanged.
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

      return ____result; 

   }
   public KMTMultiMasterInstance lookupForHostName(KLMUserSession userSession, String hostName) throws KLMException
   {
      KMTMultiMasterInstance ____result = null;
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);
      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            // Index 1 identifies lookupForHostName; the session and host name are passed for the
            // authorization check when the container asks.
            _jacc_ctx_args = new Object[] { userSession, hostName };
         }
         MultiMasterServiceBean beanRef = (MultiMasterServiceBean)container.preInvoke(this, 1, s, _jacc_ctx_args);
  
         ____result = beanRef.lookupForHostName(userSession, hostName);
      }
      catch (KLMException ____ex) {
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
              container.postInvoke(this, 1, s);
          }
          catch (RemoteException ____ex) {
              s.setUncheckedLocalException(____ex);
          }
          finally {
             container.putEJSDeployedSupport(s);
          }
      }

      return ____result; 

   }
   public int updateMultiMasterConfigFile(KLMUserSession userSession, String configFile) throws KLMException
   {
      // The int result starts at 0, so an unchecked failure that this method does not rethrow
      // yields 0 rather than a value from the bean.
      int ____result = (int) 0;
      EJSDeployedSupport s = container.getEJSDeployedSupport(this);
      java.lang.Object[] _jacc_ctx_args = null;
      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            _jacc_ctx_args = new Object[] { userSession, configFile };
         }
         // Index 2 identifies updateMultiMasterConfigFile and is repeated in postInvoke below.
         MultiMasterServiceBean beanRef = (MultiMasterServiceBean)container.preInvoke(this, 2, s, _jacc_ctx_args);
  
         ____result = beanRef.updateMultiMasterConfigFile(userSession, configFile);
      }
      catch (KLMException ____ex) {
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
              container.postInvoke(this, 2, s);
          }
          catch (RemoteException ____ex) {
              // A RemoteException from postInvoke is recorded on s rather than thrown, and s is
              // still returned by the finally below.
              s.setUncheckedLocalException(____ex);
          }
          finally {
             container.putEJSDeployedSupport(s);
          }
      }

      return ____result; 

   }
   
}
