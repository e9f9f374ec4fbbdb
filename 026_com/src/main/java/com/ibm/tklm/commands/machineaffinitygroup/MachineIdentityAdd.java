/*
 * Adds a machine identity from a required, non-blank machine ID and an optional descriptive text.
 * Both lengths are checked against limits inherited from the base command before the shared
 * client's addMachine is called with the DS5K default device type name. A KLMException from
 * reading, checking or adding goes to the result in place of the success message.
 */
package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
public class MachineIdentityAdd extends AbstractMachineDeviceCommand 
{
	public MachineIdentityAdd( CommandMetadata metadata ) throws CommandNotFoundException
	{
		super( metadata );
	}
	
    public MachineIdentityAdd( CommandData cmdData ) throws CommandNotFoundException, CommandLoadException 
    {	
        super( cmdData );
    }
	
	@Override
	public void doCmdExecute( CommandResultImpl result ) 
	{
		debug.entry( "klmcli", CLASS_NAME, "doCmdExecute" );

		try 
		{
			// Get parameters
			String machineID = getParameterStringRequiredNonBlank( "machineID" );
			String machineText = getParameterString( "machineText" );

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Machine ID = " + machineID + ", Machine Text = " + machineText );
			
			// Validate parameters
			validateMachineID( machineID );
			validateMachineText( machineText );
			
			// Add Machine
			client.addMachine( machineID, machineText, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() );

			// Reached only when both checks and addMachine finished without throwing, so a bad ID
			// or text never reaches the client.
			String resultMsg = getMessage( "CTGKM0001I", null );
			result.setResult( resultMsg );
		} 
		catch (KLMException e) 
		{
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", e );
			result.setException( e );
		}
		
		debug.exit( "klmcli", CLASS_NAME, "doCmdExecute" );
	}

	/**
	 * A null text is accepted because the parameter is optional. A non-null text, even an empty
	 * one, must be at most MACHINE_TEXT_MAX_LENGTH characters. Returns true or throws, and the
	 * caller ignores the value.
	 */
	private boolean validateMachineText( String machineText ) throws KLMException
	{
		if( machineText != null )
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
	
	private boolean validateMachineID( String machineID  ) throws KLMException
	{ 
		// Both bounds are inclusive: an ID exactly MACHINE_ID_MIN_LENGTH or MACHINE_ID_MAX_LENGTH
		// characters long passes.
		if( machineID.length() < MACHINE_ID_MIN_LENGTH || machineID.length() > MACHINE_ID_MAX_LENGTH )
		{
			throw new KLMException( "CTGKM1411E" );
		}
		
		return true;
	}
}
