/*
 * Adapts decoded KMIP requests to the key-management service layer. Most operations first refuse
 * critical message extensions, and write operations also check the read-only and restriction
 * flags. Each then builds a KMIPUserSession from the session context, converts KMIP attributes and
 * template names to server value objects, and calls the shared static service. Results and
 * server-supplied attributes are converted back to KMIP types, while failures go through
 * handleException, which maps known exception classes to result reasons; anything it leaves
 * unmapped becomes a general failure in the caller. A static initializer sets up configuration,
 * credential lists, the crypto helper and the service once per class load, and every constructor
 * call rethrows any KLMException it recorded. Key material is translated between stored and
 * requested KMIP formats in getKMIPRepresentation and register, and wrapping and unwrapping are
 * delegated to the crypto helper.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialUsernamePassword;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.baseobjects.KMIPv11CredentialDevice;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import com.ibm.tklm.kmip.util.KMIPCryptoImpl;
import com.ibm.tklm.kmip.util.KMIPv11CryptoImpl;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.NodeService;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.KMIPServiceImpl;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.KMIPTKLMSessionContext;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPUserSession;
import java.security.PrivilegedActionException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentKeyMaterial;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentSymmetricKey;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPOpaqueObject;
import com.ibm.tklm.kmip.managedobjects.KMIPSecretData;
import com.ibm.tklm.kmip.managedobjects.KMIPTemplate;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.spi.impl.MergeDevAuditRecords;
import java.io.File;
import java.io.FilenameFilter;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;
import javax.crypto.SecretKey;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.Fresh;
import com.ibm.tklm.kmip.attributes.KMIPv11Attribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingSpecification;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.common.kmip.keys.OpaqueSecretKey;
import com.ibm.tklm.common.kmip.keys.PrivateSecretKey;
import com.ibm.tklm.common.kmip.keys.PublicSecretKey;
import com.ibm.tklm.common.kmip.keys.RawSecretKey;
import com.ibm.tklm.common.kmip.keys.TransparentSecretKey;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyValue;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPrivateKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPublicKey;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.encoder.TTLVEncoder;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import com.ibm.tklm.common.vobjects.kmip.PKCS12Object;
import com.ibm.tklm.common.vobjects.kmip.attributes.PKCS12FriendlyName;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.UUID;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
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
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.payloads.KMIPPutResponse;

/**
 * Instances keep only the per-instance fields archived, roundRobinGroupPointers and destroyDates.
 * Configuration, restriction flags, credential lists, the crypto helper, the random generator and
 * the service wrapper are static, so every instance, and every request served by any of them,
 * shares the same values set at class load.
 */
public class KMIPService implements KMIPv11ServiceInterface{

	private static String CLASS_NAME = KMIPService.class.getName();
	/**
	 * Shared tracer; every method logs entry, exit and errors under the kmipserver component, and
	 * a few use server, logic, klmapi or keystore.
	 */
	protected static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Construction fails when the static initializer recorded a KLMException, so no instance is
	 * ever built on top of a class whose crypto helper or service setup broke. init does nothing,
	 * which makes construction the only setup step.
	 */
	public KMIPService() throws KLMException{
		if (pendingException != null) throw pendingException;
	}

	public void init(Properties initInfo) throws Exception{

	}

	/**
	 * The flag is read from configuration on every call, so a changed value applies to the next
	 * Get without a restart. Only a String value equal to true, ignoring case, enables it; a
	 * missing value, a non-string value or any read failure leaves it disabled. The call also
	 * replaces the static config field with the current Config instance.
	 */
	protected static boolean isOTPKeyAccessDenied() {
		boolean isEnabled = false;
		try {
			config = Config.getInstance();
			Object propertyValue = config.get("otpKeyAccessDenied");
			if (propertyValue != null && propertyValue instanceof String){
				String property = (String)propertyValue;
				if ("true".equalsIgnoreCase(property.toString())) isEnabled = true;
			}
		} catch (Exception ke) {}
		return isEnabled;
	}

	/**
	 * Returns the replication.role value only when it is a String, otherwise null, and also null
	 * when the lookup throws. As a side effect it stores the ReplicationConfig in the static
	 * replicationConfig, which getIneterValForIncrementalReplication reads later without fetching
	 * it again.
	 */
	private static String getReplicationRole() {
		try {
			String role = null;
			replicationConfig = ReplicationConfig.getInstance();
			Object propertyValue = replicationConfig.get("replication.role");
			if (propertyValue != null && propertyValue instanceof String){
				role = (String)propertyValue;
				return role;
			}
		} catch (KLMException ke) {
			return null;
		}
		return null;
	}

	/**
	 * A failed property lookup is treated as incremental replication being off, so getVendorId
	 * then reports the non-incremental fields.
	 */
	private boolean isIncrementalReplicationEnabled() {
		boolean isEnabled=false;
		try {
			isEnabled = PropertyChecker.isIncrementalReplicationEnabled();
			return isEnabled;
		} catch (KLMException ke) {
			return false;
		}
	}

	/**
	 * Reads the check frequency from the static replicationConfig, which is only set once
	 * getReplicationRole has run; getVendorId keeps that order by calling getServerRole before
	 * this. A lookup failure returns an empty string, so the INTERVAL= token is then written with
	 * no value.
	 */
	private String getIneterValForIncrementalReplication() {
		String availabilityValue = "";		
		try {
			availabilityValue = (String)replicationConfig.get("replication.Incremental.CheckFrequency");
			return availabilityValue;
		} catch (KLMException ke) {
			return "";
		}

	}

	/**
	 * Describes the local node's cluster when its stored instance record is of MULTI_MASTER type:
	 * CLUSTER_DETAILS= followed by host:kmipPort:status entries separated by commas. Any other
	 * instance type returns null, and any exception is traced and also gives null, so
	 * getServerRole then falls back to reporting no role.
	 */
	private static String getMultimasterDetails(){
		final String method = "getMultimasterDetails";
		debug.entry("kmipserver", CLASS_NAME, method);
		try {
			// The local record is found by the host name InetAddress reports, so it must match the
			// ipHostName stored for this node for the details to appear.
			KMTMultiMasterInstance instance = APIUtil.getDataStore().getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
			debug.trace("kmipserver", CLASS_NAME, method, "instance=" + instance);
			if (instance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()){
				StringBuffer clusterDetails = new StringBuffer();
				clusterDetails.append("CLUSTER_DETAILS=");
				String clusterName = instance.getClusterName();
				debug.trace("kmipserver", CLASS_NAME, method, "clusterName=" + clusterName);
				if(clusterName != null && !clusterName.isEmpty()){
					List<KMTMultiMasterInstance>instances = APIUtil.getDataStore().getInstancesForCluster(clusterName);
					// Status for every node is fetched once and then matched to cluster members by
					// host name in the loop below.
					List<KMTMultiMasterInstanceDetailsStatus>nodesStatus = nodeService.getAllNodesStatus(null);
					if(instances != null && instances.size() > 0){
						// remainingMembersInCluster counts down so a comma follows every member
						// except the last; with three members the counts seen are 3, 2 and 1,
						// giving exactly two commas.
						int remainingMembersInCluster = instances.size();
						for(int i = 0; i < instances.size(); i++){
							KMTMultiMasterInstance clusterInstance = instances.get(i);
							String portStatus = "NA";
							// A member with no status entry keeps NA. If several status entries
							// share a host name, the last one matched decides the status.
							for(KMTMultiMasterInstanceDetailsStatus instanceStatus : nodesStatus){
								if(clusterInstance.getIpHostname().equals(instanceStatus.getIpHostName())){
									//Sum of the statuses of all ports.
									int status = instanceStatus.getAdminPortStatus() + instanceStatus.getAgentPortStatus()
											+ instanceStatus.getDbPortStatus()+ instanceStatus.getHttpPortStatus()
											+ instanceStatus.getKmipPortStatus() + instanceStatus.getSslPortStatus()
											+ instanceStatus.getTcpPortStatus();
									//If all are 0.
									if(status == 0){
										portStatus = "0";
									}
									//If 1 - 6 then connected.
									else if(status > 0 && status < 7 ){
										portStatus = "1";
									}
									//If -ve or 7 and above then not connected.
									else portStatus = "-1";
								}
							}
							// Each entry is host, KMIP port and status joined by colons, for
							// example node1:port:1 for a member whose port statuses sum to a value
							// between 1 and 6.
							clusterDetails.append(clusterInstance.getIpHostname()).append(":").append(clusterInstance.getKmipPort()).append(":").append(portStatus);
							if(remainingMembersInCluster > 1)
								clusterDetails.append(",");
							remainingMembersInCluster--;
							debug.trace("kmipserver", CLASS_NAME, method, "clusterDetails=" + clusterDetails);
							debug.trace("kmipserver", CLASS_NAME, method, "remainingMembersInCluster=" + remainingMembersInCluster);
						}
					}
				}
				// When the cluster name is null or empty the result is just CLUSTER_DETAILS= with
				// no members, but it is still non-null, so the role is still reported as
				// multi-master.
				debug.exit("kmipserver", CLASS_NAME, method, clusterDetails);
				return clusterDetails.toString();
			}

		} catch (Exception ke) {
			debug.trace("kmipserver", CLASS_NAME, "isMultimaster", ke);
		}
		debug.exit("kmipserver", CLASS_NAME, method);
		return null;
	}

	/**
	 * A configured replication role takes precedence; the multi-master description is only tried
	 * when no role is set, and is returned with the prefix Multi-Master and a space. Null means
	 * neither applies, and getVendorId then adds no role fields at all.
	 */
	private static String getServerRole() {
		String method = "getServerRole";
		String role = getReplicationRole();
		debug.trace("kmipserver", CLASS_NAME, method, "role="+role);
		if (role != null) return role;
		String multimasterDetails = getMultimasterDetails();
		debug.trace("kmipserver", CLASS_NAME, method, multimasterDetails);
		// getVendorId tests for the Multi-Master substring in this text to choose between HADR
		// fields and replication fields.
		if (multimasterDetails != null) return "Multi-Master " + multimasterDetails;
		return null;
	}

	private TreeSet<String> archived = new TreeSet<String>();
	protected HashMap<String, String> roundRobinGroupPointers = new HashMap<String, String>();

	public static final String CERT_TYPE_X509 = "X.509";
	public static final String CERT_TYPE_PGP = "PGP";

	/**
	 * Configuration key read by getTimeout; the value is reported in the vendor identification,
	 * not applied to any connection here.
	 */
	public static final String ATTR_KMIP_SSL_TIMEOUT = "KMIPListener.ssl.timeout";
	/**
	 * Used whenever the configured timeout is missing, negative or unreadable.
	 */
	public static final int DEFAULT_TIMEOUT = 5;

	/**
	 * Supported KMIP protocol versions.
	 */
	public static final KMIPProtocolVersion kmipv10 = new KMIPProtocolVersion(1,0);
	/**
	 * Each constant is one protocol version this class can recognise; the isVersionNN checks and
	 * discoverVersions compare against these values.
	 */
	public static final KMIPProtocolVersion kmipv11 = new KMIPProtocolVersion(1,1);
	public static final KMIPProtocolVersion kmipv12 = new KMIPProtocolVersion(1,2);
	public static final KMIPProtocolVersion kmipv13 = new KMIPProtocolVersion(1,3);
	public static final KMIPProtocolVersion kmipv14 = new KMIPProtocolVersion(1,4);
	public static final KMIPProtocolVersion kmipv20 = new KMIPProtocolVersion(2,0);
	public static final KMIPProtocolVersion kmipv21 = new KMIPProtocolVersion(2,1);

	/**
	 * The list holds the supported versions newest first, 2.1 down to 1.0. discoverVersions
	 * returns matches in this order, so the order here sets which version a client is offered
	 * first.
	 */
	@SuppressWarnings("serial")
	private static ArrayList<KMIPProtocolVersion> preferredResponseVersions = new ArrayList<KMIPProtocolVersion>() {{
		add(kmipv21);add(kmipv20);add(kmipv14);add(kmipv13);add(kmipv12);add(kmipv11);add(kmipv10);}};

	/**
	 * Parameter set reported when no generator choice has been made.
	 */
	protected static KMIPv13RngParameters RNG_UNSPEC = new KMIPv13RngParameters(1, null, null, null, null, null, null, null);
	/**
	 * Parameter set used once the static initializer falls back to its alternative
	 * random-generator setup.
	 */
	protected static KMIPv13RngParameters RNG_DEFAULT = new KMIPv13RngParameters(3, null, null, 6, 3, null, null, null);
	/**
	 * Starts as RNG_UNSPEC; only the static initializer's fallback path switches it to
	 * RNG_DEFAULT.
	 */
	protected static KMIPv13RngParameters default_rng = RNG_UNSPEC;

	/**
	 * Username and password credentials loaded from the UserCred1..UserCredN properties in the
	 * static initializer.
	 */
	protected static ArrayList<KMIPCredentialUsernamePassword> upnUsers = new ArrayList<KMIPCredentialUsernamePassword>();
	/**
	 * Device credentials loaded from the DeviceCred1..DeviceCredN properties in the static
	 * initializer.
	 */
	protected static ArrayList<KMIPv11CredentialDevice> deviceUsers = new ArrayList<KMIPv11CredentialDevice>();	
	/**
	 * Upper bound of the UserCred scan. It is capped at 99 and stays 0 when UserCredCount is
	 * missing or not a number, in which case no user credentials load.
	 */
	protected static int maxUserCreds = 0;
	/**
	 * Upper bound of the DeviceCred scan, with the same 99 cap and the same 0 default as
	 * maxUserCreds.
	 */
	protected static int maxDeviceCreds = 0;

	/**
	 * Maps object names to their destroy dates.
	 */
	protected  HashMap<String, Date> destroyDates;

	protected static Config sklmConfig = null;
	protected static ReplicationConfig replicationConfig = null;
	/**
	 * Captured once at class load. query uses this snapshot to choose READONLY_OPERATIONS, while
	 * rejectDisallowedTransactions reads the property again on every call, so the two can disagree
	 * after the property changes.
	 */
	protected static boolean  isSystemReadOnly = false;
	/**
	 * When true, destroy, certify, revoke, deleteAttribute, modifyAttribute, obtainLease,
	 * deriveKey, rekey and rekeyKeyPair refuse the request with result 5 before doing any other
	 * work.
	 */
	protected static boolean  isDeleteModifyRestricted = false;
	/**
	 * When true, rekey and modifyAttribute are also refused with result 5, the same as under the
	 * delete/modify restriction.
	 */
	protected static boolean  isDualClusterRestricted = false;

	/**
	 * Service handles obtained from ServiceFactory in the static initializer and shared by every
	 * instance; the role and status helpers depend on them being set.
	 */
	protected static MultiMasterService multiMasterService;
	protected static ReplicationService replicationService;
	protected static NodeService nodeService;

	private final String HADR_DISCONNECTED = "DISCONNECTED";
	private final String HADR_STATUS_NA = "NOT_AVAILABLE";
	private final String REPLICATION_STARTED = "started";
	private final String REPLICATION_STOPPED = "stopped";

	/**
	 * Prefixes of the key=value tokens that getVendorId appends after the role is known.
	 */
	public static final String SERVER_TYPE = "SERVER_TYPE=";
	public static final String INCREMENTAL_ENABLED = "INCREMENTAL_ENABLED=";
	public static final String REPLICATION_SERVER_STATUS = "REPLICATION_SERVER_STATUS=";
	public static final String INTERVAL = "INTERVAL=";
	/**
	 * Configuration key checked by getVendorId; only the string false, in any letter case,
	 * suppresses the HADR_STATUS and CLUSTER_NAME fields.
	 */
	public static final String ENABLE_HADR_STATUS_IN_KMIP_QUERY = "enableHADRStatusInKMIPQuery";
	/**
	 * Substring that formatKMIPErrorMessage looks for in service error messages to report a
	 * lifecycle refusal as DENIED.
	 */
	protected static String wrongKeyLifecycleState = "WrongKeyLifecycleState";

	private static final String TAG_PREFIX = "";

	/**
	 * Operation codes reported by query when the system was read-only at class load; each of these
	 * codes also appears in SUPPORTED_OPERATIONS.
	 */
	protected static final int [] READONLY_OPERATIONS = {10, 9, 12, 11, 17, 8, 24};

	/**
	 * SUPPORTED_OPERATIONS and SUPPORTED_OPERATIONS_v11 hold the same codes in the same order, so
	 * whichever one query picks, the client sees the same list.
	 */
	private static final int[] SUPPORTED_OPERATIONS = {1, 3, 2, 10, 18, 13, 9, 15, 20, 12, 11, 17, 8, 14, 16, 24, 19, 4, 29, 6, 7};

	private static final int[] SUPPORTED_OPERATIONS_v11 = {1, 3, 2, 10, 18, 13, 9, 15, 20, 12, 11, 17, 8, 14, 16, 24, 19, 4, 29, 6, 7};

	/**
	 * SUPPORTED_OBJECTS and SUPPORTED_OBJECTS_v11 hold the same object type codes, so the choice
	 * between them in query changes nothing in the response.
	 */
	private static final int[] SUPPORTED_OBJECTS = {2, 6, 7, 4, 3, 1};

	private static final int[] SUPPORTED_OBJECTS_v11 = {2, 6, 7, 4, 3, 1};

	private static final String DEFAULT_CUSTOM_ATTRIB_TTLV_PREFIX = "TTLV";

	private static final int DEFAULT_UNIQUE_ID_DEFAULT_LENGTH = 8;
	private static final int DEFAULT_LEASE_SECONDS = 0;
	private static final String DEFAULT_VENDOR_IDENTIFICATION = "IBM";
	private static final String DEFAULT_DELETED_CUSTOM_ATTRIBUTE_PREFIX = "DELETED-";
	private static final boolean DEFAULT_NAMES_UNIQUE = false;

	/**
	 * Resolves the CTGKM message keys used as error text throughout this class.
	 */
	private static PropertyResource tpr = new PropertyResource(("com.ibm.tklm.messages."));

	/**
	 * Attribute-name sets built in the static initializer. Register accepts the create set plus
	 * Random Number Generator. Add and modify drop algorithm, length, usage mask and operation
	 * policy from the create set. Delete permits only the non-date members of the add set.
	 */
	private static TreeSet<String> createAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> registerAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> addAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> modifyAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> deleteAllowedAttributes = new TreeSet<String>();

	private static int uniqueIDLength = 0;
	/**
	 * Lease that check grants to an object without a Lease Time attribute; nothing in this class
	 * assigns it, so it stays 0.
	 */
	private static int leaseSeconds = 0;
	private static String deletedCustomAttributePrefix = null;
	static String customAttributeTTLVPrefix = DEFAULT_CUSTOM_ATTRIB_TTLV_PREFIX;
	private static boolean namesUnique = false;

	/**
	 * Passed as the server information of the response built by the eight-flag query; it starts as
	 * null and is not assigned anywhere else in this class.
	 */
	private static KMIPDataStruct serverInformation = null;

	/**
	 * Set when the static initializer catches a KLMException and cleared at the start of that
	 * block, so it holds the latest setup failure, which the constructor rethrows.
	 */
	private static KLMException pendingException = null;

	/**
	 * Empty, so query reports no application namespaces when they are requested.
	 */
	private static final String[] SUPPORTED_APPLICATION_NAMESPACES = {};

	private static Config config;
	/**
	 * Chosen in the static initializer by the version-only flags; every format conversion, wrap,
	 * unwrap and PKCS#12 operation in this class goes through it.
	 */
	private static KMIPCrypto crypto;
	/**
	 * Shared random source; getRandomID draws from it.
	 */
	protected static SecureRandom kmipRandom;
	/**
	 * Wrapper around KMIPServiceImpl created last in the static initializer; every operation here
	 * delegates to it with the session from fillInKMIPUserSession.
	 */
	protected static com.ibm.tklm.server.api.KMIPService service;

