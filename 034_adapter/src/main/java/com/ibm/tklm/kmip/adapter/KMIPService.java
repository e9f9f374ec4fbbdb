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

public class KMIPService implements KMIPv11ServiceInterface{

	private static String CLASS_NAME = KMIPService.class.getName();
	protected static KMSDebug debug = KMSDebug.getInstance();

	public KMIPService() throws KLMException{
		// Static initialisation records its failure in pendingException instead of throwing, so
		// every later construction rethrows that same exception.
		if (pendingException != null) throw pendingException;
	}

	public void init(Properties initInfo) throws Exception{

	}

	/**
	 * True only when otpKeyAccessDenied is the String "true" in any letter case. A missing or
	 * non-String value, or any exception while reading it, gives false.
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
	 * Also sets the static replicationConfig, which getIneterValForIncrementalReplication reads
	 * without loading it. getVendorId calls this first, through getServerRole.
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
	 * A KLMException from the property check counts as not enabled.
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
	 * Relies on replicationConfig having been set by getReplicationRole.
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
	 * Builds "CLUSTER_DETAILS=host:port:status,..." for the local host's cluster. It returns null
	 * when the local instance is not multi-master, or when any exception is caught. An empty or
	 * missing cluster name yields just "CLUSTER_DETAILS=".
	 */
	private static String getMultimasterDetails(){
		final String method = "getMultimasterDetails";
		debug.entry("kmipserver", CLASS_NAME, method);
		try {
			KMTMultiMasterInstance instance = APIUtil.getDataStore().getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
			debug.trace("kmipserver", CLASS_NAME, method, "instance=" + instance);
			// The instance type is stored as an ordinal, so reordering the INSTANCE_TYPE constants
			// changes this match.
			if (instance.getInstanceType() == KMTMultiMasterInstance.INSTANCE_TYPE.MULTI_MASTER.ordinal()){
				StringBuffer clusterDetails = new StringBuffer();
				clusterDetails.append("CLUSTER_DETAILS=");
				String clusterName = instance.getClusterName();
				debug.trace("kmipserver", CLASS_NAME, method, "clusterName=" + clusterName);
				if(clusterName != null && !clusterName.isEmpty()){
					List<KMTMultiMasterInstance>instances = APIUtil.getDataStore().getInstancesForCluster(clusterName);
					List<KMTMultiMasterInstanceDetailsStatus>nodesStatus = nodeService.getAllNodesStatus(null);
					if(instances != null && instances.size() > 0){
						// Counts down so a comma is written after every member but the last. With
						// three members, commas follow the first two only.
						int remainingMembersInCluster = instances.size();
						for(int i = 0; i < instances.size(); i++){
							KMTMultiMasterInstance clusterInstance = instances.get(i);
							// Stays "NA" when no status entry has this member's host name. If
							// several entries match, the last one wins.
							String portStatus = "NA";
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
							clusterDetails.append(clusterInstance.getIpHostname()).append(":").append(clusterInstance.getKmipPort()).append(":").append(portStatus);
							// Keeps the list free of a trailing comma.
							if(remainingMembersInCluster > 1)
								clusterDetails.append(",");
							remainingMembersInCluster--;
							debug.trace("kmipserver", CLASS_NAME, method, "clusterDetails=" + clusterDetails);
							debug.trace("kmipserver", CLASS_NAME, method, "remainingMembersInCluster=" + remainingMembersInCluster);
						}
					}
				}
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
	 * A replication role takes precedence. Multi-master details are looked up only when no
	 * replication role is configured. Null means neither applies.
	 */
	private static String getServerRole() {
		String method = "getServerRole";
		String role = getReplicationRole();
		debug.trace("kmipserver", CLASS_NAME, method, "role="+role);
		if (role != null) return role;
		String multimasterDetails = getMultimasterDetails();
		debug.trace("kmipserver", CLASS_NAME, method, multimasterDetails);
		// getVendorId looks for "Multi-Master" in the role to decide which status fields to
		// report.
		if (multimasterDetails != null) return "Multi-Master " + multimasterDetails;
		return null;
	}

	private TreeSet<String> archived = new TreeSet<String>();
	protected HashMap<String, String> roundRobinGroupPointers = new HashMap<String, String>();

	public static final String CERT_TYPE_X509 = "X.509";
	public static final String CERT_TYPE_PGP = "PGP";

	public static final String ATTR_KMIP_SSL_TIMEOUT = "KMIPListener.ssl.timeout";
	public static final int DEFAULT_TIMEOUT = 5;

	/**
	 * Supported KMIP protocol versions.
	 */
	public static final KMIPProtocolVersion kmipv10 = new KMIPProtocolVersion(1,0);
	public static final KMIPProtocolVersion kmipv11 = new KMIPProtocolVersion(1,1);
	public static final KMIPProtocolVersion kmipv12 = new KMIPProtocolVersion(1,2);
	public static final KMIPProtocolVersion kmipv13 = new KMIPProtocolVersion(1,3);
	public static final KMIPProtocolVersion kmipv14 = new KMIPProtocolVersion(1,4);
	public static final KMIPProtocolVersion kmipv20 = new KMIPProtocolVersion(2,0);
	public static final KMIPProtocolVersion kmipv21 = new KMIPProtocolVersion(2,1);

	@SuppressWarnings("serial")
	private static ArrayList<KMIPProtocolVersion> preferredResponseVersions = new ArrayList<KMIPProtocolVersion>() {{
		add(kmipv21);add(kmipv20);add(kmipv14);add(kmipv13);add(kmipv12);add(kmipv11);add(kmipv10);}};

	protected static KMIPv13RngParameters RNG_UNSPEC = new KMIPv13RngParameters(1, null, null, null, null, null, null, null);
	protected static KMIPv13RngParameters RNG_DEFAULT = new KMIPv13RngParameters(3, null, null, 6, 3, null, null, null);
	/**
	 * Stays RNG_UNSPEC unless the static initialiser takes its fallback path and the second
	 * service lookup succeeds.
	 */
	protected static KMIPv13RngParameters default_rng = RNG_UNSPEC;

	protected static ArrayList<KMIPCredentialUsernamePassword> upnUsers = new ArrayList<KMIPCredentialUsernamePassword>();
	protected static ArrayList<KMIPv11CredentialDevice> deviceUsers = new ArrayList<KMIPv11CredentialDevice>();	
	protected static int maxUserCreds = 0;
	protected static int maxDeviceCreds = 0;

	/**
	 * Maps object names to their destroy dates.
	 */
	protected  HashMap<String, Date> destroyDates;

	protected static Config sklmConfig = null;
	protected static ReplicationConfig replicationConfig = null;
	protected static boolean  isSystemReadOnly = false;
	protected static boolean  isDeleteModifyRestricted = false;
	protected static boolean  isDualClusterRestricted = false;

	protected static MultiMasterService multiMasterService;
	protected static ReplicationService replicationService;
	protected static NodeService nodeService;

	private final String HADR_DISCONNECTED = "DISCONNECTED";
	private final String HADR_STATUS_NA = "NOT_AVAILABLE";
	private final String REPLICATION_STARTED = "started";
	private final String REPLICATION_STOPPED = "stopped";

	public static final String SERVER_TYPE = "SERVER_TYPE=";
	public static final String INCREMENTAL_ENABLED = "INCREMENTAL_ENABLED=";
	public static final String REPLICATION_SERVER_STATUS = "REPLICATION_SERVER_STATUS=";
	public static final String INTERVAL = "INTERVAL=";
	public static final String ENABLE_HADR_STATUS_IN_KMIP_QUERY = "enableHADRStatusInKMIPQuery";
	protected static String wrongKeyLifecycleState = "WrongKeyLifecycleState";

	private static final String TAG_PREFIX = "";

	/**
	 * Every code here also appears in SUPPORTED_OPERATIONS.
	 */
	protected static final int [] READONLY_OPERATIONS = {10, 9, 12, 11, 17, 8, 24};

	private static final int[] SUPPORTED_OPERATIONS = {1, 3, 2, 10, 18, 13, 9, 15, 20, 12, 11, 17, 8, 14, 16, 24, 19, 4, 29, 6, 7};

	/**
	 * Currently identical to SUPPORTED_OPERATIONS.
	 */
	private static final int[] SUPPORTED_OPERATIONS_v11 = {1, 3, 2, 10, 18, 13, 9, 15, 20, 12, 11, 17, 8, 14, 16, 24, 19, 4, 29, 6, 7};

	private static final int[] SUPPORTED_OBJECTS = {2, 6, 7, 4, 3, 1};

	/**
	 * Currently identical to SUPPORTED_OBJECTS.
	 */
	private static final int[] SUPPORTED_OBJECTS_v11 = {2, 6, 7, 4, 3, 1};

	private static final String DEFAULT_CUSTOM_ATTRIB_TTLV_PREFIX = "TTLV";

	private static final int DEFAULT_UNIQUE_ID_DEFAULT_LENGTH = 8;
	private static final int DEFAULT_LEASE_SECONDS = 0;
	private static final String DEFAULT_VENDOR_IDENTIFICATION = "IBM";
	private static final String DEFAULT_DELETED_CUSTOM_ATTRIBUTE_PREFIX = "DELETED-";
	private static final boolean DEFAULT_NAMES_UNIQUE = false;

	private static PropertyResource tpr = new PropertyResource(("com.ibm.tklm.messages."));

	private static TreeSet<String> createAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> registerAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> addAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> modifyAllowedAttributes = new TreeSet<String>();
	private static TreeSet<String> deleteAllowedAttributes = new TreeSet<String>();

	private static int uniqueIDLength = 0;
	private static int leaseSeconds = 0;
	private static String deletedCustomAttributePrefix = null;
	static String customAttributeTTLVPrefix = DEFAULT_CUSTOM_ATTRIB_TTLV_PREFIX;
	private static boolean namesUnique = false;

	private static KMIPDataStruct serverInformation = null;

	private static KLMException pendingException = null;

	private static final String[] SUPPORTED_APPLICATION_NAMESPACES = {};

	private static Config config;
	private static KMIPCrypto crypto;
	protected static SecureRandom kmipRandom;
	protected static com.ibm.tklm.server.api.KMIPService service;

	static {
		// If the first random-source or service lookup throws, the lookups are repeated in the
		// catch block.
		try {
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
				// RNG_DEFAULT is chosen only on this path.
				default_rng = RNG_DEFAULT;
			} catch (Exception ignore) {
				kmipRandom = new SecureRandom();
			}
			kmipRandom = new SecureRandom();
		}
		// These flags are read once at class load, so later property changes are not seen by this
		// class.
		isSystemReadOnly =		   PropertyChecker.isSystemReadOnly();
		isDeleteModifyRestricted = PropertyChecker.isSystemDelModRestricted();
		isDualClusterRestricted =  PropertyChecker.isSystemDualClusterRestricted();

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

		// Same as createAllowedAttributes plus "Random Number Generator".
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

		// Unlike create and register, this set omits the algorithm, length, usage mask and
		// operation policy name. modifyAllowedAttributes holds the same entries.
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

		// None of the lifecycle dates can be deleted.
		deleteAllowedAttributes.add("Usage Limits");
		deleteAllowedAttributes.add("Name");
		deleteAllowedAttributes.add("Object Group");
		deleteAllowedAttributes.add("Application Specific Information");
		deleteAllowedAttributes.add("Cryptographic Parameters");
		deleteAllowedAttributes.add("Contact Information");

		try {
			config = Config.getInstance();

			pendingException = null;

			int versions = 2;
			// Supportv10Only is checked last, so it wins when both flags are set. Only versions ==
			// 0 selects KMIPCryptoImpl; the values 1 and 2 behave the same.
			if (TKLMUtil.convertStringToBool("Supportv11Only"))
				versions = 1;
			if (TKLMUtil.convertStringToBool("Supportv10Only"))
				versions = 0;
			if (versions == 0)
				crypto = new KMIPCryptoImpl();
			else
				crypto = new KMIPv11CryptoImpl();

			String maxUserCredsS = TKLMUtil.getStringProperty("UserCredCount");
			String maxDeviceCredsS = TKLMUtil.getStringProperty("DeviceCredCount");
			// A value that fails to parse leaves the count at 0, so no user credentials are
			// loaded. Negative counts also load none.
			if (maxUserCredsS != null) 
				try {
					maxUserCreds = Integer.parseInt(maxUserCredsS);
					// Capped so that at most UserCred1..UserCred99 are read.
					if (maxUserCreds > 99)
						maxUserCreds = 99;

				} catch (Exception e) { /* consume error */ }
			for (int i = 1; i <= maxUserCreds; i++) {
				String blob = TKLMUtil.getStringProperty("UserCred" + i);
				// Missing numbers are skipped; the loop still scans up to the count.
				if (blob != null) {
					String user = null;
					String pwd = null;
					String [] parts = blob.split(",");
					// Accepted forms are "user" (null password) and "user,password". Three or more
					// fields, including a password that contains a comma, drop the entry. split
					// also discards trailing empty fields, so "user," gives a null password.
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
					// Capped so that at most DeviceCred1..DeviceCred99 are read.
					if (maxDeviceCreds > 99)
						maxDeviceCreds = 99;
				} catch (Exception e) { /* consume error */ }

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
						// Fields are serial number, password, device ID, network ID, machine ID
						// and media ID, in that order. Fields beyond the sixth are ignored, and
						// absent optional ones stay null.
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
				service = new com.ibm.tklm.server.api.KMIPService(new KMIPServiceImpl());
			} catch (Exception e) {
				// Non-KLMException failures are wrapped so the outer catch can record them in
				// pendingException.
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
		int cfgTimeout = getTimeout();
		sb.append(cfgTimeout);
		String role = getServerRole();
		if (role != null) {
			sb.append(" ");
			sb.append(SERVER_TYPE);
			sb.append(role);
			Object enableHADRStatusInKMIPQuery = false;
			/*Only add HADR_STATUS and CLUSTER_NAME for Multi-Master*/
			if (role.contains("Multi-Master")){
				try {
					Config conf = TKLMUtil.getConfig(true);
					enableHADRStatusInKMIPQuery = conf.get(ENABLE_HADR_STATUS_IN_KMIP_QUERY);
					// HADR status and cluster name are added unless the setting is the String
					// "false" in any letter case. An absent or non-String value still adds them.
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
					// A configuration read failure surfaces to the KMIP client as a KMIPException
					// with code 256.
					throw new KMIPException(256, ke.getMessage());
				}
			}
			/*Do not add REPLICATION_SERVER_STATUS if Multi-Master*/
			if (!role.contains("Multi-Master")){
				sb.append(" ");
				sb.append(REPLICATION_SERVER_STATUS);
				sb.append(getServerReplicationStatus()); 
				// For a role without "Multi-Master", the output is either "INCREMENTAL_ENABLED=yes
				// INTERVAL=<value>" or, outside clone roles, "INCREMENTAL_ENABLED=no".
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

}
