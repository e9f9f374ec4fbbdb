package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.MachineIdentityServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.PendingAutoServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONListComparator;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DeviceDataServlet
 */
public class DeviceDataServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 6148634685306970774L;
	private static final String CLASS_NAME =
	DeviceDataServlet.class.getName();
	
	private static final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Placeholder list values offered by getCertificates. add and modify treat any alias starting
	 * with them as "no alias", so the device keeps no explicit alias.
	 */
	private static final String SYSTEMDEFAULT = "SystemDefault";
	private static final String SYSTEMPARTNER = "SystemPartner";
	
	/**
	 * Config keys holding the default primary and secondary aliases, read per device type and
	 * shown in brackets after the placeholder labels.
	 */
	private static final String DEFAULT_ALIAS1 = "drive.default.alias1";
	private static final String DEFAULT_ALIAS2 = "drive.default.alias2";
	/**
	 * Config key whose value "true" or "on" (any case) makes getCertificates drop certificates
	 * that are outside their activation window.
	 */
	private static final String CERTVALIDATE = "cert.valiDATE";

	private static final String REQUEST_GET_CERTS = "getCerts";
	private static final String REQUEST_MODIFY = "modify";
	private static final String REQUEST_GET_DS5K_DEVICE_INFO = "getDS5KDeviceInfo";
	
	/**
	 * The "getCerts" and "modify" actions must match exactly, but the DS5K info action ignores
	 * case. A null or unknown action writes nothing and just closes the stream.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		debug.entry("all",CLASS_NAME, "doGet");
		try{
			response.setHeader("Cache-Control", "no-store");
			response.setDateHeader("Expires",0);
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/plain");
			ServletOutputStream out = response.getOutputStream();

			String action = request.getParameter("actionRequest");
			String type = request.getParameter("type");
			String allowEmpty = request.getParameter("allowEmpty");
			// Only the text "true", in any case, enables the option. A missing or other value
			// leaves it false.
			boolean allowEmptyOption = (allowEmpty != null && allowEmpty.equalsIgnoreCase("true")) ? true : false;
			String deviceType = request.getParameter("deviceType");
			if (action != null && action.equals(REQUEST_GET_CERTS))
				out.print("/*"+getCertificates(request.getLocale(), type, allowEmptyOption, deviceType)+ "*/");

			else if (action != null && action.equals(REQUEST_MODIFY)) {
				String uuid = request.getParameter("devUuid");
				String pending = request.getParameter("pending");
				boolean pendingOption = (pending != null && pending.equalsIgnoreCase("true")) ? true : false;
				debug.trace("all",CLASS_NAME,"doGet","uuid="+uuid + " pending=" + pending);
				out.print("/*" + getDevice(uuid, deviceType, pendingOption) + "*/");
			}
			else if (action != null && action.equalsIgnoreCase(REQUEST_GET_DS5K_DEVICE_INFO)) {
				out.print("/*" + getDS5KDeviceInfo(request) + "*/");
			}

			out.flush();
			out.close();
		}catch(KLMException ex){
			// When a database error caused the failure, a new exception is built from the
			// localized message only, so the SQL cause is not passed to the error handler.
			if(ex.getCause() instanceof SQLException ){
				ServletUtil.handleException(CLASS_NAME, "doGet", new KLMException(ex.getLocalizedMessage()), request, response);
			}
			else {
				ServletUtil.handleException(CLASS_NAME, "doGet", ex, request, response);
			}
		}catch(Exception e){
			debug.trace("server",CLASS_NAME, "doGet", e);
			ServletUtil.handleException(CLASS_NAME, "doGet", new KLMException(e), request, response);
		}
	}

	/**
	 * The response body is whatever string the chosen method returns. Each such method here
	 * returns a JSONResult string, so the cast at the print always succeeds for them.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		debug.entry("all",CLASS_NAME, "doPost");

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
	    response.setDateHeader("Expires",0);
		response.setContentType("application/json");
		ServletOutputStream out = response.getOutputStream();

		//the action names the public method of this servlet to invoke
		String actionRequest = request.getParameter("actionRequest");

		Class[] types = new Class[1];
		types[0] = HttpServletRequest.class;
		try{
			// getMethod finds only public methods that take exactly one HttpServletRequest. Valid
			// actions are therefore add, modify, addDS5KDevice, addDS5KAssociation and
			// modifyDS5KDevice, while the private getters cannot be reached this way.
			Method actionMethod = DeviceDataServlet.class.getMethod(actionRequest, types);
			Object[] arglist = new Object[1];
			arglist[0] = request;
			Object retobj = actionMethod.invoke(this, arglist);
			out.print((String) retobj);
			out.flush();
			out.close();
		}
		catch(InvocationTargetException e){
			// Exceptions thrown inside the invoked method arrive wrapped, so the real cause is
			// unwrapped and sent to the shared error handler. A KLMException goes as it is, and
			// any other Exception is wrapped first.
			Throwable target = e.getTargetException();
			if(target instanceof KLMException){
				ServletUtil.handleException(CLASS_NAME, "doGet", (KLMException)target, request, response);
			}
			else if(target instanceof Exception){
				ServletUtil.handleException(CLASS_NAME, "doGet", new KLMException((Exception)target), request, response);
			}
		}
		catch(Exception e){
			// Reflection failures end here, for example a null action or a name that matches no
			// public method. They are only traced, so the client gets an empty body.
			debug.trace("console",CLASS_NAME, "doGet", e.toString());
		}
		debug.exit("all",CLASS_NAME, "doPost");
	}

	/**
	 * Reads form_data as {"items":[{"type":..., "name":...}]}, with the item types matched in any
	 * case. Unknown types are ignored, and for a repeated type the last item wins. The device type
	 * comes from the request parameter, not from the items.
	 */
	public String add(HttpServletRequest request) throws KLMException, IOException{
		String METHOD = "setDB";
		debug.entry("all",CLASS_NAME,METHOD);
		String deviceType = request.getParameter("deviceType");

		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		String serial= formData.serialize();
		debug.trace("all",CLASS_NAME,METHOD,"Serial Data" + serial);
		JSONArray itemList = (JSONArray) formData.get("items");
		JSONObject obj;
		String key;
		debug.trace("all",CLASS_NAME,METHOD,"getting the form data");
		String serialNumber = null;
		String desc = null;
		String certAliasPrim = null;
		String certAliasSec = null;
		String certAliasImage = null;
		String certAliasSecImage = null;

		for (int i = 0; i < itemList.size(); ++i) {
			obj = (JSONObject)itemList.get(i);
			debug.trace("all",CLASS_NAME,"doPost:jasonObj=",obj.toString());
			key = (String)obj.get("type");
			if(key.equalsIgnoreCase("SERIAL_NUMBER"))
				serialNumber = (String)obj.get("name");
			else if(key.equalsIgnoreCase("DEVICEDESC"))
				desc = (String)obj.get("name");
			else if(key.equalsIgnoreCase("PRIMARY_CERT"))
				certAliasPrim = (String)obj.get("name");
			else if(key.equalsIgnoreCase("SECONDARY_CERT"))
				certAliasSec = (String)obj.get("name");
			else if(key.equalsIgnoreCase("IMAGE_CERT"))
				certAliasImage = (String)obj.get("name");
			else if(key.equalsIgnoreCase("SECONDARY_IMAGE_CERT"))
				certAliasSecImage = (String)obj.get("name");
		}
		debug.trace("all",CLASS_NAME,"doPost",
		"keyalias1=<"+ certAliasPrim+">"+" keyalias2="+"<"+ certAliasSec + ">");
		DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
		Properties props = new Properties();

		// The device family decides which alias items matter. TS3592 uses PRIMARY_CERT and
		// SECONDARY_CERT, DS8K uses the two image items, and any other family adds no aliases.
		int deviceFamilyId = devService.lookupDeviceType(deviceType).getBaseDeviceFamily();
		if(desc != null && !desc.equals("")){
			props.put("description", desc);
		}
		//don't add cert aliases if they are empty or default or partner
		if(KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() == deviceFamilyId){
			// For example, an alias such as "SystemDefault(abc)" chosen from the list is left out,
			// so the device uses the configured default instead of a fixed alias.
			if(certAliasPrim != null && !certAliasPrim.equals("") && !certAliasPrim.startsWith(SYSTEMDEFAULT))
				props.put("aliasOne", certAliasPrim);
			if(certAliasSec != null && !certAliasSec.equals("") && !certAliasSec.startsWith(SYSTEMPARTNER))
				props.put("aliasTwo", certAliasSec);
		}
		else if(KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() == deviceFamilyId){
			// The image aliases are put without checks. Properties is a Hashtable, so a missing
			// image item, which stays null, makes put throw NullPointerException.
			props.put("aliasOne", certAliasImage);
			props.put("aliasTwo", certAliasSecImage);
		}
		debug.trace("all", CLASS_NAME, METHOD, "Adding device with "+
				" serialNumber=" +serialNumber + " attributes=" + props);
		// Serial number and device type are passed as read, and the service decides how to handle
		// a missing or duplicate serial.
		devService.deviceAdd(serialNumber, deviceType, props);
		debug.exit("all",CLASS_NAME,METHOD);

		//create JSONResult to be returned
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		return result.toString();
	}

	/**
	 * Parses the same item list as add, plus UUID, PENDING, deviceType and VERSION. All of these
	 * come from the form, and none are taken from request parameters.
	 */
	public String modify(HttpServletRequest request) throws KLMException, IOException{
		String METHOD = "updateDB";
		debug.entry("all",CLASS_NAME,METHOD);
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray itemList = (JSONArray) formData.get("items");
		JSONObject obj;
		String key;
		debug.trace("all",CLASS_NAME,METHOD,itemList.serialize());
		debug.trace("all",CLASS_NAME,METHOD,"getting the form data");
		String serialNumber = null;
		String desc = null;
		String certAliasPrim = null;
		String certAliasSec = null;
		String certAliasImage = null;
		String certAliasSecImage = null;
		String uuid = null;
		String pending = null;
		String deviceType = null;
		String version = null;

		for (int i = 0; i < itemList.size(); ++i) {
			obj = (JSONObject)itemList.get(i);
			debug.trace("all",CLASS_NAME,"doPost:jasonObj=",obj.toString());
			key = (String)obj.get("type");
			if(key.equalsIgnoreCase("SERIAL_NUMBER"))
				serialNumber = (String)obj.get("name");
			else if(key.equalsIgnoreCase("DEVICEDESC"))
				desc = (String)obj.get("name");

			else if(key.equalsIgnoreCase("PRIMARY_CERT"))
				certAliasPrim = (String)obj.get("name");
			else if(key.equalsIgnoreCase("SECONDARY_CERT"))
				certAliasSec = (String)obj.get("name");
			else if(key.equalsIgnoreCase("IMAGE_CERT"))
				certAliasImage = (String)obj.get("name");
			else if(key.equalsIgnoreCase("SECONDARY_IMAGE_CERT"))
				certAliasSecImage = (String)obj.get("name");

			else if(key.equalsIgnoreCase("UUID"))
				uuid = (String)obj.get("name");
			else if(key.equalsIgnoreCase("PENDING"))
				pending = (String)obj.get("name");
			else if(key.equalsIgnoreCase("deviceType"))
				deviceType = (String)obj.get("name");
			else if(key.equalsIgnoreCase("VERSION"))
				version = (String)obj.get("name");
		}

		DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
		KLMDeviceType klmDeviceType = devService.lookupDeviceType(deviceType);
		int deviceFamilyId = klmDeviceType.getBaseDeviceFamily();

		KLMDevice device = new KLMDevice();

		// For TS3592, an absent alias item leaves that alias unset on the device. An empty or
		// placeholder value is stored as "", which clears any explicit alias.
		if(KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() == deviceFamilyId){
			if(certAliasPrim != null){
				if (!certAliasPrim.equals("") && !certAliasPrim.startsWith(SYSTEMDEFAULT)){
					device.setKeyAlias1(certAliasPrim);
				}
				else
					device.setKeyAlias1("");
			}
			if(certAliasSec != null){
				if (!certAliasSec.equals("") && !certAliasSec.startsWith(SYSTEMPARTNER)){
					device.setKeyAlias2(certAliasSec);
				}
				else
					device.setKeyAlias2("");
			}
		}
		else if(KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() == deviceFamilyId){
			// For DS8K, the image aliases are copied as they are, including null when the item is
			// missing.
			device.setKeyAlias1(certAliasImage);
			device.setKeyAlias2(certAliasSecImage);
		}
		device.setDescription(desc);
		// VERSION is required. If it is missing or not numeric, parseInt throws
		// NumberFormatException, which doPost reports through the generic wrapping path.
		device.setVersion(Integer.parseInt(version));
		device.setDeviceType(klmDeviceType.getInstanceId());
		// A pending device is accepted before the update runs, because the update targets the
		// accepted device.
		if (pending != null && pending.equalsIgnoreCase("true")) {
			PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();
			pendingAutoService.acceptPendingMachineDevice(null, uuid);
		}
		
		try {
			devService.deviceUpdate(uuid,device);
		}
		catch (KLMException e) {
			// If a pending device was accepted but the update then fails, the error is reported
			// under message CTGKM1437E. A failure on a non-pending device is passed through as it
			// is.
			if (pending != null && pending.equalsIgnoreCase("true")) {
				throw new KLMException("CTGKM1437E", e);
			}
			else {
				throw e;
			}
		}
		debug.exit("all",CLASS_NAME,METHOD);

		//create JSONResult to be returned
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		return result.toString();
	}
	
	/**
	 * Unlike add, this reads named properties from form_data through ServletUtil instead of an
	 * item list.
	 */
	public String addDS5KDevice(HttpServletRequest request) throws KLMException, IOException{
		debug.entry("all",CLASS_NAME,"addDS5KDevice");

		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		String deviceType = ServletUtil.getPropertyFromJSONObject(formData,"deviceType");
		String serialNumber = ServletUtil.getPropertyFromJSONObject(formData,"serialNumber");
		String deviceText = ServletUtil.getPropertyFromJSONObject(formData,"deviceText");
		String machineId = ServletUtil.getPropertyFromJSONObject(formData,"machineId");
		String machineText = ServletUtil.getPropertyFromJSONObject(formData,"machineText");
		String description = ServletUtil.getPropertyFromJSONObject(formData,"description");
		
		DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
		Properties props = new Properties();

		props.put("deviceText", deviceText);
		props.put("machineID", machineId);
		props.put("machineText", machineText);
		// Every device added here gets the same fixed key prefix and key count, whatever the form
		// holds.
		props.put("keyPrefix", "dsk");
		props.put("numberOfKeys", "12");
		// A description made only of whitespace is left out rather than stored.
		if(description != null && description.trim().length()>0){
			props.put("description", description);
		}

		debug.trace("all", CLASS_NAME, "addDS5KDevice", "Adding device with "+
				" serialNumber=" +serialNumber + " attributes=" + props);
		devService.deviceAdd(serialNumber, deviceType, props);
		debug.exit("all",CLASS_NAME,"addDS5KDevice");

		//create JSONResult to be returned
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		return result.toString();
	}
	
	/**
	 * The device UUID comes from the "uuid" request parameter, and the machine id and text come
	 * from the form. The final false argument is passed to addDevice for every association made
	 * here.
	 */
	public String addDS5KAssociation(HttpServletRequest request) throws KLMException, IOException{
		debug.entry("all",CLASS_NAME,"addDS5KAssociation");
		
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		
		String deviceUuid = request.getParameter("uuid");
		String machineUuid = request.getParameter("machineUuid");
		
		String machineId = ServletUtil.getPropertyFromJSONObject(formData,"machineId");
		String machineText = ServletUtil.getPropertyFromJSONObject(formData,"machineText");
		
		String deviceFamilyId = ServletUtil.getPropertyFromJSONObject(formData,"deviceFamilyId");
		
		debug.trace("all", CLASS_NAME, "addDS5KAssociation", "Adding association with "+
				" machineUuid: " + machineUuid + 
				" machineId: " + machineId + 
				" machineText: " + machineText + 
				" deviceFamilyId: " + deviceFamilyId);
		
		MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
		// machineUuid and deviceFamilyId reach only the trace above, and are not passed to the
		// service.
		machineIdentityService.addDevice(deviceUuid, machineId, machineText, false);
		
		debug.exit("all",CLASS_NAME,"addDS5KAssociation");

		//create JSONResult to be returned
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		return result.toString();
	}
	
	/**
	 * The device UUID comes from the request, and every other field comes from form_data. As in
	 * modify, version must parse as an int or the call fails with NumberFormatException.
	 */
	public String modifyDS5KDevice(HttpServletRequest request) throws KLMException, IOException{
		debug.entry("all",CLASS_NAME,"modifyDS5KDevice");
		
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		String deviceType = ServletUtil.getPropertyFromJSONObject(formData,"deviceType");
		String deviceUuid = request.getParameter("uuid");
		String pending = ServletUtil.getPropertyFromJSONObject(formData,"pending");
		String serialNumber = ServletUtil.getPropertyFromJSONObject(formData,"serialNumber");
		String deviceText = ServletUtil.getPropertyFromJSONObject(formData,"deviceText");
		String machineUuid = ServletUtil.getPropertyFromJSONObject(formData,"machineUuid");
		String machineId = ServletUtil.getPropertyFromJSONObject(formData,"machineId");
		String machineText = ServletUtil.getPropertyFromJSONObject(formData,"machineText");
		String description = ServletUtil.getPropertyFromJSONObject(formData,"description");
		String version = ServletUtil.getPropertyFromJSONObject(formData,"version");
		
		KLMDevice device = new KLMDevice();
		device.setSerialNumber(serialNumber);
		device.setDeviceText(deviceText);
		device.setDescription(description);
		
		DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
		KLMDeviceType klmDeviceType = devService.lookupDeviceType(deviceType);
		device.setDeviceType(klmDeviceType.getInstanceId());
		device.setVersion(Integer.parseInt(version));

		// A pending DS5K entry is identified by device and machine together. For example, device
		// "d1" with machine "m1" is accepted as "d1#m1", while the update below still uses plain
		// "d1".
		String uuid = deviceUuid;
		if(machineUuid != null && !machineUuid.equals("")){
			uuid = deviceUuid + "#" + machineUuid;
		}

		if (pending != null && pending.equalsIgnoreCase("true")) {
			PendingAutoServiceMBeanHelper pendingAutoService = new PendingAutoServiceMBeanHelper();
			pendingAutoService.acceptPendingMachineDevice(null, uuid);
		}

		// The device update and the machine change share one try block, so a failure in either is
		// reported under CTGKM1437E when the device was pending.
		try {
			devService.deviceUpdate(deviceUuid, device);
			MachineIdentityServiceMBeanHelper machineIdentityService = new MachineIdentityServiceMBeanHelper();
			// A known machine UUID means the existing machine's text is updated. Otherwise, a
			// non-empty machine id creates a new association. With neither, the machine side is
			// left alone.
			if(machineUuid != null && !machineUuid.equals("")){
				machineIdentityService.updateMachine(machineUuid, machineText,KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName());	
			}
			else if(machineId != null && !machineId.equals("")){
				machineIdentityService.addDevice(deviceUuid, machineId, machineText, false);
			}
		}
		catch (KLMException e) {
			if (pending != null && pending.equalsIgnoreCase("true")) {
				throw new KLMException("CTGKM1437E", e);
			}
			else {
				throw e;
			}
		}
		debug.exit("all",CLASS_NAME,"modifyDS5KDevice");

		//create JSONResult to be returned
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		return result.toString();
	}


	/**
	 * Builds {"identifier":"value","items":[{"value":..., "name":...}]}, sorted by name, as the
	 * choices for a certificate selector. For non-image types it adds a placeholder entry. It can
	 * add an empty entry at the caller's request.
	 */
	private String getCertificates(Locale locale,String type, boolean allowEmptyOption, String deviceType)throws
	KLMException{
		String METHOD = "getCertificates";
		debug.entry("all",CLASS_NAME,METHOD);
		JSONObject result = new JSONObject();
		result.put("identifier", "value");
		Collection kcmCol = null;
		JSONObject v = null;
		JSONArray array1 = new JSONArray();
		try{
			KLMCertificate klmCertTemp = new KLMCertificate();
			DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
			klmCertTemp.setDeviceType(devService.lookupDeviceType(deviceType).getInstanceId());
			klmCertTemp.setState(KLMConstants.KeyState_ACTIVE);
			KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
			// Gathers active, pre-active and pending certificates for the device type into one
			// collection. The pending search uses a fresh template, so it is not limited to any
			// key state.
			kcmCol = kcm.searchCertificates(klmCertTemp);
			klmCertTemp.setState(KLMConstants.KeyState_PREACTIVE);
			Collection c = kcm.searchCertificates(klmCertTemp);
			kcmCol.addAll(c);
			klmCertTemp = new KLMCertificate();
			klmCertTemp.setDeviceType(devService.lookupDeviceType(deviceType).getInstanceId());
			klmCertTemp.setPending(true);
			Collection cPending = kcm.searchCertificates(klmCertTemp);
			kcmCol.addAll(cPending);
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String certValid = (String)configService.getConfigEntry(CERTVALIDATE);
				boolean certValidate = false;
			if(certValid != null && (certValid.equalsIgnoreCase("true") || certValid.equalsIgnoreCase("on") ))
				certValidate = true;
			// Limited-active certificates are included only while date validation is off. When it
			// is on, they are left out, not filtered by date.
			if(!certValidate){
				klmCertTemp = new KLMCertificate();
				klmCertTemp.setDeviceType(devService.lookupDeviceType(deviceType).getInstanceId());
				klmCertTemp.setState(KLMConstants.KeyState_LIMITED_ACTIVE);
				c = kcm.searchCertificates(klmCertTemp);
				kcmCol.addAll(c);
			}

		}catch(Exception exc1){
			// Any failure while gathering is swallowed. kcmCol stays null or holds only the
			// searches that finished, and the placeholder entry is still built.
			debug.trace("all",METHOD,"getJASONString","empty cert list");
		}

		// A null type or "image" (any case) gets no placeholder. For example, type "primary" with
		// alias1 "ABC" adds value "SystemDefault" whose name is the localized label followed by
		// "(abc)".
		if (type != null && !type.equalsIgnoreCase("image")){
			PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
			String systemDefault = pr.getString("CTGKM0212I");
			String systemPartner = pr.getString("CTGKM0213I");
			v = new JSONObject();
			ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
			String a1 = (String)conf1.getConfigEntry(DEFAULT_ALIAS1,deviceType);
			String a2 = (String)conf1.getConfigEntry(DEFAULT_ALIAS2, deviceType);
			debug.trace("all", METHOD,"getJASONString","default cert aliases=alias1=" + a1 + "alias2=" + a2);
			if(a1 != null)
				systemDefault +="("+a1.toLowerCase()+")";
			if(a2 != null)
				systemPartner +="("+a2.toLowerCase()+ ")";

			if (type != null && type.equals("primary")) {
				v.put("value", SYSTEMDEFAULT);
				v.put("name", systemDefault);
			} else if (type != null && type.equals("secondary")) {
				v.put("value", SYSTEMPARTNER);
				v.put("name", systemPartner);
			}

			array1.add(v);
		}



		// The validation setting is read again here, because the earlier read sits inside the try
		// block that may have failed.
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		String certValid = (String)configService.getConfigEntry(CERTVALIDATE);
		boolean certValidate = false;
		if(certValid != null && (certValid.equalsIgnoreCase("true") || certValid.equalsIgnoreCase("on") ))
			certValidate = true;
		if(kcmCol != null && !kcmCol.isEmpty()){
			Iterator kcmIter = kcmCol.iterator();

			while (kcmIter.hasNext()) {
				KLMCertificate next = (KLMCertificate) kcmIter.next();
				String nameVal = next.getAlias();
				debug.trace("all", METHOD,"getJASONString","CERT Alias=" + nameVal);

				// Each certificate appears with its alias as both value and name. With validation
				// on, only certificates that pass valiDATECert are kept.
				if(certValidate){
					if(valiDATECert(next)){
						v = new JSONObject();
						v.put("value", nameVal);
						v.put("name", nameVal);
						array1.add(v);
					}
				}
				else{
					v = new JSONObject();
					v.put("value", nameVal);
					v.put("name", nameVal);
					array1.add(v);
				}
			}
			// The empty choice is added only when at least one certificate was found. It is not
			// added when the list is empty, even if allowEmptyOption is set.
			if (allowEmptyOption) {
				v = new JSONObject();
				v.put("value", "");
				v.put("name", "");
				array1.add(v);
			}
		}else
			debug.trace("all", METHOD,"getJASONString","empty cert list");
		// Sorting happens after the placeholder and empty entries are added, so their position
		// depends on the comparator, not on the order they were added.
		Collections.sort(array1, new JSONListComparator("name"));
		result.put("items", array1);
		debug.trace("all",CLASS_NAME,METHOD,result.toString());
		debug.exit("all",CLASS_NAME,METHOD);
		return result.toString();
	}


	/**
	 * Returns the device as a JSONResult whose data keys are the item types modify reads back,
	 * such as SERIAL_NUMBER, PRIMARY_CERT and VERSION.
	 */
	private String getDevice(String uuid, String deviceType, boolean pending) throws KLMException{
		final String METHOD = "getDevice";
		debug.entry("all",CLASS_NAME,METHOD);

		DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
		Properties queryProps = new Properties();
		queryProps.put("deviceUuid", uuid);
		queryProps.put("devicePending", pending);
		Collection<KLMDevice> deviceCol = null;
		try{
			deviceCol = devService.deviceList(queryProps);
		} catch (KLMException e) {
			// A database cause is rewrapped, and message CTGKM1100E is reported as CTGKM1209E. Any
			// other error is rethrown unchanged.
			if(e.getCause() instanceof SQLException){
				throw new KLMException(e);
			}
			else if("CTGKM1100E".equals(e.getMessageID())){
				throw new KLMException("CTGKM1209E", e);
			}
			else {
				throw e;
			}
		}
		JSONObject data = new JSONObject();

		// Only the first device returned is used. An empty or null result throws CTGKM0203E.
		if(deviceCol != null && !deviceCol.isEmpty()){
			KLMDevice device = deviceCol.iterator().next();
			debug.trace("all",CLASS_NAME,METHOD,"device got from db:" + device);
			data.put("SERIAL_NUMBER", device.getSerialNumber());
			// The family, and so the alias keys, come from the deviceType parameter, not from the
			// device that was found.
			KLMDeviceType deviceTypeObj = devService.lookupDeviceType(deviceType);
			int deviceFamilyId = deviceTypeObj.getBaseDeviceFamily();
			if(KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() == deviceFamilyId){
				debug.trace("all", CLASS_NAME, "getResult", "DeviceData keyalias1:" + "<"+device.getKeyAlias1() +">");
				debug.trace("all", CLASS_NAME, "getResult", "DeviceData keyalias2:" + "<"+device.getKeyAlias2() +">");
				data.put("PRIMARY_CERT", device.getKeyAlias1());
				data.put("SECONDARY_CERT", device.getKeyAlias2());
			}
			else if(KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() == deviceFamilyId){
				debug.trace("all", CLASS_NAME, "getResult", "DeviceData keyAlias1:" + "<"+device.getKeyAlias1() +">");
				debug.trace("all", CLASS_NAME, "getResult", "DeviceData keyAlias2:" + "<"+device.getKeyAlias2() +">");
				data.put("IMAGE_CERT", device.getKeyAlias1());
				data.put("SECONDARY_IMAGE_CERT", device.getKeyAlias2());
			}
			data.put("deviceType", deviceTypeObj.getName());
			data.put("DEVICEDESC", device.getDescription());
			// VERSION is returned so the client can send it back, and modify passes it to
			// setVersion on the update.
			data.put("VERSION", device.getVersion());
			//create JSONResult to be returned
			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,data.toString(), "","");
			debug.trace("all",CLASS_NAME,METHOD,result.toString());
			debug.exit("all",CLASS_NAME,METHOD);
			return result.toString();

		}else{
			throw new KLMException("CTGKM0203E");

		}
	}


	/**
	 * Uses the same lookup and error mapping as getDevice, except that database causes are not
	 * rewrapped. The keys returned match the form properties that modifyDS5KDevice reads.
	 * deviceType is echoed from the request, not read from the device.
	 */
	private String getDS5KDeviceInfo(HttpServletRequest request) throws KLMException, IOException{
		String deviceUuid = request.getParameter("deviceUuid");
		String deviceType = request.getParameter("deviceType");
		String pending = request.getParameter("pending");
		boolean pendingOption = (pending != null && pending.equalsIgnoreCase("true")) ? true : false;
		
		JSONObject prop = new JSONObject();

		DeviceServiceMBeanHelper devService = new DeviceServiceMBeanHelper();
		Properties queryProps = new Properties();
		queryProps.put("deviceUuid", deviceUuid);
		queryProps.put("devicePending", pendingOption);
		Collection<KLMDevice> deviceCol = null;
		try{
			deviceCol = devService.deviceList(queryProps);
		} 
		catch (KLMException e) {
			if("CTGKM1100E".equals(e.getMessageID())){
				throw new KLMException("CTGKM1209E", e);
			}
			else {
				throw e;
			}
		}
		
		// Only the first matching device is reported. If none is found, CTGKM0203E is thrown.
		if(deviceCol != null && !deviceCol.isEmpty()){
			KLMDevice device = deviceCol.iterator().next();
			prop.put("serialNumber",device.getSerialNumber()); 
			prop.put("deviceText",device.getDeviceText()); 
			prop.put("deviceType",deviceType); 
			prop.put("description",device.getDescription()); 
			prop.put("version",device.getVersion()); 
			
			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,prop.toString(), "","");
			return result.toString();
		}
		else{
			throw new KLMException("CTGKM0203E");
		}

	}

	/**
	 * Accepts a certificate only if the current time lies within its activation and deactivation
	 * dates. A null certificate is rejected, and a missing date leaves that side open.
	 */
	private boolean valiDATECert(KLMCertificate cert_to_valiDATE){
		String METHOD = "valiDATECert";
		if (cert_to_valiDATE == null){
			debug.trace("all", CLASS_NAME, METHOD, "Null cert");
			return false;
		}
		Date now_date = new Date();
		Date getNotBeforeDate =cert_to_valiDATE.getActivationDate();
		Date getNotAfterDate =cert_to_valiDATE.getDeactivationDate();
		debug.trace("all", CLASS_NAME, METHOD, "getNotAfterDate=" + getNotAfterDate + "getNotBeforeDate=" + getNotBeforeDate);
		// Both bounds are inclusive: an activation date equal to now passes, and so does a
		// deactivation date equal to now.
		if (getNotBeforeDate != null && getNotBeforeDate.compareTo(now_date) > 0)
			return false;
		if (getNotAfterDate != null && getNotAfterDate.compareTo(now_date) <0)
			return false;
		return true;
	}



}
