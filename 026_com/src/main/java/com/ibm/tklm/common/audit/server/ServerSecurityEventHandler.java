/*
 * Sends audit security events to a syslog server over a plain TCP socket, and falls back to a
 * local file handler when a send fails. init reads the host, port and timeout from the Config.
 * createConnection then opens the socket and keeps a DataOutputStream on it for later writes, so
 * init must succeed before events are sent. handleEvents gives each batch to a new WriteThread,
 * which turns the events into syslog bytes through parseEvents and writes them with writeToServer.
 * shutdown flushes and closes the stream and the socket.
 */
package com.ibm.tklm.common.audit.server;

import com.ibm.tklm.common.audit.SecurityEventHandler;
import com.ibm.tklm.common.audit.SecurityEventHandlerSpi;
import com.ibm.tklm.common.audit.Security_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class ServerSecurityEventHandler extends SecurityEventHandlerSpi {

	public static final String SERVER = "Audit.syslog.server.host"; //in config file
    public static final String PORT = "Audit.syslog.server.port"; // in config file
    public static final String TIMEOUT = "TransportListener.tcp.timeout";
    private static final String CLASS_NAME = "ServerSecurityEventHandler";
    /**
     * Static, so all instances share the host, port and timeout from the latest init.
     */
    private static String server;
    private static Integer port, timeout;
    /**
     * Opened by createConnection and closed by shutdown.
     */
    private Socket socket = null;
    private DataOutputStream out = null;
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Saved in init for the file handler that WriteThread creates when a write fails.
     */
    private Config km_config;

    public ServerSecurityEventHandler() {
    }

    @Override
    public void init(Config properties) throws KLMException {
    	 // set up connection to server, set out
        debug.entry("audit", CLASS_NAME, "init");
        try {
        	// The host is used untrimmed; a missing value passes this step and is rejected by the
        	// length check below.
        	server = (String) properties.get(SERVER);
        	// A port that is missing, non-numeric or padded with spaces makes the Integer
        	// constructor throw, and this is reported as CTGKM7004E.
        	port = new Integer((String) properties.get(PORT)).intValue();            
        }catch(Exception ex){
        	debug.trace("audit", CLASS_NAME, "init", ex);
        	debug.exit("audit", CLASS_NAME, "init");
            throw new KLMException("CTGKM7004E");
        }
        
        if ((server !=null) && (server.length()>0)){
        		if (port == null){
        			debug.trace("audit", CLASS_NAME, "init","Syslog Server port information missing");
        			debug.exit("audit", CLASS_NAME, "init");
                    throw new KLMException("CTGKM7004E");
        		}
        	// The timeout defaults to 10000 ms when the key is absent, empty or not a number.
        	int defaultTimeOut=10000;
        	String strTimeOut = (String) properties.get(TIMEOUT);
        	if (strTimeOut == null || strTimeOut.isEmpty() ) {
        		timeout=defaultTimeOut;
        	} else {
        		try{
    				// The configured value is in minutes, so "5" becomes 5*60*1000 = 300000 ms.
    				timeout = new Integer(strTimeOut.trim()).intValue()*60*1000; // use minutes 	
    			} catch(NumberFormatException e) {
    				debug.trace("audit", CLASS_NAME, "init", "Timeout not a number", e);
    				timeout=defaultTimeOut;
    			}
        	}       	        
        }else{
            debug.trace("audit", CLASS_NAME, "init", "Syslog Server information missing");
            debug.exit("audit", CLASS_NAME, "init");
            throw new KLMException("CTGKM7004E");
        }
        debug.trace("audit", CLASS_NAME, "init", "Timeout value = "+ timeout);
        // Stored before connecting, so km_config is set only once the settings have been accepted.
        km_config=properties;
        // Connects during init, so a refused or unresolved host makes init throw CTGKM7004E.
        createConnection();
        debug.exit("audit", CLASS_NAME, "init");
    }
    
	  private void createConnection()throws KLMException{
		  debug.entry("audit", CLASS_NAME, "createConnection");
	        try {
	           // Resolves the host and connects in one step; any failure here, or while setting
	           // the timeout, becomes CTGKM7004E.
	           socket =  new Socket(server, port);
	           // The timeout bounds blocking reads only.
	           socket.setSoTimeout(timeout);
	           OutputStream outToServer = socket.getOutputStream();
	           out = new DataOutputStream(outToServer);
	           
	        } catch (Exception e) {
	        	debug.trace("audit", CLASS_NAME, "init", e);
	        	debug.exit("audit", CLASS_NAME, "createConnection");
	        	throw new KLMException("CTGKM7004E"); 
	        }
	        
	        if (out == null){
	            debug.exit("audit", CLASS_NAME, "createConnection");
	            throw new KLMException("CTGKM7004E"); 
	        }
	        debug.exit("audit", CLASS_NAME, "createConnection");
	 }
	 
	 /**
	  * Closes the current socket and opens a new one from the stored host and port.
	  */
	 private void reconnect() throws KLMException{
		    debug.entry("audit", CLASS_NAME, "reconnect");
		    shutdown();
		    createConnection();
		    debug.exit("audit", CLASS_NAME, "reconnect");
	 }

    @Override
    public void handleEvent(Security_Event event) throws KLMException{
    	// Wraps the event so it follows the same asynchronous batch path.
    	handleEvents(new Security_Event[]{event});
    }
    
    @Override
    public void handleEvents(Security_Event[] events) throws KLMException{

    	 debug.entry("audit", CLASS_NAME, "handleEvents");
    	//write audit message to tcp client socket
    	 if (events.length > 0) {
    		debug.trace("audit", CLASS_NAME, "handleEvents", "start writeThread");
	        // Starts a new thread per call, so handleEvents returns before anything is written;
	        // write errors are handled inside the thread.
	        WriteThread thread = new WriteThread(events);
	        thread.start();
    	 }
        debug.exit("audit", CLASS_NAME, "handleEvents");
    }

    private ByteBuffer[] parseEvents(Security_Event[] events) {
    	debug.entry("audit", CLASS_NAME, "parseEvents");
    	ByteBuffer[] result = new ByteBuffer[events.length];
    	for (int i=0; i<events.length; i++) {
    		// Takes the event text from TKLMUtil.getSyslog and encodes it in the platform default
    		// charset, giving one buffer per event, in order.
    		byte[] eventData = TKLMUtil.getSyslog(events[i]).getBytes();
    		result[i] = ByteBuffer.wrap(eventData);
    	}
    	debug.exit("audit", CLASS_NAME, "parseEvents");
    	return result;
    }

    @Override
    public void shutdown() {
    	
    	debug.entry("audit", CLASS_NAME, "shutdown");
    	// Flush comes before close so buffered messages are sent; IO errors are only traced.
    	try {
    		if (out != null) {
    			out.flush();
    			out.close();
    		}
    		if (socket != null) {
    			socket.close();
    			socket = null;
    		}
    	} catch (IOException e) {
    		debug.trace("audit", CLASS_NAME, "shutdown", "Error: "+e);
    	}
    	
    	debug.exit("audit", CLASS_NAME, "shutdown");
    }
    
    @Override
    public void refresh(Config config) {
    }

	@Override
	public String getType() {
		return "Server";
	}
	
	 /**
	  * Sends the backing array of each buffer in order, with no separator between messages.
	  */
	 public void writeToServer(ByteBuffer[] eventData) throws Exception{
		 debug.entry("audit", CLASS_NAME, "writeToServer");
		 if ((out!=null) && (eventData!=null)) {
				for (int i=0; i<eventData.length; i++){
					out.write(eventData[i].array());
				}
		 } else{
			 // With no stream or no data this only traces and returns normally, so in that case
			 // WriteThread does not use its file fallback.
			 debug.trace("audit", CLASS_NAME, "writeToServer", "Error: not able to send audit message to server");
		 }
		 debug.exit("audit", CLASS_NAME, "writeToServer");
	 }
	 
	
    /**
     * Carries one batch; run uses the outer handler's stream, its parsing and km_config.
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
        		// Built outside the try, so a failure while formatting ends the thread without the
        		// fallback.
        		eventData = parseEvents(events);
	        	try {
	        		writeToServer(eventData);
	        	} catch (Exception e) {
	        		debug.trace("audit", CLASS_NAME, "run", "Error: "+e);
	                try {
	                	debug.trace("audit", CLASS_NAME, "init"
    					,"Conitinuing - using default audit handler class com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler");
                        // Any write exception sends the full batch to a newly created file handler
                        // initialised with the saved Config.
                        String hdrClass = "com.ibm.tklm.common.audit.file.SimpleFileSecurityEventHandler";
                		SecurityEventHandler hdr = SecurityEventHandler.getInstance(hdrClass);
                        hdr.init(km_config);
                		hdr.handleEvents(events);
	                } catch (Exception e1) {
	                	// A failure in the fallback is only traced.
	                	debug.trace("audit", CLASS_NAME, "run", "Unable to write log"+e1);
	                }
	        		
	            }
        	}
            debug.exit("audit", CLASS_NAME, "run");
        }
    }
    
}
