/*
 * Base for key store commands that obtains the shared KeyStoreService client when a command is
 * constructed. Each constructor runs the superclass constructor first. It then fetches the
 * singleton only while the static client is still null. A KLMException is stored in the inherited
 * getSvcException field instead of being thrown, so the command object is still created.
 */
package com.ibm.tklm.commands.keystoregroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.KeyStoreService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractKeyStoreCommand extends AbstractTKLMCommand {

    /**
     * Static, so one client serves every instance of every subclass; it stays null after a failed
     * lookup, which lets the next construction retry.
     */
    protected static KeyStoreService client;

    public AbstractKeyStoreCommand(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
        if (client == null) {
            try {
                client = KeyStoreService.getInstance();
            } catch (KLMException e) {
                this.getSvcException = e;
            }
        }
    }

    public AbstractKeyStoreCommand(CommandData cmdData) throws CommandNotFoundException,
            CommandLoadException {
        super(cmdData);
        if (client == null) {
            try {
                client = KeyStoreService.getInstance();
            } catch (KLMException e) {
                this.getSvcException = e;
            }
        }
    }

}
