/*
 * Acts as the home bean that the local home wrapper calls to create the local timer service
 * object. create_Local asks the container base class for a local wrapper, passing no creation
 * arguments. CreateException and RemoteException are rethrown unchanged, and any other throwable
 * is wrapped in CreateFailureException. In each of these cases the finally block runs the base
 * class's createFailure cleanup before the exception leaves.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import javax.ejb.CreateException;

public class EJSStatelessTimerServiceHomeBean_c35f3bae extends com.ibm.ejs.container.EJSHome {
    static final long serialVersionUID = 61L;

    public EJSStatelessTimerServiceHomeBean_c35f3bae() throws java.rmi.RemoteException {
        super();
    }

    public TimerServiceLocal create_Local() throws TklmDataStoreException, CreateException,
            java.rmi.RemoteException {
        // No bean instance is tracked here, so createFailure receives null.
        com.ibm.ejs.container.BeanO beanO = null;
        Object beanMethodArgs[] = null;

        boolean createFailure = false;

        int methodId = -1;
        try {
            return (TimerServiceLocal) super.createWrapper_Local(beanMethodArgs);
        } catch (javax.ejb.CreateException ex) {

            createFailure = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {

            createFailure = true;
            throw ex;
        } catch (Throwable ex) {

            createFailure = true;
            throw new com.ibm.ejs.container.CreateFailureException(ex);
        } finally {
            if (createFailure)
                super.createFailure(beanO);
        }
    }

}
