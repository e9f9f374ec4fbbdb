package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.GroupServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.MachineIdentityServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.PendingAutoServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONListComparator;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class IdentifyDeviceServlet
 */
public class IdentifyDeviceServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = -2433306315248910744L;
	
	/**
	 * Passed as the class label to every trace, entry and exit call below.
	 */
	private static final String CLASS_NAME = IdentifyDeviceServlet.class.getName();
	/**
	 * One shared logger instance; every call in this class logs under the "console" component.
	 */
	private final static KMSDebug debug = KMSDebug.getInstance();

	/**
	 * These values are compared with equalsIgnoreCase, so any letter case matches. doGet handles
	 * the get, has and getDevicesForAdmin actions, and doPost handles the set, delete, accept and
	 * reject actions. A value that matches neither leaves doGet writing an empty body and doPost
	 * writing a plain success result.
	 */
	public static final String ACTION_GET_DS5K_DEVICES = "getDS5KDevices";
	public static final String ACTION_GET_DEVICES = "getDevices";
	public static final String ACTION_GET_DEVICES_FOR_ADMIN = "getDevicesForAdmin";
	public static final String ACTION_DELETE_DEVICE = "deleteDevice";
	public static final String ACTION_DELETE_DS5K_DEVICE = "deleteDS5KDevice";
	public static final String ACTION_SET_MACHINE_AFFINITY_SETTING = "setMachineAffinity";
	public static final String ACTION_GET_MACHINE_AFFINITY_SETTING = "getMachineAffinity";
	public static final String ACTION_SET_AUTO_PENDING_AUTO_DISCOVERY_SETTING = "setAutoPendingAutoDiscovery";
	public static final String ACTION_GET_AUTO_PENDING_AUTO_DISCOVERY_SETTING = "getAutoPendingAutoDiscovery";
	public static final String ACTION_GET_MACHINE_IDENTIFIERS = "getMachineIdentifiers";
	public static final String ACTION_GET_MACHINE_TEXTS = "getMachineTexts";
	public static final String ACTION_GET_MACHINE_TEXT = "getMachineText";
	public static final String ACTION_HAS_MACHINE_IDENTIFIERS = "hasMachineIdentifiers";
	/**
	 * Config key that setMachineAffinitySetting writes through updateConfigEntry and that
	 * isMachineAffinityEnabled reads back from the device-type attributes; only the text "true",
	 * in any case, counts as enabled.
	 */
	public static final String MACHINE_AFFINITY_PROPERTY = "device.enableMachineAffinity";
	/**
	 * Config key stored per device type name; reading it gives "0" when no value is stored or the
	 * read fails.
	 */
	public static final String AUTO_PENDING_AUTO_DISCOVERY_PROPERTY = "device.AutoPendingAutoDiscovery";
	/**
	 * Config key rather than an action name; it is read and written per device type name, and
	 * reading it gives "false" when nothing is stored.
	 */
	public static final String ADD_NEW_CERTS_TO_PENDING = "AddNewCertsToPending";
	public static final String ACTION_GET_PENDING_DEVICES = "getPendingDevices";
	public static final String ACTION_GET_PENDING_DEVICE_COUNT = "getPendingDeviceCount";
	public static final String ACTION_ACCEPT_PENDING_DEVICE = "acceptPendingDevice";
	public static final String ACTION_REJECT_PENDING_DEVICE = "rejectPendingDevice";
	public static final String ACTION_SET_ADD_NEW_CERTS_TO_PENDING = "setAddNewCertsToPending";
	public static final String ACTION_GET_AUTO_ADD_NEW_CERTS_TO_PENDING = "getAddNewCertsToPending";
	
	
	public static final String PROPERTY_TO_SET = "property";
	/**
	 * Request parameter that carries the new value for all three set actions handled by doPost.
	 */
	public static final String PROPERTY_VALUE = "propertyValue";

	/**
	 * NLS keys resolved through PropertyResource in the request locale; SYSTEM_DEFAULT is shown
	 * for a blank primary cert or key group, and PARTNER_DEFAULT for a blank secondary cert.
	 */
	private static final String SYSTEM_DEFAULT = "com.ibm.tklm.ui.SYSTEM_DEFAULT"; //NLS Key
	private static final String PARTNER_DEFAULT = "com.ibm.tklm.ui.PARTNER_DEFAULT"; //NLS Key

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public IdentifyDeviceServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// UTF-8 is set on both sides so device and machine texts round-trip, and no-store with an
		// Expires of 0 stops cached device lists being shown after a change.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/plain");
		Locale locale = request.getLocale();
		ServletOutputStream out = response.getOutputStream();

		// A missing parameter is null; equalsIgnoreCase on a constant then returns false in every
		// branch, so nothing is written and the stream is just closed.
		String actionRequest = request.getParameter("actionRequest");
		
		debug.trace("console", CLASS_NAME, "doGet()", "In IdentifyDeviceServlet with action: " + actionRequest);

		try {
			if (ACTION_GET_DEVICES.equalsIgnoreCase(actionRequest)) {
				String deviceType = request.getParameter("deviceType");
				// The handler's string is built in full before print is called, so if the handler
				// throws, nothing has been written yet and the catch can still write an error
				// body.
				out.print("/*" + getDevices(deviceType, locale) + "*/");
			}
			else if (ACTION_GET_DS5K_DEVICES.equalsIgnoreCase(actionRequest)) {
				String deviceType = request.getParameter("deviceType");
				out.print("/*" + getDS5KDevices(deviceType, locale) + "*/");
			}
			else if (ACTION_GET_MACHINE_IDENTIFIERS.equalsIgnoreCase(actionRequest)) {
				String deviceFamilyId = request.getParameter("deviceFamilyId");
				// deviceFamilyId is parsed with Integer.parseInt inside the handler; a missing or
				// non-numeric value throws NumberFormatException, which reaches the catch below.
				out.print("/*" + getMachineIdentifiers(deviceFamilyId) + "*/");
			}
			else if (ACTION_GET_MACHINE_TEXTS.equalsIgnoreCase(actionRequest)) {
				String deviceFamilyId = request.getParameter("deviceFamilyId");
				out.print("/*" + getMachineTexts(deviceFamilyId) + "*/");
			}
			else if (ACTION_GET_MACHINE_TEXT.equalsIgnoreCase(actionRequest)) {
				String deviceFamilyId = request.getParameter("deviceFamilyId");
				String machineId = request.getParameter("machineId");
				out.print("/*" + getMachineText(deviceFamilyId, machineId) + "*/");
			}
			else if (ACTION_HAS_MACHINE_IDENTIFIERS.equalsIgnoreCase(actionRequest)) {
				String deviceFamilyId = request.getParameter("deviceFamilyId");
				out.print("/*" + hasMachineIdentifiers(deviceFamilyId) + "*/");
			}
			else if (ACTION_GET_DEVICES_FOR_ADMIN.equalsIgnoreCase(actionRequest)) {
				String deviceType = request.getParameter("deviceType");
				// The admin variant returns exactly the same listing as getDevices.
				out.print("/*" + getDevices(deviceType, locale) + "*/");
			}
			else if (ACTION_GET_MACHINE_AFFINITY_SETTING.equalsIgnoreCase(actionRequest)) {
				String deviceType = request.getParameter("deviceType");
				out.print(getMachineAffinitySetting(deviceType));
			}
			else if (ACTION_GET_AUTO_PENDING_AUTO_DISCOVERY_SETTING.equalsIgnoreCase(actionRequest)) {
				String deviceFamily = request.getParameter("deviceTypeName");
				out.print(getAutoPendingAutoDiscoverySetting(deviceFamily));
			}
			else if (ACTION_GET_AUTO_ADD_NEW_CERTS_TO_PENDING.equalsIgnoreCase(actionRequest)) {
				String deviceFamily = request.getParameter("deviceTypeName");
				out.print(getAddCertsToPendingSetting(deviceFamily));
			}
			else if (ACTION_GET_PENDING_DEVICES.equalsIgnoreCase(actionRequest)) {
				// Merges pending machine-device pairs with pending devices that have no pair.
				out.print("/*" + getPendingDevices() + "*/");
			}
			else if (ACTION_GET_PENDING_DEVICE_COUNT.equalsIgnoreCase(actionRequest)) {
				out.print("/*" + getPendingDeviceCount() + "*/");
			}
		} catch (Exception e) {

			// An empty message id means the error body carries only the exception's own message.
			// The return skips the flush and close below because writeException has already closed
			// the stream.
			handleException(e, "doGet", "error", "", request, response);
			return;
		}

		out.flush();
		out.close();

	}

	/**
	 * Each POST branch has its own try so that a failure is reported with a message id for that
	 * action. The methodName passed to handleException only labels the trace.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setContentType("application/json");
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();

		String actionRequest = request.getParameter("actionRequest");
		
		debug.trace("console", CLASS_NAME, "doPost()", "In IdentifyDeviceServlet with action: " + actionRequest);

		if (ACTION_SET_MACHINE_AFFINITY_SETTING.equalsIgnoreCase(actionRequest)) {
			try {
				setMachineAffinitySetting(request);
			} catch (Exception e) {

				// The id is looked up in the message bundle and placed in front of the exception
				// text in the error body.
				handleException(e, "doPost", "error", "CTGKM1205E", request, response);
				return;
			}
		}
		else if (ACTION_SET_AUTO_PENDING_AUTO_DISCOVERY_SETTING.equalsIgnoreCase(actionRequest)) {
			try {
				setAutoPendingAutoDiscoverySetting(request);
			} catch (Exception e) {

				// The auto-pending and add-certs-to-pending setters report failures with the same
				// message id.
				handleException(e, "doPost", "error", "CTGKM1206E", request, response);
				return;
			}
		}
		else if (ACTION_SET_ADD_NEW_CERTS_TO_PENDING.equalsIgnoreCase(actionRequest)) {
			try {
				setAddNewCertsToPendingSetting(request);
			} catch (Exception e) {

				handleException(e, "doPost", "error", "CTGKM1206E", request, response);
				return;
			}
		}
		else if (ACTION_DELETE_DEVICE.equalsIgnoreCase(actionRequest)) {
			try {
				deleteDevices(request);
			} catch (Exception e) {

				// Both delete actions share one message id; a failure part way through a multi-row
				// delete keeps the rows already deleted.
				handleException(e, "doGet", "error", "CTGKM0202E", request, response);
				return;
			}
		}
		else if (ACTION_DELETE_DS5K_DEVICE.equalsIgnoreCase(actionRequest)) {
			try {
				deleteDS5KDevices(request);
			} catch (Exception e) {

				handleException(e, "doGet", "error", "CTGKM0202E", request, response);
				return;
			}
		}
		else if (ACTION_ACCEPT_PENDING_DEVICE.equalsIgnoreCase(actionRequest)) {
			try {
				// acceptPendingDevices and rejectPendingDevices each process their ids in order
				// and stop at the first exception.
				acceptPendingDevices(request);
			} catch (Exception e) {

				handleException(e, "doGet", "error", "CTGKM1210E", request, response);
				return;
			}
		}
		else if (ACTION_REJECT_PENDING_DEVICE.equalsIgnoreCase(actionRequest)) {
			try {
				rejectPendingDevices(request);
			} catch (Exception e) {

				handleException(e, "doGet", "error", "CTGKM1211E", request, response);
				return;
			}
		}
		
		// Reached after any successful branch and also when actionRequest matches no branch, so an
		// unknown POST action still reports success.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		out.print(result.toString());
		out.flush();
		out.close();

	}
	
	/**
	 * Lists devices of one device type and expands each into rows through addDS5KDevicesToList. A
	 * KLMException, including one raised mid-way through the expansion, is only traced, so rows
	 * added before the failure are still returned and an empty items array is the worst case.
	 */
	private String getDS5KDevices(String deviceType, Locale locale) {
		
		debug.entry("console", CLASS_NAME, "getDS5KDevices()");
		debug.trace("console", CLASS_NAME, "getDS5KDevices()", "for device type " + deviceType);
		
		JSONArray devices = new JSONArray();
		
		Collection devCol = null;
		try {
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			devCol = deviceService.deviceList(null, deviceType);
			if (devCol != null && devCol.size() > 0) {
				addDS5KDevicesToList(deviceType, devices, devCol);
			}
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "getDS5KDevices()", e);
		}
		
		// The count is of devices returned by the service, not of JSON rows; with machine affinity
		// on, one device can produce several rows.
		int count = devCol == null ? 0 : devCol.size();
		debug.trace("console", CLASS_NAME, "getDS5KDevices()", "Device list has " + count + " devices.");
		
		JSONObject result = new JSONObject();
		result.put("items", devices);
		
		return result.toString();
		
	}

	
	/**
	 * Turns the numeric family id into a family name, lists that family's machines, and emits one
	 * item per machine with name and label both set to the machine ID. Items are sorted by name,
	 * duplicates are kept, and "identifier" names the field that identifies each item. A
	 * KLMException from the listing gives an empty items array.
	 */
	@SuppressWarnings("unchecked")
	private String getMachineIdentifiers(String deviceFamilyId) {
		
		debug.entry("console", CLASS_NAME, "getMachineIdentifiers()");
		
		// parseInt sits outside the try, so a null or non-numeric id throws NumberFormatException
		// out to doGet instead of being traced here.
		String deviceFamily = KLMDeviceType.BaseDeviceFamily.getFamilyName(Integer.parseInt(deviceFamilyId));
		
		debug.trace("console", CLASS_NAME, "getMachineIdentifiers()", "for device family " + deviceFamily);
		
		JSONArray machineIds = new JSONArray();
		
		Collection<KLMMachineIdentifier> machineIdentifiers = null;
		try {
			MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
			machineIdentifiers = machineIdentityService.listMachines(deviceFamily);
			// A null collection from the service leaves the items array empty.
			if (machineIdentifiers != null) {
				Iterator ite = machineIdentifiers.iterator();
				while(ite.hasNext()) {
					KLMMachineIdentifier machineIdentifier = (KLMMachineIdentifier)ite.next();
					OrderedJSONObject machineId = new OrderedJSONObject();
					machineId.put("name", machineIdentifier.getMachineID());
					machineId.put("label", machineIdentifier.getMachineID());
					machineIds.add(machineId);			
				}
			}
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "getMachineIdentifiers()", e);
		}
		
		JSONObject result = new JSONObject();
		result.put("identifier", "name");
		// Sorts the array in place before it is attached to the result, so the client receives it
		// already ordered by name.
		Collections.sort(machineIds, new JSONListComparator("name"));
		result.put("items", machineIds);

		debug.trace("console", CLASS_NAME, "getMachineIdentifiers()", result.toString());

		return result.toString();
		
	}
	
	/**
	 * Works like getMachineIdentifiers but lists machine texts instead of IDs. Null and empty
	 * texts collapse into at most one blank option, while repeated non-empty texts are all kept.
	 * For example, texts B, null, empty and B give three items, B, blank and B, before sorting.
	 */
	@SuppressWarnings("unchecked")
	private String getMachineTexts(String deviceFamilyId) {
		
		debug.entry("console", CLASS_NAME, "getMachineTexts()");
		
		String deviceFamily = KLMDeviceType.BaseDeviceFamily.getFamilyName(Integer.parseInt(deviceFamilyId));
		
		debug.trace("console", CLASS_NAME, "getMachineTexts()", "for device family " + deviceFamily);
		
		JSONArray machineTexts = new JSONArray();
		
		Collection<KLMMachineIdentifier> machineIdentifiers = null;
		try {
			MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
			machineIdentifiers = machineIdentityService.listMachines(deviceFamily);
			if (machineIdentifiers != null) {
				Iterator ite = machineIdentifiers.iterator();
				// Set once the first blank option has been added, so later null or empty texts are
				// skipped.
				boolean emptyOption = false;
				while(ite.hasNext()) {
					KLMMachineIdentifier machineIdentifier = (KLMMachineIdentifier)ite.next();
					String machineTxt = machineIdentifier.getMachineText();
					if (machineTxt == null || machineTxt.length() == 0) {
						if (emptyOption)
							continue;
						OrderedJSONObject machineText = new OrderedJSONObject();
						machineText.put("name", "");
						machineText.put("label", "");
						machineTexts.add(machineText);			
						emptyOption = true;
						continue;
					}
					OrderedJSONObject machineText = new OrderedJSONObject();
					machineText.put("name", machineTxt);
					machineText.put("label", machineTxt);
					machineTexts.add(machineText);			
				}
			}
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "getMachineTexts()", e);
		}
		
		JSONObject result = new JSONObject();
		result.put("identifier", "name");
		Collections.sort(machineTexts, new JSONListComparator("name"));
		result.put("items", machineTexts);

		debug.trace("console", CLASS_NAME, "getMachineTexts()", result.toString());

		return result.toString();
		
	}
	
	private String getMachineText(String deviceFamilyId, String machineId) {
		
		debug.entry("console", CLASS_NAME, "getMachineText()");
		
		Collection<KLMMachineIdentifier> machineIdentifiers = null;
		// The empty string is returned when the family id is null, no machine matches, or the
		// listing fails.
		String machineText = "";
		try {
			// With no family id the service is not called, machineIdentifiers stays null, and the
			// search below is skipped.
			if (deviceFamilyId != null) {
				String deviceFamily = KLMDeviceType.BaseDeviceFamily.getFamilyName(Integer.parseInt(deviceFamilyId));
				MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
				machineIdentifiers = machineIdentityService.listMachines(deviceFamily);
			}
			if (machineIdentifiers != null) {
				Iterator ite = machineIdentifiers.iterator();
				while(ite.hasNext()) {
					KLMMachineIdentifier machineIdentifier = (KLMMachineIdentifier)ite.next();
					String match_machineId = machineIdentifier.getMachineID();
					String match_machineTxt = machineIdentifier.getMachineText();
					// The search stops at the first entry whose ID matches and whose text is not
					// null. An entry that matches but has a null text is passed over, so a later
					// entry with the same ID can still supply the text.
					if (machineId.equals(match_machineId) && match_machineTxt != null) {
						machineText = match_machineTxt;
						break;
					}
				}
			}
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "getMachineInfo()", e);
		}
		
		JSONObject data = new JSONObject();
		data.put("machineText", machineText);

		// The data object is placed in the JSONResult as a serialized string, not as a nested
		// object.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		
		debug.exit("console", CLASS_NAME, "getMachineText()");

		return result.toString();
		
	}
	
	/**
	 * Reports true only when a family id was given, the listing succeeded, and it returned at
	 * least one machine; every failure path reports false in a success result.
	 */
	private String hasMachineIdentifiers(String deviceFamilyId) {
		
		debug.entry("console", CLASS_NAME, "hasMachineIdentifiers()");
		debug.trace("console", CLASS_NAME, "hasMachineIdentifiers()", "for device family ID " + deviceFamilyId);
		
		Collection<KLMMachineIdentifier> machineIdentifiers = null;
		try {
			if (deviceFamilyId != null) {
				String deviceFamily = KLMDeviceType.BaseDeviceFamily.getFamilyName(Integer.parseInt(deviceFamilyId));
				MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
				machineIdentifiers = machineIdentityService.listMachines(deviceFamily);
			}
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "hasMachineIdentifiers()", e);
		}
		
		// A null collection, which comes from a missing id or a traced KLMException, counts as
		// having no identifiers.
		boolean hasMachineIdentifiers = (machineIdentifiers != null) && machineIdentifiers.size() > 0;
		
		JSONObject data = new JSONObject();
		data.put("hasMachineIdentifiers", hasMachineIdentifiers);

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		
		debug.trace("console", CLASS_NAME, "hasMachineIdentifiers()", result.toString());

		return result.toString();
		
	}
	
	/**
	 * Looks up the base family of the device type and picks a row builder by family. Only TS3592,
	 * LTO and DS8K have one; any other family, or a failed lookup, returns an empty items array.
	 * The declared KLMException can only come from the row builders, because the lookup and
	 * listing errors are caught here.
	 */
	private String getDevices(String deviceType, Locale locale) throws KLMException {
		
		debug.entry("console", CLASS_NAME, "getDevices()");
		debug.trace("console", CLASS_NAME, "getDevices()", "for device type " + deviceType);
		
		JSONArray devices = new JSONArray();
		PropertyResource pr = null;		
		
		Collection devCol = null;
		int deviceFamilyId = -1;
		// If lookupDeviceType throws, deviceList is never called and deviceFamilyId stays -1,
		// which matches no family below.
		try {
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			deviceFamilyId = deviceService.lookupDeviceType(deviceType).getBaseDeviceFamily();
			devCol = deviceService.deviceList(null, deviceType);
		} catch (Exception exc1) {
			debug.trace("console", CLASS_NAME, "getDevices()", "Exception getting device list");
			debug.trace("console", CLASS_NAME, "getDevices()", "EXCEPTION: " + exc1.getStackTrace());
		}
		
		// The resource uses the request locale so that the default-certificate and default-group
		// labels placed in the rows are localized.
		pr = new PropertyResource();
		pr.setLocale(locale);
		
		// The family id from the service is compared with the enum constant's ordinal, so both
		// must use the same numbering for a family to be recognized.
		if (KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() == deviceFamilyId) {
			if (devCol != null && devCol.size() > 0) {
				addJAGDevicesToList(devices, devCol, pr);
			}
		}
		else if (KLMDeviceType.BaseDeviceFamily.LTO.ordinal() == deviceFamilyId) {
			if (devCol != null && devCol.size() > 0) {
				addLTO4DevicesToList(devices, devCol, pr);
			}
		}
		else if (KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() == deviceFamilyId) {
			if (devCol != null && devCol.size() > 0) {
				addDS8KDevicesToList(devices, devCol, pr);
			}
		}
				
		
		int count = devCol == null ? 0 : devCol.size();
		debug.trace("console", CLASS_NAME, "getDevices()", "Device list has " + count + " devices.");
		
		JSONObject result = new JSONObject();
		result.put("items", devices);
		
		return result.toString();
		
	}
	
	/**
	 * Builds the rows for the DS5K-style listing. Each device yields one row, or one row per
	 * machine affinity when machine affinity is enabled for the type and the device has
	 * affinities. Each row also carries the last active key of the device's key group and the time
	 * the device last used that key according to audit data. Every device costs several service
	 * calls: affinities, audit, group, key search and type lookup.
	 */
	private void addDS5KDevicesToList(String deviceType, JSONArray devices, Collection deviceCol) throws KLMException {
		
		debug.entry("console", CLASS_NAME, "addDS5KDevicesToList()");

		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		// Read once per call and applied to every device; a failed read counts as disabled.
		boolean isMachineAffinityEnabled = isMachineAffinityEnabled(deviceType);
		MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
				
		if ( deviceCol != null ) {
			Iterator devIter = deviceCol.iterator();
			while (devIter.hasNext()) {
				KLMDevice next = (KLMDevice) devIter.next();

				String serialNumber = next.getSerialNumber();
				// Null serial number, device text and key group name become empty strings, so
				// these fields never hold null in the JSON or in the group lookup.
				serialNumber = (serialNumber == null) ? "" : serialNumber;
				String deviceText = next.getDeviceText();
				deviceText = (deviceText == null) ? "" : deviceText;
				String keyGroupName = next.getSymAlias();
				keyGroupName = keyGroupName == null ? "" : keyGroupName;
				String uuid = next.getDeviceUuid();
				// Affinities are fetched for every device but are used only when machine affinity
				// is enabled.
				Collection<KLMMachineIdentifier> klmMachineIdentifier = machineIdentityService.listMachinesAffinities(uuid);

				//AUDIT DATES
				Map<String,Date> keyDateMap = new HashMap<String,Date>();
				// Maps each audited key alias to its timestamp and skips records with no alias. If
				// two records share an alias, the one iterated later wins.
				Collection<KLMDeviceAudit> auditData = deviceService.searchLatestDeviceAuditMetaForDevice(serialNumber);
				Iterator ite = auditData.iterator();
				while(ite.hasNext()) {
					KLMDeviceAudit deviceAudit = (KLMDeviceAudit)ite.next();
					if(deviceAudit.getKeyAlias1() != null)
						keyDateMap.put(deviceAudit.getKeyAlias1(), deviceAudit.getTimeStamp());
				}
				
				//KEY GROUP
				KLMKeyGroup groupTemplate = new KLMKeyGroup();
				// The group is looked up by name through a template object; a device with no key
				// group is still queried with an empty name.
				groupTemplate.setGroupName(keyGroupName);
				
				KLMKeyGroup klmGroup = (KLMKeyGroup) groupService.getGroup(groupTemplate);
				String keyGroupId = "";
				String keyAlias = "";
				String usageDate = "";
				// With no group found, the group id, key alias and usage date all stay empty
				// strings.
				if (klmGroup != null) {
					keyGroupId = klmGroup.getUuid();
					// The group's last active member is a key id, which searchKey resolves to the
					// key whose alias is shown as currentKey.
					String keyId = klmGroup.getLastActiveMember();
					KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper(); 
					KLMKey klmKey = keyCertManagement.searchKey(keyId);
					if (klmKey != null) {
						keyAlias = klmKey.getAlias();
						// A usage date is shown only if the audit data holds a record for this
						// exact alias. For example, with last active key k2 and audit records for
						// k1 and k2, usageDate comes from k2's record.
						Date usageDateObj = keyDateMap.get(klmKey.getAlias());
						if(usageDateObj != null){
							// Formats the date in 24-hour form using the JVM default time zone; a
							// new formatter is created each time because SimpleDateFormat is not
							// thread-safe.
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 

							usageDate = dateFormat.format(usageDateObj).toString();
						}
					}
				}

				// The device stores its type as a number, which the lookup turns into the display
				// name.
				String devType = deviceService.lookupDeviceType(Integer.valueOf(next.getDeviceType())).getName();
				String description = next.getDescription();
				if (description == null)
					description = "";
				
				// In this branch one device is repeated once per affinity. A device with two
				// affinities gives two rows with the same uuid but a different machineId and
				// machineUuid, and deleteDS5KDevices uses that machineId to remove just the one
				// link.
				if (isMachineAffinityEnabled && klmMachineIdentifier != null && klmMachineIdentifier.size() > 0) {
					Iterator itr = klmMachineIdentifier.iterator();
					while (itr.hasNext()) {
						KLMMachineIdentifier identifier = (KLMMachineIdentifier) itr.next();
						
						String machineUuid = identifier.getUuid();
						String machineId = identifier.getMachineID();
						String machineText = identifier.getMachineText();
						OrderedJSONObject device = new OrderedJSONObject();
						device.put("serialNumber", serialNumber);
						device.put("machineId", machineId);
						device.put("machineText", machineText);
						device.put("deviceText", deviceText);
						device.put("currentKey", keyAlias);
						device.put("description", description);
						device.put("key_group_uuid", keyGroupId);
						device.put("key_group_name", keyGroupName);
						device.put("uuid", uuid);
						device.put("deviceType", devType);
						device.put("machineUuid", machineUuid);
						device.put("usageDate", usageDate);
						devices.add(device);
					}
				}
				else {
					// Rows without affinities carry empty machine fields, which makes
					// deleteDS5KDevices delete the whole device instead of a single link.
					OrderedJSONObject device = new OrderedJSONObject();
					device.put("serialNumber", serialNumber);
					device.put("machineId", "");
					device.put("machineText", "");
					device.put("deviceText", deviceText);
					device.put("currentKey", keyAlias);
					device.put("description", description);
					device.put("key_group_uuid", keyGroupId);
					device.put("key_group_name", keyGroupName);
					device.put("uuid", uuid);
					device.put("deviceType", devType);
					device.put("machineUuid", "");
					device.put("usageDate", usageDate);
					devices.add(device);
				}
			}
		}

		debug.exit("console", CLASS_NAME, "addDS5KDevicesToList()");

	}
	
	/**
	 * Builds the TS3592 rows: serial number, primary and secondary cert aliases, uuid and type
	 * name. A null or whitespace-only alias is replaced with the localized system-default or
	 * partner-default label.
	 */
	private void addJAGDevicesToList(JSONArray devices, Collection deviceCol, PropertyResource pr) throws KLMException {
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		Iterator devIter = deviceCol.iterator();
		while (devIter.hasNext()) {
			KLMDevice next = (KLMDevice) devIter.next();
			
			String serialNumber = next.getSerialNumber();
			String primaryCert = next.getKeyAlias1();
			if (primaryCert == null || primaryCert.trim().length() == 0) {
				primaryCert = pr.getString(SYSTEM_DEFAULT);
			}
			String secondaryCert = next.getKeyAlias2();
			if (secondaryCert == null || secondaryCert.trim().length() == 0) {
				secondaryCert = pr.getString(PARTNER_DEFAULT);
			}
			String uuid = next.getDeviceUuid();
			String devType = deviceService.lookupDeviceType(Integer.valueOf(next.getDeviceType())).getName();
			OrderedJSONObject device = new OrderedJSONObject();
			device.put("serialNumber", serialNumber);
			device.put("primaryCert", primaryCert);
			device.put("secondaryCert", secondaryCert);
			device.put("uuid", uuid);
			device.put("deviceType", devType);
			devices.add(device);
		}
	}

	/**
	 * Builds the DS8K rows. Only a null secondary alias is replaced, with an empty string; the
	 * primary alias is put in unchanged.
	 */
	private void addDS8KDevicesToList(JSONArray devices, Collection deviceCol, PropertyResource pr) throws KLMException {
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		Iterator devIter = deviceCol.iterator();
		while (devIter.hasNext()) {
			KLMDevice next = (KLMDevice) devIter.next();
			
			String serialNumber = next.getSerialNumber();
			String uuid = next.getDeviceUuid();
			String devType = deviceService.lookupDeviceType(Integer.valueOf(next.getDeviceType())).getName();
			
			String imageCert = next.getKeyAlias1();
			String imageSecCert = next.getKeyAlias2();
			if (imageSecCert == null) {
				imageSecCert = "";
			}
			
			OrderedJSONObject device = new OrderedJSONObject();
			device.put("serialNumber", serialNumber);
			device.put("imageCert", imageCert);
			device.put("imageSecCert", imageSecCert);
			device.put("uuid", uuid);
			device.put("deviceType", devType);
			devices.add(device);
		}
	}

	/**
	 * Builds the LTO rows with an isGroup code: "..." when the key group equals the localized
	 * system-default label, "1" when it matches the name of an existing key group ignoring case,
	 * and "2" otherwise. For example, a symmetric alias of Tapes with a group named TAPES gives
	 * "1". The full key-group list is fetched again for every device.
	 */
	private void addLTO4DevicesToList(JSONArray devices, Collection deviceCol, PropertyResource pr) throws KLMException {
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		
		Iterator devIter = deviceCol.iterator();
		while (devIter.hasNext()) {
			KLMDevice next = (KLMDevice) devIter.next();

			String serialNumber = next.getSerialNumber();

			String keyGroup = next.getSymAlias();
			// A blank alias is replaced before matching, so it is compared against groups as the
			// localized default label and ends up coded "...".
			if (keyGroup == null || keyGroup.trim().length() == 0) {
				keyGroup = pr.getString(SYSTEM_DEFAULT);
			}
			String uuid = next.getDeviceUuid();
			String devType = deviceService.lookupDeviceType(Integer.valueOf(next.getDeviceType())).getName();			
			OrderedJSONObject device;
	
			Boolean isGroup = false;
			try {
				GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
				// Any failure while listing or matching groups is traced and leaves isGroup false,
				// which gives code "2" unless the default check applies.
				Collection<KLMGroup> keyGroupCol = groupService.getGroupsWithoutMembers("keygroup");
				if ( (keyGroupCol != null) && (!keyGroupCol.isEmpty()) ) {
					Iterator keyGroupIter = keyGroupCol.iterator(); 		
					while(keyGroupIter.hasNext()) {
						KLMGroup klmGroup = (KLMGroup) keyGroupIter.next();
						String keyGroupName = klmGroup.getGroupName();
						debug.trace("console", CLASS_NAME, "addLTO4DevicesToList()", "KeyGroupName: " + keyGroup);
						debug.trace("console", CLASS_NAME, "addLTO4DevicesToList()", "KeyGroupNameInDB: " + keyGroupName);
						if (keyGroupName.equalsIgnoreCase(keyGroup)) {
							isGroup = true;
							break;
						}
					}
				}
			} catch(Exception exc) {
				String exceptionTrace = exc.getMessage();
				debug.trace("console", CLASS_NAME, "addLTO4DevicesToList()", "ExceptionError: " + exceptionTrace);
				isGroup = false;
			}
					
			device = new OrderedJSONObject();
			device.put("serialNumber", serialNumber);
			// The default-label check comes first and takes precedence over a group match.
			if (keyGroup.equalsIgnoreCase(pr.getString(SYSTEM_DEFAULT))) 
				device.put("isGroup", "...");
			else if (isGroup)
				device.put("isGroup", "1");
			else
				device.put("isGroup", "2");
			device.put("keyGroup", keyGroup);
			device.put("uuid", uuid);
			device.put("deviceType", devType);
			devices.add(device);
		}
	}

	/**
	 * Expects form_data as JSON with a rows array of objects holding uuid and serialNumber, and
	 * deletes each row's device by uuid in array order. The first failing delete stops the loop,
	 * earlier deletes stay done, and doPost reports the error. A row without uuid sends an empty
	 * string to deviceDelete.
	 */
	private void deleteDevices(HttpServletRequest request) throws KLMException, IOException {

		debug.entry("console", CLASS_NAME, "deleteDevices()");

		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray tableRows = (JSONArray) formData.get("rows");
		
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();		
		Iterator tableRowsIte = tableRows.iterator();
		while (tableRowsIte.hasNext()) {
			JSONObject rowData = (JSONObject) tableRowsIte.next();
			String deviceUuid = getPropertyFromJSONObject(rowData, "uuid");
			String deviceSerialNumber = getPropertyFromJSONObject(rowData, "serialNumber");

			debug.trace("console", CLASS_NAME, "deleteDevices()", "Device: " + deviceSerialNumber + " Uuid: " + deviceUuid);

			deviceService.deviceDelete(deviceUuid);
		}

		debug.exit("console", CLASS_NAME, "deleteDevices()");
	}


	/**
	 * Processes rows as in deleteDevices, but a row that names a machineId removes only that
	 * device-machine link and keeps the device. Other rows delete the device, first removing all
	 * of its links when machine affinity is disabled for the DS5K family.
	 */
	private void deleteDS5KDevices(HttpServletRequest request) throws KLMException, IOException {

		debug.entry("console", CLASS_NAME, "deleteDS5KDevices()");

		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray tableRows = (JSONArray) formData.get("rows");
		
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();		
		// Read once for the whole request, using the DS5K family name as the device type.
		boolean isMachineAffinityEnable =  isMachineAffinityEnabled(KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName());
		
		Iterator tableRowsIte = tableRows.iterator();
		while (tableRowsIte.hasNext()) {
			JSONObject rowData = (JSONObject) tableRowsIte.next();
			String deviceUuid = getPropertyFromJSONObject(rowData, "uuid");
			String deviceSerialNumber = getPropertyFromJSONObject(rowData, "serialNumber");
			String machineId = getPropertyFromJSONObject(rowData, "machineId");
			String machineText = getPropertyFromJSONObject(rowData, "machineText");
			// The machine text is passed through ServletUtil.convertHtmlCharacters, so
			// removeDevice receives the converted form rather than the raw form value.
			machineText = ServletUtil.convertHtmlCharacters(machineText);
			
			debug.trace("console", CLASS_NAME, "deleteDS5KDevices()", "Device: " + deviceSerialNumber + " Uuid: " + deviceUuid);

			// Any machine text containing the substring "null" is replaced by an empty string
			// before it is used.
			if (machineText.contains("null")) 
				machineText = "";

			// The continue skips the device delete, so only this one machine link is removed.
			if ((machineId != null) && (machineId.length() > 0)) {
				MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
				machineIdentityService.removeDevice(deviceUuid, machineId, machineText);
				continue;
			}

			// When affinity is disabled, leftover links are removed before the device itself is
			// deleted. When it is enabled, a row with no machineId deletes the device without this
			// step.
			if (!isMachineAffinityEnable) {
				MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
				Collection<KLMMachineIdentifier> machineIdentifiers = machineIdentityService.listMachinesAffinities(deviceUuid);
				for (KLMMachineIdentifier machineIdentifier : machineIdentifiers) {
					machineIdentityService.removeDevice(deviceUuid, machineIdentifier.getMachineID(), machineIdentifier.getMachineText());
				}
			}

			debug.trace("console", CLASS_NAME, "deleteDS5KDevices()", "Device: " + deviceSerialNumber + " Uuid: " + deviceUuid);

			deviceService.deviceDelete(deviceUuid);
		}

		debug.exit("console", CLASS_NAME, "deleteDS5KDevices()");
	}

	
	/**
	 * Reads deviceType, deviceTypeVersion and propertyValue and stores "true" or "false" under the
	 * machine-affinity key for that type. A missing value or a non-numeric version throws before
	 * the service is called, and doPost reports CTGKM1205E.
	 */
	private void setMachineAffinitySetting(HttpServletRequest request) throws KLMException, IOException {
		debug.entry("console", CLASS_NAME, "setMachineAffinitySetting");
		String deviceType = request.getParameter("deviceType");
		String deviceTypeVersion = request.getParameter("deviceTypeVersion");
		String checkboxValue = request.getParameter(PROPERTY_VALUE);
		// Only "true" in any case enables the setting; for example TRUE stores true, while yes or
		// an empty value stores false.
		Boolean isMachineAffinityEnabled = checkboxValue.equalsIgnoreCase("true");
		int version = Integer.parseInt(deviceTypeVersion);
		
		try {
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			// The version the client read from getMachineAffinitySetting goes along with the new
			// value. A ConcurrentUpdateException from the service is rethrown as KLMException
			// CTGKM1209E.
			configService.updateConfigEntry(Integer.valueOf(version), MACHINE_AFFINITY_PROPERTY, isMachineAffinityEnabled.toString(), deviceType);
		} catch (ConcurrentUpdateException e) {
			throw new KLMException("CTGKM1209E", e);
		}
		debug.trace("console", CLASS_NAME, "setMachineAffinitySetting", "Setting " + MACHINE_AFFINITY_PROPERTY + ": " + checkboxValue);
		debug.exit("console", CLASS_NAME, "setMachineAffinitySetting");
	}
	
	/**
	 * Returns the stored value of the auto-pending auto-discovery key for one device type name, or
	 * "0" when the value is null, blank or the read fails. A stored value is returned untrimmed,
	 * since trimming is used only for the blank check.
	 */
	private String getAutoPendingAutoDiscoverySetting(String deviceTypeName) {
		debug.entry("console", CLASS_NAME, "getAutoPendingAutoDiscoverySetting");
		String autoPendingAutoDiscovery = "0";

		
		JSONObject data = new JSONObject();
		
		try {
			String autoPendingAutoDiscoveryProperty = AUTO_PENDING_AUTO_DISCOVERY_PROPERTY;
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			Object autoPendingAutoDiscoveryObj = configService.getConfigEntry(autoPendingAutoDiscoveryProperty, deviceTypeName);
			if (autoPendingAutoDiscoveryObj != null && autoPendingAutoDiscoveryObj.toString().trim().length() > 0) {
				autoPendingAutoDiscovery = autoPendingAutoDiscoveryObj.toString();
				debug.trace("console", CLASS_NAME, "getAutoPendingAutoDiscoverySetting", "Auto pending auto discovery option: " + autoPendingAutoDiscovery);
			}
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "getAutoPendingAutoDiscoverySetting", e.getMessage());
		}
		
		data.put("autoPendingAutoDiscovery", autoPendingAutoDiscovery);
		
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		
		debug.trace("console", CLASS_NAME, "getAutoPendingAutoDiscoverySetting", result.toString());

		return result.toString();
	}
	
	
	/**
	 * Stores propertyValue as given, without validation, for the named device type; a missing
	 * propertyValue throws before the service call, and doPost reports CTGKM1206E.
	 */
	private void setAutoPendingAutoDiscoverySetting(HttpServletRequest request) throws KLMException, IOException {
		debug.entry("console", CLASS_NAME, "setAutoPendingAutoDiscoverySetting");		
		String deviceTypeName = request.getParameter("deviceTypeName");
		String autoPendingAutoDiscoveryProperty = AUTO_PENDING_AUTO_DISCOVERY_PROPERTY;
		String autoPendingAutoDiscovery = request.getParameter(PROPERTY_VALUE).toString();
		debug.trace("console", CLASS_NAME, "setAutoPendingAutoDiscoverySetting", "Setting " + autoPendingAutoDiscoveryProperty + ": " + autoPendingAutoDiscovery + "  for group " + deviceTypeName);		
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		configService.updateConfigEntry(autoPendingAutoDiscoveryProperty, autoPendingAutoDiscovery, deviceTypeName);
		debug.exit("console", CLASS_NAME, "setAutoPendingAutoDiscoverySetting");
	
	}
	
	/**
	 * Same pattern as getAutoPendingAutoDiscoverySetting for the add-new-certs key, with "false"
	 * as the value for null, blank or failed reads.
	 */
	private String getAddCertsToPendingSetting(String deviceTypeName) {
		final String METHOD_NAME = "getAddCertsToPending";
		debug.entry("console", CLASS_NAME, METHOD_NAME);
		String addCertsToPending = "false";

		
		JSONObject data = new JSONObject();
		try {
			String addCertsToPendingProperty = ADD_NEW_CERTS_TO_PENDING;
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			Object addCertsToPendingObj = configService.getConfigEntry(addCertsToPendingProperty, deviceTypeName);
			if (addCertsToPendingObj != null && addCertsToPendingObj.toString().trim().length() > 0) {
				addCertsToPending = addCertsToPendingObj.toString();
				debug.trace("console", CLASS_NAME, METHOD_NAME, "Add Certs to Pending option: " + addCertsToPending);
			}
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, METHOD_NAME, e.getMessage());
		}
		data.put("addCertsToPending", addCertsToPending);
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, METHOD_NAME, result.toString());
		return result.toString();
	
	}
	
	/**
	 * Stores propertyValue unchanged for the named device type; a missing value fails before the
	 * config call.
	 */
	private void setAddNewCertsToPendingSetting(HttpServletRequest request) throws KLMException, IOException {
		String METHOD_NAME = "setAddNewCertsToPending";
		debug.entry("console", CLASS_NAME, METHOD_NAME);		
		String deviceTypeName = request.getParameter("deviceTypeName");
		String addNewCertsToPendingProperty = ADD_NEW_CERTS_TO_PENDING;
		String addNewCertsToPending = request.getParameter(PROPERTY_VALUE).toString();
		debug.trace("console", CLASS_NAME, METHOD_NAME, "Setting " + addNewCertsToPendingProperty + ": " + addNewCertsToPending + "  for group " + deviceTypeName);		
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		configService.updateConfigEntry(addNewCertsToPendingProperty, addNewCertsToPending, deviceTypeName);
		debug.exit("console", CLASS_NAME, METHOD_NAME);
	
	}

	
	/**
	 * Returns machineAffinity and deviceTypeVersion. The version is left out when the type lookup
	 * fails, and the client must send it back as deviceTypeVersion with setMachineAffinity.
	 */
	private String getMachineAffinitySetting(String deviceType) {
		debug.entry("console", CLASS_NAME, "getMachineAffinitySetting");
		
		JSONObject data = new JSONObject();
		boolean setting = isMachineAffinityEnabled(deviceType);
		data.put("machineAffinity", setting);
		try {
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			data.put("deviceTypeVersion", deviceService.lookupDeviceType(deviceType).getVersion());
		} catch (KLMException e) {
			debug.trace("console", CLASS_NAME, "getMachineAffinitySetting", e.getMessage());
		}
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		
		debug.trace("console", CLASS_NAME, "getMachineAffinitySetting", result.toString());

		return result.toString();
	}

	/**
	 * Reads the machine-affinity attribute of the device type and returns true only for "true" in
	 * any case. Any exception gives false, including an absent attribute, where the null value
	 * makes equalsIgnoreCase throw.
	 */
	private boolean isMachineAffinityEnabled(String deviceType) {
		
		boolean setting = false;
		try {
			DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
			int deviceTypeId = deviceService.lookupDeviceType(deviceType).getInstanceId();
	        Properties prop = deviceService.getDeviceTypeAttributes(deviceTypeId);
	        String machineAffinity = (String) prop.get(MACHINE_AFFINITY_PROPERTY);
	        return (machineAffinity.equalsIgnoreCase(Boolean.TRUE.toString()));
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "isMachineAffinityEnabled", e.getMessage());
		}
		return setting;
	}
	
	/**
	 * Builds one list from two sources: pending machine-device pairs, and pending devices that
	 * appear in no pending pair, matched by device uuid. Both produce rows with the same fields.
	 * For device-only rows, uuidMachineDevice holds the device uuid, and that field is what accept
	 * and reject send back.
	 */
	@SuppressWarnings("unchecked")
	private String getPendingDevices() throws KLMException, Exception {
		
		debug.entry("console", CLASS_NAME, "getPendingDevices()");

		JSONArray pendingDevices = new JSONArray();
		PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();	
		
		Collection pendingMachineDeviceCollection = new ArrayList();
		try {
			pendingMachineDeviceCollection = pendingAutoService.listPendingMachineDevices();
		}
		catch (Exception e) {
			e.getStackTrace();
			throw e;
		}
		Iterator iterator = pendingMachineDeviceCollection.iterator();
		while (iterator.hasNext()) {
		    KLMMachineDevice machineDevice = (KLMMachineDevice) iterator.next();
		    // Each pending pair yields one row; the device is read from the pair without a null
		    // check.
		    String uuidMachineDevice = machineDevice.getMachineDeviceUuid();
		    Date pendingDate = machineDevice.getPendingDate();
		    KLMDevice device = machineDevice.getDevice();
		    String uuidDevice = device.getDeviceUuid();
		    String deviceSerialNumber = device.getSerialNumber();
		    // The type is looked up twice: the stored number gives the name, and the name gives
		    // the base family id that the client receives.
		    String deviceType = deviceService.lookupDeviceType(Integer.valueOf(device.getDeviceType())).getName(); 
		    String deviceText = device.getDeviceText();
		    int deviceFamilyId = deviceService.lookupDeviceType(deviceType).getBaseDeviceFamily();
		    String uuidMachineIdentifier = "";
		    String machineId = "";
		    String machineText = "";
		    // A pair without a machine identifier leaves the three machine fields as empty
		    // strings.
		    KLMMachineIdentifier machineIdentifier = machineDevice.getMachineID();
		    if (machineIdentifier != null) {
		    	uuidMachineIdentifier = machineIdentifier.getUuid();
		    	machineId = machineIdentifier.getMachineID();
		    	machineText = machineIdentifier.getMachineText();
		    }
		    OrderedJSONObject jsonObject = new OrderedJSONObject();
		    String pendingDateString = "";
		    // A missing pending date becomes an empty string; otherwise it is formatted in 24-hour
		    // form in the JVM default time zone.
		    if (pendingDate != null) {
		    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				pendingDateString = dateFormat.format(pendingDate).toString();	    		    	
		    }
			jsonObject.put("pendingDate", pendingDateString);
			// The display column prefers the trimmed device text over the serial number, and the
			// trimmed text is also what deviceText holds. For example, a text of spaces shows the
			// serial number and an empty deviceText.
			boolean hasDeviceText = false;
			if (deviceText != null) {
				deviceText = deviceText.trim();
				if (deviceText.length() > 0)
					hasDeviceText = true;
			}
			if (hasDeviceText)
				jsonObject.put("deviceSerialOrText", deviceText);
			else
				jsonObject.put("deviceSerialOrText", deviceSerialNumber);
			jsonObject.put("deviceType", deviceType);
			// The machine column follows the same rule, showing the trimmed machine text or, when
			// it is blank, the machine ID.
			boolean hasMachineText = false;
			if (machineText != null) {
				machineText = machineText.trim();
				if (machineText.length() > 0)
					hasMachineText = true;
			}
			if (hasMachineText)
				jsonObject.put("machineIdOrText", machineText);
			else
				jsonObject.put("machineIdOrText", machineId);
			jsonObject.put("uuidMachineDevice", uuidMachineDevice);
			jsonObject.put("uuidMachineIdentifier", uuidMachineIdentifier);
			jsonObject.put("machineId", machineId);
			jsonObject.put("machineText", machineText);
			jsonObject.put("uuidDevice", uuidDevice);
			jsonObject.put("deviceSerialNumber", deviceSerialNumber);
			jsonObject.put("deviceText", deviceText);
			jsonObject.put("deviceFamilyId", deviceFamilyId);
			pendingDevices.add(jsonObject);
		}
		
		// Devices pending on their own are listed next; those already covered by a pending pair
		// are skipped below.
		Collection<KLMDevice> pendingDeviceCollection = pendingAutoService.listPendingDevices(null);
		Iterator<KLMDevice> iterator2 = pendingDeviceCollection.iterator();
		while(iterator2.hasNext()) {
			KLMDevice device = iterator2.next();
			String uuidDevice = device.getDeviceUuid();
			boolean found = false;
			// The pair list is scanned again for each pending device, so the cost is the product
			// of the two list sizes.
			Iterator iterTemp = pendingMachineDeviceCollection.iterator();
			while(iterTemp.hasNext()) {
				KLMMachineDevice machineDev = (KLMMachineDevice) iterTemp.next();
				KLMDevice dev = machineDev.getDevice();
				String devUuid = dev.getDeviceUuid();
				if (devUuid != null && devUuid.equals(uuidDevice)) {
					found = true;
					break;
				}
			}
			if (!found) {
			    Date pendingDate = device.getPendingDate();
			    String deviceSerialNumber = device.getSerialNumber();
			    String deviceType = deviceService.lookupDeviceType(Integer.valueOf(device.getDeviceType())).getName(); 
			    String deviceText = device.getDeviceText();
			    int deviceFamilyId = deviceService.lookupDeviceType(deviceType).getBaseDeviceFamily();
			    String uuidMachineIdentifier = "";
			    String machineId = "";
			    String machineText = "";
			    OrderedJSONObject jsonObject = new OrderedJSONObject();
			    String pendingDateString = "";
			    if (pendingDate != null) {
			    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					pendingDateString = dateFormat.format(pendingDate).toString();	    		    	
			    }
				jsonObject.put("pendingDate", pendingDateString);
				boolean hasDeviceText = false;
				if (deviceText != null) {
					deviceText = deviceText.trim();
					if (deviceText.length() > 0)
						hasDeviceText = true;
				}
				if (hasDeviceText)
					jsonObject.put("deviceSerialOrText", deviceText);
				else
					jsonObject.put("deviceSerialOrText", deviceSerialNumber);
				jsonObject.put("deviceType", deviceType);
				// Device-only rows have no machine, so the machine column and fields are empty.
				jsonObject.put("machineIdOrText", machineId);
				// The device uuid is placed in uuidMachineDevice so that accept and reject can act
				// on these rows through the same field.
				jsonObject.put("uuidMachineDevice", uuidDevice);
				jsonObject.put("uuidMachineIdentifier", uuidMachineIdentifier);
				jsonObject.put("machineId", machineId);
				jsonObject.put("machineText", machineText);
				jsonObject.put("uuidDevice", uuidDevice);
				jsonObject.put("deviceSerialNumber", deviceSerialNumber);
				jsonObject.put("deviceText", deviceText);
				jsonObject.put("deviceFamilyId", deviceFamilyId);
				pendingDevices.add(jsonObject);
			}
		}
		
		JSONObject result = new JSONObject();
		result.put("items", pendingDevices);

		debug.exit("console", CLASS_NAME, "getPendingDevices()");

		return result.toString();
		
	}

	/**
	 * Returns a boolean havePendingDevices, not a number: true when either the pending-pair list
	 * or the pending-device list is non-empty. A null list counts as empty, and a failure in
	 * either call propagates to doGet.
	 */
	private String getPendingDeviceCount() throws JMRuntimeException, KLMException, IOException, java.lang.Exception {
		debug.entry("console", CLASS_NAME, "getPendingDeviceCount()");
		JSONObject data = new JSONObject();
		boolean havePendingDevices = false;
		PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();
		Collection pendingMachineDeviceCollection = null;
		try {
			pendingMachineDeviceCollection = pendingAutoService.listPendingMachineDevices();
		} catch (Exception e) {
			e.getStackTrace();
			throw e;
		}
		Collection pendingDeviceCollection = pendingAutoService.listPendingDevices(null);
		if ( (pendingMachineDeviceCollection != null && pendingMachineDeviceCollection.size() > 0) || 
			 (pendingDeviceCollection != null && pendingDeviceCollection.size() > 0) )
			havePendingDevices = true;
		data.put("havePendingDevices", havePendingDevices);
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getPendingDeviceCount", result.toString());
		debug.exit("console", CLASS_NAME, "getPendingDeviceCount");

		return result.toString();
	}
	
	
	/**
	 * Expects form_data as JSON with an ids array of objects holding uuidMachineDevice, and
	 * accepts each id in order. The first failure stops the loop with earlier ids already
	 * accepted, and a missing id sends an empty string.
	 */
	private void acceptPendingDevices(HttpServletRequest request) throws KLMException, IOException {

		debug.entry("console", CLASS_NAME, "acceptPendingDevices()");

		PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();		
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray uuids = (JSONArray) formData.get("ids");
		
		Iterator iter = uuids.iterator();
		while (iter.hasNext()) {
			JSONObject uuidProperty = (JSONObject) iter.next();
			String uuid = getPropertyFromJSONObject(uuidProperty, "uuidMachineDevice");
			
			debug.trace("console", CLASS_NAME, "acceptPendingDevices()", "UUID: " + uuid);
			
			pendingAutoService.acceptPendingMachineDevice(null, uuid);
		}

		debug.exit("console", CLASS_NAME, "acceptPendingDevices()");
	}

	
	/**
	 * Mirrors acceptPendingDevices with the same form_data layout, rejecting each id in order and
	 * stopping at the first failure.
	 */
	private void rejectPendingDevices(HttpServletRequest request) throws KLMException, IOException {

		debug.entry("console", CLASS_NAME, "rejectPendingDevices()");

		PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();		
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray uuids = (JSONArray) formData.get("ids");
		
		Iterator iter = uuids.iterator();
		while (iter.hasNext()) {
			JSONObject uuidProperty = (JSONObject) iter.next();
			String uuid = getPropertyFromJSONObject(uuidProperty, "uuidMachineDevice");
			
			debug.trace("console", CLASS_NAME, "rejectPendingDevices()", "UUID: " + uuid);
			
			pendingAutoService.rejectPendingMachineDevice(uuid);
		}

		debug.exit("console", CLASS_NAME, "rejectPendingDevices()");
	}
	
	/**
	 * Returns the property's toString form, or an empty string when the key is missing or holds
	 * null. For example, {"uuid": 5} gives "5".
	 */
	private String getPropertyFromJSONObject(JSONObject jsonObj, String propertyName) {
		Object propObj = jsonObj.get(propertyName);
		if (propObj != null)
			return propObj.toString();
		return "";
	}

	/**
	 * Builds the error text as the bundle message for messageId, then "<br/>", then the exception
	 * message, localized when it is a KLMException. With an empty id, as doGet passes, the text
	 * starts with "<br/>".
	 */
	private void handleException(Exception e, String methodName, String messageType, String messageId, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		Locale locale = request.getLocale();
		
		String message = "";
		
		debug.trace("console", CLASS_NAME, methodName, e);

		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		// A null or empty id skips the bundle lookup and leaves the prefix text empty.
		if (messageId == null || messageId == "")
			messageId = "";
		else
			message = pr.getString(messageId);
		
		String localizedMessage = "";
		if (e instanceof KLMException)
			localizedMessage = ((KLMException)e).getMessage(locale);
		else
			localizedMessage = e.getMessage();
		
		writeException(messageId, messageType, message + "<br/>" + localizedMessage, request, response);
	}

	private void writeException(String messageId, String messageType, String message, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", messageId, message);
		out.print("/*" + result.toString() + "*/");
		out.flush();
		out.close();
	}


}
