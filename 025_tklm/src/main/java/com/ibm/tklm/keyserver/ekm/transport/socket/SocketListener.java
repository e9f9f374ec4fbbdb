package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.transport.ConfigException;
import com.ibm.tklm.keyserver.ekm.transport.ListenerThread;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class can be used to listen for socket connections and communicate with clients using the EKM protocol. By itself, this class has
 * no authentication mechanism and messages are transmitted over a plain socket.
 */
public class SocketListener extends TransportBase {
	public static final String SERVICE_NAME;
	public static final String PROTOCOL_NAME;

	private int port;
	@SuppressWarnings("unused")
	private int retryCount;
	private EkmManager keyServer;
	private KMSDebug debug;
	@SuppressWarnings("unused")
	private HashMap attributes;
	private Config config;
	private ServerSocket serverSocket;
	// 1 while listening, -1 after close()
	private int listenState;
	private PropertyResource messages;
	private PropertyResource errorMessages;
	private static final String[] STRINGS;
	static {
		String[] decoded = new String[37];
		int count = 0;
		// each block: the first entry length is fixed, every later entry is preceded by its length character
		String data = "";
		int length = 3;
		int offset = -1;
		while (true) {
			offset++;
			decoded[count++] = decode(data.substring(offset, offset + length), 124);
			offset += length;
			if (offset >= data.length()) {
				break;
			}
			length = data.charAt(offset);
		}
		data = "";
		length = 4;
		offset = -1;
		while (true) {
			offset++;
			decoded[count++] = decode(data.substring(offset, offset + length), 19);
			offset += length;
			if (offset >= data.length()) {
				break;
			}
			length = data.charAt(offset);
		}
		STRINGS = decoded;
		SERVICE_NAME = STRINGS[30];
		PROTOCOL_NAME = STRINGS[19];
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 7;
				break;
			case 2:
				mask = 44;
				break;
			case 3:
				mask = 61;
				break;
			case 4:
				mask = 73;
				break;
			case 5:
				mask = 16;
				break;
			default:
				mask = 2;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Creates the listener and loads its message resources.
	 */
	public SocketListener() {
		debug = KMSDebug.getInstance();
		messages = new PropertyResource(STRINGS[24]);
		errorMessages = new PropertyResource(STRINGS[34]);
	}

	/**
	 * This method is used for the configure.
	 * 
	 * @param passedConfig
	 *            -a passed argument containing Config.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	@Override
	public void configure(Config passedConfig) throws ConfigException, KLMException {
		Object obj = null;
		config = passedConfig;
		obj = config.get(STRINGS[31]);
		if (obj == null) {
			String str = STRINGS[19];
			String prop = str.substring(str.indexOf("")+1);
			obj = config.get(prop);
		}
		if (obj == null) {
			debug.trace(STRINGS[13], STRINGS[21], STRINGS[20], STRINGS[33]);
			throw new ConfigException(messages.getString(STRINGS[29]));
		}
		try {
			port = (new Integer(((String) obj).trim())).intValue();
			if (port <= 0) {
				throw new KLMException(messages.getString(STRINGS[17]));
			}
		} catch (NumberFormatException nfe) {
			debug.trace(STRINGS[27], STRINGS[5], STRINGS[35], nfe);
			String localizedException = nfe.getLocalizedMessage();
			if (localizedException != null) {
				throw new KLMException(messages.getString(STRINGS[36]) + " " + localizedException);
			} else {
				throw new KLMException(messages.getString(STRINGS[36]));
			}
		}
	}

	/**
	 * This method is used for the getPort.
	 * 
	 * @return int - this method returns int.
	 * 
	 */
	@Override
	public int getPort() {
		return port;
	}

	/**
	 * This method is used for the getKeyServer.
	 * 
	 * @return EkmManager - this method returns EkmManager.
	 * 
	 */
	@Override
	public EkmManager getKeyServer() {
		return keyServer;
	}

	/**
	 * This method is used for the setKeyServer.
	 * 
	 * @param keyServer
	 *            -a passed argument containing EkmManager.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	@Override
	public void setKeyServer(EkmManager keyServer) {
		this.keyServer = keyServer;
	}

	/**
	 * This method is used for the listen.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	@Override
	public void listen() {
		ListenerThread lt = null;
		synchronized (keyServer) {
			try {
				serverSocket = new ServerSocket(port);
				afterBind(serverSocket);
				listenState = 1;
			} catch (Exception e) {
				e.printStackTrace();
				debug.trace(STRINGS[13], STRINGS[21], STRINGS[4],e);
				close();
				keyServer.notifyAll();
				return;
			}
			keyServer.notifyAll();
		}

		final boolean inContainer = PropertyChecker.isRunningInContainer();
		while (true) {
			Socket socket = null;
			try {
				if (inContainer){
					while (!TKLMUtil.isSKLMActivated()){
						Thread.sleep(1000);
					}
				}
				debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[inContainer ? 23 : 9]+port);
				socket = serverSocket.accept();
				debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[inContainer ? 12 : 14]+(!socket.isClosed()));
				SocketTransport transport = new SocketTransport(socket);
				transport.setConfig(config);
				lt = keyServer.createClient();
				lt.setKeyServer(keyServer);
				lt.setTransport(Transport.getInstance(transport));
				lt.start();
			} catch (Exception e) {
				if (RestartWebSphereServer.isServerRestarting()) {
					close();
					if (inContainer) {
						debug.trace(STRINGS[13],STRINGS[18],STRINGS[0],STRINGS[26]);
					} else {
						debug.trace(STRINGS[13],STRINGS[22],STRINGS[0],STRINGS[7]);
					}
					return;
				}
				debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],e);
				if (listenState == -1) {
					debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[7]);
					return;
				}
				if (e instanceof SocketException) {
					boolean tryToStart = true;
					while (tryToStart) {
						try {
							// retry after a delay for socket exceptions
							Thread.sleep(1000);
						} catch (Exception e2) {
						}
						synchronized (keyServer) {
							try {
								serverSocket.close();
								serverSocket = new ServerSocket(port);
								tryToStart = false;
								afterBind(serverSocket);
								listenState = 1;
							} catch (Exception ee) {
								if (listenState == -1) {
									debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[7]);
									return;
								}
								continue;
							}
							keyServer.notifyAll();
						}
					}
				}
				else if (e instanceof IOException && isRecoverable(e)) {
					debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[inContainer ? 8 : 28]);
					boolean tryToStart = true;
					while (tryToStart) {
						try {
							// retry after a delay for IOExceptions other than SocketExceptions
							Thread.sleep(1000);
						} catch (Exception ee) {
						}
						synchronized (keyServer) {
							try {
								serverSocket.close();
								serverSocket = new ServerSocket(port);
								tryToStart = false;
								afterBind(serverSocket);
								listenState = 1;
							} catch (Exception ee) {
								if (listenState == -1) {
									close();
									debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[7]);
									return;
								}
								continue;
							}
							keyServer.notifyAll();
						}
					}
				} else if (e instanceof IOException) {
					close();
					synchronized (keyServer) {
						keyServer.notifyAll();
					}
					reportError(e, errorMessages.getString(STRINGS[inContainer ? 11 : 10]));
					debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[7]);
					throw (RuntimeException) new RuntimeException().initCause(e);
				} else {
					// any other exception stops the listener
					close();
					synchronized (keyServer) {
						keyServer.notifyAll();
					}
					reportError(e, errorMessages.getString(STRINGS[10]));
					debug.trace(STRINGS[13],STRINGS[21],STRINGS[0],STRINGS[7]);
					throw (RuntimeException) new RuntimeException().initCause(e);
				}
			}
		}
	}

	private boolean isRecoverable(Exception e) {
		try {
	        boolean recoverable = System.getProperty(STRINGS[16]).equals(STRINGS[2]) &
	                Class.forName(STRINGS[15]).isInstance(e);
	        return recoverable;
        } catch (Exception e1) {
        }
		return false;
	}

	void reportError(Exception e, String message) {
		getKeyServer().reportError(e, message);	}

	/**
	 * This method is used for the afterBind.
	 * 
	 * @param ss
	 *            -a passed argument containing ServerSocket.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	private void afterBind(ServerSocket ss) throws IOException, KLMException {
		return;
	}

	/**
	 * This method is used for the close.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	@Override
	public void close() {
		debug.entry(STRINGS[13],STRINGS[21],STRINGS[32]);
		listenState = -1;
		if (serverSocket == null)
			return;

		try {
			serverSocket.setSoTimeout(1);
			serverSocket.close();
		} catch (IOException e) {
			debug.trace(STRINGS[13],STRINGS[21],STRINGS[3],e);
		}

		serverSocket = null;
	}

	/**
	 * This method is used for the setPort.
	 * 
	 * @param value
	 *            -a passed int value.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	@Override
	public void setPort(int value) {
		port = value;
	}

	/**
	 * This method is used for the setAttribute.
	 * 
	 * @param key
	 *            -a passed String containing key.
	 * @param value
	 *            -a passed object argument.
	 * 
	 * @return void - this method does not return any value.
	 * 
	 */
	@Override
	public void setAttribute(String key, Object value) {
	}

	/**
	 * This method is used for the getSupportedProtocols.
	 * 
	 * @return List - this method returns List.
	 * 
	 */
	@Override
	public List getSupportedProtocols() {
		List result = new ArrayList();
		result.add(STRINGS[1]);
		return result;
	}

	/**
	 * This method is used for the getConfigValue.
	 * 
	 * @param key
	 *            -a passed String containing key.
	 * 
	 * @return Object - this method returns Object.
	 * 
	 */
	@Override
	public Object getConfigValue(String key) {
		return getConfigValueFromConfig(key);
	}

	/**
	 * This method is used for the getName.
	 * 
	 * @return String - this method returns String.
	 * 
	 */
	@Override
	public String getName() {
		return STRINGS[6];
	}

	/**
	 * This method is used for the getState.
	 * 
	 * @return int - this method returns int.
	 * 
	 */
	@Override
	public int getState() {
		return listenState;
	}

	/**
	 * This method is used for the getConfigValueFromConfig.
	 * 
	 * @param key
	 *            -a passed String containing key.
	 * 
	 * @return Object - this method returns Object.
	 * 
	 */
	private Object getConfigValueFromConfig(String key) {
		try {
			return config.get(key);
		} catch (KLMException e) {
			debug.trace(STRINGS[13],STRINGS[21],STRINGS[25],e);
		}
		return null;
	}
}
