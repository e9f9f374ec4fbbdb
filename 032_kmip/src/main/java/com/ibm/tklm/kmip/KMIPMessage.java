package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.payloads.KMIPActivateRequest;
import com.ibm.tklm.kmip.payloads.KMIPAddAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPArchiveRequest;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCancelRequest;
import com.ibm.tklm.kmip.payloads.KMIPCertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPCheckRequest;
import com.ibm.tklm.kmip.payloads.KMIPCreateKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPCreateRequest;
import com.ibm.tklm.kmip.payloads.KMIPDeleteAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPDeriveKeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPDestroyRequest;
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

import java.math.BigInteger;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * A KMIP message: one header plus zero or more batch items. It is either parsed from a TTLV
 * structure or built by the static factories, and it encodes back to a structure with a request or
 * response tag.
 */
public class KMIPMessage {

    /**
     * The logger for this class
     */
    private static Logger logger = Logger.getLogger(KMIPMessage.class.getName());

    /*** 
     * Constants that are used for KMIP Messages 
     ***/
    private final static int DEFAULT_UNIQUE_ID_DEFAULT_LENGTH = 8;
    private final static boolean DEFAULT_FORGIVING_PARSE = true;
    private final static boolean DEFAULT_OVERWRITE_OLD_VALUE = false;
    private final static boolean DEFAULT_IGNORE_UNKNOWN_OBJECTS = true;

    /**
     * These static settings are written only by init and read through the static accessors below.
     * They are shared by all messages in the JVM.
     */
    private static int uniqueIDLength = DEFAULT_UNIQUE_ID_DEFAULT_LENGTH;
    private static boolean forgivingParse = DEFAULT_FORGIVING_PARSE;
    private static boolean overwriteOldValue = DEFAULT_OVERWRITE_OLD_VALUE;
    private static boolean ignoreUnknownObjects = DEFAULT_IGNORE_UNKNOWN_OBJECTS;

    /* A random number generator to use when generating unique IDs. */
    private static Random random = new Random();

    /**
     * The header for this message. The header MUST be included in every KMIP message. It contains fields used for processing the message
     * and information about the protocol.
     *
     * @see KMIPHeader
     */
    protected KMIPHeader header;

    /**
     * The message items or batch items for this message. At least one is REQUIRED in every KMIP message.
     *
     * @see KMIPBatchItem
     */
    protected ArrayList<KMIPBatchItem> batchItems;

    /**
     * This is the default constructor which is marked protected to prevent users from creating a
     * KMIPMessage without using one of the public constructors.
     */
    protected KMIPMessage() {
        // Do nothing
    }

    /**
     * Create a new message from an Exception.
     *
     * @param e An Exception encountered while processing a request.
     * @param requestMessage The request message that was being processed when this Exception was generated.
     *
     * @throws KMIPException For errors using KMIP data objects.
     */
    public KMIPMessage(Exception e, KMIPMessage requestMessage)
            throws KMIPException {

        /* If this is a KMIPException generate a response header using its response header */
        if (e instanceof KMIPException) {
            // A KMIPException carries its own response header, so the result fields below are set
            // only for other exception types.
            this.header = ((KMIPException)e).getResponseHeader();

        /*
         * For all other exception types, create a response header here with
         * an error message.
         */
        } else {

            // batchItems stays null in this constructor, so the response carries a header only.
            this.header = KMIPHeader.createResponseHeader();

            String errorMessage = e.getMessage();
            if (errorMessage == null) {
                // Falls back to a fixed message text so the response never carries a null result
                // message.
                errorMessage = Messages.getString("KMIPMessage.7");
            }

            this.header.setResultStatus(1);
            this.header.setResultReason(4);
            this.header.setResultMessage(errorMessage);
        }

        /*
         * Fill in the version from the request.
         */
        if (requestMessage != null) {
            // The protocol version is copied only when a request is given. Without one, it stays
            // whatever the new header holds. The request's header is dereferenced, so it must
            // exist.
            this.header.setProtocolVersion(requestMessage.getHeader().getProtocolVersion());
        }
    }

    /**
     * Create a <code>KMIPMessage</code> with the given parameters.
     *
     * @param header a <code>KMIPHeader</code> that contains the parameters for this message
     * @param batchItems the message items or batch items for this message
     */
    public KMIPMessage(KMIPHeader header, ArrayList<KMIPBatchItem> batchItems) {
        this.header = header;
        // The caller's list is kept as is, not copied. Items added to it later through the
        // caller's reference do not update the batch count set below.
        this.batchItems = batchItems;

        // The batch count always follows the list size at construction, with a null list counting
        // as 0. The header is dereferenced here, so it must not be null.
        if (batchItems == null) {
            this.header.setBatchCount(0);
        } else {
            this.header.setBatchCount(batchItems.size());
        }
    }

