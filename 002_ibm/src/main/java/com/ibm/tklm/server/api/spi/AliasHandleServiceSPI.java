/*
 * Abstract contract for creating alias handles, finding one by its prefix and changing a prefix's
 * counter offset, either to a new value or to a static value; both counter methods return a long.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.server.api.KLMService;

/**
 * Provider side of AliasHandleService: alias prefixes and their counters.
 */
public abstract class AliasHandleServiceSPI implements KLMService {

	public abstract AliasHandle createAliasHandle(AliasHandle aliasHandle) throws KLMException;

	public abstract AliasHandle getAliasHandleByPrefix(String prefix)throws KLMException;

	public abstract long updateAliasHandleCounterOffset(String prefix,long newCounterOffsetValue) throws KLMException;

	public abstract long setAliasHandleCounterOffset(String prefix,long staticCounterOffsetValue) throws KLMException;
}
