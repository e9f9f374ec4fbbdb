/*
 * Passes master-key receipt calls to a MasterKeyReceiverServiceSpi: one returns a session key for
 * a given public key, and the other hands over the public key, encrypted master key and alias and
 * returns the SPI's boolean result.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.MasterKeyReceiverServiceSpi;

public class MasterKeyReceiverService implements KLMService {
    private MasterKeyReceiverServiceSpi spi;

    public MasterKeyReceiverService(MasterKeyReceiverServiceSpi spi) {
        this.spi = spi;
    }

    public String getSessionKey(String publicKey) throws KLMException {
        return spi.getSessionKey(publicKey);
    }

    public boolean receiveMasterKey(String publicKey, String encryptedMasterKey, String alias) throws KLMException {
        return spi.receiveMasterKey(publicKey, encryptedMasterKey, alias);
    }
}
