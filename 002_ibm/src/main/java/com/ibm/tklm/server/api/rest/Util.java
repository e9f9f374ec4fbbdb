/*
 * Builds the JSON bodies and JAX-RS Response objects that REST handlers return: code/message error
 * objects, JSON success and error responses, and GUI variants. The GUI variants set no media type
 * and add a Content-Range or no-store header instead. handleException turns a KLMException into an
 * HTML-escaped message wrapped in a Result and always answers with status 500.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.net.HttpURLConnection;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class Util {
	protected static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * The code comes from the exception's message id, and the text is localized for the given
	 * locale. OrderedJSONObject keeps "code" before "message" in the output.
	 */
	public static OrderedJSONObject errorMessage(KLMException errorDesc, Locale locale) {
		OrderedJSONObject error = new OrderedJSONObject();
		error.put("code", errorDesc.getMessageID());
		error.put("message", errorDesc.getMessage(locale));
		return error;
	}

	public static OrderedJSONObject errorMessage(String msgId, String msg) {
		OrderedJSONObject error = new OrderedJSONObject();
		error.put("code", msgId);
		error.put("message", msg);
		return error;
	}

	public static Response successResponse(Object responseEntity, Locale locale) {
		return Response.ok(responseEntity, MediaType.APPLICATION_JSON).language(locale).build();
	}

	public static Response errorResponse(int errorStatusCode, Object errorEntity, Locale locale) {
		return Response.status(errorStatusCode).language(locale).type(MediaType.APPLICATION_JSON).entity(errorEntity).build();
	}

	public static Response successResponse(int successStatusCode, Object responseEntity, Locale locale) {
		return Response.status(successStatusCode).language(locale).type(MediaType.APPLICATION_JSON).entity(responseEntity).build();
	}

	/**
	 * headerValue is passed through as the Content-Range header unchanged.
	 */
	public static Response successGUIResponse(Object responseEntity, Locale locale, String headerValue) {
		return Response.ok(responseEntity).header("Content-Range", headerValue).language(locale).build();
	}

	/**
	 * "no-store" tells HTTP clients and caches not to keep the error body.
	 */
	public static Response errorGUIResponse(int errorStatusCode, Object errorEntity, Locale locale) {
		return Response.status(errorStatusCode).header("Cache-Control", "no-store").language(locale).entity(errorEntity).build();
	}

	/**
	 * Requires e to be a KLMException, because of the cast below, and messageType to be non-null.
	 * "error" maps to Result type 1 and any other value to type 2.
	 */
	public static Response handleException(String methodName, String messageType, Exception e, Locale locale) {
		String message = escapeHtmlCharacters(e.getMessage());
		// if the exception has an inner cause, combine the messages
		Throwable cause = e.getCause();
		if (cause instanceof KLMException) {
			// The "<br/>" separator is added after escaping, so it stays markup while both
			// messages are escaped. For example, "Bad key" plus cause "No <id>" gives
			// "Bad&nbsp;key<br/>No&nbsp;&lt;id&gt;".
			message = message + "<br/>" + escapeHtmlCharacters(((KLMException) cause).getMessage(locale));
		}
		String messageid = ((KLMException) e).getMessageID();
		int jsonMessageType = messageType.equals("error") ? 1 : 2;
		Result result = new Result(jsonMessageType, "", messageid, message);
		if (messageid.endsWith("W"))
			return errorGUIResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, result.toString(), locale);
		else
			return errorGUIResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, result.toString(), locale);
	}

	/**
	 * Null gives null and empty gives empty. For example, "a<b c" becomes "a&lt;b&nbsp;c". Text
	 * that is already escaped is escaped again, so "&lt;" becomes "&amp;lt;".
	 */
	public static String escapeHtmlCharacters(String value) {
		// Builds the result by repeated string concatenation, one character or entity at a time.
		String escapedCharacter = "";
		char tmpChar = ' ';
		if (value == null)
			return null;
		for (int i = 0; i < value.length(); i++) {
			tmpChar = value.charAt(i);
			switch (tmpChar) {
			case ' ':
				escapedCharacter = escapedCharacter + "&nbsp;";
				break;
			case '<':
				escapedCharacter = escapedCharacter + "&lt;";
				break;
			case '>':
				escapedCharacter = escapedCharacter + "&gt;";
				break;
			case '&':
				escapedCharacter = escapedCharacter + "&amp;";
				break;
			case '"':
				escapedCharacter = escapedCharacter + "&quot;";
				break;
			default:
				escapedCharacter = escapedCharacter + tmpChar;
			}
		}
		return escapedCharacter;
	}
}
