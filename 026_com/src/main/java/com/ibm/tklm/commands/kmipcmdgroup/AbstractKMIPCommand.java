/*
 * Base for KMIP commands that obtains the shared KMIPService client when a command is constructed.
 * Both constructors call the superclass first and then fetch the singleton only while the static
 * client is null. A KLMException goes into the inherited getSvcException field rather than being
 * thrown.
 */
package com.ibm.tklm.commands.kmipcmdgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.KMIPService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractKMIPCommand extends AbstractTKLMCommand {

    /**
     * Shared by every KMIP command instance; a failed lookup leaves it null, so the next
     * constructed command tries again.
     */
    protected static KMIPService client;

    public AbstractKMIPCommand(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
        if (client == null) {
            try {
                client = KMIPService.getInstance();
            } catch (KLMException e) {
                this.getSvcException = e;
            }
        }
    }

    public AbstractKMIPCommand(CommandData cmdData) throws CommandNotFoundException,
            CommandLoadException {
        super(cmdData);
        if (client == null) {
            try {
                client = KMIPService.getInstance();
            } catch (KLMException e) {
                this.getSvcException = e;
            }
        }
    }

}
