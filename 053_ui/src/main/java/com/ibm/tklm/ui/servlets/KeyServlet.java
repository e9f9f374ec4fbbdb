package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.GroupServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.ui.util.JSONResult;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Key Servlet.
 *    
 *
 */

public class KeyServlet extends HttpServlet implements Servlet {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -6776765990282584119L;
	
	private static final String CLASS_NAME = KeyServlet.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();
	
	private static final String ACTION_GET_NUMBER_KEY = "getNumberOfKeys";
	private static final String ACTION_GET_ALIAS_KEYS = "getAliasKeys";
	private static final String ACTION_DELETE_KEYS = "deleteKeys";
	private static final String ACTION_GET_KEY_INFO = "getKeyInfo";
	private static final String ACTION_MODIFY_KEY_MEMBERSHIP = "modifyKeyMembership";
	private static final String ACTION_MODIFY_KEY = "modifyKey";
	
	private static final String KEY_ID = "keyId";
	private static final String KEY_UID = "keyUid";
	private static final String ALIAS_FILTER = "keyAlias";
	private static final String UUID = "uuid";
	private static final String ITEMS = "items";
	private static final String ROWS = "rows";
	private static final String KEYSTORE_NAME = "config.keystore.name";

	public static final String ZOS_COMPATIBILITY = "zOSCompatibility";

	/**
	 * Performs get operations on key entries.
	 * 
	 * @param request
	 * @param response
 	 * 
	 * 
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {		
		
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);		
		response.setContentType("text/plain");
		
		ServletOutputStream out = response.getOutputStream();
			
		String actionRequest = request.getParameter( "actionRequest" );
		
		String deviceType = request.getParameter("deviceType");
		
		// equalsIgnoreCase is false for a null actionRequest, so a missing or unknown action falls
		// through and an empty body is sent.
		if ( ACTION_GET_KEY_INFO.equalsIgnoreCase( actionRequest ) ) {
			try {
				String keyId = request.getParameter(KEY_ID);
				out.print("/*" + getKeyInfo(keyId) + "*/");
			} catch (Exception e) {
				// handleException writes the error body and closes the stream itself, so each
				// catch branch must return at once and skip the flush and close below. The same
				// holds for every catch in doGet and doPost.
				e.printStackTrace();
				handleException(e, "doGet", "error", "CTGKM0228E", request, response);
				return;
			}
		} else if ( ACTION_GET_ALIAS_KEYS.equalsIgnoreCase( actionRequest ) ) {
			try {
				String filterStr = request.getParameter(ALIAS_FILTER);
				out.print("/*" + getAliasKeys(filterStr, deviceType) + "*/");
			} 
			catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0229E", request, response);
				return;
			}
		} else if ( ACTION_GET_NUMBER_KEY.equalsIgnoreCase( actionRequest ) ) { 
			try {
				String filterStr = request.getParameter(ALIAS_FILTER);
				out.print("/*" + getNumberOfKeys(filterStr, deviceType) + "*/");
			} 
			catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0228E", request, response);
				return;
			}
		}
	
		out.flush();
	    out.close();
	}

	/**
	 * Performs post operations on key entries.
	 * 
	 * @param request
	 * @param response
 	 * 
	 * 
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setContentType("application/json");
		response.setDateHeader("Expires", 0);
		
		boolean success = true;		
		ServletOutputStream out = response.getOutputStream();			
		
		String actionRequest = request.getParameter( "actionRequest" );
		
		if ( ACTION_MODIFY_KEY_MEMBERSHIP.equalsIgnoreCase( actionRequest ) ) {
			try {
				success = modifyKeyMembership( request, response );
			} catch (Exception e) {
				e.printStackTrace();
				handleException(e, "doPost", "error", "CTGKM0231E", request, response);
				return;
			}
		} else if ( ACTION_DELETE_KEYS.equalsIgnoreCase( actionRequest ) ) {
			try {
				success = deleteKeys( request, response );
			} catch (Exception e) {
				e.printStackTrace();
				handleException(e, "doPost", "error", "CTGKM0232E", request, response);
				return;
			}	
		}  else if ( ACTION_MODIFY_KEY.equalsIgnoreCase( actionRequest ) ) {
			try {
				success = modifyKey( request, response );
			} catch (Exception e) {
				e.printStackTrace();
				handleException(e, "doPost", "error", "CTGKM2245E", request, response);
				return;
			}	
		}
			
		// An unknown POST action still reaches this point with success true and gets a code 0
		// result.
		if ( success ) {
			JSONResult result = new JSONResult( JSONResult.RESULT_CODE_SUCCESS, "", "", "" );
			out.print( result.toString() );
			out.flush();
		    out.close();
		}
	}

	/**
	 * Gets the number of keys  based on the alias filter.
	 * 
	 * @param filter
	 *            the key alias filter
	 * @param deviceType
	 *            the device type filter
	 * 
	 * @return the number of keys based on the filter
	 * @exception JMRuntimeException
	 * @exception KLMException
	 * @exception IOException
	 */
	private String getNumberOfKeys( String filter, String deviceType ) throws JMRuntimeException, KLMException, IOException {
		String keyNumber = "false";
		int count = 0;
		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
		// -1 is passed where getAliasKeys passes a KeyState, so this count is not limited to one
		// key state.
		count = keyCertManagement.getKeyCountInStore(keyStoreName, "secretkey", -1, filter, deviceType);	
		// The check is strictly greater than, so exactly 1000 keys gives "false" and 1001 gives
		// "true". The flag is the string "true" or "false", not a JSON boolean.
		if (count > 1000) {
			keyNumber = "true";
		}

		JSONObject keyContent = new JSONObject();
		keyContent.put("exceedsMaxValue", keyNumber);
		JSONResult result = new JSONResult( JSONResult.RESULT_CODE_SUCCESS, keyContent.toString(), "", "" );
		return result.toString();
	}
	
	/**
	 * Gets the names of the groups the key belongs to
	 * 
	 * @param keyGroupIds
	 *            the String ids of the key groups the key belongs to
	 * 
	 * @return a Collection of the names of the key groups the key belongs to
	 * 
	 * @exception KLMException
	 */
	private Collection getKeyGroupNames(Collection keyGroupIds) throws KLMException {
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		Vector<String> names = new Vector<String>();
		Iterator itr = keyGroupIds.iterator();
		while (itr.hasNext()) {
			String groupId = (String)itr.next();
			KLMKeyGroup template = new KLMKeyGroup(groupId);
			KLMGroup group = groupService.getGroup(template);
			// The names keep the same order as the key's group IDs.
			names.add(group.getGroupName());
		}
		return names;
	}
	
