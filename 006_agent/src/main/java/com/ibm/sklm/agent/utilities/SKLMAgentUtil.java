package com.ibm.sklm.agent.utilities;

import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.x509.X500Name;
import com.ibm.sklm.agent.config.AgentConfig;
import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.ConnectionFactory;
import com.ibm.sklm.agent.listener.AgentTrustManager;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.AgentServiceRequestParameters;
import com.ibm.tklm.common.agent.AgentServiceResponseParameters;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SKLMCommonValidator;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This class contains all the utility methods required for Agent. It contains
 * the methods to get connections, Generate key pair, validate input values, and
 * log messages.
 * 
 */
public class SKLMAgentUtil {

	static AgentLogger debug = AgentLogger.getInstance();

	private static final String CLASS_NAME = SKLMAgentUtil.class.getName();

	private static final String PLUGIN_NAME = "AGENT";

	/**
	 * In seconds, as passed to Future.get.
	 */
	private static final int DEFAULT_SQL_CONN_TIMEOUT = 10;

	private static final String AGENT_STATUS_FILE_NAME = "/agent/agentStatus.txt";

	private static final String LABEL_AGENT_VERSION = "VERSION";

	private static final String LABEL_AGENT_STATUS = "STATUS";

	private static final String LABEL_AGENT_LAST_AVAILABLE_TIME = "LAST_AVAILABLE_TIME";

	/**
	 * Last node that gave a connection; null until the first success. It is static, so it is
	 * shared by all callers and threads.
	 */
	private static KMTMultiMasterInstance currentActiveDBNode = null;

	private static final String WINDOWS_OS = "win";

	private static final String OS_NAME = "os.name"; // Operating System Name

	private static final String IBM_JSSE = "IBMJSSE2";
	
	/**
	 * Read once when the class loads. When false, host names are masked as "******" in trace
	 * output.
	 */
	private static final boolean shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();


	private SKLMAgentUtil() {

	}

	/**
	 * static method to get Connection object
	 * 
	 * @param databaseIP
	 *            String
	 * @param databasePort
	 *            String
	 * @param databaseName
	 *            String
	 * @param databaseUsername
	 *            String
	 * @param databasePassword
	 *            String
	 * @param timeOut
	 *            int
	 * @return Connection Connection object
	 * @throws AgentException
	 */
	private static Connection getConnection(String databaseIP,
			String databasePort, String databaseName, String databaseUsername,
			String databasePassword, int timeOut) throws AgentException {

		// Each call gets its own single-thread executor so the connect attempt can be abandoned
		// after timeOut seconds. On expiry, future.get throws TimeoutException, which is wrapped
		// like any other failure.
		ExecutorService executor = Executors.newSingleThreadExecutor();

		SQLConnExecutor sqlExecutor = new SQLConnExecutor(databaseIP,
				databasePort, databaseName, databaseUsername, databasePassword);

		Future<Connection> future = executor.submit(sqlExecutor);

		Connection con = null;

		try {

			con = future.get(timeOut, TimeUnit.SECONDS);

			// A null connection is turned into an exception, so this method never returns null to
			// its caller.
			if (con == null) {

				throw new SQLException("Unable to get database connection.");
			}

		} catch (Exception ex) {

			// shutdownNow interrupts a connect still in progress. It runs on both the failure and
			// the success path, so no executor thread outlives the call.
			executor.shutdownNow();

			throw new AgentException("Unable to load Database connection ", ex);
		}

		executor.shutdownNow();

		return con;
	}

	/**
	 * method to get connection object for database nodes of agent instance. it
	 * prefers currently active database node to get connection.
	 * 
	 * @return Connection
	 * @throws AgentException
	 */
	public static Connection getConnection() throws AgentException {

		return getConnection(DEFAULT_SQL_CONN_TIMEOUT);
	}

