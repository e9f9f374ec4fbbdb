package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EkmSessionManager;
import com.ibm.tklm.keyserver.ekm.transport.BaseTransport;
import com.ibm.tklm.keyserver.ekm.transport.Connection2;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Server side socket transport: listens on the configured port and hands each
 * accepted connection to the session manager.
 */
public class SocketServerTransport extends BaseTransport {
	
	private static final String[] lookupStrings;
	
	// decodes the obfuscated lookup table
	static {
		String[] tmp = new String[37];
		int tmpIndex = 0;

		String data = "";
		int dataLength = data.length();
		char delim = '\u001b';
		int start = -1;
		int key = 116;
		boolean lastPart = false;
		while (true) {
			start++;
			char[] encodedDataChars = data.substring(start, start + delim).toCharArray();
			for (int pos = 0; pos < encodedDataChars.length; pos++) {
				int mask;
				switch (pos % 7) {
				case 0: mask = 36;
				break;
				case 1: mask = 78;
				break;
				case 2: mask = 70;
				break;
				case 3: mask = 73;
				break;
				case 4: mask = 72;
				break;
				case 5: mask = 68;
				break;
				default: mask = 36;
				break;
				}
				encodedDataChars[pos] = (char) (encodedDataChars[pos] ^ (key ^ mask));
			}
			tmp[tmpIndex++] = new String(encodedDataChars).intern();
			start += delim;
			if (start < dataLength) {
				delim = data.charAt(start);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				delim = '\u0004';
				start = -1;
				key = 64;
				lastPart = true;
			} else {
				break;
			}
		}
		lookupStrings = tmp;
		SERVICE_NAME = lookupStrings[23];
		PORT_KEY = lookupStrings[3];
	}
	
	public static final String SERVICE_NAME; 
	public static final String PORT_KEY;

            
    private int port;

    private int retryLimit;

    private EkmSessionManager server;
    
    private KMSDebug debug = KMSDebug.getInstance();
    private HashMap properties;
    private Config config;
    private ServerSocket serverSocket;
    private int state;
    private PropertyResource messages = new PropertyResource(lookupStrings[36]);
    private PropertyResource errorMessages = new PropertyResource(lookupStrings[12]);
    
    public SocketServerTransport() {
        super();
    }
    
