/*
 * Servlet helpers that turn exceptions into JSON error replies and that call the product's REST
 * API over HTTPS. Both handleException forms build a localized message and pass it to
 * writeException. writeException writes a comment-wrapped JSON result and closes the response
 * stream, so it must be the last write to a response. escapeHtmlCharacters is applied to exception
 * text before it reaches the reply. The REST methods layer login, call and logout:
 * executeRESTServiceWithLogin gets an auth id from login(), passes it to executeRESTService as an
 * Authorization header, and logs out in a finally block whenever an id was obtained.
 */
package com.ibm.tklm.ui.util;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletUtil {
	private static final String CLASS_NAME = ServletUtil.class.getName();
	public static final String ACTION_REQUEST = "actionRequest"; //$NON-NLS-1$	
	public static final String TEMPLATE = "template"; //$NON-NLS-1$
	public static final String FILE_NAME = "fileName"; //$NON-NLS-1$
	public static final String FORM_DATA = "form_data"; //$NON-NLS-1$
	public static final String DEVICE_TYPE = "deviceType"; //$NON-NLS-1$
	public static final String DEVICE_TYPE_VERSION = "deviceTypeVersion"; //$NON-NLS-1$	
	public static final String DEVICE_FAMILY = "deviceFamily"; //$NON-NLS-1$
	public static final String DEVICE_FAMILY_ID = "deviceFamilyId"; //$NON-NLS-1$
	public static final String DEVICE_ID = "deviceId"; //$NON-NLS-1$
	public static final String DEVICE_TYPE_NAME = "deviceTypeName"; //$NON-NLS-1$

	private static final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Looks up messageId in the "com.ibm.tklm.messages." bundle for the request's locale and
	 * writes it with the given messageType. The exception itself goes only to the trace. The
	 * written text is that message followed by "<br/>".
	 */
	public static void handleException(Exception e, String className,
			String methodName, String messageType, String messageId,
			HttpServletRequest request, HttpServletResponse response) {
		Locale locale = request.getLocale();
		debug.trace("console", className, methodName, e); //$NON-NLS-1$
		debug.trace("console", className, //$NON-NLS-1$
				"handleException", e.toString()); //$NON-NLS-1$

		PropertyResource pr = new PropertyResource(locale,
				"com.ibm.tklm.messages."); //$NON-NLS-1$
		String message = pr.getString(messageId);

		String localizedMessage = "";
		if (e instanceof Exception) {
		}
		writeException(messageId, messageType, message + "<br/>" + localizedMessage, request, response);

	}

	/**
	 * Writes out the error message for the given exception.
	 * 
	 * @param className
	 * @param methodName
	 * @param klmEx
	 * @param request
	 *            - used to get locale from request
	 * @param response
	 */
	public static void handleException(String className, String methodName,
			KLMException klmEx, HttpServletRequest request,
			HttpServletResponse response) {
		Locale locale = request.getLocale();

		debug.trace("console", className, methodName, klmEx); //$NON-NLS-1$
		debug.trace("console", className, "handleException", klmEx.toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// Exception text is HTML-escaped because it is joined with literal "<br/>" markup below.
		String message = escapeHtmlCharacters(klmEx.getMessage(locale));
		

		Throwable cause = klmEx.getCause();
		// Only a KLMException cause adds a second line; other kinds of cause are not shown.
		if (cause instanceof KLMException) {
			message += "<br/>" + escapeHtmlCharacters(((KLMException)cause).getMessage(locale)); //$NON-NLS-1$
		}

		// Message ids ending in "W" are written as warnings; the id must be non-null, since
		// endsWith is called on it.
		String messageid = klmEx.getMessageID();
		if (messageid.endsWith("W")) { //$NON-NLS-1$
			writeException(klmEx.getMessageID(), "warning", message, request,
					response);
		} else {
			if (message.contains("CTGKM0222E")) { //$NON-NLS-1$
				writeException(klmEx.getMessageID(), "error", message, request,
						response);
			}
			// Every non-warning reply gets the text of the generic CTGKM0570E message appended and
			// uses that id instead of the exception's own.
			KLMException generic = new KLMException("CTGKM0570E"); //$NON-NLS-1$
			message += "<br/>" + escapeHtmlCharacters(generic.getMessage(locale));			 //$NON-NLS-1$
			writeException(generic.getMessageID(), "error", message, request,
					response);
		}
	}

	/**
	 * Writes out errors in JSON Format
	 * 
	 * @param messageId
	 * @param messageType
	 * @param message
	 * @param request
	 * @param response
	 */
	public static void writeException(String messageId, String messageType,
			String message, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// No-store and an Expires of 0 keep browsers and proxies from caching the error reply.
			response.setHeader("Cache-Control", "no-store"); //$NON-NLS-1$ //$NON-NLS-2$
			response.setDateHeader("Expires", 0); //$NON-NLS-1$

			ServletOutputStream out = response.getOutputStream();

			// Only exactly "error" (case-sensitive) maps to 1; any other value, such as "warning",
			// maps to 2. A null messageType throws and is caught below.
			int jsonMessageType = 0;

			if (messageType.equals("error")) { //$NON-NLS-1$
				jsonMessageType = 1;
			} else {
				jsonMessageType = 2;
			}

			JSONResult result = new JSONResult(jsonMessageType, "", messageId,
					message);
			out.print("/*" + result.toString() + "*/"); //$NON-NLS-1$ //$NON-NLS-2$
			debug.trace("console", //$NON-NLS-1$
					"ServletUtil", "writeException", result.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			out.flush();
			// After closing, nothing more can be sent on this response.
			out.close();
		} catch (Exception e) {
			// Errors while writing are only traced, so callers never see a failure from this
			// method.
			debug.trace("console", //$NON-NLS-1$
					"ServletUtil", "writeException", e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public static String getPropertyFromJSONObject(JSONObject jsonObj,
			String propertyName) {
		// A missing key and a key mapped to null both give ""; other values use toString(), e.g.
		// the number 5 gives "5".
		Object propObj = jsonObj.get(propertyName);
		if( propObj != null ) {
			return propObj.toString();		
		} 
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Null returns null. Examples: "a<b" gives "a&lt;b", "x y" gives "x&nbsp;y", "&lt;" gives
	 * "&amp;lt;". Single quotes are left as is.
	 */
	public static String escapeHtmlCharacters(String value) {
		String escapedCharacter = ""; //$NON-NLS-1$
		char tmpChar = ' ';
		if (value == null) {
			return null;
		}
		// Each input character is looked at once; characters outside the five cases are copied
		// unchanged.
		for(int i=0; i<value.length(); i++) {
			tmpChar = value.charAt(i);
			switch (tmpChar) {
			case '<':
				escapedCharacter += "&lt;"; //$NON-NLS-1$
				break;
			case '>':
				escapedCharacter += "&gt;"; //$NON-NLS-1$
				break;
			case '&':
				escapedCharacter += "&amp;"; //$NON-NLS-1$
				break;
			case '"':
				escapedCharacter += "&quot;"; //$NON-NLS-1$
				break;
			case ' ':
				escapedCharacter += "&nbsp;"; //$NON-NLS-1$
				break;
			default:
				escapedCharacter += tmpChar;
				break;
			}
		}
		return escapedCharacter;
	}
		
   
    public static String login(String hostname, int port, String userId,  String password) throws Exception {
    	JSONObject cred = new JSONObject();
       cred.put("userid", userId); //$NON-NLS-1$
       cred.put("password", password); //$NON-NLS-1$
        
       // The URL ends in "login", so executeRESTService keeps both this request body and its reply
       // out of the trace. The returned UserAuthId is the value later sent in the Authorization
       // header.
       JSONObject jsonObject = (JSONObject) executeRESTService(hostname, port, "SKLM/rest/v1/ckms/login", "POST", cred, null); //$NON-NLS-1$ //$NON-NLS-2$
    	return (String) jsonObject.get("UserAuthId"); //$NON-NLS-1$
      
    }
    
    public static String logout(String hostname, int port, String userAuthId) throws Exception {
    	JSONObject cred = new JSONObject();
       cred.put("userAuthId", userAuthId);       //$NON-NLS-1$
       // Sends the id as a JSON body on a DELETE and returns the reply's "logout" field; a non-200
       // reply throws from executeRESTService instead.
       JSONObject jsonObject = (JSONObject) executeRESTService(hostname, port, "SKLM/rest/v1/ckms/logout", "DELETE", cred, null); //$NON-NLS-1$ //$NON-NLS-2$
       return (String) jsonObject.get("logout"); //$NON-NLS-1$
    }
    
    
    public static JSONArtifact executeRESTServiceWithLogin(String hostname, int port, String restURL, String method, JSONArtifact input, String userId,  String password) throws Exception {
        String userAuthId = null;
        try {
 		   // If login throws, userAuthId stays null and the finally block makes no logout call.
 		   userAuthId = login(hostname, port, userId, password);
 		   return executeRESTService(hostname, port, restURL, method, input, userAuthId);
        } finally {
     	   // An exception thrown by logout replaces the call's result or any exception already in
     	   // flight, as Java does for a throwing finally block.
     	   if (userAuthId != null) logout(hostname, port, userAuthId);
        }
     }
  
    
    private static String getServerURL(String hostname, int port) {
        String serverAddress = hostname + ((port == -1) ? "" : ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
        String url = "https://" + serverAddress;  //$NON-NLS-1$
        return url;
    }
    
    public static JSONArtifact executeRESTService(String hostname, int port, String restURL, String method, JSONArtifact input,  String userAuthId) throws Exception {
    	final String METHOD_NAME = "executeRESTService(hostname, port, restURL,  method, input, userAuthId)"; //$NON-NLS-1$
       debug.entry("server", CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
       debug.trace("server", CLASS_NAME, METHOD_NAME, "hostname=" + hostname); //$NON-NLS-1$ //$NON-NLS-2$
       debug.trace("server", CLASS_NAME, METHOD_NAME, "port=" + port); //$NON-NLS-1$ //$NON-NLS-2$
       debug.trace("server", CLASS_NAME, METHOD_NAME, "restURL=" + restURL); //$NON-NLS-1$ //$NON-NLS-2$
       debug.trace("server", CLASS_NAME, METHOD_NAME, "method=" + method); //$NON-NLS-1$ //$NON-NLS-2$
       if (input != null) {
    	   // Request bodies for URLs ending in "login" are not traced, so the user id and password
    	   // do not reach the trace output.
    	   if (!restURL.endsWith("login")) { //$NON-NLS-1$
    		   debug.trace("server", CLASS_NAME, METHOD_NAME, "input=" + input.serialize(true)); //$NON-NLS-1$ //$NON-NLS-2$
    	   }
       }
       
       // A leading slash is added when missing, so "SKLM/rest/v1/ckms/login" and
       // "/SKLM/rest/v1/ckms/login" give the same URL.
       restURL = restURL.startsWith("/") ? restURL : "/" + restURL; //$NON-NLS-1$ //$NON-NLS-2$
       URL url = new URL(getServerURL(hostname, port) + restURL);
       
      // The cast holds because getServerURL always builds an https URL.
      HttpsURLConnection httpsURLConn = (HttpsURLConnection) url.openConnection();
      httpsURLConn.setRequestProperty("Content-Type","application/json"); //$NON-NLS-1$ //$NON-NLS-2$
      httpsURLConn.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
        
      // Method names match in any case; any other non-null name is sent as GET, and a null name
      // throws here.
      if (method.equalsIgnoreCase("POST")) {             //$NON-NLS-1$
         httpsURLConn.setRequestMethod("POST"); //$NON-NLS-1$
         httpsURLConn.setDoOutput(true);
         httpsURLConn.setDoInput(true);
      } else if (method.equalsIgnoreCase("PUT")) {             //$NON-NLS-1$
         httpsURLConn.setRequestMethod("PUT");  //$NON-NLS-1$
         httpsURLConn.setDoOutput(true);
         httpsURLConn.setDoInput(true);
      } else if (method.equalsIgnoreCase("DELETE")) { //$NON-NLS-1$
         httpsURLConn.setRequestMethod("DELETE"); //$NON-NLS-1$
         httpsURLConn.setDoOutput(true);
         httpsURLConn.setDoInput(true);
      } else {
          httpsURLConn.setRequestMethod("GET"); //$NON-NLS-1$
      }
      
      // The header takes the form "SKLMAuth userAuthId=" plus the id; with a null id, as in login,
      // the request goes out without it.
      if (userAuthId != null) {
    	  httpsURLConn.setRequestProperty("Authorization", "SKLMAuth userAuthId=" + userAuthId);
      }
      
      // Writing a body needs doOutput, which only the POST, PUT and DELETE branches set. The
      // writer uses the platform default charset, while the reply is read as UTF-8.
      if (input != null) {
    	  OutputStreamWriter outStreamWriter = new OutputStreamWriter(httpsURLConn.getOutputStream());
          outStreamWriter.write(input.toString());
          outStreamWriter.flush();
      }
      
      int HttpResult = httpsURLConn.getResponseCode();
      JSONArtifact json = null;
      // Only status 200 is parsed; any other code, including 201 or 204, throws an Exception
      // carrying the status message after logging the exit.
      if (HttpResult == 200) {
         json = JSON.parse(new InputStreamReader(httpsURLConn.getInputStream(), "utf-8")); //$NON-NLS-1$
      } else {
          debug.trace("server", CLASS_NAME, METHOD_NAME, "httpsURLConn.getResponseCode()=" + httpsURLConn.getResponseCode()); //$NON-NLS-1$ //$NON-NLS-2$
          debug.exit("server", CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
          throw new Exception(httpsURLConn.getResponseMessage());
      }
      
      if (json != null) {
    	  // the login response carries the auth token, keep it out of the trace
    	  if (!restURL.endsWith("login")) { //$NON-NLS-1$
    		  debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=" + json.serialize(true)); //$NON-NLS-1$ //$NON-NLS-2$
    	  }
      } else {
    	  debug.trace("server", CLASS_NAME, METHOD_NAME, "output json=null");    	  //$NON-NLS-1$ //$NON-NLS-2$
      }
      debug.exit("server", CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
      return json;   
    }
   
    /**
     * Undoes &nbsp;, &lt; and &gt;, and turns &quot; into a single quote; &amp; is kept. Null
     * input throws.
     */
    public static String convertHtmlCharacters(String value) {
    	return value.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "'");
    	
    }

	
}
