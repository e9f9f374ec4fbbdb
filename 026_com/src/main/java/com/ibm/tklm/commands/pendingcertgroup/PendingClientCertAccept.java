/*
 * Accepts a pending client certificate, identified by its UUID, under a given alias. It can also
 * create a device with a role in a device group. The alias must be non-blank and pass
 * Utils.checkAliasLength before any client call is made.
 */
package com.ibm.tklm.commands.pendingcertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
public class PendingClientCertAccept extends AbstractPendingClientCertCommand 
{
	public PendingClientCertAccept( CommandMetadata metadata ) throws CommandNotFoundException 
	{
		super( metadata) ;
	}

	public PendingClientCertAccept( CommandData cmdData ) throws CommandNotFoundException, CommandLoadException 
	{	
		super( cmdData );
	}

	@Override
	public void doCmdExecute( CommandResultImpl result ) 
	{
		debug.entry( "klmcli", CLASS_NAME, "doCmdExecute" );
	
		try 
		{
			String UUID = getParameterStringRequiredNonBlank( "uuid" );
			String alias = getParameterStringRequiredNonBlank( "alias" );
			// Role and group are optional at this point; the branches below decide what each
			// combination does.
			String deviceRole = getParameterStringNonBlank( "deviceRole" );
			String deviceGroup = getParameterStringNonBlank( "deviceGroup" );
		
			Utils.checkAliasLength( alias );
			
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", "UUID = " + UUID + ", alias = " + alias );

			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", "ready to accept device" );
		
			// There are four cases. With both role and group, the certificate is accepted and a
			// device is created in that group. With neither, only the certificate is accepted.
			// With exactly one, the other is read again through the required accessor, and that
			// path makes no client call.
			if( deviceRole !=null && deviceGroup != null )
			{
				//Accept ClientCertificate, create device and put the device in the DeviceGroup
				client.acceptPendingClientCertAndCreateDevice( UUID, alias, deviceGroup, deviceRole);
			}
			else if( deviceRole != null && deviceGroup == null )
			{
				// Require deviceGroup parameter
				deviceGroup = getParameterStringRequiredNonBlank( "deviceGroup" );
			}
			else if( deviceRole == null && deviceGroup != null )
			{
				//Required deviceRole parameter
				deviceRole = getParameterStringRequiredNonBlank( "deviceRole" );
			}
			else
			{
				// only need to accept certificate
				client.acceptPendingClientCert( UUID, alias );
			}
			
			// The success message is set on every path that ends without a KLMException; errors
			// from reading, checking or accepting go to result.setException.
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", "finished accepting client cert" );
		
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
}
