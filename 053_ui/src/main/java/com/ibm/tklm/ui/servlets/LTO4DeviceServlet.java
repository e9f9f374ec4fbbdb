package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.GroupServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.PendingAutoServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONListComparator;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class LTO4DeviceServlet
 */
public class LTO4DeviceServlet extends HttpServlet
		implements Servlet {
	private static final long serialVersionUID = -3832701567583824596L;
	private static final String CLASS_NAME = LTO4DeviceServlet.class.getName();
	private static final KMSDebug debug = KMSDebug.getInstance();

	public static final String ACTION_GET_KEY_GROUPS = "getKeyGroups";
	/**
	 * Request parameter read by the getKeyGroups action; only the value "false" filters out groups
	 * that hold no keys.
	 */
	public static final String ALLOW_EMPTY_GROUPS = "allowEmptyGroups";
	public static final String ACTION_GET_DEVICE = "getDevice";
	public static final String ACTION_ADD_DEVICE = "addDevice";
	public static final String ACTION_MODIFY_DEVICE = "modifyDevice";
	public static final String DEFAULT_KEY_GROUP = "symmetricKeySet";
	public static final String ZOS_COMPATIBILITY = "zOSCompatibility";
	/**
	 * Initial aliasType value in both POST methods, so the key lookup runs only when the form
	 * sends aliasType "key" explicitly.
	 */
	public static final String DEFAULT_KEYGROUP = "default";
	public static final String DEVICE_UUID = "devUuid";
	/**
	 * Configuration entry that names the keystore searched when a symAlias has to match an
	 * existing key.
	 */
	public static final String KEYSTORE_NAME = "config.keystore.name";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public LTO4DeviceServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The request encoding is set before any getParameter call, because the servlet container
		// decodes parameters with the encoding in effect at the first read.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// no-store together with an Expires date of 0 keeps browsers and proxies from reusing a
		// stale device or group listing.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/plain");
		ServletOutputStream out = response.getOutputStream();
		String actionRequest = request.getParameter("actionRequest");
		debug.trace("console", CLASS_NAME, "doGet()",
				"In LTO4DeviceServlet with action: " + actionRequest);

		// equalsIgnoreCase on the constant returns false for a null actionRequest, so a missing or
		// unknown action writes nothing and just closes an empty response.
		if (ACTION_GET_KEY_GROUPS.equalsIgnoreCase(actionRequest)) {
			String allowEmptyGroups;
			String deviceType;
			try {
				allowEmptyGroups = request.getParameter(ALLOW_EMPTY_GROUPS);
				deviceType = request.getParameter("deviceType");
				out.print("/*" + getKeyGroups(deviceType, allowEmptyGroups) + "*/");

			} catch (Exception e) {
				// Any exception, including one from getParameter, is reported as CTGKM0214E; the
				// early return skips the flush and close below.
				ServletUtil.handleException(e, CLASS_NAME, "doGet", "error",
						"CTGKM0214E", request, response);
				return;
			}
		} else if (ACTION_GET_DEVICE.equalsIgnoreCase(actionRequest)) {
			String uuid = request.getParameter(DEVICE_UUID);
			String deviceType = request.getParameter("deviceType");
			String pending = request.getParameter("pending");
			// Only the literal "true", in any case, selects pending devices; a null or any other
			// value queries non-pending devices.
			boolean pendingOption = (pending != null && pending.equalsIgnoreCase("true"));
			debug.trace("all", CLASS_NAME, "doGet", "uuid=" + uuid + " pending=" + pending);
			try {
				out.print("/*" + getDevice(uuid, deviceType, pendingOption) + "*/");
			} catch (KLMException e) {
				ServletUtil.handleException(CLASS_NAME, "doGet", e, request,
						response);
				return;
			}
		}

		out.flush();
		out.close();
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("application/json");
		// success starts out true, so a POST with no recognised action still answers with the
		// success result.
		boolean success = true;

		ServletOutputStream out = response.getOutputStream();
		String actionRequest = request.getParameter("actionRequest");
		debug.trace("console", CLASS_NAME, "doPost()",
				"In LTO4DeviceServlet with action: " + actionRequest);

		if (ACTION_ADD_DEVICE.equalsIgnoreCase(actionRequest)) {
			try {
				success = addLTO4Device(request, response);
			} catch (Exception e) {
				ServletUtil.handleException(e, CLASS_NAME, "doPost", "error",
						"CTGKM0200E", request, response);
				return;
			}
		} else if (ACTION_MODIFY_DEVICE.equalsIgnoreCase(actionRequest)) {
			try {
				success = modifyLTO4Device(request, response);
			} catch (Exception e) {
				ServletUtil.handleException(e, CLASS_NAME, "doPost", "error",
						"CTGKM0201E", request, response);
				return;
			}
		}
		// Both helper methods either return true or throw, so this block runs whenever no
		// exception was handled above.
		if (success) {
			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
			out.print(result.toString());
			out.flush();
			out.close();
		}
	}

	/**
	 * Returns the key groups of the given device type as a JSON object.
	 * 
	 * @param deviceType
	 * @param allowEmptyGroups "false" to leave out groups without keys
	 * @return String
	 * @throws KLMException
	 */
	@SuppressWarnings("unchecked")
	private String getKeyGroups(String deviceType,
			String allowEmptyGroups) throws KLMException {
		debug.entry("console", CLASS_NAME, "getKeyGroups()");

		// The label and identifier entries describe the items list: each item is keyed by its
		// name, and key_group is the field to display.
		JSONObject result = new JSONObject();
		result.put("label", "key_group");
		result.put("identifier", "name");
		JSONArray keyGroups = new JSONArray();
		// Empty groups are allowed unless the parameter, trimmed and in any case, equals "false".
		// For example, null or "no" allows them, while " FALSE " filters them out.
		boolean allowEmptyKeyGroups = ((allowEmptyGroups == null) || (!allowEmptyGroups.trim().equalsIgnoreCase("false")));

		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		// Fetches the groups of kind "keygroup" for the requested device type; a null or empty
		// collection leads to an empty items list.
		Collection<KLMGroup> keyGroupCol = groupService.getGroups("keygroup", deviceType);

		if (keyGroupCol != null && !keyGroupCol.isEmpty()) {
			Iterator keyGroupIter = keyGroupCol.iterator();
			while (keyGroupIter.hasNext()) {
				KLMGroup klmGroup = (KLMGroup) keyGroupIter.next();
				if (!allowEmptyKeyGroups) {
					// The key count is queried only when filtering, one call per group, and a
					// group that reports 0 keys is skipped.
					int keysInGroup = keyCertManagement.getKeyCountInGroup(
							klmGroup.getUuid(), null);
					if (keysInGroup == 0) {
						continue;
					}
				}
				String keyGroupName = klmGroup.getGroupName();
				OrderedJSONObject keyGroup = new OrderedJSONObject();
				// The same group name fills both the display field and the identifier field.
				keyGroup.put("key_group", keyGroupName);
				keyGroup.put("name", keyGroupName);
				keyGroups.add(keyGroup);
			}
		}

		// Sorting runs after filtering and orders the items by their key_group value.
		Collections.sort(keyGroups, new JSONListComparator("key_group"));
		result.put("items", keyGroups);
		debug.trace("console", CLASS_NAME, "getKeyGroups()", result.toString());
		return result.toString();
	}

	/**
	 * This function will return the specific device data as a JSON object.
	 * 
	 * @param uuid
	 * @param deviceType
	 * @param pending
	 * @return result A JSON Object containing data or an error
	 * @throws KLMException 
	 */
	@SuppressWarnings("unchecked")
	private String getDevice(String uuid, String deviceType, boolean pending) throws KLMException {
		debug.entry("all", CLASS_NAME, "getDevice()");

		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		Properties queryProps = new Properties();
		// The pending flag is stored as a Boolean, so the device query receives a boolean value
		// rather than a string.
		queryProps.put("deviceUuid", uuid);
		queryProps.put("devicePending", pending);

		Collection<KLMDevice> deviceCol = null;
		// A lookup failure is either rewrapped as CTGKM1209E, keeping the original as cause, or
		// rethrown unchanged.
		try {
			deviceCol = deviceService.deviceList(queryProps);
		} catch (KLMException e) {
			if (e.getMessageID() == "CTGKM1100E") {
				throw new KLMException("CTGKM1209E", e);
			}
			throw e;
		}
		
		JSONObject data = new JSONObject();	
		JSONResult result;
		
		if (deviceCol != null && !deviceCol.isEmpty()) {
			// only the first device is used
			Iterator<KLMDevice> deviceIter = deviceCol.iterator();
			KLMDevice device = deviceIter.next();
			
			// set Serial Number
			data.put("serial_number", device.getSerialNumber());
			
			// set key group or key if available
			String key = device.getSymAlias();
			// A non-blank symAlias is either the name of a key group or the alias of a single key.
			// It is told apart by looking up a key group with that name: with a group "G1",
			// symAlias "G1" gives deviceGroup "G1" and an empty deviceKey.
			if (key != null && !key.trim().equals("")) {
				data.put("defaultGroup", "");
				// check if key group exists
				KLMKeyGroup keyGroup = new KLMKeyGroup();
				keyGroup.setGroupName(key);
				GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
				// A null result means no group has that name, so the alias is reported as a key
				// alias instead.
				KLMGroup klmGroup = groupService.getGroup(keyGroup);
				if (klmGroup != null) {
					data.put("deviceGroup", key);
					data.put("deviceKey", "");
				}
				else {
					data.put("deviceGroup", "");
					data.put("deviceKey", key);
				}
			} 
			else {
				// With no symAlias, the device uses the default group, and both specific fields
				// stay empty.
				data.put("defaultGroup", "default");				
				data.put("deviceGroup", "");			
				data.put("deviceKey", "");
			}

			// set deviceType
			data.put("deviceType", 
					deviceService.lookupDeviceType(device.getDeviceType()).getName());
			
			// set description
			data.put("device_desc", device.getDescription());
			
			// set version
			data.put("version", device.getVersion());
			
			// The device data is passed to JSONResult already serialized as a string, inside a
			// success result.
			result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
			debug.trace("all", CLASS_NAME, "getDevice()", result.toString());
			debug.exit("all", CLASS_NAME, "getDevice()");
			return result.toString();
		} 
		else{
			// A null or empty query result is reported as CTGKM0203E, which doGet passes to the
			// exception handler.
			throw new KLMException("CTGKM0203E");
		}
	}

	/**
	 * This function will add a LTO4 device to the database
	 * 
	 * @param request The HttpServletRequest request object, containing the post data
	 * @param response The HttpServletResponse object that will receive response data
	 * @return success True if add was successful
	 * @throws KLMException 
	 */
	private boolean addLTO4Device(HttpServletRequest request,
			HttpServletResponse response) throws KLMException, IOException {
		debug.entry("all", CLASS_NAME, "addLTO4Device()");

		// check for forgery (CSRF)
		boolean isXSRFTokenValid = (boolean) request.getSession().getAttribute("isXSRFTokenValid");
		debug.trace("console", CLASS_NAME, "addLTO4Device()", "isXSRFTokenValid :" + isXSRFTokenValid);
		if (!isXSRFTokenValid) {
			// Status 403 is set before throwing; doPost's handler then writes the CTGKM0200E error
			// response.
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			throw new KLMAuthorizationException();
		}
		
		// For add, the device type comes from a request parameter; modify reads it from the form
		// items instead.
		String deviceType = request.getParameter("deviceType");
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		debug.trace("all", CLASS_NAME, "addLTO4Device()", "Inputted data: " + formData.serialize());
		
		// Each item carries a type and a name. Items with an unrecognised type are ignored, and a
		// later item of the same type overwrites an earlier one.
		JSONArray itemList = (JSONArray)formData.get("items");
		String serialNumber = null;
		// symAlias; stays "" if none was given
		String key = "";
		String description = null;
		// aliasType; if it is "key", the alias must name an existing key
		String type = DEFAULT_KEYGROUP;

		for (int i=0; i<itemList.size(); i++) {
			JSONObject item = (JSONObject)itemList.get(i);
			String element = (String)item.get("type");
			
			if (element.equalsIgnoreCase("serial_number")) {
				serialNumber = (String)item.get("name");
				// if the serial has only 10 characters, add "00" to the beginning
				if (serialNumber.length() == 10) {
					serialNumber = "00" + serialNumber;
				}
			}
			else if (element.equalsIgnoreCase("key")) {
				// An empty name leaves key as "", so no symAlias attribute is added below.
				if ((String)item.get("name") != "") {
					key = (String)item.get("name");
				}
			}
			else if (element.equalsIgnoreCase("device_desc")) {
				description = (String)item.get("name");
			}
			else if (element.equalsIgnoreCase("aliasType")) {
				type = (String)item.get("name");
			}
		}
		// Only values that were actually supplied are put into the attributes, so a missing key or
		// description is left out rather than stored as empty.
		Properties attributeProps = new Properties();
		// add symAlias, if set
		if (!key.equals("")) {
			// check if a key was selected, but is NOT valid
			if ( type.equals("key") ) {
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
				KLMKey klmKey = new KLMKey();
				klmKey.setAlias(key); 
				// Need to add the keyStoreName entered into klmKey
				ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
				String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);
				klmKey.setKeyStoreName(keyStoreName);
				// Look for records in the DB
				Collection<KLMKey> keyList = keyCertManagement.searchKeys(klmKey);
				// Look for match
				if (keyList == null || keyList.size() != 1) {
					debug.trace("console", CLASS_NAME, "modifyLTO4Device()", "Key requested for symAlias, " + key + " was not found in db.");
					throw new KLMException("CTGKM0245E");
				}
				else {
					debug.trace("console", CLASS_NAME, "modifyLTO4Device()", "Key requested for symAlias, " + key + ", in " + keyStoreName + " was found.");
				}
			}
			// The alias is stored as symAlias whether it names a key or a key group.
			attributeProps.put("symAlias", key);
		}
		// add description, if set
		if (description != null && !description.equals("")) {
			attributeProps.put("description", description);
		}
		
		// add Device
		debug.trace("all", CLASS_NAME, "addLTO4Device()", "Adding device " + serialNumber + " with attributes: " + attributeProps);
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		// If no serial_number item was sent, serialNumber stays null and is passed to deviceAdd as
		// it is.
		deviceService.deviceAdd(serialNumber, deviceType, attributeProps);
		debug.exit("all", CLASS_NAME, "addLTO4Device()");
		return true;
	}

	/**
	 * Updates the device identified by the uuid item in form_data, after the same forgery check as
	 * add. It builds a KLMDevice from the submitted alias, description, version and device type.
	 * When the pending item is "true", it first accepts the pending device and then applies the
	 * update.
	 */
	private boolean modifyLTO4Device(HttpServletRequest request,
			HttpServletResponse response) throws KLMException, IOException {
		debug.entry("all", CLASS_NAME, "modifyLTO4Device()");

		// check for forgery (CSRF)
		boolean isXSRFTokenValid = (boolean) request.getSession().getAttribute("isXSRFTokenValid");
		debug.trace("console", CLASS_NAME, "modifyLTO4Device()", "isXSRFTokenValid :" + isXSRFTokenValid);
		if (!isXSRFTokenValid) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			throw new KLMAuthorizationException();
		}
		
		// Unlike add, every value here comes from the form items, including deviceType and the
		// device uuid.
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		debug.trace("all", CLASS_NAME, "modifyLTO4Device()", "Inputted data: " + formData.serialize());
		
		JSONArray itemList = (JSONArray)formData.get("items");
		String uuid = null;
		String pending = null;
		// symAlias; stays "" if none was given
		String key = "";
		String description = null;
		// aliasType; if it is "key", the alias must name an existing key
		String type = DEFAULT_KEYGROUP;
		String deviceType = null;
		String version = null;

		for (int i=0; i<itemList.size(); i++) {
			JSONObject item = (JSONObject)itemList.get(i);
			String element = (String)item.get("type");
			
			if (element.equalsIgnoreCase("uuid")) {
				uuid = (String)item.get("name");
			}
			else if (element.equalsIgnoreCase("pending")) {
				pending = (String)item.get("name");
			}
			else if (element.equalsIgnoreCase("key")) {
				if ((String)item.get("name") != "") {
					key = (String)item.get("name");
				}
			}
			else if (element.equalsIgnoreCase("device_desc")) {
				description = (String)item.get("name");
			}
			else if (element.equalsIgnoreCase("aliasType")) {
				type = (String)item.get("name");
			}
			else if (element.equalsIgnoreCase("deviceType")) {
				deviceType = (String)item.get("name");				
			}
			else if (element.equalsIgnoreCase("version")) {
				version = (String)item.get("name");
			}
		}
		KLMDevice device = new KLMDevice();
		// set symAlias, if set, or reset if it was previously set
		if (key != null && !key.equals("")) {
			// check if a key was selected, but is NOT valid
			if ( type.equals("key") ) {
				KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
				KLMKey klmKey = new KLMKey();
				klmKey.setAlias(key); 
				// Need to add the keyStoreName entered into klmKey
				ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
				String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);
				klmKey.setKeyStoreName(keyStoreName);
				// Look for records in the DB
				Collection<KLMKey> keyList = keyCertManagement.searchKeys(klmKey);
				// Look for match
				if (keyList == null || keyList.size() != 1) {
					debug.trace("console", CLASS_NAME, "modifyLTO4Device()", "Key requested for symAlias, " + key + " was not found in db.");
					throw new KLMException("CTGKM0245E");
				}
				else {
					debug.trace("console", CLASS_NAME, "modifyLTO4Device()", "Key requested for symAlias, " + key + ", in " + keyStoreName + " was found.");
				}
			}
			device.setSymAlias(key);
		}	else {
			device.setSymAlias("");
		}

		// description
		device.setDescription(description);

		// version
		device.setVersion(Integer.parseInt(version));

		// accept as pending
		if (pending != null && pending.equalsIgnoreCase("true")) {
			PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();
			pendingAutoService.acceptPendingMachineDevice(null, uuid);
		}
		
		// update Device
		try {
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			// The form sends the device type name, which is converted to the instance id that the
			// update stores.
			device.setDeviceType(deviceService.lookupDeviceType(deviceType).getInstanceId());
			deviceService.deviceUpdate(uuid, device);
		} catch (ConcurrentUpdateException e) {
			// A concurrent update is reported as CTGKM1209E, with the original exception as cause.
			throw new KLMException("CTGKM1209E", e);
		} catch (KLMException e) {
			if (pending != null && pending.equalsIgnoreCase("true")) {
				// For a device that was just accepted from pending, other update failures are
				// wrapped as CTGKM1437E; for other devices they are rethrown unchanged.
				throw new KLMException("CTGKM1437E", e);
			}
			throw e;
		}
		debug.exit("all", CLASS_NAME, "modifyLTO4Device()");
		return true;
	}

}
