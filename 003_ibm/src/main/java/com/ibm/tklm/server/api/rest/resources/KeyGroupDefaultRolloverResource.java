/*
 * Serves the REST endpoints under v1/keygroups/rollover, which create, list and delete default
 * rollovers for key groups in device family LTO_BASE_FAMILY. Each handler checks authentication
 * first, then validates its input, then calls the config service. Input errors mostly map to HTTP
 * 400 and service failures to HTTP 500. The add and list handlers share the rollover type string
 * "LTO_DEFAULT_SYSTEM_ROLLOVER", so list finds only rollovers that add created. The list handler
 * fills the static labels map under its lock, and buildResponseObject reads that map, so the two
 * must run together inside that lock.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 
 * This class handles key group default rollover REST API
 * 
 */
@Path("v1/keygroups/rollover")
public class KeyGroupDefaultRolloverResource extends APIResource {
	/**
	 * Passed to every debug entry, exit and trace call so log lines name the concrete class.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	// language-specific output labels
	private static enum Keys {
		/**
		 * Keys into labels; each stands for one field of a listed rollover in the JSON output.
		 */
		KEYGROUP_ROLLOVER_UUID, SYSTEM_DEFAULT, EFFECTIVE_DATE
	};

	/**
	 * Shared by all requests because it is static. Each list call overwrites all three entries
	 * with text for its own locale and device type, so reading and writing happen only inside
	 * synchronized (labels).
	 */
	private static final Map<Keys, String> labels = new HashMap<Keys, String>();

	/**
	 * Base device family id, used both to search valid device types and to tag the rollover sent
	 * for deletion.
	 */
	private static final int LTO_BASE_FAMILY = 2;

	/**
	 * Message ID thrown when the effective date falls before today.
	 */
	private static final String EXCPT_INVALID_CURRENT_FUTURE_DATE = "CTGKM0837E";
	/**
	 * Message ID thrown when the usage value is not a device type name of the family.
	 */
	private static final String EXCPT_INVALID_DEVICE_TYPE = "CTGKM0830E";
	/**
	 * Obtained once per resource instance and used for adding, listing and deleting rollovers.
	 */
	ConfigService keyRolloverService = ServiceFactory.getConfigService();
	GroupService groupService = ServiceFactory.getGroupService();

	/**
	 * Only these names may appear in the POST body, as checked by validateRequestParameterNames.
	 */
	private static final ArrayList<String> rolloverAddValidParamNames = new ArrayList<String>();
	static {
		rolloverAddValidParamNames.add("usage");
		rolloverAddValidParamNames.add("keyGroupName");
		rolloverAddValidParamNames.add("effectiveDate");
	}

	/**
	 * Only these query parameter names may appear on the GET request; only usage is required.
	 */
	private static final ArrayList<String> rolloverListValidParamNames = new ArrayList<String>();
	static {
		rolloverListValidParamNames.add("usage");
		rolloverListValidParamNames.add("uuid");
		rolloverListValidParamNames.add("keyGroupName");
	}

	/**
	 * 
	 * This is the constructor for the {@link KeyGroupDefaultRolloverResource} class.
	 * 
	 */

	public KeyGroupDefaultRolloverResource(@Context HttpHeaders headers, @Context ServletContext context,
			@Context HttpServletRequest servReq) throws KLMException {
		super(headers, context, servReq);
	}

	/**
	 * 
	 * This method creates a new key group default rollover
	 * 
	 * @param reqObj is an {@link OrderedJSONObject} which is a key group default rollover with usage attribute
	 * 
	 * @return an HTTP response containing confirmed rollover creation
	 * 
	 *         Currently supported device usages (parameter "usage"):
	 * 
	 *         LTO
	 * 
	 */

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ @SwaggerParam(name = "usage"), @SwaggerParam(name = "keyGroupName"),
			@SwaggerParam(name = "effectiveDate") })
	@SwaggerDescription(tag = "tag.keygroup")
	public javax.ws.rs.core.Response keyGroupDefaultRolloverAdd(OrderedJSONObject reqObj) {

		final String METHOD_NAME = "keyGroupDefaultRolloverAdd";

		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			// Authentication failures return the exception's own prepared response, before any
			// input is read.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		OrderedJSONObject result = new OrderedJSONObject();
		String deviceType;
		String keyGroupName;
		Date rolloverDate;
		try {
			validateRequestParameterNames(reqObj, rolloverAddValidParamNames);
			// All three body fields must be present and non-blank; a missing one raises
			// KLMException and ends as HTTP 400.
			deviceType = getParameterStringRequiredNonBlank(reqObj, "usage");
			keyGroupName = getParameterStringRequiredNonBlank(reqObj, "keyGroupName");
			String effectiveDate = getParameterStringRequiredNonBlank(reqObj, "effectiveDate");

			// The stored device type name is uppercased, so a request with "lto..." is saved in
			// the same case as the device type names it was checked against.
			deviceType = deviceType.toUpperCase();
			validateDeviceType(LTO_BASE_FAMILY, deviceType);
			rolloverDate = getRolloverDate(effectiveDate);
			// Dates earlier than midnight today are rejected; any time today or later passes.
			if (!isRolloverCurrentOrFuture(rolloverDate)) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				throw new KLMException(EXCPT_INVALID_CURRENT_FUTURE_DATE, new Object[] { effectiveDate} );
			}
		} catch (KLMException e) {
			// This one message ID is reported as HTTP 500; every other validation failure becomes
			// HTTP 400.
			if ("CTGKM3023E".equals(e.getMessageID())) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
			}
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		try {
			// The rollover targets the key group by name; its type string is the one
			// keyGroupDefaultRolloverList queries with.
			KLMKeyRollOver keyRollover = new KLMKeyRollOver();
			keyRollover.setDeviceTypeName(deviceType);
			keyRollover.setTargetName(keyGroupName);
			keyRollover.setEffectiveDate(rolloverDate);
			keyRollover.setType("LTO_DEFAULT_SYSTEM_ROLLOVER");
			keyRolloverService.addRollOver(userSession, keyRollover);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		// Success body carries the value "0" under the CTGKM6008I label plus a message under the
		// CTGKM6010I label.
		result.put(resource.getString("CTGKM6008I"), "0");
		result.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}

	/**
	 * 
	 * This method lists key group default rollovers
	 * 
	 * 
	 * @return an HTTP response containing a JSON array of key group default rollovers
	 * 
	 *         HTTP error code 400 occurs for malformed request parameters.
	 * 
	 *         HTTP error code 500 occurs for all other errors.
	 */

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "usage", required = "true"),
			@SwaggerQueryParam(name = "uuid"), @SwaggerQueryParam(name = "keyGroupName") })
	@SwaggerDescription(tag = "tag.keygroup")
	public javax.ws.rs.core.Response keyGroupDefaultRolloverList() {

		final String METHOD_NAME = "keyGroupDefaultRolloverList";

		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceType;
		String rolloverUuid;
		String keyGroupName;

		try {
			// Parameters come from the query string here, unlike the JSON body in the POST
			// handler.
			validateRequestParameterNames(servletRequest, rolloverListValidParamNames);
			deviceType = getParameterStringRequiredNonBlank(servletRequest, "usage");
			// uuid and keyGroupName are optional filters; null or empty means no filter on that
			// field.
			rolloverUuid = getParameterString(servletRequest, "uuid");
			keyGroupName = getParameterString(servletRequest, "keyGroupName");

			// Only the comparison inside validateDeviceType is uppercased; deviceType itself goes
			// to listRollOvers exactly as given.
			validateDeviceType(LTO_BASE_FAMILY, deviceType);

		} catch (KLMAuthorizationException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		List<KLMKeyRollOver> filteredRollovers = new ArrayList<KLMKeyRollOver>();
		Collection<KLMKeyRollOver> rollovers;
		try {
			// Fetches every default rollover of this device type; filtering by uuid or group name
			// is done in memory below.
			rollovers = keyRolloverService.listRollOvers(userSession, "LTO_DEFAULT_SYSTEM_ROLLOVER",
					deviceType);

			// With neither filter, all rollovers are returned unchanged.
			if (Utils.isEmptyOrNull(rolloverUuid) && Utils.isEmptyOrNull(keyGroupName)) {
				filteredRollovers.addAll(rollovers);
			} else {
				// Every rollover's key group is looked up by its target UUID, even when only the
				// uuid filter is set, so each pass makes one group service call.
				for (KLMKeyRollOver rollover : rollovers) {
					String uuid = rollover.getUuid();
					String keyGroupUuid = rollover.getTargetUuid();
					KLMGroup keyGroupTemplate = new KLMKeyGroup();
					keyGroupTemplate.setUuid(keyGroupUuid);
					KLMGroup keyGroup = groupService.getGroup(userSession, keyGroupTemplate);
					String groupName = keyGroup.getGroupName();

					// With both filters set, a rollover must match both. For example, uuid=A with
					// keyGroupName=G keeps a rollover with UUID A only if its group is named G.
					if (!Utils.isEmptyOrNull(rolloverUuid) && !Utils.isEmptyOrNull(keyGroupName)) {
						if (uuid.equals(rolloverUuid) && groupName.equals(keyGroupName)) {
							filteredRollovers.add(rollover);
						}
					} else if (!Utils.isEmptyOrNull(rolloverUuid)) {
						if (uuid.equals(rolloverUuid)) {
							filteredRollovers.add(rollover);
						}
					} else if (!Utils.isEmptyOrNull(keyGroupName)) {
						if (groupName.equals(keyGroupName)) {
							filteredRollovers.add(rollover);
						}
					}
				}
			}

			JSONArray responseArray = new JSONArray();

			// The labels depend on the request locale and device type, so filling them and
			// building every response object must happen under one lock to keep another request
			// from changing them in between.
			synchronized (labels) {
				labels.put(Keys.KEYGROUP_ROLLOVER_UUID, getMessage("CTGKM0844I", null));
				// The group-name field's label embeds the device type, e.g. the requested usage
				// value.
				labels.put(Keys.SYSTEM_DEFAULT, getMessage("CTGKM0841I", new Object[] { deviceType }));
				labels.put(Keys.EFFECTIVE_DATE, getMessage("CTGKM0843I", null));

				for (KLMKeyRollOver rollover : filteredRollovers) {
					// Each call makes its own group lookup, so a failure there aborts the whole
					// list with HTTP 500.
					OrderedJSONObject responseObject = buildResponseObject(rollover);
					responseArray.add(responseObject);
				}
			}

			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.successResponse(responseArray, locale);

		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}
	}

	/**
	 * 
	 * This method deletes a key group default rollover
	 * 
	 * 
	 * @return an HTTP response containing confirmed rollover deletion
	 * 
	 *         HTTP error code 400 occurs for a malformed UUID.
	 * 
	 *         HTTP error code 500 occurs for all other errors.
	 */

	@DELETE
	@DelModRestricted
	@DualClusterRestricted
	@Path("{uuid}")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.keygroup")
	public javax.ws.rs.core.Response deleteKeyGroupDefaultRollover(@PathParam("uuid") String rolloverUuid) {

		final String METHOD_NAME = "deleteKeyGroupDefaultRollover";

		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// Length is checked before any service call; a failure here is HTTP 400.
			validateRolloverUuid(rolloverUuid);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		OrderedJSONObject responseObj = new OrderedJSONObject();

		try {
			KLMKeyRollOver klmRollover = new KLMKeyRollOver();
			// The family id and UUID together identify the rollover to delete.
			klmRollover.setDeviceFamilyId(LTO_BASE_FAMILY);
			klmRollover.setUuid(rolloverUuid);

			keyRolloverService.deleteRollOver(userSession, klmRollover);

			// Unlike the add response, this body carries only the message, not the "0" value.
			responseObj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		} catch (KLMException e) {
			// Any KLMException from deletion ends as HTTP 500, including this message ID.
			if ("CTGKM3023E".equals(e.getMessageID())) {
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
			}
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseObj, locale);
	}

	/**
	 * Verifies that the rollover UUID provided in the request, if any, is 1 to 64 characters long
	 * 
	 * @param uuid is rollover UUID provided in request
	 * 
	 * @throws KLMException containing message ID
	 */
	private void validateRolloverUuid(String uuid) throws KLMException {

		// Null is accepted without error; only non-null values are length-checked.
		if (uuid == null) {
			return;
		} else {
			int length = uuid.length();
			// Valid range is 1 to 64 characters: "" fails, a 64-character UUID passes, a
			// 65-character one fails.
			if (length > 64 || length < 1) {
				throw new KLMException(resource.getString("CTGKM0746E"));
			}
		}
	}

	/**
	 * 
	 * This helper method takes a KLMKeyRollOver object and returns a JSON object with key group rollover attributes
	 * 
	 * 
	 * @throws KLMException containing message ID
	 * 
	 */
	private OrderedJSONObject buildResponseObject(KLMKeyRollOver rollover) throws KLMException {
		// The rollover stores only the target key group UUID, so the name shown is resolved
		// through the group service.
		String keyGroupUuid = rollover.getTargetUuid();
		KLMGroup keyGroupTemplate = new KLMKeyGroup();
		keyGroupTemplate.setUuid(keyGroupUuid);

		KLMGroup keyGroup = groupService.getGroup(userSession, keyGroupTemplate);
		String keyGroupName = keyGroup.getGroupName();

		// Uses SHORT date style and LONG time style in the JVM default locale, not the request
		// locale.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
		String normalizedDate = dateFormat.format(rollover.getEffectiveDate());

		OrderedJSONObject responseObject = new OrderedJSONObject();
		// Field names come from labels, which the caller must have filled before this call.
		responseObject.put(labels.get(Keys.KEYGROUP_ROLLOVER_UUID), rollover.getUuid());
		responseObject.put(labels.get(Keys.SYSTEM_DEFAULT), keyGroupName);
		responseObject.put(labels.get(Keys.EFFECTIVE_DATE), normalizedDate);

		return responseObject;
	}

	/**
	 * This helper method determines whether a rollover effective date is either today's date or a date in the future
	 * 
	 * @param rolloverDate is a {@link Date} object
	 * 
	 * @return currentOrFutureDate which is set to true if rollover effective date is either today's date or a date in the future
	 * 
	 */
	private boolean isRolloverCurrentOrFuture(Date rolloverDate) {
		boolean currentOrFutureDate = false;

		// Builds midnight at the start of today in the default time zone, so the comparison
		// ignores the time of day.
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		currentCal.set(Calendar.HOUR_OF_DAY, 0);
		currentCal.set(Calendar.MINUTE, 0);
		currentCal.set(Calendar.SECOND, 0);
		currentCal.set(Calendar.MILLISECOND, 0);

		Calendar rolloverCal = Calendar.getInstance();
		rolloverCal.setTime(rolloverDate);

		// Example: with today at 00:00, a rollover at 09:00 today is not before it and returns
		// true, while 23:59 yesterday returns false.
		if (rolloverCal.before(currentCal)) {
			currentOrFutureDate = false;
		} else {
			currentOrFutureDate = true;
		}

		return currentOrFutureDate;
	}

	/**
	 * 
	 * This helper method checks that the usage parameter (device type name) is valid
	 * 
	 * 
	 * @throws KLMException containing message ID
	 * 
	 */
	private void validateDeviceType(int deviceFamily, String deviceType) throws KLMException {
		// Fetches all device types of the given base family to build the allowed names.
		DeviceService deviceService = ServiceFactory.getDeviceService();

		KLMDeviceType klmDeviceTypeTemplate = new KLMDeviceType();
		klmDeviceTypeTemplate.setBaseDeviceFamily(deviceFamily);

		Collection<KLMDeviceType> klmDeviceTypes = deviceService.searchDeviceTypeByTemplate(userSession,
				klmDeviceTypeTemplate);

		// If the search returns null or nothing, no check is made and any device type is accepted.
		if (klmDeviceTypes != null && klmDeviceTypes.size() > 0) {
			Collection<String> deviceTypes = new Vector<String>(klmDeviceTypes.size());

			for (KLMDeviceType klmDeviceType : klmDeviceTypes) {
				deviceTypes.add(klmDeviceType.getName());
			}

			// The uppercased input is compared exactly with the names as returned by the search.
			if (!deviceTypes.contains(deviceType.toUpperCase())) {
				throw new KLMException(EXCPT_INVALID_DEVICE_TYPE, new Object[] { deviceType });
			}
		}
	}
}
