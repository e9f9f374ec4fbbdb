package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.GroupServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.ui.util.JSONListComparator;
import com.ibm.tklm.ui.util.JSONResult;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class AutoDefaultRolloverServlet
 */
public class AutoDefaultRolloverServlet extends HttpServlet implements Servlet {
	
	/** The serial version ID */
	private static final long serialVersionUID = -2301693793514100003L;
	/**
	 * Passed to every debug entry, exit and trace call so log lines can be attributed to this
	 * servlet.
	 */
	private static final String CLASS_NAME = AutoDefaultRolloverServlet.class.getName();
	/**
	 * Shared debug logger obtained once for the class; all tracing here goes to its "console"
	 * component.
	 */
	private static final KMSDebug debug = KMSDebug.getDebug();
	
	// Actions.
	private static final String ACTION_GET_LTO_DEFAULT_ROLLOVERS = "getLTODefaultRollovers";
	/**
	 * GET action returning the configured LTO system default for the deviceType parameter.
	 */
	private static final String ACTION_GET_LTO_SYSTEM_DEFAULT = "getLTOSystemDefault";
	
	// Actions JAG
	private static final String ACTION_GET_JAG_DEFAULT_ROLLOVERS = "getJAGDefaultRollovers";
	/**
	 * GET action returning both the configured system default and system partner aliases.
	 */
	private static final String ACTION_GET_JAG_SYSTEM_DEFAULT = "getJAGSystemDefault";
	/**
	 * GET action listing active certificates for a device type, sorted by alias.
	 */
	private static final String ACTION_GET_CERTIFICATE_LIST = "getCertificateList";
	/**
	 * Config entry key that getLTOSystemDefault reads per device type.
	 */
	private static final String DEFAULT_ALIAS_PROPERTY = "symmetricKeySet";
	private static final String ITEMS = "items";
	
	// LTO Actions
	private static final String ACTION_CREATE_KEYGROUP_ROLLOVER = "createKeyGroupRollover";
	/**
	 * POST action; form_data must hold a rows array whose objects carry key_group_rollover_uuid.
	 */
	private static final String ACTION_DELETE_KEYGROUP_ROLLOVER = "deleteKeyGroupRollover";
	
	// JAG Actions
	private static final String ACTION_CREATE_CERTIFICATE_ROLLOVER = "createCertificateRollover";
	/**
	 * POST action; form_data must hold a rows array whose objects carry certificate_rollover_uuid.
	 */
	private static final String ACTION_DELETE_CERTIFICATE_ROLLOVER = "deleteCertificateRollover";
	/**
	 * Name of the array inside form_data that lists the rows selected for deletion.
	 */
	private static final String ROWS_DATA = "rows";
	
	/**
	 * Config entry whose value "true", in any case, turns on the check that a certificate rollover
	 * is not effective after the certificate's deactivation date.
	 */
	private static final String CERT_VALIDATE_PROPERTY = "cert.valiDATE";
	/**
	 * Config entry naming the keystore in which createCertificateRollover looks up the certificate
	 * alias.
	 */
	private static final String KEYSTORE_NAME = "config.keystore.name";
	
