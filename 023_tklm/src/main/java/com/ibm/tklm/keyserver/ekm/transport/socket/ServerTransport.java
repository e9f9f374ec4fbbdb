/*
 * Runs a listening TCP server for the key service: configure reads the port from a Config,
 * setContext supplies the ConnectionManager, and listen opens a ServerSocket and loops on accept.
 * Each accepted socket is wrapped in a SocketTransport configured with the same Config and handed
 * to a new ConnectionHandler from the manager, which is started on its own. Both configure and
 * setContext must be called before listen, since listen locks on the manager and reads the port
 * and config. The state field is shared between the listening thread and stop: 1 while listening,
 * -1 once stopped, which tells the accept loop whether a failure means shutdown or should be
 * retried.
 */
package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.ConnectionManager;
import com.ibm.tklm.keyserver.ekm.transport.AbstractTransport;
import com.ibm.tklm.keyserver.ekm.transport.ConfigurationException;
import com.ibm.tklm.keyserver.ekm.transport.ConnectionHandler;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerTransport extends AbstractTransport {

	public static final String serviceName;
	public static final String KMS_PORT_CONFIG_KEY;

	/**
	 * Message keys, resource names and trace identifiers, looked up by fixed index throughout the
	 * class.
	 */
	private static final String[] STRINGS;

	static {
		KMS_PORT_CONFIG_KEY = decode("");
		serviceName = decode("");
		STRINGS = new String[] { decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode("") };
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(String s) {
		// Each character is XORed with a mask chosen by its position modulo 5, so the character at
		// index 7 uses the mask for remainder 2, which is 104.
		char[] chars = s.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 85;
				break;
			case 1:
				mask = 56;
				break;
			case 2:
				mask = 104;
				break;
			case 3:
				mask = 25;
				break;
			default:
				mask = 80;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		// Interning makes equal decoded constants share one String instance.
		return new String(chars).intern();
	}

	private ConnectionManager context;
	private HashMap attributes;
	private KMSDebug debug = KMSDebug.getInstance();
	private ServerSocket serverSocket;
	private PropertyResource messages = new PropertyResource(STRINGS[16]);
	private PropertyResource errorMessages = new PropertyResource(STRINGS[15]);
	private int port;
	/**
	 * Starts at 0, becomes 1 when a server socket is opened and -1 after stop.
	 */
	private int state;
	private Config config;
	private int flag;

	@Override
	public void configure(Config config) throws ConfigurationException,
			KLMException {
		this.config = config;
		Object objConfig = config.get(KMS_PORT_CONFIG_KEY);
		// When the full key is absent, a shortened form of the same key is tried before giving up.
		if (objConfig == null) {
			objConfig = config.get(KMS_PORT_CONFIG_KEY.substring(
					KMS_PORT_CONFIG_KEY.indexOf("") + 1));
		}
		String portString = null;
		if (objConfig != null) {
			portString = (String) objConfig;
			try {
				// Surrounding whitespace is trimmed, so " 3801 " gives 3801, while "0" or "-5" is
				// rejected below.
				port = new Integer(portString.trim()).intValue();
				if (port <= 0) {
					throw new KLMException(messages
							.getString(STRINGS[19]));
				}
			} catch (NumberFormatException e) {
				// A non-numeric value such as "abc" becomes a KLMException, with the parser's
				// message appended when one exists.
				this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[20], e);
				String message = e.getLocalizedMessage();
				if (message != null) {
					throw new KLMException(
							messages.getString(STRINGS[19])
									+ " " + message);
				} else {
					throw new KLMException(
							messages.getString(STRINGS[19]));
				}
			}

		} else {
			// A missing port is reported as a ConfigurationException, unlike a bad value, which is
			// a KLMException.
			this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[20], STRINGS[18]);
			throw new ConfigurationException(
					messages.getString(STRINGS[17]));
		}
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public ConnectionManager getContext() {
		return context;
	}

	@Override
	public void setContext(final ConnectionManager context) {
		this.context = context;
	}

	@Override
	public void listen() {
		// Opening the socket under the manager's lock lets threads waiting on it be woken once the
		// listener is up or has failed.
		synchronized (context) {
			try {
				serverSocket = new ServerSocket(port);
				bindSocket(serverSocket);
				state = 1;

			} catch (Exception e) {
				e.printStackTrace();
				this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6], e);
				// On failure stop sets state to -1, and the notify still runs so waiting threads
				// can see that state.
				stop();
				context.notifyAll();
				return;
			}
			context.notifyAll();
		}
		for (;;) {
			try {
				this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6],
						STRINGS[4] + this.port);
				// Blocks until a client connects; when stop closes the socket, this throws and the
				// catch below sees state -1.
				Socket socket = serverSocket.accept();
				this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6],
						STRINGS[2] + !socket.isClosed());
				SocketTransport t = new SocketTransport(socket);
				t.configure(config);
				ConnectionHandler connectionHandler = context
						.createConnectionHandler();
				connectionHandler.setManager(context);
				connectionHandler.setTransport(Transport.getInstance(t));
				// The handler runs independently, so the loop returns straight to accept.
				connectionHandler.start();
				System.out.println(STRINGS[0]
						+ connectionHandler.getName()
						+ connectionHandler.toString());
			} catch (Exception e) {
				e.printStackTrace();
				this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6], e);
				// A state of -1 means the exception came from stop closing the socket, so the loop
				// ends quietly.
				if (state == -1) {
					this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6],
							STRINGS[7]);
					return;
				} else if (e instanceof SocketException) {
					// Reopen the server socket every second until it succeeds
					// or the transport is stopped.
					int retry = 1;
					while (retry != 0) {
						try {
							Thread.sleep(1000);
						} catch (Exception f) {
						}
						synchronized (context) {
							try {
								// If stop has already cleared the socket, this close throws and
								// the catch returns because state is -1.
								serverSocket.close();
								serverSocket = new ServerSocket(port);
								// Cleared once the new socket exists, so a busy port leaves retry
								// at 1 and the loop waits another second.
								retry = 0;
								bindSocket(serverSocket);
								state = 1;
							} catch (Exception f) {
								if (state == -1) {
									this.debug.trace(STRINGS[1], STRINGS[8],
											STRINGS[6], STRINGS[7]);
									return;
								}
								continue;
							}
							context.notifyAll();
						}
					}
				} else if (e instanceof IOException) {
					// Other IO failures are retried only when shouldRetry approves; all others end
					// the listener.
					if (shouldRetry(e)) {
						this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6],
								STRINGS[5]);
						int retry = 1;
						while (retry != 0) {
							try {
								Thread.sleep(1000);
							} catch (Exception f) {
							}
							synchronized (context) {
								try {
									serverSocket.close();
									serverSocket = new ServerSocket(port);
									retry = 0;
									bindSocket(serverSocket);
									state = 1;
								} catch (Exception f) {
									if (state == -1) {
										this.debug.trace(STRINGS[1],
												STRINGS[8], STRINGS[6],
												STRINGS[7]);
										return;
									}
									continue;
								}
								context.notifyAll();
							}
						}
					} else {
						// Fatal path: stop, wake waiters, report to the manager, then rethrow
						// wrapped so the listening thread ends.
						stop();
						synchronized (context) {
							context.notifyAll();
						}
						reportError(
								e,
								errorMessages
										.getString(STRINGS[3]));
						this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6],
								STRINGS[7]);
						throw (RuntimeException) new RuntimeException()
								.initCause(e);
					}
				} else {
					stop();
					synchronized (context) {
						context.notifyAll();
					}
					reportError(
							e,
							errorMessages
									.getString(STRINGS[3]));
					this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[6],
							STRINGS[7]);
					throw (RuntimeException) new RuntimeException()
							.initCause(e);
				}
			}
		}

	}

	private boolean shouldRetry(Exception e) {
		try {
			// Both checks are always evaluated: a system property must equal a fixed value and the
			// exception must be an instance of a named class.
			boolean shouldRetry = System.getProperty(STRINGS[9]).equals(STRINGS[11])
					& Class.forName(STRINGS[10]).isInstance(e);
			if (shouldRetry) {
				return true;
			} else {
				return false;
			}
		} catch (Exception f) {
			// A missing property makes equals fail on null, so that case also yields false.
			return false;
		}
	}

	void reportError(Exception e, String message) {
		// Depends on setContext having been called first.
		getContext().reportError(e, message);
	}

	private void bindSocket(ServerSocket s) throws IOException, KLMException {
	}

	@Override
	public void stop() {
		this.debug.entry(STRINGS[1], STRINGS[8], STRINGS[14]);
		// Set before closing so the accept loop treats the resulting exception as shutdown.
		state = -1;
		if (serverSocket != null) {
			try {
				serverSocket.setSoTimeout(1);
				serverSocket.close();
			} catch (IOException e) {
				this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[14], e);
			}
			// Clearing the field makes a second stop skip the close.
			serverSocket = null;
		}
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setAttribute(String name, Object value) {
	}

	@Override
	public List getNames() {
		// A fresh single-entry list is built on every call.
		List<String> names = new ArrayList<String>();
		names.add(serviceName);
		return names;
	}

	@Override
	public Object getProperty(String s) {
		try {
			return config.get(s);
		} catch (KLMException e) {
			// Lookup failures are only traced, and the caller receives null.
			this.debug.trace(STRINGS[1], STRINGS[8], STRINGS[12], e);
		}
		return null;
	}

	@Override
	public String getType() {
		return STRINGS[13];
	}

	@Override
	public int getState() {
		return state;
	}

}
