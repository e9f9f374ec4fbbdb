/*
 * Static helpers for the server. They locate install and data directories from sklm.properties and
 * environment variables, register the FIPS JCE provider and build SecureRandom instances, and
 * convert between hex strings, byte arrays, integers and BigIntegers. They also write audit events
 * and syslog lines, format dates, and read Kerberos, multi-master and DB2 settings. Class
 * initialization resolves TKLM_ROOT through getConfigLocation and then creates the shared Config,
 * Audit and KMSDebug singletons. Path helpers concatenate onto TKLM_ROOT, and the audit writers do
 * nothing while the audit reference is null. Config, MMConfig and KerberosConfig are cached in
 * static fields and rebuilt only when a caller passes reload=true.
 */
package com.ibm.tklm.common.util;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.plus.provider.IBMJCEPlusFIPS;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.AuditOutcomeType;
import com.ibm.tklm.common.audit.Authn_Event;
import com.ibm.tklm.common.audit.MultiMaster_Event;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.audit.Security_Event;
import com.ibm.tklm.common.audit.UserInfo;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.KerberosConfig;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.kmip.UsageSet;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.wsspi.security.registry.RegistryHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.AccessController;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.SecretKey;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, and the class is used without instances. Its static fields hold the
 * cached configuration, audit and debug objects shared by all callers.
 */
public class TKLMUtil extends BaseTKLMUtil {

	/**
	 * Upper-case digit table in which a character's index is the nibble it encodes: indexOf('B')
	 * gives 11 and charAt(11) gives 'B'. It serves both for parsing and for formatting hex.
	 */
	private static final String HEX = "0123456789ABCDEF";
	/**
	 * Lower-case table, consulted only by the two-argument hexStringToByteArray when strict upper
	 * case is not required.
	 */
	private static final String LOWERHEX = "0123456789abcdef";
	
	

	/**
	 * Install root, resolved once by the static initializer from getConfigLocation. It stays null
	 * if that call throws, and the path helpers below concatenate onto it as it is.
	 */
	public static final String TKLM_ROOT;
	public static final String WAS_HOME = "WAS_HOME";
	public static final String IS_RUNNING_IN_CONTAINER = "IS_RUNNING_IN_CONTAINER";

	public static final String HEALTH_AUTHORIZATION_TOKEN = "HEALTH_AUTHORIZATION_TOKEN";

	public static final String SKLM_SYSTEM_CONFIG_HOME = "SKLM_SYSTEM_CONFIG_HOME";
	public static final String SKLM_SYSTEM_CONFIG_HOME_DEFAULT = "/sklmconfig";
	private static final String TKLM_INSTALL_ROOT = "TKLM_INSTALL_ROOT";
	/**
	 * Relative path; getConfigFile prefixes TKLM_ROOT, so the full path is the root, then
	 * "/config/", then the vendor file name.
	 */
	public static final String CONFIG_FILE = "/config/"
			+ OEMVendorProperties.config_file_name;
	public static final String REPLICATION_CONFIG_FILE = "/config/Replication"
			+ OEMVendorProperties.config_file_name;
	public static final String MM_CONFIG_FILE_NAME = "MMConfig.properties";
	public static final String MM_CONFIG_FILE = "/config/" + MM_CONFIG_FILE_NAME;
	
	/**
	 * Platform line separator, appended to terminate each line built by getSyslog.
	 */
	public static final String LINE_SEP = System.getProperty("line.separator");
	
	private static final String DB_DETAILS_FILE = "db2srcit.txt";
	private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
	private static final String EXPORT = "export ";
	public static final String SKLM_DATA = "/data/";
	public static final String DEV_AUDIT_ARCHIVE_PATH = "ServedDataListArchives/";
	public static final String SKLM_DATA_SYNCHRONIZATION_FOLDER = "synchronization/";
	public static final String MULTIMASTER_ROLE = "multimasterRole";
	
	private static final String BROWSE_ROOT_LOC = "browse.root.dir";
	
	private static final String SKLM_CONTAINER_SYSTEM_CONFIG_FILE = "sklmContainerSystemConfig.properties";
	
	
	public static final String MM_CONFIG_TYPE = "MM";
	public static final int SSL_TIMEOUT_INTERVAL = 600000;
	
	
	public static final String SKLMDATA = "${SKLM_DATA}";

	private static final String PROVIDER_IBMJCE = "IBMJCE";
	private static final String PROVIDER_IBMJCE_FIPS = "IBMJCEFIPS";
	private static final String PROVIDER_IBMJCE_PLUS = "IBMJCEPlus";
	private static final String PROVIDER_IBMJCE_PLUS_FIPS = "IBMJCEPlusFIPS";

    /**
     * getSecureRandomDefaultAlgo reads DEFAULT_JAVA_FIPS_SECURITY_PROVIDER while
     * DEFAULT_SECURE_RANDOM_ALGO is being initialized, so this declaration must stay above that
     * one.
     */
    private static String DEFAULT_JAVA_SECURITY_PROVIDER = PROVIDER_IBMJCE;
    private static String DEFAULT_JAVA_FIPS_SECURITY_PROVIDER = PROVIDER_IBMJCE_PLUS_FIPS;

	public static String DEFAULT_KEY_PAIR_GENERATOR_PROVIDER = "IBMJCE"; //$NON-NLS-1$
	
	public static String DEFAULT_KEY_STORE_PROVIDER = "IBMJCE"; //$NON-NLS-1$
	
	/**
	 * Evaluated once at class load, so later changes to the FIPS provider field do not recompute
	 * it. With IBMJCEPlusFIPS configured, the value is SHA256DRBG.
	 */
	public static String DEFAULT_SECURE_RANDOM_ALGO = getSecureRandomDefaultAlgo();
	
	
	
	public static final String OLD_PROVIDER_IBMJCE = "IBMJCE";
	public static final String OLD_PROVIDER_IBMJCE_FIPS = "IBMJCEFIPS";
	
	
	/**
	 * Maps the FIPS provider name, compared ignoring case, to a DRBG algorithm. IBMJCEFIPS gives
	 * SHA2DRBG; IBMJCEPlusFIPS and any other name give SHA256DRBG.
	 */
	public static String getSecureRandomDefaultAlgo(){
		if (PROVIDER_IBMJCE_FIPS.equalsIgnoreCase(DEFAULT_JAVA_FIPS_SECURITY_PROVIDER)) {
			return "SHA2DRBG";
		}
		
		if (PROVIDER_IBMJCE_PLUS_FIPS.equalsIgnoreCase(DEFAULT_JAVA_FIPS_SECURITY_PROVIDER)) {
			return "SHA256DRBG";
		}

        return "SHA256DRBG";
	}

	/**
	 * Lazily created singletons. These null initializers run before the static block below, so the
	 * instances that block creates are not reset to null afterwards.
	 */
	private static Config config = null;
	private static MMConfig mmConfig = null;
	private static KerberosConfig kerberosConfig = null;
	private static KMSDebug debug = null;
	
	
	public static final String KERBEROS_CONFIG_FILE_NAME = "KerberosConfig.properties";
	public static final String KERBEROS_CONFIG_FILE =  "/config/" + KERBEROS_CONFIG_FILE_NAME;
	/**
	 * Keys read from KerberosConfig by getKerberosProperties and getKerberosPropertiesForIp. The
	 * per-host principal key is KERBEROS_DB2_PRINCIPAL, then "_", then the host.
	 */
	public static final String KERBEROS_CONFIGURED = "kerberos.isConfigured";
	public static final String KERBEROS_DB2_PRINCIPAL = "kerberos.db2ServicePrincipal";
	public static final String KERBEROS_USERID = "kerberos.UserId";
	public static final String KERBEROS_USERPWD = "kerberos.UserPassword";
	public static final String KERBEROS_USERPWD_ENCRYPTED = "kerberos.UserPassword.obfuscated";
	
	private static final String OS_NAME = "os.name";
	private static final String OS_VERSION = "os.version";
	private static final String OS_ARCHITECTURE = "os.arch";

	static {
		// Order matters here: TKLM_ROOT and LOGS_BASE_DIR are set first, then getAudit and
		// getDebug load the Config. getConfigLocation does no debug tracing, which is needed
		// because debug is still null while it runs. A failure leaves TKLM_ROOT null instead of
		// failing class loading.
		String temp;
		try {
			temp = getConfigLocation();
		} catch (Exception e) {
			temp = null;
		}
		TKLM_ROOT = temp;
		LOGS_BASE_DIR = TKLM_ROOT;

		audit = getAudit();
		debug = getDebug();
	}

	/**
	 * True only when the IS_RUNNING_IN_CONTAINER environment variable equals "true", ignoring
	 * case; an unset variable or any other value gives false.
	 */
	public static boolean isRunningInContainer() {
		
		String isRunningInContainer = System.getenv(IS_RUNNING_IN_CONTAINER);
		
		return "true".equalsIgnoreCase(isRunningInContainer);
	}
	
