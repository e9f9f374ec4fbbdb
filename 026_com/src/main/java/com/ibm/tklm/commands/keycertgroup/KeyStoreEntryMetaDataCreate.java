/*
 * Admin command that, when executed, answers with one fixed message from the message bundle. It
 * performs no key store work. Both constructors pass their input to the framework superclass and
 * then fetch the key and certificate management client. A KLMException from that lookup is wrapped
 * in a RuntimeException, so a failed lookup stops construction.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.mbeanclient.KeyStoreService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
public class KeyStoreEntryMetaDataCreate extends AbstractAdminCommand {
	private KeyCertManagement client;
	private KeyStoreService ksclient;
	/**
	 * Instance field initializers run after super(...) returns, so debug is ready by the time the
	 * constructors log their entry.
	 */
	private KMSDebug debug = Utils.getDebug();
	private static String className = "com.ibm.tklm.commands.keycertgroup.KeyStoreEntryMetaDataCreate";
	/**
	 * Used by execute to look up the result message text.
	 */
	private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	// Exception
	private static final String EXCPT_KEYSTORE_NOT_FOUND = "CTGKM0558E";

	public KeyStoreEntryMetaDataCreate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
		debug.entry("klmcli", className, "KeyStoreEntryMetaDataCreate(CommandMetadata");

		// The field has no initializer, so at this point it is null and the lookup runs on every
		// construction.
		if (client == null) {
			try {
				client = KeyCertManagement.getInstance();
			}catch (KLMException ex){
				//Internal Error --> Runtime exception
				throw new RuntimeException(ex);
			}
		}
		debug.exit("klmcli", className, "KeyStoreEntryMetaDataCreate(CommandMetadata");
	}

	public KeyStoreEntryMetaDataCreate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		debug.entry("klmcli", className, "KeyStoreEntryMetaDataCreate(CommandData)");
		
		if (client == null) {
			try {
				client = KeyCertManagement.getInstance();
			}catch (KLMException ex){
				//Internal Error --> Runtime exception
				throw new RuntimeException(ex);
			}
				
		}
		
		debug.exit("klmcli", className, "KeyStoreEntryMetaDataCreate(CommandData)");
	}

	public void execute() {
		debug.entry("klmcli", className, "execute");
		// A fresh result is built and reset before the message is set, then handed to the
		// framework through setCommandResult.
		CommandResultImpl result = new CommandResultImpl();
		result.reset();
		result.setResult(pr.getString("CTGKS0012I"));
		setCommandResult(result);
		debug.exit("klmcli", className, "execute");
	}

}
