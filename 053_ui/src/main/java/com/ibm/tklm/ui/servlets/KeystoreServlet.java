/*
 * Serves the keystore setup page: GET requests run a handler method chosen by name that returns a
 * JSON string, and POST requests create the keystore from submitted form JSON. The GET handlers
 * list valid keystore types, report the existing keystore with its password masked, supply
 * template defaults, and check or create the parent directory of a keystore file. Keystore data
 * goes through the KeyStoreService singleton, and the hardware-protection setting round-trips
 * through ConfigService: createKeystore writes it and getConfigProperties reads it back into the
 * form field of the same name. Success replies are plain JSON; POST failure replies are JSON
 * wrapped in comment delimiters.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.tklm.mbeanclient.KeyStoreService;
import com.ibm.tklm.mbeanclient.TemplateService;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class KeystoreServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 2384214821567066680L;

	private static final String CLASS_NAME = KeystoreServlet.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	private static final String PARAM_TEMPLATE = "template";
	/**
	 * Request parameter holding a URL-encoded file path for the directory check and directory
	 * creation handlers.
	 */
	private static final String PARAM_FILE_NAME = "fileName"; 
	/**
	 * Request parameter whose value is the whole form as one JSON object, parsed by
	 * createKeystore.
	 */
	private final static String FORM_DATA = "form_data";

	private final static String KEYSTORE_TYPE = "keystore_type";
	/**
	 * Form field key for the keystore file path; getDefaultTemplate also sets it in every default
	 * reply.
	 */
	private final static String KEYSTORE_PATH = "keystore_path_browsetext";
	private final static String KEYSTORE_PASSWORD = "keystore_password";
	private static final String KEYSTORE_ALIAS = "keystore_alias";
	private static final String USERID = "userid";
	/**
	 * HARDWARE_PROTECTION is the form field key and HARDWARE_PROTECTION_PROP the config entry
	 * name; the two methods near the end translate between them.
	 */
	private final static String HARDWARE_PROTECTION = "hardware_protection";
	private final static String HARDWARE_PROTECTION_PROP = "requireHardwareProtectionForSymmetricKeys";
	private static final String KEYRING = "keyring";
	private static final String KEYSTORE_HELP_TOPIC_KEY = "KEYSTORE_HELP_TOPIC_KEY";

	/**
	 * Subdirectory under TKLMUtil.TKLM_ROOT offered as the default keystore location.
	 */
	private final static String DEFAULT_KEYSTORE_PATH = "keystore";

	/**
	 * Takes its action from the actionRequest parameter; when nothing is caught, the handler's
	 * returned string is the whole response body.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		req.getLocale();
		req.setCharacterEncoding("UTF-8");
		resp.setCharacterEncoding("UTF-8");	
		@SuppressWarnings("unused")
		HttpSession session = req.getSession();
		// No-store plus an Expires date of 0 keeps browsers from caching keystore details between
		// calls.
		resp.setHeader("Cache-Control", "no-store");
		resp.setDateHeader("Expires", 0);		
		ServletOutputStream out = resp.getOutputStream();

		// the action name selects the public handler method invoked by reflection
		String actionRequest = req.getParameter("actionRequest");
		Method method;
		// Only public methods taking exactly one HttpServletRequest can be reached, so a new
		// action needs that signature; getMethod also finds inherited public methods.
		Class[] argTypes = new Class[] { HttpServletRequest.class };
		try {
			method = KeystoreServlet.class.getMethod(actionRequest, argTypes);
			Object[] args = new Object[] { req };
			String ret = (String) method.invoke(this, args);
			out.print( ret);
			out.flush();
			out.close();
		}  catch (InvocationTargetException ite) {
			// Reflection wraps what the handler threw; unwrapping it lets KLMException message IDs
			// reach the error handler unchanged.
			Throwable target = ite.getTargetException();
			if(target instanceof KLMException) {
				// skip CTGKM3023E
				if(!"CTGKM3023E".equals(((KLMException)target).getMessageID())) {
					ServletUtil.handleException(CLASS_NAME, "doGet", (KLMException)target, req, resp);
				}
			}
			else if(target instanceof Exception) {
				ServletUtil.handleException(CLASS_NAME, "doGet", new KLMException((Exception)target), req, resp);
			}
		}  catch (Exception e) {
			debug.trace("console", CLASS_NAME, "doGet", e.toString());
		}  	
	}

	/**
	 * Creates the keystore, then answers with localized CTGKM0105I; any failure becomes CTGKM0104E
	 * followed by "<br/>" and the cause's text.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Locale locale = req.getLocale();
		try{
			req.setCharacterEncoding("UTF-8");	
			resp.setCharacterEncoding("UTF-8");			
			createKeystore(req);
			// Set only after createKeystore returns, so a failed creation leaves the session's
			// help topic as it was.
			req.getSession().setAttribute(KEYSTORE_HELP_TOPIC_KEY, "com.ibm.tklm_ui.doc/ui/ui_success.html");			
			resp.setHeader("Cache-Control", "no-store");
			resp.setDateHeader("Expires", 0);		
			ServletOutputStream out = resp.getOutputStream();							
			String msg = new PropertyResource(locale,"com.ibm.tklm.messages.").getString("CTGKM0105I");
			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,"","CTGKM0105I",msg);				
			out.print(result.toString());
			out.flush();
			out.close();
		}catch(KLMException e){
			debug.trace("all", CLASS_NAME, "doPost", e);
			String msgID = "CTGKM0104E";
			String type = "error";
			String msg = new PropertyResource(locale,"com.ibm.tklm.messages.").getString("CTGKM0104E");
			// KLMException text is localized with the request locale; other exceptions use their
			// plain message.
			writeException(msgID,type,msg+"<br/>"+e.getMessage(locale),req,resp);
		}catch(Exception e){
			debug.trace("all", CLASS_NAME, "doPost", e);
			String msgID = "CTGKM0104E";
			String type = "error";
			String msg = new PropertyResource(locale,"com.ibm.tklm.messages.").getString("CTGKM0104E");
			writeException(msgID,type,msg+"<br/>"+e.getMessage(),req,resp);
		} 
	}

	/**
	 * Uppercases each valid type, and the first one becomes the default "value"; for types jceks
	 * and pkcs12 the reply has two items and value "JCEKS". With no types, value is null.
	 */
	public String getKeystoreTypes(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
		JSONArray items = new JSONArray();
		String default_value = null;
		Iterator<String> vt = KeyStoreService.getInstance().getValidKeyStoreTypes().iterator();
		while(vt.hasNext()) {
			String validType = vt.next().toUpperCase(Locale.ENGLISH);
			default_value = (default_value != null) ? default_value : validType;
			JSONObject item = new JSONObject();
			item.put("label", validType);
			item.put("name", validType);
			items.add(item);
		}
		JSONObject data = new JSONObject();
		data.put("identifier", "name");
		data.put("label", "label");
		data.put("items",items);
		data.put("value",default_value);
		return data.toString();	
	}

	/**
	 * Describes only the first keystore returned, because the loop ends with break; with no
	 * keystores the data object is empty.
	 */
	public String getKeystores(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
		debug.entry("all","KeystoreServlet","getKeystores()");

		JSONObject jo = new JSONObject();
		Iterator<KLMKeyStore> it = KeyStoreService.getInstance().getKeyStores().iterator();
		while(it.hasNext()) {
			KLMKeyStore kmlKeyStore = it.next();
			String type = kmlKeyStore.getKeyStoreType();
			String alias = kmlKeyStore.getKeyStoreName();
			String path = kmlKeyStore.getKeyStoreLocation();
			String userid = kmlKeyStore.getUserId();
			// The real password is never sent; the form always receives eight asterisks.
			String passwordUI = "********";
			jo.put("keystore_type", type);
			jo.put("keystore_alias", alias);
			jo.put("keystore_path", path);
			jo.put("userid", userid);
			jo.put("keystore_password", passwordUI);
			// For the RACF keystore types the location is a keyring name, so it is also copied
			// into the keyring field the form uses for those types.
			if("jceracfks".equals(type.toLowerCase()) || "jceccaracfks".equals(type.toLowerCase())){
				jo.put("keyring",path);
			}
			Map<String, String> props = getConfigProperties();
			// Adds hardware_protection only when the config entry is set and non-blank.
			jo.putAll(props);			
			break;
		}
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, jo.toString(), "", "");
		return result.toString();
	}

	/**
	 * returns JSONResult corresponding to the configuration's keystore
	 * the "hasKeystore" property is set to true when a configuration's keystore exist
	 */
	public String hasKeystore(HttpServletRequest request) throws KLMException, JMRuntimeException, IOException {
		debug.entry("all","KeystoreServlet","hasKeystore()");
		JSONResult result = null;
		KLMKeyStore kmlKeyStore = null;
		JSONObject jo = new JSONObject();
		// Same per-keystore fields as getKeystores, but read from getKeyStoresInfo, plus a
		// hasKeystore flag; both branches report success, so clients must check the flag.
		Collection<KLMKeyStore> keystores = KeyStoreService.getInstance().getKeyStoresInfo();
		Iterator<KLMKeyStore> it = keystores.iterator();
		while(it.hasNext()) {
			kmlKeyStore = it.next();
			String type = kmlKeyStore.getKeyStoreType();
			String alias = kmlKeyStore.getKeyStoreName();
			String path = kmlKeyStore.getKeyStoreLocation();
			String userid = kmlKeyStore.getUserId();
			String passwordUI = "********";
			jo.put("keystore_type", type);
			jo.put("keystore_alias", alias);
			jo.put("keystore_path", path);
			jo.put("userid", userid);
			jo.put("keystore_password", passwordUI);
			if("jceracfks".equals(type.toLowerCase()) || "jceccaracfks".equals(type.toLowerCase())){
				jo.put("keyring",path);
			}
			Map<String, String> props = getConfigProperties();
			jo.putAll(props);
			break;
		}
		if(keystores.size() > 0) {
			jo.put("hasKeystore", Boolean.TRUE.toString());
			result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, jo.toString(), "", "");
		}else {
			jo.put("hasKeystore", Boolean.FALSE.toString());
			result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, jo.toString(), "", "");
		}		
		return result.toString();
	}

	/**
	 * Template names are looked up with a KEYSTORE_ prefix, so template=JCEKS reads
	 * KEYSTORE_JCEKS.
	 */
	public String getDefaultTemplate(HttpServletRequest request) throws KLMException {
		debug.entry("all","KeystoreServlet","getDefaultTemplate()");
		String templateName = request.getParameter(PARAM_TEMPLATE);
		JSONObject jo = new JSONObject();
		KLMUITemplate template = (KLMUITemplate) TemplateService.getInstance().getTemplate("KEYSTORE_" + templateName);
		Map<String,String> map = template.getDefaults();
		for(String key : map.keySet()) {
			String propName = key;
			// Strips the suffix at its first occurrence: keystore_type_DEFAULT becomes
			// keystore_type, and A_DEFAULT_DEFAULT becomes A.
			if (key.endsWith("_DEFAULT")) {
				int index = key.indexOf("_DEFAULT");
				propName = key.substring(0, index);
			}
			jo.put(propName, map.get(key));			
		}
		// Written after the loop, so this path replaces any template value for the same key.
		jo.put(KEYSTORE_PATH, TKLMUtil.TKLM_ROOT + File.separator + DEFAULT_KEYSTORE_PATH);
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, jo.toString(), "", "");
		return result.toString();
	}

	/**
	 * Returns an empty string when the decoded name is null or empty; otherwise reports whether
	 * the parent directory exists and whether the path is an existing file.
	 */
	public String isParentDirectoryExist(HttpServletRequest req) throws KLMException{
		String fileName = req.getParameter(PARAM_FILE_NAME);
		try {
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			debug.trace("console", CLASS_NAME, "doGet", e.toString());
		}
		JSONResult result = null;
		if(fileName != null && !"".equals(fileName)) {
			try {
				File fil = new File(fileName);
				File dir = fil.getParentFile();
		
				// getParentFile returns null for a bare name such as ks.jks, so this dereference
				// throws; the catch below reports that as a failure with validPath false.
				boolean  exists = dir.exists();
				boolean isFile  = fil.isFile();
				JSONObject dirInfo = new JSONObject();
				dirInfo.put("parentDirExist", Boolean.toString(exists));
				dirInfo.put("isFile", Boolean.toString(isFile));			
				dirInfo.put("directory", dir.toString());
				result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, dirInfo.toString(), "", "");
			}catch(NullPointerException npe){
				JSONObject dirInfo = new JSONObject();
				dirInfo.put("parentDirExist", Boolean.FALSE.toString());
				dirInfo.put("isFile", Boolean.FALSE.toString());
				dirInfo.put("validPath", Boolean.FALSE.toString());
				dirInfo.put("directory", fileName);				
				result = new JSONResult(JSONResult.RESULT_CODE_FAILURE, dirInfo.toString(), "", "");
			}
		}	
		if(result != null){
			return result.toString();
		}else{
			return "";
		}	
	}

	public String createDirectory(HttpServletRequest req) throws KLMException{
		String fileName = req.getParameter(PARAM_FILE_NAME);
		try {
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			debug.trace("console", CLASS_NAME, "doGet", e.toString());
		}
		JSONResult result = null;
		File fil = new File(fileName);
		File dir = fil.getParentFile();

		// File.mkdir creates only the last missing level, so a parent whose own parent is missing
		// fails with CTGKM0117E; an existing directory yields an empty reply.
		if(!dir.exists()){
			boolean mkdir = dir.mkdir();
			if(!mkdir){
				throw new KLMException("CTGKM0117E", new String[] {dir.toString()});
			}
			JSONObject dirInfo = new JSONObject();
			dirInfo.put("dirCreated", Boolean.toString(mkdir));
			result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, dirInfo.toString(), "", "");
		}
		if(result != null){
			return result.toString();
		}else{
			return "";
		}	
	}
	/**
	 * Never returns null, so callers can call toLowerCase or trim on the result; a missing key
	 * gives an empty string, except the password key, which gives "nullnull".
	 */
	private String getPropertyFromJSONObject(JSONObject jo, String name) {	
		Object obj = jo.get(name);
		if(obj != null) {
			return obj.toString();
		} else {
			if(KEYSTORE_PASSWORD.equalsIgnoreCase(name)) {
				return "nullnull";
			} else {
				return "";					
			}
		}
	}

	/**
	 * Keystore fields come from the form_data JSON; the keystore is added first, and the config
	 * update runs only if that call returns normally.
	 */
	public void createKeystore(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
		debug.entry("all","KeystoreServlet","createKeystore()");
		String passwordUI = request.getParameter(FORM_DATA);
		JSONObject jo = JSONObject.parse(passwordUI);
		String keystore_type = getPropertyFromJSONObject(jo, KEYSTORE_TYPE);
		String keystore_path = getPropertyFromJSONObject(jo, KEYSTORE_PATH);
		String keystore_password = getPropertyFromJSONObject(jo, KEYSTORE_PASSWORD);
		String keystore_alias = getPropertyFromJSONObject(jo, KEYSTORE_ALIAS);
		String keyring = getPropertyFromJSONObject(jo, KEYRING);
		String userid = getPropertyFromJSONObject(jo, USERID);

		KeyStoreService kss = KeyStoreService.getInstance();
		// RACF keystore types pass the keyring value as the location and ignore the path field;
		// all other types use the path.
		if("jceracfks".equals(keystore_type.toLowerCase()) || "jceccaracfks".equals(keystore_type.toLowerCase())){
			kss.addKeyStore(keyring, keystore_type, keystore_password, keystore_alias,userid);
		} else {
			kss.addKeyStore(keystore_path, keystore_type, keystore_password, keystore_alias,userid);
		}
		updateConfigProperties(jo);		
		debug.exit("all","KeyStoreServlet","createKeystore()");
	}
	
	private void updateConfigProperties(JSONObject jo) throws JMRuntimeException, KLMException, IOException {
		debug.entry("all","KeystoreServlet","updateConfigProperties()");
		ConfigService configService = ConfigService.getInstance();
		String hardwareProtection = getPropertyFromJSONObject(jo, HARDWARE_PROTECTION);
		// A blank or missing field leaves the existing config entry unchanged, so this path never
		// clears the setting.
		if(!"".equals(hardwareProtection.trim())){
			configService.updateConfigEntry(HARDWARE_PROTECTION_PROP,hardwareProtection);
		}
		debug.exit("all","KeyStoreServlet","updateConfigProperties()");
	}
	
	/**
	 * Returns the config value under the form field name so it fills the same control
	 * createKeystore reads.
	 */
	private Map<String,String> getConfigProperties() throws JMRuntimeException, KLMException, IOException{
		Map<String,String> props = new HashMap<String,String>();
		ConfigService configService = ConfigService.getInstance();
		if(configService.getConfigEntry(HARDWARE_PROTECTION_PROP) != null){
			String hardwareProtection = (String)configService.getConfigEntry(HARDWARE_PROTECTION_PROP);
			if(!"".equals(hardwareProtection.trim())){
				props.put(HARDWARE_PROTECTION,hardwareProtection);
			}
		}
		return props;
	}

	private void writeException(String msgID,String type, String msg, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);		
		ServletOutputStream out = response.getOutputStream();
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE,"", msgID, msg);
		// Failure JSON is wrapped in comment delimiters, so the client must strip them before
		// parsing, unlike the success replies.
		out.print("/*"+result.toString()+"*/");
		out.flush();
		out.close();
	}
}
