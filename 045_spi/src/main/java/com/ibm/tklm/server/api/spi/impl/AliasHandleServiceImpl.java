/*
 * Passes alias handle operations straight to the data store: creating a handle, fetching one by
 * prefix, and updating or setting a prefix's counter offset. The store is obtained once in the
 * constructor and shared by every method. Each method logs entry and delegates one call. On any
 * exception it traces the message and throws a new KLMException carrying only that message, so
 * callers always see that one exception type.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.server.api.spi.AliasHandleServiceSPI;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

public class AliasHandleServiceImpl extends AliasHandleServiceSPI
{
    private static String CLASS_NAME = AliasHandleServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    /**
     * Assigned in the constructor; every method calls through it without a null check.
     */
    private DataStoreLocal store = null;
    public static final String className=AliasHandleServiceImpl.class.getName();
	
    
    /**
     * Any failure from APIUtil propagates, so no instance is created when the store cannot be
     * obtained.
     */
    public AliasHandleServiceImpl() throws KLMException
    {
    	store =  APIUtil.getDataStore();
    }

	public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws KLMException
	{
		final String methodName = "createAliasHandle";
		debug.serviceEntry("klmstoreapi",className, methodName);
	    try
	    {
	    	return  store.createAliasHandle(aliasHandle);
	    }
	    catch (Exception e)
	    {
		    debug.trace("kmipserver", CLASS_NAME, "Fail to create alias handle: ", e.getMessage());	    
		    throw new KLMException(e.getMessage());
	    }
	}

	public AliasHandle getAliasHandleByPrefix(String prefix)throws KLMException
	{
		final String methodName = "getAliasHandleByPrefix";
		debug.serviceEntry("klmstoreapi",className, methodName);
	    try
	    {
	    	return  store.getAliasHandleByPrefix(prefix);
	    }
	    catch (Exception e)
	    {
		    debug.trace("kmipserver", CLASS_NAME, "Fail to GET alias handle: ", e.getMessage());	    
		    throw new KLMException(e.getMessage());
	    }
	}

	/**
	 * Passes the new offset for the prefix to the store and returns the store's long result
	 * unchanged. How the value is applied is decided by the data store.
	 */
	public long updateAliasHandleCounterOffset(String prefix,long newCounterOffsetValue) throws KLMException
	{
		final String methodName = "updateAliasHandleCounterOffset";
		debug.serviceEntry("klmstoreapi",className, methodName);
	    try
	    {
	    	return store.updateAliasHandleCounterOffset(prefix,newCounterOffsetValue);
	    }
	    catch (Exception e)
	    {
		    // The prefix is added to the trace text so a failed update can be tied to its prefix.
		    debug.trace("kmipserver", CLASS_NAME, "Fail to Update Alias handle for prefix:"+prefix, e.getMessage());	    
		    throw new KLMException(e.getMessage());
	    }
	}
	
	/**
	 * Differs from the update method only in calling the store's set operation with a static
	 * offset. The long result again comes straight from the store.
	 */
	public long setAliasHandleCounterOffset(String prefix,long staticCounterOffsetValue) throws KLMException
	{
		final String methodName = "setAliasHandleCounterOffset";
		debug.serviceEntry("klmstoreapi",className, methodName);
	    try
	    {
	    	return store.setAliasHandleCounterOffset(prefix,staticCounterOffsetValue);
	    }
	    catch (Exception e)
	    {
		    debug.trace("kmipserver", CLASS_NAME, "Fail to Set Alias handle for prefix:"+prefix, e.getMessage());	    
		    throw new KLMException(e.getMessage());
	    }
	}



}
