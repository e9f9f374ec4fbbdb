/*
 * Home bean for the instance service, whose create_Local asks EJSHome to build a local
 * InstanceServiceLocal wrapper. On any failure create_Local reports it to the superclass through
 * createFailure before the exception leaves.
 */
package com.ibm.tklm.server.api;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/** 
 * This class implements the EJS home for the InstanceService enterprise bean.
 **/
@SuppressWarnings({"all", "serial" })
public class EJSStatelessInstanceServiceHomeBean_522fae0a
   extends EJSHome
{
   // The fixed serialization identifier of this home class.
   static final long serialVersionUID = 61L;

   public EJSStatelessInstanceServiceHomeBean_522fae0a() throws RemoteException 
   {
      super();
   }



   public InstanceServiceLocal create_Local()
      throws CreateException, RemoteException
   {
     java.lang.Throwable createEx = null;
     boolean createFailure = false;
     // beanO is never assigned, so createFailure below always receives null.
     BeanO beanO = null;
     try {
        final InstanceServiceLocal ejb = (InstanceServiceLocal) super.createWrapper_Local(null);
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
         createFailure = true;
         createEx = ex;
         // Any Throwable other than CreateException or RemoteException is wrapped in
         // CreateFailureException, so callers see only the two declared exception types or that
         // wrapper.
         throw new CreateFailureException(createEx);
     }
     finally {
        // Runs only after a caught failure, so a successful return does not trigger createFailure.
        if (createFailure) {
           super.createFailure(beanO);
        }
     }
   }

}
