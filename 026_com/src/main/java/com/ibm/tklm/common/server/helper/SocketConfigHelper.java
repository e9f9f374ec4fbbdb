/*
 * Configures JSSE sockets from the shared Config: the constructor reads the vulnerable-cipher list
 * and patterns, the preferred suites and the protocol, then applies Suite B settings once per JVM.
 * Server sockets come from openSSLServerSocket, which builds an IBMJSSE2 context and passes the
 * socket to configureSocket. Client sockets are passed to configureSocket or configureAgentSocket.
 * Each configureSocket overload takes the preferred suites or the socket's own defaults, appends
 * extra elliptic-curve suites for TLSv1.2-style protocols, and drops any suite in the vulnerable
 * list or containing a vulnerable pattern. The server overload also applies the
 * client-authentication level.
 */
package com.ibm.tklm.common.server.helper;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/*****************************************************************************
 * The tool used to configure and create an SSL socket. The enabled cipher
 * suites are restricted by removing the configured vulnerable ciphers and
 * patterns.
 */

public class SocketConfigHelper {
	/**
	 * Config keys; the server-socket code reads ATTR_CLIENTAUTHN through initProp, so a shorter
	 * key without its first segment is also accepted.
	 */
	public static final String ATTR_PROTOCOLS = "TransportListener.ssl.protocols";
	public static final String ATTR_CIPHERSUITES = "TransportListener.ssl.ciphersuites";
	public static final String ATTR_CLIENTAUTHN = "TransportListener.ssl.clientauthentication";
	/**
	 * Comma- or semicolon-separated lists; exact names are matched case-insensitively, patterns as
	 * case-sensitive substrings.
	 */
	private static final String VULNERABLE_CIPHER_LIST = "Transport.ssl.vulnerableciphers";
	private static final String VULNERABLE_CIPHER_PATTERNS = "Transport.ssl.vulnerableciphers.patterns";
	private static final String KEY_SUITE_B = "suiteB";

	public static final String CLIENT_SOCKET_TIMEOUT = "client.socket.timeout";

	private static final String className = SocketConfigHelper.class.getName();
	private static KMSDebug debug = null;
	private String preferedSuitesStr = null;
	private String[] vulnerablePattern = null;
	private String[] vulnerableCipherList = null;
	private Config config = null;
	private String protocol = null;
	/**
	 * Static and never reset here, so only the first constructed instance in a JVM runs the Suite
	 * B config writes; later instances skip them.
	 */
	public static boolean isSuiteBSet = false;
	
	/**
	 * Reads all cipher settings once; changes made to Config afterwards are not seen by this
	 * instance.
	 */
	public SocketConfigHelper() throws KLMException {
		String methodName = "SocketConfigHelper(config)";
		debug = KMSDebug.getDebug();
		debug.entry("server", className, methodName);
		
		config = Config.getInstance();
		
		String vulCipherString = (String) config.get(VULNERABLE_CIPHER_LIST);
		debug.trace("server", className, methodName, "Transport.ssl.vulnerableciphers" + ":" + vulCipherString);
		vulnerableCipherList = splitStringToArray(vulCipherString);
		String vulnerablePatternString = (String)config.get(VULNERABLE_CIPHER_PATTERNS);
		debug.trace("server", className, methodName, "Transport.ssl.vulnerableciphers.patterns" + ":" + vulnerablePatternString);
		vulnerablePattern = splitStringToArray(vulnerablePatternString);
		preferedSuitesStr = (String) config.get(ATTR_CIPHERSUITES);
		debug.trace("server", className, methodName, "TransportListener.ssl.ciphersuites" + ":" + preferedSuitesStr);
		// The protocol is read before setSuiteBComplience runs, so a protocol value that method
		// adds to Config does not affect this instance's protocol field.
		protocol = (String)config.get(ATTR_PROTOCOLS);
		if(protocol == null || protocol.trim().length()== 0){
			protocol ="SSL_TLS";
		}
		setSuiteBComplience();
		debug.exit("server", className, methodName);
		
	}
	