    @Override
    public void configure(Config config) throws TransportException, KLMException {
        this.config = config;
        Object val, valPort;
        if ((val = config.get(lookupStrings[7])) == null) {
        	valPort = config.get(PORT_KEY.substring(PORT_KEY.indexOf("")+1));
        	if (valPort != null)
        		val = valPort;
        }
        if (val == null) {
        	debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[35],lookupStrings[18]);
        	throw new TransportException(messages.getString(lookupStrings[11]));
        }
        try {
            port = new Integer(((String)val).trim()).intValue();
            if (port <= 0)
                throw new KLMException(messages.getString(lookupStrings[30]));
        } catch (NumberFormatException nfe) {
            debug.trace(lookupStrings[2], lookupStrings[19], lookupStrings[32], nfe);
            String msg = nfe.getLocalizedMessage();
            if (msg != null)
                throw new KLMException(messages.getString(lookupStrings[34]) + " " + msg);
            throw new KLMException(messages.getString(lookupStrings[34]));
        }
    }

    @Override
    public int getPort() {
        return port;
    }

	@Override
	public EkmSessionManager getServer() {
		return server;
	}

	@Override
	public void setServer(EkmSessionManager server) {
		this.server = server;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void acceptLoop() {
		synchronized (server) {
			try {
                serverSocket = new ServerSocket(port);
				configureSocket(serverSocket);
				state = 1;
            }  catch (Exception ex) {
            	ex.printStackTrace();
                debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[1], ex);
				stop();
				server.notifyAll();
				return;
            }
            server.notifyAll();
		}
		boolean inContainer = PropertyChecker.isRunningInContainer();
        boolean retry = true;  
		while (true) {
			try {
				
				if (inContainer) {
					while (TKLMUtil.isSKLMActivated() == false) {
						Thread.sleep(1000);
					}
				}
					
				// accept new connection if received
				debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],(inContainer ? lookupStrings[21] : lookupStrings[25]) + port);
				Socket socket = serverSocket.accept();
				debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24], (inContainer ? lookupStrings[8] : lookupStrings[29]) + !socket.isClosed());
				// setup transport
				SocketTransport trans = new SocketTransport(socket);
				trans.setConfig(config);
				
				// setup server connection
				Connection2 conn = server.createConnection();
				conn.setServer(server);
				conn.setTransport(Transport.getInstance(trans));
				// start communicating
				conn.start();
            } catch (Exception ex) {
            	if (RestartWebSphereServer.isServerRestarting()) {
                    stop();
                    debug.trace(lookupStrings[22], inContainer ? lookupStrings[16] : lookupStrings[13],lookupStrings[24], inContainer ? lookupStrings[0] : lookupStrings[5]);
                    return;
            	}
            	
            	debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24], ex);
            	
                if (state == -1) {
                    debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],lookupStrings[5]);
                    return;
                }
                
                if (ex instanceof SocketException) {
                    retry = true;
                    while (retry) {
                        try {Thread.sleep(1000);} catch (InterruptedException ie) {}
        				synchronized (server) {
                            try {
                                serverSocket.close();
                                serverSocket = new ServerSocket(port);
                				retry = false;
                				configureSocket(serverSocket);
                                state = 1;
                            }  catch (Exception e) {
                                if (state == -1) {
                                    debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],lookupStrings[5]);
                                    return;
                                }
                				continue;
                            }
        					server.notifyAll();
        				}
                    }
                } else if (ex instanceof java.io.IOException) {
                    if (isRecoverable(ex)) {                
                        debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],inContainer ? lookupStrings[6] : lookupStrings[15]);
                        retry = true;
                        while (retry) {
                            try {Thread.sleep(1000);} catch (InterruptedException ie) {}
            				synchronized (server) {
                                try {
                                    serverSocket.close();
                                    serverSocket = new ServerSocket(port);
                    				retry = false;
                    				configureSocket(serverSocket);
                                    state = 1;
                                } catch (Exception e) {
                                    if (state == -1) {
                                        stop();
                                        debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],lookupStrings[5]);
                                        return;
                                    }
                    				continue;
                                }
                				server.notifyAll();
            				}
                        }
                        continue;
                    } else {
                    	stop();
						synchronized (server) {
							server.notifyAll();
						}
                        String description = errorMessages.getString(inContainer ? lookupStrings[28] : lookupStrings[20]);
                        // report the error through the session manager
                        reportError(ex,description);
                        debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],lookupStrings[5]);
                        throw (RuntimeException) new RuntimeException().initCause(ex);
                    }
                } else {
                	stop();
						
					synchronized (server) {
						server.notifyAll();							
					}
                    
                    String description = errorMessages.getString(lookupStrings[20]);
                    // report the error through the session manager
                    reportError(ex,description);
                    debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[24],lookupStrings[5]);
                    throw (RuntimeException) new RuntimeException().initCause(ex);
                }
            }
		}	
	}

    private boolean isRecoverable(Exception ex) {
        try {
            String propertyValue = System.getProperty(lookupStrings[31]);
            if (propertyValue.equals(lookupStrings[33]) &
                Class.forName(lookupStrings[4]).isInstance(ex)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    void reportError(Exception ex, String description) {
        getServer().reportError(ex,description);            
    }
    
    private void configureSocket(ServerSocket socket) throws IOException, KLMException {
        // no socket options are applied
    }

	@Override
	public void stop() {
        debug.entry(lookupStrings[22], lookupStrings[14],lookupStrings[9]);
		state = -1;
		if (serverSocket == null) {
			return;
		}
		try {
			serverSocket.setSoTimeout(1);
			serverSocket.close();
		} catch (java.io.IOException ioe) {
			debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[26], ioe);
		}
		serverSocket = null;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setProperty(String name, Object val) {
	}

	@Override
	public List getConfigKeys() {
		List keys = new ArrayList();
		keys.add(lookupStrings[17]);
		return keys;
	}

	@Override
	public Object getConfigValue(String name) {
        try {
			return config.get(name);
		} catch (KLMException kmse) {
            debug.trace(lookupStrings[22], lookupStrings[14],lookupStrings[10], kmse);
			return null;
		}
	}

	@Override
	public String getTransportName() {
		return lookupStrings[27];
	}
	
	@Override
	public int getState() {
		return state;
	}

}
