/*
 * Changes the descriptive text of an existing machine identity. It reads the machine UUID and the
 * new text through the required, non-blank parameter accessor and checks the text against
 * MACHINE_TEXT_MAX_LENGTH. Both values then go to the client's updateMachine with the DS5K default
 * device type name. A KLMException from any step goes to the result, and the success message is
 * set only when updateMachine returns.
 */
package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class MachineIdentityUpdate extends AbstractMachineDeviceCommand 
{
	public MachineIdentityUpdate( CommandMetadata metadata ) throws CommandNotFoundException
	{
		super( metadata );
	}

	public MachineIdentityUpdate( CommandData cmdData ) throws CommandNotFoundException, CommandLoadException 
	{	
		super( cmdData );
	}
	
	@Override
	public void doCmdExecute( CommandResultImpl result ) 
	{
		debug.entry( "klmcli", CLASS_NAME, "doCmdExecute" );

		try 
		{
			String machUUID = getParameterStringRequiredNonBlank( "machineUUID" );
			String machineText = getParameterStringRequiredNonBlank( "machineText" );

			// Guards against a null text before validation; the exception carries that null value
			// as its message argument.
			if( machineText == null )
				throw new KLMException( "CTGKM0509I", new Object[]{machineText} );
			
			validateMachineText( machineText );
			
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", "Machine Text = " + machineText + ": Machine ID = " + machUUID );
			
			// The device type name is fixed to the DS5K default, the same one used when adding and
			// listing machines.
			client.updateMachine( machUUID, machineText, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() );

			String resultMsg = getMessage( "CTGKM0001I", null );
			result.setResult( resultMsg );
		} 
		catch (KLMException e) 
		{
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", e );
			result.setException( e );
		}
		
		debug.exit( "klmcli", "MachineIdentityUpdate", "doCmdExecute" );
	}

	/**
	 * Returns true or throws CTGKM1434E. A text of exactly MACHINE_TEXT_MAX_LENGTH characters
	 * passes, and one character more fails; the caller ignores the return value.
	 */
	private boolean validateMachineText( String machineText ) throws KLMException
	{
		if( machineText != null)
		{
			if( machineText.length() <= MACHINE_TEXT_MAX_LENGTH) 
			{
				return true;
			} 
			else 
			{
				throw new KLMException( "CTGKM1434E" );
			}
		}
		
		return true;
	}
}
