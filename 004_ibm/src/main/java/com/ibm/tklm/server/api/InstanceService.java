/*
 * Wraps an InstanceServiceSPI provider and forwards both getSKLMInstance overloads to it. The
 * constructor is package-private, so code in this package, such as InstanceServiceBean, creates
 * the wrapper.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.api.spi.InstanceServiceSPI;

public class InstanceService implements KLMService {
	private InstanceServiceSPI spi;

	InstanceService(InstanceServiceSPI spi){
		this.spi = spi;
	}
	public SKLMInstance getSKLMInstance(String inputSeedType, int instanceIdLength) throws KLMException{
		return this.spi.getSKLMInstance( inputSeedType, instanceIdLength);
	}
	
	public SKLMInstance getSKLMInstance() throws KLMException {
		return this.spi.getSKLMInstance();
	}

}
