/*
 * Runs an SSL listener that accepts client connections on a configured port and passes each one to
 * a worker taken from a shared TransportManager. initialize must come first: it reads and checks
 * the port and loads the key and trust managers that every server socket open then reuses. run
 * opens the server socket while holding the pool's monitor and then calls notifyAll on it, so
 * threads waiting on the pool learn whether the listener opened or failed. Accept errors are
 * retried by reopening the socket, or they stop the listener. close and run share the state field,
 * where -1 means stopped.
 */
package com.ibm.tklm.keyserver.ekm.transport.ssl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.keyserver.ekm.TransportManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.transport.AbstractTransport;
import com.ibm.tklm.keyserver.ekm.transport.ConnectionHandler;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class SslListener extends AbstractTransport {
	

	private PropertyResource messages = new PropertyResource(STRINGS[44]);
	private PropertyResource errorMessages = new PropertyResource(STRINGS[40]);
	public static final String CONFIG_KEY;
	public static final String PROPERTY_NAME;
	public static final String OPTION_KEY;
	public static final String SETTING_KEY;
	public static final String ENTRY_KEY;
	public static final String PARAMETER_KEY;
	public static final int STATE_NEW = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_CLOSED = 2;
	private TransportManager pool;
	private int port;
	// -1 marks the listener as stopped
	private int state;
	private SSLServerSocket serverSocket;
	private Config config;
	private KMSDebug debug = KMSDebug.getInstance();
	private Audit audit = Audit.getInstance();
	/**
	 * Filled by initialize and passed to every server socket open in run; they stay null if the
	 * loader returns null.
	 */
	private KeyManager[] keyManagers = null;
	private TrustManager[] trustManagers = null;
	private static final String[] STRINGS;

	static {
		// decode the packed string table
		String[] pool = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int position = -1;
		int key = 33;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 1;
					break;
				}
				// Each char is XORed with the pass key combined with a mask that cycles through
				// seven values by position within the chunk.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			pool[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				// The char after a chunk holds the length of the next chunk.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// A second pass with its own key and first chunk length; lastPart ends the loop once
			// that pass is exhausted.
			packed = "";
			packedLength = packed.length();
			chunkLength = 20;
			position = -1;
			key = 73;
			lastPart = true;
		}
		// The public constants are assigned only after the table is filled, because they are read
		// from it.
		STRINGS = pool;
		PARAMETER_KEY = STRINGS[39];
		SETTING_KEY = STRINGS[37];
		PROPERTY_NAME = STRINGS[30];
		OPTION_KEY = STRINGS[17];
		CONFIG_KEY = STRINGS[7];
		ENTRY_KEY = STRINGS[20];
	}
	
	public SslListener() {

	}
	
	/**
	 * The port must parse as a positive int: "0" or "-5" raises KLMException, and "abc" raises
	 * NumberFormatException, which becomes a KLMException carrying the parse detail, or a
	 * TransportException when the detail is null.
	 */
	@Override
	public void initialize(Config config) throws TransportException, KLMException  {
		this.config = config;
		KeyStoreLoader loader = KeyStoreLoader.getInstance(config, this.debug);

		String strPort = (String)lookupConfig(config, STRINGS[14]);
		
		if (strPort == null) {
			debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[15]);
			throw new TransportException(messages.getString(STRINGS[42]));
		}
		try {
			port = new Integer(strPort).intValue();
			if (port <= 0) {
				throw new KLMException(messages.getString(STRINGS[43]));
			}
		} catch (NumberFormatException e) {
			debug.trace(STRINGS[3], STRINGS[45], STRINGS[35], e);
			String detail = e.getMessage();
			if (detail != null) {
				throw new KLMException(messages.getString(STRINGS[49]) + " " + detail);
			}
			throw new TransportException(messages.getString(STRINGS[29]));
		}
	    
		String keyStoreFile = (String)lookupConfig(config, STRINGS[51]);
		if(keyStoreFile == null ){
			keyStoreFile = STRINGS[22];
		}
		try {

		debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[50]);
			// The key managers load before the trust managers, and a null result from either load
			// is only traced, not treated as an error.
			this.keyManagers = loader.loadKeyManagers(STRINGS[36], null);
			if (this.keyManagers != null) {
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[33]);
			} else {
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[9]);
			}
			debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[11]);
			this.trustManagers = loader.loadTrustManagers(STRINGS[12]);
			if (this.trustManagers != null) {
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[24]);
			} else {
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[2], STRINGS[8]);
			}
		} catch (KLMException ke) {
			// Any loader failure surfaces as one KLMException with a fixed message.
			throw new KLMException(STRINGS[23]);
		}
		debug.exit(STRINGS[3], STRINGS[45], STRINGS[2]);
		return;
	}
	
	/**
	 * Looks for the specified key in the supplied configuration object.
	 * If the key is not found, the key without its first character is
	 * tried and the outcome of that second lookup is traced.
	 * If the value is not found null is returned.
	 */
	private Object lookupConfig(Config config, String keyName)
			throws KLMException {
		Object value = config.get(keyName);

		if (value == null) {
			// indexOf("") is 0, so the fallback key is always keyName minus exactly its first
			// character, and a one-char key falls back to the empty string.
			value = config.get(keyName.substring(keyName.indexOf("") + 1));
			if (value == null) {
				debug.trace(STRINGS[3], getClass().getName(),
						STRINGS[34], keyName + STRINGS[19]);
				return value;
			}
			debug.trace(STRINGS[3], getClass().getName(),
					STRINGS[6], keyName + "" + value);
		}
		return value;
	}

	@Override
	public int getPort() {
	  return port;
	}
	
	@Override
	public TransportManager getPool() {
	  return pool;
	}
	
	@Override
	public void setPool(TransportManager pool) {
	  this.pool = pool;
	}
	
	@Override
	public void run() {
	      // Declared outside the lock so the retry loop below can reuse the same helper to reopen
	      // the socket.
	      SocketConfigHelper sockCnfgHelper;
		boolean retry = false;
	    // try to open a server socket on the port
		synchronized(pool) {
			try {
			  sockCnfgHelper = new SocketConfigHelper();
			  serverSocket = sockCnfgHelper.openSSLServerSocket(port, this.keyManagers, this.trustManagers);				
			  state = STATE_OPEN;
			} catch (Exception e) {
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[46], e);
			  	// close sets state to -1 before waiters are woken, so they see the failure rather
			  	// than a still-new listener.
			  	close();
			  	pool.notifyAll();
			  	return;
			}
			//wake up threads waiting on the pool
			pool.notifyAll();
		}
		
	    while (true) {
			try {
			  // listen for requests from clients
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], STRINGS[18] + port);
			  // Blocks until a client connects; a close from another thread makes this throw, and
			  // the state check below then ends the thread.
			  SSLSocket socket = (SSLSocket)serverSocket.accept();
			  
			  // give it to the worker pool
			  SocketHandler socketHandler = new SocketHandler(socket);
			  socketHandler.setConfig(config);
			  // Each accepted connection gets its own worker bound to this pool.
			  ConnectionHandler worker = pool.newWorker();
			  worker.setTransport(Transport.getInstance(socketHandler));
			  worker.setTransportManager(pool);
			  worker.start();		  
			} catch (Exception e) {
				debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], e);
				
				// A state of -1 means close was called, so the exception is the expected end of
				// accept and the thread just returns.
				if (state == -1) {
				    debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], STRINGS[5]);
				    return;
				}
				retry = false;
				// SocketException is a subclass of IOException, so it must be tested first; it is
				// always retried.
				if( e instanceof SocketException) {
					retry = true;
				}else if (e instanceof IOException){
					if (isRecoverable(e)){						
						retry = true;
						debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], STRINGS[31]);
						
					}else{
						// An unrecoverable error stops the listener, wakes waiters, logs through
						// the pool and ends the thread with an unchecked exception.
						state = -1;
						close();
						//notify threads waiting on the pool that the listener stopped
						synchronized(pool){
							pool.notifyAll();
        				}	
						reportError(e, errorMessages.getString(STRINGS[21]));
						debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], STRINGS[25]);
						throw (RuntimeException) new RuntimeException().initCause(e);
					}
				}else {
					state = -1;
					close();
					//notify threads waiting on the pool that the listener stopped
					synchronized(pool){
						pool.notifyAll();
    				}	
					reportError(e, errorMessages.getString(STRINGS[28]));		
					debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], STRINGS[25]);
					throw (RuntimeException) new RuntimeException().initCause(e);
				}
				
				//retry logic
				while(retry){
					try{
						Thread.sleep(1000); //1 second
					}catch(Exception ex){
						//ignore
					}
					synchronized(pool){
						try {
							serverSocket.close();
							serverSocket = sockCnfgHelper.openSSLServerSocket(port, this.keyManagers, this.trustManagers);
						} catch(Exception ee) {
							if (state == -1) {
								debug.trace(STRINGS[3], STRINGS[45], STRINGS[32], STRINGS[25]);
								return;
							}
						continue;
					}
						retry = false; 
						// A successful reopen marks the listener open again and wakes waiters; the
						// outer loop then resumes accept.
						state = STATE_OPEN;
						pool.notifyAll();
					}
				}
			}	
		}
	}
	
	private boolean isRecoverable(Exception e){
		try{
			//recoverable only when the system property has the expected value
			//and the exception is of the expected class
			String javaVersion = System.getProperty(STRINGS[47]);
			// The non-short-circuit & means Class.forName runs even when the property does not
			// match; a null property or a missing class throws, and that yields false.
			return (javaVersion.equals(STRINGS[0]) & Class.forName(STRINGS[16]).isInstance(e));
			
		}catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * Needs setPool to have been called, since the error goes to the pool's log.
	 */
	void reportError(Exception e, String msg) {
	  getPool().logError(e, msg);
	}
	
	@Override
	public void close() {
		debug.entry(STRINGS[13], STRINGS[26], STRINGS[1]);
	  // State is set first so an accept that fails because of this close is read as a shutdown.
	  state = -1;
	  if (serverSocket == null) {
		  return;
	  }
	  try {
		serverSocket.setSoTimeout(1);
	    serverSocket.close();
	  } catch (IOException e) {
		  debug.trace(STRINGS[3], STRINGS[45], STRINGS[48], e);
	  }
	  // With the socket cleared, a later close only sets state and returns.
	  serverSocket = null;

	}
	
	@Override
	public void setPort(int port) {
	  this.port = port;
	}
	
	/**
	 * Values are ignored; properties come only from the Config given to initialize.
	 */
	@Override
	public void setProperty(String name, Object value) {
	}
	
	@Override
	public List getPropertyNames() {
	  // A new list on each call: PROPERTY_NAME followed by four more table entries.
	  List names = new ArrayList();
	  names.add(PROPERTY_NAME);
	  names.add(STRINGS[4]);
	  names.add(STRINGS[10]);
	  names.add(STRINGS[41]);
	  names.add(STRINGS[38]);
	  return names;
	}
	
	@Override
	public Object getProperty(String name) {
	  try {
		// Reads the Config directly, without lookupConfig's first-character fallback, and maps
		// KLMException to null.
		return config.get(name);
	  } catch (KLMException e) {
		return null;
	  }
	}
	
	@Override
	public String getType() {
	  return STRINGS[27];
	}
	
	@Override
	public int getState() {
	  // Besides the three STATE constants, this can return -1 once the listener has stopped.
	  return state;
	}
}
