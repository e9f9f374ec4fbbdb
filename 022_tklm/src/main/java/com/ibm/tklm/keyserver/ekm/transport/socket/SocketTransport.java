/*
 * Carries framed key-server messages over one already-connected TCP socket. setConfig must be
 * called before open, because open reads a timeout from the config, applies it and linger to the
 * socket, and wraps the socket's streams; receive and send then use those streams. receive reads a
 * 5-byte header, a 4-byte big-endian length and a body of at most 10000 bytes, and keeps the first
 * message it reads so that the next receive call returns it again. Reads share a lock on the input
 * stream and sends share a lock on the output stream.
 */
package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.AbstractTransport;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketTransport extends AbstractTransport {

	private Socket socket;
	private BufferedInputStream input;
	private BufferedOutputStream output;
	private Config config;
	private boolean closed;
	private KMSDebug debug = KMSDebug.getInstance();
	private TransportMessage pendingMessage;
	private boolean peeked;

	/**
	 * Any argument that is not a Socket is ignored, which leaves the socket field null.
	 */
	public SocketTransport( Object socket ) {
		if ( socket instanceof Socket ) {
			this.socket = (Socket)socket;
		}
	}

	@Override
	public void open() throws KLMException {
		String timeoutString = (String)config.get(strings[13]);
		if ( timeoutString == null ) {
			// When the first key is absent, a second key is tried: strings[21] with its first
			// character dropped, since indexOf("") is always 0.
			timeoutString = (String)config.get( strings[21].substring( strings[21].indexOf( "" ) + 1 ) );
			if ( timeoutString == null ) {
				debug.trace( strings[31] , getClass().getName(), strings[27] , strings[7] );
			} else {
				debug.trace( strings[31] , getClass().getName(), strings[25] , strings[1] + timeoutString);
			}
		}
		int timeout;
		if ( timeoutString != null ) {
			try {
				// The configured value is taken as minutes, so "5" becomes 300000 ms. A negative
				// value falls back to 10 minutes (600000 ms).
				timeout = (new Integer(timeoutString)).intValue();
				if ( timeout < 0 ) {
					debug.trace( strings[31] , getClass().getName(), strings[25] , strings[12] );
					timeout = 10*60*1000;
				} else { 
					// the configured value is in minutes, convert to milliseconds
					timeout *= 60*1000;
				}
			} catch (NumberFormatException e) {
				debug.trace( strings[31] , strings[26], strings[25] , e );
				debug.trace( strings[31] , strings[26], strings[25] , strings[23] );
				// Text that is not an integer also falls back to the 10-minute default.
				timeout = 10*60*1000;
			}
		} else {
			// With neither key set, a notice goes to standard output and the 10-minute default
			// applies.
			debug.trace( strings[31] , strings[26], strings[25] , strings[24] );
			System.out.println( strings[16] );
			timeout = 10*60*1000;
		}
		try {
			debug.trace( strings[31] , strings[26], strings[25] , strings[29] + timeout );
			// Each blocking read then waits at most this many milliseconds before throwing
			// SocketTimeoutException. A configured "0" gives 0, which makes reads wait without
			// limit. Linger with 0 makes close reset the connection and drop unsent data.
			this.socket.setSoTimeout(timeout);
			this.socket.setSoLinger(true, 0);
		} catch (SocketException e) {
			// A failure to set these options is only traced, and the streams are still created
			// below.
			debug.trace( strings[31] , strings[26], strings[25] , e );
		}
		try {
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			throw (KLMException) new KLMException().initCause(e);
		}
	}

	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Loops until bytesToRead bytes arrive. For example, if 4 are requested and the first read
	 * returns 3, the loop reads the last 1. If the stream ends early, no exception is thrown: the
	 * unfilled tail of the array stays zero.
	 */
	private byte[] readBytes( int bytesToRead ) throws IOException {
		byte[] bytes; 
		// The lock is the same one receive holds, and it is reentrant, so one reader's header,
		// length and body are never interleaved with another's.
		synchronized (input) {
			debug.entry( strings[31] , strings[26] , strings[4] + bytesToRead );
			bytes = new byte[ bytesToRead ];
			if (socket.isClosed()) {
				debug.trace( strings[31] , strings[26] , strings[17] , strings[8] );
				throw new IOException( strings[6] );
			}
			int bytesRead = 0;
			int totalBytesRead = 0;
			bytesRead = input.read( bytes );
			debug.entry( strings[31] , strings[26] , strings[19] + bytesRead );
			if ( bytesRead != -1 ) {
				if ( bytesRead != bytes.length ) {
					// continue after the bytes already received
					totalBytesRead = bytesRead;
					while ( totalBytesRead < bytesToRead ) {
						bytesRead = input.read(bytes,totalBytesRead,bytesToRead-totalBytesRead);
						if ( bytesRead == -1 ) {
							break;
						} else {
							totalBytesRead += bytesRead;
						}
					}
				}
			}
			debug.trace( strings[31] , strings[26] , strings[2] , bytes );
			debug.trace( strings[31] , strings[26] , strings[20], strings[30] + socket.getInetAddress().toString() );
			debug.trace( strings[31] , strings[26] , strings[20], strings[22] + socket.getPort() );
		}
		return bytes;
	}

	@Override
	public int available() {
		try {
			return input.available();
		} catch (IOException e) {
			debug.trace( strings[15] , strings[14], strings[0] , e );
			return 0;
		}
	}

	@Override
	public TransportMessage receive() throws KLMException, IOException {

		TransportMessage message;

		// A stored message is handed out once and then cleared, without touching the socket.
		if ( pendingMessage != null ) {

			message = pendingMessage;
			pendingMessage = null;
			return message;

		}

		synchronized ( input ) {
			byte[] header = readBytes(5);
			MessageHeader messageHeader = new MessageHeader(header);
			byte[] lengthBuffer = readBytes(4);
			// Big-endian decode: bytes 00 00 01 2C give 300. A length of 0 yields an empty body.
			int messageLength 	=	(lengthBuffer[0] & 0xff) << 24 |
			(lengthBuffer[1] & 0xff) << 16 |
			(lengthBuffer[2] & 0xff) << 8 |
			(lengthBuffer[3] & 0xff);
			// Reject messages with a negative length and messages that are longer than 10000 bytes.
			if ( messageLength < 0 ) {
				throw new KLMException( strings[10] );
			}
			if ( messageLength > 10000 ) {
				throw new KLMException( strings[10] );
			}
			byte[] messageBytes = readBytes( messageLength );
			message = new TransportMessage(messageHeader, lengthBuffer, messageBytes  );

		}

		// Only the first message ever read is stored, because peeked never resets. The caller gets
		// it now, and the next receive returns the same object.
		if ( !peeked ) {
			peeked = true;
			pendingMessage = message;
		}
		return message;

	}

	@Override
	public void send(TransportMessage message) throws IOException {
		debug.entry( strings[31] , strings[26] , strings[28] );
		// Locking the output stream keeps concurrent sends from interleaving their bytes. flush
		// pushes the whole buffer out before the lock is released.
		synchronized (output) {
			byte[] buffer = message.getMessage();
			output.write(buffer);
			output.flush();
			debug.trace( strings[31] , strings[26] , strings[32] , strings[5] );
			debug.trace( strings[31] , strings[26] , strings[32] , buffer );
			debug.trace( strings[31] , strings[26] , strings[32] , strings[18] + socket.getInetAddress().toString() );
			debug.trace( strings[31] , strings[26] , strings[32] , strings[9] + socket.getPort() );
		}
	}

	@Override
	public void close() throws IOException {
		// The streams are closed before the socket is shut down. closed becomes true only if no
		// IOException escapes before the last line.
		if (input != null) input.close();
		if (output != null) output.close();
		// failures while shutting down the socket are only traced
		try {
			if (socket != null) socket.shutdownInput();
			if (socket != null) socket.shutdownOutput();
		} catch ( Exception e ) {
			debug.trace( strings[31] , strings[26], strings[3] ,
					strings[33] + e.getLocalizedMessage() );
		}
		if (socket != null) socket.close();
		closed = true;
	}

	@Override
	public boolean isClosed() {
		// Reflects only this flag, not the socket's own state.
		return closed;
	}

	@Override
	public String getType() {
		return strings[11];
	}

	@Override
	public int getPort() {
		// Port and host are those of the remote peer.
		return socket.getPort();
	}

	@Override
	public String getHost() {
		return socket.getInetAddress().toString();
	}

	/**
	 * Holds the config keys, trace texts and exception messages that every method reads. The
	 * static initializer below fills it once, and all instances share it.
	 */
	private static final String[] strings;
	// decodes the string table
	static {
		String[] buffer = new String[34];
		int string_count = 0;
		String str = "";
		int size = str.length();
		char delimiter = (char)9;
		int pos = -1;
		int key = 82;
		boolean last_block = false;

		while (true) {
			pos++;
			String encrypted_string = str.substring(pos, pos + delimiter);
			char[] char_array = encrypted_string.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 105;
					break;
				default:
					mask = 85;
					break;
				}
				char_array[index] = (char)(char_array[index] ^ (key ^ mask));
				index++;
			} while (index < char_array.length);
			String decrypted_string = new String(char_array).intern();
			buffer[string_count++] = decrypted_string;
			pos += delimiter;
			if (pos < size) {
				delimiter = str.charAt(pos);
				continue;
			}
			if (last_block) {
				break;
			}
			str = "";
			size = str.length();
			delimiter = 4;
			pos = -1;
			key = 20;
			last_block = true;
		}
		strings = buffer;
	}

}
