/*
 * Keeps the timer service local home in a static field: it is looked up by its JNDI name on first
 * use and returned from the cache afterwards.
 */
package com.ibm.tklm.server.db.ejb;

import java.util.Hashtable;

import javax.naming.InitialContext;

public class TimerServiceBeanUtil {

    private static TimerServiceLocalHome _timerServiceHomeHome = null;

    public TimerServiceBeanUtil() {
        super();
    }

    /**
     * Opens a new InitialContext for each lookup and closes it in finally.
     * PortableRemoteObject.narrow is used only when the target type extends java.rmi.Remote; the
     * local home does not, so the looked-up object is returned as is.
     */
    private static Object lookupHome(Hashtable jndiProperties, String lookup, Class narrowTo)
            throws javax.naming.NamingException {
        InitialContext interimContext = new InitialContext(jndiProperties);
        try {
            Object objRef = interimContext.lookup(lookup);

            if (!java.rmi.Remote.class.isAssignableFrom(narrowTo))
                return objRef;

            return javax.rmi.PortableRemoteObject.narrow(objRef, narrowTo);
        } finally {
            interimContext.close();
        }
    }

    public static TimerServiceLocalHome getLocalHome() throws javax.naming.NamingException {

        // The cached home is reused once set; until then, each call performs a new lookup.
        if (testDataStoreHome()) {
            return _timerServiceHomeHome;
        } else {
            // A null environment makes the InitialContext use its default configuration.
            _timerServiceHomeHome = (TimerServiceLocalHome) lookupHome(null, TimerServiceLocalHome.JNDI_NAME,
                    TimerServiceLocalHome.class);
            return _timerServiceHomeHome;
        }
    }

    private static boolean testDataStoreHome() {
        if (_timerServiceHomeHome == null) {
            return false;
        }
        return true;
    }

}
