/*
 * Accepts TCP connections on a configured port and hands each one to a new session thread supplied
 * by the ConnectionManager. configure reads and checks the port, setContext supplies the manager,
 * and both must happen before listen, which locks on that manager. listen binds the server socket,
 * sets listenState to 1 and wakes threads waiting on the manager, then loops on accept, giving
 * each socket its own SocketTransport and SessionThread. stop sets listenState to -1 and closes
 * the socket, which ends the accept loop; other failures either rebind after a pause or stop the
 * listener and are reported through the manager.
 */
package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.ConnectionManager;
import com.ibm.tklm.keyserver.ekm.transport.AbstractTransport;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;
import com.ibm.tklm.keyserver.ekm.transport.SessionThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A server-side socket transport.
 */
public class SocketServerTransport extends AbstractTransport 
{
	/**
	 * Assigned in the static block from STRINGS once the table is complete.
	 */
	public static final String TYPE_NAME;
	
	public static final String PORT_KEY;

	/**
	 * Set by configure or setPort and bound by listen, both at first and on every rebind.
	 */
	private int port;

	private int retryLimit;

	/**
	 * Serves both as the factory for session threads and as the monitor that listen and stop lock
	 * on and notify.
	 */
	private ConnectionManager context;

	private KMSDebug debug = KMSDebug.getInstance();
	
	private HashMap attributes;

	private Config config;

	/**
	 * Replaced on each rebind and set to null by stop.
	 */
	private ServerSocket serverSocket;

	/**
	 * Starts at 0, becomes 1 after each successful bind and -1 once stop runs; listen checks for
	 * -1 to tell a deliberate shutdown from a failure.
	 */
	private int listenState;

	/**
	 * Instance initializers may read STRINGS because the static block finishes before any instance
	 * is created.
	 */
	private PropertyResource errorMessages = new PropertyResource(STRINGS[14]);

	private PropertyResource logMessages = new PropertyResource(STRINGS[20]);

	private static final String[] STRINGS;

