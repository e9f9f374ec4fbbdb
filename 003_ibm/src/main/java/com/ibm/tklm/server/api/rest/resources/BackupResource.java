/*
 * Exposes REST endpoints under v1/ckms/backups that start a backup and report on it: its progress,
 * its result and whether it is running, whether keys or certificates lack a backup, and which
 * backups a directory holds. Each handler first verifies the caller's authentication and returns
 * the verifier's own response on failure. It then validates the request parameters and calls the
 * BackupService obtained from ServiceFactory. Status values are converted into a JSON object keyed
 * by the localized CTGKM6008I (code) and CTGKM6010I (message) labels. Parameter errors become 400
 * responses and service errors 500, while listing also converts each backup manifest's file
 * entries into keystore, config-file and database-metadata items through three private helpers.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.sklm.server.migrate.backup.BackupType;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMBackupFileItem;
import com.ibm.tklm.common.vobjects.KLMBackupItem;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/backups")
public class BackupResource extends APIResource {

	/**
	 * Component name passed to every debug entry, trace and exit call in this class.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
    OrderedJSONObject error;
    /**
     * Each resource instance gets its service reference from the factory when the instance is
     * created, and every endpoint here calls that same reference.
     */
    BackupService backService = ServiceFactory.getBackupService();

	/**
	 * Message ids that backupRun selects by service status: 0 maps to BACKUP_SUCCESSFUL, 1 to
	 * BACKUP_UNSUCCESSFUL, 2 to BACKUP_PARTIAL_SUCCESS and -1 to BACKUP_RESULT_UNKNOWN.
	 */
	private static final String BACKUP_SUCCESSFUL = "CTGKM0901I";
	private static final String BACKUP_RESULT_UNKNOWN = "CTGKM0902I";
	private static final String BACKUP_UNSUCCESSFUL = "CTGKM0903I";
	private static final String BACKUP_PARTIAL_SUCCESS = "CTGKM0916W";

	private static final String INVALID_PASSWORD_LENGTH = "tklm.commands.description.backupPassword.invalid";
	private static final String LABEL_OPERATION_PARTIAL_SUCCESS = "tklm.commands.operation.partial.success";
	/**
	 * Formatted with the backup count as its single argument to build the summary line that opens
	 * the list response.
	 */
	private static final String INFO_FOUND_COUNT = "CTGKM0900I";
			
	/**
	 * Configuration key consulted by listBackup only when no backupDirectory query parameter was
	 * given.
	 */
	private static final String TKLM_BACKUP_DIR = "tklm.backup.dir";

    /**
     * getBackupProgress turns the service's integer into a stage name by indexing values(), so
     * constant order is significant; each constant's progress value equals its ordinal, for
     * example BACKUP_DATABASE is 4.
     */
    private enum BACKUP_PROGRESS {
    	IDLE(0), INITIALIZE(1), BACKUP_CONFIG_FILES(2), BACKUP_KEYSTORES(3), BACKUP_DATABASE(4), CREATE_BACKUP_JAR(5), CLEANUP(6), COMPLETED(7);
    	
    	private int progress = 0;
    	
    	private BACKUP_PROGRESS(int progress) {
    		this.progress = progress;
    	}
    }
    
    // resource bundle
 	private PropertyResource labels = new PropertyResource();

    
    /**
     * Allowed body parameter names for the POST request; validateRequestParameterNames checks the
     * request against this list before any value is read.
     */
    private static final ArrayList<String> CreateValidParamNames = new ArrayList<String>();
	/**
	 * Allowed query parameter names for listBackup, filled in the static block because it is final
	 * and not initialized at declaration.
	 */
	private static final ArrayList<String> ListValidParamNames;

	/**
	 * Reports whether an HSM is configured; if HSMUtil throws a KLMException it is only traced and
	 * false is returned, so the password policy check in backupRun still runs.
	 */
	private boolean isHSMEnabled() {
		debug.entry("server", CLASS_NAME, "isHSMEnabled()");

		boolean isHSMEnabled = false;
		try {
			isHSMEnabled = HSMUtil.isHSMEnabled();

		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "isHSMEnabled()", e.getMessage(), e);
		}

		debug.trace("server", CLASS_NAME, "isHSMEnabled()", "isHSMEnabled=" + isHSMEnabled);
		return isHSMEnabled;
	}
	
    static {
    	// Runs once at class load, before any request can consult these lists.
    	CreateValidParamNames.add("description");
    	CreateValidParamNames.add("backupDirectory");
    	CreateValidParamNames.add("databaseBackupDirectory");
    	CreateValidParamNames.add("password");
    	CreateValidParamNames.add("replica");
    	
    	ListValidParamNames = new ArrayList<String>();
    	ListValidParamNames.add("backupDirectory");
    }
    
    /**
     * JAX-RS injects the headers, servlet context and request, which are handed unchanged to
     * APIResource.
     */
    public BackupResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext, @Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
	}

    /**
     * Starts a backup from the JSON body, with every parameter optional, and returns the service's
     * numeric status plus its localized message.
     */
    @POST
    @RestrictAdministration
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerObject({
        @SwaggerParam(name = "backupDirectory", required = false),
        @SwaggerParam(name = "description", required = false),
        @SwaggerParam(name = "databaseBackupDirectory", required = false),
        @SwaggerParam(name = "password", required = false),
        @SwaggerParam(name = "replica", required = false)
    })
    @SwaggerDescription(tag = "tag.backupRestore")
    public Response backupRun(OrderedJSONObject reqBody) {

    	final String METHOD_NAME = "backupRun";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        OrderedJSONObject result = new OrderedJSONObject();

        try {
            // Authentication is checked before the body is parsed, so unauthenticated callers
            // never reach parameter validation.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        String description, backupDirectory, databaseBackupDirectory, password;
        Boolean replica;

        try {
            // Any body key outside CreateValidParamNames is rejected here and becomes a 400
            // response through the catch below.
            validateRequestParameterNames(reqBody, CreateValidParamNames);
            description = getParameterStringNonBlank(reqBody, "description");
            backupDirectory = getParameterStringNonBlank(reqBody, "backupDirectory");
            databaseBackupDirectory = getParameterStringNonBlank(reqBody, "databaseBackupDirectory");
            password = getOrigParameterString(reqBody, "password");  // Get password unconverted
            replica = getReplicaParameter(reqBody);

 			// With an HSM enabled this block neither trims the password nor rejects a blank one.
 			if (!isHSMEnabled()) {
				if (password != null) {
					// Trim leading and trailing blanks
					password = password.trim();
					// After trimming, a password consisting only of blanks is rejected with a
					// KLMException and therefore a 400, before the policy check.
					checkBlankInput(password, "password");

					try {
						PasswordPolicyAuthority.getInstance().validate(password);
					} catch (PasswordPolicyAuthorityException e) {
						// Password parameter is invalid
						throw new KLMException("CTGKM0630E", new Object[] {
								"password",
								e.getLocalizedMessage() });
					}
				}
			}

        } catch (KLMException e) {
            // Every KLMException raised while reading or validating parameters is reported as 400
            // with the exception's localized message.
            return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
        }

        // If password is specified, validate it
    	if(password != null) {
    		// This check runs whether or not an HSM is enabled, so in HSM mode the untrimmed
    		// password is checked against the policy here.
    		try{
             	PasswordPolicyAuthority.getInstance().validate(password);
             }catch(PasswordPolicyAuthorityException e){
	        	// Password parameter is invalid
	        	return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(new KLMException("CTGKM0630E",
	        			new Object[] { "password", e.getLocalizedMessage() }), locale), locale);
             }
    	}

        try {
            // Directory paths arrive in masked form and are unmasked to real paths before the
            // service sees them; the password and replica flag are passed as validated.
            int status = backService.backup(userSession, description, SKLMDataPathMaskHandler.getInstance().unmask(backupDirectory),
            		SKLMDataPathMaskHandler.getInstance().unmask(databaseBackupDirectory), password, replica);

            // Convert the status code to its message
			if (status == 0) {
				// For example, status 2 yields code 2 with the BACKUP_PARTIAL_SUCCESS text; a
				// status outside 0, 1, 2 and -1 matches no branch and the success response carries
				// an empty object.
				result.put(resource.getString("CTGKM6008I"), status);
				result.put(resource.getString("CTGKM6010I"), resource.getFormattedString(BACKUP_SUCCESSFUL, null));
			} else if (status == 1) {
				result.put(resource.getString("CTGKM6008I"), status);
				result.put(resource.getString("CTGKM6010I"), resource.getFormattedString(BACKUP_UNSUCCESSFUL, null));
			} else if (status == 2) {
				result.put(resource.getString("CTGKM6008I"), status);
				result.put(resource.getString("CTGKM6010I"), resource.getFormattedString(BACKUP_PARTIAL_SUCCESS, null));
			} else if (status == -1) {
				result.put(resource.getString("CTGKM6008I"), status);
				result.put(resource.getString("CTGKM6010I"), resource.getFormattedString(BACKUP_RESULT_UNKNOWN, null));
			}
			
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			// Service failures are traced with their stack and returned as 500.
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }
    
    /*
     * Accessor for the "replica" body parameter. This can be overridden to support different body
     * structures. The default behavior is to access the body parameter directly.
     */
    protected boolean getReplicaParameter(Object reqObject)
    		throws KLMException {
    	// Reads the replica flag through the base class's boolean-character parser; subclasses may
    	// override getReplicaParameter to read a differently shaped body.
    	return getBooleanCharParameter(reqObject, "replica");
    }
    
    /**
     * Returns the current backup stage as both its number and its enum constant name, for example
     * 3 and BACKUP_KEYSTORES.
     */
    @GET
    @Path("progress")
    @RestrictAdministration
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.backupRestore")
    public Response getBackupProgress() {

        final String METHOD_NAME = "GetBackupProgress";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        int progress = 0;

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
            // The service returns the stage integer for this user's session.
            progress = backService.getBackupProgress(userSession);
        } catch (KLMException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
        }
        
        OrderedJSONObject result = new OrderedJSONObject();
		result.put(resource.getString("CTGKM6008I"), progress);
		// The integer is used directly as an array index, so it has to lie between 0 and 7 to name
		// a stage.
		result.put(resource.getString("CTGKM6010I"), BACKUP_PROGRESS.values()[progress].name());

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }
    
    /**
     * Reports only a message, with no numeric code, saying whether keys or certificates exist that
     * have never been backed up.
     */
    @GET
    @Path("need")
    @RestrictAdministration
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.backupRestore")
    public Response isBackupNeeded() {

        final String METHOD_NAME = "isBackupNeeded";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        OrderedJSONObject result = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
			boolean exists = backService.existKeyCertWithNoBackup(userSession);
			// A false result selects CTGKM1304I and a true result selects CTGKM1305I.
			if ( !exists ) {
				// CTGKM1304I
				result.put(resource.getString("CTGKM6010I"),
						getMessage("CTGKM1304I", null));
			} else {
				// CTGKM1305I
				result.put(resource.getString("CTGKM6010I"),
						getMessage("CTGKM1305I", null));
			}
        } catch (KLMException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }
    
    /**
     * Returns the outcome of the last backup as a numeric code plus a label taken from the labels
     * bundle, not from the message resource used by backupRun.
     */
    @GET
    @Path("result")
    @RestrictAdministration
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.backupRestore")
    public Response getBackupResult() {

        final String METHOD_NAME = "GetBackupResult";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        OrderedJSONObject result = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
        	// The second argument is passed as null.
        	int backupResult = backService.getBackupResult(userSession, null);
        	// Codes 0, 1 and 2 map to succeeded, failed and partial success; every other value,
        	// including -1, falls to the unknown-status label.
        	switch (backupResult) {
			case 0:
				result.put(resource.getString("CTGKM6008I"), backupResult); 
				result.put(resource.getString("CTGKM6010I"), labels.getFormattedString("tklm.commands.operation.succeeded", null));
				break;
			case 1:
				result.put(resource.getString("CTGKM6008I"), backupResult); 
				result.put(resource.getString("CTGKM6010I"), labels.getFormattedString("tklm.commands.operation.failed", null));
				break;
			case 2:
				result.put(resource.getString("CTGKM6008I"), backupResult); 
				result.put(resource.getString("CTGKM6010I"), labels.getFormattedString(LABEL_OPERATION_PARTIAL_SUCCESS, null));
				break;
			default:
				result.put(resource.getString("CTGKM6008I"), backupResult); 
				result.put(resource.getString("CTGKM6010I"), labels.getFormattedString("tklm.commands.operation.unknownStatus", null));
				break;
			}
        } catch (KLMException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }
    
    /**
     * Reports whether a backup is running; the code is a string, unlike the integer codes of the
     * other endpoints.
     */
    @GET
    @Path("isrunning")
    @RestrictAdministration
    @Produces(MediaType.APPLICATION_JSON)
    @SwaggerDescription(tag = "tag.backupRestore")
    public Response isBackupRunning() {

        final String METHOD_NAME = "isBackupRunning";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        
        OrderedJSONObject result = new OrderedJSONObject();

        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        try {
			Boolean isRunning = backService.isBackupRunning(userSession);
			// A running backup yields code "0" with CTGKM3290I, and an idle one yields "1" with
			// CTGKM3291I.
			if ( isRunning ) {
				result.put(resource.getString("CTGKM6008I"), "0");
				result.put(resource.getString("CTGKM6010I"),
						resource.getString("CTGKM3290I"));
			} else {
				result.put(resource.getString("CTGKM6008I"), "1");
				result.put(resource.getString("CTGKM6010I"),
						resource.getString("CTGKM3291I"));
			}
        } catch (KLMException e) {
        	debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
            return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
        }

        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }
    
    /**
     * Lists backups found in a directory; the response array holds a summary object first, then
     * one object per backup manifest.
     */
    @GET
	@Produces(MediaType.APPLICATION_JSON)
	@RestrictAdministration
    @SwaggerQueryParam(name = "backupDirectory")
    @SwaggerDescription(tag = "tag.backupRestore")
	public Response listBackup() {
		final String METHOD_NAME = "listBackup";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		OrderedJSONObject result = new OrderedJSONObject();
		JSONArray arrObj = new JSONArray();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String backupDirectory = null;

		try {
			// Parameters come from the servlet request's query string here, not from a JSON body.
			validateRequestParameterNames(servletRequest, ListValidParamNames);
	        backupDirectory = getParameterStringNonBlank(servletRequest, "backupDirectory");

			// The service receives the unmasked directory, which is still null when the caller
			// gave none.
			backupDirectory = SKLMDataPathMaskHandler.getInstance().unmask(backupDirectory);

			// get a list of backups
			Collection<com.ibm.sklm.server.migrate.manifest.schema.Backup> backupSet = backService.listBackups(userSession, backupDirectory);

	    	// Get total number of backups
	    	int numEntries = backupSet.size();

	    	// If backup directory is not supplied, get the backup directory	
	    	if (backupDirectory == null) {
	    		// This fallback chain runs after the service call and only decides which directory
	    		// the summary line displays.
	    		backupDirectory = (String) Config.getInstance().get(TKLM_BACKUP_DIR);
	    	}
	    	// If backup directory is not setup, get the default: $TKLM_ROOT/data
	    	if (backupDirectory == null) {
	    		// When neither the query nor the configuration supplies a directory, TKLM_ROOT
	    		// followed by the platform separator and "data" is shown.
	    		backupDirectory = TKLMUtil.TKLM_ROOT + File.separator + "data";
	    	}
	    	
	    	// The summary reads as the formatted count message followed by the masked directory in
	    	// parentheses, for example three backups give the CTGKM0900I text for "3" plus "
	    	// (path)".
	    	result.put(resource.getString("CTGKM6010I"), 
	    			resource.getFormattedString(INFO_FOUND_COUNT, new Object[] { Integer.toString(numEntries) }) +
	    			" (" + SKLMDataPathMaskHandler.getInstance().mask(backupDirectory) + ")");
	    	// The summary object becomes element 0, so clients reading backups start at index 1.
	    	arrObj.add(result);
	    	
	    	for (com.ibm.sklm.server.migrate.manifest.schema.Backup backup : backupSet) {
	    		OrderedJSONObject backupItem = new OrderedJSONObject();
	    	
	    		// Paths are masked again before output so that responses never carry the real
	    		// file-system locations.
	    		backupItem.put("productHomeDir", SKLMDataPathMaskHandler.getInstance().mask(backup.getKLMInfo().getProductHome()));
	    		backupItem.put("backupFilePath", SKLMDataPathMaskHandler.getInstance().mask(backup.getInfo().getPath()));
	    		// The manifest time is taken as its toString form and then parsed back with the
	    		// locale's short-date, full-time format (style 0 is DateFormat.FULL).
	    		String createdTimestamp = backup.getInfo().getTime().toString();
	    		// Reformat the timestamp as a short date with a full time
		  		DateFormat dateFormat = null;
			    try {
			       	dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, 0);
					// If the string does not match that format a ParseException is thrown and the
					// original string is kept.
					long timeInMilliSecs = dateFormat.parse(createdTimestamp).getTime();
		  			// The parsed instant is moved forward by 31 milliseconds before it is
		  			// formatted again in the same style.
		  			Date backupDate = new Date( timeInMilliSecs + 15 + 16);
		  			dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, 0);
		  			createdTimestamp = dateFormat.format(backupDate);
	  			} catch (ParseException e) {
	  				// Keeps original date and time string
	  				debug.trace("console", CLASS_NAME, "getBackups", "Unable to parse date: " + backup.getInfo().getTime());
	  			}
	    		backupItem.put("timestamp", createdTimestamp);
				backupItem.put("description", backup.getInfo().getDescription());
				backupItem.put("sourceOSType", backup.getSourceOS().getType());
				backupItem.put("sourceOSDescription", backup.getSourceOS().getDescription());
				backupItem.put("backupVersion", backup.getInfo().getVersion());
				backupItem.put("checksum", "ccc");
				backupItem.put("createdBy", backup.getInfo().getCreatedBy());
				backupItem.put("productVersion", backup.getKLMInfo().getProductVersion());
				backupItem.put("backupProcessType", backup.getInfo().getBackupProcessType());
			
				// Each helper scans the manifest's file list independently and filters it by item
				// type.
				Collection<KLMBackupItem> keyStoreSet = getKeystoreItems(backup);
				Collection<KLMBackupFileItem> configSet = getConfigFileItems(backup);
				KLMBackupDatabaseItem dbSet = getDatabaseMetaDataItem(backup);
	    		// The collections are stored through their toString output, so clients receive
	    		// strings rather than nested JSON arrays.
	    		backupItem.put("keystoreItems", keyStoreSet.toString());
	    		backupItem.put("configFileItems", configSet.toString());
	    		// Null is stored when the manifest has no META_DATA entry.
	    		backupItem.put("databaseMetaDataItem", dbSet != null ? dbSet.toString() : null);
	    		arrObj.add(backupItem);
	    	    }      
	    	
			} catch (KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
				return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
	        }
		    
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	        return Util.successResponse(arrObj, locale);
	}
	 
	 /**
	  * Builds a database item from the first META_DATA entry in the manifest and returns null if
	  * there is none or the file list is null.
	  */
	 private KLMBackupDatabaseItem getDatabaseMetaDataItem(
				com.ibm.sklm.server.migrate.manifest.schema.Backup backup) {
				List<FileType> files = backup.getFiles();
				String dbVersion = "";
				try {
					 // The version comes from the live database metadata, not from the backup; if
					 // the lookup fails, the stack trace is printed and the version stays empty.
					 dbVersion = DataBaseMetaData.getInstance().getProductVersion();
				} catch (TklmDataStoreException e) {
					e.printStackTrace();
				}
				if (files != null) {
					Iterator<FileType> itObj = files.iterator();
					while (itObj.hasNext()) {
						FileType fileType = itObj.next();				
						// Entries are matched by comparing the manifest type string with the enum
						// constant's name.
						if (fileType.getType().equals(BackupType.ITEM_TYPE.META_DATA.name())) {
							KLMBackupDatabaseItem backupDataItem = new KLMBackupDatabaseItem();
							// The database type is always set to DB2, whatever the manifest holds.
							backupDataItem.setDatabaseType(KLMBackupDatabaseItem.DB_TYPE.DB2);
							backupDataItem.setDBVersion(dbVersion);
							backupDataItem.setBackupFilePath(SKLMDataPathMaskHandler.getInstance().mask(fileType.getPath()));
							backupDataItem.setJarEntryName(fileType.getName());
							backupDataItem.setItemType(KLMBackupItem.ITEM_TYPE.META_DATA);	
							return backupDataItem;
						} 
					}	
				}
				return null;
			}
			
			/**
			 * Collects every CONFIG entry in manifest order, with masked original paths and jar
			 * entry names; the list is empty when the manifest has no files or none match.
			 */
			private Collection<KLMBackupFileItem> getConfigFileItems(
					com.ibm.sklm.server.migrate.manifest.schema.Backup backup) {
				List<FileType> files = backup.getFiles();
				Collection<KLMBackupFileItem> configItems = new ArrayList<KLMBackupFileItem>();
				if (files != null) {
					Iterator<FileType> itObj = files.iterator();
					while (itObj.hasNext()) {
						FileType fileType = itObj.next();	
						if (fileType.getType().equals(BackupType.ITEM_TYPE.CONFIG.name())) {
							KLMBackupFileItem configItem = new KLMBackupFileItem();
							configItem.setOriginalFilePath(SKLMDataPathMaskHandler.getInstance().mask(fileType.getPath()));
							configItem.setJarEntryName(fileType.getName());
							configItem.setItemType(KLMBackupItem.ITEM_TYPE.CONFIG);
							configItems.add(configItem);
						}		
					}	
				}
				return configItems;
			}
			
			/**
			 * Collects every KEYSTORE entry in the same way as the config helper; file items are
			 * created but returned in a KLMBackupItem collection.
			 */
			private Collection<KLMBackupItem> getKeystoreItems(
					com.ibm.sklm.server.migrate.manifest.schema.Backup backup) {
				
				List<FileType> files = backup.getFiles();
				Collection<KLMBackupItem> keystoreItems = new ArrayList<KLMBackupItem>();
	            if (files != null) {
	            	Iterator<FileType> itObj = files.iterator();
	            	while (itObj.hasNext()) {
	            		FileType fileType = itObj.next();
						if ( fileType.getType().equals(BackupType.ITEM_TYPE.KEYSTORE.name()) ) {
								KLMBackupFileItem backupKeystoreItem = new KLMBackupFileItem();
								backupKeystoreItem.setOriginalFilePath(SKLMDataPathMaskHandler.getInstance().mask(fileType.getPath()));
	    						backupKeystoreItem.setJarEntryName(fileType.getName());
	                            backupKeystoreItem.setItemType(KLMBackupItem.ITEM_TYPE.KEYSTORE);
	                            keystoreItems.add(backupKeystoreItem);
						}
	            	}
				}
				
	            return keystoreItems;	
			}
}
