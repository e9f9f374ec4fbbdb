/*
 * Base for GUI-facing REST resources. It turns the HTTP Range header into an offset/count JSON
 * pair for paged listings, maps device group names to family ordinals, family names or device type
 * ids, and builds localized HTTP 500 error responses. Paging runs in a fixed order: getRange reads
 * and trims the header, then getGUIPaginatedParameters splits it and validates the numbers. The
 * group-name methods first match the default device type names without regard to case, and only
 * then query the device service with the session created at construction.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.Result;
import com.ibm.tklm.server.api.rest.Util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public class GUIBaseResource extends APIResource {

	/**
	 * Taken from the runtime class, so subclasses log under their own canonical name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Field initializers run after the super constructor returns, so getUserAuthId already holds
	 * the request's id here; this session, not the inherited userSession, is the one passed to the
	 * device type lookups below.
	 */
	KLMUserSession session = new KLMUserSession(this.getUserAuthId(), false);
	/**
	 * Used by validateKeyDeviceGroupName; devGroupNameToInt fetches its own instance from
	 * ServiceFactory instead.
	 */
	DeviceService deviceService = ServiceFactory.getDeviceService();

	protected GUIBaseResource(HttpHeaders httpHeaders,
			ServletContext servletContext, HttpServletRequest servletRequest)
			throws KLMException {
		super(httpHeaders, servletContext, servletRequest, true);
		userSession = new KLMUserSession(getUserAuthId(), false);
	}

	/**
	 * With no Range header both values are 0. For a body of "10-29" the dash is at index 2, so the
	 * offset is 10 and the count is 29; the count passes validation and is stored as 30. A body
	 * without a dash makes substring(0, -1) throw, and non-numeric parts throw
	 * NumberFormatException; both propagate as Exception.
	 */
	protected OrderedJSONObject getGUIPaginatedParameters() throws Exception {
		Integer offset = 0;
		Integer count = 0;
		String range = getRange();

		// If both offset and count parameters are not specified
		if (range == null || range.isEmpty()) {

		} else {
			// If one or more parameters are specified
			int dashIndex = range.indexOf("-");
			int rangeLength = range.length();
			int rangeOffset = Integer.valueOf(range.substring(0, dashIndex));
			int rangeCount = Integer
					.valueOf(range.substring(dashIndex + 1, rangeLength));

			// Validate given offset and count parameters
			validateGUIPaginatedParameters(rangeOffset, rangeCount);

			offset = rangeOffset;
			// The upper bound is validated before the increment, so a body of "5-0" is rejected
			// even though the stored count would be 1.
			count = rangeCount + 1;
		}

		// Add offset and count to a JSON object
		OrderedJSONObject jsonObject = new OrderedJSONObject();
		jsonObject.put("offset", offset);
		jsonObject.put("count", count);

		return jsonObject;
	}

	/**
	 * Null arguments skip their check; offset 0 is accepted, while count must be at least 1.
	 */
	protected void validateGUIPaginatedParameters(Integer offset, Integer count)
			throws KLMException {
		// Check for invalid (negative) offset parameter values
		if (offset != null && offset < 0) {
			throw new KLMException("Value for Range must be a positive number");
		}

		// Check for invalid (non-positive) count parameter values
		if (count != null && count <= 0) {
			throw new KLMException(
					"Upper limit value for Range must be a positive, non-zero number");
		}
	}

	/**
	 * Returns the Range header without its first six characters, or null when the header is
	 * missing or empty. A NullPointerException while reading the headers is only traced and leaves
	 * the result null; a non-empty value shorter than six characters makes substring throw, and
	 * that exception is not handled here.
	 */
	protected String getRange() throws Exception {
		final String methodName = "getUserAuthId";
		debug.entry("server", CLASS_NAME, methodName);
		String range = null;
		MultivaluedMap<String, String> headerMap = null;
		try {
			headerMap = httpHeaders.getRequestHeaders();
			range = headerMap.getFirst("Range");
			if(range == null || range.isEmpty() || range.equals("")) {
				range = null;
			} else {
				// strip the leading unit prefix of the Range header
				range = range.substring(6);
			}
		} catch (NullPointerException e) {
			debug.trace("server", CLASS_NAME, methodName,
					"Invalid AuthId provided in the header.");
		}
		debug.exit("server", CLASS_NAME, methodName);
		return range;
	}

	/**
	 * Maps a device group name to the ordinal of its base device family, or,
	 * for a device type that is not a default one, to its instance id.
	 * 
	 * @param groupName
	 *            name of the device group
	 * @return -1 if groupName is null, otherwise the family ordinal or the
	 *         instance id of the device type
	 * @throws KLMException
	 *             CTGKM0830E if no device type with that name exists
	 */
	protected int devGroupNameToInt(String groupName) throws KLMException {
		if (groupName == null) {
			return -1;
		}
		// Any capitalization of a default type name matches. Ordinals follow the declaration order
		// of BaseDeviceFamily, so reordering that enum changes what these branches return.
		if (groupName.equalsIgnoreCase(DefaultDeviceType.LTO
				.getDeviceTypeName())) {
			return BaseDeviceFamily.LTO.ordinal();
		}
		if (groupName.equalsIgnoreCase(DefaultDeviceType.DS5K
				.getDeviceTypeName())) {
			return BaseDeviceFamily.DS5K.ordinal();
		}
		if (groupName.equalsIgnoreCase(DefaultDeviceType.GENERIC
				.getDeviceTypeName())) {
			return BaseDeviceFamily.GENERIC.ordinal();
		}
		if (groupName.equalsIgnoreCase(DefaultDeviceType.TS3592
				.getDeviceTypeName())) {
			return BaseDeviceFamily.TS3592.ordinal();
		}
		if (groupName.equalsIgnoreCase(DefaultDeviceType.DS8K
				.getDeviceTypeName())) {
			return BaseDeviceFamily.DS8K.ordinal();
		}
		if (groupName.equalsIgnoreCase(DefaultDeviceType.ManyDevicesToManyKeys
				.getDeviceTypeName())) {
			return BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal();
		}
		
		// Names that are not defaults are resolved through the device service; the value returned
		// here is the type's instance id, not a family ordinal.
		DeviceService service = ServiceFactory.getDeviceService();
		KLMDeviceType type = service.lookupDeviceType(session, groupName);
		if (type == null) {
			throw new KLMException("CTGKM0830E", new Object[] { groupName });
		}
		return type.getInstanceId();
	}

	/**
	 * Returns the family name for the default LTO, DS5K and GENERIC groups, or
	 * the given name if it is a device group based on one of these families.
	 */
	protected String validateKeyDeviceGroupName(String groupName)
			throws KLMException {
		if (groupName == null) {
			return null;
		}
		// Only the LTO, DS5K and GENERIC defaults return early. Other default names, such as DS8K,
		// go through the lookup below and end in CTGKM1146E unless their stored base family is one
		// of these three.
		if (groupName.equalsIgnoreCase(DefaultDeviceType.LTO
				.getDeviceTypeName())) {
			return BaseDeviceFamily.LTO.getFamilyName();
		}
		if (groupName.equalsIgnoreCase(DefaultDeviceType.DS5K
				.getDeviceTypeName())) {
			return BaseDeviceFamily.DS5K.getFamilyName();
		}

		if (groupName.equalsIgnoreCase(DefaultDeviceType.GENERIC
				.getDeviceTypeName())) {
			return BaseDeviceFamily.GENERIC.getFamilyName();
		}

		KLMDeviceType type = deviceService.lookupDeviceType(session, groupName);
		if (type == null) {
			throw new KLMException("CTGKM0830E", new Object[] { groupName });
		}
		int deviceFamily = type.getBaseDeviceFamily();
		if (deviceFamily == BaseDeviceFamily.LTO.ordinal()
				|| deviceFamily == BaseDeviceFamily.DS5K.ordinal()
				|| deviceFamily == BaseDeviceFamily.GENERIC.ordinal()) {
			// A custom group is returned under its own name, not replaced by its family name as
			// the defaults above are.
			return groupName;
		} 
		
		
		
		else {
			throw new KLMException("CTGKM1146E",
					new Object[] { groupName });
		}
	}

	/**
	 * Logs the exception, then always answers HTTP 500. The Result carries status 1, the message
	 * key passed in arguments, and that key's localized text from the com.ibm.tklm.messages
	 * bundle.
	 */
	protected Response handleException(Exception e, String method,
			String propargs, String arguments) {
		debug.trace("console", CLASS_NAME, method, e);

		PropertyResource pr = new PropertyResource(locale,
				"com.ibm.tklm.messages.");
		String ex = pr.getString(arguments);

		String errorMessage = "";
		if (e instanceof KLMException) {
			errorMessage = ((KLMException) e).getMessage(locale);
		} else {
			errorMessage = e.getMessage();
		}

		return Util.errorGUIResponse(500, new Result(1, "", arguments, ex)
				.toString(), locale);
	}

	/**
	 * Rejects values that contain a backslash, <, >, & or a double quote.
	 */
	protected boolean isValidIpHostName(String value) {
		// Only these five characters are checked; an empty string passes.
		return value.indexOf("\\") == -1 && value.indexOf("<") == -1 && value.indexOf(">") == -1
				&& value.indexOf("&") == -1 && value.indexOf("\"") == -1;
	}
}