    /**
     * Create a <code>KMIPMessage</code> from a KMIP TTLV (DataTypeObject) object.
     *
     * @param kmipStruct A <code>KMIPDataStruct</code> with this message encoded inside it. This code does not validate message
     * requirements.
     *
     * @throws KMIPException When KMIP data types can not be decoded, or values can not be extracted from them
     *
     */
    public KMIPMessage(KMIPDataTypeObject kmipStruct) throws KMIPException {

        /* Check for null parameter */
        if (kmipStruct == null) {
            throw new KMIPException(4, Messages.getString("KMIPMessage.6"));
        }

        /* Make sure the type is structure */
        if (kmipStruct.getType() != KMIPType.TYPE_STRUCTURE) {
            String messageTemplate = Messages.getString("KMIPMessage.5");
            Object[] messageArgs = { kmipStruct.getType() };
            throw new KMIPException(4, MessageFormat.format(messageTemplate, messageArgs));
        }

        /* Make sure the tag is either a Request or Response Message tag */
        int currentTag = kmipStruct.getTag();
        if (currentTag != KMIPTag.TAG_REQUEST_MESSAGE && currentTag != KMIPTag.TAG_RESPONSE_MESSAGE) {
            String messageTemplate = Messages.getString("KMIPMessage.4");
            Object[] messageArgs = { Utilities.intToHex(kmipStruct.getTag()) };
            throw new KMIPException(4, MessageFormat.format(messageTemplate, messageArgs));
        }

        // The type was checked as structure above, so the object is cast to KMIPDataStruct without
        // a further check.
        ArrayList<KMIPDataTypeObject> structValue = ((KMIPDataStruct)kmipStruct).getValue();

        if (structValue == null || structValue.size() == 0) {
            throw new KMIPException(4, KMIPText
                    .getErrorStructureIsEmpty(Messages.getString("KMIPMessage.3")));
        }

        // Read the elements
        int structUbound = structValue.size();
        // Element 0 is always read as the header and the rest as batch items. getKMIPStruct writes
        // in the same order, so the two stay compatible only while that order holds.
        int ptr = 0;

        // Header
        this.header = new KMIPHeader(structValue.get(ptr++));
        // The item loop is driven by the number of elements that follow the header, not by this
        // count. A header declaring 1 item with 3 elements behind it still yields 3 items. A count
        // of 0 or less skips every remaining element and leaves batchItems null.
        int batchCount = this.header.getBatchCount();

        // Batch Items
        if (batchCount > 0) {
            // The declared count only sizes the list's initial capacity, so a mismatch with the
            // real element count affects neither parsing nor the result.
            this.batchItems = new ArrayList<KMIPBatchItem>(batchCount);
            while (ptr < structUbound) {
                // Each item is told only whether the header declared more than one item. With a
                // declared count of 1, every parsed item gets false, even if several elements
                // follow.
                KMIPBatchItem newBatchItem = new KMIPBatchItem(header, (batchCount > 1), structValue.get(ptr++));

                // Add the batch item
                this.batchItems.add(newBatchItem);
            }
        }
    }

    /**
     * Load the configuration parameters for the KMIP Message and communications subsystem. This method must be run before any other
     * KMIP code is run in the JVM.
     *
     * @param kmipProperties This is a <code>Properties</code> object which contains the KMIP Property list
     */
    public static void init(Properties kmipProperties) {

        // init replaces the static settings for every message in the JVM. Messages parsed before
        // it runs use whatever values were current at that time.
        logger.debug(Messages.getString("KMIPMessage.2"));

        // Unique ID Length
        int uniqueIDLengthTmp;
        // A missing property keeps the current value rather than restoring the default. A second
        // init call without this key leaves the length set by the first call.
        String uniqueIDLengthTmpStr = kmipProperties.getProperty("KMIPMessageIDLength");
        if (uniqueIDLengthTmpStr != null) {
            // Integer.parseInt throws NumberFormatException for non-numeric text, and the value is
            // not range checked. A negative length later makes getRandomID throw
            // NegativeArraySizeException, and 0 yields empty IDs.
            uniqueIDLengthTmp = Integer.parseInt(uniqueIDLengthTmpStr);
            uniqueIDLength = uniqueIDLengthTmp;
        }
        // This logs the effective value, which may be the default or a value from an earlier init
        // call.
        logger.debug(MessageFormat.format("Set Unique Batch Item ID length to: {0}", uniqueIDLength));

        // Forgiving parse
        boolean forgivingParseTmp;
        String forgivingParseTmpStr = kmipProperties.getProperty("KMIPMessageForgivingParse");
        if (forgivingParseTmpStr != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
            // such as "yes" or "1", sets the option to false rather than leaving it unchanged.
            forgivingParseTmp = Boolean.parseBoolean(forgivingParseTmpStr);
            forgivingParse = forgivingParseTmp;
        }
        logger.debug(MessageFormat.format("Setting forgiving parse to: {0}", forgivingParse));

        // Overwrite Old Value
        boolean overwriteOldTmp;
        String overwriteOldTmpStr = kmipProperties.getProperty("KMIPMessageOverwriteOldValue");
        if (overwriteOldTmpStr != null) {
            overwriteOldTmp = Boolean.parseBoolean(overwriteOldTmpStr);
            overwriteOldValue = overwriteOldTmp;
        }
        logger.debug(MessageFormat.format("Setting Overwrite of old value to: {0}", overwriteOldValue));

        // Ignore Unknown Objects
        boolean ignoreUnknownTmp;
        String ignoreUnknownTmpStr = kmipProperties.getProperty("KMIPMessageIgnoreUnknownObjects");
        if (ignoreUnknownTmpStr != null) {
            ignoreUnknownTmp = Boolean.parseBoolean(ignoreUnknownTmpStr);
            ignoreUnknownObjects = ignoreUnknownTmp;
        }
        logger.debug(MessageFormat.format("Setting ignore of unknown objects in parsing to: {0}", ignoreUnknownObjects));
    }

