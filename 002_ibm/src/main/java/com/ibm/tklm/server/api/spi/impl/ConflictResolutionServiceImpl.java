/*
 * Puts permission checks and audit records around a conflict-resolution handler, and writes
 * conflict reports to disk. Each rename or renew call checks Key_Update, hands the work to the
 * handler singleton, then records a success audit event; on a KLMException it records a failure
 * event and rethrows. getChangeHistory needs only Key_List. saveConflictReport parses a JSON
 * request body with its key order kept, renders it as comma-separated sections and writes it to a
 * timestamped file in the data folder. The two audit helpers return at once when no audit service
 * exists, and they only trace their own errors, so audit trouble never changes an operation's
 * outcome.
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

public class ConflictResolutionServiceImpl implements
		ConflictResolutionServiceSpi {
	private static final String CLASS_NAME = ConflictResolutionServiceImpl.class
			.getName();

	/**
	 * Shared by all instances and may be null; both audit helpers test for null before use.
	 */
	private static Audit audit = APIUtil.getAudit();
	private static KMSDebug debug = KMSDebug.getDebug();
	private PropertyResource resource = null;

	private AuthorizationService authService;

	/**
	 * Combined with a timestamp in createConflictFileName to give
	 * joinbackConflict_<timestamp>.csv.
	 */
	private static final String JOINBACK_CONFLICT_FILENAME_PREFFIX = "joinbackConflict";
	private static final String JOINBACK_CONFLICT_FILENAME_SUFFIX = ".csv";

	/**
	 * Fails with the original KLMException, after a trace, when the authorization service cannot
	 * be obtained, so no instance exists without authService.
	 */
	public ConflictResolutionServiceImpl() throws KLMException {
		resource = new PropertyResource("com.ibm.tklm.messages.");
		resource.setLocale(Locale.US);

		try {
			this.authService = ServiceFactory.getAuthorizationService();
		} catch (KLMException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"ConflictResolutionServiceImpl()", ex);
			throw ex;
		}
	}

	/**
	 * Records only when resource_management success auditing is on. The method name becomes the
	 * audit message, and callers pass a readable description rather than a path as filePath.
	 */
	private void auditSuccess(String action, String method, String filePath) {
		if (audit == null)
			return;

		try {
			if (audit.isOn("resource_management", "success")) {
				ResourceMgmt_Event eventObject = new ResourceMgmt_Event(this,
						action, filePath, APIUtil.getCallerId(), true);
				eventObject.setAuditMsg(method);
				audit.record(eventObject);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditSuccess",
					"Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Uses the exception's message as the audit text, or null when no exception is given.
	 */
	private void auditFailure(String action, String method, String filePath,
			Exception excpt) {
		if (audit == null)
			return;

		try {
			if (audit.isOn("resource_management", "failure")) {
				ResourceMgmt_Event eventObject = new ResourceMgmt_Event(this,
						action, filePath, APIUtil.getCallerId(), false);
				String msg = excpt != null ? excpt.getMessage() : null;
				eventObject.setAuditMsg(msg);
				audit.record(eventObject);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "auditFailure",
					"Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * The permission check sits outside the try, so a denied caller gets an exception with no
	 * failure audit. The return value is always 0; failure is reported only by exception.
	 */
	@Override
	public int changeCertificateAlias(KLMUserSession user, String oldAlias,
			String newAlias) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "changeCertificateAlias");
		this.authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().changeCertificateAlias(
					oldAlias, newAlias);
			auditSuccess("create", "changeCertificateAlias",
					"Changed the Alias from - " + oldAlias + " to " + newAlias);
			debug.serviceExit("klmapi", CLASS_NAME,
					"Changed the Alias from - " + oldAlias + " to " + newAlias);
		} catch (KLMException e) {
			auditFailure("create", "changeCertificateAlias",
					"Failed to get the change the alias - " + oldAlias, e);
			throw e;
		}
		return 0;
	}

	/**
	 * The handler derives the new alias from newAliasPrefix, so the audit text records only the
	 * old alias.
	 */
	@Override
	public int renewKeyAlias(KLMUserSession user, String oldAlias,
			String newAliasPrefix) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "renewKeyAlias");
		this.authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().renewKeyAlias(oldAlias,
					newAliasPrefix);
			auditSuccess("create", "renewKeyAlias", "Changed the Alias for - "
					+ oldAlias);
			debug.serviceExit("klmapi", CLASS_NAME,
					"Changed the Alias for - " + oldAlias);
		} catch (KLMException e) {
			auditFailure("create", "renewKeyAlias",
					"Failed to get the change the alias - " + oldAlias, e);
			throw e;
		}
		return 0;
	}

	/**
	 * The type string is passed through as is, for the handler to decide which kind of object
	 * oldUUID names.
	 */
	@Override
	public int renewUUID(KLMUserSession user, String type, String oldUUID)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "renewUUID");
		this.authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().renewUUID(type, oldUUID);
			auditSuccess("create", "renewUUID", "Changed the UUID for - "
					+ oldUUID);
			debug.serviceExit("klmapi", CLASS_NAME,
					"Changed the UUID for - " + oldUUID);
		} catch (KLMException e) {
			auditFailure("create", "renewUUID",
					"Failed to get the change the UUID - " + oldUUID, e);
			throw e;
		}
		return 0;
	}

	@Override
	public int changeName(KLMUserSession user, String type, String oldName,
			String newName) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "changeName");
		this.authService.checkPermission(user, KLMOperation.Key_Update, null);

		try {
			ConflictResolutionHandler.getInstance().changeName(type, oldName,
					newName);
			auditSuccess("create", "changeName", "Changed the name from - "
					+ oldName + " to " + newName);
			debug.serviceExit("klmapi", CLASS_NAME,
					"Changed the name from - " + oldName + " to " + newName);
		} catch (KLMException e) {
			auditFailure("create", "changeName",
					"Failed to change the name - " + oldName, e);
			throw e;
		}
		return 0;
	}

	/**
	 * Success is not audited; only a failure is, under action "create". The handler's list is cast
	 * unchecked, so an element of another type fails only when the caller reads it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ConflictChange> getChangeHistory(KLMUserSession user)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getChangeHistory");
		this.authService.checkPermission(user, KLMOperation.Key_List, null);

		List<?> changes = null;
		try {
			changes = ConflictResolutionHandler.getInstance()
					.getChangeHistory();
			debug.serviceExit("klmapi", CLASS_NAME,
					"get change history sucessful");
		} catch (KLMException e) {
			auditFailure("create", "getChangeHistory",
					"Failed to get change history", e);
			throw e;
		}
		return (List<ConflictChange>) changes;
	}
	/**
	 * Needs Key_List and returns the full path of the written file. Any exception, whether from
	 * the data-folder lookup, JSON parsing or I/O, is audited and rewrapped as a KLMException
	 * carrying its localized message.
	 */
	@Override
    public String saveConflictReport(KLMUserSession user, String reqBody) throws KLMException {
        String conflictFileName = null;
        debug.serviceEntry("klmapi", CLASS_NAME,
				"saveConflictReport");
		this.authService.checkPermission(user, KLMOperation.Key_List, null);
        try {
        	String fileFolder =  TKLMUtil.getDataFolderPath();
    		// The name changes only once per second. FileWriter replaces an existing file of the
    		// same name, so two saves within one second leave only the later report.
    		conflictFileName = fileFolder + File.separatorChar + createConflictFileName();
        	File conflictFile = new File(conflictFileName);
        	String fileContent = getConflictTextForCSVFile(reqBody);
        	FileWriter writer = new FileWriter(conflictFile);
            writer.write(fileContent);
            writer.close();
        } catch (Exception ex) {
            auditFailure("execute", "saveConflictReport", "Failed to Save Cconflict report", ex);
            throw new KLMException(ex.getLocalizedMessage());
        }
        debug.serviceExit("klmapi", CLASS_NAME,
                "saveConflictReport");
        return conflictFileName;
    }
	/**
	 * The pattern yyyyMMddHHmmssZ gives 14 digits followed by the default zone's offset, for
	 * example 14 digits plus "+0100", which yields joinbackConflict_<14 digits>+0100.csv.
	 */
	private String createConflictFileName() throws KLMException {
		String fileName = null;
    	Date startTimestamp = new Date();
		// A new formatter on each call means no SimpleDateFormat instance is ever shared between
		// threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String strTime = formatter.format(startTimestamp);
		fileName = JOINBACK_CONFLICT_FILENAME_PREFFIX + "_" + strTime
				+ JOINBACK_CONFLICT_FILENAME_SUFFIX;
		debug.trace("klmapi", CLASS_NAME,
	                "createConflictFileName", "fileName : "
	                        + fileName);
		return fileName;
	}
	/**
	 * Parses into an OrderedJSONObject so that report sections follow the request's key order.
	 * Malformed JSON surfaces as an IOException, which saveConflictReport rewraps.
	 */
	private String getConflictTextForCSVFile(String reqBody) throws IOException {
		debug.entry("klmapi", CLASS_NAME, "getConflictTextForCSVFile");
		OrderedJSONObject request = OrderedJSONObject.parse(reqBody);
		String text = printJSONOrderedObject(request);
		debug.exit("klmapi", CLASS_NAME, "getConflictTextForCSVFile");
		return text;
	}
	@SuppressWarnings({ "unchecked", "unused" })
	private static String printJSONOrderedObject(OrderedJSONObject reqBody) {
		debug.entry("klmapi", CLASS_NAME, "printJSONOrderedObject");
		StringBuilder builder = new StringBuilder();
		ArrayList<String> paramNames = getJSONParams(reqBody);
		for (String param : paramNames) {

			Object paramValue = reqBody.get(param);

			if (paramValue instanceof JSONArray) {
				if(param.equalsIgnoreCase("klmClientConflicts")){
					builder.append("Client Conflicts\n");
					builder.append("clientUuid,clientName\n");

				}else if(param.equalsIgnoreCase("klmDeviceConflicts")){
					builder.append("Device Conflicts\n");
					builder.append("DeviceUUID,SerialName\n");

				}else if(param.equalsIgnoreCase("klmCertificateConflicts")){
					builder.append("Certificate Conflicts\n");
					builder.append("certAlias,certUuid\n");

				}else if(param.equalsIgnoreCase("klmKeyConflicts")){
					builder.append("Key Conflicts\n");
					builder.append("keyAlias,keyUuid\n");

				}else if(param.equalsIgnoreCase("klmGroupConflicts")){
					builder.append("KeyGroup Conflicts\n");
					builder.append("groupName,groupUuid\n");

				}else if(param.equalsIgnoreCase("deleteConflicts")){
					builder.append("delete Conflicts\n");
					builder.append("type,attributes\n");

				}

				JSONArray jsonArray = (JSONArray) paramValue;
				for(int i = 0; i < jsonArray.size(); i++){
					Object value = jsonArray.get(i);
					if(value instanceof JSONObject){

							JSONObject jsonObj = (JSONObject)value;
							ArrayList<String> innerParamNames = getJSONParams((JSONObject) value);
							// Values are written in the element's key-set order, so they line up
							// under the column row only when the element's keys come in that
							// order.
							for (String innerParam : innerParamNames) {
									builder.append(jsonObj.get(innerParam) + ",");
							}
							builder.append("\n");

					}else if(value instanceof String){

					}

				}
			}

			builder.append("\n");
		}
		debug.exit("klmapi", CLASS_NAME, "printJSONOrderedObject");
		return builder.toString();

	}

	@SuppressWarnings("rawtypes")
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