	/**
    * <p>Process a HTTP GET request.</p>
    * 
    * @param request 	The {@link HttpServletRequest} object.
    * @param response 	The {@link HttpServletResponse} object.
    * 
    * @throws ServletException if an application specific error is encountered.
    * @throws IOException if an I/O error is encountered.
    */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The request encoding must be set before the first getParameter call to affect parameter
		// decoding, so it comes first.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// no-store plus an Expires of 0 keep a cached listing from being reused after a rollover
		// is created or deleted.
		response.setHeader("Cache-Control", "no-store");
		response.setContentType("text/plain");
		response.setDateHeader("Expires", 0);
		// Taken once here; on failure writeException gets the stream of the same response again to
		// write the error body.
		ServletOutputStream out = response.getOutputStream();
        
		
		// A missing parameter is null, and equalsIgnoreCase(null) returns false, so no branch
		// runs.
		String actionRequest = request.getParameter("actionRequest");
		
		
		if(ACTION_GET_LTO_DEFAULT_ROLLOVERS.equalsIgnoreCase(actionRequest)){
			try{
				out.print("/*"+getLTODefaultRollovers(request)+"*/");
			}catch(Exception e){
				// writeException has already flushed and closed the stream, so return skips the
				// flush and close at the end.
				handleException(e, "doGet", "error", "CTGKM0247E", request,response);
				return;	
			}
		}else if(ACTION_GET_LTO_SYSTEM_DEFAULT.equalsIgnoreCase(actionRequest)){
			try{
				String deviceType = request.getParameter("deviceType");
				out.print("/*"+getLTOSystemDefault(deviceType)+"*/");
			}catch(Exception e){
				// The system default reads report failures under a different message ID from the
				// rollover listings.
				handleException(e, "doGet", "error", "CTGKM0248E", request,response);
				return;	
			}
		}else if(ACTION_GET_JAG_DEFAULT_ROLLOVERS.equalsIgnoreCase(actionRequest)){
			try{
				out.print("/*"+getJAGDefaultRollovers(request)+"*/");
			}catch(Exception e){
				handleException(e, "doGet", "error", "CTGKM0247E", request,response);
				return;	
			}
		}else if(ACTION_GET_JAG_SYSTEM_DEFAULT.equalsIgnoreCase(actionRequest)){
			try{
				String deviceType = request.getParameter("deviceType");
				out.print("/*"+getJAGSystemDefault(deviceType)+"*/");
			}catch(Exception e){
				handleException(e, "doGet", "error", "CTGKM0248E", request,response);
				return;	
			}
		}else if(ACTION_GET_CERTIFICATE_LIST.equalsIgnoreCase(actionRequest)){
			try{
				String deviceType = request.getParameter("deviceType");
				// The deviceType name is resolved to a device type inside getCertificateList; a
				// lookup failure is reported through the catch below.
				out.print("/*"+getCertificateList(deviceType)+"*/");
			}catch(Exception e){
				handleException(e, "doGet", "error", "CTGKM0248E", request,response);
				return;	
			}
		}
		
