package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.TemplateServiceMBeanHelper;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds only static constants; each call creates its own MBean helper instances, so concurrent
 * requests share no mutable state here.
 */
public class SPIKECertConfigServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 5265961952372016301L;

	private static final String CLASS_NAME = SPIKECertConfigServlet.class
			.getName();

	private static final KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Values of the actionRequest parameter, matched with equalsIgnoreCase, so a differently cased
	 * name selects the same action.
	 */
	private static final String ACTION_GET_SPIKE_CERTIFICATES = "getSPIKECertificates";

	private static final String ACTION_GET_SPIKE_CERTIFICATE_SETTINGS = "getSPIKECertificateSettings";

	private static final String ACTION_GET_CURRENT_SPIKE_CONFIGURATION = "getCurrentSPIKEConfig";
	
	/**
	 * Config key for the active SPIKE alias; doPost writes it and getCurrentSPIKEConfiguration
	 * reads it, while getSPIKECertificateSettings reads the same key through a string literal, so
	 * both spellings must change together.
	 */
	private static final String SPIKE_CERTALIAS = "config.keystore.IKEV2SERVER.certalias";
	
	/**
	 * Keys and the placeholder value of the summary object returned by
	 * getCurrentSPIKEConfiguration.
	 */
	private static final String CURRENT_SPIKE = "currentSPIKE";
	
	private static final String SPIKE_CLIENTS_DEFINED = "spikeClientsDefined";
	
	private static final String NOT_CONFIGURED = "notConfigured";
	

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The no-store and Expires 0 headers keep these responses out of caches.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
		response.setDateHeader("Expires", 0);

		response.setContentType("text/plain");
		ServletOutputStream out = response.getOutputStream();
		// A missing parameter is null; equalsIgnoreCase with a null argument returns false, so no
		// branch matches and an empty body is written before the stream is closed.
		String actionRequest = request.getParameter("actionRequest");

		if (ACTION_GET_SPIKE_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
			String messageId;
			String messageType;
			try {
				// The JSON string is built before print runs, so a failing query writes nothing
				// from this line and the error body from writeException is the only output.
				out.print("/*" + getSPIKECertificates() + "*/");
			} catch (Exception ex) {
				messageId = "CTGKM0111E";
				messageType = "error";
				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0111E");
				// writeException flushes and closes the stream itself, so the return skips the
				// flush and close below.
				writeException(messageId, messageType, message + "<br/>"
						+ ex.getMessage(), request, response);
				return;
			}
		} else if (ACTION_GET_SPIKE_CERTIFICATE_SETTINGS
				.equalsIgnoreCase(actionRequest)) {
			String messageId;
			String messageType;
			try {
				out.print("/*" + getSPIKECertificateSettings() + "*/");
			} catch (Exception ex) {
				messageId = "CTGKM0205E";
				messageType = "error";
				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0205E");
				writeException(messageId, messageType, message + "<br/>"
						+ ex.getMessage(), request, response);
				return;
			}
		} else if (ACTION_GET_CURRENT_SPIKE_CONFIGURATION.equalsIgnoreCase(actionRequest)) {
			// No try block is needed because getCurrentSPIKEConfiguration catches its own failures
			// and falls back to default values.
			out.print("/*" + getCurrentSPIKEConfiguration() + "*/");
		}
		out.flush();
		out.close();

	}
	
	
	/**
	 * Returns a JSON object listing the active SPIKE certificates that have keys
	 * in the configured key store, each as a type/label pair.
	 */
	@SuppressWarnings("unchecked")
	private String getSPIKECertificates() throws Exception {
		debug.entry("console", CLASS_NAME, "getSPIKECertificates()");
		
		JSONArray certificates = new JSONArray();
		// Stays null when the search throws, which the check below treats like an empty result.
		Collection kcmCol = null;
		try{
			// get list of active SPIKE certificates
			KLMCertificate klmCertTemp = new KLMCertificate();
			klmCertTemp.setState(KLMConstants.KeyState_ACTIVE);
			// The search template holds the device type as the enum ordinal, combined with the
			// ACTIVE state.
			klmCertTemp.setDeviceType( KLMDeviceType.DefaultDeviceType.SPIKE.ordinal() );
			debug.trace("console", CLASS_NAME,
					"getSPIKECertificates",
					"SPIKECert search request template for ACTIVE/SPIKE certs: "
							+ klmCertTemp);
			KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
			kcmCol = kcm.searchCertificates(klmCertTemp);
		}catch( Exception exc1 ){
			debug.trace("console", CLASS_NAME,
					"getSPIKECertificates",
					  "empty cert list" );
		}
		if (kcmCol != null && kcmCol.isEmpty() == false) {
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			// The key store name is read once and one helper is reused for every certificate in
			// the loop.
			String keyStoreName = (String) configService.getConfigEntry("config.keystore.name"); 
			KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
			Iterator kcmIter = kcmCol.iterator();
			//Iterate the certificates and keep those that have keys in the key store.
			while (kcmIter.hasNext()) {
				KLMCertificate next = (KLMCertificate) kcmIter.next();
				String nameVal = next.getAlias();
				//search the keys	
				KLMKey attrTemplate = new KLMKey();
				attrTemplate.setAlias(nameVal);
				attrTemplate.setKeyStoreName(keyStoreName);
				// One key search per certificate, matched on the certificate alias within the
				// configured key store.
				Collection<KLMKey> keys = kcm.searchKeys(attrTemplate);
				// only return those certificates which have keys
				if (keys != null && keys.isEmpty() == false){
					JSONObject v = new JSONObject();
					// Alias is used as both id and display text; for example a certificate srv1
					// with a matching key yields {"type":"srv1","label":"srv1"}.
					v.put("type", nameVal);
					v.put("label", nameVal);			
					certificates.add(v);				
				}
			}
		} else {
			debug.trace("console", CLASS_NAME,
				"getSPIKECertificates",
				  "empty cert list" );
		}
		
		// Shape is {"identifier":"type","items":[...]}, with identifier naming the field that
		// identifies each item.
		JSONObject result = new JSONObject();
		result.put("identifier", "type");
		result.put("items", certificates);
		debug.trace("console", CLASS_NAME,
				"getSPIKECertficates", "Result: " + result.toString());
		debug.exit("console", CLASS_NAME,
				"getSPIKECertificates()");
		return result.toString();
	}
	
	/**
	 * This routine returns a list of name value pairing JSONObjects
	 */
	@SuppressWarnings("unchecked")
	private String getSPIKECertificateSettings() throws Exception{
		// Any failure is printed and rethrown, so doGet reports it as CTGKM0205E.
		debug.entry("console", CLASS_NAME,
				"getSPIKECertificateSettings");
		try{
			//Create JSONObject
			JSONObject result = new JSONObject();
			result.put("identifier", "type");
			JSONArray array1 = new JSONArray();
			
			//Get the certificate panel template defaults
			TemplateServiceMBeanHelper templateService = new TemplateServiceMBeanHelper();
			KLMUITemplate template = (KLMUITemplate) templateService.getTemplate("UI_CONFIG_CERIFICATE_PANEL");
			Map defaults = template.getDefaults();
			// One item {"type":key,"name":value} per template default, in the map's iteration
			// order.
			Iterator itr = defaults.keySet().iterator();
			while ( itr.hasNext() ) {
				JSONObject prop = new JSONObject();
				String key = (String) itr.next();
				prop.put("type", key);
				prop.put("name", defaults.get(key));
				array1.add(prop);
			}
			//Add the current SPIKE cert alias
			debug.trace("console", CLASS_NAME,
					"getSPIKECertificateSettings",
					"SPIKECert Servlet: Calling config to get current SPIKE cert");
			ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
			String defaultSpikeCert = (String) conf1.getConfigEntry("config.keystore.IKEV2SERVER.certalias" ); 
			JSONObject v = new JSONObject();
			// Appended last and told apart by its type DEFAULT_CONF_CERT; it carries the value
			// under defval rather than name.
			v.put("type", "DEFAULT_CONF_CERT");
			v.put("defval", defaultSpikeCert);			
			array1.add(v);
			
			result.put("items", array1);
			debug.trace("console", CLASS_NAME,
					"getSPIKECertificateSettings", result.toString());
			return result.toString();
		}catch (Exception exc){
			exc.printStackTrace();
			throw exc;
		}
	}
	
	/**
	 * Processes the submitted SPIKE certificate configuration form.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
		response.setDateHeader("Expires", 0);

		response.setContentType("text/plain");
		// The stream is obtained up front because both the success and the failure paths below
		// print to it.
		ServletOutputStream out = response.getOutputStream();
		
		//Obtain the input data 
		debug.entry("console", CLASS_NAME, "doPost");
		
		debug.trace("console", CLASS_NAME,
				"doPost", "This is the request" + request.getParameter("form_data"));
		String radioSelection;
		try {
			// A malformed form_data value throws here and is reported through the outer catch as
			// CTGKM0113E.
			JSONObject formData = JSONObject
					.parse(request
							.getParameter("form_data"));
			// r2 picks the branch: 1 self-signed, 2 certificate request, 3 existing certificate;
			// any other value changes nothing and still gets the success response.
			radioSelection = ServletUtil.getPropertyFromJSONObject(formData, "r2");
			
			//Based on which radio was selected perform appropriate action.
			if (radioSelection.equals("1"))  {
				debug.trace("console", CLASS_NAME,
						"doPost", "Radio1, self-signed, selection");
				String ksa1Item = ServletUtil.getPropertyFromJSONObject(formData, "KSAlias");
				String fln1Item= ServletUtil.getPropertyFromJSONObject(formData, "FLName");
				// Alias and file name are both required; the localized CTGKM0114E text becomes the
				// exception message, shown after the CTGKM0113E text by the outer catch.
				if (ksa1Item.equalsIgnoreCase("") || fln1Item.equalsIgnoreCase("")) {
					PropertyResource pr = new PropertyResource(request.getLocale(),
							"com.ibm.tklm.messages.");
					String message = pr.getString("CTGKM0114E");
					throw new Exception(message);
				} 
				try{
					//Call KCM Helper
					ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) conf1.getConfigEntry("config.keystore.name" ); 
					debug.trace("console", CLASS_NAME,
							"doPost",
							"SPIKECert Servlet: config.keystore.name name =" + keyStoreName );
					KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
					String validTime1Item = ServletUtil.getPropertyFromJSONObject(formData, "ValidTime");
					String algo1Item = ServletUtil.getPropertyFromJSONObject(formData, "Algorithm");
					// Optional name fields: an empty string is turned into null before being
					// passed to the helper; each field is read twice.
					String ou1Item = (ServletUtil.getPropertyFromJSONObject(formData, "OUName").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "OUName");
					String org1Item = (ServletUtil.getPropertyFromJSONObject(formData, "ORGName").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "ORGName");
					String c1Item = (ServletUtil.getPropertyFromJSONObject(formData, "CITYName").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "CITYName");
					String s1Item = (ServletUtil.getPropertyFromJSONObject(formData, "StateName").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "StateName");
					String co1Item = (ServletUtil.getPropertyFromJSONObject(formData, "COName").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "COName");
					
					// The key store comes from configuration, not from the form; a null is passed
					// between the state and country values.
					kcm.generateSelfSignedCertificate(
							KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName(),
							ksa1Item, fln1Item, ou1Item, org1Item, c1Item,
							s1Item, null, co1Item,
							validTime1Item, keyStoreName,
							algo1Item);
					//Successful cert generation
					conf1.updateConfigEntry( SPIKE_CERTALIAS , ksa1Item.toLowerCase() );
				}catch (Exception exc){
					// Rethrown so the outer catch writes the failure response with current
					// settings.
					exc.printStackTrace();
					throw exc;
				}
				
			}else if (radioSelection.equalsIgnoreCase("2")){
				debug.trace("console", CLASS_NAME,
						"doPost", "Radio2, third-party, selection");
				// The certificate request form uses its own field names ending in 2, read the same
				// way as branch 1.
				String ksa1Item = ServletUtil.getPropertyFromJSONObject(formData, "KSAlias2");
				String fln1Item= ServletUtil.getPropertyFromJSONObject(formData, "FLName2");
				if (ksa1Item.equalsIgnoreCase("") || fln1Item.equalsIgnoreCase("")) {
					PropertyResource pr = new PropertyResource(request.getLocale(),
							"com.ibm.tklm.messages.");
					String message = pr.getString("CTGKM0114E");
					throw new Exception(message);
				} 
				try{
					//Call KCM Helper
					ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) conf1.getConfigEntry("config.keystore.name" ); 
					debug.trace("console", CLASS_NAME,
							"doPost",
							"SPIKECert Servlet: config.keystore.name name =" + keyStoreName );
					KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
					
					String validTime1Item = ServletUtil.getPropertyFromJSONObject(formData, "ValidTime2");
					String algo1Item = ServletUtil.getPropertyFromJSONObject(formData, "Algorithm2");
					
					String ou1Item = (ServletUtil.getPropertyFromJSONObject(formData, "OUName2").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "OUName2");
					String org1Item = (ServletUtil.getPropertyFromJSONObject(formData, "ORGName2").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "ORGName2");
					String c1Item = (ServletUtil.getPropertyFromJSONObject(formData, "CITYName2").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "CITYName2");
					String s1Item = (ServletUtil.getPropertyFromJSONObject(formData, "StateName2").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "StateName2");
					String co1Item = (ServletUtil.getPropertyFromJSONObject(formData, "COName2").equals(""))? null:ServletUtil.getPropertyFromJSONObject(formData, "COName2");
				
					// Takes one more argument than the self-signed call, passed as null before the
					// algorithm.
					kcm.generateCertificateRequest(
							KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName(),
							ksa1Item, fln1Item, ou1Item, org1Item, c1Item,
							s1Item, null, co1Item,
							validTime1Item, keyStoreName, null, algo1Item);
					//Successful cert generation
					conf1.updateConfigEntry( SPIKE_CERTALIAS , ksa1Item );
				}catch (Exception exc){
					exc.printStackTrace();
					throw exc;
				}
				
			}else if (radioSelection.equalsIgnoreCase("3")){
				debug.trace("console", CLASS_NAME,
						"doPost", "Radio3, existing certificate, selection");
				String  certSel = ServletUtil.getPropertyFromJSONObject(formData, "cert");
				// A certificate must be chosen; otherwise CTGKM0115E is raised before any helper
				// call.
				if (certSel.equalsIgnoreCase("")) {
					PropertyResource pr = new PropertyResource(request.getLocale(),
							"com.ibm.tklm.messages.");
					String message = pr.getString("CTGKM0115E");
					throw new Exception(message);
				} 
				try{
					//Call KCM Helper
					ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) conf1.getConfigEntry("config.keystore.name" ); 
					debug.trace("console", CLASS_NAME,
							"doPost"," call config to update the SPIKE Default Cert");
					KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
					// The certificate is looked up in the configured key store; if not found,
					// CTGKM0116E is raised and the config stays unchanged.
					KLMCertificate klmCert = kcm.searchCertificate( certSel , keyStoreName );					
					if (klmCert == null) {
						PropertyResource pr = new PropertyResource(request.getLocale(),
								"com.ibm.tklm.messages.");
						String message = pr.getString("CTGKM0116E");
						throw new Exception(message);
					} else {
						//update the default SPIKE certificate alias
						conf1.updateConfigEntry( SPIKE_CERTALIAS , certSel );
					}
				}catch (Exception exc){
					exc.printStackTrace();
					throw exc;
				}
			}
			
		
			debug.exit("console", CLASS_NAME,
					"doPost");
			// Built after the update, so currentSettings already shows the newly stored alias.
			out.print("/*" + getResult() + "*/");
			out.flush();
			out.close();

		} catch (Exception ex) {
			debug.trace("console", CLASS_NAME,
					"doPost", ex );
			// Failure body is {"resultCode":"failure",...} with the CTGKM0113E text, a line break
			// and the exception message, plus currentSettings.
			String messageId = "CTGKM0113E";
			String messageType = "error";
			PropertyResource pr = new PropertyResource(request.getLocale(),
					"com.ibm.tklm.messages.");
			String message = pr.getString("CTGKM0113E");
			out.print("/*"
					+ getResult(messageId, messageType, message + "<br/>"
							+ ex.getMessage()) + "*/");
			out.flush();
			out.close();
			return;
		}
		
	}

	/**
	 * Never throws on query failures: each query has its own try so one failure does not hide the
	 * other result; for example {"currentSPIKE":"mycert","spikeClientsDefined":"false"}.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getCurrentSPIKEConfiguration() { 
	
		debug.entry("console", CLASS_NAME,
				"getCurrentSPIKEConfiguration");
		JSONObject current = new JSONObject();
		
		// Query for the current SPIKE
		try {
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String currentSPIKECert = (String) configService.getConfigEntry(SPIKE_CERTALIAS);
			// A null, empty or whitespace-only alias is reported as notConfigured, the same as a
			// failed lookup.
			if ( currentSPIKECert != null && currentSPIKECert.trim().length() > 0){
				current.put( CURRENT_SPIKE , currentSPIKECert );
			}else{
				current.put( CURRENT_SPIKE , NOT_CONFIGURED );
			}
		} catch (Exception ex) {
			current.put( CURRENT_SPIKE , NOT_CONFIGURED );
		}
		// query for existing SPIKE Clients
		try {
			debug.trace("console", CLASS_NAME,
					"getCurrentSPIKEConfiguration",
					"Query for existing SPIKE Client Certificates");
			KLMCertificate searchParams = new KLMCertificate();
			// Looks for trusted certificates of the SPIKEClient device type; the flag is the
			// string true or false, not a JSON boolean.
			searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
			searchParams.setTrusted(KLMCertificate.TRUSTED);
			
			KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
			Collection klmCertList = keyCertManagement.searchCertificates( searchParams );		
			// A null collection throws here and is caught below, which reports false.
			if (!klmCertList.isEmpty()){
				current.put( SPIKE_CLIENTS_DEFINED , "true" );
			}else{
				current.put( SPIKE_CLIENTS_DEFINED , "false" );
			}
		}  catch (Exception ex) {
			current.put( SPIKE_CLIENTS_DEFINED , "false" );
		}
		debug.trace("console", CLASS_NAME,
				"getCurrentSPIKEConfiguration", current.toString() );
		debug.exit("console", CLASS_NAME,
				"getCurrentSPIKEConfiguration()");
		return current;
	}
	
	
	/**
	 * Failure result for POST; unlike writeException it also carries currentSettings so the page
	 * can redraw its state.
	 */
	@SuppressWarnings("unchecked")
	private String getResult(String messageId, String messageType,
			String message) {
		JSONObject result = new JSONObject();
		result.put("resultCode", "failure");
		result.put("messageId", messageId);
		result.put("messageType", messageType);
		result.put("message", message);
		JSONObject settings = getCurrentSPIKEConfiguration();
		result.put("currentSettings", settings);
		return result.toString();
	}

	/**
	 * Success result for POST, holding only the result code and the current settings.
	 */
	@SuppressWarnings("unchecked")
	private String getResult() {
		JSONObject result = new JSONObject();
		result.put("resultCode", "success");
		JSONObject settings = getCurrentSPIKEConfiguration();
		result.put("currentSettings", settings);
		return result.toString();
	}
	
	/**
	 * Used by doGet only; it relies on the content type and encoding that doGet has already set,
	 * and it closes the stream, so callers must not write afterwards.
	 */
	private void writeException(String messageId, String messageType,
			String message, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setHeader("Cache-Control", "no-store"); // HTTP 1.1
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();
		JSONObject result = new JSONObject();
		result.put("resultCode", "failure");
		result.put("messageId", messageId);
		result.put("messageType", messageType);
		result.put("message", message);
		out.print("/*" + result.toString() + "*/");
		out.flush();
		out.close();
	}
}
