/*
 * Serves a GET endpoint that searches device audit records and returns them as JSON.
 * getServedDataList authenticates the caller and checks the query parameter names and values. It
 * copies the accepted filters into a KLMDeviceAudit template and passes that template, with an
 * offset and count, to DeviceService.searchDeviceAudit. buildResponseObject turns each record it
 * gets back into an ordered JSON object. The keys of that object are the message texts that the
 * constructor loads into the labels map. Parameter errors give HTTP 400 and search errors give
 * HTTP 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v1/servedData")
public class ServedDataResource extends APIResource {
	private final String CLASS_NAME = 
			getClass().getCanonicalName();
	DeviceService devService;
	
	/**
	 * These keys name the output fields, and each one maps through labels to a message text that
	 * becomes the JSON key. A new constant needs its own put in the constructor, or
	 * buildJSONOutputObjectField would write its field under a null key.
	 */
	private enum Labels {
		DEVICEUUID, SERIALNUMBER, VOLUME_SERIAL_NUMBER,
		WWN, KEYALIAS1, KEYALIAS2, TIMESTAMP, DKI, ATTRIBUTES, DEVICEGROUPNAME, KMIPCLIENTCERTUUID
	}
	
	/**
	 * The constructor fills this map once per instance, and only buildJSONOutputObjectField reads
	 * it.
	 */
	private final Map<Labels, String> labels = 
			new HashMap<Labels, String>(9);
	
	/**
	 * This is the list of allowed query parameter names that is passed to
	 * validateRequestParameterNames. It must stay in step with the Swagger query parameters and
	 * the getParameter calls below, or a documented parameter would be refused or an accepted one
	 * ignored.
	 */
	private static final ArrayList<String> ListValidParamNames = new ArrayList<String>(){{
			add("attributeName"); add("attributeValue"); add("volser"); add("usage");
			add("dateAfter"); add("dateBefore"); add("kmipClientCertUUID");	add("serialNumber");
			add("offset"); add("count");
	}};
	
	/**
	 * Loads every label text and gets the device service before any request reaches
	 * getServedDataList.
	 */
	public ServedDataResource(@Context HttpHeaders httpHeaders, 
			@Context ServletContext servletContext, 
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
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
	
	/**
	 * Builds the search from optional filters. Unknown parameter names, bad values or a reversed
	 * date range give 400. A search failure gives 500. No match gives a single message object
	 * instead of an array, so clients must handle both shapes.
	 */
	@GET
	@Produces("application/json")
	@SwaggerQueryParamsArray({@SwaggerQueryParam(name = "attributeName"),
		@SwaggerQueryParam(name = "attributeValue"),
		@SwaggerQueryParam(name = "volser"),
		@SwaggerQueryParam(name = "usage"),
		@SwaggerQueryParam(name = "dateAfter"),
		@SwaggerQueryParam(name = "dateBefore"),
		@SwaggerQueryParam(name = "kmipClientCertUUID"),
		@SwaggerQueryParam(name = "serialNumber"),
		@SwaggerQueryParam(name = "offset"),
		@SwaggerQueryParam(name = "count"),
	})
	@SwaggerDescription(tag = "tag.servedDataArchival")
	public Response getServedDataList() {
		final String METHOD_NAME = "getServedDataList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		try {
			// Authentication comes first, so a caller who fails it gets the exception's response
			// before any parameter is read.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		JSONArray responseArray = new JSONArray();
		KLMDeviceAudit auditTemplate = new KLMDeviceAudit();
		int offset,count;
		try {
			// Names are checked before any value is read, so a misspelled parameter is refused
			// instead of being silently ignored.
			validateRequestParameterNames(servletRequest, ListValidParamNames);
			String attrName = getParameterString(servletRequest,"attributeName");
			String attrValue = getParameterString(servletRequest,"attributeValue");
			String volumeSerialNumber = getParameterString(servletRequest,"volser");
			String usage = getParameterString(servletRequest,"usage");
			// The usage value goes through the device-group check, and its result becomes the
			// device type filter on the template.
			String deviceTypeSet = validateDeviceGroupName(usage);
			// The parsed dates serve only the order check below; the template gets the raw
			// strings.
			Date parsedDateAfter = getParameterDate(servletRequest, "dateAfter");
			Date parsedDateBefore = getParameterDate(servletRequest, "dateBefore");
			String dateAfter = getParameterString(servletRequest,"dateAfter");
			String dateBefore = getParameterString(servletRequest,"dateBefore");
			String kmipClientCertId = getParameterString(servletRequest,"kmipClientCertUUID");
			String serialNumber = getParameterString(servletRequest,"serialNumber");
			Integer offsetInt = getParameterIntPositiveNonZero(servletRequest,"offset");
			Integer countInt  = getParameterIntPositiveNonZero(servletRequest,"count");
			validatePaginationParameters(offsetInt, countInt);
			// With neither offset nor count given, the search returns records 1 to 2000.
			if(offsetInt==null && countInt==null) {
				offset = 1; 
				count = 2000;
			}
			else {
				// Both values are unboxed here, so this branch needs both to be non-null.
				offset = offsetInt;
				count = countInt;
			}
			
			// Only alias1, alias2 and dki, in any case, pick a template field. Any other name
			// gives 400 with CTGKM0630E. A null attributeValue simply sets that field to null.
			if (!Utils.isEmptyOrNull(attrName))
				if ("alias1".equalsIgnoreCase(attrName))
					auditTemplate.setKeyAlias1(attrValue);
				else if ("alias2".equalsIgnoreCase(attrName))
					auditTemplate.setKeyAlias2(attrValue);
				else if ("dki".equalsIgnoreCase(attrName))
					auditTemplate.setDki(attrValue);
				else
					throw new KLMException("CTGKM0630E", new Object[] {"attributeName", attrName });
			
			if (!Utils.isEmptyOrNull(volumeSerialNumber))
				auditTemplate.setVolumeSerialNumber(volumeSerialNumber);
			
			if (!Utils.isEmptyOrNull(deviceTypeSet))
				auditTemplate.setDeviceTypeName(deviceTypeSet);
			
			// Date.after is strict, so equal dates pass. A dateAfter later than dateBefore is
			// refused.
			if ((parsedDateAfter != null) && (parsedDateBefore != null) && (parsedDateAfter.after(parsedDateBefore)))
				throw new KLMException("CTGKM1936E");
			
			// These are set even when null or empty, unlike the other filters, which are set only
			// when present.
			auditTemplate.setDateBefore(dateBefore);
			auditTemplate.setDateAfter(dateAfter);
			if (!Utils.isEmptyOrNull(kmipClientCertId))
				auditTemplate.setKmipClientCertUUID(kmipClientCertId);

			if (!Utils.isEmptyOrNull(serialNumber))
				auditTemplate.setSerialNumber(serialNumber);
		}
		catch (KLMException e) {
			// Every validation failure, including a bad date format, ends here as 400 with the
			// localized message.
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}
		try {
			Collection<KLMDeviceAudit> devicesAudit =
					devService.searchDeviceAudit(userSession, auditTemplate,offset,count);
			// An empty result is answered with a success object whose CTGKM0661I message carries
			// the count 0, not with an empty array.
			if ( devicesAudit.size()==0) {
				OrderedJSONObject responseObject = new OrderedJSONObject();
				responseObject.put(resource.getString("CTGKM6010I"), getMessage("CTGKM0661I", new Object[] { "0" }));
				return Util.successResponse(responseObject, locale);
			}
			// Records are added in the order the search returned them, so the paging order comes
			// from the service.
			for (KLMDeviceAudit devAudit : devicesAudit) {
				OrderedJSONObject responseObject = buildResponseObject(devAudit);
				responseArray.add(responseObject);
			}
		} catch (KLMException e) {
			// A failure during the search is reported as a server error (500), not as a bad
			// request.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
					Util.errorMessage(e, locale), locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}
	
	/**
	 * Method that return a valid date from a given parameter. 
      @param servletRequest Object
      @param dateName String
      @exception KLMException
      @return Date 
      */ 
	private Date getParameterDate(Object servletRequest, String dateName) throws KLMException {
		String date = null;
		date = ((ServletRequest) servletRequest).getParameter(dateName);
		if((date == null) || (date.length() == 0))
			return null;
		// A non-lenient yyyy-MM-dd parser refuses out-of-range month or day values instead of
		// rolling them into the next month. A parse failure becomes CTGKM1526E, which the caller
		// turns into 400.
		DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
		formatter.setLenient( false );
		Date resDate = null;
		try {
			resDate =  formatter.parse( date ) ;
		}catch (ParseException e) {
			throw new KLMException("CTGKM1526E",new Object[]{"yyyy-MM-dd"});
		}
		return resDate;
	}
	
	/**
	 * Method that populates the JSONObject that is to be returned in the query
	 * response.
	 * 
	 * @param devAudit KLMDeviceAudit
	 * @return OrderedJSONObject response for the query
	 */
	private OrderedJSONObject buildResponseObject(KLMDeviceAudit devAudit) {
		// OrderedJSONObject keeps insertion order, so the order of the calls below is the field
		// order in each response object.
		OrderedJSONObject outputObject = new OrderedJSONObject();
		String wwn = devAudit.getWwn();
		String keyAlias1 = devAudit.getKeyAlias1();
		String keyAlias2 = devAudit.getKeyAlias2();
		String dki = devAudit.getDki();
		String attributes = devAudit.getAttributes();
		String deviceGroupName = devAudit.getDeviceTypeName(); // Get the device group name
		String kmipClientCertUUID = devAudit.getKmipClientCertUUID();
		
		// The device UUID, serial number and volume serial number are always written, even when
		// null or empty.
		buildJSONOutputObjectField(outputObject, Labels.DEVICEUUID, devAudit.getUuid());
		buildJSONOutputObjectField(outputObject, Labels.SERIALNUMBER, devAudit.getSerialNumber());
		buildJSONOutputObjectField(outputObject, Labels.VOLUME_SERIAL_NUMBER, devAudit.getVolumeSerialNumber());
		// These fields appear only when they hold a non-empty value. The timestamp, written in
		// between, is always present.
		if ((wwn != null) && wwn.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.WWN, devAudit.getWwn());
		if ((keyAlias1 != null) && keyAlias1.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.KEYALIAS1, devAudit.getKeyAlias1());
		if ((keyAlias2 != null) && keyAlias2.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.KEYALIAS2, devAudit.getKeyAlias2());
		buildJSONOutputObjectField(outputObject, Labels.TIMESTAMP, getDateTimeValue(devAudit.getTimeStamp()));
		if ((dki != null) && dki.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.DKI, dki);
		if ((attributes != null) && attributes.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.ATTRIBUTES, attributes);
		if ((deviceGroupName != null) && deviceGroupName.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.DEVICEGROUPNAME, deviceGroupName);
		if ((kmipClientCertUUID != null) && kmipClientCertUUID.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.KMIPCLIENTCERTUUID, kmipClientCertUUID);
		
		return outputObject;
	}

	/**
	 * Utility method that builds response by getting the NLS messages for the
	 * keys.
	 * 
	 * @param outputObject OrderedJSONObject
	 * @param label Labels
	 * @param value String
	 */
	private void buildJSONOutputObjectField(OrderedJSONObject outputObject, Labels label, String value) {
		// The key is the message text loaded in the constructor, not the enum name.
		String nlsLabel = labels.get(label);
		outputObject.put(nlsLabel, value);
	}
}
