/*
 * Provides static helpers that call the SKLM REST API over HTTPS with JSON bodies. login posts
 * credentials and returns the UserAuthId session token. executeRESTService sends one request, adds
 * that token as an Authorization header, and returns the parsed JSON on HTTP 200 or throws
 * otherwise. The WithLogin variant wraps a single call in login and logout, the WithoutLogout
 * variant leaves the session open, and verifyLogin only tests the credentials. Trace logging skips
 * the login and logout inputs and the login response.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RestServiceHelper {
	
	protected static KMSDebug debug = KMSDebug.getDebug();
	private static final String CLASS_NAME = RestServiceHelper.class.getName();
	

	//private default constructor so that RestServiceHelper cannot be instantiated.
	private RestServiceHelper() {
		
	}
	
	/**
	 * No token is passed because none exists yet; the result is the UserAuthId field of the
	 * response, or null if it is absent.
	 */
	public static String login(String hostname, int port, String userId, String password) throws Exception{
		JSONObject cred = new JSONObject();
		cred.put("userid", userId);
		cred.put("password", password);
		JSONObject  jsonObject = (JSONObject)executeRESTService(hostname, port, "SKLM/rest/v1/ckms/login", "POST", cred, null);
		return (String)jsonObject.get("UserAuthId");
	}
	
	/**
	 * Sends a DELETE with a JSON body holding the token and returns the response's logout field.
	 */
	public static String logout(String hostname, int port, String userAuthId) throws Exception{
		JSONObject cred = new JSONObject();
		cred.put("userAuthId", userAuthId);
		JSONObject  jsonObject = (JSONObject)executeRESTService(hostname, port, "SKLM/rest/v1/ckms/logout", "DELETE", cred, null);
		return (String)jsonObject.get("logout");
	}


	/**
	 * Returns true only when login succeeds and never returns false; a rejected login propagates
	 * as an exception. If the logout in finally throws, that exception replaces the true result.
	 */
	public static boolean verifyLogin( String hostname, int port, String userId, String password )
		throws Exception  {
	String userAuthId = null;
	try {
		userAuthId = login(hostname, port, userId, password);
		return true;
	} finally {
		if (userAuthId != null) {
			logout(hostname, port, userAuthId);
		}
	}


	}
	
	public static String getServerURL(String hostname, int port) {
		String serverAddress = hostname +  (port == -1 ? "" : ":" + port);
		String url = "https://" + serverAddress;
		return url;
	}
	
	/**
	 * The logout in finally runs even when the call throws, but an exception from logout hides the
	 * call's own exception.
	 */
	public static JSONArtifact executeRESTServiceWithLogin(String hostname, int port, String restURL,  String method, JSONArtifact input,
			String userId, String password) throws Exception {
		String userAuthId = null;
		try {
			userAuthId = login(hostname, port, userId, password);
			return executeRESTService(hostname, port, restURL, method, input, userAuthId);
		} finally {
			if (userAuthId != null) logout(hostname,port,userAuthId);
		}
	}

	/**
	 * The token is used for this one call and not returned, so the session stays open.
	 */
	public static JSONArtifact executeRESTServiceWithoutLogout(String hostname, int port, String restURL, String method, JSONArtifact input,
			String userId, String password) throws Exception {
		String userAuthId = login(hostname, port, userId, password);
		return executeRESTService(hostname, port, restURL, method, input, userAuthId);
	}
	
	public static JSONArtifact executeRESTService(String hostname, int port, String restURL,  String method, JSONArtifact input, String userAuthId) throws Exception {
		final String METHOD_NAME = "executeRESTService(hostname, port, restURL,  method, input, userAuthId)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "hostname=" + hostname);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "port=" + port);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "restURL=" + restURL);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "method=" + method);
		
		// login and logout payloads carry credentials or session ids
		if (input != null && !restURL.endsWith("login") && !restURL.endsWith("logout")) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "input=" + input.serialize(true));
		}
		
		
		restURL = restURL.startsWith("/") ? restURL : "/" + restURL;
		
		URL url = new URL(getServerURL(hostname, port) + restURL);

		// The cast holds because getServerURL always builds an https URL.
		HttpsURLConnection httpsURLConn = (HttpsURLConnection) url.openConnection(); 
		httpsURLConn.setRequestProperty("Content-Type", "application/json");
		httpsURLConn.setRequestProperty("Accept", "application/json");
		
		// Any method string other than POST, PUT or DELETE is sent as GET without output enabled,
		// so input must be null for GET.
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
		
		if( userAuthId  != null) {
			// The header has the form "SKLMAuth userAuthId=<token>".
			httpsURLConn.setRequestProperty("Authorization", "SKLMAuth userAuthId="+userAuthId);
		}
		
		if (input != null) {
			// The body is the JSON text, written in the platform default charset and flushed
			// before the response is requested.
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(httpsURLConn.getOutputStream());
			outStreamWriter.write(input.toString());
			outStreamWriter.flush();
		}
		
		// Reading the response code completes the request.
		int HttpResult = httpsURLConn.getResponseCode();
		
		// Only 200 counts as success; any other status, 201 or 204 included, goes to the exception
		// branch.
		if (HttpResult == HttpURLConnection.HTTP_OK) {
			JSONArtifact json = JSON.parse(
					new InputStreamReader(httpsURLConn.getInputStream(),"utf-8")
			);
			
			if (json != null) {
				// the login response carries the session id
				if (!restURL.endsWith("login")) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, "output json="
						+ json.serialize(true));
				}
			} else {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=null");
			}
			
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return json;
		} else {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "httpsURLConn.getResponseCode()="
				+ httpsURLConn.getResponseCode());			
				
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			
			// The exception carries only the HTTP reason phrase, not the response body.
			throw new Exception(httpsURLConn.getResponseMessage());
		}
	}
}
