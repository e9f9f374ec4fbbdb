/*
 * Adapts KMIP requests, already decoded into KMIP objects plus a session context, to a
 * key-management backend, and converts the results back into KMIP responses. Nearly every
 * synchronous operation follows the same path. It rejects a critical message extension, builds a
 * KMIPUserSession from the device metadata or client credential in the context, converts KMIP
 * attributes and names into backend value objects, calls the shared static service, and converts
 * returned objects or attributes for the client's protocol version. Failures go through
 * handleException, which maps backend exception classes to numeric KMIP codes; the caller then
 * throws a generic 256 failure when nothing matched. Get and Register also convert key material
 * between formats and wrap or unwrap it through a static crypto helper chosen at class load, while
 * most operations keyed by an asynchronous correlation value only throw.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.AuthenticationException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.CryptoFailureException;
import com.ibm.tklm.common.exception.kmip.FeatureNotSupportedException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalCharacterException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidKeyGroupNameException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.ItemTooLargeException;
import com.ibm.tklm.common.exception.kmip.KeyNotBackedUpException;
import com.ibm.tklm.common.exception.kmip.MissingDataException;
import com.ibm.tklm.common.exception.kmip.ObjectArchivedException;
import com.ibm.tklm.common.exception.kmip.OperationCanceledException;
import com.ibm.tklm.common.exception.kmip.OperationNotSupportedException;
import com.ibm.tklm.common.exception.kmip.ResponseTooLargeException;
import com.ibm.tklm.common.exception.kmip.TooManyValuesException;
import com.ibm.tklm.common.kmip.keys.OpaqueSecretKey;
import com.ibm.tklm.common.kmip.keys.PrivateSecretKey;
import com.ibm.tklm.common.kmip.keys.PublicSecretKey;
import com.ibm.tklm.common.kmip.keys.RawSecretKey;
import com.ibm.tklm.common.kmip.keys.TransparentSecretKey;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.KMIPTKLMSessionContext;
import com.ibm.tklm.kmip.ThumbCredential;
import com.ibm.tklm.kmip.attributes.CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Fresh;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.KMIPv11Attribute;
import com.ibm.tklm.kmip.attributes.Link;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentKeyMaterial;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPrivateKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPublicKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentSymmetricKey;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingSpecification;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.managedobjects.KMIPSecretData;
import com.ibm.tklm.kmip.managedobjects.KMIPTemplate;
import com.ibm.tklm.kmip.payloads.KMIPPutResponse;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import com.ibm.tklm.kmip.util.KMIPCryptoImpl;
import com.ibm.tklm.kmip.util.KMIPv11CryptoImpl;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.api.spi.impl.KMIPServiceImpl;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.crypto.SecretKey;

/**
 * Every field is static, so all instances share one configuration, crypto helper and backend
 * service; constructing an instance only checks whether the static setup failed.
 */
public class KMIPService implements KMIPv11ServiceInterface {
    private static String CLASS_NAME = KMIPService.class.getName();

    /**
     * Certificate type passed to CertificateFactory.getInstance when Register parses a
     * certificate's bytes into an X509Certificate.
     */
    public static final String CERT_TYPE_X509 = "X.509";
    public static final String CERT_TYPE_PGP = "PGP";

    /**
     * Configuration key read by getTimeout; DEFAULT_TIMEOUT replaces a missing, negative or
     * non-numeric value.
     */
    public static final String ATTR_KMIP_SSL_TIMEOUT = "KMIPListener.ssl.timeout";
    public static final int DEFAULT_TIMEOUT = 5;

    /**
     * Shared version constants; discoverVersions compares client versions against them with equals
     * and returns these same instances, newest first.
     */
    public static final KMIPProtocolVersion kmipv10 = new KMIPProtocolVersion(1, 0);
    public static final KMIPProtocolVersion kmipv11 = new KMIPProtocolVersion(1, 1);
    public static final KMIPProtocolVersion kmipv12 = new KMIPProtocolVersion(1, 2);

    private static final String TAG_PREFIX = "";

    /**
     * Operation codes advertised by query when operations are asked for; query hands out this
     * array reference itself, in this order.
     */
    private static final int[] SUPPORTED_OPERATIONS = new int[] {
        1, 3, 2, 10, 18, 13, 9, 15, 20, 12, 11, 17, 8, 14, 16, 24, 19, 4, 29, 6, 7
    };

    /**
     * Object type codes advertised by query; they match the codes register dispatches on:
     * certificate, symmetric, public and private key, template and secret data.
     */
    private static final int[] SUPPORTED_OBJECTS = new int[] {
        2, 6, 7, 4, 3, 1
    };

    private static final String DEFAULT_CUSTOM_ATTRIB_TTLV_PREFIX = "TTLV";
    /**
     * Number of random bytes getRandomID draws on each call.
     */
    private static final int DEFAULT_UNIQUE_ID_DEFAULT_LENGTH = 8;
    private static final int DEFAULT_LEASE_SECONDS = 0;
    private static final String DEFAULT_VENDOR_IDENTIFICATION = "IBM";
    private static final String DEFAULT_DELETED_CUSTOM_ATTRIBUTE_PREFIX = "DELETED-";
    private static final boolean DEFAULT_NAMES_UNIQUE = false;

    /**
     * Message bundle that turns the CTGKM message keys used below into localized text for
     * KMIPException messages.
     */
    private static PropertyResource tpr = new PropertyResource("com.ibm.tklm.messages.");

    /**
     * Attribute names per operation, filled once in the static block and kept in sorted order by
     * TreeSet. Create and Register share the same fifteen names. Add and Modify drop the
     * algorithm, length, usage mask and operation policy name, leaving eleven. Delete also drops
     * the five date attributes, leaving six.
     */
    private static TreeSet<String> createAllowedAttributes;
    private static TreeSet<String> registerAllowedAttributes;
    private static TreeSet<String> addAllowedAttributes;
    private static TreeSet<String> modifyAllowedAttributes;
    private static TreeSet<String> deleteAllowedAttributes;

    protected static KMSDebug debug = KMSDebug.getInstance();

    private static int uniqueIDLength;
    /**
     * Fallback lease length that check compares a requested lease time against when the object has
     * no Lease Time attribute.
     */
    private static int leaseSeconds;
    private static String deletedCustomAttributePrefix;
    private static String customAttributeTTLVPrefix;
    private static boolean namesUnique;
    /**
     * Passed unchanged as the server information of every Query response.
     */
    private static KMIPDataStruct serverInformation;
    /**
     * Holds the failure from static setup; the constructor rethrows it and nothing resets it, so
     * after one failed setup no instance can be created in this class loader.
     */
    private static KLMException pendingException;
    /**
     * Empty rather than null, so a Query that asks for application namespaces gets an empty list
     * back.
     */
    private static final String[] SUPPORTED_APPLICATION_NAMESPACES =
                                  new String[] {};
    private static Config config;
    /**
     * Key format conversion, wrapping and unwrapping helper, chosen in the static block from the
     * configured protocol support level.
     */
    private static KMIPCrypto crypto;
    /**
     * Backend that performs every stored-object operation; built once in the static block and
     * shared by all requests.
     */
    private static com.ibm.tklm.server.api.KMIPService service;

    static {
        createAllowedAttributes = new TreeSet<String>();
        createAllowedAttributes.add("Activation Date");
        createAllowedAttributes.add("Process Start Date");
        createAllowedAttributes.add("Protect Stop Date");
        createAllowedAttributes.add("Deactivation Date");
        createAllowedAttributes.add("Destroy Date");
        createAllowedAttributes.add("Usage Limits");
        createAllowedAttributes.add("Name");
        createAllowedAttributes.add("Object Group");
        createAllowedAttributes.add("Application Specific Information");
        createAllowedAttributes.add("Cryptographic Algorithm");
        createAllowedAttributes.add("Cryptographic Length");
        createAllowedAttributes.add("Cryptographic Usage Mask");
        createAllowedAttributes.add("Cryptographic Parameters");
        createAllowedAttributes.add("Contact Information");
        createAllowedAttributes.add("Operation Policy Name");

        registerAllowedAttributes = new TreeSet<String>();
        registerAllowedAttributes.add("Activation Date");
        registerAllowedAttributes.add("Process Start Date");
        registerAllowedAttributes.add("Protect Stop Date");
        registerAllowedAttributes.add("Deactivation Date");
        registerAllowedAttributes.add("Destroy Date");
        registerAllowedAttributes.add("Usage Limits");
        registerAllowedAttributes.add("Name");
        registerAllowedAttributes.add("Object Group");
        registerAllowedAttributes.add("Application Specific Information");
        registerAllowedAttributes.add("Cryptographic Algorithm");
        registerAllowedAttributes.add("Cryptographic Length");
        registerAllowedAttributes.add("Cryptographic Usage Mask");
        registerAllowedAttributes.add("Cryptographic Parameters");
        registerAllowedAttributes.add("Contact Information");
        registerAllowedAttributes.add("Operation Policy Name");

        addAllowedAttributes = new TreeSet<String>();
        addAllowedAttributes.add("Activation Date");
        addAllowedAttributes.add("Process Start Date");
        addAllowedAttributes.add("Protect Stop Date");
        addAllowedAttributes.add("Deactivation Date");
        addAllowedAttributes.add("Destroy Date");
        addAllowedAttributes.add("Usage Limits");
        addAllowedAttributes.add("Name");
        addAllowedAttributes.add("Object Group");
        addAllowedAttributes.add("Application Specific Information");
        addAllowedAttributes.add("Cryptographic Parameters");
        addAllowedAttributes.add("Contact Information");

        modifyAllowedAttributes = new TreeSet<String>();
        modifyAllowedAttributes.add("Activation Date");
        modifyAllowedAttributes.add("Process Start Date");
        modifyAllowedAttributes.add("Protect Stop Date");
        modifyAllowedAttributes.add("Deactivation Date");
        modifyAllowedAttributes.add("Destroy Date");
        modifyAllowedAttributes.add("Usage Limits");
        modifyAllowedAttributes.add("Name");
        modifyAllowedAttributes.add("Object Group");
        modifyAllowedAttributes.add("Application Specific Information");
        modifyAllowedAttributes.add("Cryptographic Parameters");
        modifyAllowedAttributes.add("Contact Information");

        deleteAllowedAttributes = new TreeSet<String>();
        deleteAllowedAttributes.add("Usage Limits");
        deleteAllowedAttributes.add("Name");
        deleteAllowedAttributes.add("Object Group");
        deleteAllowedAttributes.add("Application Specific Information");
        deleteAllowedAttributes.add("Cryptographic Parameters");
        deleteAllowedAttributes.add("Contact Information");

        // A checked KLMException cannot leave a static initializer. Catching it here and storing
        // it lets the constructor report the setup failure as a KLMException instead.
        try {
            config = Config.getInstance();
            pendingException = null;


            // Support level 2 is the default and the two configuration flags lower it to 1 or 0.
            // Only level 0 changes behaviour here, by selecting the older crypto helper.
            int supportLevel = 2;

            try {
                if ("true".equalsIgnoreCase((String)(config.get("Supportv11Only")))) {
                    supportLevel = 1;
                }
                // Checked after the 1.1-only flag, so when both flags read "true" (in any letter
                // case) the level ends at 0.
                if ("true".equalsIgnoreCase((String)(config.get("Supportv10Only")))) {
                    supportLevel = 0;
                }

                // Levels 1 and 2 both get KMIPv11CryptoImpl; only a 1.0-only configuration gets
                // KMIPCryptoImpl.
                if (supportLevel != 0) {
                    crypto = new KMIPv11CryptoImpl();
                }
                else {
                    crypto = new KMIPCryptoImpl();
                }

                // KMIPServiceImpl is wrapped by the API-level KMIPService, and every operation in
                // this class calls through that single instance.
                service = new com.ibm.tklm.server.api.KMIPService(new KMIPServiceImpl());
            }
            catch (Exception e) {
                // Non-KLM exceptions are wrapped so that the outer catch, which takes only
                // KLMException, records every setup failure in pendingException.
                if ( e instanceof KLMException) {
                    throw (KLMException)e;
                }
                throw new KLMException(e);
            }
        }
        catch (KLMException klme) {
            // Recorded instead of thrown; the constructor reports it.
            pendingException = klme;
        }
    }

    /**
     * Throws the saved setup failure on every construction attempt; otherwise there is nothing per
     * instance to initialize.
     */
    public KMIPService() throws KLMException {
        if (pendingException != null) {
            throw pendingException;
        }
    }

    /**
     * The properties are ignored; all configuration comes from Config in the static block.
     */
    @Override
    public void init(Properties props) throws Exception {

    }

    /**
     * Builds the Query vendor identification as space-separated tokens: fixed product and protocol
     * labels, the debug build version, then a label followed by the current SSL timeout. Because
     * getTimeout reads the configuration on each call, a changed timeout shows up on the next
     * Query.
     */
    private String getVendorId() {
        StringBuffer sb = new StringBuffer();
        sb.append("SKLM");
        sb.append(" ");
        sb.append("2.5.0.3");
        sb.append(" ");
        sb.append("KMIP");
        sb.append(" ");
        sb.append("1.2");
        sb.append(" ");
        sb.append("BUILD");
        sb.append(" ");
        sb.append(KMSDebug.build_version);
        sb.append(" ");
        sb.append("KMIP_SSL_TIMEOUT");
        sb.append(" ");
        sb.append(getTimeout());
        return sb.toString();
    }

    /**
     * Reads the SSL timeout setting on each call. Missing, negative or non-numeric values all give
     * DEFAULT_TIMEOUT. For example, " 30 " trims to 30, "-1" gives 5, and "abc" throws inside the
     * try and gives 5. Zero is accepted as it is.
     */
    private int getTimeout() {
        int timeout = DEFAULT_TIMEOUT;
        try {
            String timeoutStr = (String)config.get(ATTR_KMIP_SSL_TIMEOUT);
            if (timeoutStr != null) {
                // Trimmed first, so spaces around the configured value do not cause a
                // NumberFormatException.
                Integer timeoutInt = new Integer(timeoutStr.trim());
                if (timeoutInt.intValue() < 0) {
                	timeout = DEFAULT_TIMEOUT;
                } else {
                	timeout = timeoutInt;
                }
            } else {
            		timeout = DEFAULT_TIMEOUT;
            }
        } catch (Exception e) {
        		timeout = DEFAULT_TIMEOUT;
        }
        return timeout;
    }

    /**
     * Called first by nearly every operation. A null extension, or one whose criticality indicator
     * is false, is ignored. A critical one fails the request with code 8, since no method in this
     * class reads any other part of an extension.
     */
    protected void rejectCriticalMessageExtension(KMIPSessionContext context,
                                                  KMIPMessageExtension extension) throws KMIPException {
        if (extension != null) {
            boolean error = extension.getCriticalityIndicator();
            if (error) {
                throw new KMIPException(8,
                        tpr.getString("CTGKM1507E") +
                        " critical message extension");
            }
        }
    }


    /**
     * Refuses the transaction through checkDeviceInformation when the backend reports a nonzero
     * serving status for the connected device.
     */
    @Override
    public void startTransaction(KMIPSessionContext context) throws KMIPException {
		// when this transaction started, check device information
		checkDeviceInformation(context);
    }

    /**
     * Only contexts that carry device metadata are checked; without metadata the method returns
     * quietly. The metadata serves both as the session credentials and as the device identity
     * passed to APIUtil.getKeyServingStatus, and a nonzero status becomes a KMIPException.
     */
    private void checkDeviceInformation(KMIPSessionContext context)
            throws KMIPException {
    	debug.entry("kmipserver", CLASS_NAME, "checkDeviceInformation");
        // The cast requires the session context to be a KMIPTKLMSessionContext; any other
        // implementation fails with ClassCastException.
        TKLMDeviceMediaInformation mediaInformation = ((KMIPTKLMSessionContext) context).getDeviceMediaInformation();
		if (mediaInformation != null) {
			if (mediaInformation.getDeviceMetadata() != null) {
				// A fresh session takes the metadata as its credentials, the same way
				// fillInKMIPUserSession does.
				KMIPUserSession uSession = new KMIPUserSession();
				DeviceMetadata deviceMedia = mediaInformation.getDeviceMetadata();
				debug.trace("kmipserver", CLASS_NAME, "checkDeviceInformation",deviceMedia.toString());

				uSession.setCreds(deviceMedia);
				// Passes this service with the device group, serial number, world wide name,
				// device text, machine ID and machine text; a status of 0 lets the transaction
				// continue.
				int result = APIUtil.getKeyServingStatus(uSession, this,
						deviceMedia.getDeviceGroup(),
						deviceMedia.getDeviceSerialNumber(),
		                deviceMedia.getWorldWideName(),
		                deviceMedia.getDeviceText(),
						deviceMedia.getMachineID(),
		                deviceMedia.getMachineText());
				// Statuses 4 and 1 each get their own code with message CTGKM1533E; every other
				// nonzero status gets a separate code with CTGKM1534E.
				if (result != 0) {
					if (result == 4) {
						throw new KMIPException(-2147483643, tpr.getString("CTGKM1533E"));
					}
					if (result == 4) {
						throw new KMIPException(-2147483642, tpr.getString("CTGKM1533E"));
					}
					if (result == 1) {
						throw new KMIPException(-2147483647, tpr.getString("CTGKM1533E"));
					}
					throw new KMIPException(-2147483646, tpr.getString("CTGKM1534E"));
				} else {
					debug.trace("kmipserver", CLASS_NAME, "checkDeviceInformation","result is OK");
				}
			}
		}
		debug.exit("kmipserver", CLASS_NAME, "checkDeviceInformation");
	}

    /**
     * Compares the protocol version in the request header with major.minor. It returns -2 or 2
     * when the majors differ, -1 or 1 when only the minors differ, and 0 when equal; negative
     * means the client is older. For a 1.1 client, (1, 2) gives -1 and (1, 0) gives 1. A missing
     * context, header or version is an error, not a mismatch.
     */
    protected int compareToCurrentVersion(int major, int minor, KMIPSessionContext context) throws KMIPException {
        String errDetail = "";
        if (context != null) {
            KMIPHeader header = context.getHeader();
            if (header != null) {
                KMIPProtocolVersion version = header.getProtocolVersion();
                if (version!=null) {
                    int contextMajor = version.getMajor().intValue();
                    int contextMinor = version.getMinor().intValue();
                    if (contextMajor < major) {
                        return -2;
                    } else if (contextMajor > major) {
                        return 2;
                    } else if (contextMinor < minor) {
                        return -1;
                    } else if (contextMinor > minor) {
                        return 1;
                    }
                    return 0;
                }
                else {
                    errDetail = " (version is null)";
                }
            }
            else {
                errDetail = " (header is null)";
            }
        }
        else {
            errDetail = " (context is null)";
        }
        // The detail suffix records which of context, header or version was absent.
        throw new KMIPException(256, MessageFormat.format("Unable to determine protocol version{0}", errDetail));
    }
    
