package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.SKLMInstance;

/**
 * This class describes the lookup of SKLM instances
 * 
 */

public abstract class InstanceServiceSPI {
	
	/**
	 * Finds an instance by address and port.
	 */
	public abstract SKLMInstance getSKLMInstance(String ip, int port)throws KLMException;
	
	/**
	 * No-argument form; the implementation decides which instance it returns.
	 */
	public abstract SKLMInstance getSKLMInstance() throws KLMException; 
}
