/*
 * Turns an admin command name into a command object by reflection. createCommand and loadCommand
 * pass the name and their metadata object to getCommand. getCommand walks the prefix table in
 * order, and for each prefix the name starts with, getCommandInstance tries to build the class
 * packageName.<group>.<name minus vendor prefix>. The first instance built ends the search. A
 * class missing from one group lets the walk go on, while any other reflection failure ends it
 * with CommandNotFoundException. initCommandMetadata passes its list through.
 */
package com.ibm.tklm.commands;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * TKLM command provider.  Loads corresponding command class based
 * on command name.
 *
 */
public class TKLMCommandProvider extends CommandProvider {
    
	/**
	 * Used only as the component name in trace calls.
	 */
	private static final String className = TKLMCommandProvider.class.getName();
    /**
     * Base package; every command class is looked up in a subpackage of it named by the group
     * column of cmdClassGroups.
     */
    private static final String packageName = TKLMCommandProvider.class.getPackage().getName();


	// Maps command group prefix to command class package.
	private static final String[] [] cmdClassGroups = {
		{ OEMVendorProperties.command_prefix + "Backup", "backupgroup" },
		{ OEMVendorProperties.command_prefix + "Config", "configgroup" },
		{ OEMVendorProperties.command_prefix + "ReplicationConfig", "configgroup" },
		{ OEMVendorProperties.command_prefix + "KeyStore", "keystoregroup" },
		{ OEMVendorProperties.command_prefix + "Cert", "keycertgroup" },
		{ OEMVendorProperties.command_prefix + "KeyServer", "keyservergroup" },
		{ OEMVendorProperties.command_prefix + "Key", "keycertgroup" },
		{ OEMVendorProperties.command_prefix + "SecretKey", "keycertgroup" },
		{ OEMVendorProperties.command_prefix + "Template", "templategroup" },
		{ OEMVendorProperties.command_prefix + "Device", "devicegroup" },
		{ OEMVendorProperties.command_prefix + "ServedData", "devicegroup" },
		{ OEMVendorProperties.command_prefix + "Group", "groupcmdgroup" },
		{ OEMVendorProperties.command_prefix + "KeyGroupDefaultRollover", "defaultrollovergroup" },
		{ OEMVendorProperties.command_prefix + "CertDefaultRollover", "defaultrollovergroup" },
		{ OEMVendorProperties.command_prefix + "DeviceGroup", "devicetypegroup" },
		{ OEMVendorProperties.command_prefix + "PendingDevice", "pendingdevicegroup" },
		{ OEMVendorProperties.command_prefix + "MachineIdentity", "machineaffinitygroup" },
		{ OEMVendorProperties.command_prefix + "MachineDevice", "machineaffinitygroup" },
		{ OEMVendorProperties.command_prefix + "PendingMachineDevice", "pendingdevicegroup" },
		{ OEMVendorProperties.command_prefix + "Version", "infogroup" },
		{ OEMVendorProperties.command_prefix + "SecretData", "kmipcmdgroup" },
		{ OEMVendorProperties.command_prefix + "KMIPTemplate", "kmipcmdgroup" },
		{ OEMVendorProperties.command_prefix + "License", "configgroup" },
		{ OEMVendorProperties.command_prefix + "Trust", "keycertgroup" },
		{ OEMVendorProperties.command_prefix + "PendingClientCert", "pendingcertgroup" },
		{ OEMVendorProperties.command_prefix + "Replication", "replicationgroup" },

	};
    /**
     * Per-provider handle on the shared CLI debug facility; all tracing here goes through the
     * "klmcli" component.
     */
    private KMSDebug debug = Utils.getDebug();

	/**
	 * Creates the AbstractAdminCommand instances for a command class
	 * based on the given CommandMetadata object.
	 *
	 * @param metadata
	 *            - object describing target command
	 */
    public AbstractAdminCommand createCommand(CommandMetadata metadata) throws CommandNotFoundException {
        debug.entry("klmcli",className, "createCommand");
        try {
        	// The finally block traces the exit even when getCommand throws
        	// CommandNotFoundException.
        	return getCommand(metadata.getName(), metadata);
        } finally {
            debug.exit("klmcli",className, "createCommand");
        }
	}
	