/**
	 * Gets the key information for the modify key dialog. 
	 * 
	 * @param keyId
	 *            the key uuid
	 * 
	 * @return the key information in JSON format based on the key UUID
	 * @exception KLMException
	 */
	private String getKeyInfo(String keyId) throws KLMException {	
		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		KLMKey key = keyCertManagement.searchKey(keyId);
		String alias = key.getAlias();
		Collection keyGroupIDs = key.getKeyGroupIDs();
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		Iterator itr = keyGroupIDs.iterator();
		JSONArray groupItems = new JSONArray();
		while (itr.hasNext()) {
			String groupId = (String)itr.next();
			KLMKeyGroup template = new KLMKeyGroup(groupId);
			KLMGroup group = groupService.getGroup(template);
			JSONObject groupObj = new JSONObject();
			// In the items list, name holds the group UUID and label holds the display name.
			// availableGroups uses the same pairing.
			groupObj.put("name", group.getUuid());
			groupObj.put("label", group.getGroupName());
			groupItems.add(groupObj);
		}

		JSONArray keyGroups = new JSONArray();
		// availableGroups lists only key groups that the key is not already in, so a group never
		// shows in both lists.
		Collection<KLMGroup> keyGroupList = groupService.getGroups("keygroup");
		if (keyGroupList != null && keyGroupList.size() > 0) {
			Iterator keyGroupIte = keyGroupList.iterator();
			while (keyGroupIte.hasNext()) {
				KLMGroup klmGroup = (KLMGroup) keyGroupIte.next();
				String keyGroupUuid = klmGroup.getUuid();
				//TODO how safe is contains comparison
				if (!keyGroupIDs.contains(keyGroupUuid)) {
					String keyGroupName = klmGroup.getGroupName();
					// OrderedJSONObject keeps label ahead of name in the output.
					OrderedJSONObject keyGroup = new OrderedJSONObject();
					keyGroup.put("label", keyGroupName);
					keyGroup.put("name", keyGroupUuid);
					keyGroups.add(keyGroup);
				}
			}
		}
		JSONObject groupObjs = new JSONObject();
		groupObjs.put(ITEMS, groupItems);
		
		JSONObject keyInfo = new JSONObject();
		keyInfo.put("keyAlias", alias);
		keyInfo.put("groups", groupObjs);
		keyInfo.put("availableGroups", keyGroups);
		
		JSONResult result = new JSONResult( JSONResult.RESULT_CODE_SUCCESS, keyInfo.toString(), "", "" );
		return result.toString();
	}
	
	/**
	 * Gets the value of a JSON Object property
	 * 
	 * @param jsonObj the JSON Object we want to extract the property from
	 * @param propertyName the name of the property
	 * 
	 * @return the value of the property of the JSON Object as a String
	 */
	private String getPropertyFromJSONObject(JSONObject jsonObj, String propertyName) {
		// A missing property comes back as "", never null. Later lookups therefore receive an
		// empty ID or name rather than a null.
		Object propObj = jsonObj.get(propertyName);
		if (propObj != null) {
			return propObj.toString();
		}
		return "";
	}
	
	/**
	 * Modifies the key group membership for a key
	 * 
	 * @param request
	 * 			the HttpServletRequest used to retrieve the key group the key is now a member of
	 * @param response
	 * 			the HttpServletResponse
	 * 
	 * @return a boolean for success or failure
	 * 
	 * @exception JMRuntimeException
	 * @exception KLMException
	 * @exception IOException
	 * @exception ServletException
	 */
	private boolean modifyKeyMembership( HttpServletRequest request, HttpServletResponse response ) throws JMRuntimeException, KLMException, IOException, ServletException {
		debug.entry("console","CertificateServlet","modifyKeyMembership()");
		
		// Each POST action reads this session flag before it changes anything. When the flag is
		// false, the status is set to 403 and the thrown exception is written out through
		// handleException.
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
		debug.trace("console",CLASS_NAME,"modifyKeyMembership()","isXSRFTokenValid :" + isXSRFTokenValid);
		if( !isXSRFTokenValid ) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			throw new KLMAuthorizationException();
		}
		
		GroupServiceMBeanHelper groupService = new GroupServiceMBeanHelper();
		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		
		JSONObject formData = JSONObject.parse( request.getParameter( "form_data" ) );
		String keyUuid = getPropertyFromJSONObject(formData, KEY_ID);
		// The group is chosen by its name from the form, not by its UUID, and is then resolved to
		// a UUID through the group service.
		String newGroupName = getPropertyFromJSONObject(formData, "key_groups");

		KLMKeyGroup newKeyGroup = new KLMKeyGroup();
		newKeyGroup.setGroupName(newGroupName);
		KLMGroup newGroup = groupService.getGroup(newKeyGroup);
		KLMKey keyTemplate = new KLMKey();
		// The template carries exactly one group UUID, the one resolved from key_groups.
		Vector<String> newGroupUuid = new Vector<String>();
		newGroupUuid.add(newGroup.getUuid());
		keyTemplate.setKeyGroupIDs(newGroupUuid);
		
		keyCertManagement.updateKey(keyUuid, keyTemplate);
		debug.exit("console",CLASS_NAME,"modifyKeyMembership()");
		return true;
	}
	
	/**
	 * Gets the Alias name keys based on the alias filter.
	 * 
	 * @param filter
	 *            the key alias filter.
	 * @param deviceType
	 *            the device type filter
	 * @return the key entries based on the alias filter
	 * @exception JMRuntimeException
	 * @exception KLMException
	 * @exception IOException
	 */
	private String getAliasKeys(String filter, String deviceType) throws JMRuntimeException, KLMException, IOException {
		
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
	
		Object zosCompatibleObj = configService.getConfigEntry(ZOS_COMPATIBILITY);
		
		boolean isZOSCompatible = false;
		// A whitespace-only setting counts as absent. Only the text "true", in any case, turns
		// compatibility on.
		if (zosCompatibleObj != null && zosCompatibleObj.toString().trim().length() > 0) {
			String compatible = zosCompatibleObj.toString();
			debug.trace("console",CLASS_NAME,"getKeys()","zosCompatibility is " + compatible);
			if (compatible.equalsIgnoreCase("true")) isZOSCompatible = true;
		}
		
		KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
		String keyType;
		if (!isZOSCompatible) {
			keyType = "AESKey";
		}
		else {
			keyType ="DESedeKey";
		}
		String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
		String passFilter;
		// A null or empty alias filter is sent to the store as null, never as an empty string.
		if ((filter == null) || (filter.equalsIgnoreCase(""))||(filter.length()<1)) {
			 passFilter = null;
		} else {
			 passFilter = filter;
		}
		
		int activeCount = 0;
		
		activeCount = kcm.getKeyCountInStore(keyStoreName, "secretkey", KeyState.ACTIVE, passFilter, deviceType);
		int preactiveCount = 0;
		preactiveCount = kcm.getKeyCountInStore(keyStoreName, "secretkey", KeyState.LIMITED_ACTIVE, passFilter, deviceType);
		String numOfKeys;
		// Each state's fetch is capped at 1000. For example, 250 active keys request "250" and
		// 1500 request "1000". With both states together the list can hold up to 2000 entries.
		if (activeCount < 1000) {
			numOfKeys = new Integer(activeCount).toString();
		} else {
			numOfKeys = "1000";
		}
		// Active keys are listed before limited-active keys, and the client sees them in that
		// order.
		List activeCol = kcm.getKeysInStore(keyStoreName, "secretkey", KeyState.ACTIVE, passFilter, numOfKeys, deviceType);
		if (preactiveCount < 1000) {
			numOfKeys = new Integer(preactiveCount).toString();
		} else {
			numOfKeys = "1000";
		}
		List limitedCol = kcm.getKeysInStore(keyStoreName, "secretkey", KeyState.LIMITED_ACTIVE, passFilter,numOfKeys,deviceType);
		
		JSONArray keyEntries = new JSONArray();
		Iterator activeitr = activeCol.iterator();
		while (activeitr.hasNext()) {
			KLMKey key = (KLMKey)activeitr.next();
			OrderedJSONObject keyEntry = new OrderedJSONObject();
			String keyAlias = key.getAlias();
			if (keyAlias != null) {
				keyEntry.put("keyAlias", keyAlias);
			} else {
				keyEntry.put("keyAlias", "");
			}
			// Each group ID costs one group-service lookup, so a long list of keys with many
			// groups makes many calls.
			Collection groupNames = getKeyGroupNames(key.getKeyGroupIDs());
			String groupNameStr = groupNames.toString();
			// This strips the surrounding brackets from the collection's text form. For example,
			// "[g1, g2]" becomes "g1, g2", and a key with no groups gives "[]", which becomes "".
			keyEntry.put("keyMembership", groupNameStr.substring(1, groupNameStr.length()-1));
			keyEntry.put(KEY_UID, key.getUUID());
			keyEntries.add(keyEntry);
		}
		
		Iterator inactiveitr = limitedCol.iterator();
		while (inactiveitr.hasNext()) {
			KLMKey key = (KLMKey)inactiveitr.next();
			OrderedJSONObject keyEntry = new OrderedJSONObject();
			String keyAlias = key.getAlias();
			if (keyAlias != null) {
				keyEntry.put("keyAlias", keyAlias);
			} else {
				keyEntry.put("keyAlias", "");
			}
			Collection groupNames = getKeyGroupNames(key.getKeyGroupIDs());
			String groupNameStr = groupNames.toString();
		keyEntry.put("keyMembership", groupNameStr.substring(1, groupNameStr.length()-1));
		keyEntry.put(KEY_UID, key.getUUID());
		keyEntries.add(keyEntry);		
		}
		JSONObject result = new JSONObject();
		result.put( ITEMS, keyEntries );
		return result.toString();
	}
	
	/**
	 * Deletes keys based on the selected key uuid rows.
	 * 
	 * @param request
	 *            the HttpServletRequest with the key uuids that will be deleted
	 * @param response
	 *            the HttpServletResponse
	 * 
	 * @return successful value of deleting the key
	 * @exception JMRuntimeException
	 * @exception KLMException
	 * @exception IOException
	 */
	private boolean deleteKeys( HttpServletRequest request, HttpServletResponse response ) throws JMRuntimeException, KLMException, IOException {
		debug.entry("console",CLASS_NAME,"deleteKeys()");
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
		debug.trace("console",CLASS_NAME,"deleteKeys()","isXSRFTokenValid :" + isXSRFTokenValid);
		if( !isXSRFTokenValid ) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			throw new KLMAuthorizationException();
		}
		JSONObject formData = JSONObject.parse( request.getParameter( "form_data" ) );
		JSONArray tableRows = (JSONArray) formData.get(ROWS);
		KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
		
		// Keys are destroyed one at a time. If a later lookup or destroy throws, the keys already
		// destroyed stay destroyed and the error is reported for the whole request.
		Iterator tableRowsIte = tableRows.iterator();
		while (tableRowsIte.hasNext()) {
			JSONObject rowData = (JSONObject) tableRowsIte.next();
			// Each row must carry keyUid. A missing one is passed on as "".
			String keyId = getPropertyFromJSONObject(rowData, KEY_UID);
			debug.trace("console",CLASS_NAME,"deleteKeys", "key id: " + keyId);
			KLMKey key = keyCertManagement.searchKey(keyId);
			keyCertManagement.destroyKey(key);
		}
		debug.exit("console",CLASS_NAME,"deleteKeys()");
		return true;
	}
	
	/**
	 * Modifies key.
	 * 
	 * @param request the HttpServletRequest with the key parameters to be modified
	 * @param response the HttpServletResponse to retrieve and store data from/to
	 * @return successful value of modifying the key
	 * 
	 * @exception JMRuntimeException
	 * @exception KLMException
	 * @exception IOException
	 */
	private boolean modifyKey( HttpServletRequest request, HttpServletResponse response ) throws JMRuntimeException, KLMException, IOException {		
		debug.entry("console",CLASS_NAME,"modifyKey()");
		
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
		debug.trace("console",CLASS_NAME,"modifyKey()","isXSRFTokenValid :" + isXSRFTokenValid);
		if( !isXSRFTokenValid ) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			throw new KLMAuthorizationException();
		}
		
		JSONObject formData = JSONObject.parse(request.getParameter( "form_data" ));
		String keyUuid = getPropertyFromJSONObject(formData, UUID);
		String deviceType = getPropertyFromJSONObject(formData, "deviceType");
		DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
		
		KLMDeviceType devType = deviceService.lookupDeviceType(deviceType);

		// Only update if we got a valid device type instance id.
		if ((devType.getInstanceId() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) || 
				(devType.getInstanceId() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())) {
			; // Do nothing
		} else {
			KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

			KLMKey keyTemplate = new KLMKey();
			// The template sets only the device type, which is the value this action sends to
			// updateKey.
			keyTemplate.setDeviceType(devType.getInstanceId());
	
			keyCertManagement.updateKey(keyUuid, keyTemplate);
		}
		
		debug.exit("console",CLASS_NAME,"modifyKey()");
		return true;
	}
	
	/**
	 * Handles all exceptions for GET and POST actions in this servlet. 
	 * The exception is logged.
	 * Then, the JSON message is built and sent back to the invoking ajax scripts. 
	 * 
	 *	@param	e			Exception to be handled
	 *	@param	methodName	Name of the method that raised the exception
	 *	@param	messageType	Type of message
	 *	@param	messageId	Message id of the message to show to the user (locale)
	 *	@param	request		HttpServletRequest reference						 
	 *	@param	response	HttpServletResponse reference					 		 
	 */
	private void handleException( Exception e, String methodName, String messageType, String messageId, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
		Locale locale  	= request.getLocale();
		
		debug.trace("console",CLASS_NAME,methodName, e);
		PropertyResource pr = new PropertyResource( locale, "com.ibm.tklm.messages.");
		String message = pr.getString(messageId);
		String localizedMessage = "";
		// KLMException supplies a message in the request locale. For other exceptions a null
		// message shows up as the text "null".
		if (e instanceof KLMException) {
			localizedMessage = ((KLMException)e).getMessage(locale);
		} else {
			localizedMessage = e.getMessage();
		}
		
		// The generic text and the detail are joined with an HTML break. For example, "Update
		// failed" and "Key not found" become "Update failed<br/>Key not found".
		writeException(messageId, messageType, message + "<br/>" + localizedMessage, request, response);
	}
	
	/**
	 * Builds the JSON object to return the specified exception.
	 * 
	 *	@param	messageId		id of the localized message
	 *	@param	messageType		type of the message
	 *	@param	message			the localized message
	 *	@param	request			HttpServletRequest reference
	 *	@param	response		HttpServletResponse reference
	 */
	private void writeException(String messageId, String messageType, String message, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The content type is left as the caller set it, so a GET error goes out as text/plain and
		// a POST error as application/json.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0); 
		
		ServletOutputStream out = response.getOutputStream();
		// Code 1 marks an error and code 0 marks success in every JSONResult this servlet writes.
		JSONResult result = new JSONResult( JSONResult.RESULT_CODE_FAILURE, "", messageId, message );
		out.print("/*" + result.toString() + "*/");
		out.flush();
		out.close();
	}
}
