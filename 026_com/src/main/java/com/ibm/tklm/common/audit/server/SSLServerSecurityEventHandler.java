/*
 * Sends audit security events to a syslog server over a TLS socket, and falls back to a local file
 * handler when a send fails. init reads the host, port and timeout from the Config.
 * createConnection then builds the TLS context in setSSL and opens one socket, keeping its
 * DataOutputStream for later writes, so init must succeed before events are sent. handleEvents
 * hands each batch to a new WriteThread, which turns the events into syslog bytes with parseEvents
 * and writes them through writeToServer. shutdown flushes and closes the stream and the socket.
 */
package com.ibm.tklm.common.audit.server;

import com.ibm.tklm.common.audit.SecurityEventHandler;
import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.audit.Security_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.SKLMOutboundKeyManager;
import com.ibm.tklm.common.keystore.SKLMOutboundTrustManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLServerSecurityEventHandler extends SecurityEventHandlerSpi {

	public static final String SERVER = "Audit.syslog.server.host"; //in config file
    public static final String PORT = "Audit.syslog.server.port"; // in config file
    public static final String TIMEOUT = "TransportListener.ssl.timeout";
    private static final String CLASS_NAME = "SSLServerSecurityEventHandler";
    /**
     * Host, port and timeout are static, so every instance shares the values read by the most
     * recent init, and createConnection reads them from here.
     */
    private static String server;
    private static Integer port, timeout;
    /**
     * Public and static, and rebuilt by setSSL on every createConnection call, so each new
     * connection replaces the context and factory seen by all instances.
     */
    public static SSLContext sslContext;
    public static SSLSocketFactory sslSocketFactory; 
    public static final String TRUST_STORE_NAME    = "defaultKeyStore";
    public static final String KEY_STORE_NAME    = "defaultKeyStore";
    public static final String TRUST_STORE_PW    	 = "<keystore-password>";
    public static final String KEY_STORE_PW    	 = "<keystore-password>";
    public static final String TRUST_STORE_TYPE    	 = "jceks";
    public static final String KEY_STORE_TYPE    	 = "jceks";
    /**
     * Socket and stream are opened by createConnection and released by shutdown; writeToServer
     * sends only while out is non-null.
     */
    private SSLSocket ssl_sock = null;
    private DataOutputStream out = null;
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Kept from init so that WriteThread can initialise the fallback file handler with the same
     * settings.
     */
    private Config km_config;

    public SSLServerSecurityEventHandler() {
    }

    @Override
    public void init(Config properties) throws KLMException {
        debug.entry("audit", CLASS_NAME, "init");
        try {
        	//get audit configure from properties, configure file
        	server = (String) properties.get(SERVER);
        	// A missing host makes trim throw, and the catch turns that into CTGKM7004E; a missing
        	// or non-numeric port on the next line ends the same way.
        	server = server.trim();
        	port = new Integer(((String) properties.get(PORT)).trim()).intValue();            
        }catch(Exception ex){
        	debug.trace("audit", CLASS_NAME, "init", ex);
        	debug.exit("audit", CLASS_NAME, "init");
            throw new KLMException("CTGKM7004E");
        }
        
        // A host that is empty after trimming is rejected here rather than in the catch.
        if ((server !=null) && (server.length()>0)){
        		if (port == null){
        			debug.trace("audit", CLASS_NAME, "init","Syslog Server port information missing");
        			debug.exit("audit", CLASS_NAME, "init");
                    throw new KLMException("CTGKM7004E");
        		}
        	// The timeout is in milliseconds, for setSoTimeout, and is 10000 when the key is
        	// absent, empty or not a number.
        	int defaultTimeOut=10000;
        	String strTimeOut = (String) properties.get(TIMEOUT);
        	if (strTimeOut == null || strTimeOut.isEmpty() ) {
        		timeout=defaultTimeOut;
        	} else {
        		try{
    				// The configured value counts minutes, so "2" gives 2*60*1000 = 120000 ms; int
    				// multiplication overflows for values above 35791.
    				timeout = new Integer(strTimeOut.trim()).intValue()*60*1000; // use minutes 	
    			} catch(NumberFormatException e) {
    				debug.trace("audit", CLASS_NAME, "init", "Timeout not a number", e);
    				timeout=defaultTimeOut;
    			}
        	}
        	
        	km_config=properties;
        	// The connection is opened during init, so a host that is unreachable or refuses TLS
        	// makes init fail with CTGKM7004E.
        	createConnection();
        }else{
            debug.trace("audit", CLASS_NAME, "init", "Syslog Server information missing");
            debug.exit("audit", CLASS_NAME, "init");
            throw new KLMException("CTGKM7004E");
        }
        // Reached only after a successful connection, since every other path above throws.
        debug.trace("audit", CLASS_NAME, "init", "Timeout value = "+ timeout);
        debug.exit("audit", CLASS_NAME, "init");
    }
    
    /**
     * Builds a TLS context from the IBMJSSE2 provider with the outbound key and trust managers,
     * and a null SecureRandom lets the provider choose its own. Any failure, including a missing
     * provider, becomes CTGKM7004E.
     */
    private void setSSL() throws KLMException {

    	try {
    		sslContext = SSLContext.getInstance("TLS","IBMJSSE2");
    		sslContext.init(new KeyManager[] { SKLMOutboundKeyManager.getNewInstance() },
    	             new TrustManager[] { SKLMOutboundTrustManager.getNewInstance() },
    	              null);   
    		sslSocketFactory=sslContext.getSocketFactory();

    		 debug.trace("audit", CLASS_NAME, "createConnecrion", "SYSLOG ordinal: "+KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal());
	     } catch (Exception e) {
	    	 debug.trace("audit", CLASS_NAME, "init", e);
	    	 debug.exit("audit", CLASS_NAME, "createConnection");
	    	 throw new KLMException("CTGKM7004E"); 
	     }
    	
	  } 

    	    /**
    	     * Opens the socket with the factory that setSSL has just built, so the TLS settings
    	     * are read again for each connection; the handshake itself waits for the first write.
    	     */
    	    private void createConnection()throws KLMException{
    	    	debug.entry("audit", CLASS_NAME, "createConnection");
    	    	setSSL();
    	    	debug.trace("audit", CLASS_NAME, "createConnection", "Establish connect to server");
    	        try {
    	        	debug.trace("audit", CLASS_NAME, "createConnection", "Open socket to server.");
    	           // A failure to resolve the name or to connect lands in the catch and is
    	           // reported as CTGKM7004E.
    	           InetAddress host = InetAddress.getByName(SSLServerSecurityEventHandler.server);
    	           ssl_sock = (SSLSocket) sslSocketFactory.createSocket(host, SSLServerSecurityEventHandler.port);
    	           if (ssl_sock == null) {
    	        	   debug.trace("audit", CLASS_NAME, "createConnection", "Unable to open socket to server: " + host + " backup.ClientPort" + SSLServerSecurityEventHandler.port+" "+SSLServerSecurityEventHandler.port);
    	        	   debug.exit("audit", CLASS_NAME, "createConnection");
    	        	   throw new KLMException("CTGKM7004E"); 
    	           }
    	           // setSoTimeout limits blocking reads on the socket; the writes in writeToServer
    	           // are not bounded by it.
    	           ssl_sock.setSoTimeout(timeout);
    	           OutputStream outToServer = ssl_sock.getOutputStream();
    	           out = new DataOutputStream(outToServer);
    	           
    	        } catch (Exception e) {
    	        	debug.trace("audit", CLASS_NAME, "init", e);
    	        	debug.exit("audit", CLASS_NAME, "createConnection");
    	        	throw new KLMException("CTGKM7004E"); 
    	        }
    	        
    	        debug.exit("audit", CLASS_NAME, "createConnection");
    	    }
    	    
    	    /**
    	     * Drops the current socket and opens a fresh one using the host and port stored by the
    	     * last init.
    	     */
    	    private void reconnect() throws KLMException{
    	    	debug.entry("audit", CLASS_NAME, "reconnect");
    	    	shutdown();
    	    	createConnection();
    	    	debug.exit("audit", CLASS_NAME, "reconnect");
    	    }

    @Override
    public void handleEvent(Security_Event event) throws KLMException{
    	// A single event goes through the same batch path, so it is also written asynchronously.
    	handleEvents(new Security_Event[]{event});
    }
    
    @Override
    public void handleEvents(Security_Event[] events) throws KLMException{

    	 debug.entry("audit", CLASS_NAME, "handleEvents");
    	//write audit message to tcp client socket
    	 if (events.length > 0) {
    		debug.trace("audit", CLASS_NAME, "handleEvents", "start writeThread");
	        // Each call starts its own thread and returns at once, so write errors never reach the
	        // caller. Threads from separate calls share one stream and are not ordered relative to
	        // each other.
	        WriteThread thread = new WriteThread(events);
	        thread.start();
    	 }
        debug.exit("audit", CLASS_NAME, "handleEvents");
    }

    /**
     * Converts each event to its syslog text with TKLMUtil.getSyslog and encodes it in the
     * platform default charset; the result holds one buffer per event, in the same order.
     */
    private ByteBuffer[] parseEvents(Security_Event[] events) {
    	debug.entry("audit", CLASS_NAME, "parseEvents");
    	ByteBuffer[] result = new ByteBuffer[events.length];
    	for (int i=0; i<events.length; i++) {
    		byte[] eventData = TKLMUtil.getSyslog(events[i]).getBytes();
    		// wrap shares the byte array, which writeToServer later sends whole through array().
    		result[i] = ByteBuffer.wrap(eventData);
    	}
    	debug.exit("audit", CLASS_NAME, "parseEvents");
    	return result;
    }

    @Override
    public void shutdown() {
    	
    	debug.entry("audit", CLASS_NAME, "shutdown");
    	// Flushes before closing so buffered bytes reach the server; an IOException is only
    	// traced, so shutdown never throws.
    	try {
    		if (out != null) {
    			out.flush();
    			out.close();
    		}
    		if (ssl_sock != null) {
    			ssl_sock.close();
    			ssl_sock = null;
    		}
    	} catch (IOException e) {
    		debug.trace("audit", CLASS_NAME, "handleEvents", e);
    	}
    	
    	debug.exit("audit", CLASS_NAME, "shutdown");
    }
    
    @Override
    public void refresh(Config config) {
    }

	@Override
	public String getType() {
		return "SSL_Server";
	}
	
	 /**
	  * Writes every buffer back to back with no separator added, so any framing between messages
	  * comes only from the text getSyslog produced.
	  */
	 public void writeToServer(ByteBuffer[] eventData) throws Exception{
		 debug.entry("audit", CLASS_NAME, "writeToServer");
		 if ((out!=null) && (eventData!=null)) {

			 for (int i=0; i<eventData.length; i++){
				 out.write(eventData[i].array());
			 }
				
		 } else{
			 debug.trace("audit", CLASS_NAME, "handleEvents", "Error: not able to send audit message to server");
			 // Throwing here, when no stream is open or no data was given, sends WriteThread into
			 // its file fallback.
			 throw new KLMException();
		 }
		 debug.exit("audit", CLASS_NAME, "writeToServer");
	 }
	 
	
    /**
     * Runs one batch off the caller's thread, using the outer instance's stream and km_config.
     */
    class WriteThread extends Thread {
        private Security_Event[] events;
        private String CLASS_NAME = "WriteThread";

        public WriteThread(Security_Event[] eventData) {
        	this.events = eventData;
        }

        @Override
        public void run() {
        	debug.entry("audit", CLASS_NAME, "run");
        	if (events.length > 0) {
	        	ByteBuffer[] eventData = null;
        		// parseEvents sits outside the try, so an exception while building the syslog text
        		// ends the thread without the fallback.
        		eventData = parseEvents(events);
	        	try {
	        		writeToServer(eventData);
	        	} catch (Exception e) {
	        		debug.trace("audit", CLASS_NAME, "run", "Error: "+e);
	                try {
	                	debug.trace("audit", CLASS_NAME, "init"
	        					,"Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
	                	// On any write failure the whole batch is handed to a newly created and
	                	// initialised file handler, including messages already sent before the
	                	// error.
	                	String hdrClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";
	        			SecurityEventHandler hdr = SecurityEventHandler.getInstance(hdrClass);
	                    hdr.init(km_config);
	        			hdr.handleEvents(events);
	                }
	                catch (Exception e1) {
		        		// If the fallback fails too, the events are only traced and the thread
		        		// ends.
		        		debug.trace("audit", CLASS_NAME, "run", "Unable to write log"+e1);
	        			
	        		}
	        		
	            }
        	}
            debug.exit("audit", CLASS_NAME, "run");
        }
    }
    
}
