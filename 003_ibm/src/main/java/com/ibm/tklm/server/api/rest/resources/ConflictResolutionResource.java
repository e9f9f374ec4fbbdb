/*
 * REST endpoints under v1/ckms/conflictResolution let an authenticated user resolve naming
 * clashes: renaming a certificate alias, renewing a key alias from a prefix, renewing a UUID or
 * changing a name for a chosen object type, listing past changes, and saving a conflict report.
 * The POST handlers that take a JSON body run the same sequence: authenticate, check the body keys
 * against a static allowed list, read required non-blank strings, run local checks, then delegate
 * to the shared ConflictResolutionService with the user session. Input errors become HTTP 400 and
 * service errors 500, while success returns a JSON object with code 0 and a localized status.
 * Logging, locale, message lookup and the session come from inherited APIResource members.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.ConflictResolutionService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 *
 * Main REST API Resource implementation for Conflict Resolution
 *
 *
 */
@Path("v1/ckms/conflictResolution")
public class ConflictResolutionResource extends APIResource {
	/**
	 * Taken from the runtime class and passed as the class argument of the debug calls, so each
	 * trace names the resource that produced it.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private static final String INVLAID_SERIALNO = "CTGKM0222E";
	private static final String CHANGE_CERT_ALIAS = "CTGKM2930I";
	private static final String RENEW_KEY_ALIAS = "CTGKM2931I";
	private static final String RENEW_UUID = "CTGKM2932I";
	private static final String CHANGE_NAME = "CTGKM2933I";
	private static final String TYPE_NOT_SUPPORTED = "CTGKM2934E";
	/**
	 * Key names used in every result object built by the JSON-body handlers; code 0 means the
	 * request succeeded.
	 */
	private static String CODE = "code";
	private static String STATUS = "status";
	OrderedJSONObject error;
	/**
	 * Looked up once per resource instance; every handler delegates its real work to this service.
	 */
	ConflictResolutionService conflictResolutionService = ServiceFactory.getConflictResolutionService();

	/**
	 * Constructor
	 *
	 * @param headers
	 *            REST API asks framework to inject HttpHeaders
	 * @param servletContext
	 *            REST API asks framework to inject ServletContext
	 * @param request
	 *            REST API asks framework to inject HttpServletRequet
	 * @throws KLMException 
	 */
	public ConflictResolutionResource(@Context HttpHeaders headers, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		// The injected headers, context and request go to the superclass, which may itself throw
		// KLMException.
		super(headers, servletContext, request);
	}
	
