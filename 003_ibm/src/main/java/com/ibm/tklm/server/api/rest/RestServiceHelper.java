/*
 * Sends JSON requests over HTTPS to a remote key server instance and manages the login token those
 * requests need. login posts the credentials and returns the UserAuthId token. executeRESTService
 * builds the https URL, sets the method and headers, adds the token as an Authorization header
 * when one is given, and builds a socket factory from a trust manager loaded with stored
 * certificates. If the first login fails its TLS handshake, the remote certificate is added for a
 * host in the local instance's cluster and the login is retried once. The WithLogin variants wrap
 * a single call in login and, optionally, logout.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.util.rest.AllHostnameVerifier;
import com.ibm.tklm.common.util.rest.NullTrustManager;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.server.api.TKLMMultiMasterTrustManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class RestServiceHelper {
	
	protected static KMSDebug debug = KMSDebug.getDebug();

    private static final String CLASS_NAME = RestServiceHelper.class.getName();
	
    // KMIP protocols for listener socket
    public static final String ATTR_LISTENER_PROTOCOLS    = "TransportListener.ssl.protocols";
    /**
     * Fallback protocol name used by both connection methods when the config has no value for
     * ATTR_LISTENER_PROTOCOLS.
     */
    public static final String DEFAULT_KMIP_PROTOCOLS     = "TLSv1.2";

	// do not allow instantiation
	private RestServiceHelper() {
	}
	
	/**
	 * Returns the UserAuthId value from the login response. A non-200 status surfaces as an
	 * Exception from executeRESTService, and a second handshake failure on the retry propagates to
	 * the caller.
	 */
	public static String login(String hostname, int port, String userId, String password) throws Exception {
		final String METHOD_NAME = "login(hostname,port,userId,password)";
		
		JSONObject cred = new JSONObject();
		cred.put("userid", userId);
		cred.put("password", password);
	
		JSONObject jsonObject = null;
		try {
			jsonObject = (JSONObject)executeRESTService(hostname, port, "SKLM/rest/v1/ckms/login", 
					"POST", cred, null);
		}catch(SSLHandshakeException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Remote host certificate not present");
			// The local host name finds this server's own instance record, whose cluster and user
			// name drive the trust update. Without that record the login cannot go on, so a
			// KLMException is thrown.
			KMTMultiMasterInstance instance = APIUtil.getDataStore().getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
			if(instance == null) {
				throw new KLMException("CTGKM2990E", new Object[] {InetAddress.getLocalHost().getHostName()});
			}
			String clusterName = instance.getClusterName();
			String user = instance.getSklmUserName();
			List<KMTMultiMasterInstance> instances = APIUtil.getDataStore().getInstancesForCluster(clusterName);
			KLMUserSession userSession = new KLMUserSession(user);
			// The certificate is added only when the target hostname equals the stored name of an
			// instance in the same cluster. An address spelled differently from the stored one is
			// not added, and the retry below fails again.
			for (KMTMultiMasterInstance currentInstance : instances) {
				if (hostname.equals(currentInstance.getIpHostname())) {
					MultimasterUtil.addTrustedCertificate(userSession, hostname, port);
					break;
				}
			}
			// Retried only once. Each call builds a fresh trust manager and calls
			// setupTrustedCerts, so the retry can see the certificate added above.
			jsonObject = (JSONObject)executeRESTService(hostname, port, "SKLM/rest/v1/ckms/login", 
					"POST", cred, null);
		}
		
		// Returns null if the response has no UserAuthId key.
		return (String) jsonObject.get("UserAuthId");
	}
	
	public static String logout(String hostname, int port, String userAuthId) throws Exception {

		JSONObject cred = new JSONObject();
		cred.put("userAuthId", userAuthId);
		JSONObject jsonObject = (JSONObject)executeRESTService(hostname, port, "SKLM/rest/v1/ckms/logout", 
				"DELETE", cred, null);
		// Returns whatever the server puts under logout. verifyLogin and
		// executeRESTServiceWithLogin do not check this result.
		return (String)jsonObject.get("logout");
	}

	/**
	 * Returns true when login succeeds and throws otherwise, so it never returns false. The
	 * finally block logs out so the token is not left open, and a logout failure replaces the
	 * result with its own exception.
	 */
	public static boolean verifyLogin(String hostname, int port, String userId, String password) throws Exception {
		
		String userAuthId = null;
		try {
			userAuthId = login(hostname, port, userId, password);
			return true;
		}finally {
			if (userAuthId != null) {
				logout(hostname, port, userAuthId);
			}
		}
	}
	
	public static String getServerURL(String hostname, int port) {
		String serverAddress = hostname + (port == -1 ? "" : ":" + port);
		return "https://" + serverAddress;
	}
	
	/**
	 * Bounds the token's life to one call: a failing request still triggers logout in finally.
	 * However, a logout exception would hide the request's own result or exception.
	 */
	public static JSONArtifact executeRESTServiceWithLogin(String hostname, int port, String restURL, String method, JSONArtifact input,
			String userId, String password) throws Exception 
	{
		String userAuthId = null;
		try {
			userAuthId = login(hostname, port, userId, password);
			return executeRESTService(hostname, port, restURL, method, input, userAuthId);
		}finally {
			if (userAuthId != null) {	
				logout(hostname, port, userAuthId);
			}
		}
	}
	
	/**
	 * Leaves the session open and does not return the token, so the caller cannot log it out.
	 */
	public static JSONArtifact executeRESTServiceWithoutLogout(String hostname, int port, String restURL, String method, JSONArtifact input,
			String userId, String password) throws Exception 
	{
		String userAuthId = login(hostname, port, userId, password);
		return executeRESTService(hostname, port, restURL, method, input, userAuthId);
	}

	public static JSONArtifact executeRESTService(String hostname, int port, String restURL, String method, JSONArtifact input, 
			String userAuthId) throws Exception {
		
		final String METHOD_NAME = "executeRESTService(hostname, port, restURL,  method, input, userAuthId)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "hostname=" + hostname);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "port=" + port);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "restURL=" + restURL);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "method=" + method);
		if(input != null && !restURL.endsWith("login")) {
		}
		
		// Adds a leading slash only when it is missing, so "SKLM/rest/v1/ckms/login" and
		// "/SKLM/rest/v1/ckms/login" give the same URL.
		restURL = restURL.startsWith("/") ? restURL : "/" + restURL;
		URL url = new URL(getServerURL(hostname, port) + restURL);
		HttpsURLConnection httpsURLConn = (HttpsURLConnection) url.openConnection();

		httpsURLConn.setRequestProperty("Content-Type", "application/json");
		httpsURLConn.setRequestProperty("Accept", "application/json");
		// Method names match case-insensitively. Any other value falls back to GET, which leaves
		// doOutput off, so passing input with GET makes getOutputStream throw.
		if (method.equalsIgnoreCase("POST")) {
			httpsURLConn.setRequestMethod("POST");
			httpsURLConn.setDoOutput(true);
			httpsURLConn.setDoInput(true);
		} else if (method.equalsIgnoreCase("PUT")) {
			httpsURLConn.setRequestMethod("PUT");
			httpsURLConn.setDoOutput(true);
			httpsURLConn.setDoInput(true);
		} else if (method.equalsIgnoreCase("DELETE")) {
			httpsURLConn.setRequestMethod("DELETE");
			httpsURLConn.setDoOutput(true);
			httpsURLConn.setDoInput(true);
		} else {
			httpsURLConn.setRequestMethod("GET");
		}
		if (userAuthId != null) {
			// Carries the token returned by login. login itself passes null, so it sends no
			// header.
			httpsURLConn.setRequestProperty("Authorization", "SKLMAuth userAuthId="+userAuthId);
		}
		
		httpsURLConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		
		// The protocol string, such as TLSv1.2, selects the SSLContext. A name the JVM does not
		// support makes getInstance throw NoSuchAlgorithmException.
		Config config = TKLMUtil.getConfig(true);
		String protocol = (String) config.get(ATTR_LISTENER_PROTOCOLS);
		if(protocol == null) {
			protocol = DEFAULT_KMIP_PROTOCOLS;
		}
		
		SSLContext sslContext = SSLContext.getInstance(protocol);
		// A new trust manager is built for each call, and setupTrustedCerts runs before init so
		// the context uses the stored certificates. A peer outside them fails with
		// SSLHandshakeException, which login catches.
		TKLMMultiMasterTrustManager trustMgr = new TKLMMultiMasterTrustManager();
        trustMgr.setupTrustedCerts();
        trustMgr.getAcceptedIssuers();
        sslContext.init(null, new TrustManager[] { trustMgr }, null);
        httpsURLConn.setSSLSocketFactory(sslContext.getSocketFactory());

		// Writes the artifact's JSON text in the platform default charset. The writer is flushed,
		// and the request completes when getResponseCode runs below.
		if (input != null) {
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(httpsURLConn.getOutputStream());
			outStreamWriter.write(input.toString());
			outStreamWriter.flush();
		}

		int HttpResult = httpsURLConn.getResponseCode();
		// Only status 200 is parsed as UTF-8 JSON and returned. Any other status, including 201 or
		// 204, throws an Exception that carries the HTTP reason phrase.
		if (HttpResult == httpsURLConn.HTTP_OK) 
		{
			JSONArtifact json = JSON.parse(new InputStreamReader(httpsURLConn.getInputStream(), "utf-8"));
			if(json != null) {
		    	debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=" + json.serialize(true));
			}else {
		    	debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=null");		        		
			}
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return json;
		}

		debug.trace("server", CLASS_NAME, METHOD_NAME, "httpsURLConn.getResponseCode()=" + (httpsURLConn.getResponseCode()));		
		debug.exit("server", CLASS_NAME, METHOD_NAME);		        		
		throw new Exception(httpsURLConn.getResponseMessage());
	}
	
	/**
	 * Uses NullTrustManager for the handshake and returns the first certificate its
	 * getAcceptedIssuers reports, whether connect succeeds or throws. An empty array raises
	 * ArrayIndexOutOfBoundsException, and the port is always appended, so -1 is not handled here.
	 */
	public static X509Certificate executeRESTGetHostCertificate(String hostname, int port) throws Exception {
			
		URL url = new URL("https://" + hostname + ":" + port);
		HttpsURLConnection httpsURLConn = (HttpsURLConnection) url.openConnection();
		
		Config config = TKLMUtil.getConfig(true);
		String protocol = (String) config.get(ATTR_LISTENER_PROTOCOLS);
		if(protocol == null) {
			protocol = DEFAULT_KMIP_PROTOCOLS;
		}
	
		SSLContext sslContext = SSLContext.getInstance(protocol);
		NullTrustManager trustMgr = new NullTrustManager();
		sslContext.init(null, new TrustManager[] { trustMgr }, null);
		httpsURLConn.setSSLSocketFactory(sslContext.getSocketFactory());
		
		try {
			httpsURLConn.connect();
		}
		catch (Exception e) {
			return trustMgr.getAcceptedIssuers()[0];
		}
		
		return trustMgr.getAcceptedIssuers()[0];
	}

}
