/*
 * Runs a KMIP server over TLS. init checks the key and trust store locations, reads the port,
 * client-auth and close-connection settings, opens an SSL server socket and creates a cached
 * thread pool. run then accepts clients in a loop and gives each accepted socket to a new
 * SSLRequestProcessor on that pool, passing along the encoder class, decoder class and dispatcher
 * held here, so these must be set before run. main builds the server from property files named on
 * the command line, loads the components by reflection, initializes the shared KMIP configuration
 * and runs the accept loop on the calling thread.
 */
package com.ibm.tklm.kmip.stub;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SSLServer implements KMIPSSLServer
{
    static private Logger logger = Logger.getLogger(SSLServer.class.getName());

    public static final int DEFAULT_PORT = 9696;
    public static final boolean DEFAULT_NEED_CLIENT_AUTH = true;
    public static final boolean DEFAULT_CLOSE_CONNECTION = false;

    protected SSLServerSocket serverSocket = null;
    protected KMIPDispatcherInterface dispatcher = null;
    protected Class<?> encoderClass;   // class used to encode KMIP response messages
    protected Class<?> decoderClass;   // class used to decode KMIP request messages
    /**
     * Created only by init(Properties), after the server socket has been opened.
     */
    protected ExecutorService executorService;

    public SSLServer() throws Exception
    {
    }

    /**
     * init runs before the setters, so a failure to open the socket throws before any component is
     * stored.
     */
    public SSLServer(Properties props, Class<?> encoderClass, Class<?> decoderClass, KMIPDispatcherInterface dispatcher) throws Exception
    {
        init(props);
        setEncoderClass(encoderClass);
        setDecoderClass(decoderClass);
        setDispatcher(dispatcher);
    }

    /**
     * Initialized the server using the provided properties.
     * @param props - server properties.
     * @throws IOException if the SSL server socket cannot be setup.
     */
    public void init(Properties props) throws IOException
    {
        // Missing key or trust store files are only logged as errors and setup continues; a
        // SecurityException while reading the system properties skips both checks.
        try
        {
            /*
             * Check that the trust store exists
             */
            String trustStore = System.getProperty("javax.net.ssl.trustStore");
            logger.debug(MessageFormat.format(Messages.getString("SSLServer.21"), trustStore));
            if (! Utilities.fileExists(trustStore)) logger.error(MessageFormat.format(Messages.getString("SSLServer.22"), trustStore));

            /*
             * Check that the key store exists.
             */
            String keyStore = System.getProperty("javax.net.ssl.keyStore");
            logger.debug(MessageFormat.format(Messages.getString("SSLServer.24"), keyStore));
            if (! Utilities.fileExists(keyStore)) logger.error(MessageFormat.format(Messages.getString("SSLServer.25"), keyStore));
        }
        catch (SecurityException e) { logger.debug(Messages.getString("SSLServer.26")); }
        
        // initialize the parameters from the defaults or the properties
        int port = getDefaultPort();
        // Defaults come from overridable getters so subclasses can change them; properties then
        // override whichever defaults apply.
        boolean needClientAuth = getDefaultClientAuth();

        // With no properties both defaults are used and the close-connection flag keeps whatever
        // value it already had.
        if (props == null) logger.debug(MessageFormat.format(Messages.getString("SSLServer.0"), port));
        else
        {
            try
            {
                String s = props.getProperty("KMIPSSLServerPort");
                // A value that is not an integer, such as "abc", makes parseInt throw; the failure
                // is logged and the port stays at its default of 9696.
                if (s != null) port = Integer.parseInt(s);
            }
            catch (Exception e) { logger.info(MessageFormat.format(Messages.getString("SSLServer.2"), port), e); }

            try
            {
                String s = props.getProperty("KMIPSSLNeedClientAuth");
                // parseBoolean does not throw: any value other than "true" in any letter case,
                // such as "yes", yields false and so turns client authentication off.
                if (s != null) needClientAuth = Boolean.parseBoolean(s);
            }
            catch (Exception e) { logger.info(MessageFormat.format(Messages.getString("SSLServer.4"), needClientAuth), e); }

            String prop = props.getProperty(Messages.getString("SSLServer.29"));
            // Sets the static flag read by every SSLRequestProcessor, so it applies to all
            // connections in this JVM; an absent property resets it to false.
            if (prop == null) SSLRequestProcessor.setCloseConnection(false);
            else SSLRequestProcessor.setCloseConnection(Boolean.parseBoolean(prop));
        }
        // The thread pool is created only after the socket opens, so an IOException from binding
        // leaves it null.
        init(port, needClientAuth);
        // A cached pool starts a new thread whenever no idle one is free, so each concurrent
        // connection gets its own thread with no fixed limit.
        executorService = Executors.newCachedThreadPool();
    } // init()


    /**
     * Initializes the server with the provided port and needClientAuth settings.
     * @param port - port to listen to incoming requests from clients.
     * @param needClientAuth - flag indicating if all clients must supply certificates for ID checking.
     * @throws IOException - if the SSL server socket cannot be setup.
     */
    protected void init(int port, boolean needClientAuth) throws IOException
    {
        // create server socket
        try
        {
            logger.debug("ssl.SocketFactory.provider=" + Security.getProperty("ssl.SocketFactory.provider"));
            logger.debug("ssl.ServerSocketFactory.provider=" + Security.getProperty("ssl.ServerSocketFactory.provider"));
        }
        catch (SecurityException e)  { logger.debug(Messages.getString("SSLServer.27")); }

        // The JVM default SSL server socket factory takes its keys and trust material from the
        // javax.net.ssl system properties checked in init(Properties); the socket binds to the
        // port on every local address.
        serverSocket = (SSLServerSocket) ((SSLServerSocketFactory) SSLServerSocketFactory.getDefault()).createServerSocket(port);
        // With client auth required, a handshake fails when the client presents no certificate the
        // trust store accepts.
        serverSocket.setNeedClientAuth(needClientAuth);
    } // init()

    /**
     * Obtain the default port of the server (the KMIP default port, 9696).
     * @return - the default port of the server.
     */
    protected int getDefaultPort() { return DEFAULT_PORT; }

    /**
     * Obtains the default client auth setting of the server (true).
     * @return - the default client auth setting.
     */
    protected boolean getDefaultClientAuth() { return DEFAULT_NEED_CLIENT_AUTH; }

    public void setDispatcher(KMIPDispatcherInterface dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    public KMIPDispatcherInterface getDispatcher()
    {
        return dispatcher;
    }

    public void setEncoderClass(Class<?> encoderClass)
    {
        this.encoderClass = encoderClass;
    }

    public Class<?> getEncoderClass()
    {
        return encoderClass;
    }

    public void setDecoderClass(Class<?> decoderClass)
    {
        this.decoderClass = decoderClass;
    }

    public Class<?> getDecoderClass()
    {
        return decoderClass;
    }

    public void run()
    {
        logger.debug(Messages.getString("SSLServer.28"));

        for (;;){
            try
            {
                //server mainloop
                SSLSocket clientSocket = (SSLSocket)serverSocket.accept();
                // The processor constructor throws if the encoder class, decoder class or
                // dispatcher is null; that exception is caught below and the loop carries on after
                // a pause.
                executorService.execute(new SSLRequestProcessor(clientSocket, encoderClass, decoderClass, dispatcher));
            }
            catch (SSLException e)
            {
                logger.error(Messages.getString("SSLServer.5"), e);
                // An SSLException from accept ends the loop and so returns from run.
                break;
            }
            catch (Exception e)
            {
                logger.error(Messages.getString("SSLServer.6"), e);
                // Other failures are logged and retried after one second so a persistent error
                // does not spin the loop.
                try{ Thread.sleep(1000); } catch (Exception e1) { /* Ignore - Nothing we can do */ }
            }
        }
    }

    public void shutdown() throws Exception
    {
    }

    public static void main(String[] args) throws Exception
    {
        // Set up a simple configuration that logs on the console.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.DEBUG);

        Properties props = new Properties();
        // Load properties from the command line
        for (int i = 0; i < args.length; i++) Utilities.loadProperties(props, args[i]);

        SSLServer server = new SSLServer();
        // The server socket opens here, before any component class is loaded, so a bad port or
        // store setup fails first.
        server.init(props);

        KMIPStub stub = null;

        KMIPDispatcherInterface dispatcher = null;
        String className = props.getProperty("KMIPDispatcher");
        // Without a KMIPDispatcher property no dispatcher is set, and the processor constructor
        // then rejects every accepted connection.
        if (! Utilities.isEmpty(className))
        {
            logger.debug(MessageFormat.format(Messages.getString("SSLServer.8"), className));
            dispatcher = (KMIPDispatcherInterface) Class.forName(className).newInstance();
            dispatcher.init(props);
            server.setDispatcher(dispatcher);
        }
        else logger.debug(Messages.getString("SSLServer.9"));

        // stub is optional
        className = props.getProperty("KMIPStub", "com.ibm.tklm.kmip.stub.KMIPStub");
        // The stub defaults to KMIPStub and receives the same dispatcher, encoder class and
        // decoder class as the server; an empty value skips it.
        if (! Utilities.isEmpty(className))
        {
            logger.debug(MessageFormat.format(Messages.getString("SSLServer.12"), className));
            stub = (KMIPStub) Class.forName(className).newInstance();
            stub.setDispatcher(dispatcher);
        }
        else logger.debug(Messages.getString("SSLServer.13"));

        // Encoder and decoder default to the TTLV implementations; Class.forName throws for an
        // unknown name, which ends main.
        className = props.getProperty("KMIPEncoder", "com.ibm.tklm.kmip.encoder.TTLVEncoder");
        if (! Utilities.isEmpty(className))
        {
            logger.debug(MessageFormat.format(Messages.getString("SSLServer.16"), className));
            Class<?> encoderClass = Class.forName(className);
            if (stub != null) stub.setEncoderClass(encoderClass);
            server.setEncoderClass(encoderClass);
        }

        className = props.getProperty("KMIPDecoder", "com.ibm.tklm.kmip.decoder.TTLVDecoder");
        if (! Utilities.isEmpty(className))
        {
            logger.debug(MessageFormat.format(Messages.getString("SSLServer.19"), className));
            Class<?> decoderClass = Class.forName(className);
            if (stub != null) stub.setDecoderClass(decoderClass);
            server.setDecoderClass(decoderClass);
        }

        KMIPConfig kmipConfig = KMIPConfig.getInstance();
        // The shared configuration reads the same properties before accepting starts; a null
        // instance is only logged.
        if (kmipConfig != null) kmipConfig.init(props);
        else logger.error(Messages.getString("SSLServer.30"));
        // Blocks this thread in the accept loop, which returns only after an SSLException.
        server.run();
    }
} // class
