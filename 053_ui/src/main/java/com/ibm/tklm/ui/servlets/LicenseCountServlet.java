package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONResult;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class LicenseCountServlet
 */
public class LicenseCountServlet extends HttpServlet
		implements Servlet {
	private static final long serialVersionUID = 2384214821231066680L;
	private static final String CLASS_NAME = LicenseCountServlet.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();

	private static final String ITEMS = "items";
	private static final String ACTION_GET_LICENSE_COUNT= "getLicenseCount";
	private static final String ACTION_GET_LICENSE_STATUS = "getLicenseStatus";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public LicenseCountServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setContentType("text/plain");
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();
		String actionRequest = (String) request.getParameter("actionRequest");
		
		// The two action checks are separate ifs, but the constants differ, so at most one of them
		// matches; an unknown action yields an empty response.
		if (ACTION_GET_LICENSE_COUNT.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getLicenseCount() + "*/" );		
			} catch (Exception e) {
				// Both actions use CTGKM1934E for failures; the return skips the flush and close
				// below, because writeException closes the stream itself.
				handleException(e, "doGet", "error", "CTGKM1934E", request, response);
				return;
			}
		}

		if (ACTION_GET_LICENSE_STATUS.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getLicenseStatus() + "*/" );	
			} catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM1934E", request, response);
				return;
			}
		}
		
		out.flush();
		out.close();
	}

	/**
	 * Returns the license count of each device group as a JSON object.
	 * 
	 * @throws KLMException
	 */
	@SuppressWarnings("unchecked")
	private String getLicenseCount() throws KLMException {
		debug.entry("all", CLASS_NAME, "getLicenseCount()");

		JSONArray licenseInfos = new JSONArray();
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		Collection<KLMLicenseInfo> licenses = configService.countLicense(null);
	
		for (KLMLicenseInfo license : licenses) {
			OrderedJSONObject item = new OrderedJSONObject();
			item.put("type", license.getDeviceGroupName());	
			// status is true when a group is over its limit. For example, 5 devices on 4 licenses
			// gives true, while 4 devices on 4 licenses gives false.
			item.put("status", license.getNumberOfDevices() > license.getNumberOfLicenses());
			item.put("purchased", license.getNumberOfLicenses());
			item.put("in_use", license.getNumberOfDevices());
			licenseInfos.add(item);
		}

		// if there are no licenses, an empty item list is returned
		JSONObject result = new JSONObject();
		result.put(ITEMS, licenseInfos);
		debug.exit("console", CLASS_NAME, "getLicenseCount()");
		return result.toString();
	}

	/**
	 * Returns whether licensing is enabled and whether any limit is exceeded.
	 * 
	 * @throws KLMException 
	 */
	@SuppressWarnings("unchecked")
	private String getLicenseStatus() throws KLMException {
		debug.entry("console", CLASS_NAME, "getLicenseStatus()");
		JSONObject data = new JSONObject();
		
		// check if license is enabled
		boolean enabled = OEMVendorProperties.isLicenseEnabled();
		// isEnabled is always present in the output, but limitExceeded is added only when
		// licensing is enabled.
		data.put( "isEnabled", enabled );

		if ( enabled ) {
			// check if any of the group have limits exceeded
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			Collection<KLMLicenseInfo> licenses = configService.countLicense(null);
			boolean exceeded = false;
			for (KLMLicenseInfo license : licenses) {
				// The loop stops at the first group with more devices than licenses, since a
				// single group is enough to report the limit as exceeded.
				if (license.getNumberOfDevices() > license.getNumberOfLicenses()) {
					exceeded = true;
					break;
				}
			}
			data.put("limitExceeded", exceeded);	
		}
		
		// Result code 0 marks success here, while writeException uses code 1 for errors.
		JSONResult result = new JSONResult(0, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getLicenseStatus()", result.toString());
		return result.toString();
	}
	
	private void handleException(Exception e, String methodName, 
			String messageType, String messageId, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Locale locale = request.getLocale();

		debug.trace("console", CLASS_NAME, methodName, e);
		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		// The generic text for the message ID is looked up in the request's locale from the
		// message bundle prefix.
		String message = pr.getString(messageId);
		
		String localizedMessage = "";
		if (e instanceof KLMException) {
			// A KLMException is localized to the request locale. Other exceptions use getMessage,
			// and if that is null, the concatenation below renders it as the text "null".
			localizedMessage = ((KLMException)e).getMessage(locale);
		} else {
			localizedMessage = e.getMessage();
		}
		// The generic text and the exception detail are joined with an HTML line break into a
		// single message string.
		writeException(messageId, messageType, message + "<br/>" + localizedMessage, request, response);
	}
	
	private void writeException(String messageId, String messageType, String message,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();
		JSONResult result = new JSONResult(1, "", messageId, message);  
		out.print("/*" + result.toString() + "*/" );		
		out.flush();
		out.close();
	}
	
}