	/**
	 * Each segment's chars are XOR-ed with key ^ a mask that cycles through seven values by
	 * position, then interned; the char after a segment gives the next segment's length, and when
	 * the second part runs out the loop ends.
	 */
	static
	{
		// the class's strings are stored encoded in two packed parts; decode them into STRINGS
		String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u001d';
		int pos = -1;
		int key = 120;
		boolean lastPart = false;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int n = 0;
			do
			{
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 21;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			}
			while (n < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((pos += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = '\t';
			pos = -1;
			key = 67;
			lastPart = true;
		}
		STRINGS = decoded;
		// These constants come last because they read from STRINGS, which is complete only here.
		PORT_KEY = STRINGS[13];
		TYPE_NAME = STRINGS[18];
	}
	

	/**
	 * Configure the server socket transport.
	 * 
	 * @param config
	 *            the configuration
	 * 
	 * @throws KLMException
	 */
	@Override
	public void configure(Config config) throws TransportException, KLMException 
	{
		// Kept for getConfigValue and for every SocketTransport that listen creates.
		this.config = config;
		
		// port
		Object o = config.get(STRINGS[30]);
		if (o == null) 
		{
			// PORT_KEY.indexOf("") is always 0, so this fallback key is PORT_KEY with its first
			// char dropped.
			o = config.get(PORT_KEY.substring(PORT_KEY.indexOf("") + 1)); //$NON-NLS-1$
		}

		if (o != null) 
		{
			try 
			{
				// A value that isn't a String throws ClassCastException, which is not caught here.
				String s = (String) o;
				s = s.trim();

				// For example " 3801 " trims to 3801 and is accepted, "0" or "-5" parse but are
				// rejected below, and "abc" goes to the NumberFormatException handler.
				port = new Integer(s).intValue();

				// Only the lower bound is checked here; a port above 65535 passes and fails later
				// when listen builds the ServerSocket.
				if (port <= 0) 
				{
					throw new KLMException(errorMessages.getString(STRINGS[27]));
				}

			} 
			catch (NumberFormatException nfe) 
			{

				debug.trace(STRINGS[16], STRINGS[15], STRINGS[6], nfe);

				String msg = nfe.getLocalizedMessage();
				if (msg != null) 
				{
					throw new KLMException(errorMessages.getString(STRINGS[7]) + " " + msg);  //$NON-NLS-1$
				} 
				else 
				{
					throw new KLMException(errorMessages.getString(STRINGS[7]));
				}
			}
		} 
		else 
		{
            // A port missing under both keys raises TransportException, while a malformed one
            // raises KLMException.
            debug.trace(STRINGS[16], STRINGS[15], STRINGS[11], STRINGS[22]);

            throw new TransportException(errorMessages.getString(STRINGS[19]));
		}
	}

	/**
	 * @return Returns the port.
	 */
	@Override
	public int getPort() 
	{
		return port;
	}

	@Override
	public ConnectionManager getContext() 
	{
		return context;
	}

	@Override
	public void setContext(ConnectionManager context) 
	{
		this.context = context;
	}

	/**
	 * Listen.
	 */
	@Override
	public void listen() 
	{
		
			// Binding under the manager's lock and calling notifyAll lets threads waiting on it
			// wake and read getState to learn whether listening began.
			synchronized (context) 
			{
				try
				{
					serverSocket = new ServerSocket(port);
					onListening(serverSocket);
					listenState = 1;
				}
				catch (Exception se)
				{
					se.printStackTrace();
					
		            debug.trace(STRINGS[16], STRINGS[15], STRINGS[28], se);
					// stop sets listenState to -1, so waiting threads see the failure.
					stop();
		            context.notifyAll();
		            return;
				}
				
				context.notifyAll();
			}

			while (true) 
			{
				Socket socket = null;
				try
				{
		            debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[26] + port);
					
					// Blocks until a client connects; a close from stop makes this throw, which
					// the handler below treats as shutdown.
					socket = serverSocket.accept();
					
		            debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[25] + !socket.isClosed());
		            
		            // Each socket gets its own transport and thread, so the loop returns straight
		            // to accept while the session runs.
		            SocketTransport tThr = new SocketTransport(socket);
		            tThr.setConfig(config);	
		            SessionThread thread = context.newTransport();
		            
		            thread.setManager(context);
		            thread.setTransport(Transport.getInstance(tThr));
					thread.start();
			        System.out.println(STRINGS[2] + thread.getName() + thread.toString());
				
					
				}
				catch (Exception lt) 
				{
					lt.printStackTrace();
		            debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], lt);
		            // A -1 state means stop has run, so the exception is expected and listening
		            // ends quietly.
		            if (listenState == -1)
		            {
				        debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[4]);
		                return;
		            }
		            
