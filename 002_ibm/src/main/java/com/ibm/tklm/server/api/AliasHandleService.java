/*
 * Passes alias-handle create, lookup and counter-offset calls straight to the provider held in
 * spi, returning what it returns and letting its KLMException propagate.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.server.api.spi.AliasHandleServiceSPI;

/**
 * Service front over AliasHandleServiceSPI; every method hands its arguments to the provider unchanged.
 */
public class AliasHandleService implements KLMService {

	private AliasHandleServiceSPI spi;

	/**
	 * Package-private, so only code in this package can build the service and choose its provider.
	 * A null provider shows up only as a NullPointerException on the first call.
	 */
	AliasHandleService(AliasHandleServiceSPI spi) {
		this.spi = spi;
	}

	public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws KLMException {
		return spi.createAliasHandle(aliasHandle);
	}

	public AliasHandle getAliasHandleByPrefix(String prefix) throws KLMException {
		return spi.getAliasHandleByPrefix(prefix);
	}

	public long updateAliasHandleCounterOffset(String prefix, long newCounterOffsetValue) throws KLMException {
		return spi.updateAliasHandleCounterOffset(prefix, newCounterOffsetValue);
	}

	public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws KLMException {
		return spi.setAliasHandleCounterOffset(prefix, staticCounterOffsetValue);
	}
}
