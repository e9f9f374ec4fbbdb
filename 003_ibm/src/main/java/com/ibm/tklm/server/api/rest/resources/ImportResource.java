/*
 * Exposes REST POST endpoints that import device-group export files, list conflicts between an
 * export file and existing objects, and write those conflicts to a CSV report. Every endpoint
 * follows the same order: verify authentication, check the JSON body's parameter names and
 * required values, reject paths not ending in .exp, unmask the path, then call the shared
 * ImportService. Each endpoint turns the service's integer status or conflict object into a JSON
 * body with code and status fields. createConflictResponse flattens an ImportConflicts result into
 * JSON arrays for keys, certificates, devices and key groups. Validation failures always return
 * HTTP 400, while service failures return 200 or 500 depending on the endpoint.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.audit.ResourceInfo;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.api.ImportService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/*
 * ImportResource is the REST API resource class to support importing device groups.
 *
 */
@Path("v1/ckms/deviceGroupsImport")
public class ImportResource extends APIResource {
    /**
     * Fully qualified class name, passed to every debug entry, trace and exit call so that log
     * lines identify this resource.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();

    /**
     * JSON keys used by all endpoints. CODE holds the numeric service status, or a message ID on
     * the importRun exception path, and STATUS holds the localized message text.
     */
    private static String CODE = "code";
    private static String STATUS = "status";

    OrderedJSONObject error;
    /**
     * Obtained once per resource instance from ServiceFactory. Every endpoint below hands its
     * import, conflict scan or CSV export to this service.
     */
    ImportService importService = ServiceFactory.getImportService();
    
    /**
     * Message keys resolved through resource.getFormattedString to build the localized STATUS
     * text. The import endpoints map service status codes onto these three keys.
     */
    private static final String IMPORT_SUCCESSFUL = "CTGKM2908I";
  	private static final String IMPORT_RESULT_UNKNOWN = "CTGKM2909I";
  	private static final String IMPORT_UNSUCCESSFUL = "CTGKM2910I";
  	
  	/**
  	 * The successful-export key is formatted with one argument, the derived CSV report path. The
  	 * other keys here are formatted with null arguments.
  	 */
  	private static final String EXPORT_TO_CSV_FILE_SUCCESSFUL = "CTGKM2911I";
  	private static final String EXPORT_TO_CSV_FILE_UNSUCCESSFUL = "CTGKM2912I";
  	/**
  	 * Key for the message thrown when the supplied path lacks the .exp suffix. Only importRun uses
  	 * this constant; the other endpoints pass the same literal key directly.
  	 */
  	private static final String IMPORT_FILE_EXTENSION_NOT_VALID = "CTGKM2913I";
  	
  	/**
  	 * Allowed top-level names for the request bodies of importRun, importConflicts and
  	 * saveImportConflictsToCSVFile. validateRequestParameterNames is called with this list, and
  	 * its KLMException is mapped to HTTP 400.
  	 */
  	private static final ArrayList<String> ImportValidParamNames = new ArrayList<String>();
    static {
    	
    	ImportValidParamNames.add("importFilePath");
    	ImportValidParamNames.add("password");
    	ImportValidParamNames.add("ignoreDeviceGroupConflict");
    }
    
    /**
     * Allowed names for importWithNewDeviceGroupName, where newDeviceGroupName takes the place of
     * ignoreDeviceGroupConflict.
     */
    private static final ArrayList<String> ImportNewDeviceGroupNameValidParamNames = new ArrayList<String>();
    static {
    	
    	ImportNewDeviceGroupNameValidParamNames.add("importFilePath");
    	ImportNewDeviceGroupNameValidParamNames.add("password");
    	ImportNewDeviceGroupNameValidParamNames.add("newDeviceGroupName");
    }

    public ImportResource(@Context HttpHeaders hh, @Context ServletContext c, @Context HttpServletRequest r)
                    throws KLMException {
        // The injected headers, servlet context and request go to APIResource, which supplies the
        // debug, resource, locale and userSession members used below.
        super(hh, c, r);
    }
    