	/**
	 * method to get connection object for database nodes of agent instance. it
	 * prefers currently active database node to get connection.
	 * 
	 * @param timeOut
	 * @return Connection
	 * @throws AgentException
	 */
	public static Connection getConnection(int timeOut) throws AgentException {

		String methodName = "getConnection(timeOut)";

		AgentConfigHelper helper = AgentConfigHelper.getInstance();

		List<KMTMultiMasterInstance> hadrNodeList = null;

		Connection conn = null;

		// if currently active DB inst present, then try to connect with this
		// DB instance
		if (currentActiveDBNode != null) {

			
			if (shouldDisplaySecretTags) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Prefered active DB host : "
					+ currentActiveDBNode.getIpHostname());
			}
			else {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Prefered active DB host : "
					+ "******");	
			}

			try {

				synchronized (currentActiveDBNode) {
					
					

					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"getting DB connection from host : "
									+ currentActiveDBNode.getIpHostname());
					}
					else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"getting DB connection from host : "
										+ "******");
					}

					conn = getDBConnectionFromMMInstance(
							currentActiveDBNode,timeOut);
					
				}

			} catch (AgentException ae) {

				// A failure on the preferred node is only traced. conn stays null and the primary
				// and standby nodes are tried next.
				conn = null;

				if (shouldDisplaySecretTags) {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"unable to connect to database on host : "
								+ currentActiveDBNode.getIpHostname(), ae);
				}
				else {
					debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"unable to connect to database on host : "
									+ "******", ae);
				}

			}

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "DB connection  : "
					+ conn);

		}

		if (conn == null) { // connection from preferred active db host failed
			// or it is null

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"No preffered active db host found.");

			// then create new arraylist and add primary and standby nodes. then
			// try connect from them only.

			hadrNodeList = new ArrayList<KMTMultiMasterInstance>();

			// Nodes are tried in order: primary first, then each standby in the iteration order of
			// the standby map's values. The preferred node may be tried again here if it is one of
			// them.
			hadrNodeList.add(helper.getInstanceConfig(false).getPrimary());

			hadrNodeList.addAll(helper.getInstanceConfig(false)
					.getStandByNodeMap().values()); // add all standby nodes

			KMTMultiMasterInstance tempInst = null;

			for (int i = 0; i < hadrNodeList.size(); i++) {

				tempInst = hadrNodeList.get(i);

				try {

					
					if (shouldDisplaySecretTags) {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Trying to connect DB on host : "
									+ tempInst.getIpHostname());
					}
					else {
						debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
							"Trying to connect DB on host : "
									+ "******");	
					}

					// A failing node is skipped, and the loop stops at the first node that returns
					// a connection.
					conn = getDBConnectionFromMMInstance(tempInst,timeOut);

					if (conn != null) {

						
						if (shouldDisplaySecretTags) {
							debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Connected to DB on host : "
										+ tempInst.getIpHostname());
						}
						else {
							debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
								"Connected to DB on host : "
										+ "******");
						}

						// check and set

						if (currentActiveDBNode != null) {
							synchronized (currentActiveDBNode) {

								currentActiveDBNode = tempInst;

								break;

							}
						} else {

							// The node that answered becomes the preferred node for every later
							// call.
							currentActiveDBNode = tempInst;

							break;
						}

					}

				} catch (AgentException ae) {

					conn = null;

				}

			}

		}

		log("Connection:" + conn);

		// Reached only when the preferred node and every primary and standby node have failed.
		if (conn == null) {

			throw new AgentException("unable to connect to any database.");
		}
		return conn;
	}

	/**
	 * DB connection from local host
	 * 
	 * @return
	 * @throws AgentException
	 */
	public static Connection getSelfLocalhostConnection() throws AgentException {

		return getSelfLocalhostConnection(DEFAULT_SQL_CONN_TIMEOUT);
	}

	/**
	 * DB connection from local host
	 * 
	 * @param timeOut
	 * @return
	 * @throws AgentException
	 */
	private static Connection getSelfLocalhostConnection(int timeOut)
			throws AgentException {

		AgentConfigHelper helper = AgentConfigHelper.getInstance();

		KMTMultiMasterInstance mmSelf = helper.getInstanceConfig(false)
				.getSelf();

		// The host on the instance returned by the configuration is replaced with "localhost"
		// before connecting. The connection therefore targets the local database whatever host the
		// configuration names.
		mmSelf.setIpHostname("localhost");

		Connection conn = getDBConnectionFromMMInstance(mmSelf,timeOut);

		log("Connection:" + conn);

		return conn;
	}

	/**
	 * DB connection from local host
	 * 
	 * @return
	 * @throws AgentException
	 */
	public static Connection getSelfConnection() throws AgentException {

		return getSelfConnection(DEFAULT_SQL_CONN_TIMEOUT);
	}

	/**
	 * DB connection from local host
	 * 
	 * @return
	 * @throws AgentException
	 */
	public static Connection getSelfConnection(int timeOut)
			throws AgentException {

		AgentConfigHelper helper = AgentConfigHelper.getInstance();

		KMTMultiMasterInstance mmSelf = helper.getInstanceConfig(false)
				.getSelf();

		Connection conn = getDBConnectionFromMMInstance(mmSelf,timeOut);

		log("Connection:" + conn);

		return conn;
	}

	/**
	 * DB connection using KMTMultiMasterInstance object
	 * 
	 * @param inst
	 * @return
	 * @throws AgentException
	 */
	public static Connection getDBConnectionFromMMInstance(
			KMTMultiMasterInstance inst) throws AgentException {

		return getDBConnectionFromMMInstance(inst,DEFAULT_SQL_CONN_TIMEOUT);

	}

	/**
	 * DB connection using KMTMultiMasterInstance object
	 * 
	 * @param inst
	 * @return
	 * @throws AgentException
	 */
	public static Connection getDBConnectionFromMMInstance(
			KMTMultiMasterInstance inst,int timeOut)
			throws AgentException {

		String methodName = "getDBConnectionFromMMInstance()";

		String databaseName = inst.getDbName();
		String databaseUsername = inst.getDbUserName();
		String databasePassword = inst.getDbPassword();
		String databaseIP = inst.getIpHostname();
		// The int port is passed on as text, e.g. 50000 becomes "50000".
		String databasePort = String.valueOf(inst.getDbPort());

		/* decrypting password */

		databasePassword = decryptPassword(databasePassword, methodName);

		Connection conn = getConnection(databaseIP, databasePort, databaseName,
				databaseUsername, databasePassword,timeOut);

		log("DB connection from instance :" + conn);

		return conn;

	}

	/**
	 * closing connection
	 * 
	 * @param conn
	 */
	public static void closeConnection(Connection conn) {
		try {

			// Pending work is committed before closing, so callers need not commit themselves. An
			// SQLException from commit or close is logged, not thrown.
			if (conn != null && !conn.isClosed()) {
				try {
					conn.commit();
				} finally {
					conn.close();
				}
			}

		} catch (SQLException se) {
			log("Error while closing database connection." + se.getMessage());
		}
	}

	/**
	 * Get local host IP Address
	 */
	public static String getLocalIP() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * Get local host Name
	 * 
	 * @return String
	 */
	public static String getLocalHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * 
	 * Get Self MMInstance Obj
	 * 
	 * @return
	 * @throws AgentException
	 */
	public static KMTMultiMasterInstance getLocalMMInstanceObj()
			throws AgentException {

		KMTMultiMasterInstance mmInst = null;

		mmInst = AgentConfigHelper.getInstance().getInstanceConfig(false)
				.getSelf();

		return mmInst;
	}

	/**
	 * Method to check DB connection
	 * 
	 * @return boolean
	 */
	public static boolean isValidDBConnection(String databaseIP,
			String databasePort, String databaseName, String databaseUsername,
			String databasePassword) {

		Connection conn = null;

		try {

			conn = ConnectionFactory.getInstance().getDbConnection(databaseIP,
					databasePort, databaseName, databaseUsername,
					databasePassword);

			log("Connection Successful");

			// The finally block still closes the test connection after this return, and the
			// connection is never handed to the caller. Any exception, checked or not, gives
			// false.
			return true;

		} catch (Exception ex) {

			log("Connection Failed" + ex);

		} finally {

			if (conn != null) {

				try {

					conn.close();

				} catch (SQLException e) {

					log("Failed to Close Connection");
				}
			}

		}

		return false;
	}

	/**
	 * Method to log information.
	 * 
	 * @param txt
	 */
	public static void log(String txt) {

		debug.trace("all", CLASS_NAME, "log", txt);
	}

	/**
	 * Method to validate value of specified property
	 * 
	 * @param field
	 * @param fieldProperty
	 * @return boolean
	 */
	public static boolean validate(String field, String fieldProperty) {

		log("Checking Field " + field + " for Property " + fieldProperty);

		if (field == null) {

			log("The field specified by the " + fieldProperty + " is missing");
			return false;
		}

		// A whitespace-only value counts as empty, e.g. "  " fails.
		if ("".equals(field.trim())) {

			log("The field specified by the " + fieldProperty + " is empty");
			return false;
		}

		return true;
	}

	public static boolean checkFile(String keystoreName) {
		// TODO File name should have file path or not
		File keystoreFile = new File(keystoreName);

		if (keystoreFile.exists()) {

			log("Keystore File Found");
			return true;
		}

		log("Keystore File not Found."
				+ "Please Check the keystore Name and Type.");

		return false;
	}

	private static KeyStore loadKeystoreObject(String ksType, File ksFile,
			String password) throws AgentException {

		String methodName = "loadKeystoreObject";

		KeyStore retKs = null;
		FileInputStream ksInStream = null;

		try {

			ksInStream = new FileInputStream(ksFile);

			retKs = KeyStore.getInstance(ksType);

			// password must be non-null: toCharArray on null throws NullPointerException, which
			// none of the catch blocks below wraps.
			retKs.load(ksInStream, password.toCharArray());

		} catch (KeyStoreException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to create keystore instance for type " + ksType, e);
			throw new AgentException(e);

		} catch (NoSuchAlgorithmException e) {

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to load keystore", e);

			throw new AgentException(e);

		} catch (CertificateException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to load keystore", e);
			throw new AgentException(e);
		} catch (IOException e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to access keystore file " + ksFile.getAbsolutePath(), e);
			throw new AgentException(e);
		} finally {

			if (ksInStream != null) {

				try {

					ksInStream.close();

				} catch (Exception ex) {

					debug.trace(PLUGIN_NAME, CLASS_NAME,
							methodName,
							"Closing input stream" + ex.toString());
				}
			}
		}

		return retKs;
	}


	/**
	 * store keystore into file
	 * 
	 * @param ks
	 *            keystore object
	 * @param ksFile
	 * @param password
	 * @throws AgentException
	 */
	public static void storeKeyStore(KeyStore ks, File ksFile, String password)
			throws AgentException {

		String methodName = "storeKeyStore";

		FileOutputStream outs = null;

		try {
			outs = new FileOutputStream(ksFile);
			ks.store(outs, password.toCharArray());
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to save keystore file " + ksFile.getAbsolutePath(), e);
			throw new AgentException("Unable to store keystore to "
					+ ksFile.getAbsolutePath(), e);
		} finally {
			if (outs != null) {

				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * create new keystore object and file for agent
	 * 
	 * @param ksFile
	 *            keystore file
	 * @param ksPass
	 *            password for keystore
	 * @return
	 * @throws AgentException
	 */
	private static KeyStore createKeyStore(File ksFile, String ksPass)
			throws AgentException {

		String methodName = "createKeyStore";

		FileOutputStream ksOut = null;
		KeyStore ksInst = null;

		try {

			// creating new keystore instance
			// default keystore type jceks

			ksInst = KeyStore.getInstance("JCEKS");

			// Loading with a null stream initializes an empty keystore; the KeyStore cannot be
			// used until it is loaded.
			ksInst.load(null, null);

			// Opening the stream and closing it at once leaves a zero-length file on disk. The
			// real contents are written later by prepareKeyStore, which always stores a new
			// keystore because it has no private key yet.
			ksOut = new FileOutputStream(ksFile);

		} catch (Exception ex) {

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Unable to create keystore file " + ksFile.getAbsolutePath(), ex);
			throw new AgentException(
					"Exception while creating Agent keystore", ex);
		} finally {
			if (ksOut != null) {
				try {
					ksOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ksInst;
	}

	/**
	 * load keystore of agent
	 * 
	 * @return KeyStore
	 * @throws AgentException
	 */
	public static KeyStore loadKeyStore() throws AgentException {

		String methodName = "loadKeyStore()";

		KeyStore retKs = null;
		AgentConfig agConfig = AgentConfig.getInstance();
		String ksPasswd = (String) agConfig.get("SELF_KEYSTORE_PASSWORD");

		ksPasswd = decryptPassword(ksPasswd, methodName);

		// create file
		File fileObj = new File("agentks.jks");

		// The keystore file is relative to the process working directory. It is read and written
		// as JCEKS whatever its extension.
		if (fileObj != null && !fileObj.exists()) { // create keystore if not
													// exists

			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"No kaystore file " + fileObj.getAbsolutePath()
							+ " found, Creating keystore file");
			retKs = createKeyStore(fileObj, ksPasswd);

		} else {

			// load created keystore
			retKs = loadKeystoreObject("JCEKS", fileObj, ksPasswd);

		}

		debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
				"Preparing keystore for with keys.");

		// preparing keystore for keys
		prepareKeyStore(retKs, fileObj, ksPasswd);

		return retKs;
	}

	/**
	 * decrypt given password
	 * 
	 * @param password
	 *            String password to be decrypt
	 * @param callingMethodName
	 *            String calling method name
	 * @return String Decrypted password
	 * @throws AgentException
	 */
	static String decryptPassword(String password,
			String callingMethodName) throws AgentException {

		// Any failure from the handler, checked or not, is traced and becomes an AgentException.
		try {

			PasswordHandler passHandler = PasswordHandlerFactory.getInstance()
					.getPasswordHandler(PasswordHandlerType.KEYSTORE);

			return passHandler.operation2(password);

		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME,
					callingMethodName, "Unable to decrypt password", e);
			throw new AgentException("Unable to decrypt password", e);
		}

	}

	/**
	 * preparing keystore with keys
	 * 
	 * @param retKs
	 * @param ksFile
	 * @param password
	 * @throws AgentException
	 */

	public static void prepareKeyStore(KeyStore retKs, File ksFile,
			String password) throws AgentException {

		String methodName = "prepareKeyStore";

		Enumeration<String> aliases = null;

		String alias = null;

		boolean hasKey = false;

		Key ksKey = null;

		KeyPair pair = null;

		String hostName = null;

		String cn = null;

		String subjectDN = null;

		try {
			hostName = getLocalHostName();

			aliases = retKs.aliases();

			cn = "cn=" + hostName;

			X500Name owner = new X500Name(cn);

			subjectDN = owner.getRFC2253Name();
			while (aliases.hasMoreElements()) {

				alias = aliases.nextElement();

				retKs.isKeyEntry(alias);

				// Every entry is read with the keystore password. An entry protected by another
				// password throws UnrecoverableKeyException, which ends the whole method as an
				// AgentException. Certificate-only entries yield null and do not count as a key.
				ksKey = retKs.getKey(alias, password.toCharArray());

				if (ksKey instanceof PrivateKey) {

					hasKey = true;
				}
			}

			// if there is no keys in keystore
			if (!hasKey) {

				// create keypair
				pair = generateKeyPair("RSA", 2048);

				System.out.print(pair.getPrivate().getEncoded().length * 8);

				// The certificate is self-signed: 2048-bit RSA, SHA256WithRSA, valid 365 days from
				// now, with subject cn=<local host name> in RFC 2253 form. An existing key is not
				// checked for validity, so once any private key exists no new one is generated.
				PkSsCertificate ssCert = PkSsCertFactory.newSsCert(2048,
						"RSA", "SHA256WithRSA", subjectDN, 365, new Date(),
						true, null, null, null, "IBMJCE", pair, true,
						FipsOption.Provider("IBMJCE"));

				X509Certificate certificate = ssCert.getCertificate();

				// The alias is built from the host name and the current time in milliseconds, e.g.
				// "ssl_host1_<millis>", so a later generation never overwrites an earlier entry.
				retKs.setKeyEntry(
						"ssl_" + hostName + "_" + System.currentTimeMillis(),
						pair.getPrivate(), password.toCharArray(),
						new X509Certificate[] { certificate });

				// The new key is written to disk at once, so the next loadKeyStore finds it and
				// skips generation.
				storeKeyStore(retKs, ksFile, password);

			}
		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"Preparing kestore error.");
			throw new AgentException(e);
		}
	}

	public static KeyManager[] loadKeyManager() throws NoSuchAlgorithmException,
			UnrecoverableKeyException, KeyStoreException, AgentException,
			NoSuchProviderException {

		String methodName = "loadKeyManager";

		AgentConfig agConfig = AgentConfig.getInstance();
		String ksPasswd = (String) agConfig.get("SELF_KEYSTORE_PASSWORD");

		ksPasswd = decryptPassword(ksPasswd, methodName);

		// Requires the IBMJSSE2 provider; without it NoSuchProviderException is thrown.
		KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm(), IBM_JSSE);

		// loadKeyStore may create the keystore file and generate a key pair as a side effect.
		KeyStore ks = loadKeyStore();

		// The keystore password also unlocks the private keys, matching the password
		// prepareKeyStore stores them with.
		kmfactory.init(ks, ksPasswd != null ? ksPasswd.toCharArray() : null);
		KeyManager[] keymanagers = kmfactory.getKeyManagers();

		return keymanagers;

	}

	public static TrustManager[] loadTrustManager()
			throws AgentException, NoSuchAlgorithmException, KeyStoreException {
		TrustManager[] trustmanagers = null;

		try {

			trustmanagers = new TrustManager[1];

			// Trust decisions for sockets built from this array rest on this single
			// AgentTrustManager.
			trustmanagers[0] = new AgentTrustManager();

			return trustmanagers;

		} catch (Exception e) {

			throw new AgentException(e);

		}
	}

	public static SSLSocketFactory loadSocketfactory() throws AgentException {

		SSLSocketFactory socketFactory = null;
		String methodName = "loadSocketfactory";

		KeyManager[] kms = null;

		TrustManager[] tms = null;

		SocketConfigHelper helper = null;

		if (socketFactory == null) {

			try {

				helper = new SocketConfigHelper();

				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"loading KeyManager");
				kms = loadKeyManager();

				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"loading TrustManager");
				tms = loadTrustManager();

				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						"loading SSLSocketFactory");
				// Each checked exception below is traced and rethrown as an AgentException that
				// carries the original message.
				socketFactory = helper.getSocketFactory(kms, tms);

			} catch (UnrecoverableKeyException e) {
				debug.trace("all", CLASS_NAME,
						methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. "
						+ e.getMessage(), e);

			} catch (NoSuchAlgorithmException e) {
				debug.trace("all", CLASS_NAME,
						methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. "
						+ e.getMessage(), e);

			} catch (KeyStoreException e) {
				debug.trace("all", CLASS_NAME,
						methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. "
						+ e.getMessage(), e);

			} catch (KeyManagementException e) {
				debug.trace("all", CLASS_NAME,
						methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. "
						+ e.getMessage(), e);

			} catch (NoSuchProviderException e) {
				debug.trace("all", CLASS_NAME,
						methodName, e);
				throw new AgentException("Unable to load SSLSocketFActory. "
						+ e.getMessage(), e);

			} catch (KLMException e) {
				debug.trace("all", CLASS_NAME,
						methodName, e);
				throw new AgentException(
						"Unable to load Socket configuration helper. "
								+ e.getMessage(), e);

			}
		}

		return socketFactory;

	}

	public static KeyPair generateKeyPair(String algorithm, int keySize)
			throws NoSuchAlgorithmException {

		KeyPairGenerator kg = KeyPairGenerator.getInstance(algorithm);

		// The size is in bits for the chosen algorithm, e.g. 2048 for RSA.
		kg.initialize(keySize);

		return kg.generateKeyPair();

	}

	/**
	 * This method return file object corresponding to latest backup file name
	 * in input path
	 * 
	 * @param directoryPath
	 *            : Directory path
	 * @return File object corresponding to latest backup file exist in input
	 *         directory
	 * @throws AgentException
	 */
	public static File getLatestBackupFile(String directoryPath)
			throws AgentException {

		final String METHOD_NAME = "getLatestBackupFile(directoryPath)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);

		File dir = new File(directoryPath);

		if (!dir.isDirectory()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"Input path is not a directory");
			throw new AgentException("Input path is not a directory");
		}

		// listed the file names in directory path
		File[] files = dir.listFiles();

		/*
		 * if there is no file in directory directoryPath. throws exception No
		 * files found.
		 */
		if ((files == null) || (files.length == 0)) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"No file exists in " + directoryPath);
			throw new AgentException("No file exists in " + directoryPath);
		}

		// get the latest file from the directory.

		File lastBackupFile = null;

		// Keeps the last entry whose name contains "DBPART", in the order listFiles returns them.
		// Names and timestamps are not compared.
		for (int i = 0; i < files.length; i++) {

			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"file name- " + files[i].getName());

			// check if file is backup file
			if (files[i].getName().contains("DBPART"))

				lastBackupFile = files[i];
		}

		/*
		 * if last file is null, throws exception No valid backup file exists in
		 * directory directoryPath. otherwise,
		 */
		if (lastBackupFile == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME,
					"No valid backup file exists in " + directoryPath);
			throw new AgentException("No valid backup file exists in "
					+ directoryPath);

		} else {
			debug.trace(PLUGIN_NAME, CLASS_NAME, METHOD_NAME, lastBackupFile
					.getName() + " is the latest backup found in "
					+ directoryPath);

			debug.exit(PLUGIN_NAME, CLASS_NAME, METHOD_NAME);
			return lastBackupFile;

		}

	}

	/**
	 * Get the Agent starter path.
	 * 
	 * @return config file path.
	 * @throws Exception
	 */

	public static String getAgentPath() throws Exception {

		debug.entry(PLUGIN_NAME, CLASS_NAME, "getAgentPath()");

		// TODO: get the WAS_HOME from env var to retrieve config file location.
		// Need to remove hardcoding.
		String configFileLocation = System.getenv("WAS_HOME");

		// If WAS_HOME is unset, getenv returns null and the path becomes "null/properties". The
		// existence check below then throws the generic exception.
		configFileLocation = configFileLocation + "/properties";

		String agentStarterFileName = configFileLocation + "/sklm.properties";

		File file = new File(agentStarterFileName);

		if (!file.exists()) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getAgentStarterFilePath()",
					"SKLM Server Config file does not exist");
			throw new Exception("SKLM Server Config file does not exist");
		}

		InputStream inStream = new FileInputStream(agentStarterFileName);
		Properties props = new Properties();
		props.load(inStream);
		inStream.close();

		// The method returns the SKLM_INSTALL_DIR property exactly as stored, not a path derived
		// from WAS_HOME.
		if (props.getProperty("SKLM_INSTALL_DIR") == null) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "getAgentStarterFilePath()",
					"SKLM Home directory not found");
			throw new KLMException("SKLM Home directory not found");
		}

		debug.exit(PLUGIN_NAME, CLASS_NAME, "getAgentStarterFilePath()");
		return props.getProperty("SKLM_INSTALL_DIR");
	}

	/**
	 * This method returns if the platform on which this method is called is
	 * windows based OS.
	 * 
	 * @return
	 */
	public static boolean isWindows() {
		debug.entry("all", CLASS_NAME, "isWindows()");
		String operatingSystem = System.getProperty(SKLMAgentUtil.OS_NAME)
				.toLowerCase();

		// Case-insensitive substring match on os.name, e.g. "Windows Server 2019" lowercased
		// contains "win".
		if (operatingSystem.indexOf(WINDOWS_OS) >= 0) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, "isWindows()",
					"Operating System is = " + operatingSystem);
			return true;
		}
		debug.trace(PLUGIN_NAME, CLASS_NAME, "isWindows()",
				"Operating System is = " + operatingSystem);

		debug.exit("all", CLASS_NAME, "isWindows()");

		return false;

	}

	/**
	 * This method updates agentStatus.txt file at a predefined path with the
	 * given version, status and last available time.
	 * 
	 * @param version
	 * @param status
	 * @param lastAvailableTime
	 * @throws AgentException
	 */
	public static void updateAgentStatus(String version, String status,
			String lastAvailableTime) throws AgentException {
		String methodName = "updateAgentStatus(version, status, lastAvailableTime)";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName
				+ " : " + "updateAgentStatus(" + version + ", " + status + ", "
				+ lastAvailableTime + ")");
		String agentStatusFileName = "";
		File file = null;
		Properties properties = new Properties();

		// make status file name. get agent script path to get status file.
		try {
			// The status file lives under the agent scripts path, e.g.
			// "<scripts>/agent/agentStatus.txt".
			agentStatusFileName = MultiMasterAgentUtil.getAgentScriptsFilePath()
					+ AGENT_STATUS_FILE_NAME;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
					"agentStatusFileName = " + agentStatusFileName);
			file = new File(agentStatusFileName);

		} catch (Exception e) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			throw new AgentException(e);
			
		}

		// TODO Is "/agent/agentStatus.txt" file is optional ? do we need to
		// throw exception
		// TODO if this file not exist at specified location.
		if (!file.exists()) {

			// TODO: remove catch and throw new exception
			try {
				// A failure to create the file is only traced. The FileInputStream below then
				// fails with FileNotFoundException, which surfaces as an AgentException.
				file.createNewFile();
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName,
						e);
			}
		}

		OutputStream outputStream = null;
		try {

			// TODO: check if file already open before load.
			FileInputStream fis = new FileInputStream(file);

			properties.load(fis);

			fis.close();

			// The output stream is opened only after the existing file has been read and its input
			// stream closed, because FileOutputStream truncates the file. Opening it earlier would
			// load an empty property set and lose the stored entries.
			outputStream = new FileOutputStream(agentStatusFileName);

			// Only non-null arguments overwrite their key, so a caller can update one field and
			// keep the values already on file for the others.
			if (version != null) {
				properties.setProperty(LABEL_AGENT_VERSION, version);
			}

			if (status != null) {
				properties.setProperty(LABEL_AGENT_STATUS, status);
			}

			if (lastAvailableTime != null) {
				properties.setProperty(LABEL_AGENT_LAST_AVAILABLE_TIME,
						lastAvailableTime);
			}

			// Properties.store writes a comment line for the empty header and a timestamp line
			// before the entries, and rewrites the whole file each time.
			properties.store(outputStream, "");

		} catch (FileNotFoundException e1) {
			// TODO: remove catch and throw new exception
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e1);
			throw new AgentException(e1);
			
		} catch (IOException e) {
			// TODO: remove catch and throw new exception
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			throw new AgentException(e);
			
		}finally{
			
			try{
				
				if(outputStream != null){
					
					outputStream.flush();
					outputStream.close();
				}
				
				properties.clear();
				

				
			}catch(Exception e){
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, e);
			}
		}

	}
	public static Locale getLocale(){
		final String METHOD_NAME = "getLocale";
		debug.entry("all", CLASS_NAME, "getLocale");
		Locale thisLocale = null;

			try {
				Locale temp = Locale.getDefault();
				if (temp != null) {
					Locale SPANISH = new Locale("es");
					Locale SPAIN = new Locale("es", "ES");
					// Only an exact match counts: language, country and variant must all agree. So
					// fr_CA falls back to English, and zh_TW and zh_CN are accepted but plain zh
					// is not.
					if (temp.equals(Locale.GERMAN) ||
						temp.equals(Locale.GERMANY) ||
						temp.equals(Locale.FRENCH) ||
						temp.equals(Locale.FRANCE) ||
						temp.equals(Locale.ITALIAN) ||
						temp.equals(Locale.ITALY) ||
						temp.equals(Locale.JAPANESE) ||
						temp.equals(Locale.JAPAN) ||
						temp.equals(Locale.KOREAN) ||
						temp.equals(Locale.KOREA) ||
						temp.equals(Locale.TAIWAN) ||
						temp.equals(Locale.CHINA) ||
						temp.equals(Locale.ENGLISH) ||
						temp.equals(SPANISH) ||
						temp.equals(SPAIN)) {
						// supported locale
						thisLocale = temp;
					} 
				}
			} catch (NullPointerException e) {
				debug.trace("all", CLASS_NAME,"getLocale",
						"Invalid language provided in the header.");
			}
		
		// if locale is null at this point, set to english as default
		if (thisLocale == null) {
			// English is the result for every unlisted default locale and for a failed lookup.
			thisLocale = Locale.ENGLISH;
		}
		debug.exit("all", CLASS_NAME, "getLocale");
		return thisLocale;	
	}
	
	/**
	 * method to check that platform on which we running agent is AIX or not
	 * @return
	 */
	public static boolean isAIX(){
		
		String osName = System.getProperty("os.name");
		
		// Prefix match on the lowercased os.name, e.g. "AIX" becomes "aix".
		if(osName.toLowerCase().startsWith("aix"))
			return true;
		
	return false;	
		
	}
	
	/**
	 * method to check that platform on which we running agent is linux or not
	 * @return
	 */
	public static boolean isLinux(){
		
		String osName = System.getProperty("os.name");
		
		// Substring match on the lowercased os.name, e.g. "Linux" becomes "linux".
		if(osName.toLowerCase().contains("linux"))
			return true;
		
	return false;	
		
	}
	
	/**
	 * method to execute agent service for request praram
	 * @param ipHostname
	 * @param port
	 * @param agentServiceParameters
	 * @return
	 */
	public static AgentServiceResponseParameters executeAgentService( final String ipHostname,
			final int port, final AgentServiceRequestParameters agentServiceParameters) throws Exception {
		
		 KeyManager[] kms = null ;
		 TrustManager[] tms = null ;
		 // Key managers, trust managers and the socket factory are built afresh on every call, so
		 // each call reads the keystore file.
		 SocketConfigHelper sh = new SocketConfigHelper();
			
			kms = loadKeyManager();
			
			tms = loadTrustManager();
			
			SSLSocketFactory sf = sh.getSocketFactory(kms, tms);	
			
			return executeAgentService(ipHostname,port, agentServiceParameters, sf);
		}
	
	
	/**
	 * method to execute agent service for request praram
	 * @param ipHostname
	 * @param port
	 * @param agentServiceParameters
	 * @param socFactory
	 * @return
	 */
	public static AgentServiceResponseParameters executeAgentService( final String ipHostname,
			final int port, final AgentServiceRequestParameters agentServiceParameters,
			SSLSocketFactory socFactory) throws Exception {
	
		AgentServiceResponseParameters responseParameters = null;

		AgentClient primaryClient = new AgentClient(ipHostname, port, socFactory);

		AgentGenericReqPayload agentReqPayload = createRequestPayload(
				agentServiceParameters.getType(),
				agentServiceParameters.getParams());

		IAgentClientResponsePayload resPayload = primaryClient
				.processRequest(agentReqPayload);

		// Any other response payload type yields null, so callers must handle a null result.
		if (resPayload instanceof AgentGenericResPayload) {

			responseParameters = new AgentServiceResponseParameters();

			// The type is copied from the request, not read from the response.
			responseParameters.setType(agentServiceParameters.getType());
			
			responseParameters.setStatus(resPayload.getResponseHeader().getResponseStatus());
			
			responseParameters.setMessage(resPayload.getResponseHeader().getMessage());
			
			responseParameters.setParams(resPayload.getProperties());
				

		}

		return responseParameters;
		
	}


	/**
	 * method to creating request paylod of agent service
	 * @param reqType
	 * @param properties
	 * @return
	 */
	private static AgentGenericReqPayload createRequestPayload(int reqType,
			Properties properties) {

		AgentGenericReqPayload agentReqPayload = new AgentGenericReqPayload();

		// Every request carries header version "1.0".
		agentReqPayload.setRequestHeader(new AgentRequestHeader(
				"1.0", reqType));

		agentReqPayload.setProperties(properties);

		return agentReqPayload;
	}
	
	/**
	 * method to validate db name and check that a connection can be made
	 * with it
	 * 
	 * @param dbName
	 * @param inst
	 * @return
	 */
	public static boolean validateDBName(String dbName, KMTMultiMasterInstance inst){
		String METHOD_NAME = "validateDBName";
		boolean isValid = false;
		Connection conn = null;
		String originalDBName = null;
		
		// The name is checked for format before any connection is attempted. An invalid name
		// returns false without touching inst.
		isValid = SKLMCommonValidator.validateDatabaseName(dbName);
		if(isValid){
			try {
				originalDBName = inst.getDbName();
				// inst temporarily holds the candidate name so the connection uses it, and anyone
				// reading inst meanwhile sees the candidate. The original name is restored after
				// the attempt.
				inst.setDbName(dbName);
				conn = getDBConnectionFromMMInstance(inst);
				isValid = true;
			} catch (AgentException e) {
				debug.trace(PLUGIN_NAME,CLASS_NAME, METHOD_NAME, "Error ", e);
				isValid = false;
			} finally{
				// closeConnection commits before closing and ignores a null conn left by a failed
				// attempt.
				closeConnection(conn);
			}
			// restore the database name of the instance
			inst.setDbName(originalDBName);
		}
		return isValid;
	}

}
