package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.decoder.DecoderException;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.payloads.KMIPActivateResponse;
import com.ibm.tklm.kmip.payloads.KMIPAddAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPArchiveResponse;
import com.ibm.tklm.kmip.payloads.KMIPCancelResponse;
import com.ibm.tklm.kmip.payloads.KMIPCertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPCheckResponse;
import com.ibm.tklm.kmip.payloads.KMIPCreateKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPCreateResponse;
import com.ibm.tklm.kmip.payloads.KMIPDeleteAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPDeriveKeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPDestroyResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributeListResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributesResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetUsageAllocationResponse;
import com.ibm.tklm.kmip.payloads.KMIPLocateResponse;
import com.ibm.tklm.kmip.payloads.KMIPModifyAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPObtainLeaseResponse;
import com.ibm.tklm.kmip.payloads.KMIPQueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPRecoverResponse;
import com.ibm.tklm.kmip.payloads.KMIPRegisterResponse;
import com.ibm.tklm.kmip.payloads.KMIPRekeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.payloads.KMIPRevokeResponse;
import com.ibm.tklm.kmip.payloads.KMIPValidateResponse;
import com.ibm.tklm.kmip.transport.HttpTransport;
import com.ibm.tklm.kmip.transport.Transport;
import com.ibm.tklm.kmip.util.CryptoUtilities;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The KMIPProxy class provides access to the remote KMIP device. The default settings
 * are: for TTLV encoding and decoding, HTTP(S) transport protocol. POLL, and asynchronous
 * settings are off and a credential is not set in the message.
 * However, this class allows the user to change any of the default operation
 * settings, allowing for a flexible interaction with the KMIP server device.
 * 
 */
public class KMIPProxy { 

	private static final Logger logger = Logger.getLogger(KMIPProxy.class.getName());

	//default settings
	protected Encoder encoder = null;
	protected Decoder decoder = null;
	protected Transport transport = null;
	/**
	 * This list is parallel to the requests inside batchMessage. It is null whenever no batch is
	 * being built.
	 */
	protected ArrayList<byte[]> messageIDs = null;
	protected boolean asynchronous = false;
	protected KMIPCredential credential = null;
	/**
	 * While true, process() queues requests instead of sending them, and response handlers return
	 * null.
	 */
	protected boolean batching = false;
	/**
	 * This is null until the first request is queued after startBatch, and null again after
	 * processBatch or resetBatch.
	 */
	protected KMIPMessage batchMessage = null;
	/**
	 * When true, the response stream is closed right after each reply is decoded.
	 */
	protected boolean autodisconnect = false;
	/**
	 * This is the stream from the last unbatched request. It stays open between calls when
	 * autodisconnect is false.
	 */
	protected InputStream ins = null;

	/**
	 * Constructs a KMIPProxy, initialized with default settings:
	 * TTLV encoding/decoding, HTTP(S) transport.
	 */
	public KMIPProxy(){
		encoder = new TTLVEncoder();
		decoder = new TTLVDecoder();
		transport = new HttpTransport();
		// Autodisconnect defaults to true unless the AutoDisconnect system property is set. Only
		// the exact text "true", in any letter case, parses as true.
		autodisconnect = Boolean.parseBoolean(System.getProperty("AutoDisconnect", "true"));
		logger.info(MessageFormat.format("Setting autodisconnect to {0}", autodisconnect));
	}

	/**
	 * Initializes the underlying KMIPConfig instance and all of its parameters.
	 * @param props	Property file containing user-defined parameters
	 * @throws Exception
	 */
	public void init(Properties props) throws Exception{

		// The shared KMIPConfig is initialised even when props is null. The autodisconnect setting
		// is re-read only from non-null props.
		KMIPConfig.getInstance().init(props);
		if (props != null) {
			// The properties value takes over from the system property. A missing key resets
			// autodisconnect to true, not to its previous value.
			autodisconnect = Boolean.parseBoolean(props.getProperty("AutoDisconnect", "true"));
			logger.info(MessageFormat.format("Setting autodisconnect to {0}", autodisconnect));
		}
	}

	/**
	 * Closes any open connections to the KMIP appliance(s). Use this method 
	 * if you want to close the connection.
	 * @throws IOException	Indicates an I/O exception
	 */
	public void disconnect() throws IOException {
		logger.debug("Closing any open connections to the server...");
		// Only the stream from the most recent unbatched request is closed. With no request yet,
		// this does nothing.
		if(ins != null) 
			ins.close();
	}

	/**
	 * Set the autodisconnect property. If the property is true, the connection
	 * is closed plus any system resources that are in use after every request.
	 * If the property is set to false, the system stays connected and releases
	 * all system resouces except for the existing connection. 
	 * @param autodisconnect	True disconnects; false does not disconnect.
	 */
	public void setAutodisconnect(boolean autodisconnect) {	
		this.autodisconnect = autodisconnect;
	}

	/**
	 * Get the autodisconnect property.
	 * @return	The autodisconnect property
	 */
	public boolean getAutodisconnect() {
		return autodisconnect;
	}

	/**
	 * Set the Encoder to be used by the KMIPProxy.
	 * @param encoder	Encoder to be used by the KMIPProxy
	 */
	public void setEncoder(Encoder encoder){
		this.encoder = encoder;
	}

	/**
	 * Get the Encoder currently in use.
	 * @return	Currently-used Encoder
	 */
	public Encoder getEncoder(){
		return this.encoder;
	}

	/**
	 * Set the Decoder to be used by the KMIPProxy.
	 * @param decoder	Decoder to be used by the KMIPProxy
	 */
	public void setDecoder(Decoder decoder){
		this.decoder = decoder;
	}

	/**
	 * Get the Decoder currently in use.
	 * @return	Currently-used Decoder
	 */
	public Decoder getDecoder(){
		return this.decoder;
	}

	/**
	 * Set the Transport mechanism to be used by the KMIPProxy.
	 * @param transport	Transport mechanism to be used by the KMIPProxy
	 */
	public void setTransport(Transport transport){
		this.transport = transport;
	}

	/**
	 * Get the Transport mechanism currently in use.
	 * @return Currently-used Transport mechanism
	 */
	public Transport getTransport(){
		return this.transport;
	}

	/**
	 * Specifies that all following transactions will be asynchronous.
	 * @param asynchronous	True implies that transactions are asynchronous.
	 */
	public void setAsynchronous(boolean asynchronous){
		this.asynchronous = asynchronous;
		// A batch under construction takes the new flag at once, so it applies to every request in
		// the batch, including ones already queued.
		if(this.batchMessage != null){
			this.batchMessage.setAsynchronous(asynchronous);
		}
	}

	/**
	 * Indicates if following transactions are asynchronous.
	 * @return	True implies that transactions are asynchronous.
	 */
	public boolean isAsynchronous(){
		return this.asynchronous;
	}


	/**
	 * Specifies that all following transactions will have the supplied authentication Credential.
	 * @param credential	KMIPCredential to be used for authentication of following operations 
	 */
	public void setAuthenticationCredential(KMIPCredential credential){
		this.credential = credential;
		// Same as setAsynchronous. An open batch picks up the new credential, and it is sent once
		// for the whole batch.
		if(this.batchMessage != null){
			this.batchMessage.setAuthenticationCredential(credential);
		}
	}

