/*
 * Base for key server commands, holding one service client in a static field shared by every
 * subclass instance. Each constructor fetches it only while it is still null. If getInstance
 * throws KLMException, the exception is kept in getSvcException and client stays null, so the next
 * construction tries again.
 */
package com.ibm.tklm.commands.keyservergroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.KeyServerService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractKeyServerCommand extends AbstractTKLMCommand {

	/**
	 * Subclasses call this directly when they execute. It stays null until a constructor's
	 * getInstance call succeeds.
	 */
	protected static KeyServerService client = null;

	public AbstractKeyServerCommand(CommandMetadata cmd) throws CommandNotFoundException {
		super(cmd);
		
		//Initialize the mbean reference
		if (client == null) {
			try {
				client = KeyServerService.getInstance();
			}
			catch(KLMException e) {
				getSvcException = e;
			}
		}
	}

	public AbstractKeyServerCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		
		//Initialize the mbean reference
		if (client == null) {
			try {
				client = KeyServerService.getInstance();
			}
			catch(KLMException e) {
				getSvcException = e;
			}
		}
	}

}
