package com.ibm.tklm.kmip;

import java.security.cert.Certificate;
import java.math.BigInteger;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingSpecification;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.payloads.KMIPActivateRequest;
import com.ibm.tklm.kmip.payloads.KMIPAddAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPArchiveRequest;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCancelRequest;
import com.ibm.tklm.kmip.payloads.KMIPCertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPCheckRequest;
import com.ibm.tklm.kmip.payloads.KMIPCreateKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPCreateRequest;
import com.ibm.tklm.kmip.payloads.KMIPDecryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPDeleteAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPDeriveKeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPDestroyRequest;
import com.ibm.tklm.kmip.payloads.KMIPEncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributeListRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetAttributesRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetRequest;
import com.ibm.tklm.kmip.payloads.KMIPGetUsageAllocationRequest;
import com.ibm.tklm.kmip.payloads.KMIPLocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPModifyAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPNotifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPObtainLeaseRequest;
import com.ibm.tklm.kmip.payloads.KMIPPollRequest;
import com.ibm.tklm.kmip.payloads.KMIPPutRequest;
import com.ibm.tklm.kmip.payloads.KMIPQueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPRecertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPRecoverRequest;
import com.ibm.tklm.kmip.payloads.KMIPRegisterRequest;
import com.ibm.tklm.kmip.payloads.KMIPRekeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPRequestPayload;
import com.ibm.tklm.kmip.payloads.KMIPRevokeRequest;
import com.ibm.tklm.kmip.payloads.KMIPValidateRequest;
import com.ibm.tklm.kmip.util.Utilities;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>
 * An abstraction of the KMIP message. Handles the creation of request
 * messages and error responses for a KMIP message formed according to the
 * OASIS KMIP specification.
 * </p>
 * 
 * <p>
 * The typical usage of this class involves calling a static method that creates
 * a KMIPMessage instance with a specific request payload, then obtaining the
 * data structure of the message using {@link #getKMIPStruct()}.
 * <p>
 * Multiple request payloads may be batched into a single message. See the
 * {@link KMIPMessage#batchCommands(KMIPRequestPayload...)} method for more
 * information.
 */
public class KMIPMessage implements KMIPProtocolObject {
	private static Logger logger = Logger.getLogger(KMIPMessage.class.getName());

	/**
	 * Unique batch item IDs are 8 random bytes unless init sets KMIPMessageIDLength.
	 */
	private static final int DEFAULT_UNIQUE_ID_DEFAULT_LENGTH = 8;
	private static final boolean DEFAULT_FORGIVING_PARSE = true;
	private static final boolean DEFAULT_OVERWRITE_OLD_VALUE = false;
	private static final boolean DEFAULT_IGNORE_UNKNOWN_OBJECTS = true;

	/**
	 * These are fixed versions used for comparison in get and for the 1.2 headers of encrypt and
	 * decrypt.
	 */
	private static final KMIPProtocolVersion v10 = new KMIPProtocolVersion(1, 0);
	private static final KMIPProtocolVersion v11 = new KMIPProtocolVersion(1, 1);
	private static final KMIPProtocolVersion v12 = new KMIPProtocolVersion(1, 2);

	/**
	 * These settings are static and shared by every message in the JVM. Only init changes them,
	 * and they apply from then on to all parsing and ID generation.
	 */
	private static int uniqueIDLength = DEFAULT_UNIQUE_ID_DEFAULT_LENGTH;
	private static boolean forgivingParse = DEFAULT_FORGIVING_PARSE;
	private static boolean overwriteOldValue = DEFAULT_OVERWRITE_OLD_VALUE;
	private static boolean ignoreUnknownObjects = DEFAULT_IGNORE_UNKNOWN_OBJECTS;

	protected KMIPHeader header;
	protected ArrayList<KMIPBatchItem> batchItems;

	/**
	 * Constructor used by factory methods, leaving the internal fields to be
	 * set individually.
	 */
	protected KMIPMessage() {
	}

	/**
	 * Creates an error response given an exception and the request message
	 * causing the error. The protocol version is taken from the request
	 * message if one is given, otherwise from the exception if it carries one;
	 * failing both, the minor version of the default header is set to 0.
	 * 
	 * @param e
	 *            The exception used to define the result message and result
	 *            reason code.
	 * @param requestMessage
	 *            Request message causing the error (may be null).
	 * @throws KMIPException
	 *             If an error occurs creating the new KMIP response.
	 */
	public KMIPMessage(Exception e, KMIPMessage requestMessage) throws KMIPException {

		this.header = KMIPHeader.createResponseHeader();

		// This records whether the exception supplied a version, so the fallback below does not
		// overwrite it when there is no request message.
		boolean versionSet = false;
		// Invalid Message
		int resultReason = 4;
		String resultMessage = e.getMessage();
		// A KMIPException carries its own result reason and message, and these replace the generic
		// ones. For any other exception, reason 4 and the exception's own text are kept.
		if (e instanceof KMIPException) {
			KMIPException kmipE = (KMIPException) e;
			resultReason = kmipE.getResultReason();
			resultMessage = kmipE.getResultMessage();

			if (kmipE.getProtocolVersion() != null) {
				this.header.setProtocolVersion(kmipE.getProtocolVersion());
				versionSet = true;
			}
		}

		// Both the plain exception text and the KMIPException result message may be null. The
		// batch item always gets some text.
		if (resultMessage == null)
			resultMessage = Messages.getString("KMIPMessage.7");

		// Operation and unique message ID are left null, because this response is not tied to any
		// batch item of the request.
		KMIPBatchItem batchItem = new KMIPBatchItem(null, null, resultReason, resultMessage);

		this.batchItems = new ArrayList<KMIPBatchItem>(1);
		this.batchItems.add(batchItem);

		// The request's version is applied after the exception's, so a given request message
		// always decides the response version, even when the exception carries its own version.
		if (requestMessage != null) {
			this.header.setProtocolVersion(requestMessage.getHeader().getProtocolVersion());
		} else {
			// The fallback applies only when neither the request nor the exception supplied a
			// version. It keeps the default header's major number and forces minor to 0, so a
			// default of 1.2 becomes 1.0.
			if (!versionSet) {
				KMIPProtocolVersion pv = this.header.getProtocolVersion();
				int major = pv.getMajor();
				int minor = 0;
				logger.debug(MessageFormat.format(Messages.getString("KMIPMessage.22"), major, minor)); //$NON-NLS-1$
				this.header.setProtocolVersion(major, minor);
			}
		}
	}

	/**
	 * Reads a decoded Request Message or Response Message structure with the parser of the
	 * configuration.
	 */
	public KMIPMessage(KMIPDataTypeObject message) throws KMIPException {
		this(KMIPConfig.getInstance().getParser().parseMessage(message));
	}

	private KMIPMessage(KMIPMessage parsed) {
		this(parsed.getHeader(), parsed.getBatchItems());
	}

	/**
	 * Creates a KMIP message from a header and its batch items. The batch
	 * count of the header is set to the number of batch items.
	 * 
	 * @param messageHeader
	 *            The header of the KMIP message, instantiated with the correct
	 *            protocol version and isRequest settings
	 * @param batchItems
	 *            The message's batch items (may be null).
	 */

	public KMIPMessage(KMIPHeader messageHeader, ArrayList<KMIPBatchItem> batchItems) {
		// The list is stored by reference, so later changes to the caller's list change this
		// message. The batch count set here is only a snapshot, and getKMIPStruct refreshes it.
		this.header = messageHeader;
		this.batchItems = batchItems;
		// A null list is allowed and means an empty batch. addRequest creates the list on first
		// use.
		if (batchItems == null)
			this.header.setBatchCount(0);
		else
			this.header.setBatchCount(batchItems.size());
	}

	/**
	 * Initialization method used to set up the KMIPMessage defaults: the
	 * unique batch item ID length, forgiving parsing, overwriting of old
	 * values and ignoring of unknown objects.
	 * 
	 * @param configProp
	 *            The initialization properties determining how default values
	 *            are set in KMIPMessages.
	 */
	public static void init(Properties configProp) {
		logger.debug(Messages.getString("KMIPMessage.2"));
		// A property that is absent leaves the current value, not the default, so calling init
		// again with fewer keys keeps earlier settings. configProp must not be null.
		String uidLengthProp = configProp.getProperty("KMIPMessageIDLength");
		if (uidLengthProp != null) {
			// A non-numeric value throws NumberFormatException, and settings after this one are
			// then not applied. No range is checked, and a negative length later fails in
			// getRandomID.
			uniqueIDLength = Integer.parseInt(uidLengthProp);
		}
		logger.debug(MessageFormat.format("Set Unique Batch Item ID length to: {0}", uniqueIDLength));

		String forgivingParseProp = configProp.getProperty("KMIPMessageForgivingParse");
		if (forgivingParseProp != null) {
			// Boolean.parseBoolean gives true only for "true" in any case. Any other text,
			// including a typo, turns the option off.
			forgivingParse = Boolean.parseBoolean(forgivingParseProp);
		}
		logger.debug(MessageFormat.format("Setting forgiving parse to: {0}", forgivingParse));

		String overwriteOldValueProp = configProp.getProperty("KMIPMessageOverwriteOldValue");
		if (overwriteOldValueProp != null) {
			overwriteOldValue = Boolean.parseBoolean(overwriteOldValueProp);
		}
		logger.debug(MessageFormat.format("Setting Overwrite of old value to: {0}", overwriteOldValue));

		String ignoreUnknownObjectsProp = configProp.getProperty("KMIPMessageIgnoreUnknownObjects");
		if (ignoreUnknownObjectsProp != null) {
			ignoreUnknownObjects = Boolean.parseBoolean(ignoreUnknownObjectsProp);
		}
		logger.debug(MessageFormat.format("Setting ignore of unknown objects in parsing to: {0}", ignoreUnknownObjects));

	}

	/**
	 * Indicates if forgiving parsing is turned on.
	 * 
	 * @return indicates if forgiving parsing is turned on.
	 */
	public static boolean isForgivingParse() {
		return forgivingParse;
	}

	/**
	 * Indicates whether or not old values should be overwritten by new values
	 * when multiple objects exist for one given object name.
	 * 
	 * @return whether or not to overwrite old values
	 */
	public static boolean isOverwriteOldValue() {
		return overwriteOldValue;
	}

	/**
	 * Indicates if unknown objects in a KMIP struct should be ignored in
	 * general (versus throwing an exception indicating unknown objects.)
	 * 
	 * @return boolean indicating if unknown objects should be ignored (versus
	 *         generating an exception.)
	 */
	public static boolean isIgnoreUnknownObjects() {
		return ignoreUnknownObjects;
	}

	/**
	 * Returns the header for this KMIP message, holding the ancillary
	 * information about the message such as the protocol version and batch
	 * count.
	 * 
	 * @return The message header for this KMIP message.
	 */
	public KMIPHeader getHeader() {
		return this.header;
	}

	/**
	 * Returns the list of batch items.
	 * 
	 * @return The batch items for this KMIP message.
	 */
	public ArrayList<KMIPBatchItem> getBatchItems() {
		// The live list is returned, so changes to it show up in this message and in the next
		// serialization.
		return this.batchItems;
	}

	/**
	 * Returns a complete data structure for the KMIP message (i.e. the header
	 * followed by the batch items.)
	 * 
	 * @return The KMIP data structure of this KMIP message.
	 * @throws KMIPException
	 *             If the header is null
	 */
	public KMIPDataStruct getKMIPStruct() throws KMIPException {
		if (header == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));

		ArrayList<KMIPDataTypeObject> fieldList = new ArrayList<KMIPDataTypeObject>();

		int batchCount = -1;
		// The batch count is refreshed from the list on every serialization, so the header matches
		// even when items were added or removed after construction. With a null list, the count
		// already in the header is kept.
		if (batchItems != null) {
			batchCount = batchItems.size();
			header.setBatchCount(batchCount);
		}

		// The header always comes first, followed by the batch items in list order.
		fieldList.add(header.getKMIPDataTypeObject());
		if (batchItems != null) {
			for (int i = 0; i < batchCount; i++) {
				KMIPBatchItem batchItem = batchItems.get(i);
				fieldList.add(batchItem.getKMIPDataTypeObject());
			}
		}

		int tag = 0;
		// The struct tag follows the header's request flag, so a response header yields a Response
		// Message struct even though the same method builds both.
		if (header.isRequest())
			tag = 4325496; // Request Message
		else
			tag = 4325499; // Response Message

		return new KMIPDataStruct(tag, fieldList);
	}

	@Override
	public String toString() {
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("KMIPMessage"); //$NON-NLS-1$
			sb.append(": ");
			// If building the struct fails, for example because the header is null, the catch
			// below formats the header and items one by one instead.
			KMIPDataStruct struct = getKMIPStruct();
			if (struct == null)
				throw new Exception(Messages.getString("KMIPMessage.8")); //$NON-NLS-1$
			sb.append(Utilities.formatKMIPDataTypeObjectOutput(struct, 0));
			return sb.toString();
		} catch (Exception e) {

			logger.error(Messages.getString("KMIPMessage.1"), e); //$NON-NLS-1$
			StringBuilder sb = new StringBuilder();

			try {
				// With a null header, isRequest throws. The inner catch then appends a
				// placeholder, and the header branch below reports the null field.
				if (isRequest()) {
					sb.append(Utilities.toStringKMIPDataTypeObjectFormat(4325496, (byte) 1));
				} else {
					sb.append(Utilities.toStringKMIPDataTypeObjectFormat(4325499, (byte) 1));
				}
			} catch (Exception e2) {
				logger.error(Messages.getString("KMIPMessage.0"), e2);
				sb.append(Messages.getString("KMIPMessage.9"));
			}

			if (header != null) {
				sb.append(header.toString(1));
			} else {
				sb.append(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));
			}

			if (batchItems != null) {
				for (int i = 0; i < batchItems.size(); i++) {
					sb.append(batchItems.get(i).toString(1));
				}
			}

			return sb.toString();
		}
	}

	/**
	 * Returns an indicator as to whether or not this KMIP message is a request
	 * or a response.
	 * 
	 * @return boolean indication of whether this message is a request or
	 *         response.
	 * @throws KMIPException
	 *             if the header is null.
	 */
	public boolean isRequest() throws KMIPException {
		if (header == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));

		return header.isRequest();
	}

	/**
	 * Generates a random id for use as a client side generated unique ID for
	 * the KMIP message operation. The length of the returned array is
	 * KMIPMessage.uniqueIDLength.
	 * 
	 * @return The random ID.
	 */
	public static byte[] getRandomID() {
		return getRandomID(uniqueIDLength);
	}

	/**
	 * Utility method for generating a random array of bytes.
	 * 
	 * @param length
	 *            The number of bytes in the random array to create.
	 * @return The random array generated by this method.
	 */
	public static byte[] getRandomID(int length) {

		SecureRandom sr;

		// A negative length makes this throw NegativeArraySizeException, and a length of 0 yields
		// an empty array.
		byte[] rand = new byte[length];
		try {
			// The provider is registered only if absent. Security.addProvider appends it at the
			// lowest priority, so other lookups by algorithm alone are not redirected to it.
			if (Security.getProvider("IBMJCEFIPS") == null) {
				Security.addProvider(new IBMJCEFIPS());
			}
			// Both the algorithm and the provider are named, so the bytes always come from this
			// DRBG and never from a platform default. A fresh instance is obtained on each call.
			sr = SecureRandom.getInstance("HASHDRBG", "IBMJCEFIPS");
			synchronized (sr) {
				sr.nextBytes(rand);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION + e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(PkNLSConstants.INVALID_PROVIDER + e.getMessage());
		}

		return rand;
	}

	/**
	 * Core method for creating a KMIP message with a single create request
	 * payload.
	 * 
	 * @param objectType
	 *            The type of object to create.
	 * @param templateName
	 *            Any template to be used in creating this object
	 * @param templateAttributes
	 *            List of attributes for the newly created object.
	 * @return the KMIPMessage representing the KMIP message request.
	 */
	public static KMIPMessage create(int objectType, Name[] templateName, KMIPAttribute[] templateAttributes) {
		// Each single-operation factory builds a request header with the default version and one
		// batch item holding the payload.
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem
				.createBody(new KMIPCreateRequest(objectType, templateName, templateAttributes)));
	}

	public static KMIPMessage createKeyPair(Name[] commonTemplateAttrNames, KMIPAttribute[] commonTemplateAttrs,
			Name[] privateKeyTemplateAttrNames, KMIPAttribute[] privateKeyTemplateAttrs,
			Name[] publicKeyTemplateAttrNames, KMIPAttribute[] publicKeyTemplateAttrs) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPCreateKeyPairRequest(
				commonTemplateAttrNames, commonTemplateAttrs, privateKeyTemplateAttrNames, privateKeyTemplateAttrs,
				publicKeyTemplateAttrNames, publicKeyTemplateAttrs)));
	}

	public static KMIPMessage registerCO(int objectType, Name[] templateName, KMIPAttribute[] templateAttributes,
			KMIPManagedObject value) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPRegisterRequest(
				objectType, templateName, templateAttributes, value)));
	}

	public static KMIPMessage locate(Integer maxItems, Integer offsetItems, KMIPAttribute[] attributes) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(),
				KMIPBatchItem.createBody(new KMIPLocateRequest(maxItems, offsetItems, attributes)));
	}

	public static KMIPMessage check(String uniqueIdentifier, Long usageLimitCount, Integer cryptographicUsageMask,
			Integer leaseTime) {
		// A null identifier is only logged at debug level, and the request is still built with it.
		// The same holds in the other factories that log it.
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(
				KMIPHeader.createRequestHeader(),
				KMIPBatchItem
						.createBody(new KMIPCheckRequest(uniqueIdentifier, usageLimitCount, cryptographicUsageMask,
								leaseTime)));
	}

	/**
	 * Core method for creating a KMIP message with a single Get request
	 * payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being retrieved
	 * @param keyFormatType
	 *            The key format type the key should be retrieved in
	 * @param keyCompressionType
	 *            The type of compression the key should be retrieved in.
	 * @param keyWrapType
	 *            The wrapping method; if null, no key wrapping specification
	 *            is added.
	 * @return message that holds the KMIP Request payload for Get
	 */
	public static KMIPMessage get(String uniqueIdentifier, Integer keyFormatType, Integer keyCompressionType,
			Integer keyWrapType, String encryptionKeyUniqueIdentifier,
			CryptographicParameters encryptionKeyCryptographicParameters, String macSignatureKeyUniqueIdentifier,
			CryptographicParameters macSignatureCryptographicParameters, String... attributeNames) {

		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		KMIPKeyWrappingSpecification kwi = null;

		if (keyWrapType != null) {
			kwi = new KMIPKeyWrappingSpecification(keyWrapType, encryptionKeyUniqueIdentifier,
					encryptionKeyCryptographicParameters, macSignatureKeyUniqueIdentifier,
					macSignatureCryptographicParameters, attributeNames);
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPGetRequest(
				uniqueIdentifier, keyFormatType, keyCompressionType, kwi)));
	}

	/**
	 * Creates a KMIP message with a Get request for the given protocol
	 * version. For versions later than 1.0 the key wrapping specification
	 * includes the encoding option.
	 * 
	 * @param protocolVersion
	 *            KMIP protocol version (1.0 if null)
	 * @param uniqueIdentifier
	 *            The unique identifier of the key that is to be retrieved.
	 * @param keyFormatType
	 *            The key format type the key should be retrieved in
	 * @param keyCompressionType
	 *            The type of compression the key should be retrieved in.
	 * @param keyWrapType
	 *            The wrapping method; if null, no key wrapping specification
	 *            is added.
	 * @param encryptionKeyUniqueIdentifier
	 *            The key wrapping specification - encryption unique identifier
	 * @param encryptionKeyCryptographicParameters
	 *            The key wrapping specification - encryption cryptographic
	 *            parameters
	 * @param macSignatureKeyUniqueIdentifier
	 *            The <code>mac_signature</code> key wrapping unique identifier
	 * @param macSignatureCryptographicParameters
	 *            The <code>mac_signature</code> key wrapping cryptographic
	 *            parameters
	 * @param encodingOption
	 *            A wrapped key encoding option.
	 * @param attributeNames
	 *            Attributes to include in the key wrapping specification.
	 * @return The KMIP message holding the Get request payload
	 * @throws KMIPException
	 *             throws the exception if unable to create the message.
	 */
	public static KMIPMessage get(KMIPProtocolVersion protocolVersion, String uniqueIdentifier, Integer keyFormatType,
			Integer keyCompressionType, Integer keyWrapType, String encryptionKeyUniqueIdentifier,
			CryptographicParameters encryptionKeyCryptographicParameters, String macSignatureKeyUniqueIdentifier,
			CryptographicParameters macSignatureCryptographicParameters, Integer encodingOption,
			String... attributeNames) throws KMIPException {

		// A null version is treated as 1.0. The same version is used for the header, so the
		// payload shape and the header version always agree.
		if (protocolVersion == null) {
			protocolVersion = v10;
		}

		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		KMIPKeyWrappingSpecification keyWrappingSpecification = null;

		if (keyWrapType != null) {
			// Any version above 1.0 gets the extended wrapping specification that carries the
			// encoding option. For 1.0 the encoding option is dropped without notice.
			if (protocolVersion.compareTo(v10) > 0) {
				keyWrappingSpecification = new KMIPv11KeyWrappingSpecification(keyWrapType, encryptionKeyUniqueIdentifier,
						encryptionKeyCryptographicParameters, macSignatureKeyUniqueIdentifier,
						macSignatureCryptographicParameters, encodingOption, attributeNames);
			} else {
				keyWrappingSpecification = new KMIPKeyWrappingSpecification(keyWrapType, encryptionKeyUniqueIdentifier,
						encryptionKeyCryptographicParameters, macSignatureKeyUniqueIdentifier,
						macSignatureCryptographicParameters, attributeNames);
			}
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(protocolVersion), KMIPBatchItem.createBody(new KMIPGetRequest(
				uniqueIdentifier, keyFormatType, keyCompressionType, keyWrappingSpecification)));
	}

	/**
	 * Method for retrieving a KMIP message for the KMIP Validate command.
	 * 
	 * @param certificates
	 *            An array of X509Certificates to validate
	 * @param certificateUniquenessIdentifiers
	 *            An array of identifiers for certificates to be validated.
	 * @param validationDate
	 *            The date in which validation was requested
	 * @return message that holds the KMIP Request payload for Validate
	 */
	public static KMIPMessage validate(X509Certificate[] certificates, String[] certificateUniquenessIdentifiers,
			Date validationDate) {
		// At least one of the two arrays must be non-empty. Both null, both empty, or one null and
		// the other empty are rejected.
		if ((certificates == null || certificates.length == 0)
				&& (certificateUniquenessIdentifiers == null || certificateUniquenessIdentifiers.length == 0)) {
			throw new IllegalArgumentException(Messages.getString("KMIPMessage.10"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPValidateRequest(
				certificates, certificateUniquenessIdentifiers, validationDate)));

	}

	/**
	 * Method for retrieving attributes for the object with the given Unique
	 * Identifier.
	 * 
	 * @param uniqueIdentifier
	 *            of the object for which attributes are being requested
	 * @param dtoNames
	 *            Attribute names to be obtained
	 * @return message that holds the KMIP Request payload for
	 *         GetAttributesRequest
	 */
	public static KMIPMessage getAttributes(String uniqueIdentifier, String... dtoNames) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem
				.createBody(new KMIPGetAttributesRequest(uniqueIdentifier, dtoNames)));
	}

	/**
	 * Method for retrieving the list of attribute names for the object with
	 * the given Unique Identifier.
	 * 
	 * @param uniqueIdentifier
	 *            of the object for which the attribute list is being requested
	 * @return message that holds the KMIP Request payload for
	 *         GetAttributeListRequest
	 */
	public static KMIPMessage getAttributesList(String uniqueIdentifier) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		return new KMIPMessage(KMIPHeader.createRequestHeader(),
				KMIPBatchItem.createBody(new KMIPGetAttributeListRequest(uniqueIdentifier)));
	}

	/**
	 * Method to return KMIP Modify Attribute message for this object. Note that
	 * only single value modification requests can be created.
	 * 
	 * @param uniqueIdentifier
	 *            of object whose attribute is being modified
	 * @param attributeName
	 *            the name of the attribute to modify
	 * @param index
	 *            the index of the attribute (for multi-valued attributes)
	 * @param attributeValue
	 *            the new attribute value
	 * @return message that holds the KMIP Request payload for Modify Attribute
	 */
	public static KMIPMessage modifyAttribute(String uniqueIdentifier, String attributeName, Integer index,
			KMIPAttributeValue attributeValue) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		if (attributeName == null) {
			// Name and value are required, while a null index is passed through unchanged.
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}

		if (attributeValue == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
		}

		try {
			return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPModifyAttributeRequest(
					uniqueIdentifier, new KMIPAttribute(attributeName, index, attributeValue))));
		} catch (KMIPException e) {
			// The checked KMIPException from building the attribute is rethrown as
			// IllegalArgumentException, so this factory declares nothing, and the cause is kept.
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPMessage.21"), e.getMessage()),
					e);
		}

	}

	/**
	 * Method to return KMIP Add Attribute message for this object. Note that
	 * only single value creation requests can be created.
	 * 
	 * @param uniqueIdentifier
	 *            of object whose attribute is being added
	 * @param attributeName
	 *            the name of the attribute to add
	 * @param attributeValue
	 *            the new attribute value
	 * @return message that holds the KMIP Request payload for Add Attribute
	 */
	public static KMIPMessage addAttribute(String uniqueIdentifier, String attributeName, KMIPAttributeValue attributeValue) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		if (attributeName == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}

		if (attributeValue == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
		}

		try {
			return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPAddAttributeRequest(
					uniqueIdentifier, new KMIPAttribute(attributeName, null, attributeValue))));
		} catch (KMIPException e) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPMessage.20"), e.getMessage()),
					e);
		}
	}

	/**
	 * Method to return KMIP Delete Attribute message for this object.
	 * 
	 * @param uniqueIdentifier
	 *            of object whose attribute is being deleted
	 * @param attributeName
	 *            the name of the attribute to delete
	 * @param index
	 *            the index of the attribute (for multi-valued attributes)
	 * @return message that holds the KMIP Request payload for Delete Attribute
	 */
	public static KMIPMessage deleteAttribute(String uniqueIdentifier, String attributeName, Integer index) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		if (attributeName == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPDeleteAttributeRequest(
				uniqueIdentifier, attributeName, index)));
	}

	/**
	 * Core method for creating a KMIP message with a single Activate request
	 * payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being activated
	 * @return message that holds the KMIP Request payload for Activate
	 */
	public static KMIPMessage activate(String uniqueIdentifier) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPActivateRequest(uniqueIdentifier)));
	}

	/**
	 * Core method for creating a KMIP message with a single Revoke request
	 * payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being revoked
	 * @return message that holds the KMIP Request payload for Revoke
	 */
	public static KMIPMessage revoke(String uniqueIdentifier, int revocationReasonCode, String revocationMessage,
			Date compromiseOccurrenceDate) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPRevokeRequest(
				uniqueIdentifier, revocationReasonCode, revocationMessage, compromiseOccurrenceDate)));
	}

	/**
	 * Core method for creating a KMIP message with a single Revoke request
	 * payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being revoked
	 * @return message that holds the KMIP Request payload for Revoke
	 */
	public static KMIPMessage revoke(String uniqueIdentifier, int revocationReason, String revocationMessage,
			Long compromiseOccurrenceDate) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPRevokeRequest(
				uniqueIdentifier, revocationReason, revocationMessage, compromiseOccurrenceDate)));
	}

	/**
	 * Core method for creating a KMIP message with a single Destroy request
	 * payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being destroyed
	 * @return message that holds the KMIP Request payload for Destroy
	 */
	public static KMIPMessage delete(String uniqueIdentifier) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPDestroyRequest(
				uniqueIdentifier)));
	}

	/**
	 * Core method for creating a KMIP message with a single Archive request
	 * payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being archived
	 * @return message that holds the KMIP Request payload for Archive
	 */
	public static KMIPMessage archive(String uniqueIdentifier) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPArchiveRequest(
				uniqueIdentifier)));
	}

	/**
	 * Core method for creating an asynchronous KMIP message with a single
	 * Recover request payload.
	 * 
	 * @param uniqueIdentifier
	 *            of object being recovered
	 * @return message that holds the KMIP Request payload for Recover
	 */
	public static KMIPMessage recover(String uniqueIdentifier) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		final KMIPMessage kmipMessage = new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem
				.createBody(new KMIPRecoverRequest(uniqueIdentifier)));
		// Recover is always sent with the asynchronous indicator set to TRUE. The header is
		// changed after construction, so the flag comes after the batch count is set.
		kmipMessage.setAsynchronous(Boolean.TRUE);
		return kmipMessage;
	}

	/**
	 * Method for creating a KMIP Certify payload within a KMIP message.
	 * 
	 * @param uniqueIdentifier
	 *            The identifier of the object that is to be certified.
	 * @param certificateRequestType
	 *            The type of the certificate request.
	 * @param certificationRequested
	 *            The certificate request presented in the form of bytes.
	 * @param certificateNames
	 *            Template names for the certificate template.
	 * @param certificateTemplateAttributes
	 *            The template attributes explicitly setting values for the
	 *            certificate.
	 * @return The KMIP message with the Certify payload.
	 */
	public static KMIPMessage certify(String uniqueIdentifier, int certificateRequestType, byte[] certificationRequested,
			Name[] certificateNames, KMIPAttribute[] certificateTemplateAttributes) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		if (certificationRequested == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPCertifyRequest(
				uniqueIdentifier, certificateRequestType, certificationRequested, certificateNames,
				certificateTemplateAttributes)));

	}

	/**
	 * Method for creating a KMIP ReCertify payload for a KMIP message.
	 * 
	 * @param uniqueIdentifier
	 *            The identifier of the certificate that is to be recertified.
	 * @param certificateRequestType
	 *            The type of the certificate request being recertified.
	 * @param certificationRequested
	 *            The certificate request represented as a byte array.
	 * @param offset
	 *            The offset from the original certificate's validity that
	 *            indicates when the new re-certificate may be issued.
	 * @param certificateNames
	 *            The name template to be used for the new re-certificate.
	 * @param certificateTemplateAttributes
	 *            The template attributes explicitly setting values for the new
	 *            certificate.
	 * @return The KMIP message with the ReCertify payload.
	 */
	public static KMIPMessage reCertify(String uniqueIdentifier, int certificateRequestType, byte[] certificationRequested,
			Integer offset, Name[] certificateNames, KMIPAttribute[] certificateTemplateAttributes) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPRecertifyRequest(
				uniqueIdentifier, certificateRequestType, certificationRequested, offset, certificateNames,
				certificateTemplateAttributes)));
	}

	/**
	 * Method for creating a KMIP Rekey payload for a KMIP message.
	 * 
	 * @param uniqueIdentifier
	 *            The identifier of the key that is to be rekeyed
	 * @param offset
	 *            The offset from the original key's activation date to create a
	 *            new managed key.
	 * @param templateNames
	 *            The template names for attributes of the new key.
	 * @param templateAttributes
	 *            The template attributes for the new key explicitly indicating
	 *            values.
	 * @return The resultant KMIP message containing the Rekey payload.
	 */
	public static KMIPMessage rekey(String uniqueIdentifier, Integer offset, Name[] templateNames,
			KMIPAttribute[] templateAttributes) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPRekeyRequest(
				uniqueIdentifier, offset, templateNames, templateAttributes)));
	}

	public static KMIPMessage deriveKey(int derivationMethod, int templateObjectType,
			KMIPDerivationParameters derivationParameters, Name[] templateNames, KMIPAttribute[] templateAttributes,
			String... derivationKeys) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPDeriveKeyRequest(
				derivationMethod, templateObjectType, derivationParameters, templateNames, templateAttributes,
				derivationKeys)));
	}

	/**
	 * Method for creating a KMIP message with an Obtain Lease request payload.
	 */

	public static KMIPMessage obtainLease(String uniqueIdentifier) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPObtainLeaseRequest(
				uniqueIdentifier)));
	}

	/**
	 * Method for creating the get usage allocation payload for a KMIP message
	 * 
	 * @param uniqueIdentifier
	 *            The identifier of the object for which the usage allocation is
	 *            to be retrieved.
	 * @param usageLimitsCount
	 *            The count of usage allocations to be retrieved.
	 * @return The new KMIP message containing the get usage allocation payload.
	 */
	public static KMIPMessage getUsageAllocation(String uniqueIdentifier, Long usageLimitsCount) {
		if (uniqueIdentifier == null) {
			logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPGetUsageAllocationRequest(
				uniqueIdentifier, usageLimitsCount)));
	}

	/**
	 * Method for creating a KMIP message requesting the full capabilities of
	 * the KMIP server.
	 * 
	 * @return A KMIPMessage with the full KMIPQueryRequest payload
	 */
	public static KMIPMessage queryCapabilities() {
		// All four query flags are set, so the server is asked for objects, operations, profiles
		// and specification versions.
		return KMIPMessage.queryCapabilities(true, true, true, true);
	}

	/**
	 * Method for creating a new KMIP message with the query payload.
	 * 
	 * @param queryObjects
	 *            Boolean flag indicating if the list of objects should be
	 *            queried.
	 * @param queryOperations
	 *            Boolean flag indicating if a list of operations should be
	 *            returned.
	 * @param queryProfiles
	 *            Boolean flag indicating if a list of supported profiles should
	 *            be returned.
	 * @param querySpecification
	 *            Boolean flag indicating if a list of the version of the KMIP
	 *            specification should be returned.
	 * @return The KMIP message containing the query payload.
	 */
	public static KMIPMessage queryCapabilities(boolean queryObjects, boolean queryOperations, boolean queryProfiles,
			boolean querySpecification) {
		// Each flag chooses one part of the server's capabilities to return.
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPQueryRequest(queryObjects,
				queryOperations, queryProfiles, querySpecification)));
	}

	/**
	 * Method for creating a KMIP message with a cancel request to be submitted
	 * to cancel a given asynchronous correlation value.
	 * 
	 * @param asynchronousCorrelationValue
	 *            The correlation value that indicates which outstanding
	 *            operation should be cancelled.
	 * @return The KMIP Message containing the cancel payload.
	 */
	public static KMIPMessage cancelRequest(byte[] asynchronousCorrelationValue) {
		// Only null is rejected, so an empty correlation value is still sent.
		if (asynchronousCorrelationValue == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPCancelRequest(
				asynchronousCorrelationValue)));
	}

	/**
	 * Method for creating a KMIP message with a notify payload giving a set of
	 * attributes and an object ID.
	 * 
	 * @param uniqueIdentifier
	 *            The unique identifier of the object the attributes pertain to.
	 * @param attributes
	 *            The attributes to include in the notification.
	 * @return A new KMIP message containing the notify payload.
	 */
	public static KMIPMessage notify(String uniqueIdentifier, KMIPAttribute... attributes) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPNotifyRequest(
				uniqueIdentifier, attributes)));
	}

	/**
	 * Method for creating a KMIP message with a put payload containing a
	 * managed object and its attributes.
	 * 
	 * @param uniqueIdentifier
	 *            The unique identifier of the object being put.
	 * @param keyType
	 *            The put function code.
	 * @param keyName
	 *            The replaced unique identifier.
	 * @param key
	 *            The managed object being put.
	 * @param keyAttributes
	 *            The list of attributes to be placed on the object.
	 * @return The new KMIPMessage with the put payload.
	 */
	public static KMIPMessage put(String uniqueIdentifier, int keyType, String keyName, KMIPManagedObject key,
			KMIPAttribute... keyAttributes) {
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPPutRequest(
				uniqueIdentifier, keyType, keyName, key, keyAttributes)));
	}

	/*
	 * KMIPv12 support methods.
	 * 
	 * These methods create KMIPv12 protocol version headers for the
	 * preparation of new KMIP requests.
	 */

	/**
	 * Method for creating a KMIPv12 message requesting the decryption of
	 * specified data.
	 * 
	 * @param uniqueIdentifier
	 *            The unique identifier of the key used for decryption.
	 * @param cryptographicParameters
	 *            Contains the cryptographic parameters for the decryption.
	 * @param data
	 *            The encrypted data to be decrypted.
	 * @param iv
	 *            The optional initializing vector for the decryption.
	 * @return The KMIP message created for this new KMIPv12 message.
	 */
	public static KMIPMessage decrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters, byte[] data,
			byte[] iv) throws KMIPException {

		// Encrypt and decrypt always use a 1.2 header, unlike the other factories, which use the
		// default request header.
		return new KMIPMessage(KMIPHeader.createRequestHeader(v12), KMIPBatchItem.createBody(
				new KMIPDecryptRequest(uniqueIdentifier, cryptographicParameters, data, iv)));
	}

	/**
	 * Method for creating a KMIPv12 message requesting the encryption of the
	 * arguments passed in.
	 * 
	 * @param uniqueIdentifier
	 *            The unique identifier of the key used for encryption.
	 * @param cryptographicParameters
	 *            Contains the cryptographic parameters for the encryption.
	 * @param data
	 *            The data to be encrypted.
	 * @param iv
	 *            The optional initializing vector for the encryption.
	 * @return The KMIP message created for this new KMIPv12 message.
	 */
	public static KMIPMessage encrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters, byte[] data,
			byte[] iv) throws KMIPException {

		return new KMIPMessage(KMIPHeader.createRequestHeader(v12), KMIPBatchItem.createBody(
				new KMIPEncryptRequest(uniqueIdentifier, cryptographicParameters, data, iv)));
	}

	/**
	 * Method for creating a KMIP message poll request with a given asynchronous
	 * correlation value.
	 * 
	 * @param asynchronousCorrelationValue
	 *            The correlation value, identifying a given outstanding
	 *            operation to be polled for.
	 * @return The new KMIP message poll request containing the correlation
	 *         value.
	 */
	public static KMIPMessage poll(byte[] asynchronousCorrelationValue) {
		if (asynchronousCorrelationValue == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
		}

		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(new KMIPPollRequest(
				asynchronousCorrelationValue)));
	}

	/*
	 * Misc. message and batch item processing methods.
	 */

	/**
	 * Method which creates a <code>KMIPMessage</code> for the given error
	 * and request. The response header is based on the request header, and
	 * the operation and unique message ID are taken from the first batch item
	 * of the request.
	 * 
	 * @param requestMessage
	 *            The KMIP request message that error message is being created
	 *            for.
	 * @param resultReason
	 *            The result reason of the error.
	 * @param resultMessage
	 *            An optional result message attached to this error.
	 * @return A KMIP message representing the newly formed error message.
	 */
	public static KMIPMessage errorResponse(KMIPMessage requestMessage, int resultReason, String resultMessage) {
		// The protected constructor leaves both fields null, and they are filled in below.
		KMIPMessage out = new KMIPMessage();

		out.header = requestMessage != null ? KMIPHeader.createResponseHeader(requestMessage.getHeader())
				: KMIPHeader.createResponseHeader();
		// The response flag is forced to false here, so the response is marked as a response even
		// if the header copied from the request still carries the request flag.
		out.header.setIsRequest(false);

		Integer operation = null;
		byte[] id = null;
		// Only the first batch item of the request is echoed, and only its operation and unique
		// ID. With no request, no items or a null first item, both stay null.
		if (requestMessage != null) {
			if (requestMessage.batchItems != null && requestMessage.batchItems.size() > 0) {
				KMIPBatchItem batchItem = requestMessage.batchItems.get(0);
				if (batchItem != null) {
					operation = batchItem.getOperation();
					id = batchItem.getUniqueMessageID();
				}
			}
		}
		// The batch count is not set here. getKMIPStruct sets it from the one-item list when the
		// message is serialized.
		KMIPBatchItem batchItem = new KMIPBatchItem(operation, id, resultReason, resultMessage);

		out.batchItems = new ArrayList<KMIPBatchItem>(1);
		out.batchItems.add(batchItem);

		return out;
	}

	/**
	 * Sets the asynchronousIndicator in the header to the value provided.
	 * 
	 * @param async
	 *            True if the client wants to use asynchronous capabilities,
	 *            false otherwise.
	 */
	public void setAsynchronous(Boolean async) {
		// These header setters need a non-null header. Only the protected no-arg constructor
		// leaves it null.
		this.header.setAsynchronousIndicator(async);
	}

	/**
	 * Sets the credential for this KMIP message at the message header level.
	 * 
	 * @param authenticationCredential
	 *            The credential used to represent this client to the KMIP
	 *            server.
	 */
	public void setAuthenticationCredential(KMIPCredential authenticationCredential) {
		this.header.setAuthenticationCredential(authenticationCredential);
	}

	/**
	 * Returns the credential for this KMIP message as set in the message
	 * header.
	 * 
	 * @return The authentication credential of the header.
	 */
	public KMIPCredential getAuthenticationCredential() {
		return this.header.getAuthenticationCredential();
	}

	/**
	 * Adds the provided message extension to each batch item in this message.
	 * 
	 * @param extension
	 *            The extension added to all the batch items in the message.
	 * @throws IllegalArgumentException
	 *             if the message has no batch items.
	 */
	public void addMessageExtension(KMIPMessageExtension extension) {
		// A message with no batch items is rejected rather than silently ignored. The same
		// extension instance is attached to every item.
		if (batchItems == null || batchItems.size() == 0) {
			throw new IllegalArgumentException(KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_BATCH_ITEM"));
		}
		for (int i = 0; i < batchItems.size(); i++) {
			batchItems.get(i).addMessageExtension(extension);
		}
	}

	/**
	 * Adds the provided extension to the batch items indicated by the provided
	 * indexes. If no indexes are given, the extension is added to all batch
	 * items.
	 * 
	 * @param extension
	 *            The extension added to all the batch items indicated by the
	 *            provided indexes.
	 * @param batchIndexes
	 *            The indexes indicating which batch items to add the extension
	 *            to.
	 */
	public void addMessageExtension(KMIPMessageExtension extension, int... batchIndexes) {
		// With no indexes, the extension goes to every item. Otherwise an out-of-range index
		// throws IndexOutOfBoundsException from the list, and a repeated index attaches the
		// extension twice.
		if (batchIndexes == null || batchIndexes.length == 0) {
			addMessageExtension(extension);
		} else {
			if (batchItems == null || batchItems.size() == 0) {
				throw new IllegalArgumentException(KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_BATCH_ITEM"));
			}

			for (int i = 0; i < batchIndexes.length; i++) {
				batchItems.get(batchIndexes[i]).addMessageExtension(extension);
			}
		}
	}

	/**
	 * Sets the option for error handling in batch processing.
	 * 
	 * @param option
	 *            The continuation option in the case of batch processing errors
	 *            of requests.
	 */
	public void setBatchErrorContinuationOption(int option) {
		this.header.setBatchErrorContinuationOption(option);
	}

	/**
	 * Sets the batch order option in the header of this KMIP message.
	 */
	public void setBatchOrderOption(boolean option) {
		// The batch order option is on the header, so it applies to every item in the message.
		this.header.setBatchOrderOption(option);
	}

	/**
	 * Creates a new KMIPMessage holding one batch item for each of the given
	 * request payloads.
	 * 
	 * @param args
	 *            The KMIP request payloads. Order of the arguments corresponds
	 *            to the order of the batch items.
	 * @throws IllegalArgumentException
	 *             If the payload array is null.
	 * 
	 * @see KMIPMessage#getBatchItems()
	 * @see KMIPMessage#setBatchOrderOption(boolean)
	 */
	public static KMIPMessage batchCommands(KMIPRequestPayload... args) {

		// Only a null array is rejected here. An empty varargs call still reaches createBody.
		if (args == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REQUEST_PAYLOAD")); //$NON-NLS-1$
		}
		return new KMIPMessage(KMIPHeader.createRequestHeader(), KMIPBatchItem.createBody(args));
	}

	/**
	 * Creates an empty request message that will hold one or more batched
	 * requests. The resultant request message has the batch order option flag
	 * set to <code>true</code> in the header.
	 * 
	 * @return The empty request message.
	 */
	public static KMIPMessage emptyRequestMessage() {
		final KMIPMessage message = new KMIPMessage();
		// The batch items stay null until the first addRequest creates the list. The batch order
		// option is on, so batched requests are processed in the order added.
		message.header = KMIPHeader.createRequestHeader();
		message.header.setBatchOrderOption(Boolean.TRUE);
		return message;
	}

	/**
	 * Adds the single batch item of the request message provided as an
	 * argument to the message on which this method is called. The same
	 * validation is performed as in the method
	 * {@link #addRequest(KMIPBatchItem)}
	 * 
	 * @param requestMessage
	 *            A KMIP request message holding exactly one batch item.
	 * @return A unique batch item ID used to identify this request.
	 * @throws IllegalArgumentException
	 *             if the message is null, not a request, or does not have
	 *             exactly one batch item.
	 */
	public byte[] addRequest(KMIPMessage requestMessage) {
		// The message must be a non-null request holding exactly one batch item, so it maps to a
		// single new item here.
		if (requestMessage == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REQUEST_MESSAGE"));
		}

		try {
			if (!requestMessage.isRequest()) {
				throw new IllegalArgumentException(Messages.getString("KMIPMessage.11"));
			}
		} catch (KMIPException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}

		if (requestMessage.batchItems == null || requestMessage.batchItems.size() != 1) {
			throw new IllegalArgumentException(Messages.getString("KMIPMessage.12"));
		}
		
		// The batch item object is shared, not copied. If it has no unique message ID, the call
		// below sets one on it, and the source message sees that change too.
		return this.addRequest(requestMessage.batchItems.get(0));
	}

	/**
	 * Adds a request payload to this KMIPMessage instance and returns the
	 * unique ID identifying the request.
	 * 
	 * @param requestPayload
	 *            The KMIP request payload added to the message.
	 * @param uniqueMessageID
	 *            The unique identifier of the request, or null to have a
	 *            random ID generated by {@link #getRandomID()}.
	 * @param clientCorrelationValue
	 *            The client correlation value of the batch item (may be null).
	 * 
	 * @return an unique ID for this request.
	 * 
	 * @throws IllegalArgumentException
	 *             If the requestPayload is null or the batch item cannot be
	 *             created or added to the message.
	 */
	public byte[] addRequest(KMIPRequestPayload requestPayload, byte[] uniqueMessageID, byte[] clientCorrelationValue) {
		if (requestPayload == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REQUEST_PAYLOAD"));
		}

		// A null ID gets a random one of the configured length. A caller-given ID is used as is,
		// with no check for duplicates within the message.
		if (uniqueMessageID == null) {
			uniqueMessageID = KMIPMessage.getRandomID();
		}

		KMIPBatchItem item = null;
		try {
			item = new KMIPBatchItem(requestPayload, uniqueMessageID, clientCorrelationValue);
		} catch (KMIPException e) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPMessage.19"), e.getMessage()), e);
		}

		return this.addRequest(item);
	}

	/**
	 * Adds a request in the form of a <code>KMIPBatchItem</code> to this KMIP
	 * message. If the batch item has no unique message ID, a random one is
	 * generated and set. When the message already holds batch items, the first
	 * item is given a random unique message ID if it has none.
	 * 
	 * @param batchItem
	 *            A single KMIP request to be added to the KMIP message request.
	 * @return the unique message ID of this batch item.
	 * @throws IllegalArgumentException
	 *             if the batch item is null, this message is not a request, or
	 *             the header is null.
	 */
	public byte[] addRequest(KMIPBatchItem batchItem) {

		if (batchItem == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM"));
		}

		try {
			// Requests can only be added to a request message, and a null header is reported the
			// same way.
			if (!this.isRequest()) {
				throw new IllegalArgumentException(Messages.getString("KMIPMessage.13"));
			}
		} catch (KMIPException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}

		// A random ID is set on the caller's own batch item object, so the caller sees the change.
		// The returned ID lets the caller match this item to its response item.
		byte[] result = batchItem.getUniqueMessageID();
		if (result == null) {
			result = KMIPMessage.getRandomID();
			batchItem.setUniqueMessageID(result);
		}

		if (this.batchItems == null) {
			this.batchItems = new ArrayList<KMIPBatchItem>();
		} else {
			// An item added directly to a message that already holds items may have been built
			// without a unique batch item ID. The first item gets a random one here, because KMIP
			// requires a unique batch item ID on every item once a message holds more than one.
			// Later items get theirs in the step above.
			KMIPBatchItem initItem = this.batchItems.get(0);
			if (initItem.getUniqueMessageID() == null) {
				initItem.setUniqueMessageID(KMIPMessage.getRandomID());
			}

		}

		this.batchItems.add(batchItem);
		// The header's batch count is kept in step with the list after each addition.
		this.header.setBatchCount(this.batchItems.size());

		return result;
	}

	@Override
	public void checkInput() throws IllegalArgumentException {
		// The checked parse validation is exposed as an unchecked IllegalArgumentException
		// carrying the same message.
		try {
			this.checkParsed();
		} catch (KMIPException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Checks the header and all batch items of this message for validity.
	 * 
	 * @throws KMIPException
	 *             If the header or any batch item is invalid.
	 */
	@Override
	public void checkParsed() throws KMIPException {
		// The header is checked first, then each batch item in order, and the first failure stops
		// the check. The header must not be null.
		this.header.checkParsed();
		if (this.batchItems != null) {

			for (int i = 0; i < this.batchItems.size(); i++) {
				this.batchItems.get(i).checkParsed();
			}
		}

	}

	@Override
	public void handleUnrecognized(ParsingContext context, KMIPDataTypeObject dto, String comment) throws KMIPException {
		// Unrecognized fields are passed to the shared configuration, which decides how they are
		// handled.
		KMIPConfig.getInstance().ignoreUnknownFields(context, dto, comment);
	}


    /**
     * Create a new <code>KMIPMessage</code> that represents a Check Request.
     *
     * @param uniqueIdentifier The unique identifier for this message.
     * @param usageLimitsCount The number of items that needs to be allocated.
     * @param usageLimitsTotal The total usage limit.
     * @param cryptographicUsageMask The cryptographicUsageMask for the message.
     * @param leaseTime The leaseTime of the message.
     *
     * @return A <code>KMIPMessage</code> containing a Check Request
     */
    public static KMIPMessage check(String uniqueIdentifier, BigInteger usageLimitsCount, BigInteger usageLimitsTotal,
            Integer cryptographicUsageMask, Integer leaseTime) {

        // A null identifier is only logged at debug level and is still passed to the payload. The
        // same applies in the other factories that test it this way.
        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPCheckRequest payload = new KMIPCheckRequest(uniqueIdentifier, usageLimitsCount, usageLimitsTotal, cryptographicUsageMask,
                leaseTime);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Get Request.
     *
     * @param uniqueIdentifier
     * @param keyWrappingTypeValue
     * @param keyWrappingEncryptKeyId
     * @param wrappingEncryptCryptoParams
     * @param keyWrappingMACKeyId
     * @param wrappingMACCryptoParams
     * @param iv
     * @param mac
     *
     * @return A <code>KMIPMessage</code> containing a Get Request
     *
     */
    public static KMIPMessage get(String uniqueIdentifier, Integer keyWrappingTypeValue, String keyWrappingEncryptKeyId,
            CryptographicParameters wrappingEncryptCryptoParams, String keyWrappingMACKeyId,
            CryptographicParameters wrappingMACCryptoParams, byte[] iv, byte[] mac) {

        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPKeyWrappingData wrappingData = null;
        // Wrapping data is built only when a wrapping type is given. Without one, the key IDs,
        // parameters, iv and mac are ignored.
        if (keyWrappingTypeValue != null) {
            wrappingData = new KMIPKeyWrappingData(keyWrappingTypeValue.intValue(), keyWrappingEncryptKeyId,
                    wrappingEncryptCryptoParams, keyWrappingMACKeyId, wrappingMACCryptoParams, iv, mac);
        }
        KMIPHeader header = KMIPHeader.createRequestHeader();
        KMIPGetRequest payload = new KMIPGetRequest(uniqueIdentifier, null, null, wrappingData);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a GetUsageAllocation Request.
     *
     * @param uniqueIdentifier
     * @param usageLimit
     * @param usageLimitCount
     *
     * @return A <code>KMIPMessage</code> containing a GetUsageAllocation Request
     *
     */
    public static KMIPMessage getUsageAllocation(String uniqueIdentifier, BigInteger usageLimit, BigInteger usageLimitCount) {

        if (null == uniqueIdentifier) {
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPGetUsageAllocationRequest payload = new KMIPGetUsageAllocationRequest(uniqueIdentifier, usageLimit, usageLimitCount);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Validate Request.
     *
     * @param certificate
     * @param uniqueIdentifier
     * @param date
     *
     * @return A <code>KMIPMessage</code> containing a Validate Request
     *
     */
    public static KMIPMessage validate(Certificate[] certificate, String[] uniqueIdentifier, Date date) {

        // At least one of the certificate array and the identifier array must be non-null and
        // non-empty. The date may be null.
        if ((certificate == null || certificate.length == 0) && (uniqueIdentifier == null || uniqueIdentifier.length == 0)) {
            throw new IllegalArgumentException(Messages.getString("KMIPMessage.10"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPValidateRequest payload = new KMIPValidateRequest(certificate, uniqueIdentifier, date);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }
}