	/**
	 * Specifies that all following transactions will have the supplied authentication Credential.
	 * @param type		Type of credential to be used
	 * @param value		Value of credential to be used		
	 */
	public void setAuthenticationCredential(int type, byte[] value){
		// A null value clears the credential, including on an open batch.
		if(value == null){
			setAuthenticationCredential((KMIPCredential) null);
		} else {
			// If KMIPCredential rejects the pair, the error is only printed and the previous
			// credential stays in place.
			try {
				setAuthenticationCredential(new KMIPCredential(type, value));
			} catch (KMIPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retrieves the current authentication Credential.
	 * @return	Current authentication credential
	 */
	public KMIPCredential getAuthenticationCredential(){
		return this.credential;
	}

	/**
	 * Set batching to true. All following transactions will be sent out as one request.
	 */
	public void startBatch(){
		this.batching = true;
	}

	/**
	 * Processes the currently active batch of operations, returning the list 
	 * of KMIPResponsePayload objects to be processed by the user.
	 *
	 * @return	List of KMIPResponsePayload objects corresponding to the previously-set batch of operations
	 * @throws KMIPProxyException	Indicates that an error occurred during batch processing
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPResponsePayload[] processBatch() throws KMIPProxyException, KMIPPendingException{

		KMIPResponsePayload[] responses;
		KMIPMessage response = null;

		if(batching && batchMessage != null){
			// Batching must be switched off before the batch is sent. Otherwise process() would
			// queue batchMessage inside itself and return null instead of sending it.
			batching = false;
			response = process(batchMessage);
			// The response is unpacked by looking up each recorded batch item id in queue order.
			// responses[i] therefore answers the i-th request queued since startBatch.
			int size = messageIDs.size();
			responses = new KMIPResponsePayload[size];
			try {
				for(int i = 0; i < size; i++){
					responses[i] = Utilities.getResponse(response, messageIDs.get(i));
				}
			} catch (KMIPException e){
				throw new KMIPProxyException(4, e.getMessage(), response, e);
			}
			// Batch state is cleared only after every payload was extracted. The next startBatch
			// begins with a fresh message and id list.
			messageIDs = null;
			batchMessage = null;
			return responses;

		} else {
			// This branch is also taken when startBatch was called but no request was queued.
			// Batching is switched off and null is returned rather than an empty array.
			batching = false;
			batchMessage = null;
			logger.debug(Messages.getString("KMIPProxy.0"));//$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Resets the KMIPProxy object and information about the current batch of operations.
	 */
	public void resetBatch(){
		logger.debug(Messages.getString("KMIPProxy.47"));//$NON-NLS-1$
		this.batching = false;
		this.batchMessage = null;
	}


	//key management operations


	//key lifecycle operations
	/**
	 * Requests the creation of a managed cryptographic object (ie. a symmetric key).
	 * @param type				Type of the managed object to be created
	 * @param names				Names to associate with the managed object	(optional)
	 * @param attributes			Attributes of the managed object	(optional)
	 * @param changedAttributes 	Server-generated attributes of the managed object that have changed	
	 * @return					Unique identifier of the created object	
	 * @throws KMIPProxyException	Indicates that an error occurred during creation
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String create(int type, Name[] names, KMIPAttribute[] attributes,
			ArrayList<KMIPAttribute> changedAttributes) throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.create(type, names, attributes);
		response = process(message);
		return createResponse(response, changedAttributes);
	}

	/**
	 * Requests the creation of a managed cryptographic key pair (ie. a private key and 
	 * a public key).
	 * @param commonNames 				Names to associate with the key pair (optional)
	 * @param commonAttributes			Attributes to assign to the key pair (optional)
	 * @param privateKeyNames			Names to associate with the private key (optional)
	 * @param privateKeyAttributes		Attributes to assign to the private key (optional)
	 * @param publicKeyNames			Names to associate with the public key (optional)
	 * @param publicKeyAttributes		Attributes to assign to the public key (optional)
	 * @param privateKeyChanges 		Server-generated attributes from the private key created by the server	
	 * @param publicKeyChanges			Server-generated attributes from the public key created by the server	
	 * @return							Unique identifiers of the private and public keys, respectively
	 * @throws KMIPProxyException	Indicates that an error occurred during key creation
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String[] createKeyPair(Name[] commonNames, KMIPAttribute[] commonAttributes,
			Name[] privateKeyNames, KMIPAttribute[] privateKeyAttributes,
			Name[] publicKeyNames, KMIPAttribute[] publicKeyAttributes,
			ArrayList<KMIPAttribute> privateKeyChanges,
			ArrayList<KMIPAttribute> publicKeyChanges)
	throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.createKeyPair(commonNames, commonAttributes,
				privateKeyNames, privateKeyAttributes,
				publicKeyNames, publicKeyAttributes);
		response = process(message);
		return createKeyPairResponse(response, privateKeyChanges, publicKeyChanges);
	}

	/**
	 * Requests the creation of a managed object.
	 * @param type					Type of object to be registered
	 * @param names					Names to associate with the new object (optional)
	 * @param attributes			Attributes to assign to the new object (optional)
	 * @param object				Object to be registered	
	 * @param changedAttributes		Server-generated attributes of the registered object	
	 * @return						Unique identifier of the registered object		
	 * @throws KMIPProxyException	Indicates that an error occurred during object registration
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String register(int type, Name[] names, KMIPAttribute[] attributes,
			KMIPManagedObject object, 
			ArrayList<KMIPAttribute> changedAttributes)
	throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		// At least one of names or attributes is required. Both null fails before any message is
		// built or sent.
		if(names == null && attributes == null)
			throw new IllegalArgumentException(Messages.getString("KMIPProxy.2"));//$NON-NLS-1$
		message = KMIPMessage.registerCO(type, names, attributes, object);
		response = process(message);
		return registerResponse(response, changedAttributes);
	}

	/**
	 * Requests the re-keying of an existing active symmetric key object.
	 * @param uniqueIdentifier		Unique identifier of the symmetric key to be re-keyed	
	 * @param offset				Offset between the initial activation date and the activation date of the re-keyed key (optional)
	 * @param attributes 			Attributes to assign to the re-keyed key (optional)			
	 * @param changedAttributes 	Not filled; the attributes of the re-keyed key are logged instead	
	 * @return						The unique identifier of the re-keyed key	
	 * @throws KMIPProxyException	Indicates that an error occurred during the key re-key operation
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String rekey(String uniqueIdentifier, Integer offset, Name[] names,
			KMIPAttribute[] attributes, ArrayList<KMIPAttribute> changedAttributes)
	throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.rekey(uniqueIdentifier, offset, names, attributes);
		response = process(message);
		return rekeyResponse(response);
	}

	/**
	 * Requests the derivation of a new symmetric key from an secret key or a byte array comprising the secret data.
	 *
	 * @param objectType 			Object type of new key
	 * @param algorithm				Algorithm of new key
	 * @param derivationParameters 	Parameters used for key derivation
	 * @param names 				Names to associate with the new key (optional)
	 * @param attributes 			Attributes of the new key
	 * @param changedAttributes 	Server-generated attributes of the newly-derived key 					
	 * @return						The unique identifier of the newly-derived key		
	 * @throws KMIPProxyException	Indicates that an error occurred during key derivation
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String deriveKey(int objectType, int algorithm,
			KMIPDerivationParameters derivationParameters, Name[] names,
			KMIPAttribute[] attributes,
			ArrayList<KMIPAttribute> changedAttributes,
			String... derivationIdentifiers)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.deriveKey(objectType, algorithm, derivationParameters, names, attributes, derivationIdentifiers);
		response = process(message);
		return deriveKeyResponse(response, changedAttributes);
	}

	/**
	 * Requests the server to validate a certificate chain and return a corresponding certificate object.
	 *
	 * @param uniqueIdentifier 		Unique identifier of a certificate object (optional)
	 * @param requestType 			Format of the object to be returned
	 * @param certificate 			Public key of the server used to sign the certificate request (optional)
	 * @param attributes 			Attributes of the object to be signed (optional)
	 * @param changedAttributes 	Server-generated attributes of the certificate object 				
	 * @return						Unique identifier of the newly certified object
	 * @throws KMIPProxyException	Indicates that an error occurred during certification
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String certify(String uniqueIdentifier, int requestType,
			byte[] certificate, Name[] names, KMIPAttribute[] attributes,
			ArrayList<KMIPAttribute> changedAttributes)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.certify(uniqueIdentifier, requestType, certificate, names, attributes);
		response = process(message);
		return certifyResponse(response, changedAttributes);
	}

	/**
	 * Requests that the server re-sign the specified certificate object using the ASN.1 syntax
	 * and encoding specified by the requestType.
	 *
	 * @param uniqueIdentifier 		Unique identifier of a certificate object (optional)
	 * @param requestType 			Format of the object to be returned
	 * @param certificate 			Public key of the server used to sign the certificate request (optional)
	 * @param offset 				Offset between the initial activation date and the activation date 
	 * 								of the re-rekeyed certificate (optional)
	 * @param attributes 			Attributes of the object to be signed	(optional)		
	 * @param changedAttributes 	Server-generated attributes of the certificate object
	 * @return						Unique identifier of the newly re-certified object
	 * @throws KMIPProxyException	Indicates that an error occurred during currently-in-place certificate re-certification
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String recertify(String uniqueIdentifier, int requestType,
			byte[] certificate, Integer offset, Name[] names, KMIPAttribute[] attributes,
			ArrayList<KMIPAttribute> changedAttributes)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.reCertify(uniqueIdentifier, requestType, certificate, offset, names, attributes);
		response = process(message);
		return recertifyResponse(response, changedAttributes);
	}

	/**
	 * Requests a list of unique identifiers of existing objects.
	 *
	 * @param maximumItems 			Returns at most this number of objects
	 * @param offsetItems 			Starts counting after this offset in an order defined by server
	 * @param attributes 			Returns objects matching all of these attributes								
	 * @return						List of unique identifiers of managed objects
	 * @throws KMIPProxyException	Indicates that an error occurred during the search for objects
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String[] locate(Integer maximumItems, Integer offsetItems,
			KMIPAttribute... attributes)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.locate(maximumItems, offsetItems, attributes);
		response = process(message);
		return locateResponse(response);
	}

	/**
	 * Requests permission, via a synchronous check, to execute operations on an object.
	 *  
	 * @param uniqueIdentifier 			Unique identifier of managed object (optional)
	 * @param usageLimitsCount 			Maximum number of times object can be used
	 * @param usageLimitsTotalBytes		Maximum number of total bytes that the object may be used
	 * @param cryptoUsageMask 			Mask indicating crypto usage mask requirements
	 * @param leaseTime					Length that object may be used (optional)
	 * @return							Unique identifier of the object for which permissions have been granted	(optional)		
	 * @throws KMIPCheckException		Indicates that permission for use has been denied
	 * @throws KMIPException			Indicates that a capacity for use has been exceeded
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 * @throws KMIPProxyException		Indicates that an error occurred during the check request operation
	 */
	public String check(String uniqueIdentifier, BigInteger usageLimitsCount,
			BigInteger usageLimitsTotalBytes, Integer cryptoUsageMask,
			Integer leaseTime) throws KMIPCheckException, KMIPException,
			KMIPPendingException, KMIPProxyException {

		KMIPMessage message, response;

		message = KMIPMessage.check(uniqueIdentifier, usageLimitsCount,
				usageLimitsTotalBytes, cryptoUsageMask, leaseTime);
		response = process(message);
		return checkResponse(response);
	}

	/**
	 * Requests a managed object from the KMIP appliance.
	 * 
	 * @param uniqueIdentifier		Unique identifier of the managed object 
	 * 								to be retrieved
	 * @return						Requested managed object
	 * @throws KMIPProxyException	Indicates that the get operation failed
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPManagedObject get(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		// This is a plain get: every format and wrapping option is null.
		return getWrapped(uniqueIdentifier, null, null, null, null, null, null, null);
	}

	/**
	 * Requests a managed object, wrapping it with a key on the KMIP appliance.
	 *  
	 * @param uniqueIdentifier			Unique identifier of the managed object
	 * @param keyFormatType				Key format Type in which the object is to be returned (optional)
	 * @param wrappingKeyIdentifier		Unique identifier of the symmetric key to be used to wrap the returned object (optional)
	 * @param wrappingParameters		CryptoGraphicParameters to use for wrapping (optional)
	 * @param wrappedKeyIdentifier		Unique identifier of the symmetric key to be wrapped (optional)
	 * @param wrappedParameters			CryptoGraphicParameters to use for wrapping the the key being wrapped (optional)
	 * @param wrapData					Data to use for wrapping (optional)
	 * @param wrapIv					IV to use for wrapping (optional)
	 * @return							Wrapped managed object
	 * @throws KMIPProxyException		Indicates that an error occurred during the wrapped get operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol	
	 */
	public KMIPManagedObject getWrapped(String uniqueIdentifier,
			Integer keyFormatType,
			String wrappingKeyIdentifier,
			CryptographicParameters wrappingParameters,
			String wrappedKeyIdentifier,
			CryptographicParameters wrappedParameters,
			byte[] wrapData,
			byte[] wrapIv)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.get(uniqueIdentifier, keyFormatType,
				wrappingKeyIdentifier, wrappingParameters,
				wrappedKeyIdentifier, wrappedParameters,
				wrapData, wrapIv);
		response = process(message);
		// The fetched object's identifier must equal the requested one; a mismatch raises code 5.
		return getResponse(response, uniqueIdentifier, null);
	}

	/**
	 * Requests attributes from the KMIP appliance for a specific managed object.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object 			
	 * @param attributeNames 			Names of attributes to be retrieved (optional)		
	 * @return							List of KMIPAttributes for the object	
	 * @throws KMIPProxyException		Indicates that an error occurred during the get-attribute operation	
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public ArrayList<KMIPAttribute> getAttributes(String uniqueIdentifier,
			String... attributeNames)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		// Only an explicit null array is rejected. Calling with no names passes an empty array,
		// which is sent as is.
		if (attributeNames == null)
		{
			throw new IllegalArgumentException(MessageFormat.format(
					Messages.getString("KMIPInvalidValue.1"), "Name", "null"));
		}

		message = KMIPMessage.getAttributes(uniqueIdentifier, attributeNames);
		response = process(message);
		return getAttributeResponse(response);
	}

	/**
	 * Returns a list of the names of attributes that are associated with a managed object.
	 *
	 * @param uniqueIdentifier 		Unique identifier of an object 					
	 * @return						Names of the attributes of the object
	 * @throws KMIPProxyException	Indicates that an error occurred during the get-attribute list operation	
	 * @throws KMIPPendingException	Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String[] getAttributeList(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.getAttributesList(uniqueIdentifier);
		response = process(message);
		return getAttributeListResponse(response);
	}

	/**
	 * Adds a new attribute to a managed object.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object 					
	 * @param attributeName 			Name of the new attribute to be added
	 * @param attributeValue 			Value of the new attribute to be added				
	 * @return							The attribute that has been added to the object
	 * @throws KMIPProxyException		Indicates that an error occurred during the add attribute operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPAttribute addAttribute(String uniqueIdentifier,
			String attributeName, KMIPAttributeValue attributeValue)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		// Both name and value are required and are checked before any message is built.
		if(attributeName == null) 
			throw new IllegalArgumentException(Messages.getString("KMIPProxy.8"));//$NON-NLS-1$
		if(attributeValue == null) 
			throw new IllegalArgumentException(Messages.getString("KMIPProxy.9"));//$NON-NLS-1$

		message = KMIPMessage.addAttribute(uniqueIdentifier, attributeName, attributeValue);
		response = process(message);
		return addAttributeResponse(response);
	}

	/**
	 * Modifies an existing attribute.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object 						
	 * @param attributeName 			Name of attribute to modify
	 * @param attributeIndex 			Index of attribute to modify if a list		
	 * @param attributeValue 			New value of the attribute					 			
	 * @return							The modified attribute
	 * @throws KMIPProxyException		Indicates that an error occurred during the modify attribute operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPAttribute modifyAttribute(String uniqueIdentifier,
			String attributeName, Integer attributeIndex,
			KMIPAttributeValue attributeValue)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		// Name and value are checked before building the request; attributeIndex may be null.
		if(attributeName == null) 
			throw new IllegalArgumentException(Messages.getString("KMIPProxy.8"));//$NON-NLS-1$
		if(attributeValue == null) 
			throw new IllegalArgumentException(Messages.getString("KMIPProxy.9"));//$NON-NLS-1$

		message = KMIPMessage.modifyAttribute(uniqueIdentifier, attributeName, attributeIndex, attributeValue);
		response = process(message);
		return modifyAttributeResponse(response);
	}

	/**
	 * Deletes an attribute from an object.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object 							
	 * @param attributeName 			Name of attribute to delete
	 * @param attributeIndex 			Index of attribute to delete			 		
	 * @return							The deleted attribute
	 * @throws KMIPProxyException		Indicates that an error occurred during the delete-attribute operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPAttribute deleteAttribute(String uniqueIdentifier,
			String attributeName, Integer attributeIndex)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		// Only the name is required; attributeIndex may be null.
		if(attributeName == null)
			throw new IllegalArgumentException(Messages.getString("KMIPProxy.8"));//$NON-NLS-1$

		message = KMIPMessage.deleteAttribute(uniqueIdentifier, attributeName, attributeIndex);
		response = process(message);
		return deleteAttributeResponse(response);
	}

	/**
	 * Requests permission for client to use an object.
	 * 
	 * @param uniqueIdentifier 			Unique identifier of an object 		
	 * @return							Length of time that the object may be used plus the last change date of the object
	 * @throws KMIPProxyException		Indicates that an error occurred during the obtain-lease operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public long[] obtainLease(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.obtainLease(uniqueIdentifier);
		response = process(message);
		return obtainLeaseResponse(response);
	}

	/**
	 * Requests that the server set usage allocation restrictions on the object. Must
	 * be sent before the object has ever been used.
	 *
	 * @param uniqueIdentifier 		Unique identifier of an object
	 * @param usageLimitsCount 		Count of usage restriction
	 * @param usageLimitsTotal		Count of bytes restrictions
	 * @return						The unique identifier of the object that was allocated
	 * @throws KMIPProxyException	Indicates that the usage has been exceeded
	 */
	public String getUsageAllocation(String uniqueIdentifier,
			BigInteger usageLimitsCount, BigInteger usageLimitsTotal)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.getUsageAllocation(uniqueIdentifier,
				usageLimitsCount,
				usageLimitsTotal);
		response = process(message);
		return getUsageAllocationResponse(response);
	}

	//miscellaneous operations
	/**
	 * Activates (transitions state from PRE-ACTIVE to ACTIVE) of a managed object.
	 *
	 * @param uniqueIdentifier 		Unique identifier of an object
	 * @return						The unique identifier of the object that was activated
	 * @throws KMIPProxyException	Indicates that the object could not be activated due to an error
	 */
	public String activate(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.activate(uniqueIdentifier);
		response = process(message);
		return activateResponse(response, uniqueIdentifier);
	}

	/**
	 * Revokes (transitions state from ACTIVE to DE-ACTIVE) a managed object.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object
	 * @param revocationReason 			Reason why the object security was revoked	
	 * @param revocationMessage		 	Message explaining revocation reason
	 * @param compromiseDate 			Date revocation occurred	
	 * @return							The unique identifier of the object that was revoked
	 * @throws KMIPProxyException		Indicates that the object could not be revoked
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String revoke(String uniqueIdentifier, int revocationReason, String revocationMessage, Date compromiseDate)
			throws KMIPProxyException, KMIPPendingException {

		Long compromiseTime = null;

		// The Date is reduced to epoch milliseconds. A null date stays null and is handed on as
		// null.
		if(compromiseDate != null)
			compromiseTime = Long.valueOf(compromiseDate.getTime());

		return revoke(uniqueIdentifier, revocationReason, revocationMessage, compromiseTime);
	}

	/**
	 * Revokes (transitions state from ACTIVE to DE-ACTIVE) a managed object,
	 * but with a timestamp represented in milliseconds.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object
	 * @param revocationReason 			Reason why the object security was revoked	
	 * @param revocationMessage		 	Message explaining revocation reason
	 * @param compromiseTime 			Date, in milliseconds, revocation occurred.
	 * @return							The unique identifier of the object that was revoked							
	 * @throws KMIPProxyException		Indicates that the object could not be revoked
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String revoke(String uniqueIdentifier, int revocationReason, String revocationMessage,
			Long compromiseTime)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.revoke(uniqueIdentifier, revocationReason, revocationMessage, compromiseTime);
		response = process(message);
		return revokeResponse(response, uniqueIdentifier);
	}

	/**
	 * Requests the destruction of a managed object.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object
	 * @return							True if the object has been destroyed
	 * @throws KMIPProxyException		Indicates that an error occurred during object destruction
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public Boolean destroy(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		logger.debug(MessageFormat.format(Messages.getString("KMIPProxy.13"), uniqueIdentifier));//$NON-NLS-1$
		KMIPMessage message, response;

		message = KMIPMessage.delete(uniqueIdentifier);
		response = process(message);
		return destroyResponse(response, uniqueIdentifier);
	}

	/**
	 * Archives a managed object so that it can later be recovered, if needed.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object
	 * @return							True if the object was archived
	 * @throws KMIPProxyException		Indicates that an error occurred during the archive operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public Boolean archive(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.archive(uniqueIdentifier);
		response = process(message);
		return archiveResponse(response, uniqueIdentifier);
	}

	/**
	 * Recovers an object which can later access to the object.
	 *
	 * @param uniqueIdentifier 			Unique identifier of an object
	 * @return							The unique identifier of the object that was recovered
	 * @throws KMIPProxyException		Indicates that an error occurred during the recover operation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public String recover(String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.recover(uniqueIdentifier);
		response = process(message);
		return recoverResponse(response, uniqueIdentifier);
	}

	/**
	 * Validates (via key lookup) a given certicate and returns a structure representing the certificate chain with information on current validity.
	 *
	 * @param certificates 		Certificates of the chain to validate
	 * @param uniqueIdentifiers	Unique identifiers of certificate objects of the chain
	 * @param validityDate		Date, in seconds , for which the certificate chain is to be validated		
	 * @return					Indication of certificate chain validity
	 * @throws KMIPProxyException		Indicates that an error occurred during certificate validation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public Integer validate(Certificate[] certificates, String[] uniqueIdentifiers,
			Long validityDate)
			throws KMIPProxyException, KMIPPendingException {

		Date date = null;
		// Here validityDate is in seconds and is scaled to milliseconds for Date. For example,
		// 86400 becomes 86,400,000 ms. A null value stays null.
		if(validityDate != null)
			date = new Date(validityDate.longValue() * 1000);
		return validate(certificates, uniqueIdentifiers, date);
	}

	/**
	 * Validates (via key lookup) a given certicate and returns a structure representing the certificate chain with information on current validity.
	 *
	 * @param certificates 		Certificates of the chain to validate
	 * @param uniqueIdentifiers 	Unique identifiers of certificate objects of the chain	
	 * @param validityDate		Validity date for which the certificate chain is to be validated	
	 * @return					Indication of certificate chain validity
	 * @throws KMIPProxyException		Indicates that an error occurred during certificate validation
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public Integer validate(Certificate[] certificates, String[] uniqueIdentifiers,
			Date validityDate)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.validate(certificates, uniqueIdentifiers, validityDate);
		response = process(message);
		return validateResponse(response);
	}

	/**
	 * Gets information on the KMIP appliance.
	 *  
	 * @return 									KMIPQueryResponse object containing information about KMIP appliance 
	 * @throws KMIPProxyException		Indicates that an error occurred during capabilities retrieval
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPQueryResponse query(boolean objectMask, boolean operationMask, boolean profileMask,
			boolean vendorMask) throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.queryCapabilities(objectMask, operationMask, profileMask, vendorMask);
		response = process(message);
		return queryResponse(response);
	}

	/**
	 * Cancels pending asynchronous operations.
	 *
	 * @param asynchronousCorrelationValue 		Correlation key of request being cancelled												
	 * @return									Cancellation result
	 * @throws KMIPProxyException		Indicates that an error occurred while cancelling an asynchronous request
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public Integer cancel(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		KMIPMessage message, response;

		message = KMIPMessage.cancelRequest(asynchronousCorrelationValue);
		response = process(message);
		return cancelResponse(response, asynchronousCorrelationValue);
	}


	//response message processing
	/**
	 * Processes a create response message.
	 *
	 * @param response 				KMIPMessage being created
	 * @param changedAttributes 	ArrayList of server-generated attributes	
	 * @return						Unique identifier of the created object			
	 * @throws KMIPProxyException		Indicates that an error occurred while processing a creation response
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String createResponse(KMIPMessage response,
			ArrayList<KMIPAttribute> changedAttributes)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String uniqueIdentifier = null;

		KMIPCreateResponse responsePayload;

		try {
			// A KMIPCheckException from payload extraction is converted to code 11. Attribute
			// failures afterwards become code 4.
			responsePayload = (KMIPCreateResponse) Utilities.getSingleBatchItemPayload(response, 1);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		uniqueIdentifier = responsePayload.getUniqueIdentifier();
		logger.debug(MessageFormat.format(Messages.getString("KMIPProxy.14"), uniqueIdentifier));//$NON-NLS-1$

		try {
			// Server-generated attributes are appended to the caller's list. If the list is null,
			// they are logged instead.
			getChangedAttributes(responsePayload.getAttributes(), changedAttributes);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, e.getMessage(), response, e);
		}
		return uniqueIdentifier;
	}

	/**
	 * Processes a create key pair response message.
	 *
	 * @param response 					KMIPMessage being created
	 * @param privateKeyChanges 		ArrayList of attributes being modified to the private key
	 * @param publicKeyChanges 			ArrayList of attributes being modified to the public key
	 * @return							Unique identifiers of the created keys - private and public, in that order				
	 * @throws KMIPProxyException		Indicates that an error occurred while processing a create key pair response
	 * @throws KMIPPendingException		Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String[] createKeyPairResponse(KMIPMessage response,
			ArrayList<KMIPAttribute> privateKeyChanges,
			ArrayList<KMIPAttribute> publicKeyChanges)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;

		String privateKeyUniqueIdentifier = null, 
		publicKeyUniqueIdentifier = null;

		KMIPCreateKeyPairResponse responsePayload;

		try {
			// Both attribute sets go through getChangedAttributes. A null list for one key only
			// causes that key's attributes to be logged.
			responsePayload = (KMIPCreateKeyPairResponse) Utilities.getSingleBatchItemPayload(response, 2);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		privateKeyUniqueIdentifier = responsePayload.getPrivateKeyUniqueIdentifier();
		publicKeyUniqueIdentifier = responsePayload.getPublicKeyUniqueIdentifier();
		try {
			getChangedAttributes(responsePayload.getPrivateKeyAttributes(), privateKeyChanges);
			getChangedAttributes(responsePayload.getPublicKeyAttributes(), publicKeyChanges);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, e.getMessage(), response, e);
		}
		// The order is fixed: index 0 holds the private key identifier and index 1 the public key
		// identifier.
		return new String[] {privateKeyUniqueIdentifier, publicKeyUniqueIdentifier};
	}

	/**
	 * Processes a register response message.
	 *
	 * @param response 						KMIPMessage being created
	 * @param registerChanges 				ArrayList of attributes being modified to the object
	 * @return								Unique identifier of the registered object			
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a register response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String registerResponse(KMIPMessage response,
			ArrayList<KMIPAttribute> registerChanges)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String uniqueIdentifier = null;

		KMIPRegisterResponse responsePayload;

		try {
			responsePayload = (KMIPRegisterResponse) Utilities.getSingleBatchItemPayload(response, 3);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		uniqueIdentifier = responsePayload.getUniqueIdentifier();
		logger.info(MessageFormat.format(Messages.getString("KMIPProxy.15"), uniqueIdentifier));//$NON-NLS-1$
		try {
			getChangedAttributes(responsePayload.getAttributes(), registerChanges);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, e.getMessage(), response, e);
		}
		return uniqueIdentifier;
	}

	/**
	 * Processes a destroy response message.
	 *
	 * @param response 						KMIPMessage being created
	 * @param correspondingIdentifier 		Unique Identifier of the response
	 * @return								True if the object was destroyed
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a destroy response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected Boolean destroyResponse(KMIPMessage response,
			String correspondingIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String uniqueIdentifier = null;

		KMIPDestroyResponse responsePayload;

		try {
			responsePayload = (KMIPDestroyResponse) Utilities.getSingleBatchItemPayload(response, 20);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		uniqueIdentifier = responsePayload.getUniqueIdentifier();
		logger.info(MessageFormat.format(Messages.getString("KMIPProxy.16"), uniqueIdentifier));//$NON-NLS-1$
		// The identifier check runs only when an expected identifier is given. The poll variants
		// pass null and accept whatever identifier the server returns. With no exception, the
		// result is always true.
		if(correspondingIdentifier != null && !correspondingIdentifier.equals(uniqueIdentifier)){
			throw new KMIPProxyException(5, Messages.getString("KMIPProxy.21"), response);//$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Processes a check response message.
	 *
	 * @param response 						KMIPMessage being created				
	 * @return								Unique identifier of the corresponding object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a check response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 * @throws KMIPCheckException			Indicates that an error occurred while processing a check response
	 */
	protected String checkResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException, KMIPCheckException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPCheckResponse responsePayload;

		// Unlike the other handlers, a KMIPCheckException is not converted here. It propagates to
		// the caller, which declares it.
		responsePayload = (KMIPCheckResponse) Utilities.getSingleBatchItemPayload(response, 9);
		return responsePayload.getUniqueIdentifier();
	}

