/*
 * Listens on a configured TCP port and hands each accepted connection to a worker thread taken
 * from the EkmServer delegate. configure reads and checks the port, setServer must supply the
 * delegate, and only then may listen run, since it locks on that delegate and binds the port.
 * listen blocks in an accept loop and notifies threads waiting on the delegate once binding
 * succeeds or fails. shutdown sets state to -1 and closes the socket, which makes the pending
 * accept throw; the loop sees state -1 and returns. Socket errors and some retryable I/O errors
 * lead to rebinding instead of stopping.
 */
package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.EkmServer;
import com.ibm.tklm.keyserver.ekm.transport.ConfigurationException;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportBase;
import com.ibm.tklm.keyserver.ekm.transport.TransportWorker;
import com.ibm.tklm.keyserver.ekm.transport.server.SocketTransport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerSocketTransport extends TransportBase {
	private KMSDebug debug = KMSDebug.getInstance();
	private int port;
	private ServerSocket serverSocket;
	private Config config;

	/**
	 * Also the monitor that listen, tryToRecover and the error paths lock and notify, so it must
	 * be set before listen.
	 */
	private EkmServer server; // The Delegate
	// 1 while listening, -1 once stopped
	private int state;
	private int readTimeout;
	private PropertyResource configMessages = new PropertyResource(
			stringTable[16]);
	private PropertyResource runtimeMessages = new PropertyResource(
			stringTable[15]);
	public static final String supportedKey;
	public static final String portKey;
	private HashMap params;

	@Override
	public void configure(Config aConfig) throws ConfigurationException,
			KLMException {
		config = aConfig;
		// The full key is tried first, then a shortened form.
		Object portObj = aConfig.get(supportedKey);

		// Fall back to the shortened key.
		if (portObj == null) {
			String shortkey = supportedKey.substring(supportedKey.indexOf("")
					+ 1);
			portObj = aConfig.get(shortkey);
		}

		if (portObj != null) {
			try {
				// The value is trimmed before parsing, so " 3801 " gives 3801; text that is not an
				// integer raises NumberFormatException, and zero or a negative number is rejected
				// as well.
				port = (new Integer(((String) portObj).trim())).intValue();
				// This KLMException is not caught by the NumberFormatException handler below, so
				// it reaches the caller unchanged.
				if (port <= 0)
					throw new KLMException(configMessages
							.getString(stringTable[5]));
			} catch (NumberFormatException nfe) {
				debug.trace(stringTable[3], stringTable[1], stringTable[0], nfe);
				// The parser's message, when present, is appended to the localized text so the bad
				// value shows up in the error.
				String msg = nfe.getLocalizedMessage();
				if (msg != null) {
					throw new KLMException(configMessages
							.getString(stringTable[5])
							+ " " + msg);
				} else {
					throw new KLMException(
							configMessages
									.getString(stringTable[5]));
				}
			}
		} else {
			debug.trace(stringTable[3], stringTable[1], stringTable[0],
					stringTable[4]);
			// A missing port is a ConfigurationException, unlike a bad value, which is a
			// KLMException.
			throw new ConfigurationException(configMessages
					.getString(stringTable[2]));
		}
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public EkmServer getServer() {
		return server;
	}

	@Override
	public void setServer(EkmServer server) {
		this.server = server;
	}

	/*
	 * This method opens a blocking server socket.
	 */
	@Override
	public void listen() {
		// Binding happens under the delegate's lock, and notifyAll is called whether binding works
		// or fails, so a thread waiting on the delegate can then read state to learn the result.
		synchronized (server) {
			try {
				serverSocket = new ServerSocket(port);
				onBound(serverSocket);
				state = 1;
			} catch (Exception e) {
				// For debugging
				e.printStackTrace();

				debug.trace(stringTable[3], stringTable[1], stringTable[8], e);
				// On a failed bind the transport is marked stopped and listen returns without
				// entering the accept loop.
				shutdown();
				server.notifyAll();
				return;
			}
			server.notifyAll();
		}

		while (true) {
			try {
				// For debugging
				debug
						.trace(stringTable[3], stringTable[1], stringTable[8],
								stringTable[6] + port);

				// Blocks until a client connects, or throws once shutdown closes the socket.
				Socket sock = serverSocket.accept();

				// For debugging
				debug
						.trace(stringTable[3], stringTable[1], stringTable[8],
								stringTable[11]
										+ !sock.isClosed());

				// Each connection gets its own worker thread, with the delegate as listener, so
				// the loop goes back to accept right away.
				SocketTransport conn = new SocketTransport(sock);
				conn.setConfig(config);

				TransportWorker t = server.createWorker();
				t.setListener(server);
				t.setTransport(Transport.getInstance(conn));
				t.start();

				System.out.println(stringTable[10] + t.getName()
						+ t.toString());

			} catch (Exception e) {
				// For debugging
				e.printStackTrace();

				debug.trace(stringTable[3], stringTable[1], stringTable[8], e);

				// A stopped transport ends the loop quietly, since closing the socket in shutdown
				// is what made accept throw.
				if (state == -1) {
					debug
							.trace(stringTable[3], stringTable[1], stringTable[8],
									stringTable[9]);
					return;
				}

				// recover from socket errors by rebinding
				if (e instanceof SocketException) {
					// SocketException is tested first because it is a subclass of IOException; it
					// always leads to a rebind attempt.
					if (tryToRecover()) {
						return;
					}
				} else if (e instanceof IOException) {
					if (shouldRetry(e)) {
						debug
								.trace(
										stringTable[3],
										stringTable[1],
										stringTable[8],
										stringTable[7]);
						if (tryToRecover()) {
							return;
						}
					} else {
						// Any error that is not retried stops the transport, wakes waiters,
						// reports to the delegate and rethrows wrapped, ending the listening
						// thread.
						shutdown();
						synchronized (server) {
							server.notifyAll();
						}
						reportError(e, runtimeMessages
								.getString(stringTable[12]));
						debug.trace(stringTable[3], stringTable[1], stringTable[8],
								stringTable[9]);
						RuntimeException runE = new RuntimeException();
						runE.initCause(e);
						throw runE;
					}

				} else {
					shutdown();
					synchronized (server) {
						server.notifyAll();
					}
					reportError(e, runtimeMessages
							.getString(stringTable[12]));
					debug.trace(stringTable[3], stringTable[1], stringTable[8],
							stringTable[9]);
					RuntimeException runE = new RuntimeException();
					runE.initCause(e);
					throw runE;
				}

			}
		}
	}

	/*
	 * Rebinds the server socket once a second until it succeeds. Returns true
	 * when the transport was stopped meanwhile and listening must end.
	 */
	private boolean tryToRecover() {
		// Loops until a rebind works or the transport is found stopped; while neither happens it
		// keeps trying once a second.
		boolean tryToRecover = true;
		while (tryToRecover) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				// Ignore interrupts
			}

			synchronized (server) {
				try {
					// If shutdown already nulled the socket, this call throws, and the catch below
					// then finds state -1 and ends recovery.
					serverSocket.close();
					serverSocket = new ServerSocket(port);
					tryToRecover = false;
					onBound(serverSocket);
					state = 1;
				} catch (Exception e) {
					if (state == -1) {
						debug
								.trace(stringTable[3], stringTable[1], stringTable[8],
										stringTable[9]);
						return true;
					}

					continue;
				}
				// Only reached after a successful rebind, so waiters are woken once the port is
				// bound again.
				server.notifyAll();
			}

		}
		return false;
	}

	/**
	 * Retries only when a system property matches an expected value and the exception is an
	 * instance of a class loaded by name.
	 */
	private boolean shouldRetry(Exception e) {
		boolean result = false;

		try {
			String ekmServer = System
					.getProperty(stringTable[20]);
			// A missing property makes equals throw NullPointerException, and a class that cannot
			// be loaded throws too; both land in the catch and give false.
			if (ekmServer.equals(stringTable[19])
					& Class.forName(
							stringTable[18])
							.isInstance(e)) {
				result = true;
			}
		} catch (Exception e1) {
			result = false;

		}
		return result;
	}

	void reportError(Exception e, String mess) {
		// Errors are passed to the delegate, so getServer must be non-null here.
		getServer().handleError(e, mess);
	}

	/*
	 * Called once the server socket is bound, before servicing any requests.
	 * It does nothing.
	 */
	private void onBound(ServerSocket aServerSocket) throws IOException,
			KLMException {
	}

	@Override
	public void setParameter(String s, Object o) {
	}

	@Override
	public void shutdown() {
		debug.entry(stringTable[3], stringTable[1], stringTable[14]);
		// Setting state before closing lets the accept loop and tryToRecover tell a deliberate
		// stop from a real socket error.
		state = -1;
		if (serverSocket != null) {
			try {
				serverSocket.setSoTimeout(1);
				serverSocket.close();
			} catch (IOException ioe) {
				debug.trace(stringTable[3], stringTable[1], stringTable[14], ioe);
			}
			// Nulling the socket makes a later tryToRecover fail on close and see the stopped
			// state.
			serverSocket = null;
		}
	}

	@Override
	public void setPort(int i) {
		port = i;
	}

	@Override
	public List getSupportedKeys() {
		// A new list is built on each call with portKey as its only entry.
		List v = new ArrayList();
		v.add(portKey);
		return v;
	}

	@Override
	public Object getParameter(String s) {
		try {
			// Reads straight from the stored Config, so configure must have run first; a
			// KLMException is traced and turned into null.
			return config.get(s);
		} catch (KLMException e) {
			debug.trace(stringTable[3], stringTable[1], stringTable[17], e);
			return null;
		}
	}

	@Override
	public String getTransportType() {
		return stringTable[13];
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * Filled once by the static block below and indexed by fixed positions throughout the class
	 * for trace names and message keys.
	 */
	private static final String[] stringTable = new String[21];

	static {
		String supportedKeyValue = null;
		String portKeyValue = null;
		int index = 0;
		String encoded = "";
		int step = 20;
		// Each pass takes one encoded literal, XORs every character with a key picked by its
		// position modulo 5, then uses step to choose where the result goes. The first pass, with
		// step 20, sets supportedKey and the next, with step 21, sets portKey. Step 22 falls to
		// the default case, which fills entry 0, and steps 0 to 19 then fill entries 1 to 20. Case
		// 19 ends the loop.
		decode: do {
			String current = encoded;
			int currentStep = step;
			char chars[] = current.toCharArray();
			int pos = 0;
			for (int length = chars.length; length > pos;) {
				char ch = chars[pos];
				switch (pos % 5) {
				case 0:
					step = 86;
					break;
				case 1:
					step = 113;
					break;
				case 2:
					step = 37;
					break;
				case 3:
					step = 1;
					break;
				default:
					step = 28;
					break;
				}
				chars[pos] = (char) (ch ^ step);
				pos++;
			}

			String value = (new String(chars)).intern();
			switch (currentStep) {
			default:
				stringTable[index] = value;
				index = 1;
				encoded = "";
				step = 0;
				break;
			case 0:
				stringTable[index] = value;
				index = 2;
				encoded = "";
				step = 1;
				break;
			case 1:
				stringTable[index] = value;
				index = 3;
				encoded = "";
				step = 2;
				break;
			case 2:
				stringTable[index] = value;
				index = 4;
				encoded = "";
				step = 3;
				break;
			case 3:
				stringTable[index] = value;
				index = 5;
				encoded = "";
				step = 4;
				break;
			case 4:
				stringTable[index] = value;
				index = 6;
				encoded = "";
				step = 5;
				break;
			case 5:
				stringTable[index] = value;
				index = 7;
				encoded = "";
				step = 6;
				break;
			case 6:
				stringTable[index] = value;
				index = 8;
				encoded = "";
				step = 7;
				break;
			case 7:
				stringTable[index] = value;
				index = 9;
				encoded = "";
				step = 8;
				break;
			case 8:
				stringTable[index] = value;
				index = 10;
				encoded = "";
				step = 9;
				break;
			case 9:
				stringTable[index] = value;
				index = 11;
				encoded = "";
				step = 10;
				break;
			case 10:
				stringTable[index] = value;
				index = 12;
				encoded = "";
				step = 11;
				break;
			case 11:
				stringTable[index] = value;
				index = 13;
				encoded = "";
				step = 12;
				break;
			case 12:
				stringTable[index] = value;
				index = 14;
				encoded = "";
				step = 13;
				break;
			case 13:
				stringTable[index] = value;
				index = 15;
				encoded = "";
				step = 14;
				break;
			case 14:
				stringTable[index] = value;
				index = 16;
				encoded = "";
				step = 15;
				break;
			case 15:
				stringTable[index] = value;
				index = 17;
				encoded = "";
				step = 16;
				break;
			case 16:
				stringTable[index] = value;
				index = 18;
				encoded = "";
				step = 17;
				break;
			case 17:
				stringTable[index] = value;
				index = 19;
				encoded = "";
				step = 18;
				break;
			case 18:
				stringTable[index] = value;
				index = 20;
				encoded = "";
				step = 19;
				break;
			case 19:
				stringTable[index] = value;
				break decode;
			case 21:
				portKeyValue = value;
				encoded = "";
				step = 22;
				break;
			case 20:
				supportedKeyValue = value;
				encoded = "";
				step = 21;
				break;
			}
		} while (true);
		// Final static fields are assigned once, after the loop, from the locals filled inside it.
		supportedKey = supportedKeyValue;
		portKey = portKeyValue;
	}
}
