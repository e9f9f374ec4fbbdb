/*
 * Key store update command that reports only the message for key CTGKS0012I when executed. Its
 * constructors just pass through to the superclass, so no KeyStoreService is fetched and client
 * remains null. Along with ReadOnly and DelModRestricted it carries DualClusterRestricted, which
 * the key store add and delete commands do not.
 */
package com.ibm.tklm.commands.keystoregroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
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

@ReadOnly @DelModRestricted @DualClusterRestricted
public class KeyStoreUpdate extends AbstractAdminCommand {

	private KeyStoreService client;
	private KMSDebug debug = Utils.getDebug();
	private static String className = KeyStoreUpdate.class.getSimpleName();
	private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	public KeyStoreUpdate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public KeyStoreUpdate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	public void execute() {

		debug.entry("klmcli", className, "execute");

		CommandResultImpl result = new CommandResultImpl();
		// Reset clears the new result before the single message is set and published with
		// setCommandResult; the trace identifies the class by its simple name.
		result.reset();
		result.setResult(pr.getString("CTGKS0012I"));
		setCommandResult(result);
		
        debug.exit("klmcli", className, "execute");
	}

}