	/**
	 * Fails first if ConfigImpl cannot be loaded. In a container it returns WAS_HOME/products/sklm
	 * without reading any file. Otherwise WAS_HOME comes from the environment, then from the
	 * system property, and the result is the TKLM_INSTALL_ROOT entry of
	 * WAS_HOME/properties/sklm.properties.
	 */
	public static String getConfigLocation() throws Exception {
		try {
			Class.forName("com.ibm.tklm.common.config.ConfigImpl");
		} catch (ClassNotFoundException cne) {
			throw new Exception(cne);
		}

		String configLoc = System.getenv(WAS_HOME);
		
		if(isRunningInContainer()) {
			return System.getenv(WAS_HOME) + File.separator + "products" + File.separator + "sklm";
		}
		
		if (configLoc == null) {
			configLoc = System.getProperty(WAS_HOME);
		}

		configLoc += "/properties";
		String configFile = configLoc + "/sklm.properties";

		File file = new File(configFile);
		if (!file.exists()) {
			throw new Exception(
					"SKLM Server Config file does not exist");
		}
		InputStream inStream = new FileInputStream(configFile);
		Properties props = new Properties();
		props.load(inStream);
		inStream.close();
		// A file without TKLM_INSTALL_ROOT raises KLMException rather than returning null, so a
		// call that returns normally never yields a null root.
		if (props.getProperty(TKLM_INSTALL_ROOT) == null) {
			throw new KLMException("SKLM Install dir not found");
		}
		return props.getProperty(TKLM_INSTALL_ROOT);
	}
	
	/**
	 * Reads the same file as getConfigLocation, but has no container branch and requires no key.
	 * Only a missing file throws; once the file exists, read errors are absorbed and the returned
	 * Properties holds whatever loaded, possibly nothing.
	 */
	public static Properties getSKLMProperties() throws Exception {
		String configLoc = System.getenv(WAS_HOME);
	    InputStream inStream = null;
	    Properties props = new Properties();
		
		if (configLoc == null) {
			configLoc = System.getProperty(WAS_HOME);
		}

		configLoc += "/properties";
		String configFile = configLoc + "/sklm.properties";

		File file = new File(configFile);
		if (!file.exists()) {
			throw new Exception(
					"SKLM Server Config file does not exist");
		}
		try {
		
		inStream = new FileInputStream(configFile);
		props.load(inStream);
		}
		catch (Exception ioe){
			
		}
		finally {
			try {
				if(inStream != null)
					inStream.close();
			} catch (IOException e) {
				//No Op
			}
		}
		return props;
	}

	/**
	 * Registers a provider instance only for the two FIPS names, matched ignoring case, and only
	 * when none is already registered under that name. Any other name is a no-op.
	 */
	public static void addProvider(String providerName) {
		if (PROVIDER_IBMJCE_FIPS.equalsIgnoreCase(providerName)) {
			if (Security.getProvider(providerName) == null) {
				Security.addProvider(new IBMJCEFIPS());
			}
		}
		
		if (PROVIDER_IBMJCE_PLUS_FIPS.equalsIgnoreCase(providerName)) {
			if (Security.getProvider(providerName) == null) {
				Security.addProvider(new IBMJCEPlusFIPS());
			}
		}
	}

	public static String getConfiguredJCEProvider() {
		return TKLMUtil.DEFAULT_JAVA_SECURITY_PROVIDER;
	}

	/**
	 * Returns the provider class name for the configured FIPS provider, which is the same class
	 * addProvider instantiates, or null for an unrecognized name.
	 */
	public static String getConfiguredJCEFipsProviderClassString() {
		if (PROVIDER_IBMJCE_FIPS.equalsIgnoreCase(getConfiguredJCEFipsProvider())) {
			return "com.ibm.crypto.fips.provider.IBMJCEFIPS"; //$NON-NLS-1$
			
		}
		
		if (PROVIDER_IBMJCE_PLUS_FIPS.equalsIgnoreCase(getConfiguredJCEFipsProvider())) {
			return "com.ibm.crypto.plus.provider.IBMJCEPlusFIPS"; //$NON-NLS-1$
		}else
			return null;
	}

	public static String getConfiguredJCEFipsProvider() {
		return TKLMUtil.DEFAULT_JAVA_FIPS_SECURITY_PROVIDER;
	}

	/**
	 * Tries to register the provider first, so for the two FIPS names the lookup succeeds even on
	 * first use. Other names that are not already registered return null and skip the version
	 * trace.
	 */
	public static Provider getProvider(String providerName) {
		if (Security.getProvider(providerName) == null) {
			addProvider(providerName);
		}
		Provider p = Security.getProvider(providerName);

		if (p != null) {
			debug.trace("klmapi", "TKLMUtil", "getProvider()",
					"FIPS version for " + providerName + " is "
							+ p.getVersion());
		}
		return p;
	}

	/**
	 * Makes sure the configured FIPS provider is registered, then asks that provider for the
	 * DEFAULT_SECURE_RANDOM_ALGO generator. NoSuchAlgorithmException or NoSuchProviderException
	 * propagates if the provider lacks the algorithm or is still absent.
	 */
	public static SecureRandom getSecureRandom()
			throws NoSuchAlgorithmException, NoSuchProviderException {

		String fipsConfiguredProvider = TKLMUtil.getConfiguredJCEFipsProvider();

		Provider fipsProvider = Security.getProvider(fipsConfiguredProvider);
		if (fipsProvider == null) {
			addProvider(fipsConfiguredProvider);
		}

	
		return SecureRandom.getInstance(
				TKLMUtil.DEFAULT_SECURE_RANDOM_ALGO,
				fipsConfiguredProvider);
	}

	public static boolean isWindows() {
		debug.entry("server", "TKLMUtil", "isWindows()");

		// os.name is lower-cased and searched for "win", so a name such as "Windows Server" gives
		// true.
		String operatingSystem = System.getProperty("os.name").toLowerCase();

		if (operatingSystem.indexOf("win") >= 0) {

			debug.trace("server", "TKLMUtil", "isWindows()",
					"Operating System is = " + operatingSystem);

			return true;
		} else {
			debug.trace("server", "TKLMUtil", "isWindows()",
					"Operating System is = " + operatingSystem);
			debug.exit("server", "TKLMUtil", "isWindows()");
			return false;
		}
	}