	static {
		// Class-load setup runs in a fixed order: random source and service handles, restriction
		// flags, allowed-attribute sets, then configuration, crypto helper, credential lists and
		// the service wrapper. A KLMException from the configuration part is kept in
		// pendingException instead of failing class loading, and everything after the failing step
		// is skipped.
		try {
			// On the normal path the random source comes from TKLMUtil and default_rng stays
			// RNG_UNSPEC.
			kmipRandom = TKLMUtil.getSecureRandom();
			nodeService = ServiceFactory.getNodeService();
			multiMasterService = ServiceFactory.getMultiMasterService();
			replicationService = ServiceFactory.getReplicationService();
			debug.trace("kmipserver",CLASS_NAME,"","FIPS enabled on this instance");
		} catch (Exception e) {
			try {
				debug.trace("kmipserver",CLASS_NAME,"","FIPS not enabled on this instance");
				nodeService = ServiceFactory.getNodeService();
				multiMasterService = ServiceFactory.getMultiMasterService();
				replicationService = ServiceFactory.getReplicationService();
				kmipRandom = SecureRandom.getInstance("SHA2DRBG");
				default_rng = RNG_DEFAULT;
			} catch (Exception ignore) {
				kmipRandom = new SecureRandom();
			}
			kmipRandom = new SecureRandom();
		}
		// The restriction flags are read once here and keep these values for the life of the
		// class; only rejectDisallowedTransactions rechecks read-only mode per call.
		isSystemReadOnly =		   PropertyChecker.isSystemReadOnly();
		isDeleteModifyRestricted = PropertyChecker.isSystemDelModRestricted();
		isDualClusterRestricted =  PropertyChecker.isSystemDualClusterRestricted();

		// Creation accepts lifecycle dates, usage limits, naming and grouping attributes, crypto
		// algorithm, length, usage mask and parameters, contact information and operation policy
		// name.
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

		// Register uses the create list plus Random Number Generator.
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
		registerAllowedAttributes.add("Random Number Generator");

		// Add omits algorithm, length, usage mask, operation policy name and Random Number
		// Generator, which are settable only when the object is made.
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

		// Modify allows the same names as add.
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

		// Delete permits only the non-date attributes from the add list; lifecycle dates cannot be
		// removed.
		deleteAllowedAttributes.add("Usage Limits");
		deleteAllowedAttributes.add("Name");
		deleteAllowedAttributes.add("Object Group");
		deleteAllowedAttributes.add("Application Specific Information");
		deleteAllowedAttributes.add("Cryptographic Parameters");
		deleteAllowedAttributes.add("Contact Information");

		try {
			// If Config.getInstance throws, pendingException is recorded and the rest of this
			// block is skipped, leaving crypto and service null and user and device credentials
			// unloaded.
			config = Config.getInstance();

			pendingException = null;

			// versions starts at 2; the v1.1-only flag lowers it to 1 and the v1.0-only flag to 0,
			// and the latter wins when both are set. Only 0 selects KMIPCryptoImpl; 1 and 2 both
			// use KMIPv11CryptoImpl.
			int versions = 2;
			if (TKLMUtil.convertStringToBool("Supportv11Only"))
				versions = 1;
			if (TKLMUtil.convertStringToBool("Supportv10Only"))
				versions = 0;
			if (versions == 0)
				crypto = new KMIPCryptoImpl();
			else
				crypto = new KMIPv11CryptoImpl();

			// Each count property bounds its credential scan below; a missing property leaves the
			// count at 0 and skips that scan entirely.
			String maxUserCredsS = TKLMUtil.getStringProperty("UserCredCount");
			String maxDeviceCredsS = TKLMUtil.getStringProperty("DeviceCredCount");
			// A non-numeric count is swallowed and leaves the count at 0, so a typo in the
			// property silently disables that credential list.
			if (maxUserCredsS != null) 
				try {
					maxUserCreds = Integer.parseInt(maxUserCredsS);
					if (maxUserCreds > 99)
						maxUserCreds = 99;

				} catch (Exception e) { /* consume error */ }
			// Each UserCred value is split on commas: one part is a user with no password, two
			// parts are user and password, and three or more leave user null so the entry is
			// skipped. Unset indices are skipped without ending the scan; for example
			// UserCredCount=3 with only UserCred1 and UserCred3 set loads two users.
			for (int i = 1; i <= maxUserCreds; i++) {
				String blob = TKLMUtil.getStringProperty("UserCred" + i);
				if (blob != null) {
					String user = null;
					String pwd = null;
					String [] parts = blob.split(",");
					// split drops trailing empty strings, so a value like user1, with a trailing
					// comma yields one part and a null password rather than an empty one.
					if (parts.length < 3) {
						user = parts[0];
						if (parts.length == 2)
							pwd = parts[1];
					}
					if (user != null) 
						upnUsers.add(new KMIPCredentialUsernamePassword(user, pwd));
				}
			}

			if (maxDeviceCredsS != null) 
				try {
					maxDeviceCreds = Integer.parseInt(maxDeviceCredsS);
					if (maxDeviceCreds > 99)
						maxDeviceCreds = 99;
				} catch (Exception e) { /* consume error */ }

			// Each DeviceCred value needs at least three comma-separated fields: serial number,
			// password and device ID, followed by optional network, machine and media IDs. Fields
			// past the sixth are ignored and absent ones stay null; for example S1,pw,D1,,M1 gives
			// an empty network ID, machine ID M1 and a null media ID.
			for (int i = 1; i <= maxDeviceCreds; i++) {
				String blob = TKLMUtil.getStringProperty("DeviceCred" + i);
				if (blob != null) {
					String serNo = null; 
					String pwd = null; 
					String devId = null; 
					String netId = null; 
					String machineId = null; 
					String mediaId = null;
					String [] parts = blob.split(",");
					if (parts.length >= 3) { // serial number, password and device ID must be present
						for (int j = 0; j < parts.length; j++) {
							switch (j) {
							case 0: serNo = parts[j]; break;
							case 1: pwd = parts[j]; break;
							case 2: devId = parts[j]; break;
							case 3: netId = parts[j]; break;
							case 4: machineId = parts[j]; break;
							case 5: mediaId = parts[j]; break;
							}
						}
						deviceUsers.add(new KMIPv11CredentialDevice(serNo, pwd, devId, netId, machineId, mediaId));
					}
				}
			}
			try {
				// The service wrapper is built last; any exception that is not a KLMException is
				// wrapped in one so the outer catch records it in pendingException rather than
				// letting class loading fail.
				service = new com.ibm.tklm.server.api.KMIPService(new KMIPServiceImpl());
			} catch (Exception e) {
				if (e instanceof KLMException)
					throw (KLMException)e;
				throw new KLMException(e);
			}
		}
		catch (KLMException ke) 
		{
			pendingException = ke;
		}

	}
	/**
	 * Builds the space-separated Vendor Identification from fixed product and protocol tokens, the
	 * build version, and KMIP_SSL_TIMEOUT followed by the value from getTimeout. When
	 * getServerRole finds a role, SERVER_TYPE= and role-specific status fields follow. Role and
	 * status lookups run on every call, so a query with server information can reach the data
	 * store, replication service and cluster services.
	 */
	private String getVendorId() throws KMIPException {

		StringBuffer sb = new StringBuffer();
		sb.append("SKLM");
		sb.append(" ");
		sb.append("4.1.0.5");
		sb.append(" ");
		sb.append("KMIP");
		sb.append(" ");
		sb.append("2.0");
		sb.append(" ");
		sb.append("BUILD");
		sb.append(" ");
		sb.append(KMSDebug.build_version);
		sb.append(" ");
		sb.append("KMIP_SSL_TIMEOUT");
		sb.append(" ");
		// Reported as a number, for example 5 when the configured timeout is missing or invalid.
		int cfgTimeout = getTimeout();
		sb.append(cfgTimeout);
		String role = getServerRole();
		if (role != null) {
			sb.append(" ");
			sb.append(SERVER_TYPE);
			sb.append(role);
			// Including the HADR fields is the default: a missing value, a non-string value or
			// anything other than false, ignoring case, adds HADR_STATUS and CLUSTER_NAME.
			Object enableHADRStatusInKMIPQuery = false;
			/*Only add HADR_STATUS and CLUSTER_NAME for Multi-Master*/
			if (role.contains("Multi-Master")){
				try {
					// Configuration is read again here rather than through the static config, so a
					// changed setting takes effect on the next query.
					Config conf = TKLMUtil.getConfig(true);
					enableHADRStatusInKMIPQuery = conf.get(ENABLE_HADR_STATUS_IN_KMIP_QUERY);
					if (enableHADRStatusInKMIPQuery == null 
							|| !(enableHADRStatusInKMIPQuery instanceof String) 
							|| !("false".equalsIgnoreCase(enableHADRStatusInKMIPQuery.toString()))){
						sb.append(" ");
						sb.append("HADR_STATUS=");
						sb.append(getServerHadrStatus());
						sb.append(" ");
						sb.append("CLUSTER_NAME=");
						sb.append(getClusterName());
					}
				}catch (KLMException ke) {
					// A configuration read failure fails the whole query with result 256 rather
					// than just omitting the HADR fields.
					throw new KMIPException(256, ke.getMessage());
				}
			}
			/*Do not add REPLICATION_SERVER_STATUS if Multi-Master*/
			if (!role.contains("Multi-Master")){
				sb.append(" ");
				sb.append(REPLICATION_SERVER_STATUS);
				sb.append(getServerReplicationStatus()); 
				// With incremental replication on, INTERVAL= carries the configured check
				// frequency, which is empty when the frequency cannot be read.
				if (isIncrementalReplicationEnabled()){
					sb.append(" ");
					sb.append(INCREMENTAL_ENABLED);
					sb.append("yes");
					sb.append(" ");
					sb.append(INTERVAL);
					sb.append(getIneterValForIncrementalReplication());
				} else {
					//clone instances get no INCREMENTAL_ENABLED entry
					if (!role.contains("clone") ) {
						sb.append(" ");
						sb.append(INCREMENTAL_ENABLED);
						sb.append("no");
					}
					
				}
			}
		}
		return sb.toString();
	}


	/**
	 * A service failure becomes result 256 with CTGKM3488E, which fails the enclosing query rather
	 * than omitting CLUSTER_NAME.
	 */
	private String getClusterName() throws KMIPException {
		String methodName = "getClusterName()";
		debug.entry("server", CLASS_NAME, methodName);
		try {
			return multiMasterService.getClusterName(null);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KMIPException(256, tpr.getString("CTGKM3488E"));
		}
	}

	/**
	 * Builds node:status pairs from every map entry except calculatedHADRStatus, then appends
	 * HADR_STATUS_CODE. NOT_AVAILABLE becomes DISCONNECTED, and any other value loses its first
	 * character. For example {calculatedHADRStatus: 3, n1: NOT_AVAILABLE} gives n1:DISCONNECTED
	 * HADR_STATUS_CODE=-3.
	 */
	private String getServerHadrStatus() throws KMIPException {
		String methodName = "getServerHadrStatus()";
		debug.entry("server", CLASS_NAME, methodName);
		// -2 is kept when the calculated status is missing or empty, and is reported as 2 after
		// the sign flip below.
		int hadrCode = -2;
		String statusValues;
		try {
			Map<String, String> individualStatus = multiMasterService.getClusterInstancesHADRStatus();
			String calculatedHADRConnectionStatus = individualStatus.get("calculatedHADRStatus");
			if ((calculatedHADRConnectionStatus != null) && (!calculatedHADRConnectionStatus.isEmpty())) {
				hadrCode = Integer.parseInt(calculatedHADRConnectionStatus);
			}
			Set keySet = individualStatus.keySet();
			Iterator itrKeySet = keySet.iterator();
			StringBuilder stringBuilder = new StringBuilder();
			// count starts at the map size, which includes the calculatedHADRStatus key, and drops
			// by one per written pair; a comma follows a pair while more than two entries remain.
			// With n1, n2 and the calculated key, the size is 3, so a comma is written after n1
			// but not after n2.
			int count = individualStatus.size();
			while (itrKeySet.hasNext()) {
				Object nextValue = itrKeySet.next();
				if (!nextValue.toString().equalsIgnoreCase("calculatedHADRStatus")) {
					debug.trace("kmipserver", CLASS_NAME, methodName, "key : value => " + nextValue + " : "
							+ individualStatus.get(nextValue));
					String value = individualStatus.get(nextValue);
					if (value.equalsIgnoreCase("NOT_AVAILABLE"))
						value = "DISCONNECTED";
					else {
						value = value.substring(1);
					}
					stringBuilder.append(nextValue + ":" + value);
					if (count > 2)
						stringBuilder.append(",");
					count--;
				}
			}
			// Nonzero codes are negated and 0 is kept, so a calculated status of 3 reports -3 and
			// the missing-status default -2 reports 2.
			String hadrStatusCode = " HADR_STATUS_CODE=" + (hadrCode == 0 ? hadrCode : -hadrCode);
			stringBuilder.append(hadrStatusCode);
			statusValues = stringBuilder.toString();
			statusValues.trim();
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KMIPException(256, tpr.getString("CTGKM3488E"));
		}
		debug.exit("server", CLASS_NAME, methodName);
		return statusValues;
	}

