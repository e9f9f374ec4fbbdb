/*
 * Key store add command whose execute reads no parameters and reports one fixed message, the text
 * for key CTGKS0012I from the messages bundle. Each constructor traces entry and exit and looks up
 * the KeyStoreService singleton. Unlike the abstract key store base, a lookup failure is rethrown
 * unchecked, so construction itself fails.
 */
package com.ibm.tklm.commands.keystoregroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.mbeanclient.KeyStoreService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
public class KeyStoreAdd extends AbstractAdminCommand {

	private KeyStoreService client;
	private KMSDebug debug = Utils.getDebug();
	private static String className = KeyStoreAdd.class.getName();
	private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	public KeyStoreAdd(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
		// Field initializers run right after super returns, so debug is already set when this
		// first trace call executes.
		debug.entry("klmcli", className, "KeyStoreAdd(CommandMetadata)");
		if (client == null) {
			try {
				client = KeyStoreService.getInstance();
			} catch (KLMException ex) {
				// Wrapping in RuntimeException lets the checked KLMException escape a constructor
				// that declares only CommandNotFoundException.
				throw new RuntimeException(ex);
			}
		}
		debug.exit("klmcli", className, "KeyStoreAdd(CommandMetadata)");
	}

	public KeyStoreAdd(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		debug.entry("klmcli", className, "KeyStoreAdd(CommandData)");
		if (client == null) {
			try {
				client = KeyStoreService.getInstance();
			} catch (KLMException ex) {
				throw new RuntimeException(ex);
			}
		}
		debug.exit("klmcli", className, "KeyStoreAdd(CommandData)");
	}

	public void execute() {

		debug.entry("klmcli", className, "execute");

		CommandResultImpl result = new CommandResultImpl();
		// The result is cleared before the message is set, and is then handed to the framework
		// with setCommandResult.
		result.reset();
		result.setResult(pr.getString("CTGKS0012I"));
		setCommandResult(result);
		
        debug.exit("klmcli", className, "execute");
	}

}
