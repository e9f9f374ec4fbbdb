/*
 * Deletes one KMIP template identified by the uuid parameter. doCmdExecute validates the
 * parameters, reads a required non-blank uuid and asks the shared KMIP client to delete that
 * template. A validation or backend failure is recorded on the result object instead of
 * propagating. No result text is set on success.
 */
package com.ibm.tklm.commands.kmipcmdgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly @DelModRestricted
public class KMIPTemplateDelete extends AbstractKMIPCommand {

   /******************************************************************************
    * CLASS VARIABLES
    ******************************************************************************/
    static final String CLASS_NAME = KMIPTemplateDelete.class.getName();

   /****************************************************************************************************
    *
    * Constructors
    *
    ****************************************************************************************************/
    public KMIPTemplateDelete(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public KMIPTemplateDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

   /****************************************************************************************************
    *
    * AbstractAdminCommand Overridden Methods
    *
    ****************************************************************************************************/
    @Override
    public void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        // Order matters: validation runs before any parameter is read, and the backend is called
        // only when both succeed, so a bad or blank uuid never reaches templateDelete.
        try {
            // Validate command parameters
            super.validate();

            // Get command parameters
            String uuid = getParameterStringRequiredNonBlank("uuid");

            // Call backend
            client.templateDelete(uuid);
        } catch (CommandValidationException e) {
            // Either exception ends the command with the exception on the result and no text;
            // entry and exit are still traced.
            result.setException(e);
        } catch (KLMException e) {
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
