/*
 * Base class for the info commands, giving them one InfoService client held in a static field.
 * Each constructor lets the superclass set up the command, then fetches the client only while the
 * field is still null. A KLMException is stored in the inherited getSvcException field instead of
 * being thrown, so the client stays null and a later construction tries again.
 */
package com.ibm.tklm.commands.infogroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.InfoService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractInfoCommand extends AbstractTKLMCommand {

	protected static InfoService client = null;

    public AbstractInfoCommand(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);

        if (client == null) {
            try {
                client = InfoService.getInstance();
            } catch (KLMException ex) {
                // Construction still completes here; client remains null after this failure.
                getSvcException = ex;
            }
        }
    }

    /**
     * Same lazy client setup as the metadata constructor, for a command built from command data.
     */
    public AbstractInfoCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);

        if (client == null) {
            try {
                client = InfoService.getInstance();
            } catch (KLMException ex) {
                getSvcException = ex;
            }
        }
    }
}
