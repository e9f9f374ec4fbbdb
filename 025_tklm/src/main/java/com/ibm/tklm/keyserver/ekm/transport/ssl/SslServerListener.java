package com.ibm.tklm.keyserver.ekm.transport.ssl;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.ConfigException;
import com.ibm.tklm.keyserver.ekm.transport.TransportBase;
import com.ibm.tklm.keyserver.ekm.transport.ListenerThread;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class SslServerListener extends TransportBase {
   
	private static final String strings [];
	static {
		// Decodes the string table from two encoded parts.
		String [] decoded = new String [54];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001b';
		int position = -1;
		int key = 122;
		boolean lastPart = false;
		for (;;)
		{
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 70;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 42;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 87;
		}
		strings = decoded;
		SETTING_NAME_CIPHER = strings[30];
		SETTING_NAME_KEYSTORE = strings[7];
		SETTING_NAME_TRUSTSTORE = strings[22];
		SETTING_NAME_TIMEOUT = strings[37];
		SETTING_NAME_ADDRESS = strings[8];
		SETTING_NAME_PORT = strings[10];
	};
	
    public static final String SETTING_NAME_KEYSTORE;
    public static final String SETTING_NAME_CIPHER;
    public static final String SETTING_NAME_PORT;
    public static final String SETTING_NAME_TIMEOUT;
    public static final String SETTING_NAME_ADDRESS;
    public static final String SETTING_NAME_TRUSTSTORE;
    
    public static final int STATE_NEW = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;
    
    private PropertyResource errorMessages = new
    PropertyResource(strings[46]);
    private PropertyResource logMessages = new
    PropertyResource(strings[4]);
    private int port;
    private EkmManager owner;
    private KMSDebug debug = KMSDebug.getInstance();
    private Config config;
    private SSLServerSocket serverSocket;
    private Audit audit = Audit.getInstance();
    // -1 once the listener has been stopped
    private int state;
    private KeyManager[] keyManagers = null;
    private TrustManager[] trustManagers = null;
    
    public SslServerListener() {
     
    }
    @Override
    public void start(Config config) throws ConfigException,
    KLMException {
       this.config = config;
       
       // Key store loader
       KeyStoreLoader l =
          KeyStoreLoader.getInstance(config, debug);
       Object value;
       
       // Determine listen port
       value = getConfigValue(config, strings[44]);
       if (value == null) {
          debug.trace(strings[12], strings[48], strings[2],
    strings[21]);
          throw new
          ConfigException(errorMessages.getString(strings[26]));
       } else {
          try {
       port = (new Integer((String)value)).intValue();
       
       if (port <= 0) {
          throw new
          KLMException(errorMessages.getString(strings[50]));
       }
          }
          catch (NumberFormatException nfe) {
              debug.trace(strings[12], strings[48],
    strings[20], nfe);
              String message = nfe.getMessage();
              if (message != null) {
                  throw new
                  KLMException(errorMessages.getString(strings[42]) + " " + message);
              }
              throw new
              ConfigException(errorMessages.getString(strings[5]));
          }
       }

       String keyStoreName = (String)
          getConfigValue(config, strings[30]);
       if (keyStoreName == null) {
          keyStoreName = strings[51];
       }
       
       // Load key managers
       try {
          debug.trace(strings[12], strings[48], strings[2],
    strings[25]);
          keyManagers = l.loadKeyManagers(strings[23], null);
          if (keyManagers != null) {
              debug.trace(strings[12], strings[48], strings[2],
    strings[6]);
          } else {
              debug.trace(strings[12], strings[48], strings[2],
    strings[18]);
          }
       } catch (KLMException klme) {
          throw new KLMException(strings[11]);
       }

       // Load trust managers
       try {
          debug.trace(strings[12], strings[48], strings[2],
    strings[16]);
          trustManagers =
          l.loadTrustManagers(strings[52]);
          if (trustManagers != null) {
              debug.trace(strings[12], strings[48], strings[2],
    strings[3]);
          } else {
              debug.trace(strings[12], strings[48], strings[2],
    strings[17]);
          }
       } catch (KLMException klme) {
          throw new KLMException(strings[11]);
       }
       
       
       debug.exit(strings[12], strings[48],
    strings[2]);
    }
    private Object getConfigValue(Config config, String key) throws
    KLMException {
       Object value;
       int i;
       
       value = config.get(key);
       if (value == null) {
          i = key.indexOf("");
          value = config.get(key.substring(i + 1));
          if (value == null) {
              debug.trace(strings[12], getClass().getName(),
    strings[19], key + strings[41]);
          } else {
              debug.trace(strings[12], getClass().getName(),
    strings[24], key + "" + value);
          }
       }
       return value;
    }
    @Override
    public int getPort() {
       return port;
    }
    @Override
    public EkmManager getOwner() {
       return owner;
    }
    @Override
    public void setOwner(EkmManager owner) {
       this.owner = owner;
    }
    
    @Override
    public void listen() {
       SocketConfigHelper sockConfigHelper = null;
       // Opens the server socket and waits for incoming connections.
       // For each new connection, starts a listener thread that
       // services key requests and responses on that connection.
       
       synchronized(owner) {
          
          try
          {
             sockConfigHelper = new SocketConfigHelper();
             
             serverSocket =
             sockConfigHelper.openSSLServerSocket(
    		 port,
    	     keyManagers,
    	     trustManagers);
             
              state = STATE_RUNNING;
              
          }
          catch (Exception e)
          {
              debug.trace(strings[12], strings[48],
    strings[32], e);
              
              stop();
              owner.notifyAll();
              return;
          }
       
          owner.notifyAll();
       }
       
       // Inside a container, each connection is only accepted after
       // the SKLM application and its security permissions have been
       // activated; until then this thread blocks.
       listen2(sockConfigHelper, PropertyChecker.isRunningInContainer());
       }
    
    private void listen2(SocketConfigHelper sockConfigHelper, boolean inContainer)
    {
       for (;;) 
       {
          try 
          {
              if (inContainer)
              {
                  while (!TKLMUtil.isSKLMActivated())
                  {
                      // Wait 1 second and check again.
                      Thread.sleep(1000);
                  }
              }
              
              debug.trace(strings[12], strings[48],
    strings[45],
                      (inContainer ? strings[15] : strings[36]) + port);
              
              SSLSocket socket = (SSLSocket)
              serverSocket.accept();
              SslSocketSession session = new
              SslSocketSession(socket);
              session.configure(config);
              
              ListenerThread thread =
              owner.createClient();
              thread.setTransport(Transport.getInstance(session));
              thread.setOwner(owner);
              thread.start();
              
          } catch (Exception e) {
              boolean reopenServerSocket = false;
              
              boolean restored = RestartWebSphereServer.isServerRestarting();
              if(restored)
              {
                  stop();
                  debug.trace(strings [12], strings[48], strings[45],
                          inContainer ? strings[0] : strings[39]);
                  return;
              }
              
              debug.trace(strings [12], strings[48], strings[45], e);
              if (state == -1) {
            	    debug.trace(strings [12], strings[48], strings[45], strings[39]);
                    return;
              }

              if (e instanceof SocketException) {
                  reopenServerSocket = true;
                  
              } else if ((e instanceof IOException) &&
                  (isFatalSslError(e))) {
            	  debug.trace(strings [12], strings[48], strings[45],
            	          inContainer ? strings[43] : strings[31]);
                  reopenServerSocket = true;
              } else {
                  state = -1;
                  stop();
                  synchronized(owner) {
                      owner.notifyAll();
                  }
                  logError(e, logMessages.getString(
                          (inContainer && (e instanceof IOException)) ? strings[14] : strings[49]));
                  debug.trace(strings [12], strings[48], strings[45], strings[39]);
                  throw (RuntimeException)
                  new RuntimeException().initCause(e);
              }
              
              if (reopenServerSocket) {
                  // try re-opening the socket once a second until it succeeds
                  while (true)
                  {
                      try {
                          Thread.sleep(1000);
                      } catch (Exception e1) {
                          // interruption only shortens the wait
                      }
                      
                      synchronized(owner) {
                          try {
                              serverSocket.close();
                              serverSocket =
                              sockConfigHelper.openSSLServerSocket(
                                  port,
                                  keyManagers,
                                  trustManagers);

                              state = STATE_RUNNING;
                          } catch (Exception e1) {
                              if (state == -1) {
                                  debug.trace(strings [12], strings[48], strings[45], strings[39]);
                                  return;
                              }
                              continue;
                          }
                          owner.notifyAll();
                      }
                      break;
                  }
              }
          }
       }
    }
    
    /*
      Checks whether an SSL error is of the kind after which
      the server socket can be reopened: a system property must
      have the expected value and the exception must be an
      instance of the expected class.
      
      @return true if the server socket should be reopened.
     */
    private boolean isFatalSslError(Exception e) {
       boolean retValue = false;
       
       try 
       {
          if ((java.lang.System.getProperty(strings[27])).equals(strings[28])
                &
                Class.forName(strings[47]).isInstance(e)) 
          {
             retValue = true;
          }
          
       }
       catch (Exception f) 
       {
          retValue = false;
       }
       return retValue;
    }
    
    void logError(Exception e, String message)
    {
        EkmManager km = getOwner();
        km.reportError(e, message);
    }
    
    @Override
    public void stop() {
       
       debug.entry(strings [13], strings[38],
    strings[1]);
       
       state = -1;
       if (serverSocket == null) {
          return;
       }
       
       // closing the socket here is enough.
       // as soon as it is closed, all
       // further attempts to communicate
       // through it are rejected.
       
       try {
          serverSocket.setSoTimeout(1);
          serverSocket.close();
       } catch (IOException e) {
    	   debug.trace(strings [12], strings[48], strings[34],
                   e);
          /*
             catching this exception because a previous error
             possibly did occur and closed down the socket.
             This is normal, and definitely not fatal.
            */
       }
       
       
       // if the above call to serverSocket.close fails to
       // end the life of the serverSocket object, we will
       // set this reference to null. the garbage collection
       // will clean it up.
       serverSocket = null;
    }
    
    @Override
    public void setPort(int port) {
       this.port = port;
    }
    @Override
    public void setAttribute(String key, Object value) {
       
    }
    @Override
    public List getSettingNames() {
       List settingNames = new ArrayList();
       
       settingNames.add(strings[53]);
       settingNames.add(strings[9]);
       settingNames.add(strings[35]);
       settingNames.add(strings[40]);
       settingNames.add(strings[33]);
       return settingNames;
    }
    @Override
    public Object getAttribute(String key) {
       try {
          return config.get(key);
       } catch (KLMException e) {
          return null;
       }
    }
    
    @Override
    public String getName2() {
      
       return strings[29];
       
    }
   @Override
   public int getState()
   {
	   return state;
   }
   
}