    /**
     * Exact-match version tests used by getAttributes and getAttributeList to choose attribute
     * filtering; like compareToCurrentVersion, they throw when the header has no version.
     */
    protected boolean isVersion10(KMIPSessionContext context) throws KMIPException {
        return compareToCurrentVersion(1, 0, context) == 0;
    }

    protected boolean isVersion11(KMIPSessionContext context) throws KMIPException {
        return compareToCurrentVersion(1, 1, context) == 0;
    }

    protected boolean isVersion12(KMIPSessionContext context) throws KMIPException {
        return compareToCurrentVersion(1, 2, context) == 0;
    }

    /**
     * Unlike compareToCurrentVersion, this assumes a non-null context, header and version. It
     * refuses the operation with code 5 when Utilities.compareVersion, given the required version
     * first and the client's second, returns 1. rekeyKeyPair calls it with 1.1.
     */
    protected void checkVersion(KMIPSessionContext context, int major, int minor) throws KMIPException {
        KMIPProtocolVersion kmipVersion = context.getHeader().getProtocolVersion();
        if (1 == Utilities.compareVersion(major, minor, kmipVersion.getMajor().intValue(), kmipVersion.getMinor().intValue())) {
            throw new KMIPException(5,
                                    "Requested operation not supported in KMIP version indicated in client request");
        }
    }

