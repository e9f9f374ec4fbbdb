/*
 * Carries framed messages over one TCP socket as a MessageTransport. A caller must pass
 * configuration to setConfig and then call open, which reads a timeout setting, applies it and a
 * linger option to the socket, and wraps the socket streams in buffers that the read, write,
 * available and close methods all use. Each incoming message is a five-byte header, a four-byte
 * big-endian body length and the body. Reads lock on the input stream and writes on the output
 * stream, so one reader and one writer can run at the same time.
 */
package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.MessageTransport;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketTransport extends MessageTransport {

	/**
	 * Left null when the constructor gets anything but a Socket; open, getPort and getHost use it
	 * without a null check, while close checks it.
	 */
	private Socket socket;
	private BufferedOutputStream output;
	private BufferedInputStream input;
	/**
	 * Set only at the end of close, so it stays false if closing a stream throws first.
	 */
	private boolean closed;
	/**
	 * Becomes true after the first message is read and is never reset, so only that one message is
	 * replayed.
	 */
	private boolean peeked;
	private TransportMessage pending;
	/**
	 * Must be set through setConfig before open, which reads it without a null check.
	 */
	private Config config;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String strings[];
	static  {
		// Decodes the string table from two encoded blocks; after each entry comes the length of the next one.
		String table[] = new String[34];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\f';
		int key = 9;
		int pos = -1;
		while(true)
		{
			pos++;
			char chars[] = encoded.substring(pos, pos + partLength).toCharArray();
			int charCount = chars.length;
			int k = 0;
			do
			{
				int mask;
				switch(k % 7)
				{
				case 0: // '\0'
					mask = 92;
					break;

				case 1: // '\001'
					mask = 9;
					break;

				case 2: // '\002'
					mask = 62;
					break;

				case 3: // '\003'
					mask = 34;
					break;

				case 4: // '\004'
					mask = 126;
					break;

				case 5: // '\005'
					mask = 40;
					break;

				default:
					mask = 57;
					break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
				k++;
			} while(k < charCount);
			table[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			if(key != 9)
				break;
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\f';
			pos = -1;
			key = 106;
		}
		strings = table;
	}
	public SocketTransport( Object o )
	{
		if( o instanceof Socket )
			socket = (Socket)o;
	}
	@Override
	public void open() throws KLMException
	{
		// The timeout is configured in minutes; ten minutes is the default.
		int timeout;
		// Looks up the primary timeout key first and tries a second key only when the first is
		// absent; the traces only record which case was hit.
		String value = (String)config.get( strings[6] );
		if(value == null)
		{
			String fallbackKey = strings[8].substring(strings[8].indexOf("") + 1);
			value = (String)config.get(fallbackKey);
			if(value == null)
				debug.trace(strings[16], getClass().getName(), strings[22], strings[19]);
			else
				debug.trace(strings[16], getClass().getName(), strings[33], (new StringBuilder(String.valueOf(strings[1]))).append(value).toString());
		}
		if(value == null)
		{
			debug.trace(strings[16], strings[0], strings[33], strings[13]);
			System.out.println(strings[26]);
			timeout = 600000;
		} else
			try
			{
				Integer integer = new Integer(value);
				if(integer.intValue() < 0)
				{
					debug.trace(strings[16], getClass().getName(), strings[33], strings[24]);
					timeout = 600000;
				} else
				{
					// Minutes become milliseconds: a value of 5 gives 5 * 60 * 1000 = 300000, and
					// 0 gives a socket timeout of zero, which means reads never time out.
					timeout = integer.intValue() * 60 * 1000;
				}
			}
			catch(NumberFormatException e)
			{
				debug.trace(strings[16], strings[0], strings[33], e);
				debug.trace(strings[16], strings[0], strings[33], strings[7]);
				timeout = 600000;
			}
			// Runs whichever way the timeout was chosen. A linger of zero makes close reset the
			// connection at once instead of waiting for unsent data; a failure to set either
			// option is only traced.
			try
			{
				debug.trace(strings[16], strings[0], strings[33], (new StringBuilder(String.valueOf(strings[25]))).append(timeout).toString());
				socket.setSoTimeout(timeout);
				socket.setSoLinger(true, 0);
			}
			catch(SocketException e)
			{
				debug.trace(strings[16], strings[0], strings[33], e);
			}
			try
			{
				input = new BufferedInputStream(socket.getInputStream());
				output = new BufferedOutputStream(socket.getOutputStream());
			}
			catch(IOException e)
			{
				// Wraps the stream failure as the cause of a KLMException so callers of open deal
				// with one exception type.
				KLMException exception = new KLMException();
				exception.initCause(e);
				throw exception;
			}
	}

	@Override
	public void setConfig( Config config )
	{
		this.config = config;
	}

	// Reads up to length bytes; stops early if the stream ends.
	private byte[] readBytes( int length ) throws IOException{
		byte buffer[];
		synchronized( input )
		{
			debug.entry( strings[18], strings[32], (new StringBuilder(String.valueOf(strings[3]))).append(length).toString() );
			buffer = new byte[length];
			if( socket.isClosed() ){
				debug.trace( strings[16], strings[0], strings[28], strings[5] );
				throw new IOException( strings[14] );
			}
			// The first read may return fewer bytes than asked for, and the loop then reads into
			// the rest of the buffer. If the stream has already ended, read is -1 and the loop is
			// skipped, so the caller gets a zero-filled buffer of the full length.
			int read = input.read( buffer );
			debug.entry( strings[16], strings[0], (new StringBuilder(String.valueOf(strings[11]))).append(read).toString() );
			if( read != -1 && read != length ){
				while( read < length ){
					int count = input.read( buffer, read, length - read );
					if( count == -1 )
						break;
					read += count;
				}
			}

			debug.trace( strings[16], strings[0], strings[21], buffer );
			debug.trace( strings[16], strings[0], strings[10], (new StringBuilder(String.valueOf(strings[9]))).append(socket.getInetAddress().toString()).toString() );
			debug.trace( strings[16], strings[0], strings[10], (new StringBuilder(String.valueOf(strings[20]))).append(socket.getPort()).toString() );
		}
		return buffer;
	}

	@Override
	public int available(){

		try
		{
			// An IOException is traced and reported as zero bytes available.
			return input.available();
		}
		catch(IOException ex)
		{
			debug.trace(strings[16], strings[0], strings[31], ex);
		}
		return 0;
	}

	@Override
	public TransportMessage readMessage() throws KLMException, IOException
	{
		// The first message read is kept and returned once more by the next call.
		if( pending != null )
		{
			TransportMessage next = pending;
			pending = null;
			return next;
		}
		TransportMessage message;
		// Holding the input lock across all three reads keeps the parts of one message from
		// interleaving with another thread's read; readBytes re-enters the same lock.
		synchronized(input){
			MessageHeader header = new MessageHeader( readBytes(5) );
			byte lengthBytes[] = readBytes( 4 );
			// Big-endian length: the bytes 00 00 01 2C give 256 + 44 = 300.
			int length = ((0xff & lengthBytes[0]) << 24) + ((0xff & lengthBytes[1]) << 16) + ((0xff & lengthBytes[2]) << 8) + (0xff & lengthBytes[3]);
			// Checks the body length against 0 to 10000 before allocating, so a larger value or
			// one whose top bit wrapped it negative is rejected.
			if(length < 0 || length > 10000)
				throw new KLMException( strings[15] );
			byte body[] = readBytes(length);

			// The raw length bytes are kept alongside the header and body.
			message = new TransportMessage( header, lengthBytes, body );
		}
		if( !peeked )
		{
			peeked = true;
			pending = message;
		}
		return message;
	}

	@Override
	public void writeMessage( TransportMessage message ) throws IOException{
		debug.entry( strings[16], strings[0], strings[4] );
		synchronized( output ){
			// Flushing inside the lock sends the whole message before another writer can add to
			// the buffer.
			byte bytes[] = message.getMessage();
			output.write(bytes);
			output.flush();
			debug.trace( strings[16], strings[0], strings[29], strings[23] );
			debug.trace( strings[16], strings[0], strings[29], bytes);
			debug.trace( strings[16], strings[0], strings[29], (new StringBuilder(String.valueOf(strings[30]))).append(socket.getInetAddress().toString()).toString() );
			debug.trace( strings[16], strings[0], strings[29], (new StringBuilder(String.valueOf(strings[17]))).append(socket.getPort()).toString() );
		}
	}

	@Override
	public void close() throws IOException{
		// Closing either socket stream also closes the socket, so the shutdown calls can throw;
		// those errors are traced and do not stop close. An IOException from closing a stream
		// propagates and leaves closed false.
		if(input != null)
			input.close();
		if(output != null)
			output.close();
		try{
			if(socket != null)
				socket.shutdownInput();
			if(socket != null)
				socket.shutdownOutput();
		}
		catch(Exception exception)
		{
			debug.trace(strings[16], strings[0], strings[2], (new StringBuilder(String.valueOf(strings[12]))).append(exception.getLocalizedMessage()).toString());
		}
		if(socket != null)
			socket.close();
		closed = true;
	}

	@Override
	public boolean isClosed(){
		return closed;
	}

	@Override
	public String getType(){
		return strings[27];
	}

	@Override
	public int getPort(){
		return socket.getPort();
	}

	@Override
	public String getHost(){
		// InetAddress.toString gives the host name and the address separated by a slash, with the
		// name empty when none is known.
		return socket.getInetAddress().toString();
	}
}