	/**
	 * Processes a get response message.
	 *
	 * @param response 						KMIPMessage being created	
	 * @param correspondingIdentifier 		Unique Identifier of the response
	 * @param keyWrappingData 				KeyWrappingData attributes			
	 * @return								KMIPManagedObject being requested
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a get response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected KMIPManagedObject getResponse(KMIPMessage response,
			String correspondingIdentifier,
			ArrayList<KMIPAttribute> keyWrappingData)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;

		int objectType = -1;
		String uniqueIdentifier = null;
		KMIPDataStruct object = null;
		KMIPManagedObject obj = null;
		KMIPGetResponse responsePayload;

		try {
			responsePayload = (KMIPGetResponse) Utilities.getSingleBatchItemPayload(response, 10);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		objectType = responsePayload.getCryptoObjectType();
		uniqueIdentifier = responsePayload.getUniqueIdentifier();

		// The returned object must belong to the requested identifier. A mismatch is logged and
		// raised as code 5 before the object is parsed.
		if(correspondingIdentifier != null && !correspondingIdentifier.equals(uniqueIdentifier)) {
			String msg = Messages.getString("KMIPProxy.18");//$NON-NLS-1$
			logger.error(msg);
			throw new KMIPProxyException(5, Messages.getString("KMIPProxy.21"), response);//$NON-NLS-1$
		}
		object = responsePayload.getCryptoObject();
		obj = null;
		try {
			// The managed object is parsed with the object type and identifier taken from the
			// response, not from the request.
			obj = KMIPManagedObject.parse(objectType, uniqueIdentifier, object);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, Messages.getString("KMIPProxy.48"), response, e);//$NON-NLS-1$
		}

		return obj;
	}

	/**
	 * Processes a locate response message.
	 *
	 * @param response						KMIPMessage being created				
	 * @return								List of unique identifiers of the retrieved objects
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a locate response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String[] locateResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;

		KMIPLocateResponse responsePayload;

		try {
			responsePayload = (KMIPLocateResponse) Utilities.getSingleBatchItemPayload(response, 8);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
		return responsePayload.getUniqueIdentifiers();
	}

	/**
	 * Processes a getAttributes response message. 
	 *
	 * @param response						KMIPMessage being created				
	 * @return								List of the attributes of the managed object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a getAttributes response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected ArrayList<KMIPAttribute> getAttributeResponse(
			KMIPMessage response) throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;

		KMIPGetAttributesResponse responsePayload;

		try {
			responsePayload = (KMIPGetAttributesResponse) Utilities.getSingleBatchItemPayload(response, 11);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		try {
			return responsePayload.getAttributes();
		} catch (KMIPException e) {
			throw new KMIPProxyException(4,
					Messages.getString("KMIPProxy.45"), response, e);//$NON-NLS-1$
		}
	}

	/**
	 * Processes a getAttributeList response message. 
	 *
	 * @param response						KMIPMessage being created				
	 * @return								List of the attribute names
	 * @throws KMIPProxyException			Indicates that an error occurred processing a getAttributeList response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String[] getAttributeListResponse(KMIPMessage response)
	throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;

		KMIPGetAttributeListResponse responsePayload;

		try {
			responsePayload = (KMIPGetAttributeListResponse) Utilities.getSingleBatchItemPayload(response, 12);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		// A missing name list is raised as code 1. An empty array is returned as is.
		String[] attributeNames = responsePayload.getAttributeNames();
		if(attributeNames == null) 
			throw new KMIPProxyException(1, Messages.getString("KMIPProxy.20"), response);//$NON-NLS-1$

		return attributeNames;
	}

	/**
	 * Processes an addAttribute response message. 
	 *
	 * @param response						KMIPMessage being created				
	 * @return								Attribute that was added
	 * @throws KMIPProxyException			Indicates that an error occurred while processing an addAttribute response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected KMIPAttribute addAttributeResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPAddAttributeResponse responsePayload;

		try {
			responsePayload = (KMIPAddAttributeResponse) Utilities.getSingleBatchItemPayload(response, 13);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		try {
			return responsePayload.getAttribute();
		} catch (KMIPException e) {
			throw new KMIPProxyException(4,
					Messages.getString("KMIPProxy.45"), response, e);//$NON-NLS-1$
		}
	}

	/**
	 * Processes a modifyAttribute response message. 
	 *
	 * @param response						KMIPMessage being created				
	 * @return								Attribute being modified
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a modifyAttribute response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected KMIPAttribute modifyAttributeResponse(KMIPMessage response)
	throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPModifyAttributeResponse responsePayload;

		try {
			responsePayload = (KMIPModifyAttributeResponse) Utilities.getSingleBatchItemPayload(response, 14);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		try {
			return responsePayload.getAttribute();
		} catch (KMIPException e) {
			throw new KMIPProxyException(4,
					Messages.getString("KMIPProxy.45"), response, e);//$NON-NLS-1$
		}
	}

	/**
	 * Processes a deleteAttribute response message. 
	 *
	 * @param response						KMIPMessage being created				
	 * @return								Attribute being deleted
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a deleteAttribute response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */	
	protected KMIPAttribute deleteAttributeResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPDeleteAttributeResponse responsePayload;