    /**
     * A simple accessor method that is used to determine whether the message should be parsed using the 'forgiving parse' feature.
     *
     * @return the current setting of this property.
     */
    public static boolean isForgivingParse() {
        return forgivingParse;
    }

    /**
     * A simple accessor method that is used to determine whether the 'overwrite old value' feature should be used.
     *
     * @return the current setting of this property.
     */
    public static boolean isOverwriteOldValue() {
        return overwriteOldValue;
    }

    /**
     * A simple accessor method that is used to determine whether unknown objects that are received should be ignored.
     *
     * @return the current setting of this property.
     */
    public static boolean isIgnoreUnknownObjects() {
        return ignoreUnknownObjects;
    }

    /**
     * A simple accessor method for the Message header.
     *
     * @return the <code>KMIPHeader</code> that represents the header of this message or null.
     */
    public KMIPHeader getHeader() {
        return header;
    }

    /**
     * A simple accessor method for the Message Batch Items in this message.
     *
     * @return the <code>KMIPBatchItem</code> objects that represent the message items of this message.
     */
    public ArrayList<KMIPBatchItem> getBatchItems() {
        return batchItems;
    }

    /**
     * Generate a <code>KMIPDataStruct</code> object based on the header and batch items that have been set for this message. All
     * needed parameters must have been set for the entire message to be generated. Currently this method does not do any verification
     * of data or protocol compliance.
     *
     * @return <code>KMIPDataStruct</code> which can be used to communicate this entire Message.
     *
     * @throws KMIPException For errors creating KMIP data objects.
     */
    public KMIPDataStruct getKMIPStruct() throws KMIPException {

        if (this.header == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));
        }

        ArrayList<KMIPDataTypeObject> structValue = new ArrayList<KMIPDataTypeObject>();

        // Header
        KMIPDataTypeObject headerDTO = (KMIPDataTypeObject)this.header.getKMIPDataTypeObject();
        // The header goes first because the parsing constructor reads element 0 as the header.
        structValue.add(headerDTO);

        // Batch Items
        if (this.batchItems != null) {
            int batchItemCount = this.batchItems.size();
            for (int i = 0; i < batchItemCount; i++) {
                KMIPBatchItem bi = this.batchItems.get(i);
                KMIPDataTypeObject biDTO = bi.getKMIPDataTypeObject();
                structValue.add(biDTO);
            }
        }

        int structTag;
        // The outer tag follows the header's request flag. The parsing constructor accepts only
        // these two tags, so the result can be parsed back.
        if (this.header.isRequest()) {
            structTag = KMIPTag.TAG_REQUEST_MESSAGE;
        } else {
            structTag = KMIPTag.TAG_RESPONSE_MESSAGE;
        }

        KMIPDataStruct structureDTO = new KMIPDataStruct(structTag, structValue);

        return structureDTO;
    }

    /**
     * Generate a String that represents this object.
     *
     * @return A String that represents the values of this object.
     */
    @Override
    public String toString() {

        try {

            StringBuilder builder = new StringBuilder();
            builder.append("KMIPMessage");
            builder.append(": ");

            // Builds the full TTLV structure first. Any failure here, including a null header or a
            // batch item that cannot encode, drops to the piecewise fallback below.
            KMIPDataStruct struct = getKMIPStruct();

            if (struct == null) {
                throw new Exception(Messages.getString("KMIPMessage.8"));
            }

            builder.append(Utilities.formatKMIPDataTypeObjectOutput(struct, 0));

            return builder.toString();

        } catch (Exception e) {

            // Every failed toString call logs at error level with the cause.
            logger.error(Messages.getString("KMIPMessage.1"), e);

            StringBuilder builder = new StringBuilder();

            try {
                // isRequest throws when the header is null. It is caught so the fallback still
                // returns text instead of failing.
                if (isRequest()) {
                    builder.append(Utilities.toStringKMIPDataTypeObjectFormat(KMIPTag.TAG_REQUEST_MESSAGE,
                            KMIPType.TYPE_STRUCTURE));
                } else {
                    builder.append(Utilities.toStringKMIPDataTypeObjectFormat(KMIPTag.TAG_RESPONSE_MESSAGE,
                            KMIPType.TYPE_STRUCTURE));
                }
            } catch (Exception e1) {
                logger.error(Messages.getString("KMIPMessage.0"), e1);
                builder.append(Messages.getString("KMIPMessage.9"));
            }

            // Header
            if (this.header != null) {
                // Depth 1 nests the header and items under the message line written above.
                builder.append(header.toString(1));
            } else {
                builder.append(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));
            }

            // Batch Items
            if (this.batchItems != null) {
                int batchItemCount = this.batchItems.size();
                for (int i = 0; i < batchItemCount; i++) {
                    KMIPBatchItem bi = this.batchItems.get(i);
                    builder.append(bi.toString(1));
                }
            }

            return builder.toString();

        }

    }

    /**
     * A simple function that returns true if this message is a request message.
     *
     * @return true if the message is a Request
     */
    public boolean isRequest()
            throws KMIPException {
        // A message built by the exception constructor from a KMIPException can still hit this if
        // that exception had no response header.
        if (this.header == null) {
            throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));
        }

        return this.header.isRequest();
    }

    /**
     * @see #getRandomID(int)
     */
    public static byte[] getRandomID() {
        // The length comes from the KMIPMessageIDLength property, or 8 bytes when init never set
        // it.
        return getRandomID(uniqueIDLength);
    }

    /**
     * Generate a random Unique ID using the random number generator.
     *
     * @param len The desired length of the Unique ID in bytes.
     *
     * @return A byte array on length len that contains the Unique ID.
     */
    public static byte[] getRandomID(int len) {

        // A length of 0 gives an empty array. A negative length throws NegativeArraySizeException.
        byte[] bytes = new byte[len];

        // thread safe
        synchronized (random) {
            random.nextBytes(bytes);
        }

        return bytes;
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Create Request.
     *
     * @param objectType The type of the managed object
     * @param names name of the object to create
     * @param attributes attributes for the managed object
     *
     * @return A <code>KMIPMessage</code> containing a Create Request
     *
     */
    public static KMIPMessage create(int objectType, Name[] names, KMIPAttribute[] attributes) {

        // Each factory builds a fresh request header and a body from one payload. The constructor
        // then sets the batch count from the list size.
        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPCreateRequest payload = new KMIPCreateRequest(objectType, names, attributes);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Create Key Pair Request.
     *
     * @param commonNames name of the object to create
     * @param commonAttributes attributes for the managed object
     * @param publicKeyNames name of the object to create
     * @param publicKeyAttributes attributes for the managed object
     * @param privateKeyNames name of the object to create
     * @param privateKeyAttributes attributes for the managed object
     *
     * @return A <code>KMIPMessage</code> containing a Create Key Pair Request
     *
     */
    public static KMIPMessage createKeyPair(Name[] commonNames, KMIPAttribute[] commonAttributes, Name[] publicKeyNames,
            KMIPAttribute[] publicKeyAttributes, Name[] privateKeyNames, KMIPAttribute[] privateKeyAttributes) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPCreateKeyPairRequest payload = new KMIPCreateKeyPairRequest(commonNames, commonAttributes, publicKeyNames,
                publicKeyAttributes, privateKeyNames, privateKeyAttributes);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Register Request. The constructor for <code>KMIPManagedObject</code>
     * MUST match up with the requested object type or an <code>KMIPException</code> will be thrown.
     *
     * @param objectType The type of the managed object
     * @param names name of the object to create
     * @param attributes attributes for the managed object
     * @param managedObject The <code>KMIPManagedObject</code> to register. The type of this parameter MUST match the objectType
     * parameter exactly.
     *
     * @return A <code>KMIPMessage</code> containing a Register Request
     *
     */
    public static KMIPMessage registerCO(int objectType, Name[] names, KMIPAttribute[] attributes, KMIPManagedObject managedObject) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPRegisterRequest payload = new KMIPRegisterRequest(objectType, names, attributes, managedObject);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Locate Request.
     *
     * @param maximumItems The maximumItems value for this message.
     * @param offset The offset for the located items
     * @param attributes The attributes to use when locating items
     *
     * @return A <code>KMIPMessage</code> containing a Locate Request
     */
    public static KMIPMessage locate(Integer maximumItems, Integer offset, KMIPAttribute[] attributes) {

        // Only the attribute array is required. maximumItems and offset may be null and are passed
        // on unchanged.
        if (attributes == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPLocateRequest payload = new KMIPLocateRequest(maximumItems, offset, attributes);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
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

    /**
     * Create a new <code>KMIPMessage</code> that represents a GetAttribute Request.
     *
     * @param uniqueIdentifier
     * @param attributeName
     *
     * @return A <code>KMIPMessage</code> containing a GetAttribute Request
     *
     */
    public static KMIPMessage getAttributes(String uniqueIdentifier, String... attributeName) {

        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        // at least one attribute name is required
        if (attributeName == null || attributeName.length == 0) {
            // A null or empty varargs list is rejected before any header is built.
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPGetAttributesRequest payload = new KMIPGetAttributesRequest(uniqueIdentifier, attributeName);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a GetAttributeList Request.
     *
     * @param uniqueIdentifier
     *
     * @return A <code>KMIPMessage</code> containing a GetAttributeList Request
     *
     */
    public static KMIPMessage getAttributesList(String uniqueIdentifier) {

        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPGetAttributeListRequest payload = new KMIPGetAttributeListRequest(uniqueIdentifier);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a ModifyAttribute Request.
     *
     * @param uniqueIdentifier
     * @param attributeName
     * @param index
     * @param attributeValue
     *
     * @return A <code>KMIPMessage</code> containing a ModifyAttribute Request
     *
     */
    public static KMIPMessage modifyAttribute(String uniqueIdentifier, String attributeName, Integer index,
            KMIPAttributeValue attributeValue) {

        if (null == uniqueIdentifier) {
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        // Name and value are required, but the index may be null and is passed to the attribute as
        // given.
        if (attributeName == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
        }
        if (attributeValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
        }
        try {
            // KMIPAttribute can throw the checked KMIPException. It is rethrown unchecked with the
            // cause kept, so the factory declares no checked exception.
            KMIPAttribute newAttribute = new KMIPAttribute(attributeName, index, attributeValue);

            KMIPHeader header = KMIPHeader.createRequestHeader();

            KMIPModifyAttributeRequest payload = new KMIPModifyAttributeRequest(uniqueIdentifier, newAttribute);
            ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

            return new KMIPMessage(header, batchItem);

        } catch (KMIPException e) {
            String messageTemplate = Messages.getString("KMIPMessage.21");
            Object[] messageArgs = { e.getMessage() };
            throw new IllegalArgumentException(MessageFormat.format(messageTemplate, messageArgs), e);
        }
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a AddAttribute Request.
     *
     * @param uniqueIdentifier
     * @param attributeName
     * @param attributeValue
     *
     * @return A <code>KMIPMessage</code> containing a AddAttribute Request
     *
     */
    public static KMIPMessage addAttribute(String uniqueIdentifier, String attributeName, KMIPAttributeValue attributeValue) {

        if (null == uniqueIdentifier) {
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        if (attributeName == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
        }
        if (attributeValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
        }

        try {
            // Creating a KMIPAttribute that DOES NOT have an index set.
            // The index MUST NOT be set in AddAttribute requests.
            KMIPAttribute newAttribute = new KMIPAttribute(attributeName, null, attributeValue);

            KMIPHeader header = KMIPHeader.createRequestHeader();

            KMIPAddAttributeRequest payload = new KMIPAddAttributeRequest(uniqueIdentifier, newAttribute);
            ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

            return new KMIPMessage(header, batchItem);

        } catch (KMIPException e) {
            // Same wrapping as in modifyAttribute: the checked failure becomes an
            // IllegalArgumentException with the cause kept.
            String messageTemplate = Messages.getString("KMIPMessage.20");
            Object[] messageArgs = { e.getMessage() };
            throw new IllegalArgumentException(MessageFormat.format(messageTemplate, messageArgs), e);
        }
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a DeleteAttribute Request.
     *
     * @param uniqueIdentifier
     * @param attributeName
     * @param index
     *
     * @return A <code>KMIPMessage</code> containing a DeleteAttribute Request
     *
     */
    public static KMIPMessage deleteAttribute(String uniqueIdentifier, String attributeName, Integer index) {

        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        // The index may be null. Only the attribute name is required here.
        if (attributeName == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPDeleteAttributeRequest payload = new KMIPDeleteAttributeRequest(uniqueIdentifier, attributeName, index);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents an Activate Request.
     *
     * @param uniqueIdentifier
     *
     * @return A <code>KMIPMessage</code> containing an Activate Request
     *
     */
    public static KMIPMessage activate(String uniqueIdentifier) {
        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPActivateRequest payload = new KMIPActivateRequest(uniqueIdentifier);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Revoke Request.
     *
     * @param uniqueIdentifier unique identifier of the object
     * @param revocationReasonCode code for the reason of the revocation
     * @param revocationMessage Text that documents the reason of the revocation, else null
     * @param compromiseDate date when the object has been compromised
     * @return A KMIPMessage containing a Revoke Request
     *
     */
    public static KMIPMessage revoke(String uniqueIdentifier, int revocationReasonCode, String revocationMessage, Date compromiseDate) {

        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPRevokeRequest payload = new KMIPRevokeRequest(uniqueIdentifier, revocationReasonCode, revocationMessage, compromiseDate);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Revoke Request, with the compromise date given as a
     * <code>Long</code>.
     *
     * @param uniqueIdentifier unique identifier of the object
     * @param revocationReason code for the reason of the revocation
     * @param revocationMessage Text that documents the reason of the revocation, else null
     * @param compromiseDate time when the object has been compromised
     *
     * @return A KMIPMessage containing a Revoke Request
     *
     */
    public static KMIPMessage revoke(String uniqueIdentifier, int revocationReason, String revocationMessage, Long compromiseDate) {

        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPRevokeRequest payload = new KMIPRevokeRequest(uniqueIdentifier, revocationReason, revocationMessage, compromiseDate);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Delete Request.
     *
     * @param uniqueIdentifier
     *
     * @return A <code>KMIPMessage</code> containing a Delete Request
     *
     */
    public static KMIPMessage delete(String uniqueIdentifier) {
        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        // This factory builds a Destroy request payload.
        KMIPDestroyRequest payload = new KMIPDestroyRequest(uniqueIdentifier);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents an Archive Request.
     *
     * @param uniqueIdentifier
     *
     * @return A <code>KMIPMessage</code> containing a Archive Request
     *
     */
    public static KMIPMessage archive(String uniqueIdentifier) {
        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPArchiveRequest payload = new KMIPArchiveRequest(uniqueIdentifier);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Recover Request. This sets the asynchronous bit in the message header.
     *
     * @param uniqueIdentifier
     *
     * @return A <code>KMIPMessage</code> containing a Recover Request
     *
     */
    public static KMIPMessage recover(String uniqueIdentifier) {
        if (null == uniqueIdentifier)
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPRecoverRequest payload = new KMIPRecoverRequest(uniqueIdentifier);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);

        // The message is built first because the asynchronous flag is set on its header after
        // construction.
        KMIPMessage requestMessage = new KMIPMessage(header, batchItem);

        requestMessage.setAsynchronous(true);

        return requestMessage;
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Certify Request.
     *
     * @param uniqueIdentifier The uniqueIdentifier for this message.
     * @param requestType The requestType of the message.
     * @param requestValue The actual request in bytes.
     * @param subjectName
     * @param extensions
     *
     *
     * @return A <code>KMIPMessage</code> containing a Certify Request
     */
    public static KMIPMessage certify(String uniqueIdentifier, int requestType, byte[] requestValue, Name[] subjectName,
            KMIPAttribute[] extensions) {
        if (null == uniqueIdentifier) {
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        // The request bytes are required, while subjectName and extensions may be null.
        if (requestValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(new KMIPCertifyRequest(uniqueIdentifier, requestType, requestValue,
                subjectName, extensions));

        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a ReCertify Request.
     *
     * @param uniqueIdentifier
     * @param certificateRequestType
     * @param certificateRequestValue
     * @param offset
     * @param subjectName
     * @param extensions
     *
     * @return A <code>KMIPMessage</code> containing a ReCertify Request
     *
     */
    public static KMIPMessage reCertify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequestValue,
            Integer offset, Name[] subjectName, KMIPAttribute[] extensions) {
        if (null == uniqueIdentifier) {
            logger.debug(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
        }
        // The request bytes are required. offset, subjectName and extensions may be null.
        if (certificateRequestValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPRecertifyRequest requestPayload = new KMIPRecertifyRequest(uniqueIdentifier, certificateRequestType,
                certificateRequestValue, offset, subjectName, extensions);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(requestPayload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Rekey Request.
     *
     * @param uniqueIdentifier
     * @param offset
     * @param name
     * @param attributes
     *
     * @return A <code>KMIPMessage</code> containing a Rekey Request
     *
     */
    public static KMIPMessage rekey(String uniqueIdentifier, Integer offset, Name[] name, KMIPAttribute[] attributes) {

        // No argument is checked here, not even with a debug log. Any validation is left to the
        // payload.
        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPRekeyRequest payload = new KMIPRekeyRequest(uniqueIdentifier, offset, name, attributes);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a DeriveKey Request.
     *
     * @param derivationMethod
     * @param objectType
     * @param derivationParameters
     * @param templateName
     * @param attributes
     * @param derivationDataObjectIDs
     *
     *
     * @return A <code>KMIPMessage</code> containing a DeriveKey Request
     */
    public static KMIPMessage deriveKey(int derivationMethod, int objectType, KMIPDerivationParameters derivationParameters,
            Name[] templateName, KMIPAttribute[] attributes, String... derivationDataObjectIDs) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPDeriveKeyRequest derivePayload = new KMIPDeriveKeyRequest(derivationMethod, objectType, derivationParameters,
                templateName, attributes, derivationDataObjectIDs);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(derivePayload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a ObtainLease Request.
     *
     * @param uniqueIdentifier
     *
     * @return A <code>KMIPMessage</code> containing a ObtainLease Request
     *
     */
    public static KMIPMessage obtainLease(String uniqueIdentifier) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPObtainLeaseRequest payload = new KMIPObtainLeaseRequest(uniqueIdentifier);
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
     * Create a new <code>KMIPMessage</code> that represents a QueryCapabilities Request.
     *
     * @return A <code>KMIPMessage</code> containing a Query Request. This queries for all supported capabilities.
     *
     */
    public static KMIPMessage queryCapabilities() {

        // Asks for all four capability groups.
        return queryCapabilities(true, true, true, true);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a QueryCapabilities Request. This allows the caller to specify the
     * capabilities types they are interested in
     *
     * @param operations
     * @param objects
     * @param serverInformation
     * @param extensions
     *
     *
     * @return A <code>KMIPMessage</code> containing a Query Request
     *
     */
    public static KMIPMessage queryCapabilities(boolean operations, boolean objects, boolean serverInformation, boolean extensions) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPQueryRequest payload = new KMIPQueryRequest(operations, objects, serverInformation, extensions);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Cancel Request.
     *
     * @param asynchronousCorrelationValue
     *
     * @return A <code>KMIPMessage</code> containing a Cancel Request
     *
     */
    public static KMIPMessage cancelRequest(byte[] asynchronousCorrelationValue) {

        // The correlation value is required because it is the only content of the payload.
        if (asynchronousCorrelationValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPCancelRequest payload = new KMIPCancelRequest(asynchronousCorrelationValue);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Notify Request.
     *
     * @param uniqueIdentifier
     * @param attributes
     *
     * @return A <code>KMIPMessage</code> containing a Notify Request
     *
     */
    public static KMIPMessage notify(String uniqueIdentifier, KMIPAttribute... attributes) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPNotifyRequest payload = new KMIPNotifyRequest(uniqueIdentifier, attributes);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Put Request.
     *
     * @param uniqueIdentifier
     * @param objectType
     * @param replacedUniqueIdentifier
     * @param managedObject
     * @param attributes
     *
     * @return A <code>KMIPMessage</code> containing a Put Request
     *
     */
    public static KMIPMessage put(String uniqueIdentifier, int objectType, String replacedUniqueIdentifier,
            KMIPManagedObject managedObject, KMIPAttribute... attributes) {

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPPutRequest payload = new KMIPPutRequest(uniqueIdentifier, objectType, replacedUniqueIdentifier, managedObject,
                attributes);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents a Poll Request.
     *
     * @param asynchronousCorrelationValue
     *
     * @return A <code>KMIPMessage</code> containing a Poll Request
     *
     */
    public static KMIPMessage poll(byte[] asynchronousCorrelationValue) {

        // As with cancelRequest, the correlation value is the only content and must not be null.
        if (asynchronousCorrelationValue == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
        }

        KMIPHeader header = KMIPHeader.createRequestHeader();

        KMIPPollRequest payload = new KMIPPollRequest(asynchronousCorrelationValue);
        ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(payload);
        return new KMIPMessage(header, batchItem);
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents an Error response.
     *
     * @param requestMessage The requestMessage to generate the error for.
     * @param errorReason The reason that the error occurred.
     * @param errorMessage The detail message.
     *
     * @return A <code>KMIPMessage</code> containing an Error response.
     *
     */
    public static KMIPMessage errorResponse(KMIPMessage requestMessage, int errorReason, String errorMessage) {
        // The protected constructor leaves batchItems null, so the error response has a header but
        // no batch items. Its batch count is whatever createResponseHeader set.
        KMIPMessage errorResponse = new KMIPMessage();

        // requestMessage is dereferenced, so it must not be null, unlike the exception-based
        // constructor.
        errorResponse.header = KMIPHeader.createResponseHeader(requestMessage.getHeader());
        // The response flag is forced here regardless of what createResponseHeader produced, so
        // isRequest returns false.
        errorResponse.header.setIsRequest(false);

        errorResponse.header.setResultStatus(1);
        errorResponse.header.setResultReason(errorReason);

        // A null message leaves the header's result message unset.
        if (errorMessage != null) {
            errorResponse.header.setResultMessage(errorMessage);
        }

        return errorResponse;
    }

    /**
     * Set the Asynchronous bit on the header. This is for the asynchronous communication use case.
     *
     * @param b true if the asynchronous bit should be set.
     *
     */
    public void setAsynchronous(Boolean b) {
        // This and the other header setters below dereference the header, so they need a message
        // that has one.
        this.header.setAsynchronousIndicator(b);
    }

    /**
     * Set the authentication credential for this message.
     *
     * @param c The authentication credential to use
     *
     */
    public void setAuthenticationCredential(KMIPCredential c) {
        this.header.setAuthenticationCredential(c);
    }

    public KMIPCredential getAuthenticationCredential() {
        return this.header.getAuthenticationCredential();
    }

    /**
     * Add a vendor extension to all Message Items for this message.
     *
     * @param extension The vendor extension to add.
     *
     */
    public void addMessageExtension(KMIPMessageExtension extension) {
        // Needs at least one batch item. The same extension instance is added to every item.
        if (this.batchItems == null || this.batchItems.size() == 0) {
            throw new IllegalArgumentException(KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_BATCH_ITEM"));
        }

        int size = this.batchItems.size();
        for (int i = 0; i < size; i++) {
            this.batchItems.get(i).addMessageExtension(extension);
        }
    }

    /**
     * Add a vendor extension for the given list of message items.
     *
     * @param extension The vendor extension to add.
     * @param items The list of items to add the extension to.
     *
     */
    public void addMessageExtension(KMIPMessageExtension extension, int... items) {
        /* Check parameters */
        if (items == null || items.length == 0) {
            // A null or empty index list means every item, which also brings the empty-message
            // check of the other overload.
            addMessageExtension(extension);
            return;
        }

        if (batchItems == null || batchItems.size() == 0) {
            throw new IllegalArgumentException(KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_BATCH_ITEM"));
        }

        for (int i = 0; i < items.length; i++) {
            // Indexes are zero-based list positions. An out-of-range index makes ArrayList.get
            // throw IndexOutOfBoundsException after earlier items were already changed. A repeated
            // index adds the extension again.
            KMIPBatchItem bi = this.batchItems.get(items[i]);
            bi.addMessageExtension(extension);
        }
    }

    /**
     * Set batch error continuation option.
     *
     * @param b This sets the batch error continuation option. This value is ignored if the message is not a batch message. Allowed
     * values are defined by the KMIP specification.
     *
     */
    public void setBatchErrorContinuationOption(int b) {
        this.header.setBatchErrorContinuationOption(b);
    }

    /**
     * Set batch order option.
     *
     * @param b This sets the batch order option. This value is ignored if the message is not a batch message. Allowed values are
     * defined by the KMIP specification.
     *
     */
    public void setBatchOrderOption(boolean b) {
        this.header.setBatchOrderOption(b);
    }

    /**
     * Create a batch item body with the given payloads.
     *
     * @param requestPayload An array of <code>KMIPRequestPayload</code> objects to add as commands for this message
     */
    public static KMIPMessage batchCommands(KMIPRequestPayload... requestPayload) {
        // Only a null array is rejected. An empty varargs call goes on to createBody.
        if (requestPayload == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REQUEST_PAYLOAD"));
        } else {
            KMIPHeader header = KMIPHeader.createRequestHeader();
            ArrayList<KMIPBatchItem> batchItem = KMIPBatchItem.createBody(requestPayload);
            return new KMIPMessage(header, batchItem);
        }
    }

    /**
     * Create a new <code>KMIPMessage</code> that represents an empty Request message that can have requests added to it.
     *
     * After creating this message it MUST set the Batch Order Option (if this message will have more than one Batch Item) and Batch
     * Error Continuation option (if necessary).
     *
     * @return A <code>KMIPMessage</code> containing an empty Request message.
     */
    public static KMIPMessage emptyRequestMessage() {
        // The message starts with no batch items and a null list. addRequest creates the list and
        // keeps the batch count in step.
        KMIPMessage message = new KMIPMessage();

        message.header = KMIPHeader.createRequestHeader();

        /* Set the ordering option. This MUST be explicitly changed unless there is only one request. */
        message.header.setBatchOrderOption(Boolean.TRUE);

        return message;
    }

    /**
     * Add a <code>KMIPMessage</code> to this message.
     *
     * @param mesg The <code>KMIPMessage</code> to add to this message. The message must be a request and contain only one batch item.
     *
     * @return The 'Unique Message ID' assigned by the library to newly added message
     *
     */
    public byte[] addRequest(KMIPMessage mesg) {
        if (mesg == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REQUEST_MESSAGE"));
        }

        /* The message must be a request */
        try {
            if (!mesg.isRequest()) {
                throw new IllegalArgumentException(Messages.getString("KMIPMessage.11"));
            }
        } catch (KMIPException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        // Exactly one batch item is required. Only that item is moved, so the other message's
        // header and its settings such as credentials are not carried over.
        if (mesg.batchItems == null || mesg.batchItems.size() != 1) {
            throw new IllegalArgumentException(Messages.getString("KMIPMessage.12"));
        }

        // The item object itself is added, not a copy, so it can end up in both messages.
        return addRequest(mesg.batchItems.get(0));
    }

    /**
     * Add request as a new <code>KMIPRequestPayload</code> to a <code>KMIPMessage</code> that represents a request.
     *
     * @param requestPayload The request payload to add.
     * @param uniqueMessageID The Unique Message ID for this request, or null to generate one.
     * @param asynchronousCorrelationValue The asynchronous correlation value, or null.
     *
     * @return The 'Unique Message ID' for this request. If one is not provided by the caller it will be generated.
     *
     */
    public byte[] addRequest(KMIPRequestPayload requestPayload, byte[] uniqueMessageID, byte[] asynchronousCorrelationValue) {
        if (requestPayload == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_REQUEST_PAYLOAD"));
        }

        /* Generate the Unique Message ID if none was provided. */
        if (uniqueMessageID == null) {
            // Generated IDs have the configured length, 8 bytes by default.
            uniqueMessageID = getRandomID();
        }

        KMIPBatchItem item = null;
        try {
            // The checked KMIPException from the item is rethrown unchecked with the cause kept.
            item = new KMIPBatchItem(requestPayload, uniqueMessageID, asynchronousCorrelationValue);
        } catch (KMIPException e) {
            String messageTemplate = Messages.getString("KMIPMessage.19");
            Object[] messageArgs = { e.getMessage() };
            throw new IllegalArgumentException(MessageFormat.format(messageTemplate, messageArgs), e);
        }

        return addRequest(item);
    }

    /**
     * Add a <code>KMIPBatchItem</code> to a <code>KMIPMessage</code> that represents a request.
     *
     *
     * @param item The <code>KMIPBatchItem</code>to be added to the end of the current batch item.
     *
     * @return The 'Unique Message ID' for the item. If one is not set in the item it will be generated and then set in the item.
     *
     */
    public byte[] addRequest(KMIPBatchItem item) {

        /* The message item must exist */
        if (item == null) {
            throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM"));
        }

        /* We must be a request */
        try {
            // Items can only be added to a request. A null header surfaces here as an
            // IllegalArgumentException wrapping the KMIPException.
            if (!isRequest()) {
                throw new IllegalArgumentException(Messages.getString("KMIPMessage.13"));
            }
        } catch (KMIPException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        /* Create an Unique Batch Item ID if one isn't set and then set it in the item. */
        byte[] uniqueItemID = item.getUniqueMessageID();
        if (uniqueItemID == null) {
            uniqueItemID = getRandomID();
            // The generated ID is written into the caller's item, so the returned ID and the
            // item's own ID always match.
            item.setUniqueMessageID(uniqueItemID);
        }

        // The list is null for messages from emptyRequestMessage and errorResponse, so it is
        // created on the first add.
        if (this.batchItems == null) {
            this.batchItems = new ArrayList<KMIPBatchItem>();
        }

        this.batchItems.add(item);

        // The batch count is reset after every add so the header always matches the number of
        // items.
        this.header.setBatchCount(this.batchItems.size());

        return uniqueItemID;
    }
}
