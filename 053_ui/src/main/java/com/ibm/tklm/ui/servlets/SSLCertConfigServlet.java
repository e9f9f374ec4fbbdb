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

public class SSLCertConfigServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 4027812245383978074L;

	private static final String CLASS_NAME = SSLCertConfigServlet.class
			.getName();
	private static final KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Values of the "actionRequest" parameter, matched case-insensitively in doGet.
	 */
	private static final String ACTION_GET_SSL_CERTIFICATES = "getSSLCertificates";
	private static final String ACTION_GET_SSL_CERTIFICATE_SETTINGS = "getSSLCertificateSettings";
	private static final String ACTION_GET_CURRENT_SSL_CONFIGURATION = "getCurrentSSLConfig";

	/**
	 * Configuration key holding the alias of the certificate the server uses for SSL.
	 */
	private static final String SSL_CERTALIAS = "config.keystore.ssl.certalias";
	/**
	 * Keys and the placeholder value of the JSON built by getCurrentSSLConfiguration.
	 */
	private static final String CURRENT_SSL = "currentSSL";
	private static final String SSL_CLIENTS_DEFINED = "sslClientsDefined";
	private static final String NOT_CONFIGURED = "notConfigured";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/plain");

		ServletOutputStream out = response.getOutputStream();
		// An absent or unrecognised action matches no branch and yields an empty body that is
		// still flushed and closed.
		String actionRequest = request.getParameter("actionRequest");
		if (ACTION_GET_SSL_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
			try {
				// Failures here are answered by writeException, which closes the stream itself, so
				// the early return skips the flush and close below.
				out.print("/*" + getSSLCertificates() + "*/");
			} catch (Exception ex) {
				String messageId = "CTGKM0110E";
				String messageType = "error";
				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0110E");
				writeException(messageId, messageType, message + "<br/>"
						+ ex.getMessage(), request, response);
				return;

			}

		} else if (ACTION_GET_SSL_CERTIFICATE_SETTINGS
				.equalsIgnoreCase(actionRequest)) {

			try {

				out.print("/*" + getSSLCertificateSettings() + "*/");
			} catch (Exception ex) {
				String messageId = "CTGKM0110E";
				String messageType = "error";
				PropertyResource pr = new PropertyResource(request.getLocale(),
						"com.ibm.tklm.messages.");
				String message = pr.getString("CTGKM0205E");
				writeException(messageId, messageType, message + "<br/>"
						+ ex.getMessage(), request, response);
				return;

			}

		} else if (ACTION_GET_CURRENT_SSL_CONFIGURATION
				.equalsIgnoreCase(actionRequest)) {

			// No try block is needed because getCurrentSSLConfiguration catches its own failures
			// and always returns an object.
			out.print("/*" + getCurrentSSLConfiguration() + "*/");
		}

		out.flush();
		out.close();
	}

	/**
	 * Builds {"identifier":"type","items":[...]} listing active SSL certificates that also have a
	 * key under the same alias in the configured keystore. Each item carries the alias as both
	 * "type" and "label", plus "ks_uuid". A failed search is treated as an empty list. Errors from
	 * the configuration or key lookups propagate to doGet.
	 */
	private String getSSLCertificates() throws Exception {
		final String METHOD_NAME = "getSSLCertificates()";
		debug.entry("console", CLASS_NAME, METHOD_NAME);

		JSONArray certificates = new JSONArray();

		// Stays null when the search throws, which sends flow to the empty-list branch below.
		Collection kcmCol = null;
		try {

			// Search template: only fields set here, ACTIVE state and the SSL device type ordinal,
			// act as filters.
			KLMCertificate klmCertTemp = new KLMCertificate();
			klmCertTemp.setState(KLMConstants.KeyState_ACTIVE);
			klmCertTemp.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL
					.ordinal());
			debug.trace("console", CLASS_NAME, "getSSLCertificates",
					"SSlCert search request template for ACTIVE/SSL certs: "
							+ klmCertTemp);

			KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
			kcmCol = kcm.searchCertificates(klmCertTemp);

		} catch (Exception exc1) {

			debug.trace("console", CLASS_NAME, "getSSLCertificates",
					"empty cert list");

		}

		if (kcmCol != null && !kcmCol.isEmpty()) {
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String keyStoreName = (String) configService
					.getConfigEntry("config.keystore.name");
			// One helper instance is reused for every key lookup in the loop.
			KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
			
			for (Iterator kcmIter = kcmCol.iterator(); kcmIter.hasNext();) {
				KLMCertificate next = (KLMCertificate) kcmIter.next();
				String nameVal = next.getAlias();
				
				KLMKey attrTemplate = new KLMKey();
				attrTemplate.setAlias(nameVal);
				attrTemplate.setKeyStoreName(keyStoreName);
				
				// only certificates that have a key in the keystore are listed
				Collection<KLMKey> keys = kcm.searchKeys(attrTemplate);
				// A certificate with no matching key is skipped. If 3 certificates are found and
				// only 2 have keys, "items" holds 2 entries.
				if (keys != null && !keys.isEmpty()) {
					JSONObject v = new JSONObject();
					v.put("type", nameVal);
					v.put("label", nameVal);
					v.put("ks_uuid", next.getUUID());

					certificates.add(v);
				}
			}
		} else {
			debug.trace("console", CLASS_NAME, "getJASONString",
					"empty cert list");
		}

		JSONObject result = new JSONObject();
		result.put("identifier", "type");
		result.put("items", certificates);

		debug.trace("console", CLASS_NAME, "getSSLCertficates",
				"Result: " + result.toString());
		debug.exit("console", CLASS_NAME, METHOD_NAME);
		return result.toString();
	}
	
	/**
	 * Returns {"identifier":"type","items":[...]} with one {"type":key,"name":value} item per
	 * default of the UI_CONFIG_CERIFICATE_PANEL template. A final item
	 * {"type":"DEFAULT_CONF_CERT","defval":alias} carries the currently configured SSL alias.
	 * Exceptions are printed and rethrown so doGet can report them.
	 */
	private String getSSLCertificateSettings() throws Exception {
		String METHOD_NAME = "getSSLCertificateSettings";
		debug.entry("console", CLASS_NAME, METHOD_NAME);

		try {
			JSONObject result = new JSONObject();
			result.put("identifier", "type");

			JSONArray array1 = new JSONArray();
			TemplateServiceMBeanHelper templateService = new TemplateServiceMBeanHelper();
			KLMUITemplate template = (KLMUITemplate) templateService
					.getTemplate("UI_CONFIG_CERIFICATE_PANEL");
			Map defaults = template.getDefaults();
			Iterator itr = defaults.keySet().iterator();
			while (itr.hasNext()) {
				JSONObject prop = new JSONObject();
				String key = (String) itr.next();
				prop.put("type", key);
				prop.put("name", defaults.get(key));
				array1.add(prop);
			}

			debug.trace("console", CLASS_NAME, METHOD_NAME,
					"SSLCert Servlet: Calling config to get current SLL cert");

			ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
			// May be null when no SSL alias is configured. The value is then passed straight into
			// "defval".
			String defaultSSLCert = (String) conf1.getConfigEntry(SSL_CERTALIAS);

			JSONObject v = new JSONObject();
			v.put("type", "DEFAULT_CONF_CERT");
			v.put("defval", defaultSSLCert);

			array1.add(v);

			result.put("items", array1);
			debug.trace("console", CLASS_NAME, METHOD_NAME,
					result.toString());

			return result.toString();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw exc;
		}

	}

	/**
	 * Applies the choice in the "form_data" JSON, whose "r1" field picks the mode. "1" generates a
	 * self-signed certificate, "2" generates a certificate request, and "3" selects an existing
	 * certificate. Any other value changes nothing but still reports success. Every exception,
	 * including validation errors thrown as plain Exceptions with localized text, ends in the
	 * outer catch. That catch answers with a failure result instead of a servlet error.
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/plain");

		ServletOutputStream out = response.getOutputStream();
		final String METHOD_NAME = "doPost";
		debug.entry("console", CLASS_NAME, METHOD_NAME);

		debug.trace("console", CLASS_NAME, METHOD_NAME,
				"This is the request" + request.getParameter("form_data"));

		try {
			JSONObject formData = JSONObject.parse(request
					.getParameter("form_data"));
			String radioSelection = ServletUtil.getPropertyFromJSONObject(
					formData, "r1");

			// Any exception thrown while reading the form, including a missing or unparsable
			// form_data, is caught by the outer handler.
			if (radioSelection.equals("1")) {
				// Rad1 - selected
				debug.trace("console", CLASS_NAME, METHOD_NAME,
						"Radio1, self-signed, selection");
				// The alias and FLName fields are required. Both are checked before the keystore
				// is touched, and an empty one fails with CTGKM0114E.
				String ksa1Item = ServletUtil.getPropertyFromJSONObject(
						formData, "KSAlias");
				String fln1Item = ServletUtil.getPropertyFromJSONObject(
						formData, "FLName");
				if (ksa1Item.equalsIgnoreCase("")
						|| fln1Item.equalsIgnoreCase("")) {
					PropertyResource pr = new PropertyResource(
							request.getLocale(), "com.ibm.tklm.messages.");
					String message = pr.getString("CTGKM0114E");
					throw new Exception(message);
				}

				try {
					ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) conf1
							.getConfigEntry("config.keystore.name");

					debug.trace("console", CLASS_NAME, METHOD_NAME,
							"SSLCert Servlet: config.keystore.name name ="
									+ keyStoreName);

					KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();

					String validTime1Item = ServletUtil
							.getPropertyFromJSONObject(formData, "ValidTime");
					String ou1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "OUName");
					// Optional subject fields left empty are passed to the helper as null rather
					// than as "". The same applies to the four lines that follow.
					ou1Item = ou1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "OUName");
					String org1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "ORGName");
					org1Item = org1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "ORGName");
					String c1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "CITYName");
					c1Item = c1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "CITYName");
					String s1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "StateName");
					s1Item = s1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "StateName");
					String co1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "COName");
					co1Item = co1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "COName");

					String alogrithm1Item = ServletUtil
							.getPropertyFromJSONObject(formData, "Algorithm");

					// The certificate is generated before the configuration is updated. If
					// generation throws, the SSL alias entry keeps its previous value.
					kcm.generateSelfSignedCertificate(
							KLMDeviceType.DefaultDeviceType.SSL
									.getDeviceTypeName(), ksa1Item, fln1Item,
							ou1Item, org1Item, c1Item, s1Item, null, co1Item,
							validTime1Item, keyStoreName, alogrithm1Item);

					conf1.updateConfigEntry(SSL_CERTALIAS, ksa1Item);

				} catch (Exception exc) {
					exc.printStackTrace();
					throw exc;
				}

			} else if (radioSelection.equalsIgnoreCase("2")) {
				// Radio2, third party certificate, selection
				debug.trace("console", CLASS_NAME, METHOD_NAME,
						"Radio2, third-party, selection");
				// Mode 2 reads the same fields under names suffixed with "2".
				String ksa1Item = ServletUtil.getPropertyFromJSONObject(
						formData, "KSAlias2");
				String fln1Item = ServletUtil.getPropertyFromJSONObject(
						formData, "FLName2");
				if (ksa1Item.equalsIgnoreCase("")
						|| fln1Item.equalsIgnoreCase("")) {
					PropertyResource pr = new PropertyResource(
							request.getLocale(), "com.ibm.tklm.messages.");
					String message = pr.getString("CTGKM0114E");
					throw new Exception(message);
				}

				try {
					ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) conf1
							.getConfigEntry("config.keystore.name");

					debug.trace("console", CLASS_NAME, METHOD_NAME,
							"SSLCert Servlet: config.keystore.name name ="
									+ keyStoreName);

					KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();

					String validTime1Item = ServletUtil
							.getPropertyFromJSONObject(formData, "ValidTime2");
					String ou1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "OUName2");
					ou1Item = ou1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "OUName2");
					String org1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "ORGName2");
					org1Item = org1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "ORGName2");
					String c1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "CITYName2");
					c1Item = c1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "CITYName2");
					String s1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "StateName2");
					s1Item = s1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "StateName2");
					String co1Item = ServletUtil.getPropertyFromJSONObject(
							formData, "COName2");
					co1Item = co1Item.equals("") ? null : ServletUtil
							.getPropertyFromJSONObject(formData, "COName2");

					String alogrithm1Item = ServletUtil
							.getPropertyFromJSONObject(formData, "Algorithm2");

					// Unlike mode 1, the alias is stored lowercased. For example, "MySSL" is
					// recorded as "myssl".
					kcm.generateCertificateRequest(
							KLMDeviceType.DefaultDeviceType.SSL
									.getDeviceTypeName(), ksa1Item, fln1Item,
							ou1Item, org1Item, c1Item, s1Item, null, co1Item,
							validTime1Item, keyStoreName, null, alogrithm1Item);

					conf1.updateConfigEntry(SSL_CERTALIAS,
							ksa1Item.toLowerCase());

				} catch (Exception exc) {
					exc.printStackTrace();
					throw exc;
				}

			} else if (radioSelection.equalsIgnoreCase("3")) {
				// Radio3, existing certificate, selection
				debug.trace("console", CLASS_NAME, METHOD_NAME,
						"Radio3, existing certificate, selection");
				// "cert" holds the alias of an existing certificate, presumably one listed by
				// getSSLCertificates. It is still looked up again in the configured keystore
				// before use.
				String certSel = ServletUtil.getPropertyFromJSONObject(
						formData, "cert");

				if (certSel.equalsIgnoreCase("")) {
					PropertyResource pr = new PropertyResource(
							request.getLocale(), "com.ibm.tklm.messages.");
					String message = pr.getString("CTGKM0115E");
					throw new Exception(message);
				}

				try {
					ConfigServiceMBeanHelper conf1 = new ConfigServiceMBeanHelper();
					String keyStoreName = (String) conf1
							.getConfigEntry("config.keystore.name");

					debug.trace("console", CLASS_NAME, METHOD_NAME,
							" call config to update the SSL Default Cert");
					KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();

					KLMCertificate klmCert = kcm.searchCertificate(certSel,
							keyStoreName);
					// An alias not found in the keystore fails with CTGKM0116E, and the
					// configuration stays unchanged.
					if (klmCert == null) {
						PropertyResource pr = new PropertyResource(
								request.getLocale(), "com.ibm.tklm.messages.");
						String message = pr.getString("CTGKM0116E");
						throw new Exception(message);
					}

					//set the device type to SSL
					if (klmCert.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN
							.ordinal()) {
						String uuid = klmCert.getUUID();
						klmCert = new KLMCertificate();
						klmCert.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
						kcm.updateCertificate(uuid, klmCert);
					}
					
					conf1.updateConfigEntry(SSL_CERTALIAS, certSel);

				} catch (Exception exc) {
					exc.printStackTrace();
					throw exc;
				}

			}

			// Reached after any "r1" value, including unrecognised ones, so the response reports
			// success with the current settings.
			debug.exit("console", CLASS_NAME, METHOD_NAME);
			out.print("/*"
					+ getResult() + "*/");
			out.flush();
			out.close();

		} catch (Exception ex) {

			debug.trace("console", CLASS_NAME, METHOD_NAME, ex);
			String messageId = "CTGKM0112E";
			String messageType = "error";
			PropertyResource pr = new PropertyResource(request.getLocale(),
					"com.ibm.tklm.messages.");
			String message = pr.getString("CTGKM0112E");

			// The failure text is the generic CTGKM0112E message followed by the specific
			// exception message, joined with an HTML line break.
			out.print("/*"
					+ getResult(messageId, messageType, message
							+ "<br/>" + ex.getMessage()) + "*/");
			out.flush();
			out.close();
		}

	}

	/**
	 * Returns {"currentSSL":..., "sslClientsDefined":...}. The two lookups sit in separate try
	 * blocks so that a failure in one does not affect the other.
	 */
	private JSONObject getCurrentSSLConfiguration() {
		final String METHOD_NAME = "getCurrentSSLConfiguration";
		debug.entry("console", CLASS_NAME, METHOD_NAME);
		JSONObject current = new JSONObject();

		try {
			ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
			String currentSSLCert = (String) configService
					.getConfigEntry(SSL_CERTALIAS);
			// A null, empty or whitespace-only alias, such as "  " (trimmed length 0), is reported
			// as "notConfigured". A failed lookup is reported the same way.
			if (currentSSLCert != null && currentSSLCert.trim().length() > 0) {
				current.put(CURRENT_SSL, currentSSLCert);
			} else {
				current.put(CURRENT_SSL, NOT_CONFIGURED);
			}
		} catch (Exception ex) {

			current.put(CURRENT_SSL, NOT_CONFIGURED);
		}

		try {
			debug.trace("console", CLASS_NAME, METHOD_NAME,
					"Query for existing SSL Client Certificates");
			// Counts only trusted certificates of the SSLClient device type. Any failure,
			// including a null result, reports "false".
			KLMCertificate searchParams= new KLMCertificate();
			searchParams.setDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal());
			searchParams.setTrusted(KLMCertificate.TRUSTED);
			
			
			KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
			Collection klmCertList = keyCertManagement.searchCertificates(searchParams);
			if (!klmCertList.isEmpty()) {
				// The flag is written as the string "true" or "false", not as a JSON boolean.
				current.put(SSL_CLIENTS_DEFINED, "true");
			} else {
				current.put(SSL_CLIENTS_DEFINED, "false");
			}
		} catch (Exception ex) {
			current.put(SSL_CLIENTS_DEFINED, "false");

		}

		debug.trace("console", CLASS_NAME, METHOD_NAME, current
				.toString());
		debug.exit("console", CLASS_NAME, "getCurrentSSLConfiguration()");
		return current;
	}

	/**
	 * Failure result used by doPost. Besides the message fields, it embeds the current SSL
	 * settings so the page can refresh after an error.
	 */
	private String getResult(String messageId, String messageType,
			String message) {
		JSONObject result = new JSONObject();
		result.put("resultCode", "failure");
		result.put("messageId", messageId);
		result.put("messageType", messageType);
		result.put("message", message);
		JSONObject settings = getCurrentSSLConfiguration();
		result.put("currentSettings", settings);
		return result.toString();
	}

	/**
	 * Success result used by doPost, carrying only the result code and a fresh settings snapshot.
	 */
	private String getResult() {

		JSONObject result = new JSONObject();
		result.put("resultCode", "success");
		JSONObject settings = getCurrentSSLConfiguration();
		result.put("currentSettings", settings);

		return result.toString();

	}

	/**
	 * Failure result used by doGet. It has the same fields as getResult's failure form but no
	 * "currentSettings", and it closes the response stream itself.
	 */
	@SuppressWarnings("unchecked")
	private void writeException(String messageId, String messageType,
			String message, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setHeader("Cache-Control", "no-store");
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
