/*
 * Exposes restore-from-backup operations over REST. A POST starts a restore through the backup
 * service, reports its status code and may restart the application server. Three GET endpoints
 * report the restore's progress stage, whether it is running, and its final result. Every endpoint
 * first verifies user authentication and returns that failure response unchanged, then calls the
 * shared backup service with the caller's session. Bodies are two-entry JSON objects whose keys
 * come from the CTGKM6008I and CTGKM6010I messages, holding a numeric code and a localized text.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.server.api.BackupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 *
 * <p>REST resource for restoring a backup.
 */
@Path("v1/ckms/restore")
public class BackupRestoreResource extends APIResource {
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	OrderedJSONObject error = null;
	/**
	 * One backup service is obtained from the factory for each resource instance, and all four
	 * endpoints call it with this.userSession.
	 */
	BackupService service = ServiceFactory.getBackupService();
	private static final String RESTORE_SUCCESSFUL_AUTO = "CTGKM0904I";
    private static final String RESTORE_SUCCESSFUL = "CTGKM0907I";
    private static final String RESTORE_UNSUCCESSFUL = "CTGKM0906I";
    private static final String RESTORE_RESULT_UNKNOWN = "CTGKM0905I";
	/**
	 * Supplies the succeeded, failed and unknown-status labels used by the result endpoint,
	 * separately from this.resource, which supplies the message texts.
	 */
	private PropertyResource labels = new PropertyResource();
	
	/**
	 * Body keys accepted by the restore POST: backupFilePath is required and must not be blank,
	 * and password is optional.
	 */
	private final static ArrayList<String> RunValidParamNames = new ArrayList<String>();
    
	static {
	    RunValidParamNames.add("backupFilePath");
	    RunValidParamNames.add("password");
    }

	public BackupRestoreResource(@Context HttpHeaders hh, @Context ServletContext context,
			@Context HttpServletRequest request) throws KLMException {
		super(hh, context, request);
	}