		try {
			responsePayload = (KMIPDeleteAttributeResponse) Utilities.getSingleBatchItemPayload(response, 15);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		try {
			return responsePayload.getAttribute();
		} catch (KMIPException e) {
			throw new KMIPProxyException(4,
					Messages.getString("KMIPProxy.45"), response, e);//$NON-NLS-1$
		}		
	}

	/**
	 * Processes an activate response message. 
	 *
	 * @param response						KMIPMessage being created	
	 * @param corresspondingIdentifier 		Unique Identifier of the original request										
	 * @return								Unique identifier of the activated object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing an activate response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String activateResponse(KMIPMessage response, String corresspondingIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPActivateResponse responsePayload;

		try {
			responsePayload = (KMIPActivateResponse) Utilities.getSingleBatchItemPayload(response, 18);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
		// The identifier is compared only when one was requested, so pollActivate, which passes
		// null, skips the check.
		if(corresspondingIdentifier != null && !corresspondingIdentifier.equals(responsePayload.getUniqueIdentifier())) 
			throw new KMIPProxyException(5, Messages.getString("KMIPProxy.21"), response);//$NON-NLS-1$
		return responsePayload.getUniqueIdentifier();
	}

	/**
	 * Processes a revoke response message. 
	 *
	 * @param response						KMIPMessage being created	
	 * @param correspondingIdentifier 		Unique Identifier of the original request										
	 * @return								Unique identifier of the revoked object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a revoke response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String revokeResponse(KMIPMessage response, String correspondingIdentifier)
	throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPRevokeResponse responsePayload;

		try {
			responsePayload = (KMIPRevokeResponse) Utilities.getSingleBatchItemPayload(response, 19);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
		// The identifier check is skipped when correspondingIdentifier is null, as in pollRevoke.
		if(correspondingIdentifier != null && !correspondingIdentifier.equals(responsePayload.getUniqueIdentifier())) 
			throw new KMIPProxyException(5, Messages.getString("KMIPProxy.21"), response);//$NON-NLS-1$
		return responsePayload.getUniqueIdentifier();
	}

	/**
	 * Processes a rekey response message. 
	 *
	 * @param response						KMIPMessage being created												
	 * @return								The response corresponding to the re-keyed key
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a rekey response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String rekeyResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String uniqueIdentifier = null;

		KMIPRekeyResponse responsePayload;

		try {
			responsePayload = (KMIPRekeyResponse) Utilities.getSingleBatchItemPayload(response, 4);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		uniqueIdentifier = responsePayload.getUniqueIdentifier();
		logger.info(MessageFormat.format(Messages.getString("KMIPProxy.23"), uniqueIdentifier));//$NON-NLS-1$
		try {
			// The rekey handler never fills a caller list; the new key's attributes are always
			// logged.
			logAttributes(responsePayload.getAttributes());
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, Messages.getString("KMIPProxy.45"), response, e);
		}
		return uniqueIdentifier;
	}

	/**
	 * Processes a derive key response message. 
	 *
	 * @param response						KMIPMessage being created					
	 * @param changedAttributes				Server-generated attributes of the newly derived key 											
	 * @return								The unique identifier of the newly-derived key
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a derive key response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String deriveKeyResponse(KMIPMessage response, ArrayList<KMIPAttribute> changedAttributes)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String uniqueIdentifier = null;

		KMIPDeriveKeyResponse responsePayload;

		try {
			responsePayload = (KMIPDeriveKeyResponse) Utilities.getSingleBatchItemPayload(response, 5);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		uniqueIdentifier = responsePayload.getUniqueIdentifier();
		logger.info(MessageFormat.format(Messages.getString("KMIPProxy.40"), uniqueIdentifier));//$NON-NLS-1$
		try {
			getChangedAttributes(responsePayload.getAttributes(), changedAttributes);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, Messages.getString("KMIPProxy.45"), response, e);
		}
		return uniqueIdentifier;
	}

	/**
	 * Processes a certify response message. 
	 *
	 * @param response						KMIPMessage being created	
	 * @param changedAttributes				Server-generated attributes of the certificate object					
	 * @return								The response corresponding to the certified object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a certify response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String certifyResponse(KMIPMessage response, ArrayList<KMIPAttribute> changedAttributes)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String certificateUniqueIdentifier = null;

		KMIPCertifyResponse responsePayload;

		try {
			responsePayload = (KMIPCertifyResponse) Utilities.getSingleBatchItemPayload(response, 6);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		certificateUniqueIdentifier = responsePayload.getCertificateUniqueIdentifier();
		logger.info(MessageFormat.format(Messages.getString("KMIPProxy.41"), certificateUniqueIdentifier));//$NON-NLS-1$
		try {
			getChangedAttributes(responsePayload.getAttributes(), changedAttributes);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, Messages.getString("KMIPProxy.45"), response, e);
		}
		return certificateUniqueIdentifier;
	}

	/**
	 * Processes a recertify response message. 
	 *
	 * @param response						KMIPMessage being created	
	 * @param changedAttributes				Server-generated attributes of the re-certified object					
	 * @return								The response corresponding to the re-certified object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a recertify response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String recertifyResponse(KMIPMessage response, ArrayList<KMIPAttribute> changedAttributes)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		String certificateUniqueIdentifier = null;

		KMIPCertifyResponse responsePayload;

		try {
			responsePayload = (KMIPCertifyResponse) Utilities.getSingleBatchItemPayload(response, 7);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		certificateUniqueIdentifier = responsePayload.getCertificateUniqueIdentifier();
		logger.info(MessageFormat.format(Messages.getString("KMIPProxy.42"), certificateUniqueIdentifier));//$NON-NLS-1$
		try {
			getChangedAttributes(responsePayload.getAttributes(), changedAttributes);
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, Messages.getString("KMIPProxy.45"), response, e);
		}
		return certificateUniqueIdentifier;
	}

	/**
	 * Processes an obtainLease response message. 
	 *
	 * @param response						KMIPMessage being created												
	 * @return								The lease time plus the last change date of the object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing an obtainLease response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected long[] obtainLeaseResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPObtainLeaseResponse responsePayload;

		try {
			responsePayload = (KMIPObtainLeaseResponse) Utilities.getSingleBatchItemPayload(response, 16);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
		// Index 0 is the lease time and index 1 the last change date, as returned by the payload.
		return new long[]{responsePayload.getLeaseTime(), responsePayload.getLastChangeDate()};
	}

	/**
	 * Processes a getUsageAllocation response message. 
	 *
	 * @param response						KMIPMessage being created												
	 * @return								The unique identifer of the object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a getUsageAllocation response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String getUsageAllocationResponse(KMIPMessage response) throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPGetUsageAllocationResponse responsePayload;

		try {
			responsePayload = (KMIPGetUsageAllocationResponse) Utilities.getSingleBatchItemPayload(response, 17);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
		return responsePayload.getUniqueIdentifier();
	}

	/**
	 * Processes an archive response message.
	 *
	 * @param response						KMIPMessage being created												
	 * @param uniqueIdentifier 				Unique identifier to compare against
	 * @return								True if the object was archived
	 * @throws KMIPProxyException			Indicates that an error occurred while processing an archive response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected Boolean archiveResponse(KMIPMessage response,
			String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response))
			return null;

		KMIPArchiveResponse responsePayload;

		try {
			responsePayload = (KMIPArchiveResponse) Utilities.getSingleBatchItemPayload(response, 21);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		// The identifier is compared only when one is given. Without an exception the result is
		// always true.
		if(uniqueIdentifier != null && !uniqueIdentifier.equals(responsePayload.getUniqueIdentifier()))
			throw new KMIPProxyException(5, Messages.getString("KMIPProxy.21"), response);//$NON-NLS-1$
		return true;
	}

	/**
	 * Processes a recover response message. 
	 *
	 * @param response						KMIPMessage being created												
	 * @param uniqueIdentifier 				Unique identifier to compare against
	 * @return								The unique identifer of the object
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a recover response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected String recoverResponse(KMIPMessage response,
			String uniqueIdentifier)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPRecoverResponse responsePayload;

		try {
			responsePayload = (KMIPRecoverResponse) Utilities.getSingleBatchItemPayload(response, 22);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		// The identifier is checked only when one is given; pollRecover passes null.
		if(uniqueIdentifier != null && !uniqueIdentifier.equals(responsePayload.getUniqueIdentifier()))
			throw new KMIPProxyException(5, Messages.getString("KMIPProxy.21"), response);//$NON-NLS-1$
		return responsePayload.getUniqueIdentifier();
	}

	/**
	 * Processes a validate response message. 
	 *
	 * @param response						KMIPMessage being created												
	 * @return								Boolean-like integer whether the certificate chain is valid
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a validate response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected Integer validateResponse(KMIPMessage response)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPValidateResponse responsePayload;

		try {
			responsePayload = (KMIPValidateResponse) Utilities.getSingleBatchItemPayload(response, 23);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
		return responsePayload.getValidityIndicator();
	}

	/**
	 * Processes a query response message. 
	 *
	 * @param response						KMIPMessage being created												
	 * @return								KMIPQueryResponse object corresponding to the KMIP appliance information
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a query response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected KMIPQueryResponse queryResponse(KMIPMessage response) throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;

		try {
			return (KMIPQueryResponse) Utilities.getSingleBatchItemPayload(response, 24);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}
	}

	/**
	 * Processes a cancel response message. 
	 *
	 * @param response								KMIPMessage being created	
	 * @param asynchronousCorrelationValue 			Correlation key of the corresponding operation
	 * @return										Cancellation result						
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a cancel response
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected Integer cancelResponse(KMIPMessage response, byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		if(responseEmptyAndBatching(response)) return null;
		KMIPCancelResponse responsePayload;
		int cancellationResult;

		try {
			responsePayload = (KMIPCancelResponse) Utilities.getSingleBatchItemPayload(response, 25);
		} catch (KMIPCheckException e) {
			throw new KMIPProxyException(11, Messages.getString("KMIPProxy.43"), response, e);//$NON-NLS-1$
		}

		cancellationResult = responsePayload.getCancellationResult();
		// The correlation value echoed by the server must match the one that was cancelled. On a
		// mismatch the error text carries the cancellation result in hex.
		if(!Utilities.compareByteArray(asynchronousCorrelationValue, responsePayload.getAsynchronousCorrelationValue())) 
			throw new KMIPProxyException(5, 
					MessageFormat.format(Messages.getString("KMIPProxy.26"), Utilities.intToHex(cancellationResult)), response);//$NON-NLS-1$
		return cancellationResult;
	}


	/**
	 * Processes a poll messsage given a correlation value.
	 * 
	 * @param asynchronousCorrelationValue 			Correlation key of the corresponding operation	
	 * @return										The response message
	 * @throws KMIPProxyException			Indicates that an error occurred while processing a poll request
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	protected KMIPMessage processPoll(byte[] asynchronousCorrelationValue) 
			throws KMIPProxyException, KMIPPendingException {

		// With batching on, the poll request is queued like any other. The handler then receives
		// null and returns null.
		return process(KMIPMessage.poll(asynchronousCorrelationValue));
	}


	/**
	 * The poll variants decode the delayed reply with the same handler as the direct call. Where
	 * that handler compares identifiers, they pass null so any returned identifier is accepted.
	 */
	public String pollCreate(byte[] asynchronousCorrelationValue,
			ArrayList<KMIPAttribute> changedAttributes)
					throws KMIPProxyException, KMIPPendingException{

		return createResponse(processPoll(asynchronousCorrelationValue), changedAttributes);
	}

