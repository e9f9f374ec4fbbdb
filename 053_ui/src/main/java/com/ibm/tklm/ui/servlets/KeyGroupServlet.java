package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.GroupServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class KeyGroupServlet
 */@SuppressWarnings({ "unchecked"})
public class KeyGroupServlet extends HttpServlet implements Servlet{
	
	private static final long serialVersionUID = 5202269751570872642L;
	private static final String CLASS_NAME = KeyGroupServlet.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	// Name of the request parameter that selects the action in both doGet and doPost; its value is
	// matched case-insensitively against the ACTION_ constants below.
	private static final String ACTION_REQUEST = "actionRequest";
	private static final String ACTION_GET_DS5K_KEYS = "getDS5KKeys";
	private static final String ACTION_GET_KEY_GROUPS = "getKeyGroups";
	private static final String ACTION_GET_DEFAULT_TEMPLATE = "getDefaultTemplate";
        private static final String ACTION_GET_LOW_KEY_KEY_GROUPS = "getLowKeyKeyGroups";
        private static final String ACTION_GET_COUNT_LOW_KEY_KEY_GROUPS = "getLowKeyKeyGroupsCount";
        private static final String ACTION_GET_NEXT_KEY = "getNextKey";
	private static final String ACTION_GET_DEVICES_REF_KEY_GROUP = "getDevicesRefKeyGroup";
	public static final String ZOS_COMPATIBILITY = "zOSCompatibility"; 
	private static final String GROUP_ID = "groupId";
	// Config property holding each device type's default key group name; every getConfigEntry,
	// updateConfigEntry and deleteConfigEntry call on it passes the device type as well.
	private static final String DEFAULT_ALIAS_PROPERTY = "symmetricKeySet";
	private static final String KEY_GROUP = "key_group";
	private static final String DEFAULT_ALIAS = "default_alias";
	private static final String NUMBER_KEYS = "number_keys";
        private static final String UNUSED_KEYS = "unused_keys";
	private static final String NUMBER_OF_KEYS = "number_of_keys";
	private static final String KEY_PREFIX = "key_prefix";
	private static final String KEY_GROUP_UUID = "key_group_uuid";
	private static final String DELETE_KEY = "delete_key";
	// Form field selecting the modify sub-action: "1" generates keys into the group, "2" removes
	// one key from it. Any other value, including absent, skips both, and only the default flag
	// and device type are updated.
	private static final String MODIFY_KEY_ACTION = "MODIFY_KEYS";
	private static final String ADD_KEYS_TO_GROUP = "1";
	private static final String DELETE_KEY_FROM_GROUP = "2";
	private static final String ITEMS = "items";
	// Value of a checked checkbox, also written back to mark the default group in listings; the
	// form checks use contains, so any value containing "on" counts as checked.
	private static final String CHECKED = "on";
	// Argument to groupService.getKeyGroups in both low-key queries, so the count and the listing
	// use the same threshold.
	private static final int LOW_KEY_PERCENT = 10;
        // Sent as the next key alias when the group service throws NoKeyToServeException, so the
        // client still receives a success result.
        private static final String NO_KEY_TO_SERVE = "noKeyToServe";
	private static final String ACTION_CREATE_KEY_GROUP = "createKeyGroup";
	private static final String ACTION_MODIFY_KEY_GROUP = "modifyKeyGroup";
	private static final String ACTION_DELETE_KEY_GROUPS = "deleteKeyGroups";
	private static final String ACTION_CREATE_KEYS = "createKeys";
	// Key of the JSON array in the delete form holding one object per selected table row.
	private static final String ROWS_DATA = "rows";
    // Config entry naming the keystore; it is read before each key generation and key search so
    // keys are created in and looked up from that keystore.
    private static final String KEYSTORE_NAME = "config.keystore.name";
	
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Both start empty; on the devices-reference path deviceType stays empty, because that
    	// action takes its device type from the raw query instead.
    	String actionRequest = "";
    	String deviceType = "";
	
