/*
 * Base for the machine-device commands, giving them length limits and one MachineIdentityService
 * client held in a static field shared by all instances. Each constructor fills that field if it
 * is still null; when getInstance fails, the KLMException goes into the inherited getSvcException
 * field and the client stays null, so the next construction tries again.
 */
package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.MachineIdentityService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractMachineDeviceCommand extends AbstractTKLMCommand {
	
	/**
	 * Length bounds for subclasses; this class does not apply them itself.
	 */
	protected static final int MACHINE_ID_MAX_LENGTH   = 48;
	protected static final int MACHINE_ID_MIN_LENGTH   = 1;
	protected static final int MACHINE_TEXT_MAX_LENGTH = 96;
	protected static MachineIdentityService client = null;
		
	public AbstractMachineDeviceCommand(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
		if (client == null) {
			try {
				client = MachineIdentityService.getInstance();
			} catch (KLMException ex) {
				getSvcException = ex;
			}
		}
	}
	
	public AbstractMachineDeviceCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		if (client == null) {
			try {
				client = MachineIdentityService.getInstance();
			} catch (KLMException ex) {
				getSvcException = ex;
			}
		}
	}	
}
