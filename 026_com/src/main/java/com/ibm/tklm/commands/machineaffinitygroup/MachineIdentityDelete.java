/*
 * Deletes a machine identity chosen by any mix of UUID, machine ID and machine text. Each of the
 * three parameters is optional on its own, but at least one must be non-empty. The values go
 * unchanged to the client's deleteMachine, so that call decides how several given values combine.
 * A KLMException from the check or the delete is put on the result in place of the success
 * message.
 */
package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
public class MachineIdentityDelete extends AbstractMachineDeviceCommand 
{

    public MachineIdentityDelete( CommandMetadata metadata ) throws CommandNotFoundException 
    {
        super( metadata );
    }

    public MachineIdentityDelete( CommandData cmdData ) throws CommandNotFoundException, CommandLoadException 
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
			String machUUID = getParameterString( "machineUUID" );
			String machID = getParameterString( "machineID" );
			String machineText = getParameterString( "machineText" );

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Machine ID = " + machUUID + ": Machine Text = " + machineText );
			
			// Validate parameters
			if(  Utils.isEmptyOrNull( machUUID) && 
					Utils.isEmptyOrNull( machID) &&
						Utils.isEmptyOrNull( machineText) )
			{
				// Reached only when every identifier is empty or null; one non-empty value, for
				// example just the machine ID, is enough to go on to the delete.
				throw new KLMException( "CTGKM1410E", new Object[0] );
			}

			// Delete Machine
			client.deleteMachine(machUUID, machID, machineText);

			String resultMsg = getMessage( "CTGKM0001I", null );
			result.setResult(resultMsg);
		} 
		catch (KLMException e) 
		{
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", e );
			result.setException( e );
		}
		
		debug.exit( "klmcli", CLASS_NAME, "doCmdExecute" );
	}
}
