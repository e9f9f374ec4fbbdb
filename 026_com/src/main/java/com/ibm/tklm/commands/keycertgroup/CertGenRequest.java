package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.logging.Level;

/**
 * Generates a certificate request for a keystore entry identified by [alias] in the
 * default keystore.
 */
@ReadOnly
@DelModRestricted

public class CertGenRequest extends AbstractKeyCertCommand {



    /**
     * Constructor
     * 
     * @param cmdmetadata
     * @throws CommandNotFoundException
     */
    public CertGenRequest(CommandMetadata cmdmetadata) throws CommandNotFoundException {
        super(cmdmetadata);
    }

    /**
     * Constructor
     * 
     * @param cmddata
     * @throws CommandNotFoundException
     * @throws CommandLoadException
     */
    public CertGenRequest(CommandData cmddata) throws CommandNotFoundException, CommandLoadException {
        super(cmddata);
    }

    @Override
    public void validate() throws CommandValidationException {
        super.validate();
    }


    /**
     * Execute certificate genrequest command.
     * 
     * @param cmdResult
     *                -- the object which holds the result/message of executing the command
     */
    protected void doCmdExecute(CommandResultImpl cmdResult) {

        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
            //run validations for all parms. 
            this.validate();

            //Get the command line parms we need.
            String appusage = getParameterStringRequiredNonBlank("usage");
            String usage = this.validateCertDeviceName(appusage); //convert input usage to right set.
            String alias = getParameterStringRequiredNonBlank("alias");
            //check the alias format and throw an error if needed. 
            validateAliasSlash(alias);
            String cn       = getParameterStringRequiredNonBlank("cn");
            String ou       = getParameterString("ou");
            String org      = getParameterString("o");
            String loc      = getParameterString("locality");
            String  state   = getParameterString("state");
            String country  = getParameterString("country");
            // validity is read with getParameterInt rather than the Required variant. Its range is
            // left to validateCertGenparameters.
            int validity = getParameterInt("validity");
            //the keystore alias is fixed to the default keystore.
            String keystoreAlias = "defaultKeyStore"; 
            String fileName = getParameterStringRequiredNonBlank("fileName");
            // Logs the mapped usage, not the raw input.
            trace(Level.FINER, "doCmdExecute", "CertificateRequest: " + "appUsage=" + usage +  ", alias=" + alias + ", cn=" + cn
                    + ", ou=" + ou + ", o=" + org + ", locality=" + loc
                    + ", state=" + state + ", country=" + country + ", validity=" + validity + ", keystoreAlias=" + keystoreAlias
                    + ", " + "fileName=" + fileName);

            //Lets run the standard validation checks.
            Utils.checkBlankInput(/* Parm Value*/ alias, /* Parm Name */"alias");
            Utils.checkAliasLength(alias);
            Utils.checkBlankInput(/* Parm Value*/ cn, /* Parm Name */"cn");
            // Country is optional, and its code format is checked by checkCountryCode.
            Utils.checkCountryCode(country);

            Utils.validateCertGenparameters(validity,  usage, cn);
            // Key algorithm is fixed to RSA, and validity is passed as a decimal string.
            String outputCrtPath = client.generateCertRequest(usage, alias, cn, ou, org, loc, state, null, country, Integer.toString(validity),
                    keystoreAlias, fileName, "RSA");
            StringBuilder sb = new StringBuilder();
            sb.append(getMessage("CTGKM0001I", null));
            sb.append("\n");
            sb.append(outputCrtPath);
            cmdResult.setResult(sb.toString());
        } catch (CommandValidationException cve) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", cve);
            cmdResult.setException(cve);
        } catch (KLMException klme) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", klme);
            cmdResult.setException(klme);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