	/**
	 * Imports an export file, optionally with ignoreDeviceGroupConflict. Status 0 gives success
	 * text plus messageId, and -1 gives unknown-result text. Statuses 1, 2 and 3 give unsuccessful
	 * text. Any other value leaves result empty, yet a success response is still returned.
	 */
	@POST
    @RestrictAdministration
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    @SwaggerObject( {
        @SwaggerParam(name="importFilePath"),
        @SwaggerParam(name="password"),
        @SwaggerParam(name="ignoreDeviceGroupConflict", required=false)
        })
    @SwaggerDescription(tag = "tag.deviceGroup")
    public Response importRun(OrderedJSONObject reqBody) {
    	final String METHOD_NAME = "importRun";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject result = new OrderedJSONObject();
        String importFilePath;
        String password;
        // Stays false unless the optional parameter equals "true" ignoring case. For example,
        // "TRUE" sets it, while "yes", "1" or an absent parameter all leave it false.
        boolean ignoreDeviceGroupConflict = false;
        

        // authentication
        try {
			// Runs before any body parsing, so an unauthenticated caller gets the exception's
			// prepared response and never sees parameter errors.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
		}        

		try {

			// Names are checked before values, so a body with an unknown key fails here even if
			// the required values are present.
			validateRequestParameterNames(reqBody, ImportValidParamNames);
			// Both values are required and non-blank. A missing or blank value throws
			// KLMException, which the catch below turns into HTTP 400.
			importFilePath = getParameterStringRequiredNonBlank(reqBody, "importFilePath");
			password = getParameterStringRequiredNonBlank(reqBody, "password");
			// This optional value may be null, which is why the null check comes before the
			// case-insensitive comparison.
			String ignoreDeviceGroupConflictStr = getParameterStringNonBlank(reqBody, "ignoreDeviceGroupConflict");
			
			if ((ignoreDeviceGroupConflictStr != null) && (ignoreDeviceGroupConflictStr.equalsIgnoreCase("true")))
			{
				ignoreDeviceGroupConflict = true;
			}
			
			// only *.exp extension is supported. 
            if (!importFilePath.endsWith(".exp"))
            	throw new KLMException(
                        resource.getFormattedString(IMPORT_FILE_EXTENSION_NOT_VALID, null));

		} catch (KLMException e) {

			// Every validation failure ends here with HTTP 400, including the name check, the
			// required values and the extension check.
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}
		try {
			// The path from the request is unmasked before it reaches the service. Ordinary
			// outcomes come back as an int status, not as an exception.
			int status = importService.importKeyGroup(userSession, SKLMDataPathMaskHandler.getInstance().unmask(importFilePath), password, ignoreDeviceGroupConflict);
			
			if (status == 0)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_SUCCESSFUL, null));
				// Only the success branch adds messageId, which carries the same ID as
				// IMPORT_SUCCESSFUL.
				result.put("messageId", "CTGKM2908I");
			}else if (status == 1)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_UNSUCCESSFUL, null));
			}else if (status == -1)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_RESULT_UNKNOWN, null));
			}
			else if (status == 2)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_UNSUCCESSFUL, null));
			}
			else if (status == 3)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_UNSUCCESSFUL, null));
			}

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			// On a service exception, CODE holds the exception's message ID instead of a number.
			// The error response is sent with HTTP 200, so clients must read CODE rather than the
			// HTTP status.
			result.put(CODE, e.getMessageID());
			result.put(STATUS, e.getMessage(locale));
			return Util.errorResponse(HttpServletResponse.SC_OK, result, locale);
		}
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
	}
    
	/**
	 * Same flow as importRun, but imports under the group name given in newDeviceGroupName. The
	 * status mapping is identical except that no messageId is added. A service exception returns
	 * Util.errorMessage with HTTP 200, not a CODE/STATUS pair.
	 */
	@POST
    @RestrictAdministration
    @Path("importWithNewDeviceGroupName")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response importWithNewDeviceGroupNameRun(OrderedJSONObject reqBody) {
    	final String METHOD_NAME = "importWithNewDeviceGroupName";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject result = new OrderedJSONObject();
        String importFilePath;
        String newDeviceGroupName;
        String password;

        // authentication
        try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
		}        

		try {
			validateRequestParameterNames(reqBody, ImportNewDeviceGroupNameValidParamNames);
			importFilePath = getParameterStringRequiredNonBlank(reqBody, "importFilePath");
			password = getParameterStringRequiredNonBlank(reqBody, "password");
			// All three values are required, so an absent or blank newDeviceGroupName fails with
			// HTTP 400 before the service is called.
			newDeviceGroupName = getParameterStringRequiredNonBlank(reqBody, "newDeviceGroupName");
			
			// only *.exp extension is supported. 
            if (!importFilePath.endsWith(".exp"))
            	throw new KLMException(
                        resource.getFormattedString("CTGKM2913I", null));

		} catch (KLMException e) {

			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}
		try {
			// The new group name is passed through unchanged. Only the file path is unmasked.
			int status = importService.importKeyGroupWithNewDeviceGroupName(userSession, SKLMDataPathMaskHandler.getInstance().unmask(importFilePath), password, newDeviceGroupName);
			
			if (status == 0)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_SUCCESSFUL, null));
			}else if (status == 1)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_UNSUCCESSFUL, null));
			}else if (status == -1)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_RESULT_UNKNOWN, null));
			}
			else if (status == 2)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_UNSUCCESSFUL, null));
			}
			else if (status == 3)
			{
				result.put(CODE, status);
				result.put(STATUS, resource.getFormattedString(IMPORT_UNSUCCESSFUL, null));
			}
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			// Unlike importRun, the body here comes from Util.errorMessage, not from the CODE and
			// STATUS fields.
			return Util.errorResponse(HttpServletResponse.SC_OK,
					Util.errorMessage(e, locale), locale);
		}
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
	}
    
	/**
	 * Asks the service for conflicts between the export file and existing objects, without
	 * performing an import. The conflicts are returned as JSON, and a "create" audit event is
	 * recorded on success.
	 */
	@DelModRestricted
    @POST
    @RestrictAdministration
    @Path("importConflicts")
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerObject( {
        @SwaggerParam(name="importFilePath"),
        @SwaggerParam(name="password")
        })
    @SwaggerDescription(tag = "tag.deviceGroup")
    public Response provideImportConflict(OrderedJSONObject reqBody) {

    	final String METHOD_NAME = "getImportConflict";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject result = new OrderedJSONObject();
        String importFilePath;
        String password;

        // authentication
        try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
		}

        try {
                // Reuses the importRun name list, so ignoreDeviceGroupConflict passes the name
                // check even though this method never reads it.
                validateRequestParameterNames(reqBody, ImportValidParamNames);
                importFilePath = getParameterStringRequiredNonBlank(reqBody, "importFilePath");
                password = getParameterStringRequiredNonBlank(reqBody, "password");
                
                // only *.exp extension is supported.
                if (!importFilePath.endsWith(".exp"))
                	throw new KLMException(
                            resource.getFormattedString("CTGKM2913I", null));
                
        } catch (KLMException e) {
                return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
                                Util.errorMessage(e, locale), locale);
        }
        try {
                ImportConflicts importConflicts = importService.getImportKeyGroupConflicts(userSession, SKLMDataPathMaskHandler.getInstance().unmask(importFilePath), password);
                
                // Fills result in place. The audit entry below embeds the finished JSON, so this
                // call must come first.
                createConflictResponse(importConflicts, result);
                // The audit text holds the path as received, before unmasking, and the conflict
                // JSON. The password is not included.
                APIUtil.auditResourceMgmtEventSuccess2(
            			this,
            			"create",
            			new ResourceInfo("importKeyGroup", "Imported File - "
            					+ importFilePath + " \nimportConflicts=\n" + result, "file"));
        }catch (KLMException e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
                e.printStackTrace();
                // Service failures on this endpoint map to HTTP 500, unlike the 200 used by the
                // import endpoints.
                return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                Util.errorMessage(e, locale), locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
}
    
    /**
     * create the import conflict response.
     */
    @SuppressWarnings("unchecked")
	private void createConflictResponse(ImportConflicts importConflicts,
                    OrderedJSONObject responseObj) {

            // CODE is 0 when conflicts exist and 1 when there are none; in the second case no
            // arrays are added at all. For example, a file with no clashes yields just {code: 1}.
            responseObj.put(CODE, (importConflicts.hasConflicts()) ? 0 : 1);
            if (importConflicts.hasConflicts()) {

                    // Each category is tested separately, and only categories that report
                    // conflicts add fields. Within a category, a null list is skipped, so its
                    // field is absent. A non-null empty list still produces an empty array.
                    if (importConflicts.getKeyConflicts().hasConflicts()) {
                            List<String> keyIdList = importConflicts.getKeyConflicts().getKeyIDList();
                            if (keyIdList != null) {
                                    JSONArray keyIdJsonArray = new JSONArray();
                                    for (String keyID : keyIdList)
                                            keyIdJsonArray.add(keyID);
                                    responseObj.put("keyIdConflicts", keyIdJsonArray);
                            }

                            List<String> keyAliasList = importConflicts.getKeyConflicts().getKeyAliasList();
                            if (keyAliasList != null) {
                                    JSONArray keyAliasJsonArray = new JSONArray();
                                    for (String keyAlias : keyAliasList)
                                    	keyAliasJsonArray.add(keyAlias);
                                    responseObj.put("keyAliasConflicts", keyAliasJsonArray);
                            }

                            // Each conflicting key becomes an object pairing its UUID and alias.
                            // This lets clients match aliases to key identities.
                            List<KLMKey> klmKeyList = importConflicts.getKeyConflicts().getKlmKeyList();
                            if (klmKeyList != null) {
                                    JSONArray keyJsonArray = new JSONArray();
                                    for (KLMKey key : klmKeyList) {
                                            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
                                            resultOrderedJSON.put("keyUuid", key.getUUID());
                                            resultOrderedJSON.put("keyAlias", key.getAlias());
                                            keyJsonArray.add(resultOrderedJSON);
                                    }
                                    responseObj.put("klmKeyConflicts", keyJsonArray);
                            }
                    }
                    // Certificates follow the key pattern: string arrays of IDs and aliases, then
                    // objects built from each certificate's UUID and alias.
                    if (importConflicts.getCertificateConflicts().hasConflicts()) {
                            List<String> certificateIdList = importConflicts.getCertificateConflicts().getCertificateIDList();
                            if (certificateIdList != null) {
                            	JSONArray idJsonArray = new JSONArray();
                                    for (String id : certificateIdList)
                                    	idJsonArray.add(id);
                                    responseObj.put("certificateIdConflicts", idJsonArray);
                            }

                            List<String> certAliasList = importConflicts.getCertificateConflicts().getCertificateAliasList();
                            if (certAliasList != null) {
                            	JSONArray aliasJsonArray = new JSONArray();
                                    for (String alias : certAliasList)
                                    	aliasJsonArray.add(alias);
                                    responseObj.put("certificateAliasConflicts", aliasJsonArray);
                            }

                            List<KLMCertificate> klmCertList = importConflicts.getCertificateConflicts().getCertificateList();
                            if (klmCertList != null) {
                                    JSONArray certJsonArray = new JSONArray();
                                    for (KLMCertificate cert : klmCertList) {
                                            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
                                            resultOrderedJSON.put("certUuid", cert.getUUID());
                                            resultOrderedJSON.put("certAlias", cert.getAlias());
                                            certJsonArray.add(resultOrderedJSON);
                                    }
                                    responseObj.put("klmCertificateConflicts", certJsonArray);
                            }
                    }
                    // Devices add string arrays of IDs and names, then one object per KLMDevice
                    // built from its getDeviceUuid and getSerialNumber values.
                    if (importConflicts.getDeviceConflicts().hasConflicts()) {
                            List<String> idList = importConflicts.getDeviceConflicts().getDeviceIDList();
                            if (idList != null) {
                            	JSONArray idJsonArray = new JSONArray();
                                    for (String id : idList)
                                    	idJsonArray.add(id);
                                    responseObj.put("deviceIdConflicts", idJsonArray);
                            }
                            List<String> nameList = importConflicts.getDeviceConflicts().getDeviceNameList();
                            if (nameList != null) {
                            	JSONArray nameJsonArray = new JSONArray();
                                    for (String name : nameList)
                                    	nameJsonArray.add(name);
                                    responseObj.put("deviceNameConflicts", nameJsonArray);
                            }
                            List<KLMDevice> klmDeviceList = importConflicts.getDeviceConflicts().getDeviceList();
                            if (klmDeviceList != null) {
                            	JSONArray deviceJsonArray = new JSONArray();
                                    for (KLMDevice device : klmDeviceList) {
                                            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
                                            resultOrderedJSON.put("deviceAlias", device.getDeviceUuid());
                                            resultOrderedJSON.put("deviceSerialNumber", device.getSerialNumber());
                                            deviceJsonArray.add(resultOrderedJSON);
                                    }
                                    responseObj.put("klmDeviceConflicts", deviceJsonArray);
                            }

                    }
                    // Key groups add string arrays of IDs and names, then one object per KLMGroup
                    // holding its UUID and group name.
                    if (importConflicts.getKeyGroupConflicts().hasConflicts()) {
                            List<String> idList = importConflicts.getKeyGroupConflicts().getKeyGroupIDList();
                            if (idList != null) {
                            	JSONArray idJsonArray = new JSONArray();
                                    for (String id : idList)
                                    	idJsonArray.add(id);
                                    responseObj.put("keyGroupIdConflicts", idJsonArray);
                            }
                            List<String> nameList = importConflicts.getKeyGroupConflicts().getKeyGroupNameList();
                            if (nameList != null) {
                            	JSONArray nameJsonArray = new JSONArray();
                                    for (String name : nameList)
                                    	nameJsonArray.add(name);
                                    responseObj.put("keyGroupNameConflicts", nameJsonArray);
                            }
                            List<KLMGroup> klmGroupList = importConflicts.getKeyGroupConflicts().getKeyGroupList();
                            if (klmGroupList != null) {
                            	JSONArray klmGroupJsonArray = new JSONArray();
                                    for (KLMGroup group : klmGroupList) {
                                            OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
                                            resultOrderedJSON.put("groupUuid", group.getUuid());
                                            resultOrderedJSON.put("groupName", group.getGroupName());
                                            klmGroupJsonArray.add(resultOrderedJSON);
                                    }
                                    responseObj.put("klmGroupConflicts", klmGroupJsonArray);
                            }

                    }

            }
    }
    
    /**
     * Writes the conflicts found in an export file to a CSV report and returns the report's path
     * in the status message. It takes the same body as importConflicts.
     */
    @POST
    @RestrictAdministration
    @Path("saveImportConflictsToCSVFile")
    @Produces(MediaType.APPLICATION_JSON)
    @DelModRestricted
    public Response exportImportConflictsToCSVFile(OrderedJSONObject reqBody) {
    	final String METHOD_NAME = "exportImportConflictsToCSVFile";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject result = new OrderedJSONObject();
        String importConflictReportPath;
        String password;

        // authentication
        try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
		}

        try {
                // importFilePath names the .exp export file being checked, not the CSV output. The
                // report name is derived from it after the service call succeeds.
                validateRequestParameterNames(reqBody, ImportValidParamNames);
                importConflictReportPath = getParameterStringRequiredNonBlank(reqBody, "importFilePath");
                password = getParameterStringRequiredNonBlank(reqBody, "password");
                
                // only *.exp extension is supported.
                if (!importConflictReportPath.endsWith(".exp"))
                	throw new KLMException(
                            resource.getFormattedString("CTGKM2913I", null));
                
        } catch (KLMException e) {
                return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
                                Util.errorMessage(e, locale), locale);
        }
        try {
                // Only status 0 is treated as success. Any other value, including -1, gives the
                // unsuccessful message with the raw status in CODE.
                int status = importService.exportImportConflictsToCSVFile(userSession, SKLMDataPathMaskHandler.getInstance().unmask(importConflictReportPath), password);

                if (status == 0)
                {
                        result.put(CODE, status);
                        result.put(STATUS, resource.getFormattedString(EXPORT_TO_CSV_FILE_SUCCESSFUL, 
                        		new Object[] {importConflictReportPath.split(".exp")[0]  + "_conflict_report.csv"}));
                        result.put("messageId", "CTGKM2911I");
                }else
                {
                        result.put(CODE, status);
                        result.put(STATUS, resource.getFormattedString(EXPORT_TO_CSV_FILE_UNSUCCESSFUL, null));
                }

        } catch (KLMException e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
                e.printStackTrace();
                // A service exception returns HTTP 500 with Util.errorMessage, and no CODE or
                // STATUS fields are set.
                return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                Util.errorMessage(e, locale), locale);
        }
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }
}
