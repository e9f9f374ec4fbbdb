/*
 * Locates the MultiMasterService local home through JNDI and caches it in a static field, so only
 * the first successful getLocalHome call performs a lookup.
 */
package com.ibm.tklm.server.api;

import java.util.Hashtable;

import javax.rmi.PortableRemoteObject;

public class MultiMasterServiceBeanUtil {

    private static MultiMasterServiceLocalHome _multiMasterServiceHome = null;

    private static Object lookupHome(Hashtable environment, String jndiName, java.lang.Class narrowTo)
            throws javax.naming.NamingException {

        javax.naming.InitialContext initialContext = new javax.naming.InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);

            // only narrow if necessary
            if (java.rmi.Remote.class.isAssignableFrom(narrowTo))
                return PortableRemoteObject.narrow(objRef, narrowTo);
            else
                return objRef;
        } finally {
            // Runs in finally, so the context is closed whether the lookup succeeds or throws
            // NamingException.
            initialContext.close();
        }
    }

    public static MultiMasterServiceLocalHome getLocalHome() throws javax.naming.NamingException {
        if (_multiMasterServiceHome != null)
            return _multiMasterServiceHome;

        // A null environment means default InitialContext settings; the local home is not a Remote
        // type, so no narrowing occurs, and a failed lookup leaves the cache null so the next call
        // retries.
        _multiMasterServiceHome = (MultiMasterServiceLocalHome) lookupHome(null, MultiMasterServiceLocalHome.JNDI_NAME,
                MultiMasterServiceLocalHome.class);
        return _multiMasterServiceHome;
    }
}