	/**
	 * Builds the path of the DB2 environment file and parses it as properties. On Windows the path
	 * is SystemDrive/dir/db2srcit.txt. Elsewhere the directory is made absolute and, if that is
	 * not a directory, placed under HOME, or /root when HOME is unset. Example: "db2" with
	 * HOME=/home/u and no /db2 directory gives /home/u/db2/db2unix.srcit.
	 */
	public static Properties getDB2Properties(String db2DetailsDir)
			throws Exception {
		String functionname = "getDB2Properties";
		debug.trace("server", "TKLMUtil", functionname, "entry");
		String sysDrive = null;

		String db2DetailsFile;

		if (isWindows()) {
			debug.trace("server", "TKLMUtil", functionname, "OS - Windows");

			sysDrive = System.getenv("SystemDrive");

			db2DetailsFile = sysDrive + "/" + db2DetailsDir + "/"
					+ DB_DETAILS_FILE;
		} else {
			debug.trace("server", "TKLMUtil", functionname, "OS - Non Windows");
			db2DetailsDir = "/" + db2DetailsDir;
			File db2Dir = new File(db2DetailsDir);
			if (!db2Dir.isDirectory()) {
				sysDrive = System.getenv("HOME");
				debug.trace("server", "TKLMUtil", functionname, "Home : "
						+ sysDrive);
				if (sysDrive == null)
					sysDrive = "/root";
				db2DetailsDir = sysDrive + db2DetailsDir;
			}
			db2DetailsFile = db2DetailsDir + "/" + DB_LINUX_DETAILS_FILE;
		}

		debug.trace("server", "TKLMUtil", functionname, "Db2 Details File : "
				+ db2DetailsFile);

		String contents;
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(db2DetailsFile);
			int ch = -1;

			StringBuffer cnts = new StringBuffer();
			// Reads one byte at a time and widens each byte to a char, so bytes map one to one
			// onto chars 0 to 255 before the Properties parser sees them.
			while ((ch = fis.read()) != -1) {
				cnts.append((char) ch);
			}

			contents = cnts.toString();
			if (contents.startsWith(EXPORT)) { // on linux we have EXPORT=
												// entries for the properties
				// remove every EXPORT token
				while (contents.indexOf(EXPORT) != -1) {
					// replaceFirst takes a regex, but "export " contains no special characters.
					// The loop removes every occurrence anywhere in the text, not only at line
					// starts, so "export A=1" becomes "A=1".
					contents = contents.replaceFirst(EXPORT, "");
				}
			}

			props.load(new ByteArrayInputStream(contents.getBytes()));

		} catch (Exception e) {
			// Any failure, including a parse error, is reported as a missing file with the
			// computed path, and the original exception is not attached.
			throw new Exception("No DB2 details file found with name = "
					+ db2DetailsFile);
		} finally {
			if (fis != null)
				fis.close();
		}
		debug.trace("server", "TKLMUtil", functionname, "exit");
		return props;

	}

	public static boolean isSKLMActivated() {
		return LicenseValidator.isValidLicenseFromCache();
	}

	public static Properties getTipProperties() throws Exception {
		String configLoc;
		// OS/400 uses a fixed path. Elsewhere WAS_HOME comes from the environment, then from the
		// system property. Unlike getSKLMProperties, read errors propagate to the caller.
		if (System.getProperty("os.name").equals("OS/400")) {
			configLoc = "/QIBM/ProdData/tklm/eWAS";
		} else {
			configLoc = System.getenv(WAS_HOME);
		}
		if (configLoc == null) {
			configLoc = System.getProperty(WAS_HOME);
		}

		configLoc += "/properties";
		String configFile = configLoc + "/sklm.properties";

		File file = new File(configFile);
		if (!file.exists()) {
			throw new KLMException("SKLM Sever Config file does not exist");
		}
		InputStream inStream = new FileInputStream(configFile);
		Properties props = new Properties();
		props.load(inStream);
		inStream.close();
		return props;
	}

	public static String getConfigFile() throws Exception {
		return TKLMUtil.TKLM_ROOT + CONFIG_FILE;
	}

	public static String getReplicationConfigFile() {
		return TKLMUtil.TKLM_ROOT + REPLICATION_CONFIG_FILE;
	}
	
	public static String getsklmContainerSystemConfigFile(){
		
		// Looks for sklmContainerSystemConfig.properties under SKLM_SYSTEM_CONFIG_HOME, taken from
		// the environment, then from system properties, then from /sklmconfig. It returns null
		// when the file is absent, so callers must treat null as "not configured".
		String configLoc = System.getenv(SKLM_SYSTEM_CONFIG_HOME);
		
		if (configLoc == null) {
			configLoc = System.getProperty(SKLM_SYSTEM_CONFIG_HOME);
		}
		
		if (configLoc == null) {
			configLoc = SKLM_SYSTEM_CONFIG_HOME_DEFAULT;
		}

		String configFile = configLoc + File.separator + SKLM_CONTAINER_SYSTEM_CONFIG_FILE;

		File containerSystemConfigFile = new File(configFile);
		if (!containerSystemConfigFile.exists()) {
			return null;
		}
		
		return configFile;
	}

	public static String getJustSKLMHomePath() {

		// Absolute form of TKLM_ROOT; a relative root is resolved against the working directory.
		File dataPath = new File(TKLM_ROOT);
		return dataPath.getAbsolutePath();
	}

	public static String getJustDataFolderPath() {

		File dataPath = new File(TKLM_ROOT + SKLM_DATA);
		return dataPath.getAbsolutePath();
	}

	public static String getDataFolderPath() throws Exception {

		// Raw concatenation ending in a slash: a root of /opt/sklm gives /opt/sklm/data/. The
		// archive and synchronization helpers append to this value directly.
		return TKLM_ROOT + SKLM_DATA;
	}

	public static String getDevAuditArchiveFolderPath() throws Exception {

		return TKLM_ROOT + SKLM_DATA + DEV_AUDIT_ARCHIVE_PATH;
	}

	/**
	 * perms uses the nine-character rwx form accepted by PosixFilePermissions.fromString, such as
	 * "rwxr-x---". Files.setPosixFilePermissions throws UnsupportedOperationException on file
	 * systems without POSIX attributes.
	 */
	public static void setPermissionToDevAuditArchivePath(String filePath, String perms)
    throws Exception {

        Files.setPosixFilePermissions(Paths.get(filePath), PosixFilePermissions.fromString(perms));

    }
	
	public static String getDataSynchronizationFolderPath() throws Exception {
		return getDataFolderPath() + SKLM_DATA_SYNCHRONIZATION_FOLDER;
	}

	/**
	 * For a non-negative value, returns the big-endian magnitude left-padded with zeros to size.
	 * toByteArray adds a leading zero byte exactly when bitLength is a multiple of 8, and that
	 * byte is dropped. Example: 255 gives {0x00,0xFF}, which is trimmed to {0xFF}; with size 4 it
	 * becomes {0,0,0,0xFF}. A negative size skips padding, and a result longer than size returns
	 * null.
	 */
	public static byte[] BigIntegerToByteArray(BigInteger big, int size) {
		byte[] bigBytes = big.toByteArray();
		// remove leading sign byte if bitcount matches [sign bit]+[n bytes]
		if (big.bitLength() % 8 == 0) {
			// Zero has bitLength 0, so its single zero byte is trimmed to an empty array, which
			// the size check then pads with zeros.
			byte[] smallerBytes = new byte[big.bitLength() / 8];
			System.arraycopy(bigBytes, 1, smallerBytes, 0, smallerBytes.length);
			bigBytes = smallerBytes;
		}
		if (size < 0) {
			return bigBytes; // no size enforcement
		}
		if (bigBytes.length > size) {
			return null; // existing length too long for requested size
		}
		if (bigBytes.length == size) {
			return bigBytes; // size is exactly right
		}
		// bigger array is required
		byte[] returnBytes = new byte[size];
		System.arraycopy(bigBytes, 0, returnBytes, returnBytes.length
				- bigBytes.length, bigBytes.length);
		return returnBytes;
	} // ----- BigIntegerToByteArray(BigInteger, int) -----
	
	/**
	 * change a BigInteger to a byte array of the necessary size
	 * 
	 * @param big BigInteger to convert
	 * @return truncated array
	 */
	public static byte[] BigIntegerToByteArray(BigInteger big) {
		// Same trimming as the sized overload but without padding, so BigInteger.ZERO yields an
		// empty array.
		byte[] bigBytes = big.toByteArray();
		// remove leading sign byte if bitcount matches [sign bit]+[n bytes]
		if (big.bitLength() % 8 == 0) {
			byte[] smallerBytes = new byte[big.bitLength() / 8];
			System.arraycopy(bigBytes, 1, smallerBytes, 0, smallerBytes.length);
			bigBytes = smallerBytes;
		}
		return bigBytes;
	} // ----- BigIntegerToByteArray(BigInteger) -----
	

	/**
	 * Big-endian decoding: each byte shifts the result left by 8 and is masked with 0xff so that
	 * negative bytes do not sign-extend. {0x01,0x02} gives 258 and an empty array gives 0. Four
	 * bytes can produce a negative result: four 0xFF bytes give -1.
	 */
	public static int byteArrayToInt(byte b[]) throws Exception {

		if (b.length > 4) {
			throw new Exception("Array too large (" + b.length + ")");
		}
		int result = 0;
		for (int i = 0; i < b.length; i++) {
			result = result << 8 | b[i] & 0xff;
		}
		return result;
	}

	/**
	 * Writes the low byte into b[3] first and shifts right, which gives big-endian order: 258
	 * becomes {0,0,1,2}. This is the inverse of byteArrayToInt.
	 */
	public static byte[] intToByteArray(int l) {

		byte b[] = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[3 - i] = (byte) (l & 0xff);
			l >>= 8;
		}
		return b;
	}

	/**
	 * Same decoding as byteArrayToInt, but for up to 8 bytes into a long.
	 */
	public static long byteArrayToLong(byte b[]) throws Exception {

		if (b.length > 8) {
			throw new Exception("Array too large (" + b.length + ")");
		}
		long result = 0;
		for (int i = 0; i < b.length; i++) {
			result = result << 8 | b[i] & 0xff;
		}
		return result;
	}

	/**
	 * Eight-byte big-endian form and the inverse of byteArrayToLong; -1 gives eight 0xFF bytes.
	 */
	public static byte[] longToByteArray(long l) {

		byte b[] = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[7 - i] = (byte) (l & 0xff);
			l >>= 8;
		}
		return b;
	}

	/**
	 * Works through the hex string. 0x1A3 gives "1a3", which is padded to "01a3", i.e. 2 bytes;
	 * with size 4, startpos is 2 and the result is {0,0,0x01,0xA3}. A negative value yields 16 hex
	 * digits, so size must be at least 8. Anything needing more than size bytes throws.
	 */
	public static byte[] LongToByteArray(long i, int size) throws Exception {
		byte[] b = new byte[size];
		String s = Long.toHexString(i);
		if (s.length() % 2 == 1) { // make sure there is an even number of
									// characters in the string
			s = "0" + s;
		}
		if (s.length() / 2 > size)
			throw new Exception("string bigger than size being converted");
		int startpos = size - s.length() / 2;
		for (int x = 0; x < s.length(); x++) {
			int bytePos = startpos + x / 2;
			int highNibble = Character.digit(s.charAt(x), 16) << 4;
			// This increment, together with the loop's own, consumes two hex digits per output
			// byte. bytePos was already computed from the high digit's index.
			x++;
			b[bytePos] = (byte) (highNibble | Character.digit(s.charAt(x), 16));
		}

		return b;
	}

	/**
	 * Accepts only upper-case digits, because each character is looked up in HEX; the two-argument
	 * overload also handles lower case and checks every character. Odd length throws
	 * IllegalArgumentException, and null returns an empty array. "0AFF" gives {0x0A,(byte)0xFF}.
	 */
	public static byte[] hexStringToByteArray(String hexString) {
		byte[] byteArray = null;
		int hexStringPosition = 0;
		int byteArrayPosition = 0;

		if (hexString != null) {
			if (hexString.length() % 2 != 0) {
				throw new IllegalArgumentException(); // hexstring must be
														// evenly
														// divisible by 2
			}
			byteArray = new byte[hexString.length() / 2];
			while (hexStringPosition < hexString.length()) {
				int highOrder = HEX.indexOf(hexString
						.charAt(hexStringPosition));
				highOrder = highOrder << 4;
				int lowOrder = HEX.indexOf(hexString
						.charAt(hexStringPosition + 1));
				int finalByte = (highOrder | lowOrder);
				byteArray[byteArrayPosition] = new Integer(finalByte)
						.byteValue();
				hexStringPosition = hexStringPosition + 2;
				byteArrayPosition++;
			}
		} else {
			byteArray = new byte[0]; // return zero length array if String
										// was null
		}
		return byteArray;
	}

	public static String byteArrayToHexString(byte b[]) {
		return byteArrayToHexString(b, 0, b.length);
	}

	/**
	 * Emits two upper-case digits per byte, starting at offset. len is clipped to the bytes
	 * remaining, so a 5-byte array with offset 3 and len 10 yields 4 characters. A null array
	 * returns null.
	 */
	public static String byteArrayToHexString(byte b[], int offset, int len) {

		if (b == null) {
			return null;
		} else {
			String value = HEX;
			StringBuffer buff = new StringBuffer();
			int j, maxLen = b.length - offset;
			char first, second;

			if (len > maxLen) {
				len = b.length - offset;
			}

			for (int i = offset; i < offset + len; i++) {
				j = b[i] & 0xFF;
				// j/16 is the high nibble and j%16 the low one: 0xA7 is 167, which gives 'A' and
				// '7'.
				first = value.charAt(j / 16);
				second = value.charAt(j % 16);
				buff.append(first);
				buff.append(second);
			}
			return buff.toString();
		}
	}

	/**
	 * Runs privileged and returns the name of the first principal of the WebSphere caller subject.
	 * Everything up to the first '/' is removed when that '/' is not the first character, so
	 * "realm/user1" becomes "user1". It returns null when there is no subject or on
	 * WSSecurityException, and an empty string when the subject has no principals.
	 */
	public static String getCallerId() {

		String user = (String) AccessController
				.doPrivileged(new PrivilegedAction() {
					@Override
					public Object run() {
						Subject subject;
						try {
							subject = WSSubject.getCallerSubject();
						} catch (WSSecurityException e) {

							return null;
						}

						if (subject == null)
							return null;
						Set principals = subject.getPrincipals();
						if (principals == null)
							return null;
						StringBuffer sb = new StringBuffer();
						Iterator it = principals.iterator();
						if (it.hasNext()) {
							sb.append(((Principal) it.next()).getName());
						}
						String name = sb.toString();
						int startChar = name.indexOf('/');
						if (startChar > 0) {
							name = name.substring(startChar + 1);
						}

						return name;
					}
				});
		return user;
	}

	/**
	 * Loads Config before creating the KMSDebug singleton so that init can configure it. Without a
	 * Config, a message goes to standard output and the instance stays uninitialized. Once debug
	 * is non-null it is returned as is, even if init failed.
	 */
	public static KMSDebug getDebug() {
		if (debug == null) {
			getConfig();
			debug = KMSDebug.getInstance();

			if (TKLMUtil.config != null) {
				try {
					debug.init(config);
				} catch (Exception e) {

				}
			} else {
				System.out.println("Error:APIUtil.getDebug, config null!");
			}
		}
		
		return debug;
	}

	/**
	 * Loads Config first, then takes the Audit singleton. Every audit writer below tests this
	 * reference and does nothing while it is null.
	 */
	public static Audit getAudit() {
		if (audit == null) {
			getConfig();

			audit = Audit.getInstance();

		}

		return audit;
	}

	/**
	 * reload=true replaces the cached instance. If getInstance succeeds but init throws, config
	 * already refers to the new, uninitialized instance. If getInstance throws, the previous
	 * value, possibly null, is kept.
	 */
	public static Config getConfig(boolean reload) {
		if ((config == null) || reload) {
			try {
				config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
				config.init();
			} catch (Exception e) {
			}
		}
		return config;
	}

	public static Config getConfig() {
		return getConfig(false);
	}

	/**
	 * Records a runtime "stop" event, and only when runtime failure auditing is on. The audit
	 * message is the exception's message, or null. A KLMException from the audit layer is dropped.
	 */
	public static void writeAuditRuntimeFailEvent(Object source,
			String message, Exception e) {
		if (audit == null) {
			return;
		}
		try {

			if (message == null)
				message = "";

			if (audit.isOn("runtime", "failure")) {
				// Runtime_Event (Object source, String eventType,
				// String serverMessage, boolean success)

				Runtime_Event re = new Runtime_Event(source, "stop", message,
						false);

				String msg = (e != null) ? e.getMessage() : null;
				re.setAuditMsg(msg);

				audit.record(re);
			}
			return;
		} catch (KLMException e1) {
		}
	}

	/**
	 * Counterpart of the failure writer: it uses the event type "start", and the caller's message,
	 * with null turned into an empty string, becomes the audit message.
	 */
	public static void writeAuditRuntimeSuccessEvent(Object source,
			String message) {
		if (audit == null) {
			return;
		}
		try {

			if (message == null)
				message = "";

			if (audit.isOn("runtime", "success")) {
				// Runtime_Event (Object source, String eventType,
				// String serverMessage, boolean success)

				Runtime_Event re = new Runtime_Event(source, "start", message,
						true);
				re.setAuditMsg(message);

				audit.record(re);
			}
			return;
		} catch (KLMException e) {
		}
	}

	/**
	 * Unlike the success writer, this passes message on even when it is null; the audit message is
	 * the exception's message.
	 */
	public static void writeAuditAuthnFailEvent(Object source, String message,
			Exception excpt) {

		if (audit == null) {
			return;
		}

		try {
			if (audit.isOn("authentication", "failure")) {

				Authn_Event event = new Authn_Event(source, "BasicAuthn",
						message, false);

				String msg = (excpt != null) ? excpt.getMessage() : null;
				event.setAuditMsg(msg);
				audit.record(event);
			}
		} catch (KLMException e) {
		}
	}

	public static void writeAuditAuthnSuccessEvent(Object source,
			String message) {
		if (audit == null) {
			return;
		}

		try {
			if (message == null)
				message = "";

			if (audit.isOn("authentication", "success")) {

				Authn_Event event = new Authn_Event(source, "BasicAuthn",
						message, true);
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
		}
	}

	/**
	 * Authorization outcomes reuse Authn_Event and are distinguished by the "permitted" or
	 * "denied" event type. This writer is gated on the authorization success setting.
	 */
	public static void writeAuditAuthzSuccessEvent(Object source,
			String message) {
		if (audit == null) {
			return;
		}

		try {
			if (message == null)
				message = "";

			if (audit.isOn("authorization", "success")) {

				Authn_Event event = new Authn_Event(source, "permitted",
						message, true);
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
		}

	}

	/**
	 * Gated on the authorization_terminate category rather than authorization, so the two
	 * authorization writers are switched by different settings.
	 */
	public static void writeAuditAuthzFailEvent(Object source, String message,
			Exception excpt) {

		if (audit == null) {
			return;
		}

		try {
			if (audit.isOn("authorization_terminate", "failure")) {

				Authn_Event event = new Authn_Event(source, "denied", message,
						false);

				String msg = (excpt != null) ? excpt.getMessage() : null;
				event.setAuditMsg(msg);
				audit.record(event);
			}
		} catch (KLMException e) {
		}
	}

	/**
	 * Multi-master events are attributed to the fixed user "system" and carry the source and
	 * target instance names. An audit error is traced, not dropped.
	 */
	public static void auditMultiMasterEventSuccess(Object source,
			String action, String mesg, String sourceMMInstance,
			String targetMMInstance) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("multimaster_management", "success")) {
				MultiMaster_Event event = new MultiMaster_Event(source, action,
						new UserInfo("system"), new AuditOutcomeType(true),
						sourceMMInstance, targetMMInstance);
				event.setAuditMsg(mesg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", "TKLMUtil", "auditSuccess", 
					"Error logging Audit Event: " + e.getMessage(), e);
		}

	}

	public static void auditMultiMasterEventFailure(Object source,
			String action, String message, String sourceMMInstance,
			String targetMMInstance) {

		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("multimaster_management", "failure")) {
				MultiMaster_Event event = new MultiMaster_Event(source, action,
						new UserInfo("system"), new AuditOutcomeType(false),
						sourceMMInstance, targetMMInstance);
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", "TKLMUtil", "auditFailure",
					"Error logging Audit Event: \n" + e.getMessage(), e);
		}

	}

	/**
	 * Attributes the event to getCallerId, which may be null or empty when there is no
	 * authenticated caller subject.
	 */
	public static void auditRuntimeEventSuccess(Object source, String action,
			String resource, String mesg) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("runtime", "success")) {
				Runtime_Event event = new Runtime_Event(source, action,
						resource, getCallerId(), true);
				event.setAuditMsg(mesg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", "TKLMUtil", "auditSuccess", 
					"Error logging Audit Event: " + e.getMessage(), e);
		}
	}

	public static void auditRuntimeEventFailure(Object source, String action,
			String resource, String mesg) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("runtime", "failure")) {
				Runtime_Event event = new Runtime_Event(source, action,
						resource, getCallerId(), false);
				event.setAuditMsg(mesg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", "TKLMUtil", "auditSuccess", 
					"Error logging Audit Event: " + e.getMessage(), e);
		}

	}

	/**
	 * Computes the usage mask string from the certificate's key usage
	 * extension
	 * 
	 * @param xCert the certificate
	 * @return the usage mask value as a string, or null if there is none
	 */
	public static String computeUsageMaskString(X509Certificate xCert) {
		// Returns the string form of the mask's value, or null when computeUsageMask finds no
		// usage.
		UsageMask um = computeUsageMask(xCert);
		String umString = null;
		if (um != null) {
			umString = ((UsageMask.UsageMaskValue) um.getValue()).getValue().toString();
		}
		return umString;
	}

	
	/**
	 * Computes UsageMask from the certificate's key usage extension
	 * 
	 * @param xCert the certificate
	 * @return the usage mask, or null if no usage is set
	 */
	public static UsageMask computeUsageMask(X509Certificate xCert) {
		UsageMask um = null;
		int result = 0;
		if (xCert != null) {
			// getKeyUsage returns null when the certificate has no key usage extension. Indices
			// follow the X.509 KeyUsage bit order, from digitalSignature at 0 to decipherOnly at
			// 8, and any higher index is ignored.
			boolean keyUsage[] = xCert.getKeyUsage();
			if (keyUsage != null) {
				for (int i = 0; i < keyUsage.length; i++) {
					if (keyUsage[i]) {
						switch (i) {
						// Some bits map to two usages each: a certificate with digitalSignature
						// and keyEncipherment set gets SIGN, VERIFY, WRAP and UNWRAP.
						case 0:
							result = (result | UsageSet.CRYPTO_USAGE_SIGN);
							result = (result | UsageSet.CRYPTO_USAGE_VERIFY);
							break;
						case 1:
							result = (result | UsageSet.CRYPTO_USAGE_CONTENT_COMMITMENT);
							break;
						case 2:
							result = (result | UsageSet.CRYPTO_USAGE_WRAP);
							result = (result | UsageSet.CRYPTO_USAGE_UNWRAP);
							break;
						case 3:
							result = (result | UsageSet.CRYPTO_USAGE_DECRYPT);
							result = (result | UsageSet.CRYPTO_USAGE_ENCRYPT);
							break;
						case 4:
							result = (result | UsageSet.CRYPTO_USAGE_KEY_AGREEMENT);
							break;
						case 5:
							result = (result | UsageSet.CRYPTO_USAGE_CERTIFICATE_SIGN);
							break;
						case 6:
							result = (result | UsageSet.CRYPTO_USAGE_CRL_SIGN);
							break;
						case 7:
							result = (result | UsageSet.CRYPTO_USAGE_ENCRYPT); // encipherOnly
							break;
						case 8:
							result = (result | UsageSet.CRYPTO_USAGE_DECRYPT); // decipherOnly
							break;
						}
					}
				}
			}
			// When no bits match, no UsageMask is created at all, so callers see null rather than
			// an empty mask.
			if (result != 0) {
				um = new UsageMask(new UsageMask.UsageMaskValue(result));
			}
		}
		return um;
	}

	// Fills in the certificate's algorithm and length from the public key when unset
	public static void setCertAlgAndLength(KLMCertificate cert, PublicKey pubKey) {

		// Only fields that are still null are filled, so values already on the certificate are
		// kept. The stored length is 0 for key types that getLength does not recognize.
		if ((cert != null) && (pubKey != null)) {
			if (cert.getAlgorithm2() == null) {
				cert.setAlgorithm(getAlgorithmName(pubKey));
			}
			if (cert.getLength2() == null) {
				// Set the cert length
				cert.setLength(Integer.valueOf(getLength(pubKey)));
			}
		}
	}

	/**
	 * 
	 * @param cert
	 *            The cert to get length from
	 * @return an interger value of length or 0 if unable to determine length
	 */
	public static int getLength(X509Certificate cert) {
		int answer = 0;
		if (cert != null) {
			answer = getLength(cert.getPublicKey());
		}
		return answer;
	}

	/**
	 * 
	 * @param key
	 *            The key to get length from. Can be either secret key like AES
	 *            or a RSA like wrapping key.
	 * @return an interger value of length or 0 if unable to determine length
	 */
	public static int getLength(Key key) {
		// Checks RSA first, then DSA, EC and secret keys. A 2048-bit modulus gives 2048, a P-256
		// curve gives its field size of 256, and a 32-byte secret encoding gives 256. Any other
		// key type gives 0.
		int answer = 0;
		if (key != null) {
			if (key instanceof RSAKey) {
				answer = ((RSAKey) key).getModulus().bitLength();
			} else if (key instanceof DSAKey) {
				answer = ((DSAPublicKey) key).getY().bitLength();
			} else if (key instanceof ECKey) {
				answer = (((ECPublicKey) key).getParams().getCurve()
						.getField().getFieldSize());
			} else if (key instanceof SecretKey) {
				answer = ((((SecretKey) key).getEncoded()).length * 8); // bytes to bits
			}
		}
		return answer;
	}

	public static String getAlgorithmName(X509Certificate cert) {
		String answer = null;
		if (cert != null) {
			answer = getAlgorithmName(cert.getPublicKey());
		}
		return answer;
	}

	/**
	 * Translates JCE names into AlgorithmType names: "DESede" becomes TRIPLE_DES and any name
	 * starting with "EC" becomes ECDSA. Other names, such as "RSA" or "AES", pass through
	 * unchanged.
	 */
	public static String getAlgorithmName(Key key) {
		String answer = null;
		if (key != null) {
			String jceStandardName = key.getAlgorithm();
			if (jceStandardName.equals("DESede")) {
				answer = AlgorithmType.TRIPLE_DES.name();
			}
			else if (jceStandardName.startsWith("EC")){
				answer = AlgorithmType.ECDSA.name();
			}
			else {
				answer = jceStandardName;
			}
		}
		return answer;
	}

	/**
	 * Builds the LEEF prefix: the pipe-separated vendor, product and version fields, then the
	 * event type, then a tab-delimited cat attribute holding the outcome result.
	 */
	private static String getLeefHeader(Security_Event e){

		return " LEEF:1.0|IBM|GKLM|4.1.0.5|" + e.getEventType() + "|" + "\tcat=" + e.getOutcome().getResult() + "\t";
	}

	/**
	 * Produces one syslog line of the form <pri>1 dateTtime host, followed by either a LEEF header
	 * and body or an SKLM header with a message ID. The host address falls back to "localhost"
	 * when the local host cannot be resolved.
	 */
	public static String getSyslog(Security_Event event) {

		String sklmHostIP = "localhost";

		try {
			sklmHostIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			debug.trace("klmapi", "TKLMUtil", "getSyslog", 
					"Error in getting SKLM host");
		}

		Date eventDate = event.getTimestamp();

		String date = (new SimpleDateFormat("yyyy-MM-dd")).format(eventDate);
		String time = (new SimpleDateFormat("HH:mm:ss.SSZ")).format(eventDate);

		byte []utfMsg = new byte[0];
		String eventMsg="";
		try {
			if(PropertyChecker.isLeefHeaderEnabled()) {
				utfMsg = event.toLeefFormatString().getBytes("UTF-8");
			}else {
				utfMsg = event.toString().getBytes("UTF-8");
			}

			eventMsg = new String(utfMsg);

		} catch (UnsupportedEncodingException e) {
			debug.trace("klmapi", "TKLMUtil", "getSyslog", 
					"Error in converting to UTF-8");
		}

		// The message ID is the 10 characters that start at the first "CTGK" in the upper-cased
		// audit message, provided it contains CTGKS or CTGKM. Otherwise the event text is searched
		// the same way, but case-sensitively. An audit message of "ctgks0123e failed" yields
		// CTGKS0123E.
		String msg = event.getAuditMsg();
		String msgID = "SKLMAudit";
		if(msg != null) {
			msg = msg.toUpperCase();
			if(msg.contains("CTGKS") || msg.contains("CTGKM")) {
				msgID = msg.substring(msg.indexOf("CTGK"),msg.indexOf("CTGK")+10);

			}
		}
		if(msgID.equals("SKLMAudit")) {
			if(eventMsg != null) {

				if(eventMsg.contains("CTGKS") || eventMsg.contains("CTGKM")) {
					msgID = eventMsg.substring(eventMsg.indexOf("CTGK"),eventMsg.indexOf("CTGK")+10);
				}

			}
		}

		String pri = "37"; // notice severity is the default

		// The last letter of the message ID picks the priority: CTGKS0123E ends in E and gives 35,
		// while the default ID SKLMAudit keeps 37.
		if(msgID.endsWith("W")) {
			pri = "36"; // warning message, warning severity


		}else if(msgID.endsWith("E")) {
			pri = "35"; // error message, error severity

		}
		
		// Replace line breaks in the eventMsg with tabs
		String output = eventMsg.replaceAll("[\\n\\r]+" , "\t");
		String syslog = "";

		// Line breaks have been folded into tabs so each event stays on one line, and LINE_SEP
		// then ends it. isLeefHeaderEnabled is read a second time here, so the header choice
		// follows this read, while the body follows the earlier one.
		if (PropertyChecker.isLeefHeaderEnabled()) {
			syslog =
					"<" + pri + ">" + "1" + " " + date + "T" + time + " "
							+ sklmHostIP + getLeefHeader(event)
							+ "src=" + sklmHostIP + output.concat(TKLMUtil.LINE_SEP);
		}else {
			syslog =
					"<" + pri + ">" + "1" + " " + date + "T" + time + " "
							+ sklmHostIP + " SKLM -" + " "  + msgID + " " + "-"
							+ " " + "%xEF.BB.BF" + output.concat(TKLMUtil.LINE_SEP);
		}

		return syslog;
	}

	/**
	 * Overwrites every element with zero in place, so the caller's array no longer holds its
	 * contents; null is ignored.
	 */
	public static void eraseBytes(byte[] bytes) {        
		//re-initialize bytes        
		//Return if input argument bytes is null      
		if(bytes == null){        
			return;      
		}        
		for(int i=0; i<bytes.length; i++){          
			bytes[i]=0;      
		}    
	}

	public static void initialzeBytesWithZero(byte[] bytes) {

		eraseBytes(bytes);
	}
	
	/**
	 * Returns os.name, os.version and os.arch joined by colons, in that order; a missing property
	 * appears as "null".
	 */
	public static String getOSDetails() {
		String osName = System.getProperty(OS_NAME);
		String osArch = System.getProperty(OS_ARCHITECTURE);
		String osVersion = System.getProperty(OS_VERSION);
		
		return osName + ":" + osVersion + ":" + osArch;
	}
	
   	/**
   	 * Both paths are made canonical, which resolves ".." and links, and compared by whole path
   	 * components, ignoring case only where the file system does. The data folder is rebuilt from
   	 * getConfigLocation on each call, which rereads sklm.properties outside a container.
   	 */
   	public static boolean isFileWithinDataFolderPath(File storefile)
            throws Exception {
        String datafilePath = getConfigLocation() + File.separatorChar + "data";
        File datafile = new File(datafilePath);
        String storeFilePath = storefile.getCanonicalPath();
        debug.trace("klmapi", "TKLMUtil", "isFileWithinDataFolderPath", "storeFilePath : "
                + storeFilePath);
        datafilePath = datafile.getCanonicalPath();
        debug.trace("klmapi", "TKLMUtil", "isFileWithinDataFolderPath", "datafilePath : "
                + datafilePath);
        // Path.startsWith matches whole name elements, so /sklm/data2/k.jks is not within
        // /sklm/data, even though the strings share a prefix.
        boolean result = Paths.get(storeFilePath).startsWith(Paths.get(datafilePath));
        debug.trace("klmapi", "TKLMUtil", "isFileWithinDataFolderPath", "result : " + result);
        return result;
    }

   	public static String appendDataFolderPathToFileName(String fileName)
            throws Exception {
        // Rebuilds the data folder from getConfigLocation on each call and joins fileName to it
        // exactly as given.
        String datafilePath = getConfigLocation() + File.separatorChar + "data";
        return datafilePath + File.separatorChar + fileName;
    }
   	
    /**
     * Rejects names ending in any listed suffix. Names are compared in lower case with
     * Locale.ROOT, so "RUN.SH" is rejected. Only the final suffix counts, so "a.sh.txt" passes.
     * fileName must not be null.
     */
    public static boolean isValidFileNameExtension(String fileName) {
        String[] blockList = new String[] { ".exe", ".dll", ".bat", ".sh", ".so", ".sys", ".lib" };

        for (int i = 0; i < blockList.length; i++) {
            if (fileName.toLowerCase(Locale.ROOT).endsWith(blockList[i])) {
                return false;
            }
        }

        return true;
    }
   
	
	/**
	 * Works in a single pass, so an '&' produced by an earlier replacement is never escaped again:
	 * "a <b>" gives "a&nbsp;&lt;b&gt;". null gives null.
	 */
	public static String escapeHtmlCharacters(String value)
	    {
	        String escapedCharacter = "";
	        char tmpChar = ' ';
	        if (value == null)
	            return null;
	        for (int i = 0; i < value.length(); i++)
	        {
	            tmpChar = value.charAt(i);
	            switch (tmpChar)
	            {
	            case ' ':
	                escapedCharacter += "&nbsp;";
	                break;

	            case '<':
	                escapedCharacter += "&lt;";
	                break;

	            case '>':
	                escapedCharacter += "&gt;";
	                break;

	            case '&':
	                escapedCharacter += "&amp;";
	                break;

	            case '"':
	                escapedCharacter += "&quot;";
	                break;

	            default:
	                escapedCharacter += tmpChar;
	                break;
	            }
	        }
	        return escapedCharacter;
	    }
	
	public static String formatDate(Date date) {
	    //Formats a date into a shortform for display
	    DateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa Z");
	    df.setTimeZone(TimeZone.getDefault());
	    return df.format(date);
	}
	
	public static String formatDateToUTC(Date date, String timestampFormat) {
	    //Formats a date in UTC with the given format
		DateFormat df = new SimpleDateFormat(timestampFormat);
	   	df.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return df.format(date);
	}
	
	public static Timestamp formatDateToUTC(Date date) {
		if(null == date) {
			return null;
		}
	    // Converts a date to a Timestamp holding its UTC wall-clock time
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    df.setTimeZone(TimeZone.getTimeZone("UTC"));
	    String time = df.format(date);
	    return Timestamp.valueOf(time);
	}
	
	public static Timestamp formatDateToSystemTime(Date date) {
	    // Converts a date to a Timestamp in the system time zone
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getDefault());
	    String time = df.format(date);
	    return Timestamp.valueOf(time);
	}
	
	/**
	 * Reads the text as UTC in the form yyyy-MM-dd HH:mm:ss and rewrites it in the JVM's zone; in
	 * a UTC+05:30 zone, 10:00:00 becomes 15:30:00 of the same day. Unparseable input prints a
	 * stack trace and returns an empty string.
	 */
	public static String convertToCurrentTimeZone(String Date) {
		
		String converted_date = "";
		try {
			DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = utcFormat.parse(Date);
			
			DateFormat currentTFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currentTFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
			converted_date = currentTFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return converted_date;
	}
	
	public static String getCurrentTimeZone() {
		// Calendar.getInstance uses the default time zone, so this returns that zone's ID.
		TimeZone tz = Calendar.getInstance().getTimeZone();
		return tz.getID();
	 }
	

	
	public static String formatLongDateToShortDate(Date date) {
        // Formats a date into a shortform for display
	    if(null == date) {
	        return "";
	    }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        return df.format(date);
    }
	
   	/**
   	 * Only AttributeDate values are formatted; null and any other type give an empty string.
   	 */
   	public static String formatAttributeDate(Object obj) {
        String date = "";

        if (obj == null)
            return date;
        if (obj instanceof AttributeDate) {
            AttributeDate attrDate = (AttributeDate) obj;
            AttributeDate.AttributeDateValue attrDateVal = (AttributeDate.AttributeDateValue) attrDate.getValue();
            date = formatLongDateToShortDate(attrDateVal.getDate());
        }
        return date;
    }
	
	
	/**
	 * Byte 0 is an offset, byte 1 is the length n, and bytes 2 to n+1 each hold a character byte
	 * plus the offset, which the subtraction removes. {3,2,0x44,0x45} gives the bytes 0x41 and
	 * 0x42, which is "AB" under the default charset. An input shorter than n+2 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getClearTextPWstring(byte[] pw_bytes) {
	    Byte newFudgeFactor = new Byte(pw_bytes[0]);
	    Byte output_length = new Byte(pw_bytes[1]);
	    byte[] output = new byte[output_length];
	    int i = 0;
	    int j = 2;
	    while (i < output_length)
	    {
	        output[i] = (byte)(pw_bytes[j] - newFudgeFactor);
	        i++;
	        j++;
	    }
	    return new String(output);
	}
	
	public static String hexStringToUTF8String(String hexString) throws Exception{
		// Parses upper-case hex with the one-argument hexStringToByteArray, then decodes the bytes
		// as UTF-8, so "C3A9" gives "é". Null input gives an empty string.
		byte[] byteOfHexString = hexStringToByteArray(hexString);
		return new String(byteOfHexString,"UTF-8");
	}
	
	/**
	 * Rewrites the backup encryption password entry in the replication config. The stored hex is
	 * decoded with getClearTextPWstring, re-encoded by SmudgedBytes.operation1, and written back
	 * together with all other properties. If the key is missing, the empty array makes
	 * getClearTextPWstring throw before the file is opened for writing, so the file is left
	 * untouched. Errors only print a stack trace.
	 */
	public static void handleReplicationPasswordsMigration(){		
	    FileInputStream fis=null;
	    FileOutputStream fos=null;

		String propertiesFilePath = getReplicationConfigFile();

		Properties props = new Properties();
		try{
			fis = new FileInputStream(propertiesFilePath);
			props.load(fis);

			//Save old backup.ObfuscatedEncryptionPassword
			String oldObfuscatedPasswordHex = props.getProperty("backup.ObfuscatedEncryptionPassword");
			byte deobfuscatedOldPasswordBytes[] = hexStringToByteArray(oldObfuscatedPasswordHex);
			String deobfuscatedOldPasswordStr = getClearTextPWstring(deobfuscatedOldPasswordBytes);
			//Re-obfuscate it with SmudgedBytes
			String reobPassword = SmudgedBytes.operation1(deobfuscatedOldPasswordStr.getBytes());
			// open for writing only once the new value is ready, so a failure leaves the file intact
			fos = new FileOutputStream(propertiesFilePath);
			// store rewrites the whole file: the original comments and key order are not kept, and
			// a header comment and a timestamp line are written.
			props.put("backup.ObfuscatedEncryptionPassword", reobPassword );
			//set custom message for this store command
			props.store(fos, "Writing Newly Obfuscated Password back in property file");
        }catch(Exception ex){
        	ex.printStackTrace();
        }finally{
        	try {
				if(fis!=null)
					fis.close();
				if(fos!=null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

	}
	
	/**
	 * Returns browse.root.dir only when it resolves inside the data folder. An unset value, a path
	 * outside the folder or any error gives null.
	 */
	public static String getFileBrowsePath(){
		
		boolean isPathWithinDataFolder = false;
		String browseRoot = null;
		// check the browse.root.dir is properly set that it is a fullpath it starts
		// with the data folderpath
		try {
			Config config = Config.getInstance();
			browseRoot = (String) config.get(BROWSE_ROOT_LOC);
			if (browseRoot != null) {
				isPathWithinDataFolder = isFileWithinDataFolderPath(new File(
						browseRoot));
			}
		} catch (Exception e) {
			// No op, fail silently and return null
		}

	
		if (isPathWithinDataFolder) {
			return browseRoot;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Keeps the calendar's wall-clock fields and drops its zone: a calendar at 09:00 in UTC+09:00
	 * becomes a Timestamp showing 09:00 in the JVM's zone. Milliseconds are dropped.
	 */
	public static Timestamp formatDateToTimestampIgnoreTimezone(GregorianCalendar gregorianCalendar){
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(gregorianCalendar.getTimeZone());
		String time = df.format(gregorianCalendar.getTime());
		return Timestamp.valueOf(time);
	}
	
	/**
	 * Strict variant. Each digit is looked up in HEX and, unless strictlyUpperCase is set, then in
	 * LOWERHEX; a digit found in neither throws. "0aFF" gives {0x0A,(byte)0xFF} when not strict
	 * and throws when strict. null gives an empty array.
	 */
	public static byte[] hexStringToByteArray(String hexString, boolean strictlyUpperCase) {
		byte[] byteArray;
		if (hexString != null) {
			if (hexString.length() % 2 != 0) {
				throw new IllegalArgumentException(MessageFormat.format("Length of input is not a multiple of 2: {0}", hexString.length()));
			}
			byteArray = new byte[hexString.length() / 2];
			int hexStringPos = 0, byteArrayPos = 0;
			while (hexStringPos < hexString.length()) {
				int highOrder = TKLMUtil.HEX.indexOf(hexString.charAt(hexStringPos));
				if (highOrder == -1 && false == strictlyUpperCase) {
					highOrder = TKLMUtil.LOWERHEX.indexOf(hexString.charAt(hexStringPos));
				}
				int lowOrder = TKLMUtil.HEX.indexOf(hexString.charAt(hexStringPos + 1));
				if (lowOrder == -1 && false == strictlyUpperCase) {
					lowOrder = TKLMUtil.LOWERHEX.indexOf(hexString.charAt(hexStringPos + 1));
				}
				if (highOrder == -1 || lowOrder == -1) {
					throw new IllegalArgumentException(MessageFormat.format("Non-hex character in input: {0}", hexString));
				}
				int finalByte = (highOrder << 4) | lowOrder;
				byteArray[byteArrayPos] = new Integer(finalByte).byteValue();
				hexStringPos += 2;
				++byteArrayPos;
			}
		} else {
			byteArray = new byte[0];
		}
		return byteArray;
	}
	
	
	public static Properties getPropertiesfromAgentStarter() throws Exception {
		String functionname = "getPropertiesfromAgentStarter";
		debug.trace("server", "TKLMUtil", functionname, "entry");
		
		// getAgentStarterFilePath is called before the try, so its AgentException escapes
		// unchanged. Read or parse failures inside the try become a generic Exception that does
		// not include the path.
		String configFile = getAgentStarterFilePath() + "/agent/agentStarter.properties";
	
		String contents;
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configFile);
			int ch = -1;

			StringBuffer cnts = new StringBuffer();
			while ((ch = fis.read()) != -1) {
				cnts.append((char) ch);
			}

			contents = cnts.toString();
			props.load(new ByteArrayInputStream(contents.getBytes()));

		} catch (Exception e) {
			throw new Exception("No Agent details file found with name");
		} finally {
			if (fis != null)
				fis.close();
		}
		debug.trace("server", "TKLMUtil", functionname, "exit");
		return props;

	}
	
	/**
	 * Unlike getConfigLocation, this reads WAS_HOME only from the environment and reads the key
	 * SKLM_INSTALL_DIR. An IOException while reading is wrapped in AgentException.
	 */
	public static String getAgentStarterFilePath() throws AgentException {
		String methodName = "getAgentStarterFilePath()";
		debug.entry("all", "TKLMUtil", methodName);
		String configFileLocation = System.getenv(WAS_HOME);
		
		configFileLocation += "/properties";
		String agentStarterFileName = configFileLocation + "/sklm.properties";

		File file = new File(agentStarterFileName);
		if (!file.exists()) {
			debug.trace("all", "TKLMUtil", "getAgentStarterFilePath()", "SKLM Server Config file does not exist");
			throw new AgentException("SKLM Server Config file does not exist");
		}

		InputStream inStream = null;
		Properties props = new Properties();
		try {
			inStream = new FileInputStream(agentStarterFileName);
		
			props.load(inStream);
		} catch (IOException e) {
			throw new AgentException(e);
		}finally {
			try {
				inStream.close();
			} catch (IOException e) {
				debug.trace("all", "TKLMUtil", methodName, "error while closing agent properties file stream.");
			}
		}

		if (props.getProperty("SKLM_INSTALL_DIR") == null) {
			debug.trace("all", "TKLMUtil",
					"getAgentStarterFilePath()",
					"SKLM Home directory not found");
			throw new AgentException("SKLM Home directory not found");
		}
		
		debug.exit("all", "TKLMUtil", "getAgentStarterFilePath()");
		return props.getProperty("SKLM_INSTALL_DIR");
	}
	
	
	/**
	 * Same caching and reload rules as getConfig, applied to the multi-master configuration.
	 */
	public static MMConfig getMMConfig(boolean reload) {
		if ((mmConfig == null) || reload) {
			try {
				mmConfig = MMConfig.getInstance("com.ibm.tklm.common.config.MMConfigImpl");
				mmConfig.init();
			} catch (Exception e) {
			}
		}
		return mmConfig;
	}

	public static MMConfig getMMConfig() {
		return getMMConfig(false);
	}
	
	/**
	 * Returns the property only when it is stored as a String. Other value types, a missing key
	 * and a KLMException all give null.
	 */
	public static String getStringProperty(String property) {
		
	    String retVal = null;
	    try {
	        final Config sklmConfig = Config.getInstance();
            final Object o = sklmConfig.get(property);
            if (o!=null && o instanceof String) {
                retVal = o.toString();
            }
        } catch (KLMException e) {
            debug.trace("server", "TKLMUtil", "getStringProperty", 
                    e.getMessage());
		}
	    return retVal;
	}
	
	public static boolean convertStringToBool(String property) {	    
	    
	    // Returns true only for a String value equal to "true", ignoring case; anything else,
	    // including errors, gives false.
	    boolean retVal = false;
	    try {
	        final Config sklmConfig = Config.getInstance();
            final Object o = sklmConfig.get(property);
            if (o!=null && o instanceof String) {
                if("true".equalsIgnoreCase(o.toString())) {
                    retVal = true;
                }
            } else {
                retVal = false;
            }
        } catch (KLMException e) {
            debug.trace("server", "TKLMUtil", "convertStringToBool", 
                    e.getMessage());
        }
	    
	    return retVal;
	}
	
	public static boolean isFileRealmUser(String userName) {
		debug.entry("all", "TKLMUtil", "isFileUser");
		boolean ret = false;
		
		// Outside a container every name is accepted. Inside one, the name must appear as a user
		// in server.xml.
		if(isRunningInContainer()) {
			ret = checkUserInServerxml(userName);
		} else {
			//For now return true.
			return true;
		}
		
		debug.entry("all", "TKLMUtil", "isFileUser :" + ret);
		return ret;
	}
	
	/**
	 * Scans every user element in WAS_HOME/servers/defaultServer/server.xml, at any depth, and
	 * compares its name attribute ignoring case. A missing file or a parse error is logged as a
	 * warning and gives false.
	 */
	private static boolean checkUserInServerxml(String userName) {
		
		try {
			String filepath = System.getenv(WAS_HOME) + File.separatorChar + 
									"servers" + File.separatorChar + 
									"defaultServer" + File.separatorChar + 
									"server.xml";
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(filepath);
			NodeList users = doc.getElementsByTagName("user");
			for(int i =0; i < users.getLength(); i++) {
				Node user = users.item(i);
				Node name = user.getAttributes().getNamedItem("name");
				if(name != null && name.getTextContent().equalsIgnoreCase(userName)) {
					return true;
				}
			}
			
		} catch(Exception e) {
			debug.warning("server", "TKLMUtil", "checkUserInServerxml", 
                    e.getMessage(), e);
		}
		return false;
	}
	
	public static boolean compareEquals(String str1, String str2) {
        // Null-safe equality: two nulls are equal, a single null is not, and otherwise
        // String.equals decides.
        if (str1 == str2) {
            return true;
        }
        if (str1 == null) {
            return false;
        }
        if (str2 == null) {
            return false;
        }
        return str1.equals(str2);
		
	}
	
	public static String getHealthAuthorizationToken() {
		// Returns the environment variable, or null when it is not set.
		return System.getenv(HEALTH_AUTHORIZATION_TOKEN);
	}
	
	/**
	 * Accepts decimal integers from 0 to 65535 inclusive: "443" and "0" pass, while "65536", " 80"
	 * and "abc" fail. null also fails, because parseInt throws NumberFormatException for it.
	 */
	public static boolean validatePort(String portVal) {
		
		boolean retVal = false;
		int port = 0;
		try{
			port = Integer.parseInt(portVal);
			retVal = validatePort(port);
		}catch(NumberFormatException ne){
			retVal = false;
		}
		
		return retVal;
	}
	
	private static boolean validatePort(int port) {
		
		boolean retVal = true;
	
		if(port <0 || port > 65535) {
			retVal = false;
		}
		
		return retVal;
	}
	
	/**
	 * Parses the name as the authority of a dummy URI; java.net.URI yields a host only for a
	 * server-based authority. So "host_1" fails, "a b" throws and fails, and "server1:8080" passes
	 * because a port is allowed.
	 */
	public static boolean validateHostName(String hostName) {
	    try {
	        URI uri = new URI("test://" + hostName);
	        String host = uri.getHost();
	        return host != null;
	    } catch (URISyntaxException e) {
	        return false;
	    }
	}
	
	public static String getUserDisplayName(String username) {
		
			// Looks the name up in the WebSphere user registry; on any error it traces the error
			// and returns the input name unchanged.
			try {
				UserRegistry userRegistry = RegistryHelper.getUserRegistry(null);
				username = userRegistry.getUserDisplayName(username);
			} catch (Exception e) {
				debug.trace("server", "TKLMUtil", "getUsers", 
	                      "Error reading user display Name: " +
	                      e.getLocalizedMessage());
			}
		
		return username;
	}

	/**
	 * Caches like getConfig. Each (re)load also sets the process-wide java.security.krb5.conf and
	 * java.security.auth.login.config properties to krb5.conf and jaas.conf in the kerberos
	 * directory. That directory comes from PRODUCTS_DIR in a container and from the agent scripts
	 * path otherwise.
	 */
	public static KerberosConfig getKerberosConfig(boolean reload) {
		
		if ( (kerberosConfig == null) || reload) {
			try {
				kerberosConfig = KerberosConfig.getInstance("com.ibm.tklm.common.config.KerberosConfigImpl");
				kerberosConfig.init();
				String kerberosDir;
				if(PropertyChecker.isRunningInContainer()) {
					kerberosDir = System.getenv("PRODUCTS_DIR") + File.separatorChar + "sklm" + File.separatorChar + "kerberos" + File.separatorChar;
				}else {
					kerberosDir = MultiMasterAgentUtil.getAgentScriptsFilePath() + File.separator + "kerberos" + File.separator;
				}
				System.setProperty("java.security.krb5.conf", kerberosDir + "krb5.conf");
				System.setProperty("java.security.auth.login.config", kerberosDir + "jaas.conf");
			} catch (Exception ex) {
				debug.trace("server", "TKLMUtil", "getKerberosConfig", 
                        "Error getting kerberos config file: " +
                        ex.getLocalizedMessage());
			}
		}
		return kerberosConfig;
	}

	public static KerberosConfig getKerberosConfig() {
		return getKerberosConfig(false);
	}

	/**
	 * Reloads the Kerberos config on every call and returns connection properties. Because
	 * Properties is a Hashtable, a missing user, password or principal makes put throw
	 * NullPointerException.
	 */
	public static Properties getKerberosProperties() throws KLMException {
		Properties pros = new Properties();
		KerberosConfig krbConfig = getKerberosConfig(true);
		String userId = (String) krbConfig.get(KERBEROS_USERID);
		String password = (String) krbConfig.get(KERBEROS_USERPWD);
		String kerberosPrincipal = (String) krbConfig.get(KERBEROS_DB2_PRINCIPAL);
		
		pros.put("user", userId);
		pros.put("password", password);
		pros.put("kerberosServerPrincipal", kerberosPrincipal);
		pros.put("securityMechanism", new String("11"));
		return pros;
	}
	
	/**
	 * Prefers the host-specific principal key, such as kerberos.db2ServicePrincipal_db1 for "db1",
	 * and falls back to the general key when that value is absent or empty. On KLMException, the
	 * values read so far are kept and the rest stay empty strings.
	 */
	public static Properties getKerberosPropertiesForIp(String ipHostName) {
		Properties pros = new Properties();
		KerberosConfig krbConfig = getKerberosConfig(true);
		String userId = "";
		String password = "";
		String kerberosPrincipal = "";
		try {
			userId = (String) krbConfig.get(KERBEROS_USERID);
			password = (String) krbConfig.get(KERBEROS_USERPWD);
			kerberosPrincipal = (String) krbConfig.get(KERBEROS_DB2_PRINCIPAL + "_" + ipHostName);
			if (kerberosPrincipal == null || kerberosPrincipal.isEmpty()) { 
				kerberosPrincipal = (String) krbConfig.get(KERBEROS_DB2_PRINCIPAL);
			}
		} catch (KLMException e) {
			debug.error("config", "TKLMUtil", "getKerberosPropertiesForIp", e.getMessage());
		}
		pros.put("user", userId);
		pros.put("password", password);
		pros.put("kerberosServerPrincipal", kerberosPrincipal);
		pros.put("securityMechanism", new String("11"));
		return pros;
	}	
}
