/*
 * Serves a read-only JSON list of device audit records under v1/servedData. The GET handler
 * authenticates the caller, checks that only known query parameters are present, and turns them
 * into a KLMDeviceAudit filter plus an offset and count for the device service's audit search.
 * Each returned record becomes an ordered JSON object built by buildResponseObject, whose keys
 * come from the localized labels map filled once in the constructor. Parameter problems answer 400
 * and search failures answer 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/servedData")
public class ServedDataResource extends APIResource {
	/**
	 * Canonical name of the runtime class, passed to every debug trace call as the class
	 * identifier.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Obtained from ServiceFactory in the constructor and used here only for the audit search.
	 */
	DeviceService devService;

	/**
	 * Maps each output field to its JSON key; filled in the constructor so every record built by
	 * this instance uses the same keys, and read by buildJSONOutputObjectField.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(9);

	/**
	 * Fields that can appear in one served-data record; each constant needs an entry in labels,
	 * otherwise labels.get returns null as its key.
	 */
	private enum Labels {
		DEVICEUUID, SERIALNUMBER, VOLUME_SERIAL_NUMBER, WWN, KEYALIAS1, KEYALIAS2, TIMESTAMP, DKI, ATTRIBUTES, DEVICEGROUPNAME, KMIPCLIENTCERTUUID
	}

	/**
	 * Whitelist of query parameter names; validateRequestParameterNames rejects a request carrying
	 * any other name, which ends in a 400 response.
	 */
	private static final ArrayList<String> ListValidParamNames = new ArrayList<String>();
	static {
		// Get servedData list parameters
		ListValidParamNames.add("attributeName");
		ListValidParamNames.add("attributeValue");
		ListValidParamNames.add("volser");
		ListValidParamNames.add("usage");
		ListValidParamNames.add("dateAfter");
		ListValidParamNames.add("dateBefore");
		ListValidParamNames.add("kmipClientCertUUID");
		ListValidParamNames.add("serialNumber");
		ListValidParamNames.add("offset");
		ListValidParamNames.add("count");
	}

	public ServedDataResource(@Context HttpHeaders headers, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(headers, servletContext, request);
		// Each key is resolved through getMessage, so JSON field names follow the message catalog
		// text rather than fixed strings.
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.VOLUME_SERIAL_NUMBER, getMessage("CTGKM0771I", null));
		labels.put(Labels.WWN, getMessage("CTGKM0654I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM0657I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM0658I", null));
		labels.put(Labels.TIMESTAMP, getMessage("CTGKM0772I", null));
		labels.put(Labels.DKI, getMessage("CTGKM0773I", null));
		labels.put(Labels.ATTRIBUTES, getMessage("CTGKM0774I", null));
		labels.put(Labels.DEVICEGROUPNAME, getMessage("CTGKM1112I", null));
		labels.put(Labels.KMIPCLIENTCERTUUID, getMessage("CTGKM6050I", null));

		devService = ServiceFactory.getDeviceService();
	}

	// ============================================================================
	// Purpose: Get servedData List
	// Remarks: This method executes the services layer get servedData list logic
	// and then creates a JSON response from the servedData audit record Collection
	// and returns the list.
	// ============================================================================
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getServedDataList() {
		String methodName = "getServedDataList";
		
		debug.entry("server", CLASS_NAME, methodName);

		try {
			// Authentication runs before any parameter is read; on failure the exception already
			// carries the response, which is returned as is.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, methodName, "Authentication Failed");
			debug.exit("server", CLASS_NAME, methodName);

			return e.getResponse();
		}

		JSONArray jsonArray = new JSONArray();
		KLMDeviceAudit filter = new KLMDeviceAudit();
		int offset, count;
		
		try {
			// The name check comes first, so a misspelled parameter fails with 400 instead of
			// being silently ignored.
			validateRequestParameterNames(servletRequest, ListValidParamNames);

			String attrName = getParameterString(servletRequest, "attributeName");
			String attrValue = getParameterString(servletRequest, "attributeValue");
			String volser = getParameterString(servletRequest, "volser");
			String usage = getParameterString(servletRequest, "usage");
			// The value returned by validateDeviceGroupName, not the raw parameter, is what later
			// becomes the device type filter.
			usage = validateDeviceGroupName(usage);
			
			// Dates are parsed here only to reject a bad format and to compare the two bounds; the
			// filter later receives the raw strings read on the next lines.
			Date dateAfter = getParameterDate(servletRequest, "dateAfter");
			Date dateBefore = getParameterDate(servletRequest, "dateBefore");
			String dateAfterStr = getParameterString(servletRequest, "dateAfter");
			String dateBeforeStr = getParameterString(servletRequest, "dateBefore");
			String kmipClientCertUUID = getParameterString(servletRequest, "kmipClientCertUUID");
			String serialNumber = getParameterString(servletRequest, "serialNumber");
			
			Integer offsetInt = getParameterIntPositiveNonZero(servletRequest, "offset");
			Integer countInt = getParameterIntPositiveNonZero(servletRequest, "count");
			validatePaginationParameters(offsetInt, countInt);
			System.out.println("Just a checkin");	
			// With neither offset nor count given, the search uses offset 1 and count 2000;
			// otherwise both given values are passed to searchDeviceAudit unchanged.
			if (offsetInt == null && countInt== null) 
			{
				// Default pagination
				offset = 1;
				count = 2000;
			}
			else 
			{
				offset = offsetInt;
				count = countInt;
			}
						
			// attributeName picks which key field attributeValue filters on: alias1, alias2 or
			// dki, compared case-insensitively so ALIAS1 also matches; any other name throws
			// CTGKM0630E and ends in a 400, and attributeValue is set even when it is absent.
			if (!Utils.isEmptyOrNull(attrName)) {
				if ("alias1".equalsIgnoreCase(attrName))
					filter.setKeyAlias1(attrValue);
				else if ("alias2".equalsIgnoreCase(attrName))
					filter.setKeyAlias2(attrValue);
				else if ("dki".equalsIgnoreCase(attrName))
					filter.setDki(attrValue);
				else {
					// The value for attrName is invalid.
					Object[] vals = new Object[] { "attributeName", attrName };
					throw new KLMException("CTGKM0630E", vals);
				}
			}

			if (!Utils.isEmptyOrNull(volser))
				filter.setVolumeSerialNumber(volser);

			if (!Utils.isEmptyOrNull(usage))
				filter.setDeviceTypeName(usage);

			// The order check needs both bounds; a dateAfter one day later than dateBefore throws
			// CTGKM1936E, while equal dates pass because after() is strict.
			if (dateAfter != null && dateBefore != null)
				if (dateAfter.after(dateBefore))
					throw new KLMException("CTGKM1936E");

			// Both date strings are set unconditionally, so an absent date puts whatever
			// getParameterString returned for it into the filter.
			filter.setDateBefore(dateBeforeStr);
			filter.setDateAfter(dateAfterStr);

			if (!Utils.isEmptyOrNull(kmipClientCertUUID))
				filter.setKmipClientCertUUID(kmipClientCertUUID);
			
			if (!Utils.isEmptyOrNull(serialNumber))
				filter.setSerialNumber(serialNumber);	

		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, methodName);
			// Every KLMException from parameter handling, including the ones thrown above, is
			// reported as a client error.
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}

		try {
			Collection<KLMDeviceAudit> devices = devService.searchDeviceAudit(userSession,
					filter, offset, count);

			// An empty search answers with a single object holding a zero-count message instead of
			// an empty array, so clients must handle both shapes.
			if (devices.size() == 0) {
				OrderedJSONObject jobj = new OrderedJSONObject();
				jobj.put(resource.getString("CTGKM6010I"),
						getMessage("CTGKM0661I", new Object[] { "0" }));
				return Util.successResponse(jobj, locale);
			}

			Iterator<KLMDeviceAudit> iter = devices.iterator();

			// Records are appended in the order the service's collection iterates them.
			while (iter.hasNext()) {
				KLMDeviceAudit device = iter.next();
				jsonArray.add(buildResponseObject(device));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			// Failures inside the search are reported as server errors, unlike the parameter
			// errors above.
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, methodName);

		return Util.successResponse(jsonArray, locale);
	}

	// ============================================================================
	// Purpose: Get a date string from a servlet request parameter.
	// Params: servletRequest - the http servlet request.
	// name - the name of the date parameter.
	// Returns: The Date.
	// Remarks: This method extracts a Date from a servlet request parameter.
	// ----------------------------------------------------------------------------
	private Date getParameterDate(Object servletRequest, String name) throws KLMException {
		// Stays null when the parameter is missing or empty, which the caller treats as no bound.
		Date result = null;
		// Look for a matching parameter.
		String param = ((ServletRequest) servletRequest).getParameter(name);
		if (param != null && param.length() != 0) {
			// A name was found.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead
			// of rolling them over into the next month or year.
			sdf.setLenient(false);
			try {
				result = sdf.parse(param);
			} catch (ParseException e) {
				// Any unparseable value becomes CTGKM1526E naming the expected pattern, which the
				// caller reports as a 400.
				throw new KLMException("CTGKM1526E", new Object[] { "yyyy-MM-dd" });
			}
		}
		return result;
	}

	//============================================================================
	// Purpose: Creates the response object.
	// Params: A KLMDeviceAudit object
	// Returns: A JSONObject
	// Remarks: Converts the object into a JSONObject for output.
	//          If any of the attributes fields are blank, don't 
	//          include the field in the response.
	//----------------------------------------------------------------------------
	private OrderedJSONObject buildResponseObject(KLMDeviceAudit data) {
		// OrderedJSONObject keeps insertion order, so keys appear in the order of the calls below.
		OrderedJSONObject jobj = new OrderedJSONObject();
		String wwn = data.getWwn();
		String keyAlias1 = data.getKeyAlias1();
		String keyAlias2 = data.getKeyAlias2();
		String dki = data.getDki();
		String attributes = data.getAttributes();
		String deviceGroupName = data.getDeviceTypeName();
		String kmipClientCertUUID = data.getKmipClientCertUUID();

		// Device UUID, serial number and volume serial number are written even when null or empty;
		// the other string fields are added only when non-empty.
		buildJSONOutputObjectField(jobj, Labels.DEVICEUUID, data.getUuid());
		buildJSONOutputObjectField(jobj, Labels.SERIALNUMBER, data.getSerialNumber());
		buildJSONOutputObjectField(jobj, Labels.VOLUME_SERIAL_NUMBER, data.getVolumeSerialNumber());

		if ((wwn != null) && (wwn.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.WWN, data.getWwn());
		}
		if ((keyAlias1 != null) && (keyAlias1.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.KEYALIAS1, data.getKeyAlias1());
		}
		if ((keyAlias2 != null) && (keyAlias2.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.KEYALIAS2, data.getKeyAlias2());
		}

		// The timestamp is always written, in the form produced by getDateTimeValue.
		buildJSONOutputObjectField(jobj, Labels.TIMESTAMP, getDateTimeValue(data.getTimeStamp()));

		if (dki != null && (dki.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.DKI, dki);
		}
		if ((attributes != null) && (attributes.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.ATTRIBUTES, attributes);
		}

		if ((deviceGroupName != null) && (deviceGroupName.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.DEVICEGROUPNAME, deviceGroupName);
		}

		if ((kmipClientCertUUID != null) && (kmipClientCertUUID.length() != 0)) {
			buildJSONOutputObjectField(jobj, Labels.KMIPCLIENTCERTUUID, kmipClientCertUUID);
		}

		return jobj;
	}

	// ============================================================================
	// Purpose: This will build an output field.
 	// Params: 	The OrderedJSONObject, the Labels object, the value string
	// Remarks: This variation is needed in some places, to allow for values 
	//          that are blank.
	//----------------------------------------------------------------------------
	private void buildJSONOutputObjectField(OrderedJSONObject jobj,
			Labels label, String value) {
		// No blank check here, so each caller decides which empty values get written.
		jobj.put(labels.get(label), value);
	}

}
