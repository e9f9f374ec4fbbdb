/*
 * Calls the server's REST API over HTTPS with JSON bodies and manages the session that API needs.
 * login posts credentials and returns a UserAuthId, which executeRESTService then sends in an
 * Authorization header, and logout ends that session. The combined helpers run login, the call
 * and, where they close the session, logout in that order. Each request builds its own SSLContext
 * from the configured protocol and a freshly loaded multi-master trust manager. When login hits a
 * handshake failure, it adds the remote host's certificate if that host belongs to the local
 * cluster, then retries once.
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

public class RestServiceHelper  {
	/**
	 * Shared by all static methods for entry, exit and trace logging under the "server" component.
	 */
	protected static KMSDebug debug = KMSDebug.getDebug();
	private static final String CLASS_NAME = RestServiceHelper.class.getName();

	private RestServiceHelper() {

	}
	
    /**
     * Configuration key read for the protocol name passed to SSLContext.getInstance; when the key
     * is absent, DEFAULT_KMIP_PROTOCOLS is used instead.
     */
    public final static String ATTR_LISTENER_PROTOCOLS = "TransportListener.ssl.protocols";	
    public final static String DEFAULT_KMIP_PROTOCOLS = "TLSv1.2";
    
    /**
	 * This method logs in to the server and returns the UserAuthId	
	 * @param hostname 
	 * @param port
	 * @param userId
	 * @param password
	 * @return UserAuthId
     * @throws KLMException
	 */
	public static String login (String hostname, int port, String userId, String password) throws Exception  {		
		String METHOD_NAME = "login(hostname,port,userId,password)";		
			JSONObject cred = new JSONObject();
			
			cred.put("userid", userId);
			cred.put("password", password);
			
	        JSONObject jsonObject = null;
	        try {
	        	// userAuthId is null here, so executeRESTService sets no Authorization header on
	        	// the login request.
	        	jsonObject = (JSONObject)executeRESTService(
	    	    		hostname,
	    	    		port,
	    	    		"SKLM/rest/v1/ckms/login",  // REST api
	    	    		"POST",            // GET, POST, PUT
	    	    		cred,				// null when not given
	    	    		null               // null when not given
	        			);
	        } catch (SSLHandshakeException e) {	        	
	        	// The handshake failure is treated as the remote certificate being absent. The
	        	// code finds the local host's cluster and adds the remote certificate only when
	        	// hostname equals a member's getIpHostname() by exact string comparison.
	        	debug.trace("server", CLASS_NAME, METHOD_NAME, "Remote host certificate not present");
	        	KMTMultiMasterInstance instance = APIUtil.getDataStore().getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
	        	// If the local host name is not a registered instance, login fails with CTGKM2990E
	        	// naming that host name.
	        	if (instance == null) throw new KLMException("CTGKM2990E", new Object[] {InetAddress.getLocalHost().getHostName()});
	        	String clusterName = instance.getClusterName();
				String user = instance.getSklmUserName();
				List<KMTMultiMasterInstance> instances = APIUtil.getDataStore().getInstancesForCluster(clusterName);
				// The session is built from the local instance's configured user name and is used
				// only to add the certificate.
				KLMUserSession userSession = new KLMUserSession(user);
				for (KMTMultiMasterInstance memberInstance: instances) {
					if (hostname.equals(memberInstance.getIpHostname())) {
						MultimasterUtil.addTrustedCertificate(userSession, hostname, port);
						break;
					}
				}
	        	// The retry happens whether or not a certificate was added; a second handshake
	        	// failure propagates to the caller.
	        	jsonObject = (JSONObject)executeRESTService(
	    	    		hostname,
	    	    		port,
	    	    		"SKLM/rest/v1/ckms/login",  // REST api
	    	    		"POST",            // GET, POST, PUT
	    	    		cred,				// null when not given
	    	    		null               // null when not given	   

	        			);
	        }

			// Gives null if the response has no UserAuthId field; a non-200 response never gets
			// here because executeRESTService throws.
			return (String)jsonObject.get("UserAuthId");
		
	}



	/**
	 * This method logs out of the server	
	 * @param hostname 
	 * @param port
	 * @param userAuthId
	 * @return
     * @throws KLMException
	 */
	public static String logout (String hostname, int port, String userAuthId) throws Exception {
			JSONObject cred = new JSONObject();
			
			cred.put("userAuthId", userAuthId);

	        // The session id travels only in the DELETE body; null is passed as userAuthId, so no
	        // Authorization header is set.
	        JSONObject jsonObject = (JSONObject)executeRESTService(
	        		hostname,
	        		port,
	        		"SKLM/rest/v1/ckms/logout",  // REST api
	        		"DELETE",            // GET, POST, PUT
	        		cred,				// null when not given
	        		null               // null when not given	   

	    				);

			// Returns the response's logout field, or null if the response has none.
			return (String)jsonObject.get("logout");

		
	}

	/**
	 * This method verifies the login to the server
	 * @param hostname 
	 * @param port
	 * @param userId
	 * @param password
	 * @return true if UserAuthId is not null (can login)
     * @throws KLMException
	 */
	public static boolean verifyLogin (String hostname, int port, String userId, String password)  throws Exception {
		String userAuthId = null;
		try {
			userAuthId = login(hostname,port,userId,password);

			// True as soon as login returns, even if the returned id is null; a rejected login
			// shows up as an exception, never as false.
			return true;
		} finally {
			// Logs out only when an id was obtained, so a failed login leaves nothing to close.
			if (userAuthId != null)
			logout(hostname,port,userAuthId);			
		}
	}

	/**
	 * This method returns the server URL
	 * @param hostname 
	 * @param port
	 * @return the server URL
	 */
	public static String getServerURL(String hostname, int port) {
		String url = "https://";
		String standardPort = (port==-1) ? "" : ":" + port;
		String serverAddress = hostname + standardPort;
		url += serverAddress; 
		return url;
	}

	/**
	 * This method logs in, executes the given REST api and
	 * then logs out
	 * @param hostname
	 * @param port
	 * @param restURL
	 * @param method
	 * @param input
	 * @param user
	 * @param password
	 * @return a JSONAritifact object
	 */
	static public JSONArtifact executeRESTServiceWithLogin(String hostname, int port, String restURL,  String method, JSONArtifact input, String user, String password) throws Exception {
		String userAuthId = null;

		try {
			userAuthId = RestServiceHelper.login(hostname,port,user,password);

			JSONArtifact jsonResultObject = RestServiceHelper.executeRESTService(hostname, port, restURL, method, input, userAuthId);

			return jsonResultObject;
		} finally {
			if (userAuthId != null)
			logout(hostname,port,userAuthId);			
		}

	}

	/**
	 * This method logs in and executes the given REST api
	 * without logging out
	 * @param hostname
	 * @param port
	 * @param restURL
	 * @param method
	 * @param input
	 * @param user
	 * @param password
	 * @return a JSONAritifact object
	 */
	static public JSONArtifact executeRESTServiceWithoutLogout(String hostname, int port, String restURL,  String method, JSONArtifact input, String user, String password) throws Exception {
		// The session created here stays open, and its id is not returned to the caller.
		String userAuthId = RestServiceHelper.login(hostname,port,user,password);
		JSONArtifact jsonResultObject = RestServiceHelper.executeRESTService(hostname, port, restURL, method, input, userAuthId);

		return jsonResultObject;
	}

	/**
	 * This method executes the given REST api
	 * @param hostname 
	 * @param port
	 * @param restURL
	 * @param method	//POST, PUT, DELETE, GET=default
	 * @param input
	 * @param userAuthId
	 * @return a JSONAritifact object
     * @throws KLMException
	 */
	static public JSONArtifact executeRESTService(String hostname, int port, String restURL,  String method, JSONArtifact input, String userAuthId) 
			throws Exception {
		String METHOD_NAME = "executeRESTService(hostname, port, restURL,  method, input, userAuthId)";

		debug.entry("server", CLASS_NAME, METHOD_NAME);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "hostname=" + hostname);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "port=" + port);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "restURL=" + restURL);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "method=" + method);

		if (input != null && !restURL.endsWith("login")) {
		}
		// Ensures exactly one slash joins host and path: "SKLM/rest/v1/ckms/login" becomes
		// "/SKLM/rest/v1/ckms/login", and a path already starting with "/" is kept as is.
		restURL = restURL.startsWith("/") ? restURL : "/"+restURL;
		URL url = new URL(getServerURL(hostname,port) + restURL);

		HttpsURLConnection httpsURLConn = (HttpsURLConnection)url.openConnection();
		httpsURLConn.setRequestProperty ("Content-Type", "application/json");
		httpsURLConn.setRequestProperty ("Accept", "application/json");
		// POST, PUT and DELETE, matched in any case, enable output so a body can be written. Any
		// other method value is sent as GET with output left disabled.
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
		} else  {// GET
			httpsURLConn.setRequestMethod("GET");
		}
		
		if (userAuthId != null) {
			httpsURLConn.setRequestProperty ("Authorization", "SKLMAuth userAuthId=" + userAuthId);
		}
		httpsURLConn.setHostnameVerifier (HttpsURLConnection.getDefaultHostnameVerifier());

		// The protocol is re-read from configuration on every request, so a configuration change
		// applies to the next call.
		Config  config = TKLMUtil.getConfig(true);
		String protocol  = (String) config.get(ATTR_LISTENER_PROTOCOLS);
		            
		if (protocol == null ) {
			protocol = DEFAULT_KMIP_PROTOCOLS;
		}
		
		// A new context and trust manager are created per request, and setupTrustedCerts runs
		// before init so the context uses the trusted certificates loaded at that point.
		SSLContext sslContext = SSLContext.getInstance(protocol);
		TKLMMultiMasterTrustManager trustMgr = new TKLMMultiMasterTrustManager();
		trustMgr.setupTrustedCerts();
		trustMgr.getAcceptedIssuers();

		sslContext.init( null, new TrustManager[]{trustMgr}, null ); 
		httpsURLConn.setSSLSocketFactory(sslContext.getSocketFactory()); 
			
		// The body is written as the JSON text of input; with null input, nothing is sent.
		if (input != null)
		{
			OutputStreamWriter outStreamWriter = new OutputStreamWriter( httpsURLConn.getOutputStream());

			outStreamWriter.write(input.toString());
			outStreamWriter.flush();
		}
		// Only status 200 counts as success. Any other status, 201 or 204 included, throws an
		// Exception carrying the server's reason phrase, so callers never see a failure body.
		int HttpResult = httpsURLConn.getResponseCode(); 
		if(HttpResult ==HttpsURLConnection.HTTP_OK){    
			// Read as UTF-8; the result may be an object or an array, and login and logout cast it
			// to JSONObject.
			JSONArtifact json = JSON.parse(new InputStreamReader(httpsURLConn.getInputStream(), "utf-8"));

			if (json != null) {
				// The login response carries the session id, so it is not written to the trace
				debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=" + (restURL.endsWith("login") ? "<hidden>" : json.serialize(true)));
			} else {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=null");		

			}
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return json;
		}else
		{
			debug.trace("server", CLASS_NAME, METHOD_NAME, "httpsURLConn.getResponseCode()=" + httpsURLConn.getResponseCode());		
			debug.exit("server", CLASS_NAME, METHOD_NAME);

			throw new Exception(httpsURLConn.getResponseMessage());
		}
	}


	/**
	 * This method connects to the given host and returns
	 * the certificate presented by it
	 * @param hostname 
	 * @param port
	 * @return the host certificate
     * @throws Exception
	 */
	static public X509Certificate executeRESTGetHostCertificate(String hostname, int port) 
			throws Exception {
		
		// The URL has no path and always includes the port, unlike getServerURL, which drops a
		// port of -1.
		URL url = new URL("https://" + hostname +":" + port);

		HttpsURLConnection httpsURLConn = (HttpsURLConnection)url.openConnection();
		Config  config = TKLMUtil.getConfig(true);
		String protocol  = (String) config.get(ATTR_LISTENER_PROTOCOLS);
		            
		if (protocol == null ) {
			protocol = DEFAULT_KMIP_PROTOCOLS;
		}

		SSLContext sslContext = SSLContext.getInstance(protocol);
		NullTrustManager trustMgr = new NullTrustManager();

		sslContext.init( null, new TrustManager[]{trustMgr}, null ); 
		httpsURLConn.setSSLSocketFactory(sslContext.getSocketFactory()); 

		// The certificate is read from the first element of trustMgr.getAcceptedIssuers() whether
		// connect succeeds or throws; the connect exception is not rethrown.
		try {
			httpsURLConn.connect();
		} catch (Exception e) {
			System.out.println("Data" + trustMgr.getAcceptedIssuers()[0]);
			return trustMgr.getAcceptedIssuers()[0];
		}
		return trustMgr.getAcceptedIssuers()[0];

	}
	
	
	
}
