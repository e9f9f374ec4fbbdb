/*
 * Listens on a TCP port and hands each accepted connection to a new connection handler supplied by
 * the session manager. configure reads the port from the configuration and setContext supplies the
 * session manager. listen then binds the server socket, wakes threads waiting on the session
 * manager, and loops on accept. The status field, shared by listen and stopListening, lets the
 * accept loop tell a stop request from a socket error that needs a rebind. Unrecoverable failures
 * stop listening, are reported through the session manager and leave listen as a RuntimeException.
 */
package com.ibm.tklm.keyserver.ekm.transport.server;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EkmSessionManager;
import com.ibm.tklm.keyserver.ekm.transport.ConnectionHandler;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportBase;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The listener thread gets notified by a call to the sessionManager's
 * notifyAll() method in the following 4 occasions: 1.During startup when
 * ServerSocket is successfully bound to the port 2.During startup when
 * ServerSocket encountered an exception 3.When the ServerSocket was bound to
 * the port again after a socket error 4.When the thread was stopped with an
 * error or an exception
 * 
 */
public class SocketServerTransport extends TransportBase {
	/**
	 * Set by configure or setPort and bound by listen; configure rejects zero and negative values.
	 */
	private int port;
	/**
	 * Every bind and rebind runs under this object's lock and ends with notifyAll on it. The same
	 * object creates the connection handlers and receives reported errors.
	 */
	private EkmSessionManager context;
	private KMSDebug debug = KMSDebug.getInstance();
	private HashMap attributes;
	private Config config;
	/**
	 * Replaced on each rebind and set to null by stopListening. listen needs configure and
	 * setContext first, because it binds to port and locks on context.
	 */
	private ServerSocket serverSocket;
	/**
	 * It is 0 until the first listen, 1 while bound and -1 once stopListening has run. After an
	 * exception the accept loop checks for -1 to tell a stop from a real error.
	 */
	private int status;
	private PropertyResource messageResource = new PropertyResource(strings[30]);
	private PropertyResource errorResource = new PropertyResource(strings[17]);
	private int retryCount;
	/**
	 * Both constants are assigned at the end of the static block from the string table.
	 */
	public static final String PORT_PROPERTY;
	public static final String PORT_PROPERTY_FALLBACK;

	@Override
	public void configure(Config config) throws TransportException,
			KLMException {
		this.config = config;
		// The primary key is read first, and the fallback key is tried only when it gives null.
		Object portProperty = config.get(strings[5]);
		
		if (portProperty == null) {
			// indexOf("") is always 0, so this just drops the first character of the fallback
			// constant to form the lookup key.
			String fallbackKey = PORT_PROPERTY_FALLBACK.substring(PORT_PROPERTY_FALLBACK
					.indexOf("")+1);
							
			portProperty = config.get(fallbackKey);
		}

		if (portProperty != null) {
			try {

				// The value is trimmed before parsing, so " 3801 " gives port 3801. A non-numeric
				// value throws NumberFormatException, which is handled below.
				port = new Integer(((String) portProperty).trim()).intValue();
				// "0" parses but is rejected here, and so is any negative number.
				if (port <= 0) {
					throw new KLMException(messageResource.getString(strings[18]));
				}
			} catch (NumberFormatException e) {
				debug.trace(strings[34], strings[26], strings[3],e);
				// When the parser supplies a message, it is appended to the localized text so the
				// bad value shows in the error.
				String s1 = e.getLocalizedMessage();
				if (s1 != null)
					throw new KLMException(messageResource.getString(strings[9]) + " " + s1);
				throw new KLMException(messageResource.getString(strings[9]));
			}
		} else {
			debug.trace(strings[34], strings[26],
					strings[24],strings[1]);
			// With neither key present the failure is a TransportException, not a KLMException.
			throw new TransportException(messageResource.getString(strings[22]));
		}
	}

