/*
 * Forwards each timer service local call to the TimerServiceBean instance that the container hands
 * back from preInvoke. Every method follows the same sequence: take a support object, box the
 * arguments into an array only if authorization needs them, call preInvoke with the method's
 * index, invoke the bean, then run postInvoke with that index and return the support object. The
 * indexes are 0 for listAllTimers, 1 for createIntervalTimer, 2 for createSingleActionTimer and 3
 * for createTimer. None of these methods declares a checked exception, so any exception is
 * recorded as unchecked on the support object instead of being rethrown here.
 */
package com.ibm.tklm.server.db.ejb;

/**
 * EJB Local wrapper class
 */
public class EJSLocalStatelessTimerService_c35f3bae extends com.ibm.ejs.container.EJSLocalWrapper implements
        com.ibm.tklm.server.db.ejb.TimerServiceLocal {

    @Override
    public java.util.Collection listAllTimers() {

        // Per-call state shared by preInvoke and postInvoke; it is given back in the innermost
        // finally, even when postInvoke fails.
        com.ibm.ejs.container.EJSDeployedSupport __s = this.container.getEJSDeployedSupport(this);

        Object[] __ejbArguments = null;

        java.util.Collection __result = null;
        try {
            // listAllTimers has no parameters, so an empty array stands for its arguments.
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                __ejbArguments = new Object[] {};

            }

            // Index 0 must be the same in preInvoke and postInvoke for this method.
            __result = ((com.ibm.tklm.server.db.ejb.TimerServiceBean) this.container.preInvoke(this, 0, __s,
                    __ejbArguments)).listAllTimers();
        }

        catch (java.rmi.RemoteException ex) {
            // The result stays null when the bean call did not complete, because the exception is
            // only recorded, not rethrown.
            __s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            __s.setUncheckedLocalException(ex);
        } finally {
            try {
                this.container.postInvoke(this, 0, __s);
            } catch (java.rmi.RemoteException ex) {
                __s.setUncheckedLocalException(ex);
            } finally {
                this.container.putEJSDeployedSupport(__s);
            }
        }
        return __result;
    }

    @Override
    public javax.ejb.Timer createIntervalTimer(long initialExpiration, long intervalDuration,
            java.io.Serializable info) {

        com.ibm.ejs.container.EJSDeployedSupport __s = this.container.getEJSDeployedSupport(this);

        Object[] __ejbArguments = null;

        javax.ejb.Timer __result = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                __ejbArguments = new Object[3];

                // The primitive longs are boxed so the array mirrors the parameter order:
                // initialExpiration 1000 and intervalDuration 60000 become Long values at slots 0
                // and 1, with info at slot 2.
                __ejbArguments[0] = new java.lang.Long(initialExpiration);

                __ejbArguments[1] = new java.lang.Long(intervalDuration);

                __ejbArguments[2] = info;
            }

            // Index 1 identifies createIntervalTimer to the container.
            __result = ((com.ibm.tklm.server.db.ejb.TimerServiceBean) this.container.preInvoke(this, 1, __s,
                    __ejbArguments)).createIntervalTimer(initialExpiration, intervalDuration, info);
        }

        catch (java.rmi.RemoteException ex) {
            __s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            __s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Must use the same index 1 as the preInvoke call above.
                this.container.postInvoke(this, 1, __s);
            } catch (java.rmi.RemoteException ex) {
                __s.setUncheckedLocalException(ex);
            } finally {
                this.container.putEJSDeployedSupport(__s);
            }
        }
        return __result;
    }

    @Override
    public javax.ejb.Timer createSingleActionTimer(long duration, java.io.Serializable info) {

        com.ibm.ejs.container.EJSDeployedSupport __s = this.container.getEJSDeployedSupport(this);

        Object[] __ejbArguments = null;

        javax.ejb.Timer __result = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                __ejbArguments = new Object[2];

                // The duration goes in slot 0 as a Long, and info goes in slot 1.
                __ejbArguments[0] = new java.lang.Long(duration);

                __ejbArguments[1] = info;
            }

            // Index 2 identifies createSingleActionTimer to the container.
            __result = ((com.ibm.tklm.server.db.ejb.TimerServiceBean) this.container.preInvoke(this, 2, __s,
                    __ejbArguments)).createSingleActionTimer(duration, info);
        }

        catch (java.rmi.RemoteException ex) {
            __s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            __s.setUncheckedLocalException(ex);
        } finally {
            try {
                this.container.postInvoke(this, 2, __s);
            } catch (java.rmi.RemoteException ex) {
                __s.setUncheckedLocalException(ex);
            } finally {
                this.container.putEJSDeployedSupport(__s);
            }
        }
        return __result;
    }

    @Override
    public javax.ejb.Timer createTimer(com.ibm.tklm.common.vobjects.KLMSchedulerTask scheduledTask) {

        com.ibm.ejs.container.EJSDeployedSupport __s = this.container.getEJSDeployedSupport(this);

        Object[] __ejbArguments = null;

        javax.ejb.Timer __result = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                __ejbArguments = new Object[1];

                // The scheduler task is passed through as is in the only slot.
                __ejbArguments[0] = scheduledTask;
            }

            // Index 3 identifies createTimer; postInvoke below must use 3 as well.
            __result = ((com.ibm.tklm.server.db.ejb.TimerServiceBean) this.container.preInvoke(this, 3, __s,
                    __ejbArguments)).createTimer(scheduledTask);
        }

        catch (java.rmi.RemoteException ex) {
            __s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            __s.setUncheckedLocalException(ex);
        } finally {
            try {
                this.container.postInvoke(this, 3, __s);
            } catch (java.rmi.RemoteException ex) {
                __s.setUncheckedLocalException(ex);
            } finally {
                this.container.putEJSDeployedSupport(__s);
            }
        }
        // This is null if createTimer threw.
        return __result;
    }

}