	/**
	 * Body keys accepted by changeCertificateAlias, filled once in the static block below and
	 * passed to validateRequestParameterNames.
	 */
	private static final ArrayList<String> changeCertificateAliasValidParamNames = new ArrayList<String>();
	static {
		changeCertificateAliasValidParamNames.add("oldAlias");
		changeCertificateAliasValidParamNames.add("newAlias");
	}
	@POST
	@Path("changeCertificateAlias")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
		@SwaggerParam(name="oldAlias"),
		@SwaggerParam(name="newAlias")
	})
	@SwaggerDescription(tag="tag.conflictResolution")	
	public Response changeCertificateAlias(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "changeCertificateAlias";
		debug.entry("server", CLASS_NAME, "changeCertificateAlias");		
		OrderedJSONObject result = new OrderedJSONObject();
		String oldAlias, newAlias;
		
		// authenticate user
		try {
			// Authentication runs before the body is read; on failure the exception's prepared
			// response is returned and the service is never called.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, "changeCertificateAlias");
			return e.getResponse();
		}
		// validate request parameter names
		try {
			// Any KLMException from name checking or from a missing or blank value is caught below
			// and returned as HTTP 400 with the localized message.
			validateRequestParameterNames(reqBody, changeCertificateAliasValidParamNames);	
			oldAlias= getParameterStringRequiredNonBlank(reqBody, "oldAlias");
			newAlias= getParameterStringRequiredNonBlank(reqBody, "newAlias");
		}
		catch (KLMException ex){
			return Util.errorResponse(400, Util.errorMessage(ex, locale),locale);
		}
		try{			
			// Only reached with both aliases present; a KLMException from the service becomes HTTP
			// 500 after it is traced.
			conflictResolutionService.changeCertificateAlias(userSession, oldAlias, newAlias);
		} catch(KLMException ex){
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		} 
		// The success body looks like {"code":0,"status":"<localized text>"}, and the text is
		// formatted with no arguments.
		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(CHANGE_CERT_ALIAS, null));
		debug.exit("server", CLASS_NAME, "changeCertificateAlias");
		return Util.successResponse(result, locale);

	}
	/**
	 * renewKeyAlias accepts a prefix rather than a full new alias; the prefix is passed on
	 * unchanged.
	 */
	private static final ArrayList<String> renewKeyAliasValidParamNames = new ArrayList<String>();
	static {
		renewKeyAliasValidParamNames.add("oldAlias");
		renewKeyAliasValidParamNames.add("newAliasPrefix");
	}
	@POST
	@Path("renewKeyAlias")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
		@SwaggerParam(name="oldAlias"),
		@SwaggerParam(name="newAliasPrefix")
	})
	@SwaggerDescription(tag="tag.conflictResolution")
	public Response renewKeyAlias(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "renewKeyAlias";
		debug.entry("server", CLASS_NAME, "renewKeyAlias");		
		OrderedJSONObject result = new OrderedJSONObject();
		String oldAlias, newAliasPrefix;
		
		// authenticate user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, "renewKeyAlias");
			return e.getResponse();
		}
		// validate request parameter names
		try {
			validateRequestParameterNames(reqBody, renewKeyAliasValidParamNames);	
			oldAlias= getParameterStringRequiredNonBlank(reqBody, "oldAlias");
			newAliasPrefix= getParameterStringRequiredNonBlank(reqBody, "newAliasPrefix");
		}
		catch (KLMException ex){
			return Util.errorResponse(400, Util.errorMessage(ex, locale),locale);
		}
		try{			
			conflictResolutionService.renewKeyAlias(userSession, oldAlias, newAliasPrefix);
		} catch(KLMException ex){
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		} 
		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(RENEW_KEY_ALIAS, null));
		debug.exit("server", CLASS_NAME, "renewKeyAlias");
		return Util.successResponse(result, locale);

	}	
	/**
	 * Body keys accepted by renewUUID: the object type and the UUID to replace.
	 */
	private static final ArrayList<String> renewUUIDValidParamNames = new ArrayList<String>();
	static {
		renewUUIDValidParamNames.add("type");
		renewUUIDValidParamNames.add("oldUUID");
	}	
	@POST
	@Path("renewUUID")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
		@SwaggerParam(name="type"),
		@SwaggerParam(name="oldUUID")
	})
	@SwaggerDescription(tag="tag.conflictResolution")
	public Response renewUUID(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "renewUUID";
		debug.entry("server", CLASS_NAME, "renewUUID");		
		OrderedJSONObject result = new OrderedJSONObject();
		String type, oldUUID;		
		// authenticate user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, "renewUUID");
			return e.getResponse();
		}
		// validate request parameter names
		try {
			validateRequestParameterNames(reqBody,renewUUIDValidParamNames);					
			type = getParameterStringRequiredNonBlank(reqBody, "type");
			oldUUID = getParameterStringRequiredNonBlank(reqBody, "oldUUID");
			// The type is checked only after both values are read, so a missing oldUUID is
			// reported before an unsupported type; both cases end as HTTP 400.
			if (!this.validateRenewUUIDTypes(type))
				throw new KLMException(TYPE_NOT_SUPPORTED, new Object[]{type});
		}
		catch (KLMException ex){
			return Util.errorResponse(400, Util.errorMessage(ex, locale),locale);
		}
		try{			
			conflictResolutionService.renewUUID(userSession, type, oldUUID);
		} catch(KLMException ex){
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		} 
		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(RENEW_UUID, null));
		debug.exit("server", CLASS_NAME, "renewUUID");
		return Util.successResponse(result, locale);
	}
	/**
	 * Case-insensitive whitelist of six types: key, certificate, client, ltokeygroup, device and
	 * deviceType. For example "KEY" or "DeviceType" passes, while "group" reaches the final false.
	 */
	private boolean validateRenewUUIDTypes(String type) {
		if(type.equalsIgnoreCase("key"))
			return true;
		else if(type.equalsIgnoreCase("certificate"))
				return true;
		 else if(type.equalsIgnoreCase("client"))
			 return true;
		 else if(type.equalsIgnoreCase("ltokeygroup"))
			 return true;
		 else if(type.equalsIgnoreCase("device"))
			 return true;
		 else if(type.equalsIgnoreCase("deviceType"))
			 return true;
		 return false;
	}
	/**
	 * changeName needs all three keys: the object type, the current name and the replacement.
	 */
	private static final ArrayList<String> changeNameValidParamNames = new ArrayList<String>();
	static {
		changeNameValidParamNames.add("type");
		changeNameValidParamNames.add("oldName");
		changeNameValidParamNames.add("newName");
	}
	@POST
	@Path("changeName")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
		@SwaggerParam(name="type"),
		@SwaggerParam(name="oldName"),
		@SwaggerParam(name="newName")
	})
	@SwaggerDescription(tag="tag.conflictResolution")
	public Response changeName(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "changeName";
		debug.entry("server", CLASS_NAME, "changeName");		
		OrderedJSONObject result = new OrderedJSONObject();
		String type, oldName, newName;		
		// authenticate user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, "changeName");
			return e.getResponse();
		}
		// validate request parameter names
		try {
			validateRequestParameterNames(reqBody,changeNameValidParamNames);					
			type = getParameterStringRequiredNonBlank(reqBody, "type");
			oldName = getParameterStringRequiredNonBlank(reqBody, "oldName");
			newName = getParameterStringRequiredNonBlank(reqBody, "newName");
			// Checks run in order (type, then oldName, then newName) and the first failure is
			// thrown, so an invalid type hides bad names.
			if (!validateChangeNameTypes(type))
				throw new KLMException(TYPE_NOT_SUPPORTED, new Object[]{type});
			// Both names must follow the serial-number rules, so each name is limited to 1 to 48
			// characters from the allowed set.
			if (!validateSerialNumber(oldName))
				throw new KLMException(INVLAID_SERIALNO, new Object[]{oldName});
			if (!validateSerialNumber(newName))
				throw new KLMException(INVLAID_SERIALNO, new Object[]{newName});
		}
		catch (KLMException ex){
			return Util.errorResponse(400, Util.errorMessage(ex, locale),locale);
		}
		try{			
			conflictResolutionService.changeName(userSession, type, oldName, newName);
		} catch(KLMException ex){
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		} 
		result.put(CODE, 0);
		result.put(STATUS, resource.getFormattedString(CHANGE_NAME, null));
		debug.exit("server", CLASS_NAME, "changeName");
		return Util.successResponse(result, locale);
	}
	/**
	 * Accepts four types; key and certificate, which renewUUID allows, fail here.
	 */
	private boolean validateChangeNameTypes(String type) {
		if(type.equalsIgnoreCase("device"))
			return true;
		else if(type.equalsIgnoreCase("ltokeygroup"))
			return true;
		else if(type.equalsIgnoreCase("client"))
			return true;
		else if(type.equalsIgnoreCase("deviceType"))
			return true;
		return false;
	}
	/**
	 * Requires a length from 1 to 48 inclusive, then checks each character: letters, digits,
	 * whitespace, '.', ';', '_' and '-' are allowed. For example "dev_01.a" passes, and "dev/01"
	 * fails at '/'.
	 */
	private boolean validateSerialNumber(String serialNum) {
		final String METHOD_NAME = "validateSerialNumber";
		// range check 1-48
		if(serialNum.length() <1 || serialNum.length() > 48) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "is 12 char long(non-DS5K) or 1,48 char long(DS5K):[" + serialNum + "]");
			return false;
		}
		debug.trace("server", CLASS_NAME, METHOD_NAME, "serial number is " + serialNum.length() + " chars long");

		// Returns false at the first disallowed character. Character.isLetter also accepts
		// non-ASCII letters such as 'é'.
		for (int i=0; i<serialNum.length(); i++) {
			char tempchar = serialNum.charAt(i);

			if ( !(Character.isLetter(tempchar)) && !(Character.isDigit(tempchar)) && !(Character.isWhitespace(tempchar)) && tempchar != '.' && tempchar != ';' && tempchar != '_' && tempchar != '-') {
				// serial number has invalid char
				debug.trace("server", CLASS_NAME, METHOD_NAME, "serial number has invalid char:" + (new Character(tempchar)).toString());
				return false;
			}
		}

		return true;
	}
	@GET
	@Path("getChangeHistory")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.conflictResolution")
	public Response getChangeHistory() {
		final String METHOD_NAME = "getChangeHistory";
		debug.entry("server", CLASS_NAME, METHOD_NAME);		
		OrderedJSONObject changeItem;
		JSONArray arrObj = new JSONArray();
		// authenticate user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}		
		try{			
			// Each ConflictChange becomes an ordered JSON object with objectType, changeType,
			// oldValue, newValue and, when it can be formatted, changeTime.
			List<ConflictChange> changes = conflictResolutionService.getChangeHistory(userSession);
			for (ConflictChange conflictChange : changes) {
				changeItem = new OrderedJSONObject();
				// The stored type is an int used as an index into the enum's declared constants,
				// and its name is emitted, so index 0 gives the first constant's name.
				changeItem.put("objectType", ConflictChange.ObjectType.values()[conflictChange.getObjectType()].name());
				changeItem.put("changeType", ConflictChange.ChangeType.values()[conflictChange.getChangeType()].name());					
				changeItem.put("oldValue", conflictChange.getOldValue());
				changeItem.put("newValue", conflictChange.getNewValue());
				// Each item uses the JVM default locale with a short date and a full time. Any
				// exception while formatting, for example a null change time, only leaves
				// changeTime out, and the item is still added.
				DateFormat dateFormat = null;
				try {
					dateFormat = DateFormat.getDateTimeInstance(
							DateFormat.SHORT, DateFormat.FULL);
					changeItem.put("changeTime", dateFormat.format(new Date(conflictChange.getChangeTime().getTime())));
				} catch (Exception ex){
					// do nothing 
				}
				arrObj.add(changeItem);
			}
		} catch(KLMException ex){
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			return Util.errorResponse(500, Util.errorMessage(ex, locale), locale);
		} 		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// Success returns the bare JSON array, not a code/status wrapper.
		return Util.successResponse(arrObj, locale);
	}		
	@POST
	@Path("saveConflictReportToCSVFile")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.TEXT_PLAIN)
	public Response saveConflictReportToCSVFile(String reqBody) {
		final String METHOD_NAME = "saveConflictReportToCSVFile()";
		debug.entry("server", CLASS_NAME, "saveConflictReportToCSVFile()");
		OrderedJSONObject result = new OrderedJSONObject();
		String filename;
		// authenticate user
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, "saveConflictReportToCSVFile()");
			return e.getResponse();
		}
		// The whole raw request body is written to the trace.
		debug.trace("server", CLASS_NAME, METHOD_NAME, reqBody.toString());
		try {
			filename = conflictResolutionService.saveConflictReport(userSession, reqBody);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "filename : "+filename);
		} catch(KLMException ex){
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage(), ex);
			// On a service failure the response is still a success response, with code 1 and the
			// message text unformatted, so callers must check code instead of the HTTP status.
			result.put(CODE, 1);
			result.put(STATUS, resource.getString("CTGKM3248E"));
			return Util.successResponse(result, locale);

		} 
		result.put(CODE, 0);
		// Here the message is formatted with the returned filename as its argument, and its key is
		// also returned as messageId.
		result.put(STATUS, resource.getFormattedString("CTGKM3248E",new Object[]{filename}));
		result.put("messageId", "CTGKM3248E");
		debug.exit("server", CLASS_NAME, "saveConflictReportToCSVFile()");
		return Util.successResponse(result, locale);	
	}	
}
