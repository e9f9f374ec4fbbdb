/*
 * Home bean for the multi-master service. create_Local obtains a MultiMasterServiceLocal wrapper
 * from EJSHome.createWrapper_Local. If that fails, createFailure is invoked on the superclass in a
 * finally block before the exception propagates.
 */
package com.ibm.tklm.server.api;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/** 
 * This class implements the EJS home for the MultiMasterService enterprise bean.
 **/
@SuppressWarnings({"all", "serial" })
public class EJSStatelessMultiMasterServiceHomeBean_53cb8bf9
   extends EJSHome
{
   // The fixed serialization identifier of this home class.
   static final long serialVersionUID = 61L;

   public EJSStatelessMultiMasterServiceHomeBean_53cb8bf9() throws RemoteException 
   {
      super();
   }



   public MultiMasterServiceLocal create_Local()
      throws CreateException, RemoteException
   {
     java.lang.Throwable createEx = null;
     boolean createFailure = false;
     // Left null throughout, so the createFailure call receives null.
     BeanO beanO = null;
     try {
        // The null argument goes to createWrapper_Local, and the wrapper it returns is cast to the
        // local business interface.
        final MultiMasterServiceLocal ejb = (MultiMasterServiceLocal) super.createWrapper_Local(null);
        return ejb;
     }
     catch (CreateException ex) {
         createFailure = true;
         throw ex;
     }
     catch (RemoteException ex) {
         createFailure = true;
         throw ex;
     }
     catch (java.lang.Throwable ex) {
         // CreateException and RemoteException are rethrown as they are; every other Throwable
         // becomes the cause of a new CreateFailureException.
         createFailure = true;
         createEx = ex;
         throw new CreateFailureException(createEx);
     }
     finally {
        // The flag is set only in the catch blocks, so createFailure runs exactly when one of them
        // was entered.
        if (createFailure) {
           super.createFailure(beanO);
        }
     }
   }

}
