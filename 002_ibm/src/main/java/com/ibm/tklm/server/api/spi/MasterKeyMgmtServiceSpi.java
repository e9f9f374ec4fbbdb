package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.MKMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;

/**
 * The only service here whose methods throw MKMException, and it does not extend KLMService.
 * keyType is an int, and the method docs allow only 0 or 1. checkHSMConnection takes the port as a
 * String. validateSourceDestination returns nothing, so a rejected pair shows only as an
 * exception. checkHSMConnection, checkKeySupport and getMKMEntry take no session.
 */
public interface MasterKeyMgmtServiceSpi {
	
	/**
	 * Check HSM connection and get the tamper status
	 * 
	 * @param hostName: HSM server host name
	 * @param sslPort: HSM server ssl port
	 * @return true: The connection to the HSM server is successful and HSM is operational. otherwise, return false.
	 * @exception MKMException
	 */
	public boolean checkHSMConnection(String hostName, String sslPort) throws MKMException;
	
	/**
	 * Check if the HSM is supporting the key type
	 * 
	 * @param keyType: 0 – single row key; 1 – double row key
	 * @return true: HSM supports the key type. Otherwise, return false.	
	 * @exception MKMException
	 */
	public boolean checkKeySupport(int keyType) throws MKMException;
	
	/**
	 * Refresh the master key
	 * 
	 * @param keyType: 0 – single row key; 1 – double row key
	 * @param clientSession: the TKLM user session
	 * @param resourceBundle: I18N property bundle
	 * @exception MKMException
	 */
	public void refreshKey(int keyType, KLMUserSession clientSession, PropertyResource resourceBundle) throws MKMException;
	
	/**
	 * Migrate the data from HSM to Key Store
	 * 
	 * @param keyType: 0 – single row key; 1 – double row key
	 * @param clientSession: the TKLM user session
	 * @param resourceBundle: I18N property bundle
	 * @exception MKMException
	 */
	public void migrateDataFromHSMtoKS(int keyType, KLMUserSession clientSession, PropertyResource resourceBundle) throws MKMException;
	
	/**
	 * Migrate the data from Key Store to HSM 
	 * 
	 * @param keyType: 0 – single row key; 1 – double row key
	 * @param clientSession: the TKLM user session
	 * @param resourceBundle: I18N property bundle
	 * @exception MKMException
	 */
	public void migrateDataFromKStoHSM(int keyType, KLMUserSession clientSession, PropertyResource resourceBundle) throws MKMException;
	
	/**
	 * Get the master key management latest entry from the database
	 * 
	 * @return: KMTMasterKeyMgmt
	 * @exception MKMException
	 */
	public KMTMasterKeyMgmt getMKMEntry() throws MKMException;
	
	/**
	 * Validate the source and destination
	 * 
	 * @param source: the source of the master key - HSM or Key Storage
	 * @param destination: the destination of the master key - Key Storage or HSM
	 * @exception MKMException
	 */
	public void validateSourceDestination(String source, String destination) throws MKMException;
	
}
