/*
 * Serves REST endpoints under v1/ckms/deviceGroupsExport that export a device group to a file,
 * list export files in a directory, delete one, list export/import history and show the summary of
 * a past operation or of an export file. Every handler resolves paths against the file-browse path
 * when one is set and against the data folder otherwise, unmasks client paths before passing them
 * to ExportService, and masks file paths again before returning them. Summaries are reduced to
 * item counts by readImportKeyGroupManifest, which relies on getSplittedList to parse the
 * manifest's bracketed key=value lists.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.sklm.server.export.Export;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.ExportService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("v1/ckms/deviceGroupsExport")
public class ExportResource extends APIResource {
	
	/**
	 * Resolved at runtime from the instance's class, so debug entry, exit and trace lines carry
	 * the name of the concrete class.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	private static String CODE = "code";
	private static String EXPORT_ID = "export_id";
	private static String EXPORT_IMPORT_ID = "export_import_id";
	private static String EXPORTED_FILE = "exported_file";
	private static String DEVICE_GROUP = "device_group";
	private static String EXPORT_CREATED = "export_created";
	private static String DESCRIPTION = "description";
	private static String OPERATION = "operation"; 
	private static String OPERATION_CODE = "operation_code";
	private static String OP_START_TIME = "op_start_time";
	private static String OP_END_TIME = "op_end_time";
	private static String OP_STATUS = "op_status";
	private static String STATUS = "status";
	
	
	/**
	 * Manifest keys whose values are bracketed lists of alternating key=value pairs;
	 * readImportKeyGroupManifest turns each one into an item count.
	 */
	private static String MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST  = "KEYGROUP_DEVICES_LIST";
	private static String MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST  = "KEYGROUP_KEYS_LIST";
	private static String MANIFEST_ATTRIBUTE_EXPORT_KG_CERT_LIST  = "KEYGROUP_CERT_LIST";
	private static String MANIFEST_ATTRIBUTE_EXPORT_KG_LTOKEYGROUP_LIST  = "KEYGROUP_LTOKEYGROUP_LIST";

	
	/**
	 * Output keys for the counts that readImportKeyGroupManifest adds to a summary.
	 */
	private static String DEVICES  = "devices";
	private static String KEYS  = "keys";
	private static String CERTIFICATES  = "certificates";
	private static String LTO_KEY_GROUP  = "lto_key_groups";
	private static String ITEMS  = "items";
	
	OrderedJSONObject error = null;
	ExportService exportService = null;
	/**
	 * Message IDs and resource keys resolved through resource.getFormattedString; EXPORT and
	 * IMPORT give the localized operation labels in the history list.
	 */
	private static final String EXPORT_SUCCESSFUL = "CTGKM2904I"; 
	private static final String EXPORT_RESULT_UNKNOWN = "CTGKM2905I"; 
	private static final String EXPORT_UNSUCCESSFUL = "CTGKM2906I"; 
	private static final String INVALID_PASSWORD_LENGTH = "tklm.commands.description.backupPassword.invalid";
	private static final String EXPORT_FILE_DELETED_SUCCESSFULLY = "CTGKM2924E";
	private static final String EXPORT_FILE_DELETION_UNSUCCESSFUL = "CTGKM2925E";
	private static final String EXPORT = "CTGKM2929I";
	private static final String IMPORT = "CTGKM2928I";
	private PropertyResource labels = null;
	private String tklmDataFolderPath = null;

	/**
	 * The only body keys exportRun accepts; the request is checked against this list before any
	 * value is read.
	 */
	private static final ArrayList<String> ExportValidParamNames;
    static {
    	ExportValidParamNames = new ArrayList<String>(); 
    	ExportValidParamNames.add("name"); 
    	ExportValidParamNames.add("exportDirectory"); 
    	ExportValidParamNames.add("password");  
    	ExportValidParamNames.add("description"); 
    }

	/**
	 * Obtains the export service from ServiceFactory once per resource instance, after the base
	 * class has set up headers, servlet context and request.
	 */
	public ExportResource(@Context HttpHeaders headers, @Context ServletContext servletContext,
			@Context HttpServletRequest req) throws KLMException {
		super(headers, servletContext, req);
		exportService = ServiceFactory.getExportService();
		labels = new PropertyResource();
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({ 
			@SwaggerParam(name="name"), 
			@SwaggerParam(name="password"), 
			@SwaggerParam(name="description", required=false), 
			@SwaggerParam(name="exportDirectory", required=false)
		})
	@SwaggerDescription(tag="tag.deviceGroup")
	public Response exportRun(OrderedJSONObject reqBody) {
		// Runs in a fixed order: authenticate, check parameter names and values, resolve and
		// confine the target directory, check the password policy, then export; each stage returns
		// its own JSON response on failure.
		final String METHOD_NAME = "exportRun";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();
		String dirPath = null;

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		String keyGroupName;
		String password;
		String description;
		
		// Any KLMException raised while reading or validating the inputs becomes a code "2"
		// "Invalid input parameters !" reply, still sent as a success response.
		try {
		validateRequestParameterNames(reqBody, ExportValidParamNames);

		keyGroupName = getParameterStringRequiredNonBlank(reqBody, "name");
		String exportDir = getParameterValue(reqBody, "exportDirectory");

		try {
			tklmDataFolderPath = TKLMUtil.getDataFolderPath();
		} catch (Exception e) {
			handleException(e, METHOD_NAME, "error", "CTGKM0233E");
		}
		
		String browserPath = TKLMUtil.getFileBrowsePath();

		// The target is the browse path or the data folder, with exportDir appended when given;
		// for example browse path /opt/browse and exportDir exp give /opt/browse/exp.
		if(browserPath!=null){
			if (exportDir != null && !exportDir.equals("")) {
				dirPath = browserPath + File.separatorChar + exportDir;
			}else{
				dirPath = browserPath;
			}
		}else{
			if(exportDir!=null && !exportDir.equals("")){
				dirPath = tklmDataFolderPath + File.separatorChar + exportDir;
			}else{
				dirPath = tklmDataFolderPath;
			}
		}
		// Only a client-supplied subdirectory can leave the base, so the check runs just then, on
		// the unmasked form; exportDir ../x under /opt/browse canonicalizes to /opt/x and is
		// refused with code "2".
		if (exportDir != null && !exportDir.equals("")) {
			String baseDir = (browserPath != null) ? browserPath : tklmDataFolderPath;
			if (!isPathWithinFolder(baseDir, SKLMDataPathMaskHandler.getInstance().unmask(dirPath))) {
				result.put(CODE, "2");
				result.put(STATUS, "Invalid input parameters !");
				return Util.successResponse(result, locale);
			}
		}
		password = getParameterStringRequiredNonBlank(reqBody, "password");
		description = getParameterString(reqBody, "description");

		} catch (KLMException e) {
			result.put(CODE, "2");
			result.put(STATUS, "Invalid input parameters !");
			return Util.successResponse(result, locale);
		}

		// A policy violation returns the first ten characters of the localized message as the code
		// and the full message as the status.
		if (password != null) {
			try {
				PasswordPolicyAuthority.getInstance().validate(password);
			} catch (PasswordPolicyAuthorityException e) {
				OrderedJSONObject error = new OrderedJSONObject();
				error.put(CODE, e.getMessage(locale).substring(0, 10));
				error.put(STATUS, e.getMessage(locale));
				return Util.successResponse(error, locale);
			}
		}

		try {
			// The group name is upper-cased before export; status 0 maps to success plus
			// messageId, 1 to unsuccessful, -1 to unknown, and any other value leaves the result
			// object empty.
			int status = exportService.export(userSession, keyGroupName.toUpperCase(), SKLMDataPathMaskHandler.getInstance().unmask(dirPath), password, description);
			if(status == 0){
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(EXPORT_SUCCESSFUL, null));
				result.put("messageId", EXPORT_SUCCESSFUL);
			}else if(status == 1){
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(EXPORT_UNSUCCESSFUL, null));
			}else if(status == -1){
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(EXPORT_RESULT_UNKNOWN, null));
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			result.put(CODE, "3");
			result.put(STATUS, resource.getFormattedString(EXPORT_UNSUCCESSFUL, null));
			return Util.successResponse(result, locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParam(name = "exportDirectory")
	@SwaggerDescription(tag="tag.deviceGroup")
	public Response listExportFilesInADirectory(){
		// Builds one JSON entry per export file found in the resolved directory; the reply body is
		// the bare array and the total travels in the range header value.
		final String METHOD_NAME = "listExportFilesInADirectory";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String headerValue = "";
		String dirPath = null;
	
		int totalCount = 0;
	    
	    JSONObject resultJSON = new JSONObject();
	    JSONArray resultArr = new JSONArray();
		
		String exportDir = getParameterString(servletRequest, "exportDirectory");
		// Unmasked first, so both the data-folder test and the joined path use the real location.
		exportDir = SKLMDataPathMaskHandler.getInstance().unmask(exportDir);
		debug.trace("console", CLASS_NAME, METHOD_NAME, "exportDir is : "+ exportDir);

		try {
			tklmDataFolderPath = TKLMUtil.getDataFolderPath();
		} catch (Exception e) {
			handleException(e, METHOD_NAME, "error", "CTGKM0233E");
		}

		String browserPath = TKLMUtil.getFileBrowsePath();

		File fileToCheck = new File(exportDir);

		// An exportDir already inside the data folder is used as given; otherwise it is appended
		// to the browse path or data folder and set to null if it canonicalizes outside that base.
		// No exportDir means the base itself.
		try {
			if (browserPath != null) {
				if (exportDir != null && !exportDir.equals("")) {
					if(!TKLMUtil.isFileWithinDataFolderPath(fileToCheck)) {
						dirPath = browserPath + File.separatorChar + exportDir;
						if (!isPathWithinFolder(browserPath, dirPath)) {
							dirPath = null;
						}
					} else {
						dirPath = exportDir;
					}
				} else {
					dirPath = browserPath;
				}
			} else {
				if (exportDir != null && !exportDir.equals("")) {
					if(!TKLMUtil.isFileWithinDataFolderPath(fileToCheck)) {
						dirPath = tklmDataFolderPath + File.separatorChar + exportDir;
						if (!isPathWithinFolder(tklmDataFolderPath, dirPath)) {
							dirPath = null;
						}
					} else {
						dirPath = exportDir;
					}
				} else {
					dirPath = tklmDataFolderPath;
				}
			}
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
		}
		
		exportDir = dirPath;

		debug.trace("console", CLASS_NAME, METHOD_NAME, "exportDir2 is : "+ exportDir);
		// With no usable directory nothing is listed and the reply is an empty array with an empty
		// header value.
		if(exportDir != null && !exportDir.equals("null") && exportDir.length() > 0){
		    try{
		        Collection<Export> exportFilesList = exportService.getExportFilesInADirectory(userSession, exportDir);
		        totalCount = exportFilesList.size();
		        for (Export exportFile : exportFilesList) {
				    OrderedJSONObject result = new OrderedJSONObject();
				    result.put(EXPORT_ID, escapeHtmlCharacters(exportFile.getUuid()));
				    // The file path is masked before it goes back to the client, while the other
				    // text fields are HTML-escaped.
				    result.put(EXPORTED_FILE, SKLMDataPathMaskHandler.getInstance().mask(exportFile.getInfo().getPath()));
				    result.put(DEVICE_GROUP, escapeHtmlCharacters(exportFile.getKeyGroupInfo().getName()));
				    result.put(EXPORT_CREATED, escapeHtmlCharacters(exportFile.getInfo().getCreatedBy()));
				    result.put(DESCRIPTION, escapeHtmlCharacters(exportFile.getInfo().getDescription()));
				    resultArr.add(result);
			    }
		        // The incoming Range header is echoed with the total appended, e.g. "items=0-9"
		        // and 3 files give "items=0-9/3"; without the header, getHeader returns null and
		        // the text begins with "null".
		        headerValue = servletRequest.getHeader("Range") + "/"+ String.valueOf(totalCount);
		        resultJSON.put(ITEMS, resultArr);
		    } catch(KLMException e){
		    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
				return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		    }
		}
	    debug.exit("server", CLASS_NAME, METHOD_NAME);
	    return Util.successGUIResponse(resultArr.toString(), locale, headerValue);
	}
	
	@DelModRestricted
	@DELETE
	@Path("deleteExportFile")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParam(name = "exportFilePath", required="true")
	@SwaggerDescription(tag="tag.deviceGroup")
	public Response deleteExportFile(@Context UriInfo info) throws KLMException {
		// Restricted by @DelModRestricted and guarded by authentication; the path arrives masked
		// in the query string and is unmasked for the service.
		final String METHOD_NAME = "deleteExportFile";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug
			.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		int status = 0;
		JSONObject resultJSON = new JSONObject();
		String exportFilePath = info.getQueryParameters().getFirst("exportFilePath");
		// When the parameter is missing, blank or the literal "null", no deletion is tried, status
		// stays 0 and the reply is a 404 with an empty object.
		if (exportFilePath != null && !exportFilePath.equals("null") && exportFilePath.length() > 0) {
			try {
				status = exportService.deleteExportFile(userSession, SKLMDataPathMaskHandler.getInstance().unmask(exportFilePath));
				String statusMessage = "";
				// Only status 1 counts as deleted; both messages quote the path as the client sent
				// it, still masked.
				if(status == 1){
					Object[] args = { exportFilePath };
					statusMessage = resource.getFormattedString(EXPORT_FILE_DELETED_SUCCESSFULLY, args);					
				}else{
					Object[] args = { exportFilePath };
					statusMessage = resource.getFormattedString(EXPORT_FILE_DELETION_UNSUCCESSFUL, args);
				}
				resultJSON.put(CODE, "" + status);
				resultJSON.put(STATUS, statusMessage);
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
				return Util.errorResponse(200, Util.errorMessage(e, locale), locale);
			}
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// Success is sent as 204 and every other status as 404, both carrying the code/status
		// object.
		if(status == 1) {
			return Util.successResponse(204, resultJSON, locale);
		}else {
			return Util.errorGUIResponse(404, resultJSON, locale);
		}
	}
	
	@GET
	@Path("listExportImportHistory")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listExportImportHistory(){
		// Lists every recorded export and import operation, one entry each; failures from the
		// service come back as an error body with HTTP 200.
		final String METHOD_NAME = "listExportImportHistory";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String headerValue = "";
		int totalCount = 0;
		
	    JSONObject resultJSON = new JSONObject();
	    JSONArray resultArr = new JSONArray();
		
		try {
			Collection<KMTExportKeyGroup> exportImportHistory = exportService.getAllExportKeyGroupOperationEntries(userSession);
			totalCount = exportImportHistory.size();
			if(totalCount > 0){
				for (KMTExportKeyGroup exportImportOperation : exportImportHistory) {

					OrderedJSONObject result = new OrderedJSONObject();
					result.put(EXPORT_ID, escapeHtmlCharacters(exportImportOperation.getExportUUID()));
					result.put(EXPORTED_FILE, escapeHtmlCharacters(SKLMDataPathMaskHandler.getInstance().mask(exportImportOperation.getFileName())));
					result.put(DEVICE_GROUP, escapeHtmlCharacters(exportImportOperation.getDeviceType()));
					result.put(DESCRIPTION, escapeHtmlCharacters(exportImportOperation.getDescription()));
					// Operation code 0 is shown with the export label and any other code with the
					// import label; the raw code is also kept under operation_code.
					result.put(OPERATION, (exportImportOperation.getOperation() == 0 ? resource.getFormattedString(EXPORT, null):resource.getFormattedString(IMPORT, null)));
					result.put(OP_START_TIME, formatDateValue(exportImportOperation.getStartTime()));

					// An operation without an end time has no op_end_time key at all.
					if(exportImportOperation.getEndTime() != null){
						result.put(OP_END_TIME, formatDateValue(exportImportOperation.getEndTime()));
					}
					result.put(OP_STATUS, exportImportOperation.getStatus());
					result.put(OPERATION_CODE, ""+exportImportOperation.getOperation());
					// The UUID and start time in milliseconds are concatenated so repeated
					// operations on the same export get distinct ids, e.g. UUID abc started at
					// 1000 gives "abc1000".
					result.put(EXPORT_IMPORT_ID,  ""+exportImportOperation.getExportUUID()+exportImportOperation.getStartTime().getTime());
					resultArr.add(result);
				}
				resultJSON.put(ITEMS, resultArr);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(200, Util.errorMessage(e, locale), locale);
		}
		
		headerValue = servletRequest.getHeader("Range") + "/"+ String.valueOf(totalCount);
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successGUIResponse(resultArr.toString(), locale, headerValue);
	}
	
	@GET
	@Path("viewSummmaryExportImportKeyGroup")
	@Produces(MediaType.APPLICATION_JSON)
	public Response viewSummmaryExportImportKeyGroup(){
		// Looks up one recorded operation by the exportUUID query parameter and returns it in a
		// one-element array, with item counts added from its stored manifest summary.
		final String METHOD_NAME = "viewSummmaryExportImportKeyGroup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		JSONObject resultJSON = new JSONObject();
	    JSONArray resultArr = new JSONArray();
		
		
		String exportUUID = getParameterString(servletRequest, "exportUUID");

		KMTExportKeyGroup exportImportSummary;
		try {
			exportImportSummary = exportService.getSummary(userSession, exportUUID);
			OrderedJSONObject result = new OrderedJSONObject();

			// When no record is found, an empty object is still placed in the array.
			if(exportImportSummary != null){
				result.put(EXPORTED_FILE, escapeHtmlCharacters(SKLMDataPathMaskHandler.getInstance().mask(exportImportSummary.getFileName())));
				result.put(DEVICE_GROUP, escapeHtmlCharacters(exportImportSummary.getDeviceType()));
				result.put(DESCRIPTION, escapeHtmlCharacters(exportImportSummary.getDescription()));
				// Unlike the history list, the labels here are the fixed English words and the
				// times are plain toString values, with an empty end time when none is recorded.
				result.put(OPERATION, (exportImportSummary.getOperation() == 0 ? "Export":"Import"));
				result.put(OPERATION_CODE, ""+ exportImportSummary.getOperation());
				result.put(OP_START_TIME, exportImportSummary.getStartTime().toString());
				result.put(OP_END_TIME, (exportImportSummary.getEndTime() == null? "":exportImportSummary.getEndTime().toString()));
				result.put(OP_STATUS, exportImportSummary.getStatus());

				// The stored summary is JSON text; it is parsed and only its manifest lists are
				// read, as counts.
				if(exportImportSummary.getSummary() != null){
					JSONObject summaryObj = JSONObject.parse(exportImportSummary.getSummary());	            	
					readImportKeyGroupManifest(summaryObj, result);
				}
			}
			resultArr.add(result);
			
			resultJSON.put(ITEMS, resultArr);
		} catch (KLMException e) {
			// A message ID containing SQLDataException is answered with HTTP 500 and message
			// CTGKM2928E; other KLMExceptions get HTTP 200 with the error, and a parse IOException
			// likewise.
			if(e.getMessageID().contains("SQLDataException")){
				return Util.errorResponse(500, Util.errorMessage("CTGKM2928E", resource.getString("CTGKM2928E")), locale);
			}
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(200, Util.errorMessage(e, locale), locale);
		} catch (IOException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
			return Util.errorResponse(200, e, locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successGUIResponse(resultArr.toString(),locale,"");
	}
	
	@POST
	@Path("viewSummaryOfExportFileInADirectory")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
			@SwaggerParam(name="exportFilePath"),
			@SwaggerParam(name="password")
		})
	@SwaggerDescription(tag="tag.deviceGroup")
	public Response viewSummaryOfExportFileInADirectory(OrderedJSONObject reqBody) throws KLMException, IOException {
		// Reads the summary of an export file by path and password, adds manifest counts, and
		// returns it inside an object under the items key instead of as a bare array.
		final String METHOD_NAME = "viewSummaryOfExportFileInADirectory";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		String headerValue = "";
		int totalCount = 0;
		
	    JSONObject resultJSON = new JSONObject();
	    JSONArray resultArr = new JSONArray();
		
		// Both parameters are required non-blank; the extra path test below also refuses the
		// literal text "null".
		String exportFilePath = getParameterStringRequiredNonBlank(reqBody, "exportFilePath");
		String password = getParameterStringRequiredNonBlank(reqBody, "password");

    	if(exportFilePath != null && !exportFilePath.equals("null") && exportFilePath.length() > 0){
		    try{
		        JSONObject exportImportSummary = exportService.getSummaryOfAnExportFile(userSession, SKLMDataPathMaskHandler.getInstance().unmask(exportFilePath), password);
		        OrderedJSONObject result = new OrderedJSONObject();

				if(exportImportSummary != null){
		        	// Counts are computed into result and then merged into the service's summary
		        	// object, so they sit beside its original manifest keys.
		        	readImportKeyGroupManifest(exportImportSummary,result);
		        	exportImportSummary.putAll(result);
				}
		        resultArr.add(exportImportSummary);
		        resultJSON.put(ITEMS, resultArr);
		    }catch(KLMException e){
		    	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage(), e);
				return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		    }
		}
		// totalCount is never updated here, so the header value always ends in "/0".
		headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successGUIResponse(resultJSON.toString(), locale, headerValue);
	}
	
	@SuppressWarnings("unchecked")
	private void readImportKeyGroupManifest(JSONObject summaryObj,OrderedJSONObject result){
		String devicesList = (String) summaryObj.get(MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST);
		if(devicesList != null){
			List<String> splittedList = getSplittedList(devicesList, "uuid", "clientName");
			result.put(DEVICES, splittedList.size()/2);
		}
		String keysList = (String) summaryObj.get(MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST);
		if(keysList != null){
			List<String> splittedList = getSplittedList(keysList, "uuid", "alias");
			result.put(KEYS, splittedList.size()/2);
		}
		String certsList = (String) summaryObj.get(MANIFEST_ATTRIBUTE_EXPORT_KG_CERT_LIST);
		if(certsList != null){
			List<String> splittedList = getSplittedList(certsList, "uuid", "alias");
			result.put(CERTIFICATES, splittedList.size()/2);
		}
		String ltoKeyGroupList = (String) summaryObj.get(MANIFEST_ATTRIBUTE_EXPORT_KG_LTOKEYGROUP_LIST);
		if(ltoKeyGroupList != null){
			List<String> splittedList = getSplittedList(ltoKeyGroupList, "uuid", "name");
			result.put(LTO_KEY_GROUP, splittedList.size()/2);
		}
	}
	
	/**
	 * Both paths are made canonical, resolving "..", "." and links, and compared by whole path
	 * elements, so /data/exp is within /data but /data2 is not; a null argument or a
	 * canonicalization error answers false.
	 */
	private static boolean isPathWithinFolder(String baseDir, String path) {
		if (baseDir == null || path == null) {
			return false;
		}
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Parses text such as "[uuid=abc, clientName=dev1, uuid=def, clientName=dev2]" into values
	 * alternating between key1 and key2, here [abc, dev1, def, dev2]; "[]" gives an empty list.
	 */
	private static List<String> getSplittedList(String list, String key1, String key2){
		List<String> splitList = new ArrayList<>();
		
		// Assumes at least two characters; the value part of each entry starts at the key length
		// plus one, skipping the key and '='.
		list = list.substring(1, list.length()-1); // trim first and last '[' ']'
		int i = 0;
		while(true){
			String str;
			int index;
			// Even steps read a key1 value, which must be followed by a comma; when none is left
			// the loop ends, so a trailing key1 entry with no partner is dropped.
			if(i%2 == 0){
				index = list.indexOf(",");
				if( index == -1){
					break;
				}
				str = list.substring(key1.length()+1, index);
				splitList.add(str);
				// Skips the comma and the following space; entries are expected to be separated by
				// exactly ", ".
				list = list.substring(index+2);
			}else{
				// Odd steps read a key2 value; with no further comma the value runs to the end,
				// e.g. "clientName=dev2" yields dev2, and the loop stops once nothing follows.
				index = list.indexOf(",");
				if(index == -1){
					index = list.length();
				}
				str = list.substring(key2.length()+1, index);
				splitList.add(str);
				if((index+2)>list.length()){
					break;
				}else{
					list = list.substring(index+2);
				}
			}
			i = i+1;
		}
		
		return splitList;
	}
}
