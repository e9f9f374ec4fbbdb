package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.ConnectionManager;

import java.io.IOException;

/**
 * This class is responsible for accepting connections from clients,
 * extracting the client message and passing it to the connection
 * manager.
 */
public class ConnectionHandler extends Thread {
	private Transport transport;
	private KMSDebug debug = KMSDebug.getInstance();
	private ConnectionManager manager;
	
	private static String tag = decryptString(xorChars(""));
	public final static int ADMIN_ACTION = 0;
	public final static int CLI_ACTION = 1;
	public final static int TAPE_ACTION = 2;

	private static final String[] strings = {
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern(),
		decryptString(xorChars("")).intern()
	};
	
	/**
	 * Thread entry point. Receives a message from the connection and
	 * dispatches it to the manager according to its major type.
	 */
	public void run() {
		debug.entry(strings[15], strings[14] + getName(), strings[13]);
		try {
			transport.open();
			debug.trace(strings[15], tag, strings[12], strings[11] + transport.getPort());
			TransportMessage message = transport.receive();	
			
			MessageHeader messageHeader = message.getMessageHeader();
			
			if (messageHeader.getMajorType() == MessageHeader.TAPE_DRIVE_MAJOR_TYPE) {
				debug.trace(strings[15], strings[14], strings[13], strings[10]);
				debug.trace(strings[15], strings[14], strings[13], message.getMessage());	
				debug.trace(strings[15], tag, strings[12], strings[9] + transport.getInetAddress());
				debug.trace(strings[15], tag, strings[12], strings[8] + transport.getPort());
				manager.dispatch(transport, manager.getRequestContext(), TAPE_ACTION, messageHeader.getMinorType());
			} else if (messageHeader.getMajorType() == MessageHeader.ADMIN_MAJOR_TYPE) {
				debug.trace(strings[15], strings[14], strings[13], strings[7]);
				debug.trace(strings[15], strings[14], strings[13], message.getMessage());	
				manager.dispatch(transport, manager.getRequestContext(), ADMIN_ACTION, messageHeader.getMinorType());
			} else if (messageHeader.getMajorType() == MessageHeader.CLI_MAJOR_TYPE) {
				debug.trace(strings[15], strings[14], strings[13], strings[6]);

				String cliContent = new String(message.getMessageBody());

				// The body is only logged when it does not contain the marker string.
				if (cliContent.indexOf(strings[5]) == -1) {
					byte[] messageBytes = message.getMessageBody();
					debug.trace(strings[15], strings[14], strings[13], message.getMessage() + strings[4] + messageBytes.length);
					debug.trace(strings[15], strings[14], strings[13], message.getMessage() + strings[3] + cliContent);
				}

				manager.dispatch(transport, manager.getRequestContext(), CLI_ACTION, messageHeader.getMinorType());
			}
		} catch(Exception e) {
			debug.trace(strings[15], strings[14] + getName(), strings[13], e);
			try {
				if (transport != null )
					transport.close();
				debug.trace(strings[2], tag, strings[13], strings[1] + transport.getPort());
			} catch(Exception ex) {
				debug.trace(strings[2], tag, strings[13], strings[0] + ex);
			}
		}
		debug.exit(strings[15], strings[14], strings[13]);
		manager.releaseHandler(this);
	}

	/**
	 * Set transport (accepted connection)
	 * @param transport Transport
	 */
	public void setTransport(Transport transport) {
		this.transport = transport;
	}
	
	/**
	 * Get transport (accepted connection)
	 * @return transport of connection
	 */
	public Transport getTransport(){
		return transport;
	}
	
	/**
	 * Close the transport
	 * @throws IOException
	 */
	public void closeTransport() throws IOException {
		transport.close();
	}

	/**
	 * Set connection manager
	 * @param manager	Connection manager
	 */
	public void setManager(ConnectionManager manager) {
		this.manager = manager;
	}
	
	// Single-character strings get their only character masked with '0'.
	private static char[] xorChars(String s){
		char[] array = s.toCharArray();
		if (array.length >= 2)
			return array;
		if (array.length == 1)
			array[0] ^= '0';
		return array;
	}
	
	// Strings are stored XOR-masked with a five-character key.
	private static String decryptString(char[] array) {
		char[] d = array;
		for (int i = 0; i < d.length; i++)
		{
			int key;
			switch (i % 5) {
			case 0:
				key = 80;
				break;
			case 1:
				key = 90;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 48;
				break;
			}
			d[i] ^= (char) key;
		}
		return new String(d).intern();
	}
}
