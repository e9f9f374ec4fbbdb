/*
 * Command that imports a license file. It reads a required, non-blank fileName parameter, passes
 * it to the shared client's importLicense, and on success sets the generic CTGKM0001I message as
 * the result. A KLMException from reading the parameter or from the import is set on the result
 * without being traced.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

public class LicenseImport extends AbstractConfigCommand
{
    /**
     * Declared here, so this class's trace calls carry its own name rather than the inherited
     * CLASS_NAME.
     */
    private static final String CLASS_NAME = LicenseImport.class.getName();

    public LicenseImport(CommandMetadata metadata) throws CommandNotFoundException
    {
        super(metadata);
        debug.trace("klmcli", CLASS_NAME, "LicenseImport(CommandMetadata", "constructor");
    }
    
    public LicenseImport(CommandData cmdData) throws CommandNotFoundException, CommandLoadException
    {
        super(cmdData);
        debug.trace("klmcli", CLASS_NAME, "LicenseImport(CommandData", "constructor");
    }
    
    @Override
    protected void doCmdExecute(CommandResultImpl result)
    {
    	debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        // Declared outside the try so it stays in scope for the whole method, although only the
        // try block uses it.
        String fileName = null;
        try {
            fileName = getParameterStringRequiredNonBlank("fileName");
            client.importLicense(fileName);
            result.setResult(getMessage("CTGKM0001I", null));
        } catch (KLMException e) {
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
