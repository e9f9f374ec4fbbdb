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

/**
 * Process I/O operations on a socket
 */
public class SocketTransport extends AbstractTransport {

    private Socket socket;

    private BufferedInputStream inputStream;

    private BufferedOutputStream outputStream;

    private Config config;


    private KMSDebug debug = KMSDebug.getInstance();

    /**
     * A single message buffer used to peek the message type.
     */
    private TransportMessage pendingMessage;

    /**
     * Have we peeked the message type?
     */

    private boolean messagePeeked;

    private boolean closed;

    /**
     * Encoded trace and configuration strings, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 5;
        int position = -1;
        int salt = 8;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 30;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 14;
            position = -1;
            salt = 95;
        }
        STRINGS = decoded;
    }

    /**
     * Init the socket transport
     * 
     * @param socket Socket
     */
    public SocketTransport(Object socket) {
    	super();
        if (socket instanceof Socket)
            this.socket = (Socket)socket;
    }


    /**
     * Open the socket streams.  Initialize the socket timeout value.  Get the timeout from
     * the current active configuration;  if unavailable, set the timeout to 10 minutes.
     * 
     */
    @Override
	public void open() throws KLMException {
        String timeoutS;

        int timeout;
        
        timeoutS = (String) config.get(STRINGS[20]);

        if (timeoutS == null) {
            timeoutS = (String)config.get(STRINGS[31].substring(STRINGS[31].indexOf("") + 1));
            if (timeoutS != null) {
                debug.trace(STRINGS[14], getClass().getName(), STRINGS[29], STRINGS[2] + timeoutS);
            } else {
                debug.trace(STRINGS[14], getClass().getName(), STRINGS[15], STRINGS[26]);
            }
        }

        if (timeoutS != null) {
            try {
                Integer io = new Integer(timeoutS);
                
                if (io.intValue() < 0) {
                    debug.trace(STRINGS[14], getClass().getName(), STRINGS[29], STRINGS[4]);
                    timeout = 10 * 60 * 1000;
                }
                else
                    timeout = io.intValue() * 60 * 1000;
            }
            catch(NumberFormatException e) {
                debug.trace(STRINGS[14], STRINGS[27], STRINGS[29], e);
                debug.trace(STRINGS[14], STRINGS[27], STRINGS[29], STRINGS[19]);
                timeout = 10 * 60 * 1000;
            }
        }
        else {
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[29], STRINGS[11]);
            System.out.println(STRINGS[6]);
            timeout = 10 * 60 * 1000;
        }