    /**
     * Creates the AbstractAdminCommand instances for a command class
     * based on the given CommandData object.
     *
     * @param cmdData - object describing target command
     */
    public AbstractAdminCommand loadCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        debug.entry("klmcli",className, "loadCommand");
        // Same lookup as createCommand; only the type of the object passed on differs, and that
        // type picks the constructor later.
        AbstractAdminCommand command = getCommand(cmdData.getName(), cmdData);
        debug.exit("klmcli",className, "loadCommand");
        return command;
	}
    
    private AbstractAdminCommand getCommand(String cmdName, Object metadata) throws CommandNotFoundException {
    	debug.entry("klmcli",className, "getCommand");	
    	AbstractAdminCommand command = null;

        // check for TKLM command prefix
    	boolean prefixMatched = false;
    	// Order matters and several prefixes can match one name. With vendor prefix P, a name
    	// P+"KeyGroupDefaultRolloverX" first matches "Key" and is tried in keycertgroup. Only if
    	// that class is missing does the walk reach "KeyGroupDefaultRollover" and try
    	// defaultrollovergroup.
    	for (String[] grp : cmdClassGroups) {
        	// first check by prefix match
            if (cmdName.startsWith(grp[0])) {
            	// Records that some prefix matched even if no class is later found; this only
            	// picks the trace text below.
            	prefixMatched = true;
    			command  = getCommandInstance(cmdName, grp[1], metadata);
    			// A null result means the class is absent from this group, so the loop goes on to
    			// the next matching prefix.
    			if (command != null) {
    				break;
    			}
        	}
    	}
    	
		// if there is no matching command class, throw an exception
    	if (command == null) {
    	   	// Both branches end in the same exception; the flag only makes the trace tell an
    	   	// unknown prefix from a known prefix whose class exists in no group.
    	   	if (!prefixMatched) {
    	   		debug.trace("klmcli",className, "getCommand", "Invalid TKLM command name (invalid prefix) "+cmdName);
    	   	} else {
    	   		debug.trace("klmcli",className, "getCommand", "Invalid TKLM command name "+cmdName);
    	   	}
    		throw new CommandNotFoundException(cmdName);
    	} else {
    		return command;
    	}
    }
    
    private AbstractAdminCommand getCommandInstance(String cmdName, String grpPrefix, Object metadata)
    	throws CommandNotFoundException {
    	String groupPackageName = packageName + '.' + grpPrefix;
    	// Strips the vendor prefix from the command name. For example, P+"KeyServerList" matches
    	// "KeyServer" before "Key" and becomes packageName+".keyservergroup.KeyServerList".
    	String cmdClassName = groupPackageName + '.' + cmdName.substring(OEMVendorProperties.command_prefix.length());
    	
    	// check if class exists
        try {
        	debug.trace("klmcli",className, "getCommand", "Checking for existence of command class " + cmdClassName);
        	
        	Class cls = Class.forName(cmdClassName);
			Constructor ctor = null;
			
			// The constructor is chosen by the runtime type of the object passed in. This matches
			// the two constructors AbstractTKLMCommand declares, one taking CommandData and one
			// taking CommandMetadata.
			if (metadata instanceof CommandData) {
				ctor = cls.getConstructor(Class.forName("com.ibm.websphere.management.cmdframework.commanddata.CommandData"));
			} else if (metadata instanceof CommandMetadata) {
				ctor = cls.getConstructor(Class.forName(CommandMetadata.class.getName()));
			}
        	
        		// The new object is cast to AbstractAdminCommand, so a class found by name must
        		// extend it.
        		AbstractAdminCommand command = (AbstractAdminCommand) ctor.newInstance(metadata);
        		debug.trace("klmcli",className, "getCommandInstance", "TKLM command instance object constructed for "
        				+ cmdName);
        		return command;
        	
		} catch (ClassNotFoundException e) {
				debug.trace("klmcli",className, "getCommand", "Class not found in command group package "
						+ groupPackageName);
				// Returning null instead of throwing lets getCommand keep scanning later groups
				// that share the prefix.
				return null;
        } catch (NoSuchMethodException e) {
		    e.printStackTrace();
			debug.trace("klmcli",className, "getCommand", e.getMessage());
	    	// A class that exists but lacks the needed constructor stops the whole lookup; the
	    	// remaining groups are not tried.
	    	throw new CommandNotFoundException(cmdName);
        } catch (IllegalArgumentException e) {
	    	debug.trace("klmcli",className, "getCommand", e.getMessage());
	    	throw new CommandNotFoundException(cmdName);
        } catch (InstantiationException e) {
	    	debug.trace("klmcli",className, "getCommand", e.getMessage());
	    	throw new CommandNotFoundException(cmdName);
        } catch (IllegalAccessException e) {
	    	debug.trace("klmcli",className, "getCommand", e.getMessage());
	    	throw new CommandNotFoundException(cmdName);
        } catch (InvocationTargetException e) {
	    	// A constructor that itself threw surfaces as InvocationTargetException and is
	    	// reported as an unknown command.
	    	e.printStackTrace();
	    	debug.trace("klmcli",className, "getCommand", e.getMessage());
	    	throw new CommandNotFoundException(cmdName);
        } catch (SecurityException e) {
	    	debug.trace("klmcli",className, "getCommand", e.getMessage());
	    	throw new CommandNotFoundException(cmdName);
        } finally {
	    	debug.exit("klmcli",className, "getCommand");
        }
    }
    
    /**
	 * Traces the call and returns the given command metadata unchanged.
	 *
	 * @param metadata
	 *           - List of CommandMetadata objects describing target commands.
	 */
    public List initCommandMetadata(List metadata) {
		debug.trace("klmcli",className, "initCommandMetadata", "init command");
		// The list is returned unchanged; no metadata is added or filtered here.
		return metadata;
	}    
}