	/**
	 * Reports started only when the service returns true; null is treated like false and reported
	 * as stopped, and a service failure becomes result 256.
	 */
	private String getServerReplicationStatus() throws KMIPException {
		String methodName = "getServerReplicationStatus()";
		debug.entry("server", CLASS_NAME, methodName);
		String status = null;

		try {
			Boolean isReplicationTaskStarted = replicationService.getReplicationStatus();
			if ((isReplicationTaskStarted == null) || (!(isReplicationTaskStarted.booleanValue()))) {
				status = "stopped";
			} else {
				status = "started";
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KMIPException(256, tpr.getString("CTGKM3488E"));
		}

		debug.exit("server", CLASS_NAME, methodName, "Status returned:" + status);
		return status;
	}

	/**
	 * Reads KMIPListener.ssl.timeout as a trimmed integer string. Missing, negative, non-numeric
	 * or non-string values, or any read failure, give DEFAULT_TIMEOUT; for example " 30 " gives
	 * 30, "-1" gives 5, and 0 is accepted.
	 */
	private int getTimeout() {
		int timeout = DEFAULT_TIMEOUT;
		try {
			Object value = config.get("KMIPListener.ssl.timeout");
			if (value != null) {
				Integer val = new Integer(((String) value).trim());
				if (val.intValue() < 0)
					timeout = DEFAULT_TIMEOUT;
				else
					timeout = val.intValue();
			} else {
				timeout = DEFAULT_TIMEOUT;
			}
		} catch (Exception e) {
			timeout = DEFAULT_TIMEOUT;
		}
		return timeout;
	}
	/**
	 * Refuses only an extension flagged critical, with result 8; null or non-critical extensions
	 * are ignored and never read. Operations call this before doing any work so a critical
	 * extension has no side effects.
	 */
	protected void rejectCriticalMessageExtension(KMIPSessionContext context,
            KMIPMessageExtension ext) throws KMIPException {
        if(ext != null && ext.getCriticalityIndicator()) {
            throw new KMIPException(8,
            tpr.getString("CTGKM1507E") + " critical message extension");
        }
    }

	/**
	 * Runs the device key-serving check once per request message, before any operation in it is
	 * dispatched, so a refused device gets no operation processed.
	 */
	@Override
	public void startTransaction(KMIPSessionContext context)
			throws KMIPException {
		checkDeviceInformation(context);
	}

	/**
	 * Only sessions that carry device metadata are checked; all others pass.
	 * APIUtil.getKeyServingStatus returns 0 to allow serving; 1 and 4 each throw their own
	 * negative result reason with CTGKM1533E, and any other nonzero value throws a further one
	 * with CTGKM1534E.
	 */
	private void checkDeviceInformation(KMIPSessionContext context)
			throws KMIPException {
		final String METHOD = "checkDeviceInformation";
		debug.entry("kmipserver", CLASS_NAME, METHOD);
		// The context must be a KMIPTKLMSessionContext; any other implementation fails here with a
		// ClassCastException.
		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context)
				.getDeviceMediaInformation();
		if ((dmi != null) && (dmi.getDeviceMetadata() != null)) {
			KMIPUserSession usrContext = new KMIPUserSession();
			DeviceMetadata dm = dmi.getDeviceMetadata();
			debug.trace("kmipserver", CLASS_NAME, METHOD, dm.toString());
			usrContext.setCreds(dm);
			// Device group, serial number, worldwide name, device text, machine ID and machine
			// text are all passed so the service can match the device against its stored entry.
			int result = APIUtil.getKeyServingStatus(usrContext, this,
					dm.getDeviceGroup(), dm.getDeviceSerialNumber(),
					dm.getWorldWideName(), dm.getDeviceText(),
					dm.getMachineID(), dm.getMachineText());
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
				throw new KMIPException(
						-2147483646,
						tpr.getString("CTGKM1534E"));
			}
			debug.trace("kmipserver", CLASS_NAME, METHOD,
					"result is OK");
		}
		debug.exit("kmipserver", CLASS_NAME, METHOD);
	}

	/**
	 * Compares the received credential's value with expected only for credential types 1 and 2; a
	 * null credential or any other type counts as a mismatch. The comparison is whatever
	 * KMIPCredentialValue.equals defines.
	 */
	protected boolean pocCheckCredential(KMIPCredentialValue expected,
			KMIPCredential received) throws KMIPException {
		if (received == null) {
			return false;
		}
		if ((received.getType() == 1)
				|| (received.getType() == 2)) {
			KMIPCredentialValue recCl = received
					.getValue();
			return expected.equals(recCl);
		}

		return false;
	}

	/**
	 * Returns the sign of request minus current: plus or minus 2 when the majors differ, plus or
	 * minus 1 when only the minors differ, 0 when equal. For example a 1.4 request against (1, 2)
	 * gives 1, and 2.0 against (1, 4) gives 2. A null context, header or version throws result 256
	 * naming which part was missing.
	 */
	protected int compareToCurrentVersion(int currentMajor, int currentMinor,
			KMIPSessionContext context) throws KMIPException {
		String errMsg = "";
		if (context != null) {
			KMIPHeader header = context.getHeader();
			if (header != null) {
				KMIPProtocolVersion version = header.getProtocolVersion();
				if (version != null) {
					int reqMajor = version.getMajor().intValue();
					int reqMinor = version.getMinor().intValue();
					if (reqMajor < currentMajor) {
						return -2;
					}
					if (reqMajor > currentMajor) {
						return 2;
					}

					if (reqMinor < currentMinor) {
						return -1;
					}
					if (reqMinor > currentMinor) {
						return 1;
					}

					return 0;
				}

				errMsg = " (version is null)";
			} else {
				errMsg = " (header is null)";
			}
		} else {
			errMsg = " (context is null)";
		}
		throw new KMIPException(256,
				MessageFormat.format("Unable to determine protocol version{0}",
						new Object[] { errMsg }));
	}

	/**
	 * Each isVersionNN is an exact match on major and minor, not an at-least check, so a 1.4
	 * request is false for isVersion12.
	 */
	protected boolean isVersion10(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 0, context) == 0);
	}

	protected boolean isVersion11(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 1, context) == 0);
	}

	protected boolean isVersion12(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 2, context) == 0);
	}

	protected boolean isVersion13(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 3, context) == 0);
	}

	protected boolean isVersion14(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 4, context) == 0);
	}

	protected boolean isVersion20(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(2, 0, context) == 0);
	}

	protected boolean isVersion21(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(2, 1, context) == 0);
	}

	public boolean isVersionSupported(KMIPSessionContext context, KMIPMessage req)
			throws KMIPException {
		return isVersion10(context);
	}

	/**
	 * Refuses with result 5 when Utilities.compareVersion, given the local version and then the
	 * request's version, returns 1. Unlike compareToCurrentVersion, a missing header or version
	 * here ends in a NullPointerException rather than a KMIP error.
	 */
	protected void checkVersion(KMIPSessionContext context, int localMajor,
			int localMinor) throws KMIPException {
		KMIPProtocolVersion ver = context.getHeader().getProtocolVersion();
		if (1 == Utilities.compareVersion(localMajor, localMinor, ver
				.getMajor().intValue(), ver.getMinor().intValue()))
			throw new KMIPException(
					5,
					"Requested operation not supported in KMIP version indicated in client request");
	}

	/**
	 * Linear scan using KMIPProtocolVersion.equals. A null version to look for throws
	 * NullPointerException, while a null or empty candidate list is simply false.
	 */
	private static boolean contains(
			ArrayList<KMIPProtocolVersion> candidates,
			KMIPProtocolVersion supported) {
		String methodName = "contains";
		if (supported == null) {
			throw new NullPointerException(
					"Supported version to look for is null");
		}
		if ((candidates == null) || (candidates.size() == 0)) {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"List of candidate versions is null or empty");
			return false;
		}
		for (int i = 0; i < candidates.size(); i++) {
			if (supported.equals(candidates.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds the per-request session that every service call in this class receives. Device
	 * metadata takes priority as the credential, then the thumb credential as a string; with
	 * neither, no credential is set and only a trace warning is written.
	 */
	protected KMIPUserSession fillInKMIPUserSession(KMIPSessionContext context)
			throws KMIPException {
		String methodName = "fillInKMIPUserSession";
		debug.entry("kmipserver", CLASS_NAME, methodName);

		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context)
				.getDeviceMediaInformation();
		ThumbCredential thumb = ((KMIPTKLMSessionContext) context)
				.getThumbThing();
		KMIPUserSession usrContext = new KMIPUserSession();
		// The client certificate UUID is copied whenever a client identification exists,
		// regardless of which credential is chosen below.
		if (context.getClientIdentification() != null)
			usrContext.setCertUUID(context.getClientIdentification()
					.getCertUUID());
		if ((dmi != null) && (dmi.getDeviceMetadata() != null)) {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"setting devicemetadata as cred");
			DeviceMetadata dm = dmi.getDeviceMetadata();
			usrContext.setCreds(dm);
		} else if (thumb != null) {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"setting cred as cert");
			usrContext.setCreds(thumb.getValueAsString());
		} else {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"Warning:client cert is not supplied.");
		}

		debug.exit("kmipserver", CLASS_NAME, methodName);
		return usrContext;
	}

	/**
	 * Never returns null; a new empty DeviceMetadata is returned when none is attached, so the
	 * audit code can read its fields without null checks.
	 */
	private DeviceMetadata getDeviceMetadataFromContext(
			KMIPSessionContext context) {
		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context)
				.getDeviceMediaInformation();
		if ((dmi != null) && (dmi.getDeviceMetadata() != null)) {
			return dmi.getDeviceMetadata();
		}
		return new DeviceMetadata();
	}

	/**
	 * Does nothing; startTransaction keeps no per-message state that would need releasing.
	 */
	@Override
	public void endTransaction(KMIPSessionContext context,
			KMIPMessage response) {
	}

	/**
	 * Result 1 with a fixed message. Every asynchronous-correlation overload here ends with it,
	 * because no method in this class leaves an operation pending; create also uses it to refuse
	 * unsupported object types.
	 */
	private KMIPException noOutstandingOperationException() {
        return new KMIPException(1,
        "No outstanding operation with the specified Asynchronous Correlation Value exists");
    }

    @Override
    public CheckResponse check(byte[] asyncCorrelationValue,
            KMIPSessionContext context,
            KMIPMessageExtension ext) throws KMIPPendingException,
    KMIPCheckException, KMIPException {
        rejectCriticalMessageExtension(context, ext);
        throw noOutstandingOperationException();
    }

	/**
	 * Tests a stored object against a requested usage count, usage mask and lease time. Each test
	 * that passes nulls both the stored and requested value, so the response echoes only the
	 * values that failed. If any test fails the UUID is also nulled; for example asking for count
	 * 10 when Usage Limits shows 4 returns a null UUID with count 10.
	 */
	@Override
	public CheckResponse check(String uuid, Long currentCount, Integer usageMask,
			Integer leaseTime, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPPendingException,
			KMIPCheckException, KMIPException {
		final String METHOD = "check";
		debug.entry("kmipserver", CLASS_NAME, METHOD, new Object[] {
				currentCount, usageMask, leaseTime });
		rejectCriticalMessageExtension(context, ext);
		try {
			// The object is read with the KMIP_Check operation so the service can apply the access
			// rules that belong to Check.
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPObject kobject = service.getInternalObject(uuid, usrSession,
					KLMOperation.KMIP_Check);
			debug.trace("kmipserver",CLASS_NAME, METHOD, kobject.toString());
			boolean allOk = true;
			Long koCurrentCount = null;
			Integer koUsage = null;
			Integer koLease = null;
			LeaseTime lt = null;

			// Only a positive count is tested. A missing Usage Limits attribute counts as 0
			// remaining, so any positive request fails; a limits value without a current count is
			// an invalid-field error, result 7.
			if ((currentCount != null) && (currentCount.longValue() > 0L)) {
				UsageLimits ulimits = kobject.getUsageLimits();
				if (ulimits == null) {
					koCurrentCount = Long.valueOf(0L);
				} else {
					UsageLimits.UsageLimitsValue v = (UsageLimits.UsageLimitsValue) ulimits
							.getValue();
					koCurrentCount = v.getCurrent();
					if (koCurrentCount == null) {
						throw new KMIPException(
								7,
								tpr.getString("CTGKM1508E")
										+ " usage limits byte count : null");
					}
				}
				debug.trace("kmipserver",CLASS_NAME, METHOD, "kmipobject current count:" +koCurrentCount.intValue());
				// The request fails when it asks for more than the current count; equal counts
				// pass, so asking for 4 with 4 remaining succeeds.
				if (currentCount.compareTo(koCurrentCount) > 0) {
					allOk = false;
					debug.trace("kmipserver",CLASS_NAME, METHOD, "available Count is less than asked for");
				} else {
					koCurrentCount = null;
					currentCount = null;
				}
			}
			// Every requested bit must be set in the stored mask. Requesting 0x0C against a stored
			// 0x04 gives 0x0C & 0x04 = 0x04, which is not 0x0C, so it fails; a missing mask always
			// fails.
			if (usageMask != null) {
				UsageMask umask = kobject.getUsageMask();
				if (umask != null) {
					koUsage = ((UsageMask.UsageMaskValue) umask.getValue())
							.getIntValue();
				}
				if ((koUsage == null)
						|| (usageMask.intValue() != (usageMask.intValue() & koUsage
								.intValue()))) {
					allOk = false;
					debug.trace("kmipserver",CLASS_NAME, METHOD, "Error:mismatch on UsageMask");
				} else {
					koUsage = null;
					usageMask = null;
				}
			}
			// A stored lease of 0 means unlimited and always passes; otherwise the request must
			// not exceed the stored value, so 60 passes against 60 and 61 fails.
			if (leaseTime != null) {
				lt = kobject.getLeaseTime();
				if (lt != null) {
					koLease = ((LeaseTime.LeaseTimeValue) lt.getValue())
							.getValue();
					if ((koLease.intValue() != 0)
							&& (leaseTime.intValue() > koLease.intValue())) {
						allOk = false;
						debug.trace("kmipserver",CLASS_NAME, METHOD,
								"Error:available lease time is less than requested");
					} else {
						koLease = null;
						leaseTime = null;
					}
				} else {
					// Without a Lease Time attribute the request is compared with leaseSeconds,
					// which stays 0 in this class, so only a request of 0 passes.
					koLease = Integer.valueOf(KMIPService.leaseSeconds);
					if (leaseTime.intValue() <= koLease.intValue()) {
						koLease = null;
						leaseTime = null;
					} else {
						allOk = false;
					}
					debug.trace("kmipserver",CLASS_NAME, METHOD,
							"Error:available lease time is less than requested");
				}

			}

			if (!allOk) {
				debug.trace("kmipserver",CLASS_NAME, METHOD,
						"Error:Check failed for object with UUID " + uuid);
				uuid = null;
			}
			debug.exit("kmipserver",CLASS_NAME, METHOD, Boolean.valueOf(allOk));
			return new CheckResponse(uuid, currentCount, usageMask, leaseTime);
		} catch (Exception e) {
			// KMIP exceptions thrown above pass unchanged through handleException and known
			// service exceptions are mapped; anything unmapped becomes result 256 with CTGKM1520E.
			debug.trace("kmipserver", CLASS_NAME, "check", e);
			handleException(e);
			throw new KMIPException(
					256,
					tpr.getString("CTGKM1520E"));
		}
	}

	@Override
	public KMIPManagedObject get(byte[] asyncCorrelationValue,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPPendingException, KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Checks run in order: compression refused (17), access denial flag (12), object must exist
	 * (1), and it must not be marked non-extractable (23). A wrapping specification then hands off
	 * to getWrapped, which skips the sensitive check; only plain returns refuse sensitive objects
	 * (22). A successful plain Get writes a device audit record before returning.
	 */
	@Override
	public KMIPManagedObject get(String uniqueIdentification,
			Integer keyFormatType, Integer keyCompressionType,
			KMIPKeyWrappingSpecification wrappingSpec,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		final String METHOD_NAME = "get";
		KMIPManagedObject kmipManagedObject = null;
		if (keyCompressionType != null) {
			throw new KMIPException(
					17,
					"Key Compression not supported");
		}
		// Checked before the object is read, so when the flag is on every Get is refused whatever
		// the object.
		if (isOTPKeyAccessDenied()) {
			throw new KMIPException(12, "DENIED");
		}
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			// Passing Boolean.valueOf(true) selects a different service.get overload from the
			// two-argument one that getWrapped and getKMIPRepresentation use.
			KMIPObject o = service.get(uniqueIdentification, usrSession,
					Boolean.valueOf(true));
			if (o == null) {
				throw new KMIPException(1,
						tpr.getString("CTGKM1511E"));
			}
			// A null Extractable attribute counts as extractable; only an explicit false refuses
			// the Get.
			if ((o.isExtractable() != null) && (!o.isExtractable().booleanValue())) {
				throw new KMIPException(23, "UNKNOWN");
			}
			// Wrapped delivery happens before the sensitive check, so a sensitive but extractable
			// object can still be returned in wrapped form.
			if (wrappingSpec != null) {
				return getWrapped(uniqueIdentification, wrappingSpec, context, ext);
			}

			if ((o.isSensitive() != null) && (o.isSensitive().booleanValue())) {
				throw new KMIPException(22, "UNKNOWN");
			}

			// keyFormatType may be null, in which case getKMIPRepresentation uses the stored
			// format.
			kmipManagedObject = getKMIPRepresentation(o, uniqueIdentification,
					keyFormatType, context, ext);

			// The audit runs only after the representation was built, so failed Gets leave no
			// audit record.
			createDeviceAuditEntry(uniqueIdentification, context);

			return kmipManagedObject;

		} catch (KMIPException e) {
			// handleException rethrows any KMIPException unchanged, so this branch ends by
			// rethrowing e with its original reason.
			debug.trace("kmipserver",CLASS_NAME, "get", e);
			handleException(e);
			if (e.getResultReason() == 22) {
				throw new KMIPException(22, "UNKNOWN");
			} else if (e.getResultReason() == 23) {
				throw new KMIPException(23, "UNKNOWN");
			}
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "get", e);
			handleException(e);
			throw new KMIPException(
					256,
					tpr.getString("CTGKM1520E"));
		}
		return null;
	}

	/**
	 * Records which client certificate and device fetched uniqueIdentification. It reads the
	 * client identification directly, so the context must carry one.
	 */
	protected void createDeviceAuditEntry(String uniqueIdentification, KMIPSessionContext context)
			throws PrivilegedActionException, KLMException {
		final String METHOD_NAME = "createDeviceAuditEntry";
		String certUUID = context.getClientIdentification().getCertUUID();
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "certs " + "certUUID="
				+ certUUID);
		DeviceMetadata deviceMetadata = getDeviceMetadataFromContext(context);
		createDriveAuditEntryWithKMIPClientCert(deviceMetadata,	uniqueIdentification, certUUID);
		debug.trace("logic", CLASS_NAME, METHOD_NAME, "device audit metadata successful");
	}

	/**
	 * Builds a KLMDeviceAudit keyed by the object ID and stamped with the current time, copying
	 * only non-null device fields and the certificate UUID. Store failures are swallowed,
	 * data-store exceptions silently and others printed, so auditing never fails the Get that
	 * triggered it.
	 */
	private void createDriveAuditEntryWithKMIPClientCert(DeviceMetadata deviceMetadata, String uniqueIdentification,
			String certUUID) throws KLMException {
		KLMDeviceAudit deviceAudit = new KLMDeviceAudit();
		deviceAudit.setKeyAlias1(uniqueIdentification);
		if (deviceMetadata.getMediaID() != null) {
			deviceAudit.setVolumeSerialNumber(deviceMetadata.getMediaID());
		}
		if (deviceMetadata.getDeviceSerialNumber() != null) {
			deviceAudit.setSerialNumber(deviceMetadata.getDeviceSerialNumber());
		}
		if (deviceMetadata.getWorldWideName() != null) {
			deviceAudit.setWwn(deviceMetadata.getWorldWideName());
		}
		if (deviceMetadata.getDeviceGroup() != null) {
			deviceAudit.setDeviceTypeName(deviceMetadata.getDeviceGroup());
		}

		if (certUUID != null) {
			deviceAudit.setKmipClientCertUUID(certUUID);
		}

		Date today = new Date();
		Timestamp ts = new Timestamp(today.getTime());
		deviceAudit.setTimeStamp(ts);

		try {
			APIUtil.getDataStore().createDeviceAuditMeta(deviceAudit);
			// With the multi-master role property set, this thread also runs MergeDevAuditRecords
			// when log files can be listed, the system is writable and no merge is already
			// running.
			if (PropertyChecker.isMultimasterRolePropertySet()) {
				String logDirStr = TKLMUtil.getConfigLocation() + File.separatorChar + "logs";
				File logDir = new File(logDirStr);
				// Selects names starting with keyserver_ro_data.log and skips .lck lock files.
				// File.list returns null only when the directory cannot be listed, so an empty
				// result still lets the merge run.
				String[] files = logDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith("keyserver_ro_data.log") && !name.endsWith(".lck");
					}

				});
				if ((files != null) && !PropertyChecker.isSystemReadOnly() && !MergeDevAuditRecords.isRunning()) {
					MergeDevAuditRecords mergeDevAuditRecords = new MergeDevAuditRecords();
					mergeDevAuditRecords.run();
				}
			}
		} catch (TklmDataStoreException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches trusted certificates matching a hash value and device type through
	 * KeyCertManagementMBeanHelper, packaged as a PrivilegedExceptionAction. run returns whatever
	 * searchCertificates returns, and prints then rethrows any failure.
	 */
	class PrivilegedCertQueryAction implements PrivilegedExceptionAction {
		private byte[] hashValue = null;
		private int deviceType = -1;

		/**
		 * deviceType replaces the -1 default; both values are copied into the search template
		 * before each run.
		 */
		public PrivilegedCertQueryAction(byte[] hashValue, int aDeviceType) {
			this.hashValue = hashValue;
			this.deviceType = aDeviceType;
		}

		@Override
		public Object run() throws Exception {
			KeyCertManagementMBeanHelper keyCertManagement = null;
			try {
				keyCertManagement = new KeyCertManagementMBeanHelper();

				KLMCertificate clientCert = new KLMCertificate();
				clientCert.setHashValue(hashValue);
				clientCert.setDeviceType(deviceType);
				clientCert.setTrusted(KLMCertificate.TRUSTED);

				return keyCertManagement.searchCertificates(clientCert);

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	
	
	/**
	 * Converts a stored object to its KMIP managed-object form by object type: certificates as
	 * X.509 bytes, keys as key blocks in the requested or stored format, templates as attribute
	 * lists, and secret data and opaque objects from their stored values. Any other type gives
	 * result 8.
	 */
	protected KMIPManagedObject getKMIPRepresentation(KMIPObject tklmobject, String uniqueIdentifier,
			Integer requestedKeyFormatType, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		final String METHOD = "getKMIPRepresentation";
		int objectType = AdapterUtilities.getCryptographicObjectType(tklmobject.getObjectType());
		switch (objectType) {
		// The certificate type is always 1, marked X.509; any failure, including a null encoding,
		// becomes result 256 with CTGKM1520E.
		case 1: // certificate
			KLMCertificate c = (KLMCertificate) (Object) tklmobject;
			try {
				byte[] certEncoded = c.getCertificateMaterial().getEncoded();
				if (certEncoded == null) {
					debug.trace("kmipserver", CLASS_NAME, METHOD,
							"Error:No encoding included with certificate");
					throw new KMIPException(256, tpr.getString("CTGKM1520E"));
				}
				int certType = 1; // X.509
				KMIPCertificate cert = new KMIPCertificate(certType, certEncoded);
				cert.setUniqueIdentifier(uniqueIdentifier);
				return cert;
			} catch (Exception e) {
				debug.trace("kmipserver", CLASS_NAME, METHOD, e);
				handleException(e);
				throw new KMIPException(256, tpr.getString("CTGKM1520E"));
			}
		case 2: // symmetric key
		case 3: // public key
		case 4: // private key
			KLMKey k = (KLMKey) tklmobject;
			Key key = k.getKeyMaterial();
			// A key whose encoding is null is treated as absent, so it is classed below by the
			// stored format alone.
			byte[] keyEncoded = null;
			if (key != null) {
				keyEncoded = key.getEncoded();
			}
			if (keyEncoded == null) {
				key = null;
			}
			KeyFormat kf = k.getKeyFormat();

			// Key format types: 1 raw, 2 opaque, 4 PKCS#8, 5 X.509
			int dbKeyFormat = 1;
			// dbKeyFormat comes from the Java key class, not the stored value: a PrivateKey gives
			// 4, a PublicKey 5, and a secret or unknown key 1, or 2 when the stored format is
			// OPAQUE. For example a SecretKey stored as OPAQUE is 2, and the same key with no
			// stored format is 1.
			if (key instanceof PrivateKey) {
				dbKeyFormat = 4;
			} else if (key instanceof PublicKey) {
				dbKeyFormat = 5;
			} else {
				if ((key != null) && !(key instanceof SecretKey)) {
					debug.trace("kmipserver", CLASS_NAME, METHOD,
							"Unexpected key class = " + key.getClass().getName());
				}
				if ((kf != null) && (kf == KeyFormat.OPAQUE)) {
					dbKeyFormat = 2;
				}
			}
			debug.trace("kmipserver", CLASS_NAME, METHOD, "DB key format = " + dbKeyFormat);

			// With no stored format, the KeyFormat constant at index dbKeyFormat is used, which
			// relies on the enum's ordinals equaling the KMIP codes.
			if (kf == null) {
				debug.trace("kmipserver", CLASS_NAME, METHOD, "No key format was registered for this key");
				kf = KeyFormat.values()[dbKeyFormat];
			}
			debug.trace("kmipserver", CLASS_NAME, METHOD, "Key format = " + kf.toString());

			// The stored algorithm name becomes the KMIP algorithm code ca that most key blocks
			// below carry.
			String algo = ((Algorithm.AlgorithmValue) (Object) k.getAlgorithm2().getValue()).getValue();
			int ca = AdapterUtilities.getCryptographicAlgorithm(algo);
			// When the client names no format, the stored format's ordinal is used, so a stored
			// format that differs from dbKeyFormat still goes through the conversion branches
			// below.
			if (requestedKeyFormatType == null) {
				requestedKeyFormatType = kf.ordinal();
			}

			// Conversion runs only when the requested format differs from dbKeyFormat. Each branch
			// pairs one source and one target and returns; any pair not listed throws result 16,
			// except PKCS#8 to PKCS#12, which is handled last.
			if (requestedKeyFormatType.intValue() != dbKeyFormat) {

				// raw -> transparent symmetric key
				if ((dbKeyFormat == 1) && (requestedKeyFormatType.intValue() == 7)) {
					KMIPKeyBlock keyBlock = new KMIPKeyBlock(new KMIPTransparentSymmetricKey(keyEncoded), ca,
							((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
							new KMIPAttribute[0]);
					return new KMIPKey(objectType, k.getUUID(), keyBlock);
				}
				
				// transparent symmetric key -> raw
				if ((dbKeyFormat == 7) && (requestedKeyFormatType.intValue() == 1)) {
					KMIPTransparentSymmetricKey ktsk = new KMIPTransparentSymmetricKey(keyEncoded);
					
					
					keyEncoded = ktsk.getKey();
					
					KMIPKeyBlock keyBlock = new KMIPKeyBlock(requestedKeyFormatType.intValue(), keyEncoded, ca,
							((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
							new KMIPAttribute[0]);
					return new KMIPKey(objectType, k.getUUID(), keyBlock);
				}
				
				
				// Public-key conversions between PKCS#1 and X.509 go through
				// crypto.produceX509Bytes and producePKCS1Bytes; bytes the helper cannot parse are
				// reported as result 16 naming the requested format.
				if ((dbKeyFormat == 3) && (requestedKeyFormatType.intValue() == 5)) {
					try {
						byte[] transformedBytes = crypto.produceX509Bytes(keyEncoded);
						KMIPKeyBlock publicKeyBlock = new KMIPKeyBlock(5, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(3, k.getUUID(), publicKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}

				if ((dbKeyFormat == 5) && (requestedKeyFormatType.intValue() == 3)) {
					try {
						byte[] transformedBytes = crypto.producePKCS1Bytes(keyEncoded);
						KMIPKeyBlock publicKeyBlock = new KMIPKeyBlock(3, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(3, k.getUUID(), publicKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}

				// The PKCS#1 private key is re-encoded as PKCS#8 and returned as a private key
				// object, type 4.
				if ((dbKeyFormat == 3) && (requestedKeyFormatType.intValue() == 4)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						byte[] transformedBytes = crypto.producePKCS8Bytes(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
						KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(4, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				// PKCS#8 private key to PKCS#1. The deduceKey call below only traces how the
				// converted bytes parse, and its failure is ignored.
				if ((dbKeyFormat == 4) && (requestedKeyFormatType.intValue() == 3)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						byte[] transformedBytes = crypto.producePKCS1Bytes(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");

						try {
							Key keys = crypto.deduceKey(transformedBytes);
							debug.trace("kmipserver", CLASS_NAME, METHOD,
									"Key after xform looks like\n" + keys.toString());
						} catch (Exception e) {
						}

						KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(3, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				// Private and public transparent forms are built by crypto.produceTransparentKey
				// from the encoded bytes; the key block receives null as its format code.
				if (((dbKeyFormat == 4) || (dbKeyFormat == 3))
						&& (requestedKeyFormatType.intValue() == 10)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						KMIPTransparentKeyMaterial transformedBytes = crypto.produceTransparentKey(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
						KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(null, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				if (((dbKeyFormat == 5) || (dbKeyFormat == 3))
						&& (requestedKeyFormatType.intValue() == 11)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						KMIPTransparentKeyMaterial transformedBytes = crypto.produceTransparentKey(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
						KMIPKeyBlock publicKeyBlock = new KMIPKeyBlock(null, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(3, k.getUUID(), publicKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				
				// only PKCS#8 -> PKCS#12 remains
				if ((dbKeyFormat != 4) || 
						(requestedKeyFormatType.intValue() != 22)) {
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				}
				// Re-reads the object with the two-argument service.get, collects its certificate
				// chain, and looks for the password secret data through PKCS_12PASSWORD links; if
				// several exist, the last one read wins.
				try {
					KLMUserSession usrSession = fillInKMIPUserSession(context);
					tklmobject = service.get(tklmobject.getUUID(), usrSession);
					List<X509Certificate> certlist = service.getCertChain(tklmobject, usrSession);
					SecretData keyPass = null;

					if (tklmobject.getLink() != null) {
						Iterator<IndexedAttributeValue> iter = tklmobject.getLink().getIterator();
						while (iter.hasNext()) {
							IndexedAttributeValue indexedAV = iter.next();
							if (((Link.LinkValue) indexedAV.getAVI()).getLinkType() == LinkType.PKCS_12PASSWORD) {
								keyPass = (SecretData) (Object) service.get(
										((Link.LinkValue) indexedAV.getAVI()).getUuidString(), usrSession);
							}
						}
					}
					// The PKCS#12 alias is the stored friendly name, or the literal alias when
					// none is stored.
					String alias = null;
					if (tklmobject.getPKCS12FriendlyName() != null) {
						alias = tklmobject.getPKCS12FriendlyName();
					}
					if (alias == null) {
						alias = "alias";
					}

					// The stored bytes are parsed back into a key; only a PrivateKey is encoded
					// into PKCS#12 together with the chain and the password text as characters.
					Key key1 = crypto.deduceKey(keyEncoded);
					if(key1 instanceof PrivateKey){
					PrivateKey privKey = (PrivateKey) key1;
					debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
					byte[] transformedKeyMaterial;
							transformedKeyMaterial = crypto.pkcs12Encode(privKey,
									certlist.toArray(new X509Certificate[certlist.size()]), alias,
									new String(keyPass.getKeyPasswordAsBytes()).toCharArray());
					
					debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
					KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(22, transformedKeyMaterial, null, null,
							new KMIPAttribute[0]);
					
					return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					}
				} catch (KLMException e) {
					// Service lookups and key-parsing failures all become result 16 naming the
					// requested format, so the client sees a conversion failure rather than the
					// underlying cause.
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} catch (InvalidKeySpecException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} catch (NoSuchAlgorithmException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} catch (NoSuchProviderException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} 
			}

			// When the requested format equals dbKeyFormat, the encoded bytes go out unchanged
			// under the requested code, with the stored algorithm and length.
			KMIPKeyBlock keyBlock = new KMIPKeyBlock(requestedKeyFormatType.intValue(), keyEncoded, ca,
					((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(), new KMIPAttribute[0]);
			return new KMIPKey(objectType, k.getUUID(), keyBlock);

		// Templates must have a UUID; their attributes come from getObjectAttributes and are
		// converted for the session's protocol version.
		case 6: // template
			String otString = Utilities.getObjectTypeAsString(objectType);
			String uuid = tklmobject.getUUID();
			if (uuid == null) {
				debug.trace("kmipserver", CLASS_NAME, METHOD, "Error: " + otString + " does not have a UUID");
				throw new KMIPException(256, tpr.getString("CTGKM1520E"));
			}
			ArrayList<Attribute> klmattr = getObjectAttributes(tklmobject);
			ArrayList<KMIPAttribute> kmipattr = AttributeUtilities.convertToKMIPAttributes(klmattr, true,
					getVersion(context));
			return new KMIPTemplate(uuid, kmipattr);

		// Secret data is always returned in key format 2 with no algorithm or length.
		case 7: // secret data
			SecretData secretData = (SecretData) (Object) tklmobject;
			int secretDataType = secretData.getType();
			byte[] secretDataEncoded = null;

			if (secretData.getKeyMaterial() != null) {
				secretDataEncoded = secretData.getKeyMaterial().getEncoded();
			}
			// When the stored custom algorithm is OneTimePad, the material is left null, so the
			// response carries no secret value.
			String cryptoAlgo = getCryptographicAlgorithmForSecretData(tklmobject);
			if (cryptoAlgo.equalsIgnoreCase("OneTimePad")) {
				secretDataEncoded = null;
			}

			KMIPKeyBlock secretBlock = new KMIPKeyBlock(2, secretDataEncoded, null, null,
					new KMIPAttribute[0]);
			return new KMIPSecretData(secretData.getUUID(), secretDataType, secretBlock);

		// Opaque objects are returned with their stored data type and bytes, with no format
		// conversion.
		case 8: // opaque object
			OpaqueObject opaqueObj = (OpaqueObject) (Object) tklmobject;

			return new KMIPOpaqueObject(opaqueObj.getUUID(), opaqueObj.getOpaqueDataType(),
					opaqueObj.getOpaqueData());

		default:
			throw new KMIPException(8, tpr.getString("CTGKM1507E"));
		}
	}
	
	



	/**
	 * Wraps a stored object for Get. The object is first converted in its default format; then the
	 * specification's encryption and MAC/signature keys are looked up and their parameters
	 * reconciled with the stored ones, and any requested attributes are fetched and included.
	 * Lookup failures become 256, a missing wrapping key is result 1, and crypto failures other
	 * than KMIPException become 10.
	 */
	protected KMIPManagedObject getWrapped(String uniqueIdentifier, KMIPKeyWrappingSpecification wrappingSpecification,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		KMIPObject o = null;
		KLMUserSession usrSession = null;
		try {
			usrSession = fillInKMIPUserSession(context);
			o = service.get(uniqueIdentifier, usrSession);
			if (o == null) {
				throw new KMIPException(1, tpr
						.getString("CTGKM1511E"));
			}
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "get", e);
			handleException(e);
			throw new KMIPException(256, tpr
					.getString("CTGKM1520E"));
		}
		// Passing null as the requested format means the object is wrapped in whatever format it
		// is stored in.
		KMIPManagedObject objectToWrap = getKMIPRepresentation(o, uniqueIdentifier, null, context, ext);

		//fish needed parts out of wrappingSpecification
		Integer encodingOption = null;
		// Only a v1.1 specification carries an encoding option; for a 1.0 specification it stays
		// null.
		if (wrappingSpecification instanceof KMIPv11KeyWrappingSpecification)
			encodingOption = ((KMIPv11KeyWrappingSpecification) wrappingSpecification).getEncodingOption();

		String encryptionUniqueIdentifier = wrappingSpecification.getEncryptionKeyUniqueIdentifier();
		String macSignUniqueIdentifier = wrappingSpecification.getMacSignKeyUniqueIdentifier();
		CryptographicParameters encryptionCryptoParams = wrappingSpecification.getEncryptionKeyCryptographicParameters();
		CryptographicParameters macSignCryptoParams = wrappingSpecification.getMacSignatureKeyCryptographicParameters();

		//fish out any needed parts of the encryption object
		KMIPObject encryptionLKey = null;
		if (encryptionUniqueIdentifier != null) {
			try {
				encryptionLKey = service.get(encryptionUniqueIdentifier, usrSession);
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "get", e);
				handleException(e);
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			}

			if (encryptionLKey == null) {
				throw new KMIPException(1,
						MessageFormat.format("Encryption Key not found (Unique Identifier: {0})",
								encryptionUniqueIdentifier));
			}
			// The value checkCryptoParameters returns for the requested and stored parameters
			// replaces the request's own value in the wrapping data built below.
			encryptionCryptoParams = AdapterUtilities.checkCryptoParameters(context, encryptionCryptoParams,
					encryptionLKey.getParameters());
		}

		//fish out any needed parts of the mac/sign object
		KMIPObject macSignLKey = null;
		if (macSignUniqueIdentifier != null) {
			try {
				macSignLKey = service.get(macSignUniqueIdentifier, usrSession);
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "get", e);
				handleException(e);
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			}

			if (macSignLKey == null) {
				throw new KMIPException(1,
						MessageFormat.format("MAC/signature Key not found (Unique Identifier: {0})",
								macSignUniqueIdentifier));
			}
			macSignCryptoParams = AdapterUtilities.checkCryptoParameters(context, macSignCryptoParams,
					macSignLKey.getParameters());

		}

		//build up the key wrapping data
		KMIPKeyWrappingData keyWrappingData = new KMIPv11KeyWrappingData(wrappingSpecification.getWrappingMethod(),
				encryptionUniqueIdentifier, encryptionCryptoParams, macSignUniqueIdentifier, macSignCryptoParams, null,
				null, encodingOption);

		//collect attributes to wrap (if any)
		KMIPAttribute[] attributes = null;
		// Requested attribute names are fetched and converted; when none come back, attributes
		// stays null rather than becoming an empty array.
		String[] attributeNames = wrappingSpecification.getAttributeNames();
		if (attributeNames != null) {
			ArrayList<KMIPAttribute> a = new ArrayList<KMIPAttribute>();
			ArrayList<String> attrNames = new ArrayList<String>();
			for (int i = 0; i < attributeNames.length; i++) {
				attrNames.add(attributeNames[i]);
			}
			try {
				ArrayList<KMIPAttribute> attr = AttributeUtilities.convertToKMIPAttributes(service.getAttributes(
						uniqueIdentifier, attrNames, usrSession), true, getVersion(context));
				if (attr != null && attr.size() > 0)
					a.addAll(attr);
				if (a.size() > 0) {
					attributes = new KMIPAttribute[a.size()];
					for (int i = 0; i < a.size(); i++)
						attributes[i] = a.get(i);
				}
			} catch (KLMException e) {
				debug.trace("kmipserver", CLASS_NAME, "getAttributes", e);
				handleException(e);
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			}
		}
		// These helpers fetch the same keys again in KMIP form; a null identifier in the wrapping
		// data yields a null key.
		KMIPKey encryptionKey = getEncryptionKey(keyWrappingData, context, ext);
		KMIPKey macSignatureKey = getMACSignatureKey(keyWrappingData, context, ext);
		// crypto.wrap receives the managed object, the keys and the wrapping data, and its result
		// is returned to the client in place of the plain object.
		try {

			return crypto.wrap(objectToWrap, encryptionKey, macSignatureKey,
					keyWrappingData, attributes);
		} catch (Exception e) {
			if (e instanceof KMIPException) {
				throw (KMIPException) e;
			}
			e.printStackTrace();
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when no encryption key is named, otherwise the stored key in its default KMIP
	 * format. A missing object or a non-key object is result 1, and a service error becomes result
	 * 10.
	 */
	protected KMIPKey getEncryptionKey(KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {

		String encKeyUUID = keyWrappingData.getEncryptionKeyUniqueIdentifier();
		if (encKeyUUID == null) {
			return null;
		}

		KMIPObject encObj = null;
		try {
			encObj = service.get(encKeyUUID, fillInKMIPUserSession(context));
		} catch (KLMException e) {
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}

		if (encObj != null) {
			if (encObj != null && encObj instanceof KLMKey) {
				return (KMIPKey) getKMIPRepresentation(encObj, encKeyUUID, null, context, ext);
			} else {
				throw new KMIPException(1,
						"Encryption Key Unique Identifier is not the Unique Identifier of a Key");
			}
		} else {
			throw new KMIPException(1, "No Key found with the Encryption Key Unique Identifier");
		}
	}

	/**
	 * For a symmetric key (2) the encryption key itself decrypts. For a private (4) or public (3)
	 * key, the key's Link attributes are read and the first link of type 258 for a private key, or
	 * 259 for a public key, is loaded as the decryption key. Other types are refused with 10, and
	 * finding no matching link is result 1.
	 */
	protected KMIPKey getDecryptionKey(KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		KMIPKey encKey = getEncryptionKey(keyWrappingData, context, ext);
		KMIPKey decKey = encKey;
		int objType = decKey.getObjectType();

		switch (objType) {
		case 2:
			break;
		case 3:
		case 4:
			//follow the Link attribute of the encryption key to the key that decrypts
			ArrayList<String> linkAttr = new ArrayList<String>();
			linkAttr.add("Link");
			GetAttributesResponse resp = getAttributes(decKey.getUniqueIdentifier(), linkAttr, context, ext);
			ArrayList<KMIPAttribute> attrs = resp.getAttributes();
			Iterator<KMIPAttribute> iter = attrs.iterator();
			decKey = null;
			while (iter.hasNext()) {
				KMIPAttribute attr = iter.next();
				com.ibm.tklm.kmip.attributes.Link link = (com.ibm.tklm.kmip.attributes.Link) attr.getValue();
				String decUuid = link.getLinkedObjectIdentifier();
				// Links of the other type are skipped; a matching link that points at a missing or
				// non-key object fails at once rather than trying later links.
				if ((objType == 4) ? (link.getLinkType().intValue() != 258)
						: (link.getLinkType().intValue() != 259))
					continue;

				KMIPObject temp = null;
				try {
					temp = service.get(decUuid, fillInKMIPUserSession(context));
				} catch (KLMException e) {
					throw new KMIPException(10, "Error unwrapping object: " + e.getMessage(), e);
				}

				if (temp != null) {
					if (temp != null && temp instanceof KLMKey) {
						decKey = (KMIPKey) getKMIPRepresentation(temp, decUuid, null, context, ext);
						break;
					} else {
						throw new KMIPException(1,
								"Decryption Key Unique Identifier is not the Unique Identifier of a Key");
					}
				} else {
					throw new KMIPException(1, "No Key found with the Decryption Key Unique Identifier");
				}
			}
			if (decKey == null) {
				throw new KMIPException(1,
						"No Decryption Key found to go with the Encryption Key Unique Identifier");
			}
			break;

		default:
			throw new KMIPException(10,
					"Error unwrapping object: don't know how to unwrap with OBJECT_TYPE " + decKey.getObjectType());
		}
		return decKey;
	}

	/**
	 * Same lookup as getEncryptionKey, except that a missing object is result 10 instead of 1.
	 */
	protected KMIPKey getMACSignatureKey(KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		String signKeyUUID = keyWrappingData.getMacSignatureKeyUniqueIdentifier();
		if (signKeyUUID == null)
			return null;

		KMIPObject signObj = null;
		try {
			signObj = service.get(signKeyUUID, fillInKMIPUserSession(context));
		} catch (KLMException e) {
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}

		if (signObj != null) {
			if (signObj != null && signObj instanceof KLMKey) {
				return (KMIPKey) getKMIPRepresentation(signObj, signKeyUUID, null, context, ext);
			} else {
				throw new KMIPException(1,
						"MAC/Signature Key Unique Identifier is not the Unique Identifier of a Key");
			}
		} else {
			throw new KMIPException(10,
					"No Key found with the MAC/Signature Key Unique Identifier");
		}
	}

	protected boolean isArchived(String uniqueIdentifier) {
		return archived.contains(uniqueIdentifier);
	}

	/**
	 * Converts the filter attributes for the session's protocol version and returns the matching
	 * identifiers from the service; failures are mapped by handleException or become 256.
	 */
	@Override
	public String[] locate(Integer maxItems, Integer storageStatusMask, KMIPAttribute[] attributes,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		final String METHOD = "locate";
		String[] response = null;
		rejectCriticalMessageExtension(context, ext);

		try {
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, false, true, getVersion(context));
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			response = service.locate(maxItems, storageStatusMask, tklmattr.getTKLMAttrsArray(), usrSession);
			return response;
		} catch (Exception ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			handleException(ke);
			throw new KMIPException(256, tpr
					.getString("CTGKM1520E"));
		}
	}

	@Override
	public String[] locate(Integer maxItems, Integer storageStatusMask, Integer objectGroupMember,
			KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		return locateSynchronous(maxItems, storageStatusMask, objectGroupMember, attributes, context, ext);
	}

	/**
	 * A maxItems of 0 returns null without searching. When objectGroupMember is 1 a Fresh=true
	 * attribute is appended to the filter: two client attributes become an array of three with
	 * Fresh last, and a null filter becomes just Fresh.
	 */
	protected String[] locateSynchronous(Integer maxItems, Integer storageStatusMask, Integer objectGroupMember,
			KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

		final String METHOD = "locate maxItems,storageStatusMask,objectGroupMember,attributes,KMIPSessionContext,KMIPMessageExtension";

		debug.entry("kmipserver", CLASS_NAME, METHOD);
		String[] response = null;
		rejectCriticalMessageExtension(context, ext);
		if (maxItems != null && maxItems == 0) {
			return null;
		}
		try {
			if (objectGroupMember != null && objectGroupMember == 1) {
				int oldAttrCount = 0;
				KMIPAttribute[] newAttrs = null;
				if (attributes != null && attributes.length > 0)
					oldAttrCount = attributes.length;
				int newAttrCount = oldAttrCount + 1;//increase by 1 for the fresh attribute
				newAttrs = new KMIPAttribute[newAttrCount];

				if (attributes != null && attributes.length > 0)
					System.arraycopy(attributes, 0, newAttrs, 0, oldAttrCount);

				newAttrs[oldAttrCount] = new KMIPv11Attribute("Fresh", null, new Fresh(true));
				attributes = newAttrs; //reassigning the original attributes array to the new array after copying the original content.
			}
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, false, true, getVersion(context));
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			response = service.locate(maxItems, storageStatusMask, tklmattr.getTKLMAttrsArray(), usrSession);
			return response;
		} catch (Exception ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			handleException(ke);
			throw new KMIPException(256, tpr
					.getString("CTGKM1520E"));
		}
	}

	/**
	 * Re-reads the read-only property on each call, so switching read-only mode takes effect for
	 * write operations without a restart; ext is not consulted.
	 */
	protected void rejectDisallowedTransactions(KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		if (PropertyChecker.isSystemReadOnly()) {
			throw new KMIPException(5, tpr
					.getString("CTGKM2935E"));
		}
	}

	@Override
	public String[] locate(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Recover is not supported; after the extension check it always fails with result 5 and
	 * CTGKM1515E.
	 */
	@Override
	public String recover(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	@Override
	public String recover(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	//archive is not supported, so we just throw back "not supported"
	@Override
	public String archive(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	@Override
	public String archive(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw new KMIPException(5, tpr
				.getString("CTGKM1515E"));
	}

	@Override
	public int cancel(byte[] asynchronousCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public CertifyResponse certify(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * The delete/modify restriction is checked before the attributes are logged and before the
	 * read-only and extension checks. The service issues the certificate and fills
	 * serverSuppliedAttrs, which are returned with the new certificate's UUID; service errors are
	 * mapped, or else returned as 256 with the service's own message.
	 */
	@Override
	public CertifyResponse certify(String publicKeyUniqueID, int certificateRequestType, byte[] certificateRequest,
			Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		final String METHOD = "certify";
		if (isDeleteModifyRestricted) {
			throw new KMIPException(5, "Requested operation not supported on this System");
		}
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				debug.trace("kmipserver", CLASS_NAME, "certify:attributes", attributes[i].getName() + "attributes value="
						+ attributes[i].getValue().toString());
			}
		}

		if (templates != null) {
			for (int i = 0; i < templates.length; i++) {
				debug.trace("kmipserver", CLASS_NAME, "certify:Templates", templates[i].getName());
			}
		}

		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
			if (templates != null && templates.length > 0) {
				vNames = AttributeUtilities.convertToVNames(templates);
			}

			Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context))
					.getTKLMAttrsArray();

			ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();
			// serverSuppliedAttrs starts empty and is filled by the service with the attributes it
			// set itself.
			KMIPObject kobject = service.certify(publicKeyUniqueID, certificateRequestType, vNames, tklmAttrs,
					certificateRequest, serverSuppliedAttrs, usrSession);

			return new CertifyResponse(kobject.getUUID(), AttributeUtilities.convertToKMIPAttributes(
					serverSuppliedAttrs, true, getVersion(context)));

		} catch (KLMException ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			handleException(ke);
			throw new KMIPException(256, ke.getMessage());
		}
	}

	@Override
	public CreateResponse create(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Adds a random Name when the client supplied attributes without one, then creates a symmetric
	 * key (2) or secret data (7) through the service. Errors whose message mentions Exception are
	 * replaced by the generic CTGKM1520E text; the others keep their own message.
	 */
	@Override
	public CreateResponse create(int cryptoObjectType, Name[] templates, KMIPAttribute[] attributes,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException {
		final String METHOD = "create";
		CreateResponse response = null;

		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		KMIPAttribute[] updateAttributes = null;
		// getNameAttibutetobeAdded returns null both when a Name exists and when attributes is
		// null; either way the client array is used as is.
		KMIPAttribute nameAttrTobeAdded = getNameAttibutetobeAdded(attributes);
		if (nameAttrTobeAdded != null) {
			if (attributes != null) {
				updateAttributes = new KMIPAttribute[attributes.length + 1];
				for (int i = 0; i < attributes.length; i++) {
					updateAttributes[i] = attributes[i];
				}
				updateAttributes[attributes.length] = nameAttrTobeAdded;

			}
		} else {

			updateAttributes = attributes;
		}
		AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(updateAttributes, true, getVersion(context));

		com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;

		if (templates != null && templates.length > 0) {
			vNames = AttributeUtilities.convertToVNames(templates);
		}
		KLMUserSession userSession = fillInKMIPUserSession(context);
		ObjectType.ObjectTypes ot = AdapterUtilities.getTKLMObjectType(cryptoObjectType);
		String otstring = ot.name();
		// Any other object type is refused with the no-outstanding-operation exception, after
		// conversion and session setup have already run.
		if (cryptoObjectType != 2 && cryptoObjectType != 7) {
			throw noOutstandingOperationException();
		}
		try {

			ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();

			Object o;
			if (cryptoObjectType == 2) {
				o = service
						.create(vNames, tklmattr.getTKLMAttrsArray(), serverSuppliedAttrs, userSession);
			} else {
				o = service.createSecret(vNames, tklmattr.getTKLMAttrsArray(), serverSuppliedAttrs, userSession);
			}

			debug.trace("kmipserver", CLASS_NAME, METHOD, "objectype string=" + otstring);
			response = new CreateResponse(cryptoObjectType, ((KMIPObject) o).getUUID(), AttributeUtilities
					.convertToKMIPAttributes(serverSuppliedAttrs, true, getVersion(context)));
			return response;
		} catch (KLMException ke) {
			debug.trace("kmipserver", CLASS_NAME, METHOD, ke);
			// Service messages that mention Exception are hidden behind CTGKM1520E; other messages
			// are first offered to handleException for mapping, then returned with reason 256.
			if (ke.getMessage().contains("Exception")) {
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			} else {
				handleException(ke);
				throw new KMIPException(256, ke.getMessage());
			}
		} catch (Exception e) {
			if (e.getMessage().contains("Exception")) {
				throw new KMIPException(256, tpr
						.getString("CTGKM1520E"));
			} else {
				throw e;
			}
		}
	}

	@Override
	public CreateKeyPairResponse createKeyPair(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	


    /**
     * Converts common, private and public attributes and template names separately, refuses device
     * sessions, and reports the first two objects the service returns as the response's two UUIDs.
     * The private and public server-supplied attributes are converted for the session's version
     * and returned alongside them.
     */
    @Override
    public CreateKeyPairResponse createKeyPair(Name[] commonTemplateNames, KMIPAttribute[] commonAttributes,
	    Name[] privateTemplateNames, KMIPAttribute[] privateAttributes, Name[] publicTemplateNames,
	    KMIPAttribute[] publicAttributes, KMIPKeyWrappingData keyWrapperData,
	    ArrayList<KMIPAttribute> changedPrivate, ArrayList<KMIPAttribute> changedPublic,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
    	String METHOD = "createKeyPair";
	CreateKeyPairResponse response = null;
	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);

	AttributeUtilities.TKLMVObjsArray commontklmattr = AttributeUtilities.convertToVobjects(commonAttributes, true,
		getVersion(context));
	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] commonvNames = AttributeUtilities.convertToVNames(commonTemplateNames);

	AttributeUtilities.TKLMVObjsArray privatetklmattr = AttributeUtilities.convertToVobjects(privateAttributes, true,
		getVersion(context));
	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] privatevNames = AttributeUtilities.convertToVNames(privateTemplateNames);

	AttributeUtilities.TKLMVObjsArray publictklmattr = AttributeUtilities.convertToVobjects(publicAttributes, true,
		getVersion(context));
	com.ibm.tklm.common.vobjects.kmip.attributes.Name[] publicvNames = AttributeUtilities.convertToVNames(publicTemplateNames);

	KLMUserSession userSession = fillInKMIPUserSession(context);

	try {
	    ArrayList<Attribute> serverSuppliedPrivateAttrs = new ArrayList<Attribute>();
	    ArrayList<Attribute> serverSuppliedPublicAttrs = new ArrayList<Attribute>();
            DeviceMetadata dm = null;
            dm = ((KMIPUserSession)userSession).getDeviceMetadata();
            // A session carrying device metadata may not create key pairs; it gets result 5 with
            // CTGKM1533E.
            if (dm != null) throw new KMIPException(5, tpr.getString("CTGKM1533E"));
	    KMIPObject[] objs = service.createKeyPair(commonvNames, commontklmattr.getTKLMAttrsArray(), privatevNames,
		    privatetklmattr.getTKLMAttrsArray(), publicvNames, publictklmattr.getTKLMAttrsArray(),
		    serverSuppliedPrivateAttrs, serverSuppliedPublicAttrs, userSession);
	    String uuid0 = objs[0].getUUID();
	    String uuid1 = objs[1].getUUID();
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returns " + uuid0 + ", " + uuid1);
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returns " + serverSuppliedPrivateAttrs.size() + " private attributes");
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returns " + serverSuppliedPublicAttrs.size() + " public attributes");
	    response = new CreateKeyPairResponse(uuid0, uuid1, AttributeUtilities.convertToKMIPAttributes(serverSuppliedPrivateAttrs, true, getVersion(context)),
		    AttributeUtilities.convertToKMIPAttributes(serverSuppliedPublicAttrs, true, getVersion(context)));

	} catch (KLMException ke) {
	    debug.trace("kmipserver", CLASS_NAME, METHOD, ke);

	    // KLMException messages that mention Exception become CTGKM1520E before any mapping; the
	    // device refusal above reaches the second handler and is rethrown unless its text contains
	    // Exception.
	    if (ke.getMessage().contains("Exception"))
                throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	    handleException(ke);
	    throw new KMIPException(256, ke.getMessage());
	} catch (Exception e) {
	    if (e.getMessage().contains("Exception"))
                throw new KMIPException(256, tpr.getString("CTGKM1520E"));

	    throw e;
	}
	debug.exit("kmipserver", CLASS_NAME, METHOD);
	return response;
    }

    @Override
    public String destroy(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
	    throws KMIPException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    /**
     * Lifecycle-state errors from the service are turned into a DENIED result by
     * formatKMIPErrorMessage before the general mapping; anything left becomes 256 with
     * CTGKM1520E.
     */
    @Override
    public String destroy(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
	    throws KMIPException {

        if (isDeleteModifyRestricted)
            throw new KMIPException(5, "Requested operation not supported on this System");
	
	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);

	try {
	    KLMUserSession usrSession = fillInKMIPUserSession(context);
	    service.destroy(uniqueIdentifier, usrSession);
	    return uniqueIdentifier;

	} catch (KLMException e) {
	    debug.trace("keystore", CLASS_NAME, "destroy", e);
            formatKMIPErrorMessage(context,e);
	    handleException(e);
            throw new KMIPException(256,tpr.getString("CTGKM1520E"));
	}

    }

    /**
     * With no client list, every supported version is returned newest first. Otherwise the result
     * is the intersection in the server's preference order, not the client's: a client offering
     * 1.2 and 2.0 gets 2.0 then 1.2. Versions the server lacks are dropped, so an empty result
     * means no common version.
     */
    @Override
    public ArrayList<KMIPProtocolVersion> discoverVersions(ArrayList<KMIPProtocolVersion> versions,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
	ArrayList<KMIPProtocolVersion> responseVersions = new ArrayList<KMIPProtocolVersion>();
	if (versions == null || versions.size() == 0) {
	    responseVersions.addAll(preferredResponseVersions); /* add all */
	} else {
	    KMIPProtocolVersion[] supported = preferredResponseVersions.toArray(new KMIPProtocolVersion[0]);

	    for (int i = 0; i < supported.length; i++) {
		KMIPProtocolVersion thisV = preferredResponseVersions.get(i);
		if (contains(versions, thisV)) {
		    // Each match is returned as a fresh copy, so callers cannot alter the shared
		    // preferredResponseVersions entries.
		    responseVersions.add(new KMIPProtocolVersion(thisV.getMajor(), thisV.getMinor()));
		}
	    }
	}
	return responseVersions;
    }

    @Override
    public ArrayList<KMIPProtocolVersion> discoverVersions(byte[] asynchCorrelationValue, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    @Override
    public RecertifyResponse recertify(byte[] asyncCorrelationValue, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    /**
     * Logs the inputs, applies the read-only and extension checks, converts templates and
     * attributes, and asks the service for a new certificate from the request with the given
     * offset. The new UUID and the server-supplied attributes form the response; service errors
     * return 256 with their message unless mapped.
     */
    @Override
    public RecertifyResponse recertify(String publicKeyUniqueID, int certificateRequestType, byte[] certificateRequest,
	    Integer offset, Name[] templates, KMIPAttribute[] attributes, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException {

	final String METHOD_NAME = "recertify";

	try {

	    if (attributes != null) {
	    for (int i = 0; i < attributes.length; i++) {
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
	    }
	    }
	    if (templates != null) {
	    for (int i = 0; i < templates.length; i++) {
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, templates[i].getName());
	    }
	    }

	    rejectDisallowedTransactions(context, ext);
	    rejectCriticalMessageExtension(context, ext);

	    KLMUserSession usrSession = fillInKMIPUserSession(context);

	    com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
	    if (templates != null && templates.length > 0) {
		vNames = AttributeUtilities.convertToVNames(templates);

	    }
	    Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, 
		    true, getVersion(context)).getTKLMAttrsArray();
	    ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();
	    
	    KMIPObject kobject = service.recertify(publicKeyUniqueID, certificateRequestType, offset, vNames, 
		    tklmAttrs, certificateRequest, serverSuppliedAttrs, usrSession);

	    return new RecertifyResponse(kobject.getUUID(),AttributeUtilities.convertToKMIPAttributes(
		    serverSuppliedAttrs, true, getVersion(context)));

	} catch (KLMException e) {
	    debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, e);
	    handleException(e);
	    throw new KMIPException(256, e.getMessage());
	}
    }

    @Override
    public RekeyResponse rekey(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
	    throws KMIPException {
        rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }

    /**
     * Refused when either the delete/modify or the dual-cluster restriction is on. The service
     * returns the new key's UUID and fills serverSuppliedAttrs; every failure not mapped by
     * handleException becomes 256 with a fixed rekey message.
     */
    @Override
    public RekeyResponse rekey(String uniqueIdentifier, Integer offset, Name[] templates, KMIPAttribute[] attributes,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

        if (isDeleteModifyRestricted || isDualClusterRestricted)
	    throw new KMIPException(5, "Requested operation not supported on this System");

	debug.entry("kmipserver", CLASS_NAME, "rekey");

	if (attributes != null) {
	for (int i = 0; i < attributes.length; i++) {
	    debug.trace("kmipserver", CLASS_NAME, "rekey:Attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
	}
	}
	if (templates != null) {
	for (int i = 0; i < templates.length; i++) {
	    debug.trace("kmipserver", CLASS_NAME, "rekey:Templates", templates[i].getName());
	}
	}

	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);
	RekeyResponse answer = null;
	ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();

	try {

	    KLMUserSession usrSession = fillInKMIPUserSession(context);

	    Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, 
		    true, getVersion(context)).getTKLMAttrsArray();

	    com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
	    if (templates != null && templates.length > 0) {
		vNames = AttributeUtilities.convertToVNames(templates);

	    }

        HashMap<String, Attribute> attrmap = AttributeUtilities.convertToVobjects(attributes, getVersion(context));
        int length = -1;
	String algorithm = null;
	if (attrmap != null) {
            if (attrmap.get("Cryptographic Length") != null) {
                Length l = (Length)attrmap.get("Cryptographic Length");
                length = l.getValue().getValue();
            }
            if (attrmap.get("Cryptographic Algorithm") != null) {
               Algorithm al = (Algorithm)attrmap.get("Cryptographic Algorithm");
	       algorithm = al.getValue().getValue();
            }
        }

	    String[] templateNameStrings = null;
	    if (templates != null && templates.length > 0) {
		templateNameStrings = new String[templates.length];
		for (int i = 0; i < templates.length; i++) {
		    templateNameStrings[i] = templates[i].getName();
		}
		debug.trace("kmipserver", CLASS_NAME, "rekey", "Got templates");
	    }

	    debug.trace("kmipserver", CLASS_NAME, "rekey", "calling service");
	    // The offset, template names and converted attributes go to the service, which creates the
	    // replacement key from the key named by uniqueIdentifier.
	    String uuid = service.rekey(uniqueIdentifier,offset,vNames,tklmAttrs,
		serverSuppliedAttrs,usrSession);

	    debug.trace("kmipserver", CLASS_NAME, "rekey", "returned UUID of " + uuid);
	    answer = new RekeyResponse(uuid, AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrs,
		    true, getVersion(context)));
	    return answer;

	} catch (Exception e) {
	    debug.trace("kmipserver", CLASS_NAME, "rekey", e);
	    handleException(e);
	    throw new KMIPException(256, "Managed object could not be rekeyed");
	}
    }

    /**
     * Holds converted attributes and template names for one group of a key-pair request.
     * mapNamesAndAttrs logs the inputs and fills a new holder, leaving a field null when its input
     * is null or empty, so the service receives null instead of an empty array.
     */
    private static class MappingAttrsAndNames {
        Attribute[] attrs;
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] names;
        MappingAttrsAndNames mapNamesAndAttrs(KMIPSessionContext context, String CALLER, Name[] templateNames, KMIPAttribute[] attributes) throws KMIPException {
            MappingAttrsAndNames answer = new MappingAttrsAndNames();
	    if (attributes != null) {
		for (int i = 0; i < attributes.length; i++) {
		    debug.trace("kmipserver", CLASS_NAME, CALLER + ":Attributes", attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
		}
	    }
	    if (templateNames != null) {
		for (int i = 0; i < templateNames.length; i++) {
		    debug.trace("kmipserver", CLASS_NAME, CALLER + ":Templates", templateNames[i].getName());
		}
	    }
	    if (attributes != null && attributes.length > 0) {
		answer.attrs = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context)).getTKLMAttrsArray();
	    }
	    if (templateNames != null && templateNames.length > 0) {
		answer.names = AttributeUtilities.convertToVNames(templateNames);
	    }
	    return answer;
        }
        Attribute[] getAttrs() {
            return attrs;
        }
        com.ibm.tklm.common.vobjects.kmip.attributes.Name[] getNames() {
            return names;
        }
    }

    /**
     * Converts the common, private and public groups separately and passes them to the service.
     * The service returns the new private key's UUID at index 0 and the new public key's at index
     * 1, and failures become 256 with a fixed rekey message unless mapped.
     */
    @Override
    public RekeyKeyPairResponse rekeyKeyPair(String existingPrivateKeyUUID, Integer offset, Name[] commonTemplateNames, KMIPAttribute[] commonAttributes, Name[] privateTemplateNames, KMIPAttribute[] privateAttributes, Name[] publicTemplateNames, KMIPAttribute[] publicAttributes, ArrayList<KMIPAttribute> changedPrivate, ArrayList<KMIPAttribute> changedPublic, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {

        if (isDeleteModifyRestricted)
            throw new KMIPException(5, "Requested operation not supported on this System");


	// Since this method is not part of KMIP 1.0, make sure the
	// request came in on a 1.1 connection
	String METHOD = "rekeyKeyPair";
	// A request whose header compares below 1.1 is refused here with result 5 before any
	// restriction or extension check.
	checkVersion(context, 1, 1);

	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);
	debug.entry("kmipserver", CLASS_NAME, METHOD);
	RekeyKeyPairResponse answer = null;
	ArrayList<Attribute> serverSuppliedAttrsPrivate = new ArrayList<Attribute>();
	ArrayList<Attribute> serverSuppliedAttrsPublic = new ArrayList<Attribute>();

	try {

	    KLMUserSession usrSession = fillInKMIPUserSession(context);
            MappingAttrsAndNames commonStuff = new MappingAttrsAndNames().mapNamesAndAttrs(context, METHOD, commonTemplateNames, commonAttributes);
            MappingAttrsAndNames privateStuff = new MappingAttrsAndNames().mapNamesAndAttrs(context, METHOD, privateTemplateNames, privateAttributes);
            MappingAttrsAndNames publicStuff = new MappingAttrsAndNames().mapNamesAndAttrs(context, METHOD, publicTemplateNames, publicAttributes);
		
	    int length = -1;
	    String algorithm = null;
            debug.trace("kmipserver", CLASS_NAME, METHOD, "calling service");
            String[] rkkpResponse = service.rekeyKeyPair(existingPrivateKeyUUID, offset, commonStuff.getNames(), commonStuff.getAttrs(), privateStuff.getNames(), privateStuff.getAttrs(), publicStuff.getNames(), publicStuff.getAttrs(), serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic, usrSession);

	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returned new private UUID of " + rkkpResponse[0]);
	    debug.trace("kmipserver", CLASS_NAME, METHOD, "returned new public UUID of " + rkkpResponse[1]);
	    answer = new RekeyKeyPairResponse(rkkpResponse[0], rkkpResponse[1],
                AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrsPrivate,
		    true, getVersion(context)), AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrsPublic,
		    true, getVersion(context)));
	    return answer;

	} catch (Exception e) {

	    debug.trace("kmipserver", CLASS_NAME, METHOD, e);
	    handleException(e);
	    throw new KMIPException(256, "Managed object could not be rekeyed");
	}

    }

    /**
     * Maps the KMIP object type to the server enum, where 5 and unknown values give result 8.
     * Derivation data, IV, iteration count (0 when absent) and salt are taken from the parameters,
     * crypto parameters are converted with getParameters, and only the first identifier is used as
     * the source. Failures become 256 with a fixed message unless mapped.
     */
    @Override
    public DeriveKeyResponse deriveKey(int cryptoObjectType, String[] uniqueIdentifiers, int derivationMethod,
	    KMIPDerivationParameters derivationParameters, Name[] templates, KMIPAttribute[] attributes,
	    KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPPendingException, KMIPException {

	debug.entry("kmipserver", CLASS_NAME, "deriveKey");

        if (isDeleteModifyRestricted)
            throw new KMIPException(5, "Requested operation not supported on this System");

	rejectDisallowedTransactions(context, ext);
	rejectCriticalMessageExtension(context, ext);

	DeriveKeyResponse answer = null;
	ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();

	try {

	    KLMUserSession usrSession = fillInKMIPUserSession(context);

	    Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(attributes, 
		    true, getVersion(context)).getTKLMAttrsArray();

	    com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
	    if (templates != null && templates.length > 0) {
		vNames = AttributeUtilities.convertToVNames(templates);

	    }

	    String[] templateNameStrings = null;
	    if (templates != null && templates.length > 0) {
		templateNameStrings = new String[templates.length];
		for (int i = 0; i < templates.length; i++) {
		    templateNameStrings[i] = templates[i].getName();
		}
		debug.trace("kmipserver", CLASS_NAME, "deriveKey", "Got templates");
	    }

	    // Map the KMIP object type enumeration to the server's object type
	    ObjectType.ObjectTypes objectType = null;
	    // The cases map KMIP object type codes to the server's ObjectTypes; code 5 has no entry
	    // and falls to the default refusal.
	    switch (cryptoObjectType) {
	    case 1:
		objectType = ObjectType.ObjectTypes.CERTIFICATE;
		break;
	    case 2:
		objectType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
		break;
	    case 3:
		objectType = ObjectType.ObjectTypes.PUBLIC_KEY;
		break;
	    case 4:
		objectType = ObjectType.ObjectTypes.PRIVATE_KEY;
		break;
	    case 6:
		objectType = ObjectType.ObjectTypes.TEMPLATE;
		break;
	    case 7:
		objectType = ObjectType.ObjectTypes.SECRET_DATA;
		break;
	    case 8:
		objectType = ObjectType.ObjectTypes.OPAQUE_OBJECT;
		break;
	    default:
		debug.trace("kmipserver", CLASS_NAME, "deriveKey",
			"Error:Derive Key is not supported for the specified object type");
		throw new KMIPException(8, tpr.getString("CTGKM1507E"));
	    }

	    // Each optional derivation field is read only when present; absent byte fields stay null.
	    byte[] derivationData = derivationParameters.getDerivationData() == null ? null
		    : derivationParameters.getDerivationData().getValue();

	    byte[] initializationVector = derivationParameters.getInitializationVector() == null ? null
		    : derivationParameters.getInitializationVector().getValue();

	    // An absent iteration count is passed as 0.
	    int iteration = derivationParameters.getIterationCount() == null ? 0 : derivationParameters
		    .getIterationCount().getValue();
	    byte[] salt = derivationParameters.getSalt() == null ? null : derivationParameters.getSalt().getValue();

	    CryptographicParameters cryptoParams = derivationParameters.getCryptographicParameters();

	    // getParameters returns null when the request carries no crypto parameters.
	    Parameters cryptoParam = getParameters(cryptoParams);

	    debug.trace("kmipserver", CLASS_NAME, "deriveKey", "calling service");
	    String uuid = service.deriveKey(objectType, uniqueIdentifiers[0], derivationMethod, vNames, 
		    tklmAttrs, serverSuppliedAttrs, derivationData, initializationVector, iteration, salt, 
		    cryptoParam, usrSession);

	    debug.trace("kmipserver", CLASS_NAME, "deriveKey", "returned UUID = " + uuid);
	    answer = new DeriveKeyResponse(cryptoObjectType, uuid, AttributeUtilities.convertToKMIPAttributes(
		    serverSuppliedAttrs, true, getVersion(context)));
	    return answer;

	} catch (Exception e) {

	    debug.trace("kmipserver", CLASS_NAME, "deriveKey", e);
	    handleException(e);
	    throw new KMIPException(256, "Managed object could not be derived from");
	}

    }

    
    @Override
    public RegisterResponse register(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
        rejectCriticalMessageExtension(context, ext);
        throw noOutstandingOperationException();
    }


    @Override
    public DeriveKeyResponse deriveKey(byte[] asynchCorrelationValue, KMIPSessionContext context,
	    KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
    	rejectCriticalMessageExtension(context, ext);
	throw noOutstandingOperationException();
    }


    /**
     * Registers a client-supplied object. It adds a Name when missing, unwraps wrapped keys,
     * derives digest bytes, validates key material against the declared object type and format,
     * and fills in missing Cryptographic Algorithm and Length before calling the matching service
     * register method. Every failure passes through handleException; unmapped ones become 256 with
     * CTGKM1520E.
     */
    @Override
    public RegisterResponse register(int object_type, Name[] templates, KMIPAttribute[] attributes, KMIPManagedObject kmipObject, KMIPSessionContext session, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
        debug.entry("kmipserver", CLASS_NAME, "register");

        // Becomes true when the key block, its value or its octet string is absent; the format
        // checks below are then skipped and the key is registered without material.
        boolean isEmptyKeyMaterial = false;

        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++)
                debug.trace("kmipserver", CLASS_NAME, "register:Attributes",
                        attributes[i].getName() + "attributes value=" + attributes[i].getValue().toString());
        }

        if (templates != null) {
            for (int i = 0; i < templates.length; i++)
                debug.trace("kmipserver", CLASS_NAME, "register:Templates", templates[i].getName());
        }

        // Reject disallowed transactions and critical message extensions
        rejectDisallowedTransactions(session, ext);
        rejectCriticalMessageExtension(session, ext);

        byte[] rawkey = null;
        byte[] digestableBytes = null;
        ArrayList<Attribute> serverSuppliedAttrs = new ArrayList<Attribute>();
        try {
            KLMUserSession usrSession = fillInKMIPUserSession(session);

            KMIPAttribute[] updateAttributes = null;
            // The added Name is a random UUID string, so registered objects always carry a name
            // unless attributes was null.
            KMIPAttribute nameAttrTobeAdded = getNameAttibutetobeAdded(attributes);
            if (nameAttrTobeAdded != null) {
                if (null != attributes) {
                    updateAttributes = new KMIPAttribute[attributes.length + 1];

                    for (int i = 0; i < attributes.length; i++) {
                        updateAttributes[i] = attributes[i];
                    }
                    updateAttributes[attributes.length] = nameAttrTobeAdded;
                }
            } else {
                updateAttributes = attributes;
            }
            Attribute[] tklmAttrs = AttributeUtilities.convertToVobjects(updateAttributes, true, getVersion(session))
                    .getTKLMAttrsArray();

            com.ibm.tklm.common.vobjects.kmip.attributes.Name[] vNames = null;
            if ((null != templates) && (templates.length > 0)) {
                vNames = AttributeUtilities.convertToVNames(templates);
            }

            // Algorithm and length given by the client are checked against, or used instead of,
            // the values derived from the key material below; -1 and null mean not supplied.
            HashMap<String, Attribute> attrmap = AttributeUtilities.convertToVobjects(updateAttributes, getVersion(session));
            int length = -1;
            String algorithm = null;

            if (attrmap != null) {
                if (attrmap.get("Cryptographic Length") != null) {
                    Length lengthAttr = (Length) attrmap.get("Cryptographic Length");
                    length = lengthAttr.getValue().getValue();
                }
                if (attrmap.get("Cryptographic Algorithm") != null) {
                    Algorithm algorithmAttr = (Algorithm) attrmap.get("Cryptographic Algorithm");
                    algorithm = algorithmAttr.getValue().getValue();
                }
            }
            // Wrapped key blocks are unwrapped first so the checks below see plain material.
            if (kmipObject != null && kmipObject instanceof KMIPKey) {
                KMIPKey key = (KMIPKey) kmipObject;
                KMIPKeyWrappingData keyWrappingData = key.getKeyBlock().getKeyWrappingData();
                if (keyWrappingData != null) {
                    kmipObject = getUnwrapped(kmipObject, keyWrappingData, session, ext);
                }
                debug.trace("kmipserver", CLASS_NAME, "register", "Unwrapped key = " + kmipObject);
                KMIPKeyBlock kb = ((KMIPKey) kmipObject).getKeyBlock();
                if (kb != null) {
                    KMIPKeyValue kv = kb.getKeyValue();
                    if (kv != null) {
                        KMIPDataTypeObject keyMaterialObject = kv.getkeyMaterial();
                        // The digest input is the octet-string material itself, or the TTLV
                        // encoding of structured material such as transparent keys.
                        if (keyMaterialObject instanceof KMIPDataOctetString) {
                            digestableBytes = ((KMIPDataOctetString) keyMaterialObject).getValue();
                            if (digestableBytes == null) {
                                isEmptyKeyMaterial = true;
                            }
                        } else {
                            TTLVEncoder enc = new TTLVEncoder();
                            digestableBytes = enc.encode(keyMaterialObject);
                        }
                    } else {
                        isEmptyKeyMaterial = true;
                    }
                } else {
                    isEmptyKeyMaterial = true;
                }
            }

            KMIPObject kobject = null;
            String templateNameStrings[] = null;
            if ((null != templates) && (templates.length > 0)) {
                templateNameStrings = new String[templates.length];
                for (int i = 0; i < templates.length; i++) {
                    templateNameStrings[i] = templates[i].getName();
                }
            }
            debug.trace("kmipserver", CLASS_NAME, "register", "Got templates");
            debug.trace("kmipserver", CLASS_NAME, "register", "CRYPTOOBJECT TYPE=" + object_type);

            ObjectType.ObjectTypes objectType = null;
            int keyFormatType = -1;
            switch (object_type) {
            case 1: {
                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_CERTIFICATE");
                Object objectBody = kmipObject;
                Attribute[] attrs = null;
                // The certificate bytes are parsed as X.509 so the service receives an
                // X509Certificate; a parse failure becomes a KLMException and then the generic
                // error.
                if (kmipObject != null && kmipObject instanceof KMIPCertificate) {
                    KMIPCertificate cert = (KMIPCertificate) kmipObject;
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        InputStream in = new ByteArrayInputStream(cert.getCertificateValue());
                        X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(in);
                        objectBody = x509Cert;
                    } catch (CertificateException e) {
                        throw new KLMException(e);
                    }
                }
                kobject = service.register(ObjectType.ObjectTypes.CERTIFICATE, vNames, tklmAttrs, objectBody,
                        keyFormatType, serverSuppliedAttrs, (byte[]) null, usrSession);
                break;
            }
            // The cases fall through so 4 sets PRIVATE_KEY, 3 sets PUBLIC_KEY and 2 sets
            // SYMMETRIC_KEY, each later case keeping a type already set by an earlier one.
            case 4:
                objectType = ObjectType.ObjectTypes.PRIVATE_KEY;
            case 3:
                if (objectType == null) {
                    objectType = ObjectType.ObjectTypes.PUBLIC_KEY;
                }
            case 2:
                if (objectType == null) {
                    objectType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
                }

                debug.trace("kmipserver", CLASS_NAME, "register", objectType.toString());

                Object secretKey = null;

                if (kmipObject != null) {
                    KMIPKey key = (KMIPKey) kmipObject;
                    KMIPKeyBlock keyBlock = key.getKeyBlock();
                    KMIPKeyValue keyValue = keyBlock.getKeyValue();

                    boolean needToAddLength = false;
                    boolean needToAddAlgorithm = false;

                    // keyFormatType is passed to the service as registered; it stays -1 when no
                    // key object was sent.
                    keyFormatType = keyBlock.getKeyFormatType();

                    if (!isEmptyKeyMaterial) {
                        KMIPDataTypeObject keyMaterial = keyBlock.getKeyValue().getkeyMaterial();

                        // PKCS#1 material must be an octet string and the object must be a public
                        // or private key. The parsed key's kind must match the declared type,
                        // length defaults to the RSA modulus bit length (a 2048-bit modulus gives
                        // 2048), and the stored bytes become the parsed key's getEncoded form.
                        if (keyFormatType == 3) {
                            if ((object_type == 4)
                                    || (object_type == 3)) {
                                Key tempKey = null;
                                if (keyMaterial.getType() == 8) {
                                    rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                } else {
                                    String msg = "PKCS1 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                try {
                                    tempKey = crypto.deduceKey(rawkey);
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Deduced key =\n" + tempKey);
                                    if (tempKey instanceof RSAPrivateKey) {
                                        if (object_type == 3) {
                                            String msg = "PKCS1 key format is private key, but object was specified as public";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            length = ((RSAPrivateKey) tempKey).getModulus().bitLength();
                                            needToAddLength = true;
                                        }
                                    } else if (tempKey instanceof RSAPublicKey) {
                                        if (object_type == 4) {
                                            String msg = "PKCS1 key format is public key, but object was specified as private";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            length = ((RSAPublicKey) tempKey).getModulus().bitLength();
                                            needToAddLength = true;
                                        }
                                    }
                                    rawkey = tempKey.getEncoded();
                                } catch (Exception e1) {
                                    // Errors already phrased as KMIP invalid-field errors pass
                                    // through; any other failure is reported as unrecognizable
                                    // material, result 7.
                                    if (!(e1 instanceof KMIPException)) {
                                        String msg = "PKCS1 key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    throw (KMIPException) e1;
                                }
                                if (tempKey == null) {
                                    String msg = "No key material supplied";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                secretKey = (object_type == 4) ? new PrivateSecretKey(
                                        rawkey) : new PublicSecretKey(rawkey);
                            } else {
                                String msg = "PKCS1 key format but not public OR private key";
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        } else if (keyFormatType == 4) {
                            if (object_type == 4) {
                                if (keyMaterial.getType() == 8) {
                                    rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                    try {
                                        Key tempKey = crypto.deduceKey(rawkey);
                                        if (!(tempKey instanceof PrivateKey)) {
                                            String msg = "PKCS8 key material not a PrivateKey";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            length = (tempKey instanceof RSAPrivateKey) ? ((RSAPrivateKey) tempKey).getModulus()
                                                    .bitLength() : ((tempKey instanceof ECPrivateKey) ? ((ECPrivateKey) tempKey).getS()
                                                            .bitLength() : ((DSAPrivateKey) tempKey).getX().bitLength());
                                            needToAddLength = true;
                                        }
                                    } catch (Exception e1) {
                                        if (!(e1 instanceof KMIPException)) {
                                            String msg = "PKCS8 key material unrecognizable";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                    + msg);
                                        }
                                        throw (KMIPException) e1;
                                    }
                                } else {
                                    String msg = "PKCS8 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                secretKey = new PrivateSecretKey(rawkey);
                            } else {
                                String msg = "PKCS8 key material but not private key";
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        } else if (keyFormatType == 5) {
                            if (object_type == 3) {
                                if (keyMaterial.getType() == 8) {
                                    rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                    try {
                                        Key tempKey = crypto.deduceKey(rawkey);
                                        if (!(tempKey instanceof PublicKey)) {
                                            String msg = "X.509 key material not a PublicKey";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                        }
                                        if (length == -1) {
                                            length = (tempKey instanceof RSAPublicKey) ? ((RSAPublicKey) tempKey).getModulus()
                                                    .bitLength() : ((tempKey instanceof ECPublicKey) ? ((ECPublicKey) tempKey).getW()
                                                            .getAffineX().bitLength() : ((DSAPublicKey) tempKey).getY().bitLength());
                                            needToAddLength = true;
                                        }
                                    } catch (Exception e1) {
                                        if (!(e1 instanceof KMIPException)) {
                                            String msg = "X.509 key material unrecognizable";
                                            debug.trace("kmipserver", CLASS_NAME, "register",
                                                    "Error: " + msg);
                                            e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                    + msg);
                                        }
                                        throw (KMIPException) e1;
                                    }
                                } else {
                                    String msg = "X.509 key material not of type octet string";
                                    debug.trace("kmipserver", CLASS_NAME, "register",
                                            "Error: " + msg);
                                    throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                }
                                secretKey = new PublicSecretKey(rawkey);
                            } else {
                                String msg = "X.509 key material but not public key";
                                debug.trace("kmipserver", CLASS_NAME, "register", "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                        } else if (keyFormatType == 1) {
                            if (keyMaterial.getType() == 8) {
                                rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else {
                                String msg = "Raw key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new RawSecretKey(rawkey);
                        } else if (keyFormatType == 2) {
                            if (keyMaterial.getType() == 8) {
                                rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else {
                                String msg = "Opaque key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new OpaqueSecretKey(rawkey);
                        } else if (keyFormatType == 7) {
                            if (keyMaterial.getType() == 8) {
                                rawkey = ((KMIPDataOctetString) keyMaterial).getValue();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else if (keyMaterial.getType() == 1) {
                                // Transparent symmetric material may arrive as a plain octet
                                // string or as a structure whose inner key bytes are used; either
                                // way the length is 8 bits per byte.
                                KMIPTransparentSymmetricKey symmetricKey = (KMIPTransparentSymmetricKey) keyValue
                                        .getTransparentKeyMaterial();
                                rawkey = symmetricKey.getKey();
                                if ((length == -1) && (null != rawkey)) {
                                    length = rawkey.length * 8;
                                    needToAddLength = true;
                                }
                            } else {
                                String msg = "Transparent Raw key material not of type octet string";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }

                            secretKey = new TransparentSecretKey(rawkey);
                        } else if (keyFormatType == 10) {
                            if (keyMaterial.getType() == 1) {
                                KMIPTransparentRSAPrivateKey rsaPrivateKey = (KMIPTransparentRSAPrivateKey) keyValue
                                        .getTransparentKeyMaterial();
                                try {
                                    Key tempKey = crypto.deduceKey(rsaPrivateKey);
                                    if (!(tempKey instanceof PrivateKey)) {
                                        String msg = "Transparent RSA key material not a PrivateKey";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                                    }
                                    RSAPrivateKey privKey = (RSAPrivateKey) tempKey;

                                    if (length == -1) {
                                        length = privKey.getModulus().bitLength();
                                        needToAddLength = true;
                                    }
                                    rawkey = crypto.producePKCS8Bytes(privKey);
                                } catch (Exception e1) {
                                    if (!(e1 instanceof KMIPException)) {
                                        String msg = "Transparent key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                + msg);
                                    }
                                    throw (KMIPException) e1;
                                }
                            } else {
                                String msg = "Transparent key material not of type structure";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new PrivateSecretKey(rawkey);
                        } else if (keyFormatType == 11) {
                            if (keyMaterial.getType() == 1) {
                                KMIPTransparentRSAPublicKey rsaPublicKey = (KMIPTransparentRSAPublicKey) keyValue
                                        .getTransparentKeyMaterial();
                                try {
                                    Key tempKey = crypto.deduceKey(rsaPublicKey);
                                    if (!(tempKey instanceof PublicKey)) {
                                        String msg = "Transparent RSA key material not a PublicKey";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        throw new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                + msg);
                                    }
                                    RSAPublicKey pubKey = (RSAPublicKey) tempKey;

                                    if (length == -1) {
                                        length = pubKey.getModulus().bitLength();
                                        needToAddLength = true;
                                    }
                                    rawkey = crypto.produceX509Bytes(pubKey);
                                } catch (Exception e1) {
                                    if (!(e1 instanceof KMIPException)) {
                                        String msg = "Transparent key material unrecognizable";
                                        debug.trace("kmipserver", CLASS_NAME, "register",
                                                "Error: " + msg);
                                        e1 = new KMIPException(7, tpr.getString("CTGKM1509E") + " "
                                                + msg);
                                    }
                                    throw (KMIPException) e1;
                                }
                            } else {
                                String msg = "Transparent key material not of type structure";
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error: " + msg);
                                throw new KMIPException(7, tpr.getString("CTGKM1509E") + " " + msg);
                            }
                            secretKey = new PublicSecretKey(rawkey);
                        } else if (keyFormatType == 22) {
                            return registerPKCS12(keyValue, attrmap.get("PKCS#12 Friendly Name"),
                                    attrmap.get("Link"), attributes, session, ext);
                        } else {
                            debug.trace("kmipserver", CLASS_NAME, "register",
                                    "Error:Only Raw or opaque key value type supported");
                            throw new KMIPException(8, tpr.getString("CTGKM1507E"));
                        }

                        // A client-supplied algorithm must equal the key block's algorithm name,
                        // otherwise result 7; without one, the key block's algorithm is added to
                        // the attributes.
                        if (algorithm != null) {
                            String keyBlockAlgorithm = AdapterUtilities.getCryptographicAlgorithm(keyBlock
                                    .getCryptographicAlgorithm());
                            if (!algorithm.equals(keyBlockAlgorithm)) {
                                debug.trace("kmipserver", CLASS_NAME, "register",
                                        "Error:Algorithm attribute and algorithm in Key Block of Key do not match");
                                throw new KMIPException(7, tpr.getString("CTGKM1509E"));
                            }
                        } else {
                            algorithm = AdapterUtilities.getCryptographicAlgorithm(keyBlock.getCryptographicAlgorithm());
                            needToAddAlgorithm = true;
                        }

                        // Missing values are appended after the client attributes; with three
                        // client attributes and both missing, the array grows to five, with
                        // Algorithm at index 3 and Length at 4.
                        if (needToAddAlgorithm || needToAddLength) {
                            int count = tklmAttrs.length;
                            int cursor = count;
                            if (needToAddAlgorithm)
                                count++;
                            if (needToAddLength)
                                count++;
                            Attribute[] updatedTklmAttrs = new Attribute[count];
                            System.arraycopy(tklmAttrs, 0, updatedTklmAttrs, 0, tklmAttrs.length);
                            if (needToAddAlgorithm)
                                updatedTklmAttrs[cursor++] = new Algorithm(algorithm);
                            if (needToAddLength)
                                updatedTklmAttrs[cursor++] = new Length(length);
                            tklmAttrs = updatedTklmAttrs;
                        }
                    }
                }
                debug.trace("kmipserver", CLASS_NAME, "register", "calling service");
                // digestableBytes goes to the service with the key so it can compute a digest from
                // the client's original material.
                kobject = service.register(objectType, vNames, tklmAttrs, secretKey, keyFormatType, serverSuppliedAttrs,
                        digestableBytes, usrSession);
                break;
            // Opaque objects are stored with their data type and raw bytes; no format checks
            // apply.
            case 8:

                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_OPAQUE_OBJECT");

                KMIPOpaqueObject opaqueObj = (KMIPOpaqueObject) kmipObject;
                int opaqueDataType = opaqueObj.getOpaqueDataType();

                rawkey = opaqueObj.getOpaqueDataValue();

                kobject = service.registerOpaqueObject(opaqueDataType, vNames, tklmAttrs, rawkey, serverSuppliedAttrs,
                        usrSession);
                break;

            // Secret data must use key format 2 with octet-string material; secretDataType
            // defaults to 1 when no object is sent.
            case 7:

                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_SECRET_DATA");

                KMIPSecretData secretData = (KMIPSecretData) kmipObject;
                int secretDataType = 1;

                if (null != kmipObject) {

                    secretDataType = secretData.getSecretDataType();

                    KMIPKeyBlock secretBlock = secretData.getKeyBlock();
                    KMIPDataTypeObject secretMaterial = secretBlock.getKeyValue().getkeyMaterial();

                    if (secretBlock.getKeyFormatType() == 2) {
                        if (secretMaterial.getType() == 8) {
                            rawkey = ((KMIPDataOctetString) secretMaterial).getValue();
                        } else {
                            debug.trace("kmipserver", CLASS_NAME, "register",
                                    "Error:Opaque key material not of type octet string");
                            throw new KMIPException(7, tpr.getString("CTGKM1509E"));
                        }
                    } else {
                        debug.trace("kmipserver", CLASS_NAME, "register",
                                "Only opaque key format supported");
                        throw new KMIPException(8, tpr.getString("CTGKM1507E"));
                    }

                    // getCryptoGraphicAlgorithm returns an empty string when no algorithm was
                    // given, so only an explicit ONE_TIME_PAD adds the two custom attributes, one
                    // set to NONE and one recording OneTimePad.
                    String cryptoAlgo = getCryptoGraphicAlgorithm(tklmAttrs);
                    if (cryptoAlgo.equalsIgnoreCase("ONE_TIME_PAD")) {
                        Attribute customAttr = new CustomServer(
                                Attribute.Types.SECRET_DATA_CUSTOM_ATTRIBUTE.getName(), "NONE");
                        tklmAttrs = addAttribute(tklmAttrs, customAttr);
                        customAttr = new CustomServer(
                                Attribute.Types.SECRET_DATA_CRYPTOGRAPHIC_ALGORITHM.getName(), "OneTimePad");
                        tklmAttrs = addAttribute(tklmAttrs, customAttr);
                    }
                }

                kobject = service.registerSecretData(secretDataType, vNames, tklmAttrs, rawkey,
                        serverSuppliedAttrs, usrSession);
                break;

            // Template attributes go into the template body, and request attributes with the same
            // names are removed from the object's own list so each name is stored once.
            case 6:

                debug.trace("kmipserver", CLASS_NAME, "register", "OBJECT_TYPE_TEMPLATE");
                Object objectBody = kmipObject;
                if (kmipObject != null && kmipObject instanceof KMIPTemplate) {
                    com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate templateBody = new com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate();
                    Attribute[] attrs = AttributeUtilities.convertToVobjects(((KMIPTemplate) kmipObject).getAttributes(), true, getVersion(session))
                            .getTKLMAttrsArray();
                    templateBody.merge(attrs);
                    objectBody = templateBody;
                    if (attrs != null && tklmAttrs != null) {
                        ArrayList<Attribute> attrList = new ArrayList<>(Arrays.asList(tklmAttrs));
                        int foundIndex = -1;
                        for (int i = 0; i < attrs.length; i++) {
                            foundIndex = isInAttributeList(attrs[i].getAttributeName(), attrList);
                            if (foundIndex >= 0) // it is in the list, get rid
                                                 // of it
                                attrList.remove(foundIndex);
                        }
                        if (attrList.size() > 0) {
                            tklmAttrs = new Attribute[attrList.size()];
                            tklmAttrs = attrList.toArray(tklmAttrs);
                        }
                    }
                }

                kobject = service.register(ObjectType.ObjectTypes.TEMPLATE, vNames, tklmAttrs, objectBody, keyFormatType,
                        serverSuppliedAttrs, (byte[]) null, usrSession);
                break;

            default:
                debug.trace("kmipserver", CLASS_NAME, "register",
                        "Error:Register support for specified object type not implemented yet");
                throw new KMIPException(8, tpr.getString("CTGKM1507E"));
            }

            // A null result from the service counts as a failure and returns 256 with CTGKM1520E.
            if (kobject == null) {
                debug.trace("kmipserver", CLASS_NAME, "register",
                        "Error:Cryptographic object could not be registered");
                throw new KMIPException(256, tpr.getString("CTGKM1520E"));
            }

            return new RegisterResponse(kobject.getUUID(),
                    AttributeUtilities.convertToKMIPAttributes(serverSuppliedAttrs, true, getVersion(session)));
        } catch (Exception e) {
            debug.trace("kmipserver", CLASS_NAME, "register", e);
            handleException(e);
        }
        // Reached only when handleException returned normally, meaning the exception was of a type
        // it does not map.
        throw new KMIPException(256, tpr.getString("CTGKM1520E"));
    }

	/**
	 * The Name check is an exact, case-sensitive match on the attribute name; a null attribute
	 * array gets no Name at all.
	 */
	private KMIPAttribute getNameAttibutetobeAdded(KMIPAttribute[] attributes) throws KMIPException {
		/*
		 * If the user does not supply the Name attribute for the Managed Object,
		 * then the KMIP Server SHALL provide it. The name added here is a
		 * random UUID with name type 1.
		 */

		if (attributes != null) {
			boolean isNamePresent = false;

			for (int i = 0; i < attributes.length; i++) {
				KMIPAttribute attr = attributes[i];
				String attrName = attr.getName();
				if ("Name".equals(attrName)) {
					isNamePresent = true;
					break;
				}
			}
			// If name is not present, then add a name to it.
			if (!isNamePresent) {
				return new KMIPAttribute("Name", null,
							new Name(UUID.randomUUID().toString(), Integer.valueOf(1)));
			}
		}
		return null;
	}

	/**
	 * Decodes the PKCS#12 bytes with the linked password, registers its certificates from last to
	 * first with each linked to the one registered before it, then registers the RSA private key
	 * linked to the last certificate registered. With certificates c0, c1, c2: c2 has no link, c1
	 * links to c2, c0 to c1, and the key to c0. Any failure destroys the certificates already
	 * registered.
	 */
	private RegisterResponse registerPKCS12(KMIPKeyValue keyValue,
			Attribute alias, Attribute link, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException, KLMException, CertificateEncodingException {

		String methodName = "registerPKCS12";
		debug.entry("kmipserver",CLASS_NAME, methodName);
		KMIPObject passkey = null;
		KMIPManagedObject mo = null;

		// The session is built once and reused for the password lookup and for destroying
		// certificates if a later step fails.
		KLMUserSession usrSession = fillInKMIPUserSession(context);

		// The encoded PKCS#12 bytes.
		KMIPDataTypeObject rawKey = keyValue.getkeyMaterial();

		// 7. There SHALL be a Password Link Attribute in the PKCS#12 object.
		if (link == null)
			throw new KMIPException(7, "Missing Password Link");

		/*
		 * 2. The managed object Password (Secret Data) MUST have a Link
		 * attribute with Link Type = PasswordLink.
		 * 
		 * 4. The PKCS#12 object and the Password (Secret Data) managed object
		 * MUST both exist, otherwise the operation fails.
		 */

		// Cast the link attribute to Link object.
		Link lnk = (Link) link;
		Iterator<IndexedAttributeValue> iter = lnk.getIterator();
		while (iter.hasNext()) {
			IndexedAttributeValue indexValue = iter.next();
			// Check if it is a password link.
			if (((Link.LinkValue) indexValue.getAVI()).getLinkType() == LinkType.PKCS_12PASSWORD) {
				if (passkey != null)
					// 20. There SHALL only be a single Password Link Attribute
					// in the PKCS#12
					// object. If there are multiple instances, the operation
					// fails.
					throw new KMIPException(7, "Multiple PKCS#12 Password Links");

				// Link attribute type.
				try {
					passkey = service.get(((Link.LinkValue) indexValue.getAVI()).getUuidString(), usrSession);

				} catch (KLMException e) {
					debug.trace("kmipserver", CLASS_NAME, methodName, e);
					throw new KMIPException(7, "Object not exists");
				}

			}
		}
		if (passkey == null)
			throw new KMIPException(7, "Object not exists");

		// The password object must be active; one with no Activation Date gives result 12.
		if (passkey.getActivation() == null) {
			throw new KMIPException(12, "Kmip Error");
		}
		// 8. The passkey (password) MUST be of type SecretData
		if (!(passkey instanceof SecretData) || ((SecretData) passkey).getType() != SecretData.Type.PASSWORD.ordinal())
			throw new KMIPException(7, "Secret Data is not password");

		// Get the byte Array and convert into string.
		SecretData sc = (SecretData) passkey;
		// The password bytes are turned into text with the platform default charset before
		// decoding.
		String password = new String(sc.getKeyPasswordAsBytes());

		byte[] Bytes = null;

		if (rawKey instanceof KMIPDataOctetString)
			Bytes = ((KMIPDataOctetString) rawKey).getValue();

		String alias1 = null;
		if (alias != null)
			alias1 = ((PKCS12FriendlyName) alias).getName();

		// pkcs12Decode receives the alias as null when no friendly name was given.
		PKCS12Object pkcs12 = crypto.pkcs12Decode(Bytes, alias1, password);
		// Get the List . Iterate thru the list and create certificates.
		Certificate[] certificate = pkcs12.getCertificateList();
		int len = certificate.length;
		String uuid = null;

		KMIPAttribute[] attr = null;
		ArrayList<String> uuidS = new ArrayList<String>();
		RegisterResponse res = null;
		try {
			while (len > 0) {
				attr = null;
				len--;
				Certificate cert1 = certificate[len];
				// Certificates x509 etc.
				String type = cert1.getType();
				// Type names lose . and # so they match KeyFormat constant names, for example
				// X.509 becomes X509; a name with no matching constant throws
				// IllegalArgumentException from valueOf.
				type = type.replaceAll("[.#]", "");
				KMIPCertificate cert = new KMIPCertificate(KeyFormat.valueOf(type).ordinal(), cert1.getEncoded());
				// Set LinkAttribute.
				if (uuid != null) {
					// Every certificate after the first registered carries one Link to the
					// certificate registered just before it.
					attr = new KMIPAttribute[1];
					attr[0] = new KMIPAttribute("Link", null,
							new com.ibm.tklm.kmip.attributes.Link(LinkType.PKCS_12CERTIFICATE.ordinal(), uuid));
				}
				// get the Object and call the register interface.
				mo = cert;
				// register sees a certificate here and does not come back into this method, so the
				// recursion stops after one level.
				res = register(ObjectType.ObjectTypes.CERTIFICATE.ordinal(), null, attr, mo, context, ext);
				if (res != null) {
					uuid = res.getUniqueIdentifier();
					uuidS.add(uuid);
				}

			}
		} catch (KMIPException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e);
			// Delete the parent Certificates.
			clearPKCS12Data(uuidS, usrSession);
			throw e;
		}
		// Private key registration.
		Key key = pkcs12.getPrivateKey();
		KMIPKey kmipKey = null;
		// Only RSA private keys are built; for any other key kmipKey stays null and register
		// receives no object.
		if (key instanceof RSAPrivateKey) {
			RSAPrivateKey pk = (RSAPrivateKey) key;
			String format = pk.getFormat();
			format = format.replaceAll("[.#]", "");
			kmipKey = new KMIPKey(4, new KMIPKeyBlock(KeyFormat.valueOf(format).ordinal(), pk.getEncoded(), Utilities
					.getCryptographicAlgorithm(pk.getAlgorithm()), Integer.valueOf(pk.getModulus().bitLength()) ,new KMIPAttribute[0] ));
		}

		mo = kmipKey;
		// The client's attribute array must be non-null; a Link to the last certificate registered
		// is appended after all of its entries.
		int length = attributes.length;
		int cursor = length; 
		length++;
		// Link Attribute should be added for the decrypted data.
		KMIPAttribute[] updatedTklmAttrs = new KMIPAttribute[length];
		System.arraycopy(attributes, 0, updatedTklmAttrs, 0, attributes.length);
		updatedTklmAttrs[cursor++] = new KMIPAttribute("Link", null,
				new com.ibm.tklm.kmip.attributes.Link(LinkType.PKCS_12CERTIFICATE.getPseudoOrdinal(), uuid));
		try {
			res = register(ObjectType.ObjectTypes.PRIVATE_KEY.ordinal(), null, updatedTklmAttrs, mo, context, ext);
		} catch (KMIPException e) {
			debug.trace("kmipserver", CLASS_NAME, methodName, e);
			// Delete the parent Certificates.
			clearPKCS12Data(uuidS, usrSession);
			throw e;
		}

		debug.exit("kmipserver", CLASS_NAME, methodName);
		return res;
	}

	/**
	 * Destroys the registered certificates in registration order; a failed destroy throws and
	 * leaves the remaining ones in place.
	 */
	private void clearPKCS12Data(ArrayList<String> uuidS, KLMUserSession userSession) throws KLMException {
		int i = 0;
		while (i < uuidS.size()) {
			service.destroy(uuidS.get(i), userSession);
			i++;
		}
	}

	// Check if the Attribute is in the Attribute list, the return the index
	// else return -1;
	private int isInAttributeList(String attributeName, ArrayList<Attribute> attrList) {

		if (attrList == null)
			return -1;

		for (int i = 0; i < attrList.size(); i++) {
			if (attrList.get(i).getAttributeName().equals(attributeName))
				return i;
		}
		return -1;
	}

	/**
	 * Loads the decryption and MAC/signature keys, fills missing crypto parameters from the stored
	 * keys into keyWrappingData, which changes the caller's object, and then unwraps. Unwrap
	 * failures other than KMIPException become result 10 with CTGKM1506E.
	 */
	protected KMIPManagedObject getUnwrapped(KMIPManagedObject co, KMIPKeyWrappingData keyWrappingData, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {

		// getDecryptionKey follows the encryption key's links for public and private keys, so the
		// key that decrypts can differ from the one named in the wrapping data.
		KMIPKey decryptionKey = getDecryptionKey(keyWrappingData, context, ext);
		KMIPKey macSignatureKey = getMACSignatureKey(keyWrappingData, context, ext);

		/*
		 * When the key wrapping data gives only the unique id of a wrapping key
		 * and no cryptographic parameters, look up the stored key and take the
		 * cryptographic parameters from it before invoking the KMIPCrypto API.
		 */
		if (keyWrappingData.getEncryptionKeyUniqueIdentifier() != null &&
			keyWrappingData.getEncryptionKeyCryptographicParameters() == null) {
			try {
				KMIPObject encObj =
						service.get(decryptionKey.getUniqueIdentifier(), fillInKMIPUserSession(context));
				keyWrappingData.setEncryptionKeyCryptographicParameters(getCryptographicParameters(encObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
			}
		}
		
		if (keyWrappingData.getMacSignatureKeyUniqueIdentifier() != null &&
			keyWrappingData.getMacSignatureKeyCryptographicParameters() == null) {
			try {
				KMIPObject macObj =
						service.get(macSignatureKey.getUniqueIdentifier(), fillInKMIPUserSession(context));
				keyWrappingData.setMacSignatureKeyCryptographicParameters(getCryptographicParameters(macObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
			}
		}
		
		try {
			return crypto.unwrap(co, decryptionKey, macSignatureKey, keyWrappingData);
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "getUnwrapped", e);
			if (e instanceof KMIPException)
				throw (KMIPException) e;
			else
				throw new KMIPException(10,
						tpr.getString("CTGKM1506E"));
		}
	}

	@Override
	public String revoke(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Async correlation value is not relevant to synchronous servers
		throw noOutstandingOperationException();
	}

	/**
	 * Checks restrictions, read-only mode and extensions in that order, then revokes with the
	 * reason, message and optional compromise time; the identifier is echoed on success and
	 * failures become 256 unless mapped.
	 */
	@Override
	public String revoke(String uniqueIdentifier, int revocationReason, String revocationMessage,
		Long compromiseOccurenceTime, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		
		// Revocation is refused when deletes and modifications are restricted.
		if (isDeleteModifyRestricted) {
			throw new KMIPException(5,
				"Requested operation not supported on this System");
		}

		rejectDisallowedTransactions(context, ext);
		
		rejectCriticalMessageExtension(context, ext);
		
		// compromiseOccurenceTime is taken as milliseconds since the epoch when building the Date;
		// null means no compromise time.
		Date compromiseOccDate = null;
		if (compromiseOccurenceTime != null)
			compromiseOccDate = new Date(compromiseOccurenceTime);

		try{
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			service.revoke(uniqueIdentifier, revocationReason, revocationMessage, compromiseOccDate, usrSession);
			return uniqueIdentifier;
			
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "register", ex);
			handleException(ex);
		}
		
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	@Override
	public int validate(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Async correlation value is not relevant to synchronous servers
		throw noOutstandingOperationException();
	}

	/**
	 * Validation is not supported; after the extension check it always fails with result 5.
	 */
	@Override
	public int validate(ArrayList<KMIPCertificate> certificateChain, ArrayList<String> uniqueIdentifiers,
		Long validityDate, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Not supported.
		throw new KMIPException(5, tpr.getString("CTGKM1515E"));
	}

	@Override
	public GetAttributesResponse getAttributes(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);

		// Async correlation value is not relevant to synchronous servers
		throw noOutstandingOperationException();
	}


	/**
	 * Reads the requested attributes and shapes them for the session's protocol version.
	 * Certificate identifier, issuer and subject come back as old-style structures before 1.4 and
	 * as per-RDN text attributes from 1.4 on, and 2.x clients may also get Key Format Type and
	 * Protection Storage Mask. Failures become 256 unless mapped.
	 */
	@Override
	public GetAttributesResponse getAttributes(String uniqueIdentifier, ArrayList<String> names, KMIPSessionContext session, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(session, ext);

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(session);
			/*
			 * Record which old_* and current certificate attribute names
			 * were requested, passing every name through.
			 */
			ArrayList<String> patchNames = null;
			// Flags record which old-style and current certificate names were asked for; they
			// steer the version filters and the additions after conversion.
			boolean foundOldCID = false;
			boolean foundOldCIS = false;
			boolean foundOldCSub = false;
			boolean foundNewCID = false;
			boolean foundNewCIS = false;
			boolean foundNewCSub = false;
			
			// A null name list is passed on as null, and the old-style certificate additions below
			// then apply as if requested.
			if (names != null) {
				patchNames = new ArrayList<String>(names.size());
				for (String attrName : names) {
					if (Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName().equals(attrName)) {
						patchNames.add(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName());
						foundOldCID = true;
					} else if (Attribute.Types.OLD_CERTIFICATE_ISSUER.getName().equals(attrName)) {
						patchNames.add(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName());
						foundOldCIS = true;
					} else if (Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName().equals(attrName)) {
						patchNames.add(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName());
						foundOldCSub = true;
					} else if (Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName().equals(attrName)) {
						patchNames.add(attrName);
						foundNewCID = true;
					} else if (Attribute.Types.CERTIFICATE_ISSUER.getName().equals(attrName)) {
						patchNames.add(attrName);
						foundNewCIS = true;
					} else if (Attribute.Types.CERTIFICATE_SUBJECT.getName().equals(attrName)) {
						patchNames.add(attrName);
						foundNewCSub = true;
					} else {
						patchNames.add(attrName);
					}
				}
			}
			ArrayList<Attribute> attrs = service.getAttributes(uniqueIdentifier, patchNames, usrSession);
			CertificateIdentifier certid = null;
			CertificateIssuer certis = null;
			CertificateSubject certsu = null;
			Digest.DigestValue digest = null;
			// Certificate identifier, issuer and subject are captured from the results for the
			// old-style and split-DN attributes added later; Digest keeps only its first value.
			for (Attribute attribute : attrs) {
				String entry = attribute.getAttributeName();
				if (entry.equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) {
					X509CertificateIdentifier.X509CertificateIdentifierValue id = 
						(X509CertificateIdentifier.X509CertificateIdentifierValue) attribute.getValue();
					certid = new CertificateIdentifier(id.getIssuer(), id.getSerialNumber());
				} else if (entry.equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) {
					Issuer.IssuerValue value = (Issuer.IssuerValue) attribute.getValue();
					ArrayList<String> anArrayList = value.getIssuerANs();
					String[] ansArray = null;
					if (anArrayList != null) {
						ansArray = new String[anArrayList.size()];
						ansArray = anArrayList.toArray(ansArray);
					}
					certis = new CertificateIssuer(value.getIssuer(), ansArray);
				} else if (entry.equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) {
					Subject.SubjectValue value = 
						(Subject.SubjectValue) attribute.getValue();
					ArrayList<String> anArrayList = value.getSubjectANs();
					String[] ansArray = null;
					if (anArrayList != null) {
						ansArray = new String[anArrayList.size()];
						ansArray = anArrayList.toArray(ansArray);
					}
					certsu = new CertificateSubject(value.getSubjectDN(), ansArray);
				} else if (entry.equals(Attribute.Types.DIGEST.getName())) {
					digest = 
						(Digest.DigestValue) attribute.getIterator().next().getAVI();
				}
			}
			// Each isVersionNN throws when the header has no version, so every getAttributes call
			// needs a complete header.
			boolean isV10 = isVersion10(session);
			boolean isV11 = isVersion11(session);
			boolean isV12 = isVersion12(session);
			boolean isV13 = isVersion13(session);
			boolean isV14 = isVersion14(session);
			boolean isV20 = isVersion20(session);
			boolean isV21 = isVersion21(session);

			// The filter is chosen by exact version: 1.3 and 2.1 get no filter, and 2.0 is tested
			// before 1.4.
			if (isV10)
				attrs = filterTo10Attributes(attrs);
			else if (isV11) {
				attrs = filterTo11Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);
			} 
			else if (isV12)
				attrs = filterTo12Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);
			else if (isV20)
				attrs = filterTo20Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);
			else if (isV14)
				attrs = filterTo14Attributes(attrs, foundNewCID, foundNewCIS, foundNewCSub);

			// Conversion is skipped for an empty list, leaving an empty result that the additions
			// below may still fill.
			ArrayList<KMIPAttribute> kmipAttrs = new ArrayList<KMIPAttribute>();
			if (attrs.size() > 0)
				kmipAttrs = AttributeUtilities.convertToKMIPAttributes(attrs, true, getVersion(session));
			
			// These additions apply when all attributes or any old-style certificate name was
			// requested.
			if (names == null || foundOldCID || foundOldCIS || foundOldCSub) {
				// Versions before 1.4 get the old identifier structure; 1.4, 2.0 and 2.1 get
				// nothing for it here.
				if ((certid != null) && ! (isV14 || isV20 || isV21))
					kmipAttrs.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_IDENTIFIER.getName(), null, certid));
				if (certsu != null) {
					// From 1.4 on, the subject DN is split into one text attribute per recognised
					// RDN type. For example CN=node1,OU=ops yields a subject CN of node1 and a
					// subject OU of ops; unrecognised RDN types are dropped.
					if (isV14 || isV20 || isV21) {
						String dn = certsu.getCertificateSubjectDistinguishedName();
						// A DN that LdapName cannot parse throws, and that failure reaches the
						// generic error at the end of this method.
						javax.naming.ldap.LdapName ln = new javax.naming.ldap.LdapName(dn);
						for (javax.naming.ldap.Rdn rdn : ln.getRdns()) {
							if (rdn.getType().equalsIgnoreCase("CN"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_CN.getName(), null, new KMIPDataTextString(0x420108,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("O"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_O.getName(), null, new KMIPDataTextString(0x420109,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("C"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_C.getName(), null, new KMIPDataTextString(0x42010c,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DC"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_DC.getName(), null, new KMIPDataTextString(0x420112,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DNQ"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_DN_QUALIFIER.getName(), null, new KMIPDataTextString(0x420113,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("E") || rdn.getType().equalsIgnoreCase("MAIL"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_EMAIL.getName(), null, new KMIPDataTextString(0x42010b,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("L"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_L.getName(), null, new KMIPDataTextString(0x42010e,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("OU"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_OU.getName(), null, new KMIPDataTextString(0x42010a,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("SERIALNUMBER"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_SERIAL_NUMBER.getName(), null, new KMIPDataTextString(0x420110,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("ST") || rdn.getType().equalsIgnoreCase("SP") || rdn.getType().equalsIgnoreCase("S"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_ST.getName(), null, new KMIPDataTextString(0x42010d,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("T"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_TITLE.getName(), null, new KMIPDataTextString(0x420111,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("USERID") || rdn.getType().equalsIgnoreCase("UID"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_SUBJECT_UID.getName(), null, new KMIPDataTextString(0x42010f,rdn.getValue().toString())));
						}
					} else
						kmipAttrs.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_SUBJECT.getName(), null, certsu));
				}
				// The issuer DN is split the same way as the subject, into issuer attributes with
				// their own tags.
				if (certis != null) {
					if (isV14 || isV20 || isV21) {
						String dn = certis.getCertificateIssuerDistinguishedName();
						javax.naming.ldap.LdapName ln = new javax.naming.ldap.LdapName(dn);
						for (javax.naming.ldap.Rdn rdn : ln.getRdns()) {
							if (rdn.getType().equalsIgnoreCase("CN"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_CN.getName(), null, new KMIPDataTextString(0x420114,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("O"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_O.getName(), null, new KMIPDataTextString(0x420115,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("C"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_C.getName(), null, new KMIPDataTextString(0x420118,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DC"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_DC.getName(), null, new KMIPDataTextString(0x42011e,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("DNQ"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_DN_QUALIFIER.getName(), null, new KMIPDataTextString(0x42011f,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("E") || rdn.getType().equalsIgnoreCase("MAIL"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_EMAIL.getName(), null, new KMIPDataTextString(0x420117,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("L"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_L.getName(), null, new KMIPDataTextString(0x42011a,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("OU"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_OU.getName(), null, new KMIPDataTextString(0x420116,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("SERIALNUMBER"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_SERIAL_NUMBER.getName(), null, new KMIPDataTextString(0x42011c,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("ST") || rdn.getType().equalsIgnoreCase("SP") || rdn.getType().equalsIgnoreCase("S"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_ST.getName(), null, new KMIPDataTextString(0x420119,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("T"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_TITLE.getName(), null, new KMIPDataTextString(0x42011d,rdn.getValue().toString())));
							if (rdn.getType().equalsIgnoreCase("USERID") || rdn.getType().equalsIgnoreCase("UID"))
								kmipAttrs.add(new KMIPAttribute(Attribute.Types.CERTIFICATE_ISSUER_UID.getName(), null, new KMIPDataTextString(0x42011b,rdn.getValue().toString())));
						}
					} else
						kmipAttrs.add(new KMIPAttribute(Attribute.Types.OLD_CERTIFICATE_ISSUER.getName(), null, certis));
				}
			}

			/*
			 * For 2.x clients, report the Key Format Type of the Digest and the
			 * Protection Storage Mask when all attributes or those names are requested.
			 */
			
			if ((digest != null) && (isV20 || isV21) &&
				((names == null) || names.stream().anyMatch(attr -> attr.contains(Attribute.Types.KEY_FORMAT_TYPE.getName()))))
				kmipAttrs.add(new KMIPAttribute(Attribute.Types.KEY_FORMAT_TYPE.getName(), null, new KMIPDataEnumeration(0x420042, digest.getFormat())));
			
			// A name counts as requested when it contains the attribute name as a substring. The
			// mask value is 1 when no HSM is in use and 2 when one is.
			if ((isV20 || isV21) &&
				((names == null) || names.stream().anyMatch(attr -> attr.contains(Attribute.Types.PROTECTION_STORAGE_MASK.getName())))) {
				if (!EncryptorFactory.isHSMInUse())
					kmipAttrs.add(new KMIPAttribute(Attribute.Types.PROTECTION_STORAGE_MASK.getName(), null, new KMIPDataEnumeration(0x42015e, 0x00000001)));
				else
					kmipAttrs.add(new KMIPAttribute(Attribute.Types.PROTECTION_STORAGE_MASK.getName(), null, new KMIPDataEnumeration(0x42015e, 0x00000002)));
			}
				
			debug.exit("kmipserver", CLASS_NAME, "getAttributes");
			return new GetAttributesResponse(uniqueIdentifier, kmipAttrs);
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "getAttributes", ex);
			handleException(ex);
		}

		// All paths generate a return or throw an exception; this statement prevents a compiler error
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	@Override
	public GetAttributeListResponse getAttributeList(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * An empty list from the service returns null instead of a response. Names are filtered or
	 * renamed by exact version, 2.1 has no filter, and both 2.x versions get Protection Storage
	 * Mask and Key Format Type appended.
	 */
	@Override
	public GetAttributeListResponse getAttributeList(String uid, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		debug.entry("kmipserver", CLASS_NAME, "getAttributeList");

		rejectCriticalMessageExtension(context, ext);

		String[] attrs = null;

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			attrs = service.getAttributeList(uid, usrSession);
			// Returning null here means the caller receives no response object at all.
			if (attrs.length == 0)
				return null;
			
			ArrayList<String> attrNames = new ArrayList<String>(attrs.length);
			
			for (int i = 0; i < attrs.length; i++) {
				attrNames.add(attrs[i]);
			}
			
			boolean isV10 = isVersion10(context);
			boolean isV11 = isVersion11(context);
			boolean isV12 = isVersion12(context);
			boolean isV13 = isVersion13(context);
			boolean isV14 = isVersion14(context);
			boolean isV20 = isVersion20(context);
			boolean isV21 = isVersion21(context);

			// Each filter returns a new list, so the names from the service are never changed in
			// place.
			if (isV10)
				attrNames = filterTo10AttributeNames(attrNames);
			else if (isV11)
				attrNames = filterTo11AttributeNames(attrNames);
			else if (isV12)
				attrNames = filterTo12AttributeNames(attrNames);
			else if (isV13)
				attrNames = filterTo13AttributeNames(attrNames);
			else if (isV14)
				attrNames = filterTo14AttributeNames(attrNames);
			else if (isV20)
				attrNames = filterTo20AttributeNames(attrNames);

			// 2.x clients are also told about Protection Storage Mask and Key Format Type
			if (isV20 || isV21) {
				attrNames.add(Attribute.Types.PROTECTION_STORAGE_MASK.getName());
				attrNames.add(Attribute.Types.KEY_FORMAT_TYPE.getName());
			}
			
			debug.exit("kmipserver", CLASS_NAME, "getAttributeList");
			return new GetAttributeListResponse(uid, attrNames);
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "getAttributeList", ex);
			handleException(ex);
		}

		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	@Override
	public AddAttributeResponse addAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Wraps the single value in a KMIPAttribute without an index and sends only the first
	 * converted attribute. A null reply from the service gives a response with a null attribute.
	 */
	@Override
	public AddAttributeResponse addAttribute(String uniqueIdentifier, String attribName, KMIPAttributeValue value, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {

		debug.entry("kmipserver", CLASS_NAME, "addAttribute");

		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);

		Attribute response = null;
		KMIPAttribute clientResponse = null;

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPAttribute attribute = new KMIPAttribute(attribName, null, value);
			KMIPAttribute[] attributes = { attribute };
			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
			response = service.addAttribute(uniqueIdentifier, tklmattr.getTKLMAttrsArray()[0], usrSession);
			if (response != null)
				clientResponse = AttributeUtilities.convertToKMIPAttributes(new Attribute[] { response }, true, getVersion(context))[0];
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "addAttribute", ex);
			handleException(ex);
			throw new KMIPException(256, tpr.getString("CTGKM1520E"));
		}
		
		debug.exit("kmipserver", CLASS_NAME, "addAttribute");

		return new AddAttributeResponse(uniqueIdentifier, clientResponse);
	}

	@Override
	public DeleteAttributeResponse deleteAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Checks restrictions, read-only mode and extensions, then requires an attribute name (result
	 * 7 when null); attribIndex may be null. The deleted attribute is converted back and returned
	 * with the identifier.
	 */
	@Override
	public DeleteAttributeResponse deleteAttribute(String uniqueIdentifier, String attribName, Integer attribIndex, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {

		Attribute attr;
		KMIPAttribute[] kmipAttrs;

		if (isDeleteModifyRestricted) {
			throw new KMIPException(5, "Requested operation not supported on this System");
		}
		rejectDisallowedTransactions(context, ext);

		rejectCriticalMessageExtension(context, ext);
		if (attribName == null)
			throw new KMIPException(7, tpr.getString("CTGKM1509E"));

		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			attr = service.deleteAttribute(uniqueIdentifier, attribName, attribIndex, usrSession);

			Attribute[] attrs = { attr };
			kmipAttrs = AttributeUtilities.convertToKMIPAttributes(attrs, true, getVersion(context));

			return new DeleteAttributeResponse(uniqueIdentifier, kmipAttrs[0]);
		} catch (Exception ex) {
			debug.exit("kmipserver", CLASS_NAME, "deleteAttribute", ex);
			handleException(ex);
		}

		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/*
	 * MODIFY ATTRIBUTE
	 * 
	 * Given an attribute and a specified cryptographic object, modify the
	 * attribute of the object.
	 */
	@Override
	public ModifyAttributeResponse modifyAttribute(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Builds the attribute with the requested index so the service changes that instance. A
	 * service error whose message contains SqlTransactionRollbackException is reported as a
	 * concurrent update rather than mapped by handleException.
	 */
	@Override
	public ModifyAttributeResponse modifyAttribute(String uniqueIdentifier, String attribName, Integer index,
			KMIPAttributeValue value, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		if (isDeleteModifyRestricted || isDualClusterRestricted)
			throw new KMIPException(5, "Requested operation not supported on this System");
		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		KMIPAttribute clientResponse = null;
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPAttribute attribute = new KMIPAttribute(attribName, index, value);
			KMIPAttribute attributes[] = { attribute };

			AttributeUtilities.TKLMVObjsArray tklmattr = AttributeUtilities.convertToVobjects(attributes, true, getVersion(context));
			Attribute response = service.modifyAttribute(uniqueIdentifier, tklmattr.getTKLMAttrsArray()[0], usrSession);

			if (response != null) {
				// get the attribute with the index it was given
				clientResponse = AttributeUtilities
						.convertToKMIPAttributes(new Attribute[] { response }, true, getVersion(context))[0];
			}
			return new ModifyAttributeResponse(uniqueIdentifier, clientResponse);
		} catch (Exception ex) {
			debug.trace("kmipserver", CLASS_NAME, "modifyAttribute", ex);
			if(ex.getMessage() != null && ex.getMessage().contains("SqlTransactionRollbackException")){
				debug.trace("kmipmessage", CLASS_NAME, "modifyAttribute", "Concurrent update is not allowed!");
				
				throw new KMIPException(256, "Concurrent update operation not allowed.");
			}
			handleException(ex);
		}
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/* ACTIVATE */
	/*
	 * Given a uniqueIdentifier, activate the object
	 */
	@Override
	public String activate(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Checks read-only mode and extensions, activates through the service and echoes the
	 * identifier; failures become 256 unless mapped.
	 */
	@Override
	public String activate(String uniqueIdentifier, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectDisallowedTransactions(context, ext);
		rejectCriticalMessageExtension(context, ext);
		try{
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			service.activate(uniqueIdentifier, usrSession);
			return uniqueIdentifier;
		} catch (Exception e) {
	           debug.trace("kmipserver", CLASS_NAME, "activate", e);
	           handleException(e);
	           
		}
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));

	}

	@Override
	public ObtainLeaseResponse obtainLease(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * A null or empty identifier is result 7; lease seconds and last-changed time come from the
	 * service response.
	 */
	@Override
	public ObtainLeaseResponse obtainLease(String uniqueIdentifier, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		if (isDeleteModifyRestricted)
			throw new KMIPException(5, "Requested operation not supported on this System");
		rejectCriticalMessageExtension(context, ext);
		if (uniqueIdentifier == null || (uniqueIdentifier.length() == 0))
			throw new KMIPException(7,
					MessageFormat.format(Messages.getString("KMIPInvalidValue.1"), "UniqueIdentifier", "null"));

		KLMUserSession usrSession = fillInKMIPUserSession(context);
		ObtainLeaseResponse olr = null;

		try {
			com.ibm.tklm.common.vobjects.kmip.ObtainLeaseResponse tOLR = service.obtainLease(uniqueIdentifier,
					usrSession);
			olr = new ObtainLeaseResponse(uniqueIdentifier, tOLR.getLeaseSeconds(), tOLR.getLastChangedLong());
			return olr;
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "obtainLease", e);
			handleException(e);
		}
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	@Override
	public GetUsageAllocationResponse getUsageAllocation(byte[] asyncCorrelationValue, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	/**
	 * Asks the service to allocate currentCount uses of the object; the response carries only the
	 * identifier, and failures become 256 unless mapped.
	 */
	@Override
	public GetUsageAllocationResponse getUsageAllocation(String uniqueIdentifier, Long currentCount,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		debug.trace("kmipserver", CLASS_NAME, "getUsageAllocation:", "currentCount=" + currentCount);
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			service.getUsageAllocation(uniqueIdentifier, currentCount, usrSession);

			return new GetUsageAllocationResponse(uniqueIdentifier);
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "getUsageAllocation", e);
			handleException(e);
		}
		throw new KMIPException(256, tpr.getString("CTGKM1520E"));
	}

	/* QUERY */
	/*
	 * Fills the given response with the requested server capabilities:
	 * operations, object types, server information, application namespaces
	 * and extension information.
	 */
	public void query(QueryResponsev11 res, boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {

		// Fills an existing v1.1 response. Because res is typed QueryResponsev11, a non-null res
		// always gets the v1.1 arrays and extension information; this variant also sets the server
		// information structure, which the QueryResponse overload leaves alone.
		rejectCriticalMessageExtension(context, ext);

		int[] objs = null;
		int[] ops = null;
		String vendorID = null;
		String[] ans = null;

		// Read-only status here is the class-load snapshot, not the live property.
		if (operations) {
			if (isSystemReadOnly)
				ops = READONLY_OPERATIONS;
			else {
				ops = res instanceof QueryResponsev11 ? SUPPORTED_OPERATIONS_v11 : SUPPORTED_OPERATIONS;
			}
			res.setOperation(ops);
		}

		if (objectTypes) {
			objs = res instanceof QueryResponsev11 ? SUPPORTED_OBJECTS_v11 : SUPPORTED_OBJECTS;
			res.setObjectType(objs);
		}
		if (serverInfo) {
			vendorID = getVendorId();
			res.setVendorIdentification(vendorID);
			res.setServerInformation(getServerInfoDataStruct());
		}
		if (applicationNamespaces) {
			ans = SUPPORTED_APPLICATION_NAMESPACES;
			res.setApplicationNamespaces(ans);
		}
		if (res instanceof QueryResponsev11) {
			if (extensionList || extensionMap) {
				ArrayList<KMIPv11ExtensionInformation> extensionInformation = queryExtensionInformation(extensionList,
						extensionMap);
				res.setExtensionInformation(extensionInformation);
			}
		}
	}

	/*
	 * Builds a new query response with the requested server capabilities.
	 */
	@Override
	public QueryResponse query(boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {

		// Builds a new QueryResponsev11 from the selected lists; fields whose flag is false stay
		// null.
		rejectCriticalMessageExtension(context, ext);

		int[] objs = null;
		int[] ops = null;
		String vendorID = null;
		String[] ans = null;

		if (operations) {
			if (isSystemReadOnly)
				ops = READONLY_OPERATIONS;
			else
				ops = SUPPORTED_OPERATIONS;
		}
		if (objectTypes)
			objs = SUPPORTED_OBJECTS;
		if (serverInfo)
			vendorID = getVendorId();
		if (applicationNamespaces)
			ans = SUPPORTED_APPLICATION_NAMESPACES;

		// Extension information is computed even when both flags are false, in which case
		// queryExtensionInformation returns null.
		ArrayList<KMIPv11ExtensionInformation> extensionInformation = queryExtensionInformation(extensionList,
				extensionMap);

		return new QueryResponsev11(ops, objs, vendorID, serverInformation, ans, extensionInformation);

	}

	/*
	 * Query overload without the extension flags; passes false for both.
	 */
	@Override
	public QueryResponse query(boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		// Calls the eight-flag overload with both extension flags false, so no extension
		// information is sent.
		return query(operations, objectTypes, serverInfo, applicationNamespaces, false, false, context, ext);
	}

	/**
	 * Fills an existing response with the selected lists; only a QueryResponsev11 receives
	 * extension information.
	 */
	public void query(QueryResponse res, boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
		rejectCriticalMessageExtension(context, ext);

		int[] objs = null;
		int[] ops = null;
		String vendorID = null;
		String[] ans = null;

		if (operations) {
			if (isSystemReadOnly)
				ops = READONLY_OPERATIONS;
			else {
				ops = res instanceof QueryResponsev11 ? SUPPORTED_OPERATIONS_v11 : SUPPORTED_OPERATIONS;
			}
			res.setOperation(ops);
		}
		if (objectTypes) {
			objs = res instanceof QueryResponsev11 ? SUPPORTED_OBJECTS_v11 : SUPPORTED_OBJECTS;
			res.setObjectType(objs);
		}
		if (serverInfo) {
			vendorID = getVendorId();
			res.setVendorIdentification(vendorID);
		}
		if (applicationNamespaces) {
			ans = SUPPORTED_APPLICATION_NAMESPACES;
			res.setApplicationNamespaces(ans);
		}
		if (res instanceof QueryResponsev11) {
			if (extensionList || extensionMap) {
				ArrayList<KMIPv11ExtensionInformation> extensionInformation = queryExtensionInformation(extensionList,
						extensionMap);
				((QueryResponsev11) res).setExtensionInformation(extensionInformation);
			}
		}
	}

	@Override
	public QueryResponse query(byte[] asyncCorrelationValue, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public void notify(String uniqueIdentifier, KMIPAttribute[] attributes, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw new KMIPException(5, tpr.getString("CTGKM1515E"));
	}

	@Override
	public KMIPPutResponse put(String uniqueIdentifier, int putFunction, String replacedUniqueIdentifier,
			KMIPManagedObject co, KMIPAttribute[] attributes, KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		return new KMIPPutResponse(uniqueIdentifier);
	}

	/**
	 * Returns eight new bytes from the shared random source.
	 */
	private synchronized byte[] getRandomID() {
		byte[] randomBytes = new byte[8];
		kmipRandom.nextBytes(randomBytes);
		return randomBytes;
	}

	/**
	 * Returns null when the context, header or version is absent; the attribute conversions then
	 * receive a null version.
	 */
	protected static KMIPProtocolVersion getVersion(KMIPSessionContext session) {
		KMIPProtocolVersion answer = null;
		if (session != null) {
			KMIPHeader hdr = session.getHeader();
			if (hdr != null) {
				answer = hdr.getProtocolVersion();
			}
		}
		return answer;
	}

	/**
	 * Locates templates by a Name of type 1 with the given text and returns the union of attribute
	 * names of every match, tracing when there is more than one. No match is result 1; a null name
	 * is result 256.
	 */
	private TreeSet<String> getTemplateAttributes(String templateName, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {
		if (templateName == null) {
			throw new KMIPException(256, "Template name is null");
		}
		KMIPAttribute[] attributes = { new KMIPAttribute("Name", null, new Name(templateName, 1)) };
		String[] uuids = locateSynchronous(null, null, null, attributes, context, ext);
		TreeSet<String> attributeNames;
		if (uuids != null && uuids.length != 0) {
			if (uuids.length > 1) {
				debug.trace("kmipserver", CLASS_NAME, "getTemplateAttributes",
						"Multiple Templates found with name '" + templateName + "'");
			}
			attributeNames = new TreeSet<String>();
			for (int i = 0; i < uuids.length; i++) {
				attributeNames.addAll(getAttributeList(uuids[i], context, ext).getAttributeNames());
			}
		} else
			throw new KMIPException(1,
					"No template with the given name could be found: " + templateName);
		return attributeNames;
	}

	/**
	 * Collects the object's non-null attributes in a fixed order: for templates, algorithm and
	 * length first, then lifecycle dates, revocation reason, names, object groups, application
	 * information, usage mask, contact information and every custom attribute.
	 */
	private ArrayList<Attribute> getObjectAttributes(KMIPObject kobject) {
		int objectType = AdapterUtilities.getCryptographicObjectType(kobject.getObjectType());
		ArrayList<Attribute> attrlist = new ArrayList<Attribute>();
		// object type 6 is a template
		if (objectType == 6) {
			if (kobject instanceof com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) {
				com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate temp = (com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate) kobject;
				if (temp.getAlgorithm2() != null)
					attrlist.add(temp.getAlgorithm2());
				if (temp.getLength2() != null)
					attrlist.add(temp.getLength2());
			}
		}
		if (kobject.getInitial() != null)
			attrlist.add(kobject.getInitial());
		if (kobject.getProcessStart() != null)
			attrlist.add(kobject.getProcessStart());
		if (kobject.getDeactivation() != null)
			attrlist.add(kobject.getDeactivation());
		if (kobject.getDestroy() != null)
			attrlist.add(kobject.getDestroy());
		if (kobject.getProtectStop() != null)
			attrlist.add(kobject.getProtectStop());
		if (kobject.getRevokeReason() != null)
			attrlist.add(kobject.getRevokeReason());
		if (kobject.getNames() != null)
			attrlist.add(kobject.getNames());
		if (kobject.getAlternativeNames() != null)
			attrlist.add(kobject.getAlternativeNames());
		if (kobject.getObjectGroups() != null)
			attrlist.add(kobject.getObjectGroups());
		if (kobject.getApplicationSpecificInformation() != null)
			attrlist.add(kobject.getApplicationSpecificInformation());
		if (kobject.getUsageMask() != null)
			attrlist.add(kobject.getUsageMask());
		if (kobject.getContactInformation() != null)
			attrlist.add(kobject.getContactInformation());
		// Custom attributes are added in the map's key order, so their order in the result is not
		// fixed.
		HashMap<String, Custom> customs = kobject.getCustoms();
		if (customs != null) {
			Iterator<String> iter = customs.keySet().iterator();
			while (iter.hasNext())
				attrlist.add(customs.get(iter.next()));
		}
		return attrlist;
	}

	/*
	 * Maps exceptions from the server layer to KMIPExceptions with the
	 * matching result reason. Exceptions that are not mapped return normally.
	 */
	protected void handleException( Exception e) throws KMIPException
	    {
	        // Maps server exception classes to KMIP result reasons by throwing; the first matching
	        // instanceof wins, so a KMIPException is passed through unchanged before any other
	        // check. Exceptions it does not recognise return normally, which is why every caller
	        // throws its own fallback right after.
	        if (e instanceof KMIPException)
	        {
	           throw (KMIPException)e;
	        }
	        else if (e instanceof AuthenticationException)
	        {
	            throw new KMIPException(3, e.getMessage());
	        }  	        
	        else if (e instanceof AuthorizationException)
	        {
	            throw new KMIPException(12, e.getMessage());
	        }  	        
	        else if (e instanceof InvalidKeyGroupNameException)
	        {
	        	throw new KMIPException(-2147483642, e.getMessage());
	        }
	        else if (e instanceof CryptoFailureException)
	        {
	            throw new KMIPException(10, e.getMessage());
	        } 
	        else if (e instanceof FeatureNotSupportedException)
	        {
	            throw new KMIPException(8, e.getMessage());
	        }
	        else if (e instanceof GeneralFailureException)
	        {
	            throw new KMIPException(256, e.getMessage());
	        } 
	        else if (e instanceof IllegalCharacterException)
	        {
	            throw new KMIPException(-2147483644, e.getMessage());
	        } 
	        else if (e instanceof IllegalOperationException)
	        {
	            throw new KMIPException(11, e.getMessage());
		        } 
	        else if (e instanceof com.ibm.tklm.common.exception.kmip.IndexOutOfBoundsException)
	        {
	            throw new KMIPException(14, e.getMessage());
	        } 
	        else if (e instanceof InvalidFieldException)
	        {
	            throw new KMIPException(7, e.getMessage());
	        } 
	        else if (e instanceof InvalidMessageException)
	        {
	            throw new KMIPException(4, e.getMessage());
	        } 
	        else if (e instanceof InvalidValueException)
	        {
	            throw new KMIPException(7, e.getMessage());
	        } 
	        else if (e instanceof ItemNotFoundException)
	        {
	            throw new KMIPException(1, e.getMessage());
	        } 
	        else if (e instanceof ItemTooLargeException)
	        {
	            throw new KMIPException(-2147483645, e.getMessage());
	        } 
	        else if (e instanceof MissingDataException)
	        {
	            throw new KMIPException(6, e.getMessage());
	        } 
	        else if (e instanceof ObjectArchivedException)
	        {
	            throw new KMIPException(13, e.getMessage());
	        } 
	        else if (e instanceof OperationCanceledException)
	        {
	            throw new KMIPException(9, e.getMessage());
	        } 
	        else if (e instanceof OperationNotSupportedException)
	        {
	            throw new KMIPException(5, e.getMessage());
	        } 
	        else if (e instanceof TooManyValuesException)
	        {
	            throw new KMIPException(-2147483641, e.getMessage());
	        } 
	        else if (e instanceof ResponseTooLargeException)
	        {
	            throw new KMIPException(2, e.getMessage());
	        }
	        else if (e instanceof KeyNotBackedUpException)
	        {
	            throw new KMIPException(-2147483640, e.getMessage());
	        }

	        // a KMIP exception from the common layer may arrive wrapped in a RuntimeException
	        else if( (e instanceof RuntimeException)  ) 
	        {
	            // A RuntimeException whose cause is the common KMIPException becomes result 7 with
	            // the cause's localized message; any other RuntimeException returns normally.
	            Throwable wrappedT = e.getCause();
	            if(wrappedT!=null && (wrappedT instanceof com.ibm.tklm.common.exception.kmip.KMIPException)){
	            com.ibm.tklm.common.exception.kmip.KMIPException wrappedKE=(com.ibm.tklm.common.exception.kmip.KMIPException)wrappedT;
	            String thatMsg=wrappedKE.getLocalizedMessage();
               throw new KMIPException(7, thatMsg);
	            }
	            
	        }
	    }

	

/**
 * <code>KMIPService</code> KMIP general services interface
 * It is implemented to provide the server services
 * for the KMIP v1.1 protocol.
 *
 */


	/**
	 * queryExtensionInformation method.
	 * i.e. <code>Query Extension Information</code>.
	 *
	 * @param extensionList - whether to list the extension names
	 * @param extensionMap - whether to list the extension names with their tags and types
	 * @return array list of vendor proprietary extensions
  	 * @throws KMIPException - in case of an internal error or validations
	 */
	protected ArrayList<KMIPv11ExtensionInformation> queryExtensionInformation(boolean extensionList, boolean extensionMap) throws KMIPException {
		// extensionList adds the nine names alone, and extensionMap adds them again with tag and
		// type, so both flags give 18 entries. Neither flag returns null, not an empty list.
		String[] extensionNames = {
				"TKLM_DEVICE_METADATA",
				"TKLM_DEVICE_METADATA_VERSION",
				"TKLM_DEVICE_METADATA_SERIAL_NUMBER",
				"TKLM_DEVICE_METADATA_DEVICE_GROUP",
				"TKLM_DEVICE_METADATA_DEVICE_TEXT",
				"TKLM_DEVICE_METADATA_MACHINE_ID",
				"TKLM_DEVICE_METADATA_MEDIA_ID",
				"TKLM_DEVICE_METADATA_WORLDWIDE_NAME",
				"TKLM_DEVICE_METADATA_MACHINE_TEXT"};
		// Tags and types line up with extensionNames by index, so the three arrays must stay the
		// same length and order.
		int[] extensionTags = {0x540001,0x540002,0x540003,0x540004,0x540005,0x540006,0x540007,0x540008,0x540009};
		int[] extensionTypes = {2,2,2,2,2,2,2,2,2};

		ArrayList<KMIPv11ExtensionInformation> extensionInformation = null;

		if (extensionList) {
			extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
			for (int i = 0; i < extensionNames.length; i++) {
				extensionInformation.add(new KMIPv11ExtensionInformation(extensionNames[i], null, null));
			}
		}

		if (extensionMap) {
			if (extensionInformation == null) {
				extensionInformation = new ArrayList<KMIPv11ExtensionInformation>();
			}
			for (int i = 0; i < extensionNames.length; i++) {
				extensionInformation.add(new KMIPv11ExtensionInformation(extensionNames[i], extensionTags[i], extensionTypes[i]));
			}
		}

		return extensionInformation;
	}

    /**
     * getOperation method.
     * i.e. <code>Get Operation</code>.
     *
     * @param asynchCorrelationValue - correlation value
     * @param context - session context between client and server
     * @param messageExtension - message extension
     * @return the operation code
     * @throws KMIPException - in case of an internal error or validations
     * @throws KMIPPendingException - in case of a pending operation
     */
	@Override
	public int getOperation(byte[] asynchCorrelationValue, KMIPSessionContext context, KMIPMessageExtension messageExtension) throws KMIPException, KMIPPendingException {
		return 0;
	}

	/**
	 * Copies every attribute except those excluded for 1.0 clients; a null or empty list is
	 * returned as the same object.
	 */
	private ArrayList<Attribute> filterTo10Attributes(ArrayList<Attribute> attributes) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.FRESH_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_LENGTH.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 1.1, the current-style certificate identifier, issuer and subject are kept only when the
	 * client asked for them by those names; otherwise they are dropped here.
	 */
	private ArrayList<Attribute> filterTo11Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) &&
        				(newCid || !attributes.get(i).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) &&
        				(newCis || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) &&
        				(newCSub || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.ALTERNATIVE_NAME.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 1.2, the current-style certificate attributes follow the same request rule as in 1.1,
	 * and RNG simulation and Key Format Type are always dropped.
	 */
	private ArrayList<Attribute> filterTo12Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				(newCid || !attributes.get(i).getAttributeName().equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName())) &&
        				(newCis || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_ISSUER.getName())) &&
        				(newCSub || !attributes.get(i).getAttributeName().equals(Attribute.Types.CERTIFICATE_SUBJECT.getName())) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 1.4, only Operation Policy Name and Key Format Type are dropped.
	 */
	private ArrayList<Attribute> filterTo14Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.OPERATION_POLICY_NAME.getName()) &&
        				!attributes.get(i).getAttributeName().equals(Attribute.Types.KEY_FORMAT_TYPE.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 2.0, only Operation Policy Name is dropped.
	 */
	private ArrayList<Attribute> filterTo20Attributes(ArrayList<Attribute> attributes,
			boolean newCid, boolean newCis, boolean newCSub) {
		ArrayList<Attribute> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<Attribute> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).getAttributeName().equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 1.0, the names of attributes introduced later are removed; a null or empty list is
	 * returned as the same object.
	 */
	private ArrayList<String> filterTo10AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALTERNATIVE_NAME.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.CERTIFICATE_LENGTH.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.CERTIFICATE_ISSUER.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.X509_CERTIFICATE_IDENTIFIER.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.CERTIFICATE_SUBJECT.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo11AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (!attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALTERNATIVE_NAME.getName())) {
            		// The fresh simulation entry is reported to 1.1 clients under the name Fresh.
            		if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
            			filteredAttrs.add("Fresh");
            		}
            		else if (!attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
            				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
            			filteredAttrs.add(attributes.get(i));
            		}
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 1.2, simulation names are reported under their public names: Key Value Present, Key
	 * Value Location and Fresh.
	 */
	private ArrayList<String> filterTo12AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (!attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * For 1.3, the RNG simulation entry is also reported as Random Number Generator.
	 */
	private ArrayList<String> filterTo13AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName())) {
        			filteredAttrs.add("Random Number Generator");
        		}
        		else if (!attributes.get(i).equals(Attribute.Types.SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.ALWAYS_SENSITIVE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.NEVER_EXTRACTABLE.getName()) &&
        				!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo14AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName())) {
        			filteredAttrs.add("Random Number Generator");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
        			// Operation Policy Name is not copied, so it never appears in the 1.4 list.
        			filteredAttrs.remove("Operation Policy Name");
        		}
        		else if (!attributes.get(i).equals(Attribute.Types.SHORT_UNIQUE_IDENTIFIER.getName())) {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	private ArrayList<String> filterTo20AttributeNames(ArrayList<String> attributes) {
		ArrayList<String> filteredAttrs = attributes;

        if (attributes != null && attributes.size() > 0) {
        	filteredAttrs = new ArrayList<String> (attributes.size());
        	for (int i=0; i<attributes.size(); i++) {
        		if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Present");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.KEY_VALUE_LOCATION_SIMULATION.getName())) {
        			filteredAttrs.add("Key Value Location");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.FRESH_SIMULATION.getName())) {
        			filteredAttrs.add("Fresh");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.RNG_SIMULATION.getName())) {
        			filteredAttrs.add("Random Number Generator");
        		}
        		else if (attributes.get(i).equals(Attribute.Types.OPERATION_POLICY_NAME.getName())) {
        			// Operation Policy Name is not copied, so it never appears in the 2.0 list.
        			filteredAttrs.remove("Operation Policy Name");
        		}
        		else {
        			filteredAttrs.add(attributes.get(i));
        		}
        	}
        }
        return filteredAttrs;
	}

	/**
	 * A structure with the server information tag and a single null member.
	 */
	private KMIPDataStruct getServerInfoDataStruct() {
		KMIPDataStruct kds = new KMIPDataStruct(0x00420088);
		kds.add(null);
		return kds;
	}


	/**
	 * Copies each present crypto parameter into the server's Parameters value. The IV flag is set
	 * only when it is true, and null input gives null.
	 */
	protected Parameters getParameters(CryptographicParameters cryptographicParameters) {
		Parameters cryptoParam = null;

		if (cryptographicParameters != null) {
			Parameters.Mode mode = null;
			Parameters.Hash hash = null;
			Parameters.Padding padding = null;
			Parameters.Role role = null;
			Parameters.IVFlag iv = null;
			Parameters.Crypto crypto = null;

			if (cryptographicParameters.getHashingAlgorithm() != null) {
				hash = new Parameters.Hash(cryptographicParameters.getHashingAlgorithm());
			}

			if (cryptographicParameters.getPaddingMethod() != null) {
				padding = new Parameters.Padding(cryptographicParameters.getPaddingMethod());
			}

			if (cryptographicParameters.getBlockCipherMode() != null) {
				mode = new Parameters.Mode(cryptographicParameters.getBlockCipherMode());
			}

			if (cryptographicParameters.getKeyRoleType() != null) {
				role = new Parameters.Role(cryptographicParameters.getKeyRoleType());
			}

			if (cryptographicParameters.getIvFlag() == true) {
				iv = new Parameters.IVFlag(cryptographicParameters.getIvFlag());
			}

			if (cryptographicParameters.getCryptoAlgoithm() != null) {
				crypto = new Parameters.Crypto(cryptographicParameters.getCryptoAlgoithm());
			}

			Parameters.ParametersValue cryptoParamValue = new Parameters.ParametersValue(mode, hash, padding, role, iv,crypto);
			cryptoParam = new Parameters(cryptoParamValue);
		}
		return cryptoParam;
	}

	/**
	 * Returns the first Cryptographic Algorithm value in attrs, or an empty string when there is
	 * none; null entries are skipped.
	 */
	private String getCryptoGraphicAlgorithm(Attribute[] attrs) {
		String algorithm = "";
        int i = 0;

        for (i = 0; i < attrs.length; i++) {
    		if (attrs[i] != null) {
                String attrName = attrs[i].getAttributeName();

                if (attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())) {
                    Algorithm cryptoAlgorithm = (Algorithm)attrs[i];
                    if (cryptoAlgorithm != null) {
                    	Algorithm.AlgorithmValue algoValue = cryptoAlgorithm.getValue();
                        algorithm = algoValue.getValue();
                        return algorithm;
                    }
                }
            }
        }
        return algorithm;
	}

	/**
	 * Returns a copy one slot longer with newAttr last; the input array is not changed.
	 */
	private com.ibm.tklm.common.vobjects.kmip.base.Attribute[] addAttribute(
			com.ibm.tklm.common.vobjects.kmip.base.Attribute[] attr,
			com.ibm.tklm.common.vobjects.kmip.base.Attribute newAttr)
	{
		Attribute[] result = Arrays.copyOf(attr, attr.length + 1);
		result[attr.length] = newAttr;

		return result;
	}

	/**
	 * Reads the first value of the custom attribute y-secretData_cryptographic_algorithm; a failed
	 * lookup or a missing attribute gives an empty string.
	 */
	private String getCryptographicAlgorithmForSecretData(KMIPObject key) {
		String methodName = "getCryptographicAlgorithmForSecretData(KMIPObject)";
		String retVal = "";
		Custom custAttr = null;

		try {
			custAttr = (Custom) key.getAttribute("y-secretData_cryptographic_algorithm", 0);
		}
		catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, "y-secretData_cryptographic_algorithm is not set");
		}

		if (custAttr != null) {
			Custom.CustomValue custAttrValue = (Custom.CustomValue)custAttr.getValueAt(0);
			retVal = (String) custAttrValue.getValue();
		}

		return retVal;
	}


	/**
	 * Wraps an already-built managed object with keyWrappingData, filling missing crypto
	 * parameters from the stored keys as getUnwrapped does; no attributes are included in the
	 * wrapped result.
	 */
	protected KMIPManagedObject getWrapped(KMIPManagedObject kmipManagedObject, KMIPKeyWrappingData keyWrappingData,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		KMIPKey encryptionKey = this.getEncryptionKey(keyWrappingData, context, ext);
		KMIPKey macSignatureKey = this.getMACSignatureKey(keyWrappingData, context, ext);

		// Fill in missing crypto parameters from the stored wrapping keys
		if ((keyWrappingData.getEncryptionKeyUniqueIdentifier() != null)
				&& (keyWrappingData.getEncryptionKeyCryptographicParameters() == null)) {
			// The stored encryption key's parameters are converted with getCryptographicParameters
			// and written into the caller's wrapping data.
			try {
				KMIPObject encObj = service.get(encryptionKey.getUniqueIdentifier(),
						this.fillInKMIPUserSession(context));
				keyWrappingData.setEncryptionKeyCryptographicParameters(
						this.getCryptographicParameters(encObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(),
						e);
			}
		}

		// The MAC/signature key gets the same treatment when it is named without parameters.
		if ((keyWrappingData.getMacSignatureKeyUniqueIdentifier() != null)
				&& (keyWrappingData.getMacSignatureKeyCryptographicParameters() == null)) {
			try {
				KMIPObject macObj = service
						.get(macSignatureKey.getUniqueIdentifier(), this.fillInKMIPUserSession(context));
				keyWrappingData.setMacSignatureKeyCryptographicParameters(
						this.getCryptographicParameters(macObj.getParameters()));
			} catch (KLMException e) {
				throw new KMIPException(10, "Error wrapping object: " + e.getMessage(),
						e);
			}
		}
		try {
			return crypto.wrap(kmipManagedObject, encryptionKey, macSignatureKey,
					keyWrappingData, null);

		} catch (Exception e) {
			if (e instanceof KMIPException)
				throw (KMIPException) e;
			e.printStackTrace();
			throw new KMIPException(10, "Error wrapping object: " + e.getMessage(), e);
		}
	}

	/**
	 * Uses only the first indexed Parameters value and copies mode, padding and hash; role, IV and
	 * algorithm are not carried over.
	 */
	protected CryptographicParameters getCryptographicParameters(Parameters parameters) {
		CryptographicParameters cryptparam = null;

		if (parameters != null) {
			Iterator<IndexedAttributeValue> iter = parameters.getIterator();
			IndexedAttributeValue indexedAV = iter.next();

			Parameters.Mode mode = ((Parameters.ParametersValue) indexedAV.getAVI()).getMode();
			Parameters.Hash hash = ((Parameters.ParametersValue) indexedAV.getAVI()).getHash();
			Parameters.Padding padding = ((Parameters.ParametersValue) indexedAV.getAVI()).getPadding();

			cryptparam = new CryptographicParameters((mode != null ? Integer.valueOf(mode.getValue()) : null),
					(padding != null ? Integer.valueOf(padding.getValue()) : null),
					(hash != null ? Integer.valueOf(hash.getValue()) : null), null);
		}
		return cryptparam;
	}
	
	/**
	 * Changes only messages containing WrongKeyLifecycleState: major at least 2 and minor at least
	 * 1 give result 67, otherwise 12, each with DENIED and the original error as cause. For
	 * example 2.1 gives 67 and 2.0 gives 12. Other errors return normally so the caller can apply
	 * its own mapping.
	 */
	public void formatKMIPErrorMessage(KMIPSessionContext context, KLMException e) throws KMIPException {
		KMIPProtocolVersion kmipProtocolVersion = context.getHeader().getProtocolVersion();
		// Wrong key lifecycle state
		if ((e.getMessage() != null) && (e.getMessage().contains(wrongKeyLifecycleState))) {
			if ((kmipProtocolVersion.getMajor().intValue() >= 2) && (kmipProtocolVersion.getMinor().intValue() >= 1)) {
				throw new KMIPException(67, "DENIED", e);
			} else {
				throw new KMIPException(12, "DENIED", e);
			}
		}
		return;
	}

}
