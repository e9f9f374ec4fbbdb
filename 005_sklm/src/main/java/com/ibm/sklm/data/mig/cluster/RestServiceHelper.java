/*
 * Sends JSON requests to a server's REST endpoints and returns the parsed JSON reply. login posts
 * credentials and returns a UserAuthId, which executeRESTService sends in an Authorization header.
 * executeRESTServiceWithLogin wraps a single call in login and logout. executeRESTService always
 * uses HTTPS with a host name verifier and a trust manager from the common rest utility package,
 * while executeHttpRESTService sends the same request over plain HTTP. Any reply status other than
 * 200 becomes an Exception carrying the response message.
 */
package com.ibm.sklm.data.mig.cluster;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class RestServiceHelper {
	private static Logger    logger    = Logger.getLogger();
	private static final String CLASS_NAME = RestServiceHelper.class.getName();

	private RestServiceHelper() {
	}

	/**
	 * Posts the userid and password with no auth header and returns the reply's UserAuthId. A
	 * non-200 reply throws from executeRESTService, and a reply that is not a JSON object throws
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public static String login(String hostname, int httpPort, String sklmUserName, String sklmPassword) throws Exception {
		JSONObject payload = new JSONObject();
		payload.put("userid", sklmUserName);
		payload.put("password", sklmPassword);

		JSONArtifact input = payload;
		JSONObject output = (JSONObject) executeRESTService(hostname,
				httpPort, "SKLM/rest/v1/ckms/login", "POST", input,
				(String) null);
		return (String) output.get("UserAuthId");
	}

	@SuppressWarnings("unchecked")
	public static String logout(String hostname, int httpPort, String userAuthId) throws Exception {
		JSONObject payload = new JSONObject();

		payload.put("userAuthId", userAuthId);
		JSONArtifact input = payload;
		JSONObject output = (JSONObject) executeRESTService(hostname,
				httpPort, "SKLM/rest/v1/ckms/logout", "DELETE", input,
				(String) null);
		return (String) output.get("logout");
	}

	/**
	 * Returns true when login succeeds and then logs out again. A failed login never returns
	 * false: its exception propagates. A failed logout also throws from the finally block.
	 */
	public static boolean verifyLogin(String hostname, int httpPort, String sklmUserName, String sklmPassword) throws Exception {
		String userauthid = null;
		boolean ret = false;
		try {
			userauthid = login(hostname, httpPort, sklmUserName, sklmPassword);
			ret = true;
		} finally {
			if (userauthid != null) {
				logout(hostname, httpPort, userauthid);
			}
		}
		return ret;
	}

	public static String getServerURL(String hostname, int httpPort) {
		return "https://" + hostname + (httpPort == -1 ? "" : (":" + httpPort));
	}
	
	public static String getHttpServerURL(String hostname, int httpPort) {
		return "http://" + hostname + (httpPort == -1 ? "" : (":" + httpPort));
	}

	/**
	 * Logs out in the finally block whenever login produced an id, even if the call threw. A
	 * logout error then replaces the call's own result or exception.
	 */
	public static JSONArtifact executeRESTServiceWithLogin(String hostname, int httpPort, 
			                String restURL, String method, JSONArtifact input, 
			                String sklmUserName, String sklmPassword ) throws Exception {
		String userAuthId = null;
		try {
			userAuthId = login(hostname, httpPort, sklmUserName, sklmPassword);
			return executeRESTService(hostname, httpPort, restURL, method, input, userAuthId);
		} finally {
			if (userAuthId != null) {
				logout(hostname, httpPort, userAuthId);
			}
		}
	}

	/**
	 * The path gets a leading slash when it lacks one, so "SKLM/x" and "/SKLM/x" build the same
	 * URL. POST, PUT and DELETE, in any letter case, enable a body. Any other method string,
	 * including an unknown verb, is sent as GET. A non-null input is written with input.toString()
	 * in the platform default charset, while the reply is read as UTF-8.
	 */
	public static JSONArtifact executeRESTService(String hostname, int httpPort, String restURL,
			String method, JSONArtifact input, String userAuthId)
					throws Exception {
		final String methodName = "executeRESTService(hostname, port, restURL,  method, input, userAuthId)";

		logger.log("hostname="+hostname);
		logger.log("port="+httpPort);
		logger.log("restURL="+restURL);
		logger.log("method="+method);
		final String loggedUrl = (input != null && !restURL.endsWith("login") ? "null" : restURL);
		
		String restURLStr = restURL.startsWith("/") ? restURL : ('/' + restURL);
		URL url = null;

		url = new URL(getServerURL(hostname, httpPort) + restURLStr);
		
		// The cast holds because getServerURL always builds an https URL.
		HttpsURLConnection httpsURLConn = (HttpsURLConnection) url.openConnection();

		httpsURLConn.setRequestProperty("Content-Type", "application/json");
		httpsURLConn.setRequestProperty("Accept", "application/json");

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
			httpsURLConn.setRequestProperty("Authorization", "SKLMAuth userAuthId=" + userAuthId);
		}
		
		httpsURLConn.setHostnameVerifier(new AllHostnameVerifier());

		// A new TLSv1.2 context with default key managers is built on every call.
		SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, new TrustManager[] { new com.ibm.tklm.common.util.rest.NullTrustManager() }, null);
        httpsURLConn.setSSLSocketFactory(sslContext.getSocketFactory());
		
		// The body must be written before getResponseCode, because reading the response code is
		// what completes the request.
		if (input != null) {
			OutputStreamWriter out =  new OutputStreamWriter(httpsURLConn.getOutputStream());			
			out.write(input.toString());
			out.flush();
		}
				
		InputStreamReader in = null;
		// Only 200 counts as success, so 201 or 204 also throw, with the HTTP reason phrase as the
		// message.
		if (httpsURLConn.getResponseCode() == 200) {
			JSONArtifact jArtifact = null;

			in = new InputStreamReader(httpsURLConn.getInputStream(),"utf-8");

			jArtifact = JSON.parse(in);
			if (jArtifact != null) {
				logger.log("output json="+jArtifact.serialize(true));
			} else {
				logger.log("output json=null");
			}

			return jArtifact;
		}
		logger.log("httpsURLConn.getResponseCode()="+httpsURLConn.getResponseCode());
		throw new Exception(httpsURLConn.getResponseMessage());
    }
	
	/**
	 * Follows the same request flow as executeRESTService, but over an http URL built by
	 * getHttpServerURL.
	 */
	public static JSONArtifact executeHttpRESTService(String hostname, int httpPort, String restURL,
			String method, JSONArtifact input, String userAuthId)
					throws Exception {
		final String methodName = "executeRESTService(hostname, port, restURL,  method, input, userAuthId)";

		logger.log("hostname="+hostname);
		logger.log("port="+httpPort);
		logger.log("restURL="+restURL);
		logger.log("method="+method);
		final String loggedUrl = (input != null && !restURL.endsWith("login") ? "null" : restURL);
		
		String restURLStr = restURL.startsWith("/") ? restURL : ('/' + restURL);
		URL url = null;

		url = new URL(getHttpServerURL(hostname, httpPort) + restURLStr);
		
		HttpURLConnection httpsURLConn = (HttpURLConnection) url.openConnection();

		httpsURLConn.setRequestProperty("Content-Type", "application/json");
		httpsURLConn.setRequestProperty("Accept", "application/json");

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
			httpsURLConn.setRequestProperty("Authorization", "SKLMAuth userAuthId=" + userAuthId);
		}
		
		// An http URL yields a connection that is not an HttpsURLConnection, so this branch is
		// skipped for the URLs built here.
		if (httpsURLConn instanceof HttpsURLConnection) {
			((HttpsURLConnection) httpsURLConn).setHostnameVerifier(new AllHostnameVerifier());

			SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, new TrustManager[] { new com.ibm.tklm.common.util.rest.NullTrustManager() }, null);
	        ((HttpsURLConnection) httpsURLConn).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		
		if (input != null) {
			OutputStreamWriter out =  new OutputStreamWriter(httpsURLConn.getOutputStream());			
			out.write(input.toString());
			out.flush();
		}
				
		InputStreamReader in = null;
		if (httpsURLConn.getResponseCode() == 200) {
			JSONArtifact jArtifact = null;

			in = new InputStreamReader(httpsURLConn.getInputStream(),"utf-8");

			jArtifact = JSON.parse(in);
			if (jArtifact != null) {
				logger.log("output json="+jArtifact.serialize(true));
			} else {
				logger.log("output json=null");
			}

			return jArtifact;
		}
		logger.log("httpsURLConn.getResponseCode()="+httpsURLConn.getResponseCode());
		throw new Exception(httpsURLConn.getResponseMessage());
    }
	
	public static X509Certificate executeRESTGetHostCertificate(String hostname, int port) throws Exception {		
		HttpsURLConnection conn = (HttpsURLConnection) (new URL("https://" +hostname+":" +port)).openConnection();
		SSLContext sslContext = SSLContext.getInstance("SSL");
	    com.ibm.tklm.common.util.rest.NullTrustManager ntm = new com.ibm.tklm.common.util.rest.NullTrustManager();
        sslContext.init(null, new TrustManager[] {ntm }, null);
        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        try {
        	conn.connect();
         } catch (Exception e) {
        	logger.log("Data" + ntm.getAcceptedIssuers()[0]);
        	return ntm.getAcceptedIssuers()[0];
         }
		return ntm.getAcceptedIssuers()[0];
	 }
}
