/*
 * Sends a master key by alias to a given KMTMultiMasterInstance through a
 * MasterKeyTransmitterServiceSpi and returns the SPI's boolean result unchanged; the user session
 * is forwarded as is and no other state is held.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.spi.MasterKeyTransmitterServiceSpi;

public class MasterKeyTransmitterService implements KLMService {
    private MasterKeyTransmitterServiceSpi spi;

    public MasterKeyTransmitterService(MasterKeyTransmitterServiceSpi spi) {
        this.spi = spi;
    }

    public boolean sendMasterKey(KLMUserSession userSession, KMTMultiMasterInstance instance, String alias)
            throws KLMException {
        return spi.sendMasterKey(userSession, instance, alias);
    }
}
