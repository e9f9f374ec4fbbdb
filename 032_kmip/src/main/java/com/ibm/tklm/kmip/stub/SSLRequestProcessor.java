/*
 * Serves one accepted TLS client connection on its own thread. After logging the handshake
 * details, it builds a client identity from the peer's host, address and certificates. It then
 * repeatedly decodes a KMIP request, hands it to the dispatcher and writes the encoded response
 * back. The decoder class is instantiated once per connection and the encoder class once per
 * response, both by reflection. The loop ends when the client closes its side or, after a
 * response, when the static close-connection flag is set; the socket is then closed by the normal
 * path or by the fallback cleanup at the end of run.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.tklm.common.util.BaseTKLMUtil;
import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.text.MessageFormat;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

public class SSLRequestProcessor implements Runnable
{
    static private Logger logger = Logger.getLogger(SSLRequestProcessor.class.getName());

    protected KMIPDispatcherInterface dispatcher;
    protected SSLSocket socket;
    protected Class<?> encoderClass;   // class used to encode KMIP response messages
    protected Class<?> decoderClass;   // class used to decode KMIP request messages
    /**
     * Static, so one value is shared by every processor in the JVM; it is read after each
     * response, so changing it also affects connections already open.
     */
    protected static boolean closeConnection;

    public SSLRequestProcessor(SSLSocket socket, Class<?> encoderClass, Class<?> decoderClass, KMIPDispatcherInterface dispatcher) throws Exception
    {
        // Each null argument is rejected with the same message pattern filled with the argument's
        // role; the socket is checked first because setTcpNoDelay is called on it before the other
        // checks.
        if (socket == null) throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Socket"));
        // Disables Nagle's algorithm so each flushed response is sent at once rather than held
        // back to coalesce with later data.
        socket.setTcpNoDelay(true);
        if (encoderClass == null) throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Encoder"));
        if (decoderClass == null) throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Decoder"));
        if (dispatcher == null) throw new Exception(MessageFormat.format(Messages.getString("SSLRequestProcessor.0"), "Dispatcher"));
        this.socket = socket;
        this.encoderClass = encoderClass;
        this.decoderClass = decoderClass;
        this.dispatcher = dispatcher;
    } // constructor

    /**
     * Set the flag to determine if the client request processor should close its connection to the
     * client after a request is processed.
     * @param newValue indicates if the client connection should be closed at the end of every request.
     */
    public static void setCloseConnection(boolean newValue) {
        logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.13"), newValue));
        closeConnection = newValue;
    }

    /**
     * Obtain the flag to determine if the client request processor should close its connection to the
     * client after a request is processed.
     * @return the closeConnection flag.
     */
    public static boolean getCloseConnection() {
        return closeConnection;
    }

    public void run()
    {
        // a closed connection leaves this block and goes straight to the socket cleanup below
        connection:
        try
        {
            // getSession completes the TLS handshake if it has not run yet, so the cipher suite
            // and principals logged below are those of the finished handshake.
            SSLSession session = socket.getSession();
            if (socket.getNeedClientAuth())
            {
                logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite()));
                Principal p = session.getLocalPrincipal();
                String s = null;
                if (p != null) s = p.toString();
                logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.5"), s));
                p = session.getPeerPrincipal();
                s = null;
                if (p != null) s = p.toString();
                logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.6"), s));
            }
            else logger.debug(Messages.getString("SSLRequestProcessor.7"));

            logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.4"), session.getCipherSuite()));
            // The peer chain travels inside the client identity passed to the dispatcher with
            // every request on this connection.
            Certificate certificates[] = session.getPeerCertificates();
            Utilities.debugCertificates(certificates);

            KMIPClientIdentification client = new KMIPClientIdentification();
            InetAddress c = socket.getInetAddress();
            client.setHost(c.getHostName());
            client.setAddress(c.getHostAddress());
            client.setCertificates(certificates);

           // One decoder and one buffered stream serve every request on this connection, so bytes
           // buffered beyond one message stay available for the next decode.
           Decoder decoder = (Decoder)decoderClass.newInstance();
           BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());

            OutputStream outputStream;
            // A do-while, so at least one request is read; with the close flag set, a connection
            // handles at most one request/response pair.
            do
            {
                // request stays null when decoding itself fails, so the error response built in
                // the generic catch then has no request to refer to.
                KMIPMessage request = null, response;
                KMIPDataTypeObject decodedMessage = null;

                try
                {
                    decodedMessage = decoder.decode(inputStream);

                    request = new KMIPMessage(decodedMessage);
                    logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.12"), request.toString()));
                    response = dispatcher.process(request, client);
                }
                catch (java.io.EOFException e)
                {
                    logger.debug(Messages.getString("SSLRequestProcessor.14"), e);
                    // End of stream means the client closed its side between messages; breaking
                    // out of the labelled try skips the normal close sequence and leaves the
                    // still-open socket to the fallback cleanup after the catch blocks.
                    break connection;
                }
                catch (java.net.SocketException e)
                {
                    logger.debug("SocketException when trying to read request - Connection closed by client", e);
                    break connection;
                }
                catch (Exception e)
                {
                    // Any other failure, in decoding or in the dispatcher, is audited and turned
                    // into an error response, so the client still gets a reply and the loop
                    // continues; a failing audit write is ignored so it cannot block that reply.
                    logger.error(Messages.getString("SSLRequestProcessor.8"), e);
                    try { BaseTKLMUtil.writeAuditRuntimeFailEvent(this, null, e); } catch (Exception e1) { /* Don't do anything */ }
                    response = new KMIPMessage(e, request);
                }

                logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.9"), response.toString()));
                // send the response back to the client.
                Encoder encoder = (Encoder)encoderClass.newInstance();
                byte[] data = encoder.encode(response.getKMIPStruct());
                logger.debug(MessageFormat.format(Messages.getString("SSLRequestProcessor.10"), data.length, Utilities.byteArrayToHexString(data)));

                outputStream = socket.getOutputStream();
                // A fresh buffered wrapper per response; the flush pushes the whole encoded
                // message out before the next read blocks.
                BufferedOutputStream bufferOutputStream = new BufferedOutputStream(outputStream);
                bufferOutputStream.write(data);
                bufferOutputStream.flush();
            }
            while (! closeConnection);

            logger.debug(Messages.getString("SSLRequestProcessor.15"));
            // Closing a socket's input stream closes the socket itself, so the later isClosed
            // check keeps close from being repeated.
            socket.getInputStream().close();
            outputStream.close();
            if (! socket.isClosed()) socket.close();
            // A null field marks a completed close, so the fallback cleanup below is skipped.
            socket = null;
        }
        catch(EOFException e)
        {
            logger.debug(Messages.getString("SSLRequestProcessor.16"), e);
        }
        catch(SocketException e)
        {
            logger.debug(Messages.getString("SSLRequestProcessor.17"), e);
        }
        catch (Throwable e)
        {
            logger.error(Messages.getString("SSLRequestProcessor.11"), e);
        }

        // Reached with a live socket after a client-close break or any caught exception; flush and
        // close failures are only logged because the socket may already be closed.
        if(null != socket){
            try {
                socket.getOutputStream().flush();
                socket.getOutputStream().close();
            } catch (IOException e1) {
                logger.debug("Could not flush output stream, maybe it was already closed");
            }
            
            try {
                socket.close();
            } catch (IOException e1) {
                logger.debug("Could not close socket, maybe it was already closed");
            }
        }
        
    } // run()
} // class
