package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.SKLMKMIPOutboundKeyManager;
import com.ibm.tklm.common.keystore.SKLMKMIPOutboundTrustManager;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.proxy.KMIPServerToClientProxy;
import com.ibm.tklm.kmip.transport.SSLTransport;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This class defines the service methods for KMIP object push
 * 
 */
public class OutboundKMIPService {
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	protected static KMSDebug debug = KMSDebug.getInstance();

    /**
     * This API implements the KMIP Outbound Push of managed objects to the
     * client. The managed object should adhere to KMIP pre-defined object types.
     * 
     * Only the "NEW" operation (1) is supported.
     * 
     * @param operation the push operation; only 1 ("NEW") is supported
     * @param alias The alias of the KMIP object.
     * @param requestedObject - Object of the type to be pushed on to a SSL socket
     * @param host the client host to connect to
     * @param port the client port to connect to
     * @return the result of the put request
     * @throws KLMException
     */
    public boolean push(Integer operation, String alias,
            KMIPObject requestedObject, String host, Integer port)
            throws KLMException {
    	// Any failure inside the try leaves this method as a KLMException, whatever its original
    	// type.
    	debug.entry("klmapi", CLASS_NAME, "push");
    	
	    try	{

	        // Only operation 1 passes. A null operation fails on unboxing and is wrapped by the
	        // catch below.
	        if (operation != 1) {
	            throw new KLMException("Push operation other than NEW is not supported");
	        }
	        
	        // get an SSL socket factory with our trust managers as needed
	        SSLContext sc = SSLContext.getInstance("TLS", "IBMJSSE2");
	        // getInstance above needs the IBMJSSE2 provider and throws if it is not installed.
	        // Fresh key and trust managers are built for every push, and the null SecureRandom
	        // selects the JSSE default.
	        sc.init(new KeyManager[] {SKLMKMIPOutboundKeyManager.getNewInstance()}, 
	                new TrustManager[] {SKLMKMIPOutboundTrustManager.getNewInstance()}, null);
	        // connect to the server
	        SSLSocketFactory sf = sc.getSocketFactory();
	        
	        debug.trace("klmapi", CLASS_NAME, "push", "Trying to connect on host: " + host + " port: " + port);
	        
	        // host and port reach the transport with no checks of their own in this method.
	        SSLTransport ssl = new SSLTransport(sf, host, port);
	        
	        // get a client proxy to encapsulate the transport as needed
	        KMIPServerToClientProxy client = new KMIPServerToClientProxy();
	        // Both directions on this connection use TTLV encoding.
	        client.setDecoder(new TTLVDecoder());
	        client.setEncoder(new TTLVEncoder());
	        client.setTransport(ssl);
	        
	        KMIPService kmipService = new KMIPService();
	        // KMIP Object Create
        	KMIPManagedObject kmipObject1 = kmipService.getKMIPRepresentation(
                    	requestedObject, alias, null, null, null);
	        
        	// Exit is traced before put runs, so it appears even when put then throws.
        	debug.exit("klmapi", CLASS_NAME, "push");

        	// push object by calling put API with requested object
	        return client.put(alias, operation, null, kmipObject1, null);
	        
	    } catch (Exception e) {
	    	debug.trace("klmapi", CLASS_NAME, "push", "Push operation failed!");
	        throw new KLMException(e);
	    }
    }
}