		// Reached after a successful read and also when no action matched, in which case the body
		// is empty.
		out.flush();
		out.close();
	}
	
	/**
    * <p>Process a HTTP POST request.</p>
    * 
    * @param request 	The {@link HttpServletRequest} object.
    * @param response 	The {@link HttpServletResponse} object.
    * 
    * @throws ServletException if an application specific error is encountered.
    * @throws IOException if an I/O error is encountered.
    */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		// Unlike doGet, the success body here is not wrapped in comment markers, though errors
		// written by writeException still are.
		response.setContentType("application/json");
        
		ServletOutputStream out = response.getOutputStream();
        
		String actionRequest = request.getParameter("actionRequest");
		// Each POST helper makes its change and returns nothing; output comes only from the
		// success result below or from handleException.
		if(ACTION_CREATE_KEYGROUP_ROLLOVER.equalsIgnoreCase(actionRequest)){
			try{
				createKeyGroupRollover(request, response);
			}catch(Exception e){
				handleException(e, "doPost", "error", "CTGKM0249E", request,response);
				return;
			}
		}else if(ACTION_DELETE_KEYGROUP_ROLLOVER.equalsIgnoreCase(actionRequest)){
			try{
				// Rows are deleted in order, so a failure midway leaves the earlier rows deleted
				// and reports an error for the whole request.
				deleteKeyGroupRollover(request);
			}catch(Exception e){
				handleException(e, "doPost", "error", "CTGKM0250E", request,response);
				return;
			}
		}else if(ACTION_CREATE_CERTIFICATE_ROLLOVER.equalsIgnoreCase(actionRequest)){
			try{
				createCertificateRollover(request, response);
			}catch(Exception e){
				handleException(e, "doPost", "error", "CTGKM0249E", request,response);
				return;
			}
		}else if(ACTION_DELETE_CERTIFICATE_ROLLOVER.equalsIgnoreCase(actionRequest)){
			try{
				deleteCertificateRollover(request);
			}catch(Exception e){
				handleException(e, "doPost", "error", "CTGKM0250E", request,response);
				return;
			}
		}
		
		// Reached after a successful change and also when actionRequest matches no action, so an
		// unknown action still reports success with empty fields.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "","","");	
		out.print(result.toString());
		out.flush();
	    out.close();        
	}

	/**
	 * <p>Get Certificate list </p>
	 * 
	 * @param deviceType	The device type name.
	 * @return				JSON String which contains a list of certificate names.
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 */
	private String getCertificateList(String deviceType) throws JMRuntimeException, KLMException, IOException {
		JSONArray certificates = new JSONArray();
		
		KLMCertificate searchParams = new KLMCertificate();
		// The device type name is resolved to its instance id, and that id is the only filter set
		// on the search template.
		searchParams.setDeviceType(new DeviceServiceMBeanHelper().lookupDeviceType(deviceType).getInstanceId());
		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		Collection klmCertList = keyCertManagement.searchCertificates(searchParams);
		
		Iterator klmCertIte = klmCertList.iterator();
		KLMCertificate klmCertificate;
		while(klmCertIte.hasNext()){
			klmCertificate = (KLMCertificate)klmCertIte.next();
			// Only ACTIVE certificates are kept; name and value both carry the alias, and expired
			// carries the deactivation date.
			if(klmCertificate.getState() == KeyState.ACTIVE){
				String certAlias = klmCertificate.getAlias();
				OrderedJSONObject certificate = new OrderedJSONObject();
				certificate.put("name", certAlias);
				certificate.put("value", certAlias);
				certificate.put("expired", klmCertificate.getDeactivationDate());
				certificates.add(certificate);
			}
		}
	
		// Sorting on name, which holds the alias, makes the list order independent of the order
		// the search returned.
		Collections.sort(certificates, new JSONListComparator("name"));
		JSONObject result = new JSONObject();
		// identifier and label name the item fields, value and name, that serve as each entry's id
		// and display text.
		result.put("identifier", "value");
		result.put("label", "name");
		result.put("items", certificates);
		
		return result.toString();
	}
	

	/**
	 * <p>Read System Default alias property for the given device type.</p>
	 * 
	 * @param deviceType	The device type name.
	 * 
	 * @return String		&emsp;Returns the System Default alias value
	 * 
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 * @throws ServletException
	 */
	private String getLTOSystemDefault(String deviceType)
			throws JMRuntimeException, KLMException, IOException,
			ServletException {

		debug.entry("console", CLASS_NAME, "getLTOSystemDefault()");

		// Starts empty so the systemDefault key is present even when nothing is configured.
		String symmetricKeyGroup = "";
		JSONObject data = new JSONObject();
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();

		Object symmetricKeyGroupObj = configService.getConfigEntry(
				DEFAULT_ALIAS_PROPERTY, deviceType);
		
		// A null or whitespace-only entry counts as unset; a non-blank value is kept as is,
		// without trimming.
		if ((symmetricKeyGroupObj != null)
				&& (symmetricKeyGroupObj.toString().trim().length() > 0)) {
			symmetricKeyGroup = symmetricKeyGroupObj.toString();
		}

		data.put("systemDefault", symmetricKeyGroup);
		// The data object is passed to JSONResult as a string, so the client decodes that field a
		// second time after parsing the outer result.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getLTOSystemDefault()", result
				.toString());
		return result.toString();
	}

	/**
	 * <p>Reads system defualt and partner alias property for the given device type.</p>
	 * 	
	 * @param deviceType	The device type name.
	 * 
	 * @return String		&emsp;Returns the System Default and Partner names
	 * 
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 * @throws ServletException
	 */
	private String getJAGSystemDefault(String deviceType)
			throws JMRuntimeException, KLMException, IOException,
			ServletException {

		debug.entry("console", CLASS_NAME, "getLTOSystemDefault()");

		// Both aliases start empty and are filled independently, so one can be set while the other
		// stays empty.
		String systemDefault = "";
		String systemPartner = "";
		
		JSONObject data = new JSONObject();
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();

		// drive.default.alias1 feeds systemDefault and drive.default.alias2 feeds systemPartner,
		// each with the same blank check as the LTO variant.
		Object systemDefaultObj = configService.getConfigEntry("drive.default.alias1", deviceType);
		
		if ((systemDefaultObj != null)
				&& (systemDefaultObj.toString().trim().length() > 0)) {
			systemDefault = systemDefaultObj.toString();
		}

		data.put("systemDefault", systemDefault);
		
		Object systemPartnerObj = configService.getConfigEntry("drive.default.alias2", deviceType);
		
		if ((systemPartnerObj != null)
				&& (systemPartnerObj.toString().trim().length() > 0)) {
			systemPartner = systemPartnerObj.toString();
		}

		data.put("systemPartner", systemPartner);
		
		// Same result shape as getLTOSystemDefault, with two keys in the data string instead of
		// one.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
		debug.trace("console", CLASS_NAME, "getLTOSystemDefault()", result
				.toString());
		return result.toString();
	}
	
	/**
	 * <p> Get existing LTO default rollovers </p>
	 * 
	 * @param request
	 * @return			JSON String which contains the list of available key rollovers.
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 */
	private String getLTODefaultRollovers(HttpServletRequest request)
			throws JMRuntimeException, KLMException, IOException {

		String deviceType = request.getParameter("deviceType");
		
		JSONArray keyRolloverItems = new JSONArray();
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		ConfigServiceMBeanHelper keyRolloverService = new ConfigServiceMBeanHelper();
		// Lists only rollovers of type LTO_DEFAULT_SYSTEM_ROLLOVER for the requested device type;
		// a null collection gives an empty items array.
		Collection<?> keyRollovers = keyRolloverService.listRollOvers("LTO_DEFAULT_SYSTEM_ROLLOVER", deviceType);
		if(keyRollovers != null){
			Iterator keyRolloverIte = keyRollovers.iterator();
			while(keyRolloverIte.hasNext()){
				KLMGroup keyGroup;
				OrderedJSONObject keyRollover = new OrderedJSONObject();
				KLMKeyRollOver klmKeyRollover = (KLMKeyRollOver)keyRolloverIte.next();
				// A key group template carrying only the rollover's target uuid is resolved by
				// getGroup to the group whose name is shown in the row.
				KLMGroup keyGroupTemplate = new KLMKeyGroup();
				keyGroupTemplate.setUuid(klmKeyRollover.getTargetUuid());
				keyGroup = groupService.getGroup(keyGroupTemplate);
				
				keyRollover.put("key_group", keyGroup.getGroupName());
				
				// The effective date is converted by TKLMUtil.formatDateToUTC and then turned into
				// a string for the row.
				keyRollover.put("effective_date", TKLMUtil.formatDateToUTC(klmKeyRollover.getEffectiveDate()).toString());
				// This uuid is what deleteKeyGroupRollover later reads back from each selected
				// row.
				keyRollover.put("key_group_rollover_uuid", klmKeyRollover.getUuid());
				
				keyRolloverItems.add(keyRollover);
			}
		}
		JSONObject result = new JSONObject();
		result.put("items", keyRolloverItems);

		return result.toString();
	}
	
	/**
	 * <p> Get existing JAG system default and system partner rollovers. </p>
	 * 
	 * @param request
	 * @return			JSON String which contains the list of available key rollovers.
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 */
	private String getJAGDefaultRollovers(HttpServletRequest request)
			throws JMRuntimeException, KLMException, IOException {

		String deviceType = request.getParameter("deviceType");
		
		JSONArray keyRolloverItems = new JSONArray();
		KeyCertManagementMBeanHelper certManager = new KeyCertManagementMBeanHelper();
		ConfigServiceMBeanHelper keyRolloverService = new ConfigServiceMBeanHelper();
		
		// Default rollovers are appended before partner rollovers, so items lists all default rows
		// first.
		List rollOvers = new ArrayList();
		
		Collection<?> defaultRollovers = keyRolloverService.listRollOvers("JAG_SYSTEM_DEFAULT_ROLLOVER", deviceType);
		
		Collection<?> partnerRollovers = keyRolloverService.listRollOvers("JAG_SYSTEM_PARTNER_ROLLOVER", deviceType);
		
		rollOvers.addAll(defaultRollovers);
		rollOvers.addAll(partnerRollovers);
		
		if(rollOvers != null){
			Iterator itr = rollOvers.iterator();
			while(itr.hasNext()){
				KLMCertificate cert;
				OrderedJSONObject keyRollover = new OrderedJSONObject();
				KLMKeyRollOver rollOver = (KLMKeyRollOver)itr.next();
				String type = rollOver.getType();
				String uuid = rollOver.getTargetUuid();
				// The rollover's target uuid identifies a certificate, whose alias becomes the
				// name shown in the row.
				cert = certManager.searchCertificate(uuid);
				String certName = cert.getAlias();
				
				// A default rollover fills system_default and a partner rollover fills
				// system_partner, each leaving the other column empty so both types share one
				// table layout.
				if("JAG_SYSTEM_DEFAULT_ROLLOVER".equalsIgnoreCase(type)){
					keyRollover.put("system_default", certName);
					keyRollover.put("system_partner", "");
				}else if("JAG_SYSTEM_PARTNER_ROLLOVER".equalsIgnoreCase(type)){
					keyRollover.put("system_default", "");
					keyRollover.put("system_partner", certName);
				}
				
				keyRollover.put("effective_date", TKLMUtil.formatDateToUTC(rollOver.getEffectiveDate()).toString());
				// This uuid is what deleteCertificateRollover later reads back from each selected
				// row.
				keyRollover.put("certificate_rollover_uuid", rollOver.getUuid());
				
				keyRolloverItems.add(keyRollover);
			}
		}
		JSONObject result = new JSONObject();
		result.put("items", keyRolloverItems);

		return result.toString();
	}
	

	/**
	 * <p> Utility method to get an attribute's value from a json object </p>
	 * @param jsonObj
	 * @param propertyName
	 * @return	Property string
	 */
	private String getPropertyFromJSONObject(JSONObject jsonObj, String propertyName){
		// A missing key yields an empty string instead of null; any other value is converted with
		// toString, so a boolean true arrives as "true", which the Boolean.valueOf checks in
		// createCertificateRollover rely on.
		Object propObj = jsonObj.get(propertyName);
		if(propObj != null){
			return propObj.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * <p>Create a rollover entry for the given key group.</p>
	 * 
	 * @param request
	 * @param response
	 * 
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 * @throws ServletException
	 */
	private void createKeyGroupRollover(HttpServletRequest request, HttpServletResponse response)
			throws JMRuntimeException, KLMException, IOException, ServletException{
		
		debug.entry("console", CLASS_NAME, "createKeyGroupRollover()");
		// form_data holds the dialog fields as one JSON object; malformed text raises an exception
		// that doPost reports.
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));

		String deviceType = request.getParameter("deviceType");
		
		String keyGroupName = getPropertyFromJSONObject(formData, "key_group");
		String effectiveDate = getPropertyFromJSONObject(formData, "effective_date");
		// The date is split by position: characters 0 to 3 are the year, 5 and 6 the month, and 8
		// to the end the day, dropping the separators at 4 and 7 and joining the pieces as
		// yyyyMMdd. A value shorter than that, such as a missing field, throws
		// StringIndexOutOfBoundsException.
		String year = effectiveDate.substring(0, 4);
		String month = effectiveDate.substring(5, 7);
		String day = effectiveDate.substring(8);
		String date = year + month + day;
		// SimpleDateFormat is lenient by default and uses the JVM's default time zone, so the
		// result is local midnight of that day, and an out-of-range month or day rolls over into
		// the next unit instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date parsedDate = null;
		try {
			parsedDate = formatter.parse(date);
		} catch (ParseException e) {
			// A parse failure is logged and rethrown as ServletException so doPost reports it
			// under its create message ID.
			debug.trace("console", CLASS_NAME, "createKeyGroupRollover", e);
			throw new ServletException(e.getMessage(), e);
		}
		

		ConfigServiceMBeanHelper keyRolloverService = new ConfigServiceMBeanHelper();
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		KLMGroup keyGroupTemplate = new KLMKeyGroup();
		// The group is looked up by name through a template with only the name set, and the
		// rollover targets its uuid.
		keyGroupTemplate.setGroupName(keyGroupName);		
		KLMGroup keyGroup = groupService.getGroup(keyGroupTemplate);
	
		KLMKeyRollOver keyRollover = new KLMKeyRollOver();
		keyRollover.setTargetUuid(keyGroup.getUuid());
		keyRollover.setEffectiveDate(parsedDate);
		// This type string is the one getLTODefaultRollovers filters on, so the new entry shows up
		// in that list.
		keyRollover.setType("LTO_DEFAULT_SYSTEM_ROLLOVER");
		keyRollover.setDeviceTypeName(deviceType);
	
		keyRolloverService.addRollOver(keyRollover);
		debug.exit("console", CLASS_NAME, "createKeyGroupRollover()");
	}
	
	
	
	/**
	 * <p>Create a rollover entry for the given certificate alias.</p>
	 * 
	 * @param request
	 * @param response
	 * 
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 * @throws ServletException
	 */
	private void createCertificateRollover(HttpServletRequest request, HttpServletResponse response)
			throws JMRuntimeException, KLMException, IOException, ServletException{
		
		debug.entry("console", CLASS_NAME, "createCertificateRollover()");
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));

		String deviceType = request.getParameter("deviceType");
		
		// The certificate alias and two flags come from the dialog; the flags are read as strings
		// and interpreted further down.
		String certAlias = getPropertyFromJSONObject(formData, "certificate");
		String systemDefault = getPropertyFromJSONObject(formData, "systemDefault");
		String systemPartner = getPropertyFromJSONObject(formData, "systemPartner");
		String effectiveDate = getPropertyFromJSONObject(formData, "effective_date");
		
		String year = effectiveDate.substring(0, 4);
		String month = effectiveDate.substring(5, 7);
		String day = effectiveDate.substring(8);
		String date = year + month + day;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date parsedDate = null;
		try {
			parsedDate = formatter.parse(date);
		} catch (ParseException e) {
			debug.trace("console", CLASS_NAME, "createCertificateRollover", e);
			throw new ServletException(e.getMessage(), e);
		}
		
		ConfigServiceMBeanHelper keyRolloverService = new ConfigServiceMBeanHelper();
		
		KLMKeyRollOver keyRollover = new KLMKeyRollOver();
				
		ConfigServiceMBeanHelper configService = keyRolloverService;
		// The alias is searched only within the keystore named by this config entry.
		String keyStoreName = (String) configService.getConfigEntry(KEYSTORE_NAME);
		
		KeyCertManagementMBeanHelper certManager = new KeyCertManagementMBeanHelper();
		KLMCertificate cert = certManager.searchCertificate(certAlias, keyStoreName);
		
		// When isValidateCert is on, a rollover effective after the certificate's deactivation
		// date is rejected with message ID CTGKM0251E before anything is saved.
		if(isValidateCert() && parsedDate.after(cert.getDeactivationDate())){
			throw new KLMException("CTGKM0251E");
		}
		
		// One rollover object serves every branch below; only its type changes between saves.
		keyRollover.setTargetUuid(cert.getUUID());
		keyRollover.setEffectiveDate(parsedDate);
		keyRollover.setDeviceTypeName(deviceType);
		
		// Boolean.valueOf is true only for "true" in any case, so a missing flag, read as an empty
		// string, counts as false; with neither flag set nothing is saved and doPost still reports
		// success.
		if(Boolean.valueOf(systemDefault) && Boolean.valueOf(systemPartner)){
			// With both flags set, the second save is attempted even if the first fails; failure
			// messages are localized for the request locale, joined with <br/>, and thrown
			// together after both attempts, so a partial save still ends in an error.
			Locale locale = request.getLocale();
			keyRollover.setType("JAG_SYSTEM_DEFAULT_ROLLOVER");
			String message = "";
			try {
				keyRolloverService.addRollOver(keyRollover);
			} catch (KLMException e) {
				message = e.getMessage(locale);
			}
			
			keyRollover.setType("JAG_SYSTEM_PARTNER_ROLLOVER");
			try {
				keyRolloverService.addRollOver(keyRollover);
			} catch (KLMException e) {
				if(message.length() > 0){
					message += "<br/>"+e.getMessage(locale);
				}else{
					message = e.getMessage(locale);
				}
			}
			if(message.length() > 0){
				throw new KLMException(message);
			}
		}else if(Boolean.valueOf(systemDefault)){
			keyRollover.setType("JAG_SYSTEM_DEFAULT_ROLLOVER");
			keyRolloverService.addRollOver(keyRollover);
		}else if(Boolean.valueOf(systemPartner)){
			keyRollover.setType("JAG_SYSTEM_PARTNER_ROLLOVER");
			keyRolloverService.addRollOver(keyRollover);
		}
		
		debug.exit("console", CLASS_NAME, "createCertificateRollover()");
	}

	/**
	 * Whether the certificate expiry date should be checked against the rollover date.
	 */
	private boolean isValidateCert(){
		// Returns true only when the entry reads "true" in any case; an unset entry or a
		// KLMException while reading counts as false, so the check stays off unless turned on.
		String certValidate = null;
		try{
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			certValidate = (String) configService.getConfigEntry(CERT_VALIDATE_PROPERTY);
		}catch(KLMException e){
			debug.trace("console", CLASS_NAME, "isValidateCert", "Unable to read cert.valiDATE property");
		}
		
		return (certValidate != null)&&certValidate.equalsIgnoreCase("true");
	}
	
	/**
	 * Delete the selected key group rollover entries.
	 * 
	 * @param request
	 * 
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 */
	private void deleteKeyGroupRollover(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException{
		
		debug.entry("console", CLASS_NAME, "deleteKeyGroupRollover()");
		
		ConfigServiceMBeanHelper keyRolloverService = new ConfigServiceMBeanHelper();
		// Each row needs only key_group_rollover_uuid, the value produced by
		// getLTODefaultRollovers.
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray tableRows = (JSONArray)formData.get(ROWS_DATA);
		
		Iterator tableRowsIte = tableRows.iterator();
		while(tableRowsIte.hasNext()){
			JSONObject rowData = (JSONObject)tableRowsIte.next();
			String keyGroupRolloverUUID = getPropertyFromJSONObject(rowData, "key_group_rollover_uuid");
			debug.trace("console",CLASS_NAME,"deleteKeyGroupRollover","key group rollover id: "+keyGroupRolloverUUID);
			KLMKeyRollOver keyRollover = new KLMKeyRollOver();
			keyRollover.setUuid(keyGroupRolloverUUID);
			// The family id sent is the ordinal of LTO in BaseDeviceFamily, so reordering that
			// enum changes the number passed to deleteRollOver.
			keyRollover.setDeviceFamilyId(KLMDeviceType.BaseDeviceFamily.LTO.ordinal());
			// Rows are deleted one by one with no rollback; an exception stops the loop with the
			// earlier rows already deleted.
			keyRolloverService.deleteRollOver(keyRollover);
		}

		debug.exit("console", CLASS_NAME, "deleteKeyGroupRollover()");
	}
	
	/**
	 * Delete the selected certificate rollover entries.
	 * 
	 * @param request
	 * 
	 * @throws JMRuntimeException
	 * @throws KLMException
	 * @throws IOException
	 */
	private void deleteCertificateRollover(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException{
		
		debug.entry("console", CLASS_NAME, "deleteCertificateRollover()");
		
		ConfigServiceMBeanHelper keyRolloverService = new ConfigServiceMBeanHelper();
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		JSONArray tableRows = (JSONArray)formData.get(ROWS_DATA);
		
		Iterator tableRowsIte = tableRows.iterator();
		while(tableRowsIte.hasNext()){
			JSONObject rowData = (JSONObject)tableRowsIte.next();
			// Each row needs only certificate_rollover_uuid, the value produced by
			// getJAGDefaultRollovers.
			String certificateRolloverUUID = getPropertyFromJSONObject(rowData, "certificate_rollover_uuid");
			debug.trace("console",CLASS_NAME,"deleteCertificateRollover","Certificate rollover id: "+certificateRolloverUUID);
			KLMKeyRollOver keyRollover = new KLMKeyRollOver();
			keyRollover.setUuid(certificateRolloverUUID);
			// The family id sent is the ordinal of TS3592 in BaseDeviceFamily, so it depends on
			// that enum's constant order.
			keyRollover.setDeviceFamilyId(KLMDeviceType.BaseDeviceFamily.TS3592.ordinal());
			keyRolloverService.deleteRollOver(keyRollover);
		}

		debug.exit("console", CLASS_NAME, "deleteCertificateRollover()");
	}
	
	
	/**
	 * <p> Format exception for display.</p>
	 * 
	 * @param e					&emsp;	  The exception
	 * @param methodName		&emsp;The method name exception occurred
	 * @param messageType		&emsp;Message type to be displayed to user
	 * @param messageId			&emsp;Message ID to be used for localized message
	 * @param request
	 * @param response
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	private void handleException(Exception e, String methodName, String messageType, String messageId, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// The request locale selects both the resource text for messageId and, for a KLMException,
		// that exception's own localized message.
		Locale locale = request.getLocale();
		debug.trace("console", CLASS_NAME, methodName, e);
		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		String message = pr.getString(messageId);

		String localizedMessage = "";
	
		// Other exceptions contribute plain getMessage text; if that is null, string concatenation
		// puts "null" into the combined message.
		if(e instanceof KLMException){
			localizedMessage = ((KLMException)e).getMessage(locale);
		}else{
			localizedMessage = e.getMessage();
		}
		
		// The combined message is the generic text for messageId, then a <br/> tag, then the
		// specific cause.
		writeException(messageId,messageType,message+"<br/>"+localizedMessage, request, response);
	}
	
	/**
	 * Write an error result to the response.
	 * 
	 * @param messageId
	 * @param messageType
	 * @param message
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void writeException(String messageId, String messageType, String message, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The content type is left unchanged, so it stays whatever doGet or doPost set before the
		// failure.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		
        ServletOutputStream out = response.getOutputStream();
		// A failure result leaves the data field empty and carries the message ID and combined
		// message in the last two fields.
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE,"",messageId,message);

		out.print("/*"+result.toString()+"*/");
		out.flush();
		out.close();
	}
}
