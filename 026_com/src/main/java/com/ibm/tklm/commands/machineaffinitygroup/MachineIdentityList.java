/*
 * Lists the machines registered under the DS5K default device type as blocks of labelled lines.
 * doCmdExecute fetches the machines and sets the verbose flag and the writer field, then hands
 * each machine to displayMachine, which prints one attribute per line through displayAttribute.
 * Both helpers rely on those two instance fields, so they work only after doCmdExecute has
 * assigned them. Label texts and the padding width are computed once at class load and shared by
 * every instance.
 */
package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class MachineIdentityList extends AbstractMachineDeviceCommand 
{
	/**
	 * Chooses the line layout in displayAttribute: padded, aligned columns when true, and "label =
	 * value" otherwise.
	 */
	private boolean verbose = false;
	
	private PrintWriter wtr = null;
	
	private enum Labels 
	{
		MACHINEID,
		MACHINEUUID,
		MACHINETEXT,
		DEVICETYPE
	};
	
	/**
	 * displayAttribute skips any key whose text here is null, tracing it at FINEST instead of
	 * printing a line.
	 */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>( 9 );
	static
	{
		labels.put( Labels.MACHINEID, 	  getMessage( "CTGKM1413I", null ) );
		labels.put( Labels.MACHINEUUID,	  getMessage( "CTGKM1414I", null ) );
		labels.put( Labels.MACHINETEXT,	  getMessage( "CTGKM1415I", null ) );
		labels.put( Labels.DEVICETYPE,    getMessage( "CTGKM0653I", null ) );
	}
	
	private static int padLength = 0;  // Length of Label strings
	private static final char[] padChars;
	// Build a padding character array that could be used to blank fill
	// a string of the longest label.  Add a couple more to get a little space
	// between the label and value.
	static {
		// first determine length of longest key
		for ( String label :  labels.values() ) {
			if ( label != null ) {
				// This block reads labels.values(), so it must stay after the block that fills
				// labels, because Java runs static initializers in textual order; width comes from
				// Utils.charWidthLength rather than String.length.
				int length = Utils.charWidthLength( label );
				if ( length > padLength ) {
					padLength = length;
				}
			}
		}
		// Example: if the widest label measures 12, padLength becomes 14 and padChars holds 14
		// spaces.
		padLength += 2; // two more spaces

		padChars = new char[padLength];
		Arrays.fill( padChars, ' ');	
	}
	
	private static final String HEADER_COUNT_MSG = "CTGKM1428I";

	public MachineIdentityList( CommandMetadata metadata ) throws CommandNotFoundException 
	{
		super( metadata );
	}

    public MachineIdentityList( CommandData cmdData ) throws CommandNotFoundException, CommandLoadException 
    {	
        super( cmdData );
    }
	
    @Override
    public void doCmdExecute( CommandResultImpl result ) 
    {
		debug.entry( "klmcli", CLASS_NAME, "doCmdExecute" );
		
		try 
		{
			verbose = getVerboseParameter();
		
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", "device type = " + 
					KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() );

			// retrieve machines to display
			Collection<KLMMachineIdentifier> machines =  client.listMachines( KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() );

			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter( chWtr );
			wtr.println( getMessage( "CTGKM0001I", null ) );
		
			// A null list and an empty list both print the count message in place of any machine
			// entries.
			if ( machines == null || machines.size() == 0 ) 
			{
				// no machines to list
				wtr.println( getMessage( HEADER_COUNT_MSG, new Object[0] ) );
			}
			else 
			{
				for( KLMMachineIdentifier machine : machines )
				{
					wtr.println(); // empty line between machines
					displayMachine( machine );
				}
			}
		
			wtr.close();
		
			StringBuilder result_text = new StringBuilder();
			result_text.append( chWtr.toString() );
			
			result.setResult( result_text.toString() );
		} 
		catch (KLMException e) 
		{
			debug.trace( "klmcli", CLASS_NAME, "doCmdExecute", e );
			result.setException( e );
		}
    	
        debug.exit( "klmcli", CLASS_NAME, "doCmdExecute" );
    }

    @SuppressWarnings ("unused")
    private void displayMachine( KLMMachineIdentifier machine ) 
    {
    	String        devTypeStr   = null;
    	
    	// A family type of -1 skips the device type lookup and leaves devTypeStr null.
    	int devtypeInt = machine.getFamilyType();
    	if( devtypeInt != -1 )
    	{
         	// get KLMDeviceType
            try
            {
				DeviceService clientDev = DeviceService.getInstance();
 			
            	// If the lookup throws, the exception is kept in the inherited getSvcException
            	// field, and the machine is still printed with its device type left null.
            	KLMDeviceType devType = clientDev.lookupDeviceType( devtypeInt );
            	if ( devType != null ){
            		devTypeStr = devType.getName();
	            }
            }
            catch( KLMException e )
            {
            	// keep the exception, the device type is left unset
            	super.getSvcException = e;
            }
            
    	}
		String machID = machine.getMachineID();
    	String machUUID = machine.getUuid();
    	String machineText = machine.getMachineText();
    		
    	displayAttribute( Labels.MACHINEID, machID );
    	displayAttribute( Labels.MACHINEUUID, machUUID );
    	
		// The text line appears only for non-empty text. The device type line is always printed
		// and shows null when no type was found, because StringBuilder.append writes a null String
		// as that word.
		if( machineText != null && machineText.length() != 0 )
			displayAttribute( Labels.MACHINETEXT, machineText );

    	displayAttribute( Labels.DEVICETYPE, devTypeStr );
	}
        
    private void displayAttribute( Labels label, String value ) 
    {
    	String nlsLabel = labels.get( label );
    	if ( nlsLabel != null ) {
			StringBuilder line = new StringBuilder( padLength + ((value == null) ? 4 : value.length()) );
			line.append( nlsLabel );
			// In verbose mode the label is padded so that every value starts at column padLength;
			// with padLength 14, a label 8 wide gets 6 spaces. Otherwise, or when the label
			// already has at least padLength characters, " = " joins label and value.
			if ( verbose && line.length() < padLength ) {
				// pad the remainder
				line.append( padChars, 0, padLength - Utils.charWidthLength( nlsLabel ) );
			}
			else {
				line.append( " = " );
			}

			line.append( value );
			wtr.println( line );
    	}
    	else{
    		trace( Level.FINEST, "displayAttribute", "Label text not found for " + label );
    	}
    }	
}
