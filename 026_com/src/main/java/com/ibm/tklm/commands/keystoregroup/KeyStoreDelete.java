/*
 * Key store delete command that, when run, reports only the message for key CTGKS0012I, as the
 * other key store commands here do. Its constructors only call the superclass and never look up a
 * KeyStoreService, so client stays null; execute does not read it.
 */
package com.ibm.tklm.commands.keystoregroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.debug.KMSDebug;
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
public class KeyStoreDelete extends AbstractAdminCommand {

	private KeyStoreService client;
	private KMSDebug debug = Utils.getDebug();
	/**
	 * The trace calls below record the simple class name, not the fully qualified one.
	 */
	private static String className = KeyStoreDelete.class.getSimpleName();
	private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	public KeyStoreDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public KeyStoreDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}
	
	public void execute() {

		debug.entry("klmcli", className, "execute");

		CommandResultImpl result = new CommandResultImpl();
		// Cleared first so that only this message is set before the result goes to the framework.
		result.reset();
		result.setResult(pr.getString("CTGKS0012I"));
		setCommandResult(result);
		
        debug.exit("klmcli", className, "execute");
	}

}
