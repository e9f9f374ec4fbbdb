/*
 * TransportWorker runs as a thread that opens its transport, receives one message and passes the
 * transport to the listener's dispatch with a handler id and the header's minor type; the id is
 * chosen from the header's major type. The transport and listener must both be set before the
 * thread starts, since run uses them without null checks. A major type matching none of the three
 * branches is neither dispatched nor closed here. After normal completion or a caught exception,
 * the worker hands itself back through listener.release.
 */
package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.EkmServer;

import java.io.IOException;

/**
 * TransportWorker opens its Transport, receives one message and dispatches it to
 * the listener with the handler that matches the message's major type. Afterwards
 * the worker releases itself back to the listener.
 * 
 */
public class TransportWorker extends Thread
{
	private Transport transport;
	private KMSDebug debug = KMSDebug.getInstance();
	private EkmServer listener;
	private static String traceTag;

	/**
	 * Handler ids passed as the third argument of dispatch: tape messages map to 2, admin to 0,
	 * CLI to 1.
	 */
	public final static int ADMIN_HANDLER = 0;
	public final static int CLI_HANDLER = 1;
	public final static int TAPE_HANDLER = 2;
	
	/**
	 * Decoded once at class load; run reads these entries by index.
	 */
	private static final String[] strings = decryptStrings(new String[] 
	    { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" });
	static
	{
	    traceTag = decodeString(decodeChars(""));
	}
	
	public void run()
	{		             
		final String m = strings[0];
		final String n = strings[1];
		final String t = strings[15];
		debug.entry(n, m + getName(), t);
		try
		{
			// The transport must be opened before receive can read a message from it.
			transport.open();
			debug.trace(n, traceTag, strings[14], strings[13] + transport.getPort());
			TransportMessage message = transport.receive();
			MessageHeader messageHeader = message.getMessageHeader();
			if(messageHeader.getMajorType() == MessageHeader.TAPE_DRIVE_MAJOR_TYPE)
			{
				debug.trace(n, m, t, strings[12]);          
				debug.trace(n, m, t, message.getMessage());
				debug.trace(n, traceTag, strings[14], strings[11] + transport.getInetAddress());
				debug.trace(n, traceTag, strings[14], strings[10] + transport.getPort());
				listener.dispatch(transport, listener.getSession(), TAPE_HANDLER, messageHeader.getMinorType());
			}	
			else if(messageHeader.getMajorType() == MessageHeader.ADMIN_MAJOR_TYPE)
			{
				debug.trace(n, m, t, strings[9]);
				debug.trace(n, m, t, message.getMessage());
				listener.dispatch(transport, listener.getSession(), ADMIN_HANDLER, messageHeader.getMinorType());
			}
			else if(messageHeader.getMajorType() == MessageHeader.CLI_MAJOR_TYPE)
			{
				debug.trace(n, m, t, strings[8]);
				String body = new String(message.getMessageBody());
				// The body's length and text are traced only when the body lacks strings[7].
				if(body.indexOf(strings[7]) == -1)
				{
					byte[] mb = message.getMessageBody();
					debug.trace(n, m, t, message.getMessage() + strings[6] + mb.length);
					debug.trace(n, m, t, message.getMessage() + strings[5] + body);

				}
				listener.dispatch(transport, listener.getSession(), CLI_HANDLER, messageHeader.getMinorType());
			}
		}
		catch(Exception e)
		{	
			// Any exception is traced, then the transport is closed if set; a failure while
			// closing is traced and swallowed.
			debug.trace(n, m + getName(), t, e);
			try
			{
				if(transport != null)
				{
					transport.close();
				}
				debug.trace(strings[4], traceTag, t, strings[3] + transport.getPort());
			}
			catch(Exception ee)
			{
				debug.trace(strings[4], traceTag, t, strings[2] + ee);
			}
		}
		debug.exit(n, m, t);
		// Reached on both the normal and the caught-exception paths, so the listener always gets
		// the worker back in those cases.
		listener.release(this);
	}
	
	public void setTransport(Transport trans)
	{
		transport = trans;
	}
	
	public Transport getTransport()
	{
		return transport;
	}
	
	public void closeTransport() throws IOException
	{
		transport.close();
	}
	
	public void setListener(EkmServer listener)
	{
		this.listener = listener;
	}
	
	// A single-character string is first XORed with 0x18.
	private static char[] decodeChars(String s)
	{
	    char[] chars = s.toCharArray();
	    // Only one-character input gets this extra XOR; combined with key 9 at index 0 in
	    // decodeString, that character is XORed with 0x18 ^ 9 = 0x11 overall.
	    if(chars.length == 1) chars[0] ^= 0x18;
	    return chars;
	}
	
	// Each character is XORed with a key that repeats every five characters.
	private static String decodeString(char[] chars)
	{
	    for(int j=0; j < chars.length; j++)
	    {
	        int key;
	        // The key is picked by j % 5, so index 7 gives 7 % 5 = 2 and key 7.
	        switch(j % 5)
	        {
	            case 0:
	                key = 9;
	                break;
	            case 1:
	                key = 111;
	                break;
	            case 2:
	                key = 7;
	                break;
	            case 3:
	                key = 98;
	                break;
	            default:
	                key = 24;
	                break;
	        }
	        chars[j] ^= key;
	    }
	    return new String(chars).intern();
	}
	
	private static String[] decryptStrings(String[] strings)
	{
	    for(int i=0; i < strings.length; i++)
	    {
	        strings[i] = decodeString(decodeChars(strings[i]));
	    }
	    return strings;
	}
}