        try {
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[29], STRINGS[5] + timeout);
            socket.setSoTimeout(timeout);
            socket.setSoLinger(true, 0);
        }
        catch(SocketException e) {
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[29], e);
        }

        try {
            inputStream  = new BufferedInputStream(socket.getInputStream());
            outputStream = new BufferedOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            throw (KLMException)new KLMException().initCause(e);
        } 
    }

    /**
     * Set the active configuration for this transport
     * 
     * @param config Config
     */
    @Override
    public void setConfig(Config config) {
        this.config = config;
    }
    
   
    /**
     * Read a specific count of bytes from the current socket.  Reading stops early
     * when the end of the stream is reached; the rest of the buffer is then left empty.
     * 
     * @param length Number of bytes requested
     * @return byte[] Bytes read
     * @throws IOException Socket closed or read error
     */

    private byte[] readFully(int length) throws IOException {
        synchronized (inputStream) {

            /*
             * Build a buffer of socket to read.
             */

            debug.entry(STRINGS[22], STRINGS[10], STRINGS[21] + length);

            byte bytes[] = new byte[length];

            if (socket.isClosed()) {
                debug.trace(STRINGS[14], STRINGS[27], STRINGS[9], STRINGS[28]);
                throw new IOException(STRINGS[24]);
            }
            try {
                /*
                 * If the client disconnects prematurely, the inputStream could just keep
                 * going without an exception being thrown. Must check for end of stream
                 * with each read. When end of stream occurs, the number of bytes read
                 * will be -1.
                 */

                int read = inputStream.read(bytes);
                int bytesRead = read;

                debug.entry(STRINGS[14], STRINGS[27], STRINGS[7] + read);
                
                while ((bytesRead != -1) && (bytesRead < bytes.length)) {
                    read = inputStream.read(bytes, bytesRead, bytes.length - bytesRead);

                    if (read != -1) {
                        bytesRead = bytesRead + read;
                    } else {
                        break;
                    }
                }
                
                debug.trace(STRINGS[14], STRINGS[27], STRINGS[1], bytes);
                debug.trace(STRINGS[14], STRINGS[27], STRINGS[25], STRINGS[18] + socket.getInetAddress().toString());
                debug.trace(STRINGS[14], STRINGS[27], STRINGS[25], STRINGS[30] + socket.getPort());
            }

            catch(IOException e) {
                throw wrapException(e);
            }

            return bytes;
        }
    }

    /**
     * Checks for input available in the Socket transport layer. 
     * Returns 0 when the stream cannot be queried.
     */
    @Override
    public int available() {
    	int available = 0;
        try {
            available = inputStream.available();
        } catch (IOException e) {
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[12], e);
        } 
    	return available;
    }

    /**
     * Read message from socket.  A KLMException is thrown when a message
     * reports a body length above 10000 bytes.
     * 
     * The first message read is also kept as pending, so the next call returns it again.
     * 
     * @return TransportMessage Incoming message
     * @throws IOException Socket closed or read error
     */

    @Override
    public TransportMessage readMessage() throws KLMException, IOException {

        /*
         * Is a message pending from a peek?
         */
       
        TransportMessage message;
  
        if (pendingMessage != null) {
            message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        synchronized (inputStream) {
            /*
             * Read the next message
             */
            MessageHeader messageHeader;
            int reported;

            messageHeader = new MessageHeader(readFully(5));

            /*
             * Pick up the message length
             */

            byte[] reportedBytes = readFully(4);

            reported = ((reportedBytes[0] & 0xFF) << 24) | ((reportedBytes[1] & 0xFF) << 16) | ((reportedBytes[2] & 0xFF) << 8)
                    | (reportedBytes[3] & 0xFF);

            if ((reported < 0) || (reported > 10000))
                throw new KLMException(STRINGS[16]);

            /*
             * Grab the message body 
             */
            
            byte bodyBytes[] = readFully(reported);

            message = new TransportMessage(messageHeader, reportedBytes, bodyBytes);
        }
        /*
         * Hold on to this message until the caller needs to actually read it.
         */
        if ((!messagePeeked)) {
            messagePeeked = true;
            pendingMessage = message;
        }

        return message;

    }

    /**
     * Write an outbound message to the socket.
     * 
     * @param message TransportMessage
     * @exception IOException Fatal socket error
     */

    @Override
    public void writeMessage(TransportMessage message) throws IOException {
        debug.entry(STRINGS[14], STRINGS[27], STRINGS[17]);

        synchronized (outputStream) {

            byte buffer[] = message.getMessage();

            outputStream.write(buffer);

            outputStream.flush();
            
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[3], STRINGS[13]);
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[3], buffer);
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[3], STRINGS[23] + socket.getInetAddress().toString());
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[3], STRINGS[32] + socket.getPort());
        }
       
    }

    /**
     * Close the socket
     */

    @Override
    public void close() throws IOException {
        try {
            if(inputStream != null)
                inputStream.close();
        }
        catch(IOException e) {
            throw wrapException(e);
        }

        try {
            if (outputStream != null)
                outputStream.close();
        }
        catch(IOException e) {
            throw wrapException(e);
        }
        
        try
        {
            try
            {
                if(socket != null)
                    socket.shutdownInput();
            }
            catch(Exception e)
            {
                throw wrapException(e);
            }
            
            try 
            {
                if(socket != null)
                    socket.shutdownOutput();
            }
            catch(Exception e)
            {
                throw wrapException(e);
            }
        }
        catch(Exception e)
        {
            // A TCP/IP error occurred trying to shutdown this socket,
            // So debug it and continue without throwing an exception!
            //
            debug.trace(STRINGS[14], STRINGS[27], STRINGS[0], STRINGS[8] + e.getLocalizedMessage());
        }
        
        try
        {
            if(socket != null)
                socket.close();
            
        }
        catch(IOException e)
        {
            throw wrapException(e);
        }
        
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

	@Override
	public String getName3() {
		return STRINGS[33];
	}
	
	@Override
	public int getPort(){
		
		return socket.getPort();
	}


	@Override
	public String getRemoteAddress() {
		
		return socket.getInetAddress().toString();
	}

    /**
     * Returns the given exception unchanged so it can be rethrown.
     */
    private static <T extends Exception> T wrapException(T e) {
        return e;
    }

}
