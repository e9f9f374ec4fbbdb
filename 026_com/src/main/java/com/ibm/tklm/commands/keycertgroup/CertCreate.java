package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * 
 * Generates a self-signed certificate identified by [alias] in the default keystore.
 */
@ReadOnly
public class CertCreate extends AbstractKeyCertCommand {

    /**
     * Used only for the entry trace. The later trace and exit calls use CLASS_NAME.
     */
    private static final String COMMAND_NAME = CertCreate.class.getSimpleName();

    /**
     * Constructor
     * 
     * @param cmdmetadata
     * @throws CommandNotFoundException
     */
    public CertCreate(CommandMetadata cmdmetadata) throws CommandNotFoundException {
        super(cmdmetadata);
    }

    /**
     * Constructor
     * 
     * @param cmddata
     * @throws CommandNotFoundException
     * @throws CommandLoadException
     */
    public CertCreate(CommandData cmddata) throws CommandNotFoundException, CommandLoadException {
        super(cmddata);
    }

    @Override
    /**
     * Execute certificate create command. 
     */
    public void doCmdExecute(CommandResultImpl cmdResult) {

        debug.entry("klmcli", COMMAND_NAME, "doCmdExecute");

        try {
            //Get the command line parms we need. 
            String type     = getParameterStringRequiredNonBlank("type");
            String alias    = getParameterStringRequiredNonBlank("alias");
            //check the alias format and throw an error if needed. 
            validateAliasSlash(alias);
            String cn       = getParameterStringRequiredNonBlank("cn");
            //the keystore alias is fixed to the default keystore. 
            String keystoreAlias = "defaultKeyStore";
            // usage is optional here. validateCertDeviceName maps the raw input to the usage set
            // that is passed on.
            String usage = getParameterString("usage");
            String usageSet = this.validateCertDeviceName(usage); //convert input usage to right set. 
            int validity    = getParameterIntRequired("validity");
            String ou       = getParameterString("ou");
            String org      = getParameterString("o");
            String loc      = getParameterString("locality");
            String  state   = getParameterString("state");
            String country  = getParameterString("country");

            // Logged before the Utils checks, so rejected input still shows up in the trace.
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Parameters: "
                    + "type=" + type + ", "
                    + "alias=" + alias + ", "
                    + "cn=" + cn + ", "
                    + "o=" + org + ", "
                    + "ou=" + ou + ", "
                    + "locality=" + loc + ", "
                    + "state=" + state + ", "
                    + "country=" + country + ", "
                    + "validity=" + validity + ", "
                    + "keystoreAlias=" + keystoreAlias + ", "
                    + "usage=" + usageSet
                    );
            //Lets run the standard validation checks. 
            Utils.checkBlankInput(/* Parm Value*/ alias, /* Parm Name */"alias");
            Utils.checkAliasLength(alias);
            // Only the required parameters are validated here. ou, o, locality and state go
            // through unchecked, and country only gets the code check below.
            Utils.validateCertCreateParameters( type,  validity, usageSet, cn); //only required parms here. 
            Utils.checkCountryCode(country);

            // validity is passed as a decimal string, e.g. 365 becomes "365".
            this.client.generateSelfSignedCertificate(usageSet, alias, cn, ou, org, loc, state, null, country, Integer.toString(validity), keystoreAlias, "RSA"); 
            cmdResult.setResult(getMessage("CTGKM0503I", new Object[] {alias, keystoreAlias}));
        } catch (KLMException ex) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", ex);
            cmdResult.setException(ex);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }    
}