	/**
	 * Picks extra suites by the suiteB value, compared as read and without trimming. "128" adds
	 * two GCM suites, "192" adds only the SHA384 one, and anything else, including null or a
	 * failed read, adds the eight default ECDSA suites.
	 */
	private String[] getAdditionalCiphers(){
		String methodName = "getAdditionalCiphers";
		debug.entry("server", className, methodName);
		Set<String> ecCipherSuitesList = new HashSet<String>();
		String[] cipherSuiteArray = null;
		
		String suiteBval = null;
		try{
			suiteBval = (String) config.get(KEY_SUITE_B);
		}catch(KLMException e){
			debug.trace("server", className, methodName,"unable to read "+KEY_SUITE_B+" parameter from config." + e.getMessage());
		}
		
		if(suiteBval != null && suiteBval.equals("128")){
			debug.trace("server", className, methodName, "SuiteB is 128 setting SHA256 and SHA384.");
			ecCipherSuitesList.add("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
			ecCipherSuitesList.add("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
		}else if(suiteBval != null && suiteBval.equals("192")){
			debug.trace("server", className, methodName, "SuiteB is 192 setting and SHA384.");
			ecCipherSuitesList.add("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
		}else{
			debug.trace("server", className, methodName, "SuiteB is false setting and default ciphers.");
			ecCipherSuitesList.add("SSL_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
			ecCipherSuitesList.add("SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
			ecCipherSuitesList.add("SSL_ECDH_ECDSA_WITH_AES_128_GCM_SHA256");
			ecCipherSuitesList.add("SSL_ECDH_ECDSA_WITH_AES_128_CBC_SHA256");
			ecCipherSuitesList.add("SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
			ecCipherSuitesList.add("SSL_ECDH_ECDSA_WITH_AES_128_CBC_SHA");
			ecCipherSuitesList.add("SSL_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA");
			ecCipherSuitesList.add("SSL_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA");
		}
		debug.trace("server", className, methodName, "converting cipher list to array");
		// Built from a HashSet, so the order of the returned suites is not defined.
		cipherSuiteArray = new String[ecCipherSuitesList.size()];
		ecCipherSuitesList.toArray(cipherSuiteArray);
		debug.exit("server", className, methodName);
		return cipherSuiteArray;
	}
	
	/**
	 * Normalizes suiteB by trimming, persists the related settings through config.write(), and
	 * publishes the final value as a JSSE system property.
	 */
	private void setSuiteBComplience() throws KLMException{
		String methodName = "setSuiteBComplience()";
		debug.entry("server", className, methodName);
		
		if(isSuiteBSet){
			debug.trace("server", className, methodName, "Suite B compliance already set.");
			debug.exit("server", className, methodName);
			return;
		}
		String suiteBval = (String) config.get(KEY_SUITE_B);
		debug.trace("server", className, methodName, "suiteB:"+suiteBval);
		
		if(suiteBval != null){
			suiteBval = suiteBval.trim();
		}
		
		// Only "128" or "192" count as Suite B. For example, " 192 " trims to "192", which forces
		// TLSv1.2, SHA-2 signatures and a 384-bit EC key size.
		if(suiteBval != null && (suiteBval.equals("128") || suiteBval.equals("192"))){
			debug.trace("server", className, methodName, "Valid suiteB value found, Setting it to System environment.");
			config.add("requireSHA2Signatures", "true");
			config.add("autoScaleSignatureHash", "true");
			config.add("TransportListener.ssl.protocols", "TLSv1.2");
			
			debug.trace("server", className, methodName, "Complience - "+KEY_SUITE_B + " :" + suiteBval);
			
			if(suiteBval.equals("192")){
				config.add("useThisECKeySize", "384");
			}else{
				config.add("useThisECKeySize", "256");
			}
			config.write();
		}else{
			debug.trace("server", className, methodName, "Invalid suiteB value found, SuiteB value set to false.");
			// Every other value, including null, becomes the literal "false", and any stored EC
			// key size is deleted.
			suiteBval = "false";
			config.delete("useThisECKeySize");
			config.write();
		}
		
		// Set after the config writes, so the property is written only when no earlier Config call
		// threw.
		System.setProperty("com.ibm.jsse2."+ KEY_SUITE_B, suiteBval);
		isSuiteBSet = true;
		debug.exit("server", className, methodName);
	}
	
	/**
	 * Keeps array positions; null entries stay null and are later treated as vulnerable by
	 * isCipherVulnerable.
	 */
	private String[] trimCipherValues(String[] cipherValues) {
		String methodName = "trimCipherValues(String[] cipherValues)";
		debug.entry("server", className, methodName);
		String[] retVal = new String[cipherValues.length];
		for(int loop=0;loop<cipherValues.length;loop++){
			if(cipherValues[loop] != null){
				retVal[loop] = cipherValues[loop].trim();
			}
		}
		debug.exit("server", className, methodName);
		return retVal;
	}
	
	/**
	 * Creates the SSLSocketFactory for the configured protocol using the
	 * IBMJSSE2 provider.
	 * 
	 * @param kms
	 * @param tms
	 * @return SSLSocketFactory
	 * @throws NoSuchProviderException
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	public SSLSocketFactory getSocketFactory(KeyManager[] kms,
			TrustManager[] tms) throws NoSuchAlgorithmException,
			NoSuchProviderException, KeyManagementException {
		String methodName = "getSocketFactory(KeyManager[] kms, TrustManager[] tms )";
		debug.entry("server", className, methodName);
		
		SSLSocketFactory factory = null;
		SSLContext context = null;
			// Throws NoSuchProviderException when IBMJSSE2 is not installed, and
			// NoSuchAlgorithmException when it does not support the configured protocol name.
			context = SSLContext.getInstance(protocol, "IBMJSSE2");
			debug.trace("server", className, methodName, "SSLContext instanciated.");
	
			// A null SecureRandom makes JSSE use its default source of randomness.
			context.init(kms, tms, null);
			factory = context.getSocketFactory();
	
			debug.exit("server", className, methodName);
			return factory;
	}

	/**
	 * Creates and configures the SSLServerSocket listening on the given port.
	 * 
	 * @param port
	 * @param kms
	 * @param tms
	 * @return SSLServerSocket for the server
	 * @throws KLMException
	 *             occurs when a creating of socket fails.
	 */
	public SSLServerSocket openSSLServerSocket(int port, KeyManager[] kms,
			TrustManager[] tms) throws KLMException {
		String methodName = "openSSLServerSocket( int port,KeyManager[] kms, TrustManager[] tms )";
		debug.entry("server", className, methodName);
		debug.trace("server", className, methodName, "SSLServerSocket to create on port :" + port);
		SSLServerSocket ssl_server_sock = null;
		SSLServerSocketFactory factory = null;
		SSLContext context = null;
		

		try {
			context = SSLContext.getInstance(protocol,"IBMJSSE2");
			debug.trace("server", className, methodName, "SSLContext instanciated.");
			context.init(kms, tms, null);
			factory = context.getServerSocketFactory();
			// Binds the given port with a backlog of 1000 pending connections.
			ssl_server_sock = (SSLServerSocket) factory.createServerSocket(port,1000);
			debug.trace("server", className, methodName, "SSLServerSocket on port:" + port + " created.");
	
			// Cipher suites and client authentication are applied before the socket is returned,
			// so callers never receive an unconfigured listener.
			this.configureSocket(ssl_server_sock);
			debug.trace("server", className, methodName, "SSLServerSocket on port:" + port + " configured.");
	
			debug.exit("server", className, methodName);
			return ssl_server_sock;
		} catch (Exception ex) {
			// Any failure, from provider lookup to binding the port, reaches the caller wrapped in
			// a single KLMException.
			throw new KLMException(ex);
		} 
	}

	/**
	 * Looks up the full key first, then the key with its first dotted segment removed, so
	 * "TransportListener.ssl.clientauthentication" falls back to "ssl.clientauthentication". A key
	 * without a dot is looked up twice unchanged, because indexOf returns -1 and -1 + 1 is 0.
	 */
	private Object initProp(Config config, String key) throws KLMException {
		Object value = config.get(key);
		if (value == null) {
			value = config.get(key.substring(key.indexOf(".") + 1));
			if (value == null)
				debug.trace("transport", this.getClass().getName(), "initProp", key + " value can not be found in config");
			else
				debug.trace("transport", this.getClass().getName(), "initProp", key + "=" + value);
		}

		return value;
	}

	/**
	 * The method configure the SSLServerSocket that will contain SSL protocol
	 * limit the Cipher suites
	 * 
	 * @param ss
	 */
	public void configureSocket(SSLServerSocket ss) {
		String methodName = "configureSocket(SSLServerSocket ss)";
		debug.entry("server", className, methodName);
		String[] preferredCipherSuites = null;

		// A missing setting or "JSSE_ALL", in any case, starts from the suites the socket already
		// has enabled; otherwise the configured list replaces them.
		if (preferedSuitesStr == null
				|| preferedSuitesStr.equalsIgnoreCase("JSSE_ALL")) {
			preferredCipherSuites = ss.getEnabledCipherSuites();
		} else {
			preferredCipherSuites = this
					.splitStringToArray(preferedSuitesStr);
		}

		// The result is null when every suite is filtered out, and it is passed unchecked to
		// printCipherSuites and setEnabledCipherSuites.
		String[] safeCS = getSafeCipherSuites(preferredCipherSuites);

		debug.trace("server", className, methodName, "Enable cipher suite on socket listening on port :" + ss.getLocalPort());
		printCipherSuites(safeCS);
		ss.setEnabledCipherSuites(safeCS);
		Object value = null;
		try {
			// A failed config read is treated like a missing value and leaves client
			// authentication untouched.
			value = initProp(config, ATTR_CLIENTAUTHN);
		} catch (Exception ex) {
			value = null;
		}

		if (value != null) {
			try {
				// 0 means no client certificate, 1 requests one, 2 requires one; other integers
				// change nothing, and a non-numeric value is only traced.
				int temp = (new Integer((String) value)).intValue();
				switch (temp) {
				case 0:
					break;
				case 1:
					ss.setWantClientAuth(true);
					break;
				case 2:
					ss.setNeedClientAuth(true);
					break;
				default:
					break;
				}
			} catch (NumberFormatException ex) {
				debug.trace("transport", "SSLListener", "configServerSocket",
						ex);
			}
		}
		debug.exit("server", className, methodName);
	}

	/**
	 * The method configure the SSLsocket that will contain SSL protocol limit
	 * the Cipher suites as well as setting the set soTimeout for the socket
	 * 
	 * @param ss
	 */
	public void configureAgentSocket(SSLSocket ss) {

		// ss is an SSLSocket, so this calls the client overload, which sets cipher suites only.
		this.configureSocket(ss);
		// Set the soTimeout
		Integer timeout = 10000; //by default 10 sconds

		try {
			// The configured value is in minutes, so "5" becomes 5 * 60 * 1000 = 300000 ms. Values
			// above 35791 exceed the int range and wrap around. A non-numeric value keeps the
			// 10000 ms default.
			String strTimeOut = (String) config.get(CLIENT_SOCKET_TIMEOUT);

			if (strTimeOut != null && !strTimeOut.isEmpty()) {
				try {
					// configured value is in minutes
					timeout = Integer.valueOf(strTimeOut.trim()).intValue()
							* 60 * 1000;
				} catch (NumberFormatException e) {
					debug.warning("audit", className,
							"configureAgentSocket", "Timeout not a number", e);
				}
			}

			// Reached only when the config read succeeds; if config.get throws, the socket keeps
			// its existing timeout rather than the 10000 ms default.
			ss.setSoTimeout(timeout);

		} catch (KLMException e) {
			debug.warning("audit", className, "configureAgentSocket",
					"Not able to read client.socket.timeout", e);
		} catch (SocketException e) {
			debug.warning("audit", className, "configureAgentSocket",
					"Not able to set client.socket.timeout", e);
		}

	}

	/**
	 * The method configure the SSLsocket that will contain SSL protocol limit
	 * the Cipher suites and verifies there are no weak Cipher suites the
	 * ones.
	 * 
	 * @param ss
	 */
	public void configureSocket(SSLSocket ss) {
		String methodName = "configureSocket(SSLSocket ss)";
		debug.entry("server", className, methodName);
		String[] preferredCipherSuites = null;

		if (preferedSuitesStr == null
				|| preferedSuitesStr.equalsIgnoreCase("JSSE_ALL")) {
			preferredCipherSuites = ss.getEnabledCipherSuites();
		} else {
			preferredCipherSuites = this.splitStringToArray(preferedSuitesStr);
		}

		String[] safeCS = getSafeCipherSuites(preferredCipherSuites);

		debug.trace("server", className, methodName, "Enable cipher suite on socket connecting to address :" + ss.getRemoteSocketAddress() + " and port: "+ss.getPort());
		printCipherSuites(safeCS);
		ss.setEnabledCipherSuites(safeCS);
		
		debug.exit("server", className, methodName);
	}

	private String[] getSafeCipherSuites(String[] preferredCipherSuites) {
		String methodName = " getSafeCipherSuites(String[] preferredCipherSuites)";
		// Extra elliptic-curve suites are added only for "SSL_TLSv2" or "TLSv1.2", matched
		// case-insensitively. They are appended before filtering, so the vulnerable list can still
		// remove them.
		if(protocol.equalsIgnoreCase("SSL_TLSv2") || protocol.equalsIgnoreCase("TLSv1.2")){
			debug.trace("server", className, methodName, "Adding additional cipher suites as protocol is SSL_TLSv2.");
			preferredCipherSuites = addAdditionalCipherSuites(preferredCipherSuites);
			debug.trace("server", className, methodName, "Additional cipher suites added to array.");
		}
		debug.trace("server", className, methodName, "Removing vulnerable cipher suites.");
		String[] safeCS = removeVulnerableCiphers(preferredCipherSuites);
		debug.trace("server", className, methodName, "Removed vulnerable cipher suites.");
		debug.exit("server", className, methodName);
		return safeCS;
	}

	private void printCipherSuites(String[] cs) {
		String methodName = "printCipherSuites(String[] cs )";
		debug.entry("server", className, methodName);
		StringBuffer sb = new StringBuffer();
		// Each suite is traced on its own line.
		for (int element = 0; element < cs.length; element++)
			sb.append(cs[element] + "\n");
		debug.trace("server", className, methodName, sb.toString());
		debug.exit("server", className, methodName);
	}

	/**
	 * Splits a comma or semicolon separated list into trimmed values.
	 * 
	 * @param csList
	 * @return String[], empty when the list is null or blank
	 */
	public String[] splitStringToArray(String csList) {
		String methodName = "splitStringToArray(String csList)";
		debug.entry("server", className, methodName);
		debug.trace("server", className, methodName, "csList : " + csList);
		String splitedData[] = null;
		// Null or blank input yields an empty array, so the vulnerable list and patterns become
		// empty and filter nothing.
		if (csList == null || csList.trim().length() == 0) {
			splitedData = new String[0];
			return splitedData;
		}

		debug.trace("server", className, methodName, "delimeter : ' (,) or (;) ' found ");
		String patternStr = "[,;]";

		// "a, b;c" becomes ["a","b","c"]. Trailing empty entries are dropped by String.split, but
		// an inner ",," leaves an empty string in the array.
		splitedData = csList.split(patternStr);
		splitedData = trimCipherValues(splitedData);

		debug.trace("server", className, methodName, "splitedData : " + splitedData);
		debug.exit("server", className, methodName);
		return splitedData;

	}
	
	private String[] addAdditionalCipherSuites(String[] enabledCS) {
		String methodName = "addAdditionalCipherSuites(String[] enabledCS)";
		debug.entry("server", className, methodName);
		debug.trace("server", className, methodName, "input length enabledCS : " + enabledCS.length);
		String[] ecCipherSuites = getAdditionalCiphers();
		// Concatenates without removing duplicates, so a suite already present can appear twice.
		String[] retCiphers = new String[enabledCS.length+ecCipherSuites.length];
		System.arraycopy(enabledCS, 0, retCiphers, 0, enabledCS.length);
		System.arraycopy(ecCipherSuites, 0, retCiphers, enabledCS.length, ecCipherSuites.length);
		debug.exit("server", className, methodName);
		return retCiphers;
	}

	private String[] removeVulnerableCiphers(String[] ciphers) {
		String methodName = "removeVulnerableCiphers(String[] ciphers)";
		debug.entry("server", className, methodName);
		List<String> filterSuits = new ArrayList<String>();
		String[] retVal = null;
		String suite = null;
		for (int i = 0; i < ciphers.length; i++) {
			suite = ciphers[i];
			if (!isCipherVulnerable(suite)) {
				// If cipher suit not vulnerable then add it to the list
				debug.trace("server", className, methodName, "adding to safe list:" + suite);
				filterSuits.add(suite);
			}
		}
		// When no suite survives, retVal stays null instead of becoming an empty array.
		if (filterSuits.size() > 0) {
			String[] suitesStr = new String[filterSuits.size()];
			retVal = filterSuits.toArray(suitesStr);
		}
		debug.exit("server", className, methodName);
		return retVal;
	}

	/**
	 * Checks a cipher suite against the configured vulnerable cipher list and
	 * vulnerable patterns. A null suite counts as vulnerable.
	 * 
	 * @param cipherSuite
	 * @return boolean
	 */
	private boolean isCipherVulnerable(String cipherSuite) {

		String methodName = "isCipherVulnerable(String cipherSuite)";
		debug.entry("server", className, methodName);
		boolean isVulnerable = false;

		if (cipherSuite == null) {
			return true;
		}

		// Exact names are checked first, ignoring case; a match returns at once without the exit
		// trace.
		for (int index = 0; index < vulnerableCipherList.length; index++) {
			if (cipherSuite.equalsIgnoreCase(vulnerableCipherList[index])) {
				isVulnerable = true;
				debug.trace("server", className, methodName, "Cipher matches with vulnerable list : " + cipherSuite);
				return isVulnerable;
			}
		}

		// Patterns match as case-sensitive substrings, so "RC4" catches "SSL_RSA_WITH_RC4_128_SHA"
		// but "rc4" would not.
		for (int index = 0; index < vulnerablePattern.length; index++) {
			if (cipherSuite.indexOf(vulnerablePattern[index]) != -1) {
				isVulnerable = true;
				debug.trace("server", className, methodName, "cipher paches with vulnerable pattern:" + cipherSuite);
				return isVulnerable;
			}
		}
		
		debug.exit("server", className, methodName);
		return isVulnerable;
	}
}
