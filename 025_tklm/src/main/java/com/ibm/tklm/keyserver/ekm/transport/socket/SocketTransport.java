package com.ibm.tklm.keyserver.ekm.transport.socket;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;
import com.ibm.tklm.keyserver.ekm.transport.TransportBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketTransport extends TransportBase {

	private Socket socket;

	private BufferedInputStream in;

	private BufferedOutputStream out;

	private Config config;

	private boolean closed;

	
	private KMSDebug debug = KMSDebug.getInstance();

	private TransportMessage pendingMessage;
	
	private static final String[] strings;

	// decode the obfuscated string table
	static {
		String[] decoded = new String[34];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0012';
		int pos = -1;
		int key = 71;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 109;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0005';
			pos = -1;
			key = 42;
		}
		strings = decoded;
	}

	public SocketTransport(Object o) {
		if (o instanceof Socket)
			this.socket = (Socket) o;
	}

	@Override
	public void open() throws KLMException {
	  String timeOutMinutesStr = (String) this.config.get(strings[24]);
	  int timeOutMillis = 0;
	  if(timeOutMinutesStr == null) {
	   timeOutMinutesStr = (String)this.config.get(strings[22].substring(strings[22].indexOf("")+1));
	   if(timeOutMinutesStr == null) {
	    debug.trace(strings[1], this.getClass().getName(), strings[23], strings[14]);
	   } else {
	    debug.trace(strings[1], this.getClass().getName(), strings[21], strings[33] + timeOutMinutesStr);
	   }   
	  }
	  if (timeOutMinutesStr != null) {
	   try {
	     Integer timeOutMinutes = Integer.valueOf(timeOutMinutesStr);
	     if(timeOutMinutes.intValue() < 0) {
		  debug.trace(strings[1], this.getClass().getName(), strings[21], strings[16]);
		  timeOutMinutes = new Integer(10);
	     }
	     timeOutMillis = timeOutMinutes.intValue()*60*1000;
	   } catch (NumberFormatException nfe) {
	    debug.trace(strings[1], strings[4], strings[21], nfe);
		debug.trace(strings[1], strings[4], strings[21], strings[15]);
		timeOutMillis = 10*60*1000;
	   }
	  } else {
		debug.trace(strings[1], strings[4], strings[21], strings[17]);
		System.out.println(strings[18]);
		timeOutMillis = 10*60*1000;
	  }
	  
	  try {
	    debug.trace(strings[1], strings[4], strings[21], strings[9] + timeOutMillis);
		socket.setSoTimeout(timeOutMillis);
		socket.setSoLinger(true, 0); // reset the connection on close, discarding unsent data
	  } catch(SocketException se) {
		debug.trace(strings[1], strings[4], strings[21], se);
	  }
	  
		try {
			this.in = new BufferedInputStream(socket.getInputStream());
			this.out = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			KLMException ke = new KLMException();
			throw (KLMException) ke.initCause(e);
		}
	}

	@Override
	public void setConfig(Config config) {
		this.config = config;
	}

	private byte[] readFully(int length) throws IOException {
		synchronized (this.in ) {
			
			debug.entry(strings[1], strings[4], strings[0] + length);

			int bytesRead;
			byte[] msg = new byte[length];
			
			//check if the socket has been closed
			try{
				if (this.socket.isClosed()) {
					debug.trace(strings[1], strings[4], strings[12], strings[10]);
					throw new IOException(strings[11]);
				}
			}
			catch(IOException e) {
				throw wrapException(e);
			}

			// first read
			bytesRead = this.in.read(msg);
			
			try
			{
				debug.entry(strings[1], strings[4], strings[20] + bytesRead);
				
				// keep reading until the buffer is full or the stream ends
				if (bytesRead != -1 && bytesRead != length) {
					int totalBytesRead = bytesRead;
					while (totalBytesRead < length && bytesRead !=-1) {
						bytesRead = this.in.read(msg, totalBytesRead, length-totalBytesRead);
						if (bytesRead != -1)
							totalBytesRead+=bytesRead;
					}
				}			
			}
			catch(IOException e) {
				throw wrapException(e);
			}

			debug.trace(strings[1], strings[4], strings[29], msg);
			
			debug.trace(strings[1], strings[4], strings[13],
					strings[27] + socket.getInetAddress().toString());
			debug.trace(strings[1], strings[4], strings[13], strings[7] + socket.getPort());
			
			return msg;
		}
	}

	@Override
	public int available() {
		try {
			return this.in.available();
		} catch (IOException e) {
			debug.trace(strings[1], strings[4], strings[8], e);
		}
		return 0;
	}

	private boolean messageCached;

	@Override
	public TransportMessage readMessage() throws KLMException, IOException {
		TransportMessage tm = null;
		if (this.pendingMessage != null) {
			tm = this.pendingMessage;
			this.pendingMessage = null;
			return tm;
		}

		synchronized (in) {
		MessageHeader mh = new MessageHeader(readFully(5));
		byte[] header = readFully(4);
		int len = ((header[0]&0xFF)<<24) | ((header[1]&0xFF)<<16) | 
			((header[2]&0xFF)<<8) | (header[3]&0xFF);
		
		try {
			// the length field is a signed 32-bit value and may never be negative
			if (len < 0)
				throw new KLMException(strings[6]);

			// a message may be at most 10000 bytes long
			
			if (len > 10000)
				throw new KLMException(strings[6]);
		} catch (KLMException ke) {
			throw wrapException(ke);
		}

		byte[] byteMessage = readFully(len);
		tm = new TransportMessage(mh, header, byteMessage);
		
		}
		if (!this.messageCached) {
			this.messageCached = true;
			this.pendingMessage = tm;
		}

		return tm;
	}

	@Override
	public void writeMessage(TransportMessage message) throws IOException {
		debug.entry(strings[1], strings[4], strings[5]);
		synchronized (this.out) {
			byte[] msg = message.getMessage();
			this.out.write(msg);
			this.out.flush();
			debug.trace(strings[1], strings[4], strings[30], strings[2]);
			debug.trace(strings[1], strings[4], strings[30], msg);
			
			debug.trace(strings[1], strings[4], strings[30],
					strings[19] + socket.getInetAddress().toString());
			debug.trace(strings[1], strings[4], strings[30], strings[25] + socket.getPort());

		}
	}

	@Override
	public void close() throws IOException {

		try {
			if(this.in != null)
				this.in.close();
		}
		catch (IOException e) {
			throw wrapException(e);
		}
		
		try{
			if(this.out != null)
				this.out.close();
		}
		catch(IOException e) {
			throw wrapException(e);
		}
		
		try {
			
			try {
				if(this.socket != null)
					this.socket.shutdownInput();
			} catch (IOException e1) {
				throw wrapException(e1);
			}
			
			try {
				if(this.socket != null)
					this.socket.shutdownOutput();
			} catch (IOException e1) {
				throw wrapException(e1);
			}
		}
		catch (Exception e){
			debug.trace(strings[26], strings[31], strings[32], strings[3] + e.getLocalizedMessage());
		}
		
		try {
			if(this.socket != null)
				this.socket.close();

		} catch(IOException e) {
			throw wrapException(e);
		}
		this.closed = true;
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public String getType() {
		return strings[28];
	}

	@Override
	public int getPort() {
		return socket.getPort();
	}

	@Override
	public String getHostAddress() {
		return socket.getInetAddress().toString();
	}

	private static <T extends Exception> T wrapException(T e) {
		return e;
	}
}
