/*
 * Serves GET on the device types endpoint, returning each stored device type with its instance id,
 * name and family name under localized labels. The optional deviceFamily query parameter is
 * validated as a family name and converted to its base family. That family is set on an otherwise
 * empty KLMDeviceType, which the DeviceService uses as a search template; without the parameter
 * the template stays empty.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Device Types resource lists the device types (device groups), optionally those of one
 * device family.
 */
@Path("v1/deviceTypes")
public class DeviceTypesResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();

	private DeviceService deviceService;

	/**
	 * Localized JSON keys filled in the constructor; every Labels constant gets one, so the puts
	 * below never use a null key.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(3);

	/**
	 * Only deviceFamily is accepted as a query parameter; any other name makes the request a 400.
	 */
	private static final ArrayList<String> listValidParamNames = new ArrayList<String>();

	static {
		listValidParamNames.add("deviceFamily");
	}

	public DeviceTypesResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		labels.put(Labels.DEVICEGROUPUUID, getMessage("CTGKM1100I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM1112I", null));
		labels.put(Labels.FAMILY, getMessage("CTGKM1105I", null));
		deviceService = ServiceFactory.getDeviceService();
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "deviceFamily") })
	@SwaggerDescription(tag = "tag.deviceGroup")
	public Response getDeviceTypeList() {
		final String METHOD_NAME = "getDeviceTypeList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceFamily;
		try {
			validateRequestParameterNames(servletRequest, listValidParamNames);
			deviceFamily = getParameterString(servletRequest, "deviceFamily");
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		JSONArray responseArray = new JSONArray();
		try {
			KLMDeviceType deviceTypeTemplate = new KLMDeviceType();
			// The value must pass validateFamilyDeviceGroupName before getBaseFamily maps it to
			// the family number set on the template.
			if (deviceFamily != null) {
				// Only a base family may be given as device family.
				deviceTypeTemplate.setBaseDeviceFamily(getBaseFamily(validateFamilyDeviceGroupName(deviceFamily)));
			}
			Collection<KLMDeviceType> deviceTypes = deviceService.searchDeviceTypeByTemplate(userSession,
					deviceTypeTemplate);
			// A null collection from the search gives an empty array rather than an error.
			if (deviceTypes != null) {
				for (KLMDeviceType deviceType : deviceTypes) {
					// Types whose base family is 0 are left out. The instance id is sent as a
					// decimal string, so id 7 becomes "7".
					if (deviceType.getBaseDeviceFamily() != 0) {
						OrderedJSONObject responseObj = new OrderedJSONObject();
						responseObj.put(labels.get(Labels.DEVICEGROUPUUID), Integer.toString(deviceType.getInstanceId()));
						responseObj.put(labels.get(Labels.DEVICETYPE), deviceType.getName());
						responseObj.put(labels.get(Labels.FAMILY),
								KLMDeviceType.BaseDeviceFamily.getFamilyName(deviceType.getBaseDeviceFamily()));
						responseArray.add(responseObj);
					}
				}
			}
		} catch (KLMException e) {
			// Everything inside this block becomes a 500, including a rejected deviceFamily value,
			// whereas an unknown parameter name above becomes a 400.
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseArray, locale);
	}

	/**
	 * Keys of the labels map, one per field of each listed device type.
	 */
	private enum Labels {
		DEVICEGROUPUUID, DEVICETYPE, FAMILY
	}
}
