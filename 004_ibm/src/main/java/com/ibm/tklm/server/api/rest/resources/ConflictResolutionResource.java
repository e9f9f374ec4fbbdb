/*
 * Exposes authenticated REST endpoints that rename certificate aliases, renew key aliases and
 * UUIDs, rename objects of a few types, list the recorded change history and save a conflict
 * report. The four JSON POST handlers share one sequence: verify the session, check the body's
 * keys against a per-endpoint name list, read required non-blank strings, apply extra type or
 * character checks, then call the shared ConflictResolutionService with the caller's userSession.
 * Parameter errors become 400 responses and service failures become 500 responses, while success
 * returns an object with code 0 and a localized status text. The report-saving handler takes raw
 * text and reports service failures inside a normal success response instead.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.icu.text.DateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.ConflictResolutionService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/conflictResolution")
public class ConflictResolutionResource extends APIResource {

	/**
	 * Runtime class's canonical name, used as the class tag on every debug trace in this resource.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * INVLAID_SERIALNO and TYPE_NOT_SUPPORTED are KLMException codes that carry the rejected value
	 * as their argument; the four other keys are resolved through resource into the success status
	 * text.
	 */
	private static final String INVLAID_SERIALNO = "CTGKM0222E";
	private static final String CHANGE_CERT_ALIAS = "CTGKM2930I";
	private static final String RENEW_KEY_ALIAS = "CTGKM2931I";
	private static final String RENEW_UUID = "CTGKM2932I";
	private static final String CHANGE_NAME = "CTGKM2933I";
	private static final String TYPE_NOT_SUPPORTED = "CTGKM2934E";

	/**
	 * Keys of the response object: CODE is 0 on success and 1 when saving the report fails.
	 */
	private static String CODE = "code";
	private static String STATUS = "status";

	OrderedJSONObject error;

	/**
	 * Looked up from the factory when each resource instance is created; every handler delegates
	 * its work to it.
	 */
	ConflictResolutionService conflictResolutionService = ServiceFactory.getConflictResolutionService();

	public ConflictResolutionResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request)
			throws com.ibm.tklm.common.exception.KLMException {
		// The inherited members used below (debug, locale, resource, userSession) are not declared
		// here and come from APIResource.
		super(httpHeaders, servletContext, request);
	}

	/**
	 * Allowed body keys for changeCertificateAlias, passed to validateRequestParameterNames;
	 * filled once by the static block and only read afterwards.
	 */
	private final static ArrayList<String> changeCertificateAliasValidParamNames = new ArrayList<String>();

	static {
		changeCertificateAliasValidParamNames.add("oldAlias");
		changeCertificateAliasValidParamNames.add("newAlias");
	}

	/**
	 * Allowed body keys for renewKeyAlias.
	 */
	private final static ArrayList<String> renewKeyAliasValidParamNames = new ArrayList<String>();

	static {
		renewKeyAliasValidParamNames.add("oldAlias");
		renewKeyAliasValidParamNames.add("newAliasPrefix");
	}

	/**
	 * Allowed body keys for renewUUID.
	 */
	private final static ArrayList<String> renewUUIDValidParamNames = new ArrayList<String>();

	static {
		renewUUIDValidParamNames.add("type");
		renewUUIDValidParamNames.add("oldUUID");
	}

	/**
	 * Allowed body keys for changeName.
	 */
	private final static ArrayList<String> changeNameValidParamNames = new ArrayList<String>();

	static {
		changeNameValidParamNames.add("type");
		changeNameValidParamNames.add("oldName");
		changeNameValidParamNames.add("newName");
	}

	@POST
	@Path("changeCertificateAlias")
	@Produces(MediaType.APPLICATION_JSON)
	public Response changeCertificateAlias(OrderedJSONObject reqBody) {
		@SuppressWarnings("unused")
		final String METHOD_NAME = "changeCertificateAlias";
		debug.entry("server", CLASS_NAME, "changeCertificateAlias");
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			// Authentication runs before the body is inspected, so an unauthenticated caller gets
			// the exception's own response and no parameter errors.
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, "changeCertificateAlias", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "changeCertificateAlias");
			return ex.getResponse();
		}

		String oldAlias, newAlias;
		// Parse request parameters
		try {
			// Parse required values & log errors
			validateRequestParameterNames(reqBody, changeCertificateAliasValidParamNames);

			// Each getter throws KLMException for a missing or blank value, and the catch turns it
			// into a 400 with the localized message.
			oldAlias = getParameterStringRequiredNonBlank(reqBody, "oldAlias");
			newAlias = getParameterStringRequiredNonBlank(reqBody, "newAlias");
		} catch (KLMException ex) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ex, locale), locale);
		}
		try {
			// Only the service call's failures map to 500; they are traced with the exception
			// before the error response is built.
			conflictResolutionService.changeCertificateAlias(userSession, oldAlias, newAlias);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, "changeCertificateAlias", ex.getLocalizedMessage(), ex);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(ex, locale), locale);
		}

		result.put(CODE, 0);
		// Status text comes from a message key with no format arguments, so it does not echo the
		// aliases.
		result.put(STATUS, resource.getFormattedString(CHANGE_CERT_ALIAS, null));
		debug.exit("server", CLASS_NAME, "changeCertificateAlias");
		return Util.successResponse(result, locale);
	}

	@POST
	@Path("renewKeyAlias")
	@Produces(MediaType.APPLICATION_JSON)
	public Response renewKeyAlias(OrderedJSONObject reqBody) {

		@SuppressWarnings("unused")
		final String METHOD_NAME = "renewKeyAlias";
		debug.entry("server", CLASS_NAME, "renewKeyAlias");
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, "renewKeyAlias", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "renewKeyAlias");
			return ex.getResponse();
		}

		String oldAlias, newAliasPrefix;
		// Parse request parameters
		try {
			// Parse required values & log errors
			validateRequestParameterNames(reqBody, renewKeyAliasValidParamNames);

			oldAlias = getParameterStringRequiredNonBlank(reqBody, "oldAlias");
			// The second value is a prefix rather than a full alias and is passed to the service
			// unchanged.
			newAliasPrefix = getParameterStringRequiredNonBlank(reqBody, "newAliasPrefix");
		} catch (KLMException ex) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ex, locale), locale);
		}
		try {
			conflictResolutionService.renewKeyAlias(userSession, oldAlias, newAliasPrefix);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, "renewKeyAlias", ex.getLocalizedMessage(), ex);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(ex, locale), locale);
		}

		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(RENEW_KEY_ALIAS, null));
		debug.exit("server", CLASS_NAME, "renewKeyAlias");
		return Util.successResponse(result, locale);
	}

	@POST
	@Path("renewUUID")
	@Produces(MediaType.APPLICATION_JSON)
	public Response renewUUID(OrderedJSONObject reqBody) {
		@SuppressWarnings("unused")
		final String METHOD_NAME = "renewUUID";
		debug.entry("server", CLASS_NAME, "renewUUID");
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, "renewUUID", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "renewUUID");
			return ex.getResponse();
		}

		String type, oldUUID;
		// Parse request parameters
		try {
			// Parse required values & log errors
			validateRequestParameterNames(reqBody, renewUUIDValidParamNames);

			type = getParameterStringRequiredNonBlank(reqBody, "type");
			oldUUID = getParameterStringRequiredNonBlank(reqBody, "oldUUID");

			// validate type
			if (!validateRenewUUIDTypes(type)) {
				throw new KLMException(TYPE_NOT_SUPPORTED, new Object[] { type });
			}
		} catch (KLMException ex) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ex, locale), locale);
		}
		try {
			conflictResolutionService.renewUUID(userSession, type, oldUUID);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, "renewUUID", ex.getLocalizedMessage(), ex);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(ex, locale), locale);
		}

		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(RENEW_UUID, null));
		debug.exit("server", CLASS_NAME, "renewUUID");
		return Util.successResponse(result, locale);
	}

	/**
	 * Accepts five types regardless of case: "Certificate" and "LTOKEYGROUP" pass, while "cert"
	 * fails and yields TYPE_NOT_SUPPORTED.
	 */
	private boolean validateRenewUUIDTypes(String type) {
		if (type.equalsIgnoreCase("key")) {
			return true;
		} else if (type.equalsIgnoreCase("certificate")) {
			return true;
		} else if (type.equalsIgnoreCase("client")) {
			return true;
		} else if (type.equalsIgnoreCase("ltokeygroup")) {
			return true;
		} else if (type.equalsIgnoreCase("device")) {
			return true;
		} else {
			return false;
		}
	}

	@POST
	@Path("changeName")
	@Produces(MediaType.APPLICATION_JSON)
	public Response changeName(OrderedJSONObject reqBody) {
		@SuppressWarnings("unused")
		final String METHOD_NAME = "changeName";
		debug.entry("server", CLASS_NAME, "changeName");
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, "changeName", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "changeName");
			return ex.getResponse();
		}

		String type, oldName, newName;
		// Parse request parameters
		try {
			// Parse required values & log errors
			validateRequestParameterNames(reqBody, changeNameValidParamNames);

			type = getParameterStringRequiredNonBlank(reqBody, "type");
			oldName = getParameterStringRequiredNonBlank(reqBody, "oldName");
			newName = getParameterStringRequiredNonBlank(reqBody, "newName");

			// validate type
			if (!validateChangeNameTypes(type)) {
				throw new KLMException(TYPE_NOT_SUPPORTED, new Object[] { type });
			}
			// Both names must pass the serial-number character and length rules; oldName is
			// checked first, so when both are bad only oldName is reported.
			if (!validateSerialNumber(oldName)) {
				throw new KLMException(INVLAID_SERIALNO, new Object[] { oldName });
			}
			if (!validateSerialNumber(newName)) {
				throw new KLMException(INVLAID_SERIALNO, new Object[] { newName });
			}
		} catch (KLMException ex) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(ex, locale), locale);
		}
		try {
			conflictResolutionService.changeName(userSession, type, oldName, newName);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, "changeName", ex.getLocalizedMessage(), ex);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(ex, locale), locale);
		}
		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(CHANGE_NAME, null));
		debug.exit("server", CLASS_NAME, "changeName");
		return Util.successResponse(result, locale);
	}

	/**
	 * Accepts only device, ltokeygroup and client, case-insensitively, so key and certificate,
	 * though valid for renewUUID, are rejected here.
	 */
	private boolean validateChangeNameTypes(String type) {
		if (type.equalsIgnoreCase("device") || type.equalsIgnoreCase("ltokeygroup")
				|| type.equalsIgnoreCase("client")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validateSerialNumber(String serialNum) {
		final String METHOD_NAME = "validateSerialNumber";
		// Length must be from 1 to 48 characters inclusive; a 49-character name fails here before
		// any character is examined.
		if (serialNum.length() < 1
				|| (serialNum.length() > 48)) {

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					"is 12 char long(non-DS5K) or 1,48 char long(DS5K):[" + serialNum + "]");

			return false;
		}

		debug.trace("server", CLASS_NAME, METHOD_NAME,
				"serial number is " + serialNum.length() + " chars long");

		// Each character must be a letter, digit, whitespace, '.', ';', '_' or '-';
		// Character.isLetter also admits non-ASCII letters. For example "dev_01.a" passes, while
		// "dev#1" stops at '#' and returns false.
		for (int i = 0; i < serialNum.length(); i++) {
			char c = serialNum.charAt(i);

			if (!Character.isLetter(c) && !Character.isDigit(c) && !Character.isWhitespace(c) && c != '.' && c != ';'
					&& c != '_' && c != '-') {
				debug.trace("server", CLASS_NAME, METHOD_NAME,
						"serial number has invalid char:" + new Character(c).toString());
				return false;
			}
		}

		return true;
	}

	// get change history - change type & time will be stored in JSONObject
	@GET
	@Path("getChangeHistory")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getChangeHistory() {
		final String METHOD_NAME = "getChangeHistory";
		debug.entry("server", CLASS_NAME, "getChangeHistory");
		JSONArray arrObj = new JSONArray();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, "getChangeHistory", "Authentication Failed");
			debug.exit("server", CLASS_NAME, "getChangeHistory");
			return ex.getResponse();
		}

		try {
			List<ConflictChange> changes = conflictResolutionService.getChangeHistory(userSession);

			Iterator<ConflictChange> iterator = changes.iterator();

			while (iterator.hasNext()) {
				ConflictChange conflictChange = iterator.next();
				OrderedJSONObject changeItem = new OrderedJSONObject();
				// Object and change types are stored as ints and turned into names through the
				// enum's values() array, so each stored int must be a valid ordinal of its enum.
				changeItem.put("objectType", ConflictChange.ObjectType.values()[conflictChange.getObjectType()].name());
				changeItem.put("changeType", ConflictChange.ChangeType.values()[conflictChange.getChangeType()].name());
				changeItem.put("oldValue", conflictChange.getOldValue());
				changeItem.put("newValue", conflictChange.getNewValue());
				DateFormat dateFormat = null;

				try {
					// Short date with full time style in the formatter's default locale; any
					// exception, such as a missing change time, leaves changeTime out but the item
					// is still added.
					dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
					// The stored time is copied into a java.util.Date through its millisecond
					// value before formatting.
					changeItem.put("changeTime", dateFormat.format(new Date(conflictChange.getChangeTime().getTime())));
				} catch (Exception ex) {
					// swallow them
				}
				arrObj.add(changeItem);
			}
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, "getChangeHistory", ex.getLocalizedMessage(), ex);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(ex, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "getChangeHistory");
		// The body is a JSON array in service order; an empty history yields an empty array.
		return Util.successResponse(arrObj, locale);
	}
	@POST
	@Path("saveConflictReportToCSVFile")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.TEXT_PLAIN)
	public Response saveConflictReportToCSVFile(String reqBody) {
		final String METHOD_NAME = "saveConflictReportToCSVFile()";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return ex.getResponse();
		}

		// The whole request body is written to the trace before saving.
		debug.trace("server", CLASS_NAME, METHOD_NAME, reqBody.toString(), "");
		String filename;
		try {
			filename = conflictResolutionService.saveConflictReport(userSession, reqBody);
			debug.trace("server", CLASS_NAME, METHOD_NAME, filename, "filename : " + filename);
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			// A failed save still goes through successResponse, marked only by code 1 and the
			// message key's text without arguments.
			result.put(CODE, 1);
			result.put(STATUS, resource.getString("CTGKM3248E"));
			return Util.successResponse(result, locale);
		}

		result.put(CODE, 0);
		// The returned filename is the single format argument of the status message.
		result.put(STATUS, resource.getFormattedString("CTGKM3248E", new Object[]{filename}));
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}
}
