/*
 * Hands out unique object aliases per prefix by joining the prefix, this server's instance id and
 * a zero-padded hexadecimal counter. A lazily built singleton keeps the instance id and the
 * alias-handle service in static fields. Each prefix has a persisted alias handle whose counter
 * offset records the last counter reserved. composeAliasesForPrefix reserves a fresh block through
 * that offset, composeAliasesForPrefixRange formats a range the caller gives without moving the
 * offset, and composeAliases does the formatting for both.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.server.api.AliasHandleService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AliasFactory {
	
	private static AliasFactory factoryInst = null;
	private static SKLMInstance sklmInstance = null;
	private static String instanceId = null;
	private static AliasHandleService aliasService = null;

	private static String className = AliasFactory.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Nine zeros: the width every hex counter is padded to. The largest allowed counter,
	 * 999999999, is 3b9ac9ff in hex, which is eight digits, so the padding always has room.
	 */
	private static String MAX_STRING = "000000000";
	
	private static final String UUID_GENERATION_FAILS = "CTGKM2926E";
	protected static PropertyResource resource = new PropertyResource(
	"com.ibm.tklm.messages.");
	
	/**
	 * Upper bound checked for each counter in composeAliases. It is compared in decimal, although
	 * the alias carries the counter in hex.
	 */
	private long MAX_ALLOWED_VAL = 999999999L; //Max allowed value
	
	/**
	 * The first call resolves the instance id and the alias-handle service into the static fields
	 * used for every alias. A null instance id throws KLMException with the CTGKM2926E message
	 * before factoryInst is set, so a later call tries again.
	 */
	public static AliasFactory getInstance() throws KLMException{
		
		if (factoryInst == null){
			sklmInstance = SKLMInstance.getSKLMInstance();
			instanceId = sklmInstance.getInstanceId();
			if(instanceId == null){
				Object[] args = {};
				String statusMessage = resource.getFormattedString(UUID_GENERATION_FAILS, args);
				debug.trace("server", className, "getInstance()" ,statusMessage);
				throw new KLMException(statusMessage);
			}
			aliasService = ServiceFactory.getAliasHandleService();
			factoryInst = new AliasFactory();
		}
		
		return factoryInst;
	}
	
	
	/**
	 * Method that generates an array of Aliases for objects that needs to be created
	 * 
	 * @param prefix - Alias Prefix for Objects.
	 * @param numberOfKeys - Number of keys generated in a batch. 
	 * @return - Array containing the objects' aliases
	 * @throws KLMException
	 */
	public String[] composeAliasesForPrefix(String prefix, int numberOfKeys) throws KLMException {
		String methodName = "composeAliasesForPrefix(prefix,numberOfKeys)";
		debug.entry("klmapi", className,methodName);		
		// The prefix is lower-cased before validation and lookup, so ABC and abc share one handle
		// and one counter.
		prefix = prefix.toLowerCase();
		APIUtil.validateKeyAliasPrefix(prefix);
		String[] aliases = null;
		long start = 0L;
		long updatedCounterVal = 0L;
		AliasHandle aliasHandle = aliasService.getAliasHandleByPrefix(prefix);
		if (aliasHandle == null){
			debug.trace("klmapi", className, methodName, "AliasHandle NOT Found for Prefix : " + prefix);
			aliasHandle = new AliasHandle(prefix);
			aliasHandle.setInstanceId(instanceId);
			aliasHandle.setUuid(UUIDFactory.getInstance().createUUID("ALIAS_HANDLE"));
			// A new handle reserves counters 0 to numberOfKeys-1 and stores the last one as its
			// offset. For example, numberOfKeys 5 stores 4 while start stays 0, which gives
			// counters 0 through 4. numberOfKeys 0 stores -1 and yields an empty array.
			updatedCounterVal = numberOfKeys - 1;
			aliasHandle.setCounterOffset(updatedCounterVal);
			try {
				aliasHandle = aliasService.createAliasHandle(aliasHandle);
			} catch(KLMException e) {
				debug.trace("klmapi", className, methodName, "Fail to create alias handle: " + e.getMessage());
				debug.trace("klmapi", className, methodName, "Check if alias handle already exists " + e.getMessage());
				// Creation can fail because a handle for the prefix appeared after the first
				// lookup. If one now exists, the method takes the increment path; otherwise it
				// rethrows the original error.
				aliasHandle = aliasService.getAliasHandleByPrefix(prefix);
				if (aliasHandle == null)
				    throw e;
				debug.trace("klmapi", className, methodName, "AliasHandle Found for Prefix : " + prefix);
				updatedCounterVal = aliasService.updateAliasHandleCounterOffset(prefix, numberOfKeys);
				start = updatedCounterVal - numberOfKeys + 1;
			}
		}else {			
			debug.trace("klmapi", className, methodName, "AliasHandle Found for Prefix : " + prefix);			
			updatedCounterVal = aliasService.updateAliasHandleCounterOffset(prefix, numberOfKeys);
			// The service returns the counter after adding numberOfKeys, and the block is the
			// numberOfKeys values that end there. For example, a returned 9 with 5 keys gives
			// start 5 and counters 5 to 9.
			start = updatedCounterVal - numberOfKeys + 1;
		}
		aliases = composeAliases(prefix, start,updatedCounterVal);
		
		debug.exit("klmapi", className, methodName);
		
		return aliases;
	}
	
	public String[] composeAliasesForPrefixRange(String prefix, long start, long end) throws KLMException {
		String methodName = "composeAliasesForPrefixRange(prefix,numberOfKeys)";
		debug.entry("klmapi", className,methodName);		
		prefix = prefix.toLowerCase();
		AliasHandle aliasHandle = aliasService.getAliasHandleByPrefix(prefix);
		long updatedCounterVal = 0L;
		long numberOfKeys = end - start;
		
		// A missing handle is created with offset 0 so the prefix is registered. The caller's
		// range is formatted as given, and the stored offset is not changed here.
		if (aliasHandle == null){
			debug.trace("klmapi", className, methodName, "AliasHandle NOT Found for Prefix : " + prefix);
			aliasHandle = new AliasHandle(prefix);
			aliasHandle.setInstanceId(instanceId);
			aliasHandle.setUuid(UUIDFactory.getInstance().createUUID("ALIAS_HANDLE"));
			aliasHandle.setCounterOffset(updatedCounterVal);
			aliasHandle = aliasService.createAliasHandle(aliasHandle);
		} 
				
		String[] aliases = null;
		
        // Both ends are inclusive, so start 3 and end 5 yield three aliases.
        aliases = composeAliases(prefix, start,end);

		debug.exit("klmapi", className, methodName);
		
		return aliases;
	}
	
	public void updateCounterOffsetForPrefix(String prefix, long numberOfObjectsCreated) throws KLMException{
		String methodName = "updateCounterOffsetForPrefix(prefix,numberOfObjectsCreated)";
		debug.entry("klmapi", className,methodName);
		AliasHandle aliasHandle = aliasService.getAliasHandleByPrefix(prefix);
		// This sum only feeds the trace message. The service receives the increment
		// numberOfObjectsCreated and applies it itself.
		long newCounterOffset = aliasHandle.getCounterOffset() + numberOfObjectsCreated;
		debug.trace("klmapi", className, methodName, "Counter to be Updated for Prefix "+prefix+"\t with new Value : " + newCounterOffset);
		aliasService.updateAliasHandleCounterOffset(prefix, numberOfObjectsCreated);
		debug.exit("klmapi", className,methodName);
	}
	
	private String[] composeAliases(String prefix, long start, long updatedCounterVal) throws KLMException{
		
		String methodName = "composeAliases(prefix,start, updatedCounterVal)";
		debug.entry("klmapi", className,methodName);
		String finalStr = null;
		List <String> aliases = new ArrayList<String>();
		StringBuffer stringhexString = null;
		long i = 0;
		
		// Counters run from start to updatedCounterVal inclusive. The first counter above
		// MAX_ALLOWED_VAL aborts the whole batch, and no aliases are returned.
		for ( i=start ;i<=updatedCounterVal; i = i+1 ){
		    if ( i > MAX_ALLOWED_VAL ){
			throw new KLMException("Number of objects out of range");
		    }
		String hexString = Long.toHexString(i).toLowerCase();
		stringhexString = new StringBuffer();
		// len is one more than the number of zeros needed, hence substring(0, len-1). For example,
		// counter 26 is hex 1a, so len = 9-2+1 = 8, seven zeros are taken, and the padded value is
		// 00000001a.
		int len = (MAX_STRING).length() - hexString.length()+1;
		
		// zero-pad the hex counter to the length of MAX_STRING
		Object[] args = {prefix,instanceId, (MAX_STRING.substring(0, len-1)).concat(hexString)};
		finalStr = getAliasString(args);
		debug.trace("klmapi", className, methodName, "Alias Composed : " + finalStr);
		aliases.add(finalStr);
		}
		String[] composedAliases = aliases.toArray(new String[aliases.size()]);
		
		debug.exit("klmapi", className, methodName);
		
		return composedAliases;

	}
	
	private String getAliasString(Object[] args){
		// The pattern gives the prefix, a literal 00, the instance id, then the padded hex. For
		// example, prefix abc and counter 26 produce abc00, then the instance id, then 00000001a.
		// All arguments are strings, so MessageFormat applies no number formatting.
		MessageFormat form = new MessageFormat("{0}00{1}{2}");
		return form.format(args);
		
	}
	
}
