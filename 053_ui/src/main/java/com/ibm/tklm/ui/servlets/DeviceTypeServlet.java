package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.mbean.helper.AuthorizationServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONListComparator;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves device type and device family data as JSON. Each request names a public method of this
 * class in "actionRequest", and that method is invoked reflectively.
 */
public class DeviceTypeServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = -3165803979174330170L;

	private static final String CLASS_NAME = DeviceTypeServlet.class.getName();

	private static final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Keys are base family names as returned by getDeviceFamilyList(0), and values are the labels
	 * shown to the user. The map is only read after this static block.
	 */
	private static HashMap<String, String> genericDeviceFamilyNames = new HashMap<String, String>();

	static {
		genericDeviceFamilyNames.put("LTO", "Many symmetric keys to many devices (LTO)");
		genericDeviceFamilyNames.put("3592", "Many asymmetric keys to many devices (3592)");
		genericDeviceFamilyNames.put("DS5000", "Symmetric Keys directly tied to a single device (DS5000)");
		genericDeviceFamilyNames.put("GPFS", "Many devices to many keys with access via certificate (GPFS)");
		genericDeviceFamilyNames.put("PEER_TO_PEER", "Two devices and many symmetric keys (PEER_TO_PEER)");
	}

	/**
	 * These match the keys written literally in getDeviceTypeTable.
	 */
	public final static String DEVICE_TYPE = "device_type";

	public final static String DEVICE_TYPE_ID = "device_type_id";

	public final static String DEVICE_FAMILY = "device_family";

	public static final String ATTR_ENABLE_MACHINE_AFFINITY = "device.enableMachineAffinity";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DeviceTypeServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		request.getLocale();
		String actionRequest = null;
		String retobj = null;
		// The encoding must be set before any getParameter call, or parameters are decoded with
		// the container default.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		// Creates a session if there is none, so later action methods can read session attributes.
		request.getSession();

		response.setContentType("text/plain");
		// Device data must not be stored by browsers or proxies. Expires 0 covers HTTP/1.0 caches.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		// Get the servlet output stream
		ServletOutputStream out = response.getOutputStream();
		// Call the requested method
		actionRequest = request.getParameter("actionRequest");
		// Only public methods taking exactly one HttpServletRequest can be reached through GET.
		// Renaming or changing the signature of such a method changes the request protocol.
		Class[] types = new Class[] { HttpServletRequest.class };
		try {
			Method actionMethod = DeviceTypeServlet.class.getMethod(actionRequest, types);
			Object[] arglist = new Object[] { request };
			retobj = (String) actionMethod.invoke(this, arglist);
			out.print("/*" + retobj + "*/");
			out.flush();
			out.close();
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			if (target instanceof KLMException) {
				// SQL causes are replaced by a generic message so database details are not sent to
				// the client.
				if (target.getCause() instanceof SQLException) {
					ServletUtil
							.handleException(CLASS_NAME, "doPost(request, response)", new KLMException(
									"Internal Error, Please contact IBM support."), request, response);
				} else {
					ServletUtil.handleException(CLASS_NAME, "doPost(request, response)", (KLMException) target, request,
							response);
				}
			} else {
				debug.trace("console", CLASS_NAME, "doGet", String.valueOf(target));
				ServletUtil.handleException(CLASS_NAME, "doGet", new KLMException(
						"Internal Error, Please contact IBM support."), request, response);
			}
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "doGet", e.toString());
			// Only SQL-related failures produce a response here. Other exceptions, including a
			// missing or unknown actionRequest, are only traced.
			if (e.getCause() instanceof SQLException || e instanceof SQLException) {

				ServletUtil.handleException(CLASS_NAME, "doPost", new KLMException(
						"Internal Error, Please contact IBM support."), request, response);
			}
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		request.getLocale();

		response.setHeader("Cache-Control", "no-store");
		response.setContentType("application/json");
		response.setDateHeader("Expires", 0);

		// Get the servlet output stream
		ServletOutputStream out = response.getOutputStream();

		// Call the requested method
		String actionRequest = request.getParameter("actionRequest");

		// POST actions must take (HttpServletRequest, HttpServletResponse) so they can set the
		// status, for example 403.
		Class[] types = new Class[] { HttpServletRequest.class, HttpServletResponse.class };

		try {
			Method actionMethod = DeviceTypeServlet.class.getMethod(actionRequest, types);
			Object[] arglist = new Object[] { request, response };
			String retobj = (String) actionMethod.invoke(this, arglist);
			// Unlike GET, the POST result is written unwrapped.
			out.print(retobj);
			out.flush();
			out.close();
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			if (target instanceof KLMException) {
				if (target.getCause() instanceof SQLException) {
					ServletUtil
							.handleException(CLASS_NAME, "doPost(request, response)", new KLMException(
									"Internal Error, Please contact IBM support."), request, response);
				} else {
					handleException(CLASS_NAME, "doPost(request, response)", (KLMException) target, request, response);
				}
			} else {
				debug.trace("console", CLASS_NAME, "doPost", String.valueOf(target));
				ServletUtil.handleException(CLASS_NAME, "doPost", new KLMException(
						"Internal Error, Please contact IBM support."), request, response);
			}
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "doPost", e.toString());
			if (e.getCause() instanceof SQLException || e instanceof SQLException) {
				ServletUtil.handleException(CLASS_NAME, "doPost", new KLMException(
						"Internal Error, Please contact IBM support."), request, response);
			}
		}
	}

	/**
	 * Determine whether or not the passed in set of permissions has a View permission for the passed in device type.
	 * 
	 * @param permissions
	 * @param deviceType
	 * @return
	 */
	private boolean hasViewPermission(Collection permissions, String deviceType) {
		// A null collection means no permissions, so the result is false.
		if (permissions != null) {
			Iterator itr = permissions.iterator();
			while (itr.hasNext()) {
				KLMPermission perm = (KLMPermission) itr.next();
				KLMDeviceType permDeviceType = perm.getDeviceType();
				if (permDeviceType != null) {
					if (deviceType.equals(permDeviceType.getName())) {
						int action = perm.getAction();
						// Bit 1 is the view action. For example, action 5 (1|4) grants view, and
						// action 4 does not.
						boolean allowView = (action & 1) == 1;
						if (allowView) {
							// Found, View action
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Determine if this person has security officer permission i.e. if permission of action == 1024
	 * 
	 * @param permissions
	 * @return
	 */
	private boolean hasSecurityOfficerPermission(Collection permissions) {
		if (permissions != null) {
			Iterator itr = permissions.iterator();
			while (itr.hasNext()) {
				KLMPermission perm = (KLMPermission) itr.next();

				// This is an exact comparison, not a bit test. Action 1025 does not count as
				// security officer.
				if (perm.getAction() == 1024) {
					// present, so they are security officer
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determine whether or not the passed in set of permissions has a View and at least one update (action bit 2, 4
	 * or 8) permission for the passed in device type.
	 * 
	 * @param permissions
	 * @param deviceType
	 * @return
	 */
	private boolean hasUpdatePermission(Collection permissions, String deviceType) {
		if (permissions != null) {
			Iterator itr = permissions.iterator();
			while (itr.hasNext()) {
				KLMPermission perm = (KLMPermission) itr.next();
				KLMDeviceType permDeviceType = perm.getDeviceType();
				if (permDeviceType != null) {
					if (deviceType.equals(permDeviceType.getName())) {
						int action = perm.getAction();
						boolean allowView = (action & 1) == 1;
						// Update means any of bits 2, 4 or 8, and view (bit 1) is also required.
						// For example, action 3 passes, action 1 fails, and action 6 fails because
						// it lacks view.
						boolean allowUpdate = (action & 2) == 2
								|| (action & 4) == 4
								|| (action & 8) == 8;
						if (allowView && allowUpdate) {
							// Found, Has View action and at least one Update action
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Lists device types the current user may view, skipping any whose base family is in
	 * excludedFamilies. excludedFamilies must hold Integer values, because contains() compares by
	 * Integer.equals.
	 */
	public String getDeviceTypeList(Collection excludedFamilies) throws KLMException {
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();

		// create the json
		JSONArray items = new JSONArray();
		// search the keystore for device types and populate the item array
		ArrayList<KLMDeviceType> deviceTypes = new ArrayList<KLMDeviceType>();

		List<KLMDeviceType> devTypeList = deviceService.getDeviceFamilyList(2);
		Iterator devTypeIter = devTypeList.iterator();
		while (devTypeIter.hasNext()) {
			KLMDeviceType devType = (KLMDeviceType) devTypeIter.next();
			if (!excludedFamilies.contains(Integer.valueOf(devType.getBaseDeviceFamily()))) {
				deviceTypes.add(devType);
			}
		}

		// Filter out the device types based on logged in users permissions
		AuthorizationServiceMBeanHelper authService = new AuthorizationServiceMBeanHelper();
		Collection permissions = authService.getPermissions();

		Iterator itr = deviceTypes.iterator();

		// this will check to make sure that it is the security officer and skip the device check
		boolean hasSecurityOfficerPermission = this.hasSecurityOfficerPermission(permissions);
		while (itr.hasNext()) {

			KLMDeviceType type = (KLMDeviceType) itr.next();
			// skip if they are not security officer and doesn't have a specific permission for this device.
			if (!hasSecurityOfficerPermission && !hasViewPermission(permissions, type.getName())) {
				continue;
			}
			JSONObject deviceObj = new JSONObject();
			deviceObj.put("name", type.getName());
			deviceObj.put("label", type.getName());
			items.add(deviceObj);
		}

		// Items are sorted by name after filtering, so the output order does not depend on the
		// service order.
		Collections.sort(items, new JSONListComparator("name"));

		// create the json
		JSONObject deviceTypesObj = new JSONObject();
		// "identifier" names the field that serves as each item's key, so names are expected to be
		// unique.
		deviceTypesObj.put("identifier", "name");
		deviceTypesObj.put("items", items);
		return deviceTypesObj.toString();
	}

	/**
	 * Same as getDeviceTypeList, except that a non-officer needs view plus an update action for
	 * each listed type.
	 */
	public String getUpdateDeviceTypeList(Collection excludedFamilies) throws KLMException {
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();

		// create the json
		JSONArray items = new JSONArray();

		// search the keystore for device types and populate the item array
		ArrayList<KLMDeviceType> deviceTypes = new ArrayList<KLMDeviceType>();

		List<KLMDeviceType> devTypeList = deviceService.getDeviceFamilyList(2);
		Iterator devTypeIter = devTypeList.iterator();
		while (devTypeIter.hasNext()) {
			KLMDeviceType devType = (KLMDeviceType) devTypeIter.next();
			if (!excludedFamilies.contains(Integer.valueOf(devType.getBaseDeviceFamily()))) {
				deviceTypes.add(devType);
			}
		}

		// Filter out the device types based on logged in users permissions
		AuthorizationServiceMBeanHelper authService = new AuthorizationServiceMBeanHelper();
		Collection permissions = authService.getPermissions();

		Iterator itr = deviceTypes.iterator();

		// this will check to make sure that it is the security officer and skip the device check
		boolean hasSecurityOfficerPermission = this.hasSecurityOfficerPermission(permissions);
		while (itr.hasNext()) {

			KLMDeviceType type = (KLMDeviceType) itr.next();
			// skip if they are not security officer and doesn't have a specific permission for this device.
			if (!hasSecurityOfficerPermission && !hasUpdatePermission(permissions, type.getName())) {
				continue;
			}

			JSONObject deviceObj = new JSONObject();
			deviceObj.put("name", type.getName());
			deviceObj.put("label", type.getName());
			items.add(deviceObj);
		}

		Collections.sort(items, new JSONListComparator("name"));

		// create the json
		JSONObject deviceTypesObj = new JSONObject();
		deviceTypesObj.put("identifier", "name");
		deviceTypesObj.put("items", items);
		return deviceTypesObj.toString();
	}

	/**
	 * Lists every device type of one base family, without permission filtering. deviceFamilyId
	 * must be a decimal integer.
	 */
	public String getDeviceTypeListForFamily(HttpServletRequest request) throws KLMException {
		// Create the json

		debug.entry("console", CLASS_NAME, "getDeviceTypeListForFamily");
		JSONObject deviceTypesObj = new JSONObject();

		String deviceFamilyId = request.getParameter("deviceFamilyId");

		// Boolean.valueOf yields false for a missing parameter or any value other than "true"
		// (ignoring case).
		boolean includeConflicted = Boolean.valueOf(request.getParameter("includeConflicted")).booleanValue();
		boolean includeUnknown = Boolean.valueOf(request.getParameter("includeUnknown")).booleanValue();

		debug.trace("console", CLASS_NAME, "getDeviceTypeListForFamily", "FamilyID: " + deviceFamilyId);
		try {
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			JSONArray items = new JSONArray();

			// LOOK UP DEVICE TYPES
			ArrayList deviceTypes = new ArrayList();
			KLMDeviceType searchType = new KLMDeviceType();
			searchType.setBaseDeviceFamily(Integer.parseInt(deviceFamilyId));

			deviceTypes.addAll(deviceService.searchDeviceTypeByTemplate(searchType));

			debug.trace("console", CLASS_NAME, "getDeviceTypeListForFamily", "returned " + deviceTypes.size()
					+ " entries");
			// Add device types to the json object
			Iterator itr = deviceTypes.iterator();

			while (itr.hasNext()) {

				KLMDeviceType type = (KLMDeviceType) itr.next();

				JSONObject deviceObj = new JSONObject();

				deviceObj.put("name", type.getName());
				deviceObj.put("label", type.getName());
				items.add(deviceObj);
			}
			// These pseudo-entries are added before sorting, so they appear among the real names
			// in sorted order.
			if (includeConflicted) {
				JSONObject conflictedObj = new JSONObject();
				conflictedObj.put("name", "CONFLICTED");
				conflictedObj.put("label", "CONFLICTED");

				items.add(conflictedObj);
			}

			if (includeUnknown) {
				JSONObject conflictedObj = new JSONObject();
				conflictedObj.put("name", "UNKNOWN");
				conflictedObj.put("label", "UNKNOWN");

				items.add(conflictedObj);
			}

			Collections.sort(items, new JSONListComparator("name"));

			deviceTypesObj.put("identifier", "name");
			deviceTypesObj.put("items", items);
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {

			throw new KLMException("CTGKM1200E", new String[] { KLMDeviceType.BaseDeviceFamily
					.getFamilyName(Integer.parseInt(deviceFamilyId)) }, e);
		}
		debug.exit("console", CLASS_NAME, "getDeviceTypeListForFamily");
		return deviceTypesObj.toString();
	}

	// Device types for the Step-TL page, limited to those the user may update.
	public String getStepDeviceTypeList(HttpServletRequest request) throws KLMException {

		// Family ordinals are compared with the stored base family values. Reordering the
		// BaseDeviceFamily constants changes which families are excluded.
		ArrayList excludedFamilies = new ArrayList();

		// internal family should not show up
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()));

		// exclude the generic family
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()));

		// Exclude many devices to many keys
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()));

		// Exclude Point to Point
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()));
		return getUpdateDeviceTypeList(excludedFamilies);
	}

	/**
	 * Lists types the user may view, excluding only the internal and generic families.
	 */
	public String getAdminDeviceTypeList(HttpServletRequest request) throws KLMException {

		ArrayList excludedFamilies = new ArrayList();

		// internal family should not show up
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()));

		// exclude the generic family
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()));

		return getDeviceTypeList(excludedFamilies);
	}

	/**
	 * Lists types the user may view, excluding internal, generic, DS5K, DS8K and
	 * many-devices-to-many-keys families.
	 */
	public String getRolloverDeviceTypeList(HttpServletRequest request) throws KLMException {

		ArrayList excludedFamilies = new ArrayList();

		// internal family should not show up
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()));

		// exclude the generic family
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()));

		// exclude DS5K
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()));

		// exclude DS8K
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()));

		// exclude many devices to many keys
		excludedFamilies.add(Integer.valueOf(KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()));

		return getDeviceTypeList(excludedFamilies);
	}

	public String getDeviceFamilyList(HttpServletRequest request) throws KLMException {
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		JSONArray deviceFamilies = new JSONArray();
		// request base families (as distinct to derived families)
		List<KLMDeviceType> baseFamilies = deviceService.getDeviceFamilyList(0);
		Iterator familyIter = baseFamilies.iterator();
		while (familyIter.hasNext()) {
			KLMDeviceType family = (KLMDeviceType) familyIter.next();
			int familyId = family.getInstanceId();
			if (familyId != KLMDeviceType.BaseDeviceFamily.INTERNAL.ordinal()
					&& familyId != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()
					&& familyId != KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
				JSONObject familyObj = new JSONObject();
				familyObj.put("value", family.getInstanceId());
				// A family name missing from genericDeviceFamilyNames gives a null label.
				familyObj.put("label", genericDeviceFamilyNames.get(family.getName()));
				deviceFamilies.add(familyObj);
			}
		}

		// Sorting is by the display label, not the family ID.
		Collections.sort(deviceFamilies, new JSONListComparator("label"));

		// create the result
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, deviceFamilies.toString(), "", "");
		return result.toString();
	}

	public String getDeviceFamilyForDeviceType(HttpServletRequest request) throws KLMException {
		String deviceType = "";
		try {
			// Get the search parameters, set the common search context paramaters
			deviceType = request.getParameter("deviceType");

			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			KLMDeviceType deviceTypeObj = deviceService.lookupDeviceType(deviceType);
			JSONObject deviceFamily = new JSONObject();
			deviceFamily.put("deviceFamily", KLMDeviceType.BaseDeviceFamily.getFamilyName(deviceTypeObj
					.getBaseDeviceFamily()));
			deviceFamily.put("deviceFamilyId", Integer.valueOf(deviceTypeObj.getBaseDeviceFamily()));

			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, deviceFamily.toString(), "", "");
			return result.toString();
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			// The device type name is user input echoed back in a message, so it is HTML-escaped
			// first.
			throw new KLMException("CTGKM1201E", new String[] { ServletUtil.escapeHtmlCharacters(deviceType) }, e);
		}
	}

	public String getDeviceGroupName(HttpServletRequest request) throws KLMException {
		debug.entry("console", CLASS_NAME, "getDeviceGroupName");
		JSONObject data = new JSONObject();
		try {
			// Get the search parameters, set the common search context parameters
			String deviceGroupId = request.getParameter("deviceId");
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			KLMDeviceType deviceTypeObj = deviceService.lookupDeviceType(Integer.valueOf(Integer
					.parseInt(deviceGroupId)));
			data.put("deviceGroupName", deviceTypeObj.getName());
		} catch (KLMException e) {
			throw e;
		}

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getDeviceGroupName", result.toString());
		debug.exit("console", CLASS_NAME, "getDeviceGroupName");
		return result.toString();
	}

	public String getDeviceGroupId(HttpServletRequest request) throws KLMException {
		debug.entry("console", CLASS_NAME, "getDeviceGroupId");
		JSONObject data = new JSONObject();
		try {
			String deviceType = request.getParameter("deviceType");
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			KLMDeviceType deviceTypeObj = deviceService.lookupDeviceType(deviceType);
			// This is the inverse of getDeviceGroupName: it maps a name to its instance ID.
			data.put("deviceGroupId", Integer.valueOf(deviceTypeObj.getInstanceId()));
		} catch (KLMException e) {
			throw e;
		}

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getDeviceGroupId", result.toString());
		debug.exit("console", CLASS_NAME, "getDeviceGroupId");
		return result.toString();
	}

	/**
	 * Retrieves the data for the device type grid.
	 * 
	 * @param request
	 * @return String containing JSON data comprising all the derived device types and their families
	 * @throws KLMException
	 */
	public String getDeviceTypeTable(HttpServletRequest request) throws KLMException {

		try {
			JSONArray deviceTypeItems = new JSONArray();

			// fetch the derived device families
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			// Argument 1 requests derived families, per this method's description.
			List<KLMDeviceType> derivedFamilies = deviceService.getDeviceFamilyList(1);
			Iterator familyIter = derivedFamilies.iterator();
			while (familyIter.hasNext()) {
				KLMDeviceType family = (KLMDeviceType) familyIter.next();
				JSONObject deviceTypeObj = new JSONObject();
				deviceTypeObj.put("device_type", family.getName());
				deviceTypeObj.put("device_family", KLMDeviceType.BaseDeviceFamily.getFamilyName(family
						.getBaseDeviceFamily()));

				deviceTypeItems.add(deviceTypeObj);

			}

			JSONObject table = new JSONObject();
			table.put("items", deviceTypeItems);

			return table.toString();

		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			throw new KLMException("CTGKM1202E", e);
		}
	}

	/**
	 * Action method to create a new device type. Requires a valid XSRF token in the session.
	 * 
	 * @param request
	 * @return String response
	 */
	public String createDeviceType(HttpServletRequest request, HttpServletResponse response) throws KLMException {
		debug.entry("console", CLASS_NAME, "createDeviceType()");
		String deviceTypeName = "";
		try {

			// The flag is set in the session elsewhere. A missing attribute makes this cast yield
			// null, and the resulting exception is wrapped as CTGKM1203E below.
			boolean isXSRFTokenValid = ((Boolean) request.getSession().getAttribute("isXSRFTokenValid"))
					.booleanValue();

			debug.trace("console", CLASS_NAME, "createDeviceType()", "isXSRFTokenValid :" + isXSRFTokenValid);
			// check for the token
			if (!isXSRFTokenValid) {
				// The status is set before throwing, so the client gets 403 along with the error
				// body.
				response.setStatus(403);
				throw new KLMAuthorizationException();
			}

			JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
			String deviceTypeFamilyId = ServletUtil.getPropertyFromJSONObject(formData, "deviceTypeFamilyId");
			deviceTypeName = ServletUtil.getPropertyFromJSONObject(formData, "deviceTypeName");
			// TODO: Fix this, This should be boolean value without using string
			// value
			String enableMachineAffinity = ServletUtil.getPropertyFromJSONObject(formData, "enableMachineAffinity");

			// Now create the device type
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			KLMDeviceType deviceType = new KLMDeviceType();
			// A non-numeric family ID ends in the generic catch and is reported as CTGKM1203E.
			deviceType.setBaseDeviceFamily(Integer.parseInt(deviceTypeFamilyId));
			deviceType.setName(deviceTypeName);
			// The role name is always the same as the device type name.
			deviceType.setRoleName(deviceTypeName);

			Properties prop = new Properties();
			// The affinity flag is stored as the string read from the form, not as a boolean.
			prop.put(ATTR_ENABLE_MACHINE_AFFINITY, enableMachineAffinity);
			deviceType.setExtendedProperties(prop);

			deviceService.createDeviceType(deviceType);

			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
			debug.exit("console", CLASS_NAME, "createDeviceType()");
			return result.toString();

		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			throw new KLMException("CTGKM1203E", new String[] { ServletUtil.escapeHtmlCharacters(deviceTypeName) }, e);
		}
	}

	/**
	 * Action method to delete a device type.
	 * 
	 * @param request
	 * @return String response
	 */
	public String deleteDeviceType(HttpServletRequest request, HttpServletResponse response) throws KLMException {
		// Kept outside the try block, so the catch can name the device type even when the failure
		// happens after it was read.
		String deviceType = "";
		try {

			boolean isXSRFTokenValid = ((Boolean) request.getSession().getAttribute("isXSRFTokenValid"))
					.booleanValue();

			debug.trace("console", CLASS_NAME, "deleteDeviceType()", "isXSRFTokenValid :" + isXSRFTokenValid);
			// check for the token
			if (!isXSRFTokenValid) {
				response.setStatus(403);
				throw new KLMAuthorizationException();
			}

			JSONObject formData = JSONObject.parse(request.getParameter("form_data"));

			deviceType = (String) formData.get("deviceType");
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			// Deletion is by instance ID, so the name is resolved first. An unknown name fails
			// inside the lookup.
			deviceService.deleteDeviceType(deviceService.lookupDeviceType(deviceType).getInstanceId());

			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");

			return result.toString();
		} catch (KLMException e) {
			throw e;
		} catch (Exception e) {
			throw new KLMException("CTGKM1204E", new String[] { ServletUtil.escapeHtmlCharacters(deviceType) }, e);
		}
	}

	/**
	 * If the locale is null, the message string returned might be null. The request.getLocale method will return the
	 * most preferred locale that the client will accept content in, based on the Accept-Language header. If the
	 * server-side does not support any of the client preferred locales, the default locale for the server is returned.
	 * 
	 * @param className
	 * @param methodName
	 * @param klmEx
	 * @param request
	 * @param response
	 */
	public static void handleException(String className, String methodName, KLMException klmEx,
			HttpServletRequest request, HttpServletResponse response) {

		// Determine the users required locale
		Locale locale = request.getLocale();
		// The exception itself is traced first for the stack, then its string form.
		debug.trace("console", className, methodName, klmEx);
		debug.trace("console", className, "handleException", klmEx.toString());
		// Fetch the message
		String message = klmEx.getMessage(locale);
		// Get the root cause exception
		Throwable cause = klmEx.getCause();
		if (cause instanceof KLMException) {
			// Nested KLM messages are joined with an HTML line break, because the client renders
			// the message as HTML.
			message += "<br/>" + ((KLMException) cause).getMessage(locale);
		}

		String messageid = klmEx.getMessageID();
		// Message IDs ending in "W" are reported as warnings and all others as errors. A null
		// message ID throws here.
		if (messageid.endsWith("W"))
			writeException(klmEx.getMessageID(), "warning", message, request, response);
		else
			writeException(klmEx.getMessageID(), "error", message, request, response);

	}

	public static void writeException(String messageId, String messageType, String message, HttpServletRequest request,
			HttpServletResponse response) {
		// Construct a json object from the supplied parameters
		try {
			response.setHeader("Cache-Control", "no-store");
			response.setDateHeader("Expires", 0);
			// Any headers or body already written may make this fail. Such failures are only
			// traced, because there is no other channel left to report them.
			ServletOutputStream out = response.getOutputStream();
			// Map the message type strings to integer codes: 1 for errors, 2 for anything else
			int jsonMessageType = messageType.equals("error") ? 1 : 2;
			JSONResult result = new JSONResult(jsonMessageType, "", messageId, message);
			out.print("/*" + result.toString() + "*/");
			debug.trace("console", "DevicetypeServlet", "writeException", result.toString());
			out.flush();
			out.close();
		} catch (Exception e) {
			debug.trace("console", "DeviceTypeServlet", "writeException", e.toString());

		}
	}

}