	// Request encoding must be set before any parameter is read; no-store and Expires 0 stop the
	// browser from caching the key data written below.
	request.setCharacterEncoding("UTF-8");
	response.setCharacterEncoding("UTF-8");
	response.setHeader("Cache-Control", "no-store");
	response.setDateHeader ("Expires", 0);
	response.setContentType("text/plain");	
	ServletOutputStream out = response.getOutputStream();
    	// The raw query string is used for the devices-reference action, which reads its values by
    	// position rather than by name.
    	String requestURL = request.getQueryString();
    	String parameters [] = new String[requestURL.length()];
    	// Any query containing the action name takes this branch. Values are split on & and each
    	// is taken after its first '=', as it appears in the query string; for
    	// "x=getDevicesRefKeyGroup&y=T&z=G", parameters[0] gives the action, [1] "T" and [2] "G".
    	if (requestURL.contains(ACTION_GET_DEVICES_REF_KEY_GROUP))
        {
            parameters = requestURL.split("&");
            if(parameters.length > 0 )
            {
                actionRequest = parameters[0].substring(parameters[0].indexOf("=") + 1);
            }
        }
        else
        {
            actionRequest = request.getParameter(ACTION_REQUEST);
                deviceType = request.getParameter("deviceType");
        }
    	if(ACTION_GET_DEFAULT_TEMPLATE.equalsIgnoreCase(actionRequest)){
		try {
			out.print("/*" + getDefaultTemplate(deviceType) + "*/");
		} catch (Exception e) {
			ServletUtil.handleException(e, CLASS_NAME, "doGet", "error", "CTGKM0205E", request, response);
			return;
		}
	}
	else if(ACTION_GET_DS5K_KEYS.equalsIgnoreCase(actionRequest)){
		try {
			String keyGroupUuid = request.getParameter("uuid");
			String deviceSerialNumber = request.getParameter("serialNumber");
			out.print("/*" + getDS5KKeys(keyGroupUuid, deviceSerialNumber) + "*/");
		} catch (Exception e) {
			// A KLMException carries its own message ID and is reported as is; any other exception
			// is only traced, and the response body is left empty.
			if (e instanceof KLMException) {
				ServletUtil.handleException(CLASS_NAME, "doGet", (KLMException)e, request, response);
			} else {
				debug.trace("console", CLASS_NAME, "doGet", e.toString());
			}
			return;
		}
	}
    else if(ACTION_GET_KEY_GROUPS.equalsIgnoreCase(actionRequest)) {
            try {
               out.print("/*" + getKeyGroups(deviceType) + "*/");
           }catch (Exception e) {
               ServletUtil.handleException(e, CLASS_NAME, "doGet", "error", "CTGKM0214E", request, response);
               return;
           }
    }
    else if(ACTION_GET_NEXT_KEY.equalsIgnoreCase(actionRequest)) {
       try {
           String groupUUID = request.getParameter(GROUP_ID);
           out.print("/*" + getNextKey(groupUUID) + "*/");
       } catch (Exception e) {
           ServletUtil.handleException(e, CLASS_NAME, "doGet", "error", "CTGKM0246E", request, response);
           return;
       }
    }
    else if(ACTION_GET_LOW_KEY_KEY_GROUPS.equalsIgnoreCase(actionRequest)) {
       try {
           out.print("/*" + getLowKeyKeyGroups() + "*/");
       }catch (Exception e) {
           ServletUtil.handleException(e, CLASS_NAME, "doGet", "error", "CTGKM0214E", request, response);
           return;
       }
    }
    else if(ACTION_GET_COUNT_LOW_KEY_KEY_GROUPS.equalsIgnoreCase(actionRequest)) {
       try{
         out.print("/*" + getLowKeyKeyGroupsCount() + "*/");
       }catch (Exception e) {
           ServletUtil.handleException(e, CLASS_NAME, "doGet", "error", "CTGKM0214E", request, response);
           return;
       }
    }
    else if(ACTION_GET_DEVICES_REF_KEY_GROUP.equalsIgnoreCase(actionRequest)) {
    	try{
    		// Positions 1 and 2 must hold the device type and group name; a shorter query throws
    		// ArrayIndexOutOfBoundsException, which the catch below reports as CTGKM1207E.
    		String dvcType = parameters[1].substring(parameters[1].indexOf("=") + 1);
    		String keyGroupName = parameters[2].substring(parameters[2].indexOf("=") + 1);
    		out.print("/*" + getDevicesRefKeyGroup(dvcType, keyGroupName) + "*/");
    	}catch (Exception e) {
    		ServletUtil.handleException(e, CLASS_NAME, "doGet", "error", "CTGKM1207E", request, response);
    		return;
    	}
    }
    out.flush();
    out.close();
  }
    // Handles the state-changing actions. Each handler first checks the session's isXSRFTokenValid
    // flag, and returns false after writing its own error response. Exceptions thrown out of a
    // handler are mapped to message IDs here, and the request ends without the success body.
    protected void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    	
    	request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader ("Expires", 0);
		response.setContentType("application/json");
		// Stays true for an unrecognised action, so such a request still receives the success
		// result.
		boolean success = true;
		ServletOutputStream out = response.getOutputStream();
    	
		String actionRequest = request.getParameter(ACTION_REQUEST);
		
		if(ACTION_CREATE_KEY_GROUP.equalsIgnoreCase(actionRequest)){
			try {
				success = createKeyGroup(request, response);
			}catch(Exception e){
				// The create error is chosen by the exception's message text: text containing
				// CTGKM0583E is reported as CTGKM3468E, CTGKM0801E is passed through unchanged,
				// and anything else becomes CTGKM0215E.
				if (e.getMessage().contains("CTGKM0583E")) {
					ServletUtil.handleException(e, CLASS_NAME, "doPost", "error", "CTGKM3468E", request, response);
				}
				else if (e.getMessage().contains("CTGKM0801E")) {
					ServletUtil.handleException(e, CLASS_NAME, "doPost", "error", "CTGKM0801E", request, response);
				}
				else{
					ServletUtil.handleException(e, CLASS_NAME, "doPost", "error", "CTGKM0215E", request, response);
				}
				return;
			}
		}
		else if(ACTION_MODIFY_KEY_GROUP.equalsIgnoreCase(actionRequest)){
			try {
				success = modifyKeyGroup(request, response); 
			} catch(Exception e){
				ServletUtil.handleException(e, CLASS_NAME, "doPost", "error", "CTGKM0216E", request, response);
				return;
			}
		}
		else if(ACTION_DELETE_KEY_GROUPS.equalsIgnoreCase(actionRequest)){
			try {
				success = deleteKeyGroups(request, response); 
			} catch(Exception e){
				if (e instanceof KLMException) {
					// Delete errors go through this class's handleException, which writes IDs
					// ending in W as warnings; the other actions use the ServletUtil variant.
					handleException(CLASS_NAME, "doPost", (KLMException)e, request, response);
				} else {
					ServletUtil.handleException(e, CLASS_NAME, "doPost", "error", "CTGKM0570E", request, response);
				}
				return;
			}
		}
		else if(ACTION_CREATE_KEYS.equalsIgnoreCase(actionRequest)){
			try {
				success = createKeys(request, response); 
			} catch(Exception e){
				if (e instanceof KLMException) {
					ServletUtil.handleException(CLASS_NAME, "doPost", (KLMException)e, request, response);
				} else {
					ServletUtil.handleException(e, CLASS_NAME, "doPost", "error", "CTGKM0218E", request, response);
				}
				return;
			}
		}
		if(success){
			// The success body carries only the success code; POST actions return no data to the
			// UI.
			JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,"","","");
			out.print(result.toString());
	    	out.flush();
	    	out.close();
		}
    	
    }
    // Writes a KLMException to the response in the request's locale. The message is joined by
    // <br/> with the cause's message when the cause is also a KLMException; both are HTML-escaped
    // because the result is mixed with markup. Message IDs ending in W are written with type
    // "warning", all others with type "error".
    public static void handleException(String className, String methodName, KLMException klmEx,
            HttpServletRequest request, HttpServletResponse response) {
        Locale locale = request.getLocale();
        debug.trace("console", className, methodName, klmEx);
        debug.trace("console", className, "handleException" , klmEx.toString());
        String message = ServletUtil.escapeHtmlCharacters(klmEx.getMessage(locale));
        Throwable cause = klmEx.getCause();
        if (cause instanceof KLMException) {
            message += "<br/>" + ServletUtil.escapeHtmlCharacters(((KLMException)cause).getMessage(locale));
        }
        String messageid = klmEx.getMessageID();
        // use different code for 'warning'
        if (messageid.endsWith("W")) {
            ServletUtil.writeException(klmEx.getMessageID(), "warning", message, request, response);
        } else {
            ServletUtil.writeException(klmEx.getMessageID(), "error", message, request, response);
        }
    }
    // Lists a device type's key groups with name, default flag, key count and UUID. The default
    // alias is fetched once before the loop, and each group whose name equals it gets
    // default_alias "on", the rest "". A null or empty group list gives {"items":[]}.
    private String getKeyGroups(String deviceType) throws JMRuntimeException, KLMException, IOException {
        JSONArray keyGroups = new JSONArray();
        GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
        KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
        //call mbean
        Collection<KLMGroup> keyGroupList = groupService.getGroups("keygroup", deviceType);
        if (keyGroupList != null && keyGroupList.size() > 0) {
            // get default alias for device
            String defaultAliasStr = getDefaultAlias(deviceType);
            String defaultAlias = "";
            Iterator keyGroupIte = keyGroupList.iterator();
            while (keyGroupIte.hasNext()) {
                KLMGroup klmGroup = (KLMGroup) keyGroupIte.next();
                String keyGroupUuid = klmGroup.getUuid();
                // One count call per group, so the number of MBean calls grows with the number of
                // groups; the count is then sent as a string.
                int count = keyCertManagement.getKeyCountInGroup(keyGroupUuid, null);
                String keyCount = (new Integer(count)).toString();
                String keyGroupName = klmGroup.getGroupName();
                if(keyGroupName.equals(defaultAliasStr)){
                    defaultAlias = CHECKED;
                }else{
                    defaultAlias = "";
                }
                OrderedJSONObject keyGroup = new OrderedJSONObject();                
                keyGroup.put(KEY_GROUP,keyGroupName);
                keyGroup.put(DEFAULT_ALIAS,defaultAlias);
                keyGroup.put(NUMBER_KEYS,keyCount);
                keyGroup.put(KEY_GROUP_UUID,keyGroupUuid);
                keyGroup.put("deviceType",deviceType);
                keyGroups.add(keyGroup);
            }
        }
            
        JSONObject result = new JSONObject();
        result.put(ITEMS, keyGroups);
        return result.toString();
    }
    
    // Returns the keys of one group whose state is not DESTROYED, each with its alias, UUID and
    // the last time the given device used that alias. Audit data for the device is gathered first
    // so each key's usage date is a map lookup rather than a separate call.
    private String getDS5KKeys(String keyGroupUuid, String serialNumber) throws KLMException, IOException {
		debug.entry("console", "KeyGroupServlet", "getDS5KKeys()");
    	JSONArray keys = new JSONArray();
    	DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
    	//Get device alias last usage to display in Usage Date column in the table
    	Collection<KLMDeviceAudit> auditData = deviceService.searchLatestDeviceAuditMetaForDevice(serialNumber);
    	// Maps each audited first key alias to its timestamp; records without one are skipped, and
    	// when two records share an alias the one iterated last wins.
    	Map<String,Date>keyDateMap = new HashMap<String,Date>();
    	Iterator ite = auditData.iterator();
    	while(ite.hasNext()){
    		KLMDeviceAudit deviceAudit = (KLMDeviceAudit)ite.next();
    		if(deviceAudit.getKeyAlias1() != null)
    			keyDateMap.put(deviceAudit.getKeyAlias1(), deviceAudit.getTimeStamp());
    	}
    	//call mbeans..
    	GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
    	KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
    	// A template holding only the UUID is the lookup key for getGroup; the result is cast to
    	// KLMKeyGroup to reach its key ID list. A missing group or a null ID list yields an empty
    	// items array.
    	KLMGroup klmGroup = new KLMKeyGroup();
    	klmGroup.setUuid(keyGroupUuid);
    	//get Key Group
    	KLMKeyGroup klmKeyGroup = (KLMKeyGroup)groupService.getGroup(klmGroup);
    	if(klmKeyGroup != null){
    		List<String> keyIds = klmKeyGroup.getKeyIDs();
    		if(keyIds != null){
    			//we have keys
    			Iterator ite1 = keyIds.iterator();
    			while(ite1.hasNext()){
    				String keyId = (String)ite1.next();
    				KLMKey klmKey = null;
    				// A key that cannot be found is traced and skipped, so one missing key does
    				// not fail the whole listing.
    				try{
    				klmKey = keyCertManagement.searchKey(keyId);
    				}
    				catch(KLMException e) {
    					debug.trace("console", "KeyGroupServlet", "getDS5KKeys", "key not found: " + keyId);
    				}
    				if((klmKey != null) && (klmKey.getState() != KeyState.DESTROYED)){
      				    OrderedJSONObject key = new OrderedJSONObject();
                        key.put("keyAlias", klmKey.getAlias());
                        Date usageDate = keyDateMap.get(klmKey.getAlias());
                        if(usageDate!=null){
                        	// Formatted as yyyy-MM-dd HH:mm:ss in the server's default time zone;
                        	// keys never seen in the device's audit get an empty string.
                        	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        	key.put("usageDate",dateFormat.format(usageDate).toString());
                        }
                        else{
                        	key.put("usageDate","");
                        }
                        key.put("keyUid", klmKey.getUUID());
                        keys.add(key);
    				}
    			}
    			
    		}
    	}
    	JSONObject result = new JSONObject();
        result.put(ITEMS, keys);
        debug.exit("console", "KeyGroupServlet", "getDS5KKeys()");
        return result.toString();
	}

   // Reports whether the group service returns any groups for the LOW_KEY_PERCENT threshold and
   // how many; a null or empty list gives false and 0. The data object is passed to JSONResult as
   // a string.
   private String getLowKeyKeyGroupsCount() throws Exception {
     debug.entry("console", CLASS_NAME, "getLowKeyKeyGroupsCount()");
	 JSONObject data = new JSONObject();
	 //call mbean
         boolean haveLowKeyKeyGroups = false;
         int countLowKeyKeyGroups = 0;
         GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
         List<KLMKeyGroup> keyGroupList = groupService.getKeyGroups(LOW_KEY_PERCENT);
	 if (keyGroupList != null && keyGroupList.size() > 0) {
	    // get count of key group with low key percent
            haveLowKeyKeyGroups = true;
            // The count is the list size, so it matches the number of rows getLowKeyKeyGroups
            // lists from the same call.
            countLowKeyKeyGroups = keyGroupList.size();
	 }
         data.put("haveLowKeyKeyGroups",haveLowKeyKeyGroups);
         data.put("countLowKeyKeyGroups",countLowKeyKeyGroups);
         JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,data.toString(),"","");
         debug.trace("console", CLASS_NAME, "getLowKeyKeyGroupsCount", result.toString());
	 debug.exit("console", CLASS_NAME, "getLowKeyKeyGroupsCount");
	 return result.toString();		
    }
   
   // Lists the same low-key groups with details. These groups span device types, so for each group
   // the device type is looked up by the group's numeric type ID to get its name and base family.
   // That type's default alias is then fetched inside the loop, one config call per group.
   private String getLowKeyKeyGroups() throws Exception {
       debug.entry("console", CLASS_NAME, "getLowKeyKeyGroups()");
       JSONArray keyGroups = new JSONArray();
       DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
       
       //call mbean
       GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
       List<KLMKeyGroup> keyGroupList = groupService.getKeyGroups(LOW_KEY_PERCENT);
	 if (keyGroupList != null && keyGroupList.size() > 0) {
	    // get default alias for device
            String defaultAlias = "";
	    Iterator keyGroupIte = keyGroupList.iterator();
	    while (keyGroupIte.hasNext()) {
	        KLMKeyGroup klmGroup = (KLMKeyGroup) keyGroupIte.next();
			String keyGroupName = klmGroup.getGroupName();
			String keyGroupUuid = klmGroup.getUuid();
                        // The group's device type is converted with Integer.valueOf, so the lookup
                        // is by ID; the resulting name drives the default-alias lookup and the
                        // deviceType field.
                        KLMDeviceType devGroup = deviceService.lookupDeviceType(Integer.valueOf(klmGroup.getDeviceType()));
                        String deviceType = devGroup.getName();
			int deviceFamilyId = devGroup.getBaseDeviceFamily();
			// Key and unused-key counts come from the group objects themselves, not from a
			// per-group count call as in getKeyGroups, and are emitted as numbers.
			int keyCount = klmGroup.getKeyCount();
			int unusedKeyCount = klmGroup.getUnusedKeyCount();
			String defaultAliasStr = getDefaultAlias(deviceType);
            if(keyGroupName.equals(defaultAliasStr)){
                defaultAlias = CHECKED;
            }else{
                defaultAlias = "";
            }
            OrderedJSONObject keyGroup = new OrderedJSONObject();
			keyGroup.put(KEY_GROUP,keyGroupName);
                        keyGroup.put("deviceType", deviceType);
			keyGroup.put(NUMBER_KEYS,keyCount);
                        keyGroup.put(UNUSED_KEYS, unusedKeyCount);
			keyGroup.put(KEY_GROUP_UUID,keyGroupUuid);
			keyGroup.put(DEFAULT_ALIAS,defaultAlias);
			keyGroup.put("deviceFamilyId",deviceFamilyId);
			
			keyGroups.add(keyGroup);
	    }
	 }
            
        JSONObject result = new JSONObject();
        result.put(ITEMS, keyGroups);
        debug.trace("console", CLASS_NAME, "getLowKeyKeyGroups", result.toString());
        debug.exit("console", CLASS_NAME, "getLowKeyKeyGroups");
	return result.toString();
   }


	// Gives the initial default-checkbox state for a new group form. If the device type already
	// has a non-blank default key group, default_alias is ""; otherwise it is "on". Example: no
	// symmetricKeySet entry for the type gives {"default_alias":"on"}.
	private String getDefaultTemplate(String deviceType) throws KLMException, IOException {

		JSONObject prop = new JSONObject();
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		String defaultAlias = (String)configService.getConfigEntry(DEFAULT_ALIAS_PROPERTY, deviceType);
		if(defaultAlias != null && defaultAlias.trim().length() > 0)
			prop.put(DEFAULT_ALIAS, "");
		else
			prop.put(DEFAULT_ALIAS, "on");
		
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,prop.toString(),"","");
		
		return result.toString();
	}

	// Returns "" when the key is absent or maps to null, so callers compare against "" and never
	// need a null check.
	private String getPropertyFromJSONObject(JSONObject jsonObj, String propertyName){
		Object propObj = jsonObj.get(propertyName);
		if(propObj != null)
			return propObj.toString();
		return "";
	}
	
         // Asks the group service which key of the group would be served next, passing a template
         // group holding only the UUID. NoKeyToServeException is turned into the noKeyToServe
         // marker inside a success result; any other exception propagates to doGet.
         private String getNextKey(String groupUUID) throws JMRuntimeException, KLMException, IOException {
          debug.entry("console", CLASS_NAME, "getNextKey()");
          debug.trace("console", CLASS_NAME, "getNextKey()", "for group UUID: " + groupUUID);
          JSONObject data = new JSONObject();
          String nextKey = "";
	 try {
	   KLMKeyGroup keyGroup = new KLMKeyGroup();
	   //set group UUID to find the next key to serve
	   keyGroup.setUuid(groupUUID);
           GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
	   KLMKey klmKey = groupService.getToBeNextKey(keyGroup);
	   nextKey = klmKey.getAlias();
	 } catch (NoKeyToServeException e) {
	   nextKey = NO_KEY_TO_SERVE;
	 }
         data.put("nextKey", nextKey);
         JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,data.toString(),"","");
         debug.trace("console", CLASS_NAME, "getNextKey()", result.toString());
	 return result.toString();
    }
	// Counts the devices of a type that reference the named key group. The device type name is
	// first resolved to its instance ID, because the group template passed to the count is matched
	// by type ID and group name.
	private String getDevicesRefKeyGroup(String deviceType, String groupName) throws KLMException, IOException {
		debug.entry("console", "CertificateServlet", "getDevicesRefCert()");
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		int deviceTypeId = deviceService.lookupDeviceType(deviceType).getInstanceId();
		JSONObject prop = new JSONObject();
		KLMGroup groupTemplate = new KLMGroup();
		groupTemplate.setDeviceType(deviceTypeId);
		groupTemplate.setGroupName(groupName);
		//count the devices referencing this key group in the device type
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		  int count = groupService.countDevicesReferencingKeyGroup(groupTemplate);
		prop.put("count", count);
		
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,prop.toString(),"","");
		
		return result.toString();
	}
	

	
	
	// Creates a group together with its keys in one service call, then optionally makes it the
	// default of its device type. If the session's XSRF flag is false, it sets status 403 and
	// throws KLMAuthorizationException. Generation errors (only the last one, wrapped as
	// CTGKM0218E) and duplicate aliases (CTGKM1215W, written as a warning) are written to the
	// response, and the method returns false.
	private boolean createKeyGroup(HttpServletRequest request, HttpServletResponse response)throws Exception {
		debug.entry("console", CLASS_NAME, "createKeyGroup()");
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
	    debug.trace("console", CLASS_NAME, "deleteBackup()", "isXSRFTokenValid :"+isXSRFTokenValid);
	    if(!isXSRFTokenValid){
	    	response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            throw new KLMAuthorizationException();
	    }
		// The form arrives as one JSON string in the form_data parameter; deviceType comes from a
		// separate request parameter.
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		String keyGroup = getPropertyFromJSONObject(formData,KEY_GROUP);
		String deviceType =  request.getParameter("deviceType");
		ConfigServiceMBeanHelper  configService =new ConfigServiceMBeanHelper();
		String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
		String numberOfKeys = getPropertyFromJSONObject(formData,NUMBER_OF_KEYS);
		String keyPrefix = getPropertyFromJSONObject(formData,KEY_PREFIX);
		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		// The number of keys is passed on as the form's string without parsing here; the returned
		// status wraps a KeyOpStatus, and when that is null no errors or duplicates are checked.
		KeyGroupGenStatus status = keyCertManagement.generateKeyGroup(deviceType, keyGroup, keyPrefix, numberOfKeys, keyStoreName);
		KeyOpStatus keyStatus = status.getKeyStatus();
		if(keyStatus != null) {
		  List<KLMException> exceptions = keyStatus.getExceptions();
      	  if (exceptions != null && exceptions.size() > 0) {
          	KLMException e = exceptions.get(exceptions.size()-1);          
          	ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM0218E", e), request, response);
          	return false;  
          }
          List<String> dups = keyStatus.getDuplicatedAliasList();
      	  if (dups != null && dups.size() > 0) {
      		ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM1215W"), request, response);
          	return false;  
          }
		}
		// The default setting is applied only after generation succeeded. If it fails, the group
		// already exists, and the client gets CTGKM1212E instead of the success result.
		try {
			addKeyGroupProperty(formData, deviceType);
		} catch (KLMException e) {
			//group was created, but setting it as default failed
			ServletUtil.handleException(CLASS_NAME, "createKeyGroup()", new KLMException("CTGKM1212E", e), request, response);
			debug.exit("console", CLASS_NAME, "createKeyGroup()");
			return false;
		}
		debug.exit("console", CLASS_NAME, "createKeyGroup()");
		return true;
		
		
	}
	// Generates keys for a device type into the group named by key_group_uuid. An empty UUID is
	// turned into null before the call, so generateKeys then receives no group. The XSRF check and
	// the error and duplicate handling work as in createKeyGroup.
	private boolean createKeys(HttpServletRequest request, HttpServletResponse response) throws JMRuntimeException, KLMException, IOException, ServletException{
    	debug.entry("console", CLASS_NAME, "createDS5KKeys()");
    	boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
	    debug.trace("console", CLASS_NAME, "createKeys()", "isXSRFTokenValid :"+isXSRFTokenValid);
	    if(!isXSRFTokenValid){
	    	response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            throw new KLMAuthorizationException();
	    }
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
		String deviceType =  request.getParameter("deviceType");
		ConfigServiceMBeanHelper  configService =new ConfigServiceMBeanHelper();
		String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
	    String keyGroupUuid = getPropertyFromJSONObject(formData,KEY_GROUP_UUID);
	          if ("".equals(keyGroupUuid)){
	                keyGroupUuid = null;
	          }
	    String numberOfKeys = getPropertyFromJSONObject(formData,NUMBER_OF_KEYS);
	    String keyPrefix = getPropertyFromJSONObject(formData,KEY_PREFIX);
	    KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
	    KeyOpStatus status = keyCertManagement.generateKeys(deviceType, keyGroupUuid, keyPrefix, numberOfKeys, keyStoreName);
        List<KLMException> exceptions = status.getExceptions();
        if (exceptions != null && exceptions.size() > 0) {
        	KLMException e = exceptions.get(exceptions.size()-1);          
        	ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM0218E", e), request, response);
        	return false;  
        }
        List<String> dups = status.getDuplicatedAliasList();
        if (dups != null && dups.size() > 0) {
    		ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM1215W"), request, response);
        	return false;  
        }
    	debug.exit("console", CLASS_NAME, "createDS5KKeys()");
    	return true;
		
	}
	// Applies at most one key change selected by MODIFY_KEYS, then the default-group setting, then
	// an optional move to another device type, in that order. The request's deviceType parameter
	// is the group's current type; the form's deviceType field is the target. A
	// ConcurrentUpdateException from any step becomes CTGKM1209E.
	private boolean modifyKeyGroup(HttpServletRequest request, HttpServletResponse response) throws JMRuntimeException, KLMException, IOException,ServletException {
    	debug.entry("console", CLASS_NAME, "modifyKeyGroup()"); 
    	boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
	    debug.trace("console", CLASS_NAME, "modifyKeyGroup()", "isXSRFTokenValid :"+isXSRFTokenValid);
	    if(!isXSRFTokenValid){
	    	response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            throw new KLMAuthorizationException();
	    }
    	JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
    	debug.trace("console", CLASS_NAME, "modifyKeyGroup()", "formData " + formData); 
    	String deviceType =  request.getParameter("deviceType");
    	debug.trace("console", CLASS_NAME, "modifyKeyGroup()", "current DeviceType " + deviceType); 
    	String keyGroupUuid = getPropertyFromJSONObject(formData,KEY_GROUP_UUID);
    	//only delete key/add key/move key group to a different device group is allowed here...
    	DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
    	// The request's device type name is resolved to its instance ID before any change is made.
    	int deviceTypeId = deviceService.lookupDeviceType(deviceType).getInstanceId();
    	KLMGroup klmGroup = new KLMKeyGroup();
    	klmGroup.setDeviceType(deviceTypeId);
    	try {
	    	String modifyKeyAction = getPropertyFromJSONObject(formData,MODIFY_KEY_ACTION);
	    	debug.trace("console", CLASS_NAME, "modifyKeyGroup()", "Perform modify keygroup action: " + modifyKeyAction);
	    	// "1" generates keys into this group with the same error and duplicate checks as
	    	// createKeys; "2" removes one key chosen by alias. Any other value goes straight to
	    	// the property update.
	    	if(modifyKeyAction.equals(ADD_KEYS_TO_GROUP)){
	    		//Select add keys to group from HTML table...
	    		ConfigServiceMBeanHelper  configService =new ConfigServiceMBeanHelper();
	    		String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
	    		String numberOfKeys = getPropertyFromJSONObject(formData,NUMBER_OF_KEYS);
	    		String keyPrefix = getPropertyFromJSONObject(formData,KEY_PREFIX);
			    KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
			    KeyOpStatus status = keyCertManagement.generateKeys(deviceType, keyGroupUuid, keyPrefix, numberOfKeys, keyStoreName);
		        List<KLMException> exceptions = status.getExceptions();
		        if (exceptions != null && exceptions.size() > 0) {
		        	KLMException e = exceptions.get(exceptions.size()-1);          
		        	ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM0218E", e), request, response);
		        	return false;  
		        }
		        List<String> dups = status.getDuplicatedAliasList();
		        if (dups != null && dups.size() > 0) {
		    		ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM1215W"), request, response);
		        	return false;  
		        }
	    	}else if(modifyKeyAction.equals(DELETE_KEY_FROM_GROUP)){
	    		//delete a key from group
	    		String keyToDelete = getPropertyFromJSONObject(formData,DELETE_KEY);
	
                KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
                KLMKey klmKey = new KLMKey();
                klmKey.setAlias(keyToDelete);
                ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
                String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
                klmKey.setKeyStoreName(keyStoreName);
                // The key is searched by alias within the configured keystore. Anything other than
                // exactly one match is reported as CTGKM0245E, and the method returns false before
                // the group or its properties are touched.
                Collection<KLMKey> keyList = keyCertManagement.searchKeys(klmKey);
                if(keyList == null || keyList.size() != 1 ){
                	debug.trace("console", CLASS_NAME, "modifyKeyGroup()","Key requested to delete, " + keyToDelete + " was not found in db.");
             		//keyToDelete requested to delete was not found in db; return
	                ServletUtil.handleException(CLASS_NAME, "modifyKeyGroup()", new KLMException("CTGKM0245E"), request, response);
	                return false;
                }
                debug.trace("console", CLASS_NAME, "modifyKeyGroup()","Key requested to delete, " + keyToDelete + " was found.");
                Iterator keyIte = keyList.iterator();

                klmKey = (KLMKey) keyIte.next();
                // The stored key found by the search, not the alias-only template, is passed to
                // deleteGroupEntry, together with a plain group holding only the UUID.
                klmGroup = new KLMGroup();
                klmGroup.setUuid(keyGroupUuid);
            	GroupServiceMBeanHelper groupService= new GroupServiceMBeanHelper();
                groupService.deleteGroupEntry(klmKey, klmGroup);
            }
	    	// The default flag is reconciled against the current device type before any move, so a
	    	// default set in the same request is recorded under the old type.
	    	updateKeyGroupProperty(formData,deviceType);
	    	//if group property changes to another group in the dropdown in Modify Key Group.
            String newDeviceType = getPropertyFromJSONObject(formData,"deviceType");
            // A move happens only when the form's deviceType is non-empty and differs from the
            // request's. Example: request type A and form type B resolve B's ID, and the group is
            // updated by UUID with a template carrying only that type ID.
            if (newDeviceType != null && !newDeviceType.equals("")&& !newDeviceType.equals(deviceType)){
                deviceTypeId = deviceService.lookupDeviceType(newDeviceType).getInstanceId();
		        klmGroup = new KLMKeyGroup();
		        klmGroup.setDeviceType(deviceTypeId);
		        debug.trace("console", CLASS_NAME, "modifyKeyGroup()","Request to set keygroup to new deviceGroup: " + newDeviceType);
                GroupServiceMBeanHelper groupService= new GroupServiceMBeanHelper();
		        groupService.updateGroupEntry(keyGroupUuid,klmGroup);
            }
        }
    	catch(ConcurrentUpdateException e){
    		throw new KLMException("CTGKM1209E");
    	}
    	debug.exit("console", CLASS_NAME, "modifyKeyGroup()");
    	return true;
	}
    
    
	// Deletes the group named by each row's UUID in the form's rows array; the group name is only
	// traced. Deletions run one at a time, so an exception partway leaves earlier groups deleted
	// and is reported by doPost. An empty array deletes nothing and still returns true.
	private boolean deleteKeyGroups(HttpServletRequest request, HttpServletResponse response) throws JMRuntimeException, KLMException, IOException {
		debug.entry("console", CLASS_NAME, "deleteKeyGroups()");	
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
	    debug.trace("console", CLASS_NAME, "deletekeyGroups()", "isXSRFTokenValid :"+isXSRFTokenValid);
	    if(!isXSRFTokenValid){
	    	response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            throw new KLMAuthorizationException();
	    }
		JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
  		// Each row object carries key_group and key_group_uuid as sent by the UI table.
  		JSONArray tableRows = (JSONArray) formData.get(ROWS_DATA);
  		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
  		Iterator tableRowsIte = tableRows.iterator();
  		while (tableRowsIte.hasNext()){
  			JSONObject rowData = (JSONObject) tableRowsIte.next();
  			String keyGroupName = getPropertyFromJSONObject(rowData,KEY_GROUP);
  			String keyGroupUuid = getPropertyFromJSONObject(rowData,KEY_GROUP_UUID);
  			debug.trace("console", CLASS_NAME, "deleteKeyGroups", "group Alias: " + keyGroupName);
  			groupService.deleteGroup(keyGroupUuid);
  		}
		debug.exit("console", CLASS_NAME, "deleteKeyGroups()");
		return true;
	}
	
    // Makes the new group its device type's default only when the form's default_alias contains
    // "on"; otherwise config is left alone, so an existing default stays in place.
    private void addKeyGroupProperty(JSONObject formData, String deviceType) throws JMRuntimeException, KLMException, IOException {
    	ConfigServiceMBeanHelper configService =new ConfigServiceMBeanHelper();
    	String keyGroupName = getPropertyFromJSONObject(formData,KEY_GROUP);
    	String defaultAlias = getPropertyFromJSONObject(formData,DEFAULT_ALIAS);
    	if(defaultAlias.contains(CHECKED))
    	{
    		configService.updateConfigEntry(DEFAULT_ALIAS_PROPERTY, keyGroupName ,deviceType);
    	}
    }

    // Reconciles the form's default flag with config. A checked flag on a group that is not
    // already the default writes the group name. A non-empty value without "on", while this group
    // is the default, deletes the entry. An empty value leaves config unchanged. Example: default
    // G, form key_group G with default_alias "off" deletes the entry; with "" nothing changes.
    private void updateKeyGroupProperty(JSONObject formData, String deviceType)throws JMRuntimeException, KLMException, IOException {
    	debug.entry("console", CLASS_NAME, "updateKeyGroupProperty()"); 
    	ConfigServiceMBeanHelper  configService =new ConfigServiceMBeanHelper();
    	String keyGroupName = getPropertyFromJSONObject(formData,KEY_GROUP);
    	String defaultAlias = getPropertyFromJSONObject(formData,DEFAULT_ALIAS);
    	String existingDefaultAlias = (String)configService.getConfigEntry(DEFAULT_ALIAS_PROPERTY, deviceType); 
        debug.trace("console", CLASS_NAME, "updateKeyGroupProperty()", "defaultAlias: " + defaultAlias + " ;keyGroupName: " + keyGroupName);
    	if(defaultAlias.contains(CHECKED) && (existingDefaultAlias == null || !(existingDefaultAlias.equals(keyGroupName)))){
                debug.trace("console", CLASS_NAME, "updateKeyGroupProperty()", "Update deviceGroup " + deviceType + " with " + keyGroupName + " as its default");
                // An update failure with message ID CTGKM1107E is rethrown as CTGKM1209E; other
                // KLMException failures are caught here and not rethrown, so the modify goes on.
                try{
    	        configService.updateConfigEntry(DEFAULT_ALIAS_PROPERTY, keyGroupName ,deviceType);
                }catch(KLMException e){
                    if("CTGKM1107E".equals(e.getMessageID()))
                        throw new KLMException("CTGKM1209E",e);
                }
    	}
    	else if(!(defaultAlias.contains(CHECKED)) && !defaultAlias.equals("") && existingDefaultAlias != null && existingDefaultAlias.equals(keyGroupName)){
                debug.trace("console", CLASS_NAME, "updateKeyGroupProperty()", "Reset " + keyGroupName + " to not be default key group in device group " + deviceType);
                //reset default alias: delete device group entry
                configService.deleteConfigEntry(DEFAULT_ALIAS_PROPERTY, deviceType);
    	}
    	debug.exit("console", CLASS_NAME, "updateKeyGroupProperty()"); 
    }
    // Returns the device type's configured default key group, or "" when none is set or it is
    // blank, so callers can compare group names with equals without a null check.
    private String getDefaultAlias(String deviceType)throws JMRuntimeException, KLMException, IOException{
    	ConfigServiceMBeanHelper configService =new ConfigServiceMBeanHelper();
    	String defaultAlias = (String)configService.getConfigEntry(DEFAULT_ALIAS_PROPERTY, deviceType);
    	if(defaultAlias !=null && defaultAlias.trim().length() > 0)
    	{
    		return defaultAlias;
    	}
    	else
    		return "";
    }
}
