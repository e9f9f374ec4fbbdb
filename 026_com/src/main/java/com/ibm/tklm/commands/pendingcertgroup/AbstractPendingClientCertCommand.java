/*
 * Base for the pending client certificate commands: both constructors run the superclass setup and
 * then make sure the static ConfigService client is set.
 */
package com.ibm.tklm.commands.pendingcertgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractPendingClientCertCommand extends AbstractTKLMCommand 
{	
	public AbstractPendingClientCertCommand( CommandMetadata metaData ) throws CommandNotFoundException 
	{
		super( metaData );
		
		// If getInstance throws, the error goes to the inherited getSvcException and client stays
		// null, so the next command constructed tries again.
		if (client == null) 
		{
			try 
			{
				client = ConfigService.getInstance();
			} 
			catch (KLMException e) 
			{
				getSvcException = e;
			}
		}
	}

	public AbstractPendingClientCertCommand( CommandData cmdData ) throws CommandNotFoundException, CommandLoadException
	{
		super( cmdData );
		
		if (client == null) 
		{
			try 
			{
				client = ConfigService.getInstance();
			} 
			catch (KLMException e) 
			{
				getSvcException = e;
			}
		}
	}
	
	/**
	 * Static, so one ConfigService is shared by every pending-certificate command instance.
	 */
	protected static ConfigService client;
}
