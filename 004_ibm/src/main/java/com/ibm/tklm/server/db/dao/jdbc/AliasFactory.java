/*
 * Builds key alias strings from a prefix, this server's instance id and a per-prefix counter kept
 * in an AliasHandle record. getInstance must succeed first, because it loads the instance id and
 * the AliasHandleService into the static fields the other methods read. composeAliasesForPrefix
 * reserves a block of counter values through the service and composes one alias per value.
 * composeAliasesForPrefixRange composes aliases for a range the caller gives without moving the
 * counter, and updateCounterOffsetForPrefix advances the counter afterwards. composeAliases does
 * the formatting for both, writing the counter as nine-character zero-padded lowercase hex.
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

    static private AliasFactory factoryInst = null;
    static private SKLMInstance sklmInstance = null;
    static private String instanceId = null;

    static private AliasHandleService aliasService = null;

    private static String className = AliasFactory.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();

    /**
     * Padding source for the hex counter; its length of nine sets the width of the counter part of
     * every alias.
     */
    private static String MAX_STRING = "000000000";

    private static final String UUID_GENERATION_FAILS = "CTGKM2926E";

    protected static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * Upper bound for a counter value. composeAliases throws once a value passes it, which also
     * keeps the hex text within the nine-character width.
     */
    private long MAX_ALLOWED_VAL = 999999999;

    /**
     * Creates the shared factory on the first call. If SKLMInstance has no instance id, it throws
     * a KLMException carrying the formatted CTGKM2926E message and caches nothing, so a later call
     * tries again.
     */
    static public AliasFactory getInstance() throws KLMException {

        if (factoryInst == null) {

            sklmInstance = SKLMInstance.getSKLMInstance();

            instanceId = sklmInstance.getInstanceId();

            if (instanceId == null) {

                Object[] args = {};
                String statusMessage = resource.getFormattedString(UUID_GENERATION_FAILS, args);

                debug.trace("server", className, "getInstance()", statusMessage);

                throw new KLMException(statusMessage);

            }

            aliasService = ServiceFactory.getAliasHandleService();

            factoryInst = new AliasFactory();
        }

        return factoryInst;
    }

    /**
     * Returns numberOfKeys aliases for prefix and records them in the prefix's counter. For a new
     * prefix the handle is stored with offset numberOfKeys - 1 and aliases start at 0; for
     * example, 3 keys give counters 0, 1 and 2. For a known prefix the run starts one past the
     * stored offset and ends at the value that updateAliasHandleCounterOffset returns.
     */
    public String[] composeAliasesForPrefix(String prefix, int numberOfKeys) throws KLMException {

        String methodName = "composeAliasesForPrefix(prefix,numberOfKeys)";
        debug.entry("klmapi", className, methodName);

        // The prefix is lowercased before validation and lookup, so prefixes that differ only in
        // case share one handle.
        prefix = prefix.toLowerCase();
        APIUtil.validateKeyAliasPrefix(prefix);

        String aliases[] = null;

        long start = 0;

        long updatedCounterVal = 0;
        AliasHandle aliasHandle = aliasService.getAliasHandleByPrefix(prefix);

        if (aliasHandle == null) {

            debug.trace("klmapi", className, methodName, "AliasHandle NOT Found for Prefix : " + prefix);


            aliasHandle = new AliasHandle(prefix);
            aliasHandle.setInstanceId(instanceId);
            aliasHandle.setUuid(UUIDFactory.getInstance().createUUID("ALIAS_HANDLE"));

            updatedCounterVal = numberOfKeys - 1;

            aliasHandle.setCounterOffset(updatedCounterVal);

            aliasHandle = aliasService.createAliasHandle(aliasHandle);

        } else {

            debug.trace("klmapi", className, methodName, "AliasHandle Found for Prefix : " + prefix);

            updatedCounterVal = aliasService.updateAliasHandleCounterOffset(prefix, numberOfKeys);
            // The offset comes from the handle fetched before the update, so start is the first
            // counter after the previously reserved block.
            start = aliasHandle.getCounterOffset() + 1;

        }

        aliases = composeAliases(prefix, start, updatedCounterVal);

        debug.exit("klmapi", className, methodName);

        return aliases;
    }

    /**
     * Composes aliases for counters start through end inclusive. If the prefix has no handle, one
     * is created with offset 0; an existing counter is left unchanged, and
     * updateCounterOffsetForPrefix can advance it once the objects exist.
     */
    public String[] composeAliasesForPrefixRange(String prefix, long start, long end) throws KLMException {

        String methodName = "composeAliasesForPrefixRange(prefix,numberOfKeys)";
        debug.entry("klmapi", className, methodName);

        prefix = prefix.toLowerCase();
        AliasHandle aliasHandle = aliasService.getAliasHandleByPrefix(prefix);

        long updatedCounterVal = 0;
        long numberOfKeys = end - start;

        if (aliasHandle == null) {

            debug.trace("klmapi", className, methodName, "AliasHandle NOT Found for Prefix : " + prefix);

            aliasHandle = new AliasHandle(prefix);
            aliasHandle.setInstanceId(instanceId);
            aliasHandle.setUuid(UUIDFactory.getInstance().createUUID("ALIAS_HANDLE"));
            aliasHandle.setCounterOffset(updatedCounterVal);

            aliasHandle = aliasService.createAliasHandle(aliasHandle);
        }

        String aliases[] = null;

        aliases = composeAliases(prefix, start, end);

        debug.exit("klmapi", className, methodName);

        return aliases;
    }

    /**
     * Adds numberOfObjectsCreated to the stored counter offset of prefix through the service.
     */
    public void updateCounterOffsetForPrefix(String prefix, long numberOfObjectsCreated) throws KLMException {

        String methodName = "updateCounterOffsetForPrefix(prefix,numberOfObjectsCreated)";
        debug.entry("klmapi", className, methodName);

        AliasHandle aliasHandle = aliasService.getAliasHandleByPrefix(prefix);

        // This sum is only traced; the service receives the increment, not the sum.
        long newCounterOffset = aliasHandle.getCounterOffset() + numberOfObjectsCreated;

        debug.trace("klmapi", className, methodName, "Counter to be Updated for Prefix " + prefix
                + "\t with new Value : " + newCounterOffset);
        aliasService.updateAliasHandleCounterOffset(prefix, numberOfObjectsCreated);

        debug.exit("klmapi", className, methodName);
    }

    /**
     * Produces one alias per counter from start to updatedCounterVal inclusive. If start is
     * greater, the array is empty.
     */
    private String[] composeAliases(String prefix, long start, long updatedCounterVal) throws KLMException {

        String methodName = "composeAliases(prefix,start, updatedCounterVal)";
        debug.entry("klmapi", className, methodName);

        List<String> aliases = new ArrayList<String>();

        Object[] args;

        String finalStr;

        long i = 0;

        for (i = start; i <= updatedCounterVal; i++) {

            // The check runs before formatting, so aliases already composed in this call are
            // discarded when the exception is thrown.
            if(i > MAX_ALLOWED_VAL){

                throw new KLMException("Number of objects out of range");
            }

            String hexString = Long.toHexString(i).toLowerCase();

            new StringBuffer();

            // left-pad the hex counter with zeros to the width of MAX_STRING
            int len = MAX_STRING.length() - hexString.length() + 1;

            // Trace: counter 26 is "1a" and len is 9 - 2 + 1 = 8, so substring(0, 7) gives seven
            // zeros and the third argument becomes "00000001a".
            args = new Object[] { prefix, instanceId, MAX_STRING.substring(0, len-1).concat(hexString) };

            finalStr = getAliasString(args);
            debug.trace("klmapi", className, methodName, "Alias Composed : " + finalStr);

            aliases.add(finalStr);
        }

        String[] composedAliases = aliases.toArray(new String[aliases.size()]);

        debug.exit("klmapi", className, methodName);

        return composedAliases;
    }

    /**
     * Joins the prefix, the literal "00", the instance id and the padded counter. For example,
     * prefix "abc" with counter 26 gives "abc00" + instance id + "00000001a".
     */
    private String getAliasString(Object[] args) {

        MessageFormat form = new MessageFormat("{0}00{1}{2}");

        String result = form.format(args);

        return result;
    }
}
