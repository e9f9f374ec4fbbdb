/*
 * Exposes conflict-resolution operations that each follow the same sequence: check the caller's
 * permission through authService, delegate to the ConflictResolutionHandler singleton, record an
 * audit event, then return 0 or rethrow the KLMException. The permission check sits outside each
 * try block, so a denied call throws before any audit entry is written. saveConflictReport works
 * differently: it turns a JSON request body into CSV-style text through getConflictTextForCSVFile,
 * printJSONOrderedObject and getJSONParams. It writes that text to a newly named file in the data
 * folder and returns the full path.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.sklm.server.export.ConflictResolutionHandler;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.ResourceMgmt_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.ConflictResolutionServiceSpi;
import com.ibm.tklm.server.db.vobjects.ConflictChange;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ConflictResolutionServiceImpl implements ConflictResolutionServiceSpi {

	private static final String CLASS_NAME = ConflictResolutionServiceImpl.class.getName();
	/**
	 * May be null. Both audit helpers check for that and skip recording, so an operation still
	 * succeeds when auditing is unavailable.
	 */
	private static Audit audit = APIUtil.getAudit();
	private static KMSDebug debug = KMSDebug.getDebug();

	private PropertyResource resource = null;
	private AuthorizationService authService;

	private static final String JOINBACK_CONFLICT_FILENAME_PREFFIX = "joinbackConflict";
	private static final String JOINBACK_CONFLICT_FILENAME_SUFFIX = ".csv";

	/**
	 * Fails construction if the authorization service cannot be obtained, so every public method
	 * can rely on authService being set.
	 */
	public ConflictResolutionServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);

		try {
			authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME, "ConflictResolutionServiceImpl()", ex);
			throw ex;
		}
	}

	/**
	 * Add an entry in the audit table with success status.
	 * 
	 * @param action
	 *            The action for the audit
	 * @param method
	 *            The method for the audit
	 */
	@SuppressWarnings("static-method")
	private void auditSuccess(final String action, final String method, final String filePath) {

		// No audit object means nothing is recorded. The caller is not told.
		if (audit == null) {
			return;
		}

		// Records only when the resource_management success category is enabled. The filePath
		// argument carries free descriptive text. An audit error is traced and swallowed, so
		// auditing never turns a successful operation into a failure.
		try {
			if (audit.isOn("resource_management", "success")) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, action, filePath, APIUtil.getCallerId(), true);
				event.setAuditMsg(method);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Add an entry in the audit table with failure status.
	 * 
	 * @param action
	 *            The action for the audit
	 * @param method
	 *            The method for the audit
	 * @param excpt
	 *            The exception
	 */
	@SuppressWarnings("static-method")
	private void auditFailure(final String action, final String method, final String filePath, final Exception excpt) {
		if (audit == null) {
			return;
		}
		try {
			if (audit.isOn("resource_management", "failure")) {
				ResourceMgmt_Event event = new ResourceMgmt_Event(this, action, filePath, APIUtil.getCallerId(),
						false);
				// Stays null when no exception is passed, so the event then carries no message.
				String msg = null;
				if (excpt != null) {
					msg = excpt.getMessage();
				}
				event.setAuditMsg(msg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Renames a certificate alias through the handler. The method returns 0 whenever it returns
	 * normally; any handler failure is audited and rethrown unchanged.
	 */
	@Override
	public int changeCertificateAlias(KLMUserSession user, String oldAlias, String newAlias) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "changeCertificateAlias");
		int retVal = 0;

		authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().changeCertificateAlias(oldAlias, newAlias);
			auditSuccess("create", "changeCertificateAlias", "Changed the Alias from - " + oldAlias + " to " + newAlias);
			debug.exit("klmapi", CLASS_NAME, "Changed the Alias from - " + oldAlias + " to " + newAlias);
			retVal = 0;
		} catch (KLMException e) {
			auditFailure("create", "changeCertificateAlias", "Failed to get the change the alias - " + oldAlias, e);
			throw e;
		}
		return retVal;
	}

	/**
	 * Gives a key a new alias built from newAliasPrefix. Only the old alias appears in the audit
	 * text.
	 */
	@Override
	public int renewKeyAlias(KLMUserSession user, String oldAlias, String newAliasPrefix) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "renewKeyAlias");
		int retVal = 0;

		authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().renewKeyAlias(oldAlias, newAliasPrefix);
			auditSuccess("create", "renewKeyAlias", "Changed the Alias for - " + oldAlias);
			debug.exit("klmapi", CLASS_NAME, "Changed the Alias for - " + oldAlias);
			retVal = 0;
		} catch (KLMException e) {
			auditFailure("create", "renewKeyAlias", "Failed to get the change the alias - " + oldAlias, e);
			throw e;
		}
		return retVal;
	}

	/**
	 * Replaces the UUID of an object of the given type. The same Key_Update permission guards this
	 * as the alias changes.
	 */
	@Override
	public int renewUUID(KLMUserSession user, String type, String oldUUID) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "renewUUID");
		int retVal = 0;

		authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().renewUUID(type, oldUUID);
			auditSuccess("create", "renewUUID", "Changed the UUID for - " + oldUUID);
			debug.exit("klmapi", CLASS_NAME, "Changed the UUID for - " + oldUUID);
			retVal = 0;
		} catch (KLMException e) {
			auditFailure("create", "renewUUID", "Failed to get the change the UUID - " + oldUUID, e);
			throw e;
		}
		return retVal;
	}

	/**
	 * Renames an object of the given type. Both the old and new names go into the success audit
	 * text.
	 */
	@Override
	public int changeName(KLMUserSession user, String type, String oldName, String newName) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "changeName");
		int retVal = 0;

		authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().changeName(type, oldName, newName);
			auditSuccess("create", "changeName", "Changed the name from - " + oldName + " to " + newName);
			debug.exit("klmapi", CLASS_NAME, "Changed the name from - " + oldName + " to " + newName);
			retVal = 0;
		} catch (KLMException e) {
			auditFailure("create", "changeName", "Failed to change the name - " + oldName, e);
			throw e;
		}
		return retVal;
	}

	/**
	 * Needs only Key_List permission. A successful read is not audited; only a failure is
	 * recorded.
	 */
	@Override
	public List<ConflictChange> getChangeHistory(KLMUserSession user) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getChangeHistory");

		authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			List<ConflictChange> changes = ConflictResolutionHandler.getInstance().getChangeHistory();
			debug.exit("klmapi", CLASS_NAME, "get change history sucessful");
			return changes;
		} catch (KLMException e) {
			auditFailure("create", "getChangeHistory", "Failed to get change history", e);
			throw e;
		}
	}

	/**
	 * Returns the absolute path of the written report. Any failure is audited and reported as a
	 * KLMException.
	 */
	@Override
	public String saveConflictReport(KLMUserSession user, String reqBody) throws KLMException {
		String conflictFileName = null;
		debug.entry("klmapi", CLASS_NAME, "saveConflictReport");

		authService.checkPermission(user, KLMOperation.Key_List, null);

		try {
			String fileFolder = TKLMUtil.getDataFolderPath();
			// The name comes from createConflictFileName, so every report lands directly in the
			// data folder under a timestamped name.
			conflictFileName = fileFolder + File.separatorChar + createConflictFileName();

			File conflictFile = new File(conflictFileName);

			// The text is built before the writer is opened, so a body that fails to parse leaves
			// no file behind.
			String fileContent = getConflictTextForCSVFile(reqBody);
			FileWriter writer = new FileWriter(conflictFile);
			writer.write(fileContent);
			writer.close();

		} catch (Exception ex) {
			auditFailure("execute", "saveConflictReport", "Failed to Save Cconflict report", ex);
			throw new KLMException(ex.getLocalizedMessage());
		}

		debug.exit("klmapi", CLASS_NAME, "saveConflictReport");
		return conflictFileName;
	}

	/**
	 * Produces the prefix, an underscore, the time as yyyyMMddHHmmss followed by the zone offset
	 * (for example +0100), and then .csv. Resolution is one second.
	 */
	private String createConflictFileName() throws KLMException {
		Date startTimestamp = new Date();
		// Converting time to a string
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String strTime = formatter.format(startTimestamp);

		// Generate fileName
		String fileName = JOINBACK_CONFLICT_FILENAME_PREFFIX + "_" + strTime + JOINBACK_CONFLICT_FILENAME_SUFFIX;

		debug.trace("klmapi", CLASS_NAME, "createConflictFileName", "fileName : ", fileName);

		return fileName;
	}

	private String getConflictTextForCSVFile(String reqBody) throws IOException {
		debug.entry("klmapi", CLASS_NAME, "getConflictTextForCSVFile");
		String text = null;
		// The cast keeps the top-level keys in request order, which fixes the order of the report
		// sections.
		OrderedJSONObject request = (OrderedJSONObject) OrderedJSONObject.parse(reqBody);
		text = printJSONOrderedObject(request);
		debug.exit("klmapi", CLASS_NAME, "getConflictTextForCSVFile");
		return text;
	}

	/**
	 * Writes one section per top-level key, in order. For the five known array keys, it first
	 * writes a title line and a fixed header line. Any other array key gets rows but no header.
	 * Each object element becomes one row of its values, each followed by a comma. A blank line
	 * follows every key, array or not. For example,
	 * {"klmKeyConflicts":[{"keyAlias":"a","keyUuid":"u"}]} yields "Key Conflicts",
	 * "keyAlias,keyUuid", "a,u," and then an empty line.
	 */
	private static String printJSONOrderedObject(OrderedJSONObject reqBody) {
		debug.entry("klmapi", CLASS_NAME, "printJSONOrderedObject");
		StringBuilder builder = new StringBuilder();

		ArrayList<String> paramNames = getJSONParams(reqBody);

		for (String param : paramNames) {
			Object paramValue = reqBody.get(param);

			if (paramValue instanceof JSONArray) {
				// Keys are matched ignoring case, so "KLMKEYCONFLICTS" also gets the Key Conflicts
				// header.
				if (param.equalsIgnoreCase("klmClientConflicts")) {
					builder.append("Client Conflicts\n");
					builder.append("clientUuid,clientName\n");
				} else if (param.equalsIgnoreCase("klmDeviceConflicts")){
					builder.append("Device Conflicts\n");
					builder.append("DeviceUUID,SerialName\n");
				} else if (param.equalsIgnoreCase("klmCertificateConflicts")) {
					builder.append("Certificate Conflicts\n");
					builder.append("certAlias,certUuid\n");
				} else if (param.equalsIgnoreCase("klmKeyConflicts")) {
					builder.append("Key Conflicts\n");
					builder.append("keyAlias,keyUuid\n");
				} else if (param.equalsIgnoreCase("klmGroupConflicts")) {
					builder.append("KeyGroup Conflicts\n");
					builder.append("groupName,groupUuid\n");
				}

				JSONArray jsonArray = (JSONArray) paramValue;
				for (int i = 0; i < jsonArray.size(); i++) {
					Object value = jsonArray.get(i);
					if (value instanceof JSONObject) {
						JSONObject jsonObj = (JSONObject) value;
						// Columns follow the element's own key order, not the header order written
						// above.
						ArrayList<String> innerParamNames = getJSONParams((JSONObject) value);
						for (String innerParam : innerParamNames) {
							builder.append(jsonObj.get(innerParam) + ",");
						}
						builder.append("\n");
					} else if (value instanceof String) {
					}

				}
			}
			builder.append("\n");
		}
		debug.exit("klmapi", CLASS_NAME, "printJSONOrderedObject");
		return builder.toString();
	}

	/**
	 * Copies the key set into a list in the set's iteration order. Each key is cast to String, so
	 * a non-string key would fail here.
	 */
	private static ArrayList<String> getJSONParams(JSONObject object) {
		ArrayList<String> paramNames = new ArrayList<String>();
		Set set = object.keySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			String param = (String) iter.next();
			paramNames.add(param);
		}
		return paramNames;
	}

}
