/*
 * Listens for TLS connections on a configured port and hands each accepted socket to a new session
 * thread taken from a shared ConnectionManager. configure must run first: it reads the port and
 * loads key and trust managers through KeyStoreLoader, and run then opens the server socket with
 * them and loops on accept. The pool object also serves as the monitor: run calls notifyAll on it
 * after the first open attempt, after each successful reopen and on a fatal stop, and state tells
 * waiters the outcome. close sets state to -1 so the accept loop ends instead of retrying.
 */
package com.ibm.tklm.keyserver.ekm.transport.ssl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.keyserver.ekm.ConnectionManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.transport.AbstractTransport;
import com.ibm.tklm.keyserver.ekm.transport.SessionThread;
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

	/**
	 * Lookup table built once by the static initializer; every message key, trace label and config
	 * key used below is an index into it.
	 */
	private static final String[] strings;

	// Decodes the string table: two packed blocks of length-prefixed pieces,
	// each piece XOR-ed with the block key and a repeating 7-entry mask.
	static {
		String[] table = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int pieceLength = 29;
		int key = 12;
		boolean lastBlock = false;
		int pos = -1;
		// Each piece's length comes from the character just after the previous piece; when the
		// first block runs out, the second block is loaded with its own key and first length, and
		// the loop stops after that block.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 56;
					break;
				}
				// The effective XOR per character is key ^ mask, so for key 12 at index 0 the
				// character is XOR-ed with 12 ^ 10 = 6.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one String instance.
			table[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos < packedLength) {
				pieceLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			pieceLength = 7;
			key = 5;
			lastBlock = true;
			pos = -1;
		}
		strings = table;
	}

	  public static final String messageKeyA = strings[4];
	  public static final String messageKeyB = strings[12];
	  public static final String messageKeyC = strings[49];
	  public static final String messageKeyD = strings[28];
	  public static final String messageKeyE = strings[18];
	  public static final String messageKeyF = strings[46];
	  
	  public static final int ROLE_NONE = 0;
	  public static final int ROLE_ACTIVE = 1;
	  public static final int ROLE_PASSIVE = 2;
	  
	  private int port;
	  /**
	   * 0 until run first opens the socket, 1 while listening, -1 once closed; run's error
	   * handling and getState read it.
	   */
	  private int state;
	  private SSLServerSocket serverSocket;
	  private Config config;
	  private PropertyResource messages = new PropertyResource(strings[39]);
	  private PropertyResource errorMessages = new PropertyResource(strings[34]);
	  
	  private KMSDebug debug;
	  private Audit audit;
	  private ConnectionManager pool;
	  private KeyManager[] keyManagers;
	  private TrustManager[] trustManagers;
	  
	  public SslListener()
	  {
	    this.debug = KMSDebug.getInstance();
	    this.audit = Audit.getInstance();
	    this.keyManagers = null;
	    this.trustManagers = null;
	  }
	  
	  @Override
	  public void configure(Config config)
	  	throws TransportException, KLMException
	  {
	    this.config = config;
	    KeyStoreLoader keyStore = KeyStoreLoader.getInstance(config, this.debug);

	    // The port must parse as a positive int. Non-numeric text becomes a KLMException carrying
	    // the parser message, or a TransportException if there is none. A missing value or a value
	    // of zero or below also fails, so configure never returns with an unusable port.
	    String portAttr = (String)getConfigValue(config, strings[1]);
	    if (portAttr != null)
	      try {
	        this.port = Integer.valueOf(portAttr).intValue();
	        if (this.port <= 0) {
	          throw new KLMException(this.messages.getString(strings[36]));
	        }
	      } catch (NumberFormatException e) {
	        this.debug.trace(strings[22], strings[44], strings[10], e);
	        String emsg = e.getMessage();
	        if (emsg != null) {
	          throw new KLMException(this.messages.getString(strings[41]) + " " + emsg);
	        }
	        
	        throw new TransportException(this.messages.getString(strings[6]));
	      } else {
	        this.debug.trace(strings[2], strings[37], strings[5], strings[8]);
	        throw new TransportException(this.messages.getString(strings[33]));
	      }

	    String password = (String)getConfigValue(config, strings[12]);
	    if (password == null)
	    {
	      password = strings[50];
	    }
	    try {
	      this.debug.trace(strings[2], strings[37], strings[5], strings[40]);
	      // Either manager array may come back null; that is only traced, and run later opens the
	      // socket with whatever was loaded.
	      this.keyManagers = keyStore.loadKeyManagers(strings[7], null);
	      if (this.keyManagers != null)
	        this.debug.trace(strings[2], strings[37], strings[5], strings[15]);
	      else {
	        this.debug.trace(strings[2], strings[37], strings[5], strings[43]);
	      }
	      this.debug.trace(strings[2], strings[37], strings[5], strings[23]);
	      this.trustManagers = keyStore.loadTrustManagers(strings[13]);
	      if (this.trustManagers != null)
	        this.debug.trace(strings[2], strings[37], strings[5], strings[45]);
	      else
	        this.debug.trace(strings[2], strings[37], strings[5], strings[32]);
	    } catch (KLMException ex) {
	      // Any loader failure is replaced by a KLMException with a fixed message, without the
	      // original exception attached.
	      throw new KLMException(strings[47]);
	    }

	    this.debug.exit(strings[2], strings[37], strings[5]);
	  }

	  /**
	   * Looks up the key as given. If it is absent, retries with a shortened form of the key and
	   * traces whether that lookup found anything. Returns null when neither lookup succeeds.
	   */
	  private Object getConfigValue(Config config, String key)
	    throws KLMException
	  {
	    Object value = config.get(key);
	    if (value == null)
	    {
	      String shortKey = key.substring(key.indexOf("") + 1);
	      value = config.get(shortKey);

	      if (value == null)
	        this.debug.trace(strings[2], getClass().getName(), strings[48], key + strings[21]);
	      else
	        this.debug.trace(strings[2], getClass().getName(), strings[16], key + "" + value);
	    }
	    return value;
	  }
	  
	  @Override
	  public int getPort() {
	    return this.port;
	  }
	  
	  @Override
	  public ConnectionManager getPool() {
	    return this.pool;
	  }
	  @Override
	  public void setPool(ConnectionManager pool) {
	    this.pool = pool;
	  }
	  @Override
	  public void run() {
	    SocketConfigHelper helper;
	    // Holding the pool's monitor is required for the notifyAll calls below; otherwise they
	    // would throw IllegalMonitorStateException.
	    synchronized (this.pool)
	    {
	      try {
	        helper = new SocketConfigHelper();
	        this.serverSocket = helper.openSSLServerSocket(this.port, this.keyManagers, this.trustManagers);





	        this.state = 1;
	      } 
	      catch (Exception ex) {
	        this.debug.trace(strings[2], strings[37], strings[42], ex);
	        close();
	        this.pool.notifyAll();
	        return;
	      }
	      this.pool.notifyAll();
	    }
	    for (;;)
	    {
	      try
	      {
	        this.debug.trace(strings[2], strings[37], strings[24], strings[26] + this.port);
	        // Blocks until a client connects; once close runs from another thread, this call
	        // throws and the state check below ends the loop.
	        SSLSocket socket = (SSLSocket) this.serverSocket.accept();
	        SslSocketConnection connection = new SslSocketConnection(socket);
	        connection.configure(this.config);
	        SessionThread thread = this.pool.newTransport();
	        thread.setTransport(Transport.getInstance(connection));
	        thread.setPool(this.pool);
	        thread.start();
	      }
	      catch (Exception ex) {
	        this.debug.trace(strings[2], strings[37], strings[24], ex);
	        // Checking state first makes a deliberate close end the thread quietly instead of
	        // being handled as an error.
	        if (this.state == -1)
	        {
	          this.debug.trace(strings[2], strings[37], strings[24], strings[35]);
	          return;
	        }
	        
	        if ((ex instanceof SocketException))
	        {
	          // keep reopening the server socket until it succeeds or the listener is closed
	          boolean retry = true;
	          while (retry)
	          {
	            try
	            {
	              // Waits one second between reopen attempts; an interrupt is swallowed and the
	              // retry goes ahead.
	              Thread.sleep(1000L);
	            }
	            catch (Exception x) {}
	            synchronized (this.pool) {
	              try {
	                this.serverSocket.close();
	                this.serverSocket = helper.openSSLServerSocket(this.port, this.keyManagers, this.trustManagers);




	                this.state = 1;
	                retry = false;
	              }
	              catch (Exception x2) {
	                if (this.state == -1) {
	                  this.debug.trace(strings[2], strings[37], strings[24], strings[17]);
	                  return;
	                }
	                // Leaves retry true and skips notifyAll, so waiters are only woken after a
	                // successful reopen.
	                continue;
	              }
	              this.pool.notifyAll();
	            }
	          }
	          
	        }
	        else if ((ex instanceof IOException)) {
	          // Only IOExceptions that isRecoverable accepts get the same reopen loop; all others
	          // stop the listener.
	          if (isRecoverable(ex))
	          {
	            this.debug.trace(strings[2], strings[37], strings[24], strings[20]);
	            boolean retry = true;
	            while (retry)
	            {
	              try
	              {
	                Thread.sleep(1000L);
	              }
	              catch (Exception x) {}
	              synchronized (this.pool) {
	                try {
	                  this.serverSocket.close();
	                  this.serverSocket = helper.openSSLServerSocket(this.port, this.keyManagers, this.trustManagers);




	                  this.state = 1;
	                  retry = false;
	                }
	                catch (Exception x2) {
	                  if (this.state == -1) {
	                    this.debug.trace(strings[2], strings[37], strings[24], strings[17]);
	                    return;
	                  }
	                  continue;
	                }
	                this.pool.notifyAll();
	              }
	            }
	            
	          }
	          else
	          {
	            // Fatal path: mark the listener closed, release the socket, wake waiters, report
	            // through the pool, then rethrow unchecked so the listener thread ends.
	            this.state = -1;
	            close();
	            synchronized (this.pool) {
	              this.pool.notifyAll();
	            }

	            reportError(ex, this.errorMessages.getString(strings[30]));
	            this.debug.trace(strings[2], strings[37], strings[24], strings[17]);
	            throw ((RuntimeException)new RuntimeException().initCause(ex));
	          }
	        } else {
	          // Any exception other than an IOException is fatal too, including failures while
	          // configuring the connection or creating the session thread.
	          this.state = -1;
	          close();
	          synchronized (this.pool) {
	            this.pool.notifyAll();
	          }

	          reportError(ex, this.errorMessages.getString(strings[38]));
	          this.debug.trace(strings[2], strings[37], strings[24], strings[17]);
	          throw ((RuntimeException)new RuntimeException().initCause(ex));
	        }
	      }
	    }
	  }
	  
	  // true only when the configured system property matches and the exception is of the configured class
	  private boolean isRecoverable(Exception ex)
	  {
	    boolean retval = false;
	    try {
	      // The non-short-circuit & evaluates both checks. A missing property causes a
	      // NullPointerException and an unknown class a ClassNotFoundException; both are caught,
	      // so the result is then false.
	      retval = (System.getProperty(strings[51]).equals(strings[9])) & (Class.forName(strings[11]).isInstance(ex));
	    }
	    catch (Exception ignoreEx) {}
	    return retval;
	  }
	  
	  void reportError(Exception e, String msg)
	  {
	    // Depends on setPool having been called; with no pool set, this call throws a
	    // NullPointerException.
	    getPool().reportError(e, msg);
	  }
	  
	  @Override
	  public void close() {
	    this.debug.entry(strings[2], strings[37], strings[3]);
	    // State is set before the socket closes, so the accept loop treats the exception that
	    // close causes as a shutdown.
	    this.state = -1;
	    if (this.serverSocket == null) {
	      return;
	    }
	    try
	    {
	      // A one-millisecond timeout is applied before closing the socket.
	      this.serverSocket.setSoTimeout(1);
	      this.serverSocket.close();
	    } catch (IOException ex) {
	      this.debug.trace(strings[2], strings[37], strings[27], ex);
	    }
	    // Clearing the field makes a second close return early.
	    this.serverSocket = null;
	  }
	  
	  @Override
	  public void setPort(int port) {
	    this.port = port;
	  }
	  
	  @Override
	  public void setAttribute(String key, Object value) {}
	  
	  @Override
	  public List getRequiredKeys() { List keys = new ArrayList();
	    keys.add(strings[14]);
	    keys.add(strings[25]);
	    keys.add(strings[31]);
	    keys.add(strings[19]);
	    keys.add(strings[0]);
	    return keys; }
	  
	  @Override
	  public Object getAttribute(String key) {
	    Object value = null;
	    try {
	      // A KLMException from the lookup also yields null, so callers cannot tell a missing key
	      // from a failed lookup.
	      value = this.config.get(key);
	    }
	    catch (KLMException e) {
	      value = null;
	    }
	    return value;
	  }
	  
	  @Override
	  public String getTransportName() {
	    // Fixed name taken from the shared table; it does not depend on configuration.
	    return strings[29];
	  }
	  
	  @Override
	  public int getState() {
	    return this.state;
	  }

}
