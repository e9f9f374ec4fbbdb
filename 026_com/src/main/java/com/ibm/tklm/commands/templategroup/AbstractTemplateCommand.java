/*
 * Gives every template command one TemplateService client, held in a static field shared by all
 * subclasses. Each constructor first runs the superclass constructor, then fetches the service
 * only while no client is held. A KLMException from that fetch is kept in getSvcException rather
 * than thrown, so construction still succeeds.
 */
package com.ibm.tklm.commands.templategroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.TemplateService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractTemplateCommand extends AbstractTKLMCommand {
    /**
     * Stays null after a failed fetch, so the next command that is built tries again.
     */
    protected static TemplateService client;

    public AbstractTemplateCommand(CommandMetadata cmdMetadata) throws CommandNotFoundException {
        super(cmdMetadata);
        if (client == null) {
            try {
                client = TemplateService.getInstance();
            } catch (com.ibm.tklm.common.exception.KLMException exception) {
                getSvcException = exception;
            }
        }
    }
    
    public AbstractTemplateCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
        if (client == null) {
            try {
				client = TemplateService.getInstance();
			} catch (KLMException exception) {
				getSvcException = exception;
			}
        }
    }
}