    /**
     * Linear membership test using KMIPProtocolVersion.equals. A null target throws
     * NullPointerException, while a null or empty list just yields false.
     */
    private static boolean contains(ArrayList<KMIPProtocolVersion> clientSupportedVersions, KMIPProtocolVersion ver) {
        String className = CLASS_NAME;
        String methodName = "contains";
        if(ver == null) {
            throw new NullPointerException("Supported version to look for is null");
        }
        if(clientSupportedVersions == null || clientSupportedVersions.size() == 0) {
            debug.trace("kmipserver", className, methodName, "List of candidate versions is null or empty");
            return false;
        }
        for(int i=0; i<clientSupportedVersions.size(); i++) {
            if( ver.equals(clientSupportedVersions.get(i)) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the user session that each backend call is made with; a new session is built on every
     * call. Device metadata takes precedence over the thumb credential, and with neither the
     * session is returned without credentials.
     */
    private KMIPUserSession fillInKMIPUserSession(KMIPSessionContext context)
            throws KMIPException {
        String methodName = "fillInKMIPUserSession";
        debug.entry("kmipserver", CLASS_NAME, methodName);
        TKLMDeviceMediaInformation mediaInformation = ((KMIPTKLMSessionContext) context).getDeviceMediaInformation();
        ThumbCredential credential = ((KMIPTKLMSessionContext)context).getThumbThing();
        KMIPUserSession uSession = new KMIPUserSession();
        if ((mediaInformation != null) && (mediaInformation.getDeviceMetadata() != null)) {
            debug.trace("kmipserver", CLASS_NAME, methodName, "setting devicemetadata as cred");
            uSession.setCreds(mediaInformation.getDeviceMetadata());
        } else if (credential != null) {
            debug.trace("kmipserver", CLASS_NAME, methodName, "setting cred as cert");
            uSession.setCreds(credential.getValueAsString());
        } else {
            debug.trace("kmipserver", CLASS_NAME, methodName, "Warning:client cert is not supplied.");
            // if cert is not supplied, then nothing to authenticate the user session.
        }
        debug.exit("kmipserver", CLASS_NAME, methodName);
        return uSession;
    }

    /**
     * Returns the connection's device metadata, or an empty DeviceMetadata so the audit code can
     * read its fields without first checking the object for null.
     */
    private DeviceMetadata getDeviceMetadataFromContext(KMIPSessionContext context) {
        TKLMDeviceMediaInformation mediaInformation = ((KMIPTKLMSessionContext) context).getDeviceMediaInformation();
		if (mediaInformation != null) {
			if (mediaInformation.getDeviceMetadata() != null) {
			    return mediaInformation.getDeviceMetadata();
			}
		}
        return new DeviceMetadata();
    }


    @Override
    public void endTransaction(KMIPSessionContext context, KMIPMessage message) {

    }

    /**
     * Shared code-1 error for requests that name an asynchronous correlation value; no operation
     * in this class leaves anything pending to look up.
     */
    private KMIPException noOutstandingOperationException() {
        return new KMIPException(1,
                                 "No outstanding operation with the specified Asynchronous Correlation Value exists");
    }

    /**
     * No asynchronous operations exist, so polling any correlation value fails with code 1 after
     * the extension check.
     */
    @Override
    public CheckResponse check(byte[] correlationValue, KMIPSessionContext context,
                               KMIPMessageExtension extension)
            throws KMIPPendingException, KMIPCheckException,
            KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Checks whether the object satisfies the requested usage count, usage mask and lease time.
     * Each satisfied constraint is nulled in the response and each failed one is echoed back; if
     * any failed, the identifier in the response is null as well. Exceptions, including the
     * KMIPException for a null usage count, go through handleException.
     */
    @Override
    public CheckResponse check(String uniqueIdentifier, Long requestedCount,
                               Integer requestedUsageMask, Integer requestedLeaseTime,
                               KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPPendingException, KMIPCheckException, KMIPException {
        String methodName = "check";
        debug.entry("kmipserver", CLASS_NAME, methodName, new Object[]
                    {requestedCount, requestedUsageMask, requestedLeaseTime});

        rejectCriticalMessageExtension(context, extension);
        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);

            // Looks the object up under the KMIP_Check operation; get uses service.get instead.
            KMIPObject kmipObject =
                service.getInternalObject(uniqueIdentifier, uSession, KLMOperation.KMIP_Check);


            debug.trace("kmipserver", CLASS_NAME, methodName, kmipObject.toString());

            String uid = uniqueIdentifier;

            boolean isCheckOk = true;
            // A null, zero or negative count is not checked and passes unchanged into the
            // response.
            if (requestedCount != null && requestedCount > 0) {
                UsageLimits limits =
                    (UsageLimits)kmipObject.getUsageLimits();
                // With no Usage Limits attribute the available count stays 0, so any positive
                // request fails. An attribute whose current count is null is a code-7 error
                // instead.
                Long currentCount = 0L;
                if (limits != null) {
                    currentCount =
                        ((UsageLimits.UsageLimitsValue)limits.getValue()).getCurrent();
                    if (currentCount == null) {
                        throw new KMIPException(7,
                                                tpr.getString("CTGKM1508E") + " usage limits byte count : null");
                    }

                }
                debug.trace("kmipserver", CLASS_NAME, methodName,
                            "kmipobject current count:" + currentCount.intValue());

                // Fails only when more is requested than is available. Asking for 10 against a
                // current count of 7 fails and 10 is returned; asking for 5 passes and the count
                // is nulled.
                if (requestedCount.compareTo(currentCount) > 0) {
                    isCheckOk = false;
                    debug.trace("kmipserver", CLASS_NAME, methodName,
                                "available Count is less than asked for");
                }
                else {
                    requestedCount = null;
                }
            }

            // Every requested bit must also be set in the object's mask. Requesting 12 against 15
            // gives 12 & 15 = 12 and passes. Against 4 it gives 4, which differs from 12, so the
            // check fails. An object without a usage mask fails any mask request.
            if (requestedUsageMask != null) {
                UsageMask masks = (UsageMask )kmipObject.getUsageMask();
                Integer currentMask = null;
                if (masks != null) {
                    currentMask = ((UsageMask.UsageMaskValue)masks.getValue()).getIntValue();
                }
                if (currentMask != null && (requestedUsageMask.intValue() == (requestedUsageMask&currentMask))) {
                    requestedUsageMask = null;
                } else {
                    isCheckOk = false;
                    debug.trace("kmipserver", CLASS_NAME, methodName, "Error:mismatch on UsageMask");
                }
            }
            // A stored lease of 0 accepts any request. Otherwise the request must not exceed the
            // stored seconds, so 300 against 600 passes and 900 fails.
            if (requestedLeaseTime != null) {
                LeaseTime lt = (LeaseTime)kmipObject.getLeaseTime();
                if (lt != null) {
                    Integer currentLT = ((LeaseTime.LeaseTimeValue)lt.getValue()).getValue();
                    if (currentLT.intValue() == 0 || requestedLeaseTime.intValue()<=currentLT.intValue()) {
                        requestedLeaseTime = null;
                    } else {
                        isCheckOk = false;
                        debug.trace("kmipserver", CLASS_NAME, methodName,
                                    "Error:available lease time is less than requested");
                    }

                } else {
                    // Objects without a Lease Time attribute are measured against the static
                    // leaseSeconds instead.
                    Integer currentLT = leaseSeconds;
                    if (requestedLeaseTime.intValue()<=currentLT.intValue()) {
                        requestedLeaseTime = null;
                    } else {
                        isCheckOk = false;
                    }
                    debug.trace("kmipserver", CLASS_NAME, methodName,
                                "Error:available lease time is less than requested");
                }

            }
            // No substitute object is offered, so a failed check returns a null identifier
            // alongside the failing values.
            if (!isCheckOk) {
                // no alternative uniqueidentifier.
                uid = null;

                debug.trace("kmipserver", CLASS_NAME, methodName, "Error:Check failed for object with UUID "
                            + uniqueIdentifier);
            }
            debug.exit("kmipserver", CLASS_NAME, methodName, isCheckOk);
            // Example: a passing mask request combined with a count of 10 against 7 returns a null
            // identifier, count 10, a null mask and a null lease time.
            return new CheckResponse(uid, requestedCount, requestedUsageMask, requestedLeaseTime);
        }
        catch (Exception e) {
            // handleException rethrows recognized errors with their mapped codes; only exceptions
            // it does not recognize reach the generic CTGKM1520E failure below.
            debug.trace("kmipserver", CLASS_NAME, "check", e);
            handleException(e);
           throw new KMIPException(256, tpr.getString("CTGKM1520E"));
        }


    }

    @Override
    public KMIPManagedObject get(byte[] correlationValue, KMIPSessionContext context,
                                 KMIPMessageExtension extension)
            throws KMIPPendingException, KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Serves Get. It rejects key compression and hands any wrapping request to getWrapped.
     * Otherwise it returns the object in the requested key format and records a device audit
     * entry.
     */
    @Override
    public KMIPManagedObject get(String uniqueIdentifier, Integer keyFormat, Integer keyCompression,
                                 KMIPKeyWrappingSpecification keyWrappingSpecification,
                                 KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        // Any compression type is refused with code 17, even one that would match the stored form.
        if (keyCompression != null) {
            throw new KMIPException(17,
                                    "Key Compression not supported");
        }
        if (keyWrappingSpecification != null) {
            return getWrapped(uniqueIdentifier, keyWrappingSpecification, context, extension);
        }
        else {
            try {
                KMIPUserSession uSession = fillInKMIPUserSession(context);
                // Plain service.get here, unlike check, which uses getInternalObject.
                KMIPObject kmipObject = service.get(uniqueIdentifier, uSession);
                if (kmipObject == null) {
                    // Thrown inside the try, so it passes through handleException unchanged and
                    // the client sees code 1 with CTGKM1511E rather than the generic failure.
                    throw new KMIPException(1, tpr.getString("CTGKM1511E"));
                } else {
                    // Conversion comes before the audit entry, so only objects actually returned
                    // are audited. An audit failure still fails the whole Get through the catch
                    // below.
                    KMIPManagedObject retVal = getKMIPRepresentation(kmipObject, uniqueIdentifier, keyFormat, context, extension);
                    // if successful, then create an audit entry for this.
                    createDeviceAuditEntry(uniqueIdentifier, context);
                    return retVal;
                }
            }
            catch (Exception e) {
                debug.trace("kmipserver", CLASS_NAME, "get", e);
                handleException(e);
                throw new KMIPException(
                                        256, tpr.getString("CTGKM1520E"));
            }

        }

    }

	/**
	 * Records which object was served to which device and client certificate. It takes the first
	 * certificate of the client's chain, hashes its signature bytes with SHA256 through Crypto,
	 * and searches trusted SSL-client certificates with that hash; the first match's UUID goes
	 * into the audit record. It requires a client identification with at least one certificate.
	 */
	private void createDeviceAuditEntry(String uniqueIdentifier,
			KMIPSessionContext context) throws PrivilegedActionException,
			KLMException {
		// extracting the client certificate from the KMIP request
		X509Certificate certInClientCertChain = (X509Certificate) context
				.getClientIdentification().getCertificates()[0];
		Crypto crypto = new Crypto();

		// search for the stored client cert by its signature hash.
		byte[] clientCertSignature = certInClientCertChain.getSignature();
		// Stored certificates are matched by this hash of the signature bytes, not by the whole
		// encoded certificate.
		byte[] hashValue = crypto.calculateHashValue(clientCertSignature,"SHA256");

		PrivilegedCertQueryAction pa = new PrivilegedCertQueryAction(
				hashValue, KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
		// The search runs through ContextManagerFactory's runAsSystem, and its untyped result is
		// cast to a certificate list.
		@SuppressWarnings("unchecked")
		ArrayList<KLMCertificate> certs = (ArrayList<KLMCertificate>) ContextManagerFactory
				.getInstance().runAsSystem(pa);
		String clientCertUuid = "";

		// With several matches only the first is recorded; with none, the UUID stays the empty
		// string set above.
		if (certs != null && certs.size() != 0) {
			clientCertUuid = certs.get(0).getUUID();
		}

		debug.trace("kmipserver", CLASS_NAME, "createDeviceAuditEntry",
				"certs certUUID=" + clientCertUuid);

		// Device fields come from the connection's metadata, or from an empty DeviceMetadata when
		// there is none, which leaves those audit fields unset.
		createDriveAuditEntryWithKMIPClientCert(getDeviceMetadataFromContext(context), uniqueIdentifier, clientCertUuid);
		debug.trace("logic", CLASS_NAME, "createDeviceAuditEntry", "device audit metadata successful");

	}

	/**
	 * Copies each non-null device field into a KLMDeviceAudit, with the served object's identifier
	 * as the first key alias. It stamps the record with the current time and stores it through the
	 * data store.
	 */
	private void createDriveAuditEntryWithKMIPClientCert(DeviceMetadata deviceMediaInfo, String uniqueIdentifier, String kmipClientCertUUID)
			throws KLMException {
		KLMDeviceAudit deviceAudit = new KLMDeviceAudit();
		deviceAudit.setKeyAlias1(uniqueIdentifier);

		if (deviceMediaInfo.getMediaID() != null) {
			deviceAudit.setVolumeSerialNumber(deviceMediaInfo.getMediaID());
		}

		if (deviceMediaInfo.getDeviceSerialNumber() != null) {
			deviceAudit.setSerialNumber(deviceMediaInfo.getDeviceSerialNumber());
		}
                if (deviceMediaInfo.getWorldWideName() != null) {
                    deviceAudit.setWwn(deviceMediaInfo.getWorldWideName());
                }
		if (deviceMediaInfo.getDeviceGroup() != null) {
			deviceAudit.setDeviceTypeName(deviceMediaInfo.getDeviceGroup());
		}
		if (kmipClientCertUUID != null)
			deviceAudit.setKmipClientCertUUID(kmipClientCertUUID);

		// The timestamp is taken here, after the object was converted, not when the request
		// arrived.
		Date audit = new Date();
		Timestamp auditDate = new Timestamp(audit.getTime());
		deviceAudit.setTimeStamp(auditDate);

		// The audit record is written only after every other step has succeeded; a storage failure
		// propagates to get's catch.
		APIUtil.getDataStore().createDeviceAuditMeta(deviceAudit);
	}

	/**
	 * Privileged action wrapping a certificate search whose criteria are a signature hash, a
	 * device type ordinal and the trusted flag. As a non-static inner class, each instance keeps a
	 * reference to the KMIPService that created it.
	 */
	class PrivilegedCertQueryAction implements PrivilegedExceptionAction {
		private byte[] hashValue = null;
		private int deviceType = -1;

		public PrivilegedCertQueryAction(byte[] hashValue, int deviceType) {
			this.hashValue = hashValue;
			this.deviceType = deviceType;
		}

		/**
		 * Returns the result of KeyCertManagement.searchCertificates. Failures are printed to
		 * standard error and rethrown, so the caller's runAsSystem call still sees them.
		 */
		@Override
		public Object run() throws Exception {
			try {
				KeyCertManagement keyCertMgt = KeyCertManagement.getInstance();
				KLMCertificate criteria = new KLMCertificate();
				criteria.setHashValue(hashValue);
				criteria.setDeviceType(this.deviceType);
				criteria.setTrusted(KLMCertificate.TRUSTED);
				return keyCertMgt.searchCertificates(criteria);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

    /**
     * Converts a backend object into its KMIP managed-object form. Certificates become X.509
     * certificate objects, templates carry their converted attributes, and secret data becomes an
     * opaque block. Keys are emitted in the requested format, converting where a supported pair of
     * stored and requested formats allows. An unsupported pair fails with code 16 naming the
     * target format; an unknown object type fails with code 8.
     */
    protected KMIPManagedObject getKMIPRepresentation(KMIPObject kmipObject,
                                                      String uniqueIdentifier,
                                                      Integer keyFormat,
                                                      KMIPSessionContext context,
                                                      KMIPMessageExtension extension)
            throws KMIPException {

		String className = CLASS_NAME;
        String methodName = "getKMIPRepresentation";
        KMIPManagedObject retVal = null;

        // Object type codes here: 1 certificate, 2 symmetric key, 3 public key, 4 private key, 6
        // template, 7 secret data, as the casts below and register's mapping show.
        int objectType = AdapterUtilities.getCryptographicObjectType(kmipObject.getObjectType());

        switch (objectType) {
            case 1: {
                KLMCertificate cert = (KLMCertificate)kmipObject;
                byte[] certValue = null;
                try {
                    certValue = cert.getCertificateMaterial().getEncoded();
                    if (certValue == null) {
                        debug.trace("kmipserver", className, methodName,
						"Error:No encoding included with certificate");
                        throw new KMIPException(
                        		256,tpr.getString("CTGKM1520E"));
                    }
                    // Certificate type 1 is X.509 per the inline note. The identifier set is the
                    // one the caller passed, not the stored object's UUID.
                    KMIPCertificate kmipCertificate = new KMIPCertificate(1 /* X.509 */, certValue);
                    kmipCertificate.setUniqueIdentifier(uniqueIdentifier);
                    retVal = kmipCertificate;
                }
                catch(Exception e) {
                    // The null-encoding KMIPException above is also caught here, and
                    // handleException rethrows it unchanged.
                    debug.trace("kmipserver", className, methodName, e);
                    handleException(e);
                    throw new KMIPException(
                    		256,tpr.getString("CTGKM1520E"));
                }
                break;
            }
            // Symmetric, public and private keys share this path; the output object type stays
            // objectType except where a conversion below sets it.
            case 4 :
            case 3 :
            case 2 : {
                KLMKey key = (KLMKey)kmipObject;
                byte[] keyBytes = null;
                // Key material can be absent; a null key and a null encoding end in the same
                // generic failure, before any format work starts.
                java.security.Key keyMaterial = key.getKeyMaterial();
                if (keyMaterial != null)
                    keyBytes = keyMaterial.getEncoded();
                if (keyBytes == null) {
                    debug.trace("kmipserver", className, methodName,
                                "Error:No key material included with key");
                    throw new KMIPException(
                            256,
                            tpr.getString("CTGKM1520E"));
                }
                /*
                 * 1 - RAW,
                 * 2 - OPAQUE,
                 * 3 - PKCS_1,
                 * 4 - PKCS_8,
                 * 5 - X_509,
                 * 6 - EC_PRIVATE_KEY,
                 * 7 - TRANSPARENT_SYMMETRIC_KEY,
                 * 8 - TRANSPARENT_DSA_PRIVATE_KEY,
                 * 9 - TRANSPARENT_DSA_PUBLIC_KEY,
                 * 10 - TRANSPARENT_RSA_PRIVATE_KEY,
                 * 11- TRANSPARENT_RSA_PUBLIC_KEY,
                 */
                KeyFormat newFormat = null;

                // origFormat describes the stored material by its Java key class. PrivateKey is
                // PKCS#8 (4) and PublicKey is X.509 (5). Anything else is raw (1), unless the
                // registered key format says opaque (2). Numbers follow the table above.
                int origFormat = 1;  // we will start with RAW

                // decide origFormat
                if (keyMaterial instanceof java.security.PrivateKey){
                    origFormat = 4; // PKCS-8 format
                }
                else if (keyMaterial instanceof java.security.PublicKey) {
                    origFormat = 5; //X509 format
                }
                else {
                    if (!(keyMaterial instanceof SecretKey)) {
                        debug.trace("kmipserver", className, methodName,
                        "Unexpected key class = " + keyMaterial.getClass().getName());
                    }
                    // Only keys that are neither private nor public can be reported as opaque, and
                    // only when the registered key format says so.
                    if (key.getKeyFormat() != null && key.getKeyFormat() == KeyFormat.OPAQUE) {
                        origFormat = 2;
                    }
                }

                debug.trace("kmipserver", className, methodName,
                "DB key format = " + origFormat);
                // The registered key format, when present, becomes the default output format even
                // if it differs from origFormat. For example, a raw secret key registered as
                // transparent symmetric (7) is returned as 7 when the client names no format.
                newFormat = key.getKeyFormat();

                if (newFormat == null) {
                    debug.trace("kmipserver", className, methodName,
                                "No key format was registered for this key");
                    // Indexes KeyFormat by the numeric code, which relies on the enum's ordinals
                    // matching the table above; the requested format is read back the same way.
                    newFormat = KeyFormat.values()[origFormat];
                }

                debug.trace("kmipserver", className, methodName,
                            "Key format = " + newFormat.toString());
                // The stored algorithm name is mapped back to its KMIP numeric code for the key
                // block.
                String name = ((Algorithm.AlgorithmValue)key.getAlgorithm2().getValue()).getValue();
                int alg = AdapterUtilities.getCryptographicAlgorithm(name);
                // With no requested format the registered or derived format applies. A plain Get
                // of a PKCS#8 private key with no registered format gets 4, matches origFormat,
                // and returns the bytes unchanged.
                if (keyFormat == null) {
                    keyFormat = newFormat.ordinal();
                }
                // No conversion needed: the stored bytes go out under the requested format with
                // the stored algorithm and length.
                if (keyFormat.intValue() == origFormat) {
                    KMIPKeyBlock block =
                        new KMIPKeyBlock(keyFormat.intValue(), keyBytes, alg, ((Length.LengthValue)key.getLength2().getValue()).getValue());
                    retVal = new KMIPKey(objectType, key.getUUID(), block);
                }
                else if (origFormat == 1 && keyFormat.intValue()==7) { // key material imported in raw bytes.
                    // Raw bytes wrapped as a transparent symmetric key structure; algorithm and
                    // length are kept from the stored key.
                    KMIPKeyBlock block =
                                    new KMIPKeyBlock(new KMIPTransparentSymmetricKey(keyBytes),
                                                     alg,
                                                     ((Length.LengthValue)key.getLength2().getValue()).getValue());
                    retVal = new KMIPKey(objectType, key.getUUID(), block);
                }
                else if (origFormat == 7 && keyFormat.intValue()==1) {
                    // A KMIPTransparentSymmetricKey is built from the stored bytes and its key
                    // field extracted, giving plain raw bytes.
                    byte[] formatedKeyMaterial = (new KMIPTransparentSymmetricKey(keyBytes)).getKey();
                    KMIPKeyBlock block =
                                    new KMIPKeyBlock(keyFormat.intValue(), formatedKeyMaterial,
                                                     alg,
                                                     ((Length.LengthValue)key.getLength2().getValue()).getValue());
                    retVal = new KMIPKey(objectType, key.getUUID(), block);
                }
                else if (origFormat == 3 && keyFormat.intValue() == 5) {  //x509 format only for public keys.
                    // PKCS1 conversion to X509 format.
                    try {
                        // PKCS#1 to X.509 conversion. The block is labelled RSA (algorithm 4) and
                        // the object a public key (type 3), whatever the stored object type. An
                        // InvalidKeyException from the helper becomes code 16.
                        byte[] pKey = crypto.produceX509Bytes(keyBytes);
                        KMIPKeyBlock block =
                                        new KMIPKeyBlock(5, pKey,
                                                         4 /* RSA */,
                                                         ((Length.LengthValue)key.getLength2().getValue()).getValue());
                        retVal = new KMIPKey(3, key.getUUID(), block);
                    }
                    catch (InvalidKeyException ike) {
                        debug.trace("kmipserver", className, methodName, ike);
                        // The target's name comes from the same ordinal indexing, so the message
                        // names the format the client asked for.
                        String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                        throw new KMIPException(16,
                                                "Can not convert to " + targetName + " format");
                    }

                }
                else if (origFormat == 5 && keyFormat.intValue() == 3) {
                    // X509 conversion to PKCS1 format.
                    try {
                        // X.509 to PKCS#1 conversion, again labelled RSA and public key type 3.
                        byte[] pKey = crypto.producePKCS1Bytes(keyBytes);
                        KMIPKeyBlock block =
                                        new KMIPKeyBlock(3, pKey,
                                                         4 /* RSA */,
                                                         ((Length.LengthValue)key.getLength2().getValue()).getValue());
                        retVal = new KMIPKey(3, key.getUUID(), block);
                    }
                    catch (InvalidKeyException ike) {
                        debug.trace("kmipserver", className, methodName, ike);
                        String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                        throw new KMIPException(16,
                                                "Can not convert to " + targetName + " format");
                    }

                }
                else if (origFormat == 3 && keyFormat == 4) { // PKCS1 conversion to PKCS8 format
                    try {
                        debug.trace("kmipserver", className, methodName, "attempting key transformation");
                        // PKCS#1 to PKCS#8 for a private key; the result is labelled object type
                        // 4.
                        byte[] pKey = crypto.producePKCS8Bytes(keyBytes);
                        debug.trace("kmipserver", className, methodName, "survived key transformation");
                        KMIPKeyBlock block =
                            new KMIPKeyBlock(4, pKey, 4 /* RSA */, ((Length.LengthValue)key.getLength2().getValue()).getValue());
                        retVal = new KMIPKey(4, key.getUUID(), block);
                    }
                    catch (InvalidKeyException ike) {
                        debug.trace("kmipserver", className, methodName, ike);
                        String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                        throw new KMIPException(16,
                                                "Can not convert to " + targetName + " format");
                    }
                }
                else if (origFormat == 4 && keyFormat == 3) { // PKCS8 conversion to PKCS1 format
                    try {
                        debug.trace("kmipserver", className, methodName, "attempting key transformation");
                        // PKCS#8 to PKCS#1. The block format becomes 3 while the object stays a
                        // private key (type 4).
                        byte[] pKey = crypto.producePKCS1Bytes(keyBytes);
                        debug.trace("kmipserver", className, methodName, "survived key transformation");
                        try {
                            /* Let's just see what we got */
                            java.security.Key tmpKey = crypto.deduceKey(pKey);

                            debug.trace("kmipserver", className, methodName,
                            		"Key after xform looks like\n" + tmpKey.toString());
                        }
                        catch (Exception e) {  } // just trying to be helpful.
                        KMIPKeyBlock block =
                            new KMIPKeyBlock(3, pKey, 4 /* RSA */, ((Length.LengthValue)key.getLength2().getValue()).getValue());
                        retVal = new KMIPKey(4, key.getUUID(), block);
                    }
                    catch (InvalidKeyException ike) {
                        debug.trace("kmipserver", className, methodName, ike);
                        String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                        throw new KMIPException(16,
                                                "Can not convert to " + targetName + " format");
                    }
                }
                else if ((origFormat == 4 || origFormat == 3) && keyFormat == 10) { // PKCSx conversion to TRANSPARENT_RSA_PRIVATE_KEY format
                    try {
                        debug.trace("kmipserver", className, methodName, "attempting key transformation");
                        // Expands PKCS#1 or PKCS#8 material into transparent RSA private key
                        // components through produceTransparentKey; the object is labelled type 4.
                        KMIPTransparentKeyMaterial pKey = crypto.produceTransparentKey(keyBytes);
                        debug.trace("kmipserver", className, methodName, "survived key transformation");
                        KMIPKeyBlock block = new KMIPKeyBlock(null, pKey, 
                                                              4 /* RSA */,
                                                              ((Length.LengthValue)key.getLength2().getValue()).getValue());
                        retVal = new KMIPKey(4, key.getUUID(), block);
                    }
                    catch (InvalidKeyException ike) {
                        debug.trace("kmipserver", className, methodName, ike);
                        String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                        throw new KMIPException(16,
                                                "Can not convert to " + targetName + " format");
                    }
                }
                else if ((origFormat == 3 ||   // PKCS1
                          origFormat == 5 ) && // X509
                         keyFormat == 11) { // conversion to TRANSPARENT_RSA_PUBLIC_KEY format
                    try {
                        debug.trace("kmipserver", className, methodName, "attempting key transformation");
                        // The same expansion for public material, labelled object type 3.
                        KMIPTransparentKeyMaterial pKey = crypto.produceTransparentKey(keyBytes);
                        debug.trace("kmipserver", className, methodName, "survived key transformation");
                        KMIPKeyBlock block = new KMIPKeyBlock(null, pKey,
                                                               4 /* RSA */,
                                                               ((Length.LengthValue)key.getLength2().getValue()).getValue());
                        retVal = new KMIPKey(3, key.getUUID(), block);
                    }
                    catch (InvalidKeyException ike) {
                        debug.trace("kmipserver", className, methodName, ike);
                        String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                        throw new KMIPException(16,
                                                "Can not convert to " + targetName + " format");
                    }
                }
                else {
                    // Every other stored and requested pair is refused with code 16 and the target
                    // format's name. Asking a raw symmetric key for PKCS#8 (1 to 4) is one
                    // example.
                    String targetName = KeyFormat.values()[keyFormat.intValue()].toString();
                    throw new KMIPException(16,
                                            "Can not convert to " + targetName + " format");
                }
                break;
            }
            case 6: {
                // Templates must carry a UUID, which becomes the template object's identifier.
                String typeName = Utilities.getObjectTypeAsString(objectType);
                String uniqueID = kmipObject.getUUID();
                if (uniqueID == null) {
                    debug.trace("kmipserver", className, methodName,
                                "Error: " +
                                    typeName +
                                    " does not have a UUID");
                    throw new KMIPException(
                            256,
                            tpr.getString("CTGKM1520E"));
                }

                // The attributes come from getObjectAttributes and are converted for the client's
                // protocol version.
                ArrayList<KMIPAttribute> attrs =
                    AttributeUtilities.convertToKMIPAttributes(getObjectAttributes(kmipObject), true, getVersion(context));
                retVal = new KMIPTemplate(uniqueID, attrs);
                break;
            }
            case 7: {
                // Secret data always goes out as an opaque (2) block with no algorithm or length,
                // and keeps its secret data type.
                SecretData secretData = (SecretData)kmipObject;
                int secretDataType = secretData.getType();
                byte[] secretBytes = secretData.getKeyMaterial().getEncoded();
                if (secretBytes == null) {
                    debug.trace("kmipserver", className, methodName,
                                "Error:No secret data included with key");
                    throw new KMIPException(
                            256,
                            tpr.getString("CTGKM1520E"));
                }
                KMIPKeyBlock secretDataBlock =
                    new KMIPKeyBlock(2 /* OPAQUE */, secretBytes, null, null);
                retVal = new KMIPSecretData(secretData.getUUID(), secretDataType, secretDataBlock);
                break;
            }
            // Any other object type fails with code 8 and CTGKM1507E.
            default:
                throw new KMIPException(
                        8,
                        tpr.getString("CTGKM1507E"));
        }

        return retVal;
    }

    /**
     * Serves Get with a key wrapping specification. It fetches the object and renders it in its
     * default format. It validates the cryptographic parameters of the named encryption and
     * MAC/signature keys against the keys' stored ones, optionally gathers the requested
     * attributes, and hands everything to crypto.wrap. Each wrapping key is looked up twice: once
     * here for the parameter check and again in getEncryptionKey or getMACSignatureKey.
     */
    protected KMIPManagedObject getWrapped(String uniqueIdentifier,
    		KMIPKeyWrappingSpecification keyWrappingSpecification,
    		KMIPSessionContext context, KMIPMessageExtension extension) throws KMIPException {
        KMIPUserSession uSession = null;
        KMIPObject kmipObject = null;


        try {
            uSession = fillInKMIPUserSession(context);
            kmipObject = service.get(uniqueIdentifier, uSession);
            if (kmipObject == null) {
                // Thrown inside the try, so handleException rethrows it as it is and the client
                // sees code 1.
                throw new KMIPException(1, tpr.getString("CTGKM1511E"));
            } 
        }
        catch (Exception e) {
      
            debug.trace("kmipserver", CLASS_NAME, "get", e);
            handleException(e);
            throw new KMIPException(
                                    256,
                                    tpr.getString("CTGKM1520E"));

        }
        // Wrapping always starts from the default key format; Get's key format argument never
        // reaches this method.
        KMIPManagedObject wrapMe = getKMIPRepresentation(kmipObject, uniqueIdentifier, null, context, extension);

        Integer encodingOption = null;
        // Only a 1.1 wrapping specification carries an encoding option; otherwise it stays null.
        if (keyWrappingSpecification instanceof KMIPv11KeyWrappingSpecification) {
            encodingOption = ((KMIPv11KeyWrappingSpecification)keyWrappingSpecification).getEncodingOption();
        }

        String encryptionKeyUniqueIdentifier = keyWrappingSpecification.getEncryptionKeyUniqueIdentifier();
        String macSignKeyUniqueIdentifier = keyWrappingSpecification.getMacSignKeyUniqueIdentifier();
        CryptographicParameters encryptionKeyCryptographicParameters = 
            keyWrappingSpecification.getEncryptionKeyCryptographicParameters();
        CryptographicParameters macSignatureKeyCryptographicParameters = 
            keyWrappingSpecification.getMacSignatureKeyCryptographicParameters();

        KMIPObject checkParamsObject = null;
        // A named encryption key must exist. The parameters returned by
        // AdapterUtilities.checkCryptoParameters, given the requested and the key's stored
        // parameters, replace the requested ones.
        if (encryptionKeyUniqueIdentifier != null) {
            try {
                checkParamsObject = service.get(encryptionKeyUniqueIdentifier, uSession);
            }
            catch (KLMException e) {
                debug.trace("kmipserver", CLASS_NAME, "get", e);
                handleException(e);
                throw new KMIPException(
                                        256,
                                        tpr.getString("CTGKM1520E"));

            }
            // A missing encryption key gives code 1 and names the identifier.
            if (checkParamsObject == null) {
                throw new KMIPException(1,
                                        MessageFormat.format("Encryption Key not found (Unique Identifier: {0})", encryptionKeyUniqueIdentifier));
            }
            encryptionKeyCryptographicParameters = 
                AdapterUtilities.checkCryptoParameters(context,
                                                       encryptionKeyCryptographicParameters, checkParamsObject.getParameters());
            checkParamsObject = null;
        }
        if (macSignKeyUniqueIdentifier != null) {
            try {
                checkParamsObject = service.get(macSignKeyUniqueIdentifier, uSession);
            }
            catch (KLMException e) {
                debug.trace("kmipserver", CLASS_NAME, "get", e);
                handleException(e);
                throw new KMIPException(
                                        256,
                                        tpr.getString("CTGKM1520E"));

            }
            if (checkParamsObject == null) {
                throw new KMIPException(1,
                                        MessageFormat.format("MAC/signature Key not found (Unique Identifier: {0})", macSignKeyUniqueIdentifier));
            }
            macSignatureKeyCryptographicParameters = 
                AdapterUtilities.checkCryptoParameters(context, 
                                                       macSignatureKeyCryptographicParameters, checkParamsObject.getParameters());
            checkParamsObject = null;
        }

        // The wrapping data echoes the method and both key identifiers with their checked
        // parameters, plus the encoding option; the two other fields are left null.
        KMIPKeyWrappingData wrappingData = 
            new KMIPv11KeyWrappingData(keyWrappingSpecification.getWrappingMethod(), 
                                       encryptionKeyUniqueIdentifier, 
                                       encryptionKeyCryptographicParameters, 
                                       macSignKeyUniqueIdentifier, 
                                       macSignatureKeyCryptographicParameters,
                                       null,
                                       null,
                                       encodingOption);

        KMIPAttribute[] attrib = null;

        // Attributes to wrap with the key. The named attributes are fetched from the backend and
        // converted for the client's version; when none come back, attrib stays null rather than
        // becoming an empty array.
        String[] attributeNames = keyWrappingSpecification.getAttributeNames();
        if (attributeNames != null) {
            ArrayList<KMIPAttribute> retAttrList = new ArrayList<KMIPAttribute>();
            ArrayList<String> idNameList = new ArrayList<String>();
            for (int fill = 0; fill < attributeNames.length; fill++) {
                idNameList.add(attributeNames[fill]);
            }

            try {
                ArrayList<Attribute> retList = service.getAttributes(uniqueIdentifier, idNameList, uSession);
                ArrayList<KMIPAttribute> mapAttr = AttributeUtilities.convertToKMIPAttributes(retList, true, getVersion(context));
                if (mapAttr != null && mapAttr.size() > 0) {
                    retAttrList.addAll(mapAttr);
                }
                if (retAttrList.size() > 0) {
                    attrib = new KMIPAttribute[retAttrList.size()];
                    for (int i=0; i<retAttrList.size(); i++) {
                        attrib[i] = retAttrList.get(i);
                    }
                }
            }
            catch (KLMException e) {
                debug.trace("kmipserver", CLASS_NAME, "getAttributes", e);
                handleException(e);
                throw new KMIPException(
                                        256,
                                        tpr.getString("CTGKM1520E"));

            }
        }

        // Either key is null when its identifier was not given, and crypto.wrap receives it that
        // way.
        KMIPKey encryptKey = getEncryptionKey(wrappingData, context, extension);
        KMIPKey signatureKey = getMACSignatureKey(wrappingData, context, extension);

        try { 
            return crypto.wrap(wrapMe, encryptKey, signatureKey, wrappingData, attrib);
        }
        catch (Exception e) {
            // KMIPExceptions from the crypto helper pass through; anything else becomes code 10
            // with the underlying message.
            if (e instanceof KMIPException) {
                throw (KMIPException)e;
            }
            e.printStackTrace();
            throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
        }
    }

    /**
     * Resolves the wrapping data's encryption key to its KMIP form in the default format. It
     * returns null when no identifier is given. A missing object or a non-key object fails with
     * code 1, and a backend error with code 10.
     */
    protected KMIPKey getEncryptionKey(KMIPKeyWrappingData keyWrappingData,
    		KMIPSessionContext context, KMIPMessageExtension extension) throws KMIPException {
        String encryptionKeyUniqueIdentifier = keyWrappingData.getEncryptionKeyUniqueIdentifier();
        if (encryptionKeyUniqueIdentifier == null) {
            return null;
        }

        KMIPObject keyObject = null;

        try {
            // A new user session is built for this lookup.
            keyObject = service.get(encryptionKeyUniqueIdentifier, fillInKMIPUserSession(context));
        }
        catch (KLMException e) {
            throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
        }

        KMIPManagedObject encryptionObject = null;
        if (keyObject != null) {
            if ( keyObject != null && keyObject instanceof KLMKey) {
                encryptionObject = getKMIPRepresentation(keyObject, encryptionKeyUniqueIdentifier, null, context, extension);
            }
            else {
                throw new KMIPException(
                                        1,
                                        "Encryption Key Unique Identifier is not the Unique Identifier of a Key");
            }
        }
        else {
            throw new KMIPException(
                                    1,
                                    "No Key found with the Encryption Key Unique Identifier");
        }

        KMIPKey encryptionKey = (KMIPKey)encryptionObject;
        return encryptionKey;
    }

    /**
     * Chooses the key that undoes a wrap made with the named encryption key. A symmetric key (type
     * 2) is its own decryption key. For a public or private key it reads the key's Link attributes
     * through getAttributes and follows the first link of the opposite kind. The wrapping data
     * must name an encryption key.
     */
    protected KMIPKey getDecryptionKey(KMIPKeyWrappingData keyWrappingData,
                                       KMIPSessionContext context, KMIPMessageExtension extension) throws KMIPException {
        KMIPKey encryptionKey = getEncryptionKey(keyWrappingData, context, extension);
        int encryptionKeyObjectType = encryptionKey.getObjectType();
        switch (encryptionKeyObjectType) {
            case 2: {
                break;
            }
            case 4 :
            case 3 : {
                String attributeName = "Link";
                ArrayList<String> attributeNames = new ArrayList<String>();
                attributeNames.add(attributeName);

                // Going through this class's getAttributes means the Link list is filtered for the
                // client's protocol version, like any Get Attributes response.
                ArrayList<KMIPAttribute> attributes = getAttributes(encryptionKey.getUniqueIdentifier(), attributeNames, context, extension).getAttributes();
                Iterator<KMIPAttribute> iterator = attributes.iterator();
                encryptionKey = null;
                while (iterator.hasNext()) {
                    KMIPAttribute attribute = iterator.next();
                    Link value = (Link)attribute.getValue();
                    // Per the note below, a private key (type 4) looks for link type 258 and a
                    // public key (type 3) for link type 259. So a wrap made with a public key
                    // leads to its linked private key for unwrapping; other links are skipped.
                    String theDUI = value.getLinkedObjectIdentifier();
                    // a private key pairs with its public key link, a public key with its private key link
                    if (encryptionKeyObjectType == 4 ?
                        value.getLinkType().intValue() != 258 :
                        value.getLinkType().intValue() != 259) {
                        continue;
                    }

                    KMIPObject keyObject = null;

                    try {
                        keyObject = service.get(theDUI, fillInKMIPUserSession(context));
                    }
                    catch (KLMException e) {
                        throw new KMIPException(10, "Error unwrapping object: " + e.getMessage(), e);
                    }
                    KMIPManagedObject decryptionObject = null;
                    if (keyObject != null) {
                        if (keyObject instanceof KLMKey) {
                            decryptionObject = getKMIPRepresentation(keyObject, theDUI, null, context, extension);
                        }
                        else {
                            throw new KMIPException(
                                                    1,
                                                    "Decryption Key Unique Identifier is not the Unique Identifier of a Key");
                        }
                    }
                    else {
                        throw new KMIPException(
                                                1,
                                                "No Key found with the Decryption Key Unique Identifier");
                    }

                    encryptionKey = (KMIPKey)decryptionObject;
                    // The first matching link wins; later links of the same type are not examined.
                    break;
                }
                // encryptionKey was nulled before the loop, so a null here means no link of the
                // required type existed.
                if (encryptionKey == null) {
                    throw new KMIPException(1,
                                            "No Decryption Key found to go with the Encryption Key Unique Identifier");
                }
                break;
            }
            // Certificates, templates and secret data cannot act as unwrapping keys; they fail
            // with code 10.
            default: {
                throw new KMIPException(10, "Error unwrapping object: don't know how to unwrap with OBJECT_TYPE " + encryptionKey.getObjectType());
            }
        }
        return encryptionKey;
    }

    /**
     * Like getEncryptionKey, but for the MAC/signature key. It returns null when no key is named,
     * fails with code 1 when the object is not a key, and with code 10 when no object is found.
     */
    protected KMIPKey getMACSignatureKey(KMIPKeyWrappingData keyWrappingData,
                                         KMIPSessionContext context, KMIPMessageExtension extension) throws KMIPException {
        String macSignatureKeyUniqueIdentifier = keyWrappingData.getMacSignatureKeyUniqueIdentifier();
        if (macSignatureKeyUniqueIdentifier == null) {
            return null;
        }

        KMIPObject keyObject = null;

        try {
            keyObject = service.get(macSignatureKeyUniqueIdentifier, fillInKMIPUserSession(context));
        }
        catch (KLMException e) {
            throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
        }

        KMIPManagedObject signatureObject = null;
        if (keyObject != null) {
            if ( keyObject != null && keyObject instanceof KLMKey) {
                signatureObject = getKMIPRepresentation(keyObject, macSignatureKeyUniqueIdentifier, null, context, extension);
            }
            else {
                throw new KMIPException(
                                        1,
                                        "MAC/Signature Key Unique Identifier is not the Unique Identifier of a Key");
            }
        }
        else {
            throw new KMIPException(10,
                                    "No Key found with the MAC/Signature Key Unique Identifier");
        }

        KMIPKey signatureKey = (KMIPKey)signatureObject;
        return signatureKey;
    }

    /**
     * Locate without a storage status mask. It converts the search attributes and lets the backend
     * apply the maximum and offset; failures are mapped through handleException.
     */
    @Override
    public String[] locate(Integer maximumItems, Integer offsetItems, KMIPAttribute[] attributes,
                         KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        String className = CLASS_NAME;
        String methodName = "locate";

        AttributeUtilities.TKLMVObjsArray attrArray = null;
        rejectCriticalMessageExtension(context, extension);
        try {
            attrArray = AttributeUtilities.convertToVobjects(attributes, false, true, getVersion(context));
            KMIPUserSession uSession = fillInKMIPUserSession(context);
            return service.locate(maximumItems, offsetItems, attrArray.getTKLMAttrsArray(), uSession);
        }
        catch (Exception e) {
            debug.trace("kmipserver", className, methodName, e);
            handleException(e);
            throw new KMIPException(
                                    256, tpr.getString("CTGKM1520E"));

        }
    }

    /**
     * Locate with a storage status mask. A maximum of 0 returns null without calling the backend.
     * A mask of exactly 1 adds a Fresh=true criterion; any other mask, including combined bits, is
     * ignored.
     */
    @Override
    public String[] locate(Integer maximumItems, Integer offsetItems,
			Integer storageStatusMask, KMIPAttribute[] attributes,
			KMIPSessionContext context, KMIPMessageExtension extension)
			throws KMIPPendingException, KMIPException {
		String className = CLASS_NAME;
        String methodName = "locate";

        AttributeUtilities.TKLMVObjsArray attrArray = null;
        rejectCriticalMessageExtension(context, extension);

        if (maximumItems != null && maximumItems==0) {
            return null;
        }

        try {
            // storage status mask 1: only fresh objects are wanted
            if (storageStatusMask != null &&
                storageStatusMask == 1) {
                int max = 0;
                if (attributes != null && attributes.length > 0) {
                    max = attributes.length;
                }
                // Copies the caller's criteria into an array one longer and puts Fresh last. Two
                // criteria give an array of three with Fresh at index 2; no criteria give an array
                // holding only Fresh. The caller's array is not modified.
                KMIPAttribute[] newVals = new KMIPAttribute[max+1];
                if (attributes != null && attributes.length > 0) {
                    System.arraycopy(attributes, 0, newVals, 0, max);
                }
                newVals[max] = new KMIPv11Attribute
                    ("Fresh", null, new Fresh(true));
                attributes = newVals;
			}
			/* Any other storage status mask is ignored */

			attrArray = AttributeUtilities.convertToVobjects(attributes, false,
					true, getVersion(context));
			KMIPUserSession uSession = fillInKMIPUserSession(context);
			return service.locate(maximumItems, offsetItems,
					attrArray.getTKLMAttrsArray(), uSession);
		} catch (Exception e) {
			debug.trace("kmipserver", className, methodName, e);
			handleException(e);
			throw new KMIPException(256,
					tpr.getString("CTGKM1520E"));

		}
	}

    /**
     * Always refuses with code 5 after the extension check.
     */
    private String[] locateSynchronous(Integer maximumItems, Integer offsetItems,
                                     Integer locateAsynchronousMaximumItems,
                                     KMIPAttribute[] attributes,
                                     KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(
                5,
                tpr.getString("CTGKM1520E"));
    }

    @Override
    public String[] locate(byte[] correlationValue, KMIPSessionContext context,
                         KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Recover is refused with code 5 and CTGKM1515E.
     */
    @Override
    public String recover(String uniqueIdentifier, KMIPSessionContext context,
                          KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(5, tpr.getString("CTGKM1515E"));
    }

    @Override
    public String recover(byte[] correlationValue, KMIPSessionContext context,
    		KMIPMessageExtension extension) throws KMIPException, KMIPPendingException {
    	throw new KMIPException(5, tpr.getString("CTGKM1515E"));
    }

    /**
     * Archive is refused with code 5.
     */
    @Override
    public String archive(String uniqueIdentifier, KMIPSessionContext context,
            KMIPMessageExtension extension) throws KMIPException, KMIPPendingException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(5, "CTGKM1515E");
    }

    @Override
    public String archive(byte[] correlationValue, KMIPSessionContext context,
            KMIPMessageExtension extension) throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(5, tpr.getString("CTGKM1515E"));
    }

    /**
     * No operation is ever pending, so there is nothing to cancel; code 1.
     */
    @Override
    public int cancel(byte[] correlationValue, KMIPSessionContext context,
                      KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    @Override
    public CertifyResponse certify(byte[] correlationValue, KMIPSessionContext context,
                                   KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Certify logs the incoming attributes and names, converts them, and asks the backend to
     * certify the identified object with the supplied certificate bytes. Names are converted only
     * when present; otherwise null is passed. Only KLMException is caught, and its own message is
     * used when handleException does not recognize it.
     */
    @Override
    public CertifyResponse certify(String uniqueIdentifier, int certificateType, byte[] certificate,
                                   Name[] names, KMIPAttribute[] attributes,
                                   KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        String methodName = "certify";

        // Logging runs before the extension check, and each attribute needs a non-null value for
        // its toString.
        if (attributes != null)
        	for (int i = 0; i < attributes.length; i++) {
        		debug.trace("kmipserver", CLASS_NAME, "certify:attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
        	}
        if (names != null)
        	for (int i = 0; i < names.length; i++) {
        		debug.trace("kmipserver", CLASS_NAME, "certify:Templates", names[i].getName());
        	}

        rejectCriticalMessageExtension(context, extension);

        try {
        	KMIPUserSession uSession = fillInKMIPUserSession(context);

        	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmNames = null;
        	if (names != null && names.length > 0) {
        		tklmNames = AttributeUtilities.convertToVNames(names);
        	}

        	AttributeUtilities.TKLMVObjsArray attributeArray = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
        	Attribute[] tklmAttributes = attributeArray.getTKLMAttrsArray();
        	ArrayList<Attribute> returnAttributes = new ArrayList<Attribute>();
        	// The backend fills returnAttributes with the attributes it set, and these are
        	// converted back for the response.
        	KMIPObject cryptoObject = service.certify(uniqueIdentifier, certificateType, tklmNames, tklmAttributes, certificate, returnAttributes, uSession);
        	return new CertifyResponse(cryptoObject.getUUID(), AttributeUtilities.convertToKMIPAttributes(returnAttributes, true, getVersion(context)));
        } catch ( KLMException klme) {
        	debug.trace("kmipserver", CLASS_NAME, methodName, klme);
            handleException(klme);
        	throw new KMIPException(256, klme.getMessage());
        }

    }

    @Override
    public CreateResponse create(byte[] correlationValue, KMIPSessionContext context,
                                 KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Create supports only symmetric keys (type 2). Other types are refused with the same
     * no-outstanding-operation error that correlation-value calls use. Attribute conversion and
     * session setup run outside the try, so their exceptions propagate without handleException
     * mapping.
     */
    @Override
    public CreateResponse create(int objectType, Name[] names, KMIPAttribute[] attributes,
                                 KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPPendingException, KMIPException {

        String className = CLASS_NAME;
        String methodName = "create";

        AttributeUtilities.TKLMVObjsArray attrArray = null;
        rejectCriticalMessageExtension(context, extension);
        attrArray = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));

        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmNames = null;
        if (names != null && names.length > 0) {
        	tklmNames = AttributeUtilities.convertToVNames(names);
        }

        KMIPUserSession uSession = fillInKMIPUserSession(context);

        String objectTypeString = (AdapterUtilities.getTKLMObjectType(objectType)).name();
        ArrayList<Attribute> returnAttributes = null;

        switch (objectType) {
            case 2 : // only symmetric keys can be created
                try {
                returnAttributes = new ArrayList<Attribute>();
                    KMIPObject cryptoObject =
                        service.create(tklmNames,
                                       attrArray.getTKLMAttrsArray(),
                                       returnAttributes,
                                       uSession);
                    debug.trace("kmipserver", className, methodName,
                                "objectype string=" + objectTypeString);
                    // The response carries the requested type, the new UUID and the attributes the
                    // backend reports having set.
                    CreateResponse response = new CreateResponse(objectType, cryptoObject.getUUID(), AttributeUtilities.convertToKMIPAttributes(returnAttributes, true, getVersion(context)));
                    return response;
                } catch (KLMException klme) {
                    debug.trace("kmipserver", className, methodName, klme);
                    handleException(klme);
                    throw new KMIPException(256, klme.getMessage());
                }

            default:
                throw noOutstandingOperationException();
        }
    }

    @Override
    public CreateKeyPairResponse createKeyPair(byte[] correlationValue,
                                               KMIPSessionContext context,
                                               KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * CreateKeyPair converts the private, public and common attributes and names separately, lets
     * the backend create both keys, and returns their UUIDs with the attributes set on each.
     * Unlike create, names are converted even when empty or null. Everything before the service
     * call runs outside the try.
     */
    @Override
    public CreateKeyPairResponse createKeyPair(Name[] privateKeyNames,
                                               KMIPAttribute[] privateKeyAttributes,
                                               Name[] publicKeyNames,
                                               KMIPAttribute[] publicKeyAttributes,
                                               Name[] commonNames, KMIPAttribute[] commonAttributes,
                                               KMIPKeyWrappingData keyWrappingSpecification,
                                               ArrayList<KMIPAttribute> privateKeyReturnAttributes,
                                               ArrayList<KMIPAttribute> publicKeyReturnAttributes,
                                               KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        String className = CLASS_NAME;
        String methodName = "createKeyPair";

        AttributeUtilities.TKLMVObjsArray privateKeyAttributeArray,
                                   publicKeyAttributeArray,
                                   commonAttributeArray;
        rejectCriticalMessageExtension(context, extension);

        privateKeyAttributeArray = AttributeUtilities.convertToVobjects(privateKeyAttributes, true, getVersion(context));
        Name[] tmpPrivateKeyNames = privateKeyNames;
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmPrivateKeyNames = AttributeUtilities.convertToVNames(tmpPrivateKeyNames);

        publicKeyAttributeArray = AttributeUtilities.convertToVobjects(publicKeyAttributes, true, getVersion(context));
        Name[] tmpPublicKeyNames = publicKeyNames;
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmPublicKeyNames = AttributeUtilities.convertToVNames(tmpPublicKeyNames);

        commonAttributeArray =  AttributeUtilities.convertToVobjects(commonAttributes, true, getVersion(context));
        Name[] tmpCommonNames = commonNames;
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmCommonNames = AttributeUtilities.convertToVNames(tmpCommonNames);

        KMIPUserSession uSession = fillInKMIPUserSession(context);

        CreateKeyPairResponse response = null;
        try {
            ArrayList<Attribute> privAttr = new ArrayList<Attribute>();
            ArrayList<Attribute> pubAttr = new ArrayList<Attribute>();
            KLMKey[] keyPair =
                service.createKeyPair(tklmPrivateKeyNames,
                                      privateKeyAttributeArray.getTKLMAttrsArray(),
                                      tklmPublicKeyNames,
                                      publicKeyAttributeArray.getTKLMAttrsArray(),
                                      tklmCommonNames,
                                      commonAttributeArray.getTKLMAttrsArray(),
                                      privAttr,
                                      pubAttr,
                                      uSession);
            // The backend returns the private key first and the public key second.
            String privateKeyUUID = keyPair[0].getUUID();
            String publicKeyUUID = keyPair[1].getUUID();
            debug.trace("kmipserver", className, methodName,
                        "returns " + privateKeyUUID + ", " + publicKeyUUID);
            debug.trace("kmipserver", className, methodName,
                        "returns " + privAttr.size() + " private attributes");
            debug.trace("kmipserver", className, methodName,
                        "returns " + pubAttr.size() + " public attributes");
            // Each key's returned attributes are converted separately for the client's version.
            response = new CreateKeyPairResponse(privateKeyUUID, publicKeyUUID, 
                                                 AttributeUtilities.convertToKMIPAttributes(privAttr, true, getVersion(context)), 
                                                 AttributeUtilities.convertToKMIPAttributes(pubAttr, true, getVersion(context)));
        } catch (KLMException klme) {
            debug.trace("kmipserver", className, methodName, klme);
            handleException(klme);
            throw new KMIPException(256, klme.getMessage());
        }
        debug.exit("kmipserver", className, methodName);
        return response;
    }

    @Override
    public String destroy(byte[] correlationValue, KMIPSessionContext context,
                        KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Destroy returns the identifier it was given once the backend succeeds.
     */
    @Override
    public String destroy(String uniqueIdentifier, KMIPSessionContext context,
                        KMIPMessageExtension extension)
            throws KMIPException {

        rejectCriticalMessageExtension(context, extension);
        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);
            service.destroy(uniqueIdentifier, uSession);
            return uniqueIdentifier;
        } catch (Exception e) {
            debug.trace("keystore", CLASS_NAME, "destroy", e);
            handleException(e);
            throw new KMIPException(
                                    256,
                                    tpr.getString("CTGKM1520E"));
        }
    }

    /**
     * Returns those of the server's versions that the client listed, newest first, whatever the
     * client's order. A client listing 1.0 and 1.2 gets 1.2 then 1.0, and one listing only 2.0
     * gets an empty list. A null or empty list returns all three.
     */
    @Override
    public ArrayList<KMIPProtocolVersion> discoverVersions(ArrayList<KMIPProtocolVersion> protocolVersion,
                                                           KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        ArrayList<KMIPProtocolVersion> retVersions = new ArrayList<KMIPProtocolVersion>();
        if (protocolVersion == null || protocolVersion.size()== 0) {
            retVersions.add(kmipv12);
            retVersions.add(kmipv11);
            retVersions.add(kmipv10);
            return retVersions;
        }
        KMIPProtocolVersion[] known = new KMIPProtocolVersion[] {kmipv12, kmipv11, kmipv10};

        for (int i=0; i<known.length; i++) {
            if (contains(protocolVersion, known[i])) {
                retVersions.add(known[i]);
            }
        }
        return retVersions;
    }

    @Override
    public ArrayList<KMIPProtocolVersion> discoverVersions(byte[] correlationValue,
                                                 KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    @Override
    public RecertifyResponse recertify(byte[] correlationValue, KMIPSessionContext context,
                                       KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Recertify mirrors certify, with a validity interval passed through to the backend. Here the
     * logging and extension check sit inside the try, but only KLMException is caught there.
     */
    @Override
    public RecertifyResponse recertify(String uniqueIdentifier, int certificateType, byte[] certificate,
                                       Integer validityInterval, Name[] names, KMIPAttribute[] attributes,
                                       KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        String methodName = "recertify";
        try {
        	if (attributes != null)
        		for (int i = 0; i < attributes.length; i++) {
        			debug.trace("kmipserver", CLASS_NAME, methodName, attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
        		}
        	if (names != null)
        		for (int i = 0; i < names.length; i++) {
        			debug.trace("kmipserver", CLASS_NAME, methodName, names[i].getName());
        		}

        	rejectCriticalMessageExtension(context, extension);

        	KMIPUserSession uSession = fillInKMIPUserSession(context);

        	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmNames = null;
        	if (names != null && names.length > 0) {
        		tklmNames = AttributeUtilities.convertToVNames(names);
        	}

        	AttributeUtilities.TKLMVObjsArray attributeArray = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
        	Attribute[] tklmAttributes = attributeArray.getTKLMAttrsArray();
        	ArrayList<Attribute> returnAttributes = new ArrayList<Attribute>();
        	KMIPObject cryptoObject = service.recertify(uniqueIdentifier, certificateType, validityInterval, tklmNames, tklmAttributes, certificate, returnAttributes, uSession);
        	return new RecertifyResponse(cryptoObject.getUUID(), AttributeUtilities.convertToKMIPAttributes(returnAttributes, true, getVersion(context)));
        } catch ( KLMException klme) {
        	debug.trace("kmipserver", CLASS_NAME, methodName, klme);
            handleException(klme);
        	throw new KMIPException(256, klme.getMessage());
        }
    }

    @Override
    public RekeyResponse rekey(byte[] correlationValue, KMIPSessionContext context,
                               KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Rekey converts names and attributes and asks the backend to replace the object using the
     * given offset. It returns the new UUID with the attributes the backend set. Every exception
     * is mapped, and unrecognized ones get a fixed rekey failure message.
     */
    @Override
    public RekeyResponse rekey(String uniqueIdentifier, Integer offset, Name[] names,
                               KMIPAttribute[] attributes,
                               KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        debug.entry("kmipserver", CLASS_NAME, "rekey");

        if (attributes != null)
        	for (int i = 0; i < attributes.length; i++) {
        		debug.trace("kmipserver", CLASS_NAME, "rekey:Attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
        	}
        if (names != null)
        	for (int i = 0; i < names.length; i++) {
        		debug.trace("kmipserver", CLASS_NAME, "rekey:Templates", names[i].getName());
        	}

        rejectCriticalMessageExtension(context, extension);
        RekeyResponse returnValue = null;

        ArrayList<Attribute> returnAttributes = new ArrayList<Attribute>();

        try {
        	KMIPUserSession uSession = fillInKMIPUserSession(context);

        	AttributeUtilities.TKLMVObjsArray attributeArray = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));

        	Attribute[] tklmAttributes = attributeArray.getTKLMAttrsArray();

        	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmNames = null;
        	if (names != null && names.length > 0) {
        		tklmNames = AttributeUtilities.convertToVNames(names);
        	}

        	HashMap attributeMap = AttributeUtilities.convertToVobjects(attributes, getVersion(context));

        	int cryptoLength = -1;
        	String cryptoAlgorithm = null;

        	if (attributeMap != null) {
        		Length lengthAttr = (Length)attributeMap.get("Cryptographic Length");
        		if (lengthAttr != null)
        			cryptoLength = ((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length.LengthValue)lengthAttr.getValue()).getValue();

        		Algorithm algAttr = (Algorithm)attributeMap.get("Cryptographic Algorithm");
        		if (algAttr != null)
        			cryptoAlgorithm = ((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm.AlgorithmValue)algAttr.getValue()).getValue();

        	}




            String theString[] = null;
            if (names != null && names.length > 0) {
                theString = new String[names.length];
                for (int i=0; i<names.length; i++) {
                    theString[i] = names[i].getName();
                }
                debug.trace("kmipserver", CLASS_NAME, "rekey", "Got templates");
            }

            debug.trace("kmipserver", CLASS_NAME, "rekey", "calling service");

            // The offset is handed to the backend unchanged, and returnAttributes is filled by the
            // call.
            String newUniqueIdentfier =
                service.rekey(uniqueIdentifier,
                              offset,
                              tklmNames,
                              tklmAttributes,
                              returnAttributes, uSession);

            debug.trace("kmipserver", CLASS_NAME, "rekey", "returned UUID of " + newUniqueIdentfier);
            returnValue =
                new RekeyResponse(newUniqueIdentfier, AttributeUtilities.convertToKMIPAttributes(returnAttributes, true, getVersion(context)));

		} catch (Exception e) {

			debug.trace("kmipserver", CLASS_NAME, "rekey", e);
			handleException(e);
			throw new KMIPException(256,
									"Managed object could not be rekeyed");

		}
		return returnValue;
	}

	/**
	 * RekeyKeyPair, gated by checkVersion with 1.1. Private, public and common names and
	 * attributes each go through MappingAttrsAndNames, so empty inputs reach the backend as null.
	 * The result array holds the new private UUID first and the new public UUID second.
	 */
	@Override
	public RekeyKeyPairResponse rekeyKeyPair(String privateKeyUniqueIdentifier,
			Integer offset, Name[] privateKeyNames,
			KMIPAttribute[] privateKeyAttributes, Name[] publicKeyNames,
			KMIPAttribute[] publicKeyAttributes, Name[] commonNames,
			KMIPAttribute[] commonAttributes,
			ArrayList<KMIPAttribute> privateKeyReturnAttributes,
			ArrayList<KMIPAttribute> publicKeyReturnAttributes, KMIPSessionContext context,
			KMIPMessageExtension extension) throws KMIPException {
           	String className = CLASS_NAME;
        	String methodName = "rekeyKeyPair";

        	// The version and extension checks run before the try and throw their KMIPExceptions
        	// directly.
        	checkVersion(context, 1, 1);
        	rejectCriticalMessageExtension(context, extension);

        	debug.entry("kmipserver", CLASS_NAME, methodName);

        	RekeyKeyPairResponse returnValue = null;

        	ArrayList<Attribute> returnPrivateAttributes = new ArrayList<Attribute>();
        	ArrayList<Attribute> returnPublicAttributes = new ArrayList<Attribute>();

        	try {
        		KMIPUserSession uSession = fillInKMIPUserSession(context);

        		MappingAttrsAndNames privateStuff = new
        			MappingAttrsAndNames().mapNamesAndAttrs(context, methodName,
        										privateKeyNames, privateKeyAttributes);
        		MappingAttrsAndNames publicStuff = new
        			MappingAttrsAndNames().mapNamesAndAttrs(context, methodName,
        										publicKeyNames, publicKeyAttributes);
        		MappingAttrsAndNames commonStuff = new
        			MappingAttrsAndNames().mapNamesAndAttrs(context, methodName,
        										commonNames, commonAttributes);

        		int cryptoLength = -1;
        		String cryptoAlgorithm = null;

                debug.trace("kmipserver", CLASS_NAME, methodName, "calling service");

                // rekeyKeyPair returns the new private and public key UUIDs
        		String [] newUniqueIdentfiers =
        			service.rekeyKeyPair(privateKeyUniqueIdentifier, offset,
        					privateStuff.getNames(),privateStuff.getAttrs(),
        					publicStuff.getNames(), publicStuff.getAttrs(),
        					commonStuff.getNames(), commonStuff.getAttrs(),
        					returnPrivateAttributes, returnPublicAttributes, uSession);

        		debug.trace("kmipserver", CLASS_NAME, methodName,
        				"returned new private UUID of "
        				+ newUniqueIdentfiers[0]);
        		debug.trace("kmipserver", CLASS_NAME, methodName,
        				"returned new public UUID of "
        				+ newUniqueIdentfiers[1]);
        		returnValue = new RekeyKeyPairResponse
        			(newUniqueIdentfiers[0], newUniqueIdentfiers[1],
        					AttributeUtilities.convertToKMIPAttributes(returnPrivateAttributes, true, getVersion(context)),
        					AttributeUtilities.convertToKMIPAttributes(returnPublicAttributes, true, getVersion(context)));

        	} catch (Exception e) {

        		debug.trace("kmipserver", CLASS_NAME, methodName, e);
        		handleException(e);
        		throw new KMIPException(256,
        		"Managed object could not be rekeyed");

        	}
        	return returnValue;
	}

        /**
         * Holder for one group of converted names and attributes. As a static nested class it can
         * only use static members such as debug and getVersion.
         */
        private static class MappingAttrsAndNames {
            Attribute[] attrs = null;
            com.ibm.tklm.common.vobjects.kmip.attributes.Name[] names = null;

            /**
             * Returns a new holder rather than filling this one, so the instance it is called on
             * serves only as a factory. The arrays stay null when the input is null or empty, and
             * each attribute needs a non-null value for the trace.
             */
            MappingAttrsAndNames mapNamesAndAttrs(KMIPSessionContext context,
                                                  String methodName,
                                                  Name[] names,
                                                  KMIPAttribute[] attrs) throws KMIPException {
                MappingAttrsAndNames rval = new MappingAttrsAndNames();

                if (attrs != null)
                    for (int i = 0; i < attrs.length; i++) {
                        debug.trace("kmipserver", CLASS_NAME, methodName + ":Attributes",
                                    attrs[i].getName() +
                                    "attributes value=" +
                                    attrs[i].getValue().toString());
                    }
                if (names != null)
                    for (int i = 0; i < names.length; i++) {
                        debug.trace("kmipserver", CLASS_NAME, methodName + ":Templates", names[i].getName());
                    }
                if (attrs != null && attrs.length > 0) {
                    rval.attrs =
                        AttributeUtilities.convertToVobjects(attrs, true, getVersion(context)).getTKLMAttrsArray();
                }
                if (names != null && names.length > 0) {
                    rval.names = AttributeUtilities.convertToVNames(names);
                }
                return rval;
            }
            Attribute[] getAttrs() {
                return this.attrs;
            }
            com.ibm.tklm.common.vobjects.kmip.attributes.Name[] getNames() {
                return this.names;
            }
        }

    /**
     * Derive Key is refused with code 5 and CTGKM1515E.
     */
    @Override
    public DeriveKeyResponse deriveKey(int derivationMethod,
                                       String[] derivationIds, int derivationDataLength,
                                       KMIPDerivationParameters derivaitonParameters,
                                       Name[] names, KMIPAttribute[] attributes,
                                       KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPPendingException, KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(5,
                                tpr.getString("CTGKM1515E"));
    }

    @Override
    public DeriveKeyResponse deriveKey(byte[] correlationValue,
                                       KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    @Override
    public RegisterResponse register(byte[] correlationValue, KMIPSessionContext context,
                                     KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Register converts names and attributes, unwraps a wrapped key with getUnwrapped, and keeps
     * the unwrapped material as an alternate copy. It then handles each object type: certificates
     * are parsed as X.509, keys are checked against their format and object type and wrapped in
     * the matching secret-key class, templates are rebuilt from their attributes, and secret data
     * must be opaque. For keys, missing Cryptographic Algorithm and Length attributes are derived
     * from the key block and appended.
     */
    @Override
    public RegisterResponse register(int objectType, Name[] names,
                                     KMIPAttribute[] attributes,
                                     KMIPManagedObject kMIPObject,
                                     KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        debug.entry("kmipserver", CLASS_NAME, "register");
    	if (attributes != null)
    		for (int i = 0; i < attributes.length; i++) {
    			debug.trace("kmipserver", CLASS_NAME, "register:Attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
    		}
    	if (names != null)
    		for (int i = 0; i < names.length; i++) {
    			debug.trace("kmipserver", CLASS_NAME, "register:Templates", names[i].getName());
    		}

    	rejectCriticalMessageExtension(context, extension);
    	RegisterResponse returnValue = null;

    	// Filled by the backend with the attributes it set, then converted into the response.
    	ArrayList<Attribute> returnAttributes = new ArrayList<Attribute>();
    	// keyMaterial is used only for secret data; alternateKeyMaterial only for keys.
    	byte[] keyMaterial = null;
    	byte[] alternateKeyMaterial = null;

    	try {
    		KMIPUserSession uSession = fillInKMIPUserSession(context);

    		AttributeUtilities.TKLMVObjsArray attributeArray = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));

    		Attribute[] tklmAttributes = attributeArray.getTKLMAttrsArray();

    		com.ibm.tklm.common.vobjects.kmip.attributes.Name[] tklmNames = null;
    		if (names != null && names.length > 0) {
    			tklmNames = AttributeUtilities.convertToVNames(names);
    		}

    		HashMap attributeMap = AttributeUtilities.convertToVobjects(attributes, getVersion(context));

    		// -1 and null mean the request supplied no Cryptographic Length or Algorithm; the key
    		// branches derive values only in that case.
    		int cryptoLength = -1;
    		String cryptoAlgorithm = null;

    		if (attributeMap != null) {
    			Length lengthAttr = (Length)attributeMap.get("Cryptographic Length");
    			if (lengthAttr != null)
    				cryptoLength = ((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length.LengthValue)lengthAttr.getValue()).getValue();

    			Algorithm algAttr = (Algorithm)attributeMap.get("Cryptographic Algorithm");
    			if (algAttr != null)
    				cryptoAlgorithm = ((com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm.AlgorithmValue)algAttr.getValue()).getValue();

    		}

            // Only KMIPKey objects are unwrapped; the unwrapped object replaces the request's
            // object for every later step.
            if (kMIPObject != null &&
                kMIPObject instanceof KMIPKey) {
                KMIPKeyWrappingData wrappingData = ((KMIPKey)kMIPObject).getKeyBlock().getKeyWrappingData();
                if (wrappingData != null) {
                    // getUnwrapped's KMIPExceptions reach the outer catch and pass through
                    // handleException unchanged.
                    kMIPObject = getUnwrapped(kMIPObject, wrappingData, context, extension);
                }
                debug.trace("kmipserver", CLASS_NAME, "register", "Unwrapped key = " + kMIPObject);
                KMIPKeyBlock block = ((KMIPKey)kMIPObject).getKeyBlock();
                if (block != null) {
                    KMIPKeyValue value = block.getKeyValue();
                    if (value != null) {
                        // The alternate copy is the octet string bytes when the material is one,
                        // otherwise the TTLV encoding of the material structure.
                        KMIPDataTypeObject material = value.getkeyMaterial();
                        if (material instanceof KMIPDataOctetString) {
                            alternateKeyMaterial = ((KMIPDataOctetString)material).getValue();
                        }
                        else {
                            TTLVEncoder encoder = new TTLVEncoder();
                            alternateKeyMaterial = encoder.encode(material);
                        }
                    }
                }
            }

            String theString[] = null;
            if (names != null && names.length > 0) {
                theString = new String[names.length];
                for (int i=0; i<names.length; i++) {
                    theString[i] = names[i].getName();
                }
            }

            debug.trace("kmipserver", CLASS_NAME, "register", "Got templates");

            String newUniqueIdentfier = null;

            debug.trace("kmipserver", CLASS_NAME, "register", "CRYPTOOBJECT TYPE=" + objectType);
			// tklmOBJType stays null until a key case sets it; keyFormatType stays -1 for
			// certificates, templates and secret data.
			ObjectType.ObjectTypes tklmOBJType = null;
			int keyFormatType = -1;

			KMIPObject retO = null;

    		// Dispatch is by the request's object type code, not the object's Java class. A
    		// non-key object under a key type fails its cast and ends in the generic failure
    		// through the outer catch.
    		switch(objectType) {
				case 1 : {
					debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_CERTIFICATE");

					// Any object that is not a KMIPCertificate, or null, is passed to the backend
					// as it is.
					Object toImport = kMIPObject;

                    if (kMIPObject != null &&
                        kMIPObject instanceof com.ibm.tklm.kmip.managedobjects.KMIPCertificate) {
                        com.ibm.tklm.kmip.managedobjects.KMIPCertificate managedObject =
                        (com.ibm.tklm.kmip.managedobjects.KMIPCertificate)kMIPObject;
                        try {
                            // The certificate bytes are parsed with the platform's X.509
                            // CertificateFactory. A parse error is wrapped in a KLMException and
                            // reported through the outer catch.
                            CertificateFactory fac = CertificateFactory.getInstance(CERT_TYPE_X509);
                            toImport = (X509Certificate)fac.generateCertificate(new ByteArrayInputStream(managedObject.getCertificateValue()));
                        }
                        catch (CertificateException ce) {
                            throw new KLMException(ce);
                        }
                    }

				retO =
					service.register(ObjectType.ObjectTypes.CERTIFICATE,
									 tklmNames,
									 tklmAttributes,
									 toImport,
									 keyFormatType,
									 returnAttributes, (byte[])null, // null alternate
									 uSession);
				break;
				}
				// Falls through: each case sets the type only if an earlier label has not. So 4
				// ends as PRIVATE_KEY, 3 as PUBLIC_KEY and 2 as SYMMETRIC_KEY, and all three share
				// the key handling below.
				case 4 : tklmOBJType = ObjectType.ObjectTypes.PRIVATE_KEY;
				case 3 : if ( tklmOBJType == null ) tklmOBJType = ObjectType.ObjectTypes.PUBLIC_KEY;
				case 2 : {
					if ( tklmOBJType == null )tklmOBJType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
					debug.trace("kmipserver", CLASS_NAME, "register",tklmOBJType.toString());
					// Stays null when the request carries no key object; the backend is then
					// called with null material and format -1.
					Object toImport = null;
                    if (kMIPObject != null) {
                        KMIPKeyBlock block = ((KMIPKey)kMIPObject).getKeyBlock();
                        KMIPKeyValue value = block.getKeyValue();
                        KMIPDataTypeObject material = block.getKeyValue().getkeyMaterial();

                        // cryptoLen is the derived bit length, used only when needMatuLen is set;
                        // needMatuAlgt and needMatuLen mark which attributes must be appended.
                        int cryptoLen = 0;
                        boolean needMatuAlgt = false;
                        boolean needMatuLen = false;

                        // The key block's declared format selects the validation branch; a format
                        // with no branch falls to the final else with code 8.
                        keyFormatType = block.getKeyFormatType();
                        // material type 8 is an octet string, 1 a structure
                        if (keyFormatType == 3) { // PKCS1
                            // PKCS#1 is accepted only for public (3) or private (4) keys given as
                            // an octet string, and the parsed key's class must agree with the
                            // declared object type.
                            if (objectType == 4 ||
                                objectType == 3) {
                                if (material.getType() == 8) { // byte[]
                                    byte[] keyMat = ((KMIPDataOctetString)material).getValue();
                                    Key tmpKey = null;
                                    try {
                                        // deduceKey turns the bytes into a java.security.Key whose
                                        // class is then checked.
                                        tmpKey = crypto.deduceKey(keyMat);
                                        debug.trace("kmipserver", CLASS_NAME, "register", "Deduced key =\n" + tmpKey);
                                        // A private key declared as public is code 7, and so is
                                        // the reverse case below. A key of neither RSA class skips
                                        // both checks and derives no length.
                                        if (tmpKey instanceof RSAPrivateKey) {
                                            if (objectType == 3) {
                                                String msg = "PKCS1 key format is private key, but object was specified as public";
                                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                            }
                                            // The length is the RSA modulus size in bits, for
                                            // example 2048 for a 2048-bit key, and is derived only
                                            // when the request gave no length.
                                            if (cryptoLength == -1) {
                                                needMatuLen = true;
                                                cryptoLen =
                                                    ((RSAPrivateKey)tmpKey).getModulus().bitLength();
                                            }
                                        }
                                        else if (tmpKey instanceof RSAPublicKey) {
                                            if (objectType == 4) {
                                                String msg = "PKCS1 key format is public key, but object was specified as private";
                                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                            }
                                            if (cryptoLength == -1) {
                                                needMatuLen = true;
                                                cryptoLen =
                                                    ((RSAPublicKey)tmpKey).getModulus().bitLength();
                                            }
                                        }
                                        // The stored bytes are the parsed key's own encoding, not
                                        // the bytes the client sent.
                                        toImport = tmpKey.getEncoded();                                            
                                    }
                                    catch (Exception e) {
                                        // KMIPExceptions from the mismatch checks pass through.
                                        // Any other failure, including unparseable bytes, becomes
                                        // code 7 with an unrecognizable-material message.
                                        if (e instanceof KMIPException) {
                                            throw (KMIPException)e;
                                        }
                                        String msg = "PKCS1 key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    if (tmpKey == null) {
                                        String msg = "No key material supplied";
                                        debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    // The encoding is wrapped in PrivateSecretKey or
                                    // PublicSecretKey to match the object type.
                                    toImport = objectType == 4 ?
                                        new PrivateSecretKey((byte[])toImport) :
                                        new PublicSecretKey((byte[])toImport);
                                }
                                else { // not OCTET_STRING
                                    String msg = "PKCS1 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                            }
                            else { // not private or public
                                String msg = "PKCS1 key format but not public OR private key";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 4) { // PKCS8
                            // PKCS#8 is accepted only for private keys; once the bytes parse as a
                            // PrivateKey, the client's bytes are stored unchanged.
                            if (objectType == 4) {
                                if (material.getType() == 8) { // byte[]
                                    byte[] keyMat = ((KMIPDataOctetString)material).getValue();
                                    try {
                                        Key tmpKey = crypto.deduceKey(keyMat);
                                        if (tmpKey instanceof PrivateKey) {
                                            if (cryptoLength == -1) {
                                                needMatuLen = true;
                                                // The bit length comes from the RSA modulus, the EC
                                                // private value S or the DSA private value X. Any
                                                // other private key class fails the DSA cast and is
                                                // reported as unrecognizable.
                                                cryptoLen =
                                                    tmpKey instanceof RSAPrivateKey ?
                                                    ((RSAPrivateKey)tmpKey).getModulus().bitLength() :
                                                    tmpKey instanceof ECPrivateKey ?
                                                    ((ECPrivateKey)tmpKey).getS().bitLength() :
                                                    ((DSAPrivateKey)tmpKey).getX().bitLength();
                                            }
                                            toImport = keyMat;
                                        }
                                        else {
                                            String msg = "PKCS8 key material not a PrivateKey";
                                            debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                    }
                                    catch (Exception e) {
                                        if (e instanceof KMIPException) {
                                            throw (KMIPException)e;
                                        }
                                        String msg = "PKCS8 key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    toImport = new PrivateSecretKey((byte[])toImport);
                                }
                                else { // not OCTET_STRING
                                    String msg = "PKCS8 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                            }
                            else { // not private
                                String msg = "PKCS8 key material but not private key";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 5) { // X.509
                            // X.509 is accepted only for public keys; once the bytes parse as a
                            // PublicKey, the client's bytes are stored unchanged.
                            if (objectType == 3) {
                                if (material.getType() == 8) { // byte[]
                                    byte[] keyMat = ((KMIPDataOctetString)material).getValue();
                                    try {
                                        Key tmpKey = crypto.deduceKey(keyMat);
                                        if (tmpKey instanceof PublicKey) {
                                            if (cryptoLength == -1) {
                                                needMatuLen = true;
                                                // The bit length comes from the RSA modulus, the EC
                                                // point's affine X coordinate or the DSA public
                                                // value Y.
                                                cryptoLen =
                                                    tmpKey instanceof RSAPublicKey ?
                                                    ((RSAPublicKey)tmpKey).getModulus().bitLength() :
                                                    tmpKey instanceof ECPublicKey ?
                                                    ((ECPublicKey)tmpKey).getW().getAffineX().bitLength() :
                                                    ((DSAPublicKey)tmpKey).getY().bitLength();
                                            }
                                            toImport = keyMat;
                                        }
                                        else {
                                            String msg = "X.509 key material not a PublicKey";
                                            debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                    }
                                    catch (Exception e) {
                                        if (e instanceof KMIPException) {
                                            throw (KMIPException)e;
                                        }
                                        String msg = "X.509 key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    toImport = new PublicSecretKey((byte[])toImport);
                                }
                                else { // not OCTET_STRING
                                    String msg = "X.509 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                            }
                            else { // not public
                                String msg = "X.509 key material but not public key";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 1) { // Raw
                            // Raw material is accepted for any of the three key types without
                            // parsing. The length is eight bits per byte, so 32 bytes give 256.
                            if (material.getType() == 8) { // byte[]
                                byte[] keyMat = ((KMIPDataOctetString)material).getValue();
                                if (cryptoLength == -1 && keyMat != null) {
                                    needMatuLen = true;
                                    cryptoLen =
                                        keyMat.length * 8;
                                }
                                toImport = new RawSecretKey((byte[])keyMat);
                            }
                            else { // not OCTET_STRING
                                String msg = "Raw key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 2) { // Opaque
                            // Opaque material is handled like raw: no parsing, a length from the
                            // byte count, and storage as an OpaqueSecretKey.
                            if (material.getType() == 8) { // byte[]
                                byte[] keyMat = ((KMIPDataOctetString)material).getValue();
                                if (cryptoLength == -1 && keyMat != null) {
                                    needMatuLen = true;
                                    cryptoLen =
                                        keyMat.length * 8;
                                }
                                toImport = new OpaqueSecretKey((byte[])keyMat);
                            }
                            else { // not OCTET_STRING
                                String msg = "Opaque key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 7) { // Transparent symmetric key
                            // Transparent symmetric material must be a structure (type 1); its key
                            // bytes come from the transparent material and are measured like raw
                            // bytes.
                            if (material.getType() == 1) {
                                byte[] keyMat = ((KMIPTransparentSymmetricKey)value.getTransparentKeyMaterial()).getKey();
                                if (cryptoLength == -1 && keyMat != null) {
                                    needMatuLen = true;
                                    cryptoLen =
                                        keyMat.length * 8;
                                }
                                toImport = new TransparentSecretKey((byte[])keyMat);
                            }
                            else { // not STRUCTURE
                                String msg = "Transparent Raw key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 10) { // Transparent RSA private key
                            // The transparent RSA private components are rebuilt into a key, whose
                            // modulus gives the length.
                            if (material.getType() == 1) {
                                KMIPTransparentRSAPrivateKey rsaPrivateMaterial =
                                    (KMIPTransparentRSAPrivateKey)value.getTransparentKeyMaterial();
                                try {
                                    Key tmpKey = crypto.deduceKey(rsaPrivateMaterial);
                                    if (tmpKey instanceof PrivateKey) {
                                        RSAPrivateKey rsaPriv = (RSAPrivateKey)tmpKey;
                                        if (cryptoLength == -1) {
                                            needMatuLen = true;
                                            cryptoLen = rsaPriv.getModulus().bitLength();
                                        }
                                        // Stored as PKCS#8, the same form a PKCS#8 registration
                                        // stores.
                                        toImport = (byte[])crypto.producePKCS8Bytes(rsaPriv);
                                    }
                                    else {
                                        String msg = "Transparent RSA key material not a PrivateKey";
                                        debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                }
                                catch (Exception e) {
                                    if (e instanceof KMIPException) {
                                        throw (KMIPException)e;
                                    }
                                    String msg = "Transparent key material unrecognizable";
                                    debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                toImport = new PrivateSecretKey((byte[])toImport);
                            }
                            else { // not STRUCTURE
                                String msg = "Transparent key material not of type structure";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else if (keyFormatType == 11) { // Transparent RSA public key
                            // Transparent RSA public components are rebuilt into a key and stored
                            // as X.509 bytes, the same form an X.509 registration stores.
                            if (material.getType() == 1) {
                                KMIPTransparentRSAPublicKey rsaPublicMaterial =
                                    (KMIPTransparentRSAPublicKey)value.getTransparentKeyMaterial();
                                try {
                                    Key tmpKey = crypto.deduceKey(rsaPublicMaterial);
                                    if (tmpKey instanceof PublicKey) {
                                        RSAPublicKey rsaPub = (RSAPublicKey)tmpKey;
                                        if (cryptoLength == -1) {
                                            needMatuLen = true;
                                            cryptoLen = rsaPub.getModulus().bitLength();
                                        }
                                        toImport = (byte[])crypto.produceX509Bytes(rsaPub);
                                    }
                                    else {
                                        String msg = "Transparent RSA key material not a PublicKey";
                                        debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                }
                                catch (Exception e) {
                                    if (e instanceof KMIPException) {
                                        throw (KMIPException)e;
                                    }
                                    String msg = "Transparent key material unrecognizable";
                                    debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                toImport = new PublicSecretKey((byte[])toImport);
                            }
                            else { // not STRUCTURE
                                String msg = "Transparent key material not of type structure";
                                debug.trace("kmipserver", CLASS_NAME,"register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        }
                        else {
                            // Formats other than 1, 2, 3, 4, 5, 7, 10 and 11 are refused with code
                            // 8.
                            debug.trace("kmipserver", CLASS_NAME, "register", "Error:Only Raw or opaque key value type supported");
                            throw new KMIPException(8, tpr.getString("CTGKM1507E"));
                        }
                        // A client-supplied algorithm must equal the key block's algorithm after
                        // mapping to a name, otherwise code 7. With none supplied, the block's
                        // algorithm is adopted and appended.
                        if (cryptoAlgorithm != null) {
                            if (!cryptoAlgorithm.equals(AdapterUtilities.getCryptographicAlgorithm(block.getCryptographicAlgorithm()))) {
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error:Algorithm attribute and algorithm in Key Block of Key do not match");
                                throw new KMIPException(7, tpr.getString("CTGKM1509E"));
                            }
                        }
                        else {
                            cryptoAlgorithm = AdapterUtilities.getCryptographicAlgorithm(block.getCryptographicAlgorithm());
                            needMatuAlgt = true;
                        }

                        if (needMatuAlgt || needMatuLen) {
                            // Appends only what was missing. With three converted attributes and
                            // both missing, the new array has five entries: Algorithm at index 3
                            // and Length at index 4.
                            int numExtraAttribs = (needMatuAlgt ? 1 : 0) + (needMatuLen ? 1 : 0);
                            Attribute[] nuAttributes = new Attribute[tklmAttributes.length + numExtraAttribs];
                            System.arraycopy(tklmAttributes, 0, nuAttributes, 0, tklmAttributes.length);
                            int index = tklmAttributes.length;
                            if (needMatuAlgt) {
                                nuAttributes[index++] = new Algorithm(cryptoAlgorithm);
                            }
                            if (needMatuLen) {
                                nuAttributes[index++] = new Length(cryptoLen);
                            }
                            tklmAttributes = nuAttributes;
                        }
                    }

					// The backend receives the key's object type, the possibly extended attribute
					// array, the wrapped material, its declared format and the alternate copy.
					debug.trace("kmipserver", CLASS_NAME, "register", "calling service");
					retO =
						service.register(tklmOBJType,
										 tklmNames,
										 tklmAttributes,
										 toImport,
										 keyFormatType,
										 returnAttributes, alternateKeyMaterial,
										 uSession);
					break;
				}

				// A template object is rebuilt as a backend template by merging its converted
				// attributes; anything else is passed through as given.
				case 6 : {
					debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_TEMPLATE");
					Object toImport = kMIPObject;
					if (kMIPObject != null &&
						kMIPObject instanceof com.ibm.tklm.kmip.managedobjects.KMIPTemplate) {
						com.ibm.tklm.kmip.managedobjects.KMIPTemplate theTemplate =
							(com.ibm.tklm.kmip.managedobjects.KMIPTemplate)kMIPObject;
						toImport = new com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate();
						((com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate)toImport).merge
							(AttributeUtilities.convertToVobjects(theTemplate.getAttributes(), true, getVersion(context)).getTKLMAttrsArray());
					}

					retO =
						service.register(ObjectType.ObjectTypes.TEMPLATE,
										 tklmNames,
										 tklmAttributes,
										 toImport,
										 keyFormatType,
										 returnAttributes, (byte[])null,
										 uSession);

					break;
				}
				// Secret data defaults to type 1 when no object is supplied. It must use the
				// opaque format (2) with octet-string material, and is stored through
				// registerSecretData instead of register.
				case 7 : {
					debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_SECRET_DATA");
					KMIPSecretData toImport = (KMIPSecretData)kMIPObject;
					int newSecretDataType = 1;
                    if (kMIPObject != null) {
						newSecretDataType = toImport.getSecretDataType();
						KMIPKeyBlock block = toImport.getKeyBlock();
                                                KMIPDataTypeObject material = block.getKeyValue().getkeyMaterial();
                                                if (block.getKeyFormatType() != 2) {
                                                    debug.trace("kmipserver", CLASS_NAME, "register", "Only opaque key format supported");
                                                    throw new KMIPException(8, tpr.getString("CTGKM1507E"));
                                                }
						if (material.getType() == 8) { // byte[]
							keyMaterial = ((KMIPDataOctetString)material).getValue();
						}
						else { // not OCTET_STRING
							 debug.trace("kmipserver", CLASS_NAME, "register", "Error:Opaque key material not of type octet string");
                                                         throw new KMIPException(7, tpr.getString("CTGKM1509E"));
						}
					}
					retO =
						service.registerSecretData(newSecretDataType, tklmNames,
												   tklmAttributes,
												   keyMaterial,
												   returnAttributes,
												   uSession);
					break;
				}
				default : debug.trace("kmipserver", CLASS_NAME, "register", "Error:Register support for specified object type not implemented yet");
    				throw new KMIPException(8, tpr.getString("CTGKM1507E"));
    		}
    		// A null result from the backend is treated as failure rather than returning a null
    		// identifier.
    		if (retO != null) {
    			newUniqueIdentfier = retO.getUUID();
    		}
    		else {
    			debug.trace("kmipserver", CLASS_NAME, "register", "Error:Cryptographic object could not be registered");
    			throw new KMIPException(256, tpr.getString("CTGKM1520E"));
    		}
    		// The response pairs the new UUID with the backend's returned attributes, converted
    		// for the client's version.
    		returnValue = new RegisterResponse(newUniqueIdentfier,  AttributeUtilities.convertToKMIPAttributes(returnAttributes, true, getVersion(context)));
    	}
        catch (Exception e) {
        	// All exceptions, including those thrown inside the type branches, are mapped here;
        	// unrecognized ones become CTGKM1520E.
        	debug.trace("kmipserver", CLASS_NAME, "register", e);
    		handleException(e);
        	throw new KMIPException(256, tpr.getString("CTGKM1520E"));
    	}
        return returnValue;
    }

    /**
     * Undoes key wrapping on a registered object. It picks the decryption key with
     * getDecryptionKey and the MAC/signature key, then calls crypto.unwrap. Failures other than
     * KMIPException become code 10 with CTGKM1506E.
     */
    protected KMIPManagedObject getUnwrapped(KMIPManagedObject kMIPObject,
                                             KMIPKeyWrappingData keyWrappingData,
                                             KMIPSessionContext context,
                                             KMIPMessageExtension extension)
            throws KMIPException {
        KMIPKey decryptionKey = getDecryptionKey(keyWrappingData, context, extension);
        KMIPKey signatureKey = getMACSignatureKey(keyWrappingData, context, extension);

        try {
            return(crypto.unwrap(kMIPObject, decryptionKey, signatureKey, keyWrappingData));
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "getUnwrapped", e);
	    if ( e instanceof KMIPException) throw (KMIPException)e;
	    throw new KMIPException(10, tpr.getString("CTGKM1506E"));
        }
    }

    @Override
    public String revoke(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
                throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Revoke passes the reason, message and optional compromise date to the backend and echoes the
     * identifier.
     */
    @Override
    public String revoke(String uniqueIdentifier, int revocationReason, String revocationMessage,
    		Long compromiseOccurrenceDate, KMIPSessionContext context,
    		KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        Date compromiseDate = null;
        if (compromiseOccurrenceDate!= null) {
            // Date(long) reads the value as milliseconds since the epoch, and the incoming value
            // is used with no unit conversion.
            compromiseDate = new Date(compromiseOccurrenceDate.longValue());
        }
        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);
          	service.revoke(uniqueIdentifier, revocationReason, revocationMessage, compromiseDate, uSession);
          	return uniqueIdentifier;
        }
	    catch (Exception e) {
	      	debug.trace("kmipserver", CLASS_NAME, "register", e);
	      	handleException(e);
	  		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	    }

    }

    @Override
    public int validate(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
                throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Validate is refused with code 5.
     */
    @Override
    public int validate(ArrayList<KMIPCertificate> certificates, ArrayList<String> trustedCAcertificates,
    		Long validityDate, KMIPSessionContext context, KMIPMessageExtension extension) throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(5, tpr.getString("CTGKM1515E"));
    }

    @Override
    public GetAttributesResponse getAttributes(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

  /**
   * Get Attributes, shaped for the client's version. 1.0 and 1.1 responses drop attributes those
   * versions lack. Attributes named X.509 Certificate Identifier, Issuer or Subject are also
   * re-expressed as the older certificate attributes and appended at the end. Other versions get
   * the list unfiltered.
   */
  @SuppressWarnings("unchecked")
	@Override
	public GetAttributesResponse getAttributes(String uniqueIdentifier,
			ArrayList<String> requestedAttributeNames,
			KMIPSessionContext context, KMIPMessageExtension extension)
			throws KMIPException {
		rejectCriticalMessageExtension(context, extension);
		ArrayList<Attribute> tklmReturnObjects = null;
            try {
                KMIPUserSession uSession = fillInKMIPUserSession(context);
                tklmReturnObjects =
                    service.getAttributes(uniqueIdentifier,
                                          requestedAttributeNames,
                                          uSession);

                // Both tests read the header version and throw when it is absent, which the catch
                // then maps like any other failure.
                boolean isVersion10 = isVersion10(context);
                boolean isVersion11 = isVersion11(context);

                // 1.0 clients get the 1.0 filter and 1.1 clients the 1.1 filter; any other version
                // keeps the full list.
                if (isVersion10) {
                    tklmReturnObjects = filterTo10Attributes(tklmReturnObjects);
                }
                else
                if (isVersion11) {
                    tklmReturnObjects = filterTo11Attributes(tklmReturnObjects);
                }

                CertificateIdentifier certificateIdentifier = null;
                CertificateIssuer certificateIssuer = null;
                CertificateSubject certificateSubject = null;

                // Scans the filtered list. When a name appears more than once, the last occurrence
                // decides the older-style value.
                if (isVersion10 || isVersion11) {
                    Iterator<Attribute> iter = tklmReturnObjects.iterator();
                    while (iter.hasNext()) {
                        Attribute tklmAttribute = iter.next();
                        String attrName = tklmAttribute.getAttributeName();
                        if (attrName.equals("X.509 Certificate Identifier")) {
                            X509CertificateIdentifier.X509CertificateIdentifierValue x509CertificateIdentifier =
                                (X509CertificateIdentifier.X509CertificateIdentifierValue)tklmAttribute.getValue();
                            certificateIdentifier =
                                new CertificateIdentifier(x509CertificateIdentifier.getIssuer(),
                                                          x509CertificateIdentifier.getSerialNumber());
                        }
                        else
                        if (attrName.equals("X.509 Certificate Issuer")) {
                            Issuer.IssuerValue issuerValue =
                                (Issuer.IssuerValue)tklmAttribute.getValue();
                            // Alternative-name lists become arrays, or stay null when the backend
                            // gives none.
                            ArrayList<String> issuerANs = issuerValue.getIssuerANs();
                            String[] ians = null;
                            if (issuerANs != null) {
                                ians = (String[])issuerANs.toArray(new String[issuerANs.size()]);
                            }
                            certificateIssuer =
                                new CertificateIssuer(issuerValue.getIssuer(), issuerValue.getSerialNumber(), ians);
                        }
                        else
                        if (attrName.equals("X.509 Certificate Subject")) {
                            Subject.SubjectValue subjectValue =
                                (Subject.SubjectValue)tklmAttribute.getValue();
                            ArrayList<String> subjectANs =
                                subjectValue.getSubjectANs();
                            String subjectAN[] = null;
                            if (subjectANs != null) {
                                subjectAN =
                                    (String[])subjectANs.toArray(new String[subjectANs.size()]);
                            }
                            certificateSubject =
                                new CertificateSubject(subjectValue.getSubjectDN(), subjectAN);
                        }
                    }
                }
                // Starts empty, so the older-style attributes can be appended even when the
                // backend returned nothing.
                ArrayList<KMIPAttribute> returnAttributes = new ArrayList<KMIPAttribute>();
                if (tklmReturnObjects.size() > 0) {
                    returnAttributes =
                        AttributeUtilities.convertToKMIPAttributes(tklmReturnObjects, true, getVersion(context));
                }
                if (isVersion10 || isVersion11) {
                    if (certificateIdentifier != null) {
                        // The older-style attributes go after the converted list in the order
                        // identifier, subject, issuer, each at most once.
                        returnAttributes.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName(), null, certificateIdentifier));
                    }
                    if (certificateSubject != null) {
                        returnAttributes.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName(), null, certificateSubject));
                    }
                    if (certificateIssuer != null) {
                        returnAttributes.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName(), null, certificateIssuer));
                    }
                }
                debug.exit("kmipserver", CLASS_NAME, "getAttributes");
                return new GetAttributesResponse(uniqueIdentifier,
                                                 returnAttributes);
            } catch (Exception e) {
                debug.trace("kmipserver", CLASS_NAME, "getAttributes", e);
                handleException(e);
                throw new KMIPException(
                                        256,
                                        tpr.getString("CTGKM1520E"));

            }
        }

    @Override
    public GetAttributeListResponse getAttributeList(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Get Attribute List returns null when the object has no attributes, and otherwise the names
     * filtered for the client's version. Unlike getAttributes, 1.2 gets its own pass, which
     * renames the simulation attributes to standard names.
     */
    @Override
    public GetAttributeListResponse getAttributeList(String uniqueIdentifier, KMIPSessionContext context,
    		KMIPMessageExtension extension)
    		throws KMIPException {
        debug.entry("kmipserver", CLASS_NAME, "getAttributeList");
        rejectCriticalMessageExtension(context, extension);

            try {
                KMIPUserSession uSession = fillInKMIPUserSession(context);
                String[] theList =
                    service.getAttributeList(uniqueIdentifier, uSession);
                // An empty list gives a null response, checked before any version test.
                if (theList.length == 0)
                    return null;

                ArrayList<String> returnList = new ArrayList<String>(theList.length);
                for (int i=0; i<theList.length; i++) {
                    returnList.add(theList[i]);
                }

                // All three version tests run even when an earlier one matched, and each throws
                // when the header version is absent.
                boolean isVersion10 = isVersion10(context);
                boolean isVersion11 = isVersion11(context);
                boolean isVersion12 = isVersion12(context);

                if (isVersion10) {
                    returnList = filterTo10AttributeNames(returnList);
                }
                else
                if (isVersion11) {
                    returnList = filterTo11AttributeNames(returnList);
                }
                else
                if (isVersion12) {
                    returnList = filterTo12AttributeNames(returnList);
                }
                
                debug.exit("kmipserver", CLASS_NAME, "getAttributeList");
                return new GetAttributeListResponse(uniqueIdentifier,
                                                    returnList);
            } catch (Exception e) {
                debug.trace("kmipserver", CLASS_NAME, "getAttributeList", e);
                handleException(e);
                throw new KMIPException(
                                        256,
                                        tpr.getString("CTGKM1520E"));

            }
        }

    @Override
    public AddAttributeResponse addAttribute(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Add Attribute wraps the name and value as a single attribute with no index, converts it, and
     * returns what the backend reports as added, converted back. A null from the backend gives a
     * response with no attribute.
     */
    @Override
    public AddAttributeResponse addAttribute(String uniqueIdentifier, String attributeName, KMIPAttributeValue attributeValue,
                                             KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {

        debug.entry("kmipserver", CLASS_NAME, "addAttribute");
        rejectCriticalMessageExtension(context, extension);
        Attribute tklmAddedAttribute = null;
        KMIPAttribute kmipAddedAttribute = null;

        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);

              KMIPAttribute addedAttribute = new KMIPAttribute(attributeName, null, attributeValue);
              AttributeUtilities.TKLMVObjsArray attrArray = AttributeUtilities.convertToVobjects(new KMIPAttribute[]{addedAttribute}, true, getVersion(context));
              tklmAddedAttribute =
                  service.addAttribute(uniqueIdentifier,
                                       attrArray.getTKLMAttrsArray()[0],
                                       uSession);
            if (tklmAddedAttribute != null) {
                kmipAddedAttribute =
                    AttributeUtilities.convertToKMIPAttributes(new Attribute[]{tklmAddedAttribute}, true, getVersion(context))[0];
            }
            debug.exit("kmipserver", CLASS_NAME, "addAttribute");
            return new AddAttributeResponse(uniqueIdentifier,
                                            kmipAddedAttribute);
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "addAttribute", e);
            handleException(e);
            throw new KMIPException(
                                    256,
                                    tpr.getString("CTGKM1520E"));

        }
    }

    @Override
    public DeleteAttributeResponse deleteAttribute(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Delete Attribute: a null name is code 7 before any backend call. The index may be null and
     * is passed to the backend as it is; the backend's returned attribute is converted and echoed.
     */
    @Override
    public DeleteAttributeResponse deleteAttribute(String uniqueIdentifier, String attributeName, Integer attributeIndex,
                                                   KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);

        if (attributeName == null) {
            throw new KMIPException(7, tpr.getString("CTGKM1509E"));
        }

        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);
            Attribute returnAttr =
                service.deleteAttribute(uniqueIdentifier,
                                        attributeName,
                                        attributeIndex,
                                        uSession);
            // The backend's returned attribute is converted as a one-element array, and its only
            // entry is returned.
            KMIPAttribute[] retKAttributes =
                AttributeUtilities.convertToKMIPAttributes(new Attribute[]{returnAttr}, true, getVersion(context));

            return new DeleteAttributeResponse(uniqueIdentifier,
                                               retKAttributes[0]);
        } catch (Exception e) {
            debug.exit("kmipserver", CLASS_NAME, "deleteAttribute", e);
            handleException(e);
            throw new KMIPException(
                    256,
                    tpr.getString("CTGKM1520E"));

        }
    }

    @Override
    public ModifyAttributeResponse modifyAttribute(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Modify Attribute works like addAttribute, except that the caller's index goes into the
     * KMIPAttribute and through conversion to the backend.
     */
    @Override
    public ModifyAttributeResponse modifyAttribute(String uniqueIdentifier, String attributeName, Integer attributeIndex,
                                                   KMIPAttributeValue attributeValue,
                                                   KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        Attribute tklmModifiedAttribute = null;
        KMIPAttribute kmipModifiedAttribute = null;

        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);

            KMIPAttribute modifiedAttribute = new KMIPAttribute(attributeName, attributeIndex, attributeValue);
            AttributeUtilities.TKLMVObjsArray attrArray = AttributeUtilities.convertToVobjects(new KMIPAttribute[]{modifiedAttribute}, true, getVersion(context));
            tklmModifiedAttribute =
                service.modifyAttribute(uniqueIdentifier,
                                        attrArray.getTKLMAttrsArray()[0],
                                        uSession);
            if (tklmModifiedAttribute != null) {
                    kmipModifiedAttribute =
                        AttributeUtilities.convertToKMIPAttributes(new Attribute[]{tklmModifiedAttribute},true, getVersion(context))[0];
            }
            return new ModifyAttributeResponse(uniqueIdentifier,
                                               kmipModifiedAttribute);
            } catch (Exception e) {
                debug.trace("kmipserver", CLASS_NAME, "modifyAttribute", e);
                handleException(e);
                throw new KMIPException(
                                        256,
                                        tpr.getString("CTGKM1520E"));

            }
        }

    @Override
    public String activate(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Activate echoes the identifier once the backend succeeds.
     */
    @Override
    public String activate(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension extension) throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);
            service.activate(uniqueIdentifier, uSession);
            return uniqueIdentifier;
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "activate", e);
            handleException(e);
            throw new KMIPException(
                                    256,
                                    tpr.getString("CTGKM1520E"));
        }
    }

    @Override
    public ObtainLeaseResponse obtainLease(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Obtain Lease: an empty or null identifier is code 7 before any lookup. The response copies
     * the backend's lease seconds and last-changed time.
     */
    @Override
    public ObtainLeaseResponse obtainLease(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        if (uniqueIdentifier == null || uniqueIdentifier.length() == 0) {
            throw new KMIPException(
                    7, MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "UniqueIdentifier", "null"));
        }

        // Session setup runs outside the try, so its exceptions are not mapped.
        KMIPUserSession uSession = fillInKMIPUserSession(context);
        com.ibm.tklm.common.vobjects.kmip.ObtainLeaseResponse response = null;
        try {
            response =
                service.obtainLease(uniqueIdentifier, uSession);
            return new ObtainLeaseResponse(uniqueIdentifier,
                                           response.getLeaseSeconds(), response.getLastChangedLong());
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "obtainLease", e);
            handleException(e);
            throw new KMIPException(
                                    256,
                                    tpr.getString("CTGKM1520E"));
        }
    }

    @Override
    public GetUsageAllocationResponse getUsageAllocation(byte[] correlationValue, KMIPSessionContext context, KMIPMessageExtension extension)
    		throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Get Usage Allocation hands the requested count to the backend and returns only the
     * identifier; a refusal arrives only as an exception.
     */
    @Override
    public GetUsageAllocationResponse getUsageAllocation(String uniqueIdentifier, Long usageLimitCount,
                                                         KMIPSessionContext context,
                                                         KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        debug.trace("kmipserver", CLASS_NAME, "getUsageAllocation:", "currentCount=" + usageLimitCount);
        try {
            KMIPUserSession uSession = fillInKMIPUserSession(context);
            service.getUsageAllocation(uniqueIdentifier, usageLimitCount,
                                       uSession);
            return new GetUsageAllocationResponse(uniqueIdentifier);
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "getUsageAllocation", e);
            handleException(e);
            throw new KMIPException(
                                    256,
                                    tpr.getString("CTGKM1520E"));
        }
    }

    /**
     * Query: each flag selects one part of the response, which is left null when not asked for.
     * Server information is always included. Extension information comes from
     * queryExtensionInformation, which returns null when neither extension flag is set.
     */
    @Override
    public QueryResponse query(boolean isQueryOperations, boolean isQueryObjects,
    		boolean isQueryVendorIdentification, boolean isQueryApplicationNamespaces,
    		boolean isQueryExtensionNames, boolean isQueryExtensionValues,
			KMIPSessionContext context, KMIPMessageExtension extension)
			throws KMIPException, KMIPPendingException {
        rejectCriticalMessageExtension(context, extension);
    	int[] supportedOperations = null;
        int[] supportedObjectTypes = null;
        String vendorIdentification = null;
        String[] applicationNamespaces = null;
        ArrayList<KMIPv11ExtensionInformation> extensionInformation = null;

        if (isQueryOperations) {
            supportedOperations = SUPPORTED_OPERATIONS;
        }
        if (isQueryObjects) {
            supportedObjectTypes = SUPPORTED_OBJECTS;
        }
        if (isQueryVendorIdentification) {
            vendorIdentification = getVendorId();
        }
        if (isQueryApplicationNamespaces) {
            applicationNamespaces = SUPPORTED_APPLICATION_NAMESPACES;
        }
    	extensionInformation =
    		queryExtensionInformation(isQueryExtensionNames, isQueryExtensionValues);
    	return new QueryResponse(supportedOperations,
    							supportedObjectTypes,
    							vendorIdentification,
                                serverInformation,
    							applicationNamespaces,
                                extensionInformation);
    }

   /**
    * The shorter query form asks for no extension names or values.
    */
   @Override
   public QueryResponse query(boolean isQueryOperations, boolean isQueryObjects,
           boolean isQueryVendorIdentification, boolean isQueryApplicationNamespaces, KMIPSessionContext context,
                                 KMIPMessageExtension extension)
            throws KMIPException, KMIPPendingException {
        return query(isQueryOperations, isQueryObjects, isQueryVendorIdentification, isQueryApplicationNamespaces,
        			false, false, context, extension);
    }

    /**
     * Describes the device metadata extensions through three parallel arrays, where index i in
     * each describes one extension. A names-only request gives entries with null tag and type, and
     * a tag request gives full entries. Asking for both appends both sets, 18 entries for the 9
     * extensions; asking for neither returns null.
     */
    protected ArrayList<KMIPv11ExtensionInformation> queryExtensionInformation(boolean isQueryExtensionNames,
																			   boolean isQueryExtensionTags)
    	throws KMIPException {
    	// Names and tags are listed literally, not derived; entry i of the tag and type arrays
    	// belongs to name i.
    	String[] 	extensionNames =
    					new String[]{"TKLM_DEVICE_METADATA",
    										 "TKLM_DEVICE_METADATA_VERSION",
    										 "TKLM_DEVICE_METADATA_SERIAL_NUMBER",
    										 "TKLM_DEVICE_METADATA_DEVICE_GROUP",
    										 "TKLM_DEVICE_METADATA_DEVICE_TEXT",
    										 "TKLM_DEVICE_METADATA_MACHINE_ID",
    										 "TKLM_DEVICE_METADATA_MEDIA_ID",
											 "TKLM_DEVICE_METADATA_WORLDWIDE_NAME",
											 "TKLM_DEVICE_METADATA_MACHINE_TEXT"};
    	int[]		extensionTags =
    					new int[]{5505025,
    										 5505026,
    										 5505027,
    										 5505028,
    										 5505029,
    										 5505030,
    										 5505031,
    										 5505032,
											 5505033};
    	int[]		extensionTypes =
					new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2};
                                                           
    	ArrayList<KMIPv11ExtensionInformation> extensionInformation = null;
    	if (isQueryExtensionNames) {
    		extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
			for (int i=0; i<extensionNames.length; i++) {
    			extensionInformation.add(new KMIPv11ExtensionInformation(extensionNames[i], null, null));
    		}
    	}
    	if (isQueryExtensionTags) {
    		if (extensionInformation == null) {
    			extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
    		}
    		for (int i=0; i<extensionNames.length; i++) {
    			extensionInformation.add(new KMIPv11ExtensionInformation(extensionNames[i], extensionTags[i], extensionTypes[i]));
    		}
    	}
		return extensionInformation;
	}

	@Override
    public QueryResponse query(byte[] correlationValue, 
                               KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException   {
        rejectCriticalMessageExtension(context, extension);
        throw noOutstandingOperationException();
    }

    /**
     * Notify is refused with code 5.
     */
    @Override
    public void notify(String uniqueIdentifier,
                       KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        rejectCriticalMessageExtension(context, extension);
        throw new KMIPException(5, tpr.getString("CTGKM1515E"));

    }

    /**
     * Put returns a response holding only the given identifier; none of the other arguments are
     * read.
     */
    @Override
    public KMIPPutResponse put(String uniqueIdentifier, int objectType,
                               String objectName, KMIPManagedObject managedObject,
                               KMIPAttribute[] attributes,
                               KMIPSessionContext context, KMIPMessageExtension extension)
            throws KMIPException {
        return new KMIPPutResponse(uniqueIdentifier);
    }

    /**
     * Draws DEFAULT_UNIQUE_ID_DEFAULT_LENGTH random bytes from the SHA2DRBG SecureRandom of the
     * IBMJCEFIPS provider, installing that provider first if absent. A missing algorithm or
     * provider is rethrown as a RuntimeException.
     */
    private synchronized byte[] getRandomID ()
    {
        byte[] bytes= new byte[DEFAULT_UNIQUE_ID_DEFAULT_LENGTH];

        try {
            if (Security.getProvider("IBMJCEFIPS") == null)
            {
                Security.addProvider(new IBMJCEFIPS());
            }

            (SecureRandom.getInstance("SHA2DRBG", "IBMJCEFIPS")).nextBytes(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION + e.getMessage());
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(PkNLSConstants.INVALID_PROVIDER + e.getMessage());
        }
        return bytes;
    }

    /**
     * Null-safe header lookup that returns null when the context or header is missing. It is
     * static so the nested MappingAttrsAndNames can call it.
     */
    private static KMIPProtocolVersion getVersion(KMIPSessionContext context) {
        KMIPProtocolVersion retval = null;
        if (context != null) {
            KMIPHeader header = context.getHeader();
            if (header != null) {
                retval = header.getProtocolVersion();
            }
        }
        return retval;
    }

    /**
     * Collects the attribute names of every template with the given name into one sorted set. A
     * null name is code 256 and no match is code 1, while several matches are only logged.
     */
    private TreeSet<String> getTemplateAttributes(String name, 
                                                  KMIPSessionContext context, KMIPMessageExtension extension)
        throws KMIPException {

        if (name == null) {
            throw new KMIPException(
                               256,
                               "Template name is null");
        }

        // Searches by a Name attribute built from the template name with name type 1.
        String[] templateIDs = 
            locateSynchronous(null, null, null,
                              new KMIPAttribute[]{new KMIPAttribute("Name", null, new Name(name, 1))},
                              context, extension);

        if (templateIDs == null || templateIDs.length == 0) {
            throw new KMIPException(1,
                                    "No template with the given name could be found: " +
                                    name);
        }
        else if (templateIDs.length > 1) {
            debug.trace("kmipserver", CLASS_NAME, "getTemplateAttributes",
                "Multiple Templates found with name '" +
                name + "'");
        }
        TreeSet<String> templateAttributeNames = new TreeSet<String>();

        // Calls this class's getAttributeList for each match, so each name list is filtered for
        // the client's version before merging.
        for(int i=0; i<templateIDs.length; i++) {
            templateAttributeNames.addAll(getAttributeList(templateIDs[i], context, extension).getAttributeNames());
        }

        return templateAttributeNames;
    }

    /**
     * Gathers a template's algorithm and length, then, for any object, the dates, revocation
     * reason, names, groups, application information, usage mask, contact information and all
     * custom attributes, skipping nulls.
     */
    private ArrayList<Attribute> getObjectAttributes(KMIPObject nuObject)
        {
        int type = AdapterUtilities.getCryptographicObjectType( nuObject.getObjectType());
        ArrayList<Attribute> retVal = new ArrayList<Attribute> ();
        if (type == 6 &&
            nuObject instanceof com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) {
            com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate tmp = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate)nuObject;
            if (tmp.getAlgorithm2() != null)
                retVal.add(tmp.getAlgorithm2());
            if (tmp.getLength2() != null)
                retVal.add(tmp.getLength2());
            }

            // Despite the indentation, this and the lines below run for every object type, not
            // just templates.
            if (nuObject.getInitial() != null)
                retVal.add(nuObject.getInitial());
            if (nuObject.getProcessStart() != null)
                retVal.add(nuObject.getProcessStart());
            if (nuObject.getDeactivation() != null)
                retVal.add(nuObject.getDeactivation());
            if (nuObject.getDestroy() != null)
                retVal.add(nuObject.getDestroy());
            if (nuObject.getProtectStop() != null)
                retVal.add(nuObject.getProtectStop());
            if (nuObject.getRevokeReason() != null)
                retVal.add(nuObject.getRevokeReason());
            if (nuObject.getNames() != null)
                retVal.add(nuObject.getNames());
            if (nuObject.getObjectGroups() != null)
                retVal.add(nuObject.getObjectGroups());
            if (nuObject.getApplicationSpecificInformation() != null)
                retVal.add(nuObject.getApplicationSpecificInformation());
            if (nuObject.getUsageMask() != null)
                retVal.add(nuObject.getUsageMask());
            if (nuObject.getContactInformation() != null)
                retVal.add(nuObject.getContactInformation());

            // Custom attributes follow the map's iteration order, so their order in the list is
            // not fixed.
            HashMap<String, Attribute> customs = nuObject.getCustoms();
            if(customs != null) {
                Iterator<String> iter = customs.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    retVal.add(customs.get(key));
                }
            }

            return retVal;
        }


    /**
     * Maps a backend exception to a KMIPException by class and throws it. A KMIPException passes
     * through unchanged, and each listed exception class gets its code with the original message.
     * A RuntimeException caused by a backend KMIP exception becomes code 7. Anything else returns
     * normally, which is why each caller throws its own generic failure right after the call. The
     * order of the checks matters only for classes that extend one another.
     */
    private void handleException(Exception kle)
            throws KMIPException {
        if (kle instanceof KMIPException) {
            throw(KMIPException)kle;
        }
        else if ( kle instanceof AuthenticationException) {
            throw new KMIPException(3, kle.getMessage());
        }
        else if ( kle instanceof AuthorizationException) {
            throw new KMIPException(12, kle.getMessage());
        }
        else if ( kle instanceof InvalidKeyGroupNameException) {
            throw new KMIPException(-2147483642, kle.getMessage());
        }
        else if ( kle instanceof CryptoFailureException) {
            throw new KMIPException(10, kle.getMessage());
        }
        else if ( kle instanceof FeatureNotSupportedException) {
            throw new KMIPException(8, kle.getMessage());
        }
        else if ( kle instanceof GeneralFailureException) {
            throw new KMIPException(256, kle.getMessage());
        }
        else if ( kle instanceof IllegalCharacterException) {
            throw new KMIPException(-2147483644, kle.getMessage());
        }
        else if ( kle instanceof IllegalOperationException) {
            throw new KMIPException(11, kle.getMessage());
        }
        else if ( kle instanceof com.ibm.tklm.common.exception.kmip.IndexOutOfBoundsException) {
            throw new KMIPException(14, kle.getMessage());
        }
        else if ( kle instanceof InvalidFieldException) {
            throw new KMIPException(7, kle.getMessage());
        }
        else if ( kle instanceof InvalidMessageException) {
            throw new KMIPException(4, kle.getMessage());
        }
        else if ( kle instanceof InvalidValueException) {
            throw new KMIPException(7, kle.getMessage());
        }
        else if ( kle instanceof ItemNotFoundException) {
            throw new KMIPException(1, kle.getMessage());
        }
        else if ( kle instanceof ItemTooLargeException) {
            throw new KMIPException(-2147483645, kle.getMessage());
        }
        else if ( kle instanceof MissingDataException) {
            throw new KMIPException(6, kle.getMessage());
        }
        else if ( kle instanceof ObjectArchivedException) {
            throw new KMIPException(13, kle.getMessage());
        }
        else if ( kle instanceof OperationCanceledException) {
            throw new KMIPException(9, kle.getMessage());
        }
        else if ( kle instanceof OperationNotSupportedException) {
            throw new KMIPException(5, kle.getMessage());
        }
        else if ( kle instanceof TooManyValuesException) {
            throw new KMIPException(-2147483641, kle.getMessage());
        }
        else if ( kle instanceof ResponseTooLargeException) {
            throw new KMIPException(2, kle.getMessage());
        }
        else if ( kle instanceof KeyNotBackedUpException) {
            throw new KMIPException(-2147483640, kle.getMessage());
        }
        else if (kle instanceof RuntimeException) {
            // Only the cause is inspected; a RuntimeException with any other cause falls out, and
            // the caller's generic failure applies.
            Throwable t = kle.getCause();
            if (t != null &&
                t instanceof com.ibm.tklm.common.exception.kmip.KMIPException) {
                String msg = ((com.ibm.tklm.common.exception.kmip.KMIPException)t).getLocalizedMessage();
                throw new KMIPException(7, msg);
            }
        }
    }
    
    /**
     * Returns 0 for any correlation value.
     */
    @Override
    public int getOperation(byte[] correlationValue,
    			KMIPSessionContext context,
    			KMIPMessageExtension extension)
    throws KMIPException, KMIPPendingException {
    	return 0;
    }

  /**
   * The 1.0 filter applies the 1.1 filter, then also drops FRESH_SIMULATION,
   * DIGITAL_SIGNATURE_ALGORITHM, CERTIFICATE_LENGTH, CERTIFICATE_ISSUER,
   * X509_CERTIFICATE_IDENTIFIER and CERTIFICATE_SUBJECT. A null or empty input is returned as the
   * same object, not a copy.
   */
  private ArrayList<Attribute> filterTo10Attributes(ArrayList<Attribute> inList) {
      ArrayList<Attribute> outList = inList;

      if (inList != null && inList.size() > 0) {
          // The 1.1 result is a new list, and the output is another new list, so the caller's list
          // is never altered.
          ArrayList<Attribute> tmpList = filterTo11Attributes(inList);
          outList = new ArrayList<Attribute>(tmpList.size()); 
          for (int ii = 0; ii < tmpList.size(); ii++) {
              if (tmpList.get(ii).getAttributeName().equals(Attribute.Types.FRESH_SIMULATION.getName()) ||
                  tmpList.get(ii).getAttributeName().equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName()) ||
                  tmpList.get(ii).getAttributeName().equals(Attribute.Types.CERTIFICATE_LENGTH.getName()) ||
                  tmpList.get(ii).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName()) ||
                  tmpList.get(ii).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName()) ||
                  tmpList.get(ii).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) {
                  continue;
              }

              outList.add(tmpList.get(ii));
          }
      }

      return outList;
  }
  
  /**
   * The 1.1 filter drops KEY_VALUE_PRESENT_SIMULATION, KEY_VALUE_LOCATION_SIMULATION,
   * ORIGINAL_CREATION_DATE and ALTERNATIVE_NAME, keeping the order of everything else.
   */
  private ArrayList<Attribute> filterTo11Attributes(ArrayList<Attribute> inList) {
      ArrayList<Attribute> outList = inList;

      if (inList != null && inList.size() > 0) {
          outList = new ArrayList<Attribute>(inList.size()); 
          for (int ii = 0; ii < inList.size(); ii++) {
              if (inList.get(ii).getAttributeName().equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) ||
                  inList.get(ii).getAttributeName().equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) ||
                  inList.get(ii).getAttributeName().equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) ||
                  inList.get(ii).getAttributeName().equals(Attribute.Types.ALTERNATIVE_NAME.getName())) {
                  continue;
              }

              outList.add(inList.get(ii));
          }
      }

      return outList;
  }
  
  /**
   * Name-list form of the 1.0 filter, listing every excluded name directly. It cannot reuse
   * filterTo11AttributeNames, which renames FRESH_SIMULATION to "Fresh" instead of dropping it.
   */
  private ArrayList<String> filterTo10AttributeNames(ArrayList<String> inList) {
      ArrayList<String> outList = inList;

      if (inList != null && inList.size() > 0) {
          outList = new ArrayList<String>(inList.size()); 
          for (int ii = 0; ii < inList.size(); ii++) {
              if (inList.get(ii).equals(Attribute.Types.FRESH_SIMULATION.getName()) ||
                  inList.get(ii).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) ||
                  inList.get(ii).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) ||
                  inList.get(ii).equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) ||
                  inList.get(ii).equals(Attribute.Types.ALTERNATIVE_NAME.getName()) ||
                  inList.get(ii).equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName()) || 
                  inList.get(ii).equals(Attribute.Types.CERTIFICATE_LENGTH.getName()) || 
                  inList.get(ii).equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName()) || 
                  inList.get(ii).equals(Attribute.Types.CERTIFICATE_ISSUER.getName()) || 
                  inList.get(ii).equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) {
                  continue;
              }

              outList.add(inList.get(ii));
          }
      }

      return outList;
  }

  /**
   * The 1.1 name filter drops the same four names as filterTo11Attributes and reports
   * FRESH_SIMULATION under the name "Fresh".
   */
  private ArrayList<String> filterTo11AttributeNames(ArrayList<String> inList) {
      ArrayList<String> outList = inList;

      if (inList != null && inList.size() > 0) {
          outList = new ArrayList<String>(inList.size());
          for (int ii = 0; ii < inList.size(); ii++) {
              if (inList.get(ii).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) ||
                  inList.get(ii).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) ||
                  inList.get(ii).equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) ||
                  inList.get(ii).equals(Attribute.Types.ALTERNATIVE_NAME.getName())) {
                  continue;
              }
              else
              if (inList.get(ii).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
                  // The name shown to 1.1 clients replaces the internal simulation name.
                  outList.add("Fresh");
              }
              else {
                  outList.add(inList.get(ii));
              }
          }
      }
      return outList;
  }

  /**
   * The 1.2 name filter drops nothing; it renames the three simulation attributes to "Key Value
   * Present", "Key Value Location" and "Fresh".
   */
  private ArrayList<String> filterTo12AttributeNames(ArrayList<String> inList) {
      ArrayList<String> outList = inList;

      if (inList != null && inList.size() > 0) {
          outList = new ArrayList<String>(inList.size());
          for (int ii = 0; ii < inList.size(); ii++) {
              if (inList.get(ii).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
                  outList.add("Key Value Present");
              }
              else
              if (inList.get(ii).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
                  outList.add("Key Value Location");
              }
              else
              if (inList.get(ii).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
                  outList.add("Fresh");
              }
              else {
                  outList.add(inList.get(ii));
              }
          }
      }
      return outList;
  }
}