	public String[] pollCreateKeyPair(byte[] asynchronousCorrelationValue,
			ArrayList<KMIPAttribute> privateKeyChanges,
			ArrayList<KMIPAttribute> publicKeyChanges)
					throws KMIPProxyException, KMIPPendingException{

		return createKeyPairResponse(processPoll(asynchronousCorrelationValue),
				privateKeyChanges,
				publicKeyChanges);
	}

	public String pollRegister(byte[] asynchronousCorrelationValue,
			ArrayList<KMIPAttribute> changedAttributes)
					throws KMIPProxyException, KMIPPendingException {

		return registerResponse(processPoll(asynchronousCorrelationValue), changedAttributes);
	}

	public Boolean pollDestroy(byte[] asynchronousCorrelationValue) 
					throws KMIPProxyException, KMIPPendingException{

		return destroyResponse(processPoll(asynchronousCorrelationValue), null);
	}

	public String pollCheck(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException, KMIPCheckException {

		return checkResponse(processPoll(asynchronousCorrelationValue));
	}

	public KMIPManagedObject pollGet(byte[] asynchronousCorrelationValue) 
					throws KMIPProxyException, KMIPPendingException {

		return getResponse(processPoll(asynchronousCorrelationValue), null, null);
	}

	public String[] pollLocate(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return locateResponse(process(KMIPMessage.poll(asynchronousCorrelationValue)));
	}

	public ArrayList<KMIPAttribute> pollGetAttribute(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return getAttributeResponse(processPoll(asynchronousCorrelationValue));
	}

	public String[] pollGetAttributeList(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return getAttributeListResponse(processPoll(asynchronousCorrelationValue));
	}

	public KMIPAttribute pollAddAttribute(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return addAttributeResponse(processPoll(asynchronousCorrelationValue));
	}

	public KMIPAttribute pollModifyAttribute(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return modifyAttributeResponse(processPoll(asynchronousCorrelationValue));
	}

	public KMIPAttribute pollDeleteAttribute(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return deleteAttributeResponse(processPoll(asynchronousCorrelationValue));
	}

	public String pollActivate(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return activateResponse(processPoll(asynchronousCorrelationValue), null);
	}

	public String pollRevoke(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return revokeResponse(processPoll(asynchronousCorrelationValue), null);
	}

	public String pollRekey(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException{

		return rekeyResponse(processPoll(asynchronousCorrelationValue));
	}

	public String pollDeriveKey(byte[] asynchronousCorrelationValue,
			ArrayList<KMIPAttribute> changedAttributes)
					throws KMIPProxyException, KMIPPendingException {

		return deriveKeyResponse(processPoll(asynchronousCorrelationValue), changedAttributes);

	}
	public String pollCertify(byte[] asynchronousCorrelationValue,
			ArrayList<KMIPAttribute> changedAttributes)
					throws KMIPProxyException, KMIPPendingException {

		return certifyResponse(processPoll(asynchronousCorrelationValue), changedAttributes);
	}
	public String pollRecertify(byte[] asynchronousCorrelationValue,
			ArrayList<KMIPAttribute> changedAttributes)
					throws KMIPProxyException, KMIPPendingException {

		return recertifyResponse(processPoll(asynchronousCorrelationValue), changedAttributes);
	}

	public long[] pollObtainLease(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return obtainLeaseResponse(processPoll(asynchronousCorrelationValue));
	}

	public String pollGetUsageAllocation(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return getUsageAllocationResponse(processPoll(asynchronousCorrelationValue));
	}

	public Boolean pollArchive(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return archiveResponse(process(KMIPMessage.poll(asynchronousCorrelationValue)), null);
	}

	public String pollRecover(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return recoverResponse(process(KMIPMessage.poll(asynchronousCorrelationValue)), null);
	}

	public Integer pollValidate(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return validateResponse(process(KMIPMessage.poll(asynchronousCorrelationValue)));
	}

	public KMIPQueryResponse pollQuery(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		return queryResponse(process(KMIPMessage.poll(asynchronousCorrelationValue)));
	}

	public Integer pollCancel(byte[] asynchronousCorrelationValue)
			throws KMIPProxyException, KMIPPendingException {

		// Cancel polling still checks the echoed correlation value against the one being polled.
		return cancelResponse(process(KMIPMessage.poll(asynchronousCorrelationValue)), asynchronousCorrelationValue);
	}

	/**
	 * Sends out a request and receives an InputStream from the KMIP appliance.
	 * @param data					Encoded data to send
	 * @return						Response from the server
	 * @throws KMIPProxyException	Indicates that an error occurred during transmission
	 */
	protected InputStream write(byte[] data) throws KMIPProxyException{

		// UnknownHostException and MalformedURLException are IOExceptions, so they must be caught
		// before the general IOException handler. Host and URL errors give code 5; other I/O
		// errors and unexpected exceptions give code 12.
		try{
			return transport.invokeStream(data);
		} catch(KMIPProxyException e){
			logger.error(Messages.getString("KMIPProxy.49"));//$NON-NLS-1$
			throw e;
		} catch(UnknownHostException e) {
			logger.error(Messages.getString("KMIPProxy.50"));//$NON-NLS-1$
			throw new KMIPProxyException(5, MessageFormat.format(Messages.getString("KMIPProxy.46"), e.getLocalizedMessage()), e);
		} catch(MalformedURLException e) {
			logger.error(Messages.getString("KMIPProxy.51"));//$NON-NLS-1$
			throw new KMIPProxyException(5, MessageFormat.format(Messages.getString("KMIPProxy.46"), e.getLocalizedMessage()), e);
		} catch(IOException e) {
			logger.error(Messages.getString("KMIPProxy.52"));//$NON-NLS-1$
			throw new KMIPProxyException(12, MessageFormat.format(Messages.getString("KMIPProxy.46"), e.getLocalizedMessage()), e);
		} catch(Exception e){
			e.printStackTrace();
			throw new KMIPProxyException(12, MessageFormat.format(Messages.getString("KMIPProxy.46"), e.getLocalizedMessage()), e);
		}
	}

	/**
	 * Reads KMIPDataTypeObject objects from a given InputStream.
	 * @param 	ins							Input stream to decode
	 * @return 								Data Type Object decoded from the input stream
	 * @throws 	IOException					Indicates that an I/O exception has occurred
	 * @throws 	DecoderException			Indicates that a decoder exception has occurred
	 */
	protected KMIPDataTypeObject read(InputStream ins) throws IOException, DecoderException {

		return decoder.decode(ins);
	}

	/**
	 * Processes a KMIPMessage request and returns a KMIPMessage response.
	 * @param message				Requested operation
	 * @return						Response from the server							
	 * @throws KMIPProxyException	Indicates that an error occurred during transmission
	 * @throws KMIPPendingException	Indicates that an error occurred during polling
	 */
	public synchronized KMIPMessage process(KMIPMessage message)
			throws KMIPProxyException, KMIPPendingException {

		byte[] data = null, messageId = null;
		KMIPMessage messageResponse = null;
		KMIPDataStruct cryptoObject;

		// While batching, nothing is sent. The request is appended to batchMessage, its batch item
		// id is recorded, and null is returned. Every response handler then sees the null through
		// responseEmptyAndBatching and returns null as well.
		if(batching){

			// The batch message is built lazily on the first queued request. It copies the current
			// asynchronous flag and credential; the setters update it for later changes.
			if(batchMessage == null) {
				batchMessage = KMIPMessage.emptyRequestMessage();
				messageIDs = new ArrayList<byte[]>();
				batchMessage.setAsynchronous(asynchronous);
				batchMessage.setAuthenticationCredential(credential);
			}
			messageId = batchMessage.addRequest(message);
			logger.debug(MessageFormat.format(Messages.getString("KMIPProxy.27"), Utilities.byteArrayToHexString(messageId)));//$NON-NLS-1$
			// messageIDs is kept in the same order as the requests added to batchMessage.
			// processBatch relies on this order to return one payload per queued request.
			messageIDs.add(messageId);
			return null;

		} else {
			// Unbatched messages get the proxy's current asynchronous flag and credential just
			// before encoding. Any values already set on the message are replaced.
			message.setAsynchronous(asynchronous);
			message.setAuthenticationCredential(credential);
			try {
				// A message that is not a request is only logged; it is still encoded and sent.
				// Only a failure of isRequest() itself stops the call, as an
				// IllegalArgumentException.
				if(!message.isRequest()){
					logger.error(Messages.getString("KMIPProxy.28"));//$NON-NLS-1$
				} 
			} catch (KMIPException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			// Any failure while building the struct or encoding it is reported as code 2, with the
			// message text included.
			try {
				cryptoObject = message.getKMIPStruct();
				data = encoder.encode(cryptoObject);
				logger.debug(MessageFormat.format("Sending encoded request of {0} bytes", data.length));
			} catch(Exception e){
				throw new KMIPProxyException(2, MessageFormat.format(Messages.getString("KMIPProxy.30"), message.toString()), e);//$NON-NLS-1$
			}
			// ins is overwritten on every unbatched request. Only the most recent stream is
			// reachable by disconnect().
			ins = write(data);

			try {
				//automatically reset the connection
				KMIPDataTypeObject responseObj = null;

				// A closed connection is retried exactly once. The stream is reset with
				// transport.close() and the same encoded bytes are resent. A second EOFException
				// or SocketException is not caught here and falls through to the outer handler.
				try{
					responseObj = read(ins);
				} catch(EOFException e){
					// EOFException and SocketException are both IOExceptions. Only these two are
					// retried; any other read failure goes straight to the outer catch.
					logger.debug("Connection to server closed (EOFException), retransmitting request...");
					transport.close();
					ins = write(data);
					responseObj = read(ins);
				} catch(SocketException e){
					logger.debug("Connection to server closed (SocketException), retransmitting request...");
					transport.close();
					ins = write(data);
					responseObj = read(ins);
				}

				logger.debug("Received response from server");

				// The response must be fully decoded before the stream is closed. With
				// autodisconnect off, ins stays open and is closed later by disconnect() or
				// finalize().
				if(autodisconnect) {
					logger.debug("Closing the connection...");
					ins.close();
				} else {
					logger.debug("Leaving the connection open");
				}

				messageResponse = new KMIPMessage(responseObj);
			} catch(Exception e){
				// Any failure while reading, decoding or wrapping the response is only logged at
				// debug level, and messageResponse stays null. When not batching, the typed
				// response handlers turn that null into code 7 through responseEmptyAndBatching.
				logger.debug(Messages.getString("KMIPProxy.34"), e);//$NON-NLS-1$
			}
			try {
				// A response that reports itself as a request is logged but still returned. Code 8
				// is raised only when isRequest() throws.
				if (messageResponse != null && messageResponse.isRequest()) {
					logger.error(Messages.getString("KMIPProxy.35"));//$NON-NLS-1$
				}
				return messageResponse;					
			} catch (KMIPException e) {
				throw new KMIPProxyException(8, Messages.getString("KMIPProxy.35"), messageResponse);//$NON-NLS-1$
			}
		}		
	}

	/**
	 * Checks if a given message response is empty.
	 * @param 	response					KMIPMessage that is checked
	 * @return								True if the response is empty
	 * @throws 	KMIPProxyException			Indicates that the response is empty but the proxy is not batching
	 */
	protected boolean responseEmptyAndBatching(KMIPMessage response)
	throws KMIPProxyException{

		// A null response has two meanings. While batching, it is the expected result of queuing,
		// so true tells the caller to return null. Otherwise it means no usable reply arrived, and
		// code 7 is raised.
		if(response == null){
			if(!batching) {
				throw new KMIPProxyException(7, Messages.getString("KMIPProxy.36"));//$NON-NLS-1$
			} else {
				logger.debug(Messages.getString("KMIPProxy.37"));//$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Processes the server-generated attributes from a KMIPResponsePayload
	 * @param responseAttributes			Array of attributes from a Response Payload
	 * @param changedAttributes				ArrayList of attributes that have been changed
	 */
	protected void getChangedAttributes(KMIPAttribute[] responseAttributes, ArrayList<KMIPAttribute> changedAttributes){

		// A null attribute array from the server adds nothing and logs nothing. An empty array
		// adds nothing either.
		if(responseAttributes != null){
			// Existing entries in changedAttributes are kept. New attributes are appended in
			// server order, and the list is never cleared here.
			if(changedAttributes != null){
				for(int i = 0; i < responseAttributes.length; i++)
					changedAttributes.add(responseAttributes[i]);
			} else logAttributes(responseAttributes);
		}
	}

	/**
	 * Logs a list of attributes associated with an object.
	 * @param responseAttributes	Array of attributes of an object
	 */
	protected void logAttributes(KMIPAttribute[] responseAttributes){

		// A null array logs a separate message, so a missing attribute set can be told apart from
		// an empty one.
		if(responseAttributes != null){
			logger.info(Messages.getString("KMIPProxy.38"));//$NON-NLS-1$
			for(int i = 0; i < responseAttributes.length; i++)
				logger.info(responseAttributes[i].toString());
		} else {
			logger.info(Messages.getString("KMIPProxy.39"));//$NON-NLS-1$
		}
	}

	/*
	 * wrap/unwrap managed objects directly on the client stack
	 */
	/**
	 * Wraps a key with a second key, integrity-checks it, and returns the wrapped value, on the client side.
	 * @param keyToWrap						Key to be wrapped
	 * @param wrappingKey					Key to wrap keyToWrap with
	 * @param wrappingMacKey				Key to MAC-integrity check keyToWrap
	 * @param wrappingData					Key wrapping CryptographicParameters (e.g. mask, algorithm choice, informative attributes)
	 * @return								Wrapped key
	 * @throws KMIPProxyException			Indicates the operation could not be completed
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPManagedObject wrap(KMIPManagedObject keyToWrap, 
			KMIPKey wrappingKey,
			KMIPKey wrappingMacKey, 
			KMIPKeyWrappingData wrappingData) throws KMIPProxyException, KMIPPendingException {

		if(keyToWrap == null) throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "Managed Object to wrap", "null"));
		if(wrappingData == null) throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "Key wrapping data", "null"));

		// A null wrapping key is fetched from the server only when the wrapping data names its
		// identifier. If neither is given, null is passed on to CryptoUtilities.wrap.
		if(wrappingKey == null){
			String wrappingKeyUID = wrappingData.getEncryptionKeyUniqueIdentifier();
			if(wrappingKeyUID != null) {
				logger.debug(Messages.getString("KMIPProxy.55"));
				// The key fetch must run immediately and synchronously. A batched get would return
				// null and an asynchronous one could end pending. This discards any batch in
				// progress and leaves the proxy non-asynchronous after wrap returns.
				this.resetBatch();
				this.setAsynchronous(false);
				wrappingKey = (KMIPKey) this.get(wrappingKeyUID);
			}
		}

		// The MAC key follows the same rule as the wrapping key. It is fetched by identifier only
		// when not supplied directly.
		if(wrappingMacKey == null){
			String macSignatureUID = wrappingData.getMacSignatureKeyUniqueIdentifier();
			if(macSignatureUID != null) {
				logger.debug(Messages.getString("KMIPProxy.56"));
				this.resetBatch();
				this.setAsynchronous(false);
				wrappingMacKey = (KMIPKey) this.get(macSignatureUID);
			}
		}

		try {
			return CryptoUtilities.wrap(keyToWrap, wrappingKey, wrappingMacKey, wrappingData);
		} catch(Exception e) {
			// A KMIPProxyException, such as one from the key fetch path, is rethrown unchanged.
			// Other KMIPExceptions become code 4, and anything else becomes code 2.
			if(e instanceof KMIPProxyException)
				throw (KMIPProxyException) e;
			if(e instanceof KMIPException)
				throw new KMIPProxyException(4, e.getMessage(), e);
			else
				throw new KMIPProxyException(2, MessageFormat.format(Messages.getString("KMIPProxy.57"), e.getMessage()), e);
		}
	}

	/**
	 * Unwraps a key, integrity-checks it, and performs the inverse function of wrap, returning a usable key, on the client side.
	 * @param wrappedKey					Wrapped key to be unwrapped
	 * @param unwrappingKey					Key to unwrap wrappedKey with
	 * @param unwrappingMacKey				Key to integrity check wrappedKey
	 * @param unwrappingData				Key wrapping CryptographicParameters (e.g. mask, algorithm choice, informative attributes)
	 * @return								Unwrapped key
	 * @throws KMIPProxyException			Indicates the operation could not be completed
	 * @throws KMIPPendingException			Indicates that the operation is pending due to an asynchronous communication protocol
	 */
	public KMIPManagedObject unwrap(KMIPManagedObject wrappedKey, 
			KMIPKey unwrappingKey, 
			KMIPKey unwrappingMacKey, 
			KMIPKeyWrappingData unwrappingData) throws KMIPProxyException, KMIPPendingException {

		if(wrappedKey == null) throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "Wrapped Managed Object", "null"));
		if(unwrappingData == null) throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "Key Wrapping Data", "null"));

		// A null unwrapping key is looked up on the server only if the wrapping data carries its
		// identifier.
		if(unwrappingKey == null){
			String wrappingKeyUID = unwrappingData.getEncryptionKeyUniqueIdentifier();
			if(wrappingKeyUID != null) {
				logger.debug(Messages.getString("KMIPProxy.60"));
				// As in wrap, this drops any pending batch and forces synchronous mode so the get
				// returns the key right away. The asynchronous flag stays false afterwards.
				this.resetBatch();
				this.setAsynchronous(false);
				unwrappingKey = (KMIPKey) this.get(wrappingKeyUID);
			}
		}

		if(unwrappingMacKey == null){
			String macSignatureUID = unwrappingData.getMacSignatureKeyUniqueIdentifier();
			if(macSignatureUID != null) {
				logger.debug(Messages.getString("KMIPProxy.61"));
				this.resetBatch();
				this.setAsynchronous(false);
				unwrappingMacKey = (KMIPKey) this.get(macSignatureUID);
			}
		}

		try {
			return CryptoUtilities.unwrap(wrappedKey, unwrappingKey, unwrappingMacKey, unwrappingData);
		} catch(Exception e) {
			// A KMIPProxyException passes through as is. A KMIPException becomes code 4, and any
			// other failure becomes code 2.
			if(e instanceof KMIPProxyException)
				throw (KMIPProxyException) e;
			if(e instanceof KMIPException)
				throw new KMIPProxyException(4, e.getMessage(), e);
			else
				throw new KMIPProxyException(2, MessageFormat.format(Messages.getString("KMIPProxy.62"), e.getMessage()), e);
		}
	}


	/**
	 * Disconnects and frees any resources in use by the KMIPProxy object.
	 * @see #disconnect()
	 */
	@Override
	public void finalize(){
		// This runs on garbage collection and closes the last open stream. A failure to close is
		// only logged.
		try {
			this.disconnect();
		} catch (IOException e) {
			logger.debug("IOException caught when destroying KMIPProxy object instance");
		}
	}
}