	@Override
	public int getPort() {
        
		return port;
	}
@Override
	public EkmSessionManager getContext() {
		return context;
	}
@Override
	public void setContext(EkmSessionManager context) {
		this.context = context;
	}

	@Override
	public void listen() {
		// Binding under the session manager's lock means a waiting thread is woken only after
		// serverSocket and status are set, or after a failed bind has marked the transport
		// stopped.
		synchronized (context) {
			try {
				serverSocket = new ServerSocket(port);
				onServerSocketBound(serverSocket);
				status = 1; // listening
			} catch (Exception e) {
				e.printStackTrace();
				debug.trace(strings[34], strings[26],strings[2],e);
				// On a failed bind, status becomes -1 before the notify, so a waiter can see the
				// failure through getStatus. listen then returns without accepting.
				stopListening();
				context.notifyAll();
				return;
			}
			context.notifyAll();
		}

		// Both branches run the same accept-and-recover loop. The container branch also polls once
		// a second for activation before each accept.
		boolean isWebSphere = PropertyChecker.isRunningInContainer();
		     
		if (isWebSphere) { 
			while (true) {
				try {
					// wait until the server is activated before accepting connections
					while(!TKLMUtil.isSKLMActivated()){
						//sleep before checking again
						Thread.sleep(1000);
					}
					
					debug.trace(strings[34], strings[26],strings[0],strings[10] +port);
					// This blocks until a client connects. When stopListening closes the socket,
					// accept throws and control passes to the catch block.
					Socket socket = serverSocket.accept();
					debug.trace(strings[34], strings[26],strings[0],strings[36] +(!socket.isClosed()));
					// Each connection gets its own transport, configured from the same config, and
					// its own handler from the session manager. The handler is started and the
					// loop goes straight back to accept.
					SocketTransport transport = new SocketTransport(socket);
					transport.configure(config);
					ConnectionHandler connectionHandler = context.createClient();
					connectionHandler.setContext(context);
					connectionHandler.setTransport(Transport
							.getInstance(transport));
					connectionHandler.start();
				} catch (Exception e) {
				    
					// A server restart is checked before the status, so it ends the loop even when
					// status is not yet -1.
					if(RestartWebSphereServer.isServerRestarting()){
						stopListening();
						debug.trace(strings[34], strings[14],strings[0],strings[21]);
						break;
					}
					
					debug.trace(strings[34], strings[26],strings[0],e);
					
					
					// check to see if socket error was due to a stop operation
					if (status == -1) {
						debug.trace(strings[34], strings[26],strings[0],strings[15]);
						break;
					}
					
					// On a SocketException the server socket is closed and recreated once a second
					// until a bind succeeds. Waiters are then notified, as at startup.
					if (e instanceof SocketException) {
						boolean rebind = true;

						while (rebind) {
							try {
								Thread.sleep(1000); // sleep 1 sec
							} catch (Exception t) {
							}
							synchronized (context) {
								try {
									// If stopListening ran meanwhile, serverSocket is null and
									// close throws, so the catch returns because status is -1. Any
									// other failure retries after the next sleep.
									serverSocket.close();
									serverSocket = new ServerSocket(port);
									rebind = false;
									onServerSocketBound(serverSocket);
									status = 1; // listening
								} catch (Exception t1) {
									if (status == -1) {
										debug.trace(strings[34], strings[26],strings[0],strings[15]);
										return; // already stopped
									}
									continue;
								}
								context.notifyAll();
							}
						}
					} else if (e instanceof IOException) {
						// Other IOExceptions get the same rebind loop only when isRecoverable
						// accepts them; otherwise the transport stops.
						if (isRecoverable(e)) {
							debug.trace(strings[34], strings[26],strings[0],strings[25]);
							boolean rebind = true;
							while (rebind) {
								try {
									Thread.sleep(1000); // sleep 1 sec
								} catch (Exception t) {
								}
								synchronized (context) {
									try {
										serverSocket.close();
										serverSocket = new ServerSocket(port);
										rebind = false;
										onServerSocketBound(serverSocket);
										status = 1; // listening
									} catch (Exception t1) {
										if (status == -1) {
											stopListening();
											debug.trace(strings[34], strings[26],strings[0],strings[15]);
											return; // already stopped
										}
										continue;
									}
									context.notifyAll();
								}
							}
						} else {
							// The transport is marked stopped and waiters are woken before the
							// error is reported. The exception is then rethrown wrapped in a
							// RuntimeException, so listen ends carrying the original cause.
							stopListening();
							synchronized (context) {
								context.notifyAll();
							}
							reportError(e, errorResource.getString(strings[35]));
							debug.trace(strings[34], strings[26],strings[0],strings[15]);
							RuntimeException ex = new RuntimeException();
							ex.initCause(e);
							throw ex;
						}
					} else {
						stopListening();
						synchronized (context) {
							context.notifyAll();
						}
						reportError(e, errorResource.getString(strings[23]));
						debug.trace(strings[34], strings[26],strings[0],strings[15]);
						RuntimeException ex = new RuntimeException();
						ex.initCause(e);
						throw ex;
					}
				}
			}	
			
	     } else {
			
			// The loop matches the container branch but has no activation wait. It also uses
			// different trace text and a different error message for unrecoverable IOExceptions.
			while (true) {
				try {
					debug.trace(strings[34], strings[26],strings[0],strings[33] +port);
					Socket socket = serverSocket.accept();
					debug.trace(strings[34], strings[26],strings[0],strings[12] +(!socket.isClosed()));
					SocketTransport transport = new SocketTransport(socket);
					transport.configure(config);
					ConnectionHandler connectionHandler = context
							.createClient();
					connectionHandler.setContext(context);
					connectionHandler.setTransport(Transport
							.getInstance(transport));
					connectionHandler.start();
				} catch (Exception e) {
					
					
					if(RestartWebSphereServer.isServerRestarting()){
						stopListening();
						debug.trace(strings[34], strings[29],strings[0],strings[15]);
						break;
					}
					
					debug.trace(strings[34], strings[26],strings[0],e);
					
					// check to see if socket error was due to a stop operation
					if (status == -1) {
						debug.trace(strings[34], strings[26],strings[0],strings[15]);
						break;
					}
					
					if (e instanceof SocketException) {
						boolean rebind = true;

						while (rebind) {
							try {
								Thread.sleep(1000); // sleep 1 sec
							} catch (Exception t) {
							}
							synchronized (context) {
								try {
									serverSocket.close();
									serverSocket = new ServerSocket(port);
									rebind = false;
									onServerSocketBound(serverSocket);
									status = 1; // listening
								} catch (Exception t1) {
									if (status == -1) {
										debug.trace(strings[34], strings[26],strings[0],strings[15]);
										return; // already stopped
									}
									continue;
								}
								context.notifyAll();
							}
						}
					} else if (e instanceof IOException) {
						if (isRecoverable(e)) {
							debug.trace(strings[34], strings[26],strings[0],strings[32]);
							boolean rebind = true;
							while (rebind) {
								try {
									Thread.sleep(1000); // sleep 1 sec
								} catch (Exception t) {
								}
								synchronized (context) {
									try {
										serverSocket.close();
										serverSocket = new ServerSocket(port);
										rebind = false;
										onServerSocketBound(serverSocket);
										status = 1; // listening
									} catch (Exception t1) {
										if (status == -1) {
											stopListening();
											debug.trace(strings[34], strings[26],strings[0],strings[15]);
											return; // already stopped
										}
										continue;
									}
									context.notifyAll();
								}
							}
						} else {
							stopListening();
							synchronized (context) {
								context.notifyAll();
							}
							reportError(e, errorResource.getString(strings[23]));
							debug.trace(strings[34], strings[26],strings[0],strings[15]);
							RuntimeException ex = new RuntimeException();
							ex.initCause(e);
							throw ex;
						}
					} else {
						stopListening();
						synchronized (context) {
							context.notifyAll();
						}
						reportError(e, errorResource.getString(strings[23]));
						debug.trace(strings[34], strings[26],strings[0],strings[15]);
						RuntimeException ex = new RuntimeException();
						ex.initCause(e);
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the system property named in the string table equals the expected
	 * value and e is an instance of a class loaded by name. A missing property makes equals throw,
	 * and so does an unloadable class; both are caught and give false. The single & runs
	 * Class.forName even when the property does not match.
	 */
	private boolean isRecoverable(Exception e) {
		try {
			String value = System.getProperty(strings[13]);
			if (value.equals(strings[7])
					& Class.forName(strings[16]).isInstance(e))
				return true;
		} catch (Exception t) {
		}
		return false;
	}

	/**
	 * This delegates to the session manager, so setContext must have been called first.
	 */
	void reportError(Exception e, String text) {
		getContext().reportError(e, text);
	}

	/**
	 * Hook called right after the server socket has been created and bound
	 * to a port; it does nothing here.
	 * 
	 * @param socket
	 *            The server socket that is just created and bound to a port.
	 */
	private void onServerSocketBound(ServerSocket socket)
			throws IOException, KLMException {

	}

	@Override
	public void stopListening() {
		debug.entry(strings[27], strings[6],strings[11]);
		// Status is set before the close so the exception from the blocked accept is read as a
		// stop, not as a socket error.
		status = -1; // stopped
		// A repeated call, or one made before listen, only sets the status.
		if (serverSocket == null)
			return;
		try {
			serverSocket.setSoTimeout(1);
			serverSocket.close();
		} catch (IOException e) {
			debug.trace(strings[34], strings[26],strings[19],e);
		}
		// The field is cleared even when close failed, so later calls skip the close.
		serverSocket = null;
	}

	@Override
	public void setPort(int port) {
		this.port = port;

	}

	@Override
	public void setOption(String name, Object value) {

	}

	@Override
	public List getProtocolNames() {
		// A new one-element list is built on each call, so a caller can change it without
		// affecting the transport.
		List protocolNames = new ArrayList();
		protocolNames.add(strings[8]);
		return protocolNames;
	}

	@Override
	public Object getConfigValue(String o) {
		try {
			// A configuration error is traced and returned as null. A null result therefore means
			// either an absent key or a failed lookup.
			return config.get(o);
		} catch (KLMException e) {
			debug.trace(strings[34], strings[26],strings[20],e);
			return null;
		}
	}
	
	@Override
	public String getTransportName() {
		return strings[4];
	}
	
	@Override
	public int getStatus() {
		return status;
	}
	
	private static final String[] strings;
	static {
		// Fills the 37-entry string table used throughout the class. The packed text is split into
		// parts: the first part is three characters long, and after each part the next character
		// gives the next part's length.
		String[] decoded = new String[37];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 3;
		int pos = -1;
		int key = 127;
		boolean lastBlock = false;
		// each entry is XOR-encoded with the block key and a rotating 7-value mask
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 3;
					break;
				}
				// Each character is XORed with the block key combined with a mask picked by its
				// position modulo 7. For example, position 8 gives 8 % 7 = 1, mask 29, and 127 ^
				// 29 = 98 under the first key.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			// Once the first block is used up, a second block is decoded with key 94 and a
			// starting part length of 10 ('\n'). lastBlock ends the loop after that block.
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\n';
			pos = -1;
			key = 94;
			lastBlock = true;
		}
		// The port constants read from the finished table, so they are set only after both blocks
		// are decoded.
		strings = decoded;
		PORT_PROPERTY = strings[28];
		PORT_PROPERTY_FALLBACK = strings[31];
	}
}
