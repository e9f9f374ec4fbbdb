/*
 * Key store list command whose execute reports the single message for key CTGKS0012I. It also
 * holds a formatter that renders one KLMKeyStore as a newline-led, comma-separated line of
 * label=value pairs. Constructors trace their work and fetch the KeyStoreService singleton,
 * rethrowing a lookup failure unchecked. Field labels in that line come from the i18n.admin.cli.
 * bundle, while the result message comes from com.ibm.tklm.messages.
 */
package com.ibm.tklm.commands.keystoregroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.mbeanclient.KeyStoreService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

public class KeyStoreList extends AbstractAdminCommand {

	private KeyStoreService client;
	private KMSDebug debug = Utils.getDebug();
	private static String className = KeyStoreList.class.getName();
	private PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");

	public KeyStoreList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
		debug.entry("klmcli", className, "KeyStoreList(CommandMetadata");
		if (client == null) {
			try {
				client = KeyStoreService.getInstance();
			} catch (KLMException ex) {
				// The unchecked wrap makes a failed lookup abort construction rather than leave
				// client null.
				throw new RuntimeException(ex);
			}
		}
		debug.exit("klmcli", className, "KeyStoreList(CommandMetadata");
	}

	public KeyStoreList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		debug.entry("klmcli", className, "KeyStoreList(CommandData)");
		if (client == null) {
			try {
				client = KeyStoreService.getInstance();
			} catch (KLMException ex) {
				throw new RuntimeException(ex);
			}
		}
		debug.exit("klmcli", className, "KeyStoreList(CommandData)");
	}

	public void execute() {

		debug.entry("klmcli", className, "execute");

		CommandResultImpl result = new CommandResultImpl();
		result.reset();
		result.setResult(pr.getString("CTGKS0012I"));
		setCommandResult(result);
		
        debug.exit("klmcli", className, "execute");
	}

	/**
	 * Builds uuid, name and location for every key store; verbose adds the type, and for types not
	 * starting with racf it also adds the user id. The type must be non-null, since it is
	 * lowercased before the check.
	 */
	private StringBuffer displayKeyStore(KLMKeyStore ks, boolean verbose){
		
		StringBuffer resultSt = new StringBuffer();
		
		// indexOf(...)==0 is a case-insensitive prefix test: a type of RACFKS or racfks takes this
		// branch, while a type that only contains racf further in does not.
		if(ks.getKeyStoreType().toLowerCase().indexOf("racf")==0) {
			if (verbose) {
				resultSt.append("\n"+pr2.getString("uuid")+"="+ks.getKeyStoreUuid()+", "+pr2.getString("name")+
			    			"="+ks.getKeyStoreName()+", "+pr2.getString("location")+"="+ks.getKeyStoreLocation()+", "+
			    			pr2.getString("type")+"="+ks.getKeyStoreType());
			} else {
				resultSt.append("\n"+pr2.getString("uuid")+"="+ks.getKeyStoreUuid()+", "+pr2.getString("name")+
			    			"="+ks.getKeyStoreName()+", "+pr2.getString("location")+"="+ks.getKeyStoreLocation());				
			}
		} else {
			if (verbose) {
				resultSt.append("\n"+pr2.getString("uuid")+"="+ks.getKeyStoreUuid()+", "+pr2.getString("name")+
			    			"="+ks.getKeyStoreName()+", "+pr2.getString("location")+"="+ks.getKeyStoreLocation()+", "+
			    			pr2.getString("type")+"="+ks.getKeyStoreType()+", "+pr2.getString("userId")+"="+ks.getUserId());
			} else {
				// Non-verbose output is the same in both branches; for example uuid U1, name N1
				// and location L1 give a line break followed by <uuid label>=U1, <name label>=N1,
				// <location label>=L1.
				resultSt.append("\n"+pr2.getString("uuid")+"="+ks.getKeyStoreUuid()+", "+pr2.getString("name")+
			    			"="+ks.getKeyStoreName()+", "+pr2.getString("location")+"="+ks.getKeyStoreLocation());				
			}
		}
		
		return resultSt;
	}
	
}