		            // Rebinds once a second until a bind succeeds or stop sets -1.
		            if (lt instanceof SocketException) 
		            {
			            // Sleep for a second before trying to create the ServerSocket again.
			            boolean sleeping = true;
			            while (sleeping) 
			            {
				            try 
				            {
					            Thread.sleep(1000);
				            } catch (Exception e) 
				            {}
	
				            synchronized (context) 
				            {
					            try
					            {
						            serverSocket.close();
						            serverSocket = new ServerSocket(port);
						            sleeping = false;
						            onListening(serverSocket);
						            listenState = 1;
					            }
					            catch (Exception se)
					            {
					                if (listenState == -1)
					                {
							            debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[12]);
					                    return;
					                }
					                // A failed bind goes back to the one-second sleep and tries
					                // again.
					                continue;
					            }
					            
					            context.notifyAll();
				            }
			            }
		            }
		            else if (lt instanceof IOException)
		            {
		            	// Other I/O errors lead to a rebind only when isRetryable says so;
		            	// otherwise they are fatal.
		            	if (isRetryable(lt))
		            	{
				            debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[29]);
				            
				            // Sleep for a second before trying to create the ServerSocket again.
				            boolean sleeping = true;
				            while (sleeping) 
				            {
					            try 
					            {
						            Thread.sleep(1000);
					            } catch (Exception e) 
					            {}

					            synchronized (context) 
					            {
						            try 
						            {
							            serverSocket.close();
							            serverSocket = new ServerSocket(port);
							            sleeping = false;
							            onListening(serverSocket);
							            listenState = 1;
						            }
						            catch (Exception se) 
						            {
					                    if (listenState == -1)
					                    {
							                debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[12]);
					                        return;
					                    }
					                    continue;
						            }
						            
						            context.notifyAll();
					            }
				            }
		            	}
		            	else
		            	{
	                        // On the fatal path: stop, wake waiters, report through the manager,
	                        // then rethrow wrapped so the caller of listen sees the cause.
	                        stop();
	                        synchronized (context) {
				                context.notifyAll();
	                        }	 
	                        reportError(lt, logMessages.getString(STRINGS[5]));
	                        debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[12]);
	                        throw (RuntimeException) new RuntimeException().initCause(lt);							            		
		            	}
		            }
		            else
		            {
	                    // Any non-I/O exception, such as one from newTransport or thread start, is
	                    // fatal in the same way.
	                    stop();
	                    synchronized (context) {
			                context.notifyAll();
	                    }
	                    reportError(lt, logMessages.getString(STRINGS[24]));
	                    debug.trace(STRINGS[16], STRINGS[15], STRINGS[8], STRINGS[12]);
	                    throw (RuntimeException) new RuntimeException().initCause(lt);		
		            }
				}
			}
		}

	/*
	 * Determine if the exception thrown while trying to accept a connection can be recovered from
	 * by creating the server socket again.
	 */
	private boolean isRetryable(Exception e) {

		// True only when the system property equals the expected value and e is an instance of the
		// named class; a missing property makes equals throw, and that, like a missing class, is
		// caught and yields false.
		boolean retryable = false;

		try {
	        	if ((System.getProperty(STRINGS[32]).equals(STRINGS[1])) & 
	        	    (Class.forName(STRINGS[23]).isInstance(e))) {

			retryable = true;
		}
		}
		catch (Exception cnfe) { }

		return retryable;
	}

	/**
	 * Sends the error to the manager; calling this before setContext throws NullPointerException.
	 */
	void reportError(Exception e, String msg) {
	    getContext().reportError(e, msg);
    }

	/**
	 * Called after every bind, including rebinds, before listenState is set to 1; its body is
	 * empty.
	 */
	private void onListening(ServerSocket serverSocket) throws IOException, KLMException {
    }

	/**
	 * Stop.
	 */
	@Override
	public void stop() 
	{
	    try
	    {
		    debug.entry(STRINGS[16], STRINGS[15], STRINGS[3]);
		    // Set before the null check, so a stop before any bind still records -1.
		    listenState = -1;
		    if (serverSocket == null) 
		    {
			    return;
		    }
	
		    try 
		    {
			    // Closing wakes any thread blocked in accept with a SocketException, which listen
			    // reads alongside the -1 state.
			    serverSocket.setSoTimeout(1);
			    serverSocket.close();
		    } 
		    catch (java.io.IOException e) 
		    {
		        debug.trace(STRINGS[16], STRINGS[15], STRINGS[9], e);
		    }
	
		    // Once this is null, a repeated stop returns early after setting the state.
		    serverSocket = null;
	    }
	    catch (Exception e)
	    {
	    	throw e;
	    }
	}
	
	/**
	 * @param i
	 *            The port to set.
	 */
	@Override
	public void setPort(int i) 
	{
		// Takes effect at the next bind, whether that is listen or a rebind.
		port = i;
	}

	@Override
	public void setOption(String string, Object attributes) 
	{	
	}

	@Override
	public List getSupportedProtocols() 
	{
		List result = new ArrayList();
		result.add(STRINGS[0]);
		return result;
	}

	@Override
	public Object getConfigValue(String string) 
	{
		try 
		{
			// Only KLMException is turned into null; before configure, config is null and the call
			// throws.
			return config.get(string);
		} 
		catch (KLMException e) 
		{
			debug.trace(STRINGS[31], STRINGS[17], STRINGS[21], e);
			return null;
		}
	}

	@Override
	public String getTransportType() {	
		return STRINGS[10];
	}
	
	/**
	 * Return this server socket transport's state.
	 * 
	 * @return the server socket transport's state
	 */
	@Override
	public int getState() {
		// 0 before any bind, 1 while listening, -1 after stop or a fatal error.
		return listenState;
	}
	
}