	/**
	 * Runs the restore and maps its integer status. A status of 0 gives a success response and,
	 * unless autoRestartAfterRestore is configured as false, a server restart. A status of 1 gives
	 * a 500 carrying the same status body, and -1 gives a success response with an unknown-result
	 * message. Any other status returns a success response with an empty body.
	 */
	@POST
	@DelModRestricted
	@DualClusterRestricted
	@RestrictAdministration
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({@SwaggerParam(name="backupFilePath"), @SwaggerParam(name="password", required=false)})
	@SwaggerDescription(tag="tag.backupRestore")
	public Response backupRunRestore(OrderedJSONObject reqBody) {		
		final String METHOD_NAME = "backupRunRestore";
		debug.entry("server",CLASS_NAME,METHOD_NAME);
		
		OrderedJSONObject result = new OrderedJSONObject();
		try {
			this.verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		String backupFilePath, password;
		try {
			// Any KLMException from name validation or from reading the two fields is returned as
			// a 400 before any restore work begins.
			this.validateRequestParameterNames(reqBody, RunValidParamNames);
			backupFilePath = this.getParameterStringRequiredNonBlank(reqBody, "backupFilePath");
			password = this.getOrigParameterString(reqBody, "password");
		} catch (KLMException ex) {
			return Util.errorResponse(400, Util.errorMessage(ex, this.locale), this.locale);
		}
		// The path passes through the data-path mask handler after validation, so the value given
		// to the service and to error messages is the unmasked one.
		backupFilePath = SKLMDataPathMaskHandler.getInstance().unmask(backupFilePath);
		
		try {
			// The password is optional, so null is passed through as is; a supplied password loses
			// surrounding whitespace, so " secret " becomes "secret".
			if (password != null) {
				password = password.trim();
			}
			// Defaults to restarting. Only a configured value equal to "false", ignoring case,
			// disables the restart; a missing key or any other value, such as "no", keeps it.
			String autoStr = "true";
			Config config = null;
			config = Config.getInstance();
			// Config is initialised again on each request before the restart setting is read.
			config.init();
			if (config.get("autoRestartAfterRestore") != null) {
				autoStr = (String)config.get("autoRestartAfterRestore");
			}
			int status = service.restore(this.userSession, backupFilePath, password);
			
			if (status == 0) {
				if (autoStr.equalsIgnoreCase("false")) {
					result.put(this.resource.getString("CTGKM6008I"), status);
					result.put(this.resource.getString("CTGKM6010I"), this.resource.getFormattedString(RESTORE_SUCCESSFUL, null));
				} else {
					result.put(this.resource.getString("CTGKM6008I"), status);
					result.put(this.resource.getString("CTGKM6010I"), this.resource.getFormattedString(RESTORE_SUCCESSFUL_AUTO, null));

					debug.trace("server", CLASS_NAME, METHOD_NAME, "Restarting Websphere server after successful restore.");
					// A restart failure is only traced, and the client still receives the
					// successful status already placed in result.
					try {
						RestartWebSphereServer.restart();
					} catch (KLMException e) {
						debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "Error restrating server. " + e.getMessage());
					}
				}
			} else if (status == 1) {
				result.put(this.resource.getString("CTGKM6008I"), status);
				result.put(this.resource.getString("CTGKM6010I"), this.resource.getFormattedString(RESTORE_UNSUCCESSFUL, null));
				// Returns status 1 and the unsuccessful message as the body of a 500 response
				// built without a locale.
				return Util.errorResponse(500, result, null);
			} else if (status == -1) {
				result.put(this.resource.getString("CTGKM6008I"), status);
				result.put(this.resource.getString("CTGKM6010I"), this.resource.getFormattedString(RESTORE_RESULT_UNKNOWN, null));
			}
		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getLocalizedMessage());
			// Exceptions whose message ID starts with CTG keep their own ID and localized text.
			// Others, like any non-KLM exception caught below, are reported as CTGKM0244E naming
			// the unmasked backup path.
			if (ex.getMessageID().startsWith("CTG")) {
				return Util.errorResponse(500, Util.errorMessage(ex.getMessageID(), ex.getLocalizedMessage()), this.locale);
			}
			String messageId = "CTGKM0244E";
	    	Object[] param = new Object[]{backupFilePath};
	    	String message = resource.getFormattedString(messageId, param);
			return Util.errorResponse(500, Util.errorMessage(messageId, message), this.locale);
		} catch (Exception e) {
			String messageId = "CTGKM0244E";
	    	Object[] param = new Object[]{backupFilePath};
	    	String message = resource.getFormattedString(messageId, param);
			return Util.errorResponse(500, Util.errorMessage(messageId, message), this.locale);
		}
		
		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return Util.successResponse(result, this.locale);
	}

	/**
	 * Reports the current restore stage as its number and the name of the progress constant at
	 * that position; for example, 4 yields RESTORE_KEYSTORES.
	 */
	@GET @DelModRestricted @DualClusterRestricted
	@RestrictAdministration 
	@Path("progress")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag="tag.backupRestore")
	public Response getBackupRestoreProgress() {
		final String METHOD_NAME = "getBackupRestoreProgress";
		debug.entry("server",CLASS_NAME,METHOD_NAME);
		int progress = 0;
		try { this.verifyUserAuthentication();} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			progress = service.getRestoreProgress(this.userSession);
		} catch(KLMException e){
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			return Util.errorResponse(500, Util.errorMessage(e, this.locale), this.locale);
		}
		
		OrderedJSONObject result = new OrderedJSONObject();
		result.put(this.resource.getString("CTGKM6008I"), progress);
		// The text is looked up by position in the enum, so the order of the constants must match
		// the service's stage numbering.
		result.put(this.resource.getString("CTGKM6010I"), BACKUP_RESTORE_PROGRESS.values()[progress].name());
		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return Util.successResponse(result, this.locale);			
	}

	/**
	 * Maps the service's flag to string codes. Running gives "0" with CTGKM3292I, and not running
	 * gives "1" with CTGKM3293I; both are returned as HTTP 200.
	 */
	@GET
	@DelModRestricted
	@DualClusterRestricted
	@RestrictAdministration
	@Path("isrunning")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.backupRestore")
	// function to check whether restore is running or not
	public Response isRestoreRunning() {
		final String METHOD_NAME = "isRestoreRunning";
		debug.entry("server",CLASS_NAME,METHOD_NAME);
		try { this.verifyUserAuthentication();} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		OrderedJSONObject result = new OrderedJSONObject();
		try {
			Boolean isRunning = null;
			isRunning = service.isRestoreRunning(this.userSession);
			if (isRunning){
				result.put(resource.getString("CTGKM6008I"), "0");
				result.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM3292I"));
			}
			else{
				result.put(this.resource.getString("CTGKM6008I"), "1");
				result.put(this.resource.getString("CTGKM6010I"), this.resource.getString("CTGKM3293I"));
			}
		} catch (KLMException e){
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			return Util.errorResponse(500, Util.errorMessage(e, this.locale), this.locale);
		}
		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return Util.successResponse(result, this.locale);	
	}
	
	/**
	 * Reads the outcome of the last restore, passing null as the second argument, and returns it
	 * as HTTP 200 whatever it is. A result of 0 is labelled succeeded, 1 failed, and any other
	 * value, such as -1, unknown status.
	 */
	@GET @DelModRestricted @RestrictAdministration @DualClusterRestricted
	@Path("result")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.backupRestore")
	public Response getBackupRestoreResult() {
		final String METHOD_NAME = "getBackupRestoreResult";
		debug.entry("server",CLASS_NAME,METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();
		try { this.verifyUserAuthentication();} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		try {
			int restoreResult = service.getRestoreResult(this.userSession, null);
			switch (restoreResult) {
				case 0:
					result.put(this.resource.getString("CTGKM6008I"), restoreResult);
					result.put(this.resource.getString("CTGKM6010I"), this.labels.getFormattedString("tklm.commands.operation.succeeded", null));
					break;
				
				case 1:
					result.put(this.resource.getString("CTGKM6008I"), restoreResult);
					result.put(this.resource.getString("CTGKM6010I"), this.labels.getFormattedString("tklm.commands.operation.failed", null));
					break;
				
				default:
					result.put(this.resource.getString("CTGKM6008I"), restoreResult);
					result.put(this.resource.getString("CTGKM6010I"), this.labels.getFormattedString("tklm.commands.operation.unknownStatus", null));
					break;
			}
		} catch (KLMException e){
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			return Util.errorResponse(500, Util.errorMessage(e, this.locale), this.locale);
		}
		
		debug.exit("server",CLASS_NAME,METHOD_NAME);
		return Util.successResponse(result, this.locale);	
	}
	
    /**
     * Restore stages in the order the progress endpoint indexes them; each constant's progress
     * number equals its position, from IDLE at 0 to COMPLETED at 7.
     */
    private enum BACKUP_RESTORE_PROGRESS {
        IDLE(0),
        INITIALIZE(1),
        CREATE_TEMP_DIR(2),
        RESTORE_CONFIG_FILES(3),
        RESTORE_KEYSTORES(4),
        RESTORE_DATABASES(5),
        CLEANUP(6),
        COMPLETED(7);

        private int progress = 0;

        private BACKUP_RESTORE_PROGRESS(int progress) {
            this.progress = progress;
        }
    }
}
