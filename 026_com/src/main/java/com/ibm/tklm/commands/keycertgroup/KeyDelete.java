package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * Command used to delete a given keyPair or certificate or SecretKey.
 * 
 * <pre>
 * keyDelete 
 * -keyStoreName=[name of key store] 
 * -alias=[alias]
 * </pre>
 * 
 * The keyStoreName argument is required.
 * The alias argument is required.
 * 
 */

@ReadOnly
@DelModRestricted
public class KeyDelete extends AbstractKeyCertCommand {

    /**
     * Constructor for the KeyDelete command.
     * 
     * @param metadata command metadata supplied by framework
     * @throws CommandNotFoundException error thrown by the Command Framework
     */
    public KeyDelete(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    /**
     * Constructor for the KeyDelete command.
     * 
     * @param cmdData command data supplied by framework
     * @throws CommandNotFoundException error thrown by the Command Framework
     * @throws CommandLoadException error thrown by the Command Framework
     */
    public KeyDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    /**
     * Adds no command-specific checks. All validation comes from the superclass.
     */
    public void validate() throws CommandValidationException {
        super.validate();
    }

    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {
            String alias = getOrigParameterStringRequiredNonBlank("alias");
            String keyStoreName = getParameterStringRequiredNonBlank("keyStoreName");
            // The KLMKey is only a lookup template. Its alias and key store name identify the key
            // to destroy, and nothing else is set.
            KLMKey attrTemplate = new KLMKey();
            attrTemplate.setAlias(alias);
            attrTemplate.setKeyStoreName(keyStoreName);

            this.client.destroyKey(attrTemplate);

        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        // Unlike the success-only exit in KeyAttributeUpdate, this exit is logged after both
        // success and failure.
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
