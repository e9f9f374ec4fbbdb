package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.KerberosConfigServiceSpi;

import java.util.HashMap;

/**
 * Facade over KerberosConfigServiceSpi. Each method hands its arguments unchanged to the provider
 * given at construction and has no logic of its own.
 */
public class KerberosConfigService  implements KLMService
{
	private KerberosConfigServiceSpi spi;
	
	/**
	 * Constructor
	 */
	public KerberosConfigService(KerberosConfigServiceSpi spi)
	{
		this.spi = spi;
	}

	/**
	 * Configure Kerberos 
	 * <p>
	 * This method is used to configure Kerberos on the server.
	 * </p>
	 */
	public void configureKerberos(KLMUserSession subject, String dbServiceName, String userId, String password, String wasUserName, String wasUserPasswd) throws KLMException {
		// The database and WAS credentials are neither checked nor kept here. They go straight to
		// the provider.
		spi.configureKerberos(subject, dbServiceName, userId, password, wasUserName, wasUserPasswd);
	}
	
	/**
	 * Remove Kerberos Configuration 
	 * <p>
	 * This method is used to remove the Kerberos configuration on the server.
	 * </p>
	 */
	public void removeKerberosConfiguration(KLMUserSession subject, String wasUserName, String wasUserPasswd) throws KLMException {
		spi.removeKerberosConfiguration(subject, wasUserName, wasUserPasswd);
	}


	
	/**
	 * Returns a hashmap containing several Kerberos configuration attributes
	 * 
	 * @param username User session to get property from
	 * @throws KLMException
	 */
	public HashMap<String, String> getKerberosConfiguration(KLMUserSession username) throws KLMException {
		
		// The map comes back exactly as the provider returns it.
		return spi.getKerberosConfiguration(username);
	}

}
