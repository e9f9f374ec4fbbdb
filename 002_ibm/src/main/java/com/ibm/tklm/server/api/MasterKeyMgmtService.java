/*
 * Forwards master-key management calls to a MasterKeyMgmtServiceSpi: HSM connection and key-size
 * checks, key refresh, data migration between HSM and KS in both directions, reading the stored
 * entry, and validating a source and destination pair. Each method makes exactly one SPI call,
 * returns its result and lets MKMException pass through. No state besides the SPI is held, and no
 * call order is enforced here.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.MKMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.server.api.spi.MasterKeyMgmtServiceSpi;

public class MasterKeyMgmtService implements KLMService {
    private MasterKeyMgmtServiceSpi spi;

    public MasterKeyMgmtService(MasterKeyMgmtServiceSpi spi) {
        this.spi = spi;
    }

    public boolean checkHSMConnection(String libPath, String pin) throws MKMException 
    {
    	return spi.checkHSMConnection(libPath, pin);
    }
    
    public boolean checkKeySupport(int masterKeySize) throws MKMException 
    {
    	return spi.checkKeySupport(masterKeySize);
    }
    
    /**
     * masterKeySize, the session and the resource are forwarded unchanged; this method itself
     * makes no key-size check.
     */
    public void refreshKey(int masterKeySize, KLMUserSession userSession, PropertyResource  resource)throws MKMException 
    {
    	spi.refreshKey(masterKeySize, userSession, resource);
    }

    public void migrateDataFromHSMtoKS(int masterKeySize, KLMUserSession userSession, PropertyResource  resource)throws MKMException 
    {
    	spi.migrateDataFromHSMtoKS(masterKeySize, userSession, resource);
    }

    public void migrateDataFromKStoHSM(int masterKeySize, KLMUserSession userSession, PropertyResource  resource)throws MKMException 
    {
    	spi.migrateDataFromKStoHSM(masterKeySize, userSession, resource);
    }
    
    public KMTMasterKeyMgmt getMKMEntry() throws MKMException 
    {
    	return spi.getMKMEntry();
    }

    public void validateSourceDestination(String source, String dest) throws MKMException 
    {
    	spi.validateSourceDestination(source, dest);
    }
}
