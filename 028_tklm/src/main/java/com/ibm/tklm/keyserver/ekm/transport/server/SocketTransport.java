/*
 * Carries length-framed messages over one accepted TCP socket for the key server transport layer.
 * A caller sets the configuration, then calls open, which turns a configured idle timeout in
 * minutes into a socket read timeout and wraps the socket streams in buffers. Receive reads a
 * 5-byte header, a 4-byte big-endian length and that many body bytes, serialised on the input
 * stream. Send writes a message's bytes under the output stream lock, and close releases the
 * streams and then the socket. Trace labels and texts come from a static string table filled when
 * the class is loaded.
 */
package com.ibm.tklm.keyserver.ekm.transport.server;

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
	private BufferedInputStream inputStream;
	private BufferedOutputStream outputStream;
	private Config config;
	private boolean closed;
	private KMSDebug debug = KMSDebug.getInstance();
	private TransportMessage pendingMessage;
	private boolean messageCached;

	/**
	 * Only a Socket argument is kept; any other object leaves the socket null, so open and every
	 * stream method need a real Socket here.
	 */
	public SocketTransport(Object socket) {
		if (socket instanceof Socket) {
			this.socket = (Socket) socket;
		}
	}

	@Override
	public void open() throws KLMException {
		// Needs setConfig to have been called first, since config is read without a null check.
		String stringIdleTimeoutMinutes = (String) config.get(strings[28]);
		if (stringIdleTimeoutMinutes == null) {
			// When the primary key is absent, a second key derived from another table entry is
			// tried before giving up.
			int markerIndex = strings[29].indexOf("");
			stringIdleTimeoutMinutes = (String) config.get(strings[29].substring(markerIndex + 1));
			if (stringIdleTimeoutMinutes == null) {
				debug.trace(strings[26], getClass().getName(), strings[11],
						strings[5]);
			} else {
				debug.trace(strings[26], getClass().getName(), strings[27],
						strings[8] + stringIdleTimeoutMinutes);
			}
		}

		int socketTimeout;

		if (stringIdleTimeoutMinutes != null) {

			try {

				Integer timeoutMinutes = new Integer(stringIdleTimeoutMinutes);

				if (timeoutMinutes.intValue() >= 0) {
					// Minutes become milliseconds, so a value of 5 gives 300000; zero is accepted
					// and gives a timeout of zero.
					socketTimeout = timeoutMinutes.intValue() * 60 * 1000;
				} else {
					debug.trace(strings[26], getClass().getName(), strings[27],
							strings[24]);
					// Negative, unparsable or missing values all fall back to 600000 ms, which is
					// ten minutes.
					socketTimeout = 600000;
				}

			} catch (NumberFormatException exception) {
				debug.trace(strings[26], strings[3], strings[27],
						exception);
				debug.trace(strings[26], strings[3], strings[27],
						strings[30]);
				socketTimeout = 600000;
			}
		} else {
			debug.trace(strings[26], strings[3], strings[27],
					strings[1]);
			System.out.println(strings[22]);
			socketTimeout = 600000;
		}

		try {
			debug.trace(strings[26], strings[3], strings[27],
					strings[33] + socketTimeout);
			socket.setSoTimeout(socketTimeout);
			// Linger on with zero seconds makes a later socket close drop unsent data at once
			// instead of blocking.
			socket.setSoLinger(true, 0);
		} catch (SocketException exception) {
			// A failure to set socket options is only traced, so open still goes on to create the
			// streams.
			debug.trace(strings[26], strings[3], strings[27],
					exception);
		}

		try {
			inputStream = new BufferedInputStream(socket.getInputStream());
			outputStream = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException exception) {
			// Stream setup failure is reported as a KLMException carrying the IOException as its
			// cause.
			throw(KLMException)new KLMException().initCause(exception);
		}

	}//open


	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Returns a new array of exactly expectedBytes; receive calls it while already holding the
	 * same lock, which Java monitors allow.
	 */
	private byte[ ] readFully(int expectedBytes) throws IOException {
		synchronized(inputStream) {
			debug.entry(strings[26], strings[3],
					strings[4] + expectedBytes);
			int read = 0;
			byte[ ] resultBytes = new byte[expectedBytes];

			try {
				if (socket.isClosed()) {
					debug.trace(strings[26], strings[3],
							strings[25], strings[6]);
					throw new IOException(strings[23]);
				}
			} catch (IOException ioException) {
				// wrapException returns its argument unchanged, so the same IOException is
				// rethrown.
				throw wrapException(ioException);
			}

			//basically we have to handle the case where the number of bytes do not come
			//as we expect it

			int index = 0;
			// A single read may return fewer bytes than asked for, so the loop below keeps filling
			// the rest of the array.
			read = inputStream.read(resultBytes);
			debug.entry(strings[26], strings[3],
					strings[21] + read);

			if (read != -1 && read != expectedBytes) {
				while (read < expectedBytes)
				{
					// read holds the running total; e.g. expecting 9 with 5 received, the next
					// read asks for 4 bytes from index 5.
					index = read;
					read = inputStream.read(resultBytes, index, resultBytes.length
							- index);
					// -1 indicates end of stream
					if (read == -1){
						break;
					}

					// Adds this read's byte count to the previous total so the loop test compares
					// total bytes received.
					read = index + read;
				}

			}

			debug.trace(strings[26], strings[3],
					strings[7], resultBytes);
			debug.trace(strings[26], strings[3],
					strings[20], strings[32]
							+ socket.getInetAddress().toString());
			debug.trace(strings[26], strings[3],
					strings[20], strings[10]
							+ socket.getPort());
			
			return resultBytes;
		}
	}//readFully

	@Override
	public int available() {
		try {
			// Reports bytes readable without blocking; an IOException is traced and reported as 0.
			return inputStream.available();
		} catch (IOException exception) {
			debug.trace(strings[26], strings[3], strings[17],
					exception);
		}
		return 0;
	}//available

	@Override
	public TransportMessage receive() throws KLMException, IOException {
		TransportMessage message;

		// A stored message is handed out once and cleared before any socket read happens.
		if (pendingMessage != null) {
			TransportMessage temp = pendingMessage;
			pendingMessage = null;
			return temp;
		}

		MessageHeader header;
		synchronized(inputStream) {
			// Holding the input lock across all three reads keeps header, length and body of one
			// frame together when threads share the transport.
			byte[] bytes = readFully(5);
			header = new MessageHeader(bytes);
			bytes = readFully(4);

			//big-endian length; 0xff masks off the sign extension of each byte
			int length = 
    			((bytes[0]&0xff)<<24) |
    			((bytes[1]&0xff)<<16) |
    			((bytes[2]&0xff)<<8) |
    			(bytes[3]&0xff);

			// Lengths outside 0 to 10000 are rejected before any body buffer is allocated.
			if(length < 0 || length > 10000){
				throw new KLMException(strings[2]);
			}

			byte[] body = readFully(length);
			// The length bytes are passed along with header and body.
			message = new TransportMessage(header, bytes, body);
		}

		// the first received message is kept and handed out again by the next call
		if (!messageCached) {
			// messageCached stays true for the life of the object, so only the first message is
			// ever stored.
			messageCached = true;
			pendingMessage = message;
		}

		return message;
	}//recieve

	@Override
	public void send(TransportMessage message) throws IOException {
		debug.entry(strings[31], strings[12],
				strings[14]);
		// Locking the output stream keeps concurrent sends from interleaving bytes; flush pushes
		// the buffered frame onto the socket.
		synchronized(outputStream) {
			byte[] bytes = message.getMessage();
			outputStream.write(bytes);
			outputStream.flush();

			debug.trace(strings[26], strings[3],
					strings[0], strings[9]);
			debug.trace(strings[26], strings[3],
					strings[0], bytes);
			debug.trace(strings[26], strings[3],
					strings[0], strings[15]
							+ socket.getInetAddress().toString());
			debug.trace(strings[26], strings[3],
					strings[0], strings[18]
							+ socket.getPort());
		}
	}//send

	@Override
	public void close() throws IOException {
		try {
			// A failure while closing either stream ends close early, so the socket stays open and
			// closed stays false.
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception exception) {
			throw exception;
		}

		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception exception) {
			throw exception;
		}

		//shutdown failures are only traced
		try {
			try {
				if (socket != null) {
					socket.shutdownInput();
				}
			} catch (Exception exception) {
				throw wrapException(exception);
			}

			try {
				if (socket != null) {
					socket.shutdownOutput();
				}
			} catch (Exception exception) {
				throw wrapException(exception);
			}
		} catch (Exception exception) {
			debug.trace(strings[26], strings[3], strings[19],
					strings[16] + exception.getLocalizedMessage());
		}


		try {

			if (socket != null) {
				socket.close();
			}
		} catch (Exception exception) {
			throw exception;
		}
		// Set only once every step above has finished without throwing.
		closed = true;
	}//close

	@Override
	public boolean isClosed() {
		return closed;
	}//isClosed


	@Override
	public String getType(){
		return strings[13];
	}//getType


	@Override
	public int getPort() {
		return socket.getPort();
	}//getPort

	@Override
	public String getHost() {
		// Uses InetAddress.toString, which gives the host name and address separated by a slash.
		return socket.getInetAddress().toString();
	}//getHost


	/**
	 * Returns its argument unchanged.
	 */
	private static <T extends Exception> T wrapException(T exception) {
		return exception;
	}

	private static final String[] strings;
	
	static {
		// two blocks of length-prefixed chunks, each chunk XOR-decoded
		String[] decoded = new String[34];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = 4;
		int offset = -1;
		int salt = 6;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 89;
					break;
				case 4:
					key = 103;
					break;
				case 5:
					key = 47;
					break;
				default:
					key = 43;
					break;
				}
				// Each character is XORed with the block's salt combined with a key picked by its
				// position modulo 7.
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < length) {
				// The character after a chunk gives the length of the next chunk.
				chunkLength = data.charAt(offset);
			} else if (!secondBlock) {
				secondBlock = true;
				data = "";
				length = data.length();
				chunkLength = '\f';
				offset = -1;
				// The second block restarts at its own offset with a new salt and a first chunk
				// length of 12.
				salt = 23;
			} else {
				break;
			}
		}
		strings = decoded;
	}

}
