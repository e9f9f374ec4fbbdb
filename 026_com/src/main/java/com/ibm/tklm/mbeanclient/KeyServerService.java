/*
 * Lazily created singleton client bound to SERVICE_NAME through the superclass constructor. Its
 * two methods call no-argument operations, passing null signature and parameter arrays, and cast
 * each result to TklmKeyServerStatus.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;

public class KeyServerService  extends MBeanClient {
    private static final String SERVICE_NAME = "KeyServerService"; 
    private static KeyServerService client = null;

    private KeyServerService() throws KLMException {
        super(SERVICE_NAME);
    }

    public static KeyServerService getInstance() throws KLMException {
        if (client == null) {
            client = new KeyServerService();
        }
        return client;
    }

   public TklmKeyServerStatus getKeyServerStatus() throws KLMException {
        final String opName = "getKeyServerStatus";
        final String [] signature = null;
		final  Object [] params = null;
      return (TklmKeyServerStatus) invoke(opName, params, signature);
    }


    /**
     * Differs from getKeyServerStatus only in the operation name sent to invoke.
     */
    public TklmKeyServerStatus getKeyServerStatusForUI()
            throws KLMException {
        final String opName = "getKeyServerStatusForUI";
        final String [] signature = null;
		final  Object [] params = null;
      return (TklmKeyServerStatus) invoke(opName, params, signature);
    }
}
