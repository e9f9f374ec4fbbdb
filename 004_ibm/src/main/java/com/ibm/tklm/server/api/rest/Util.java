/*
 * Builds JSON error objects and JAX-RS responses for the REST handlers. The two errorMessage
 * variants produce an ordered JSON object with "code" and "message" keys. The response helpers
 * wrap an entity with a status, a language and fixed headers. handleException turns an exception
 * into a Result, escapes its text through escapeHtmlCharacters and returns it as a 500 GUI error
 * response.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Locale;

import javax.ws.rs.core.Response;

public class Util {
	static protected PropertyResource resource = 
			new PropertyResource("com.ibm.tklm.messages.");
	
	/**
	 * The message is localized through getMessage(locale) and put in as is, unlike the String
	 * overload, which HTML-escapes its text.
	 */
	public static  OrderedJSONObject errorMessage(KLMException errorDesc, Locale locale) {
		
		OrderedJSONObject error = new OrderedJSONObject();
		error.put("code", errorDesc.getMessageID());
		error.put("message", errorDesc.getMessage(locale));
		return error;
	}
	/**
	 * A null msg stays null after escaping, so the "message" entry holds null.
	 */
	public static  OrderedJSONObject errorMessage(String msgId, String msg) {
		
		OrderedJSONObject error = new OrderedJSONObject();
		error.put("code", msgId);
		
		error.put("message", escapeHtmlCharacters(msg));
		return error;
	}
	
	/**
	 * Status is 200 and the content type is fixed to application/json.
	 */
	public static Response successResponse(Object responseEntity, Locale locale) {
			return Response.ok(responseEntity, "application/json")
					.language(locale)
					.build();
	}
	
	public static Response errorResponse(int errorStatusCode, Object errorEntity, Locale locale) {
			return Response.status(errorStatusCode)
					.language(locale)
					.type("application/json")
					.entity(errorEntity)
					.build();
	}
	/**
	 * Unlike successResponse, no content type is set here, and the caller's headerValue is sent as
	 * Content-Range.
	 */
	public static Response successGUIResponse(Object responseEntity, Locale locale, String headerValue) {
		return Response.ok(responseEntity)
				.header("Content-Range", headerValue)
				.language(locale)
				.build();
	}
	/**
	 * no-store tells clients not to cache the error reply.
	 */
	public static Response errorGUIResponse(int errorStatusCode, Object errorEntity, Locale locale) {
		return Response.status(errorStatusCode)
				.header("Cache-Control", "no-store")
				.language(locale)
				.entity(errorEntity)
				.build();
	}
	/**
	 * The text of e is escaped first. When the cause is a KLMException, its localized message is
	 * escaped and appended after "<br/>", so the GUI shows it on a second line.
	 */
	public static Response handleException( String methodName, String messageType, Exception e, Locale locale) {
		String message = escapeHtmlCharacters(e.getMessage());
		
		Result result;
		Throwable cause = e.getCause();
		if (cause instanceof KLMException) {
			message += "<br/>"+escapeHtmlCharacters(((KLMException) cause).getMessage(locale));
		}
		int jsonMessageType=2;
		String messageid = ((KLMException) e).getMessageID();
		// Only the exact string "error" gives type 1; any other messageType, such as "warning",
		// gives 2.
		jsonMessageType = (messageType.equals("error"))?1:2;

		result = new Result(jsonMessageType, "", messageid, message);
		if (messageid.endsWith("W")) 
			return errorGUIResponse(500, result.toString(), locale);
		else 
			return errorGUIResponse(500, result.toString(), locale);
	}
    /**
     * Escape HTML characters.
     *
     * @param  value - A string to be converted.
     *

     * @return A string with escaped HTML characters.
     */
    public static String escapeHtmlCharacters(String value)
    {
        // The output is built one character at a time, so an empty input returns "" and a null
        // input returns null.
        String escapedCharacter = "";
        char tmpChar = 0x0020;
        
        if ( value == null ) {
        	return null;
        }

        for (int i = 0; i < value.length(); i++) {
            tmpChar = value.charAt(i);
            switch ( tmpChar ) {
                // Spaces become &nbsp; so runs of spaces survive HTML whitespace collapsing, for
                // example "a  b" becomes "a&nbsp;&nbsp;b".
                case 0x0020:
                	escapedCharacter+="&nbsp;";
                    break;
                // Each input character is handled once, so existing entities are escaped again:
                // "&lt;" becomes "&amp;lt;".
                case '&':
                	escapedCharacter+="&amp;";
                    break;
                case '"':
                    escapedCharacter+="&quot;";
                    break;
                case '>':
                    escapedCharacter+="&gt;";
                    break;
                case '<':
                    escapedCharacter+="&lt;";
                    break;
                default:
                	escapedCharacter+=tmpChar;
                    break;
            }
        }

		return escapedCharacter;
    }
    

}
